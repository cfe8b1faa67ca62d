/*
 * Lets the user set a new password. Two fields are validated locally, then the password and the
 * "email" intent extra are posted to "android_1/change_password". Any parsed response hides the
 * progress view and shows a success dialog whose OK button opens LoginActivity. The response body
 * is never inspected. A network or parse failure from Volley shows a communication error dialog
 * instead. The back button is disabled on this screen.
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
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ResetPasswordFormActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password_form);

        Toolbar toolbar = findViewById(R.id.toolbarResetPasswordForm);
        setSupportActionBar(toolbar);

        TextView textViewToolbarTitle = findViewById(R.id.textViewToolbarTitle);
        textViewToolbarTitle.setText(R.string.create_new_password);

        BottomNavigationView navView = findViewById(R.id.navigation);
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        navView.setSelectedItemId(R.id.navigation_profile);

        final EditText passwordEditText = findViewById(R.id.passwordEditText);
        final EditText confPasswordEditText = findViewById(R.id.confPasswordEditText);

        findViewById(R.id.resetButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // All three checks run even after one fails, so every field shows its error at
                // once. For example, when both fields are empty, both are flagged. The mismatch
                // check passes in that case, because "" equals "".
                boolean valid = true;

                if (passwordEditText.getText().toString().isEmpty()) {
                    passwordEditText.setError(getResources().getString(R.string.passenger_empty_validation));
                    valid = false;
                }

                if (confPasswordEditText.getText().toString().isEmpty()) {
                    confPasswordEditText.setError(getResources().getString(R.string.passenger_empty_validation));
                    valid = false;
                }

                // Runs after the empty check and can overwrite its error on the confirm field. For
                // example, password "abc" with an empty confirm field ends up showing the mismatch
                // message there.
                if (!passwordEditText.getText().toString().equals(confPasswordEditText.getText().toString())) {
                    confPasswordEditText.setError(getResources().getString(R.string.password_does_not_match));
                    valid = false;
                }

                if (valid) {
                    Map<String, String> parameter = new HashMap<>();
                    parameter.put("password", passwordEditText.getText().toString());
                    // The account is identified only by the email passed in by the launching
                    // screen. The confirm field is not sent.
                    parameter.put("email", getIntent().getStringExtra("email"));

                    // The form is hidden while the request runs, so the reset button cannot be
                    // pressed again meanwhile.
                    findViewById(R.id.reset_form).setVisibility(View.GONE);
                    findViewById(R.id.reset_progress).setVisibility(View.VISIBLE);

                    JsonObjectRequest jsonObjReq = CustomRequest.post("android_1/change_password",
                            parameter, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    // The form is restored first, so it stays usable once the
                                    // dialog closes.
                                    findViewById(R.id.reset_form).setVisibility(View.VISIBLE);
                                    findViewById(R.id.reset_progress).setVisibility(View.GONE);

                                    final Dialog dialog = new Dialog(ResetPasswordFormActivity.this, R.style.CustomDialogTheme);
                                    dialog.setContentView(R.layout.dialog_info);
                                    dialog.setCancelable(true);

                                    TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialog_info_title);
                                    TextView messageTextView = (TextView) dialog.findViewById(R.id.dialog_info_text);

                                    dialogTitle.setText(R.string.reset_password_success);
                                    messageTextView.setText(R.string.reset_password_success_hint);

                                    // OK opens the login screen without dismissing the dialog or
                                    // finishing this activity.
                                    dialog.findViewById(R.id.dialog_info_ok).setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {

                                            startActivity(new Intent(ResetPasswordFormActivity.this, LoginActivity.class));
                                        }
                                    });
                                    dialog.show();
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            VolleyLog.d("Error: ", error.getMessage());
                            dialogErrorConnection();
                        }
                    });
                    // The request runs asynchronously. Volley calls one of the two listeners above
                    // on the main thread.
                    AppController.getInstance().addToRequestQueue(jsonObjReq);
                }
            }
        });
    }

    private void dialogErrorConnection() {
        dialog(R.string.error_occurred, R.string.error_data_communication);
    }

    /**
     * Builds a cancelable info dialog whose OK button only dismisses it. It then restores the form
     * and hides the progress view, so the user can retry after a failure.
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

        findViewById(R.id.reset_form).setVisibility(View.VISIBLE);
        findViewById(R.id.reset_progress).setVisibility(View.GONE);
    }

    /**
     * Empty and without a super call, so the system back button does nothing here. The user leaves
     * through the dialog's login link or the bottom navigation.
     */
    public void onBackPressed() {

    }

    /**
     * Home, dashboard and contact open their screens. Profile is the current section and starts
     * nothing. Other ids return false.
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
