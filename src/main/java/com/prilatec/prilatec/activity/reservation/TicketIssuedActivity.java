/*
 * Hosts a tabbed pager of paid tickets and keeps the local reservation store in step with the
 * server through a poll that reschedules itself on a Handler. onCreate builds the views, the
 * models and a Handler that swaps a sync indicator for the pager. onResume starts the poll from
 * the second resume on, and onPause and onDestroy cancel it. Each sync depends on login state:
 * logged-in users fetch reservations, passengers, fares and saved passengers by email, while other
 * users refresh only locally stored bookings by id. Volley callbacks write results through
 * ReservationModel and UserModel, and any failure opens an info dialog.
 */
package com.prilatec.prilatec.activity.reservation;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.prilatec.prilatec.R;
import com.prilatec.prilatec.activity_base.BaseActivity;
import com.prilatec.prilatec.adapter.TicketIssuedAdapter;
import com.prilatec.prilatec.helper.AppController;
import com.prilatec.prilatec.helper.CustomRequest;
import com.prilatec.prilatec.helper.SessionManager;
import com.prilatec.prilatec.model.ReservationModel;
import com.prilatec.prilatec.model.SettingModel;
import com.prilatec.prilatec.model.UserModel;
import com.prilatec.prilatec.object.Fare;
import com.prilatec.prilatec.object.Passenger;
import com.prilatec.prilatec.object.Reservation;
import com.prilatec.prilatec.util.Utils;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketIssuedActivity extends BaseActivity {

    private TicketIssuedAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    /**
     * Built in onCreate on the main thread. Poll runs and indicator messages both go through it,
     * so removing callbacks here is what stops the poll.
     */
    private Handler handler;

    private SettingModel settingModel;
    private SessionManager sessionManager;
    private ReservationModel reservationModel;

    /**
     * Refreshed on every run, so updateIssuedSessionTime() is called even on the 3 s warm-up run
     * that does not sync.
     */
    private boolean needUpdate;

    /**
     * Backoff state: the delay is base^exponent minutes, with exponent stepping 0, 1, 2, 3, 4 and
     * then holding. Syncs therefore come 1, 3, 9, 27, then 81 minutes apart. Nothing resets
     * exponent, so a later resume keeps the step it reached.
     */
    private int exponent = 0;
    private int base = 3;

    /**
     * Stays false until the first onResume has passed, so the resume that follows onCreate does
     * not start the poll.
     */
    private boolean flag = false;
    /**
     * False means the next run is the warm-up: it skips the sync and only schedules the next run 3
     * s later. The finally block then sets it true.
     */
    private boolean flagRepeat = false;

    /**
     * Calls the checker directly on the calling thread instead of posting it. Because onResume has
     * just cleared flagRepeat, this run only schedules the first sync.
     */
    void startRepeatingTask() {
        statusChecker.run();
    }

    /**
     * Drops only the pending checker. A request already in the Volley queue still delivers its
     * callbacks afterwards.
     */
    void stopRepeatingTask() {
        handler.removeCallbacks(statusChecker);
    }

    private Runnable statusChecker = new Runnable() {
        @Override
        public void run() {
            needUpdate = settingModel.updateIssuedSessionTime();

            try {
                // In practice this passes whenever flagRepeat is true, that is, on every run after
                // the warm-up.
                if ((flagRepeat && needUpdate) || (flagRepeat)) {
                    if (isLoggedIn()) {
                        threadMsg("show");

                        Map<String, String> params = new HashMap<String, String>();
                        // The session email identifies the account, and a single response carries
                        // all of that account's reservation data.
                        params.put("email", getSessionEmail());

                        JsonObjectRequest jsonObjReq = new CustomRequest().post("android_1/get_user_reservation", params,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        // A status other than 1 stores nothing and only hides the
                                        // sync indicator.
                                        if (response.getInt("status") == 1) {
                                            // Runs of whitespace in the name collapse to one space
                                            // before Utils.upperCaseAllFirst, e.g. "ann  lee"
                                            // reaches it as "ann lee".
                                            sessionManager.updateSession(
                                                response.getString("title"),
                                                Utils.upperCaseAllFirst(response.getString("name").replaceAll("\\s+"," ")),
                                                response.getString("mobile"),
                                                getSessionEmail()
                                            );

                                            Reservation reservation;
                                            Passenger passenger;
                                            Fare fare;
                            
                                            Gson gson = new Gson();
                            
                                            // Each array is upserted row by row, keyed by its own
                                            // id. A missing key or bad element throws
                                            // JSONException partway, and rows written before it
                                            // stay written.
                                            JSONArray reservationArray = response.getJSONArray("reservation");
                                            for (int i = 0; i < reservationArray.length(); i++) {
                                                reservation = gson.fromJson(reservationArray.get(i).toString(), Reservation.class);
                                                if (reservationModel.getReservationExists(reservation.getReservationID())) {
                                                    reservationModel.updateReservationObject(reservation);
                                                } else {
                                                    reservationModel.insertReservationObject(reservation);
                                                }
                                                // The bank id is stored by a separate call that runs
                                                // only for a nonzero value; 0 never reaches
                                                // setReservationBankID.
                                                if (reservation.getBankID() != 0) {
                                                    reservationModel.setReservationBankID(reservation.getReservationID(), reservation.getBankID());
                                                }
                                            }

                                            JSONArray passengerArray = response.getJSONArray("passenger");
                                            for (int i = 0; i < passengerArray.length(); i++) {
                                                passenger = gson.fromJson(passengerArray.get(i).toString(), Passenger.class);
                                                if (reservationModel.getPassengerExists(passenger.getPassengerID())) {
                                                    reservationModel.updatePassengerObject(passenger);
                                                } else {
                                                    reservationModel.insertPassengerObject(passenger);
                                                }
                                            }

                                            JSONArray fareArray = response.getJSONArray("fare");
                                            for (int i = 0; i < fareArray.length(); i++) {
                                                fare = gson.fromJson(fareArray.get(i).toString(), Fare.class);
                                                if (reservationModel.getFareExists(fare.getFareID())) {
                                                    reservationModel.updateFareObject(fare);
                                                } else {
                                                    reservationModel.insertFareObject(fare);
                                                }
                                            }

                                            // Saved passengers are only updated by passenger_id,
                                            // never inserted. Every field except the id is read as
                                            // a string, and any absent key aborts the rest of the
                                            // loop.
                                            UserModel userModel = new UserModel(TicketIssuedActivity.this);
                                            JSONArray passengerUserArray = response.getJSONArray("user_passenger");
                                            for (int i = 0; i < passengerUserArray.length(); i++) {
                                                JSONObject passengerUser = (JSONObject) passengerUserArray.get(i);
                                                userModel.updatePassenger(
                                                    passengerUser.getInt("passenger_id"),
                                                    passengerUser.getString("title_id"),
                                                    passengerUser.getString("name"),
                                                    passengerUser.getString("date_of_birth"),
                                                    passengerUser.getString("nationality_id"),
                                                    passengerUser.getString("passport_number"),
                                                    passengerUser.getString("passport_issuing_country"),
                                                    passengerUser.getString("passport_expiry_date")
                                                );
                                            }
                                        }
                                    } catch (JSONException e) {
                                        // Parse failure: hide the indicator and show the sync
                                        // error dialog. The close call after the catch also runs.
                                        e.printStackTrace();
                                        threadMsg("close");
                                        dialogErrorSync();
                                    }

                                    threadMsg("close");
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Network or HTTP failure ends the same way as a parse
                                    // failure, with the indicator hidden and the error dialog
                                    // shown.
                                    VolleyLog.d("Error: ", error.getMessage());
                                    threadMsg("close");
                                    dialogErrorSync();
                                }
                            }
                        );

                        // Queued on the app-wide Volley queue. The callbacks come later on the
                        // main thread, after this run has already rescheduled itself in the
                        // finally block.
                        AppController.getInstance().addToRequestQueue(jsonObjReq);
                    } else {
                        // Without a login only locally stored bookings are refreshed. An empty
                        // list sends no request and never shows the indicator.
                        ArrayList<Reservation> reservationList = reservationModel.getReservationBooking();

                        if (reservationList.size() > 0) {
                            threadMsg("show");

                            // Builds the ids with a leading comma, e.g. 12 and 15 give ",12,15",
                            // and substring(1) trims that to "12,15". The size check above
                            // guarantees at least one id.
                            String reservationIDList = "";
                            for (int i = 0; i < reservationList.size(); i++) {
                                reservationIDList = reservationIDList + "," + reservationList.get(i).getReservationID();
                            }

                            Map<String, String> params = new HashMap<String, String>();
                            params.put("reservation_id", reservationIDList.substring(1));

                            JsonObjectRequest jsonObjReq = new CustomRequest().post("android_1/get_reservation", params,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        try {
                                            Reservation reservation;

                                            Gson gson = new Gson();

                                            JSONArray reservationArray = response.getJSONArray("reservation");
                                            for (int i = 0; i < reservationArray.length(); i++) {
                                                reservation = gson.fromJson(reservationArray.get(i).toString(), Reservation.class);
                                                // The returned ids came from the local store, so
                                                // rows are only updated here, never inserted.
                                                reservationModel.updateReservationObject(reservation);

                                                if (reservation.getBankID() != 0) {
                                                    reservationModel.setReservationBankID(reservation.getReservationID(), reservation.getBankID());
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            threadMsg("close");
                                            dialogErrorSync();
                                        }

                                        threadMsg("close");
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        VolleyLog.d("Error: ", error.getMessage());
                                        threadMsg("close");
                                        dialogErrorSync();
                                    }
                                }
                            );

                            AppController.getInstance().addToRequestQueue(jsonObjReq);
                        }
                    }
                }
            } finally {
                // First run after 3 s, then back off as 3^n minutes (n capped at 4)
                handler.postDelayed(statusChecker, (long) (flagRepeat ? (Math.pow(base, (exponent <= 3 ? exponent++ : exponent)) * 60000.0) : 3000.0));
                // The finally block reschedules even when the body throws, so the poll keeps
                // running. Setting this after posting makes the run just scheduled, and each later
                // one, perform a sync until onResume clears it again.
                flagRepeat = true;
            }
        }

        // Passes the show/close state to the Handler as a Bundle string instead of touching views
        // directly. Empty strings are dropped.
        private void threadMsg(String msg) {
            if (!msg.equals(null) && !msg.equals("")) {
                Message msgObj = handler.obtainMessage();
                Bundle b = new Bundle();
                b.putString("message", msg);
                msgObj.setData(b);
                handler.sendMessage(msgObj);
            }
        }
    };

    /**
     * Each resume clears flagRepeat, so polling restarts with the 3 s warm-up. Because flag is
     * false only on the first resume, the poll begins on later resumes, such as coming back from
     * another screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        flagRepeat = false;
        if (flag) {
            startRepeatingTask();
        }
        flag = true;
    }

    /**
     * Cancelling here and restarting in onResume keeps the poll from running while the screen is
     * in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopRepeatingTask();
    }

    /**
     * Repeats the cancel so that no pending run remains once the activity is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopRepeatingTask();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ticket_issued);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbarIssued);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView toolbarTitle = (TextView) findViewById(R.id.textViewToolbarTitle);
        toolbarTitle.setText(R.string.paid_ticket);

        settingModel = new SettingModel(this);
        sessionManager = new SessionManager(this);
        reservationModel = new ReservationModel(this);
        reservationModel = new ReservationModel(this);

        // Created here, before any resume, so the poll and threadMsg always find it. "show" hides
        // the pager behind the sync layout, and any other message swaps them back.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.getData().getString("message").equals("show")) {
                    findViewById(R.id.syncLayout).setVisibility(View.VISIBLE);
                    findViewById(R.id.containerIssued).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.syncLayout).setVisibility(View.GONE);
                    findViewById(R.id.containerIssued).setVisibility(View.VISIBLE);
                }
            }
        };

        // The adapter gets the application context instead of this activity.
        mSectionsPagerAdapter = new TicketIssuedAdapter(getSupportFragmentManager(), getApplicationContext());

        mViewPager = (ViewPager) findViewById(R.id.containerIssued);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabsIssued);
        // Tabs mirror the adapter's pages and follow swipes on the pager.
        tabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * Back does not return down the stack: this screen finishes and TicketBookingActivity opens
     * fresh.
     */
    @Override
    public void onBackPressed() {
        finish();
        startActivity(new Intent(this, TicketBookingActivity.class));
    }

    /**
     * Shared by all four failure paths of both sync branches: parse errors and request errors, for
     * logged-in users and for guests.
     */
    private void dialogErrorSync() {
        dialog(R.string.error_occurred, R.string.error_data_sync);
    }

    private void dialog(int title, int text) {
        // A sync may answer after back has finished this screen, whose window is gone.
        if (isFinishing()) {
            return;
        }
        // The dialog is cancelable, so back also dismisses it as well as the OK button. Each
        // failure builds a new dialog.
        final Dialog mDialog = new Dialog(this, R.style.CustomDialogTheme);
        mDialog.setContentView(R.layout.dialog_info);
        mDialog.setCancelable(true);

        TextView dialogTitle = (TextView) mDialog.findViewById(R.id.dialog_info_title);
        TextView dialogText = (TextView) mDialog.findViewById(R.id.dialog_info_text);

        dialogTitle.setText(title);
        dialogText.setText(text);

        mDialog.findViewById(R.id.dialog_info_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        mDialog.show();
    }

}
