/*
 * Signs a user in with an email and password and, when the login succeeds, copies the account's
 * reservations, passengers and fares from the server into the local store. The login button
 * handler checks the fields and builds a POST with the credentials plus the IDs of reservations
 * stored without an account. It then hides the form behind a progress view and queues the request
 * through AppController. The response listener branches on the "status" field: 1 opens a login
 * session, rewrites local reservation data and opens ProfileActivity; 0 shows an incorrect-login
 * dialog; -1 opens an activation session and moves to ActivationActivity. The shared dialog helper
 * always restores the form and hides the progress view before showing its message.
 */
package com.prilatec.prilatec.activity.user;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.prilatec.prilatec.model.ReservationModel;
import com.prilatec.prilatec.model.UserModel;
import com.prilatec.prilatec.object.Fare;
import com.prilatec.prilatec.object.Passenger;
import com.prilatec.prilatec.object.Reservation;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    /**
     * These hold the same views that onCreate later looks up again as the final locals email and
     * password; the scroll listeners read them through these fields.
     */
    EditText emailEditText, passwordEditText;
    ScrollView scroll;
    /**
     * Home, dashboard and contact each start their activity and return true. Profile returns true
     * without starting anything, because onCreate selects that item for this screen. Any other ID
     * returns false.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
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
        setContentView(R.layout.activity_login);
        Toolbar myToolbar = findViewById(R.id.toolbarLogin);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView toolbarTitle = findViewById(R.id.textViewToolbarTitle);
        toolbarTitle.setText(R.string.login);

        // Keeps the soft keyboard hidden when the screen opens, until the user taps a field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        emailEditText = findViewById(R.id.emailEditText);
        passwordEditText = findViewById(R.id.passwordEditText);
        scroll = findViewById(R.id.scroll);
        // Tapping a field scrolls the ScrollView to a fixed vertical offset in pixels: 400 for the
        // password field and 200 for the email field.
        passwordEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scroll.scrollTo(0, 400);
            }
        });
        emailEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scroll.scrollTo(0, 200);
            }
        });

        BottomNavigationView navView = findViewById(R.id.navigation);
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // Selecting the profile item runs the listener above, which returns true for that item
        // without starting an activity, so this call only marks the tab.
        navView.setSelectedItemId(R.id.navigation_profile);

        // Declared final so the anonymous click and response listeners can read them; the email
        // text is read again inside the response to fill the session.
        final EditText email = findViewById(R.id.emailEditText);
        final EditText password = findViewById(R.id.passwordEditText);
        findViewById(R.id.loginButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each check runs even after an earlier one fails, so every invalid field shows
                // its error at the same time and no request is sent.
                Boolean isValid = true;
                if (email.getText().toString().isEmpty()) {
                    email.setError(getResources().getString(R.string.passenger_empty_validation));
                    isValid = false;
                } else {
                    if (!email.getText().toString().matches("^(?i)([a-z0-9\\+_\\-]+)(\\.[a-z0-9\\+_\\-]+)*@([a-z0-9\\-]+\\.)+[a-z]{2,6}$")) {
                        email.setError(getResources().getString(R.string.passenger_email_validation));
                        isValid = false;
                    }
                }
                if (password.getText().toString().isEmpty()) {
                    password.setError(getResources().getString(R.string.passenger_empty_validation));
                    isValid = false;
                }
                if (isValid) {
                    Map<String, String> post = new HashMap<>();
                    post.put("email", email.getText().toString());
                    post.put("password", password.getText().toString());
                    final ReservationModel reservationModel = new ReservationModel(LoginActivity.this);
                    // Reservation IDs stored while no one was signed in are sent as one
                    // comma-separated "resID" value. Example: IDs 12 and 15 build ",12,15", and
                    // substring(1) drops the leading comma to give "12,15"; with no IDs the loop
                    // is skipped and "resID" is sent as the empty string.
                    ArrayList<String> nonAuthReservationID = reservationModel.getNonAuthReservationID();
                    String res = "";
                    if (nonAuthReservationID.size() > 0) {
                        for (int i = 0; i < nonAuthReservationID.size(); i++) {
                            res = res + "," + nonAuthReservationID.get(i);
                        }
                        res = res.substring(1);
                    }
                    post.put("resID", res);
                    // The form stays hidden until dialog() shows it again on any failure path.
                    findViewById(R.id.login_form).setVisibility(View.GONE);
                    findViewById(R.id.login_progress).setVisibility(View.VISIBLE);

                    // The request is only built here; it is sent once it is added to the queue at
                    // the end of this handler.
                    CustomRequest jsObjRequest = new CustomRequest();
                    JsonObjectRequest request = jsObjRequest.post("android_1/user_login", post,
                            new Response.Listener<JSONObject>() {

                                @Override
                                public void onResponse(JSONObject jsonObject) {
                                    try {
                                        // getInt throws JSONException when "status" is missing;
                                        // the catch below turns that into the connection-error
                                        // dialog.
                                        if (jsonObject.getInt("status") == 1) {
                                            // The session takes title, name and mobile from the
                                            // response but the email from the text field, so it
                                            // stores what the user typed.
                                            SessionManager session = new SessionManager(LoginActivity.this);
                                            session.createLoginSession(
                                                    jsonObject.getString("title"),
                                                    jsonObject.getString("name"),
                                                    jsonObject.getString("mobile"),
                                                    email.getText().toString()
                                            );
                                            Gson gson = new Gson();
                                            JSONArray jsonArray = jsonObject.getJSONArray("reservation");
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                Reservation reservationSelected = gson.fromJson(jsonArray.get(i).toString(), Reservation.class);
                                                // A reservation already stored locally is updated,
                                                // one not yet stored is inserted, and in both cases
                                                // its promo is set again only when the promo code is
                                                // non-empty.
                                                if (reservationModel.getReservationExists(reservationSelected.getReservationID())) {
                                                    reservationModel.updateReservationObject(reservationSelected);
                                                    if (!reservationSelected.getPromoCode().equals("")) {
                                                        reservationModel.setReservationPromo(reservationSelected.getReservationID(), reservationSelected.getPromoAmount(), reservationSelected.getPromoCode(), reservationSelected.getAmount());
                                                    }
                                                } else {
                                                    reservationModel.insertReservationObject(reservationSelected);
                                                    if (!reservationSelected.getPromoCode().equals("")) {
                                                        reservationModel.setReservationPromo(reservationSelected.getReservationID(), reservationSelected.getPromoAmount(), reservationSelected.getPromoCode(), reservationSelected.getAmount());
                                                    }
                                                }
                                                // The bank ID is written only when it is non-zero; a
                                                // zero leaves any stored bank ID unchanged.
                                                if (reservationSelected.getBankID() != 0) {
                                                    reservationModel.setReservationBankID(reservationSelected.getReservationID(), reservationSelected.getBankID());
                                                }
                                                // Passenger and fare rows stored for this reservation
                                                // are deleted once, so the server's rows replace them
                                                // and are not added next to them.
                                                reservationModel.deletePassenger(reservationSelected.getReservationID());
                                                reservationModel.deleteFare(reservationSelected.getReservationID());
                                            }
                                            // Passengers and fares are inserted only after the
                                            // loop above has deleted every synced reservation's
                                            // old rows. Running the deletes after these inserts
                                            // would erase the rows just received.
                                            jsonArray = jsonObject.getJSONArray("passenger");
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                Passenger passengerSelected = gson.fromJson(jsonArray.get(i).toString(), Passenger.class);
                                                reservationModel.insertPassengerObject(passengerSelected);
                                            }
                                            jsonArray = jsonObject.getJSONArray("fare");
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                Fare fareSelected = gson.fromJson(jsonArray.get(i).toString(), Fare.class);
                                                reservationModel.insertFareObject(fareSelected);
                                            }
                                            // Runs once, after every reservation, passenger and
                                            // fare row from the response has been written.
                                            reservationModel.setReservationToAuthUser();
                                            UserModel userModel = new UserModel(LoginActivity.this);
                                            // Each saved passenger is read field by field,
                                            // "passenger_id" as an int and the rest as strings. A
                                            // missing key throws JSONException, which stops the
                                            // remaining inserts and shows the connection-error
                                            // dialog; rows already written stay in the store.
                                            jsonArray = jsonObject.getJSONArray("user_passenger");
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject jsonObjectRes = (JSONObject) jsonArray.get(i);
                                                userModel.insertPassenger(
                                                        jsonObjectRes.getInt("passenger_id"),
                                                        jsonObjectRes.getString("title_id"),
                                                        jsonObjectRes.getString("name"),
                                                        jsonObjectRes.getString("date_of_birth"),
                                                        jsonObjectRes.getString("nationality_id"),
                                                        jsonObjectRes.getString("passport_number"),
                                                        jsonObjectRes.getString("passport_issuing_country"),
                                                        jsonObjectRes.getString("passport_expiry_date")
                                                );
                                            }
                                            Intent i = new Intent(LoginActivity.this, ProfileActivity.class);
                                            startActivity(i);
                                        } else if (jsonObject.getInt("status") == 0) {
                                            dialogLoginIncorrect();
                                        } else if (jsonObject.getInt("status") == -1) {
                                            // Status -1 stores the same three response fields plus
                                            // the typed email in an activation session instead of
                                            // a login session, then opens ActivationActivity.
                                            SessionManager session = new SessionManager(LoginActivity.this);
                                            session.createActivationSession(
                                                    jsonObject.getString("title"),
                                                    jsonObject.getString("name"),
                                                    jsonObject.getString("mobile"),
                                                    email.getText().toString()
                                            );
                                            Intent i = new Intent(LoginActivity.this, ActivationActivity.class);
                                            startActivity(i);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        dialogErrorConnection();
                                    }
                                }
                            }, new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // A network or server failure is logged and shown with the
                                    // same connection-error dialog as a malformed response.
                                    VolleyLog.d("Error: ", error.getMessage());
                                    dialogErrorConnection();
                                }
                            }
                    );
                    AppController.getInstance().addToRequestQueue(request);
                }
            }
        });

        findViewById(R.id.textViewNeedRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });

        findViewById(R.id.textViewRegister).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });

        findViewById(R.id.textViewForgotPassword).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, MainActivity is started, so back from this screen leads
        // to the home screen.
        super.onBackPressed();

        Intent myIntent = new Intent(LoginActivity.this, MainActivity.class);
        LoginActivity.this.startActivity(myIntent);
    }

    /**
     * Both helpers pass string resource IDs to dialog(), sharing the error title and differing
     * only in the message.
     */
    private void dialogErrorConnection() {
        dialog(R.string.error_occurred, R.string.error_data_communication);
    }

    private void dialogLoginIncorrect() {
        dialog(R.string.error_occurred, R.string.login_incorrect);
    }

    private void dialogAccountInactive() {
        dialog(R.string.error_occurred, R.string.login_user_inactive);
    }

    /**
     * title and text are string resource IDs. The dialog can be cancelled with back or closed with
     * its OK button. Before showing it, the login form is made visible and the progress view
     * hidden, undoing the switch made when the request was sent.
     */
    private void dialog(int title, int text) {
        final Dialog mDialog = new Dialog(LoginActivity.this, R.style.CustomDialogTheme);
        mDialog.setContentView(R.layout.dialog_info);
        mDialog.setCancelable(true);
        TextView myTitle = mDialog.findViewById(R.id.dialog_info_title);
        TextView myText = mDialog.findViewById(R.id.dialog_info_text);
        myTitle.setText(title);
        myText.setText(text);
        mDialog.findViewById(R.id.dialog_info_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        findViewById(R.id.login_form).setVisibility(View.VISIBLE);
        findViewById(R.id.login_progress).setVisibility(View.GONE);
        mDialog.show();
    }
}
