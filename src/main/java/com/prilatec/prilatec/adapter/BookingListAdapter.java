/*
 * Supplies list rows for a set of reservations. A row whose two statuses are both not "issued"
 * gets a booking card: a countdown to the payment time limit, a payment badge for each leg, the
 * price split into thousands and a three-digit suffix, and time, airport and airline details for
 * the departure leg and, on round trips, the return leg. Any other reservation gets a placeholder
 * layout. Each card owns a CountDownTimer that runs only while the card is attached to a window.
 * Each card also creates its own AirportModel to turn port codes into airport names.
 */
package com.prilatec.prilatec.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilatec.prilatec.R;
import com.prilatec.prilatec.model.AirportModel;
import com.prilatec.prilatec.object.Airport;
import com.prilatec.prilatec.object.Reservation;
import com.prilatec.prilatec.util.Utils;

import java.util.List;

/**
 * The list is kept by reference, not copied, so getCount and getItem always read the caller's list
 * as it is at call time.
 */
public class BookingListAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Stays null until the first getView call, which fetches it from the activity and reuses it
     * for every later row.
     */
    private LayoutInflater inflater;
    private List<Reservation> reservations;

    @Override
    public int getCount() {
        // The constructor does not check the list, so it must be non-null before the list view
        // first asks for a count.
        return reservations.size();
    }

    @Override
    public Object getItem(int position) {
        return reservations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so ids move whenever the caller inserts or removes entries.
        return position;
    }

    public BookingListAdapter(Activity activity, List<Reservation> reservations) {
        this.activity = activity;
        this.reservations = reservations;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is built lazily because the adapter may be created before any row is
        // needed.
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final Reservation reservation = reservations.get(position);

        // A card is shown unless either status equals "issued". getStatus1 must be non-null,
        // because equals is called on it, while a null getStatus2 counts as not issued. For
        // example, status1 "booked" with status2 null gives a card, and status1 "issued" gives the
        // placeholder.
        if (!reservation.getStatus1().equals("issued") && (reservation.getStatus2() == null || !reservation.getStatus2().equals("issued"))) {
            final View itemView = inflater.inflate(R.layout.item_booking, null);

            // Built per row from the row's context and used for the departure airport lookups and,
            // on round trips, the return ones.
            AirportModel airportModel = new AirportModel(itemView.getContext());

            // The duration is the minutes until the time limit times 60000 ms, ticking every 1000
            // ms. For example, 15 minutes gives 900000 ms and about 900 ticks. convertView is
            // never reused, so every getView call inflates a fresh row with its own timer, which
            // runs only while the row is on the window.
            final CountDownTimer timer = new CountDownTimer(Utils.timeDiffMinutes(Utils.getDateTimeNowInUTCPlus7(), reservation.getTimeLimit(), 0.0) * 60000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Ticks only rewrite the countdown while the booking has no bank or is not
                    // confirmed, matching the static text chosen below. The || short-circuits, so
                    // getIsConfirmed is read only when a bank is set, and it must then be
                    // non-null.
                    if (reservation.getBank() == null || !reservation.getIsConfirmed().equals("Y")) {
                        ((TextView) itemView.findViewById(R.id.textViewRemainingTime)).setText(itemView.getContext().getString(R.string.remaining_time, Utils.strTimeDiff(Utils.getDateTimeNowInUTCPlus7(), reservation.getTimeLimit())));
                    }
                }

                // Nothing happens at the end, so the label keeps the text from the last tick.
                @Override
                public void onFinish() {

                }
            };
            // Each attach calls start, which restarts the timer with its original duration. The
            // label stays correct anyway because every tick recomputes the time left from the
            // current clock. Detaching cancels the timer, so rows that scroll off stop ticking.
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    timer.start();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    timer.cancel();
                }
            });

            // The countdown text is set now so the row shows it before the first tick. With no
            // bank, every shown leg gets a not-paid warning badge.
            if (reservation.getBank() == null) {
                ((TextView) itemView.findViewById(R.id.textViewRemainingTime)).setText(itemView.getContext().getString(R.string.remaining_time, Utils.strTimeDiff(Utils.getDateTimeNowInUTCPlus7(), reservation.getTimeLimit())));

                if (reservation.isReturn()) {
                    ((TextView) itemView.findViewById(R.id.textViewDepartStatus)).setText(R.string.not_paid_yet);
                    ((TextView) itemView.findViewById(R.id.textViewReturnStatus)).setText(R.string.not_paid_yet);
                    itemView.findViewById(R.id.textViewDepartStatus).setBackgroundResource(R.drawable.rounded_corner_warning);
                    itemView.findViewById(R.id.textViewReturnStatus).setBackgroundResource(R.drawable.rounded_corner_warning);
                    // Warning badges use the very narrow horizontal padding and no vertical
                    // padding. Success badges further down use the narrow margin instead.
                    itemView.findViewById(R.id.textViewDepartStatus).setPadding(activity.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin_very_narrow), 0, activity.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin_very_narrow), 0);
                    itemView.findViewById(R.id.textViewReturnStatus).setPadding(activity.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin_very_narrow), 0, activity.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin_very_narrow), 0);
                } else {
                    ((TextView) itemView.findViewById(R.id.textViewDepartStatus)).setText(R.string.not_paid_yet);
                    itemView.findViewById(R.id.textViewDepartStatus).setBackgroundResource(R.drawable.rounded_corner_warning);
                    itemView.findViewById(R.id.textViewDepartStatus).setPadding(activity.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin_very_narrow), 0, activity.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin_very_narrow), 0);
                }
            } else {
                // Once a bank is set, a confirmed booking ("Y") shows ticket processing instead of
                // a countdown. Otherwise the remaining time is shown, as in the unpaid case.
                if (reservation.getIsConfirmed().equals("Y")) {
                    ((TextView) itemView.findViewById(R.id.textViewRemainingTime)).setText(R.string.ticket_processing);
                } else {
                    ((TextView) itemView.findViewById(R.id.textViewRemainingTime)).setText(itemView.getContext().getString(R.string.remaining_time, Utils.strTimeDiff(Utils.getDateTimeNowInUTCPlus7(), reservation.getTimeLimit())));
                }

                // Confirmed bookings get the processed text, a success background and narrow
                // padding. Unconfirmed ones get the not-paid text, a warning background and very
                // narrow padding. Round trips style both badges, and one-way trips style only the
                // departure badge.
                if (reservation.isReturn()) {
                    if (reservation.getIsConfirmed().equals("Y")) {
                        ((TextView) itemView.findViewById(R.id.textViewDepartStatus)).setText(R.string.processed);
                        ((TextView) itemView.findViewById(R.id.textViewReturnStatus)).setText(R.string.processed);
                        itemView.findViewById(R.id.textViewDepartStatus).setBackgroundResource(R.drawable.rounded_corner_success);
                        itemView.findViewById(R.id.textViewReturnStatus).setBackgroundResource(R.drawable.rounded_corner_success);
                        itemView.findViewById(R.id.textViewDepartStatus).setPadding(activity.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin_narrow), 0, activity.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin_narrow), 0);
                        itemView.findViewById(R.id.textViewReturnStatus).setPadding(activity.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin_narrow), 0, activity.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin_narrow), 0);
                    } else {
                        ((TextView) itemView.findViewById(R.id.textViewDepartStatus)).setText(R.string.not_paid_yet);
                        ((TextView) itemView.findViewById(R.id.textViewReturnStatus)).setText(R.string.not_paid_yet);
                        itemView.findViewById(R.id.textViewDepartStatus).setBackgroundResource(R.drawable.rounded_corner_warning);
                        itemView.findViewById(R.id.textViewReturnStatus).setBackgroundResource(R.drawable.rounded_corner_warning);
                        itemView.findViewById(R.id.textViewDepartStatus).setPadding(activity.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin_very_narrow), 0, activity.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin_very_narrow), 0);
                        itemView.findViewById(R.id.textViewReturnStatus).setPadding(activity.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin_very_narrow), 0, activity.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin_very_narrow), 0);
                    }
                } else {
                    if (reservation.getIsConfirmed().equals("Y")) {
                        ((TextView) itemView.findViewById(R.id.textViewDepartStatus)).setText(R.string.processed);
                        itemView.findViewById(R.id.textViewDepartStatus).setBackgroundResource(R.drawable.rounded_corner_success);
                        itemView.findViewById(R.id.textViewDepartStatus).setPadding(activity.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin_narrow), 0, activity.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin_narrow), 0);
                    } else {
                        ((TextView) itemView.findViewById(R.id.textViewDepartStatus)).setText(R.string.not_paid_yet);
                        itemView.findViewById(R.id.textViewDepartStatus).setBackgroundResource(R.drawable.rounded_corner_warning);
                        itemView.findViewById(R.id.textViewDepartStatus).setPadding(activity.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin_very_narrow), 0, activity.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin_very_narrow), 0);
                    }
                }
            }

            // Round trips show the lower layout with the return leg and put the total price in
            // textViewPrice1/2. One-way trips hide that layout and show the price block beside the
            // departure leg.
            if (reservation.isReturn()) {
                // getAirportLite is called on these results, so the model must return an airport
                // for both return port codes.
                Airport airport1 = airportModel.getAirport(reservation.getReturnFromPort());
                Airport airport2 = airportModel.getAirport(reservation.getReturnToPort());
                TextView textViewReturnArriveExtraTime = (TextView) itemView.findViewById(R.id.textViewReturnArriveExtraTime);

                // Compares the first segment's departure date with the last segment's arrival
                // date, so the return flight array must be non-empty. A positive result such as 1
                // is shown as "(+1)", and zero or less hides the label.
                int figReturn = Utils.dateDiff(reservation.getReturnFlightArray()[0].getDepartDate(), reservation.getReturnFlightArray()[reservation.getReturnFlightArray().length - 1].getArriveDate());

                if (figReturn > 0) {
                    textViewReturnArriveExtraTime.setVisibility(View.VISIBLE);
                    textViewReturnArriveExtraTime.setText("(+" + figReturn + ")");
                } else {
                    textViewReturnArriveExtraTime.setVisibility(View.GONE);
                }

                itemView.findViewById(R.id.lowerLayout).setVisibility(View.VISIBLE);

                ((TextView) itemView.findViewById(R.id.textViewDepart)).setText(R.string.depart);
                // The total adds the fare, bank discount, bank surcharge, unique code and promo
                // amount. Price1 gets the total divided by 1000 and formatted, and Price2 gets its
                // last three digits. For example, 1250500 gives 1250 and "500". The suffix needs a
                // total of at least three digits, or substring gets a negative start.
                itemView.findViewById(R.id.departPrice).setVisibility(View.GONE);

                ((TextView) itemView.findViewById(R.id.textViewPrice1)).setText(Utils.numberFormat((int) Math.floor((reservation.getTotalFare() + reservation.getBankDiscount() + reservation.getBankSurcharge() + reservation.getUniqueCode() + reservation.getPromoAmount()) / 1000)));
                ((TextView) itemView.findViewById(R.id.textViewPrice2)).setText(Integer.toString(reservation.getTotalFare() + reservation.getBankDiscount() + reservation.getBankSurcharge() + reservation.getUniqueCode() + reservation.getPromoAmount()).substring(Integer.toString(reservation.getTotalFare() + reservation.getBankDiscount() + reservation.getBankSurcharge() + reservation.getUniqueCode() + reservation.getPromoAmount()).length() - 3));

                ((TextView) itemView.findViewById(R.id.textViewReturnDay)).setText(Utils.dayDate(reservation.getReturnDate()));
                ((TextView) itemView.findViewById(R.id.textViewReturnMonth)).setText(Utils.mediumMY(reservation.getReturnDate(), itemView.getContext()));

                ((ImageView) itemView.findViewById(R.id.imageViewReturnAirline)).setImageResource(itemView.getResources().getIdentifier("ic_air_" + (reservation.getReturnFlightArray()[0].getAirlineCode().equals("AIR") ? "AIR" : reservation.getReturnFlightArray()[0].getFlightCode()).toLowerCase(), "drawable", itemView.getContext().getPackageName()));
                ((TextView) itemView.findViewById(R.id.textViewReturnDepartTime)).setText(reservation.getReturnFlightArray()[0].getDepartTime() + " LT");
                ((TextView) itemView.findViewById(R.id.textViewReturnFromPort)).setText(reservation.getReturnFromPort());
                ((TextView) itemView.findViewById(R.id.textViewReturnFrom)).setText(airport1.getAirportLite());

                ((TextView) itemView.findViewById(R.id.textViewReturnArriveTime)).setText(reservation.getReturnFlightArray()[reservation.getReturnFlightArray().length - 1].getArriveTime() + " LT");
                ((TextView) itemView.findViewById(R.id.textViewReturnToPort)).setText(reservation.getReturnToPort());
                ((TextView) itemView.findViewById(R.id.textViewReturnTo)).setText(airport2.getAirportLite());
            } else {
                // One-way trips hide the return section and label the leg as one-way.
                itemView.findViewById(R.id.lowerLayout).setVisibility(View.GONE);

                ((TextView) itemView.findViewById(R.id.textViewDepart)).setText(R.string.oneway);
                // The same total and thousands/suffix split as the round-trip branch is written
                // into the departure price fields.
                itemView.findViewById(R.id.departPrice).setVisibility(View.VISIBLE);

                ((TextView) itemView.findViewById(R.id.textViewDepartPrice1)).setText(Utils.numberFormat((int) Math.floor((reservation.getTotalFare() + reservation.getBankDiscount() + reservation.getBankSurcharge() + reservation.getUniqueCode() + reservation.getPromoAmount()) / 1000)));
                ((TextView) itemView.findViewById(R.id.textViewDepartPrice2)).setText(Integer.toString(reservation.getTotalFare() + reservation.getBankDiscount() + reservation.getBankSurcharge() + reservation.getUniqueCode() + reservation.getPromoAmount()).substring(Integer.toString(reservation.getTotalFare() + reservation.getBankDiscount() + reservation.getBankSurcharge() + reservation.getUniqueCode() + reservation.getPromoAmount()).length() - 3));
            }

            // The departure leg is filled for every shown card. The airline icon below is found by
            // drawable name: "ic_air_" plus "air" when the first segment's airline code is "AIR",
            // otherwise the lowercased flight code, so a flight code "GA" looks up ic_air_ga.
            Airport airport3 = airportModel.getAirport(reservation.getDepartFromPort());
            Airport airport4 = airportModel.getAirport(reservation.getDepartToPort());
            TextView textViewDepartArriveExtraTime = (TextView) itemView.findViewById(R.id.textViewDepartArriveExtraTime);

            // Same day-offset rule as the return leg, using the first departure segment and the
            // last departure segment, so that array must also be non-empty.
            int figDepart = Utils.dateDiff(reservation.getDepartFlightArray()[0].getDepartDate(), reservation.getDepartFlightArray()[reservation.getDepartFlightArray().length - 1].getArriveDate());

            if (figDepart > 0) {
                textViewDepartArriveExtraTime.setVisibility(View.VISIBLE);
                textViewDepartArriveExtraTime.setText("(+" + figDepart + ")");
            } else {
                textViewDepartArriveExtraTime.setVisibility(View.GONE);
            }

            ((TextView) itemView.findViewById(R.id.textViewDepartDay)).setText(Utils.dayDate(reservation.getDepartDate()));
            ((TextView) itemView.findViewById(R.id.textViewDepartMonth)).setText(Utils.mediumMY(reservation.getDepartDate(), itemView.getContext()));

            ((ImageView) itemView.findViewById(R.id.imageViewDepartAirline)).setImageResource(itemView.getResources().getIdentifier("ic_air_" + (reservation.getDepartFlightArray()[0].getAirlineCode().equals("AIR") ? "AIR" : reservation.getDepartFlightArray()[0].getFlightCode()).toLowerCase(), "drawable", itemView.getContext().getPackageName()));
            ((TextView) itemView.findViewById(R.id.textViewDepartDepartTime)).setText(reservation.getDepartFlightArray()[0].getDepartTime() + " LT");
            ((TextView) itemView.findViewById(R.id.textViewDepartFromPort)).setText(reservation.getDepartFromPort());
            ((TextView) itemView.findViewById(R.id.textViewDepartFrom)).setText(airport3.getAirportLite());

            ((TextView) itemView.findViewById(R.id.textViewDepartArriveTime)).setText(reservation.getDepartFlightArray()[reservation.getDepartFlightArray().length - 1].getArriveTime() + " LT");
            ((TextView) itemView.findViewById(R.id.textViewDepartToPort)).setText(reservation.getDepartToPort());
            ((TextView) itemView.findViewById(R.id.textViewDepartTo)).setText(airport4.getAirportLite());

            // The row was inflated with a null root, so parent layout parameters are not applied
            // to it.
            return itemView;
        } else {
            // Rows for issued reservations get this placeholder with no timer and no data bound.
            return inflater.inflate(R.layout.item_null, null);
        }
    }
}
