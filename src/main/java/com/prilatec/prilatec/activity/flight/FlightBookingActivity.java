/*
 * Submits a flight reservation to the server, polls it until every airline reports a final state,
 * then confirms it, stores the result on the device and opens the payment screen. onCreate unpacks
 * the chosen fares, passenger maps and contact from the launching intent into fields and fills the
 * discount and surcharge fields for each passenger category. Only after that does it call
 * booking(), because every round reads those fields. Each booking() round posts the same
 * parameters plus feedBooking, which carries the unfinished progress entries of the previous
 * reply, and queues itself again until none remain. The last step posts to the booked endpoint,
 * saves the reservation, passengers, fares and baggage add-ons, and hands the reservation id and
 * bank list to the payment screen. Each error path shown here opens a dialog whose OK button
 * starts the search screen.
 */
package com.prilatec.prilatec.activity.flight;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.prilatec.prilatec.R;
import com.prilatec.prilatec.activity.baggage.component.model.BaggagesCurrentModels;
import com.prilatec.prilatec.activity_base.BaseActivity;
import com.prilatec.prilatec.helper.AppController;
import com.prilatec.prilatec.helper.CustomRequest;
import com.prilatec.prilatec.helper.FlightHelper;
import com.prilatec.prilatec.model.BaggagesModel;
import com.prilatec.prilatec.model.ReservationModel;
import com.prilatec.prilatec.model.SettingModel;
import com.prilatec.prilatec.object.Baggages;
import com.prilatec.prilatec.object.Bank;
import com.prilatec.prilatec.object.Contact;
import com.prilatec.prilatec.object.Fare;
import com.prilatec.prilatec.object.FareComponent;
import com.prilatec.prilatec.object.FareRoute;
import com.prilatec.prilatec.object.Passenger;
import com.prilatec.prilatec.object.Reservation;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlightBookingActivity extends BaseActivity {
    private String adultCount;
    /**
     * Passenger data flattened by FlightHelper.passengerToArray in onCreate; childPassenger and
     * infantPassenger are built the same way, and each array is sent as JSON text under its
     * category key in every booking round.
     */
    private String[][] adultPassenger;
    /**
     * Receives one row per passenger and flight segment when the booked reply carries
     * per-traveller fare details; baggagesModel below receives per-segment baggage option rows
     * when it does not.
     */
    BaggagesCurrentModels baggagesCurrentModels;

    BaggagesModel baggagesModel;
    /**
     * Stays empty for a one-way trip, and that empty value is still sent as flight_return and
     * passed back to the search screen.
     */
    private String backDate = "";
    private String childCount;
    private String[][] childPassenger;
    private Contact contact;
    /**
     * Taken from the Contact object, or from the "contactPhone" extra when the screen is opened in
     * editing mode.
     */
    String contactPhone;
    String emEmail;
    String emName;
    String emPhone;

    private FareRoute fareDepart;

    private FareRoute fareReturn;
    /**
     * Sent as "feed" in every booking round: "empty" on the first request, then a JSON object
     * built from the last reply's unfinished progress entries, or an empty string once none
     * remain.
     */
    private String feedBooking = "empty";
    private String from;
    private String goDate;
    private String imei;
    private String infantCount;
    private String[][] infantPassenger;
    /**
     * Copy of the "isAvaiable" flag from the "prilatec-key" preferences, loaded in
     * composeDiscountAndSurcharge; the add-on section of the booked reply is parsed only when it
     * is true.
     */
    private Boolean isAvaiable;
    /**
     * "0" for a one-way search and "1" otherwise; every later choice between one-way and round
     * trip tests this string rather than the bundle.
     */
    private String isReturn;
    NumberProgressBar number_progress_bar;
    Bundle parameter;
    String pesanError;
    private SharedPreferences sharedpreferences;
    private String to;
    /**
     * Stays 0 when the package lookup in onCreate fails, and is then sent as "0".
     */
    private int versionCode;
    /**
     * Keep "empty" unless a progress entry reaches state 3; then they hold that entry's "data"
     * text, which the booked request sends as depart_booking and return_booking.
     */
    private String departBooking = "empty";
    private String returnBooking = "empty";

    // for percentage of progress bar
    private Map<String,Integer> percentProgress = new HashMap<>();

    /**
     * Discount and surcharge per passenger category and leg, copied from the fare components by
     * composeDiscountAndSurcharge; a category missing from the fare keeps 0, and all twelve values
     * are sent as strings in every booking round.
     */
    private int adultDepartDiscount = 0;
    private int adultDepartSurcharge = 0;
    private int adultReturnDiscount = 0;
    private int adultReturnSurcharge = 0;
    private int childDepartDiscount = 0;
    private int childDepartSurcharge = 0;
    private int childReturnDiscount = 0;
    private int childReturnSurcharge = 0;
    private int infantDepartDiscount = 0;
    private int infantDepartSurcharge = 0;
    private int infantReturnDiscount = 0;
    private int infantReturnSurcharge = 0;

    /**
     * set when a booking step reports an error
     */
    private boolean errorBooking = false;


    /**
     * When true, contactPhone is read from the "contactPhone" extra instead of the Contact object.
     */
    Boolean isEditing = false;
    int totalbagaggeFare = 0;
    List<String> adultDummy = new ArrayList<>();


    /**
     * reservation id returned by the booking request
     */
    private int reservationID = 0;

    /**
     * Fills every field that booking() reads and calls it as the last step, so any new field a
     * round needs must be set before that call.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight_booking);
        // The adapter reports no priority as loggable, so the Logger.json and Logger.d calls in
        // this class print nothing while it is registered.
        Logger.addLogAdapter(new AndroidLogAdapter() {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return false;
            }
        });

        // The bundle must hold "depart_choice", "type" and the three counts; without the bundle or
        // the "type" key the calls below throw before any request is sent.
        parameter = getIntent().getBundleExtra("parameter");
        isEditing = getIntent().getBooleanExtra("isEditing",false);
        emPhone = getIntent().getStringExtra("emPhone");
        emName = getIntent().getStringExtra("emName");
        emEmail = getIntent().getStringExtra("emEmail");

        Gson gson = new Gson();

        // set depart flight data
        fareDepart = gson.fromJson(parameter.getString("depart_choice"), FareRoute.class);
        from = fareDepart.getDepartPort();
        to = fareDepart.getArrivePort();

        // Any type other than "oneway" counts as a round trip, which then requires "return_choice"
        // to be present.
        isReturn = (parameter.getString("type").equals("oneway"))
                ? "0"
                : "1";

        // Bundle.getInt gives 0 for a missing count; the counts are kept as strings because the
        // request map takes only strings.
        adultCount = Integer.toString(parameter.getInt("adult"));
        childCount = Integer.toString(parameter.getInt("child"));
        infantCount = Integer.toString(parameter.getInt("infant"));
        goDate = fareDepart.getDepartDate();

        // The depart carrier's progress slot starts at 0, so setProgress always has at least one
        // entry to divide by.
        percentProgress.put(fareDepart.getAirlineCode() + "booking", 0);
        number_progress_bar = (NumberProgressBar) findViewById(R.id.number_progress_bar);
        number_progress_bar.setMax(100);

        /**
         * round trip: read return flight data
         */
        if (!parameter.getString("type").equals("oneway")) {
            fareReturn = gson.fromJson(parameter.getString("return_choice"), FareRoute.class);
            backDate = fareReturn.getDepartDate();
            // A carrier shared by both legs keeps a single slot; with one airline reporting a rate
            // of 50 the bar shows 50, while two different airlines at 50 and 0 would show 25.
            if (!fareDepart.getAirlineCode().equals(fareReturn.getAirlineCode()))
                percentProgress.put(fareReturn.getAirlineCode() + "booking", 0);
        }

        // get adult data
        Type type = new TypeToken<Map<Integer, Passenger>>() {}.getType();
        Map<Integer, Passenger> adultPassengers = gson.fromJson(getIntent().getStringExtra("adult_passenger"), type);
        adultPassenger = FlightHelper.passengerToArray(adultPassengers);

        // get child data
        type = new TypeToken<Map<Integer, Passenger>>() {}.getType();
        Map<Integer, Passenger> childPassengers = gson.fromJson(getIntent().getStringExtra("child_passenger"), type);
        childPassenger = FlightHelper.passengerToArray(childPassengers);


        // get infant data
        type = new TypeToken<Map<Integer, Passenger>>() {}.getType();
        Map<Integer, Passenger> infantPassengers = gson.fromJson(getIntent().getStringExtra("infant_passenger"), type);
        infantPassenger = FlightHelper.passengerToArray(infantPassengers);

        contact = gson.fromJson(getIntent().getStringExtra("contact"), Contact.class);
        contactPhone = contact.getPhone();

        // Editing mode overrides the phone taken from the contact just above.
        if(isEditing)
            contactPhone =  getIntent().getStringExtra("contactPhone");

        // get device id
        SettingModel settingModel = new SettingModel(this);
        // The stored device id is sent as device_id in every round.
        imei = settingModel.getValue("device_id");

        // compose discount and surcharge data from fare data
        // in depart trip
        composeDiscountAndSurcharge("depart", fareDepart.getFare());

        // in return trip
        if (isReturn.equals("1"))
            composeDiscountAndSurcharge("return", fareReturn.getFare());

        // get version code
        try {
            // versionCode is sent as version_code; a failed lookup only prints the stack trace and
            // leaves it at 0.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Both baggage models must exist before the first round, because the booked reply writes
        // into them from inside the response callback.
        baggagesModel = new BaggagesModel(this);
        baggagesCurrentModels = new BaggagesCurrentModels(this);

        // The first round starts at once; nothing else on this screen triggers a booking.
        booking();
    }

    /**
     * Builds the same keys as the start of booking(), with Object values, and only logs the result
     * as JSON; it sends no request and changes no field.
     */
    void bookingParams(){
        Gson gson = new Gson();
        Map<String, Object> params = new HashMap<>();
        params.put("flight_from", from);
        params.put("flight_to", to);
        params.put("flight_trip", (isReturn.equals("0")) ? "oneway" : "roundtrip");
        params.put("flight_depart", goDate);
        params.put("flight_return", backDate);
        params.put("flight_adult", adultCount);
        params.put("flight_child", childCount);
        params.put("flight_infant", infantCount);
        params.put("adult", gson.toJson(adultPassenger));
        params.put("child", gson.toJson(childPassenger));
        params.put("infant", gson.toJson(infantPassenger));
        params.put("depart_carrier", fareDepart.getFlight().get(0).getAirlineCode());
        params.put("depart_class", fareDepart.getFareClass());
        params.put("depart_choice", fareDepart.getFareID());
        params.put("depart_flight", gson.toJson(fareDepart.getFlight()));
        params.put("depart_adult_discount", Integer.toString(adultDepartDiscount));
        params.put("depart_child_discount", Integer.toString(childDepartDiscount));
        params.put("depart_infant_discount", Integer.toString(infantDepartDiscount));
        params.put("depart_adult_surcharge", Integer.toString(adultDepartSurcharge));
        params.put("depart_child_surcharge", Integer.toString(childDepartSurcharge));
        params.put("depart_infant_surcharge", Integer.toString(infantDepartSurcharge));
        params.put("device_id", imei);
        params.put("depart_hidden_transit", Integer.toString(fareDepart.getHiddenTransitCount()));

        if (isReturn.equals("1")) {
            params.put("return_carrier", fareReturn.getFlight().get(0).getAirlineCode());
            params.put("return_class", fareReturn.getFareClass());
            params.put("return_choice", fareReturn.getFareID());
            params.put("return_flight", gson.toJson(fareReturn.getFlight()));
            params.put("return_adult_discount", Integer.toString(adultReturnDiscount));
            params.put("return_child_discount", Integer.toString(childReturnDiscount));
            params.put("return_infant_discount", Integer.toString(infantReturnDiscount));
            params.put("return_adult_surcharge", Integer.toString(adultReturnSurcharge));
            params.put("return_child_surcharge", Integer.toString(childReturnSurcharge));
            params.put("return_infant_surcharge", Integer.toString(infantReturnSurcharge));
            params.put("return_hidden_transit", Integer.toString(fareReturn.getHiddenTransitCount()));
        }

        params.put("contact_phone", contactPhone);
        params.put("contact_email", contact.getEmail());
        params.put("contact_name", contact.getFullName());
        params.put("contact_title", contact.getTitle());
        params.put("contact_em_name", emName);
        params.put("contact_em_email", emEmail);
        params.put("contact_em_phone", emPhone);
        params.put("auth_mode", isLoggedIn() ? "_auth" : "");
        params.put("feed", feedBooking);
        params.put("version_code", Integer.toString(this.versionCode));

        if (reservationID > 0) {
            params.put("reservation_id", reservationID + "");
        }

        JSONObject jsonObject = new JSONObject(params);
        Logger.json(jsonObject.toString());

    }


    /**
     * A trip of "depart" fills the depart fields and any other value fills the return fields; a
     * category key absent from the fare map leaves that category's values untouched, which is 0 on
     * the first call.
     */
    private void composeDiscountAndSurcharge(String trip, Map<String, FareComponent> fare) {
        if (trip.equals("depart")) {
            if (fare.containsKey("adult")) {
                adultDepartDiscount = fare.get("adult").getDiscount();
                adultDepartSurcharge = fare.get("adult").getSurcharge();
            }

            if (fare.containsKey("child")) {
                childDepartDiscount = fare.get("child").getDiscount();
                childDepartSurcharge = fare.get("child").getSurcharge();
            }

            if (fare.containsKey("infant")) {
                infantDepartDiscount = fare.get("infant").getDiscount();
                infantDepartSurcharge = fare.get("infant").getSurcharge();
            }
        } else {
            if (fare.containsKey("adult")) {
                adultReturnDiscount = fare.get("adult").getDiscount();
                adultReturnSurcharge = fare.get("adult").getSurcharge();
            }

            if (fare.containsKey("child")) {
                childReturnDiscount = fare.get("child").getDiscount();
                childReturnSurcharge = fare.get("child").getSurcharge();
            }

            if (fare.containsKey("infant")) {
                infantReturnDiscount = fare.get("infant").getDiscount();
                infantReturnSurcharge = fare.get("infant").getSurcharge();
            }
        }

        // Loaded here rather than in onCreate; since onCreate always composes the depart leg,
        // sharedpreferences is set before the booked reply asks it for an editor.
        sharedpreferences = getSharedPreferences("prilatec-key", Context.MODE_PRIVATE);
        isAvaiable = sharedpreferences.getBoolean("isAvaiable", false);

    }
    /**
     * Runs one polling round: builds the parameter map from the fields, posts it, and in the reply
     * either queues another round, shows an error dialog, or moves on to the booked request.
     */
    private void booking() {
        // build params
        Gson gson = new Gson();
        // This map is captured by the response listener and extended there with the booked-only
        // keys, so the booked request also carries every key of the final booking round.
        Map<String, String> params = new HashMap<>();
        params.put("flight_from", from);
        params.put("flight_to", to);
        // isReturn "0" maps to "oneway"; "1" maps to "roundtrip".
        params.put("flight_trip", (isReturn.equals("0")) ? "oneway" : "roundtrip");
        params.put("flight_depart", goDate);
        params.put("flight_return", backDate);
        params.put("flight_adult", adultCount);
        params.put("flight_child", childCount);
        params.put("flight_infant", infantCount);
        params.put("adult", gson.toJson(adultPassenger));
        params.put("child", gson.toJson(childPassenger));
        params.put("infant", gson.toJson(infantPassenger));
        // The carrier comes from the first flight segment, so the fare must hold at least one
        // segment.
        params.put("depart_carrier", fareDepart.getFlight().get(0).getAirlineCode());
        params.put("depart_class", fareDepart.getFareClass());
        params.put("depart_choice", fareDepart.getFareID());
        params.put("depart_flight", gson.toJson(fareDepart.getFlight()));
        params.put("depart_adult_discount", Integer.toString(adultDepartDiscount));
        params.put("depart_child_discount", Integer.toString(childDepartDiscount));
        params.put("depart_infant_discount", Integer.toString(infantDepartDiscount));
        params.put("depart_adult_surcharge", Integer.toString(adultDepartSurcharge));
        params.put("depart_child_surcharge", Integer.toString(childDepartSurcharge));
        params.put("depart_infant_surcharge", Integer.toString(infantDepartSurcharge));
        params.put("device_id", imei);
        params.put("depart_hidden_transit", Integer.toString(fareDepart.getHiddenTransitCount()));

        // Return keys are added only for a round trip; a one-way request has none of them.
        if (isReturn.equals("1")) {
            params.put("return_carrier", fareReturn.getFlight().get(0).getAirlineCode());
            params.put("return_class", fareReturn.getFareClass());
            params.put("return_choice", fareReturn.getFareID());
            params.put("return_flight", gson.toJson(fareReturn.getFlight()));
            params.put("return_adult_discount", Integer.toString(adultReturnDiscount));
            params.put("return_child_discount", Integer.toString(childReturnDiscount));
            params.put("return_infant_discount", Integer.toString(infantReturnDiscount));
            params.put("return_adult_surcharge", Integer.toString(adultReturnSurcharge));
            params.put("return_child_surcharge", Integer.toString(childReturnSurcharge));
            params.put("return_infant_surcharge", Integer.toString(infantReturnSurcharge));
            params.put("return_hidden_transit", Integer.toString(fareReturn.getHiddenTransitCount()));
        }

        params.put("contact_phone", contactPhone);
        params.put("contact_email", contact.getEmail());
        params.put("contact_name", contact.getFullName());
        params.put("contact_title", contact.getTitle());
        params.put("contact_em_name", emName);
        params.put("contact_em_email", emEmail);
        params.put("contact_em_phone", emPhone);
        // "_auth" when a user is logged in, otherwise an empty value.
        params.put("auth_mode", isLoggedIn() ? "_auth" : "");
        // On the first round this is "empty"; later it is the wrapped progress object built in the
        // previous reply.
        params.put("feed", feedBooking);
        params.put("version_code", Integer.toString(this.versionCode));

        // Added only after an earlier reply supplied res_id; the first round never carries it.
        if (reservationID > 0) {
            params.put("reservation_id", reservationID + "");
        }

        JSONObject jsonObject = new JSONObject(params);
        Logger.json(jsonObject.toString());

        CustomRequest jsonObjectRequest = new CustomRequest();

        // Posts to android_1/booking_1 through CustomRequest; the request is only queued at the
        // end of this method.
        JsonObjectRequest gsonRequest = jsonObjectRequest.post("android_1/booking_1", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObjects) {
                try {
                    // Works on a fresh JSONObject parsed from the reply's text, leaving the
                    // delivered object unchanged.
                    JSONObject response = new JSONObject(jsonObjects.toString());
                    String status = response.getString("status");
                    // Status "1" means the round was accepted and carries a progress array; any
                    // other status shows the server's message and stops polling.
                    if (status.equals("1")) {
                        JSONArray progress = response.getJSONArray("progress");

                        // regenerate feedBooking
                        feedBooking = "";

                        for (int i = 0; i < progress.length(); i++) {
                            JSONObject progressDetail = (JSONObject) progress.get(i);

                            // get percentage rate progress
                            percentProgress.put(progressDetail.getString("airline_code") + "booking", progressDetail.getInt("rate"));

                            // check if progres is not finish yet.
                            // not finish state can be detected by state 1
                            if (progressDetail.getString("state").equals("1")) {
                                // Each unfinished entry is appended with a trailing comma, which
                                // is stripped when the feed is wrapped below.
                                feedBooking = feedBooking + progressDetail.toString() + ",";
                            } else {
                                // booking success.
                                // save booked data of the depart or return trip
                                if (progressDetail.getString("state").equals("3")) {
                                    // An entry counts as the depart leg when its airline matches
                                    // the carrier of the depart flight's first segment; every
                                    // other airline code is saved as the return leg.
                                    if (progressDetail.getString("airline_code").equals(fareDepart.getFlight().get(0).getAirlineCode()))
                                        departBooking = progressDetail.getString("data");
                                    else
                                        returnBooking = progressDetail.getString("data");
                                } else if (progressDetail.getString("state").equals("4")) {
                                    // booking error: show message and set flag error
                                    pesanError = progressDetail.getString("message");
                                    // Codes 204 and 43 show the server's message; every other code
                                    // is shown from the error_code string array, using the code as
                                    // the array position.
                                    if (progressDetail.getInt("code") == 204 ){
                                        dialogErrorPreAPI(progressDetail.getString("message"));
                                    }else {
                                        if (progressDetail.getInt("code") != 43)
                                            dialogBookingError(progressDetail.getInt("code"));
                                        else
                                            dialogErrorPreAPI(progressDetail.getString("message"));
                                    }
                                    // The flag is set and the callback returns, so later entries
                                    // in the array, the progress update, further polling and the
                                    // booked request are all skipped for this reply.
                                    errorBooking = true;
                                    return;
                                }
                            }
                        }
                        // set percent here
                        setProgress();

                        // state of booking is in progress, then continue booking again
                        if (feedBooking.length() > 10) {
                            // res_id is read only on rounds that keep polling, so the booked step
                            // below needs at least one earlier round that reported it.
                            if (response.has("res_id")) reservationID = response.getInt("res_id");

                            // refill feed of booking
                            feedBooking = "{\"progress\":[" + feedBooking.substring(0, feedBooking.length() - 1) + "],\"id\":\"" + response.getString("id") + "\",\"status\":" + status + "}";
                            // Queues the next round from inside this callback; it rebuilds the map
                            // from the fields, now with the new feed and any reservation id.
                            booking();
                        } else if (!errorBooking && reservationID > 0) {
                            // in booking state, and have no error on booking, booked now


                            // build params
                            params.put("reservation_id", reservationID + "");
                            params.put("depart_booking", departBooking);
                            params.put("return_booking", returnBooking);

                            final JSONObject jsonObject = new JSONObject(params);
                            Logger.json(params.toString());
                            Log.e("booked_1","booked_1");
                            Logger.json(jsonObject.toString());


                            // do booked request here
                            CustomRequest jsonObjectRequest = new CustomRequest();
                            // Posts to android_1/booked_1; the reply holds the reservation,
                            // passenger, fare and bank arrays read below.
                            JsonObjectRequest gsonRequest = jsonObjectRequest.post("android_1/booked_1", params, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject jsonObject) {
                                    try {
                                        JSONObject response = new JSONObject(jsonObject.toString());
                                        // save reservation detail here
                                        ReservationModel reservationModel = new ReservationModel(FlightBookingActivity.this);
                                        // Uses the outer Gson instance; a missing "reservation"
                                        // object throws and ends in the connection-error dialog.
                                        Reservation reservation = gson.fromJson(response.getJSONObject("reservation").toString(), Reservation.class);

                                        // The reservation is stored first; passengers and fares
                                        // follow in the order of their arrays.
                                        reservationModel.insertReservationObject(reservation);
                                        // Editor for the "prilatec-key" preferences, used only to
                                        // write the "isAvaiable" flag below.
                                        SharedPreferences.Editor editor = sharedpreferences.edit();



                                        // save passenger
                                        JSONArray passengers = response.getJSONArray("passenger");
                                        for (int i = 0; i < passengers.length(); i++) {
                                            String p = passengers.get(i).toString();
                                            Passenger object = gson.fromJson(p, Passenger.class);
                                            reservationModel.insertPassengerObject(object);
                                        }

                                        // save fare
                                        JSONArray fares = response.getJSONArray("fare");
                                        for (int i = 0; i < fares.length(); i++) {
                                            String f = fares.get(i).toString();
                                            Fare object = gson.fromJson(f, Fare.class);
                                            reservationModel.insertFareObject(object);
                                        }

                                        // get bank to array
                                        final List<Bank> banks = new ArrayList<>();
                                        JSONArray bankArray = response.getJSONArray("bank");
                                        for (int i = 0; i < bankArray.length(); i++) {
                                            String p = bankArray.get(i).toString();
                                            Bank object = gson.fromJson(p, Bank.class);
                                            banks.add(object);
                                        }
                                        // A JSONException anywhere in the add-on handling is
                                        // caught after it, and the payment screen still opens.
                                        try {
                                            if(isAvaiable){
                                                // The literal string "false" marks a reservation
                                                // without add-ons; any other value is read as an
                                                // object.
                                                if(!response.getJSONObject("reservation").getString("addons_details").equals("false")){
                                                    JSONObject totalBagagge = response.getJSONObject("reservation").getJSONObject("addons_details");
                                                    if(totalBagagge.has("go")) {
                                                        JSONObject baggageFare = totalBagagge.getJSONObject("go");
                                                        // With "detail_fare" the baggage is stored per
                                                        // traveller and segment; without it the per-segment
                                                        // options are stored instead.
                                                        if(baggageFare.has("detail_fare")){
                                                            JSONObject totalFare = baggageFare.getJSONObject("total_fare");
                                                            // The same total baggage fare is written on every
                                                            // row of this reservation.
                                                            int totalBaggageFare = totalFare.getInt("baggage");

                                                            JSONObject byTrav = baggageFare.getJSONObject("detail_fare").getJSONObject("by_trav");
                                                            // Each adult entry names the traveller and may hold
                                                            // a baggage add-on with "go" and "back" segment
                                                            // lists.
                                                            if(byTrav.has("adult")){
                                                                JSONArray dataBaggageArray = byTrav.getJSONArray("adult");
                                                                for (int i = 0; i < dataBaggageArray.length(); i++) {
                                                                    JSONObject p = dataBaggageArray.getJSONObject(i);
                                                                    String title = p.getString("title");
                                                                    String first_name = p.getString("first_name");
                                                                    String last_name = p.getString("last_name");
                                                                    JSONObject add_on = p.getJSONObject("addon");
                                                                    if(add_on.has("baggage")){
                                                                        JSONObject baggage = add_on.getJSONObject("baggage");
                                                                        if(baggage.has("go")) {
                                                                            JSONArray details = baggage.getJSONArray("go");
                                                                            // One row per segment: ports, flight number, weight
                                                                            // and fare from the entry.
                                                                            for (int i2 = 0; i2 < details.length(); i2++) {
                                                                                JSONObject detailArray = details.getJSONObject(i2);
                                                                                String depart_city = detailArray.getString("depart_port");
                                                                                String arrival_city = detailArray.getString("arrive_port");
                                                                                String flight_no = detailArray.getString("flight_num");
                                                                                String route = "";
                                                                                int bagaggeWeight = detailArray.getInt("weight");
                                                                                int baggageFares = detailArray.getInt("fare");

                                                                                route = route+depart_city+"  " +arrival_city+"  " +flight_no;
                                                                                // This local value shadows the field of the same
                                                                                // name and comes from the saved reservation.
                                                                                int reservationID = reservation.getReservationID();
                                                                                // A row keyed by reservation, flight number,
                                                                                // direction and traveller name is updated when it
                                                                                // already exists, otherwise inserted, so repeating
                                                                                // the booked reply does not duplicate it.
                                                                                if(baggagesCurrentModels.checkBaggagesPassenger(reservationID,flight_no,"go",first_name,last_name)>0){
                                                                                    baggagesCurrentModels.updateBaggages(reservationID,1,"go",totalBaggageFare,depart_city,arrival_city,flight_no,bagaggeWeight,baggageFares,title,first_name,last_name);
                                                                                }else {
                                                                                    baggagesCurrentModels.insertBaggages(reservationID,1,"go",totalBaggageFare,depart_city,arrival_city,flight_no,bagaggeWeight,baggageFares,title,first_name,last_name);
                                                                                }
                                                                            }
                                                                        }
                                                                        // Return segments follow the same rules, stored with
                                                                        // direction "back".
                                                                        if(baggage.has("back")) {
                                                                            JSONArray details = baggage.getJSONArray("back");
                                                                            for (int i2 = 0; i2 < details.length(); i2++) {
                                                                                JSONObject detailArray = details.getJSONObject(i2);
                                                                                String depart_city = detailArray.getString("depart_port");
                                                                                String arrival_city = detailArray.getString("arrive_port");
                                                                                String flight_no = detailArray.getString("flight_num");
                                                                                String route = "";
                                                                                int bagaggeWeight = detailArray.getInt("weight");
                                                                                int baggageFares = detailArray.getInt("fare");

                                                                                route = route+depart_city+"  " +arrival_city+"  " +flight_no;
                                                                                int reservationID = reservation.getReservationID();
                                                                                if(baggagesCurrentModels.checkBaggagesPassenger(reservationID,flight_no,"back",first_name,last_name)>0){
                                                                                    baggagesCurrentModels.updateBaggages(reservationID,1,"back",totalBaggageFare,depart_city,arrival_city,flight_no,bagaggeWeight,baggageFares,title,first_name,last_name);
                                                                                }else {
                                                                                    baggagesCurrentModels.insertBaggages(reservationID,1,"back",totalBaggageFare,depart_city,arrival_city,flight_no,bagaggeWeight,baggageFares,title,first_name,last_name);
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                            // Child parsing has its own catch: a JSONException
                                                            // here is logged and the adult rows already written
                                                            // are kept.
                                                            try {
                                                                if(byTrav.has("child")){
                                                                    JSONArray dataBaggageArray = byTrav.getJSONArray("child");
                                                                    for (int i = 0; i < dataBaggageArray.length(); i++) {
                                                                        JSONObject p = dataBaggageArray.getJSONObject(i);
                                                                        String title = p.getString("title");
                                                                        String first_name = p.getString("first_name");
                                                                        String last_name = p.getString("last_name");
                                                                        JSONObject add_on = p.getJSONObject("addon");
                                                                        if(add_on.has("baggage")){
                                                                            JSONObject baggage = add_on.getJSONObject("baggage");
                                                                            if(baggage.has("go")) {
                                                                                JSONArray details = baggage.getJSONArray("go");
                                                                                for (int i2 = 0; i2 < details.length(); i2++) {
                                                                                    JSONObject detailArray = details.getJSONObject(i2);
                                                                                    String depart_city = detailArray.getString("depart_port");
                                                                                    String arrival_city = detailArray.getString("arrive_port");
                                                                                    String flight_no = detailArray.getString("flight_num");
                                                                                    String route = "";
                                                                                    int bagaggeWeight = detailArray.getInt("weight");
                                                                                    int baggageFares = detailArray.getInt("fare");

                                                                                    route = route+depart_city+"  " +arrival_city+"  " +flight_no;
                                                                                    int reservationID = reservation.getReservationID();
                                                                                    if(baggagesCurrentModels.checkBaggagesPassenger(reservationID,flight_no,"go",first_name,last_name)>0){
                                                                                        baggagesCurrentModels.updateBaggages(reservationID,1,"go",totalBaggageFare,depart_city,arrival_city,flight_no,bagaggeWeight,baggageFares,title,first_name,last_name);
                                                                                    }else {
                                                                                        baggagesCurrentModels.insertBaggages(reservationID,1,"go",totalBaggageFare,depart_city,arrival_city,flight_no,bagaggeWeight,baggageFares,title,first_name,last_name);
                                                                                    }
                                                                                }
                                                                            }
                                                                            if(baggage.has("back")) {
                                                                                JSONArray details = baggage.getJSONArray("back");
                                                                                for (int i2 = 0; i2 < details.length(); i2++) {
                                                                                    JSONObject detailArray = details.getJSONObject(i2);
                                                                                    String depart_city = detailArray.getString("depart_port");
                                                                                    String arrival_city = detailArray.getString("arrive_port");
                                                                                    String flight_no = detailArray.getString("flight_num");
                                                                                    String route = "";
                                                                                    int bagaggeWeight = detailArray.getInt("weight");
                                                                                    int baggageFares = detailArray.getInt("fare");

                                                                                    route = route+depart_city+"  " +arrival_city+"  " +flight_no;
                                                                                    int reservationID = reservation.getReservationID();
                                                                                    if(baggagesCurrentModels.checkBaggagesPassenger(reservationID,flight_no,"back",first_name,last_name)>0){
                                                                                        baggagesCurrentModels.updateBaggages(reservationID,1,"back",totalBaggageFare,depart_city,arrival_city,flight_no,bagaggeWeight,baggageFares,title,first_name,last_name);
                                                                                    }else {
                                                                                        baggagesCurrentModels.insertBaggages(reservationID,1,"back",totalBaggageFare,depart_city,arrival_city,flight_no,bagaggeWeight,baggageFares,title,first_name,last_name);
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            } catch (JSONException e) {
                                                                Logger.d("child empty");
                                                                e.printStackTrace();
                                                            }
                                                        }else {
                                                            // no fare details: store the baggage options per segment
                                                            JSONObject baggage = baggageFare.getJSONObject("baggages");
                                                            if (baggageFare.has("baggages")) {

                                                                JSONArray details = baggage.getJSONArray("details");
                                                                // Any non-empty option list sets the preference flag
                                                                // to true.
                                                                if (details.length() > 0) {
                                                                    editor.putBoolean("isAvaiable", true);
                                                                    editor.commit();
                                                                    int reservationID = reservation.getReservationID();
                                                                    int adult_count = reservation.getAdultCount();
                                                                    int child_count = reservation.getChildCount();
                                                                    // Starting at -1 and incrementing first makes count
                                                                    // 0, 1, 2 and so on, equal to the detail index on
                                                                    // the depart leg.
                                                                    int count = -1;
                                                                    for (int i = 0; i < details.length(); i++) {
                                                                        count = count + 1;
                                                                        Baggages data = gson.fromJson(details.get(i).toString(), Baggages.class);
                                                                        int totalfare = baggage.getInt("total");
                                                                        // Inserts while fewer rows than details are stored
                                                                        // for this reservation's "go" direction, otherwise
                                                                        // updates at the same position.
                                                                        if(baggagesModel.getBaggageCount(reservation.getReservationID(),"go") <details.length()){
                                                                            baggagesModel.insertBaggages(reservationID, 1, "go", totalfare, data.getSegments(), data.getPax_name(), data.getPrice(), data.getName(), count);
                                                                        }else {
                                                                            baggagesModel.updateBaggages(reservationID, 1, "go", totalfare, data.getSegments(), data.getPax_name(), data.getPrice(), data.getName(), count);
                                                                        }

                                                                    }
                                                                }
                                                            }

                                                            // Return options are read from "back" only in this
                                                            // branch, using the same insert-or-update rule.
                                                            if (totalBagagge.has("back")) {
                                                                JSONObject baggages = totalBagagge.getJSONObject("back");
                                                                JSONObject backBaggage = baggages.getJSONObject("baggages");
                                                                if (baggages.has("baggages")) {

                                                                    JSONArray details = backBaggage.getJSONArray("details");
                                                                    if (details.length() > 0) {
                                                                        editor.putBoolean("isAvaiable", true);
                                                                        editor.commit();
                                                                        int reservationID = reservation.getReservationID();
                                                                        int adult_count = reservation.getAdultCount();
                                                                        int child_count = reservation.getChildCount();
                                                                        // Infants are not counted; the position restarts
                                                                        // after each group of details.length() / total
                                                                        // entries.
                                                                        int total = adult_count + child_count;
                                                                        int count = -1;
                                                                        for (int i = 0; i < details.length(); i++) {

                                                                            count = count + 1;
                                                                            Baggages data = gson.fromJson(details.get(i).toString(), Baggages.class);
                                                                            int totalfare = backBaggage.getInt("total");
                                                                            // With 6 details and 3 travellers the group size is
                                                                            // 6 / 3 = 2, so positions run 0, 1, 0, 1, 0, 1; with
                                                                            // 7 details integer division still gives 2.
                                                                            if (count >= (details.length() / total)) {
                                                                                count = 0;
                                                                            }
                                                                            if(baggagesModel.getBaggageCount(reservation.getReservationID(),"back") <details.length()){
                                                                                baggagesModel.insertBaggages(reservationID, 1, "back", totalfare, data.getSegments(), data.getPax_name(), data.getPrice(), data.getName(), count);
                                                                            }else {
                                                                                baggagesModel.updateBaggages(reservationID, 1, "back", totalfare, data.getSegments(), data.getPax_name(), data.getPrice(), data.getName(), count);
                                                                            }

                                                                        }
                                                                    }

                                                                }
                                                            }
                                                        }
                                                    }
                                                }else {
                                                    // addons_details is "false", so the flag is stored
                                                    // as false.
                                                    editor.putBoolean("isAvaiable", false);
                                                    editor.commit();
                                                }
                                            }else {
                                                // The flag is written false whenever it was false on
                                                // arrival; only the branch above writes true, and it
                                                // runs only when the flag was already true.
                                                editor.putBoolean("isAvaiable", false);
                                                editor.commit();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        // Opens payment with the stored reservation id and the
                                        // bank list as JSON; this screen is not finished.
                                        Intent intent = new Intent(FlightBookingActivity.this, FlightPaymentActivity.class);
                                        intent.putExtra("reservation_id", reservation.getReservationID());
                                        intent.putExtra("bank", gson.toJson(banks));
                                        startActivity(intent);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // A parse failure in the booked reply outside the add-on
                                        // block shows the connection-error dialog and does not
                                        // open payment.
                                        dialogErrorConnection();
                                    }

                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    VolleyLog.d("Error: ", error.getMessage());
                                    // A network or server failure of the booked request shows the
                                    // same connection-error dialog.
                                    dialogErrorConnection();
                                }
                            });

                            // add the request object to the queue to be executed
                            AppController.getInstance().addToRequestQueue(gsonRequest);
                        } else {
                            // Polling ended with no reservation id, for example when every entry
                            // was final on the very first round.
                            dialogInternalError();
                        }
                    } else {
                        String pesan = response.getString("message");
                        // The server's message for a non-"1" status is shown as is.
                        dialogErrorPreAPI(pesan);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A booking reply that does not match the expected layout ends in the
                    // connection-error dialog.
                    dialogErrorConnection();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error text is parsed but the result is discarded; the dialog is shown
                // whether parsing succeeds or not.
                JSONObject data = null;
                try {
                    data = new JSONObject(error.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialogErrorConnection();
            }
        });


        // Nothing is sent until the request is queued here; each round queues exactly one booking
        // request.
        AppController.getInstance().addToRequestQueue(gsonRequest);
    }

    /**
     * Shows the integer average of all airline slots; rates of 40 and 81 give (40 + 81) / 2 = 60.
     */
    private void setProgress() {
        int iteration = 0;
        int totalProgress = 0;
        for (Map.Entry<String, Integer> entry : percentProgress.entrySet()) {
            totalProgress += entry.getValue();
            iteration++;
        }
        // iteration is at least 1 because onCreate always adds the depart carrier's slot.
        int percent = totalProgress / iteration;
        number_progress_bar.setProgress(percent);

    }


    /**
     * Used when polling ends without a reservation id.
     */
    private void dialogInternalError() {
        dialog(R.string.error_occurred, R.string.error_internal);
    }

    /**
     * Shows text supplied by the server instead of a string resource.
     */
    private void dialogErrorPreAPI(String pesan) {
        final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
        dialog.setContentView(R.layout.dialog_info);
        dialog.setCancelable(true);

        final TextView title = (TextView) dialog.findViewById(R.id.dialog_info_title);
        final TextView text = (TextView) dialog.findViewById(R.id.dialog_info_text);
        final TextView ok = (TextView) dialog.findViewById(R.id.dialog_info_ok);

        title.setText(R.string.error_occurred);
        text.setText(pesan);
        // OK starts the search screen without dismissing the dialog; the dialog can also be
        // cancelled, which leaves the user on this screen.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backSearchScreen();
            }
        });

        dialog.show();
    }

    private void dialogErrorConnection() {
        dialog(R.string.error_occurred, R.string.error_data_communication);
    }

    /**
     * Shared layout for dialogs whose title and text are string resources.
     */
    private void dialog(int title, int text) {
        final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
        dialog.setContentView(R.layout.dialog_info);
        dialog.setCancelable(true);

        final TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialog_info_title);
        final TextView dialogText = (TextView) dialog.findViewById(R.id.dialog_info_text);
        final TextView ok = (TextView) dialog.findViewById(R.id.dialog_info_ok);

        dialogTitle.setText(title);
        dialogText.setText(text);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backSearchScreen();
            }
        });

        dialog.show();
    }

    /**
     * Shows the message for a booking error code under the booking-failure title.
     */
    private void dialogBookingError(int errorID) {
        final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
        dialog.setContentView(R.layout.dialog_info);
        dialog.setCancelable(true);

        final TextView title = (TextView) dialog.findViewById(R.id.dialog_info_title);
        final TextView text = (TextView) dialog.findViewById(R.id.dialog_info_text);
        final TextView ok = (TextView) dialog.findViewById(R.id.dialog_info_ok);

        title.setText(R.string.booking_failure);
        // The error code is used directly as the position in the error_code string array.
        text.setText(getResources().getStringArray(R.array.error_code)[errorID]);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backSearchScreen();
            }
        });

        dialog.show();
    }


    /**
     * Passes the trip dates back to the search screen; this activity is not finished, so it stays
     * beneath it.
     */
    private void backSearchScreen() {
        Intent intent = new Intent(FlightBookingActivity.this, FlightSearchActivity.class);
        intent.putExtra("depart", goDate);
        intent.putExtra("return", backDate);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // The logger is shared by the whole app: its adapter added in onCreate would keep this
        // screen alive after it closes.
        Logger.clearLogAdapters();
        super.onDestroy();
    }

    /**
     * The empty body consumes the back key, so back does not leave this screen while a booking
     * runs.
     */
    @Override
    public void onBackPressed() {

    }
}
