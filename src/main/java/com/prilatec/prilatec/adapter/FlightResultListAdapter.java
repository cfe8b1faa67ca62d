/*
 * Binds a list of fare routes to flight-result rows for either the depart or the return leg, and
 * as a side effect fills the shared filter state in AppHelper. Each getView call first records
 * that row's airlines, fare class, transit count and rounded price bounds into AppHelper's filter
 * and selected lists. It then returns an empty placeholder row if any filter flag on the route is
 * set or, for the return leg, if the route does not arrive at AppHelper.selectedDepartPort.
 * Visible rows get summary times, ports, a split price and airline logos, and a per-segment pass
 * fills numbered segment slots with transit, facility and baggage details. Clicks report position
 * and mode to the supplied listener, and updateDataSetChanged re-sorts the list before redrawing.
 */
package com.prilatec.prilatec.adapter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilatec.prilatec.R;
import com.prilatec.prilatec.helper.AppHelper;
import com.prilatec.prilatec.listener.OnViewClickListener;
import com.prilatec.prilatec.model.AirlineModel;
import com.prilatec.prilatec.model.AirportModel;
import com.prilatec.prilatec.object.Airline;
import com.prilatec.prilatec.object.Airport;
import com.prilatec.prilatec.object.FareRoute;
import com.prilatec.prilatec.object.Flight;
import com.prilatec.prilatec.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Row selection and filtering are stored on each FareRoute through its isSelected and isFilter
 * flags and in AppHelper's static lists; this adapter reads those flags and writes the filter
 * option lists.
 */
public class FlightResultListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Holds the caller's list by reference, not a copy, so sorting it in updateDataSetChanged
     * reorders the caller's list as well.
     */
    private List<FareRoute> fareRoute;
    /**
     * Expected to be "depart" or "return". The airline-option gathering checks both values
     * explicitly, but the price, class and transit bookkeeping treats anything other than "depart"
     * as the return leg, and only "return" adds the arrival-port check.
     */
    private String mode;
    /**
     * Receives both click overloads, with position and then with position plus mode, from the row
     * body and from the choose button.
     */
    private OnViewClickListener itemListener;

    /**
     * Scratch values written while binding a row: firstDate is the first segment's departure and
     * is read by later segments in the same call to compute their day offsets; lastDate takes the
     * final segment's arrival.
     */
    String firstDate, lastDate;

    /**
     * Stores the inflater, list, mode and listener as given; no view work or filter bookkeeping
     * happens until rows are requested.
     */
    public FlightResultListAdapter(LayoutInflater infl, List<FareRoute> item, String mode, OnViewClickListener itemClickListener) {
        inflater = infl;
        fareRoute = item;
        this.itemListener = itemClickListener;
        this.mode = mode;
    }

    /**
     * Counts every route, including ones that will render as the empty placeholder, so filtered
     * routes keep their positions and getItem indexes stay aligned with the list.
     */
    @Override
    public int getCount() {
        return fareRoute.size();
    }

    @Override
    public Object getItem(int index) {
        // Returns the live FareRoute at that position, the same object the row is bound from.
        return fareRoute.get(index);
    }

    /**
     * The position doubles as the id, so ids change when updateDataSetChanged re-sorts the list.
     */
    @Override
    public long getItemId(int index) {
        return index;
    }

    /**
     * Each call both mutates AppHelper's static filter state and builds the row. The bookkeeping
     * happens before the hide checks, so routes that end up filtered out still contribute their
     * airlines, class, transit count and prices to the filter options. The pos captured by the
     * click listeners is the adapter position, not an index among visible rows.
     */
    @Override
    public View getView(final int pos, View view, ViewGroup parent) {

        FareRoute fareRouteAdapter = fareRoute.get(pos);

        // Collects each segment's flight code into the leg's airline filter; a code seen for the
        // first time is added to both the available and the selected list, so new options start
        // out selected, and the contains check keeps each code listed once.
        for(Flight flight : fareRouteAdapter.getFlight()){
            if(mode.equals("depart")){
                if(!AppHelper.departFilterAirline.contains(flight.getFlightCode())){
                    AppHelper.departFilterAirline.add(flight.getFlightCode());
                    AppHelper.departSelectedAirline.add(flight.getFlightCode());
                }
            }else if(mode.equals("return")){
                if(!AppHelper.returnFilterAirline.contains(flight.getFlightCode())){
                    AppHelper.returnFilterAirline.add(flight.getFlightCode());
                    AppHelper.returnSelectedAirline.add(flight.getFlightCode());
                }
            }
        }


        if(mode.equals("depart")){
            // A bound of 0 means nothing is recorded yet. The minimum is rounded down to a
            // multiple of 50000: a total of 1,234,567 leaves a remainder of 34,567 and becomes
            // 1,200,000. Later totals are compared with the rounded bound, so 1,210,000 does not
            // lower it. The selected minimum is reset to the new bound whenever it moves.
            if ((AppHelper.departPriceMin == 0)||(fareRouteAdapter.getFare().get("adult").getTotal() < AppHelper.departPriceMin)) {
                AppHelper.departPriceMin = fareRouteAdapter.getFare().get("adult").getTotal();
                AppHelper.departPriceMin -= (AppHelper.departPriceMin % 50000);
                AppHelper.departSelectedPriceMin = AppHelper.departPriceMin;
            }
            // The maximum is rounded up past the total to a multiple of 50000: 1,234,567 becomes
            // 1,234,567 + 50,000 − 34,567 = 1,250,000. A total that is already a multiple still
            // gains a full step, so 1,250,000 becomes 1,300,000.
            if ((AppHelper.departPriceMax==0)||(fareRouteAdapter.getFare().get("adult").getTotal() > AppHelper.departPriceMax)) {
                AppHelper.departPriceMax = fareRouteAdapter.getFare().get("adult").getTotal();
                AppHelper.departPriceMax += 50000 - (AppHelper.departPriceMax % 50000);
                AppHelper.departSelectedPriceMax = AppHelper.departPriceMax;
            }
            // Fare classes are gathered the same way, new ones entering both the available and the
            // selected list.
            if (!AppHelper.departFilterClass.contains(fareRouteAdapter.getFareClass())) {
                AppHelper.departFilterClass.add(fareRouteAdapter.getFareClass());
                AppHelper.departSelectedClass.add(fareRouteAdapter.getFareClass());
            }
            // Transit count is segments minus one, stored as a string: a route of three flights
            // records "2", a direct flight "0".
            if (!AppHelper.departFilterTransitNum.contains(Integer.toString(fareRouteAdapter.getFlight().size() - 1))) {
                AppHelper.departFilterTransitNum.add(Integer.toString(fareRouteAdapter.getFlight().size() - 1));
                AppHelper.departSelectedTransitNum.add(Integer.toString(fareRouteAdapter.getFlight().size() - 1));
            }
        }else{
            // Same bookkeeping for the return leg; this branch runs for every mode other than
            // "depart".
            if ((AppHelper.returnPriceMin==0)||(fareRouteAdapter.getFare().get("adult").getTotal() < AppHelper.returnPriceMin)) {
                AppHelper.returnPriceMin = fareRouteAdapter.getFare().get("adult").getTotal();
                AppHelper.returnPriceMin -= AppHelper.returnPriceMin % 50000;
                AppHelper.returnSelectedPriceMin = AppHelper.returnPriceMin;
            }
            if ((AppHelper.returnPriceMax==0)||(fareRouteAdapter.getFare().get("adult").getTotal() > AppHelper.returnPriceMax)) {
                AppHelper.returnPriceMax = fareRouteAdapter.getFare().get("adult").getTotal();
                AppHelper.returnPriceMax += 50000 - (AppHelper.returnPriceMax % 50000);
                AppHelper.returnSelectedPriceMax = AppHelper.returnPriceMax;
            }
            if (!AppHelper.returnFilterClass.contains(fareRouteAdapter.getFareClass())) {
                AppHelper.returnFilterClass.add(fareRouteAdapter.getFareClass());
                AppHelper.returnSelectedClass.add(fareRouteAdapter.getFareClass());
            }
            if (!AppHelper.returnFilterTransitNum.contains(Integer.toString(fareRouteAdapter.getFlight().size() - 1))) {
                AppHelper.returnFilterTransitNum.add(Integer.toString(fareRouteAdapter.getFlight().size() - 1));
                AppHelper.returnSelectedTransitNum.add(Integer.toString(fareRouteAdapter.getFlight().size() - 1));
            }
        }

        // Any filter flag set on the route hides it by returning a freshly inflated placeholder
        // instead of the recycled view; that placeholder layout has no commonInfoLayout, which is
        // what the recycle check below looks for.
        if (fareRouteAdapter.isFilterClass()||fareRouteAdapter.isFilterAirline()||fareRouteAdapter.isFilterTransitNum()||fareRouteAdapter.isFilterPrice()||fareRouteAdapter.isFilterCarrier()||fareRouteAdapter.isFilterDepartPort()||fareRouteAdapter.isFilterArrivePort()) {
            return inflater.inflate(R.layout.item_null, null);
        }

        // On the return leg only routes arriving at the stored selected depart port are shown and
        // the rest become placeholders; equals is called on the route's arrive port, so that value
        // has to be present.
        if(mode.equals("return")){
            if (!fareRouteAdapter.getArrivePort().equals(AppHelper.selectedDepartPort)) {
                return inflater.inflate(R.layout.item_null, null);
            }
        }

        // A recycled view may be a placeholder. It has no commonInfoLayout, so a fresh row is
        // inflated instead of binding into it.
        View retval = view;
        if (retval == null || retval.findViewById(R.id.commonInfoLayout) == null) {
            retval = inflater.inflate(R.layout.item_flight_result, null);
        }

        LinearLayout commonInfoLayout = (LinearLayout)retval.findViewById(R.id.commonInfoLayout);

        if(commonInfoLayout != null){
            // The row body and the choose button report the same event, and each fires both
            // listener overloads in turn, first with view and position, then with the mode added.
            commonInfoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemListener.setOnViewClickListener(view, pos);
                    itemListener.setOnViewClickListener(view, pos, mode);
                }
            });
            LinearLayout chooseButton = (LinearLayout)retval.findViewById(R.id.chooseButton);
            chooseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemListener.setOnViewClickListener(view, pos);
                    itemListener.setOnViewClickListener(view, pos, mode);
                }
            });
            LinearLayout detailLayout = (LinearLayout)retval.findViewById(R.id.detailInfoLayout);

            ImageView airlineImage = (ImageView)retval.findViewById(R.id.imageViewAirline);
            ImageView airlineDetailImage = (ImageView)retval.findViewById(R.id.imageViewAirlineDetail);
            ImageView lastAirlineImage = (ImageView)retval.findViewById(R.id.lastimageViewAirline);
            LinearLayout transitContainer =(LinearLayout)retval.findViewById(R.id.transitContainer);
            ImageView transitPlus=(ImageView)retval.findViewById(R.id.transitPlus);

            // The second-airline logo, plus sign and transit container are hidden on every bind so
            // a recycled row does not keep a previous route's mixed-airline display; the segment
            // loop turns them back on only when adjoining segments differ.
            lastAirlineImage.setVisibility(View.GONE);
            transitPlus.setVisibility(View.GONE);
            transitContainer.setVisibility(View.GONE);

            TextView textViewDepartTime = (TextView)retval.findViewById(R.id.textViewDepartTime);
            TextView textViewDepartPort = (TextView)retval.findViewById(R.id.textViewDepartPort);
            TextView textViewArriveTime = (TextView)retval.findViewById(R.id.textViewArriveTime);
            TextView textViewArrivePort = (TextView)retval.findViewById(R.id.textViewArrivePort);
            TextView priceBefore = (TextView)retval.findViewById(R.id.textViewPriceBefore);

            TextView departTimeTextView = (TextView)retval.findViewById(R.id.departTimeDetail);
            TextView arriveTimeTextView = (TextView)retval.findViewById(R.id.arriveTimeDetail);
            TextView departPortTextView = (TextView)retval.findViewById(R.id.departPortDetail);
            TextView arrivePortTextView = (TextView)retval.findViewById(R.id.arrivePortDetail);

            TextView textViewPrice1 = (TextView)retval.findViewById(R.id.textViewPrice1);
            TextView textViewPrice2 = (TextView)retval.findViewById(R.id.textViewPrice2);

            LinearLayout itemSearchResult = (LinearLayout)retval.findViewById(R.id.itemSearchResult);
            TextView textViewClass = (TextView)retval.findViewById(R.id.textViewCabinClass);

            // A selected route shows its detail panel, highlighted background and cabin class; any
            // other route collapses to the summary with a white background.
            if (fareRouteAdapter.isSelected()) {
                detailLayout.setVisibility(View.VISIBLE);
                itemSearchResult.setBackgroundResource(R.drawable.flight_result_selected);
                textViewClass.setVisibility(View.VISIBLE);
            } else {
                detailLayout.setVisibility(View.GONE);
                itemSearchResult.setBackgroundResource(android.R.color.white);
                textViewClass.setVisibility(View.GONE);
            }

            // Looks up a string resource named class_ followed by the fare class, in this app's
            // package, through getIdentifier.
            textViewClass.setText(retval.getResources().getIdentifier("class_" + fareRouteAdapter.getFareClass(), "string", retval.getContext().getPackageName()));

            // The logo drawable name is ic_air_ plus the lowercased flight code, except that
            // airline code "AIR" maps to ic_air_air; the same lookup feeds both the summary and
            // the detail logo.
            airlineImage.setImageResource(retval.getResources().getIdentifier("ic_air_" + (fareRouteAdapter.getAirlineCode().equals("AIR") ? "AIR" : fareRouteAdapter.getFlightCode()).toLowerCase(), "drawable", retval.getContext().getPackageName()));
            airlineDetailImage.setImageResource(retval.getResources().getIdentifier("ic_air_" + (fareRouteAdapter.getAirlineCode().equals("AIR") ? "AIR" : fareRouteAdapter.getFlightCode()).toLowerCase(), "drawable", retval.getContext().getPackageName()));

            textViewDepartTime.setText(fareRouteAdapter.getDepartTime());
            textViewDepartPort.setText(fareRouteAdapter.getDepartPort());
            departTimeTextView.setText(fareRouteAdapter.getDepartTime());
            departPortTextView.setText(fareRouteAdapter.getDepartPort());
            // Utils.dateDiff gives the day offset between departure and arrival; a positive value
            // appends a red superscript such as (+1) to the arrival time through Html.fromHtml,
            // otherwise the plain time is shown. The detail view repeats the same calculation.
            final int arrivedayDifference = Utils.dateDiff(fareRouteAdapter.getDepartDatetime(),fareRouteAdapter.getArriveDatetime());
            textViewArriveTime.setText(arrivedayDifference > 0 ? Html.fromHtml(fareRouteAdapter.getArriveTime() + "<font color='red'><sup><small>(+" + arrivedayDifference + ")</small></sup></font>") : fareRouteAdapter.getArriveTime());
            textViewArrivePort.setText(fareRouteAdapter.getArrivePort());
            final int arrivedayDifferenceDetail = Utils.dateDiff(fareRouteAdapter.getDepartDatetime(),fareRouteAdapter.getArriveDatetime());
            arriveTimeTextView.setText(arrivedayDifferenceDetail > 0 ? Html.fromHtml(fareRouteAdapter.getArriveTime() + "<font color='red'><sup><small>(+" + arrivedayDifferenceDetail + ")</small></sup></font>") : fareRouteAdapter.getArriveTime());
            arrivePortTextView.setText(fareRouteAdapter.getArrivePort());

            // The adult total is shown in two parts: integer division by 1000 gives the thousands,
            // formatted by Utils.numberFormat, and the last three digits of the decimal string go
            // to the second view. For 1,234,567 these are 1,234 and "567". Totals of 1000 or less
            // skip the second view, which also keeps substring away from strings shorter than
            // three characters.
            textViewPrice1.setText(Utils.numberFormat((int) Math.floor(fareRouteAdapter.getFare().get("adult").getTotal()/1000)));
            if (fareRouteAdapter.getFare().get("adult").getTotal() > 1000) {
                textViewPrice2.setText(Integer.toString(fareRouteAdapter.getFare().get("adult").getTotal()).substring(Integer.toString(fareRouteAdapter.getFare().get("adult").getTotal()).length()-3));
            }
            // Total minus discount exceeds total exactly when the discount is negative; in that
            // case the larger figure is shown struck through as the earlier price, and otherwise
            // the field is hidden.
            if (fareRouteAdapter.getFare().get("adult").getTotal()-fareRouteAdapter.getFare().get("adult").getDiscount() > fareRouteAdapter.getFare().get("adult").getTotal()) {
                priceBefore.setText(Utils.numberFormatCurrency(fareRouteAdapter.getFare().get("adult").getTotal()-fareRouteAdapter.getFare().get("adult").getDiscount()));
                priceBefore.setPaintFlags(priceBefore.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                priceBefore.setVisibility(View.VISIBLE);
            } else {
                priceBefore.setVisibility(View.GONE);
            }

            // Airport and airline records are looked up through these models, created on each
            // bind; methods are called on the returned records directly, so every code in the
            // route needs a matching record.
            AirportModel airportModel = new AirportModel(retval.getContext());
            AirlineModel airlineModel = new AirlineModel(retval.getContext());

            // minBaggages covers the first segment and minTransitBaggages the later ones, each
            // starting at Integer.MAX_VALUE as a running minimum. isMeal and isTax start true and,
            // once any visited segment's airline has "N", stay false for all later segments.
            int minBaggages = Integer.MAX_VALUE, minTransitBaggages = Integer.MAX_VALUE;
            boolean isMeal = true;
            boolean isTax = true;
            //loop for layout facility, segment
            retval.findViewById(R.id.route).setVisibility(View.VISIBLE);

            // Runs at least through index 5 so that slots 1 to 5 of a short route are hidden, and
            // further for longer routes: with two flights i goes 0 to 5, with eight flights 0 to
            // 7. Indices above 5 only reach the last-flight check, so those segments get no slot.
            // The i == 0 branch reads the first flight, so a route needs at least one.
            for (int i = 0; i < fareRouteAdapter.getFlight().size() || i <= 5; i++) {
                // The last segment supplies the final arrival airport name for the detail panel;
                // for a direct flight this check and the i == 0 branch both run on the same
                // flight.
                if (i == fareRouteAdapter.getFlight().size() - 1) {
                    Flight lastFlight = fareRouteAdapter.getFlight().get(i);
                    Airport airportLast = airportModel.getAirport(lastFlight.getArrivePort());
                    TextView arrivePortDetailTV = (TextView)retval.findViewById(R.id.arrivePortDetailTextView);
                    arrivePortDetailTV.setText(airportLast.getAirport());

                    lastDate = lastFlight.getArriveDatetime();
                }
                if (i == 0) {
                    Flight flight = fareRouteAdapter.getFlight().get(i);
                    Airline airline = airlineModel.getAirline(flight.getFlightCode());

                    if (airline.getMeal().equals("N")) {
                        isMeal = false;
                    }
                    if (airline.getAirportTax().equals("N")) {
                        isTax = false;
                    }
                    // A segment counts as domestic only when both airports have country code "ID";
                    // then the airline's domestic allowance feeds the minimum, otherwise the
                    // international one.
                    if (airportModel.getAirport(flight.getDepartPort()).getCountryCode().equals("ID") && airportModel.getAirport(flight.getArrivePort()).getCountryCode().equals("ID")) {
                        if (airline.getDomesticBaggage() < minBaggages) {
                            minBaggages = airline.getDomesticBaggage();
                        }
                    } else {
                        if (airline.getInternationalBaggage() < minBaggages) {
                            minBaggages = airline.getInternationalBaggage();
                        }
                    }
                    // Facility views are found by building id names from the slot index, such as
                    // bagasi0, tax0 and meal0, and resolving them with getIdentifier.
                    TextView bagasiText = (TextView) retval.findViewById(retval.getResources().getIdentifier("bagasi" + i, "id", retval.getContext().getPackageName()));
                    TextView taxText = (TextView) retval.findViewById(retval.getResources().getIdentifier("tax" + i, "id", retval.getContext().getPackageName()));
                    TextView mealText = (TextView) retval.findViewById(retval.getResources().getIdentifier("meal" + i, "id", retval.getContext().getPackageName()));

                    // A positive allowance shows the baggage text built from the flight's own
                    // getBaggage value; the computed minimum only chooses between shown and hidden
                    // with strike-through. The pass after the loop sets these baggage views again.
                    if (minBaggages > 0) {
                        ImageView imbagasi = (ImageView) retval.findViewById(retval.getResources().getIdentifier("bagasiImg" + i, "id", retval.getContext().getPackageName()));
                        imbagasi.setImageResource(R.drawable.ic_baggage_off_icon);
                        bagasiText.setText(retval.getResources().getString(R.string.baggage) + " " + flight.getBaggage() + " kg");
                        bagasiText.setTextColor(retval.getResources().getColor(R.color.material_grey_400));
                    } else {
                        ImageView imbagasi = (ImageView) retval.findViewById(retval.getResources().getIdentifier("bagasiImg" + i, "id", retval.getContext().getPackageName()));
                        imbagasi.setVisibility(View.GONE);
                        bagasiText.setVisibility(View.GONE);
                        bagasiText.setText(R.string.baggage);
                        bagasiText.setTextColor(retval.getResources().getColor(R.color.material_grey_400));
                        bagasiText.setPaintFlags(bagasiText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                    // Tax and meal visibility follow the running flags; the shown branch also
                    // clears strike-through so a recycled row that had it set is restored.
                    if (isTax) {
                        ImageView imtax = (ImageView) retval.findViewById(retval.getResources().getIdentifier("taxImg" + i, "id", retval.getContext().getPackageName()));
                        imtax.setImageResource(R.drawable.ic_tax_off_icon);
                        imtax.setVisibility(View.VISIBLE);
                        taxText.setVisibility(View.VISIBLE);
                        taxText.setPaintFlags(taxText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                        taxText.setText(R.string.airport_tax);
                        taxText.setTextColor(retval.getResources().getColor(R.color.material_grey_400));
                    } else {
                        ImageView imtax = (ImageView) retval.findViewById(retval.getResources().getIdentifier("taxImg" + i, "id", retval.getContext().getPackageName()));
                        imtax.setVisibility(View.GONE);
                        taxText.setVisibility(View.GONE);
                        taxText.setText(R.string.airport_tax);
                        taxText.setTextColor(retval.getResources().getColor(R.color.material_grey_400));
                        taxText.setPaintFlags(taxText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                    if (isMeal) {
                        ImageView immeal = (ImageView) retval.findViewById(retval.getResources().getIdentifier("mealImg" + i, "id", retval.getContext().getPackageName()));
                        immeal.setImageResource(R.drawable.ic_meal_off_icon);
                        immeal.setVisibility(View.VISIBLE);
                        mealText.setVisibility(View.VISIBLE);
                        mealText.setPaintFlags(mealText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                        mealText.setText(R.string.meal);
                        mealText.setTextColor(retval.getResources().getColor(R.color.material_grey_400));
                    } else {
                        ImageView immeal = (ImageView) retval.findViewById(retval.getResources().getIdentifier("mealImg" + i, "id", retval.getContext().getPackageName()));
                        immeal.setVisibility(View.GONE);
                        mealText.setText(R.string.meal);
                        mealText.setVisibility(View.GONE);
                        mealText.setTextColor(retval.getResources().getColor(R.color.material_grey_400));
                        mealText.setPaintFlags(mealText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }

                    // firstDate is set here, before the loop reaches later segments, which read it
                    // for their day offsets.
                    firstDate = flight.getDepartDatetime();
                    Airport airportDepart = airportModel.getAirport(flight.getDepartPort());
                    Airport airportArrive = airportModel.getAirport(flight.getArrivePort());


                    //set flight detail
                    departTimeTextView.setText(flight.getDepartTime());
                    // The detail panel's times are overwritten with the first segment's own
                    // departure and arrival, replacing the whole-route values written earlier, and
                    // the detail arrival port becomes this segment's arrival.
                    final int arrivedayDifference2 = Utils.dateDiff(flight.getDepartDatetime(),flight.getArriveDatetime());
                    arriveTimeTextView.setText(arrivedayDifference2 > 0 ? Html.fromHtml(flight.getArriveTime() + "<font color='red'><sup><small>(+" + arrivedayDifference2 + ")</small></sup></font>") : flight.getArriveTime());
                    arrivePortTextView.setText(flight.getArrivePort());
                    TextView departPortDetailTV = (TextView)retval.findViewById(R.id.departPortDetailTextView);
                    departPortDetailTV.setText(airportDepart.getAirport());

                    // Slot 0 gets the flight number with duration, and airport names through
                    // departAirport0 and arriveAirport0.
                    TextView airlineCodeNDurationTV = (TextView)retval.findViewById(R.id.airlineCodeNDurationTextView);
                    airlineCodeNDurationTV.setText(flight.getFlightNumber() + " " + flight.getDurationTime());
                    TextView airlineCodeTV = (TextView)retval.findViewById(R.id.airlinecode0);
                    airlineCodeTV.setText(flight.getFlightNumber());
                    TextView departAirport = (TextView)retval.findViewById(retval.getResources().getIdentifier("departAirport0", "id", retval.getContext().getPackageName()));
                    departAirport.setText(airportDepart.getAirport());
                    TextView arriveAirport = (TextView)retval.findViewById(retval.getResources().getIdentifier("arriveAirport0", "id", retval.getContext().getPackageName()));
                    arriveAirport.setText(airportArrive.getAirport());

                } else if ((i > 0 ) && (i <= 5 ) && (i < fareRouteAdapter.getFlight().size())) {
                    // Slots 1 to 5 each describe one connecting segment, paired with the segment
                    // before it.
                    final Flight flight = fareRouteAdapter.getFlight().get(i);

                    Flight previousFlight = fareRouteAdapter.getFlight().get(i - 1);

                    Airport transitairportDepart = airportModel.getAirport(flight.getDepartPort());
                    Airport transitairportArrive = airportModel.getAirport(flight.getArrivePort());

                    // Logo names of adjoining segments are compared; when they match the
                    // mixed-airline marks are hidden, otherwise the second logo shows this
                    // segment's airline. Each later pair overwrites the result, so with airlines
                    // A, B, B the pair at i = 1 shows B and the pair at i = 2 hides it again.
                    String checkCode1 = "ic_air_" + (previousFlight.getAirlineCode().equals("AIR") ? "AIR" : previousFlight.getFlightCode()).toLowerCase();
                    String checkCode2 = "ic_air_" + (flight.getAirlineCode().equals("AIR") ? "AIR" : flight.getFlightCode()).toLowerCase();

                    final Flight flightdes = fareRouteAdapter.getFlight().get(i);

                    if(checkCode1.equals(checkCode2)){
                        lastAirlineImage.setVisibility(View.GONE);
                        transitPlus.setVisibility(View.GONE);
                        transitContainer.setVisibility(View.GONE);
                    }else{
                        View lastAirlineImageLAYOUT = (View)retval.findViewById(retval.getResources().getIdentifier("lastimageViewAirline", "id", retval.getContext().getPackageName()));
                        lastAirlineImageLAYOUT.setVisibility(View.VISIBLE);
                        View transitPlusLAYOUT = (View)retval.findViewById(retval.getResources().getIdentifier("transitPlus", "id", retval.getContext().getPackageName()));
                        transitPlusLAYOUT.setVisibility(View.VISIBLE);
                        View transitContainerLAYOUT =(View)retval.findViewById(retval.getResources().getIdentifier("transitContainer", "id", retval.getContext().getPackageName()));
                        transitContainerLAYOUT.setVisibility(View.VISIBLE);
                        lastAirlineImage.setImageResource(retval.getResources().getIdentifier("ic_air_" + (flightdes.getAirlineCode().equals("AIR") ? "AIR" : flightdes.getFlightCode()).toLowerCase(), "drawable", retval.getContext().getPackageName()));
                    }

                    // The transit point is the city of this segment's departure airport, and the
                    // wait is the gap from the previous segment's arrival to this departure as
                    // formatted by Utils.strTimeDiff.
                    final TextView transitPointTextView = (TextView)retval.findViewById(retval.getResources().getIdentifier("transitPoint" + i + "TextView", "id", retval.getContext().getPackageName()));
                    transitPointTextView.setText(transitairportDepart.getCity());

                    TextView transitDurationTV = (TextView)retval.findViewById(retval.getResources().getIdentifier("transitDuration" + i + "TextView", "id", retval.getContext().getPackageName()));
                    transitDurationTV.setText(retval.getResources().getString(R.string.transit) + " " + Utils.strTimeDiff(fareRouteAdapter.getFlight().get(i-1).getArriveDatetime(), flight.getDepartDatetime(),0));

                    final TextView airlineCodeNDurationTV = (TextView)retval.findViewById(retval.getResources().getIdentifier("airlineCodeNDuration" + i + "TextView", "id", retval.getContext().getPackageName()));
                    airlineCodeNDurationTV.setText(flight.getFlightNumber() + " " + flight.getDurationTime());
                    // Showing the numbered slot layouts and hiding the single route view switches
                    // the row from direct to multi-segment display; route was made visible before
                    // the loop, so a recycled row is reset first.
                    retval.findViewById(retval.getResources().getIdentifier("transitPoint" + i + "Layout", "id", retval.getContext().getPackageName())).setVisibility(View.VISIBLE);
                    retval.findViewById(retval.getResources().getIdentifier("transitRoute" + i + "Layout", "id", retval.getContext().getPackageName())).setVisibility(View.VISIBLE);
                    retval.findViewById(retval.getResources().getIdentifier("flight" + i, "id", retval.getContext().getPackageName())).setVisibility(View.VISIBLE);
                    View route = (View) retval.findViewById(retval.getResources().getIdentifier("route", "id", retval.getContext().getPackageName()));
                    route.setVisibility(View.GONE);

                    ImageView im = (ImageView) retval.findViewById(retval.getResources().getIdentifier("imageViewAirline" + i, "id", retval.getContext().getPackageName()));
                    im.setImageResource(retval.getResources().getIdentifier("ic_air_" + (flight.getAirlineCode().equals("AIR") ? "AIR" : flight.getFlightCode()).toLowerCase(), "drawable", retval.getContext().getPackageName()));
                    TextView departTimeTV = (TextView)retval.findViewById(retval.getResources().getIdentifier("departTime" + i, "id", retval.getContext().getPackageName()));

                    // Day offsets for connecting segments are counted from the first segment's
                    // departure, so a leg leaving the next day shows (+1) on its departure and at
                    // least (+1) on its arrival.
                    final int dayDiff = Utils.dateDiff(firstDate,flight.getDepartDatetime());

                    departTimeTV.setText(dayDiff > 0 ? Html.fromHtml(flight.getDepartTime() + "<font color='red'><sup><small>(+" + dayDiff + ")</small></sup></font>") : flight.getDepartTime());
                    TextView arrTimeTV = (TextView)retval.findViewById(retval.getResources().getIdentifier("arriveTime" + i, "id", retval.getContext().getPackageName()));
                    final int arrdayDiff = Utils.dateDiff(firstDate,flight.getArriveDatetime());
                    arrTimeTV.setText(arrdayDiff > 0 ? Html.fromHtml(flight.getArriveTime() + "<font color='red'><sup><small>(+" + arrdayDiff + ")</small></sup></font>") : flight.getArriveTime());
                    TextView depPort = (TextView)retval.findViewById(retval.getResources().getIdentifier("departPort" + i, "id", retval.getContext().getPackageName()));
                    depPort.setText(flight.getDepartPort());
                    TextView arrPort = (TextView)retval.findViewById(retval.getResources().getIdentifier("arrivePort" + i, "id", retval.getContext().getPackageName()));
                    arrPort.setText(flight.getArrivePort());
                    TextView depPortDetailTV = (TextView)retval.findViewById(retval.getResources().getIdentifier("departAirport" + i, "id", retval.getContext().getPackageName()));
                    depPortDetailTV.setText(transitairportDepart.getAirport());
                    TextView arrPortDetailTV = (TextView)retval.findViewById(retval.getResources().getIdentifier("arriveAirport" + i, "id", retval.getContext().getPackageName()));
                    arrPortDetailTV.setText(transitairportArrive.getAirport());
                    TextView airlineCodeDETV = (TextView)retval.findViewById(retval.getResources().getIdentifier("airlinecode" + i, "id", retval.getContext().getPackageName()));
                    airlineCodeDETV.setText(flight.getFlightNumber());

                    // Same meal, tax and baggage rules as slot 0, but the minimum goes into
                    // minTransitBaggages, which spans all connecting segments visited so far.
                    Airline airline = airlineModel.getAirline(flight.getFlightCode());

                    if (airline.getMeal().equals("N")) {
                        isMeal = false;
                    }
                    if (airline.getAirportTax().equals("N")) {
                        isTax = false;
                    }
                    if (airportModel.getAirport(flight.getDepartPort()).getCountryCode().equals("ID") && airportModel.getAirport(flight.getArrivePort()).getCountryCode().equals("ID")) {
                        if (airline.getDomesticBaggage() < minTransitBaggages) {
                            minTransitBaggages = airline.getDomesticBaggage();
                        }
                    } else {
                        if (airline.getInternationalBaggage() < minTransitBaggages) {
                            minTransitBaggages = airline.getInternationalBaggage();
                        }
                    }

                    TextView bagasiText = (TextView) retval.findViewById(retval.getResources().getIdentifier("bagasi" + i, "id", retval.getContext().getPackageName()));
                    TextView taxText = (TextView) retval.findViewById(retval.getResources().getIdentifier("tax" + i, "id", retval.getContext().getPackageName()));
                    TextView mealText = (TextView) retval.findViewById(retval.getResources().getIdentifier("meal" + i, "id", retval.getContext().getPackageName()));

                    if (minTransitBaggages > 0) {
                        ImageView imbagasi = (ImageView) retval.findViewById(retval.getResources().getIdentifier("bagasiImg" + i, "id", retval.getContext().getPackageName()));
                        imbagasi.setImageResource(R.drawable.ic_baggage_off_icon);
                        bagasiText.setText(retval.getResources().getString(R.string.baggage) + " " + flight.getBaggage() + " kg");
                        bagasiText.setTextColor(retval.getResources().getColor(R.color.material_grey_400));
                    } else {
                        ImageView imbagasi = (ImageView) retval.findViewById(retval.getResources().getIdentifier("bagasiImg" + i, "id", retval.getContext().getPackageName()));
                        imbagasi.setVisibility(View.GONE);
                        bagasiText.setVisibility(View.GONE);
                        bagasiText.setText(R.string.baggage);
                        bagasiText.setTextColor(retval.getResources().getColor(R.color.material_grey_400));
                        bagasiText.setPaintFlags(bagasiText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                    if (isTax) {
                        ImageView imtax = (ImageView) retval.findViewById(retval.getResources().getIdentifier("taxImg" + i, "id", retval.getContext().getPackageName()));
                        imtax.setImageResource(R.drawable.ic_tax_off_icon);
                        imtax.setVisibility(View.VISIBLE);
                        taxText.setVisibility(View.VISIBLE);
                        taxText.setPaintFlags(taxText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                        taxText.setText(R.string.airport_tax);
                        taxText.setTextColor(retval.getResources().getColor(R.color.material_grey_400));
                    } else {
                        ImageView imtax = (ImageView) retval.findViewById(retval.getResources().getIdentifier("taxImg" + i, "id", retval.getContext().getPackageName()));
                        imtax.setVisibility(View.GONE);
                        taxText.setVisibility(View.GONE);
                        taxText.setText(R.string.airport_tax);
                        taxText.setTextColor(retval.getResources().getColor(R.color.material_grey_400));
                        taxText.setPaintFlags(taxText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                    if (isMeal) {
                        ImageView immeal = (ImageView) retval.findViewById(retval.getResources().getIdentifier("mealImg" + i, "id", retval.getContext().getPackageName()));
                        immeal.setImageResource(R.drawable.ic_meal_off_icon);
                        immeal.setVisibility(View.VISIBLE);
                        mealText.setVisibility(View.VISIBLE);
                        mealText.setPaintFlags(mealText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                        mealText.setText(R.string.meal);
                        mealText.setTextColor(retval.getResources().getColor(R.color.material_grey_400));
                    } else {
                        ImageView immeal = (ImageView) retval.findViewById(retval.getResources().getIdentifier("mealImg" + i, "id", retval.getContext().getPackageName()));
                        immeal.setVisibility(View.GONE);
                        mealText.setText(R.string.meal);
                        mealText.setVisibility(View.GONE);
                        mealText.setTextColor(retval.getResources().getColor(R.color.material_grey_400));
                        mealText.setPaintFlags(mealText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                } else if ((i > 0 ) && (i <= 5 ) && (i >= fareRouteAdapter.getFlight().size())) {
                    retval.findViewById(retval.getResources().getIdentifier("transitPoint" + i + "Layout", "id", retval.getContext().getPackageName())).setVisibility(View.GONE);
                    retval.findViewById(retval.getResources().getIdentifier("transitRoute" + i + "Layout", "id", retval.getContext().getPackageName())).setVisibility(View.GONE);
                    retval.findViewById(retval.getResources().getIdentifier("flight" + i, "id", retval.getContext().getPackageName())).setVisibility(View.GONE);
                }
            }

            // A second pass walks every segment, including any beyond slot 5, applying the same
            // meal, tax and domestic or international baggage rules into minBaggages2.
            AirlineModel airlineModel2 = new AirlineModel(retval.getContext());
            int minBaggages2 = Integer.MAX_VALUE;
            for (Flight flight : fareRouteAdapter.getFlight()) {
                Airline airline = airlineModel2.getAirline(flight.getFlightCode());

                if (airline.getMeal().equals("N")) {
                    isMeal = false;
                }
                if (airline.getAirportTax().equals("N")) {
                    isTax = false;
                }
                if (airportModel.getAirport(flight.getDepartPort()).getCountryCode().equals("ID") && airportModel.getAirport(flight.getArrivePort()).getCountryCode().equals("ID")) {
                    if (airline.getDomesticBaggage() < minBaggages2) {
                        minBaggages2 = airline.getDomesticBaggage();
                    }
                } else {
                    if (airline.getInternationalBaggage() < minBaggages2) {
                        minBaggages2 = airline.getInternationalBaggage();
                    }
                }
            }

            // When the route reports hidden transits, their count is formatted into the
            // transit_not_mentioned string and shown; otherwise the notice is hidden.
            if (fareRouteAdapter.getHiddenTransitCount()>0) {
                ((TextView)retval.findViewById(R.id.transitNotMentioned)).setText(retval.getResources().getString(R.string.transit_not_mentioned, ""+fareRouteAdapter.getHiddenTransitCount()));
                retval.findViewById(R.id.transitNotMentioned).setVisibility(View.VISIBLE);
            } else {
                retval.findViewById(R.id.transitNotMentioned).setVisibility(View.GONE);
            }

            // Runs after the segment loop and overrides its baggage display: for each segment
            // index it shows the bagasiImg and bagasi views, writes the flight's baggage in kg and
            // clears all paint flags, which removes strike-through. If an index has no matching
            // view the resulting exception is swallowed and the pass stops there, keeping the
            // slots already updated.
            try {
                int index=0;
                for (Flight flight : fareRouteAdapter.getFlight()) {
                    ImageView imbagasi = (ImageView) retval.findViewById(retval.getResources().getIdentifier("bagasiImg" + index, "id", retval.getContext().getPackageName()));
                    imbagasi.setVisibility(View.VISIBLE);
                    TextView bagasiText = (TextView) retval.findViewById(retval.getResources().getIdentifier("bagasi" + index, "id", retval.getContext().getPackageName()));
                    bagasiText.setVisibility(View.VISIBLE);
                    bagasiText.setText(retval.getResources().getString(R.string.baggage) + " " + flight.getBaggage() + " kg");
                    bagasiText.setPaintFlags(0);
                    index++;
                }
            } catch (Exception e) {
            }
        }else{
            // Not reached: a recycled placeholder is replaced by a fresh row above.
            return inflater.inflate(R.layout.item_null, null);
        }
        // Returns the bound row, either the recycled view or the one inflated above.
        return retval;
    }

    /**
     * Stacks the bitmaps top to bottom into one 180-pixel-wide ARGB_8888 image with a 60-pixel
     * band per entry: three images give a 180 by 180 result with tops at 0, 60 and 120. Images are
     * drawn unscaled at the left edge, so larger ones overlap the next band, where later images
     * draw over them, or are clipped. An empty list asks for a zero-height bitmap, which
     * createBitmap rejects; the exception is printed and null is returned.
     */
    private Bitmap combineBitmap(ArrayList<Bitmap> images){

        Bitmap bmOverlay = null;
        try {
            int singleHeight = 60;
            bmOverlay = Bitmap.createBitmap(180, images.size() * singleHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmOverlay);
            int imagePosition = 0;
            for (int i = 0; i < images.size(); i++) {
                canvas.drawBitmap(images.get(i), 0, imagePosition, null);
                imagePosition += singleHeight;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmOverlay;
    }

    /**
     * Sorts the shared list in place by FareRoute's natural ordering and then redraws; after this,
     * positions, ids and the pos captured by click listeners all refer to the sorted order.
     */
    public void updateDataSetChanged() {
        Collections.sort(fareRoute);
        super.notifyDataSetChanged();
    }
}
