/*
 * Builds the pre-booking summary screen for a flight order. onCreate reads a "parameter" Bundle
 * holding the depart_choice and optional return_choice FareRoute JSON, plus the contact and
 * per-type passenger JSON extras. From these it fills the depart card, and the return card
 * whenever "type" is not "oneway", with per-leg times, airports, transit slots, baggage, tax and
 * meal facilities and refundability. It then adds up fares, discounts and, when the "isAvaiable"
 * preference is set, baggage add-on prices, and lists the passengers. Click listeners read the
 * shared fields (parameter, contactPhone, isEditing, emName/emPhone/emEmail) only when clicked. So
 * a phone number edited through the contact screen and received in onActivityResult is what gets
 * forwarded to FlightBookingActivity; onBackPressed closes the terms panel opened from onCreate.
 */
package com.prilatec.prilatec.activity.flight;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prilatec.prilatec.R;
import com.prilatec.prilatec.activity.baggage.ChooseBaggageActivity;
import com.prilatec.prilatec.activity_base.BaseActivity;
import com.prilatec.prilatec.custom_view.ItemPassengerLayout;
import com.prilatec.prilatec.model.AirlineModel;
import com.prilatec.prilatec.model.AirportModel;
import com.prilatec.prilatec.model.SettingModel;
import com.prilatec.prilatec.object.Airline;
import com.prilatec.prilatec.object.Airport;
import com.prilatec.prilatec.object.Contact;
import com.prilatec.prilatec.object.FareRoute;
import com.prilatec.prilatec.object.Flight;
import com.prilatec.prilatec.object.Passenger;
import com.prilatec.prilatec.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlTextView;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

public class FlightPassengerSummary extends BaseActivity {
	/**
	 * Bundle taken from the "parameter" extra in onCreate; the click listeners and onBackPressed
	 * read it again later, mainly its "type" string, to decide whether the return section exists.
	 */
	private Bundle parameter;
	/**
	 * Datetime strings of the first depart leg's departure and the last depart leg's arrival;
	 * firstDate is the base from which the day offsets of later legs are counted.
	 */
	String firstDate, lastDate;
	/**
	 * Same role as firstDate/lastDate for the return FareRoute; returnFirstDate is the base for
	 * the "(+n)" marks on later return legs.
	 */
	String returnFirstDate, returnLastDate;
	private String[][] adultPassenger, childPassenger, infantPassenger;
	/**
	 * Request code passed to startActivityForResult by the edit button; onActivityResult acts only
	 * on results carrying this value.
	 */
	int LAUNCH_SECOND_ACTIVITY = 1;
	/**
	 * Stays false until the contact screen returns RESULT_OK; the booking button forwards its
	 * value at click time.
	 */
	Boolean isEditing = false;
	/**
	 * The em values are copied from passenger entries only when a chosen route's airline code is
	 * "AIR", and stay null otherwise; contactPhone starts from the contact JSON and is replaced by
	 * an edited phone from onActivityResult.
	 */
	String emName, emPhone, emEmail, contactPhone;
	TextView em_contactNameTextView, em_contactEmailTextView, em_contactPhoneTextView;
	/**
	 * Preferences file "prilatec-key", read once in onCreate for the three availability values
	 * below.
	 */
	SharedPreferences sharedpreferences;
	/**
	 * Read with false as default; when true the baggage button and add-on fare row are shown and
	 * the baggage add-on sum is added to the grand total.
	 */
	private Boolean isAvaiable;
	/**
	 * Read from the same preferences with null as default.
	 */
	String isDepartAvaiable,isReturnAvaiable;
	/**
	 * Running sum of getDepartPrice() + getReturnPrice() over all adult and child passengers,
	 * filled only when isAvaiable is true and added to the displayed total at the end of onCreate.
	 */
	int totalbagaggeFare = 0;

	/**
	 * Lays out the whole summary in one pass: header and toolbar, add-on fares, depart legs,
	 * refundability, return legs when present, discount, contact, passengers, terms text, then the
	 * price split and button handlers. Most views are found by building resource names with the
	 * leg index, so the layout must define the numbered ids (for example baggage0 to baggage5)
	 * that the loops look up.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flight_passenger_summary);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarResultSummary);
		setSupportActionBar(toolbar);
		// Up navigation is enabled on the toolbar while the logo is disabled, so the bar shows
		// only the back arrow and the custom title view set below.
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		final TextView textViewToolbarTitle = (TextView) findViewById(R.id.textViewToolbarTitle);
		textViewToolbarTitle.setText(R.string.ticket_detail);
		em_contactNameTextView = (TextView) findViewById(R.id.em_contactNameTextView);
		em_contactEmailTextView = (TextView) findViewById(R.id.em_contactEmailTextView);
		em_contactPhoneTextView = (TextView) findViewById(R.id.em_contactPhoneTextView);
		// Callers must supply this bundle; every later read, including the depart_choice parse
		// just below and the listeners, assumes it is non-null.
		parameter = getIntent().getBundleExtra("parameter");

		Gson gson = new Gson();
		// The depart route arrives as a JSON string inside the bundle and is turned into a
		// FareRoute with Gson; all depart views below are filled from this object.
		FareRoute departChoice = gson.fromJson(parameter.getString("depart_choice"), FareRoute.class);

		sharedpreferences = getSharedPreferences("prilatec-key", MODE_PRIVATE);
		isAvaiable = sharedpreferences.getBoolean("isAvaiable", false);
		isDepartAvaiable = sharedpreferences.getString("isDepartAvaiable", null);
		isReturnAvaiable = sharedpreferences.getString("isReturnAvaiable", null);
		LinearLayout baggagelayout = (LinearLayout) findViewById(R.id.buttonBaggage);

		TextView departTextViewDate = (TextView) findViewById(R.id.departTextView);
		departTextViewDate.setText(getResources().getString(R.string.departure) + " - " + Utils.mediumDate(departChoice.getDepartDatetime(), this));


		// Add-on fares are summed over adult and child passengers only; infants are skipped here.
		// Example: one adult with depart 50000 and return 0, and one child with 30000 and 30000,
		// gives totalbagaggeFare = 110000. The text view is rewritten after each type, so it ends
		// with the cumulative sum. Both passenger extras must be present, since Gson returns null
		// for a missing JSON string and entrySet() is called on the result.
		if (isAvaiable) {

			baggagelayout.setVisibility(VISIBLE);
			findViewById(R.id.addonFareLayout).setVisibility(VISIBLE);
			String[] passengerypeArray = {"adult", "child"};
			for (int i = 0; i < passengerypeArray.length; i++) {
				Map<Integer, Passenger> passengers = gson.fromJson(getIntent().getStringExtra(passengerypeArray[i] + "_passenger"), new TypeToken<Map<Integer, Passenger>>() {
				}.getType());
				for (Map.Entry<Integer, Passenger> entry : passengers.entrySet()) {

					int totalbaggageFareitem = entry.getValue().getDepartPrice() + entry.getValue().getReturnPrice();
					totalbagaggeFare = totalbagaggeFare + totalbaggageFareitem;

				}
				TextView addonFareTextView = (TextView) findViewById(R.id.addonFareTextView);
				addonFareTextView.setText(Utils.numberFormatCurrency(totalbagaggeFare));
			}
		} else {

			// With the flag off, both the baggage button and the add-on row are removed from
			// layout, so the ChooseBaggageActivity handler set near the end of onCreate cannot be
			// reached.
			baggagelayout.setVisibility(GONE);
			findViewById(R.id.addonFareLayout).setVisibility(GONE);
		}


		departTextViewDate.setText(getResources().getString(R.string.departure) + " - " + Utils.mediumDate(departChoice.getDepartDatetime(), this));
		// The depart detail block and the first leg's full airport names start collapsed; the
		// flight0 click handler below toggles them together with the arrow icon.
		findViewById(R.id.depart_detailInfoLayout).setVisibility(GONE);
		findViewById(R.id.departAirport0).setVisibility(GONE);
		findViewById(R.id.arriveAirport0).setVisibility(GONE);

		// Hidden by default; the passenger loop makes it visible only when the depart or return
		// route has airline code "AIR".
		findViewById(R.id.emLayout).setVisibility(GONE);
		// Logged-out users cannot edit the contact; isLoggedIn comes from BaseActivity.
		if (!isLoggedIn()) {
			View editButton = findViewById(R.id.editButton);
			editButton.setVisibility(GONE);
		}

		// Opens the contact screen in editing mode for a result, passing the original contact JSON
		// and the parameter bundle; the returned phone arrives in onActivityResult under request
		// code LAUNCH_SECOND_ACTIVITY.
		findViewById(R.id.editButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FlightPassengerSummary.this, FlightPassengerContactActivity.class);
				intent.putExtra("isEditing", true);
				intent.putExtra("parameter", parameter);
				intent.putExtra("contact", getIntent().getStringExtra("contact"));
				startActivityForResult(intent, LAUNCH_SECOND_ACTIVITY);
			}
		});

		// Toggles the first depart leg's detail block: if it is visible, it and both airport name
		// rows are hidden and the arrow points down; otherwise all three are shown and the arrow
		// points up.
		findViewById(R.id.flight0).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (findViewById(R.id.depart_detailInfoLayout).getVisibility() == VISIBLE) {
					findViewById(R.id.depart_detailInfoLayout).setVisibility(GONE);
					findViewById(R.id.departAirport0).setVisibility(GONE);
					findViewById(R.id.arriveAirport0).setVisibility(GONE);

					((ImageView) findViewById(R.id.faresArrowImageView)).setImageResource(R.drawable.ic_arrow_down);
				} else {
					findViewById(R.id.depart_detailInfoLayout).setVisibility(VISIBLE);
					findViewById(R.id.departAirport0).setVisibility(VISIBLE);
					findViewById(R.id.arriveAirport0).setVisibility(VISIBLE);

					((ImageView) findViewById(R.id.faresArrowImageView)).setImageResource(R.drawable.ic_arrow_up);
				}
			}
		});

		ImageView imageViewAirline = (ImageView) findViewById(R.id.depart_imageViewAirline);
		TextView textViewDepartTime = (TextView) findViewById(R.id.depart_textViewDepartTime);
		TextView textViewDepartPort = (TextView) findViewById(R.id.depart_textViewDepartPort);
		TextView textViewArriveTime = (TextView) findViewById(R.id.depart_textViewArriveTime);
		TextView textViewArrivePort = (TextView) findViewById(R.id.depart_textViewArrivePort);
		TextView textViewCabinClass = (TextView) findViewById(R.id.depart_textViewCabinClass);
		// The class label is looked up as a string resource named "class_" plus the fare class;
		// the loop below overwrites this view with the first leg's flight number.
		textViewCabinClass.setText(getResources().getIdentifier("class_" + departChoice.getFareClass(), "string", getPackageName()));
		// The logo drawable is resolved by name: "ic_air_air" when the airline code is "AIR", else
		// "ic_air_" plus the lowercased flight code. Example: flight code "XY" gives ic_air_xy.
		// getIdentifier returns 0 when no such drawable exists.
		imageViewAirline.setImageResource(getResources().getIdentifier("ic_air_" + (departChoice.getAirlineCode().equals("AIR") ? "AIR" : departChoice.getFlightCode()).toLowerCase(), "drawable", getPackageName()));
		textViewDepartTime.setText(departChoice.getDepartTime());
		textViewDepartPort.setText(departChoice.getDepartPort());
		// dateDiff is the number of days between departure and arrival; a positive value adds a
		// superscript marker, so a next-day arrival shows the arrive time followed by "(+1)".
		int dateDiff = Utils.dateDiff(departChoice.getDepartDatetime(), departChoice.getArriveDatetime());
		textViewArriveTime.setText(dateDiff > 0 ? Html.fromHtml(departChoice.getArriveTime() + "<sup><small>(+" + dateDiff + ")</small></sup>") : departChoice.getArriveTime());
		textViewArrivePort.setText(departChoice.getArrivePort());

//LOAD DEPART FLIGHTS DETAIL
		boolean showTax = true, showMeal = true;

		AirportModel airportModel = new AirportModel(this);

		AirlineModel airlineModel1 = new AirlineModel(this);
		AirlineModel airlineModel2 = new AirlineModel(this);

		int min = Integer.MAX_VALUE;
		int dep_minBaggage = Integer.MAX_VALUE;
		int ret_minBaggage = Integer.MAX_VALUE;
		int baggage = Integer.MAX_VALUE;

		// always walks the six layout slots, hiding the unused ones
		for (int i = 0; i < departChoice.getFlight().size() || i <= 5; i++) {
			// Runs for the final leg regardless of its index, so a single-leg trip takes its
			// arrival airport name and lastDate from leg 0.
			if (i == departChoice.getFlight().size() - 1) {
				Flight flight = departChoice.getFlight().get(i);
				Airport airport = airportModel.getAirport(flight.getArrivePort());
				TextView textViewArrivePortDetail = (TextView) findViewById(R.id.depart_arrivePortDetailTextView);
				textViewArrivePortDetail.setText(airport.getAirport());
				lastDate = flight.getArriveDatetime();
			}

			// Slot 0 holds the first leg. It sets firstDate, which the later slots use as their
			// day-offset base, and it replaces the header arrive port, arrive time and class label
			// with this leg's values.
			if (i == 0) {
				Flight flight = departChoice.getFlight().get(i);
				Airport airport = airportModel.getAirport(flight.getDepartPort());
				firstDate = flight.getDepartDatetime();
				TextView textViewDepartPortDetail = (TextView) findViewById(R.id.depart_departPortDetailTextView);
				textViewDepartPortDetail.setText(airport.getAirport());
				TextView airlineCodeNDuration = (TextView) findViewById(R.id.depart_airlineCodeNDurationTextView);
				airlineCodeNDuration.setText(flight.getFlightNumber() + " " + flight.getDurationTime());
				textViewArrivePort.setText(flight.getArrivePort());
				// For slot 0 the offset is measured within the leg, from its own departure to its
				// arrival, and a positive offset is drawn in red.
				dateDiff = Utils.dateDiff(flight.getDepartDatetime(), flight.getArriveDatetime());
				textViewArriveTime.setText(dateDiff > 0 ? Html.fromHtml(flight.getArriveTime() + "<font color='red'><sup><small>(+" + dateDiff + ")</small></sup></font>") : flight.getArriveTime());
				textViewCabinClass.setText(flight.getFlightNumber());
				Airport airport1 = airportModel.getAirport(flight.getArrivePort());

				TextView depart_departAirport = (TextView) findViewById(getResources().getIdentifier("departAirport0", "id", getPackageName()));
				depart_departAirport.setText(airport.getAirport());
				TextView depart_arriveAirport = (TextView) findViewById(getResources().getIdentifier("arriveAirport0", "id", getPackageName()));
				depart_arriveAirport.setText(airport1.getAirport());

				// showMeal and showTax start true and only ever switch to false during the depart
				// loop. Once any leg's airline has "N", that leg's slot and every later depart
				// slot hide the facility.
				Airline airline = airlineModel1.getAirline(flight.getFlightCode());
				if (airline.getMeal().equals("N")) {
					showMeal = false;
				}
				if (airline.getAirportTax().equals("N")) {
					showTax = false;
				}
				// A leg counts as domestic only when both airports have country code "ID"; any
				// other pair uses the international allowance. baggage starts at
				// Integer.MAX_VALUE, so a first-leg allowance of 20 makes baggage 20 and the slot
				// shows the baggage label followed by "20 kg".
				if (airportModel.getAirport(flight.getDepartPort()).getCountryCode().equals("ID") && airportModel.getAirport(flight.getArrivePort()).getCountryCode().equals("ID")) {

					min = airline.getDomesticBaggage();
					if (min < baggage) {
						baggage = min;
					} else {
						baggage = dep_minBaggage;
					}
				} else {
					min = airline.getInternationalBaggage();
					if (min < baggage) {
						baggage = min;
					} else {
						baggage = dep_minBaggage;
					}
				}
				TextView baggageTextView = (TextView) findViewById(getResources().getIdentifier("baggage" + i, "id", getPackageName()));
				TextView taxTextView = (TextView) findViewById(getResources().getIdentifier("tax" + i, "id", getPackageName()));
				TextView mealTextView = (TextView) findViewById(getResources().getIdentifier("meal" + i, "id", getPackageName()));
				// A positive allowance shows the grey icon and weight. Zero or less hides both the
				// icon and the text, and the text also gets a strike-through flag and the plain
				// label.
				if (baggage > 0) {
					ImageView baggageIcon = (ImageView) findViewById(getResources().getIdentifier("baggageImg" + i, "id", getPackageName()));
					baggageIcon.setImageResource(R.drawable.ic_baggage_off_icon);
					baggageTextView.setText(getResources().getString(R.string.baggage) + " " + baggage + " kg");
					baggageTextView.setTextColor(getResources().getColor(R.color.material_grey_400));
				} else {
					ImageView baggageIcon = (ImageView) findViewById(getResources().getIdentifier("baggageImg" + i, "id", getPackageName()));
					baggageIcon.setVisibility(GONE);
					baggageTextView.setText(R.string.baggage);
					baggageTextView.setVisibility(GONE);
					baggageTextView.setTextColor(getResources().getColor(R.color.material_grey_400));
					baggageTextView.setPaintFlags(baggageTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				}

				// Tax and meal rows follow the same pattern: shown in grey with the off icon while
				// the flag is true, hidden with strike-through once any airline so far has "N".
				if (showTax) {
					ImageView taxIcon = (ImageView) findViewById(getResources().getIdentifier("taxImg" + i, "id", getPackageName()));
					taxIcon.setImageResource(R.drawable.ic_tax_off_icon);
					taxTextView.setText(R.string.airport_tax);
					taxTextView.setTextColor(getResources().getColor(R.color.material_grey_400));
				} else {
					ImageView taxIcon = (ImageView) findViewById(getResources().getIdentifier("taxImg" + i, "id", getPackageName()));
					taxIcon.setVisibility(GONE);
					taxTextView.setText(R.string.airport_tax);
					taxTextView.setVisibility(GONE);
					taxTextView.setTextColor(getResources().getColor(R.color.material_grey_400));
					taxTextView.setPaintFlags(taxTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				}
				if (showMeal) {
					ImageView mealIcon = (ImageView) findViewById(getResources().getIdentifier("mealImg" + i, "id", getPackageName()));
					mealIcon.setImageResource(R.drawable.ic_meal_off_icon);
					mealTextView.setText(R.string.meal);
					mealTextView.setTextColor(getResources().getColor(R.color.material_grey_400));
				} else {
					ImageView mealIcon = (ImageView) findViewById(getResources().getIdentifier("mealImg" + i, "id", getPackageName()));
					mealIcon.setVisibility(GONE);
					mealTextView.setText(R.string.meal);
					mealTextView.setVisibility(GONE);
					mealTextView.setTextColor(getResources().getColor(R.color.material_grey_400));
					mealTextView.setPaintFlags(mealTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				}
			} else if (i > 0 && i <= 5) {
				if (i < departChoice.getFlight().size()) {
					Flight flight = departChoice.getFlight().get(i);
					Airport airport = airportModel.getAirport(flight.getDepartPort());
					// The transit point row shows the city of the airport this leg departs from,
					// which is where the traveller changes flights.
					TextView textViewTransitPoint = (TextView) findViewById(getResources().getIdentifier("depart_transitPoint" + i + "TextView", "id", getPackageName()));
					textViewTransitPoint.setText(airport.getCity());
					Airport airport1 = airportModel.getAirport(flight.getArrivePort());

					TextView depart_departAirport = (TextView) findViewById(getResources().getIdentifier("departAirport" + i, "id", getPackageName()));
					depart_departAirport.setText(airport.getAirport());
					TextView depart_arriveAirport = (TextView) findViewById(getResources().getIdentifier("arriveAirport" + i, "id", getPackageName()));
					depart_arriveAirport.setText(airport1.getAirport());

					textViewTransitPoint = (TextView) findViewById(getResources().getIdentifier("depart_transitDuration" + i + "TextView", "id", getPackageName()));
					// The layover time is the gap from the previous leg's arrival to this leg's
					// departure, formatted by Utils.strTimeDiff; the previous leg always exists
					// here because i is at least 1.
					textViewTransitPoint.setText(getResources().getString(R.string.transit) + " " + Utils.strTimeDiff(departChoice.getFlight().get(i - 1).getArriveDatetime(), flight.getDepartDatetime(), 0f));
					textViewTransitPoint = (TextView) findViewById(getResources().getIdentifier("depart_airlineCodeNDuration" + i + "TextView", "id", getPackageName()));
					textViewTransitPoint.setText(flight.getFlightNumber() + " " + flight.getDurationTime());

					findViewById(getResources().getIdentifier("depart_transitPoint" + i + "Layout", "id", getPackageName())).setVisibility(VISIBLE);
					findViewById(getResources().getIdentifier("depart_transitRoute" + i + "Layout", "id", getPackageName())).setVisibility(VISIBLE);

					TextView textViewDepartTime2 = (TextView) findViewById(getResources().getIdentifier("departTime" + i, "id", getPackageName()));
					// Both offsets here count from firstDate, not from this leg's own departure.
					// Example: a trip starting on day 1 with a leg arriving on day 2 shows "(+1)"
					// in red.
					dateDiff = Utils.dateDiff(firstDate, flight.getDepartDatetime());
					textViewDepartTime2.setText(dateDiff > 0 ? Html.fromHtml(flight.getDepartTime() + "<font color='red'><sup><small>(+" + dateDiff + ")</small></sup></font>") : flight.getDepartTime());

					TextView textViewArriveTime2 = (TextView) findViewById(getResources().getIdentifier("arriveTime" + i, "id", getPackageName()));
					dateDiff = Utils.dateDiff(firstDate, flight.getArriveDatetime());
					textViewArriveTime2.setText(dateDiff > 0 ? Html.fromHtml(flight.getArriveTime() + "<font color='red'><sup><small>(+" + dateDiff + ")</small></sup></font>") : flight.getArriveTime());

					textViewTransitPoint = (TextView) findViewById(getResources().getIdentifier("departPort" + i, "id", getPackageName()));
					textViewTransitPoint.setText(flight.getDepartPort());
					textViewTransitPoint = (TextView) findViewById(getResources().getIdentifier("arrivePort" + i, "id", getPackageName()));
					textViewTransitPoint.setText(flight.getArrivePort());

					ImageView imageViewTransitAirline = (ImageView) findViewById(getResources().getIdentifier("airlineLogo" + i, "id", getPackageName()));
					imageViewTransitAirline.setImageResource(getResources().getIdentifier("ic_air_" + (flight.getAirlineCode().equals("AIR") ? "AIR" : flight.getFlightCode()).toLowerCase(), "drawable", getPackageName()));

					TextView textViewTransitClass = (TextView) findViewById(getResources().getIdentifier("class" + i, "id", getPackageName()));
					textViewTransitClass.setText(flight.getFlightNumber());

					// dep_minBaggage is a running minimum over legs 1 onwards, so each slot shows
					// the smallest allowance among the connecting legs up to and including it.
					// Example: allowances 30 then 20 give 30 kg on slot 1 and 20 kg on slot 2. Leg
					// 0's allowance is held in baggage instead.
					Airline airline = airlineModel1.getAirline(flight.getFlightCode());
					if (airline.getMeal().equals("N")) {
						showMeal = false;
					}
					if (airline.getAirportTax().equals("N")) {
						showTax = false;
					}
					if (airportModel.getAirport(flight.getDepartPort()).getCountryCode().equals("ID") && airportModel.getAirport(flight.getArrivePort()).getCountryCode().equals("ID")) {
						min = airline.getDomesticBaggage();
						if (min < dep_minBaggage) {
							dep_minBaggage = min;
						}
					} else {
						min = airline.getInternationalBaggage();
						if (min < dep_minBaggage) {
							dep_minBaggage = min;
						}
					}

					TextView baggageTextView = (TextView) findViewById(getResources().getIdentifier("baggage" + i, "id", getPackageName()));
					TextView taxTextView = (TextView) findViewById(getResources().getIdentifier("tax" + i, "id", getPackageName()));
					TextView mealTextView = (TextView) findViewById(getResources().getIdentifier("meal" + i, "id", getPackageName()));
					if (dep_minBaggage > 0) {
						ImageView baggageIcon = (ImageView) findViewById(getResources().getIdentifier("baggageImg" + i, "id", getPackageName()));
						baggageIcon.setImageResource(R.drawable.ic_baggage_off_icon);
						baggageTextView.setText(getResources().getString(R.string.baggage) + " " + dep_minBaggage + " kg");
						baggageTextView.setTextColor(getResources().getColor(R.color.material_grey_400));
					} else {
						ImageView baggageIcon = (ImageView) findViewById(getResources().getIdentifier("baggageImg" + i, "id", getPackageName()));
						baggageIcon.setVisibility(GONE);
						baggageTextView.setText(R.string.baggage);
						baggageTextView.setVisibility(GONE);
						baggageTextView.setTextColor(getResources().getColor(R.color.material_grey_400));
						baggageTextView.setPaintFlags(baggageTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					}

					if (showTax) {
						ImageView taxIcon = (ImageView) findViewById(getResources().getIdentifier("taxImg" + i, "id", getPackageName()));
						taxIcon.setImageResource(R.drawable.ic_tax_off_icon);
						taxTextView.setText(R.string.airport_tax);
						taxTextView.setTextColor(getResources().getColor(R.color.material_grey_400));
					} else {
						ImageView taxIcon = (ImageView) findViewById(getResources().getIdentifier("taxImg" + i, "id", getPackageName()));
						taxIcon.setVisibility(GONE);
						taxTextView.setText(R.string.airport_tax);
						taxTextView.setVisibility(GONE);
						taxTextView.setTextColor(getResources().getColor(R.color.material_grey_400));
						taxTextView.setPaintFlags(taxTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					}
					if (showMeal) {
						ImageView mealIcon = (ImageView) findViewById(getResources().getIdentifier("mealImg" + i, "id", getPackageName()));
						mealIcon.setImageResource(R.drawable.ic_meal_off_icon);
						mealTextView.setText(R.string.meal);
						mealTextView.setTextColor(getResources().getColor(R.color.material_grey_400));
					} else {
						ImageView mealIcon = (ImageView) findViewById(getResources().getIdentifier("mealImg" + i, "id", getPackageName()));
						mealIcon.setVisibility(GONE);
						mealTextView.setText(R.string.meal);
						mealTextView.setVisibility(GONE);
						mealTextView.setTextColor(getResources().getColor(R.color.material_grey_400));
						mealTextView.setPaintFlags(mealTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					}

					// The facilities block and both airport name rows for this slot start
					// collapsed; the views are captured as final locals so that the click handler
					// toggles this slot's own views.
					LinearLayout facilitesButton = (LinearLayout) findViewById(getResources().getIdentifier("facilitesButton" + i, "id", getPackageName()));
					final LinearLayout Facilities = (LinearLayout) findViewById(getResources().getIdentifier("facilities" + i, "id", getPackageName()));
					LinearLayout departFlight = (LinearLayout) findViewById(getResources().getIdentifier("flight" + i, "id", getPackageName()));
					final ImageView ArrowImageView = (ImageView) findViewById(getResources().getIdentifier("ArrowImageView" + i, "id", getPackageName()));
					final TextView arriveAirport = (TextView) findViewById(getResources().getIdentifier("arriveAirport" + i, "id", getPackageName()));
					final TextView departAirport = (TextView) findViewById(getResources().getIdentifier("departAirport" + i, "id", getPackageName()));

					Facilities.setVisibility(GONE);
					arriveAirport.setVisibility(GONE);
					departAirport.setVisibility(GONE);

					// Each click flips the slot between collapsed (arrow down) and expanded (arrow
					// up) based on the current visibility of the facilities block.
					departFlight.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (Facilities.getVisibility() == VISIBLE) {
								Facilities.setVisibility(GONE);
								arriveAirport.setVisibility(GONE);
								departAirport.setVisibility(GONE);
								ArrowImageView.setImageResource(R.drawable.ic_arrow_down);
							} else {

								Facilities.setVisibility(VISIBLE);
								arriveAirport.setVisibility(VISIBLE);
								departAirport.setVisibility(VISIBLE);
								ArrowImageView.setImageResource(R.drawable.ic_arrow_up);
							}
						}
					});

				} else {
					// Unused slots are hidden in full: transit point, transit route and the flight
					// row itself.
					findViewById(getResources().getIdentifier("depart_transitPoint" + i + "Layout", "id", getPackageName())).setVisibility(GONE);
					findViewById(getResources().getIdentifier("depart_transitRoute" + i + "Layout", "id", getPackageName())).setVisibility(GONE);
					findViewById(getResources().getIdentifier("flight" + i, "id", getPackageName())).setVisibility(GONE);
				}
			}

		}

// END DEPART Flight Detail


		if (departChoice.getHiddenTransitCount() > 0) {
			TextView textViewTransitNotMentioned = (TextView) findViewById(R.id.depart_transitNotMentioned);
			textViewTransitNotMentioned.setText(getResources().getString(R.string.transit_not_mentioned, "" + departChoice.getHiddenTransitCount()));
			findViewById(R.id.depart_transitNotMentioned).setVisibility(VISIBLE);
		}

		AirlineModel airlineModel = new AirlineModel(this);

		// A second pass over every depart leg decides refundability. A domestic leg whose airline
		// has domestic refundable "N" clears the domestic flag, and an international leg with
		// international refundable "N" clears the other. The route counts as refundable only when
		// both flags stay true; for example, a refundable domestic leg plus a non-refundable
		// international leg gives non-refundable.
		boolean isAllDomesticRefundable = true;
		boolean isAllInternationalRefundable = true;
		for (Flight flight : departChoice.getFlight()) {
			Airline airline = airlineModel.getAirline(flight.getFlightCode());
			int b = 0;
			if (airline.getMeal().equals("N")) {
				b = 0;
			}
			if (airline.getAirportTax().equals("N")) {
				b = 0;
			}
			if (airportModel.getAirport(flight.getDepartPort()).getCountryCode().equals("ID") && airportModel.getAirport(flight.getArrivePort()).getCountryCode().equals("ID")) {
				baggage = airline.getDomesticBaggage();
				if (baggage < min) {
					min = baggage;
				}
				if (airline.getDomesticRefundable().equals("N")) {
					isAllDomesticRefundable = false;
				}
			} else {
				baggage = airline.getInternationalBaggage();
				if (baggage < min) {
					min = baggage;
				}
				if (airline.getInternationalRefundable().equals("N")) {
					isAllInternationalRefundable = false;
				}
			}
		}

		boolean isRefundable = (isAllDomesticRefundable && isAllInternationalRefundable);

		// Exactly one of the two labels is visible afterwards.
		if (isRefundable) {
			findViewById(R.id.departRefundableTextView).setVisibility(VISIBLE);
			findViewById(R.id.departNonRefundableTextView).setVisibility(GONE);
		} else {

			findViewById(R.id.departRefundableTextView).setVisibility(GONE);
			findViewById(R.id.departNonRefundableTextView).setVisibility(VISIBLE);
		}
		TextView textViewDepartSummary = (TextView) findViewById(R.id.departSummaryTextView);
		// The summary line is depart port, " > ", arrive port, " x ", then the passenger count and
		// the lowercased person label. Example: 2 adults, 1 child and 0 infants give a count of 3.
		textViewDepartSummary.setText(departChoice.getDepartPort() + " > " + departChoice.getArrivePort() + " x " + (parameter.getInt("adult") + parameter.getInt("child") + parameter.getInt("infant")) + " " + getString(R.string.person).toLowerCase());

		TextView textViewDepartFare = (TextView) findViewById(R.id.departFareTextView);
		// The fare row shows the price before discount, while totalFare and totalDiscount below
		// keep the discounted total and the discount separately for the grand total and discount
		// row.
		textViewDepartFare.setText(Utils.numberFormatCurrency(departChoice.getTotalPriceBeforeDiscount(parameter.getInt("adult"), parameter.getInt("child"), parameter.getInt("infant"))));

		// The depart totals seed the grand total; the return branch adds its own totals to these
		// two variables.
		int totalFare = departChoice.getTotalPrice(parameter.getInt("adult"), parameter.getInt("child"), parameter.getInt("infant"));
		int totalDiscount = departChoice.getTotalDiscount(parameter.getInt("adult"), parameter.getInt("child"), parameter.getInt("infant"));
		// Any type other than "oneway" is handled as a return trip, and the bundle must then hold
		// a "return_choice" JSON string for the parse below.
		if (!parameter.getString("type").equals("oneway")) {
			// The return leg-0 facilities and airport names start collapsed; the returnFlight0
			// handler toggles them in the same way as the depart handler.
			findViewById(R.id.facilitiesContainer).setVisibility(GONE);
			findViewById(R.id.returnDepartAirport0).setVisibility(GONE);
			findViewById(R.id.returnArriveAirport0).setVisibility(GONE);

			findViewById(R.id.returnFlight0).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (findViewById(R.id.facilitiesContainer).getVisibility() == VISIBLE) {
						findViewById(R.id.facilitiesContainer).setVisibility(GONE);
						findViewById(R.id.returnDepartAirport0).setVisibility(GONE);
						findViewById(R.id.returnArriveAirport0).setVisibility(GONE);

						((ImageView) findViewById(R.id.returnArrowDown)).setImageResource(R.drawable.ic_arrow_down);
					} else {
						findViewById(R.id.facilitiesContainer).setVisibility(VISIBLE);
						findViewById(R.id.returnDepartAirport0).setVisibility(VISIBLE);
						findViewById(R.id.returnArriveAirport0).setVisibility(VISIBLE);

						((ImageView) findViewById(R.id.returnArrowDown)).setImageResource(R.drawable.ic_arrow_up);
					}
				}
			});
//LOAD RETURN FLIGHTS DETAIL
			FareRoute returnChoice = gson.fromJson(parameter.getString("return_choice"), FareRoute.class);
			TextView textViewReturnDate = (TextView) findViewById(R.id.returnTextView);
			textViewReturnDate.setText(getResources().getString(R.string.returns) + " - " + Utils.mediumDate(returnChoice.getDepartDatetime(), this));
			ImageView imageViewReturn = (ImageView) findViewById(R.id.return_imageViewAirline);
			TextView textViewReturnDepartTime = (TextView) findViewById(R.id.return_textViewDepartTime);
			TextView textViewReturnDepartPort = (TextView) findViewById(R.id.return_textViewDepartPort);
			TextView textViewReturnArriveTime = (TextView) findViewById(R.id.return_textViewArriveTime);
			TextView textViewReturnArrivePort = (TextView) findViewById(R.id.return_textViewArrivePort);
			TextView textViewReturnPriceBefore = (TextView) findViewById(R.id.return_textViewPriceBefore);
			TextView textViewReturnPrice1 = (TextView) findViewById(R.id.return_textViewPrice1);
			TextView textViewReturnPrice2 = (TextView) findViewById(R.id.return_textViewPrice2);
			TextView textViewReturnCabinClass = (TextView) findViewById(R.id.return_textViewCabinClass);
			// Shows the route's flight code first; the i == 0 branch of the return loop replaces
			// it with the first leg's flight number.
			textViewReturnCabinClass.setText(returnChoice.getFlightCode());
			imageViewReturn.setImageResource(getResources().getIdentifier("ic_air_" + (returnChoice.getAirlineCode().equals("AIR") ? "AIR" : returnChoice.getFlightCode()).toLowerCase(), "drawable", getPackageName()));
			textViewReturnDepartTime.setText(returnChoice.getDepartTime());
			textViewReturnDepartPort.setText(returnChoice.getDepartPort());
			int dateDiffe = Utils.dateDiff(returnChoice.getDepartDatetime(), returnChoice.getArriveDatetime());
			textViewReturnArriveTime.setText(dateDiffe > 0 ? Html.fromHtml(returnChoice.getArriveTime() + "<sup><small>(+" + dateDiffe + ")</small></sup>") : returnChoice.getArriveTime());
			textViewReturnArrivePort.setText(returnChoice.getArrivePort());
			// The adult fare is split into two views: the first gets total / 1000 (integer
			// division, so Math.floor has no effect) through Utils.numberFormat, and the second
			// gets the last three digits of the total. Example: 1250000 gives 1250 for the first
			// view and "000" for the second.
			textViewReturnPrice1.setText(Utils.numberFormat((int) Math.floor(returnChoice.getFare().get("adult").getTotal() / 1000)));
			textViewReturnPrice2.setText(Integer.toString(returnChoice.getFare().get("adult").getTotal()).substring(Integer.toString(returnChoice.getFare().get("adult").getTotal()).length() - 3));
			// Since total - discount exceeds total only when discount is negative, the
			// struck-through "before" price appears only for negative discounts. Example: total
			// 900000 and discount -100000 show 1000000 struck through.
			if ((returnChoice.getFare().get("adult").getTotal() - (returnChoice.getFare().get("adult").getDiscount()) > returnChoice.getFare().get("adult").getTotal())) {
				textViewReturnPriceBefore.setText(Utils.numberFormatCurrency(returnChoice.getFare().get("adult").getTotal() - returnChoice.getFare().get("adult").getDiscount()));
				textViewReturnPriceBefore.setPaintFlags(textViewReturnPriceBefore.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				textViewReturnPriceBefore.setVisibility(VISIBLE);
			} else {
				textViewReturnPriceBefore.setVisibility(GONE);
			}
			// Return-side state starts fresh: min3 holds the first return leg's allowance, min2
			// tracks the later legs, and the facility flags are set back to true so that
			// depart-leg "N" values do not carry over.
			int min2 = Integer.MAX_VALUE;
			int min3 = Integer.MAX_VALUE;
			showTax = true;
			showMeal = true;


			// Same slot walk as the depart loop, over returnChoice and the return-prefixed view
			// ids; the return route also needs at least one leg.
			for (int i = 0; i < returnChoice.getFlight().size() || i <= 5; i++) {
				if (i == returnChoice.getFlight().size() - 1) {
					final Flight flight = returnChoice.getFlight().get(i);
					Airport airport = airportModel.getAirport(flight.getArrivePort());
					TextView textViewArrivePortDetail = (TextView) findViewById(R.id.return_arrivePortDetailTextView);
					textViewArrivePortDetail.setText(airport.getAirport());
					returnLastDate = flight.getDepartDatetime();
				}

				if (i == 0) {
					final Flight flight = returnChoice.getFlight().get(i);
					Airport airport = airportModel.getAirport(flight.getDepartPort());
					Airport airport1 = airportModel.getAirport(flight.getArrivePort());
					// Sets returnFirstDate, which the later return slots use as the base for their
					// day offsets.
					returnFirstDate = flight.getDepartDatetime();
					TextView textViewDepartPortDetail = (TextView) findViewById(R.id.return_departPortDetailTextView);
					textViewDepartPortDetail.setText(airport.getAirport());
					TextView airlineCodeNDuration = (TextView) findViewById(R.id.return_airlineCodeNDurationTextView);
					airlineCodeNDuration.setText(flight.getFlightNumber() + " " + flight.getDurationTime());
					textViewReturnArrivePort.setText(flight.getArrivePort());
					dateDiffe = Utils.dateDiff(flight.getDepartDatetime(), flight.getArriveDatetime());
					textViewReturnArriveTime.setText(dateDiffe > 0 ? Html.fromHtml(flight.getArriveTime() + "<sup><small>(+" + dateDiffe + ")</small></sup>") : flight.getArriveTime());
					textViewReturnCabinClass.setText(flight.getFlightNumber());

					TextView Return_departAirport = (TextView) findViewById(getResources().getIdentifier("returnDepartAirport" + i, "id", getPackageName()));
					Return_departAirport.setText(airport.getAirport());
					TextView return_arriveAirport = (TextView) findViewById(getResources().getIdentifier("returnArriveAirport" + i, "id", getPackageName()));
					return_arriveAirport.setText(airport1.getAirport());

					TextView baggageTextView = (TextView) findViewById(getResources().getIdentifier("returnBagasi" + i, "id", getPackageName()));
					TextView taxTextView = (TextView) findViewById(getResources().getIdentifier("returnTax" + i, "id", getPackageName()));
					TextView mealTextView = (TextView) findViewById(getResources().getIdentifier("returnMeal" + i, "id", getPackageName()));
					Airline airline = airlineModel2.getAirline(flight.getFlightCode());
					if (airline.getMeal().equals("N")) {
						showMeal = false;
					}
					if (airline.getAirportTax().equals("N")) {
						showTax = false;
					}
					// Uses the same domestic rule as the depart side. Since min3 starts at
					// Integer.MAX_VALUE, it ends up as this first leg's allowance, which the
					// return slots then fall back on.
					if (airportModel.getAirport(flight.getDepartPort()).getCountryCode().equals("ID") && airportModel.getAirport(flight.getArrivePort()).getCountryCode().equals("ID")) {
						if (airline.getDomesticBaggage() < min3) {
							min3 = airline.getDomesticBaggage();
						}
					} else {
						if (airline.getInternationalBaggage() < min3) {
							min3 = airline.getInternationalBaggage();
						}
					}
					if (min3 > 0) {
						ImageView baggageIcon = (ImageView) findViewById(getResources().getIdentifier("returnBagasiImg" + i, "id", getPackageName()));
						baggageIcon.setImageResource(R.drawable.ic_baggage_off_icon);
						baggageTextView.setText(getResources().getString(R.string.baggage) + " " + min3 + " kg");
						baggageTextView.setTextColor(getResources().getColor(R.color.material_grey_400));
					} else {
						ImageView baggageIcon = (ImageView) findViewById(getResources().getIdentifier("returnBagasiImg" + i, "id", getPackageName()));
						baggageIcon.setVisibility(GONE);
						baggageTextView.setText(R.string.baggage);
						baggageTextView.setVisibility(GONE);
						baggageTextView.setTextColor(getResources().getColor(R.color.material_grey_400));
						baggageTextView.setPaintFlags(baggageTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					}

					if (showTax) {
						ImageView taxIcon = (ImageView) findViewById(getResources().getIdentifier("returnTaxImg" + i, "id", getPackageName()));
						taxIcon.setImageResource(R.drawable.ic_tax_off_icon);
						taxTextView.setText(R.string.airport_tax);
						taxTextView.setTextColor(getResources().getColor(R.color.material_grey_400));
					} else {
						ImageView taxIcon = (ImageView) findViewById(getResources().getIdentifier("returnTaxImg" + i, "id", getPackageName()));
						taxIcon.setVisibility(GONE);
						taxTextView.setText(R.string.airport_tax);
						taxTextView.setVisibility(GONE);
						taxTextView.setTextColor(getResources().getColor(R.color.material_grey_400));
						taxTextView.setPaintFlags(taxTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					}
					if (showMeal) {
						ImageView mealIcon = (ImageView) findViewById(getResources().getIdentifier("returnMealImg" + i, "id", getPackageName()));
						mealIcon.setImageResource(R.drawable.ic_meal_off_icon);
						mealTextView.setText(R.string.meal);
						mealTextView.setTextColor(getResources().getColor(R.color.material_grey_400));
					} else {
						ImageView mealIcon = (ImageView) findViewById(getResources().getIdentifier("returnMealImg" + i, "id", getPackageName()));
						mealIcon.setVisibility(GONE);
						mealTextView.setText(R.string.meal);
						mealTextView.setVisibility(GONE);
						mealTextView.setTextColor(getResources().getColor(R.color.material_grey_400));
						mealTextView.setPaintFlags(mealTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					}


				} else if (i > 0 && i <= 5) {
					if (i < returnChoice.getFlight().size()) {
						final Flight flight = returnChoice.getFlight().get(i);
						Airport airport = airportModel.getAirport(flight.getDepartPort());
						// The transit city and layover text for return slot i are computed as on
						// the depart side: departure city of this leg and the gap since the
						// previous leg's arrival.
						TextView textViewTransitPoint = (TextView) findViewById(getResources().getIdentifier("return_transitPoint" + i + "TextView", "id", getPackageName()));
						textViewTransitPoint.setText(airport.getCity());
						textViewTransitPoint = (TextView) findViewById(getResources().getIdentifier("return_transitDuration" + i + "TextView", "id", getPackageName()));
						textViewTransitPoint.setText(getResources().getString(R.string.transit) + " " + Utils.strTimeDiff(returnChoice.getFlight().get(i - 1).getArriveDatetime(), flight.getDepartDatetime(), 0f));
						textViewTransitPoint = (TextView) findViewById(getResources().getIdentifier("return_airlineCodeNDuration" + i + "TextView", "id", getPackageName()));
						textViewTransitPoint.setText(flight.getFlightNumber() + " " + flight.getDurationTime());
						Airport airport1 = airportModel.getAirport(flight.getArrivePort());

						TextView Return_departAirport = (TextView) findViewById(getResources().getIdentifier("returnDepartAirport" + i, "id", getPackageName()));
						Return_departAirport.setText(airport.getAirport());
						TextView return_arriveAirport = (TextView) findViewById(getResources().getIdentifier("returnArriveAirport" + i, "id", getPackageName()));
						return_arriveAirport.setText(airport1.getAirport());

						findViewById(getResources().getIdentifier("return_transitPoint" + i + "Layout", "id", getPackageName())).setVisibility(VISIBLE);
						findViewById(getResources().getIdentifier("return_transitRoute" + i + "Layout", "id", getPackageName())).setVisibility(VISIBLE);
						findViewById(getResources().getIdentifier("returnFlight" + i, "id", getPackageName())).setVisibility(VISIBLE);


						TextView textViewDepartTime2 = (TextView) findViewById(getResources().getIdentifier("returnDepartTime" + i, "id", getPackageName()));
						// Offsets for connecting return legs are counted from returnFirstDate and
						// drawn in red when positive.
						dateDiffe = Utils.dateDiff(returnFirstDate, flight.getDepartDatetime());
						textViewDepartTime2.setText(dateDiffe > 0 ? Html.fromHtml(flight.getDepartTime() + "<font color='red'><sup style='color:red;'><small>(+" + dateDiffe + ")</small></sup></font>") : flight.getDepartTime());

						TextView textViewArriveTime2 = (TextView) findViewById(getResources().getIdentifier("returnArriveTime" + i, "id", getPackageName()));
						dateDiffe = Utils.dateDiff(returnFirstDate, flight.getArriveDatetime());
						textViewArriveTime2.setText(dateDiffe > 0 ? Html.fromHtml(flight.getArriveTime() + "<font color='red'><sup style='color:red;'><small>(+" + dateDiffe + ")</small></sup></font>") : flight.getArriveTime());

						textViewTransitPoint = (TextView) findViewById(getResources().getIdentifier("returnDepartPort" + i, "id", getPackageName()));
						textViewTransitPoint.setText(flight.getDepartPort());
						textViewTransitPoint = (TextView) findViewById(getResources().getIdentifier("returnArrivePort" + i, "id", getPackageName()));
						textViewTransitPoint.setText(flight.getArrivePort());

						ImageView imageViewTransitAirline = (ImageView) findViewById(getResources().getIdentifier("returnAirlineLogo" + i, "id", getPackageName()));
						imageViewTransitAirline.setImageResource(getResources().getIdentifier("ic_air_" + (flight.getAirlineCode().equals("AIR") ? "AIR" : flight.getFlightCode()).toLowerCase(), "drawable", getPackageName()));

						TextView textViewTransitClass = (TextView) findViewById(getResources().getIdentifier("returnClass" + i, "id", getPackageName()));
						textViewTransitClass.setText(flight.getFlightNumber());

						LinearLayout facilitesButton = (LinearLayout) findViewById(getResources().getIdentifier("returnFacilitiesButton" + i, "id", getPackageName()));
						final LinearLayout Facilities = (LinearLayout) findViewById(getResources().getIdentifier("returnFacilities" + i, "id", getPackageName()));
						LinearLayout departFlight = (LinearLayout) findViewById(getResources().getIdentifier("returnFlight" + i, "id", getPackageName()));
						final ImageView ArrowImageView = (ImageView) findViewById(getResources().getIdentifier("returnArrowDown" + i, "id", getPackageName()));
						final TextView arriveAirport = (TextView) findViewById(getResources().getIdentifier("returnArriveAirport" + i, "id", getPackageName()));
						final TextView departAirport = (TextView) findViewById(getResources().getIdentifier("returnDepartAirport" + i, "id", getPackageName()));

						Airline airline = airlineModel2.getAirline(flight.getFlightCode());
						if (airline.getMeal().equals("N")) {
							showMeal = false;
						}
						if (airline.getAirportTax().equals("N")) {
							showTax = false;
						}
						// When a leg's allowance is below min2 it becomes min2; otherwise min2
						// falls back to min3, the first return leg's allowance. Example: first leg
						// 25, leg 1 with 20 gives 20, and leg 2 with 30 gives 25.
						if (airportModel.getAirport(flight.getDepartPort()).getCountryCode().equals("ID") && airportModel.getAirport(flight.getArrivePort()).getCountryCode().equals("ID")) {
							if (airline.getDomesticBaggage() < min2) {
								min2 = airline.getDomesticBaggage();
							} else {
								min2 = min3;
							}
						} else {
							if (airline.getInternationalBaggage() < min2) {
								min2 = airline.getInternationalBaggage();
							} else {
								min2 = min3;
							}
						}

						TextView baggageTextView = (TextView) findViewById(getResources().getIdentifier("returnBagasi" + i, "id", getPackageName()));
						TextView taxTextView = (TextView) findViewById(getResources().getIdentifier("returnTax" + i, "id", getPackageName()));
						TextView mealTextView = (TextView) findViewById(getResources().getIdentifier("returnMeal" + i, "id", getPackageName()));
						if (min2 > 0) {
							ImageView baggageIcon = (ImageView) findViewById(getResources().getIdentifier("returnBagasiImg" + i, "id", getPackageName()));
							baggageIcon.setImageResource(R.drawable.ic_baggage_off_icon);
							baggageTextView.setText(getResources().getString(R.string.baggage) + " " + min2 + " kg");
							baggageTextView.setTextColor(getResources().getColor(R.color.material_grey_400));
						} else {
							ImageView baggageIcon = (ImageView) findViewById(getResources().getIdentifier("returnBagasiImg" + i, "id", getPackageName()));
							baggageIcon.setVisibility(GONE);
							baggageTextView.setText(R.string.baggage);
							baggageTextView.setVisibility(GONE);
							baggageTextView.setTextColor(getResources().getColor(R.color.material_grey_400));
							baggageTextView.setPaintFlags(baggageTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
						}

						if (showTax) {
							ImageView taxIcon = (ImageView) findViewById(getResources().getIdentifier("returnTaxImg" + i, "id", getPackageName()));
							taxIcon.setImageResource(R.drawable.ic_tax_off_icon);
							taxTextView.setText(R.string.airport_tax);
							taxTextView.setTextColor(getResources().getColor(R.color.material_grey_400));
						} else {
							ImageView taxIcon = (ImageView) findViewById(getResources().getIdentifier("returnTaxImg" + i, "id", getPackageName()));
							taxIcon.setVisibility(GONE);
							taxTextView.setText(R.string.airport_tax);
							taxTextView.setVisibility(GONE);
							taxTextView.setTextColor(getResources().getColor(R.color.material_grey_400));
							taxTextView.setPaintFlags(taxTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
						}
						if (showMeal) {
							ImageView mealIcon = (ImageView) findViewById(getResources().getIdentifier("returnMealImg" + i, "id", getPackageName()));
							mealIcon.setImageResource(R.drawable.ic_meal_off_icon);
							mealTextView.setText(R.string.meal);
							mealTextView.setTextColor(getResources().getColor(R.color.material_grey_400));
						} else {
							ImageView mealIcon = (ImageView) findViewById(getResources().getIdentifier("returnMealImg" + i, "id", getPackageName()));
							mealIcon.setVisibility(GONE);
							mealTextView.setText(R.string.meal);
							mealTextView.setVisibility(GONE);
							mealTextView.setTextColor(getResources().getColor(R.color.material_grey_400));
							mealTextView.setPaintFlags(mealTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
						}
						// Return slots start collapsed and get the same toggle handler as depart
						// slots, bound to their own views.
						Facilities.setVisibility(GONE);
						arriveAirport.setVisibility(GONE);
						departAirport.setVisibility(GONE);

						departFlight.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (Facilities.getVisibility() == VISIBLE) {
									Facilities.setVisibility(GONE);
									arriveAirport.setVisibility(GONE);
									departAirport.setVisibility(GONE);
									ArrowImageView.setImageResource(R.drawable.ic_arrow_down);
								} else {

									Facilities.setVisibility(VISIBLE);
									arriveAirport.setVisibility(VISIBLE);
									departAirport.setVisibility(VISIBLE);
									ArrowImageView.setImageResource(R.drawable.ic_arrow_up);
								}
							}
						});


					} else {
						// Return slots beyond the leg count are hidden, including the returnFlight
						// row that the filled branch sets to visible.
						findViewById(getResources().getIdentifier("return_transitPoint" + i + "Layout", "id", getPackageName())).setVisibility(GONE);
						findViewById(getResources().getIdentifier("return_transitRoute" + i + "Layout", "id", getPackageName())).setVisibility(GONE);
						findViewById(getResources().getIdentifier("returnFlight" + i, "id", getPackageName())).setVisibility(GONE);
					}
				}

			}
			// END RETURN Flight Detail


			if (returnChoice.getHiddenTransitCount() > 0) {
				TextView textViewTransitNotMentioned = (TextView) findViewById(R.id.return_transitNotMentioned);
				textViewTransitNotMentioned.setText(getResources().getString(R.string.transit_not_mentioned, "" + returnChoice.getHiddenTransitCount()));
				findViewById(R.id.return_transitNotMentioned).setVisibility(VISIBLE);
			}


			// Refundability for the return route uses the same two-flag rule as the depart route
			// and drives its own pair of labels.
			boolean isReturnAllDomesticRefundable = true;
			boolean isReturnAllInternationalRefundable = true;
			for (Flight flight : returnChoice.getFlight()) {
				Airline airline = airlineModel.getAirline(flight.getFlightCode());
				int b = 0;
				if (airline.getMeal().equals("N")) {
					b = 0;
				}
				if (airline.getAirportTax().equals("N")) {
					b = 0;
				}
				if (airportModel.getAirport(flight.getDepartPort()).getCountryCode().equals("ID") && airportModel.getAirport(flight.getArrivePort()).getCountryCode().equals("ID")) {
					int baggage2 = airline.getDomesticBaggage();
					if (baggage2 < ret_minBaggage) {
						ret_minBaggage = baggage2;
					}
					if (airline.getDomesticRefundable().equals("N")) {
						isReturnAllDomesticRefundable = false;
					}
				} else {
					int baggage2 = airline.getInternationalBaggage();
					if (baggage2 < ret_minBaggage) {
						ret_minBaggage = baggage2;
					}
					if (airline.getInternationalRefundable().equals("N")) {
						isReturnAllInternationalRefundable = false;
					}


				}
			}


			boolean isReturnRefundable = (isReturnAllDomesticRefundable && isReturnAllInternationalRefundable);

			if (isReturnRefundable) {
				findViewById(R.id.returnRefundableTextView).setVisibility(VISIBLE);
				findViewById(R.id.returnNonRefundableTextView).setVisibility(GONE);
			} else {
				findViewById(R.id.returnRefundableTextView).setVisibility(GONE);
				findViewById(R.id.returnNonRefundableTextView).setVisibility(VISIBLE);
			}


			// The return summary and fare rows mirror the depart ones, and the return totals are
			// added to the depart totals for the grand total.
			TextView textViewReturnSummary = (TextView) findViewById(R.id.returnSummaryTextView);
			textViewReturnSummary.setText(returnChoice.getDepartPort() + " > " + returnChoice.getArrivePort() + " x " + (parameter.getInt("adult") + parameter.getInt("child") + parameter.getInt("infant")) + " " + getString(R.string.person).toLowerCase());

			TextView textViewReturnFare = (TextView) findViewById(R.id.returnFareTextView);
			textViewReturnFare.setText(Utils.numberFormatCurrency(returnChoice.getTotalPriceBeforeDiscount(parameter.getInt("adult"), parameter.getInt("child"), parameter.getInt("infant"))));
			totalFare += returnChoice.getTotalPrice(parameter.getInt("adult"), parameter.getInt("child"), parameter.getInt("infant"));
			totalDiscount += returnChoice.getTotalDiscount(parameter.getInt("adult"), parameter.getInt("child"), parameter.getInt("infant"));
		} else {
			// For one-way trips the whole return detail block and return fare row are removed.
			findViewById(R.id.returnDetailInfoLayout).setVisibility(GONE);
			findViewById(R.id.returnFareLayout).setVisibility(GONE);
		}

		// Discounts are carried as negative amounts, so the discount row appears only when the
		// combined total is below zero and shows that negative value.
		if (totalDiscount < 0) {
			findViewById(R.id.discountFareLayout).setVisibility(VISIBLE);
			TextView textViewDiscountFare = (TextView) findViewById(R.id.discountFareTextView);
			textViewDiscountFare.setText(Utils.numberFormatCurrency(totalDiscount));
		}

		// The contact extra must be present, because its phone is read right away; contactPhone
		// keeps this value unless the edit flow replaces it.
		Contact contact = gson.fromJson(getIntent().getStringExtra("contact"), Contact.class);
		contactPhone = contact.getPhone();

		TextView contactNameTextView = (TextView) findViewById(R.id.contactNameTextView);
		contactNameTextView.setText(contact.getTitle() + ". " + contact.getFullName());
		TextView contactEmailTextView = (TextView) findViewById(R.id.contactEmailTextView);
		contactEmailTextView.setText(contact.getEmail());
		TextView contactPhoneTextView = (TextView) findViewById(R.id.contactPhoneTextView);
		contactPhoneTextView.setText(contact.getPhone());

		// load Passenger
		FareRoute returnChoice = gson.fromJson(parameter.getString("return_choice"), FareRoute.class);
		LinearLayout passengerLayout = (LinearLayout) findViewById(R.id.passengerLayout);
		// Unlike the add-on sum, this loop covers infants too, adding one row per passenger in
		// type order: adults, children, then infants.
		String[] passengerypeArray = {"adult", "child", "infant"};
		for (int i = 0; i < passengerypeArray.length; i++) {
			Map<Integer, Passenger> passengers = gson.fromJson(getIntent().getStringExtra(passengerypeArray[i] + "_passenger"), new TypeToken<Map<Integer, Passenger>>() {
			}.getType());
			for (Map.Entry<Integer, Passenger> entry : passengers.entrySet()) {
				// When the depart airline code is "AIR", the em section is shown and each
				// passenger's non-empty em name and email and non-null em phone overwrite the
				// fields. The last passenger that has a value therefore decides what is shown and
				// sent on to booking.
				if (departChoice.getAirlineCode().equals("AIR")) {
					findViewById(R.id.emLayout).setVisibility(VISIBLE);
					if (!entry.getValue().getContact_em_name().isEmpty()) {
						emName = entry.getValue().getContact_em_name();
						em_contactNameTextView.setText(emName);
					}
					if (entry.getValue().getContact_em_phone() != null) {
						emPhone = entry.getValue().getContact_em_phone();
						em_contactPhoneTextView.setText(emPhone);
					}
					if (!entry.getValue().getContact_em_email().isEmpty()) {
						emEmail = entry.getValue().getContact_em_email();
						em_contactEmailTextView.setText(emEmail);
					}
				}

				if (returnChoice != null && returnChoice.getAirlineCode().equals("AIR")) {
					findViewById(R.id.emLayout).setVisibility(VISIBLE);
					if (!entry.getValue().getContact_em_name().isEmpty()) {
						emName = entry.getValue().getContact_em_name();
						em_contactNameTextView.setText(emName);
					}
					if (entry.getValue().getContact_em_phone() != null) {
						emPhone = entry.getValue().getContact_em_phone();
						em_contactPhoneTextView.setText(emPhone);
					}
					if (!entry.getValue().getContact_em_email().isEmpty()) {
						emEmail = entry.getValue().getContact_em_email();
						em_contactEmailTextView.setText(emEmail);
					}
				}
				// Each row shows "Title. Name" and, as its second text, the formatted birth date
				// when one exists and isPrintBirthDate() is true; otherwise it shows the string
				// resource named by the passenger type, such as "adult".
				ItemPassengerLayout itemPassengerLayout = new ItemPassengerLayout(this);
				itemPassengerLayout.setText(entry.getValue().getTitle() + ". " + entry.getValue().getName(), entry.getValue().getBirthDate() != null && entry.getValue().isPrintBirthDate() ? Utils.mediumDate(entry.getValue().getBirthDate(), this) : getString(getResources().getIdentifier(entry.getValue().getType(), "string", getPackageName())), "");
				passengerLayout.addView(itemPassengerLayout);
			}
		}

		// Forwards the original extras plus the current contactPhone, isEditing and em values;
		// these fields are read at click time, so an edited phone from onActivityResult reaches
		// the booking screen.
		findViewById(R.id.buttonBooking).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FlightPassengerSummary.this, FlightBookingActivity.class);
				intent.putExtra("parameter", getIntent().getBundleExtra("parameter"));
				intent.putExtra("contact", getIntent().getStringExtra("contact"));
				intent.putExtra("contactPhone", contactPhone);
				intent.putExtra("isEditing", isEditing);
				intent.putExtra("emName", emName);
				intent.putExtra("emPhone", emPhone);
				intent.putExtra("emEmail", emEmail);
				intent.putExtra("adult_passenger", getIntent().getStringExtra("adult_passenger"));
				intent.putExtra("child_passenger", getIntent().getStringExtra("child_passenger"));
				intent.putExtra("infant_passenger", getIntent().getStringExtra("infant_passenger"));

				startActivity(intent);
			}
		});


		// The policy setting is a JSON object keyed by language code, and the text for the current
		// locale's language goes into the HTML view. A missing key or invalid JSON raises
		// JSONException, which is printed, and the view is then left unset.
		String policy = new SettingModel(this).getValue("policy");
		try {
			JSONObject policyObject = new JSONObject(policy);
			HtmlTextView htmlTextViewTermsPolicy = (HtmlTextView) findViewById(R.id.textViewTermPolicy);
			htmlTextViewTermsPolicy.setHtml(policyObject.getString(getCurLocale().getLanguage()));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Opening the terms panel hides every other section and the booking button, leaving only
		// the policy text on screen.
		findViewById(R.id.termPolicyApprovalLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.termPolicyLayout).setVisibility(VISIBLE);
				findViewById(R.id.departDetailInfoLayout).setVisibility(GONE);
				findViewById(R.id.returnDetailInfoLayout).setVisibility(GONE);
				findViewById(R.id.contactLayout).setVisibility(GONE);
				findViewById(R.id.passengerLayout).setVisibility(GONE);
				findViewById(R.id.priceLayout).setVisibility(GONE);
				findViewById(R.id.termPolicyApprovalLayout).setVisibility(GONE);
				findViewById(R.id.buttonBooking).setVisibility(GONE);
			}
		});

		// Closing restores the sections hidden when the panel opened; the return detail block
		// comes back only for non-"oneway" trips, matching its state after onCreate.
		findViewById(R.id.closeTermPolicyButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.termPolicyLayout).setVisibility(GONE);
				findViewById(R.id.departDetailInfoLayout).setVisibility(VISIBLE);
				if (!parameter.getString("type").equals("oneway")) {
					findViewById(R.id.returnDetailInfoLayout).setVisibility(VISIBLE);
				}
				findViewById(R.id.contactLayout).setVisibility(VISIBLE);
				findViewById(R.id.passengerLayout).setVisibility(VISIBLE);
				findViewById(R.id.priceLayout).setVisibility(VISIBLE);
				findViewById(R.id.termPolicyApprovalLayout).setVisibility(VISIBLE);
				findViewById(R.id.buttonBooking).setVisibility(VISIBLE);
			}
		});

		// Runs after the facility loops, so each depart slot's baggage text is replaced by that
		// leg's own getBaggage() weight, made visible again and stripped of its paint flags, which
		// also removes the strike-through. x follows the leg index, so flight1 is the same leg as
		// flight. Any exception, such as a null view for a leg with no slot, ends the loop quietly
		// and leaves earlier slots updated. Return slots keep their computed minimums.
		try {
			int x =0;
			for (Flight flight : departChoice.getFlight()) {

				Flight flight1 = departChoice.getFlight().get(x);
				ImageView baggageIcon = (ImageView) findViewById(getResources().getIdentifier("baggageImg" + x, "id", getPackageName()));
				baggageIcon.setVisibility(VISIBLE);
				TextView baggageTextView = (TextView) findViewById(getResources().getIdentifier("baggage" + x, "id", getPackageName()));
				baggageTextView.setVisibility(VISIBLE);
				baggageTextView.setText(getResources().getString(R.string.baggage) + " " + flight1.getBaggage() + " kg");

				baggageTextView.setPaintFlags(0);

				x = x + 1;
			}
		} catch (Exception e) {
		}

		// The grand total includes the baggage add-on only when isAvaiable is true. Example:
		// totalFare 1500000 plus add-on 200000 gives 1700000, shown as 1700 through
		// Utils.numberFormat and "000" from the last three digits.
		if (isAvaiable) {
			int total = totalFare + totalbagaggeFare;
			TextView textViewPrice1 = (TextView) findViewById(R.id.textViewPrice1);
			textViewPrice1.setText(Utils.numberFormat((int) Math.floor(total / 1000)));
			TextView textViewPrice2 = (TextView) findViewById(R.id.textViewPrice2);
			textViewPrice2.setText(Integer.toString(total).substring(Integer.toString(total).length() - 3));

		} else {
			TextView textViewPrice1 = (TextView) findViewById(R.id.textViewPrice1);
			textViewPrice1.setText(Utils.numberFormat((int) Math.floor(totalFare / 1000)));
			TextView textViewPrice2 = (TextView) findViewById(R.id.textViewPrice2);
			textViewPrice2.setText(Integer.toString(totalFare).substring(Integer.toString(totalFare).length() - 3));
		}

			// Opens the baggage chooser with the same parameter, contact and passenger extras. It
			// uses plain startActivity, so no result comes back to this screen.
			findViewById(R.id.buttonBaggage).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				Intent intent = new Intent(FlightPassengerSummary.this, ChooseBaggageActivity.class);
				intent.putExtra("parameter", getIntent().getBundleExtra("parameter"));
				intent.putExtra("contact", getIntent().getStringExtra("contact"));
				intent.putExtra("adult_passenger", getIntent().getStringExtra("adult_passenger"));
				intent.putExtra("child_passenger", getIntent().getStringExtra("child_passenger"));
				intent.putExtra("infant_passenger", getIntent().getStringExtra("infant_passenger"));
				startActivity(intent);
			}
		});
	}

	/**
	 * Only a RESULT_OK from the contact edit request changes state: the returned "phone" replaces
	 * contactPhone and its view, and isEditing becomes true for the next booking click. Name and
	 * email views are not refreshed here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == LAUNCH_SECOND_ACTIVITY) {
			if (resultCode == RESULT_OK) {
				contactPhone = data.getStringExtra("phone");
				TextView contactPhoneTextView = (TextView) findViewById(R.id.contactPhoneTextView);
				contactPhoneTextView.setText(contactPhone);
				isEditing = true;
			}
		}
	}

	/**
	 * When the terms panel is open, back closes it and restores the sections just as the close
	 * button does, with the return block restored only for non-"oneway" trips. Otherwise the
	 * default back behaviour runs.
	 */
	@Override
	public void onBackPressed() {
		if (findViewById(R.id.termPolicyLayout).getVisibility() == VISIBLE) {
			findViewById(R.id.termPolicyLayout).setVisibility(GONE);
			findViewById(R.id.departDetailInfoLayout).setVisibility(VISIBLE);
			if (!parameter.getString("type").equals("oneway")) {
				findViewById(R.id.returnDetailInfoLayout).setVisibility(VISIBLE);
			}
			findViewById(R.id.contactLayout).setVisibility(VISIBLE);
			findViewById(R.id.passengerLayout).setVisibility(VISIBLE);
			findViewById(R.id.priceLayout).setVisibility(VISIBLE);
			findViewById(R.id.termPolicyApprovalLayout).setVisibility(VISIBLE);
			findViewById(R.id.buttonBooking).setVisibility(VISIBLE);
		} else super.onBackPressed();
	}
}
