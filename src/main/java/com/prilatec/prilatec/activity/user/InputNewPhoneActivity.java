/*
 * Takes a new phone number typed twice, sends it to the server and moves on to a verification
 * screen. onCreate reads the "type" extra and the stored user details, then wires a button whose
 * click checks both fields and queues a Volley POST with the step fixed to "otp_new_phone". On
 * status 1 it opens RequestResetPhone with the new number, the user's stored mobile and e-mail,
 * the type and the step. On status 0 it shows the server's message. Errors go to a generic dialog,
 * and both dialog helpers put the form back on screen.
 */
package com.prilatec.prilatec.activity.user;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.prilatec.prilatec.R;
import com.prilatec.prilatec.activity.ContactActivity;
import com.prilatec.prilatec.activity.MainActivity;
import com.prilatec.prilatec.activity.reservation.TicketBookingActivity;
import com.prilatec.prilatec.activity_base.BaseActivity;
import com.prilatec.prilatec.helper.AppController;
import com.prilatec.prilatec.helper.CustomRequest;
import com.prilatec.prilatec.helper.SessionManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InputNewPhoneActivity extends BaseActivity {
    private SessionManager session;
    /**
     * Snapshot of SessionManager's user details taken once in onCreate; the mobile and email
     * forwarded on success come from here.
     */
    private HashMap<String, String> user;
    /**
     * type is copied from the launching intent and only passed on; step is the same constant for
     * every request from this screen.
     */
    String  type, step;

    /**
     * Starts the screen that matches the tapped bottom navigation item; returning true marks the
     * item as selected.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener()
    {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    return true;
                case R.id.navigation_dashboard:
                    startActivity(new Intent(getApplicationContext(), TicketBookingActivity.class));
                    return true;
                case R.id.navigation_contact:
                    startActivity(new Intent(getApplicationContext(), ContactActivity.class));
                    return true;
                // Profile starts nothing, because onCreate selects this item in code and that
                // selection also runs this listener.
                case R.id.navigation_profile:
                return true;
            }
            // Any other id returns false, which leaves the bar's selection unchanged.
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_new_phone);

        Toolbar toolbar = findViewById(R.id.toolbarResetPasswordForm);
        setSupportActionBar(toolbar);
        TextView toolbar_title = (TextView) findViewById(R.id.textViewToolbarTitle);
        toolbar_title.setText(R.string.change_phone_text);

        // Null when the launcher gave no "type" extra; it is forwarded unchanged either way.
        type = getIntent().getStringExtra("type");
        step = "otp_new_phone";

        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        navigation.setSelectedItemId(R.id.navigation_profile);

        session = new SessionManager(this);

        user = session.getUserDetails();
        // Despite their ids, these two fields hold the new phone number and its repeat; the first
        // one's text becomes mobile_target.
        final EditText passwordEditText = (EditText) findViewById(R.id.passwordEditText);
        final EditText confPasswordEditText =  (EditText) findViewById(R.id.confPasswordEditText);

        findViewById(R.id.resetButton).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(final View v)
            {
                // All three checks run independently, so several errors can be set in one click.
                boolean formValidated = true;

                if (passwordEditText.getText().toString().isEmpty()) {
                    passwordEditText.setError(getResources().getString(R.string.passenger_empty_validation));
                    formValidated = false;
                }

                if (confPasswordEditText.getText().toString().isEmpty()) {
                    confPasswordEditText.setError(getResources().getString(R.string.passenger_empty_validation));
                    formValidated = false;
                }

                // Two empty fields are equal, so only the empty errors show. With "0812" and an
                // empty repeat, the repeat field first gets the empty error, then this mismatch
                // error replaces it.
                if (!passwordEditText.getText().toString().equals(confPasswordEditText.getText().toString())) {
                    confPasswordEditText.setError(getResources().getString(R.string.password_does_not_match));
                    formValidated = false;
                }

                if (formValidated)
                {
                    Map<String, String> postParam = new HashMap<String, String>();
                    // mobile and email come from the launching intent's extras here, not from the
                    // session map used on success.
                    postParam.put("mobile", getIntent().getStringExtra("mobile"));
                    postParam.put("email", getIntent().getStringExtra("email"));
                    postParam.put("step", step);
                    postParam.put("mobile_target", passwordEditText.getText().toString());



                    findViewById(R.id.reset_form).setVisibility(View.GONE);
                    findViewById(R.id.reset_progress).setVisibility(View.VISIBLE);

                    CustomRequest regReq = new CustomRequest();
                    JsonObjectRequest resetReq = regReq.post("android_1/phone_update", postParam, new Response.Listener<JSONObject>()
                    {
                        @Override
                        public void onResponse(JSONObject jsonObject)
                        {
                            try
                            {
                                if (jsonObject.getInt("status") == 0) {
                                    // On status 0 the server's own message text is shown, unlike
                                    // the fixed resource texts in dialog().
                                    customdialog(R.string.error_occurred, jsonObject.getString("message"));
                                } else if (jsonObject.getInt("status") == 1) {
                                    findViewById(R.id.reset_form).setVisibility(View.VISIBLE);
                                    findViewById(R.id.reset_progress).setVisibility(View.GONE);

                                    // The mobile and email forwarded here come from the stored
                                    // user details, and mobile_target is read again from the field
                                    // at response time.
                                    Intent verify = new Intent(InputNewPhoneActivity.this, RequestResetPhone.class);
                                    verify.putExtra("mobile", user.get("mobile"));
                                    verify.putExtra("mobile_target", passwordEditText.getText().toString());
                                    verify.putExtra("email", user.get("email"));
                                    verify.putExtra("type", type);
                                    verify.putExtra("step", step);
                                    startActivity(verify);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                dialogErrorConnection();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Covers network failures and error HTTP responses; the message is
                            // only logged.
                            VolleyLog.d("Error: ", error.getMessage());
                            dialogErrorConnection();
                        }
                    });
                    AppController.getInstance().addToRequestQueue(resetReq);
                }
            }
        });
    }

    /**
     * Same as dialog() except the body is a plain String, so server text can be shown.
     */
    private void customdialog(int title, String text)
    {
        final Dialog mDialog = new Dialog(InputNewPhoneActivity.this, R.style.CustomDialogTheme);
        mDialog.setContentView(R.layout.dialog_info);
        // Cancelable, so the back key or a touch outside also closes it, not just the OK button.
        mDialog.setCancelable(true);

        TextView dialog_title = mDialog.findViewById(R.id.dialog_info_title);
        TextView dialog_text = mDialog.findViewById(R.id.dialog_info_text);

        dialog_title.setText(title);

        dialog_text.setText(text);

        mDialog.findViewById(R.id.dialog_info_ok).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                mDialog.dismiss();
            };
        });

        mDialog.show();

        // The form is restored as soon as the dialog is shown, not when it is dismissed.
        findViewById(R.id.reset_form).setVisibility(View.VISIBLE);
        findViewById(R.id.reset_progress).setVisibility(View.GONE);
    }

    /**
     * The body is empty and does not call super, so the back key does nothing on this screen; the
     * user leaves through the bottom navigation or a successful request.
     */
    @Override
    public void onBackPressed() {
    }

    private void dialogErrorConnection()
    {
        dialog(R.string.error_occurred, R.string.error_data_communication);
    }

    /**
     * Title and text are string resource ids; used only for the generic connection error.
     */
    private void dialog(int title, int text)
    {
        final Dialog mDialog = new Dialog(InputNewPhoneActivity.this, R.style.CustomDialogTheme);
        mDialog.setContentView(R.layout.dialog_info);
        mDialog.setCancelable(true);

        TextView dialog_title = (TextView) mDialog.findViewById(R.id.dialog_info_title);
        TextView dialog_text = (TextView) mDialog.findViewById(R.id.dialog_info_text);

        dialog_title.setText(title);

        dialog_text.setText(text);

        mDialog.findViewById(R.id.dialog_info_ok).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                mDialog.dismiss();
            };
        });

        mDialog.show();

        // Puts the form back right after showing, so the user can correct the input and resend.
        findViewById(R.id.reset_form).setVisibility(View.VISIBLE);
        findViewById(R.id.reset_progress).setVisibility(View.GONE);
    }

}
