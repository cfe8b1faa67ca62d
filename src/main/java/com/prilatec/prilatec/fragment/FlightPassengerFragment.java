/*
 * Builds one passenger's entry form in a multi-passenger flight booking flow and turns what is
 * typed into a Passenger object. newInstance packs the search bundle, the passenger type and the
 * index within that type. onCreateView then asks FlightHelper for a flag array chosen by trip type
 * and by domestic or international route, and those flags decide which title, birth date, ID card,
 * nationality and passport fields appear. validate reads the same flags back, checks the visible
 * inputs, copies them into the passenger and adds baggage allowance and emergency contact data
 * taken from shared preferences and the fare routes. The host activity must implement
 * PassengerForm, and the two button handlers pass the passenger to it only when validate returns
 * true.
 */
package com.prilatec.prilatec.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.prilatec.prilatec.R;
import com.prilatec.prilatec.activity.user.PassengerWritingGuide;
import com.prilatec.prilatec.helper.FlightHelper;
import com.prilatec.prilatec.helper.SessionManager;
import com.prilatec.prilatec.listener.PassengerForm;
import com.prilatec.prilatec.model.AirlineModel;
import com.prilatec.prilatec.model.AirportModel;
import com.prilatec.prilatec.model.CountryModel;
import com.prilatec.prilatec.model.UserModel;
import com.prilatec.prilatec.object.Airline;
import com.prilatec.prilatec.object.Country;
import com.prilatec.prilatec.object.FareRoute;
import com.prilatec.prilatec.object.Flight;
import com.prilatec.prilatec.object.Passenger;
import com.prilatec.prilatec.util.Utils;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.google.gson.Gson;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.hbb20.CountryCodePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment that shows one passenger page. Its state lives in instance fields shared by
 * onCreateView, the click and selection listeners and validate. rootView, passengerData, passenger
 * and the fare routes are all set in onCreateView, so validate, showKTP, hideKTP and
 * initDefaultTitleStyle may only run once that view has been created.
 */
public class FlightPassengerFragment extends Fragment {

    /**
     * Argument keys: PARAMETER holds the whole search bundle, PASSENGER_TYPE holds "adult",
     * "child" or another value that the code treats as infant, and POSITION holds the zero-based
     * index of the passenger within its own type.
     */
    private static final String PARAMETER = "parameter";
    private static final String PASSENGER_TYPE = "passenger_type";
    private static final String POSITION = "position";
    private static Context context;
    private View rootView;
    /**
     * Created in onCreateView from POSITION and PASSENGER_TYPE. validate and the KTP toggles fill
     * it in, and onSubmit or changePage hand this same object to the listener.
     */
    private Passenger passenger;
    /**
     * Title picked with the capsule buttons or taken from a saved passenger. validate copies it
     * into the passenger only when flag 0 is set, so it defaults to "Mr" for adults and "Mstr"
     * otherwise.
     */
    private String title;
    JSONObject baggage;
    JSONArray baggageGo;
    JSONArray baggagereturn;
    /**
     * Preferences file opened in onCreateView. The return-baggage string and the baggage
     * availability boolean are read from it before validate needs them.
     */
    SharedPreferences sharedpreferences;
    /**
     * Host callback set in onAttach and cleared in onDetach. onSubmit and changePage do nothing
     * while it is null.
     */
    private PassengerForm mListener;
    /**
     * Fare routes parsed from the PARAMETER bundle. returnChoice is assigned only for a roundtrip,
     * so for a one-way trip it stays null, and the emergency contact block in validate checks for
     * that.
     */
    private FareRoute departChoice;
    private FareRoute returnChoice;
    /**
     * Per-field flags from FlightHelper, where a value of 1 shows and collects a field. Index 0 is
     * title, 3 birth date, 4 ID card number, 5 associated adult, 6 gender, 7 nationality, 9
     * passport number, 10 passport issuing country, 11 passport expiry and 12 the ID card type
     * picker.
     */
    private int[] passengerData;
    String phoneNumber;
    CardView emergencyCard;
    private PhoneNumberUtil phoneNumberUtil;
    Phonenumber.PhoneNumber phoneNumberData;
    CountryCodePicker countryCodePicker;
    /**
     * Fare routes parsed again, but from the host activity's intent rather than from the fragment
     * arguments. They drive the baggage segment titles in onCreateView and the allowance loop in
     * validate.
     */
    FareRoute fareDepart;
    FareRoute fareReturn;
    JSONObject depart;
    /**
     * Which branch of the ID card type picker is active. It starts true, showKTP sets it to true
     * and hideKTP sets it to false. validate uses it to choose between the 16-character ID card
     * check and the passport-style expiry branch.
     */
    boolean isKTP = true;

    /**
     * Return-baggage flag read as a string in onCreateView. validate compares it with "true".
     */
    String isReturnAvaiable;
    String isDepartAvaiable;
    /**
     * Baggage availability flag read in onCreateView with a default of false. When it is true,
     * validate writes the free baggage allowance into the passenger.
     */
    private Boolean isAvaiable;

    /**
     * Spinner offering "KTP" and "Passport". Both setCardType and the adult branch of onCreateView
     * assign it.
     */
    Spinner optionPicker;

    public FlightPassengerFragment() {
        // Required empty public constructor
    }

    /**
     * Turns a running passenger order into an index within the passenger's type. With 2 adults and
     * 1 child, order 2 as a child becomes 2 - 2 = 0, and order 3 as an infant becomes 3 - 2 - 1 =
     * 0. The associated-adult spinner later uses this index as its default selection.
     */
    public static FlightPassengerFragment newInstance(Context param, Bundle parameter, String passengerType, int order) {
        FlightPassengerFragment fragment = new FlightPassengerFragment();
        Bundle args = new Bundle();
        args.putBundle(PARAMETER, parameter);
        args.putString(PASSENGER_TYPE, passengerType);
        // An adult keeps its order unchanged. A child subtracts the adult count. Any other type
        // subtracts both the adult and the child counts.
        if (!passengerType.equals("adult")) {
            if (passengerType.equals("child")) {
                order -= parameter.getInt("adult");
            } else {
                order -= parameter.getInt("adult");
                order -= parameter.getInt("child");
            }
        }
        args.putInt(POSITION, order);
        fragment.setArguments(args);
        // The context is held in a static field, so every instance shares it and the last
        // newInstance call wins. The adapters built in onCreateView use it; onAttach sets it again
        // for a page the system recreates without newInstance.
        context = param;
        return fragment;
    }

    /**
     * Inflates the form, picks the field flags for this route and passenger type, shows or hides
     * each field group by those flags, wires the title, baggage, ID type and button listeners, and
     * reads the two baggage flags from preferences. Every later method relies on the rootView,
     * passenger and passengerData set up here.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_flight_passenger, container, false);
        sharedpreferences = getActivity().getSharedPreferences("prilatec-key", Context.MODE_PRIVATE);

        // Stored as a string, not a boolean. It is null when the key is absent.
        isReturnAvaiable = sharedpreferences.getString("isReturnAvaiable",null);
        emergencyCard = (CardView) rootView.findViewById(R.id.emergencyCard);
        // Hidden by default. The flag 3 block below makes it visible only when an "AIR" fare
        // applies.
        emergencyCard.setVisibility(View.GONE);

       // The passenger starts with only its index within its type and its type; validate fills
       // every other value.
       passenger = new Passenger(getArguments().getInt(POSITION), getArguments().getString(PASSENGER_TYPE));

        RelativeLayout guide = (RelativeLayout) rootView.findViewById(R.id.panduan);
        guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent panduan = new Intent(getActivity(), PassengerWritingGuide.class);
                startActivity(panduan);
            }
        });

        // The choice strings are Gson JSON of FareRoute. return_choice is read only when the
        // "type" entry equals "roundtrip".
        Gson gson = new Gson();
        departChoice = gson.fromJson(getArguments().getBundle("parameter").getString("depart_choice"), FareRoute.class);
        // Four FlightHelper variants supply passengerData. The roundtrip variants take both
        // airline codes, the one-way variants take only the depart code, and all of them take the
        // passenger type.
        if (getArguments().getBundle("parameter").getString("type").equals("roundtrip")) {
            returnChoice = gson.fromJson(getArguments().getBundle("parameter").getString("return_choice"), FareRoute.class);
            if (getArguments().getBundle("parameter").getBoolean("is_international")) {
                passengerData = FlightHelper.getInternationalRoundtripPassengerData(departChoice.getAirlineCode(), returnChoice.getAirlineCode(), getArguments().getString("passenger_type"));
            } else {
                passengerData = FlightHelper.getDomesticRoundtripPassengerData(departChoice.getAirlineCode(), returnChoice.getAirlineCode(), getArguments().getString("passenger_type"));
            }
        } else {
            if (getArguments().getBundle("parameter").getBoolean("is_international")) {
                passengerData = FlightHelper.getInternationalOnewayPassengerData(departChoice.getAirlineCode(), getArguments().getString("passenger_type"));
            } else {
                passengerData = FlightHelper.getDomesticOnewayPassengerData(departChoice.getAirlineCode(), getArguments().getString("passenger_type"));
            }
        }

        // Adults see Mr, Ms and Mrs. Children and infants see Mstr and Miss. The title field keeps
        // its default value until one of the capsules is tapped.
        if (passengerData[0] == 1) {
            rootView.findViewById(R.id.titleLayout).setVisibility(View.VISIBLE);
            if (getArguments().getString("passenger_type").equals("adult")) {
                title = "Mr";
                rootView.findViewById(R.id.mrLayout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.msLayout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.mrsLayout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.mstrLayout).setVisibility(View.GONE);
                rootView.findViewById(R.id.missLayout).setVisibility(View.GONE);
            } else {
                title = "Mstr";
                rootView.findViewById(R.id.mrLayout).setVisibility(View.GONE);
                rootView.findViewById(R.id.msLayout).setVisibility(View.GONE);
                rootView.findViewById(R.id.mrsLayout).setVisibility(View.GONE);
                rootView.findViewById(R.id.mstrLayout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.missLayout).setVisibility(View.VISIBLE);
            }
        } else {
            rootView.findViewById(R.id.titleLayout).setVisibility(View.GONE);
        }

        // Each title capsule first resets all five capsules to the plain style, then highlights
        // itself, stores its title and sets the gender radio buttons. Mr and Mstr check Male,
        // while Ms, Mrs and Miss check Female. The gender group is hidden, so these taps are what
        // give it a checked button for validate.
        rootView.findViewById(R.id.mrLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initDefaultTitleStyle();
                rootView.findViewById(R.id.mrLayout).setBackgroundResource(R.drawable.bg_capsule_active);
                ((TextView) rootView.findViewById(R.id.mrTextView)).setTextColor(getResources().getColor(R.color.colorPrimary));
                title = "Mr";
                ((RadioButton) rootView.findViewById(R.id.radioButtonMale)).setChecked(true);
                ((RadioButton) rootView.findViewById(R.id.radioButtonFemale)).setChecked(false);
            }
        });

        rootView.findViewById(R.id.msLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initDefaultTitleStyle();
                rootView.findViewById(R.id.msLayout).setBackgroundResource(R.drawable.bg_capsule_active);
                ((TextView) rootView.findViewById(R.id.msTextView)).setTextColor(getResources().getColor(R.color.colorPrimary));
                title = "Ms";
                ((RadioButton) rootView.findViewById(R.id.radioButtonMale)).setChecked(false);
                ((RadioButton) rootView.findViewById(R.id.radioButtonFemale)).setChecked(true);
            }
        });

        rootView.findViewById(R.id.mrsLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initDefaultTitleStyle();
                rootView.findViewById(R.id.mrsLayout).setBackgroundResource(R.drawable.bg_capsule_active);
                ((TextView) rootView.findViewById(R.id.mrsTextView)).setTextColor(getResources().getColor(R.color.colorPrimary));
                title = "Mrs";
                ((RadioButton) rootView.findViewById(R.id.radioButtonMale)).setChecked(false);
                ((RadioButton) rootView.findViewById(R.id.radioButtonFemale)).setChecked(true);
            }
        });

        rootView.findViewById(R.id.mstrLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initDefaultTitleStyle();
                rootView.findViewById(R.id.mstrLayout).setBackgroundResource(R.drawable.bg_capsule_active);
                ((TextView) rootView.findViewById(R.id.mstrTextView)).setTextColor(getResources().getColor(R.color.colorPrimary));
                title = "Mstr";
                ((RadioButton) rootView.findViewById(R.id.radioButtonMale)).setChecked(true);
                ((RadioButton) rootView.findViewById(R.id.radioButtonFemale)).setChecked(false);
            }
        });

        rootView.findViewById(R.id.missLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initDefaultTitleStyle();
                rootView.findViewById(R.id.missLayout).setBackgroundResource(R.drawable.bg_capsule_active);
                ((TextView) rootView.findViewById(R.id.missTextView)).setTextColor(getResources().getColor(R.color.colorPrimary));
                title = "Miss";
                ((RadioButton) rootView.findViewById(R.id.radioButtonMale)).setChecked(false);
                ((RadioButton) rootView.findViewById(R.id.radioButtonFemale)).setChecked(true);
            }
        });

        // Tapping the baggage terms row opens or closes the expandable panel.
        final ExpandableRelativeLayout expandableLayout = (ExpandableRelativeLayout) rootView.findViewById(R.id.expandableLayout);
        rootView.findViewById(R.id.baggageTemrs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expandableLayout.toggle();
            }
        });

        // The adapters use the static context field, which newInstance or onAttach must have set
        // before the view is created.
        ArrayAdapter<String> spinnerDayArrayAdapter = new ArrayAdapter<>(context,
                R.layout.my_spinner_item, FlightHelper.getDay());
        spinnerDayArrayAdapter.setDropDownViewResource(R.layout.my_spinner_dropdown_item);
        ArrayAdapter<String> spinnerMonthArrayAdapter = new ArrayAdapter<>(context,
                R.layout.my_spinner_item, FlightHelper.getMonth(context));
        spinnerMonthArrayAdapter.setDropDownViewResource(R.layout.my_spinner_dropdown_item);
        ArrayAdapter<String> spinnerYearArrayAdapter;
        // The year-of-birth range depends on type. Any type other than "adult" or "child" gets the
        // infant list.
        if (getArguments().getString("passenger_type").equals("adult")) {
            spinnerYearArrayAdapter = new ArrayAdapter<>(context,
                    R.layout.my_spinner_item, FlightHelper.getAdultYearOfBirth());
        } else if (getArguments().getString("passenger_type").equals("child")) {
            spinnerYearArrayAdapter = new ArrayAdapter<>(context,
                    R.layout.my_spinner_item, FlightHelper.getChildYearOfBirth());
        } else {
            spinnerYearArrayAdapter = new ArrayAdapter<>(context,
                    R.layout.my_spinner_item, FlightHelper.getInfantYearOfBirth());
        }
        spinnerYearArrayAdapter.setDropDownViewResource(R.layout.my_spinner_dropdown_item);
        // Nationality entries are country names from CountryModel. validate maps the selected name
        // back to a country code with getCountryByName.
        ArrayAdapter<String> spinnerCountryArrayAdapter = new ArrayAdapter<>(context,
                R.layout.my_spinner_item, FlightHelper.getNationality(new CountryModel(context).getAllCountries()));
        spinnerCountryArrayAdapter.setDropDownViewResource(R.layout.my_spinner_dropdown_item);


        //Adapter array untuk baggage
        List<String> options = new ArrayList<String>();
        // Fixed weight and price labels shared by the six choosebaggage spinners set below.
        // Nothing in this file reads their selection.
        options.add("0 Kg - 0");
        options.add("5 Kg - Rp 70,000");
        options.add("10 Kg - Rp 140,000");
        options.add("15 Kg - Rp 210,000");
        options.add("20 Kg - Rp 280,000");
        options.add("25 Kg - Rp 350,000");
        options.add("30 Kg - Rp 420,000");
        ArrayAdapter<String> spinnerbaggageArrayAdapter = new ArrayAdapter<String>(context,
                R.layout.my_spinner_item,options);
        spinnerCountryArrayAdapter.setDropDownViewResource(R.layout.my_spinner_dropdown_item);


        // Passport expiry years. The same adapter also feeds the ID card expiry year spinner in
        // the LIO branch.
        ArrayAdapter<String> spinnerPassportExpiryYearArrayAdapter = new ArrayAdapter<>(context,
                R.layout.my_spinner_item, FlightHelper.getPassportExpiryYear());
        spinnerPassportExpiryYearArrayAdapter.setDropDownViewResource(R.layout.my_spinner_dropdown_item);

        // One entry per adult, for example "Adult 1" and "Adult 2" when the adult count is 2,
        // built from the adult string resource. The associated-adult spinner uses this list, and
        // validate stores the selected position plus one.
        String[] adultName = new String[getArguments().getBundle("parameter").getInt("adult")];
        for (int i = 1; i <= getArguments().getBundle("parameter").getInt("adult"); i++) {
            adultName[i - 1] = getResources().getString(R.string.adult) + " " + i;
        }
        ArrayAdapter<String> spinnerAdultArrayAdapter = new ArrayAdapter<>(context,
                R.layout.my_spinner_item, adultName);
        spinnerAdultArrayAdapter.setDropDownViewResource(R.layout.my_spinner_dropdown_item);

        // Only a logged-in user filling an adult page gets autocomplete from the saved passengers
        // held by UserModel. Picking a name prefills the title, gender, birth date, nationality
        // and, when present, the passport fields.
        if (new SessionManager(context).isLoggedIn() && getArguments().getString("passenger_type").equals("adult")) {
            final UserModel userModel = new UserModel(context);
            ArrayList<Passenger> passengerList = userModel.getPassenger();
            ArrayList<String> passengerName = new ArrayList<>();
            for (int i = 0; i < passengerList.size(); i++) {
                passengerName.add(passengerList.get(i).getName());
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.my_autocomplete_item, passengerName);
            @SuppressLint("CutPasteId") final AutoCompleteTextView nameEditText = (AutoCompleteTextView) rootView.findViewById(R.id.nameEditText);
            nameEditText.setAdapter(adapter);
            nameEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The saved record is found again by the full text in the field, not by the
                    // clicked index.
                    Passenger passenger = userModel.getPassengerByName(nameEditText.getText().toString());
                    title = passenger.getTitle();
                    initDefaultTitleStyle();
                    // View ids are built from the saved title. "Mr" becomes "mrLayout" and
                    // "mrTextView", so a saved title must match one of the five capsule ids once
                    // lower-cased.
                    rootView.findViewById(getResources().getIdentifier(passenger.getTitle().toLowerCase() + "Layout", "id", context.getPackageName())).setBackgroundResource(R.drawable.bg_capsule_active);
                    ((TextView) rootView.findViewById(getResources().getIdentifier(passenger.getTitle().toLowerCase() + "TextView", "id", context.getPackageName())))
                            .setTextColor(getResources().getColor(R.color.colorPrimary));
                    // Only "Mr" checks Male. Every other saved title checks Female.
                    if (passenger.getTitle().equals("Mr")) {
                        ((RadioButton) rootView.findViewById(R.id.radioButtonMale)).setChecked(true);
                        ((RadioButton) rootView.findViewById(R.id.radioButtonFemale)).setChecked(false);
                    } else {
                        ((RadioButton) rootView.findViewById(R.id.radioButtonMale)).setChecked(false);
                        ((RadioButton) rootView.findViewById(R.id.radioButtonFemale)).setChecked(true);
                    }
                    // Saved dates are read as yyyy-MM-dd by position. For "1990-07-15", characters
                    // 8 to 10 give day "15", characters 5 to 7 give month 7 and so spinner
                    // position 6, and characters 0 to 4 give year "1990".
                    int spinnerDayPosition = spinnerDayArrayAdapter.getPosition(passenger.getBirthDate().substring(8, 10));
                    ((Spinner) rootView.findViewById(R.id.spinnerBirthDay)).setSelection(spinnerDayPosition);
                    ((Spinner) rootView.findViewById(R.id.spinnerBirthMonth)).setSelection(Integer.parseInt(passenger.getBirthDate().substring(5, 7)) - 1);
                    // A fresh adapter over the same adult year list is built only to look up the
                    // year's position.
                    ArrayAdapter<String> spinnerBirthYearArrayAdapter = new ArrayAdapter<>(context,
                            R.layout.my_spinner_item, FlightHelper.getAdultYearOfBirth());
                    int spinnerBirthYearPosition = spinnerBirthYearArrayAdapter.getPosition(passenger.getBirthDate().substring(0, 4));
                    ((Spinner) rootView.findViewById(R.id.spinnerBirthYear)).setSelection(spinnerBirthYearPosition);
                    // Saved nationality and issuing country are country codes. They are turned
                    // into names because the spinners list names.
                    CountryModel countryModel = new CountryModel(context);
                    Country country = countryModel.getCountryByCode(passenger.getNationality());
                    int spinnerNationalityPosition = spinnerCountryArrayAdapter.getPosition(country.getCountry());
                    ((Spinner) rootView.findViewById(R.id.spinnerNationality)).setSelection(spinnerNationalityPosition);
                    // Passport fields are filled only when the saved passport number is not empty.
                    if (!passenger.getPassportNumber().equals("")) {
                        ((EditText) rootView.findViewById(R.id.passportNumberEditText)).setText(passenger.getPassportNumber().toUpperCase());
                        int spinnerPassportExpiryDayPosition = spinnerDayArrayAdapter.getPosition(passenger.getPassportExpiryDate().substring(8, 10));
                        ((Spinner) rootView.findViewById(R.id.spinnerPassportExpiryDay)).setSelection(spinnerPassportExpiryDayPosition);
                        ((Spinner) rootView.findViewById(R.id.spinnerPassportExpiryMonth)).setSelection(Integer.parseInt(passenger.getPassportExpiryDate().substring(5, 7)) - 1);
                        int spinnerPassportExpiryYearPosition = spinnerPassportExpiryYearArrayAdapter.getPosition(passenger.getPassportExpiryDate().substring(0, 4));
                        ((Spinner) rootView.findViewById(R.id.spinnerPassportExpiryYear)).setSelection(spinnerPassportExpiryYearPosition);
                        Country country1 = countryModel.getCountryByCode(passenger.getPassportIssuingCountry());
                        int spinnerPassportIssuingCountryPosition = spinnerCountryArrayAdapter.getPosition(country1.getCountry());
                        ((Spinner) rootView.findViewById(R.id.spinnerPassportIssuingCountry)).setSelection(spinnerPassportIssuingCountryPosition);
                    }
                }
            });
        }

        // Decides whether the birth date row is shown and whether the entered date is kept.
        // Emergency contact comes first, for the first adult on an "AIR" depart fare or for any
        // adult on an "AIR" return fare. The CIT/CTC branches after it set the print flag on every
        // path, so they decide its final value.
        if (passengerData[3] == 1) {
            if (getArguments().getString("passenger_type").equals("adult")) {
                //maskapai AIR menampilkan kartu kontak emergency
                if (departChoice.getAirlineCode().equals("AIR") && getArguments().getInt(POSITION) == 0) {
                    emergencyCard.setVisibility(View.VISIBLE);
                    passenger.setPrintBirthDate(false);
                }
                // In a roundtrip, birth date is hidden when both legs are "CIT" or both are "CTC".
                // It is re-checked with one-way flags when the legs mix CIT and CTC, and shown in
                // all other cases.
                if (getArguments().getBundle("parameter").getString("type").equals("roundtrip")) {
                    if (returnChoice.getAirlineCode().equals("AIR")) {
                        emergencyCard.setVisibility(View.VISIBLE);
                        passenger.setPrintBirthDate(false);
                    }
                    if ((departChoice.getAirlineCode().equals("CIT") && returnChoice.getAirlineCode().equals("CIT"))
                            || (departChoice.getAirlineCode().equals("CTC") && returnChoice.getAirlineCode().equals("CTC"))) {
                        rootView.findViewById(R.id.birthDateTextView).setVisibility(View.GONE);
                        rootView.findViewById(R.id.birthDateLayout).setVisibility(View.GONE);
                        passenger.setPrintBirthDate(false);
                    } else if ((departChoice.getAirlineCode().equals("CIT") || returnChoice.getAirlineCode().equals("CIT"))
                            && (departChoice.getAirlineCode().equals("CTC") || returnChoice.getAirlineCode().equals("CTC"))) {
                        // For mixed CIT and CTC legs, the one-way flag set of the chosen fare
                        // route decides visibility through its index 3.
                        boolean isInternational = getArguments().getBundle("parameter").getBoolean("is_international");
                        int[] tempData;
                        FareRoute fareRoute = departChoice;
                        if (departChoice.getAirlineCode().equals("CIT") && departChoice.getAirlineCode().equals("CTC")) {
                            fareRoute = returnChoice;
                        }
                        if (isInternational) {
                            tempData = FlightHelper.getInternationalOnewayPassengerData(fareRoute.getAirlineCode(), getArguments().getString("passenger_type"));
                        } else {
                            tempData = FlightHelper.getDomesticOnewayPassengerData(fareRoute.getAirlineCode(), getArguments().getString("passenger_type"));
                        }
                        if (tempData[3] == 1) {
                            rootView.findViewById(R.id.birthDateTextView).setVisibility(View.VISIBLE);
                            rootView.findViewById(R.id.birthDateLayout).setVisibility(View.VISIBLE);
                            passenger.setPrintBirthDate(true);
                        } else {
                            rootView.findViewById(R.id.birthDateTextView).setVisibility(View.GONE);
                            rootView.findViewById(R.id.birthDateLayout).setVisibility(View.GONE);
                            passenger.setPrintBirthDate(false);
                        }
                    } else {
                        rootView.findViewById(R.id.birthDateTextView).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.birthDateLayout).setVisibility(View.VISIBLE);
                        passenger.setPrintBirthDate(true);
                    }
                } else {
                    // In a one-way trip, birth date is hidden for a "CIT" or "CTC" depart fare and
                    // shown otherwise.
                    if (departChoice.getAirlineCode().equals("CIT") || departChoice.getAirlineCode().equals("CTC")) {
                        rootView.findViewById(R.id.birthDateTextView).setVisibility(View.GONE);
                        rootView.findViewById(R.id.birthDateLayout).setVisibility(View.GONE);
                        passenger.setPrintBirthDate(false);
                    } else {
                        rootView.findViewById(R.id.birthDateTextView).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.birthDateLayout).setVisibility(View.VISIBLE);
                        passenger.setPrintBirthDate(true);
                    }
                }
            } else {
                // Children and infants always show birth date when flag 3 is set.
                rootView.findViewById(R.id.birthDateTextView).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.birthDateLayout).setVisibility(View.VISIBLE);
                passenger.setPrintBirthDate(true);
            }
        } else {
            rootView.findViewById(R.id.birthDateTextView).setVisibility(View.GONE);
            rootView.findViewById(R.id.birthDateLayout).setVisibility(View.GONE);
            passenger.setPrintBirthDate(false);
        }
        // Flags 4, 5, 7, 9, 10 and 11 each toggle a label and its input layout together. validate
        // reads the same indices to decide which inputs to check.
        if (passengerData[4] == 1) {
            rootView.findViewById(R.id.idCardNumTextView).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.idCardNumLayout).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.idCardNumTextView).setVisibility(View.GONE);
            rootView.findViewById(R.id.idCardNumLayout).setVisibility(View.GONE);
        }
        if (passengerData[5] == 1) {
            rootView.findViewById(R.id.assocTextView).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.assocLayout).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.assocTextView).setVisibility(View.GONE);
            rootView.findViewById(R.id.assocLayout).setVisibility(View.GONE);
        }
        // Gender is never shown. Flag 6 still makes validate read the radio group, which the title
        // taps keep set.
        rootView.findViewById(R.id.genderTextView).setVisibility(View.GONE);
        rootView.findViewById(R.id.genderRadioGroup).setVisibility(View.GONE);
        if (passengerData[7] == 1) {
            rootView.findViewById(R.id.nationalityTextView).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.nationalityLayout).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.nationalityTextView).setVisibility(View.GONE);
            rootView.findViewById(R.id.nationalityLayout).setVisibility(View.GONE);
        }
        if (passengerData[9] == 1) {
            rootView.findViewById(R.id.passportNumberTextView).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.passportNumberLayout).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.passportNumberTextView).setVisibility(View.GONE);
            rootView.findViewById(R.id.passportNumberLayout).setVisibility(View.GONE);
        }
        if (passengerData[10] == 1) {
            rootView.findViewById(R.id.passportIssuingCountryTextView).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.passportIssuingCountryLayout).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.passportIssuingCountryTextView).setVisibility(View.GONE);
            rootView.findViewById(R.id.passportIssuingCountryLayout).setVisibility(View.GONE);
        }
        if (passengerData[11] == 1) {
            rootView.findViewById(R.id.passportExpiryDateTextView).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.passportExpiryDateLayout).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.passportExpiryDateTextView).setVisibility(View.GONE);
            rootView.findViewById(R.id.passportExpiryDateLayout).setVisibility(View.GONE);

        }

        // Flag 12 enables the KTP/Passport picker through setCardType. Both the picker and the ID
        // card expiry layout start visible.
        if (passengerData[12] == 1) {
            setCardType();
            rootView.findViewById(R.id.idCardExpiryDateLayout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.optionCardLayout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.idCardLayout).setVisibility(View.VISIBLE);

            if (getArguments().getString("passenger_type").equals("adult")) {
                // For the first adult on an "LIO" depart fare, this repeats the picker, listener
                // and ID expiry adapters that setCardType has just installed, replacing them with
                // equivalent ones.
                if (departChoice.getAirlineCode().equals("LIO") && getArguments().getInt(POSITION) == 0) {

                    optionPicker = (Spinner) rootView.findViewById(R.id.optionCardPicker);
                    rootView.findViewById(R.id.optionCardLayout).setVisibility(View.VISIBLE);

                    optionPicker.setVisibility(View.VISIBLE);

                    List<String> spinnerArray =  new ArrayList<String>();

                    spinnerArray.add("KTP");
                    spinnerArray.add("Passport");

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.my_spinner_item, spinnerArray);
                    optionPicker.setAdapter(adapter);
                    TextView cardTitleTxt = (TextView)rootView.findViewById(R.id.idCardNumEditText);

                    optionPicker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                            String selectedItem = optionPicker.getSelectedItem().toString();
                            if (selectedItem.equals("KTP")){
                                showKTP();
                            }else {
                                hideKTP();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> arg0) {

                        }
                    });

                    ArrayAdapter<String> spinnerDayIDArrayAdapter = new ArrayAdapter<>(context,
                            R.layout.my_spinner_item, FlightHelper.getDay());
                    spinnerDayArrayAdapter.setDropDownViewResource(R.layout.my_spinner_dropdown_item);
                    ((Spinner) rootView.findViewById(R.id.spinnerDayID)).setAdapter(spinnerDayIDArrayAdapter);
                    ((Spinner) rootView.findViewById(R.id.spinnerDayIDMonth)).setAdapter(spinnerMonthArrayAdapter);
                    ((Spinner) rootView.findViewById(R.id.spinnerDayIDYear)).setAdapter(spinnerPassportExpiryYearArrayAdapter);
                    rootView.findViewById(R.id.idCardExpiryDateLayout).setVisibility(View.VISIBLE);

                }
            }
        } else {
            rootView.findViewById(R.id.idCardExpiryDateLayout).setVisibility(View.GONE);
            rootView.findViewById(R.id.optionCardLayout).setVisibility(View.GONE);
            rootView.findViewById(R.id.idCardLayout).setVisibility(View.GONE);
        }

        ((Spinner) rootView.findViewById(R.id.spinnerBirthDay)).setAdapter(spinnerDayArrayAdapter);
        ((Spinner) rootView.findViewById(R.id.spinnerBirthMonth)).setAdapter(spinnerMonthArrayAdapter);
        ((Spinner) rootView.findViewById(R.id.spinnerBirthYear)).setAdapter(spinnerYearArrayAdapter);
        ((Spinner) rootView.findViewById(R.id.spinnerNationality)).setAdapter(spinnerCountryArrayAdapter);
        ((Spinner) rootView.findViewById(R.id.choosebaggage0)).setAdapter(spinnerbaggageArrayAdapter);
        ((Spinner) rootView.findViewById(R.id.choosebaggage1)).setAdapter(spinnerbaggageArrayAdapter);
        ((Spinner) rootView.findViewById(R.id.choosebaggage2)).setAdapter(spinnerbaggageArrayAdapter);
        ((Spinner) rootView.findViewById(R.id.choosebaggage3)).setAdapter(spinnerbaggageArrayAdapter);
        ((Spinner) rootView.findViewById(R.id.choosebaggage4)).setAdapter(spinnerbaggageArrayAdapter);
        ((Spinner) rootView.findViewById(R.id.choosebaggage5)).setAdapter(spinnerbaggageArrayAdapter);

        // The activity intent's bundle is used here instead of the fragment's PARAMETER argument.
        Bundle bundle = getActivity().getIntent().getBundleExtra("parameter");
        fareDepart = gson.fromJson(bundle.getString("depart_choice"), FareRoute.class);
        fareReturn = gson.fromJson(bundle.getString("return_choice"), FareRoute.class);

        // Six baggage slots exist, numbered 0 to 5. The loop runs at least to 5 so that empty
        // slots can be hidden, and indices past 5 match no branch. Slot 0 reads segment 0
        // directly, so the depart fare must have at least one flight.
        for (int i = 0; i < fareDepart.getFlight().size() || i <= 5 ; i++) {
            if (i == 0) {
                Flight flight = fareDepart.getFlight().get(i);
                ((TextView) rootView.findViewById(getResources().getIdentifier("baggageTitle" + i, "id", getActivity().getPackageName()))).setText("Bagasi " + flight.getDepartPort() + " > " + flight.getArrivePort() + " " + flight.getFlightNumber());
                ImageView logo = rootView.findViewById(rootView.getResources().getIdentifier("flightLogo" + i, "id", rootView.getContext().getPackageName()));
                // The logo drawable is "ic_air_" plus a lower-case code. It uses "AIR" when the
                // airline code is "AIR", otherwise the flight code, so a flight code "XY" loads
                // ic_air_xy.
                String kode = flight.getAirlineCode().equals("AIR") ? "AIR" : flight.getFlightCode();
                logo.setImageResource(rootView.getResources().getIdentifier("ic_air_" + kode.toLowerCase(), "drawable", rootView.getContext().getPackageName()));


            } else if (i > 0 && i <= 5 && i < fareDepart.getFlight().size() ) {
                Flight flight = fareDepart.getFlight().get(i);
                ((TextView) rootView.findViewById(getResources().getIdentifier("baggageTitle" + i, "id", getActivity().getPackageName()))).setText("Bagasi " + flight.getDepartPort() + " > " + flight.getArrivePort() + " " + flight.getFlightNumber());
                ImageView logo = rootView.findViewById(rootView.getResources().getIdentifier("flightLogo" + i, "id", rootView.getContext().getPackageName()));
                String kode = flight.getAirlineCode().equals("AIR") ? "AIR" : flight.getFlightCode();
                logo.setImageResource(rootView.getResources().getIdentifier("ic_air_" + kode.toLowerCase(), "drawable", rootView.getContext().getPackageName()));
            } else if (i > 0 && i <= 5 && i >= fareDepart.getFlight().size()) {
                // With 2 depart segments, the containers baggage2 to baggage5 are hidden.
                rootView.findViewById(getResources().getIdentifier("baggage" + i, "id", getActivity().getPackageName())).setVisibility(View.GONE);
            }
        }

        ((Spinner) rootView.findViewById(R.id.spinnerPassportExpiryDay)).setAdapter(spinnerDayArrayAdapter);
        ((Spinner) rootView.findViewById(R.id.spinnerPassportExpiryMonth)).setAdapter(spinnerMonthArrayAdapter);
        ((Spinner) rootView.findViewById(R.id.spinnerPassportExpiryYear)).setAdapter(spinnerPassportExpiryYearArrayAdapter);
        ((Spinner) rootView.findViewById(R.id.spinnerPassportIssuingCountry)).setAdapter(spinnerCountryArrayAdapter);
        ((Spinner) rootView.findViewById(R.id.spinnerAssoc)).setAdapter(spinnerAdultArrayAdapter);
        ((Spinner) rootView.findViewById(R.id.spinnerAssoc)).setSelection(getArguments().getInt(POSITION));

        // Both the next and the submit buttons run validate and call onSubmit only if it returns
        // true.
        rootView.findViewById(R.id.nextButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validate()) {
                    onSubmit();
                }
            }
        });


        rootView.findViewById(R.id.submitButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validate()) {
                    onSubmit();
                }
            }
        });

        // A depart airline code containing "CTS" relabels the ID card heading with the KTP text.
        if (departChoice.getAirlineCode().contains("CTS")) {
            TextView cardTitleTxt = (TextView)rootView.findViewById(R.id.idCardNumTextView);
            cardTitleTxt.setText(getResources().getString(R.string.id_card_number_ktp));
        }

        // Read here rather than in validate. A preference change after the page was built is
        // therefore not seen.
        isAvaiable = sharedpreferences.getBoolean("isAvaiable", false);

        sharedpreferences.getString("baggageDepart", null);

        SharedPreferences.Editor editor = sharedpreferences.edit();

        return rootView;
    }

    /**
     * Installs the KTP/Passport picker and the ID card expiry date spinners with their own day,
     * month and passport-year adapters. The first entry, "KTP", is the default selection, so the
     * page starts in the ID card mode.
     */
    void setCardType(){
        ArrayAdapter<String> spinnerDayArrayAdapter = new ArrayAdapter<>(context,
                R.layout.my_spinner_item, FlightHelper.getDay());
        spinnerDayArrayAdapter.setDropDownViewResource(R.layout.my_spinner_dropdown_item);
        ArrayAdapter<String> spinnerMonthArrayAdapter = new ArrayAdapter<>(context,
                R.layout.my_spinner_item, FlightHelper.getMonth(context));
        spinnerMonthArrayAdapter.setDropDownViewResource(R.layout.my_spinner_dropdown_item);
        ArrayAdapter<String> spinnerPassportExpiryYearArrayAdapter = new ArrayAdapter<>(context,
                R.layout.my_spinner_item, FlightHelper.getPassportExpiryYear());
        spinnerPassportExpiryYearArrayAdapter.setDropDownViewResource(R.layout.my_spinner_dropdown_item);

        optionPicker = (Spinner) rootView.findViewById(R.id.optionCardPicker);
        rootView.findViewById(R.id.optionCardLayout).setVisibility(View.VISIBLE);

        optionPicker.setVisibility(View.VISIBLE);

        List<String> spinnerArray = new ArrayList<>();

        spinnerArray.add("KTP");
        spinnerArray.add("Passport");

        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.my_spinner_item, spinnerArray);
        optionPicker.setAdapter(adapter);
        TextView cardTitleTxt = (TextView)rootView.findViewById(R.id.idCardNumEditText);

        optionPicker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                String selectedItem = optionPicker.getSelectedItem().toString();
                if (selectedItem.equals("KTP")) {
                    showKTP();
                } else {
                    hideKTP();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // ID card expiry uses the same day, month and year lists as passport expiry. validate
        // reads these three spinners only when isKTP is false.
        ArrayAdapter<String> spinnerDayArrayAdapter2 = new ArrayAdapter<>(context,
                R.layout.my_spinner_item, FlightHelper.getDay());
        spinnerDayArrayAdapter.setDropDownViewResource(R.layout.my_spinner_dropdown_item);
        ((Spinner) rootView.findViewById(R.id.spinnerDayID)).setAdapter(spinnerDayArrayAdapter2);
        ((Spinner) rootView.findViewById(R.id.spinnerDayIDMonth)).setAdapter(spinnerMonthArrayAdapter);
        ((Spinner) rootView.findViewById(R.id.spinnerDayIDYear)).setAdapter(spinnerPassportExpiryYearArrayAdapter);
        rootView.findViewById(R.id.idCardExpiryDateLayout).setVisibility(View.VISIBLE);

    }

    /**
     * Switches the form to ID card mode. It shows the ID number field, hides the expiry and
     * passport fields, and clears the passport number and ID expiry held in the passenger. Card
     * type becomes "A".
     */
    public void showKTP(){
            isKTP = true;
            rootView.findViewById(R.id.idCardNumTextView).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.idCardNumLayout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.cardTitleTxt).setVisibility(View.GONE);
            rootView.findViewById(R.id.idCardExpiryDateLayout).setVisibility(View.GONE);
            rootView.findViewById(R.id.passportNumberLayout).setVisibility(View.GONE);
            rootView.findViewById(R.id.idCardLayout).setVisibility(View.GONE);
            rootView.findViewById(R.id.passportNumberTextView).setVisibility(View.GONE);
            rootView.findViewById(R.id.passportNumberLayout).setVisibility(View.GONE);
            rootView.findViewById(R.id.passportNumberEditText).setVisibility(View.GONE);
            rootView.findViewById(R.id.passportIssuingCountryTextView).setVisibility(View.GONE);
            rootView.findViewById(R.id.passportIssuingCountryLayout).setVisibility(View.GONE);
            rootView.findViewById(R.id.spinnerPassportIssuingCountry).setVisibility(View.GONE);
            
            // Clearing here means a passport typed before switching is not kept unless flag 9
            // makes validate read the passport field again.
            passenger.setId_card_expiry(null);
            passenger.setPassportNumber(null);
            passenger.setId_card_type("A");
    }

    /**
     * Switches the form to passport mode. It hides the ID number field and shows the expiry,
     * passport number and issuing country fields. It clears the stored ID number and the ID number
     * text, and sets card type "P".
     */
    public void hideKTP(){

            isKTP = false;
            rootView.findViewById(R.id.idCardNumTextView).setVisibility(View.GONE);
            rootView.findViewById(R.id.idCardNumLayout).setVisibility(View.GONE);
            rootView.findViewById(R.id.idCardLayout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.cardTitleTxt).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.idCardExpiryDateLayout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.passportNumberTextView).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.passportNumberEditText).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.passportNumberLayout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.passportIssuingCountryTextView).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.passportIssuingCountryLayout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.spinnerPassportIssuingCountry).setVisibility(View.VISIBLE);
            
            passenger.setIDCardNumber(null);
            TextView passport = rootView.findViewById(R.id.idCardNumEditText);
            passport.setText(null);
            passenger.setId_card_type("P");
    }

    /**
     * Resets all five title capsules to no background and grey text. Every title selection calls
     * this first, so that only one capsule looks active.
     */
    private void initDefaultTitleStyle() {
        rootView.findViewById(R.id.mrLayout).setBackgroundResource(0);
        rootView.findViewById(R.id.msLayout).setBackgroundResource(0);
        rootView.findViewById(R.id.mrsLayout).setBackgroundResource(0);
        rootView.findViewById(R.id.mstrLayout).setBackgroundResource(0);
        rootView.findViewById(R.id.missLayout).setBackgroundResource(0);
        ((TextView) rootView.findViewById(R.id.mrTextView)).setTextColor(getResources().getColor(R.color.material_grey_600));
        ((TextView) rootView.findViewById(R.id.msTextView)).setTextColor(getResources().getColor(R.color.material_grey_600));
        ((TextView) rootView.findViewById(R.id.mrsTextView)).setTextColor(getResources().getColor(R.color.material_grey_600));
        ((TextView) rootView.findViewById(R.id.mstrTextView)).setTextColor(getResources().getColor(R.color.material_grey_600));
        ((TextView) rootView.findViewById(R.id.missTextView)).setTextColor(getResources().getColor(R.color.material_grey_600));
    }

    /**
     * Hands the filled passenger to the host for the next step. It does not validate; callers
     * check validate first.
     */
    public void onSubmit() {
        if (mListener != null) {
            mListener.onNextPassenger(passenger);
        }
    }

    /**
     * Gives the same passenger object to the host's page-change callback. It has no validate step
     * of its own.
     */
    public void changePage() {
        if (mListener != null) {
            mListener.onChangePassenger(passenger);
        }
    }

    /**
     * Checks every visible field, marks each failure on its view, and writes the values into the
     * passenger as it goes. It keeps going after a failure, so all errors appear at once and the
     * passenger is updated even when the result is false. The flag indices match the visibility
     * rules in onCreateView.
     */
    @SuppressLint({"ResourceType", "WrongConstant"})
    public boolean validate() {
        boolean valid = true;

        if (passengerData[0] == 1) {
            passenger.setTitle(title);
        }

        EditText nameEditText = rootView.findViewById(R.id.nameEditText);
        // An empty name gets the empty error. Otherwise matches() requires the whole text to be
        // letters and spaces, so "Budi Santoso" passes and "O'Neil" or "Anna2" fails.
        if (nameEditText.getText().toString().isEmpty()) {
            nameEditText.setError(getResources().getString(R.string.passenger_empty_validation));
            valid = false;
        } else if (!nameEditText.getText().toString().matches("[a-z A-Z]+?")) {
            nameEditText.setError(getResources().getString(R.string.passenger_name_validation));
            valid = false;
        }
        // Runs of whitespace collapse to one space before Utils.upperCaseAllFirst, so "budi
        // santoso" is first reduced to "budi santoso".
        passenger.setName(Utils.upperCaseAllFirst(nameEditText.getText().toString().replaceAll("\\s+", " ")));

        // Parses the assembled yyyy-MM-dd birth date. Default lenient parsing rolls an impossible
        // day forward, so "2010-02-31" becomes 3 March 2010 rather than throwing.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        // Passport mode of the ID picker. The expiry date from the three ID spinners is stored,
        // the passport number must not be empty, and the issuing country name is mapped to its
        // code.
        if (passengerData[12] == 1 && isKTP == false ) {

            formatter = new SimpleDateFormat("yyyy-MM-dd");
            String idCardExpiryDate;
            Spinner spinnerYear = rootView.findViewById(R.id.spinnerDayIDYear);
            Spinner spinnerMonth = rootView.findViewById(R.id.spinnerDayIDMonth);
            Spinner spinnerDay = rootView.findViewById(R.id.spinnerDayID);
            TextView cardTitleTxt = (TextView)rootView.findViewById(R.id.cardTitleTxt);

            String year = spinnerYear.getSelectedItem().toString();
            String month;
            // Months come from the spinner position, zero-padded. Position 0 gives "01" and
            // position 11 gives "12".
            if (spinnerMonth.getSelectedItemPosition() + 1 < 10) {
                month = "0" + String.valueOf(spinnerMonth.getSelectedItemPosition() + 1);
            } else {
                month = String.valueOf(spinnerMonth.getSelectedItemPosition() + 1);
            }
            String day = spinnerDay.getSelectedItem().toString();
            // Day and year are taken as the spinner text, so picking day "09", March and year
            // "2030" gives "2030-03-09".
            idCardExpiryDate = year + "-" + month + "-" + day;

            Date currentDate = new Date();
            // In passport mode the ID number is dropped, even when an ID number field is visible.
            passenger.setIDCardNumber(null);


            EditText passportNumber = rootView.findViewById(R.id.passportNumberEditText);
            if (passportNumber.getText().toString().isEmpty()) {
                passportNumber.setError(getResources().getString(R.string.passenger_empty_validation));
                valid = false;
            }

            passenger.setId_card_expiry(idCardExpiryDate);

            passenger.setPassportNumber(passportNumber.getText().toString().toUpperCase());
            CountryModel countryModel = new CountryModel(context);
            String issueCountry = ((Spinner) rootView.findViewById(R.id.spinnerPassportIssuingCountry)).getSelectedItem().toString();

            // getCountryByName must find the spinner's name. The spinner and the lookup both use
            // CountryModel's country list.
            passenger.setPassportIssuingCountry(countryModel.getCountryByName(issueCountry).getCountryCode());



        }else if (passengerData[12] == 1 && isKTP == true){
            // ID card mode. The number must be non-empty and at least 16 characters, so "12345"
            // fails the length check. The text is stored even when it fails.
            EditText idCardNum = rootView.findViewById(R.id.idCardNumEditText);
            if (idCardNum.getText().toString().isEmpty()) {
                idCardNum.setError(getResources().getString(R.string.passenger_empty_validation));
                valid = false;
            } else if (idCardNum.getText().toString().length() < 16) {
                idCardNum.setError(getResources().getString(R.string.passenger_id_card_validation));
                valid = false;
            }
            passenger.setIDCardNumber(idCardNum.getText().toString());
        }

        // Builds the birth date from the three spinners and checks the age band for the passenger
        // type. On failure, the heading above the date turns red and bold and shows the range
        // message.
        if (passengerData[3] == 1) {
            String year = ((Spinner) rootView.findViewById(R.id.spinnerBirthYear)).getSelectedItem().toString();
            String month;
            if (((Spinner) rootView.findViewById(R.id.spinnerBirthMonth)).getSelectedItemPosition() + 1 < 10) {
                month = "0" + String.valueOf(((Spinner) rootView.findViewById(R.id.spinnerBirthMonth)).getSelectedItemPosition() + 1);
            } else {
                month = String.valueOf(((Spinner) rootView.findViewById(R.id.spinnerBirthMonth)).getSelectedItemPosition() + 1);
            }
            String day = ((Spinner) rootView.findViewById(R.id.spinnerBirthDay)).getSelectedItem().toString();
            String birthDate = year + "-" + month + "-" + day;
            Date currentDate = new Date();
            TextView birthDateTextView = rootView.findViewById(R.id.birthDateTextView);

            if (getArguments().getString("passenger_type").equals("adult")) {
                try {
                    Date dateBirth = formatter.parse(birthDate);
                    DateTime dtBirth = new DateTime(dateBirth);
                    DateTime dtNow = new DateTime(currentDate);
                    // Age in years is whole days divided by 365.25. For example, 4000 days gives
                    // 10.95.
                    Days d = Days.daysBetween(dtBirth, dtNow);
                    // An adult must be at least 12. A 4000-day-old passenger gives 10.95 and
                    // fails.
                    if (!(((double) d.getDays() / 365.25) >= 12)) {
                        birthDateTextView.setText(getResources().getString(R.string.passenger_adult_date));
                        birthDateTextView.setTextColor(Color.RED);
                        birthDateTextView.setTypeface(null, Typeface.BOLD);
                        valid = false;
                    }
                } catch (ParseException e) {
                    // A parse failure is only logged, and valid is left unchanged.
                    e.printStackTrace();
                }
            } else if (getArguments().getString("passenger_type").equals("child")) {
                try {
                    Date dateBirth = formatter.parse(birthDate);
                    DateTime dtBirth = new DateTime(dateBirth);
                    DateTime dtNow = new DateTime(currentDate);
                    Days d = Days.daysBetween(dtBirth, dtNow);
                    // A child must be at least 2 and under 12. Exactly 730 days gives 1.998 and
                    // fails, while 731 days gives 2.001 and passes.
                    if (!(((double) d.getDays() / 365.25) >= 2 && ((double) d.getDays() / 365.25) < 12)) {
                        birthDateTextView.setText(getResources().getString(R.string.passenger_child_date));
                        birthDateTextView.setTextColor(Color.RED);
                        birthDateTextView.setTypeface(null, Typeface.BOLD);
                        valid = false;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Date dateBirth = formatter.parse(birthDate);
                    DateTime dtBirth = new DateTime(dateBirth);
                    DateTime dtNow = new DateTime(currentDate);
                    Days d = Days.daysBetween(dtBirth, dtNow);
                    // An infant must be under 2 years, which is 730 days or fewer by this
                    // division.
                    if (!(((double) d.getDays() / 365.25) < 2)) {
                        birthDateTextView.setText(getResources().getString(R.string.passenger_infant_date));
                        birthDateTextView.setTextColor(Color.RED);
                        birthDateTextView.setTypeface(null, Typeface.BOLD);
                        valid = false;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // The picked date is stored only when the print flag set in onCreateView is true.
            // Otherwise the fixed "1991-01-01" is stored, even though the visible age check above
            // used the picked date.
            passenger.setBirthDate(passenger.isPrintBirthDate() ? birthDate : "1991-01-01");
        }
        // With flag 4 set and a depart airline other than "LIO", the ID number must be non-empty.
        // There is no length check here, unlike the KTP branch.
        if (passengerData[4] == 1) {
            if (!departChoice.getAirlineCode().equals("LIO")) {
                EditText idCardNum = rootView.findViewById(R.id.idCardNumEditText);
                if (idCardNum.getText().toString().isEmpty()) {
                    idCardNum.setError(getResources().getString(R.string.passenger_empty_validation));
                    valid = false;

                }
                passenger.setIDCardNumber(idCardNum.getText().toString());
            }

        }

        // The spinner lists "Adult 1" onward, so position 0 is stored as adult number 1.
        if (passengerData[5] == 1) {
            passenger.setAdultAssocNumber(((Spinner) rootView.findViewById(R.id.spinnerAssoc)).getSelectedItemPosition() + 1);
        }


        // The index of the checked radio button decides gender. Index 0 gives "L", and any other
        // index gives "P".
        if (passengerData[6] == 1) {
            RadioGroup radioGroupGender = rootView.findViewById(R.id.genderRadioGroup);
            int checkedId = radioGroupGender.indexOfChild(radioGroupGender.findViewById(radioGroupGender.getCheckedRadioButtonId()));
            passenger.setGender(checkedId == 0 ? "L" : "P");
        }


        // The nationality name from the spinner is stored as its country code.
        if (passengerData[7] == 1) {
            CountryModel countryModel = new CountryModel(context);
            String nationality = ((Spinner) rootView.findViewById(R.id.spinnerNationality)).getSelectedItem().toString();
            passenger.setNationality(countryModel.getCountryByName(nationality).getCountryCode());
        }
        // With flag 9 set, the passport number must be non-empty and is stored upper-cased. This
        // overwrites any value the ID picker branch set.
        if (passengerData[9] == 1) {
            EditText passportNumber = rootView.findViewById(R.id.passportNumberEditText);
            if (passportNumber.getText().toString().isEmpty()) {
                passportNumber.setError(getResources().getString(R.string.passenger_empty_validation));
                valid = false;
            }
            passenger.setPassportNumber(passportNumber.getText().toString().toUpperCase());
        }
        if (passengerData[10] == 1) {
            CountryModel countryModel = new CountryModel(context);
            String issueCountry = ((Spinner) rootView.findViewById(R.id.spinnerPassportIssuingCountry)).getSelectedItem().toString();

            passenger.setPassportIssuingCountry(countryModel.getCountryByName(issueCountry).getCountryCode());

        }

        // Passport expiry is assembled the same way as birth date, with no range check.
        if (passengerData[11] == 1) {
            String year = ((Spinner) rootView.findViewById(R.id.spinnerPassportExpiryYear)).getSelectedItem().toString();
            String month;
            if (((Spinner) rootView.findViewById(R.id.spinnerPassportExpiryMonth)).getSelectedItemPosition() + 1 < 10) {
                month = "0" + String.valueOf(((Spinner) rootView.findViewById(R.id.spinnerPassportExpiryMonth)).getSelectedItemPosition() + 1);
            } else {
                month = String.valueOf(((Spinner) rootView.findViewById(R.id.spinnerPassportExpiryMonth)).getSelectedItemPosition() + 1);
            }
            String day = ((Spinner) rootView.findViewById(R.id.spinnerPassportExpiryDay)).getSelectedItem().toString();
            String passportExpiryDate = year + "-" + month + "-" + day;
            passenger.setPassportExpiryDate(passportExpiryDate);
        }

        // Fills the free baggage allowance when the stored availability flag is true. Depart
        // segments always get a value. Return segments get one only when the stored return flag is
        // "true".
        if (isAvaiable == true) {

            AirportModel airportModel = new AirportModel(getActivity());
            AirlineModel airlineModel = new AirlineModel(getActivity());
            Airline airline;

            JSONObject baggagereturnnow = new JSONObject();
            // Starting at Integer.MAX_VALUE makes the first comparison always take the airline's
            // allowance.
            int baggageMax = Integer.MAX_VALUE;

            for (int i = 0; i < fareDepart.getFlight().size() || i <= 5 ; i++) {
                if (i == 0) {
                    Flight flight = fareDepart.getFlight().get(i);
                    airline = airlineModel.getAirline(flight.getFlightCode());

                    // A segment counts as domestic only when both airports have country code "ID".
                    // Domestic segments use the airline's domestic allowance, and all others use
                    // its international allowance.
                    if (airportModel.getAirport(flight.getDepartPort()).getCountryCode().equals("ID") && airportModel.getAirport(flight.getArrivePort()).getCountryCode().equals("ID")) {
                        if (airline.getDomesticBaggage() < baggageMax) {
                            baggageMax = airline.getDomesticBaggage();

                        }
                    } else {
                        if (airline.getInternationalBaggage() < baggageMax) {
                            baggageMax = airline.getInternationalBaggage();

                        }

                    }

                    try {
                        // Records the allowance per segment index. The map stays local to this
                        // call.
                        baggagereturnnow.put(String.valueOf(i), baggageMax);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Depart baggage is written with zero price and the allowance as weight.
                    passenger.setDepartBaggage("[null,null]");
                    passenger.setDepartPrice(0);
                    passenger.setDepartWeight(String.valueOf(baggageMax));


                } else if (i > 0 && i <= 5 && i < fareDepart.getFlight().size() ) {
                    // Later depart segments, up to index 5, reuse the allowance computed for
                    // segment 0. The same values are written again.
                    try {
                        baggagereturnnow.put(String.valueOf(i), baggageMax);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    passenger.setDepartBaggage("[null,null]");
                    passenger.setDepartPrice(0);
                    passenger.setDepartWeight(String.valueOf(baggageMax));

                }
            }

            // Resets the minimum so the return leg's allowance is not capped by the depart value.
            baggageMax = Integer.MAX_VALUE;

            // isReturnAvaiable is read from preferences as a string and compared with "true". It
            // is null when the key was never written, which counts as no return baggage.
            if ("true".equals(isReturnAvaiable)) {
                for (int i = 0; i < fareReturn.getFlight().size() || i <= 5; i++) {

                    // Only the first return segment sets the return weight. For later indices the
                    // loop does nothing.
                    if (i == 0) {
                        Flight flight = fareReturn.getFlight().get(i);
                        airline = airlineModel.getAirline(flight.getFlightCode());

                        if (airportModel.getAirport(flight.getDepartPort()).getCountryCode().equals("ID") && airportModel.getAirport(flight.getArrivePort()).getCountryCode().equals("ID")) {
                            if (airline.getDomesticBaggage() < baggageMax) {
                                baggageMax = airline.getDomesticBaggage();

                            }
                        } else {
                            if (airline.getInternationalBaggage() < baggageMax) {
                                baggageMax = airline.getInternationalBaggage();

                            }

                        }


                        passenger.setReturnBaggage("[null,null]");
                        passenger.setReturnWeight(String.valueOf(baggageMax));
                    }
                }
            }

        }



        // Emergency contact for an "AIR" depart fare. Name and email are always copied. The phone
        // number is copied only while the emergency card is on screen.
        if (departChoice.getAirlineCode() != null && departChoice.getAirlineCode().equals("AIR")) {
            // Get the input field references
            EditText emName = rootView.findViewById(R.id.em_nameEditText);
            EditText emEmail = rootView.findViewById(R.id.em_emailEditText);
            EditText emPhone = rootView.findViewById(R.id.em_phoneEditText);
            countryCodePicker = (CountryCodePicker) rootView.findViewById(R.id.ccp);
            // Binds the phone field to the picker so getFullNumber combines the chosen country
            // code with the typed number.
            countryCodePicker.registerCarrierNumberEditText(emPhone);

            phoneNumber = countryCodePicker.getFullNumber();
            // Only a leading Indonesian country code becomes the local trunk prefix
            phoneNumber = phoneNumber.replaceFirst("^62", "0");

            passenger.setContact_em_name(Utils.upperCaseAllFirst(emName.getText().toString().replaceAll("\\s+", " ")));
            passenger.setContact_em_email(emEmail.getText().toString());
            // isShown is true only when the card and all its ancestors are visible and attached. A
            // hidden card therefore leaves the phone unset.
            if (emergencyCard.isShown() != false) {
                passenger.setContact_em_phone(phoneNumber);
            }

        }
        // The same contact copy applies for an "AIR" return fare. When both legs are "AIR", it
        // runs twice with identical values.
        if (returnChoice != null && returnChoice.getAirlineCode().equals("AIR")) {
            // Get the input field references
            EditText emName = rootView.findViewById(R.id.em_nameEditText);
            EditText emEmail = rootView.findViewById(R.id.em_emailEditText);
            EditText emPhone = rootView.findViewById(R.id.em_phoneEditText);
            countryCodePicker = (CountryCodePicker) rootView.findViewById(R.id.ccp);
            countryCodePicker.registerCarrierNumberEditText(emPhone);

            phoneNumber = countryCodePicker.getFullNumber();
            // For example, "628123456789" becomes "08123456789", while a number starting with
            // another country code is left as is.
            phoneNumber = phoneNumber.replaceFirst("^62", "0");

            passenger.setContact_em_name(Utils.upperCaseAllFirst(emName.getText().toString().replaceAll("\\s+", " ")));
            passenger.setContact_em_email(emEmail.getText().toString());
            if (emergencyCard.isShown() != false) {
                passenger.setContact_em_phone(phoneNumber);
            }
        }
        // The result is false if any check above failed. The passenger has been updated either
        // way.
        return valid;
    }

    /**
     * Requires the host to implement PassengerForm. It also refreshes the static context with the
     * application context, so a page recreated without newInstance still has one.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FlightPassengerFragment.context = context.getApplicationContext();
        if (context instanceof PassengerForm) {
            mListener = (PassengerForm) context;
        } else {
            // Attaching to a host that lacks PassengerForm fails immediately instead of later at
            // submit.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Dropping the listener makes onSubmit and changePage no-ops after detaching.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

}
