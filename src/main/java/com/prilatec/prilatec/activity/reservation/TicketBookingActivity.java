/*
 * Shows the user's flight bookings from the local reservation store and keeps them in step with
 * the server, for signed-in users and guests alike. onCreate wires the views, a main-thread
 * Handler and the models, fills the list, then starts statusChecker. statusChecker is a
 * self-rescheduling Runnable whose sync requests upsert reservations into the store and rebuild
 * the list through initReservationList, telling the Handler "show" or "close" to swap the sync
 * layout and the list. Tapping a row fetches that reservation, caches its baggage add-ons and a
 * flag in shared preferences, and opens a payment or result screen picked from the reservation's
 * bank. A failed request ends in an info dialog, and onDestroy or back removes the pending sync.
 */
package com.prilatec.prilatec.activity.reservation;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.prilatec.prilatec.R;
import com.prilatec.prilatec.activity.ContactActivity;
import com.prilatec.prilatec.activity.MainActivity;
import com.prilatec.prilatec.activity.baggage.component.model.BaggagesCurrentModels;
import com.prilatec.prilatec.activity.flight.FlightBookingResultActivity;
import com.prilatec.prilatec.activity.flight.FlightPaymentActivity;
import com.prilatec.prilatec.activity.flight.FlightSearchActivity;
import com.prilatec.prilatec.activity.flight.payment.doku.DokuPaymentResultActivity;
import com.prilatec.prilatec.activity.flight.payment.doku.VirtualAccountResultActivity;
import com.prilatec.prilatec.activity.flight.payment.nicepay.VANicepayActivity;
import com.prilatec.prilatec.activity.user.ActivationActivity;
import com.prilatec.prilatec.activity.user.LoginActivity;
import com.prilatec.prilatec.activity.user.ProfileActivity;
import com.prilatec.prilatec.activity.user.RegisterActivity;
import com.prilatec.prilatec.activity_base.BaseActivity;
import com.prilatec.prilatec.adapter.BookingListAdapter;
import com.prilatec.prilatec.helper.AppController;
import com.prilatec.prilatec.helper.CustomRequest;
import com.prilatec.prilatec.helper.SessionManager;
import com.prilatec.prilatec.model.BaggagesModel;
import com.prilatec.prilatec.model.ReservationModel;
import com.prilatec.prilatec.model.SettingModel;
import com.prilatec.prilatec.model.UserModel;
import com.prilatec.prilatec.object.Baggages;
import com.prilatec.prilatec.object.Bank;
import com.prilatec.prilatec.object.Fare;
import com.prilatec.prilatec.object.Passenger;
import com.prilatec.prilatec.object.Reservation;
import com.prilatec.prilatec.util.Utils;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs onCreate to finish its setup before any sync runs, since statusChecker, the list and the
 * dialogs all read fields it assigns.
 */
public class TicketBookingActivity extends BaseActivity {
    private BottomSheetDialog mBottomSheetDialog;
    private BottomSheetBehavior mBehavior;
    private View bottom_sheet;
    private BookingListAdapter adapter;
    /**
     * Opened in onCreate; the row-tap handler writes the boolean "isAvaiable" here, true when a
     * baggage details list is non-empty and false when addons_details is the string "false".
     */
    private SharedPreferences sharedpreferences;
    private ReservationModel reservationModel;
    private ArrayList<Reservation> reservations;
    private Handler handler;
    /**
     * Set from settingModel.updateBookingSessionTime on every statusChecker run.
     */
    private boolean needUpdate;
    private SettingModel settingModel;
    private SessionManager sessionManager;
    /**
     * Drives the bottom navigation: returning true keeps the tapped item selected, false leaves
     * the selection as it was. A break falls through to the final return true, so home also counts
     * as selected.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    break;
                // Dashboard is this screen, so picking it starts nothing; that also keeps
                // onCreate's setSelectedItemId call and the sheet's dismiss handler from opening
                // any screen.
                case R.id.navigation_dashboard:
                    break;
                case R.id.navigation_contact:
                    startActivity(new Intent(getApplicationContext(), ContactActivity.class));
                    return true;
                case R.id.navigation_profile:
                    // Signed-in users go to their profile; otherwise the activation screen opens
                    // when an activation is pending, else the login screen.
                    if (isLoggedIn()) {
                        startActivity(new Intent(getApplicationContext(), ProfileActivity.class));
                    } else {
                        if (inActivation()) {
                            startActivity(new Intent(getApplicationContext(), ActivationActivity.class));
                        } else {
                            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                        }
                    }
                    return true;
                default:
                    // Unknown item IDs are refused, so the selection does not move.
                    return false;
            }
            return true;
        }
    };
    /**
     * Exponent of the back-off between sync runs; run() raises it by one per scheduled sync until
     * it reaches 4, then leaves it there.
     */
    private int exponent = 0;
    /**
     * Growth factor of that back-off: each wait in minutes is base to the power of exponent.
     */
    private int base = 3;
    private boolean flag = false;
    /**
     * False only until the first run finishes, so the first run schedules the next one without
     * syncing.
     */
    private boolean flagRepeat = false;
    /**
     * Periodic sync job, run on the main thread both from startRepeatingTask and from
     * handler.postDelayed. Each run picks the signed-in or the guest request, sends it through the
     * app's Volley queue and reschedules itself in its finally block, so an exception thrown while
     * building a request still leaves the next run queued. Only stopRepeatingTask removes the
     * pending run.
     */
    private Runnable statusChecker = new Runnable() {
        // Forwards "show"/"close" to the UI handler to toggle the sync layout
        private void threadMsg(String msg) {
            // Empty messages are dropped. The text travels in the Message's Bundle under
            // "message", the key handleMessage reads, so both sides must keep that key.
            if (!msg.equals(null) && !msg.equals("")) {
                Message msgObj = handler.obtainMessage();
                Bundle b = new Bundle();
                b.putString("message", msg);
                msgObj.setData(b);
                handler.sendMessage(msgObj);
            }
        }

        @Override
        public void run() {
            // Called on every run, including the first one that syncs nothing.
            needUpdate = settingModel.updateBookingSessionTime();

            try {
                // The test comes down to flagRepeat: on the first run it is false and control goes
                // straight to finally.
                if ((flagRepeat && needUpdate) || flagRepeat) {
                    if (isLoggedIn()) {
                        // Swaps the list for the sync layout until a "close" arrives from one of
                        // the callbacks below.
                        threadMsg("show");

                        Map<String, String> params = new HashMap<String, String>();
                        // The server finds the user's reservations by the session email alone.
                        params.put("email", getSessionEmail());

                        CustomRequest jsObjRequest = new CustomRequest();
                        JsonObjectRequest jsonObject = jsObjRequest.post("android_1/get_user_reservation", params,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        try {
                                            // Any status other than 1 stores nothing and leaves
                                            // the list as it is; the "close" after the try still
                                            // runs.
                                            if (response.getInt("status") == 1) {

                                                //just make sure,the title, name and mobile number is the same as the server's
                                                String phone_number = response.getString("mobile");
                                                // Runs of whitespace collapse to one space before
                                                // capitalising, e.g. "A   B" becomes "A B", so the
                                                // stored name follows the server's value.
                                                String name = response.getString("name").replaceAll("\\s+", " ");
                                                name = Utils.upperCaseAllFirst(name);
                                                String title = response.getString("title");

                                                // Overwrites the local session's title, name and
                                                // mobile with the server values, keeping the current
                                                // email.
                                                sessionManager.updateSession(title, name, phone_number, getSessionEmail());

                                                Gson gson = new Gson();
                                                JSONArray reservation = response.getJSONArray("reservation");
                                                //store reservations
                                                for (int i = 0; i < reservation.length(); i++) {
                                                    // Each row is upserted by reservation ID: an
                                                    // existing row is updated, a new one inserted, so a
                                                    // repeated sync updates rather than inserting the
                                                    // same reservation again.
                                                    Reservation thisReservation = gson.fromJson(reservation.get(i).toString(), Reservation.class);

                                                    if (reservationModel.getReservationExists(thisReservation.getReservationID())) {
                                                        reservationModel.updateReservationObject(thisReservation);
                                                    } else {
                                                        reservationModel.insertReservationObject(thisReservation);
                                                    }

                                                    // A bank ID of 0 means the server gave no bank, so a
                                                    // bank already stored locally is left alone.
                                                    if (thisReservation.getBankID() != 0) {
                                                        reservationModel.setReservationBankID(thisReservation.getReservationID(), thisReservation.getBankID());
                                                    }
                                                }

                                                //store passengers
                                                JSONArray passenger = response.getJSONArray("passenger");
                                                // Passengers, and the fares below, are upserted the
                                                // same way by their own IDs.
                                                for (int i = 0; i < passenger.length(); i++) {
                                                    Passenger thisPassenger = gson.fromJson(passenger.get(i).toString(), Passenger.class);
                                                    if (reservationModel.getPassengerExists(thisPassenger.getPassengerID())) {
                                                        reservationModel.updatePassengerObject(thisPassenger);
                                                    } else {
                                                        reservationModel.insertPassengerObject(thisPassenger);
                                                    }
                                                }

                                                //store fare
                                                JSONArray fare = response.getJSONArray("fare");
                                                for (int i = 0; i < fare.length(); i++) {
                                                    Fare thisFare = gson.fromJson(fare.get(i).toString(), Fare.class);
                                                    if (reservationModel.getFareExists(thisFare.getFareID())) {
                                                        reservationModel.updateFareObject(thisFare);
                                                    } else {
                                                        reservationModel.insertFareObject(thisFare);
                                                    }
                                                }

                                                // update passenger default
                                                UserModel userModel = new UserModel(TicketBookingActivity.this);
                                                // Saved passenger profiles are refreshed field by
                                                // field; getInt and getString throw JSONException on
                                                // a missing key, which lands in the catch and shows
                                                // the sync error.
                                                JSONArray userPassenger = response.getJSONArray("user_passenger");
                                                for (int i = 0; i < userPassenger.length(); i++) {
                                                    JSONObject thispaxobj = (JSONObject) userPassenger.get(i);
                                                    userModel.updatePassenger(
                                                            thispaxobj.getInt("passenger_id"),
                                                            thispaxobj.getString("title_id"),
                                                            thispaxobj.getString("name"),
                                                            thispaxobj.getString("date_of_birth"),
                                                            thispaxobj.getString("nationality_id"),
                                                            thispaxobj.getString("passport_number"),
                                                            thispaxobj.getString("passport_issuing_country"),
                                                            thispaxobj.getString("passport_expiry_date")
                                                    );
                                                }

                                                //update reservation list
                                                reservations.clear();
                                                // clear empties the list the old adapter holds
                                                // before the field is pointed at a freshly read one;
                                                // initReservationList then builds a new adapter
                                                // around it.
                                                reservations = reservationModel.getReservationBooking();
                                                initReservationList();
                                            }
                                        } catch (JSONException e) {
                                            // A parse failure part-way keeps whatever was stored
                                            // before it. This close and the one after the try both
                                            // run, which only repeats the hide.
                                            e.printStackTrace();
                                            threadMsg("close");

                                            dialogErrorSync();
                                        }

                                        // Reached after success, a non-1 status and a parse
                                        // failure alike, so the list comes back in every case.
                                        threadMsg("close");
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Network or HTTP failure: hide the sync layout and show the sync
                                // error dialog.
                                VolleyLog.d("Error: ", error.getMessage());
                                threadMsg("close");

                                dialogErrorSync();
                            }
                        });

                        AppController.getInstance().addToRequestQueue(jsonObject);

                    } else {
                        // Guest path: with no session, only reservations already kept on the
                        // device are refreshed, by their IDs.
                        ArrayList<Reservation> reservationList = new ArrayList<>();
                        reservationList = reservationModel.getReservationBooking();

                        // With nothing stored there is nothing to ask for: no sync layout shows,
                        // and the substring below never runs on an empty string, where
                        // substring(1) would throw.
                        if (reservationList.size() > 0) {
                            threadMsg("show");
                            String reservationIDString = "";
                            for (int i = 0; i < reservationList.size(); i++) {
                                // Every ID gets a leading comma, e.g. IDs 12 and 34 give ",12,34".
                                reservationIDString += "," + reservationList.get(i).getReservationID();
                            }
                            // Drops the first comma: ",12,34" becomes "12,34".
                            reservationIDString = reservationIDString.substring(1);

                            Map<String, String> params = new HashMap<String, String>();
                            params.put("reservation_id", reservationIDString);

                            CustomRequest jsObjRequest = new CustomRequest();
                            JsonObjectRequest jsonObject = jsObjRequest.post("android_1/get_reservation", params,
                                    new Response.Listener<JSONObject>() {
                                        @Override
                                        public void onResponse(JSONObject response) {
                                            try {
                                                Gson gson = new Gson();
                                                JSONArray reservation = response.getJSONArray("reservation");
                                                //store reservations
                                                for (int i = 0; i < reservation.length(); i++) {
                                                    Reservation thisReservation = gson.fromJson(reservation.get(i).toString(), Reservation.class);

                                                    // Only updates: the request names local
                                                    // reservations, so each returned row is expected to
                                                    // exist already. Passengers and fares are not
                                                    // touched on this path.
                                                    reservationModel.updateReservationObject(thisReservation);
                                                    if (thisReservation.getBankID() != 0) {
                                                        reservationModel.setReservationBankID(thisReservation.getReservationID(), thisReservation.getBankID());
                                                    }
                                                }

                                                //update reservation list
                                                reservations.clear();
                                                reservations = reservationModel.getReservationBooking();
                                                initReservationList();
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
                            });

                            AppController.getInstance().addToRequestQueue(jsonObject);
                        }
                    }
                }
            } finally {
                // Sync runs wait base^exponent minutes, at 60000 ms per minute; the first run
                // waits 3000 ms. Traced from onCreate: run 1 schedules 3 s, and later runs
                // schedule 1, 3, 9 and 27 minutes, then 81 minutes every time, since exponent
                // stops growing at 4. The wait is counted from when the request was queued, not
                // from its reply.
                handler.postDelayed(statusChecker, flagRepeat ? (int) (Math.pow(base, (exponent <= 3 ? exponent++ : exponent)) * 60000) : 3000);
                // Set after scheduling, so the first run's delay is computed while it is still
                // false.
                flagRepeat = true;
            }
        }
    };
    /**
     * Store for the flat baggage rows cached when a tapped reservation's outbound part has no
     * detail_fare.
     */
    BaggagesModel baggagesModel;
    /**
     * Store for per-traveller baggage rows, looked up by reservation, flight number, direction and
     * traveller name.
     */
    BaggagesCurrentModels baggagesCurrentModels;
    /**
     * Runs the first pass directly on the calling thread; that pass only schedules the next one, 3
     * s later.
     */
    void startRepeatingTask() {
        statusChecker.run();
    }
    /**
     * Removes only the pending run. A request already queued still calls back and may rebuild the
     * list or ask for a dialog, which dialog() skips once the screen is finishing.
     */
    void stopRepeatingTask() {
        handler.removeCallbacks(statusChecker);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the cycle so no run is posted after the screen is gone.
        stopRepeatingTask();
        // The logger is shared by the whole app: its adapter added in onCreate would keep this
        // screen alive after it closes.
        Logger.clearLogAdapters();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_booking);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarBooking);
        this.setSupportActionBar(toolbar);
        ((TextView)findViewById(R.id.textViewToolbarTitle)).setText(R.string.my_bookings);

        // Private to the app; the row-tap handler writes its baggage flag here.
        sharedpreferences = getSharedPreferences("prilatec-key", Context.MODE_PRIVATE);
        baggagesModel = new BaggagesModel(this);
        baggagesCurrentModels = new BaggagesCurrentModels(this);

        // An adapter that refuses every priority makes the Logger.json and Logger.d calls in this
        // screen print nothing through it.
        Logger.addLogAdapter(new AndroidLogAdapter() {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return false;
            }
        });

        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // Marks this screen's tab; the listener fires for it, but the dashboard case does nothing.
        navigation.setSelectedItemId(R.id.navigation_dashboard);

        settingModel = new SettingModel(this);
        sessionManager = new SessionManager(this);
        reservationModel = new ReservationModel(this);
        // A no-argument Handler binds to the looper of the thread running onCreate, the main
        // thread, so handleMessage may touch views. It must exist before startRepeatingTask, whose
        // run posts to it.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle data = msg.getData();

                String message = data.getString("message");

                // "show" hides the list behind the sync layout; any other text, in practice
                // "close", shows the list again.
                if(message.equals("show")){
                    findViewById(R.id.syncLayout).setVisibility(View.VISIBLE);
                    findViewById(R.id.reservationLayout).setVisibility(View.GONE);
                }
                else{
                    findViewById(R.id.syncLayout).setVisibility(View.GONE);
                    findViewById(R.id.reservationLayout).setVisibility(View.VISIBLE);
                }
            }
        };

        // Fills the list from local storage first, so it appears before any server reply.
        reservations = reservationModel.getReservationBooking();
        initReservationList();
        // Must follow the assignments above: the first run reads settingModel and handler
        // synchronously, and later callbacks use reservationModel and sessionManager.
        startRepeatingTask();

        findViewById(R.id.paidButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paid tickets are listed on a separate screen.
                startActivity(new Intent(TicketBookingActivity.this, TicketIssuedActivity.class));
            }
        });


        bottom_sheet = findViewById(R.id.bottom_sheet);
        // Behaviour of the persistent sheet in this layout; showBottomSheetDialog collapses it
        // before opening its own dialog.
        mBehavior = BottomSheetBehavior.from(bottom_sheet);
    }
    /**
     * Fetches the reservation named by reservationIDString and inserts it with its passengers and
     * fares, without the existence check the sync uses. Failures show the connection error dialog.
     */
    private void insertManualReservations(String reservationIDString) {

        SharedPreferences.Editor editor = sharedpreferences.edit();

        Map<String, String> params = new HashMap<String, String>();
        params.put("reservation_id", reservationIDString);

        CustomRequest jsObjRequest = new CustomRequest();
        JsonObjectRequest jsonObject = jsObjRequest.post("android_1/reservation", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.json(response.toString());

                        try {
                            Gson gson = new Gson();
                            JSONObject resultJSON = new JSONObject(response.toString());

                            ReservationModel reservationModel = new ReservationModel(TicketBookingActivity.this);

                            Reservation reservation = gson.fromJson(response.getJSONObject("reservation").toString(), Reservation.class);
                            reservationModel.insertReservationObject(reservation);

                            JSONArray passengerList = response.getJSONArray("passenger");
                            for (int i = 0; i < passengerList.length(); i++) {
                                Passenger passenger = gson.fromJson(passengerList.get(i).toString(), Passenger.class);
                                passenger.setDepartBaggage("1232");
                                passenger.setDepartWeight("12321111");
                                reservationModel.insertPassengerObject(passenger);

                            }

                            JSONArray fareList = response.getJSONArray("fare");
                            for (int i = 0; i < fareList.length(); i++) {
                                Fare fare = gson.fromJson(fareList.get(i).toString(), Fare.class);
                                reservationModel.insertFareObject(fare);
                            }

                            ArrayList<Bank> bank=new ArrayList<Bank>();
                            JSONArray bankList = response.getJSONArray("bank");
                            for (int i = 0; i < bankList.length(); i++) {

                                Bank bank1=gson.fromJson(bankList.get(i).toString(), Bank.class);
                                bank.add(bank1);

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A missing key stops parsing; rows inserted before it remain.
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

        AppController.getInstance().addToRequestQueue(jsonObject);

    }

    /**
     * Rebuilds the list area from the reservations field: the empty view with a link to flight
     * search when there are none, otherwise a new adapter and a tap handler. Called from onCreate
     * and after each successful sync.
     */
    private void initReservationList(){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // Zero reservations: the list is hidden and the empty view offers a search instead.
        if(reservations.size() == 0){
            findViewById(R.id.bookingEmpty).setVisibility(View.VISIBLE);
            findViewById(R.id.bookingList).setVisibility(View.GONE);
            findViewById(R.id.textViewFlightSearch).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(TicketBookingActivity.this, FlightSearchActivity.class));
                }
            });
        }
        else
        {
            findViewById(R.id.bookingEmpty).setVisibility(View.GONE);
            findViewById(R.id.bookingList).setVisibility(View.VISIBLE);

            // A new adapter each time, so the list shows the current field even after it was
            // reassigned.
            adapter = new BookingListAdapter(this, reservations);

            final ListView bookingList = (ListView) findViewById(R.id.bookingList);
            bookingList.setAdapter(adapter);
            // Each tap requests the reservation afresh; the server reply, not the row's copy,
            // decides which screen opens.
            bookingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    // Only the ID of the tapped row is used, for the request.
                    final Reservation reservation = (Reservation)  bookingList.getAdapter().getItem(position);

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("reservation_id", Integer.toString(reservation.getReservationID()));

                    CustomRequest jsObjRequest = new CustomRequest();
                    final JsonObjectRequest jsonObject = jsObjRequest.post("android_1/reservation", params,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    Logger.json(response.toString());

                                    try {
                                        Gson gson = new Gson();

                                        // This reservation is the server's copy and shadows the
                                        // tapped one; it overwrites the stored row and drives
                                        // every choice below.
                                        Reservation reservation = gson.fromJson(response.getString("reservation"), Reservation.class);
                                        reservationModel.updateReservationObject(reservation);
                                        JSONObject res_json=response.getJSONObject("reservation");
                                        // addons_details is the string "false" when there are no
                                        // add-ons; any other value must be an object, or
                                        // getJSONObject throws and the connection error shows.
                                        if (!res_json.getString("addons_details").equals("false")) {
                                            JSONObject addons_details = res_json.getJSONObject("addons_details");

                                            // Only the outbound part decides which layout is read;
                                            // return baggage is handled inside its branches.
                                            if (addons_details.has("go")) {
                                                JSONObject go = addons_details.getJSONObject("go");
                                                // With detail_fare, baggage is listed per traveller;
                                                // without it, as a flat list under baggages.
                                                if (go.has("detail_fare")){

                                                    // The outbound total baggage fare is stored with
                                                    // every traveller row, outbound and return alike.
                                                    JSONObject total_fare=go.getJSONObject("total_fare");
                                                    int payment_total=total_fare.getInt("baggage");
                                                    JSONObject detail_fare=go.getJSONObject("detail_fare");
                                                    JSONObject by_trav=detail_fare.getJSONObject("by_trav");
                                                    // Adults are parsed outside the inner try, so a
                                                    // missing key here aborts the whole tap with the
                                                    // connection error and no screen opens.
                                                    if (by_trav.has("adult")){
                                                        JSONArray adult=by_trav.getJSONArray("adult");
                                                        for (int j=0;j<adult.length();j++){
                                                            JSONObject adults=adult.getJSONObject(j);
                                                            String title=adults.getString("title");
                                                            String first_name=adults.getString("first_name");
                                                            String last_name=adults.getString("last_name");
                                                            // Every traveller must carry an addon object; only
                                                            // its baggage entry is optional.
                                                            JSONObject addon=adults.getJSONObject("addon");
                                                            if (addon.has("baggage")){
                                                                JSONObject baggages=addon.getJSONObject("baggage");
                                                                if (baggages.has("go")){
                                                                    JSONArray go_baggage=baggages.getJSONArray("go");
                                                                    for (int k=0;k<go_baggage.length();k++){
                                                                        JSONObject goBaggage=go_baggage.getJSONObject(k);
                                                                        String depart_port=goBaggage.getString("depart_port");
                                                                        String arrive_port=goBaggage.getString("arrive_port");
                                                                        String flight_num=goBaggage.getString("flight_num");
                                                                        int weight=goBaggage.getInt("weight");
                                                                        int fare=goBaggage.getInt("fare");
                                                                        int reservationID = reservation.getReservationID();
                                                                        String segments = depart_port + "  " + arrive_port + "  " + flight_num;

                                                                        // Looks for a row with this reservation, flight,
                                                                        // direction and first and last name: a positive
                                                                        // count updates it, zero inserts one, so a second
                                                                        // tap updates the row it finds.
                                                                        int baggage_pax_data = baggagesCurrentModels.checkBaggagesPassenger(reservationID, flight_num, "go", first_name,last_name);
                                                                        if (baggage_pax_data > 0) {
                                                                            baggagesCurrentModels.updateBaggages(reservationID, 1, "go", payment_total, depart_port,arrive_port, flight_num, weight,fare,title,first_name,last_name);

                                                                        }
                                                                        else{
                                                                            baggagesCurrentModels.insertBaggages(reservationID, 1, "go", payment_total, depart_port,arrive_port, flight_num, weight,fare,title,first_name,last_name);

                                                                        }
                                                                    }
                                                                }

                                                                // Return-leg baggage of the same traveller, stored
                                                                // with direction "back" under the same lookup.
                                                                if (baggages.has("back")) {
                                                                    JSONArray go_baggage=baggages.getJSONArray("back");
                                                                    for (int k=0;k<go_baggage.length();k++){
                                                                        JSONObject goBaggage=go_baggage.getJSONObject(k);
                                                                        String depart_port=goBaggage.getString("depart_port");
                                                                        String arrive_port=goBaggage.getString("arrive_port");
                                                                        String flight_num=goBaggage.getString("flight_num");
                                                                        int weight=goBaggage.getInt("weight");
                                                                        int fare=goBaggage.getInt("fare");
                                                                        int reservationID = reservation.getReservationID();
                                                                        String segments = depart_port + "  " + arrive_port + "  " + flight_num;

                                                                        int baggage_pax_data = baggagesCurrentModels.checkBaggagesPassenger(reservationID, flight_num, "back", first_name,last_name);
                                                                        if (baggage_pax_data > 0) {
                                                                            baggagesCurrentModels.updateBaggages(reservationID, 1, "back", payment_total, depart_port,arrive_port, flight_num, weight,fare,title,first_name,last_name);

                                                                        }
                                                                        else{
                                                                            baggagesCurrentModels.insertBaggages(reservationID, 1, "back", payment_total, depart_port,arrive_port, flight_num, weight,fare,title,first_name,last_name);

                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }

                                                    }
                                                    // Child parsing has its own catch, so a missing key
                                                    // among children is only logged; the adult rows stay
                                                    // and the bank routing below still runs.
                                                    try {


                                                // Children are stored exactly like adults, in the
                                                // same table and with the same lookup.
                                                if (by_trav.has("child")) {
                                                    JSONArray adult = by_trav.getJSONArray("child");
                                                    for (int j = 0; j < adult.length(); j++) {
                                                        JSONObject adults = adult.getJSONObject(j);
                                                        String title = adults.getString("title");
                                                        String first_name = adults.getString("first_name");
                                                        String last_name = adults.getString("last_name");
                                                        JSONObject addon = adults.getJSONObject("addon");
                                                        if (addon.has("baggage")) {
                                                            JSONObject baggages = addon.getJSONObject("baggage");
                                                            if (baggages.has("go")) {
                                                                JSONArray go_baggage = baggages.getJSONArray("go");
                                                                for (int k = 0; k < go_baggage.length(); k++) {
                                                                    JSONObject goBaggage = go_baggage.getJSONObject(k);
                                                                    String depart_port = goBaggage.getString("depart_port");
                                                                    String arrive_port = goBaggage.getString("arrive_port");
                                                                    String flight_num = goBaggage.getString("flight_num");
                                                                    int weight = goBaggage.getInt("weight");
                                                                    int fare = goBaggage.getInt("fare");
                                                                    int reservationID = reservation.getReservationID();
                                                                    String segments = depart_port + "  " + arrive_port + "  " + flight_num;

                                                                    int baggage_pax_data = baggagesCurrentModels.checkBaggagesPassenger(reservationID, flight_num, "go", first_name, last_name);
                                                                    if (baggage_pax_data > 0) {
                                                                        baggagesCurrentModels.updateBaggages(reservationID, 1, "go", payment_total, depart_port, arrive_port, flight_num, weight, fare, title, first_name, last_name);

                                                                    } else {
                                                                        baggagesCurrentModels.insertBaggages(reservationID, 1, "go", payment_total, depart_port, arrive_port, flight_num, weight, fare, title, first_name, last_name);

                                                                    }
                                                                }
                                                            }

                                                            if (baggages.has("back")) {
                                                                JSONArray go_baggage = baggages.getJSONArray("back");
                                                                for (int k = 0; k < go_baggage.length(); k++) {
                                                                    JSONObject goBaggage = go_baggage.getJSONObject(k);
                                                                    String depart_port = goBaggage.getString("depart_port");
                                                                    String arrive_port = goBaggage.getString("arrive_port");
                                                                    String flight_num = goBaggage.getString("flight_num");
                                                                    int weight = goBaggage.getInt("weight");
                                                                    int fare = goBaggage.getInt("fare");
                                                                    int reservationID = reservation.getReservationID();
                                                                    String segments = depart_port + "  " + arrive_port + "  " + flight_num;

                                                                    int baggage_pax_data = baggagesCurrentModels.checkBaggagesPassenger(reservationID, flight_num, "back", first_name, last_name);
                                                                    if (baggage_pax_data > 0) {
                                                                        baggagesCurrentModels.updateBaggages(reservationID, 1, "back", payment_total, depart_port, arrive_port, flight_num, weight, fare, title, first_name, last_name);

                                                                    } else {
                                                                        baggagesCurrentModels.insertBaggages(reservationID, 1, "back", payment_total, depart_port, arrive_port, flight_num, weight, fare, title, first_name, last_name);

                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }

                                                    }
                                                    catch (JSONException e){

                                                    // Logged only; nothing is shown to the user.
                                                    Logger.d("child empty");
                                                    e.printStackTrace();
                                                    }

                                                } else {

                                                // No per-traveller detail: baggage comes as
                                                // go.baggages with a total and a flat details array.
                                                // optJSONObject returns null when it is absent, and
                                                // the has check guards its use.
                                                JSONObject baggage=go.optJSONObject("baggages");
                                                if (go.has("baggages")) {

                                                    JSONArray details = baggage.getJSONArray("details");
                                                    if (details.length() > 0) {
                                                        // Set as soon as the outbound details list is
                                                        // non-empty; commit writes synchronously.
                                                        editor.putBoolean("isAvaiable", true);
                                                        editor.commit();
                                                        // n becomes 0, 1, 2 and so on, the index of each
                                                        // detail, and is passed to the model with the row.
                                                        int n = -1;
                                                        int reservationID = reservation.getReservationID();
                                                        int adult = reservation.getAdultCount();
                                                        int child = reservation.getChildCount();
                                                        for (int i = 0; i < details.length(); i++) {
                                                            n = n + 1;
                                                            Baggages baggages1 = gson.fromJson(details.get(i).toString(), Baggages.class);
                                                            int payment_total = baggage.getInt("total");
                                                            // Re-read on each pass, so rows added earlier in
                                                            // this loop count. If each insert adds one row, 2
                                                            // details with none stored give two inserts, and a
                                                            // later tap finds 2 and updates both.
                                                            int baggage_data = baggagesModel.getBaggageCount(reservation.getReservationID(), "go");

                                                            if (baggage_data < details.length()) {
                                                                baggagesModel.insertBaggages(reservationID, 1, "go", payment_total, baggages1.getSegments(), baggages1.getPax_name(), baggages1.getPrice(), baggages1.getName(), n);

                                                            } else {
                                                                baggagesModel.updateBaggages(reservationID, 1, "go", payment_total, baggages1.getSegments(), baggages1.getPax_name(), baggages1.getPrice(), baggages1.getName(), n);

                                                            }

                                                        }
                                                    }
                                                }

                                                // Return baggage in the flat layout, checked only
                                                // when the outbound part has no detail_fare.
                                                if (addons_details.has("back")) {
                                                    JSONObject back = addons_details.getJSONObject("back");
                                                    JSONObject back_baggage=back.optJSONObject("baggages");
                                                    if (back.has("baggages")) {
                                                        JSONArray details = back_baggage.getJSONArray("details");
                                                        if (details.length()>0) {
                                                        editor.putBoolean("isAvaiable", true);
                                                        editor.commit();
                                                        int n = -1;
                                                        int reservationID = reservation.getReservationID();

                                                        int adult = reservation.getAdultCount();
                                                        int child = reservation.getChildCount();
                                                        // pax must be non-zero: with no adults or children
                                                        // the division below throws ArithmeticException,
                                                        // which the JSONException handler does not catch.
                                                        int pax = adult + child;
                                                        for (int i = 0; i < details.length(); i++) {
                                                            n = n + 1;
                                                            Baggages baggages1 = gson.fromJson(details.get(i).toString(), Baggages.class);
                                                            int payment_total = back_baggage.getInt("total");
                                                            // n cycles through details.length()/pax values: 4
                                                            // details and 2 travellers give 0, 1, 0, 1. Integer
                                                            // division drops a remainder, so 5 details and 2
                                                            // travellers give 0, 1, 0, 1, 0.
                                                            if (n >= (details.length() / pax)) {
                                                                n = 0;
                                                            }
                                                            int baggage_data = baggagesModel.getBaggageCount(reservation.getReservationID(), "back");
                                                            if (baggage_data < details.length()) {
                                                                baggagesModel.insertBaggages(reservationID, 1, "back", payment_total, baggages1.getSegments(), baggages1.getPax_name(), baggages1.getPrice(), baggages1.getName(), n);

                                                            } else {
                                                                baggagesModel.updateBaggages(reservationID, 1, "back", payment_total, baggages1.getSegments(), baggages1.getPax_name(), baggages1.getPrice(), baggages1.getName(), n);

                                                            }

                                                        }
                                                    }
                                                }
                                            }
                                                }
                                            }
                                        } else {
                                            // No add-ons: the flag is cleared.
                                            editor.putBoolean("isAvaiable", false);
                                            editor.commit();
                                        }
                                        // Collects every bank the server offers; the list goes to
                                        // the payment selection when no usable bank is set.
                                        ArrayList<Bank> bank=new ArrayList<Bank>();
                                        Bank data=null;
                                        JSONArray bankList = response.getJSONArray("bank");
                                        for (int i = 0; i < bankList.length(); i++) {

                                            Bank bank1=gson.fromJson(bankList.get(i).toString(), Bank.class);
                                            bank.add(bank1);
                                            // data stays null when no bank in the response has the
                                            // reservation's bank ID; the payment selection opens
                                            // then. If several match, the last one wins.
                                            if(reservation.getBankID() == bank1.getBankID())
                                                data = bank1;

                                        }

                                        // No bank chosen yet, or the chosen one is not in the
                                        // list: open the payment selection
                                        if (reservation.getBank()==null || data == null){
                                            // The selection screen gets the reservation ID and the
                                            // offered banks as a JSON array.
                                            Intent intent = new Intent(TicketBookingActivity.this, FlightPaymentActivity.class);
                                            intent.putExtra("reservation_id", reservation.getReservationID());
                                            intent.putExtra("bank", gson.toJson(bank));
                                            startActivity(intent);
                                        }
                                        else{
                                            //its Doku
                                            if (data.getGateway().equals("doku")) {
                                                // For this gateway the account string picks the
                                                // screen. It must parse as a decimal integer, or
                                                // parseInt throws NumberFormatException, which the
                                                // JSONException handler does not catch; account
                                                // values outside both groups open nothing.
                                                switch (Integer.parseInt(data.getAccount())){
                                                    case 1:
                                                    case 15:
                                                    case 2:
                                                    case 4:
                                                    case 18:
                                                        // This group opens the payment result screen with
                                                        // the reservation's contact email, whether confirmed
                                                        // or not.
                                                        Intent intent = new Intent(TicketBookingActivity.this, DokuPaymentResultActivity.class);
                                                        intent.putExtra("reservation_id", reservation.getReservationID());
                                                        intent.putExtra("email", reservation.getContactEmail());
                                                        startActivity(intent);
                                                        break;

                                                    case 35:
                                                    case 14:
                                                    case 31:
                                                    case 5:
                                                    case 7:
                                                    case 29:
                                                        // A confirmed reservation ("Y") shows the booking
                                                        // result; any other value shows the virtual-account
                                                        // screen with the chosen bank as JSON. A null
                                                        // getIsConfirmed would throw NullPointerException
                                                        // here.
                                                        if(reservation.getIsConfirmed().equals("Y")){
                                                            intent = new Intent(TicketBookingActivity.this, FlightBookingResultActivity.class);
                                                            intent.putExtra("reservation_id", reservation.getReservationID());
                                                            startActivity(intent);

                                                        } else{
                                                            intent = new Intent(TicketBookingActivity.this, VirtualAccountResultActivity.class);
                                                            intent.putExtra("reservation_id", reservation.getReservationID());
                                                            intent.putExtra("bank", gson.toJson(data ));
                                                            startActivity(intent);
                                                        }
                                                        break;
                                                }
                                            }
                                            //Its Nicepay
                                            else if (data.getGateway().equals("nicepay")) {
                                                // The second gateway has the same confirmed and
                                                // unconfirmed split, without account values; a
                                                // gateway matching neither branch opens nothing.
                                                if(reservation.getIsConfirmed().equals("Y")){
                                                    Intent intent = new Intent(TicketBookingActivity.this, FlightBookingResultActivity.class);
                                                    intent.putExtra("reservation_id", reservation.getReservationID());
                                                    startActivity(intent);
                                                } else{
                                                    Intent intent = new Intent(TicketBookingActivity.this, VANicepayActivity.class);
                                                    intent.putExtra("reservation_id", reservation.getReservationID());
                                                    intent.putExtra("bank", gson.toJson(data ));
                                                    startActivity(intent);
                                                }

                                            }
                                        }
                                    } catch (JSONException e) {
                                        // A missing key aborts the tap: the stored reservation may
                                        // already be updated, but no screen opens.
                                        e.printStackTrace();
                                        dialogErrorConnection();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            VolleyLog.d("Error: ", error.getMessage());
                            // Network or HTTP failure shows the connection error, and nothing is
                            // stored.
                            dialogErrorConnection();
                        }
                    });

                    AppController.getInstance().addToRequestQueue(jsonObject);
                }
            });
        }
    }

    /**
     * Shows a profile bottom sheet offering activation when one is pending, otherwise login and
     * register. It first collapses the layout's own sheet if that one is expanded.
     */
    private void showBottomSheetDialog() {
        if(mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED){
            mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        // Inflated with no parent; the dialog supplies the layout parameters.
        View view = getLayoutInflater().inflate(R.layout.sheet_profile, null);

        if(inActivation()){
            view.findViewById(R.id.lyt_login).setVisibility(View.GONE);
            view.findViewById(R.id.lyt_register).setVisibility(View.GONE);

            view.findViewById(R.id.lyt_activation).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), ActivationActivity.class));
                }
            });
        }else{
            view.findViewById(R.id.lyt_activation).setVisibility(View.GONE);

            view.findViewById(R.id.lyt_login).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                }
            });

            view.findViewById(R.id.lyt_register).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), RegisterActivity.class));
                }
            });
        }

        mBottomSheetDialog = new BottomSheetDialog(this);
        mBottomSheetDialog.setContentView(view);
        // The translucent status flag exists from Lollipop on; older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        mBottomSheetDialog.show();
        // Dismissing resets the tab to dashboard and drops the reference, so the next call builds
        // a fresh dialog.
        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The cast needs R.id.navigation to be a BottomNavigationViewEx in the layout, or
                // it throws ClassCastException; onCreate reads the same view as a
                // BottomNavigationView.
                BottomNavigationViewEx navigationViewEx = (BottomNavigationViewEx) findViewById(R.id.navigation);
                navigationViewEx.setSelectedItemId(R.id.navigation_dashboard);
                mBottomSheetDialog = null;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Stops the sync cycle, finishes this screen and opens the home screen rather than
        // returning to whatever was beneath it.
        stopRepeatingTask();
        finish();
        startActivity(new Intent(this, MainActivity.class));
    }

    /**
     * Shown when a sync request fails or its reply cannot be parsed.
     */
    private void dialogErrorSync(){
        dialog(R.string.error_occurred, R.string.error_data_sync);
    }

    /**
     * Shown when a reservation fetch, from a tap or from insertManualReservations, fails or cannot
     * be parsed.
     */
    private void dialogErrorConnection(){
        dialog(R.string.error_occurred, R.string.error_data_communication);
    }

    /**
     * Builds an info dialog from two string resources; back or its OK button closes it.
     */
    private void dialog(int title, int text){
        // A request may answer after back has finished this screen, whose window is gone.
        if (isFinishing()) {
            return;
        }
        // A new dialog per call, so two failures show two dialogs.
        final Dialog mDialog = new Dialog(this, R.style.CustomDialogTheme);
        mDialog.setContentView(R.layout.dialog_info);
        mDialog.setCancelable(true);

        TextView dialogTitle = mDialog.findViewById(R.id.dialog_info_title);
        TextView dialogText = mDialog.findViewById(R.id.dialog_info_text);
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
