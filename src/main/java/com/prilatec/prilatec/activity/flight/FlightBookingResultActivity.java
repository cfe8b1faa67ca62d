/*
 * Shows one stored flight reservation as a read-only booking summary. The reservation id comes
 * from the launching Intent and the Reservation is loaded through ReservationModel, and then
 * onCreate fills the screen from top to bottom: the em contact block, the departure legs, the
 * return legs for return trips, the fare rows and total, the passenger list and the action button.
 * Per-leg views are found by building resource id names from a slot index 0 to 5, so the layout
 * must declare every such id. Within each direction, the meal, tax and baggage flags carry over
 * from one leg to the next, so a later leg can show a value set by an earlier one. The expandable
 * rows are click listeners that toggle visibility, using the current visibility as their only
 * state.
 */
package com.prilatec.prilatec.activity.flight;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilatec.prilatec.R;
import com.prilatec.prilatec.activity.reservation.TicketBookingActivity;
import com.prilatec.prilatec.activity_base.BaseActivity;
import com.prilatec.prilatec.custom_view.ItemPassengerLayout;
import com.prilatec.prilatec.helper.FlightHelper;
import com.prilatec.prilatec.model.AirlineModel;
import com.prilatec.prilatec.model.AirportModel;
import com.prilatec.prilatec.model.ReservationModel;
import com.prilatec.prilatec.object.Airline;
import com.prilatec.prilatec.object.Airport;
import com.prilatec.prilatec.object.Flight;
import com.prilatec.prilatec.object.Passenger;
import com.prilatec.prilatec.object.Reservation;
import com.prilatec.prilatec.util.Utils;

/**
 * Activity whose whole job happens in onCreate; the fields only keep views and values taken from
 * the reservation while the screen is being built.
 */
public class FlightBookingResultActivity extends BaseActivity {
    /**
     * Text views for the em contact block; they get text only when the reservation has a non-empty
     * em contact name.
     */
    TextView em_contactNameTextView, em_contactEmailTextView, em_contactPhoneTextView;
    /**
     * firstDate and returnFirstDate hold the first leg's departure datetime in each direction and
     * are the base for the "(+n)" day marks on later legs; lastDate holds the last departure leg's
     * arrival datetime and returnLastDate the last return leg's departure datetime.
     */
    String emName,emPhone,emEmail,firstDate,lastDate,returnLastDate,returnFirstDate;
    /**
     * Builds the whole screen in one pass and needs this order: the reservation is loaded first,
     * the departure section sets totalHarga and discount before the return section adds to them,
     * and the shared airportModel and airlineModel0 are created in the departure section and
     * reused for the return legs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight_booking_result);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarResultSummary);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView)findViewById(R.id.textViewToolbarTitle)).setText(R.string.my_booking);
        // The extra defaults to 0 when missing, and the returned Reservation is used with no null
        // check, so the caller must pass the id of a reservation that exists.
        final int reservationId = getIntent().getIntExtra("reservation_id", 0);
        final Reservation reservation = new ReservationModel(this).getReservation(reservationId);

        em_contactNameTextView = (TextView) findViewById(R.id.em_contactNameTextView);
        em_contactEmailTextView = (TextView) findViewById(R.id.em_contactEmailTextView);
        em_contactPhoneTextView = (TextView) findViewById(R.id.em_contactPhoneTextView);
        //em
        findViewById(R.id.emLayout).setVisibility(View.GONE);
        // Only the name is checked for null; once the name is present, phone and email are
        // dereferenced directly, so they must be non-null, though they may be empty.
        if (reservation.getContact_em_name()!=null && !reservation.getContact_em_name().isEmpty()){
            findViewById(R.id.emLayout).setVisibility(View.VISIBLE);
            if (!reservation.getContact_em_name().isEmpty()){
                // Inside this branch the name is known to be non-empty, so the name row always
                // gets text here; an empty phone or email leaves its view with the layout's
                // default text.
                emName = reservation.getContact_em_name();
                em_contactNameTextView.setText(emName);
            }
            if (!reservation.getContact_em_phone().isEmpty()){
                emPhone = reservation.getContact_em_phone();
                em_contactPhoneTextView.setText(emPhone);
            }
            if (!reservation.getContact_em_email().isEmpty()){
                emEmail = reservation.getContact_em_email();
                em_contactEmailTextView.setText(emEmail);
            }
        }


        ((TextView)findViewById(R.id.departTextView)).setText(getResources().getString(R.string.departure) + " - " + Utils.mediumDate(reservation.getDepartDate(), this));
        // The departure first-leg details start collapsed; the listener below expands and
        // collapses them.
        findViewById(R.id.depart_detailInfoLayout).setVisibility(View.GONE);
        findViewById(R.id.departAirport0).setVisibility(View.GONE);
        findViewById(R.id.arriveAirport0).setVisibility(View.GONE);
        // Toggles the first departure leg's detail layout and its two airport name views together.
        // The detail layout's current visibility decides the direction, and the arrow image
        // changes to match.
        findViewById(R.id.flight0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.depart_detailInfoLayout).getVisibility()==View.VISIBLE) {
                    findViewById(R.id.depart_detailInfoLayout).setVisibility(View.GONE);
                    findViewById(R.id.departAirport0).setVisibility(View.GONE);
                    findViewById(R.id.arriveAirport0).setVisibility(View.GONE);
                    ((ImageView)findViewById(R.id.faresArrowImageView)).setImageResource(R.drawable.ic_arrow_down);
                } else {
                    findViewById(R.id.depart_detailInfoLayout).setVisibility(View.VISIBLE);
                    findViewById(R.id.departAirport0).setVisibility(View.VISIBLE);
                    findViewById(R.id.arriveAirport0).setVisibility(View.VISIBLE);
                    ((ImageView)findViewById(R.id.faresArrowImageView)).setImageResource(R.drawable.ic_arrow_up);
                }
            }
        });
        // These views show the departure journey as a whole (first departure and final arrival);
        // some are overwritten for the first leg inside the loop below.
        ImageView departAirlineImageView = (ImageView) findViewById(R.id.depart_imageViewAirline);
        TextView departTimeTextView = (TextView) findViewById(R.id.depart_textViewDepartTime);
        TextView departPortTextView = (TextView) findViewById(R.id.depart_textViewDepartPort);
        TextView arriveTimeTextView = (TextView) findViewById(R.id.depart_textViewArriveTime);
        TextView arrivePortTextView = (TextView) findViewById(R.id.depart_textViewArrivePort);
        ((TextView) findViewById(R.id.depart_textViewCabinClass)).setText(getResources().getIdentifier("class_" + reservation.getClass1(), "string", getPackageName()));
        // The logo resource name is "ic_air_" plus either "AIR" (when the airline code equals
        // "AIR") or the flight code, lowercased. A flight code "XY" gives "ic_air_xy" and code
        // "AIR" gives "ic_air_air". getIdentifier returns 0 when no drawable has that name.
        departAirlineImageView.setImageResource(getResources().getIdentifier("ic_air_"+(reservation.getDepartFlightArray()[0].getAirlineCode().equals("AIR")?"AIR":reservation.getDepartFlightArray()[0].getFlightCode()).toLowerCase(), "drawable", getPackageName()));
        departTimeTextView.setText(reservation.getDepartFlightArray()[0].getDepartTime());
        departPortTextView.setText(reservation.getDepartFlightArray()[0].getDepartPort());
        // Day offset between the first leg's departure and the last leg's arrival, as reported by
        // Utils.dateDiff.
        int departDateDiff = Utils.dateDiff(reservation.getDepartFlightArray()[0].getDepartDatetime(), reservation.getDepartFlightArray()[reservation.getDepartFlightArray().length-1].getArriveDatetime());
        // When the offset n is positive the arrival time gets a small superscript "(+n)", rendered
        // through Html.fromHtml, for example "06:10(+1)"; otherwise the plain time is shown. In
        // the loop the i == 0 branch then sets this view to the first leg's own arrival.
        arriveTimeTextView.setText(departDateDiff>0?Html.fromHtml(reservation.getDepartFlightArray()[reservation.getDepartFlightArray().length-1].getArriveTime()+"<sup><small>(+"+departDateDiff+")</small></sup>"):reservation.getDepartFlightArray()[reservation.getDepartFlightArray().length-1].getArriveTime());
        arrivePortTextView.setText(reservation.getDepartFlightArray()[reservation.getDepartFlightArray().length-1].getArrivePort());

        // One AirportModel serves every airport lookup in both directions and in the passenger
        // rules.
        AirportModel airportModel = new AirportModel(this);
        String departFlightNumbers = "";
        AirlineModel airlineModel = new AirlineModel(this);
        AirlineModel airlineModel2 = new AirlineModel(this);
        // meal and tax start at 1 and drop to 0 for good as soon as any processed leg's airline
        // reports "N". bagage and bagage2 start at Integer.MAX_VALUE so the first real allowance
        // compared is always smaller and gets taken.
        int meal=1,tax=1, bagage=Integer.MAX_VALUE,bagage2=Integer.MAX_VALUE;


        // The loop always visits slots 0 through 5 so that unused transit slots get hidden, and it
        // keeps going past 5 only while legs remain. With two legs: i = 0 fills the fixed
        // first-leg views, i = 1 fills transit slot 1 and is also the last leg, and i = 2 to 5
        // hide their slots. The i == 0 branch reads index 0, so the array must hold at least one
        // flight.
        for (int i = 0; i < reservation.getDepartFlightArray().length || i<=5; i++) {
            if (i == 0) {
                // The first departure leg fills the fixed ids (depart_..., departAirport0,
                // arriveAirport0) plus the facility views whose names end in 0.
                Flight flightItem = reservation.getDepartFlightArray()[i];
                Airport departAirport = airportModel.getAirport(flightItem.getDepartPort());
                Airport arrivalAirport = airportModel.getAirport(flightItem.getArrivePort());
                ((TextView) findViewById(R.id.depart_departPortDetailTextView)).setText(departAirport.getAirport());
                arrivePortTextView.setText(flightItem.getArrivePort());
                ((TextView) findViewById(getResources().getIdentifier("departAirport0", "id", getPackageName()))).setText(departAirport.getAirport());
                ((TextView) findViewById(getResources().getIdentifier("arriveAirport0", "id", getPackageName()))).setText(arrivalAirport.getAirport());
                // This offset compares the leg's own departure and arrival, so an overnight first
                // leg shows, for example, "05:30(+1)" in red.
                int diff = (Utils.dateDiff(flightItem.getDepartDatetime(), flightItem.getArriveDatetime()));
                arriveTimeTextView.setText(diff>0?Html.fromHtml(flightItem.getArriveTime()+"<font color='red'><sup><small>(+"+diff+")</small></sup></font>"):flightItem.getArriveTime());
                ((TextView) findViewById(R.id.depart_textViewCabinClass)).setText(flightItem.getFlightNumber());
                // Later legs measure their day marks from this datetime, so it has to be set here
                // before the i > 0 branch runs.
                firstDate = flightItem.getDepartDatetime();
                departFlightNumbers = flightItem.getFlightNumber();
                // The airline is looked up by flight code, not by airline code, and its meal,
                // airport-tax and baggage settings drive the facility rows.
                Airline airline = airlineModel.getAirline(flightItem.getFlightCode());
                if(airline.getMeal().equals("N")){
                    meal = 0;
                }
                if(airline.getAirportTax().equals("N")){
                    tax = 0;
                }
                Airport baggageDepart1 = airportModel.getAirport(flightItem.getDepartPort());
                Airport baggageArrive1 = airportModel.getAirport(flightItem.getArrivePort());
                // A leg counts as domestic when both of its airports have country code "ID";
                // domestic legs use the airline's domestic baggage allowance, and all other legs
                // use the international one. bagage keeps the smaller of its current value and
                // that allowance.
                if(baggageDepart1.getCountryCode().equals("ID")&& baggageArrive1.getCountryCode().equals("ID")){
                    if(airline.getDomesticBaggage() < bagage){
                        bagage = airline.getDomesticBaggage();
                    }
                }else{
                    if(airline.getInternationalBaggage() < bagage){
                        bagage = airline.getInternationalBaggage();
                    }
                }
                // Facility views are resolved by name with the slot index appended, so slot 0 uses
                // "baggage0", "tax0", "meal0" and the matching "...Img0" image views.
                TextView bagasi = (TextView) findViewById(getResources().getIdentifier("baggage" + i, "id", getPackageName()));
                TextView pajak = (TextView) findViewById(getResources().getIdentifier("tax" + i, "id", getPackageName()));
                TextView makanan = (TextView) findViewById(getResources().getIdentifier("meal" + i, "id", getPackageName()));
                //bagasi disable
                if(bagage>0){
                    ((ImageView) findViewById(getResources().getIdentifier("baggageImg" + i, "id", getPackageName()))).setImageResource(R.drawable.ic_baggage_off_icon);
                    // A positive allowance shows as the baggage label, the number and "kg", for
                    // example a value of 20 gives "<baggage> 20 kg". An allowance of 0 or less
                    // hides both the icon and the text instead.
                    bagasi.setText(getResources().getString(R.string.baggage)+" "+bagage+" "+"kg");
                    bagasi.setTextColor(getResources().getColor(R.color.material_grey_400));
                }else{
                    ((ImageView) findViewById(getResources().getIdentifier("baggageImg" + i, "id", getPackageName()))).setVisibility(View.GONE);
                    bagasi.setText(R.string.baggage);
                    bagasi.setVisibility(View.GONE);
                    bagasi.setTextColor(getResources().getColor(R.color.material_grey_400));
                    bagasi.setPaintFlags(bagasi.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }

                //pajak disable
                if(tax!=0) {
                    ((ImageView) findViewById(getResources().getIdentifier("taxImg" + i, "id", getPackageName()))).setImageResource(R.drawable.ic_tax_off_icon);
                    // The tax row stays visible while tax is still 1. Once any leg so far has
                    // airport tax "N", the row is hidden and struck through.
                    pajak.setText(R.string.airport_tax);
                    pajak.setTextColor(getResources().getColor(R.color.material_grey_400));
                }else{
                    ((ImageView) findViewById(getResources().getIdentifier("taxImg" + i, "id", getPackageName()))).setVisibility(View.GONE);
                    pajak.setText(R.string.airport_tax);
                    pajak.setVisibility(View.GONE);
                    pajak.setTextColor(getResources().getColor(R.color.material_grey_400));
                    pajak.setPaintFlags(pajak.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }

                //makanan disable
                if(meal!=0){
                    ((ImageView) findViewById(getResources().getIdentifier("mealImg" + i, "id", getPackageName()))).setImageResource(R.drawable.ic_meal_off_icon);
                    // The meal row follows the same rule as tax, driven by the meal flag that
                    // carries over between legs.
                    makanan.setText(R.string.meal);
                    makanan.setTextColor(getResources().getColor(R.color.material_grey_400));
                }else{
                    ((ImageView) findViewById(getResources().getIdentifier("mealImg" + i, "id", getPackageName()))).setVisibility(View.GONE);
                    makanan.setText(R.string.meal);
                    makanan.setVisibility(View.GONE);
                    makanan.setTextColor(getResources().getColor(R.color.material_grey_400));
                    makanan.setPaintFlags(makanan.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }

            } else if (i > 0 && i <= 5 && i < reservation.getDepartFlightArray().length) {
                // Departure legs 1 to 5 fill transit slot i; legs beyond index 5 get no slot.
                Flight flightItem = reservation.getDepartFlightArray()[i];
                Airport departAirport = airportModel.getAirport(flightItem.getDepartPort());
                // The transit point shows the city of this leg's departure airport, which is where
                // the previous leg landed. The duration runs from the previous leg's arrival to
                // this leg's departure, formatted by Utils.strTimeDiff.
                TextView transitPointTextView = (TextView) findViewById(getResources().getIdentifier("depart_transitPoint" + i + "TextView", "id", getPackageName()));
                transitPointTextView.setText(departAirport.getCity());
                ((TextView) findViewById(getResources().getIdentifier("depart_transitDuration" + i + "TextView", "id", getPackageName()))).setText(getResources().getString(R.string.transit) + " " + Utils.strTimeDiff(reservation.getDepartFlightArray()[i - 1].getArriveDatetime(), flightItem.getDepartDatetime(), 0.0));
                // Transit slots are shown here and hidden in the unused-slot branch, so each
                // visible slot matches an actual connection.
                findViewById(getResources().getIdentifier("depart_transitPoint" + i + "Layout", "id", getPackageName())).setVisibility(View.VISIBLE);
                findViewById(getResources().getIdentifier("depart_transitRoute" + i + "Layout", "id", getPackageName())).setVisibility(View.VISIBLE);
                // Builds a comma list of flight numbers, for example "AB123, AB456" after the
                // second leg.
                departFlightNumbers += ", " + flightItem.getFlightNumber();
                Airport arrivalAirport = airportModel.getAirport(flightItem.getArrivePort());
                ((TextView) findViewById(getResources().getIdentifier("departAirport" + i, "id", getPackageName()))).setText(departAirport.getAirport());
                ((TextView) findViewById(getResources().getIdentifier("arriveAirport" + i, "id", getPackageName()))).setText(arrivalAirport.getAirport());
                TextView departTime = (TextView) findViewById(getResources().getIdentifier("departTime" + i, "id", getPackageName()));
                TextView arriveTime = (TextView) findViewById(getResources().getIdentifier("departTime" + i, "id", getPackageName()));
                // Day marks for later legs are measured from firstDate, the first leg's departure,
                // and not from this leg's own departure. A second leg that leaves the calendar day
                // after the first one shows "(+1)".
                int diff = (Utils.dateDiff(firstDate, flightItem.getDepartDatetime()));
                arriveTime.setText(diff>0?Html.fromHtml(flightItem.getDepartTime()+"<font color='red'><sup><small>(+"+diff+")</small></sup></font>"):flightItem.getDepartTime());
                departTime = (TextView) findViewById(getResources().getIdentifier("arriveTime" + i, "id", getPackageName()));
                // The arrival mark uses the same base, so a leg that departs on day 0 and lands on
                // day 1 shows no mark on its departure and "(+1)" on its arrival.
                int diff2 = (Utils.dateDiff(firstDate, flightItem.getArriveDatetime()));
                departTime.setText(diff2>0?Html.fromHtml(flightItem.getArriveTime()+"<font color='red'><sup><small>(+"+diff2+")</small></sup></font>"):flightItem.getArriveTime());
                ((TextView) findViewById(getResources().getIdentifier("departPort" + i, "id", getPackageName()))).setText(flightItem.getDepartPort());
                ((TextView) findViewById(getResources().getIdentifier("arrivePort" + i, "id", getPackageName()))).setText(flightItem.getArrivePort());
                ((ImageView) findViewById(getResources().getIdentifier("airlineLogo" + i, "id", getPackageName()))).setImageResource(getResources().getIdentifier("ic_air_" + (flightItem.getAirlineCode().equals("AIR") ? "AIR" : flightItem.getFlightCode()).toLowerCase(), "drawable", getPackageName()));
                ((TextView) findViewById(getResources().getIdentifier("class" + i, "id", getPackageName()))).setText(flightItem.getFlightNumber());

                // meal and tax are not reset per leg, so an "N" on any earlier leg keeps that row
                // hidden for every later slot.
                Airline airline = airlineModel.getAirline(flightItem.getFlightCode());
                if(airline.getMeal().equals("N")){
                    meal = 0;
                }
                if(airline.getAirportTax().equals("N")){
                    tax = 0;
                }
                Airport baggageDepart = airportModel.getAirport(flightItem.getDepartPort());
                Airport baggageArrive = airportModel.getAirport(flightItem.getArrivePort());
                // bagage2 takes this leg's allowance when it is below bagage2's current value, and
                // otherwise falls back to bagage from the first leg. Trace with a first leg of 20:
                // leg 1 with 30 is below MAX_VALUE, so bagage2 = 30; leg 2 with 25 is below 30, so
                // bagage2 = 25; leg 2 with 40 instead is not below 30, so bagage2 = 20.
                if (baggageDepart.getCountryCode().equals("ID") && baggageArrive.getCountryCode().equals("ID")) {
                    if (airline.getDomesticBaggage() < bagage2) {
                        bagage2 = airline.getDomesticBaggage();
                    } else {
                        bagage2 = bagage;
                    }
                } else {
                    if (airline.getInternationalBaggage() < bagage2) {
                        bagage2 = airline.getInternationalBaggage();
                    } else {
                        bagage2 = bagage;
                    }
                }
                TextView bagasi = (TextView) findViewById(getResources().getIdentifier("baggage" + i, "id", getPackageName()));
                TextView pajak = (TextView) findViewById(getResources().getIdentifier("tax" + i, "id", getPackageName()));
                TextView makanan = (TextView) findViewById(getResources().getIdentifier("meal" + i, "id", getPackageName()));
                //bagasi disable
                if(bagage2>0){
                    ((ImageView) findViewById(getResources().getIdentifier("baggageImg" + i, "id", getPackageName()))).setImageResource(R.drawable.ic_baggage_off_icon);
                    // The same display rule as slot 0, using bagage2: a positive value shows
                    // "<baggage> n kg", and zero or less hides the row.
                    bagasi.setText(getResources().getString(R.string.baggage)+" "+bagage2+" "+"kg");
                    bagasi.setTextColor(getResources().getColor(R.color.material_grey_400));
                }else{
                    ((ImageView) findViewById(getResources().getIdentifier("baggageImg" + i, "id", getPackageName()))).setVisibility(View.GONE);
                    bagasi.setText(R.string.baggage);
                    bagasi.setVisibility(View.GONE);
                    bagasi.setTextColor(getResources().getColor(R.color.material_grey_400));
                    bagasi.setPaintFlags(bagasi.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }

                //pajak disable
                if(tax!=0) {
                    ((ImageView) findViewById(getResources().getIdentifier("taxImg" + i, "id", getPackageName()))).setImageResource(R.drawable.ic_tax_off_icon);
                    pajak.setText(R.string.airport_tax);
                    pajak.setTextColor(getResources().getColor(R.color.material_grey_400));
                }else{
                    ((ImageView) findViewById(getResources().getIdentifier("taxImg" + i, "id", getPackageName()))).setVisibility(View.GONE);
                    pajak.setText(R.string.airport_tax);
                    pajak.setVisibility(View.GONE);
                    pajak.setTextColor(getResources().getColor(R.color.material_grey_400));
                    pajak.setPaintFlags(pajak.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }

                //makanan disable
                if(meal!=0){
                    ((ImageView) findViewById(getResources().getIdentifier("mealImg" + i, "id", getPackageName()))).setImageResource(R.drawable.ic_meal_off_icon);
                    makanan.setText(R.string.meal);
                    makanan.setTextColor(getResources().getColor(R.color.material_grey_400));
                }else{
                    ((ImageView) findViewById(getResources().getIdentifier("mealImg" + i, "id", getPackageName()))).setVisibility(View.GONE);
                    makanan.setText(R.string.meal);
                    makanan.setVisibility(View.GONE);
                    makanan.setTextColor(getResources().getColor(R.color.material_grey_400));
                    makanan.setPaintFlags(makanan.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }


                // Collapsible pieces of slot i are fetched by name; the ones the listener uses are
                // final so the anonymous class can capture them.
                LinearLayout facilitiesButton = (LinearLayout) findViewById(getResources().getIdentifier("facilitesButton" + i, "id", getPackageName()));
                final LinearLayout facilities = (LinearLayout) findViewById(getResources().getIdentifier("facilities" + i, "id", getPackageName()));
                LinearLayout flight = (LinearLayout) findViewById(getResources().getIdentifier("flight" + i, "id", getPackageName()));
                final ImageView arrow = (ImageView)findViewById(getResources().getIdentifier("ArrowImageView" + i, "id", getPackageName()));
                final TextView departAirportView = (TextView) findViewById(getResources().getIdentifier("departAirport"+i, "id", getPackageName()));
                final TextView arriveAirport = (TextView) findViewById(getResources().getIdentifier("arriveAirport"+i, "id", getPackageName()));
                // Each transit slot starts collapsed, with its facility row and both airport name
                // views hidden.
                facilities.setVisibility(View.GONE);
                arriveAirport.setVisibility(View.GONE);
                departAirportView.setVisibility(View.GONE);
                // Each slot gets its own listener tied to its own captured views, so expanding one
                // leg leaves the others as they are. The facilities layout's visibility decides
                // whether the click opens or closes.
                flight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (facilities.getVisibility()==View.VISIBLE) {
                            facilities.setVisibility(View.GONE);
                            arriveAirport.setVisibility(View.GONE);
                            departAirportView.setVisibility(View.GONE);
                            arrow.setImageResource(R.drawable.ic_arrow_down);
                        } else {
                            facilities.setVisibility(View.VISIBLE);
                            arriveAirport.setVisibility(View.VISIBLE);
                            departAirportView.setVisibility(View.VISIBLE);
                            arrow.setImageResource(R.drawable.ic_arrow_up);
                        }
                    }
                });
            }
             else if (i > 0 && i <= 5 && i >= reservation.getDepartFlightArray().length) {
                // Slots from the leg count up to 5 are hidden entirely: transit point, transit
                // route and the flight row itself.
                findViewById(getResources().getIdentifier("depart_transitPoint" + i + "Layout", "id", getPackageName())).setVisibility(View.GONE);
                findViewById(getResources().getIdentifier("depart_transitRoute" + i + "Layout", "id", getPackageName())).setVisibility(View.GONE);
                findViewById(getResources().getIdentifier("flight" + i, "id", getPackageName())).setVisibility(View.GONE);
            }
            // This runs separately from the branches above, so for a single-leg trip i = 0 both
            // fills the first leg and sets the arrival airport name and lastDate from the same
            // flight.
            if (i == reservation.getDepartFlightArray().length - 1) {
                Flight flightItem = reservation.getDepartFlightArray()[i];
                Airport arrivalAirport = airportModel.getAirport(flightItem.getArrivePort());
                ((TextView) findViewById(R.id.depart_arrivePortDetailTextView)).setText(arrivalAirport.getAirport());
                lastDate = flightItem.getArriveDatetime();
            }
        }

        // A second pass over every departure leg, including any beyond index 5, decides whether
        // the departure is refundable.
        AirlineModel airlineModel0 = new AirlineModel(this);
        // refundable1 covers the legs judged domestic and refundable2 the others, each turning
        // false on an "N". mealBool becomes false when any leg's airline meal is "N" and is only
        // written to the log.
        boolean refundable1 = true, refundable2 = true, mealBool=true;
        int bagage0 = Integer.MAX_VALUE;
        for(Flight flightItem : reservation.getDepartFlightArray()) {
            Airline airline = airlineModel0.getAirline(flightItem.getFlightCode());

            if(airline.getMeal().equals("N")){
                mealBool=false;
            }
            if(airline.getAirportTax().equals("N")){

            }
            Airport baggageDepart0 = airportModel.getAirport(flightItem.getDepartPort());
            Airport baggageArrive0 = airportModel.getAirport(flightItem.getArrivePort());

            if (baggageDepart0.getCountryCode().equals("ID") && baggageArrive0.getCountryCode().equals("ID")) {
                if (airline.getDomesticBaggage() < bagage0) {
                    bagage0 = airline.getDomesticBaggage();
                }
                if (airline.getDomesticRefundable().equals("N")) {
                    refundable1 = false;
                }
            } else {
                if (airline.getInternationalBaggage() < bagage0) {
                    bagage0 = airline.getInternationalBaggage();
                }
                if (airline.getInternationalRefundable().equals("N")) {
                    refundable2 = false;
                }
            }
        }
        // The departure shows as refundable only when neither kind of leg found an "N"; one "N"
        // anywhere shows the non-refundable label.
        if (refundable1 && refundable2) {
            findViewById(R.id.departRefundableTextView).setVisibility(View.VISIBLE);
            findViewById(R.id.departNonRefundableTextView).setVisibility(View.GONE);
        } else {
            findViewById(R.id.departRefundableTextView).setVisibility(View.GONE);
            findViewById(R.id.departNonRefundableTextView).setVisibility(View.VISIBLE);
        }
        // The hidden transit count is passed as a string into the transit_not_mentioned format,
        // and the label appears only for counts above 0.
        if (reservation.getDepartHiddenTransit() > 0) {
            ((TextView)findViewById(R.id.depart_transitNotMentioned)).setText(getResources().getString(R.string.transit_not_mentioned, "" + reservation.getDepartHiddenTransit()));
            findViewById(R.id.depart_transitNotMentioned).setVisibility(View.VISIBLE);
        }
        // The departure summary that follows reads "from > to". For a return trip where both
        // carrier ids match, it appends the return route, skipping the return origin when it
        // equals the departure destination, so AAA to BBB and back gives "AAA > BBB > AAA". It
        // ends with " x " and the count of adults, children and infants plus the lowercased person
        // string. The fare text is the departure price minus the departure discount.
        Log.e("meal bool", String.valueOf(mealBool));
        ((TextView) findViewById(R.id.departSummaryTextView)).setText(
                reservation.getDepartFromPort()
                        + " > " + reservation.getDepartToPort()
                        + (reservation.isReturn() && reservation.getCarrierID1().equals(reservation.getCarrierID2()) ?
                        ((reservation.getDepartToPort().equals(reservation.getReturnFromPort())?"":", "+reservation.getReturnFromPort()) + " > " + reservation.getReturnToPort()) : "")
                        + " x " + (reservation.getAdultCount()+reservation.getChildCount()+reservation.getInfantCount()) + " " + getString(R.string.person).toLowerCase()
        );
        ((TextView) findViewById(R.id.departFareTextView)).setText(Utils.numberFormatCurrency(reservation.getTotalDepartPrice()-reservation.getTotalDepartDiscount()));



        // Return
        int totalHarga = reservation.getTotalDepartPrice();
        // totalHarga and discount start from the departure figures. The return figures are added
        // only when the two carriers differ, and the promo amount is added at the end.
        int discount = reservation.getTotalDepartDiscount();
        // The return section is filled only for return trips; one-way trips hide its layouts in
        // the else branch.
        if(reservation.isReturn()) {

            // The return first-leg details start collapsed, just like the departure first leg.
            findViewById(R.id.facilitiesContainer).setVisibility(View.GONE);
            findViewById(R.id.returnDepartAirport0).setVisibility(View.GONE);
            findViewById(R.id.returnArriveAirport0).setVisibility(View.GONE);

            // Same toggle pattern as the first departure leg, driven by facilitiesContainer's
            // visibility and switching returnArrowDown.
            findViewById(R.id.returnFlight0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (findViewById(R.id.facilitiesContainer).getVisibility() == View.VISIBLE) {
                        findViewById(R.id.facilitiesContainer).setVisibility(View.GONE);
                        findViewById(R.id.returnDepartAirport0).setVisibility(View.GONE);
                        findViewById(R.id.returnArriveAirport0).setVisibility(View.GONE);
                        ((ImageView) findViewById(R.id.returnArrowDown)).setImageResource(R.drawable.ic_arrow_down);
                    } else {
                        findViewById(R.id.facilitiesContainer).setVisibility(View.VISIBLE);
                        findViewById(R.id.returnDepartAirport0).setVisibility(View.VISIBLE);
                        findViewById(R.id.returnArriveAirport0).setVisibility(View.VISIBLE);
                        ((ImageView) findViewById(R.id.returnArrowDown)).setImageResource(R.drawable.ic_arrow_up);
                    }
                }
            });
            ((TextView)findViewById(R.id.returnTextView)).setText(getResources().getString(R.string.returns) + " - " + Utils.mediumDate(reservation.getReturnDate(), this));
            ImageView returnAirlineImageView = (ImageView) findViewById(R.id.return_imageViewAirline);
            TextView returnTimeTextView = (TextView) findViewById(R.id.return_textViewDepartTime);
            TextView returnPortTextView = (TextView) findViewById(R.id.return_textViewDepartPort);
            TextView returnArriveTimeTextView = (TextView) findViewById(R.id.return_textViewArriveTime);
            TextView returnArrivePortTextView = (TextView) findViewById(R.id.return_textViewArrivePort);
            ((TextView) findViewById(R.id.return_textViewCabinClass)).setText(getResources().getIdentifier("class_" + reservation.getClass2(), "string", getPackageName()));
            // Same logo naming rule as the departure: "ic_air_" plus "AIR" or the flight code,
            // lowercased.
            returnAirlineImageView.setImageResource(getResources().getIdentifier("ic_air_"+(reservation.getReturnFlightArray()[0].getAirlineCode().equals("AIR")?"AIR":reservation.getReturnFlightArray()[0].getFlightCode()).toLowerCase(), "drawable", getPackageName()));
            returnTimeTextView.setText(reservation.getReturnFlightArray()[0].getDepartTime());
            returnPortTextView.setText(reservation.getReturnFlightArray()[0].getDepartPort());
            // Day offset between the first return leg's departure and the last return leg's
            // arrival; a positive n adds "(+n)" to the arrival time.
            int returnDateDiff = Utils.dateDiff(reservation.getReturnFlightArray()[0].getDepartDatetime(), reservation.getReturnFlightArray()[reservation.getReturnFlightArray().length-1].getArriveDatetime());
            returnArriveTimeTextView.setText(returnDateDiff>0?Html.fromHtml(reservation.getReturnFlightArray()[reservation.getReturnFlightArray().length-1].getArriveTime()+"<sup><small>(+"+returnDateDiff+")</small></sup>"):reservation.getReturnFlightArray()[reservation.getReturnFlightArray().length-1].getArriveTime());
            returnArrivePortTextView.setText(reservation.getReturnFlightArray()[reservation.getReturnFlightArray().length-1].getArrivePort());
            String returnFlightNumbers = "";
            // The return direction keeps its own flags: bg0 for the first return leg's baggage,
            // tax1 and meal1 starting at 1, so departure results do not carry into the return
            // rows.
            int bg0=Integer.MAX_VALUE;
            int tax1=1,meal1=1;
            // bagage2 is reset to MAX_VALUE so the smallest value left over from the departure
            // legs does not limit the return legs.
            bagage2 = Integer.MAX_VALUE;
            // Same loop shape as the departure: slots 0 to 5 are always visited, index 0 must
            // exist, and later slots are filled or hidden depending on the return leg count.
            for (int i = 0; i < reservation.getReturnFlightArray().length || i<=5; i++) {
                if (i == 0) {
                    Flight flightItem = reservation.getReturnFlightArray()[i];
                    Airport departAirport = airportModel.getAirport(flightItem.getDepartPort());
                    Airport arrivalAirport = airportModel.getAirport(flightItem.getArrivePort());
                    ((TextView) findViewById(R.id.return_departPortDetailTextView)).setText(departAirport.getAirport());
                    ((TextView) findViewById(R.id.return_airlineCodeNDurationTextView)).setText(flightItem.getFlightNumber() + " " + flightItem.getDurationTime());
                    ((TextView) findViewById(getResources().getIdentifier("returnDepartAirport0", "id", getPackageName()))).setText(departAirport.getAirport());
                    ((TextView) findViewById(getResources().getIdentifier("returnArriveAirport0", "id", getPackageName()))).setText(arrivalAirport.getAirport());
                    // Base for the "(+n)" marks on return legs 1 to 5.
                    returnFirstDate = flightItem.getDepartDatetime();
                    returnFlightNumbers = flightItem.getFlightNumber();
                    // This leg's airline settings come from airlineModel2, kept apart from the
                    // departure lookups.
                    Airline airline = airlineModel2.getAirline(flightItem.getFlightCode());
                    if(airline.getMeal().equals("N")){
                        meal1 = 0;
                    }
                    if(airline.getAirportTax().equals("N")){
                        tax1 = 0;
                    }
                    Airport baggageDepartA1 = airportModel.getAirport(flightItem.getDepartPort());
                    Airport baggageArriveA1 = airportModel.getAirport(flightItem.getArrivePort());
                    // Since bg0 starts at MAX_VALUE, any real allowance for the first return leg
                    // is smaller and gets taken, using the domestic allowance when both airports
                    // have country code "ID" and the international one otherwise.
                    if(baggageDepartA1.getCountryCode().equals("ID")&& baggageArriveA1.getCountryCode().equals("ID")){
                        if(airline.getDomesticBaggage() < bg0){
                            bg0 = airline.getDomesticBaggage();
                        }else{
                            bg0 = bagage2;
                        }
                    }else{
                        if(airline.getInternationalBaggage() < bg0){
                            bg0 = airline.getInternationalBaggage();
                        }else{
                            bg0 = bagage2;
                        }
                    }
                    TextView bagasi = (TextView) findViewById(getResources().getIdentifier("returnBagasi" + i, "id", getPackageName()));
                    TextView pajak = (TextView) findViewById(getResources().getIdentifier("returnTax" + i, "id", getPackageName()));
                    TextView makanan = (TextView) findViewById(getResources().getIdentifier("returnMeal" + i, "id", getPackageName()));
                    //bagasi disable
                    if(bg0>0){
                        ((ImageView) findViewById(getResources().getIdentifier("returnBagasiImg" + i, "id", getPackageName()))).setImageResource(R.drawable.ic_baggage_off_icon);
                        // Shown as "<baggage> n kg" when bg0 is positive; zero or less hides the
                        // first return leg's baggage row.
                        bagasi.setText(getResources().getString(R.string.baggage)+" "+bg0+" "+"kg");
                        bagasi.setTextColor(getResources().getColor(R.color.material_grey_400));
                    }else{
                        ((ImageView) findViewById(getResources().getIdentifier("returnBagasiImg" + i, "id", getPackageName()))).setVisibility(View.GONE);
                        bagasi.setText(R.string.baggage);
                        bagasi.setVisibility(View.GONE);
                        bagasi.setTextColor(getResources().getColor(R.color.material_grey_400));
                        bagasi.setPaintFlags(bagasi.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }

                    //pajak disable
                    if(tax1!=0) {
                        ((ImageView) findViewById(getResources().getIdentifier("returnTaxImg" + i, "id", getPackageName()))).setImageResource(R.drawable.ic_tax_off_icon);
                        pajak.setText(R.string.airport_tax);
                        pajak.setTextColor(getResources().getColor(R.color.material_grey_400));
                    }else{
                        ((ImageView) findViewById(getResources().getIdentifier("returnTaxImg" + i, "id", getPackageName()))).setVisibility(View.GONE);
                        pajak.setText(R.string.airport_tax);
                        pajak.setVisibility(View.GONE);
                        pajak.setTextColor(getResources().getColor(R.color.material_grey_400));
                        pajak.setPaintFlags(pajak.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }

                    //makanan disable
                    if(meal1!=0){
                        ((ImageView) findViewById(getResources().getIdentifier("returnMealImg" + i, "id", getPackageName()))).setImageResource(R.drawable.ic_meal_off_icon);
                        makanan.setText(R.string.meal);
                        makanan.setTextColor(getResources().getColor(R.color.material_grey_400));
                    }else{
                        ((ImageView) findViewById(getResources().getIdentifier("returnMealImg" + i, "id", getPackageName()))).setVisibility(View.GONE);
                        makanan.setText(R.string.meal);
                        makanan.setVisibility(View.GONE);
                        makanan.setTextColor(getResources().getColor(R.color.material_grey_400));
                        makanan.setPaintFlags(makanan.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }

                } else if (i > 0 && i <= 5 && i < reservation.getReturnFlightArray().length) {
                    // Return legs 1 to 5 fill return transit slot i; legs beyond index 5 get no
                    // slot.
                    Flight flightItem = reservation.getReturnFlightArray()[i];

                    Airport departAirport = airportModel.getAirport(flightItem.getDepartPort());
                    // The transit city is this leg's departure city, and the wait time runs from
                    // the previous return leg's arrival to this leg's departure.
                    TextView transitPointTextView = (TextView) findViewById(getResources().getIdentifier("return_transitPoint" + i + "TextView", "id", getPackageName()));
                    transitPointTextView.setText(departAirport.getCity());
                    ((TextView) findViewById(getResources().getIdentifier("return_transitDuration" + i + "TextView", "id", getPackageName()))).setText(getResources().getString(R.string.transit) + " " + Utils.strTimeDiff(reservation.getReturnFlightArray()[i - 1].getArriveDatetime(), flightItem.getDepartDatetime(), 0.0));
                    findViewById(getResources().getIdentifier("return_transitPoint" + i + "Layout", "id", getPackageName())).setVisibility(View.VISIBLE);
                    findViewById(getResources().getIdentifier("return_transitRoute" + i + "Layout", "id", getPackageName())).setVisibility(View.VISIBLE);
                    returnFlightNumbers += ", " + flightItem.getFlightNumber();
                    Airport arrivalAirport = airportModel.getAirport(flightItem.getArrivePort());
                    ((TextView) findViewById(getResources().getIdentifier("returnDepartAirport" + i, "id", getPackageName()))).setText(departAirport.getAirport());
                    ((TextView) findViewById(getResources().getIdentifier("returnArriveAirport" + i, "id", getPackageName()))).setText(arrivalAirport.getAirport());
                    // The return flight row for this slot is made visible explicitly.
                    findViewById(getResources().getIdentifier("returnFlight" + i, "id", getPackageName())).setVisibility(View.VISIBLE);
                    TextView departTime2 = (TextView) findViewById(getResources().getIdentifier("returnDepartTime" + i, "id", getPackageName()));
                    // Departure and arrival marks are measured from returnFirstDate, so a return
                    // leg landing two calendar days after the return started shows "(+2)".
                    int diff2 = (Utils.dateDiff(returnFirstDate, flightItem.getDepartDatetime()));
                    departTime2.setText(diff2>0?Html.fromHtml(flightItem.getDepartTime()+"<font color='red'><sup style='color:red;'><small>(+"+diff2+")</small></sup></font>"):flightItem.getDepartTime());
                    TextView arriveTime2 = (TextView) findViewById(getResources().getIdentifier("returnArriveTime" + i, "id", getPackageName()));
                    int diff3 = (Utils.dateDiff(returnFirstDate, flightItem.getArriveDatetime()));
                    arriveTime2.setText(diff3>0?Html.fromHtml(flightItem.getArriveTime()+"<font color='red'><sup style='color:red;'><small>(+"+diff3+")</small></sup></font>"):flightItem.getArriveTime());
                    ((TextView) findViewById(getResources().getIdentifier("returnDepartPort" + i, "id", getPackageName()))).setText(flightItem.getDepartPort());
                    ((TextView) findViewById(getResources().getIdentifier("returnArrivePort" + i, "id", getPackageName()))).setText(flightItem.getArrivePort());
                    ((ImageView) findViewById(getResources().getIdentifier("returnAirlineLogo" + i, "id", getPackageName()))).setImageResource(getResources().getIdentifier("ic_air_" + (flightItem.getAirlineCode().equals("AIR") ? "AIR" : flightItem.getFlightCode()).toLowerCase(), "drawable", getPackageName()));
                    ((TextView) findViewById(getResources().getIdentifier("returnClass" + i, "id", getPackageName()))).setText(flightItem.getFlightNumber());

                    LinearLayout facilitiesButton = (LinearLayout) findViewById(getResources().getIdentifier("returnFacilitiesButton"+i, "id", getPackageName()));
                    // Per-slot collapsible views, captured as final for the listener and collapsed
                    // at first.
                    final LinearLayout facilities = (LinearLayout) findViewById(getResources().getIdentifier("returnFacilities"+i, "id", getPackageName()));
                    LinearLayout returnFlight = (LinearLayout) findViewById(getResources().getIdentifier("returnFlight"+i, "id", getPackageName()));
                    final ImageView arrow = (ImageView)findViewById(getResources().getIdentifier("returnArrowDown"+i, "id", getPackageName()));
                    final TextView departAirport2 = (TextView) findViewById(getResources().getIdentifier("returnDepartAirport"+i, "id", getPackageName()));
                    final TextView arriveAirport2 = (TextView) findViewById(getResources().getIdentifier("returnArriveAirport"+i, "id", getPackageName()));
                    facilities.setVisibility(View.GONE);
                    departAirport2.setVisibility(View.GONE);
                    arriveAirport2.setVisibility(View.GONE);
                    // Toggles only this slot's facilities and airport names, using the facilities
                    // layout's visibility as the state.
                    returnFlight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (facilities.getVisibility()==View.VISIBLE) {
                                facilities.setVisibility(View.GONE);
                                departAirport2.setVisibility(View.GONE);
                                arriveAirport2.setVisibility(View.GONE);
                                arrow.setImageResource(R.drawable.ic_arrow_down);
                            } else {
                                facilities.setVisibility(View.VISIBLE);
                                departAirport2.setVisibility(View.VISIBLE);
                                arriveAirport2.setVisibility(View.VISIBLE);
                                arrow.setImageResource(R.drawable.ic_arrow_up);
                            }
                        }
                    });

                    // meal1 and tax1 carry over across return legs just like on the departure
                    // side.
                    Airline airline = airlineModel2.getAirline(flightItem.getFlightCode());
                    if(airline.getMeal().equals("N")){
                        meal1 = 0;
                    }
                    if(airline.getAirportTax().equals("N")){
                        tax1 = 0;
                    }
                    Airport baggageDepartA = airportModel.getAirport(flightItem.getDepartPort());
                    Airport baggageArriveA = airportModel.getAirport(flightItem.getArrivePort());
                    // Here bagage2 is a plain running minimum over return legs 1 to 5 and does not
                    // include bg0 from the first return leg. With legs 1 and 2 at 30 and 25, slot
                    // 1 shows 30 and slot 2 shows 25.
                    if(baggageDepartA.getCountryCode().equals("ID")&& baggageArriveA.getCountryCode().equals("ID")){
                        if(airline.getDomesticBaggage() < bagage2){
                            bagage2 = airline.getDomesticBaggage();
                        }
                    }else{
                        if(airline.getInternationalBaggage() < bagage2){
                            bagage2 = airline.getInternationalBaggage();
                        }
                    }
                    // Logs the running return baggage value for each slot.
                    Log.e("baggage2","bagasi"+String.valueOf(i)+" bagasi :"+bagage2);
                    TextView bagasi = (TextView) findViewById(getResources().getIdentifier("returnBagasi" + i, "id", getPackageName()));
                    TextView pajak = (TextView) findViewById(getResources().getIdentifier("returnTax" + i, "id", getPackageName()));
                    TextView makanan = (TextView) findViewById(getResources().getIdentifier("returnMeal" + i, "id", getPackageName()));
                    //bagasi disable
                    if(bagage2>0){
                        ((ImageView) findViewById(getResources().getIdentifier("returnBagasiImg" + i, "id", getPackageName()))).setImageResource(R.drawable.ic_baggage_off_icon);
                        // A positive bagage2 shows "<baggage> n kg" for this slot; zero or less
                        // hides the row.
                        bagasi.setText(getResources().getString(R.string.baggage)+" "+bagage2+" "+"kg");
                        bagasi.setTextColor(getResources().getColor(R.color.material_grey_400));
                    }else{
                        ((ImageView) findViewById(getResources().getIdentifier("returnBagasiImg" + i, "id", getPackageName()))).setVisibility(View.GONE);
                        bagasi.setText(R.string.baggage);
                        bagasi.setVisibility(View.GONE);
                        bagasi.setTextColor(getResources().getColor(R.color.material_grey_400));
                        bagasi.setPaintFlags(bagasi.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }

                    //pajak disable
                    if(tax1!=0) {
                        ((ImageView) findViewById(getResources().getIdentifier("returnTaxImg" + i, "id", getPackageName()))).setImageResource(R.drawable.ic_tax_off_icon);
                        pajak.setText(R.string.airport_tax);
                        pajak.setTextColor(getResources().getColor(R.color.material_grey_400));
                    }else{
                        ((ImageView) findViewById(getResources().getIdentifier("returnTaxImg" + i, "id", getPackageName()))).setVisibility(View.GONE);
                        pajak.setText(R.string.airport_tax);
                        pajak.setVisibility(View.GONE);
                        pajak.setTextColor(getResources().getColor(R.color.material_grey_400));
                        pajak.setPaintFlags(pajak.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }

                    //makanan disable
                    if(meal1!=0){
                        ((ImageView) findViewById(getResources().getIdentifier("returnMealImg" + i, "id", getPackageName()))).setImageResource(R.drawable.ic_meal_off_icon);
                        makanan.setText(R.string.meal);
                        makanan.setTextColor(getResources().getColor(R.color.material_grey_400));
                    }else{
                        ((ImageView) findViewById(getResources().getIdentifier("returnMealImg" + i, "id", getPackageName()))).setVisibility(View.GONE);
                        makanan.setText(R.string.meal);
                        makanan.setVisibility(View.GONE);
                        makanan.setTextColor(getResources().getColor(R.color.material_grey_400));
                        makanan.setPaintFlags(makanan.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }

                    findViewById(getResources().getIdentifier("return_transitPoint" + i + "Layout", "id", getPackageName())).setVisibility(View.VISIBLE);
                    findViewById(getResources().getIdentifier("return_transitRoute" + i + "Layout", "id", getPackageName())).setVisibility(View.VISIBLE);
                } else if (i > 0 && i <= 5 && i >= reservation.getReturnFlightArray().length) {
                    // Unused return slots up to 5 are hidden: transit point, transit route and
                    // flight row.
                    findViewById(getResources().getIdentifier("return_transitPoint" + i + "Layout", "id", getPackageName())).setVisibility(View.GONE);
                    findViewById(getResources().getIdentifier("return_transitRoute" + i + "Layout", "id", getPackageName())).setVisibility(View.GONE);
                    findViewById(getResources().getIdentifier("returnFlight" + i, "id", getPackageName())).setVisibility(View.GONE);
                }
                // Runs for the final return leg whatever its index, setting the arrival airport
                // name and storing that leg's departure datetime in returnLastDate.
                if (i == reservation.getReturnFlightArray().length - 1) {
                    Flight flightItem = reservation.getReturnFlightArray()[i];
                    Airport arrivalAirport = airportModel.getAirport(flightItem.getArrivePort());
                    ((TextView) findViewById(R.id.return_arrivePortDetailTextView)).setText(arrivalAirport.getAirport());
                    returnLastDate = flightItem.getDepartDatetime();
                }
            }

            // Refundability of the return is worked out the same way as the departure: domestic
            // legs go to refundableB, the others to refundableB2, and an "N" clears the flag.
            boolean refundableB=true,refundableB2 = true;
            bagage0 = Integer.MAX_VALUE;
            for(Flight flightItem : reservation.getReturnFlightArray()) {
                Airline airline = airlineModel0.getAirline(flightItem.getFlightCode());
                if(airline.getMeal().equals("N")){

                }
                if(airline.getAirportTax().equals("N")){

                }
                Airport baggageDepart0 = airportModel.getAirport(flightItem.getDepartPort());
                Airport baggageArrive0 = airportModel.getAirport(flightItem.getArrivePort());

                if (baggageDepart0.getCountryCode().equals("ID") && baggageArrive0.getCountryCode().equals("ID")) {
                    if (airline.getDomesticBaggage() < bagage0) {
                        bagage0 = airline.getDomesticBaggage();
                    }
                    if (airline.getDomesticRefundable().equals("N")) {
                        refundableB = false;
                    }
                } else {
                    if (airline.getInternationalBaggage() < bagage0) {
                        bagage0 = airline.getInternationalBaggage();
                    }
                    if (airline.getInternationalRefundable().equals("N")) {
                        refundableB2 = false;
                    }
                }
            }
            // The return is labelled refundable only when no return leg of either kind has "N".
            if (refundableB && refundableB2) {
                findViewById(R.id.returnRefundableTextView).setVisibility(View.VISIBLE);
                findViewById(R.id.returnNonRefundableTextView).setVisibility(View.GONE);
            } else {
                findViewById(R.id.returnRefundableTextView).setVisibility(View.GONE);
                findViewById(R.id.returnNonRefundableTextView).setVisibility(View.VISIBLE);
            }

            // The hidden transit count for the return shows only when it is above 0.
            if (reservation.getReturnHiddenTransit() > 0) {
                ((TextView)findViewById(R.id.return_transitNotMentioned)).setText(getResources().getString(R.string.transit_not_mentioned, ""+reservation.getReturnHiddenTransit()));
                findViewById(R.id.return_transitNotMentioned).setVisibility(View.VISIBLE);
            }
            // When both carrier ids match, the return fare row is hidden and the return price and
            // discount are not added to the totals; the departure summary already names the return
            // route in this case.
            if(reservation.getCarrierID1().equals(reservation.getCarrierID2())) {
                findViewById(R.id.returnFareLayout).setVisibility(View.GONE);
            } else {
                ((TextView) findViewById(R.id.returnSummaryTextView)).setText(
                        reservation.getReturnFromPort()
                                + " > " + reservation.getReturnToPort()
                                + " x " + (reservation.getAdultCount() + reservation.getChildCount() + reservation.getInfantCount()) + " " + getString(R.string.person).toLowerCase()
                );
                ((TextView) findViewById(R.id.returnFareTextView)).setText(Utils.numberFormatCurrency(reservation.getTotalReturnPrice() - reservation.getTotalReturnDiscount()));
                // The return price and discount are added to the totals only when the carriers
                // differ.
                totalHarga+=reservation.getTotalReturnPrice();
                discount+=reservation.getTotalReturnDiscount();
            }
        } else {
            // One-way trips hide both the return detail section and the return fare row.
            findViewById(R.id.returnDetailInfoLayout).setVisibility(View.GONE);
            findViewById(R.id.returnFareLayout).setVisibility(View.GONE);
        }
        // The discount row appears only when the summed discount is below zero, and shows that
        // value as currency.
        if(discount<0){
            findViewById(R.id.discountFareLayout).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.discountFareTextView)).setText(Utils.numberFormatCurrency(discount));
        }
        // The promo row shows when a promo code is present, and the promo amount is added to
        // totalHarga. The total is then split for display: textViewPrice1 shows totalHarga divided
        // by 1000 (integer division), and textViewPrice2 shows the last three digits of its
        // decimal string. For example 1250500 gives "1250" formatted and "500", and 1250050 gives
        // "1250" and "050". The split needs at least three digits, because a shorter string makes
        // substring's start index negative, which throws.
        if(reservation.getPromoCode()!=null) {
            findViewById(R.id.promoFareLayout).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.promoSummaryTextView)).setText(getString(R.string.promo)+" : "+reservation.getPromoCode());
            ((TextView) findViewById(R.id.promoFareTextView)).setText(Utils.numberFormatCurrency(reservation.getPromoAmount()));
            totalHarga+=reservation.getPromoAmount();
        }
        ((TextView)findViewById(R.id.textViewPrice1)).setText(Utils.numberFormat((int)Math.floor(totalHarga/1000)));
        ((TextView)findViewById(R.id.textViewPrice2)).setText(Integer.toString(totalHarga).substring(Integer.toString(totalHarga).length()-3));

        ((TextView) findViewById(R.id.contactNameTextView)).setText(reservation.getContactTitle()+". "+reservation.getContactName());
        ((TextView) findViewById(R.id.contactEmailTextView)).setText(reservation.getContactEmail());
        ((TextView) findViewById(R.id.contactPhoneTextView)).setText(reservation.getContactPhone());
        // One ItemPassengerLayout is created and appended for each passenger, in the reservation's
        // order.
        LinearLayout passengerLayout = (LinearLayout) findViewById(R.id.passengerLayout);
        for(Passenger passenger : reservation.getPassengers()) {
            // Decides whether to show this passenger's birth date. Non-adults always do. One-way
            // adults don't when carrier 1 is "CIT" or "CTC". Return-trip adults don't when both
            // carriers are "CIT" or both are "CTC", follow FlightHelper's rules when one carrier
            // is "CIT" and the other "CTC", and do in every other case.
            ItemPassengerLayout item = new ItemPassengerLayout(this);
            // Cek apakah memungkinkan untuk mencetak lahir
            if(passenger.getType().equals("adult")){
                if(reservation.isReturn()){
                    if((reservation.getCarrierID1().equals("CIT") && reservation.getCarrierID2().equals("CIT")) || (reservation.getCarrierID1().equals("CTC") && reservation.getCarrierID2().equals("CTC"))){
                        passenger.setPrintBirthDate(false);
                    }else if((reservation.getCarrierID1().equals("CIT") || reservation.getCarrierID2().equals("CIT")) && (reservation.getCarrierID1().equals("CTC") || reservation.getCarrierID2().equals("CTC"))){
                        // For the mixed "CIT" and "CTC" case, the whole trip counts as domestic
                        // only when both the reservation's origin and destination airports have
                        // country code "ID"; this picks between the domestic and international
                        // one-way rule tables.
                        Airport fAirport = airportModel.getAirport(reservation.getFromPort());
                        Airport tAirport = airportModel.getAirport(reservation.getToPort());
                        boolean domestic = (fAirport.getCountryCode().equals("ID") && tAirport.getCountryCode().equals("ID"));
                        int[] carrierRules = domestic ?
                                FlightHelper.getDomesticOnewayPassengerData(reservation.getCarrierID1().equals("CIT") && reservation.getCarrierID1().equals("CTC") ? reservation.getCarrierID2() : reservation.getCarrierID1(), "adult") :
                                FlightHelper.getInternationalOnewayPassengerData(reservation.getCarrierID1().equals("CIT") && reservation.getCarrierID1().equals("CTC") ? reservation.getCarrierID2() : reservation.getCarrierID1(), "adult");
                        // Only element 3 of the returned rules is read here: a value of 1 allows
                        // the birth date, and any other value hides it.
                        if(carrierRules[3]==1){
                            passenger.setPrintBirthDate(true);
                        } else {
                            passenger.setPrintBirthDate(false);
                        }
                    }else{
                        passenger.setPrintBirthDate(true);
                    }
                }else{
                    if(reservation.getCarrierID1().equals("CIT") || reservation.getCarrierID1().equals("CTC")){
                        passenger.setPrintBirthDate(false);
                    }else{
                        passenger.setPrintBirthDate(true);
                    }
                }
            } else {
                passenger.setPrintBirthDate(true);
            }
            // The second text is the passenger's type label, from a string resource named by the
            // type (for example "adult"), whenever the birth date is null or printing is off;
            // otherwise it is the birth date formatted by Utils.mediumDate. The third text is
            // always empty.
            item.setText(
                    passenger.getTitle() + ". " + passenger.getName(),
                    passenger.getBirthDate()==null||!passenger.isPrintBirthDate() ? getString(getResources().getIdentifier(passenger.getType(), "string", getPackageName())) : Utils.mediumDate(passenger.getBirthDate(), this),
                    ""
            );
            passengerLayout.addView(item);
        }
        // The button label depends on whether a bank is set on the reservation: "payment" when it
        // is null and "back" otherwise.
        if (reservation.getBank() == null) {
            ((TextView)findViewById(R.id.actionBooking)).setText(R.string.payment);
        } else {
            ((TextView)findViewById(R.id.actionBooking)).setText(R.string.back);
        }
        // The click repeats the same bank check: with no bank the activity just finishes, and with
        // a bank it starts TicketBookingActivity.
        findViewById(R.id.actionButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reservation.getBank() == null) {
                    finish();
                } else {
                    // Kembali
                    startActivity(new Intent(FlightBookingResultActivity.this, TicketBookingActivity.class));
                }
            }
        });

    }
}
