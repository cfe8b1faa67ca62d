/*
 * Renders issued reservations as list rows. The depart leg is always filled in; a second, lower
 * section for the return leg is shown only when `isReturn()` is true. For each leg, airports are
 * looked up by port code through `AirportModel`. The first flight segment supplies the depart time
 * and airline icon, and the last supplies the arrival time. A "(+n)" label appears when the day
 * count between them is positive. Row clicks pass the clicked view and position to the
 * `OnViewClickListener`.
 */
package com.prilatec.prilatec.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilatec.prilatec.R;
import com.prilatec.prilatec.listener.OnViewClickListener;
import com.prilatec.prilatec.model.AirportModel;
import com.prilatec.prilatec.object.Airport;
import com.prilatec.prilatec.object.Reservation;
import com.prilatec.prilatec.util.Utils;

import java.util.List;

public class IssuedListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<Reservation> reservations;
    private OnViewClickListener itemListener;

    public IssuedListAdapter(Activity activity, List<Reservation> reservations,
                             OnViewClickListener itemListener) {
        this.activity = activity;
        this.reservations = reservations;
        this.itemListener = itemListener;
    }

    @Override
    public int getCount() {
        return reservations.size();
    }

    @Override
    public Object getItem(int location) {
        return reservations.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The inflater is fetched lazily on the first call and then reused.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A recycled row still holds the previous reservation's values. Both branches therefore
        // set `lowerLayout` and the extra-day labels explicitly, and every text and image is
        // rewritten.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.item_issued, null);

        // A fresh `AirportModel` is created for each row bound.
        AirportModel airportModel = new AirportModel(convertView.getContext());
        Reservation reservation = reservations.get(position);
        // Both flight arrays are indexed at 0 and at `length - 1`, so each must hold at least one
        // segment or an `ArrayIndexOutOfBoundsException` follows.
        if (reservation.isReturn()) {
            Airport fromAirport = airportModel.getAirport(reservation.getReturnFromPort());
            Airport toAirport = airportModel.getAirport(reservation.getReturnToPort());

            TextView textViewReturnArriveExtraTime = (TextView) convertView
                    .findViewById(R.id.textViewReturnArriveExtraTime);
            // The value compares the first segment's depart date with the last segment's arrive
            // date. A result of 1 shows "(+1)"; zero or less hides the label.
            int dayDiff = Utils.dateDiff(
                    reservation.getReturnFlightArray()[0].getDepartDate(),
                    reservation.getReturnFlightArray()[reservation
                            .getReturnFlightArray().length - 1].getArriveDate());

            if (dayDiff > 0) {
                textViewReturnArriveExtraTime.setVisibility(View.VISIBLE);
                textViewReturnArriveExtraTime.setText("(+" + dayDiff + ")");
            } else {
                textViewReturnArriveExtraTime.setVisibility(View.GONE);
            }

            // The return booking code is `bookingCode1` when both carrier IDs match, otherwise
            // `bookingCode2`. The airline icon, here and for the depart leg, is the drawable named
            // "ic_air_" plus "air" when the airline code is "AIR", otherwise plus the lower-cased
            // flight code. `getIdentifier` returns 0 when no drawable has that name.
            convertView.findViewById(R.id.lowerLayout).setVisibility(View.VISIBLE);
            ((TextView) convertView.findViewById(R.id.textViewDepart))
                    .setText(R.string.depart);
            ((TextView) convertView.findViewById(R.id.textViewReturnBookingCode))
                    .setText((reservation.getCarrierID1().equals(reservation.getCarrierID2()))
                                    ? reservation.getBookingCode1() : reservation.getBookingCode2());
            ((TextView) convertView.findViewById(R.id.textViewReturnDay))
                    .setText(Utils.dayDate(reservation.getReturnDate()));
            ((TextView) convertView.findViewById(R.id.textViewReturnMonth))
                    .setText(Utils.mediumMY(reservation.getReturnDate(),
                            convertView.getContext()));
            ((ImageView) convertView.findViewById(R.id.imageViewReturnAirline))
                    .setImageResource(convertView.getResources().getIdentifier(
                            "ic_air_" +
                                    (reservation.getReturnFlightArray()[0].getAirlineCode().equals("AIR") ?
                                            "AIR" : reservation.getReturnFlightArray()[0].getFlightCode()).toLowerCase(), "drawable",
                            convertView.getContext().getPackageName()));
            ((TextView) convertView.findViewById(R.id.textViewReturnDepartTime))
                    .setText(reservation.getReturnFlightArray()[0].getDepartTime() + " LT");
            ((TextView) convertView.findViewById(R.id.textViewReturnFromPort))
                    .setText(reservation.getReturnFromPort());
            ((TextView) convertView.findViewById(R.id.textViewReturnFrom))
                    .setText(fromAirport.getAirportLite());
            ((TextView) convertView.findViewById(R.id.textViewReturnArriveTime))
                    .setText(reservation.getReturnFlightArray()[reservation.getReturnFlightArray().length - 1].getArriveTime() + " LT");
            ((TextView) convertView.findViewById(R.id.textViewReturnToPort))
                    .setText(reservation.getReturnToPort());
            ((TextView) convertView.findViewById(R.id.textViewReturnTo))
                    .setText(toAirport.getAirportLite());
        } else {
            // One-way rows hide the return section and relabel the header with the one-way string.
            convertView.findViewById(R.id.lowerLayout).setVisibility(View.GONE);
            ((TextView) convertView.findViewById(R.id.textViewDepart))
                    .setText(R.string.oneway);
        }

        // These shadow nothing from the branch above: they are the depart leg's airports, whose
        // `getAirportLite()` text fills the from and to labels.
        Airport fromAirport = airportModel.getAirport(reservation.getDepartFromPort());
        Airport toAirport = airportModel.getAirport(reservation.getDepartToPort());

        TextView textViewDepartArriveExtraTime = (TextView) convertView
                .findViewById(R.id.textViewDepartArriveExtraTime);
        // Same day-count rule as the return leg, applied to the depart segments.
        int dayDiff = Utils.dateDiff(
                reservation.getDepartFlightArray()[0].getDepartDate(),
                reservation.getDepartFlightArray()[reservation.getDepartFlightArray()
                        .length - 1].getArriveDate());

        if (dayDiff > 0) {
            textViewDepartArriveExtraTime.setVisibility(View.VISIBLE);
            textViewDepartArriveExtraTime.setText("(+" + dayDiff + ")");
        } else {
            // `GONE` rather than `INVISIBLE`, so the hidden label takes no space in the row.
            textViewDepartArriveExtraTime.setVisibility(View.GONE);
        }

        ((TextView) convertView.findViewById(R.id.textViewDepartBookingCode))
                .setText(reservation.getBookingCode1());
        ((TextView) convertView.findViewById(R.id.textViewDepartDay))
                .setText(Utils.dayDate(reservation.getDepartDate()));
        ((TextView) convertView.findViewById(R.id.textViewDepartMonth))
                .setText(Utils.mediumMY(reservation.getDepartDate(),
                        convertView.getContext()));
        ((ImageView) convertView.findViewById(R.id.imageViewDepartAirline))
                .setImageResource(convertView.getResources().getIdentifier(
                        "ic_air_" +
                                (reservation.getDepartFlightArray()[0].getAirlineCode().equals("AIR") ?
                                        "AIR" : reservation.getDepartFlightArray()[0].getFlightCode()).toLowerCase(), "drawable",
                        convertView.getContext().getPackageName()));
        ((TextView) convertView.findViewById(R.id.textViewDepartDepartTime))
                .setText(reservation.getDepartFlightArray()[0].getDepartTime() + " LT");
        ((TextView) convertView.findViewById(R.id.textViewDepartFromPort))
                .setText(reservation.getDepartFromPort());
        ((TextView) convertView.findViewById(R.id.textViewDepartFrom))
                .setText(fromAirport.getAirportLite());
        ((TextView) convertView.findViewById(R.id.textViewDepartArriveTime))
                .setText(reservation.getDepartFlightArray()[reservation.getDepartFlightArray().length - 1].getArriveTime() + " LT");
        ((TextView) convertView.findViewById(R.id.textViewDepartToPort))
                .setText(reservation.getDepartToPort());
        ((TextView) convertView.findViewById(R.id.textViewDepartTo))
                .setText(toAirport.getAirportLite());

        // Re-registered on every bind so the captured `position` matches the row now shown;
        // `itemListener` must be non-null.
        convertView.findViewById(R.id.itemIssuedLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemListener.setOnViewClickListener(v, position);
            }
        });

        return convertView;
    }
}
