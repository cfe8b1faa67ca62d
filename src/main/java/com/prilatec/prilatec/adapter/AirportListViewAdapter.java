/*
 * Shows a searchable list of airports for picking one. A tap puts the airport's IATA code, city,
 * country and country code into an `Intent`, sets it as the `RESULT_OK` result of the hosting
 * activity, and finishes that activity. Two lists are kept. `airportList` is the caller's own
 * list; it is displayed and rewritten by `filter`. `arraylist` is a full copy taken at
 * construction and is the source that every filter pass reads.
 */
package com.prilatec.prilatec.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilatec.prilatec.R;
import com.prilatec.prilatec.activity.flight.FlightSearchActivity;
import com.prilatec.prilatec.object.Airport;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AirportListViewAdapter extends BaseAdapter {

    LayoutInflater inflater;
    Context mContext;
    /**
     * The same list object the caller passed in, not a copy, so `filter` changes what the caller
     * holds too.
     */
    private List<Airport> airportList;
    /**
     * Snapshot of all airports taken in the constructor and never changed afterwards, so clearing
     * `airportList` loses nothing.
     */
    private ArrayList<Airport> arraylist;

    private static class ViewHolder {
        TextView iataCode, city, airportName;
    }

    /**
     * Reassigned on every `getView` call; it only ever refers to the holder of the row being
     * bound.
     */
    private ViewHolder holder;

    public AirportListViewAdapter(Context mContext, List<Airport> airportList) {
        this.mContext = mContext;
        this.airportList = airportList;
        inflater = LayoutInflater.from(mContext);
        this.arraylist = new ArrayList<Airport>();
        this.arraylist.addAll(airportList);
    }

    @Override
    public int getCount() {
        return airportList.size();
    }

    @Override
    public Airport getItem(int position) {
        return airportList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A recycled row already carries its `ViewHolder` in its tag, so the `findViewById`
        // lookups happen only when a row is inflated.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_airport, null);
            holder.iataCode = (TextView) view.findViewById(R.id.textAirportIataCode);
            holder.city = (TextView) view.findViewById(R.id.textCityName);
            holder.airportName = (TextView) view.findViewById(R.id.textAirportName);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.iataCode.setText(airportList.get(position).getIataCode());
        // For country code "ID" only the city is shown. Any other country appends it, e.g. "Paris
        // - France".
        holder.city.setText("ID".equals(airportList.get(position).getCountryCode()) ? airportList.get(position).getCity() :
                airportList.get(position).getCity() + " - " + airportList.get(position).getCountry());
        holder.airportName.setText(airportList.get(position).getAirportName());
        // The listener is replaced on every bind because rows are recycled and it must capture
        // this row's `position`.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // `mContext` must be an `Activity`, or the casts below throw `ClassCastException`.
                Intent intent = new Intent(mContext, FlightSearchActivity.class);
                intent.putExtra("iataCode", airportList.get(position).getIataCode());
                intent.putExtra("city", airportList.get(position).getCity());
                intent.putExtra("country", airportList.get(position).getCountry());
                intent.putExtra("countryCode", airportList.get(position).getCountryCode());

                ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
                ((Activity) mContext).finish();
            }
        });

        return view;
    }

    public void filter(String charText) {
        // The query and each search string are lower-cased with the same locale, so matching
        // ignores case.
        charText = charText.toLowerCase(Locale.getDefault());
        airportList.clear();
        // An empty query restores the full snapshot.
        if (charText.length() == 0) {
            airportList.addAll(arraylist);
        } else {
            for (Airport pa : arraylist) {
                // The four fields are joined with spaces and searched as one string. A query can
                // therefore span adjacent fields, e.g. a code followed by the start of the name.
                String search = pa.getIataCode() + " " + pa.getName() + " " + pa.getCity() + " " +
                        pa.getCountry();
                if (search.toLowerCase(Locale.getDefault()).contains(charText)) {
                    airportList.add(pa);
                }
            }
        }
        // Redraws the list from the refilled `airportList`.
        notifyDataSetChanged();
    }
}
