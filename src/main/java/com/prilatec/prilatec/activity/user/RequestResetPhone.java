/*
 * Runs a phone-number change confirmed by a six-digit one-time code, in two stages chosen by the
 * "step" intent extra. On the first stage (any step other than "otp_new_phone"), onCreate calls
 * sendSMSOTP, which posts the step and the delivery type to "android_1/phone_update". The user
 * then types the code into six single-character fields, and submit posts the joined code with step
 * "conf_old_phone" or "conf_new_phone". When the first stage succeeds, the user moves on to
 * InputNewPhoneActivity. When the second stage succeeds, the stored login session is rewritten
 * with the target mobile and ProfileActivity opens in a fresh task. During each request the form
 * is hidden behind a progress view, and every error dialog brings the form back.
 */
package com.prilatec.prilatec.activity.user;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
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

public class RequestResetPhone extends BaseActivity {

    TextView textViewActivationInstruction;
    String otp;
    private SessionManager session;
    /**
     * Snapshot of the session's user details, taken once in onCreate. Title, name and email from
     * it are reused when the session is rewritten, and mobile and email are forwarded to the next
     * screen.
     */
    private HashMap<String, String> user;
    /**
     * Both are read from intent extras and compared with equals without a null check, so callers
     * must supply "step" and "type". Only "email" counts as a distinct type; any other value is
     * treated like mobile.
     */
    String step, type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_reset_password);

        Toolbar toolbar = findViewById(R.id.toolbarUserAccount);
        setSupportActionBar(toolbar);

        TextView textViewToolbarTitle = findViewById(R.id.textViewToolbarTitle);
        textViewToolbarTitle.setText(R.string.change_phone_text);

        textViewActivationInstruction = findViewById(R.id.textViewActivationInstruction);

        getIntent().getBundleExtra("parameter");
        type = getIntent().getStringExtra("type");
        step = getIntent().getStringExtra("step");

        session = new SessionManager(this);
        user = session.getUserDetails();

        BottomNavigationView navView = findViewById(R.id.navigation);
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // Selecting the profile tab runs the listener's profile case, which starts nothing, so
        // this only highlights the current section.
        navView.setSelectedItemId(R.id.navigation_profile);

        // The instruction text names where the code went. On the new-phone stage it shows
        // "mobile_target". Otherwise it shows the email when type is "email", and the current
        // mobile in every other case. The same format string is rendered through Html.fromHtml.
        if (step.equals("otp_new_phone")) {
            ((TextView) findViewById(R.id.textViewActivationInstruction)).setText(
                    Html.fromHtml(getString(R.string.request_reset_password_instruction, getIntent().getStringExtra("mobile_target"))));
        } else {
            if (type.equals("email")) {
                ((TextView) findViewById(R.id.textViewActivationInstruction)).setText(
                        Html.fromHtml(getString(R.string.request_reset_password_instruction, getIntent().getStringExtra("email"))));
            } else {
                ((TextView) findViewById(R.id.textViewActivationInstruction)).setText(
                        Html.fromHtml(getString(R.string.request_reset_password_instruction, getIntent().getStringExtra("mobile"))));
            }
        }

        // Each field holds one digit of the code. The watchers below move focus forward so the
        // user can type the code in one pass.
        final EditText editText1, editText2, editText3, editText4, editText5, editText6;
        editText1 = this.findViewById(R.id.editText1);
        editText2 = this.findViewById(R.id.editText2);
        editText3 = this.findViewById(R.id.editText3);
        editText4 = this.findViewById(R.id.editText4);
        editText5 = this.findViewById(R.id.editText5);
        editText6 = this.findViewById(R.id.editText6);

        editText1.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Focus advances only when the field's text length is exactly 1. For example,
                // typing "7" into field 1 jumps to field 2. Deleting a digit does not move focus
                // back.
                if (s.length() == 1) editText2.requestFocus();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editText2.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 1) editText3.requestFocus();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editText3.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 1) editText4.requestFocus();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editText4.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 1) editText5.requestFocus();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editText5.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 1) editText6.requestFocus();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editText6.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The last field moves focus to the submit button instead of another digit field.
                if (s.length() == 1) findViewById(R.id.submitButton).requestFocus();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        findViewById(R.id.submitButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Whatever each field holds is joined in order, with no length check. For example,
                // if only fields 1 to 3 hold "1", "2", "3", the code sent is "123".
                String otpCode = editText1.getText().toString() + editText2.getText().toString() +
                        editText3.getText().toString() + editText4.getText().toString() +
                        editText5.getText().toString() + editText6.getText().toString();


                // Only a fully empty code is rejected here. Partial codes go to the server, which
                // decides through its status.
                if (otpCode.equals("")) {
                    dialogErrorActivationCode();
                } else {
                    Map<String, String> parameter = new HashMap<>();
                    // Both mobile and email from the launching intent are sent whatever the type,
                    // so the server receives the same identity fields on both stages.
                    parameter.put("mobile", getIntent().getStringExtra("mobile"));
                    parameter.put("email", getIntent().getStringExtra("email"));
                    parameter.put("otp", otpCode);

                    // The submitted step differs from the intent's step. "otp_new_phone" confirms
                    // the new number and also sends "mobile_target", and every other step confirms
                    // the old one.
                    if (step.equals("otp_new_phone")) {
                        parameter.put("mobile_target", getIntent().getStringExtra("mobile_target"));
                        parameter.put("step", "conf_new_phone");
                    } else
                        parameter.put("step", "conf_old_phone");

                    // The form is hidden while the request runs, so the code cannot be submitted
                    // twice from the visible form.
                    findViewById(R.id.request_form).setVisibility(View.GONE);
                    findViewById(R.id.request_progress).setVisibility(View.VISIBLE);

                    JsonObjectRequest jsonObjReq = CustomRequest.post("android_1/phone_update",
                            parameter, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        // The form is restored before the status is read, so it is
                                        // usable again whatever the response holds.
                                        findViewById(R.id.request_form).setVisibility(View.VISIBLE);
                                        findViewById(R.id.request_progress).setVisibility(View.GONE);
                                        // Status 0 means the code was rejected. Any status other
                                        // than 0 or 1 only restores the form. A missing or
                                        // non-integer "status" throws JSONException, which is
                                        // shown as a communication error.
                                        if (response.getInt("status") == 0) {
                                            dialogErrorActivationCode();
                                        } else if (response.getInt("status") == 1) {

                                            if (step.equals("otp_new_phone")) {

                                                // The session is rebuilt from the snapshot's title,
                                                // name and email, with only the mobile replaced by
                                                // the confirmed target number.
                                                SessionManager session_profile = new SessionManager(RequestResetPhone.this);
                                                session_profile.createLoginSession(user.get("title"), user.get("name"),
                                                        getIntent().getStringExtra("mobile_target"), user.get("email"));
                                                Intent intent = new Intent(RequestResetPhone.this, ProfileActivity.class);
                                                // Clearing the task drops this screen and the
                                                // earlier change-phone screens from the back stack,
                                                // so Back from the profile cannot return into the
                                                // flow.
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                startActivity(intent);
                                            } else {
                                                // After the old number is confirmed, the next screen
                                                // receives the session's stored mobile and email
                                                // (not the intent's), plus the current type and
                                                // step.
                                                Intent intent = new Intent(RequestResetPhone.this, InputNewPhoneActivity.class);
                                                intent.putExtra("mobile", user.get("mobile"));
                                                intent.putExtra("email", user.get("email"));
                                                intent.putExtra("type", type);
                                                intent.putExtra("step", step);
                                                startActivity(intent);
                                            }
                                        }
                                    } catch (JSONException e) {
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
                    // Volley delivers the listener callbacks on the main thread, so the view
                    // changes inside them need no extra thread switch.
                    AppController.getInstance().addToRequestQueue(jsonObjReq);
                }
            }
        });

        // On the new-phone stage no code request is posted from this screen. It waits for input
        // straight away.
        if (!step.equals("otp_new_phone"))
            sendSMSOTP();
    }

    /**
     * Asks the server to send a code, with "otp_send" carrying the type. Status 1 re-shows the
     * form. Status 0 goes to the error dialog, which also re-shows it. Any other status leaves the
     * progress view showing.
     */
    public void sendSMSOTP() {
        Map<String, String> parameter = new HashMap<>();
        parameter.put("mobile", getIntent().getStringExtra("mobile"));
        parameter.put("email", getIntent().getStringExtra("email"));
        parameter.put("step", step);
        parameter.put("otp_send", type);

        findViewById(R.id.request_form).setVisibility(View.GONE);
        findViewById(R.id.request_progress).setVisibility(View.VISIBLE);

        JsonObjectRequest jsonObjReq = CustomRequest.post("android_1/phone_update",
                parameter, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getInt("status") == 0) {
                                dialogErrorActivationCode();
                            } else if (response.getInt("status") == 1) {
                                findViewById(R.id.request_form).setVisibility(View.VISIBLE);
                                findViewById(R.id.request_progress).setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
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
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    private void dialogErrorConnection() {
        dialog(R.string.error_occurred, R.string.error_data_communication);
    }

    private void dialogErrorActivationCode() {
        dialog(R.string.error_occurred, R.string.error_activation_code);
    }

    /**
     * Shared by both error paths: builds a cancelable dialog from the dialog_info layout whose OK
     * button only dismisses it. It then restores the form and hides the progress view, so any
     * error leaves the screen ready for another attempt.
     */
    private void dialog(int titleResource, int messageResource) {
        final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
        dialog.setContentView(R.layout.dialog_info);
        dialog.setCancelable(true);

        TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialog_info_title);
        TextView messageTextView = (TextView) dialog.findViewById(R.id.dialog_info_text);

        dialogTitle.setText(titleResource);
        messageTextView.setText(messageResource);

        dialog.findViewById(R.id.dialog_info_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        dialog.show();

        findViewById(R.id.request_form).setVisibility(View.VISIBLE);
        findViewById(R.id.request_progress).setVisibility(View.GONE);
    }


    /**
     * Back finishes the screen only when the "type" extra is non-empty. With an empty type, Back
     * is ignored. super is never called, so the default back handling never runs.
     */
    public void onBackPressed() {
        if (!getIntent().getStringExtra("type").isEmpty()) {
            finish();
        }
    }

    /**
     * Home, dashboard and contact start their activities on top of this one. Profile returns true
     * without navigating because this screen belongs to that section. Unknown ids return false, so
     * the item is not selected.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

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
                case R.id.navigation_profile:
                    return true;
            }
            return false;
        }
    };
}
