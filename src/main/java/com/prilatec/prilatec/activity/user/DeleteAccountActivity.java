/*
 * Deletes the signed-in user's account once a password is entered. The delete button posts the
 * password, the device's ANDROID_ID, and the session's mobile and email to the user_delete
 * endpoint. Status 1 opens a success dialog whose OK button removes the locally stored passengers
 * and logs the user out. Any other status, or a network error, opens a communication error dialog
 * that leaves the user on this screen.
 */
package com.prilatec.prilatec.activity.user;

import android.app.Dialog;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.prilatec.prilatec.R;
import com.prilatec.prilatec.activity_base.BaseActivity;
import com.prilatec.prilatec.helper.AppController;
import com.prilatec.prilatec.helper.CustomRequest;
import com.prilatec.prilatec.helper.SessionManager;
import com.prilatec.prilatec.model.SettingModel;
import com.prilatec.prilatec.model.UserModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class DeleteAccountActivity extends BaseActivity {

    /**
     * Kept so the success dialog can log the user out.
     */
    private SessionManager session;
    private HashMap<String, String> user;
    private SettingModel settingModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_delete_account);

        session = new SessionManager(this);
        user = session.getUserDetails();

        // The platform's ANDROID_ID is read once here and reused by every delete request from this
        // screen.
        final String deviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        HtmlTextView descDelete = findViewById(R.id.textDeleteAccount);
        // Fixed HTML text, rendered by HtmlTextView, that tells the user what deleting the account
        // means.
        descDelete.setHtml("<p><strong>Menghapus Akun Berarti </strong>:</p> <ul><p><li>No Handphone dan Email anda akan kami hapus dari sistem</li></p><p><li>Pemesanan Tiket anda masih bisa di download dari email</li> </p><p><li>Tiket anda tetap berlaku</li></p><li>No Handphone dan Email anda akan kami hapus dari sistem</li>");

        final EditText password = findViewById(R.id.passwordEditText);

        findViewById(R.id.deleteButton).setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // cancel stays false unless a check fails. The only check is for an empty
                // password, which puts an error on the field instead of sending.
                boolean cancel = false;

                // Any non-empty password is sent. Whether it is correct is decided by the server's
                // status reply.
                if(password.getText().toString().isEmpty()){
                    password.setError(getResources().getString(R.string.passenger_empty_validation));
                    cancel = true;
                }

                if(!cancel){
                    Map<String,String> params = new HashMap<String, String>();
                    params.put("password", password.getText().toString());
                    params.put("device_id", deviceID);
                    params.put("mobile",getSessionMobile());
                    params.put("email",getSessionEmail());

                    // No progress view is shown while this request runs.
                    final JsonObjectRequest jsonObjReq = CustomRequest.post("android_1/user_delete", params,
                            new com.android.volley.Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        // Only status 1 counts as success. Every other integer
                                        // status shows the communication error dialog.
                                        if(response.getInt("status") == 1){
                                            dialog(R.string.success_delete_account_title,R.string.success_delete_account_desc);

                                        }else{
                                            dialogErrorConnection();
                                        }
                                    } catch (JSONException e) {
                                        // A reply without an integer status is only logged, and no
                                        // dialog opens.
                                        e.printStackTrace();
                                    }

                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            VolleyLog.d("Error: ", error.getMessage());
                            dialogErrorConnection();
                        }
                    });
                    // Queued on the app-wide request queue. The listeners above run when the reply
                    // or the error arrives.
                    AppController.getInstance().addToRequestQueue(jsonObjReq);
                }
            }
        });

    }

    /**
     * Shared by the non-success status path and the network error path.
     */
    private void dialogErrorConnection(){
        dialogError(R.string.error_occurred,R.string.error_data_communication);
    }

    /**
     * Error dialog that also shows login_form and hides login_progress before it appears, so the
     * user stays on this screen and can try again.
     */
    private void dialogError(int title, int msg){
        final Dialog mDialog = new Dialog(this, R.style.CustomDialogTheme);
        mDialog.setContentView(R.layout.dialog_info);
        mDialog.setCancelable(true);
        TextView content = (TextView) mDialog.findViewById(R.id.dialog_info_title);
        TextView details = (TextView) mDialog.findViewById(R.id.dialog_info_text);
        content.setText(title);
        details.setText(msg);
        mDialog.findViewById(R.id.dialog_info_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        findViewById(R.id.login_form).setVisibility(View.VISIBLE);
        findViewById(R.id.login_progress).setVisibility(View.GONE);
        mDialog.show();
    }

    /**
     * Success dialog. Only its OK button clears local data and logs out; because the dialog is
     * cancelable, dismissing it with back or an outside tap does neither.
     */
    private void dialog(int title, int msg){
        final Dialog mDialog = new Dialog(this, R.style.CustomDialogTheme);
        mDialog.setContentView(R.layout.dialog_info);
        mDialog.setCancelable(true);
        TextView content = (TextView) mDialog.findViewById(R.id.dialog_info_title);
        TextView details = (TextView) mDialog.findViewById(R.id.dialog_info_text);
        content.setText(title);
        details.setText(msg);
        mDialog.findViewById(R.id.dialog_info_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDialog.dismiss();
                // Local passenger rows are removed through UserModel before the session is ended.
                UserModel model = new UserModel(DeleteAccountActivity.this);
                model.deletePassenger();
                // logout
                session.logoutUser();
            }
        });
        mDialog.show();
    }

}
