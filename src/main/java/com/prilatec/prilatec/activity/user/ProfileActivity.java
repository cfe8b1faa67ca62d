/*
 * Shows and edits the signed-in user's title, name, mobile and email, which are loaded from
 * SessionManager when the screen is created. Saving checks the fields locally first, then asks the
 * server whether the new mobile and email are free, and only then sends the update. A successful
 * update writes the values back into the session and reloads the local user map. The
 * activity-level title and valid fields are shared between the click handlers and the network
 * callbacks. Other buttons open the change-phone, delete-account and passenger screens, or log
 * out.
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
import com.prilatec.prilatec.model.UserModel;
import com.prilatec.prilatec.util.Utils;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends BaseActivity {

    private SessionManager session;
    /**
     * Snapshot of the session's user details. It is reread after a successful update so that later
     * saves and the change-phone extras use the new values.
     */
    private HashMap<String, String> user;
    /**
     * The title currently chosen, such as "Mr", "Ms" or "Mrs". It starts from the session, is
     * changed by the capsule clicks and is sent as title_id.
     */
    private String title;
    /**
     * Set by the edit-button check and may be cleared by the first server reply; the update
     * request is sent only while it stays true.
     */
    private boolean valid;
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            // Returning true marks the tapped item as selected. Ids not listed fall through to
            // false, which leaves the selection unchanged.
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
                // This screen is already the profile, so the item is accepted without starting
                // anything.
                case R.id.navigation_profile:
                    return true;
            }
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarUserAccount);
        setSupportActionBar(toolbar);

        TextView title_toolbar = (TextView) findViewById(R.id.textViewToolbarTitle);
        title_toolbar.setText(R.string.my_account);

        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // Selecting the profile item after attaching the listener runs the profile case, which
        // only returns true, so opening this screen does not start another activity.
        navigation.setSelectedItemId(R.id.navigation_profile);

        session = new SessionManager(this);
        user = session.getUserDetails();
        final EditText nameEditText = (EditText) findViewById(R.id.nameEditText);
        final EditText mobileEditText = (EditText) findViewById(R.id.phoneEditText);
        final EditText emailEditText = (EditText) findViewById(R.id.emailEditText);
        title = user.get("title");
        // With no key listener the mobile field cannot be typed into; the number is changed
        // through ChangePhoneActivity instead.
        mobileEditText.setKeyListener(null);

        initDefaultTitleStyle();
        // Builds view ids from the stored title, e.g. "Mrs" becomes mrsLayout and mrsTextView. The
        // title must match one of the three capsules, or no view is found.
        findViewById(getResources().getIdentifier(title.toLowerCase() + "Layout", "id", getPackageName()))
                .setBackgroundResource(R.drawable.bg_capsule_active);

        ((TextView) findViewById(getResources().getIdentifier(title.toLowerCase() + "TextView", "id", getPackageName())))
                .setTextColor(getResources().getColor(R.color.colorPrimary));

        // Each capsule click stores its title, clears all three styles and then highlights only
        // itself, so exactly one capsule looks active.
        findViewById(R.id.mrLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                title = "Mr";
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

        // Passes the session's mobile and email, not the edited field values, along with a type
        // marker for the phone-change flow.
        findViewById(R.id.changePhoneButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileActivity.this, ChangePhoneActivity.class);
                intent.putExtra("mobile", user.get("mobile"));
                intent.putExtra("email", user.get("email"));
                intent.putExtra("type", "changePhone");
                startActivity(intent);
            }
        });

        findViewById(R.id.deleteAccount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileActivity.this, DeleteAccountActivity.class);
                startActivity(intent);
            }
        });

        nameEditText.setText(user.get("name"));
        mobileEditText.setText(user.get("mobile"));
        emailEditText.setText(user.get("email"));

        findViewById(R.id.editButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset on every tap. All three fields are checked without stopping at the first
                // failure, so each bad field shows its own error.
                valid = true;
                if (nameEditText.getText().toString().isEmpty()) {
                    nameEditText.setError(getResources().getString(R.string.passenger_empty_validation));
                    valid = false;
                } else if (!nameEditText.getText().toString().matches("[a-z A-Z]+?")) {
                    nameEditText.setError(getResources().getString(R.string.passenger_name_validation));
                    valid = false;
                }

                if (mobileEditText.getText().toString().isEmpty()) {
                    mobileEditText.setError(getResources().getString(R.string.passenger_empty_validation));
                    valid = false;
                } else if (!mobileEditText.getText().toString().matches("^[0]{1}[1-9]{1}[0-9]{7,15}$")) {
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

                // Server check first: the current values are sent together with the wanted ones so
                // the server can compare them.
                if (valid) {
                    // make post request
                    Map<String, String> params = new HashMap<String, String>();
                    // Because the mobile field is read-only, mobile_target normally equals the
                    // stored mobile.
                    params.put("mobile", user.get("mobile"));
                    params.put("mobile_target", mobileEditText.getText().toString());
                    params.put("email", user.get("email"));
                    params.put("email_target", emailEditText.getText().toString());

                    JsonObjectRequest jsonObjRequest = new CustomRequest().post("android_1/user_check_mobile_email", params,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {

                                    // a value of 0 means the mobile or email is already in use
                                    try {
                                        // getInt throws JSONException when a key is missing or not
                                        // numeric, which leads to the catch below.
                                        if (response.getInt("mobile") == 0) {
                                            valid = false;
                                            mobileEditText.setError(getResources().getString(R.string.mobile_in_use));
                                        }

                                        if (response.getInt("email") == 0) {
                                            valid = false;
                                            emailEditText.setError(getResources().getString(R.string.email_in_use));
                                        }

                                        // Still true only if both the local checks and the server
                                        // check passed.
                                        if (valid) {
                                            Map<String, String> params = new HashMap<String, String>();
                                            // The title string itself, e.g. "Mr", is sent under
                                            // the title_id key.
                                            params.put("title_id", title);
                                            // Runs of whitespace collapse to one space before
                                            // Utils.upperCaseAllFirst, so "ann   lee" is sent as
                                            // "ann lee" passed through that call. The same steps
                                            // are repeated for the session and the dialog.
                                            params.put("name", Utils.upperCaseAllFirst(nameEditText.getText().toString()
                                                    .replaceAll("\\s+", " ")));
                                            params.put("mobile", mobileEditText.getText().toString());
                                            params.put("email_target", emailEditText.getText().toString());
                                            // email carries the old address and email_target the
                                            // new one, while mobile carries only the new number.
                                            params.put("email", user.get("email"));

                                            JsonObjectRequest jsonObjRequest = new CustomRequest().post("android_1/user_update", params,
                                                    new Response.Listener<JSONObject>() {
                                                        @Override
                                                        public void onResponse(JSONObject response) {
                                                            // The response body is not read; any successful
                                                            // reply updates the session and shows the
                                                            // updated-profile dialog.
                                                            session.updateSession(title, Utils.upperCaseAllFirst(nameEditText.getText().toString()
                                                                            .replaceAll("\\s+", " ")), mobileEditText.getText().toString(),
                                                                    emailEditText.getText().toString());
                                                            // Reloads the map so that user.get("mobile") and
                                                            // user.get("email") now return the saved values.
                                                            user = session.getUserDetails();
                                                            final Dialog mDialog = new Dialog(ProfileActivity.this, R.style.CustomDialogTheme);
                                                            mDialog.setContentView(R.layout.dialog_info);
                                                            mDialog.setCancelable(true);

                                                            TextView titleDialog = (TextView) mDialog.findViewById(R.id.dialog_info_title);
                                                            TextView message = (TextView) mDialog.findViewById(R.id.dialog_info_text);
                                                            titleDialog.setText(R.string.profile_updated);
                                                            message.setText(title + " " + Utils.upperCaseAllFirst(nameEditText.getText().toString()
                                                                    .replaceAll("\\s+", " ")) + ", " + mobileEditText.getText().toString() + ", " +
                                                                    emailEditText.getText().toString());
                                                            mDialog.show();

                                                            mDialog.findViewById(R.id.dialog_info_ok).setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    mDialog.dismiss();
                                                                }
                                                            });
                                                        }
                                                    }, new Response.ErrorListener() {
                                                        @Override
                                                        public void onErrorResponse(VolleyError error) {
                                                            VolleyLog.d("Error: ", error.getMessage());
                                                            // Any failure of the update request shows the
                                                            // generic connection dialog, with no field errors
                                                            // set.
                                                            dialogErrorConnection();
                                                        }
                                                    });

                                            // Adding request to request queue
                                            AppController.getInstance().addToRequestQueue(jsonObjRequest);
                                        }

                                    } catch (JSONException e) {
                                        // A malformed reply to the availability check is treated
                                        // like a connection failure, so no update is sent.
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

                    // Adding request to request queue
                    AppController.getInstance().addToRequestQueue(jsonObjRequest);
                }
            }
        });

        /* move focus away from the text fields */
        View layout = findViewById(R.id.titleLayout);
        // In touch mode requestFocus only succeeds on a view that is focusable in touch mode, so
        // both flags are set before asking for focus.
        layout.setFocusable(true);
        layout.setFocusableInTouchMode(true);
        layout.requestFocus();

        /* logout user */
        findViewById(R.id.logoutButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserModel userModel = new UserModel(ProfileActivity.this);
                // The stored passengers are deleted before the session logout runs.
                userModel.deletePassenger();

                session.logoutUser();
            }
        });

        findViewById(R.id.passengerButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProfileActivity.this, PassengerActivity.class));
            }
        });
    }

    /**
     * Removes the active background (resource 0 clears it) and greys the text of all three title
     * capsules. Callers then highlight a single capsule.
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
        // Shared by both error listeners and the JSON parse failure.
        dialog(R.string.error_occurred, R.string.error_data_communication);
    }

    /**
     * Takes string resource ids for the title and message, shows a cancelable info dialog, and
     * closes it when OK is tapped.
     */
    private void dialog(int title, int message) {
        final Dialog mDialog = new Dialog(ProfileActivity.this, R.style.CustomDialogTheme);
        mDialog.setContentView(R.layout.dialog_info);
        mDialog.setCancelable(true);

        TextView textViewTitle = (TextView) mDialog.findViewById(R.id.dialog_info_title);
        TextView textViewMessage = (TextView) mDialog.findViewById(R.id.dialog_info_text);
        textViewTitle.setText(title);
        textViewMessage.setText(message);

        mDialog.findViewById(R.id.dialog_info_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        mDialog.show();
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen, and MainActivity is then started, so going back from the
        // profile always lands on the main screen.
        super.onBackPressed();

        startActivity(new Intent(this, MainActivity.class));
    }
}
