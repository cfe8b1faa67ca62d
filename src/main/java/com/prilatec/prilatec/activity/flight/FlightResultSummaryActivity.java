/*
 * Shows the details and price summary of a chosen flight fare and prepares add-on and
 * passenger-form data for the booking steps that follow. onCreate reads the "parameter" bundle and
 * decodes the departure FareRoute from JSON. Unless the trip type is "oneway", it also decodes the
 * return FareRoute. It then fills a fixed layout whose per-leg views are found by ids built from a
 * prefix and a leg index from 0 to 5. Next it posts the passenger-form request (checkForm, then
 * passengerFormSetter for each passenger type) and starts checkAddon, which can chain into
 * checkBaggage. checkAddon and checkBaggage switch between the content, loading and error
 * containers and record their outcome in the "prilatec-key" SharedPreferences, so those
 * preferences must be opened before checkAddon first runs.
 */
package com.prilatec.prilatec.activity.flight;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.prilatec.prilatec.R;
import com.prilatec.prilatec.activity_base.BaseActivity;
import com.prilatec.prilatec.config.Configuration;
import com.prilatec.prilatec.fragment.FlightPassengerFragment;
import com.prilatec.prilatec.helper.AppController;
import com.prilatec.prilatec.helper.CustomRequest;
import com.prilatec.prilatec.model.AirlineModel;
import com.prilatec.prilatec.model.AirportModel;
import com.prilatec.prilatec.model.ContactModel;
import com.prilatec.prilatec.model.SettingModel;
import com.prilatec.prilatec.object.Airline;
import com.prilatec.prilatec.object.Airport;
import com.prilatec.prilatec.object.Contact;
import com.prilatec.prilatec.object.FareRoute;
import com.prilatec.prilatec.object.Flight;
import com.prilatec.prilatec.util.Utils;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that sits between fare selection and passenger entry. All of its state comes from the
 * launching intent's "parameter" bundle and from three server calls started at the end of
 * onCreate.
 */
public class FlightResultSummaryActivity extends BaseActivity {
    FlightPassengerFragment addon = new FlightPassengerFragment();
    Bundle bundle = new Bundle();
    /**
     * Departure fare decoded from the "depart_choice" JSON in onCreate. checkBaggage and the retry
     * listener read it later, so it must be set before checkAddon is first called.
     */
    FareRoute fareDepart;
    /**
     * Return fare. It is set only when the trip type is not "oneway" and stays null otherwise,
     * which is why checkBaggage tests it before reading the return date.
     */
    FareRoute fareReturn;
    /**
     * Bundle the launcher passes under "parameter". The code reads "depart_choice",
     * "return_choice", "type", "adult", "child" and "infant" from it and forwards it unchanged to
     * the next screen.
     */
    private Bundle parameter;
    /**
     * Button inside the error container. Its listener repeats checkAddon with the same airline
     * codes as the first attempt.
     */
    LinearLayout retryButton;
    /**
     * Private preferences named "prilatec-key". Both checkAddon and checkBaggage call edit() on
     * this field, so it must be assigned before either of them runs.
     */
    SharedPreferences sharedpreferences;
    /**
     * Departure datetime of the first departure leg. Each later departure leg measures its "(+n)"
     * day marks from this value, not from its own departure.
     */
    String firstDate;
    /**
     * Arrival datetime of the last departure leg, written when the loop reaches the final index.
     */
    String lastDate;
    /**
     * Departure datetime of the first return leg. It is the base for the day marks on the later
     * return legs.
     */
    String returnFirstDate;
    /**
     * Holds the departure datetime of the last return leg, written when the return loop reaches
     * its final index.
     */
    String returnLastDate;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight_result_summary);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarResultSummary);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView textViewToolbarTitle = (TextView) findViewById(R.id.textViewToolbarTitle);
        textViewToolbarTitle.setText(R.string.ticket_detail);

        // Every later read of parameter assumes this bundle is present. A launch without the
        // "parameter" extra fails at the first getString on it.
        parameter = getIntent().getBundleExtra("parameter");

        // The first departure leg's detail views start collapsed. The click listener below expands
        // or collapses them as a group.
        findViewById(R.id.depart_detailInfoLayout).setVisibility(View.GONE);
        findViewById(R.id.departAirport0).setVisibility(View.GONE);
        findViewById(R.id.arriveAirport0).setVisibility(View.GONE);
        findViewById(R.id.depart_textViewCabinClass).setVisibility(View.GONE);

        View flight0 = findViewById(R.id.flight0);
        flight0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the detail layout's visibility decides which way the toggle goes. The two
                // airport labels, the cabin class view and the arrow are switched along with it,
                // so all five must always be changed together to stay in step.
                if (findViewById(R.id.depart_detailInfoLayout).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.depart_detailInfoLayout).setVisibility(View.GONE);
                    findViewById(R.id.departAirport0).setVisibility(View.GONE);
                    findViewById(R.id.arriveAirport0).setVisibility(View.GONE);
                    findViewById(R.id.depart_textViewCabinClass).setVisibility(View.GONE);
                    ImageView faresArrowImageView = (ImageView) findViewById(R.id.faresArrowImageView);
                    faresArrowImageView.setImageResource(R.drawable.ic_arrow_down);
                } else {
                    findViewById(R.id.depart_detailInfoLayout).setVisibility(View.VISIBLE);
                    findViewById(R.id.departAirport0).setVisibility(View.VISIBLE);
                    findViewById(R.id.arriveAirport0).setVisibility(View.VISIBLE);
                    findViewById(R.id.depart_textViewCabinClass).setVisibility(View.VISIBLE);
                    ImageView faresArrowImageView = (ImageView) findViewById(R.id.faresArrowImageView);
                    faresArrowImageView.setImageResource(R.drawable.ic_arrow_up);
                }
            }
        });

        Gson gson = new Gson();

        // Gson maps the JSON string to FareRoute by field name. A missing "depart_choice" key
        // gives a null string, and the fields read below then have nothing to read.
        fareDepart = gson.fromJson(parameter.getString("depart_choice"), FareRoute.class);

        TextView departTextView = (TextView) findViewById(R.id.departTextView);
        // The header joins the localized "departure" label and Utils.mediumDate of the fare's
        // departure datetime with " - ".
        departTextView.setText(getResources().getString(R.string.departure) + " - " + Utils.mediumDate(fareDepart.getDepartDatetime(), this));

        ImageView depart_ImageViewAirline = (ImageView) findViewById(R.id.depart_imageViewAirline);
        TextView depart_textViewDepartTime = (TextView) findViewById(R.id.depart_textViewDepartTime);
        TextView depart_textViewDepartPort = (TextView) findViewById(R.id.depart_textViewDepartPort);
        TextView depart_textViewArriveTime = (TextView) findViewById(R.id.depart_textViewArriveTime);
        TextView depart_textViewArrivePort = (TextView) findViewById(R.id.depart_textViewArrivePort);
        TextView depart_textViewPriceBefore = (TextView) findViewById(R.id.depart_textViewPriceBefore);
        TextView depart_textViewPrice1 = (TextView) findViewById(R.id.depart_textViewPrice1);
        TextView depart_textViewPrice2 = (TextView) findViewById(R.id.depart_textViewPrice2);
        TextView depart_transitNotMentioned = (TextView) findViewById(R.id.depart_transitNotMentioned);
        TextView return_transitNotMentioned = (TextView) findViewById(R.id.return_transitNotMentioned);

        // Both "transit not mentioned" labels start hidden. Each one is shown again only when its
        // fare reports a hidden transit count above zero.
        depart_transitNotMentioned.setVisibility(View.GONE);
        return_transitNotMentioned.setVisibility(View.GONE);
        TextView depart_textViewCabinClass = (TextView) findViewById(R.id.depart_textViewCabinClass);
        // This starts as the fare's flight code. The i == 0 branch of the loop below replaces it
        // with the first leg's flight number.
        depart_textViewCabinClass.setText(fareDepart.getFlightCode());

        // The logo drawable name is "ic_air_" plus either "AIR" (when the airline code is "AIR")
        // or the flight code, lowercased before lookup. For example, flight code "XY" looks up
        // drawable "ic_air_xy". getIdentifier returns 0 when no drawable has that name.
        String logoName = "ic_air_";
        if (fareDepart.getAirlineCode().equals("AIR")) {
            logoName += "AIR";
        } else {
            logoName += fareDepart.getFlightCode();
        }
        depart_ImageViewAirline.setImageResource(getResources().
                getIdentifier(logoName.toLowerCase(), "drawable", getPackageName()));

        depart_textViewDepartTime.setText(fareDepart.getDepartTime());
        depart_textViewDepartPort.setText(fareDepart.getDepartPort());
        // When Utils.dateDiff reports a positive day count between departure and arrival, the
        // arrival time gets a red superscript. For example, a count of 1 appends "(+1)" after the
        // time. A count of zero or less shows the plain time.
        int dayDiff = Utils.dateDiff(fareDepart.getDepartDatetime(), fareDepart.getArriveDatetime());
        depart_textViewArriveTime.setText(dayDiff > 0 ? Html.fromHtml(fareDepart.getArriveTime() + "<font color='red'><sup><small>(+" + dayDiff + ")</small></sup></font>") : fareDepart.getArriveTime());
        depart_textViewArrivePort.setText(fareDepart.getArrivePort());

        // The adult total is split into a thousands part and a last-three-digits part. For
        // 1250000, the integer division gives 1250, which is passed to Utils.numberFormat. The
        // integer division already drops the remainder before Math.floor sees it.
        depart_textViewPrice1.setText(Utils.numberFormat((int) Math.floor(fareDepart.getFare().get("adult").getTotal() / 1000)));

        // The last three digits are written only when the adult total is above 1000. At 1000 or
        // below, the second price view keeps whatever text the layout gave it.
        if (fareDepart.getFare().get("adult").getTotal() > 1000) {
            depart_textViewPrice2.setText(Integer.toString(fareDepart.getFare().get("adult").getTotal()).substring(Integer.toString(fareDepart.getFare().get("adult").getTotal()).length() - 3));
        }

        // The struck-through "before" price appears only when total minus discount is greater than
        // total, which happens only for a negative discount. For example, a total of 500000 with a
        // discount of -50000 shows 550000 struck through.
        if ((fareDepart.getFare().get("adult").getTotal() - fareDepart.getFare().get("adult").getDiscount()) > fareDepart.getFare().get("adult").getTotal()) {
            depart_textViewPriceBefore.setText(Utils.numberFormatCurrency(fareDepart.getFare().get("adult").getTotal() - fareDepart.getFare().get("adult").getDiscount()));
            depart_textViewPriceBefore.setPaintFlags(depart_textViewPriceBefore.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            depart_textViewPriceBefore.setVisibility(View.VISIBLE);
        } else {
            depart_textViewPriceBefore.setVisibility(View.GONE);
        }

        // departAirlineModel is also used for the return transit legs further down.
        // returnAirlineModel is used only for the first return leg.
        AirportModel airportModel = new AirportModel(this);
        AirlineModel departAirlineModel = new AirlineModel(this);
        AirlineModel returnAirlineModel = new AirlineModel(this);
        // Both flags start true and can only turn false. They are shared by every departure leg
        // and by the return transit legs, so one airline marked "N" hides meal or tax on every leg
        // processed after it.
        boolean isMealAvailable = true, isTaxAvailable = true;
        // The baggage minimums start at Integer.MAX_VALUE, so the first allowance compared always
        // replaces them.
        int departBaggage = Integer.MAX_VALUE;
        int departTransitBaggage = Integer.MAX_VALUE;
        int returnBaggages = Integer.MAX_VALUE;

        // The loop runs at least for i = 0 to 5, so every transit slot is either filled or hidden,
        // and it goes further when a fare has more flights. Indices above 5 only matter when they
        // are the last index. For a two-leg fare, i = 0 fills the first leg, i = 1 fills transit
        // slot 1 and i = 2 to 5 hide their slots. At least one flight is expected, because i = 0
        // reads index 0.
        for (int i = 0; i < fareDepart.getFlight().size() || i <= 5; i++) {
            // This is a separate if, not part of the chain below. For a one-leg fare, this branch
            // and the i == 0 branch both run in the same iteration.
            if (i == fareDepart.getFlight().size() - 1) {
                Flight flight = fareDepart.getFlight().get(i);
                Airport airport = airportModel.getAirport(flight.getArrivePort());
                ((TextView) findViewById(R.id.depart_arrivePortDetailTextView)).setText(airport.getAirport());

                lastDate = flight.getArriveDatetime();
            }

            // The first leg fills the always-present slot 0. It sets firstDate before any transit
            // leg needs it, and it is the only leg that sets departBaggage.
            if (i == 0) {
                Flight flight = fareDepart.getFlight().get(i);
                Airport airport = airportModel.getAirport(flight.getDepartPort());
                ((TextView) findViewById(R.id.depart_departPortDetailTextView)).setText(airport.getAirport());
                ((TextView) findViewById(R.id.depart_airlineCodeNDurationTextView)).setText(flight.getFlightNumber() + " " + flight.getDurationTime());

                firstDate = flight.getDepartDatetime();

                // Airlines are looked up by the leg's flight code. A meal or airport-tax value of
                // "N" turns the matching shared flag off.
                Airline airline = departAirlineModel.getAirline(flight.getFlightCode());
                if (airline.getMeal().equals("N")) {
                    isMealAvailable = false;
                }
                if (airline.getAirportTax().equals("N")) {
                    isTaxAvailable = false;
                }
                // A leg counts as domestic only when both its departure and arrival airports have
                // country code "ID". In every other case the airline's international allowance is
                // used. For example, one airport in "ID" and the other elsewhere uses the
                // international figure.
                if (airportModel.getAirport(flight.getDepartPort()).getCountryCode().equals("ID") &&
                        airportModel.getAirport(flight.getArrivePort()).getCountryCode().equals("ID")) {
                    if (airline.getDomesticBaggage() < departBaggage) {
                        departBaggage = airline.getDomesticBaggage();
                    }
                } else {
                    if (airline.getInternationalBaggage() < departBaggage) {
                        departBaggage = airline.getInternationalBaggage();
                    }
                }

                // These ids are built from a name prefix and the loop index, for example
                // "baggage0", "tax0" and "meal0". The layout must define a matching id for each
                // index the loop reaches, or findViewById returns null.
                TextView baggage = (TextView) findViewById(getResources().getIdentifier("baggage" + i, "id", getPackageName()));
                TextView tax = (TextView) findViewById(getResources().getIdentifier("tax" + i, "id", getPackageName()));
                TextView meal = (TextView) findViewById(getResources().getIdentifier("meal" + i, "id", getPackageName()));

                // An allowance above zero shows the localized baggage label, the number and "kg",
                // for example "<baggage> 20 kg". Zero or a negative value hides both the icon and
                // the text and also sets strike-through on the hidden text.
                if (departBaggage > 0) {
                    ImageView imgBaggage = (ImageView) findViewById(getResources().getIdentifier("baggageImg" + i, "id", getPackageName()));
                    imgBaggage.setImageResource(R.drawable.ic_baggage_off_icon);

                    String code = getResources().getString(R.string.baggage)+ " " + departBaggage + " kg";
                    baggage.setText(code);
                    baggage.setTextColor(getResources().getColor(R.color.material_grey_400));
                } else {
                    ImageView imgBaggage = (ImageView) findViewById(getResources().getIdentifier("baggageImg" + i, "id", getPackageName()));
                    imgBaggage.setVisibility(View.GONE);
                    baggage.setText(R.string.baggage);
                    baggage.setVisibility(View.GONE);
                    baggage.setTextColor(getResources().getColor(R.color.material_grey_400));
                    baggage.setPaintFlags(baggage.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }

                // When tax is available, the tax icon is replaced and the label is greyed.
                // Otherwise both the icon and the label are hidden. The meal block below follows
                // the same pattern using isMealAvailable.
                if (isTaxAvailable) {
                    ImageView imgTax = (ImageView) findViewById(getResources().getIdentifier("taxImg" + i, "id", getPackageName()));
                    imgTax.setImageResource(R.drawable.ic_tax_off_icon);

                    tax.setText(R.string.airport_tax);
                    tax.setTextColor(getResources().getColor(R.color.material_grey_400));
                } else {
                    ImageView imgTax = (ImageView) findViewById(getResources().getIdentifier("taxImg" + i, "id", getPackageName()));
                    imgTax.setVisibility(View.GONE);

                    tax.setText(R.string.airport_tax);
                    tax.setVisibility(View.GONE);
                    tax.setTextColor(getResources().getColor(R.color.material_grey_400));
                    tax.setPaintFlags(tax.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }

                if (isMealAvailable) {
                    ImageView imgMeal = (ImageView) findViewById(getResources().getIdentifier("mealImg" + i, "id", getPackageName()));
                    imgMeal.setImageResource(R.drawable.ic_meal_off_icon);

                    meal.setText(R.string.meal);
                    meal.setTextColor(getResources().getColor(R.color.material_grey_400));
                } else {
                    ImageView imgMeal = (ImageView) findViewById(getResources().getIdentifier("mealImg" + i, "id", getPackageName()));
                    imgMeal.setVisibility(View.GONE);

                    meal.setText(R.string.meal);
                    meal.setVisibility(View.GONE);
                    meal.setTextColor(getResources().getColor(R.color.material_grey_400));
                    meal.setPaintFlags(meal.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }

                // This overwrites the summary row's arrival port, arrival time and class with the
                // first leg's values. The collapsed header therefore shows the first leg's
                // arrival, not the fare-level arrival set earlier.
                depart_textViewArrivePort.setText(flight.getArrivePort());
                int day = Utils.dateDiff(flight.getDepartDatetime(), flight.getArriveDatetime());
                depart_textViewArriveTime.setText(day > 0 ? Html.fromHtml(flight.getArriveTime() + "<font color='red'><sup><small>(+" + day + ")</small></sup></font>") : flight.getArriveTime());
                depart_textViewCabinClass.setText(flight.getFlightNumber());

                Airport arriveAirport = airportModel.getAirport(flight.getArrivePort());

                // "departAirport" + 0 resolves to the same view as R.id.departAirport0, one of the
                // views the header toggle collapses and expands.
                TextView departAirportTextView = (TextView) findViewById(getResources().getIdentifier("departAirport" + 0, "id", getPackageName()));
                departAirportTextView.setText(airport.getAirport());
                TextView arriveAirportTextView = (TextView) findViewById(getResources().getIdentifier("arriveAirport" + 0, "id", getPackageName()));
                arriveAirportTextView.setText(arriveAirport.getAirport());

            } else if (i > 0 && i <= 5) {

                // Slots from 1 to 5 that have a matching flight are filled and made visible. Slots
                // without one are hidden in the else branch, so leftover layout slots never show.
                if (i < fareDepart.getFlight().size()) {
                    Flight flight = fareDepart.getFlight().get(i);
                    Airport departAirport = airportModel.getAirport(flight.getDepartPort());

                    // The transit point is the departure city of this leg, which is where the
                    // previous leg ended.
                    TextView departTransitPointTextView = (TextView) findViewById(getResources().getIdentifier("depart_transitPoint" + i + "TextView", "id", getPackageName()));
                    departTransitPointTextView.setText(departAirport.getCity());

                    Airport airport = airportModel.getAirport(flight.getArrivePort());

                    TextView departDepartAirportTextView = (TextView) findViewById(getResources().getIdentifier("departAirport" + i, "id", getPackageName()));
                    TextView arriveArriveAirportTextView = (TextView) findViewById(getResources().getIdentifier("arriveAirport" + i, "id", getPackageName()));
                    departDepartAirportTextView.setText(departAirport.getAirport());
                    arriveArriveAirportTextView.setText(airport.getAirport());

                    TextView departTransitDurationTextView = (TextView) findViewById(getResources().getIdentifier("depart_transitDuration" + i + "TextView", "id", getPackageName()));
                    Flight previousFlight = fareDepart.getFlight().get(i - 1);
                    // The layover text is the localized "transit" label followed by
                    // Utils.strTimeDiff from the previous leg's arrival to this leg's departure.
                    departTransitDurationTextView.setText(getResources().getString(R.string.transit) + " " + Utils.strTimeDiff(previousFlight.getArriveDatetime(), flight.getDepartDatetime(), 0.0));

                    TextView departAirlineCodeNDurationTextView = (TextView) findViewById(getResources().getIdentifier("depart_airlineCodeNDuration" + i + "TextView", "id", getPackageName()));
                    departAirlineCodeNDurationTextView.setText(flight.getFlightNumber() + " " + flight.getDurationTime());

                    findViewById(getResources().getIdentifier("depart_transitPoint" + i + "Layout", "id", getPackageName())).setVisibility(View.VISIBLE);
                    findViewById(getResources().getIdentifier("depart_transitRoute" + i + "Layout", "id", getPackageName())).setVisibility(View.VISIBLE);

                    TextView departTransitTime = (TextView) findViewById(getResources().getIdentifier("departTime" + i, "id", getPackageName()));
                    TextView transitTime = (TextView) findViewById(getResources().getIdentifier("departTime" + i, "id", getPackageName()));
                    // Day marks here are measured from firstDate, the first leg's departure. For
                    // example, a second leg that departs at 02:00 the day after the first leg left
                    // shows "(+1)" even if it arrives on the same day it departs.
                    int departDayDiff = Utils.dateDiff(firstDate, flight.getDepartDatetime());
                    transitTime.setText(departDayDiff > 0 ? Html.fromHtml(flight.getDepartTime() + "<font color='red'><sup><small>(+" + departDayDiff + ")</small></sup></font>") : flight.getDepartTime());

                    TextView arriveTime = (TextView) findViewById(getResources().getIdentifier("arriveTime" + i, "id", getPackageName()));
                    int arriveDayDiff = Utils.dateDiff(firstDate, flight.getArriveDatetime());
                    arriveTime.setText(arriveDayDiff > 0 ? Html.fromHtml(flight.getArriveTime() + "<font color='red'><sup><small>(+" + arriveDayDiff + ")</small></sup></font>") : flight.getArriveTime());

                    TextView departPortTextView = (TextView) findViewById(getResources().getIdentifier("departPort" + i, "id", getPackageName()));
                    departPortTextView.setText(flight.getDepartPort());

                    TextView arrivePortTextView = (TextView) findViewById(getResources().getIdentifier("arrivePort" + i, "id", getPackageName()));
                    arrivePortTextView.setText(flight.getArrivePort());

                    // The leg logo is named the same way as the header logo: "ic_air_" plus "AIR"
                    // or the flight code, lowercased.
                    ImageView imageViewFlight = (ImageView) findViewById(getResources().getIdentifier("airlineLogo" + i, "id", getPackageName()));
                    String logoResource = "ic_air_";
                    if (flight.getAirlineCode().equals("AIR")) {
                        logoResource += "AIR";
                    } else {
                        logoResource += flight.getFlightCode();
                    }
                    int resourceId = getResources().getIdentifier(logoResource.toLowerCase(), "drawable", getPackageName());
                    imageViewFlight.setImageResource(resourceId);

                    TextView classFlight = (TextView) findViewById(getResources().getIdentifier("class" + i, "id", getPackageName()));
                    classFlight.setText(flight.getFlightNumber());

                    // This applies the same meal, tax and domestic-or-international rules as the
                    // first leg. Because it writes into the shared meal and tax flags, a transit
                    // leg can inherit an "off" state set by an earlier leg.
                    Airline airline = departAirlineModel.getAirline(flight.getFlightCode());
                    if (airline.getMeal().equals("N")) {
                        isMealAvailable = false;
                    }
                    if (airline.getAirportTax().equals("N")) {
                        isTaxAvailable = false;
                    }
                    if (airportModel.getAirport(flight.getDepartPort()).getCountryCode().equals("ID") &&
                            airportModel.getAirport(flight.getArrivePort()).getCountryCode().equals("ID")) {
                        // departTransitBaggage is the running minimum across departure transit
                        // legs 1 to 5, kept apart from the first leg's departBaggage.
                        if (airline.getDomesticBaggage() < departTransitBaggage) {
                            departTransitBaggage = airline.getDomesticBaggage();
                        }
                    } else {
                        if (airline.getInternationalBaggage() < departTransitBaggage) {
                            departTransitBaggage = airline.getInternationalBaggage();
                        }
                    }

                    TextView baggage = (TextView) findViewById(getResources().getIdentifier("baggage" + i, "id", getPackageName()));
                    TextView tax = (TextView) findViewById(getResources().getIdentifier("tax" + i, "id", getPackageName()));
                    TextView meal = (TextView) findViewById(getResources().getIdentifier("meal" + i, "id", getPackageName()));

                    // Each transit slot shows the smallest allowance seen so far among the transit
                    // legs. For example, legs with 20, 15 and 30 kg display 20, 15 and 15.
                    if (departTransitBaggage > 0) {
                        ImageView imgBaggage = (ImageView) findViewById(getResources().getIdentifier("baggageImg" + i, "id", getPackageName()));
                        imgBaggage.setImageResource(R.drawable.ic_baggage_off_icon);
                        String code = getResources().getString(R.string.baggage)+" " + departTransitBaggage + " kg";
                        baggage.setText(code);
                        baggage.setTextColor(getResources().getColor(R.color.material_grey_400));
                    } else {
                        ImageView imgBaggage = (ImageView) findViewById(getResources().getIdentifier("baggageImg" + i, "id", getPackageName()));
                        imgBaggage.setVisibility(View.GONE);
                        baggage.setText(R.string.baggage);
                        baggage.setVisibility(View.GONE);
                        baggage.setTextColor(getResources().getColor(R.color.material_grey_400));
                        baggage.setPaintFlags(baggage.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }

                    if (isTaxAvailable) {
                        ImageView imgTax = (ImageView) findViewById(getResources().getIdentifier("taxImg" + i, "id", getPackageName()));
                        imgTax.setImageResource(R.drawable.ic_tax_off_icon);

                        tax.setText(R.string.airport_tax);
                        tax.setTextColor(getResources().getColor(R.color.material_grey_400));
                    } else {
                        ImageView imgTax = (ImageView) findViewById(getResources().getIdentifier("taxImg" + i, "id", getPackageName()));
                        imgTax.setVisibility(View.GONE);

                        tax.setText(R.string.airport_tax);
                        tax.setVisibility(View.GONE);
                        tax.setTextColor(getResources().getColor(R.color.material_grey_400));
                        tax.setPaintFlags(tax.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }

                    if (isMealAvailable) {
                        ImageView imgMeal = (ImageView) findViewById(getResources().getIdentifier("mealImg" + i, "id", getPackageName()));
                        imgMeal.setImageResource(R.drawable.ic_meal_off_icon);

                        meal.setText(R.string.meal);
                        meal.setTextColor(getResources().getColor(R.color.material_grey_400));
                    } else {
                        ImageView imgMeal = (ImageView) findViewById(getResources().getIdentifier("mealImg" + i, "id", getPackageName()));
                        imgMeal.setVisibility(View.GONE);

                        meal.setText(R.string.meal);
                        meal.setVisibility(View.GONE);
                        meal.setTextColor(getResources().getColor(R.color.material_grey_400));
                        meal.setPaintFlags(meal.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }

                    final LinearLayout facilitiesButton = (LinearLayout) findViewById(getResources().getIdentifier("facilitesButton" + i, "id", getPackageName()));
                    final LinearLayout facilities = (LinearLayout) findViewById(getResources().getIdentifier("facilities" + i, "id", getPackageName()));
                    final LinearLayout flightLayout = (LinearLayout) findViewById(getResources().getIdentifier("flight" + i, "id", getPackageName()));
                    final ImageView arrowImageView = (ImageView) findViewById(getResources().getIdentifier("ArrowImageView" + i, "id", getPackageName()));

                    final TextView arriveAirportTextViewDetail = (TextView) findViewById(getResources().getIdentifier("arriveAirport" + i, "id", getPackageName()));
                    final TextView departAirportTextViewDetail = (TextView) findViewById(getResources().getIdentifier("departAirport" + i, "id", getPackageName()));

                    // Each transit leg's details start collapsed. The listener captures this
                    // iteration's final views, so each slot toggles on its own.
                    facilities.setVisibility(View.GONE);
                    arriveAirportTextViewDetail.setVisibility(View.GONE);
                    departAirportTextViewDetail.setVisibility(View.GONE);

                    flightLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (facilities.getVisibility() == View.VISIBLE) {
                                facilities.setVisibility(View.GONE);
                                arriveAirportTextViewDetail.setVisibility(View.GONE);
                                departAirportTextViewDetail.setVisibility(View.GONE);
                                arrowImageView.setImageResource(R.drawable.ic_arrow_down);
                            } else {
                                facilities.setVisibility(View.VISIBLE);
                                arriveAirportTextViewDetail.setVisibility(View.VISIBLE);
                                departAirportTextViewDetail.setVisibility(View.VISIBLE);
                                arrowImageView.setImageResource(R.drawable.ic_arrow_up);
                            }
                        }
                    });
                } else {

                    // For an index with no flight, the slot's transit point, route and flight
                    // layouts are all hidden.
                    findViewById(getResources().getIdentifier("depart_transitPoint" + i + "Layout", "id", getPackageName())).setVisibility(View.GONE);
                    findViewById(getResources().getIdentifier("depart_transitRoute" + i + "Layout", "id", getPackageName())).setVisibility(View.GONE);
                    findViewById(getResources().getIdentifier("flight" + i, "id", getPackageName())).setVisibility(View.GONE);

                }
            }

        }
        // The hidden transit count is formatted into the transit_not_mentioned string as text, and
        // the label is made visible.
        if (fareDepart.getHiddenTransitCount() > 0) {
            TextView departTransitNotMentionedTextView = (TextView) findViewById(R.id.depart_transitNotMentioned);
            departTransitNotMentionedTextView.setText(getResources().getString(R.string.transit_not_mentioned, "" + fareDepart.getHiddenTransitCount()));
            findViewById(R.id.depart_transitNotMentioned).setVisibility(View.VISIBLE);
        }

        // This second pass over all departure legs decides refundability. Domestic legs check the
        // airline's domestic refundable value and all other legs check the international one.
        AirlineModel airlineModel = new AirlineModel(this);
        int minBaggage = Integer.MAX_VALUE;
        boolean isAllDomesticRefundable = true;
        boolean isAllInternationalRefundable = true;
        for (Flight flight : fareDepart.getFlight()) {

            Airline airline = airlineModel.getAirline(flight.getFlightCode());
            airline.getMeal().equals("N");
            airline.getAirportTax().equals("N");
            if (airportModel.getAirport(flight.getDepartPort()).getCountryCode().equals("ID") &&
                    airportModel.getAirport(flight.getArrivePort()).getCountryCode().equals("ID")) {
                int baggageAllowance = airline.getDomesticBaggage();
                if (baggageAllowance < minBaggage) {
                    minBaggage = baggageAllowance;
                }
                if (airline.getDomesticRefundable().equals("N")) {
                    isAllDomesticRefundable = false;
                }
            } else {
                int baggageAllowance = airline.getInternationalBaggage();
                if (baggageAllowance < minBaggage) {
                    minBaggage = baggageAllowance;
                }
                if (airline.getInternationalRefundable().equals("N")) {
                    isAllInternationalRefundable = false;
                }
            }
        }
        // The departure counts as refundable only if no leg's relevant value is "N". For example,
        // one domestic leg marked refundable plus one international leg marked "N" shows the
        // non-refundable label.
        boolean isRefundable = false;
        if (isAllDomesticRefundable && isAllInternationalRefundable) {
            isRefundable = true;
        }
        if (isRefundable) {
            findViewById(R.id.departRefundableTextView).setVisibility(View.VISIBLE);
            findViewById(R.id.departNonRefundableTextView).setVisibility(View.GONE);
        } else {
            findViewById(R.id.departRefundableTextView).setVisibility(View.GONE);
            findViewById(R.id.departNonRefundableTextView).setVisibility(View.VISIBLE);
        }

        // The summary reads "<from> > <to> x <count> <person>", where count is adults plus
        // children plus infants. For example, 2 adults, 1 child and 0 infants give "x 3".
        TextView departSummaryTextView = (TextView) findViewById(R.id.departSummaryTextView);
        departSummaryTextView.setText(fareDepart.getDepartPort() + " > " + fareDepart.getArrivePort() + " x " +
                (parameter.getInt("adult") + parameter.getInt("child") + parameter.getInt("infant")) + " " + getString(R.string.person).toLowerCase());
        TextView departFareTextView = (TextView) findViewById(R.id.departFareTextView);
        // FareRoute computes the pre-discount total from the three passenger counts, and
        // Utils.numberFormatCurrency formats it.
        departFareTextView.setText(Utils.numberFormatCurrency(fareDepart.getTotalPriceBeforeDiscount(
                parameter.getInt("adult"),
                parameter.getInt("child"),
                parameter.getInt("infant"))));

        // totalFare starts as the whole departure total for all passengers.
        int totalFare = fareDepart.getTotalPrice(parameter.getInt("adult"), parameter.getInt("child"), parameter.getInt("infant"));
        // discountFare accumulates the discount in the same sign FareRoute returns it. Further
        // down, a negative total is what reveals the discount row.
        int discountFare = fareDepart.getTotalDiscount(parameter.getInt("adult"), parameter.getInt("child"), parameter.getInt("infant"));

        // Any trip type other than "oneway" gets the return section. The add-on checks near the
        // end of onCreate compare against "roundtrip" instead.
        if (!parameter.getString("type").equals("oneway")) {
            // The first return leg's facilities and airport labels start collapsed. The listener
            // toggles all three together with the arrow.
            findViewById(R.id.facilitiesContainer).setVisibility(View.GONE);
            findViewById(R.id.returnDepartAirport0).setVisibility(View.GONE);
            findViewById(R.id.returnArriveAirport0).setVisibility(View.GONE);

            final View ReturnFlight0 = findViewById(R.id.returnFlight0);
            final ImageView returnArrow0 = (ImageView) findViewById(R.id.returnArrowDown);
            ReturnFlight0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (findViewById(R.id.facilitiesContainer).getVisibility() == View.VISIBLE) {
                        findViewById(R.id.facilitiesContainer).setVisibility(View.GONE);
                        findViewById(R.id.returnDepartAirport0).setVisibility(View.GONE);
                        findViewById(R.id.returnArriveAirport0).setVisibility(View.GONE);
                        returnArrow0.setImageResource(R.drawable.ic_arrow_down);
                    } else {
                        findViewById(R.id.facilitiesContainer).setVisibility(View.VISIBLE);
                        findViewById(R.id.returnDepartAirport0).setVisibility(View.VISIBLE);
                        findViewById(R.id.returnArriveAirport0).setVisibility(View.VISIBLE);
                        returnArrow0.setImageResource(R.drawable.ic_arrow_up);
                    }
                }
            });

            // The return fare is decoded from "return_choice" in the same way as the departure
            // fare.
            fareReturn = gson.fromJson(parameter.getString("return_choice"), FareRoute.class);

            TextView returnTextView = (TextView) findViewById(R.id.returnTextView);
            returnTextView.setText(getResources().getString(R.string.returns) + " - " + Utils.mediumDate(fareReturn.getDepartDatetime(), this));

            final ImageView return_ImageViewAirline = (ImageView) findViewById(R.id.return_imageViewAirline);
            final TextView return_textViewDepartTime = (TextView) findViewById(R.id.return_textViewDepartTime);
            final TextView return_textViewDepartPort = (TextView) findViewById(R.id.return_textViewDepartPort);
            final TextView return_textViewArriveTime = (TextView) findViewById(R.id.return_textViewArriveTime);
            final TextView return_textViewArrivePort = (TextView) findViewById(R.id.return_textViewArrivePort);
            final TextView return_textViewPriceBefore = (TextView) findViewById(R.id.return_textViewPriceBefore);
            final TextView return_textViewPrice1 = (TextView) findViewById(R.id.return_textViewPrice1);
            final TextView return_textViewPrice2 = (TextView) findViewById(R.id.return_textViewPrice2);

            TextView return_textViewCabinClass = (TextView) findViewById(R.id.return_textViewCabinClass);
            return_textViewCabinClass.setText(fareReturn.getFlightCode());

            logoName = "ic_air_";
            if (fareReturn.getAirlineCode().equals("AIR")) {
                logoName += "AIR";
            } else {
                logoName += fareReturn.getFlightCode();
            }
            return_ImageViewAirline.setImageResource(getResources().
                    getIdentifier(logoName.toLowerCase(), "drawable", getPackageName()));

            return_textViewDepartTime.setText(fareReturn.getDepartTime());
            return_textViewDepartPort.setText(fareReturn.getDepartPort());
            int returnDayDiff = Utils.dateDiff(fareReturn.getDepartDatetime(), fareReturn.getArriveDatetime());
            // Unlike the departure header, the return header's day mark has no red font wrapper,
            // so it takes the view's own text color.
            return_textViewArriveTime.setText(returnDayDiff > 0 ? Html.fromHtml(fareReturn.getArriveTime() + "<sup><small>(+" + returnDayDiff + ")</small></sup>") : fareReturn.getArriveTime());
            return_textViewArrivePort.setText(fareReturn.getArrivePort());

            return_textViewPrice1.setText(Utils.numberFormat((int) Math.floor(fareReturn.getFare().get("adult").getTotal() / 1000)));

            // The last three digits are written here with no length check. This relies on the
            // return adult total having at least three digits.
            return_textViewPrice2.setText(Integer.toString(fareReturn.getFare().get("adult").getTotal()).
                    substring(Integer.toString(fareReturn.getFare().get("adult").getTotal()).length() - 3));

            if ((fareReturn.getFare().get("adult").getTotal() - fareReturn.getFare().get("adult").getDiscount()) > fareReturn.getFare().get("adult").getTotal()) {
                return_textViewPriceBefore.setText(Utils.numberFormatCurrency(
                        fareReturn.getFare().get("adult").getTotal() - fareReturn.getFare().get("adult").getDiscount()));
                return_textViewPriceBefore.setPaintFlags(return_textViewPriceBefore.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                return_textViewPriceBefore.setVisibility(View.VISIBLE);
            } else {
                return_textViewPriceBefore.setVisibility(View.GONE);
            }

            // The first return flight keeps its own meal/tax flags; transit return flights share the depart flags
            int returnTransitBaggage = Integer.MAX_VALUE;
            boolean isFirstReturnTaxAvailable = true;
            boolean isFirstReturnMealAvailable = true;
            // The return loop has the same shape as the departure loop: at least indices 0 to 5,
            // with slot 0 for the first leg and slots 1 to 5 for transit legs.
            for (int i = 0; i < fareReturn.getFlight().size() || i <= 5; i++) {
                if (i == fareReturn.getFlight().size() - 1) {
                    Flight flight = fareReturn.getFlight().get(i);
                    Airport airport = airportModel.getAirport(flight.getArrivePort());
                    ((TextView) findViewById(R.id.return_arrivePortDetailTextView)).setText(airport.getAirport());

                    returnLastDate = flight.getDepartDatetime();
                }
                if (i == 0) {
                    Flight flight = fareReturn.getFlight().get(i);
                    Airport departAirport = airportModel.getAirport(flight.getDepartPort());
                    Airport arriveAirport = airportModel.getAirport(flight.getArrivePort());
                    // returnFirstDate is set while handling the first leg. The transit legs,
                    // handled at higher indices in later iterations, measure their day marks from
                    // it.
                    returnFirstDate = flight.getDepartDatetime();

                    ((TextView) findViewById(R.id.return_departPortDetailTextView)).setText(departAirport.getAirport());
                    ((TextView) findViewById(R.id.return_airlineCodeNDurationTextView)).setText(flight.getFlightNumber() + " " + flight.getDurationTime());

                    return_textViewArrivePort.setText(flight.getArrivePort());
                    int firstDayDiff = Utils.dateDiff(flight.getDepartDatetime(), flight.getArriveDatetime());
                    return_textViewArriveTime.setText(firstDayDiff > 0 ? Html.fromHtml(flight.getArriveTime() + "<sup><small>(+" + firstDayDiff + ")</small></sup>") : flight.getArriveTime());
                    return_textViewCabinClass.setText(flight.getFlightNumber());

                    TextView returnDepartAirportTextView = (TextView) findViewById(getResources().getIdentifier("returnDepartAirport" + i, "id", getPackageName()));
                    returnDepartAirportTextView.setText(departAirport.getAirport());
                    TextView returnArriveAirportTextView = (TextView) findViewById(getResources().getIdentifier("returnArriveAirport" + i, "id", getPackageName()));
                    returnArriveAirportTextView.setText(arriveAirport.getAirport());

                    Airline airline = returnAirlineModel.getAirline(flight.getFlightCode());
                    if (airline.getMeal().equals("N")) {
                        isFirstReturnMealAvailable = false;
                    }
                    if (airline.getAirportTax().equals("N")) {
                        isFirstReturnTaxAvailable = false;
                    }
                    // The first return leg takes its allowance when that allowance is below
                    // returnBaggages, which still holds Integer.MAX_VALUE at this point. The else
                    // branch copies returnTransitBaggage, which is also still Integer.MAX_VALUE
                    // because transit legs come later. For example, a 20 kg allowance sets
                    // returnBaggages to 20.
                    if (airportModel.getAirport(flight.getDepartPort()).getCountryCode().equals("ID") &&
                            airportModel.getAirport(flight.getArrivePort()).getCountryCode().equals("ID")) {
                        if (airline.getDomesticBaggage() < returnBaggages) {
                            returnBaggages = airline.getDomesticBaggage();
                        } else {
                            returnBaggages = returnTransitBaggage;
                        }
                    } else {
                        if (airline.getInternationalBaggage() < returnBaggages) {
                            returnBaggages = airline.getInternationalBaggage();
                        } else {
                            returnBaggages = returnTransitBaggage;
                        }
                    }

                    // The return ids use prefixes such as "returnBagasi", "returnTax" and
                    // "returnMeal" plus the index. For example, the first leg uses
                    // "returnBagasi0".
                    TextView returnBagasiTextView = (TextView) findViewById(getResources().getIdentifier("returnBagasi" + i, "id", getPackageName()));
                    TextView returnTax = (TextView) findViewById(getResources().getIdentifier("returnTax" + i, "id", getPackageName()));
                    TextView returnMeal = (TextView) findViewById(getResources().getIdentifier("returnMeal" + i, "id", getPackageName()));

                    if (returnBaggages > 0) {
                        ImageView imgReturnBagasi = (ImageView) findViewById(getResources().getIdentifier("returnBagasiImg" + i, "id", getPackageName()));
                        imgReturnBagasi.setImageResource(R.drawable.ic_baggage_off_icon);
                        String code = getResources().getString(R.string.baggage)+" " + returnBaggages + " kg";
                        returnBagasiTextView.setText(code);
                        returnBagasiTextView.setTextColor(getResources().getColor(R.color.material_grey_400));
                    } else {
                        ImageView imgReturnBagasi = (ImageView) findViewById(getResources().getIdentifier("returnBagasiImg" + i, "id", getPackageName()));
                        imgReturnBagasi.setVisibility(View.GONE);
                        returnBagasiTextView.setText(R.string.baggage);
                        returnBagasiTextView.setVisibility(View.GONE);
                        returnBagasiTextView.setTextColor(getResources().getColor(R.color.material_grey_400));
                        returnBagasiTextView.setPaintFlags(returnBagasiTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }

                    // These checks use the first-return-only flags, so an "N" on a departure leg
                    // does not hide tax or meal on the first return leg.
                    if (isFirstReturnTaxAvailable) {
                        ImageView imgReturnTax = (ImageView) findViewById(getResources().getIdentifier("returnTaxImg" + i, "id", getPackageName()));
                        imgReturnTax.setImageResource(R.drawable.ic_tax_off_icon);

                        returnTax.setText(R.string.airport_tax);
                        returnTax.setTextColor(getResources().getColor(R.color.material_grey_400));
                    } else {
                        ImageView imgReturnTax = (ImageView) findViewById(getResources().getIdentifier("returnTaxImg" + i, "id", getPackageName()));
                        imgReturnTax.setVisibility(View.GONE);

                        returnTax.setText(R.string.airport_tax);
                        returnTax.setVisibility(View.GONE);
                        returnTax.setTextColor(getResources().getColor(R.color.material_grey_400));
                        returnTax.setPaintFlags(returnTax.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }

                    if (isFirstReturnMealAvailable) {
                        ImageView imgReturnMeal = (ImageView) findViewById(getResources().getIdentifier("returnMealImg" + i, "id", getPackageName()));
                        imgReturnMeal.setImageResource(R.drawable.ic_meal_off_icon);

                        returnMeal.setText(R.string.meal);
                        returnMeal.setTextColor(getResources().getColor(R.color.material_grey_400));
                    } else {
                        ImageView imgReturnMeal = (ImageView) findViewById(getResources().getIdentifier("returnMealImg" + i, "id", getPackageName()));
                        imgReturnMeal.setVisibility(View.GONE);

                        returnMeal.setText(R.string.meal);
                        returnMeal.setVisibility(View.GONE);
                        returnMeal.setTextColor(getResources().getColor(R.color.material_grey_400));
                        returnMeal.setPaintFlags(returnMeal.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }

                } else if (i > 0 && i <= 5) {
                    // Return transit slots 1 to 5 are filled for existing legs and hidden
                    // otherwise, the same way as in the departure loop.
                    if (i < fareReturn.getFlight().size()) {
                        Flight flight = fareReturn.getFlight().get(i);
                        Airport departAirport = airportModel.getAirport(flight.getDepartPort());

                        TextView returnTransitPointTextView = (TextView) findViewById(getResources().getIdentifier("return_transitPoint" + i + "TextView", "id", getPackageName()));
                        returnTransitPointTextView.setText(departAirport.getCity());

                        TextView returnTransitDurationTextView = (TextView) findViewById(getResources().getIdentifier("return_transitDuration" + i + "TextView", "id", getPackageName()));
                        Flight previousFlight = fareReturn.getFlight().get(i - 1);
                        returnTransitDurationTextView.setText(getResources().getString(R.string.transit) + " " + Utils.strTimeDiff(previousFlight.getArriveDatetime(), flight.getDepartDatetime(), 0.0));

                        TextView returnAirlineCodeNDurationTextView = (TextView) findViewById(getResources().getIdentifier("return_airlineCodeNDuration" + i + "TextView", "id", getPackageName()));
                        returnAirlineCodeNDurationTextView.setText(flight.getFlightNumber() + " " + flight.getDurationTime());

                        Airport arriveAirport = airportModel.getAirport(flight.getArrivePort());

                        TextView returnDepartAirportTextView = (TextView) findViewById(getResources().getIdentifier("returnDepartAirport" + i, "id", getPackageName()));
                        returnDepartAirportTextView.setText(departAirport.getAirport());
                        TextView returnArriveAirportTextView = (TextView) findViewById(getResources().getIdentifier("returnArriveAirport" + i, "id", getPackageName()));
                        returnArriveAirportTextView.setText(arriveAirport.getAirport());

                        findViewById(getResources().getIdentifier("returnFlight" + i, "id", getPackageName())).setVisibility(View.VISIBLE);

                        TextView returnDepartTime = (TextView) findViewById(getResources().getIdentifier("returnDepartTime" + i, "id", getPackageName()));
                        int departDayDiff = Utils.dateDiff(returnFirstDate, flight.getDepartDatetime());
                        // Day marks are measured from returnFirstDate. For example, a leg arriving
                        // the day after the return trip began shows "(+1)".
                        returnDepartTime.setText(departDayDiff > 0 ? Html.fromHtml(flight.getDepartTime() + "<font color='red'><sup style='color:red;'><small>(+" + departDayDiff + ")</small></sup></font>") : flight.getDepartTime());

                        TextView returnArriveTime = (TextView) findViewById(getResources().getIdentifier("returnArriveTime" + i, "id", getPackageName()));
                        int arriveDayDiff = Utils.dateDiff(returnFirstDate, flight.getArriveDatetime());
                        returnArriveTime.setText(arriveDayDiff > 0 ? Html.fromHtml(flight.getArriveTime() + "<font color='red'><sup style='color:red;'><small>(+" + arriveDayDiff + ")</small></sup></font>") : flight.getArriveTime());


                        TextView returnDepartPortTextView = (TextView) findViewById(getResources().getIdentifier("returnDepartPort" + i, "id", getPackageName()));
                        returnDepartPortTextView.setText(flight.getDepartPort());

                        TextView returnArrivePortTextView = (TextView) findViewById(getResources().getIdentifier("returnArrivePort" + i, "id", getPackageName()));
                        returnArrivePortTextView.setText(flight.getArrivePort());

                        ImageView returnAirlineLogoImageView = (ImageView) findViewById(getResources().getIdentifier("returnAirlineLogo" + i, "id", getPackageName()));
                        logoName = "ic_air_";
                        if (flight.getAirlineCode().equals("AIR")) {
                            logoName += "AIR";
                        } else {
                            logoName += flight.getFlightCode();
                        }
                        int resourceId = getResources().getIdentifier(logoName.toLowerCase(), "drawable", getPackageName());
                        returnAirlineLogoImageView.setImageResource(resourceId);

                        TextView returnClassTextView = (TextView) findViewById(getResources().getIdentifier("returnClass" + i, "id", getPackageName()));
                        returnClassTextView.setText(flight.getFlightNumber());

                        final LinearLayout facilitiesButton = (LinearLayout) findViewById(getResources().getIdentifier("returnFacilitiesButton" + i, "id", getPackageName()));
                        final TextView departAirportTextViewDetail = (TextView) findViewById(getResources().getIdentifier("returnDepartAirport" + i, "id", getPackageName()));
                        final TextView arriveAirportTextViewDetail = (TextView) findViewById(getResources().getIdentifier("returnArriveAirport" + i, "id", getPackageName()));
                        final LinearLayout facilities = (LinearLayout) findViewById(getResources().getIdentifier("returnFacilities" + i, "id", getPackageName()));
                        final LinearLayout flightLayout = (LinearLayout) findViewById(getResources().getIdentifier("returnFlight" + i, "id", getPackageName()));
                        final ImageView arrowImageViewReturn = (ImageView) findViewById(getResources().getIdentifier("returnArrowDown" + i, "id", getPackageName()));
                        // Each return transit slot starts collapsed and gets its own listener over
                        // its captured views.
                        facilities.setVisibility(View.GONE);
                        departAirportTextViewDetail.setVisibility(View.GONE);
                        arriveAirportTextViewDetail.setVisibility(View.GONE);
                        flightLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (facilities.getVisibility() == View.VISIBLE) {
                                    facilities.setVisibility(View.GONE);
                                    departAirportTextViewDetail.setVisibility(View.GONE);
                                    arriveAirportTextViewDetail.setVisibility(View.GONE);
                                    arrowImageViewReturn.setImageResource(R.drawable.ic_arrow_down);
                                } else {
                                    facilities.setVisibility(View.VISIBLE);
                                    departAirportTextViewDetail.setVisibility(View.VISIBLE);
                                    arriveAirportTextViewDetail.setVisibility(View.VISIBLE);
                                    arrowImageViewReturn.setImageResource(R.drawable.ic_arrow_up);
                                }
                            }
                        });

                        Airline airline = departAirlineModel.getAirline(flight.getFlightCode());
                        if (airline.getMeal().equals("N")) {
                            isMealAvailable = false;
                        }
                        if (airline.getAirportTax().equals("N")) {
                            isTaxAvailable = false;
                        }
                        if (airportModel.getAirport(flight.getDepartPort()).getCountryCode().equals("ID") &&
                                airportModel.getAirport(flight.getArrivePort()).getCountryCode().equals("ID")) {
                            if (airline.getDomesticBaggage() < returnTransitBaggage) {
                                returnTransitBaggage = airline.getDomesticBaggage();
                            }
                        } else {
                            if (airline.getInternationalBaggage() < returnTransitBaggage) {
                                returnTransitBaggage = airline.getInternationalBaggage();
                            }
                        }

                        TextView returnBaggageTextView = (TextView) findViewById(getResources().getIdentifier("returnBagasi" + i, "id", getPackageName()));
                        TextView returnTaxTextView = (TextView) findViewById(getResources().getIdentifier("returnTax" + i, "id", getPackageName()));
                        TextView returnMealTextView = (TextView) findViewById(getResources().getIdentifier("returnMeal" + i, "id", getPackageName()));

                        // As on the departure side, each return transit slot shows the running
                        // minimum allowance across return transit legs seen so far. Zero or a
                        // negative value hides the row.
                        if (returnTransitBaggage > 0) {
                            ImageView imgReturnBagasi = (ImageView) findViewById(getResources().getIdentifier("returnBagasiImg" + i, "id", getPackageName()));
                            imgReturnBagasi.setImageResource(R.drawable.ic_baggage_off_icon);
                            String code = getResources().getString(R.string.baggage)+ " " +returnTransitBaggage + " kg";
                            returnBaggageTextView.setText(code);
                            returnBaggageTextView.setTextColor(getResources().getColor(R.color.material_grey_400));
                        } else {
                            ImageView imgReturnBagasi = (ImageView) findViewById(getResources().getIdentifier("returnBagasiImg" + i, "id", getPackageName()));
                            imgReturnBagasi.setVisibility(View.GONE);
                            returnBaggageTextView.setText(R.string.baggage);
                            returnBaggageTextView.setVisibility(View.GONE);
                            returnBaggageTextView.setTextColor(getResources().getColor(R.color.material_grey_400));
                            returnBaggageTextView.setPaintFlags(returnBaggageTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        }

                        if (isTaxAvailable) {
                            ImageView imgReturnTax = (ImageView) findViewById(getResources().getIdentifier("returnTaxImg" + i, "id", getPackageName()));
                            imgReturnTax.setImageResource(R.drawable.ic_tax_off_icon);

                            returnTaxTextView.setText(R.string.airport_tax);
                            returnTaxTextView.setTextColor(getResources().getColor(R.color.material_grey_400));
                        } else {
                            ImageView imgReturnTax = (ImageView) findViewById(getResources().getIdentifier("returnTaxImg" + i, "id", getPackageName()));
                            imgReturnTax.setVisibility(View.GONE);

                            returnTaxTextView.setText(R.string.airport_tax);
                            returnTaxTextView.setVisibility(View.GONE);
                            returnTaxTextView.setTextColor(getResources().getColor(R.color.material_grey_400));
                            returnTaxTextView.setPaintFlags(returnTaxTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        }

                        if (isMealAvailable) {
                            ImageView imgReturnMeal = (ImageView) findViewById(getResources().getIdentifier("returnMealImg" + i, "id", getPackageName()));
                            imgReturnMeal.setImageResource(R.drawable.ic_meal_off_icon);

                            returnMealTextView.setText(R.string.meal);
                            returnMealTextView.setTextColor(getResources().getColor(R.color.material_grey_400));
                        } else {
                            ImageView imgReturnMeal = (ImageView) findViewById(getResources().getIdentifier("returnMealImg" + i, "id", getPackageName()));
                            imgReturnMeal.setVisibility(View.GONE);

                            returnMealTextView.setText(R.string.meal);
                            returnMealTextView.setVisibility(View.GONE);
                            returnMealTextView.setTextColor(getResources().getColor(R.color.material_grey_400));
                            returnMealTextView.setPaintFlags(returnMealTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        }

                        // The transit point and route layouts are shown only after the leg's
                        // content has been filled.
                        findViewById(getResources().getIdentifier("return_transitPoint" + i + "Layout", "id", getPackageName())).setVisibility(View.VISIBLE);
                        findViewById(getResources().getIdentifier("return_transitRoute" + i + "Layout", "id", getPackageName())).setVisibility(View.VISIBLE);

                    } else {
                        findViewById(getResources().getIdentifier("return_transitPoint" + i + "Layout", "id", getPackageName())).setVisibility(View.GONE);
                        findViewById(getResources().getIdentifier("return_transitRoute" + i + "Layout", "id", getPackageName())).setVisibility(View.GONE);
                        findViewById(getResources().getIdentifier("returnFlight" + i, "id", getPackageName())).setVisibility(View.GONE);
                    }

                }
            }

            // This uses the same hidden-transit notice as the departure side, filled from the
            // return fare's count.
            if (fareReturn.getHiddenTransitCount() > 0) {
                TextView returnTransitNotMentioned = (TextView) findViewById(R.id.return_transitNotMentioned);
                returnTransitNotMentioned.setText(getResources().getString(R.string.transit_not_mentioned, "" + fareReturn.getHiddenTransitCount()));
                findViewById(R.id.return_transitNotMentioned).setVisibility(View.VISIBLE);
            }

            // Return refundability is worked out separately from the departure's, using the same
            // domestic-or-international rule per leg.
            boolean isReturnAllDomesticRefundable = true;
            boolean isReturnAllInternationalRefundable = true;
            for (Flight flight : fareReturn.getFlight()) {

                Airline airline = airlineModel.getAirline(flight.getFlightCode());
                airline.getMeal().equals("N");
                airline.getAirportTax().equals("N");
                if (airportModel.getAirport(flight.getDepartPort()).getCountryCode().equals("ID") &&
                        airportModel.getAirport(flight.getArrivePort()).getCountryCode().equals("ID")) {
                    int baggageAllowance = airline.getDomesticBaggage();
                    if (baggageAllowance < minBaggage) {
                        minBaggage = baggageAllowance;
                    }
                    if (airline.getDomesticRefundable().equals("N")) {
                        isReturnAllDomesticRefundable = false;
                    }
                } else {
                    int baggageAllowance = airline.getInternationalBaggage();
                    if (baggageAllowance < minBaggage) {
                        minBaggage = baggageAllowance;
                    }
                    if (airline.getInternationalRefundable().equals("N")) {
                        isReturnAllInternationalRefundable = false;
                    }
                }
            }
            // The return counts as refundable only if no return leg's relevant value is "N".
            boolean isReturnRefundable = false;
            if (isReturnAllDomesticRefundable && isReturnAllInternationalRefundable) {
                isReturnRefundable = true;
            }
            if (isReturnRefundable) {
                findViewById(R.id.returnRefundableTextView).setVisibility(View.VISIBLE);
                findViewById(R.id.returnNonRefundableTextView).setVisibility(View.GONE);
            } else {
                findViewById(R.id.returnRefundableTextView).setVisibility(View.GONE);
                findViewById(R.id.returnNonRefundableTextView).setVisibility(View.VISIBLE);
            }

            TextView returnSummaryTextView = (TextView) findViewById(R.id.returnSummaryTextView);
            returnSummaryTextView.setText(fareReturn.getDepartPort() + " > " + fareReturn.getArrivePort() + " x " +
                    (parameter.getInt("adult") + parameter.getInt("child") + parameter.getInt("infant")) + " " + getString(R.string.person).toLowerCase());

            TextView returnFareTextView = (TextView) findViewById(R.id.returnFareTextView);
            returnFareTextView.setText(Utils.numberFormatCurrency(fareReturn.getTotalPriceBeforeDiscount(
                    parameter.getInt("adult"),
                    parameter.getInt("child"),
                    parameter.getInt("infant"))));

            // Adding the return fare makes totalFare the sum of both directions for all
            // passengers. For example, 1000000 for departure plus 1200000 for return gives
            // 2200000.
            totalFare += fareReturn.getTotalPrice(parameter.getInt("adult"), parameter.getInt("child"), parameter.getInt("infant"));
            discountFare += fareReturn.getTotalDiscount(parameter.getInt("adult"), parameter.getInt("child"), parameter.getInt("infant"));
        } else {
            // A "oneway" trip hides the return detail and return fare blocks. totalFare and
            // discountFare then hold only the departure values.
            findViewById(R.id.returnDetailInfoLayout).setVisibility(View.GONE);
            findViewById(R.id.returnFareLayout).setVisibility(View.GONE);
        }

        // The discount row appears only when the combined discount is negative. Otherwise it stays
        // as the layout left it.
        if (discountFare < 0) {
            findViewById(R.id.discountFareLayout).setVisibility(View.VISIBLE);
            TextView textViewDiscount = (TextView) findViewById(R.id.discountFareTextView);
            textViewDiscount.setText(Utils.numberFormatCurrency(discountFare));
        }

        TextView textViewPrice1 = (TextView) findViewById(R.id.textViewPrice1);
        // totalFare holds the full price for all passengers across both directions. For example,
        // 2500000 displays numberFormat(2500) and "000".
        textViewPrice1.setText(Utils.numberFormat((int) Math.floor(totalFare / 1000)));
        TextView textViewPrice2 = (TextView) findViewById(R.id.textViewPrice2);
        // The last three digits of the combined total are taken by substring, which relies on the
        // total having at least three digits.
        textViewPrice2.setText(Integer.toString(totalFare).substring(Integer.toString(totalFare).length() - 3));

        View buttonBooking = findViewById(R.id.buttonBooking);

        buttonBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When logged in, the session contact is saved locally and passed on as JSON. A
                // guest is sent to the contact entry screen instead. Both paths forward the
                // original parameter bundle.
                if (isLoggedIn()) {
                    ContactModel contactModel = new ContactModel(FlightResultSummaryActivity.this);
                    // Before use, the session name has runs of whitespace collapsed to a single
                    // space and is then passed through Utils.upperCaseAllFirst. The same
                    // normalized form is used for the lookup, the insert or update, and the
                    // Contact passed on, so these all match.
                    Contact foundContact = contactModel.getContactByName(Utils.upperCaseAllFirst(getSessionName().replaceAll("\\s+", " ")));

                    // A matching name updates the found contact by its id instead of inserting
                    // another one with the same name.
                    if (foundContact == null) {
                        contactModel.insert(getSessionTitle(), Utils.upperCaseAllFirst(getSessionName().replaceAll("\\s+", " ")), getSessionMobile(), getSessionEmail());
                    } else {
                        contactModel.update(foundContact.getContactID(), getSessionTitle(), Utils.upperCaseAllFirst(getSessionName().replaceAll("\\s+", " ")), getSessionMobile(), getSessionEmail());
                    }
                    // The Contact is serialized with Gson and sent under "contact", alongside the
                    // unchanged parameter bundle.
                    Contact contact = new Contact(getSessionTitle(), Utils.upperCaseAllFirst(getSessionName().replaceAll("\\s+", " ")), getSessionMobile(), getSessionEmail());
                    Intent intent = new Intent(FlightResultSummaryActivity.this, FlightPassengerActivity.class);
                    intent.putExtra("parameter", parameter);
                    intent.putExtra("contact", gson.toJson(contact));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(FlightResultSummaryActivity.this, FlightPassengerContactActivity.class);
                    intent.putExtra("parameter", parameter);
                    startActivity(intent);
                }
            }
        });

        // Each departure leg's baggage text is overwritten with that flight's own baggage value.
        // The icon and text are forced visible and the paint flags are reset to 0, which clears
        // the strike-through and any other flag set earlier. Any exception, for example a null
        // view when an id is not found, stops the pass silently and leaves the remaining legs as
        // the loop above set them.
        try {
            int index = 0;
            for (Flight flight : fareDepart.getFlight()) {
                Flight fDepart = fareDepart.getFlight().get(index);
                ((ImageView) findViewById(getResources().getIdentifier("baggageImg" + index, "id", getPackageName()))).setVisibility(View.VISIBLE);
                TextView baggageTextView = (TextView) findViewById(getResources().getIdentifier("baggage" + index, "id", getPackageName()));
                baggageTextView.setVisibility(View.VISIBLE);

                String code = getResources().getString(R.string.baggage)+" " + flight.getBaggage() + " kg";
                baggageTextView.setText(code);
                baggageTextView.setPaintFlags(0);

                index++;
            }
        } catch (Exception e) {
        }

        // The passenger-form rules are requested for the departure route and the departure fare's
        // airline code only.
        checkForm(fareDepart.getDepartPort(), fareDepart.getArrivePort(), fareDepart.getAirlineCode());

        retryButton = (LinearLayout) findViewById(R.id.retryButton);

        // The preferences must be opened here, before the checkAddon calls below, because
        // checkAddon calls edit() on this field right away.
        sharedpreferences = getSharedPreferences("prilatec-key", Context.MODE_PRIVATE);
        retryButton = (LinearLayout) findViewById(R.id.retryButton);

        // A "roundtrip" trip checks add-ons for both airline codes. Any other type checks only the
        // departure code, with an empty return code.
        if (parameter.getString("type").equals("roundtrip")) {
            // The return fare is decoded again from the same "return_choice" JSON. It holds the
            // same data as the earlier decode.
            fareReturn = gson.fromJson(parameter.getString("return_choice"), FareRoute.class);
            checkAddon(fareDepart.getAirlineCode(), fareReturn.getAirlineCode());

            // Retry re-runs the same add-on check with the codes used on the first attempt.
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkAddon(fareDepart.getAirlineCode(), fareReturn.getAirlineCode());
                }
            });
        } else {

            checkAddon(fareDepart.getAirlineCode(), "");
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkAddon(fareDepart.getAirlineCode(), "");
                }
            });
        }

    }

    /**
     * Hides the content, shows the loading view and asks the server which airlines offer add-ons.
     * Depending on the answer and the trip type, it either shows the content right away or hands
     * over to checkBaggage, which decides when loading ends. Any failure shows the error
     * container, which holds the retry button.
     */
    public void checkAddon(final String code, final String returnCode) {

        // The same editor is captured by the response callbacks, and each write there is followed
        // by apply().
        final SharedPreferences.Editor editor = sharedpreferences.edit();
        findViewById(R.id.allContainer).setVisibility(View.GONE);
        findViewById(R.id.loadingBagagge).setVisibility(View.VISIBLE);
        findViewById(R.id.errorContainer).setVisibility(View.GONE);

        // Both availability flags are reset before the request, so values left by an earlier run
        // do not survive while this one is pending or if it fails.
        editor.putString("isReturnAvaiable", "false");
        editor.putBoolean("isAvaiable", false);
        editor.apply();

        // This GETs "android_1/addons". The response is expected to be a JSON object keyed by
        // airline code, with an integer value for each code.
        JsonObjectRequest req = CustomRequest.get("android_1/addons", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // getInt throws JSONException when the airline code is missing or not numeric,
                    // which leads to the error container below. In a roundtrip the return code
                    // must be present too.
                    Integer isDepartAvaiable = response.getInt(code);
                    if (parameter.getString("type").equals("roundtrip")) {
                        Integer isReturnAvaiable = response.getInt(returnCode);
                        editor.putString("isReturnAvaiable", "true");
                        editor.apply();
                    }

                    // A one-way trip whose departure value is not 1 shows the content, sets
                    // isAvaiable to false and makes no baggage request. Every other case sets
                    // isAvaiable to true and calls checkBaggage: a departure value of 1, or any
                    // roundtrip whatever its values. For example, a roundtrip answer of 0 and 0
                    // still reaches checkBaggage. Integer.equals(1) compares by value after
                    // autoboxing.
                    if (!isDepartAvaiable.equals(1) && !parameter.getString("type").equals("roundtrip")) {
                        findViewById(R.id.allContainer).setVisibility(View.VISIBLE);
                        findViewById(R.id.loadingBagagge).setVisibility(View.GONE);
                        findViewById(R.id.errorContainer).setVisibility(View.GONE);
                        editor.putBoolean("isAvaiable", false);
                        editor.apply();
                    } else {
                        editor.putBoolean("isAvaiable", true);
                        editor.apply();

                        checkBaggage(code,returnCode);
                    }
                } catch (JSONException e) {
                    // A malformed answer hides loading and shows the error container, so the retry
                    // button can be reached.
                    e.printStackTrace();
                    VolleyLog.d("Error: ", "JSONException");

                    findViewById(R.id.allContainer).setVisibility(View.GONE);
                    findViewById(R.id.loadingBagagge).setVisibility(View.GONE);
                    findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP error takes the same path as a malformed answer: loading is
                // hidden and the error container shown.
                VolleyLog.d("Error: ", error.getMessage());

                findViewById(R.id.allContainer).setVisibility(View.GONE);
                findViewById(R.id.loadingBagagge).setVisibility(View.GONE);
                findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
            }
        });

        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Posts the trip, the passenger counts and one generated row per passenger to
     * "android_1/getaddons". The baggage options from the answer are stored in preferences under
     * "baggageDepart" and, for roundtrips, "baggageReturn". The isFinish and isError flags record
     * the outcome. Every outcome, including errors, ends by showing the content container and
     * hiding loading.
     */
    public void checkBaggage(final String code, final String returnCode){

        Gson gson = new Gson();

        SettingModel settingModel = new SettingModel(this);
        // The device id comes from the local settings table under "device_id".
        String deviceID = settingModel.getValue("device_id");

        String flight_from = fareDepart.getDepartPort();
        String flight_to = fareDepart.getArrivePort();

        // The trip type becomes "0" for "oneway" and "1" for anything else. It decides whether the
        // return fields are filled and sent.
        String type = parameter.getString("type").equals("oneway") ? "0" : "1";

        String flight_adult = Integer.toString(parameter.getInt("adult"));
        String flight_child = Integer.toString(parameter.getInt("child"));
        String flight_infant = Integer.toString(parameter.getInt("infant"));

        String flight_depart = fareDepart.getDepartDate();
        // flight_return is empty when no return fare was decoded.
        String flight_return = fareReturn != null ? fareReturn.getDepartDate() : "";

        Contact contact = gson.fromJson(getIntent().getStringExtra("contact"), Contact.class);
        // The contact fields sent here are fixed values, independent of the session. Only
        // auth_mode reflects whether the user is logged in.
        String contact_phone = "08000000000";
        String contact_email = "bima@mail.example";
        String contact_name = "Bima Santoso";
        String contact_title = "Mr";
        // auth_mode is "_auth" when logged in and empty otherwise.
        String contact_auth_mode = isLoggedIn() ? "_auth" :"";

        List<String> adultPack = new ArrayList<>();
        List<String> childPack = new ArrayList<>();
        List<String> infantPack = new ArrayList<>();

        // The array has 41 entries, which matches the bound passed to nextInt(41) below, so
        // indices 0 to 40 are all valid. Changing the number of names requires changing that bound
        // in all three loops.
        String names[] = {
                "Bima",
                "Santoso",
                "Aroyan",
                "Muhammad",
                "Fuad",
                "Uli",
                "Rizky",
                "Aris",
                "Munandar",
                "Ridwan",
                "Hakim",
                "Bambang",
                "Sundandar",
                "Desi",
                "Nurana",
                "Satria",
                "Widodo",
                "Imam",
                "Samudra",
                "Irviana",
                "Husni",
                "Bijie",
                "Rhamdani",
                "Samsul",
                "Bahri",
                "Dwinda",
                "Yeremia",
                "Tsurrayya",
                "Athifa",
                "Asyraf",
                "Siregar",
                "Asep",
                "Nurrohim",
                "Fairus",
                "Irsyad",
                "Mufid",
                "Madonna",
                "Windrajat",
                "Sudar",
                "Agus",
                "Yuli",
        };

        // Each adult gets one string shaped like a JSON array, with a first and last name drawn
        // independently from the array. The two names can be the same entry. The passenger count
        // comes from the bundle via the string built above.
        int numAdult = Integer.parseInt(flight_adult);
        for (int i = 0; i < numAdult; i++ ) {
            int randomFirstNum = new Random().nextInt(41);
            int randomLastNum = new Random().nextInt(41);
            adultPack.add("[\"Mr\",\""+names[randomFirstNum]+" "+ names[randomLastNum] +"\",\"2007-01-01\",null,\"0\",\"L\",\"ID\",\"123456789\",\"ID\",\"2020-01-01\",null,null]");
        }

        int numChild = Integer.parseInt(flight_child);
        for (int i = 0; i < numChild; i++ ) {
            int randomFirstNum = new Random().nextInt(41);
            int randomLastNum = new Random().nextInt(41);
            // Child rows use the same layout as adult rows with a different title and birth-date
            // value.
            childPack.add("[\"Mstr\",\""+names[randomFirstNum]+" "+ names[randomLastNum] +"\",\"2017-01-01\",null,\"0\",\"L\",\"ID\",\"123456789\",\"ID\",\"2020-01-01\",null,null]");
        }

        int numInfant = Integer.parseInt(flight_infant);
        for (int i = 0; i < numInfant; i++ ) {
            int randomFirstNum = new Random().nextInt(41);
            int randomLastNum = new Random().nextInt(41);
            // Infant rows carry i + 1 in the fifth position, so the first infant gets "1" and the
            // second "2". Adult and child rows send "0" there. Infant rows also send null in the
            // later fields.
            infantPack.add("[\"Mstr\",\""+names[randomFirstNum]+" "+ names[randomLastNum] +"\",\"2019-01-01\",null,\""+(i+1)+"\",\"L\",\"ID\",null,null,null,null,null]");
        }

        // The hidden transit count is sent as a decimal string. Every discount and surcharge field
        // for the departure is sent as "0".
        String hiddenTransitDepart = Integer.toString(fareDepart.getHiddenTransitCount());
        String adultFareDepartDiscount = Integer.toString(0);
        String childFareDepartDiscount = Integer.toString(0);
        String infantFareDepartDiscount = Integer.toString(0);
        String adultFareDepartSurcharge = Integer.toString(0);
        String childFareDepartSurcharge = Integer.toString(0);
        String infantFareDepartSurcharge = Integer.toString(0);

        // The departure carrier is the airline code of the first flight, not the fare-level
        // airline code.
        String carrierDepart = fareDepart.getFlight().get(0).getAirlineCode();
        String classDepart = fareDepart.getFareClass();
        String choiceDepart = fareDepart.getFareID();
        // The departure flight list is serialized with Gson and sent as one JSON string.
        String flightDepartPacked = gson.toJson(fareDepart.getFlight());


        // The return fields default to empty strings. They are filled and added to params only
        // when type is "1".
        String carrierReturn = "";
        String classReturn = "";
        String choiceReturn = "";
        String hiddenTransitReturn = "";
        String flightReturnPacked = "";
        String adultFareReturnDiscount = "";
        String childFareReturnDiscount = "";
        String infantFareReturnDiscount = "";
        String adultFareReturnSurcharge = "";
        String childFareReturnSurcharge = "";
        String infantFareReturnSurcharge = "";

        if (type.equals("1")) {
            carrierReturn = fareReturn.getFlight().get(0).getAirlineCode();
            classReturn = fareReturn.getFareClass();
            choiceReturn = fareReturn.getFareID();
            flightReturnPacked = gson.toJson(fareReturn.getFlight());

            hiddenTransitReturn = Integer.toString(fareReturn.getHiddenTransitCount());

            adultFareReturnDiscount = Integer.toString(0);
            childFareReturnDiscount = Integer.toString(0);
            infantFareReturnDiscount = Integer.toString(0);
            adultFareReturnSurcharge = Integer.toString(0);
            childFareReturnSurcharge = Integer.toString(0);
            infantFareReturnSurcharge = Integer.toString(0);

        }

        Map<String, String> params = new HashMap<String, String>();

        params.put("flight_from",flight_from);
        params.put("flight_to",flight_to);
        // flight_trip is rebuilt from type, so any non-"oneway" bundle type is sent as
        // "roundtrip".
        params.put("flight_trip",type.equals("0") ? "oneway" : "roundtrip");
        params.put("flight_depart",flight_depart);
        params.put("flight_return",flight_return);
        params.put("flight_adult",flight_adult);
        params.put("flight_child",flight_child);
        params.put("flight_infant",flight_infant);

        // String.valueOf on a List joins its elements inside brackets with ", ". Since each
        // element is itself a JSON array string, two adults produce "[[...], [...]]", which is a
        // JSON array of arrays. No passengers of a type produce "[]".
        params.put("adult",String.valueOf(adultPack));
        params.put("child",String.valueOf(childPack));
        params.put("infant",String.valueOf(infantPack));

        params.put("depart_carrier",carrierDepart);
        params.put("depart_class",classDepart);
        params.put("depart_choice",choiceDepart);
        params.put("depart_adult_discount",adultFareDepartDiscount);
        params.put("depart_child_discount",childFareDepartDiscount);
        params.put("depart_infant_discount", infantFareDepartDiscount);
        params.put("depart_adult_surcharge",adultFareDepartSurcharge);
        params.put("depart_child_surcharge",childFareDepartSurcharge);
        params.put("depart_infant_surcharge", infantFareDepartSurcharge);
        params.put("depart_hidden_transit",hiddenTransitDepart);
        params.put("depart_flight",flightDepartPacked);

        if (type.equals("1")) {
            params.put("return_carrier",carrierReturn);
            params.put("return_class",classReturn);
            params.put("return_choice",choiceReturn);
            params.put("return_flight",flightReturnPacked);
            params.put("return_adult_discount",adultFareReturnDiscount);
            params.put("return_child_discount",childFareReturnDiscount);
            params.put("return_infant_discount", infantFareReturnDiscount);
            params.put("return_adult_surcharge",adultFareReturnSurcharge);
            params.put("return_child_surcharge",childFareReturnSurcharge);
            params.put("return_infant_surcharge", infantFareReturnSurcharge);
            params.put("return_hidden_transit",hiddenTransitReturn);
        }


        params.put("device_id",deviceID);
        params.put("contact_phone",contact_phone);
        params.put("contact_email",contact_email);
        params.put("contact_name",contact_name);
        params.put("contact_title",contact_title);

        params.put("auth_mode",contact_auth_mode);

        params.put("feed", "empty");
        // version_code is sent as "0" here, while checkForm sends the value from getVersion().
        params.put("version_code", Integer.toString(0));


        // Before the request, the flags are set to unfinished and not in error, and the departure
        // baggage entry is removed. Anything reading these keys while the request is pending sees
        // no result yet.
        final SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean("isFinish", false);
        editor.putBoolean("isError", false);
        editor.remove("baggageDepart");
        editor.apply();

        CustomRequest req = new CustomRequest();
        JsonObjectRequest postreq = req.post("android_1/getaddons", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Logger.json(response.toString());
                    // An answer with a "result" key is treated as a server-side refusal. Its
                    // "message" is stored as "errorMessage", and the flags record a finished
                    // error.
                    if (response.has("result")) {
                        int result = response.getInt("result");

                        String message = response.getString("message");

                        editor.putString("errorMessage", message);

                        editor.putBoolean("isError", true);
                        editor.putBoolean("isFinish", true);
                        editor.apply();

                    } else {
                        // The "baggage" object must contain both a "go" and a "back" array. A
                        // missing key throws JSONException and goes to the catch block.
                        JSONObject addons = response.getJSONObject("baggage");

                        JSONArray baggageGo = addons.getJSONArray("go");
                        JSONArray baggageBack = addons.getJSONArray("back");

                        // baggageDepart stores the whole response when either direction has
                        // options. When both are empty, it is removed and isError is set. The
                        // two flags follow the "go" and "back" options, whatever an earlier trip
                        // left in them.
                        editor.putBoolean("BaggageDepartCount", baggageGo.length() > 0);
                        editor.putBoolean("BaggageReturnCount", baggageBack.length() > 0);
                        if (baggageGo.length() > 0) {
                            editor.putString("baggageDepart", response.toString());
                            editor.putBoolean("isError", false);
                            editor.putBoolean("isFinish", true);
                            editor.apply();
                        } else if (baggageBack.length() > 0) {
                            editor.putString("baggageDepart", response.toString());
                            editor.putBoolean("isError", false);
                            editor.putBoolean("isFinish", true);
                            editor.apply();
                        } else {
                            editor.remove("baggageDepart");
                            editor.putBoolean("isError", true);
                            editor.putBoolean("isFinish", true);
                            editor.apply();
                        }

                        // For a roundtrip, the "back" array decides the final isError value,
                        // because this block runs after the one above. For example, 2 "go" options
                        // with an empty "back" first set isError to false and then back to true.
                        if (parameter.getString("type").equals("roundtrip")) {
                            editor.putString("isReturnAvaiable", "true");
                            editor.apply();

                            JSONArray baggageBacks = addons.getJSONArray("back");
                            if (baggageBacks.length() > 0) {
                                editor.putString("baggageReturn", response.toString());
                                editor.putBoolean("isError", false);
                                editor.putBoolean("isFinish", true);
                                editor.apply();
                            } else {
                                editor.remove("baggageReturn");
                                editor.putBoolean("isError", true);
                                editor.putBoolean("isFinish", true);
                                editor.apply();
                            }
                        }
                    }

                    // The content is shown after both the refusal and the success branch, so the
                    // screen never waits on the baggage answer once it arrives.
                    findViewById(R.id.allContainer).setVisibility(View.VISIBLE);
                    findViewById(R.id.loadingBagagge).setVisibility(View.GONE);
                    findViewById(R.id.errorContainer).setVisibility(View.GONE);

                } catch (JSONException e) {
                    // A malformed answer still shows the content rather than the error container.
                    // It only records a finished error and drops any stored departure baggage.
                    e.printStackTrace();
                    findViewById(R.id.allContainer).setVisibility(View.VISIBLE);
                    findViewById(R.id.loadingBagagge).setVisibility(View.GONE);
                    findViewById(R.id.errorContainer).setVisibility(View.GONE);

                    editor.remove("baggageDepart");
                    editor.putBoolean("isError", true);
                    editor.putBoolean("isFinish", true);
                    editor.apply();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are handled like malformed answers: the content is shown and
                // the flags record a finished error.
                findViewById(R.id.allContainer).setVisibility(View.VISIBLE);
                findViewById(R.id.loadingBagagge).setVisibility(View.GONE);
                findViewById(R.id.errorContainer).setVisibility(View.GONE);

                VolleyLog.d("Error: ", error.getMessage());

                editor.remove("baggageDepart");
                editor.putBoolean("isError", true);
                editor.putBoolean("isFinish", true);
                editor.apply();

            }
        });
        AppController.getInstance().addToRequestQueue(postreq);
    }

    /**
     * Returns the installed package's versionCode. If the package lookup fails, it falls back to
     * 30.
     */
    public int getVersion () {
        int versionCodes = 30;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCodes = pInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCodes;
    }

    /**
     * Asks the server for the passenger-form rules of the departure route. When the answer's
     * status is "1", it passes the section for airlineID under "results" to passengerFormSetter
     * for adults, children and infants, in that order. A missing airline key, any other JSON error
     * or a network error is only logged, and the stored configuration is left as it was.
     */
    private void checkForm(final String fromPort, final String toPort, final String airlineID) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("from_port", fromPort);
        params.put("to_port", toPort);
        params.put("version_code", Integer.toString(getVersion()));

        CustomRequest req = new CustomRequest();

        JsonObjectRequest postreq = req.post("android_1/passenger_form", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Logger.json(response.toString());
                    if (response.getString("status").equals("1")) {
                        JSONObject results = response.getJSONObject("results").getJSONObject(airlineID);
                        passengerFormSetter(results, "adult", airlineID);
                        passengerFormSetter(results, "child", airlineID);
                        passengerFormSetter(results, "infant", airlineID);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Error: ", error.getMessage());
            }
        });
        AppController.getInstance().addToRequestQueue(postreq);
    }

    /**
     * Turns one passenger type's form rules into an int row of Configuration.PASSENGER_DATA_LOCAL.
     * The first index comes from airlineindex and the second is 0 for "adult", 1 for "child" and 2
     * for any other type. Each field is read through nullChecker, so a missing or null field
     * becomes 0. The whole row is replaced at once. Its positions follow the array order written
     * below, and code that reads the row depends on that order.
     */
    public void passengerFormSetter(final JSONObject result, final String passengerID, String airlineID) throws JSONException {
        int index = 0;
        if (passengerID.equals("adult")) index = 0;
        else if (passengerID.equals("child")) index = 1;
        else index = 2;

        JSONObject data = result.getJSONObject(passengerID);
        int title = nullChecker(data, "title");
        int fn = nullChecker(data, "first_name");
        int ln = nullChecker(data, "last_name");
        int dob = nullChecker(data, "date_of_birth");
        int IdcardNum = nullChecker(data, "id_card_num");
        int adultAssocNum = nullChecker(data, "adult_assoc_num");
        int gender = nullChecker(data, "gender");
        int nationality = nullChecker(data, "nationality");
        int loyaltyProgram = nullChecker(data, "loyalty_id");
        int passportNum = nullChecker(data, "passport_number");
        int passportCtry = nullChecker(data, "passport_issuing_country");
        int passportExp = nullChecker(data, "passport_expiry_date");
        int idCardExp = nullChecker(data, "id_card_expired");
        int idCardType = nullChecker(data, "id_card_type");
        Configuration.PASSENGER_DATA_LOCAL[airlineindex(airlineID)][index] =  new int[] {
                title,fn,ln,dob,IdcardNum,adultAssocNum,gender,nationality,loyaltyProgram,passportNum,
                passportCtry,passportExp,idCardType};
    }

    /**
     * Returns 0 when the key is missing or holds JSON null, and otherwise the value through
     * getInt, which throws JSONException for non-numeric text. For example,
     * {"title":1,"gender":null} gives 1 for "title" and 0 for "gender".
     */
    public int nullChecker(JSONObject object, String index) throws JSONException {
        if (object.isNull(index)) return 0;
        return object.getInt(index);
    }

    /**
     * Maps eight airline codes to the indices 0 to 7. Every other code, including an empty string,
     * maps to 8, so the first dimension of PASSENGER_DATA_LOCAL needs room for index 8.
     */
    public int airlineindex(String airline)    {

        if(airline.equals("LIO"))
            return 0;
        else if(airline.equals("SRI"))
            return 1;
        else if(airline.equals("GAR"))
            return 2;
        else if(airline.equals("AIR"))
            return 3;
        else if(airline.equals("CIT"))
            return 4;
        else if(airline.equals("KAL"))
            return 5;
        else if(airline.equals("TRI"))
            return 6;
        else if(airline.equals("EXP"))
            return 7;
        else
            return  8;


    }



}
