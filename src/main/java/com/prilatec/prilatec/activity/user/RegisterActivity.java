/*
 * Validates the sign-up form inside the register button's click handler and posts it to
 * "android_1/user_register" on the AppController request queue. A progress view stands in for the
 * form until a reply comes. Values are normalised before sending, and the same strings go into the
 * activation session. The chosen title lives in a field that the three capsule listeners set and
 * that the request and the session read. Status 0 puts the form back with errors on the taken
 * fields, while status -1, bad JSON and network failures go through dialog, which also restores
 * the form. The bottom bar marks the profile tab and starts the other sections.
 */
package com.prilatec.prilatec.activity.user;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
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
import com.prilatec.prilatec.model.SettingModel;
import com.prilatec.prilatec.util.Utils;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.hbb20.CountryCodePicker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-up form: title, name, mobile, e-mail, password and the terms. The server keeps the new
 * account unactivated and sends the activation code by SMS; status 1 opens the activation session
 * and ActivationActivity, which completes the sign-up with that code.
 */
public class RegisterActivity extends BaseActivity {

    /**
     * Sent as "title_id" and saved in the activation session; only "Mr", "Ms" and "Mrs" are ever
     * set, each matching the capsule the listeners highlight.
     */
    private String title = "Mr";
    /**
     * Reset to true on every tap; any failing check clears it, and the request is sent only if
     * none did.
     */
    private boolean valid;
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            // Profile returns true without starting anything, as this screen sits under that tab.
            // The other three items start their screens, and an unknown id returns false so the
            // item is not shown as selected.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        Toolbar toolbar = findViewById(R.id.toolbarRegister);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView textViewToolbarTitle = findViewById(R.id.textViewToolbarTitle);
        textViewToolbarTitle.setText(R.string.screen_register);

        BottomNavigationView navigation = findViewById(R.id.navigation);
        // The listener is attached before the selection below, so that call reaches the profile
        // case, which does nothing.
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        navigation.setSelectedItemId(R.id.navigation_profile);

        // Mr is chosen at the start.
        initDefaultTitleStyle();
        findViewById(R.id.mrLayout).setBackgroundResource(R.drawable.bg_capsule_active);
        ((TextView) findViewById(R.id.mrTextView)).setTextColor(getResources().getColor(R.color.colorPrimary));

        findViewById(R.id.mrLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                title = "Mr";
                // Clearing all three capsules first stops the previous title from staying
                // highlighted next to the new one.
                initDefaultTitleStyle();
                findViewById(R.id.mrLayout).setBackgroundResource(R.drawable.bg_capsule_active);
                ((TextView) findViewById(R.id.mrTextView)).setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        });

        findViewById(R.id.msLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                title = "Ms";
                initDefaultTitleStyle();
                findViewById(R.id.msLayout).setBackgroundResource(R.drawable.bg_capsule_active);
                ((TextView) findViewById(R.id.msTextView)).setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        });

        findViewById(R.id.mrsLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                title = "Mrs";
                initDefaultTitleStyle();
                findViewById(R.id.mrsLayout).setBackgroundResource(R.drawable.bg_capsule_active);
                ((TextView) findViewById(R.id.mrsTextView)).setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        });

        findViewById(R.id.textViewTermPolicy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RegisterActivity.this, TermPolicyActivity.class));
            }
        });

        final EditText nameEditText = findViewById(R.id.nameEditText);
        final EditText mobileEditText = findViewById(R.id.phoneEditText);
        final EditText emailEditText = findViewById(R.id.emailEditText);
        final EditText passwordEditText = findViewById(R.id.passwordEditText);
        final CheckBox checkBoxTerm = findViewById(R.id.checkBoxTerm);
        final CountryCodePicker countryCodePicker = findViewById(R.id.ccp);
        // Registering the field lets getFullNumber() join the picked country code with the typed
        // number.
        countryCodePicker.registerCarrierNumberEditText(mobileEditText);

        findViewById(R.id.registerButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every field is checked, so all errors show at once.
                valid = true;
                // Empty text gets its own message. Otherwise matches() must cover the whole text
                // with letters and spaces only, so "Jo Ann" passes while "Jo-Ann" or any digit
                // fails.
                if (nameEditText.getText().toString().isEmpty()) {
                    nameEditText.setError(getResources().getString(R.string.passenger_empty_validation));
                    valid = false;
                } else if (!nameEditText.getText().toString().matches("[a-z A-Z]+?")) {
                    nameEditText.setError(getResources().getString(R.string.passenger_name_validation));
                    valid = false;
                }

                // Checks the typed number without the country code: an optional leading 0, a digit
                // 1 to 9, then 7 to 15 digits. "08123456789" passes (0, 8, then nine digits), and
                // "0012345678" fails on its second digit.
                if (mobileEditText.getText().toString().isEmpty()) {
                    mobileEditText.setError(getResources().getString(R.string.passenger_empty_validation));
                    valid = false;
                } else if (!mobileEditText.getText().toString().matches("^[0]?[1-9]{1}[0-9]{7,15}$")) {
                    mobileEditText.setError(getResources().getString(R.string.passenger_mobile_validation));
                    valid = false;
                }

                if (emailEditText.getText().toString().isEmpty()) {
                    emailEditText.setError(getResources().getString(R.string.passenger_empty_validation));
                    valid = false;
                } else if (!emailEditText.getText().toString().matches("^(?i)([a-z0-9\\+_\\-]+)(\\.[a-z0-9\\+_\\-]+)*@([a-z0-9\\-]+\\.)+[a-z]{2,6}$")) {
                    emailEditText.setError(getResources().getString(R.string.passenger_email_validation));
                    valid = false;
                }

                // The password only has to be non-empty and is sent exactly as typed.
                if (passwordEditText.getText().toString().isEmpty()) {
                    passwordEditText.setError(getResources().getString(R.string.passenger_empty_validation));
                    valid = false;
                }

                if (!checkBoxTerm.isChecked()) {
                    checkBoxTerm.setError(getResources().getString(R.string.screen_register_term_validation));
                    valid = false;
                } else {
                    // The box's error is cleared on a passing check so an earlier failure does not
                    // linger on it.
                    checkBoxTerm.setError(null);
                }

                if (valid) {
                    // The account screens keep the mobile in the local form, so the Indonesian
                    // country code becomes a leading 0: "62812345678" is sent as "0812345678".
                    final String mobile = countryCodePicker.getFullNumber().replaceFirst("^62", "0");
                    // Runs of whitespace become one space and each word is capitalised, as the
                    // profile screen saves the name.
                    final String name = Utils.upperCaseAllFirst(nameEditText.getText().toString().replaceAll("\\s+", " "));
                    // The e-mail goes as typed; the anchored pattern above already rejects any
                    // surrounding spaces.
                    final String email = emailEditText.getText().toString();

                    // device_id is the value kept in SettingModel under that key, and lang comes
                    // from getCurLang.
                    Map<String, String> params = new HashMap<>();
                    params.put("title_id", title);
                    params.put("name", name);
                    params.put("mobile", mobile);
                    params.put("email", email);
                    params.put("password", passwordEditText.getText().toString());
                    params.put("device_id", new SettingModel(RegisterActivity.this).getValue("device_id"));
                    params.put("lang", getCurLang());

                    // The form is hidden while the request runs. Status 0 and dialog() bring it
                    // back, while status 1 leaves the progress view up as ActivationActivity
                    // opens.
                    findViewById(R.id.register_form).setVisibility(View.GONE);
                    findViewById(R.id.register_progress).setVisibility(View.VISIBLE);

                    JsonObjectRequest jsonObjReq = CustomRequest.post("android_1/user_register", params,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        // 1: account made and code sent; 0: the mobile or the
                                        // e-mail is taken ("mobile"/"email" 0 marks which, as in
                                        // user_check_mobile_email); -1: the SMS could not be sent.
                                        if (response.getInt("status") == 1) {
                                            // The session receives the normalised title, name,
                                            // mobile and e-mail that were just sent.
                                            new SessionManager(RegisterActivity.this).createActivationSession(title, name, mobile, email);
                                            startActivity(new Intent(RegisterActivity.this, ActivationActivity.class));
                                        } else if (response.getInt("status") == 0) {
                                            // Both flags are read. If either key is missing,
                                            // getInt throws and the catch below shows the
                                            // connection dialog, which also restores the form.
                                            if (response.getInt("mobile") == 0) {
                                                mobileEditText.setError(getResources().getString(R.string.mobile_in_use));
                                            }
                                            if (response.getInt("email") == 0) {
                                                emailEditText.setError(getResources().getString(R.string.email_in_use));
                                            }
                                            findViewById(R.id.register_form).setVisibility(View.VISIBLE);
                                            findViewById(R.id.register_progress).setVisibility(View.GONE);
                                        } else if (response.getInt("status") == -1) {
                                            // dialog() also brings the form back, so the user can
                                            // try again.
                                            dialog(R.string.error_occurred, R.string.sms_send_error);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // A reply without the expected fields is treated like a
                                        // failed connection.
                                        dialogErrorConnection();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network and HTTP failures land here; the message is only logged, and
                            // the user gets the generic dialog.
                            VolleyLog.d("Error: ", error.getMessage());
                            dialogErrorConnection();
                        }
                    });
                    // Nothing is sent until the request joins the shared queue; Volley then
                    // delivers either callback on the main thread, which lets them change views.
                    AppController.getInstance().addToRequestQueue(jsonObjReq);
                }
            }
        });
    }

    /**
     * Resource id 0 removes each capsule's background. Callers then style one capsule as chosen,
     * so this must run before that.
     */
    private void initDefaultTitleStyle() {
        findViewById(R.id.mrLayout).setBackgroundResource(0);
        findViewById(R.id.msLayout).setBackgroundResource(0);
        findViewById(R.id.mrsLayout).setBackgroundResource(0);
        ((TextView) findViewById(R.id.mrTextView)).setTextColor(getResources().getColor(R.color.material_grey_600));
        ((TextView) findViewById(R.id.msTextView)).setTextColor(getResources().getColor(R.color.material_grey_600));
        ((TextView) findViewById(R.id.mrsTextView)).setTextColor(getResources().getColor(R.color.material_grey_600));
    }

    private void dialogErrorConnection() {
        dialog(R.string.error_occurred, R.string.error_data_communication);
    }

    /**
     * Shows an info dialog and puts the form back in place of the progress view.
     */
    private void dialog(int title, int text) {
        // Cancelable, so Back closes it as well as the OK label.
        final Dialog mDialog = new Dialog(RegisterActivity.this, R.style.CustomDialogTheme);
        mDialog.setContentView(R.layout.dialog_info);
        mDialog.setCancelable(true);
        TextView dialogTitle = mDialog.findViewById(R.id.dialog_info_title);
        TextView dialogText = mDialog.findViewById(R.id.dialog_info_text);
        dialogTitle.setText(title);
        dialogText.setText(text);
        mDialog.findViewById(R.id.dialog_info_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
        // The form comes back as the dialog opens, not when it closes, so every error path leaves
        // the fields ready for another try.
        findViewById(R.id.register_form).setVisibility(View.VISIBLE);
        findViewById(R.id.register_progress).setVisibility(View.GONE);
    }
}
