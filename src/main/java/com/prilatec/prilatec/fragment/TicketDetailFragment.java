/*
 * Shows one direction of a stored reservation as a ticket page, and handles fetching, opening and
 * sharing its PDF. onCreateView reads the reservation id and slide position from the arguments
 * that newInstance sets. It fills up to six numbered flight slots, the passenger rows, the fare
 * summary and the notes, then wires the click listeners. The rootView, ticketFile and
 * mProgressDialog fields are shared between those listeners and the DownloadFile task. The
 * download click must create the dialog before the task starts, because onPostExecute and
 * onProgressUpdate use it without creating it.
 */
package com.prilatec.prilatec.fragment;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.prilatec.prilatec.R;
import com.prilatec.prilatec.activity.baggage.component.model.BaggagesCurrentModels;
import com.prilatec.prilatec.activity.reservation.TicketDetailActivity;
import com.prilatec.prilatec.config.Configuration;
import com.prilatec.prilatec.custom_view.ItemPassengerLayout;
import com.prilatec.prilatec.model.AirlineModel;
import com.prilatec.prilatec.model.AirportModel;
import com.prilatec.prilatec.model.ReservationModel;
import com.prilatec.prilatec.object.Airline;
import com.prilatec.prilatec.object.Airport;
import com.prilatec.prilatec.object.Flight;
import com.prilatec.prilatec.object.Passenger;
import com.prilatec.prilatec.object.Reservation;
import com.prilatec.prilatec.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * Expects to be created through newInstance, because onCreateView reads both argument keys and
 * never checks for a missing Bundle.
 */
public class TicketDetailFragment extends Fragment {

    /**
     * The expected PDF for this reservation, set in onCreateView and read later by the download
     * and send listeners, so both work on the same path.
     */
    private File ticketFile;

    /**
     * Created only in the download click when the PDF is missing, then updated and dismissed by
     * DownloadFile on the main thread.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Kept as a field so click listeners and DownloadFile.onPostExecute can look up views after
     * onCreateView has returned.
     */
    private View rootView;

    /**
     * Bundle key for the local reservation id passed to ReservationModel.getReservation.
     */
    private static final String RESERVATION_ID = "reservation_id";
    /**
     * Bundle key for the slide index: 0 selects the departure flights and any other value selects
     * the return flights.
     */
    private static final String POSITION = "position";


    /**
     * Puts both ints in the fragment's arguments rather than in fields, so the values survive when
     * the system recreates the fragment.
     */
    public static TicketDetailFragment newInstance(int reservationID, int position){

        Bundle bundle = new Bundle();
        bundle.putInt(RESERVATION_ID, reservationID);
        bundle.putInt(POSITION, position);

        TicketDetailFragment fragment = new TicketDetailFragment();
        fragment.setArguments(bundle);

        return fragment;

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_ticket_detail, container, false);

        ReservationModel reservationModel = new ReservationModel(rootView.getContext());

        // Loads the reservation from the local model on each view creation, using the id stored by
        // newInstance.
        final Reservation reservation = reservationModel.getReservation(getArguments().getInt(RESERVATION_ID));

        TextView ticketSlidePosition = (TextView) rootView.findViewById(R.id.ticketSlidePosition);
        final TextView textViewTicketTips = (TextView) rootView.findViewById(R.id.textViewTicketTips);

        // Tapping the tip hides it and asks the host to move its pager via setCurrentItem(2,
        // true), so the host activity must be a TicketDetailActivity or the cast fails.
        textViewTicketTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                textViewTicketTips.setVisibility(View.GONE);
                ((TicketDetailActivity) getActivity()).setCurrentItem(2, true);

            }
        });

        // Only round trips show the swipe tip and the two-dot position indicator. On the return
        // slide the tip is hidden, and one-way tickets hide both.
        if (reservation.isReturn()){

            if (getArguments().getInt(POSITION) == 0){

                ((TextView) rootView.findViewById(R.id.textViewTicketType)).setText(R.string.departure_ticket);
                ((TextView) rootView.findViewById(R.id.textViewTicketTips)).setText(R.string.swipe_to_see_return_ticket);

            } else {

                ((TextView) rootView.findViewById(R.id.textViewTicketType)).setText(R.string.return_ticket);
                ((TextView) rootView.findViewById(R.id.textViewTicketTips)).setText(R.string.swipe_to_see_departure_ticket);

                textViewTicketTips.setVisibility(View.GONE);

            }

            // Builds one icon per slide, with the full circle at the current position. For
            // position 1 the text is an empty circle followed by a full circle, each padded with
            // spaces.
            String ticketSlideString = "";

            for (int i = 0; i < 2; i++){

                if (i == getArguments().getInt(POSITION)){

                    ticketSlideString += " " + getString(R.string.material_icon_circle_full) + "  ";

                } else {

                    ticketSlideString += " " + getString(R.string.material_icon_circle_empty) + "  ";

                }

            }

            ticketSlidePosition.setText(ticketSlideString);

        } else {

            ticketSlidePosition.setVisibility(View.GONE);

            rootView.findViewById(R.id.textViewTicketTips).setVisibility(View.GONE);

        }

        // The first flight of this direction is the reference for the day offsets shown beside
        // every later flight's times.
        Flight topFlight;

        if (getArguments().getInt(POSITION) == 0){
            topFlight = reservation.getDepartFlightArray()[0];
        } else {
            topFlight = reservation.getReturnFlightArray()[0];
        }

        ((TextView) rootView.findViewById(R.id.textViewBookingCode)).setText(getArguments().getInt(POSITION) == 0 || reservation.getCarrierID1().equals(reservation.getCarrierID2()) ? reservation.getBookingCode1() : reservation.getBookingCode2());
        ((TextView) rootView.findViewById(R.id.textViewDate)).setText(Utils.longDate(getArguments().getInt(POSITION) == 0 ? reservation.getDepartDate() : reservation.getReturnDate(), rootView.getContext()));


        // Each model is queried separately by flight code. Only airlineModel and airlineTaxModel
        // decide the meal and tax flags.
        AirlineModel airlineModel = new AirlineModel(rootView.getContext());
        AirlineModel airlineTaxModel = new AirlineModel(rootView.getContext());
        AirlineModel airlineBaggageModel = new AirlineModel(rootView.getContext());

        BaggagesCurrentModels baggagesTotalModels = new BaggagesCurrentModels(rootView.getContext());
        baggagesTotalModels.getBaggagesTotal(reservation.getReservationID());

        AirportModel airportModel = new AirportModel(rootView.getContext());

        Flight[] flightArray;

        // Both flags start true and are only ever cleared. Once any flight's airline reports "N",
        // that slot and every later slot hide the matching layout, and slot 0 is hidden after the
        // loop.
        boolean withMeal = true;
        boolean withTax = true;

        // The same position test as for topFlight picks which flight array fills the slots.
        if (getArguments().getInt(POSITION) == 0){
            flightArray = reservation.getDepartFlightArray();
        } else {
            flightArray = reservation.getReturnFlightArray();
        }

        // Visit every flight and at least the six layout slots, so unused slots get hidden
        for (int i=0;i<flightArray.length || i <= 5;i++){

            Flight flight = flightArray[0];

            // Only indexes 0..5 have matching views in the layout, so a slot is filled only when
            // it is both in that range and backed by a flight.
            if (i >= 0 && i <= 5 && i < flightArray.length){

                Flight currentFlight = flightArray[i];

                // Both offsets are measured from the first flight's departure date. When
                // Utils.dateDiff reports a positive value, it is shown as, for example, "(+1)"
                // beside the time.
                int departDateDiff = Utils.dateDiff(topFlight.getDepartDate(), currentFlight.getDepartDate());
                int arriveDateDiff = Utils.dateDiff(topFlight.getDepartDate(), currentFlight.getArriveDate());

                // A meal or tax flag cleared here applies to this slot's layouts at once. The
                // second check on airlineFlight further down affects only later slots and the
                // final slot-0 step.
                Airline airline = airlineTaxModel.getAirline(currentFlight.getFlightCode());

                if (airline.getMeal().equals("N"))
                    withMeal = false;

                if (airline.getAirportTax().equals("N"))
                    withTax = false;

                // Slot views are found by name, for example "taxLayout3", through getIdentifier.
                // The layout must define every name for indexes 0..5, since getIdentifier returns
                // 0 for an unknown name and no view is found for that id.
                LinearLayout taxLayout = (LinearLayout) rootView.findViewById(getResources().getIdentifier("taxLayout" + i, "id", rootView.getContext().getPackageName()));
                LinearLayout mealLayout = (LinearLayout) rootView.findViewById(getResources().getIdentifier("mealLayout" + i, "id", rootView.getContext().getPackageName()));

                if (!withTax)
                    taxLayout.setVisibility(View.GONE);

                if (!withMeal)
                    mealLayout.setVisibility(View.GONE);

                if (departDateDiff > 0){

                    ((TextView) rootView.findViewById(rootView.getResources().getIdentifier("textViewDepartExtraTime" + i, "id", rootView.getContext().getPackageName()))).setText("(+" + departDateDiff + ")");
                    rootView.findViewById(rootView.getResources().getIdentifier("textViewDepartExtraTime" + i, "id", rootView.getContext().getPackageName())).setVisibility(View.VISIBLE);

                } else {

                    rootView.findViewById(rootView.getResources().getIdentifier("textViewDepartExtraTime" + i, "id", rootView.getContext().getPackageName())).setVisibility(View.GONE);

                }

                if (arriveDateDiff > 0){

                    ((TextView) rootView.findViewById(rootView.getResources().getIdentifier("textViewArriveExtraTime" + i, "id", rootView.getContext().getPackageName()))).setText("(+" + arriveDateDiff + ")");
                    rootView.findViewById(rootView.getResources().getIdentifier("textViewArriveExtraTime" + i, "id", rootView.getContext().getPackageName())).setVisibility(View.VISIBLE);

                } else {

                    rootView.findViewById(rootView.getResources().getIdentifier("textViewArriveExtraTime" + i, "id", rootView.getContext().getPackageName())).setVisibility(View.GONE);

                }

                // Airport rows supply the short airport names shown under the port codes.
                Airport departAirport = airportModel.getAirport(currentFlight.getDepartPort());
                Airport arriveAirport = airportModel.getAirport(currentFlight.getArrivePort());

                ((TextView) rootView.findViewById(rootView.getResources().getIdentifier("textViewDepartTime" + i, "id", rootView.getContext().getPackageName()))).setText(currentFlight.getDepartTime() + " LT");
                ((TextView) rootView.findViewById(rootView.getResources().getIdentifier("textViewFromPort" + i, "id", rootView.getContext().getPackageName()))).setText(currentFlight.getDepartPort());
                ((TextView) rootView.findViewById(rootView.getResources().getIdentifier("textViewFrom" + i, "id", rootView.getContext().getPackageName()))).setText(departAirport.getAirportLite());

                ((TextView) rootView.findViewById(rootView.getResources().getIdentifier("textViewArriveTime" + i, "id", rootView.getContext().getPackageName()))).setText(currentFlight.getArriveTime() + " LT");
                ((TextView) rootView.findViewById(rootView.getResources().getIdentifier("textViewToPort" + i, "id", rootView.getContext().getPackageName()))).setText(currentFlight.getArrivePort());
                ((TextView) rootView.findViewById(rootView.getResources().getIdentifier("textViewTo" + i, "id", rootView.getContext().getPackageName()))).setText(arriveAirport.getAirportLite());

                ((ImageView) rootView.findViewById(rootView.getResources().getIdentifier("flightLogo" + i, "id", rootView.getContext().getPackageName()))).setImageResource(rootView.getResources().getIdentifier("ic_air_" + (currentFlight.getAirlineCode().equals("AIR") ? "AIR" : currentFlight.getFlightCode()).toLowerCase(), "drawable", rootView.getContext().getPackageName()));

                ((ImageView) rootView.findViewById(rootView.getResources().getIdentifier("imageViewAirline" + i, "id", rootView.getContext().getPackageName()))).setImageResource(rootView.getResources().getIdentifier("ic_air_" + (!currentFlight.getAirlineCode().equals("AIR") ? currentFlight.getFlightCode() : "AIR").toLowerCase(), "drawable", rootView.getContext().getPackageName()));

                ((TextView) rootView.findViewById(rootView.getResources().getIdentifier("textViewFlightNumber" + i, "id", rootView.getContext().getPackageName()))).setText(currentFlight.getFlightNumber());

                // The second airline lookup repeats the meal and tax checks against airlineModel,
                // so a flight is counted as lacking meal or tax if either lookup says "N".
                Airline airlineFlight = airlineModel.getAirline(currentFlight.getFlightCode());

                if (airlineFlight.getMeal().equals("N"))
                    withMeal = false;

                if (airlineFlight.getAirportTax().equals("N"))
                    withTax = false;


                // A route counts as domestic only when both the departure and arrival airports
                // report country code "ID"; every other pair takes the international getter.
                if (airportModel.getAirport(currentFlight.getDepartPort()).getCountryCode().equals("ID") && airportModel.getAirport(currentFlight.getArrivePort()).getCountryCode().equals("ID")){
                    airlineFlight.getDomesticBaggage();
                } else {
                    airlineFlight.getInternationalBaggage();
                }

                Airline airlineBaggage = airlineBaggageModel.getAirline(currentFlight.getFlightCode());

                if (airportModel.getAirport(currentFlight.getDepartPort()).getCountryCode().equals("ID") && airportModel.getAirport(currentFlight.getArrivePort()).getCountryCode().equals("ID")){
                    airlineBaggage.getDomesticBaggage();
                } else {
                    airlineBaggage.getInternationalBaggage();
                }

                // Each slot has its own passenger container. One ItemPassengerLayout is appended
                // per passenger, so n passengers across k flights add n times k rows.
                LinearLayout passengerLayout = (LinearLayout) rootView.findViewById(getResources().getIdentifier("passengerLayout" + i, "id", rootView.getContext().getPackageName()));

                for (int j=0;j<reservation.getPassengers().size();j++){

                    Passenger passenger = reservation.getPassengers().get(j);

                    baggagesTotalModels.getBaggagesObject(passenger.getReservationID(), currentFlight.getFlightNumber(), passenger.getName(), passenger.getName(), "go", 0);

                    ItemPassengerLayout item = new ItemPassengerLayout(rootView.getContext());

                    // The row shows the route, then "Title. Name". The baggage count comes from
                    // getDepartBaggage, using 0 when it is null and parsing it as an int
                    // otherwise.
                    item.setTextIssued(currentFlight.getDepartPort() + " - " + currentFlight.getArrivePort(), passenger.getTitle() + ". " + passenger.getName(), "", "issued_ticket", passenger.getDepartBaggage() == null ? 0 : Integer.parseInt(passenger.getDepartBaggage()), passenger.getType() );

                    passengerLayout.addView(item);

                }

                // Separators sit between flights, so none is shown above the first slot.
                if (i > 0){

                    rootView.findViewById(rootView.getResources().getIdentifier("separatorTransit" + i, "id", rootView.getContext().getPackageName())).setVisibility(View.VISIBLE);
                }

                // Filled slots are made visible explicitly, since the else-if branch below hides
                // slots 1..5 and the XML may start them hidden.
                rootView.findViewById(rootView.getResources().getIdentifier("layoutFlight" + i, "id", rootView.getContext().getPackageName())).setVisibility(View.VISIBLE);
                rootView.findViewById(rootView.getResources().getIdentifier("flightLogo" + i, "id", rootView.getContext().getPackageName())).setVisibility(View.VISIBLE);
                rootView.findViewById(rootView.getResources().getIdentifier("rightArrow" + i, "id", rootView.getContext().getPackageName())).setVisibility(View.VISIBLE);

                // These three views are captured as finals, so each slot's listener toggles only
                // its own detail panel and arrow.
                final LinearLayout flightLayout = (LinearLayout) rootView.findViewById(getResources().getIdentifier("layoutFlight" + i, "id", rootView.getContext().getPackageName()));
                final LinearLayout flightDetail = (LinearLayout) rootView.findViewById(getResources().getIdentifier("flightDetail" + i, "id", rootView.getContext().getPackageName()));
                final ImageView flightDetailArrow = (ImageView) rootView.findViewById(getResources().getIdentifier("detailArrow" + i, "id", rootView.getContext().getPackageName()));

                // Every flight's detail starts collapsed, and each tap flips the visibility and
                // swaps the arrow icon to match.
                flightDetail.setVisibility(View.GONE);

                flightLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (flightDetail.getVisibility() == View.VISIBLE){

                            flightDetail.setVisibility(View.GONE);
                            flightDetailArrow.setImageResource(R.drawable.ic_arrow_down);

                        } else {

                            flightDetail.setVisibility(View.VISIBLE);
                            flightDetailArrow.setImageResource(R.drawable.ic_arrow_up);

                        }

                    }

                });

                // This check runs on every filled slot in order, so the last filled slot decides.
                // The second logo row stays visible only when slot 5, the sixth flight, exists.
                if (i > 4){

                    rootView.findViewById(R.id.flightLogoLayout2).setVisibility(View.VISIBLE);

                } else {

                    rootView.findViewById(R.id.flightLogoLayout2).setVisibility(View.GONE);

                }

            } else if (i > 0 && i <= 5 && i >= flightArray.length){
                // An empty slot above 0 hides its separator, card, logo and arrow. Slot 0 never
                // reaches this branch because of the i > 0 test.
                rootView.findViewById(rootView.getResources().getIdentifier("separatorTransit" + i, "id", rootView.getContext().getPackageName())).setVisibility(View.GONE);
                rootView.findViewById(rootView.getResources().getIdentifier("layoutFlight" + i, "id", rootView.getContext().getPackageName())).setVisibility(View.GONE);
                rootView.findViewById(rootView.getResources().getIdentifier("flightLogo" + i, "id", rootView.getContext().getPackageName())).setVisibility(View.GONE);
                rootView.findViewById(rootView.getResources().getIdentifier("rightArrow" + i, "id", rootView.getContext().getPackageName())).setVisibility(View.GONE);


            }

        }

        // Shows how many transits were left out for this direction, passed as a string into the
        // formatted message. The line is hidden when the count is 0 or less.
        if ((getArguments().getInt(POSITION) == 0 ? reservation.getDepartHiddenTransit() : reservation.getReturnHiddenTransit()) > 0){

            ((TextView) rootView.findViewById(R.id.transitNotMentioned)).setText(getResources().getString(R.string.transit_not_mentioned, (getArguments().getInt(POSITION) == 0 ? reservation.getDepartHiddenTransit() : reservation.getReturnHiddenTransit()) + ""));
            rootView.findViewById(R.id.transitNotMentioned).setVisibility(View.VISIBLE);

        } else {

            rootView.findViewById(R.id.transitNotMentioned).setVisibility(View.GONE);

        }

        // Slot 0 was filled before later flights could clear the flags, so it is hidden here once
        // any flight in the direction lacks tax or meal.
        if (!withTax)
            rootView.findViewById(R.id.taxLayout0).setVisibility(View.GONE);

        if (!withMeal)
            rootView.findViewById(R.id.mealLayout0).setVisibility(View.GONE);

        ((TextView) rootView.findViewById(R.id.departSummaryTextView)).setText(reservation.getDepartFromPort() + " > " + reservation.getDepartToPort() + (reservation.isReturn() && reservation.getCarrierID1().equals(reservation.getCarrierID2()) ? (!reservation.getDepartToPort().equals(reservation.getReturnFromPort()) ? ", " + reservation.getReturnFromPort() : "") + " > " + reservation.getReturnToPort() : "") + " x " + (reservation.getAdultCount() + reservation.getChildCount() + reservation.getInfantCount()) + " " + getString(R.string.person).toLowerCase());
        ((TextView) rootView.findViewById(R.id.departFareTextView)).setText(Utils.numberFormatCurrency(reservation.getTotalDepartPrice() - reservation.getTotalDepartDiscount()));

        // The running total starts from the departure price alone. Return price, return discount
        // and promo amount are added below only in their own cases.
        int totalFare = reservation.getTotalDepartPrice();
        int subtotalDiscount = reservation.getTotalDepartDiscount();

        // The return fare row appears only for a round trip whose legs have different carriers.
        // With one carrier, the summary line above already names the whole route and no return
        // price is added.
        if (!reservation.isReturn()){

            rootView.findViewById(R.id.returnFareLayout).setVisibility(View.GONE);

        } else {

            if (!reservation.getCarrierID1().equals(reservation.getCarrierID2())){

                ((TextView) rootView.findViewById(R.id.returnSummaryTextView)).setText(reservation.getReturnFromPort() + " > " + reservation.getReturnToPort() + " x " + (reservation.getAdultCount() + reservation.getChildCount() + reservation.getInfantCount()) + " " + getString(R.string.person).toLowerCase());
                ((TextView) rootView.findViewById(R.id.returnFareTextView)).setText(Utils.numberFormatCurrency(reservation.getTotalReturnPrice() - reservation.getTotalReturnDiscount()));

                totalFare += reservation.getTotalReturnPrice();
                subtotalDiscount += reservation.getTotalReturnDiscount();

                rootView.findViewById(R.id.returnFareLayout).setVisibility(View.VISIBLE);

            } else {

                rootView.findViewById(R.id.returnFareLayout).setVisibility(View.GONE);

            }

        }

        // A discount row appears only for a negative subtotal. Zero or positive values hide it.
        if (subtotalDiscount < 0){

            rootView.findViewById(R.id.discountFareLayout).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.discountFareTextView)).setText(Utils.numberFormatCurrency(subtotalDiscount));

        } else {

            rootView.findViewById(R.id.discountFareLayout).setVisibility(View.GONE);

        }

        // A promo code adds its amount to the total. The row is still hidden when the formatted
        // amount text equals "Rp 0", so that test depends on the exact output of
        // Utils.numberFormatCurrency.
        if (reservation.getPromoCode() != null) {

            rootView.findViewById(R.id.promoFareLayout).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.promoSummaryTextView)).setText(getString(R.string.promo) + " : " + reservation.getPromoCode());
            ((TextView) rootView.findViewById(R.id.promoFareTextView)).setText(Utils.numberFormatCurrency(reservation.getPromoAmount()));

            totalFare += reservation.getPromoAmount();

            if (((TextView) rootView.findViewById(R.id.promoFareTextView)).getText().toString().equals("Rp 0")){

                rootView.findViewById(R.id.promoFareLayout).setVisibility(View.GONE);

            } else {

                rootView.findViewById(R.id.promoFareLayout).setVisibility(View.VISIBLE);

            }

        } else
            rootView.findViewById(R.id.promoFareLayout).setVisibility(View.GONE);

        ((TextView) rootView.findViewById(R.id.textViewPrice1)).setText(Utils.numberFormat((int) Math.floor(totalFare / 1000)));

        // The three-digit suffix is written only when the total is above 1000, so the substring
        // always has at least four characters to cut from.
        if (totalFare > 1000){
            ((TextView) rootView.findViewById(R.id.textViewPrice2)).setText(Integer.toString(totalFare).substring(Integer.toString(totalFare).length() - 3));
        }

        // The fare breakdown toggles open and closed, with the arrow icon kept in step with its
        // visibility.
        rootView.findViewById(R.id.faresButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (rootView.findViewById(R.id.faresLayout).getVisibility() == View.VISIBLE){

                    rootView.findViewById(R.id.faresLayout).setVisibility(View.GONE);
                    ((ImageView) rootView.findViewById(R.id.faresArrowImageView)).setImageResource(R.drawable.ic_arrow_down);

                } else {

                    rootView.findViewById(R.id.faresLayout).setVisibility(View.VISIBLE);
                    ((ImageView) rootView.findViewById(R.id.faresArrowImageView)).setImageResource(R.drawable.ic_arrow_up);

                }

            }
        });

        ((HtmlTextView) rootView.findViewById(R.id.textViewReservationNotes)).setHtml(getString(R.string.important_notes_text));

        // The notes panel toggles the same way as the fare breakdown, with its own arrow.
        rootView.findViewById(R.id.notesButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (rootView.findViewById(R.id.textViewReservationNotes).getVisibility() == View.VISIBLE){

                    rootView.findViewById(R.id.textViewReservationNotes).setVisibility(View.GONE);
                    ((ImageView) rootView.findViewById(R.id.notesArrowImageView)).setImageResource(R.drawable.ic_arrow_down);

                } else {

                    rootView.findViewById(R.id.textViewReservationNotes).setVisibility(View.VISIBLE);
                    ((ImageView) rootView.findViewById(R.id.notesArrowImageView)).setImageResource(R.drawable.ic_arrow_up);

                }

            }
        });


        // The PDF path is TICKET_FOLDER, then the invoice number plus ".pdf". The send button is
        // offered only while that file exists, and onPostExecute reveals it after a successful
        // download.
        ticketFile = new File(Configuration.TICKET_FOLDER + File.separator + reservation.getInvoice() + ".pdf");

        if (ticketFile.exists()){

            rootView.findViewById(R.id.sendTicket).setVisibility(View.VISIBLE);

        } else {

            rootView.findViewById(R.id.sendTicket).setVisibility(View.GONE);

        }

        // One button both opens and fetches. An existing file is opened at once; otherwise it is
        // downloaded first and opened by onPostExecute.
        rootView.findViewById(R.id.downloadTicket).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (ticketFile.exists()) {

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    MimeTypeMap myMime = MimeTypeMap.getSingleton();
                    // The MIME type comes from the text after the last dot in the file name, for
                    // example "pdf" for "12345.pdf".
                    String newMimeType = myMime.getMimeTypeFromExtension(ticketFile.getName().substring(ticketFile.getName().lastIndexOf(".") + 1));

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Uri shareFileUri = FileProvider.getUriForFile(getActivity(), getContext().getPackageName() + ".fileprovider", ticketFile);
                        intent.setDataAndType(shareFileUri, newMimeType);
                        // Read and write access is granted to every activity that can handle the
                        // view intent, so whichever one the user picks can open the URI.
                        List<ResolveInfo> resInfoList = getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            getContext().grantUriPermission(packageName, shareFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }
                    } else {

                        intent.setDataAndType(Uri.fromFile(ticketFile), newMimeType);

                    }

                    // setFlags replaces every flag already on the intent, so the viewer's read
                    // grant is set with it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    // With no app installed that handles the PDF type, the intent throws
                    // ActivityNotFoundException, and a toast is shown instead of crashing.
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity(), getString(R.string.pdf_app_error), Toast.LENGTH_LONG).show();
                    }

                } else {

                    // The dialog is shown before the task starts and stays until onPostExecute
                    // dismisses it. Percentage updates arrive through onProgressUpdate.
                    mProgressDialog = new ProgressDialog(getActivity());
                    mProgressDialog.setTitle(getString(R.string.download_ticket));
                    mProgressDialog.setMessage(getString(R.string.download_ticket_message));
                    mProgressDialog.setIndeterminate(false);
                    mProgressDialog.setMax(100);
                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    mProgressDialog.show();

                    // The argument order is fixed: DownloadFile reads params[0] as the URL (the
                    // base plus the slug), params[1] as the file name and params[2] as the folder.
                    DownloadFile downloadFile = new DownloadFile(); downloadFile.execute(Configuration.TICKET_DOWNLOAD_URL + reservation.getSlug(), reservation.getInvoice() + ".pdf", Configuration.TICKET_FOLDER);

                }

            }
        });

        // This is only reachable when the button is visible, which happens after ticketFile was
        // seen to exist, so the stream extra points at a present file.
        rootView.findViewById(R.id.sendTicket).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

                MimeTypeMap myMime = MimeTypeMap.getSingleton();
                String newMimeType = myMime.getMimeTypeFromExtension(ticketFile.getName().substring(ticketFile.getName().lastIndexOf(".") + 1));
                shareIntent.setType(newMimeType);

                // The same content-URI handling as for viewing applies to sharing, with permission
                // granted to each app that can receive ACTION_SEND for this type.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    Uri shareFileUri = FileProvider.getUriForFile(getActivity(), getContext().getPackageName() + ".fileprovider", ticketFile);

                    List<ResolveInfo> resInfoList = getContext().getPackageManager()
                            .queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        getContext().grantUriPermission(packageName, shareFileUri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }

                    shareIntent.putExtra(Intent.EXTRA_STREAM, shareFileUri);

                } else {

                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(ticketFile));

                }

                // The subject line carries the reservation's invoice number so the recipient can
                // tell which ticket is attached.
                shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                        "Ticketshop.example " + "invoice " + reservation.getInvoice());
                shareIntent.putExtra(Intent.EXTRA_EMAIL,
                        new String[]{""});
                startActivity(shareIntent);

            }

        });

        return rootView;

    }

    /**
     * The background task writes the PDF off the main thread, then opens it on the main thread. It
     * reaches the fragment's rootView, mProgressDialog and host context through the outer
     * instance.
     */
    private class DownloadFile extends AsyncTask<String, Integer, Void> {

        /**
         * Set in doInBackground and read in onPostExecute, which runs only after doInBackground
         * has returned.
         */
        private File filePdf;

        /**
         * Creates the folder chain one level at a time, since mkdir makes only the last directory.
         * The invoice and ticket folders are attempted only when the app folder exists or was just
         * created.
         */
        private void initiate(){

            File folderApp = new File(Configuration.APP_FOLDER);
            boolean OK;

            if (!folderApp.exists()) {
                OK = folderApp.mkdir();
            } else {
                OK = true;
            }

            if (OK) {

                File folderInvoice = new File(Configuration.INVOICE_FOLDER);

                if (!folderInvoice.exists()){
                    folderInvoice.mkdir();
                }

            }

            if (OK) {

                File folderTicket = new File(Configuration.TICKET_FOLDER);

                if (!folderTicket.exists()){
                    folderTicket.mkdir();
                }
            }

        }

        @Override
        protected Void doInBackground(String... params) {

            // The three positional values match the order passed to execute in the download click.
            String fileUrl = params[0];

            String fileName = params[1];

            String filePath = params[2];

            // The folders must exist before createNewFile, because creating a file in a missing
            // directory throws IOException.
            initiate();

            File direct = new File(filePath);

            filePdf = new File(direct, fileName);

            try {

                // Creates an empty file, or does nothing if one is already there. A failure is
                // only printed, and the download still tries to write the file.
                filePdf.createNewFile();

            } catch (IOException e) {

                e.printStackTrace();

            }

            // Download errors are logged inside downloadFile, which then deletes the file, so
            // onPostExecute finds none to open and the next tap downloads again.
            new FileDownloader().downloadFile(fileUrl, filePdf);

            return null;

        }

        @Override
        protected void onPostExecute(Void result) {

            // This runs on the main thread after doInBackground returns, so touching views and the
            // dialog is allowed here, unless the user has left the screen meanwhile.
            if (!isAdded()) {
                return;
            }
            // The dialog is dismissed before the result check, so it closes whether the download
            // succeeded or not.
            mProgressDialog.dismiss();

            // An absent file means downloadFile hit an error and deleted it, so a communication
            // error is shown and nothing is opened.
            if (!filePdf.exists()) {
                Toast.makeText(getActivity(), getString(R.string.error_data_communication), Toast.LENGTH_LONG).show();
                return;
            }

            // A fresh file makes sharing possible, matching what onCreateView does when the file
            // already exists.
            rootView.findViewById(R.id.sendTicket).setVisibility(View.VISIBLE);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            MimeTypeMap myMime = MimeTypeMap.getSingleton();
            String newMimeType = myMime.getMimeTypeFromExtension(filePdf.getName().substring(filePdf.getName().lastIndexOf(".") + 1));

            // The same content-URI and permission steps as the download button, applied to the
            // just-written file.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri shareFileUri = FileProvider.getUriForFile(getActivity(), getContext().getPackageName() + ".fileprovider", filePdf);
                intent.setDataAndType(shareFileUri, newMimeType);
                List<ResolveInfo> resInfoList = getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    getContext().grantUriPermission(packageName, shareFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            } else {

                intent.setDataAndType(Uri.fromFile(filePdf), newMimeType);

            }

            // setFlags replaces all flags on the intent, so the read grant must be included here
            // too.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(), getString(R.string.pdf_app_error), Toast.LENGTH_LONG).show();
            }

        }

        /**
         * Called on the main thread with the values passed to publishProgress, so the dialog may
         * be updated here.
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {

            super.onProgressUpdate(progress);

            mProgressDialog.setProgress(progress[0]);

        }

        /**
         * Streams the HTTP response body into the given file and reports progress through the
         * enclosing task's publishProgress.
         */
        private class FileDownloader {

            /**
             * Used as the read buffer size, so each read copies at most 120 bytes.
             */
            private static final int MEGABYTE = 120;

            /**
             * The second parameter, named directory, is the target file itself. It is opened for
             * writing, which truncates it, and deleted on any error.
             */
            public void downloadFile(String fileUrl, File directory) {

                try {

                    URL url = new URL(fileUrl);

                    HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();

                    urlConnection.connect();

                    InputStream inputStream = urlConnection.getInputStream();

                    FileOutputStream fileOutputStream = new FileOutputStream(directory);

                    // The content length from the response headers is the denominator for the
                    // progress percentage.
                    int totalSize = urlConnection.getContentLength();

                    byte[] buffer = new byte[MEGABYTE];

                    int bufferLength;

                    // The byte count is kept as a long, so total times 100 is computed in long
                    // arithmetic and cannot overflow an int on large files.
                    long total = 0;

                    // Reading stops when read returns -1 at end of stream. Each chunk updates the
                    // running count before it is written.
                    while ((bufferLength = inputStream.read(buffer)) > 0 ) {

                        total += bufferLength;

                        // For example, a 60,000-byte body reports 50 once 30,000 bytes have been
                        // read.
                        publishProgress((int) (total*100 / totalSize));

                        fileOutputStream.write(buffer, 0, bufferLength);

                    }

                    fileOutputStream.close();

                } catch (FileNotFoundException e) {

                    e.printStackTrace();
                    directory.delete();

                } catch (MalformedURLException e) {

                    e.printStackTrace();
                    directory.delete();

                } catch (IOException e) {

                    e.printStackTrace();
                    directory.delete();

                }

            }

        }

    }

}
