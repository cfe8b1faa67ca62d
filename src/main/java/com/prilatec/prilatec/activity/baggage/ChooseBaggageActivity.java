/*
 * Shows baggage lists for each adult and child passenger on the chosen flights, driven by a lookup
 * whose outcome sits in the "prilatec-key" preferences. onCreate decodes the intent's fare JSON,
 * search bundle and contact, then fills the lists through addData, shows the error panel, or
 * starts mStatusChecker polling once a second until isFinish turns true. The retry button runs
 * checkBaggage, which posts a getaddons request, writes isFinish, isError and the cached response
 * back into the same preferences, and redraws the panels. Leaving, by the back key or the bottom
 * button, forwards the passenger strings and search bundle to FlightPassengerSummary.
 */
package com.prilatec.prilatec.activity.baggage;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.prilatec.prilatec.R;
import com.prilatec.prilatec.activity.baggage.component.CardFragmentPagerAdapter;
import com.prilatec.prilatec.activity.baggage.component.CardPagerAdapter;
import com.prilatec.prilatec.activity.baggage.component.PassengerBaggageAdapter;
import com.prilatec.prilatec.activity.baggage.component.PassengerModel;
import com.prilatec.prilatec.activity.baggage.component.ShadowTransformer;
import com.prilatec.prilatec.activity.flight.FlightPassengerSummary;
import com.prilatec.prilatec.activity_base.BaseActivity;
import com.prilatec.prilatec.helper.AppController;
import com.prilatec.prilatec.helper.CustomRequest;
import com.prilatec.prilatec.helper.FlightHelper;
import com.prilatec.prilatec.helper.SessionManager;
import com.prilatec.prilatec.model.SettingModel;
import com.prilatec.prilatec.object.Contact;
import com.prilatec.prilatec.object.FareRoute;
import com.prilatec.prilatec.object.Flight;
import com.prilatec.prilatec.object.Passenger;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows per-passenger baggage lists for the chosen flights. The lookup result is shared through
 * the "prilatec-key" preferences: isFinish and isError decide whether this screen shows the
 * list, the error panel, or polls until one of them is set.
 */
public class ChooseBaggageActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * addData fills both lists from the same passengerArrayList: this one for the depart leg,
     * returnRecycleview only on a round trip.
     */
    private RecyclerView recyclerView;
    private RecyclerView returnRecycleview;
    /**
     * Created in onCreate with the no-argument constructor, so it is bound to the main looper and
     * every mStatusChecker run can touch views directly.
     */
    private Handler mHandler;
    String errorMessage;
    /**
     * Delay in milliseconds between polls of the preference flags, so a pending lookup is noticed
     * within about one second.
     */
    private int mInterval = 1000;
    /**
     * Local copies of the "isFinish" and "isError" preference flags, read in onCreate and
     * refreshed on each mStatusChecker run.
     */
    Boolean isFinish;
    Boolean isError;
    SharedPreferences sharedpreferences;
    ScrollView containerScroll;
    private Button mButton;

    /**
     * Checked first in mStatusChecker; once false, a run that was already posted returns without
     * rescheduling itself.
     */
    private boolean mIsRunning;

    Bundle bundle = new Bundle();
    private Contact contact;
    private Passenger passenger;
    /**
     * Created empty in onCreate; addData and onBackPressed decode the intent JSON into their own
     * local maps instead.
     */
    private Map<Integer, Passenger> adultPassenger;
    private Map<Integer, Passenger> childPassenger;
    private Map<Integer, Passenger> infantPassenger;
    /**
     * onBackPressed stores the adult map here after FlightHelper.passengerToArray converts it.
     */
    private String[][] adultPassengerArray;
    private String[][] childPassengerArray;
    private String[][] infantPassengerArray;
    private ArrayList<PassengerModel> passengerArrayList;
    private static final String PASSENGER_TYPE = "passenger_type";
    private static final String POSITION = "position";
    private PassengerBaggageAdapter adapter;
    private PassengerBaggageAdapter returnAdapter;
    private static final String PARAMETER = "parameter";
    /**
     * Read from preferences in onCreate; when false, none of the three panel states is applied and
     * no polling starts.
     */
    private Boolean isAvaiable;
    private FareRoute fareDepart;
    private FareRoute fareReturn;
    /**
     * isReturn is "0" for a one-way search and "1" otherwise; checkBaggage turns it back into
     * flight_trip and uses it to decide whether return_* parameters are sent.
     */
    private String from, to, isReturn;
    private String adultCount, childCount, infantCount;
    /**
     * backDate starts as "" so a one-way request sends an empty flight_return; a round trip
     * overwrites it with the return fare's depart date.
     */
    private String goDate, backDate = "";
    private String imei;
    /**
     * Sent as version_code through Integer.toString; an unassigned int field goes out as "0".
     */
    private int versionCode;
    /**
     * feedBooking is sent as the "feed" parameter of the getaddons request.
     */
    private String feedBooking = "empty";
    private String departBooking = "empty";
    private String returnBooking = "empty";
    private Bundle parameter;
    /**
     * Each of these twelve values is converted with Integer.toString into the matching depart_ or
     * return_ discount or surcharge parameter of checkBaggage.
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
    LinearLayout retryButton;
    TextView errorText2;
    LinearLayout returnBaggage;

    private boolean errorBooking = false;
    /**
     * Set true in checkBaggage as soon as a response carries a "baggage" object, whether or not it
     * holds options.
     */
    private Boolean isFirst = false;
    private String adult_baggage;

    /**
     * adult_baggage and child_baggage keep the raw JSON strings from the "adult_passenger" and
     * "child_passenger" extras; onBackPressed forwards these instead of rereading the intent.
     */
    public String getAdult_baggage() {
        return adult_baggage;
    }

    public void setAdult_baggage(String adult_baggage) {
        this.adult_baggage = adult_baggage;
    }

    public String getChild_baggage() {
        return child_baggage;
    }

    public void setChild_baggage(String child_baggage) {
        this.child_baggage = child_baggage;
    }

    private String child_baggage;
    LinearLayout departureBaggage,buttonBaggage;

    /**
     * initComponent must run before any preference read below, because it is where
     * sharedpreferences is assigned; the view lookups must follow setContentView for the same
     * reason.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_baggage);
        initComponent();

        retryButton = (LinearLayout) findViewById(R.id.retryButton);
        containerScroll = (ScrollView) findViewById(R.id.containerScroll);
        departureBaggage = (LinearLayout) findViewById(R.id.departureBaggage);
        returnBaggage = (LinearLayout) findViewById(R.id.returnBaggage);
        errorText2 = (TextView) findViewById(R.id.errorText2);
        // This adapter rejects every priority, so while it is the only one registered, the
        // Logger.json calls in this class print nothing.
        Logger.addLogAdapter(new AndroidLogAdapter() {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return false;
            }
        });



        adultPassenger = new HashMap<Integer, Passenger>();
        childPassenger = new HashMap<Integer, Passenger>();
        infantPassenger = new HashMap<Integer, Passenger>();
        setAdult_baggage(getIntent().getStringExtra("adult_passenger"));
        setChild_baggage(getIntent().getStringExtra("child_passenger"));
        parameter = getIntent().getBundleExtra(PARAMETER);
        com.google.gson.Gson gson = new com.google.gson.Gson();
        fareDepart = gson.fromJson(getIntent().getBundleExtra(PARAMETER).getString("depart_choice"), FareRoute.class);
        // The bundle's "type" string must be present: "roundtrip" decodes return_choice and takes
        // backDate from it, "oneway" hides the return section, and any other value does neither.
        if (parameter.getString("type").equals("roundtrip")) {
            fareReturn = gson.fromJson(parameter.getString("return_choice"), FareRoute.class);
            backDate = fareReturn.getDepartDate();
        } else if (parameter.getString("type").equals("oneway")) {
            returnBaggage.setVisibility(View.GONE);
        }
        SettingModel settings = new SettingModel(this);
        imei = settings.getValue("device_id");
        fareDepart = gson.fromJson(parameter.getString("depart_choice"), FareRoute.class);

        from = fareDepart.getDepartPort();
        to = fareDepart.getArrivePort();
        // Example: type "roundtrip" gives "1", so checkBaggage sends flight_trip "roundtrip" plus
        // all return_* fields.
        isReturn = (parameter.getString("type").equals("oneway")) ? "0" : "1";
        // Counts are kept as strings because they go straight into request parameters;
        // checkBaggage parses them back with Integer.parseInt to bound its row loops.
        adultCount = Integer.toString(parameter.getInt("adult"));
        childCount = Integer.toString(parameter.getInt("child"));
        infantCount = Integer.toString(parameter.getInt("infant"));
        goDate = fareDepart.getDepartDate();
        contact = gson.fromJson(getIntent().getStringExtra("contact"), Contact.class);
        // These keys are written by checkBaggage's callbacks, so a lookup started earlier can
        // decide which state this screen opens in.
        isAvaiable = sharedpreferences.getBoolean("isAvaiable", false);
        errorMessage = sharedpreferences.getString("errorMessage", null);
        fareDepart = gson.fromJson(parameter.getString("depart_choice"), FareRoute.class);
        isFinish = sharedpreferences.getBoolean("isFinish", false);
        isError = sharedpreferences.getBoolean("isError", false);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        returnRecycleview = (RecyclerView) findViewById(R.id.returnRecycleview);
        sharedpreferences.getString("baggageDepart", null);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        buttonBaggage= (LinearLayout) findViewById(R.id.buttonBaggage);


        mHandler = new Handler();
        buttonBaggage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Three states: finished with error shows the error panel and any stored message; finished
        // without error builds the lists; unfinished shows the loader and starts polling, which
        // later moves to one of the other two.
        if (isAvaiable) {
            if (isFinish && isError == true) {
                findViewById(R.id.loadingBagagge).setVisibility(View.GONE);
                findViewById(R.id.container).setVisibility(View.GONE);
                buttonBaggage.setVisibility(View.GONE);
                findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                if(errorMessage != null){
                    errorText2.setText(errorMessage);
                }
            }

            if (isFinish && isError == false) {
                addData();
                findViewById(R.id.loadingBagagge).setVisibility(View.GONE);
                findViewById(R.id.container).setVisibility(View.VISIBLE);
                buttonBaggage.setVisibility(View.VISIBLE);
                findViewById(R.id.errorContainer).setVisibility(View.GONE);
            }

            if (isFinish == false) {
                findViewById(R.id.loadingBagagge).setVisibility(View.VISIBLE);
                findViewById(R.id.container).setVisibility(View.GONE);
                buttonBaggage.setVisibility(View.GONE);
                startRepeatingTask();
            }
        }

        // Retry goes through checkBaggage, which first stops any polling and shows the loader
        // before sending the request.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String airlineCode = fareDepart.getAirlineCode();
                checkBaggage(airlineCode);
            }
        });
        passenger = new Passenger();
        // Bounce animation on the tooltip, 1000 ms per cycle, repeated 100 times.
        YoYo.with(Techniques.BounceInUp)
                .duration(1000)
                .repeat(100)
                .playOn(findViewById(R.id.tooltip));

        //hide the tooltip once the bottom of the scroll content is reached
        containerScroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Example: content bottom 2000, scroll height 800, scrollY 1200 gives diff 0, so
                // the tooltip hides; at scrollY 1100 diff is 100 and it stays.
                View view = containerScroll.getChildAt(0);
                int diff = (view.getBottom() - (containerScroll.getHeight() + containerScroll.getScrollY()));

                if (diff <= 0) {// if diff is zero or less, then the bottom has been reached
                    findViewById(R.id.tooltip).setVisibility(View.GONE);
                }
            }
        });

        // Tooltip only when more than one adult or child is listed, e.g. one adult and one child
        // make 2, so it shows; infants are not counted, just as addData leaves them out of the
        // lists.
        if ((parameter.getInt("adult") + parameter.getInt("child")) > 1) {
            findViewById(R.id.tooltip).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tooltip).setVisibility(View.GONE);

        }

    }

    @Override
    protected void onDestroy() {
        // The logger is shared by the whole app: its adapter added in onCreate would keep this
        // screen alive after it closes.
        Logger.clearLogAdapters();
        super.onDestroy();
    }

    /**
     * Runs for both the system back key and buttonBaggage, so it is also the way forward to the
     * summary screen; CLEAR_TOP with NEW_TASK and finish keep this screen from staying on the back
     * stack.
     */
    @Override
    public void onBackPressed() {
        com.google.gson.Gson gson = new com.google.gson.Gson();

        // A TypeToken is needed because the generic Map<Integer, Passenger> type is erased at
        // runtime and Gson would otherwise not know the key and value types.
        String data = getIntent().getStringExtra("adult_passenger");
        //type of the object to be serialized or deserialized
        Type authType = new com.google.gson.reflect.TypeToken<Map<Integer, Passenger>>() {
        }.getType();
        Map<Integer, Passenger> adultPassenger = gson.fromJson(data, authType);
        adultPassengerArray = FlightHelper.passengerToArray(adultPassenger);

        ArrayList<String> reuestBaggage = new ArrayList<String>();

        Logger.json(getChild_baggage());

        Intent in = new Intent(this, FlightPassengerSummary.class);
        in.putExtra(PARAMETER, getIntent().getBundleExtra(PARAMETER));
        in.putExtra("contact", getIntent().getStringExtra("contact"));

        // Adult and child come from the strings captured in onCreate, infant straight from the
        // current intent; all three are passed on as JSON strings.
        in.putExtra("adult_passenger", getAdult_baggage());
        in.putExtra("child_passenger", getChild_baggage());
        in.putExtra("infant_passenger", getIntent().getStringExtra("infant_passenger"));
        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(in);
        finish();
    }

    /**
     * Each run rereads both flags: finished without error shows the list and builds it, finished
     * with error shows the error panel, and both stop polling. The closing postDelayed always
     * schedules one more run, which exits at the mIsRunning check after a stop. The message shown
     * is the one read in onCreate, not reread here.
     */
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            if (!mIsRunning) return;

            SharedPreferences.Editor editor = sharedpreferences.edit();
            isFinish = sharedpreferences.getBoolean("isFinish", false);
            isError = sharedpreferences.getBoolean("isError", false);
            if (isFinish == true && isError == false) {
                findViewById(R.id.loadingBagagge).setVisibility(View.GONE);
                findViewById(R.id.container).setVisibility(View.VISIBLE);
                findViewById(R.id.errorContainer).setVisibility(View.GONE);
                buttonBaggage.setVisibility(View.VISIBLE);
                addData();
                stopRepeatingTask();
            }

            if (isFinish && isError == true) {
                findViewById(R.id.loadingBagagge).setVisibility(View.GONE);
                findViewById(R.id.container).setVisibility(View.GONE);
                buttonBaggage.setVisibility(View.GONE);
                findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                stopRepeatingTask();
                if(errorMessage != null){
                    errorText2.setText(errorMessage);
                }

            }
            mHandler.postDelayed(mStatusChecker, mInterval);
        }
    };

    /**
     * The first check runs synchronously on the calling thread; later checks come from the handler
     * every mInterval milliseconds.
     */
    void startRepeatingTask() {
        mIsRunning = true;
        mStatusChecker.run();
    }

    /**
     * Clearing the flag before removing callbacks also stops a run that is currently executing,
     * because that run's own repost is dropped at its next start.
     */
    void stopRepeatingTask() {
        mIsRunning = false;
        mHandler.removeCallbacks(mStatusChecker);
    }

    /**
     * Builds one PassengerModel per adult and child entry of the intent JSON; infants are not
     * listed because only two types are looped. A fresh list and fresh adapters are created on
     * each call, so calling it again from the poll or a retry replaces the rows rather than
     * appending them.
     */
    void addData() {

        passengerArrayList = new ArrayList();
        com.google.gson.Gson gson = new com.google.gson.Gson();
        String[] type = new String[]{"adult", "child"};

        for (int i = 0; i < 2; i++) {
            Map<Integer, Passenger> listMap;
            String data = getIntent().getStringExtra(type[i] + "_passenger");

            //type of the object to be serialized or deserialized
            Type authType = new com.google.gson.reflect.TypeToken<Map<Integer, Passenger>>() {
            }.getType();
            // The map key, the passenger's position, is passed on to PassengerModel together with
            // the name and type.
            listMap = gson.fromJson(data, authType);
            for (Map.Entry<Integer, Passenger> entry : listMap.entrySet()) {
                Flight departFlight = null;
                // For a non-empty leg list this ends on the last leg. With 3 legs, i1=1 takes leg
                // 1, i1=2 matches size-1 and takes leg 2, and i1 3 to 5 match nothing, so leg 2 is
                // used; with 7 legs the loop runs to 6 and takes leg 6.
                for (int i1 = 0; i1 < fareDepart.getFlight().size() || i1 <= 5; i1++) {
                    if (i1 == fareDepart.getFlight().size() - 1) {
                        departFlight = fareDepart.getFlight().get(i1);
                    } else if (i1 > 0 && i1 <= 5 && i1 < fareDepart.getFlight().size()) {
                        departFlight = fareDepart.getFlight().get(i1);
                    }
                }
                // Every passenger row is labelled with that one leg's flight number, ports and
                // duration.
                PassengerModel passenger = new PassengerModel(entry.getValue().getName(),
                        departFlight.getFlightNumber() + " (" + departFlight.getDepartPort() + " - " + departFlight.getArrivePort() + ") ",
                        departFlight.getDurationTime(), entry.getValue().getType(), entry.getKey());
                passengerArrayList.add(passenger);

            }
        }

        // The depart list gets the mode string "oneway" and the return list "roundtrip"; both
        // adapters are given the same list object.
        adapter = new PassengerBaggageAdapter(passengerArrayList, "oneway");
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);

        if(parameter.getString("type").equals("roundtrip")){
            returnAdapter = new PassengerBaggageAdapter(passengerArrayList, "roundtrip");
            LinearLayoutManager returnLayoutManager = new LinearLayoutManager(this);
            returnRecycleview.setLayoutManager(returnLayoutManager);
            returnRecycleview.setAdapter(returnAdapter);

        }


    }


    /**
     * Sets the toolbar with an up arrow and title, and opens the private "prilatec-key"
     * preferences that every flag read and write in this class uses.
     */
    public void initComponent() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbarResultSummary));
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.textViewToolbarTitle)).setText(R.string.choose_baggage_title);
        sharedpreferences = getSharedPreferences("prilatec-key", Context.MODE_PRIVATE);
        Gson gson = new Gson();
    }


    /**
     * Resets the screen to loading, builds the getaddons parameters from the fare, counts, contact
     * and session, and posts them; the callbacks set the panel state and the shared flags the poll
     * and later visits read.
     */
    public void checkBaggage(String airlineCode) {
        stopRepeatingTask();
        findViewById(R.id.loadingBagagge).setVisibility(View.VISIBLE);
        findViewById(R.id.container).setVisibility(View.GONE);
        findViewById(R.id.errorContainer).setVisibility(View.GONE);
        List<String> adult = new ArrayList<String>();
        List<String> child = new ArrayList<String>();
        List<String> infant = new ArrayList<String>();
        // Pool for random passenger names: 41 entries, and nextInt(41) below returns 0 to 40, so
        // every draw is a valid index.
        String[] names = {
                "Arven",
                "Belto",
                "Corin",
                "Dalvi",
                "Emrik",
                "Fenna",
                "Galen",
                "Hesta",
                "Ilvo",
                "Jorna",
                "Kelso",
                "Lunra",
                "Morvin",
                "Nessa",
                "Orlen",
                "Pavia",
                "Quillo",
                "Resta",
                "Solvin",
                "Tamra",
                "Ulvar",
                "Vessa",
                "Wendro",
                "Xalia",
                "Yorren",
                "Zemira",
                "Aldo",
                "Brisa",
                "Calden",
                "Dorva",
                "Elvan",
                "Firra",
                "Gorvin",
                "Helda",
                "Istra",
                "Jovan",
                "Kirra",
                "Lorne",
                "Mavra",
                "Noven",
                "Oralie"
        };
        // Each row is a JSON array string with a random first and last name and fixed remaining
        // fields; adult and child rows differ in title and birth date, and infant rows put i+1 in
        // the fifth slot where the others put "0". Example: adultCount "2" gives two rows.
        for (int i = 0; i < Integer.parseInt(adultCount); i++) {
            int firstNameIndex = new Random().nextInt((40) + 1);
            int lastNameIndex = new Random().nextInt((40) + 1);
            adult.add("[\"Mr\",\"" + names[firstNameIndex] + " " + names[lastNameIndex] + "\",\"2007-01-01\",null,\"0\",\"L\",\"ID\",\"123456789\",\"ID\",\"2020-01-01\",null,null]");
        }
        for (int i = 0; i < Integer.parseInt(childCount); i++) {
            int firstNameIndex = new Random().nextInt((40) + 1);
            int lastNameIndex = new Random().nextInt((40) + 1);
            child.add("[\"Mstr\",\"" + names[firstNameIndex] + " " + names[lastNameIndex] + "\",\"2017-01-01\",null,\"0\",\"L\",\"ID\",\"123456789\",\"ID\",\"2020-01-01\",null,null]");
        }
        for (int i = 0; i < Integer.parseInt(infantCount); i++) {
            int firstNameIndex = new Random().nextInt((40) + 1);
            int lastNameIndex = new Random().nextInt((40) + 1);
            infant.add("[\"Mstr\",\"" + names[firstNameIndex] + " " + names[lastNameIndex] + "\",\"2019-01-01\",null,\"" + (i + 1) + "\",\"L\",\"ID\",null,null,null,null,null]");
        }

        com.google.gson.Gson gson = new com.google.gson.Gson();
        Map<String, String> params = new HashMap<String, String>();
        params.put("flight_from", from);
        params.put("flight_to", to);
        params.put("flight_trip", (isReturn.equals("0")) ? "oneway" : "roundtrip");
        params.put("flight_depart", goDate);
        params.put("flight_return", backDate);
        params.put("flight_adult", adultCount);
        params.put("flight_child", childCount);
        params.put("flight_infant", infantCount);
        // List.toString joins rows with ", " inside brackets, so the value is a JSON array of the
        // row arrays; zero passengers give "[]".
        params.put("adult", adult.toString());
        params.put("child", child.toString());
        params.put("infant", infant.toString());
        // The carrier comes from the first depart leg, while depart_flight carries the whole leg
        // list serialised by Gson.
        params.put("depart_carrier", fareDepart.getFlight().get(0).getAirlineCode());
        params.put("depart_class", fareDepart.getFareClass());
        params.put("depart_choice", fareDepart.getFareID());
        params.put("depart_flight", gson.toJson(fareDepart.getFlight()).toString());

        params.put("depart_adult_discount", Integer.toString(adultDepartDiscount));
        params.put("depart_child_discount", Integer.toString(childDepartDiscount));
        params.put("depart_infant_discount", Integer.toString(infantDepartDiscount));
        params.put("depart_adult_surcharge", Integer.toString(adultDepartSurcharge));
        params.put("depart_child_surcharge", Integer.toString(childDepartSurcharge));
        params.put("depart_infant_surcharge", Integer.toString(infantDepartSurcharge));

        params.put("device_id", imei);
        params.put("depart_hidden_transit", Integer.toString(fareDepart.getHiddenTransitCount()));

        // Return fields are sent only when isReturn is "1"; fareReturn is decoded in onCreate only
        // for a "roundtrip" type.
        if (isReturn.equals("1")) {
            //return data
            params.put("return_carrier", fareReturn.getFlight().get(0).getAirlineCode());
            params.put("return_class", fareReturn.getFareClass());
            params.put("return_choice", fareReturn.getFareID());
            params.put("return_flight", gson.toJson(fareReturn.getFlight()).toString());

            params.put("return_adult_discount", Integer.toString(adultReturnDiscount));
            params.put("return_child_discount", Integer.toString(childReturnDiscount));
            params.put("return_infant_discount", Integer.toString(infantReturnDiscount));
            params.put("return_adult_surcharge", Integer.toString(adultReturnSurcharge));
            params.put("return_child_surcharge", Integer.toString(childReturnSurcharge));
            params.put("return_infant_surcharge", Integer.toString(infantReturnSurcharge));
            params.put("return_hidden_transit", Integer.toString(fareReturn.getHiddenTransitCount()));
        }

        //handle contact data
        params.put("contact_phone", contact.getPhone());
        params.put("contact_email", contact.getEmail());
        params.put("contact_name", contact.getFullName());
        params.put("contact_title", contact.getTitle());
        SessionManager session = new SessionManager(this);
        // "_auth" when the session reports a login, otherwise an empty string.
        params.put("auth_mode", (session.isLoggedIn() ? "_auth" : ""));
        params.put("feed", feedBooking);
        params.put("version_code", Integer.toString(versionCode));
        new JSONObject(params);
        final SharedPreferences.Editor editor = sharedpreferences.edit();

        //send data json
        new CustomRequest();
        // Volley delivers both callbacks on the main thread, so they change views directly; the
        // editor above is shared by all branches, and each branch calls apply itself.
        JsonObjectRequest jsonObjReq = CustomRequest.post("android_1/getaddons", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Logger.json(response.toString());


                            // A "result" key marks a refused lookup: flags become finished with
                            // error, the panels are left as they were, and the dialog's OK closes
                            // the screen. A missing or non-integer result or missing message
                            // throws and lands in the catch below.
                            Boolean isResult = response.has("result");
                            if (isResult == true) {
                                editor.putBoolean("isError", true);
                                editor.putBoolean("isFinish", true);
                                editor.apply();
                                int getResult = response.getInt("result");
                                String getMessage = response.getString("message");
                                dialogErrorPreAPI(getMessage);
                            } else {
                                // "baggage" must hold both "go" and "back" arrays; if either is
                                // missing, getJSONArray throws and the catch shows the error
                                // panel.
                                JSONObject jsonObject = new JSONObject(response.getJSONObject("baggage").toString());
                                JSONArray jsonArray = jsonObject.getJSONArray("go");
                                JSONArray jsonArray2 = jsonObject.getJSONArray("back");
                                isFirst = true;
                                // A non-empty "go" wins. "back" is only checked when "go" is
                                // empty. Either way the whole response is cached under
                                // "baggageDepart". The two flags follow the "go" and "back"
                                // options, whatever an earlier trip left in them.
                                editor.putBoolean("BaggageDepartCount", jsonArray.length() > 0);
                                editor.putBoolean("BaggageReturnCount", jsonArray2.length() > 0);
                                if (jsonArray.length() > 0) {
                                    findViewById(R.id.container).setVisibility(View.VISIBLE);
                                    findViewById(R.id.loadingBagagge).setVisibility(View.GONE);
                                    findViewById(R.id.errorContainer).setVisibility(View.GONE);
                                    buttonBaggage.setVisibility(View.VISIBLE);
                                    editor.putString("baggageDepart", response.toString());
                                    editor.putBoolean("isError", false);
                                    editor.putBoolean("isFinish", true);
                                    editor.apply();
                                    addData();


                                } else if (jsonArray2.length() > 0) {
                                    findViewById(R.id.container).setVisibility(View.VISIBLE);
                                    findViewById(R.id.loadingBagagge).setVisibility(View.GONE);
                                    findViewById(R.id.errorContainer).setVisibility(View.GONE);
                                    buttonBaggage.setVisibility(View.VISIBLE);
                                    editor.putString("baggageDepart", response.toString());
                                    editor.putBoolean("isError", false);
                                    editor.putBoolean("isFinish", true);
                                    editor.apply();
                                    addData();

                                } else {
                                    editor.putBoolean("isError", true);
                                    editor.putBoolean("isFinish", true);
                                    findViewById(R.id.container).setVisibility(View.GONE);
                                    findViewById(R.id.loadingBagagge).setVisibility(View.GONE);
                                    findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                                    editor.remove("baggageDepart");
                                    editor.apply();
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed response ends in the same stored state as an empty one,
                            // so the next visit or poll also sees an error.
                            e.printStackTrace();
                            findViewById(R.id.container).setVisibility(View.GONE);
                            findViewById(R.id.loadingBagagge).setVisibility(View.GONE);
                            findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);

                            editor.remove("baggageDepart");
                            editor.putBoolean("isError", true);
                            editor.putBoolean("isFinish", true);
                            editor.apply();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Error: ", error.getMessage());
                findViewById(R.id.container).setVisibility(View.GONE);
                findViewById(R.id.loadingBagagge).setVisibility(View.GONE);
                findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                editor.remove("baggageDepart");
                editor.putBoolean("isError", true);
                editor.putBoolean("isFinish", true);
                editor.apply();
            }
        });
        // Queued on the application-wide Volley queue; the request outlives this activity if it is
        // closed first.
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    // adapter refresher//
    @Override
    public void onClick(View view) {
        // Flips mShowingFragments; the button text and the shadow transformer follow the flag,
        // while both branches set mFragmentCardAdapter as the pager adapter.
        if (!mShowingFragments) {
            mButton.setText("Views");
            mViewPager.setAdapter(mFragmentCardAdapter);
            mViewPager.setPageTransformer(false, mFragmentCardShadowTransformer);
        } else {
            mButton.setText("Fragments");
            mViewPager.setAdapter(mFragmentCardAdapter);
            mViewPager.setPageTransformer(false, mCardShadowTransformer);
        }

        mShowingFragments = !mShowingFragments;
    }

    private CardPagerAdapter mCardAdapter;
    private CardFragmentPagerAdapter mFragmentCardAdapter;
    private ShadowTransformer mCardShadowTransformer;
    private ShadowTransformer mFragmentCardShadowTransformer;
    private ViewPager mViewPager;

    private boolean mShowingFragments = false;


    /**
     * Scales by display density, e.g. 16 dp at density 2.0 gives 32.0 px; the result is a float,
     * not rounded.
     */
    public static float dpToPixels(int dp, Context context) {
        return dp * (context.getResources().getDisplayMetrics().density);
    }

    /**
     * The checked state turns scaling on or off in both transformers at once.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean b) {
        mCardShadowTransformer.enableScaling(b);
        mFragmentCardShadowTransformer.enableScaling(b);
    }

    /**
     * Error dialog for a refused lookup; it is cancelable, so back or an outside tap only
     * dismisses it, while OK dismisses it and also finishes this activity.
     */
    private void dialogErrorPreAPI(String message) {

        final Dialog mDialog = new Dialog(this, R.style.CustomDialogTheme);

        mDialog.setContentView(R.layout.dialog_info);
        mDialog.setCancelable(true);

        TextView title = (TextView) mDialog.findViewById(R.id.dialog_info_title);
        TextView text = (TextView) mDialog.findViewById(R.id.dialog_info_text);
        TextView okBTN = (TextView) mDialog.findViewById(R.id.dialog_info_ok);

        title.setText(R.string.error_occurred);
        text.setText(message);

        okBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                finish();
            }
        });
        mDialog.show();
    }
}
