/*
 * Lets a user who forgot their password submit a phone number or e-mail address and get a reset
 * started on the server. A click on the reset button checks the field, builds a POST map and
 * queues a Volley request, hiding the form behind a progress view meanwhile. The response callback
 * reads an integer status. It either marks the field as not found, shows an error dialog through
 * dialog(), or opens RequestResetPasswordActivity with the mobile and e-mail the server returned.
 * A bottom navigation bar and a login link lead to other screens.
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
import com.prilatec.prilatec.model.SettingModel;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends BaseActivity {
    /**
     * Set back to true at the start of every reset click and cleared by either failed check, so it
     * only carries the result of the current click to the send step.
     */
    private boolean valid;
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
            setContentView(R.layout.activity_forgot_password);

        Toolbar toolbar = findViewById(R.id.toolbarForgotPassword);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView toolbar_title = (TextView) findViewById(R.id.textViewToolbarTitle);
        toolbar_title.setText(R.string.forgot_password);

        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // Behaves like a tap, so it runs the listener above and lands on the profile case without
        // leaving this screen.
        navigation.setSelectedItemId(R.id.navigation_profile);

        findViewById(R.id.resetButton).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(final View v)
            {
                valid = true;
                final EditText emailPhoneEditText = (EditText)findViewById(R.id.emailPhoneEditText);
                // The empty check comes first, so an empty field shows the empty message and never
                // the format message.
                if (emailPhoneEditText.getText().toString().isEmpty())
                {
                    emailPhoneEditText.setError(getResources().getString(R.string.passenger_empty_validation));
                    valid = false;
                }
                // Input must be either a phone number starting with 0 or an e-mail address
                else if (!emailPhoneEditText.getText().toString().matches("^[0]{1}[1-9]{1}[0-9]{7,15}$")
                    && !emailPhoneEditText.getText().toString().matches("^(?i)([a-z0-9\\+_\\-]+)(\\.[a-z0-9\\+_\\-]+)*@([a-z0-9\\-]+\\.)+[a-z]{2,6}$"))
                {
                    // Reached when neither pattern matches. A phone number needs a 0, then a digit
                    // from 1 to 9, then 7 to 15 more digits, so 9 to 17 digits in all. For
                    // example, 081234567 passes and 0012345678 fails. The e-mail pattern ignores
                    // letter case.
                    emailPhoneEditText.setError(getResources().getString(R.string.passenger_email_phone_validation));
                    valid = false;
                }
                if (valid) {
                    SettingModel setting = new SettingModel(ForgotPasswordActivity.this);
                    Map<String, String> postParam = new HashMap<String, String>();
                    // The same text is sent as both mobile and email, whichever form the user
                    // typed.
                    postParam.put("mobile", emailPhoneEditText.getText().toString());
                    postParam.put("email", emailPhoneEditText.getText().toString());
                    // The device id comes from SettingModel's stored settings.
                    postParam.put("device_id", setting.getValue("device_id"));
                    postParam.put("lang", getCurLang());

                    // The form stays hidden until a status of 0 or 1 or one of the dialogs restores
                    // it.
                    findViewById(R.id.reset_password_form).setVisibility(View.GONE);
                    findViewById(R.id.reset_password_progress).setVisibility(View.VISIBLE);

                    CustomRequest loginReq = new CustomRequest();
                    // post only builds the request; nothing is sent until it is queued below.
                    JsonObjectRequest resetReq = loginReq.post("android_1/reset_password", postParam, new Response.Listener<JSONObject>(){

                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try
                            {
                                // getInt throws JSONException when status is missing or not a
                                // number, which the catch turns into the connection error dialog.
                                if (jsonObject.getInt("status") == 0) {
                                    emailPhoneEditText.setError(getResources().getString(R.string.account_not_found));

                                    findViewById(R.id.reset_password_form).setVisibility(View.VISIBLE);
                                    findViewById(R.id.reset_password_progress).setVisibility(View.GONE);
                                } else if (jsonObject.getInt("status") == -2) {
                                    dialogQuotaExceed();
                                } else if (jsonObject.getInt("status") == -1) {
                                    dialogSendSMSError();
                                } else if (jsonObject.getInt("status") == 1) {
                                    findViewById(R.id.reset_password_form).setVisibility(View.VISIBLE);
                                    findViewById(R.id.reset_password_progress).setVisibility(View.GONE);
                                    Intent requestReset = new Intent(ForgotPasswordActivity.this, RequestResetPasswordActivity.class);
                                    // The form is restored before these reads, so if mobile or
                                    // email is missing the catch shows the error dialog and the
                                    // next screen never opens.
                                    requestReset.putExtra("mobile", jsonObject.getString("mobile"));
                                    requestReset.putExtra("email", jsonObject.getString("email"));
                                    startActivity(requestReset);
                                }
                            }
                            catch (JSONException e) {
                                e.printStackTrace();
                                dialogErrorConnection();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            VolleyLog.d("Error: ", error.getMessage());
                            dialogErrorConnection();
                        }
                    });
                    AppController.getInstance().addToRequestQueue(resetReq);
                }
            }
        });

        findViewById(R.id.textViewLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the login screen on top of this one; this activity is not finished.
                startActivity(new Intent(ForgotPasswordActivity.this, LoginActivity.class));
            }
        });



    }

    /**
     * Each of these three wrappers only picks the message string for dialog().
     */
    private void dialogErrorConnection()
    {
        dialog(R.string.error_occurred, R.string.error_data_communication);
    }

    private void dialogQuotaExceed()
    {
        dialog(R.string.error_occurred, R.string.reset_password_quota_exceed);
    }

    private void dialogSendSMSError()
    {
        dialog(R.string.error_occurred, R.string.sms_send_error);
    }



    /**
     * Title and text are string resource ids.
     */
    private void dialog(int title, int text)
    {
        final Dialog mDialog = new Dialog(ForgotPasswordActivity.this, R.style.CustomDialogTheme);
        mDialog.setContentView(R.layout.dialog_info);
        // Cancelable, so the back key or a touch outside also closes it, not just the OK button.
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

        // The form is restored as soon as the dialog is shown, not when it is dismissed.
        findViewById(R.id.reset_password_form).setVisibility(View.VISIBLE);
        findViewById(R.id.reset_password_progress).setVisibility(View.GONE);
    }

}
