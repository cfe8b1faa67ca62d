/*
 * Lets a newly registered user enter a six-character activation code, one character per field, and
 * either confirm it with the server or ask for it to be sent again. Each field's watcher moves
 * focus forward once the field holds one character. The submit handler joins the six fields into
 * one code. A confirmed code logs the user in, stores the reservations, passengers and fares the
 * server returns, and opens the profile. Each request hides the form and shows a progress view,
 * and the shared dialog helper restores the form when a result dialog opens.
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
import com.prilatec.prilatec.model.ReservationModel;
import com.prilatec.prilatec.model.SettingModel;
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

public class ActivationActivity extends BaseActivity {

    /**
     * Session helper that the exit dialog uses to log the user out.
     */
    private SessionManager session;
    /**
     * User details read once in onCreate. Only the email is used here, to fill the instruction
     * text.
     */
    private HashMap<String, String> user;

    /**
     * Home, dashboard and contact each start their screen. The profile item only reports itself
     * handled and launches nothing.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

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
            // Unknown item ids are reported as unhandled, so the bar does not select them.
            return false;
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_activation);

        Toolbar toolbar = findViewById(R.id.toolbarUserAccount);
        setSupportActionBar(toolbar);
        TextView toolbarTitle = findViewById(R.id.textViewToolbarTitle);
        toolbarTitle.setText(R.string.activation);

        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // Marks the profile tab as current. This can run the listener above, whose profile case
        // returns true without starting another activity.
        navigation.setSelectedItemId(R.id.navigation_profile);

        session = new SessionManager(this);
        user = session.getUserDetails();

        TextView editTextActivationInstruction = findViewById(R.id.textViewActivationInstruction);
        // Formats the string resource with the stored email and parses it as HTML, so markup in
        // the resource is rendered rather than shown as text.
        editTextActivationInstruction.setText(Html.fromHtml(getString(R.string.activation_instruction, user.get("email"))));

        // These six single-character fields are read together on submit. They are final so the
        // watchers and click handlers below can capture them.
        final EditText editText1 = findViewById(R.id.editText1);
        final EditText editText2 = findViewById(R.id.editText2);
        final EditText editText3 = findViewById(R.id.editText3);
        final EditText editText4 = findViewById(R.id.editText4);
        final EditText editText5 = findViewById(R.id.editText5);
        final EditText editText6 = findViewById(R.id.editText6);

        editText1.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Focus moves to the next field only when this one holds exactly one character.
                // Clearing a field does not move focus back.
                if(s.length() == 1)
                {
                    editText2.requestFocus();
                }
            }
        });

        editText2.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {}

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // The same one-character rule chains each field to the next: field 2 to 3, 3 to 4,
                // and so on.
                if(s.length() == 1)
                {
                    editText3.requestFocus();
                }
            }
        });

        editText3.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if(s.length() == 1)
                {
                    editText4.requestFocus();
                }
            }
        });

        editText4.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if(s.length() == 1)
                {
                    editText5.requestFocus();
                }
            }
        });

        editText5.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if(s.length() == 1)
                {
                    editText6.requestFocus();
                }
            }
        });

        editText6.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if(s.length() == 1)
                {
                    // The last field hands focus to the submit button instead of another field.
                    findViewById(R.id.submitButton).requestFocus();
                }
            }
        });

        // Asks the server to send a new code for the session's mobile and email, tagged with the
        // stored device id and the current language.
        findViewById(R.id.textViewResendActivationCode).setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                Map<String,String> params = new HashMap<String, String>();
                params.put("mobile", getSessionMobile());
                params.put("email", getSessionEmail());
                params.put("device_id",new SettingModel(ActivationActivity.this).getValue("device_id"));
                params.put("lang", getCurLang());

                // Hides the form while the request runs. dialog() shows it again when a result
                // dialog opens.
                findViewById(R.id.register_form).setVisibility(View.GONE);
                findViewById(R.id.register_progress).setVisibility(View.VISIBLE);
                final JsonObjectRequest jsonObjReq = CustomRequest.post("android_1/resend_sms_activation_code", params,
                        new com.android.volley.Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // Status 0 means the account was not found, -2 that the retry
                                    // quota is used up, -1 that sending failed, and 1 that a new
                                    // code was sent. Any other value opens no dialog, so the
                                    // progress view stays on screen.
                                    if(response.getInt("status") == 0){
                                        dialogAccountNotFound();
                                    }else if(response.getInt("status") == -2){
                                        dialogQuotaRetrialExceed();
                                    }else if(response.getInt("status") == -1){
                                        dialogSendSMSError();
                                    }else if(response.getInt("status") == 1){
                                        dialogSuccessResendSMS();
                                    }
                                } catch (JSONException e) {
                                    // A missing or non-integer status makes getInt throw, and that
                                    // is reported as a communication error.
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

                // Queued through the app-wide controller. The listeners above run when the reply
                // or the error arrives.
                AppController.getInstance().addToRequestQueue(jsonObjReq);
            }
        });

        findViewById(R.id.submitButton).setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){

                // Concatenates the six fields in order; for example "1","2","3","4","5","6" gives
                // "123456".
                String activationCode     = editText1.getText().toString()+editText2.getText().toString()+editText3.getText().toString()+editText4.getText().toString()+editText5.getText().toString()+editText6.getText().toString();
                // Only an entirely empty code is rejected here. A partly filled code such as "123"
                // is sent to the server as it is.
                if(activationCode.equals("")){
                    dialogErrorActivationCode();
                }else {
                    Map<String,String> params = new HashMap<String, String>();
                    // Registration details come from session getters inherited from the base
                    // activity, because the login session is only created after a successful
                    // check.
                    params.put("title_id", getSessionTitle());
                    params.put("name", getSessionName());
                    params.put("mobile", getSessionMobile());
                    params.put("email", getSessionEmail());
                    params.put("activation_code", activationCode);

                    final ReservationModel reservationModel = new ReservationModel(ActivationActivity.this);
                    // Reservations stored before login are collected so their ids can be sent
                    // along with the code.
                    final ArrayList<String> resIDs = reservationModel.getNonAuthReservationID();
                    String resID = "";
                    // Joins the ids with commas. For ["12","15"], the loop builds ",12,15" and
                    // substring(1) drops the leading comma to give "12,15". An empty list sends an
                    // empty string.
                    if(resIDs.size()>0) {
                        for(int a=0;a<resIDs.size();a++){
                            resID += "," + resIDs.get(a);
                        }
                        resID = resID.substring(1);
                    }
                    params.put("resID",resID);

                    findViewById(R.id.register_form).setVisibility(View.GONE);
                    findViewById(R.id.register_progress).setVisibility(View.VISIBLE);
                    final JsonObjectRequest jsonObjReq = CustomRequest.post("android_1/check_activation_code", params,
                            new com.android.volley.Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        // Status 0 means the code was rejected. A status other
                                        // than 0 or 1 opens no dialog and leaves the progress view
                                        // showing.
                                        if(response.getInt("status") == 0){
                                            dialogErrorActivationCode();
                                        }else if(response.getInt("status") == 1){
                                            // Creating user login session
                                            new SessionManager(ActivationActivity.this).createLoginSession(getSessionTitle(), getSessionName(), getSessionMobile(), getSessionEmail());
                                            //save reservation
                                            Gson gson = new Gson();
                                            // getJSONArray throws if "reservation" is absent. By
                                            // then the login session has already been created, and
                                            // the catch below shows the communication error.
                                            JSONArray reservation = response.getJSONArray("reservation");
                                            Reservation reservationObj;
                                            for(int a=0;a<reservation.length();a++){
                                                reservationObj = gson.fromJson(reservation.get(a).toString(), Reservation.class);
                                                // A reservation already stored under this id is
                                                // updated; any other is inserted.
                                                if(reservationModel.getReservationExists(reservationObj.getReservationID())) {
                                                    reservationModel.updateReservationObject(reservationObj);
                                                }else{
                                                    reservationModel.insertReservationObject(reservationObj);
                                                }
                                                // A bank id of 0 counts as none, so no bank id is
                                                // set for that reservation.
                                                if(reservationObj.getBankID()!=0) {
                                                    reservationModel.setReservationBankID(reservationObj.getReservationID(), reservationObj.getBankID());
                                                }
                                                // Its stored passenger and fare rows are deleted once,
                                                // so the server's rows below replace them.
                                                reservationModel.deletePassenger(reservationObj.getReservationID());
                                                reservationModel.deleteFare(reservationObj.getReservationID());
                                            }

                                            //save passenger
                                            JSONArray passenger = response.getJSONArray("passenger");
                                            // Passengers are inserted only after the loop above
                                            // has deleted every returned reservation's old
                                            // passenger rows. Inserting them earlier would let a
                                            // later delete in that loop remove them.
                                            Passenger passengerObj;
                                            for(int a=0;a<passenger.length();a++){
                                                passengerObj = gson.fromJson(passenger.get(a).toString(), Passenger.class);
                                                reservationModel.insertPassengerObject(passengerObj);
                                            }

                                            //save fare
                                            JSONArray fare = response.getJSONArray("fare");
                                            // Fares follow the same order as passengers: they are
                                            // inserted after all the fare deletes in the
                                            // reservation loop.
                                            Fare fareObj;
                                            for(int a=0;a<fare.length();a++){
                                                fareObj = gson.fromJson(fare.get(a).toString(), Fare.class);
                                                reservationModel.insertFareObject(fareObj);
                                            }

                                            // Called after every returned row is saved, so it also
                                            // sees the reservations that were just inserted.
                                            reservationModel.setReservationToAuthUser();

                                            //Open the profile
                                            Intent intent = new Intent(ActivationActivity.this, ProfileActivity.class);
                                            // No dialog opens on this path, so the form stays
                                            // hidden while the profile screen starts. This
                                            // activity is not finished.
                                            startActivity(intent);

                                        }
                                    } catch (JSONException e) {
                                        // Any parse error, including one after the session and
                                        // some rows were saved, shows the communication error
                                        // dialog.
                                        e.printStackTrace();
                                        dialogErrorConnection();
                                    }

                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            VolleyLog.d("Error: ", error.getMessage());
                            // Network and HTTP errors show the same communication error dialog,
                            // which also restores the form.
                            dialogErrorConnection();
                        }
                    });

                    AppController.getInstance().addToRequestQueue(jsonObjReq);
                }
            }
        });

        // Exit asks for confirmation in a yes/no dialog before logging out.
        findViewById(R.id.exitButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final Dialog mDialog = new Dialog(ActivationActivity.this, R.style.CustomDialogTheme);
                mDialog.setContentView(R.layout.dialog_yes_no_question);
                mDialog.setCancelable(true);
                TextView title = mDialog.findViewById(R.id.dialog_info_title);
                TextView content = mDialog.findViewById(R.id.dialog_info_text);
                TextView yesButton = mDialog.findViewById(R.id.dialog_info_ok);
                TextView noButton = mDialog.findViewById(R.id.dialog_info_no);

                title.setText(getString(R.string.exit) + " ?");
                content.setText(getString(R.string.activation_exit_hint));
                yesButton.setText(R.string.exit_now);
                noButton.setText(R.string.back);
                mDialog.findViewById(R.id.dialog_info_ok).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Logs out through the session. The dialog itself is not dismissed here.
                        session.logoutUser();
                    }
                });

                mDialog.findViewById(R.id.dialog_info_no).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // "Back" only closes the dialog and leaves the activation screen as it
                        // was.
                        mDialog.dismiss();
                    }
                });
                mDialog.show();
            }
        });

    }

    /**
     * These thin wrappers pick the title and message string for each outcome of the two requests.
     */
    private void dialogSuccessResendSMS(){
        dialog(R.string.warning,R.string.activation_code_resent);
    }

    private void dialogAccountNotFound(){
        dialog(R.string.error_occurred,R.string.account_not_found);
    }

    private void dialogQuotaRetrialExceed(){
        dialog(R.string.error_occurred,R.string.sms_retry_quota_exceed);
    }

    private void dialogSendSMSError(){
        dialog(R.string.error_occurred,R.string.sms_send_error);
    }

    private void dialogErrorConnection(){
        dialog(R.string.error_occurred,R.string.error_data_communication);
    }

    private void dialogErrorActivationCode(){
        dialog(R.string.error_occurred,R.string.error_activation_code);
    }

    /**
     * Shows a cancelable info dialog built from the given string resources. It also makes the form
     * visible and hides the progress view, which is how each request that ends in a dialog
     * restores the screen.
     */
    private void dialog(int title, int msg){
        final Dialog mDialog = new Dialog(ActivationActivity.this, R.style.CustomDialogTheme);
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
        mDialog.show();
        findViewById(R.id.register_form).setVisibility(View.VISIBLE);
        findViewById(R.id.register_progress).setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super finishes this activity, then the main screen is started, so back leads to home
        // instead of only returning to the previous screen.
        startActivity(new Intent(this, MainActivity.class));
    }


}
