/*
 * Screen for picking a departure or arrival airport, depending on the "airportType" intent extra.
 * It loads airports from AirportModel, appends one combined entry per key in
 * Configuration.MULTIPORT_NAME, and shows them through AirportListViewAdapter. Each edit to the
 * search box sends the lowercased text to the adapter's filter.
 */
package com.prilatec.prilatec.activity.flight;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prilatec.prilatec.R;
import com.prilatec.prilatec.activity_base.BaseActivity;
import com.prilatec.prilatec.adapter.AirportListViewAdapter;
import com.prilatec.prilatec.config.Configuration;
import com.prilatec.prilatec.model.AirportModel;
import com.prilatec.prilatec.object.Airport;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class ChooseAirportActivity extends BaseActivity {

    private Toolbar toolbar;
    private ListView listViewAirport;
    private AirportListViewAdapter adapter;
    private EditText inputAirportName;

    private ArrayList<Airport> allAirport = new ArrayList<>();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_choose_airport);

        toolbar = findViewById(R.id.toolbarChooseAirport);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Any value other than "fromPort" or "toPort" leaves the toolbar title as set in the
        // layout.
        if (getIntent().getStringExtra("airportType").equals("fromPort")) {
            ((TextView) findViewById(R.id.textViewToolbarTitle)).setText(R.string.choose_from);
        } else if (getIntent().getStringExtra("airportType").equals("toPort")) {
            ((TextView) findViewById(R.id.textViewToolbarTitle)).setText(R.string.choose_to);
        }

        final AirportModel airportModel = new AirportModel(this);
        // Passes "region" to getAllAirports when isZeroHit is true, otherwise "hit".
        allAirport = airportModel.getAllAirports(airportModel.isZeroHit() ? "region" : "hit");
        // Combined entries are added after the database airports, so they come last in the
        // unfiltered list. The name joins element 0 with the all_airports string, so a value
        // starting with "Alpha" is shown as "Alpha" followed by that string. Elements 1 and 2 go
        // to the last two constructor arguments.
        for (Map.Entry mapElement : Configuration.MULTIPORT_NAME.entrySet()) {
            allAirport.add(new Airport(
                    (String)  mapElement.getKey(),
                    ((String[]) mapElement.getValue())[0] + " " + this.getString(R.string.all_airports),
                    ((String[]) mapElement.getValue())[0],
                    ((String[]) mapElement.getValue())[1],
                    ((String[]) mapElement.getValue())[2]
            ));
        }

        adapter = new AirportListViewAdapter(this, allAirport);
        listViewAirport = findViewById(R.id.listViewAirport);
        listViewAirport.setAdapter(adapter);

        inputAirportName = findViewById(R.id.inputAirportName);
        inputAirportName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Lowercasing with the default locale means the adapter gets the same text for
                // "ABC" and "abc"; an empty box passes an empty string.
                String text = inputAirportName.getText().toString().toLowerCase(Locale.getDefault());
                adapter.filter(text);
            }
        });
    }
}
