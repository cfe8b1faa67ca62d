/*
 * Lists saved passengers. Each row shows an icon chosen by title, the name prefixed by its title,
 * and a meta line of passenger type plus long-form birth date. `getType` classifies by the whole
 * months between the birth date and today: under 24 months is infant, under 144 months is child,
 * otherwise adult.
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
import com.prilatec.prilatec.object.Passenger;
import com.prilatec.prilatec.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Months;

public class PassengerListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<Passenger> passengers;

    public PassengerListAdapter(Activity activity, List<Passenger> passengers) {
        this.activity = activity;
        this.passengers = passengers;
    }

    @Override
    public int getCount() {
        return passengers.size();
    }

    @Override
    public Object getItem(int location) {
        return passengers.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A fresh row is inflated every time, so the icon starts from the layout's default on each
        // call.
        convertView = inflater.inflate(R.layout.item_user_passenger, null);

        Passenger passenger = passengers.get(position);

        String title = passenger.getTitle();
        ImageView termImage = (ImageView) convertView.findViewById(R.id.imageViewTerm);

        // Only the exact title "Mr" keeps the default icon; any other title switches it to the
        // female drawable. A null title throws `NullPointerException` here.
        if (!title.equals("Mr"))
            termImage.setImageResource(R.drawable.female);

        ((TextView) convertView.findViewById(R.id.passengerName)).setText(passenger
                .getTitle() + ". " + passenger.getName());
        ((TextView) convertView.findViewById(R.id.passengerMeta)).setText(getType(passenger.getBirthDate())
                + ", " + Utils.longDate(passenger.getBirthDate(), inflater.getContext()));

        return convertView;
    }

    private String getType(String dateString) {
        // Birth dates must be in "yyyy-MM-dd" form.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String type = "";
        try {
            Date birthDate = sdf.parse(dateString);
            // Formatting and re-parsing today drops the time of day, so both dates fall at
            // midnight and the month count ignores hours.
            Date today = sdf.parse(sdf.format(new Date()));
            DateTime from = new DateTime(birthDate);
            DateTime to = new DateTime(today);
            // Counts whole months only. 23 months is an infant; 24 through 143 is a child; 144
            // (twelve years) and above is an adult.
            Months compare = Months.monthsBetween(from, to);

            if (compare.getMonths() < 24)
                type = inflater.getContext().getString(R.string.infant);
            else if (compare.getMonths() >= 24 && compare.getMonths() < 144)
                type = inflater.getContext().getString(R.string.child);
            else
                type = inflater.getContext().getString(R.string.adult);
        } catch (Exception e) {
            // On a parse failure `type` stays empty, so the meta line begins with ", ".
            e.printStackTrace();
        }

        return type;
    }
}
