/*
 * Shows flight-result sort and filter options as tabs of a ViewPager filled by SortFilterAdapter,
 * under a toolbar naming the leg and the passengers. When AppHelper.mode is "depart", the route
 * reads from "from" to "to"; any other value swaps them and titles the screen as the return
 * flight. Both listener callbacks close the screen with RESULT_OK and an intent that carries no
 * extras.
 */
package com.prilatec.prilatec.activity.flight;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.prilatec.prilatec.R;
import com.prilatec.prilatec.activity_base.BaseActivity;
import com.prilatec.prilatec.adapter.SortFilterAdapter;
import com.prilatec.prilatec.helper.AppHelper;
import com.prilatec.prilatec.listener.OnFragmentInteractionListener;
import com.prilatec.prilatec.listener.SortFilterListener;
import com.prilatec.prilatec.model.AirportModel;
import com.google.android.material.tabs.TabLayout;

public class SortFilterActivity extends BaseActivity implements SortFilterListener, OnFragmentInteractionListener {
    private SortFilterAdapter filterAdapter;
    private ViewPager filterPager;
    private TabLayout filterTabLayout;
    /**
     * Same search bundle as the caller's, read here for airport codes and passenger counts.
     */
    private Bundle parameter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sort_filter);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbarSortFilter));
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        parameter = getIntent().getBundleExtra("parameter");
        AirportModel airportModel = new AirportModel(this);

        // Airport codes from the bundle are turned into city names through AirportModel.
        String depart = airportModel.getAirport(parameter.getString(AppHelper.mode.equals("depart") ? "from" : "to")).getCity();
        String arrival = airportModel.getAirport(parameter.getString(AppHelper.mode.equals("depart") ? "to" : "from")).getCity();

        // With adult 2, child 0 and infant 1, the text is "2 adult, 1 infant", using the
        // lowercased string resources.
        String passengerCountText = parameter.getInt("adult") + " " + getResources().getString(R.string.adult).toLowerCase();
        passengerCountText = passengerCountText + (parameter.getInt("child") > 0 ? ", " + parameter.getInt("child") + " " + getResources().getString(R.string.child).toLowerCase() : "");
        passengerCountText = passengerCountText + (parameter.getInt("infant") > 0 ? ", " + parameter.getInt("infant") + " " + getResources().getString(R.string.infant).toLowerCase() : "");

        // initialize toolbar title
        ((TextView) findViewById(R.id.toolbarTitleTextView)).setText(getResources().getString(AppHelper.mode.equals("depart") ? R.string.depart_flight : R.string.return_flight));
        ((TextView) findViewById(R.id.toolbarSubTitleTextView)).setText(depart + " " + getResources().getString(R.string.to).toLowerCase() + " " + arrival + " - " + passengerCountText);
        // Selecting the subtitle lets it scroll as a marquee when it is longer than the toolbar.
        findViewById(R.id.toolbarSubTitleTextView).setSelected(true); // Set focus to TextView to create marquee effect

        // initialize tab layout
        filterAdapter = new SortFilterAdapter(getSupportFragmentManager(), getApplicationContext(), AppHelper.mode);

        // The adapter is given AppHelper.mode so it can build the tabs for the current leg.
        filterPager = (ViewPager) findViewById(R.id.containerSortFilter);
        filterPager.setAdapter(filterAdapter);

        filterTabLayout = (TabLayout) findViewById(R.id.tabsSortFilter);
        // Tabs are linked to the pager, so swiping and tab taps stay in step.
        filterTabLayout.setupWithViewPager(filterPager);
    }

    @Override
    public void setOnRadioClickListener() {
        // Any radio selection in a tab ends this screen with RESULT_OK right away.
        Intent returnIntent = new Intent(this, FlightResultActivity.class);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onFragmentInteraction() {
        // Behaves the same as a radio click: RESULT_OK and finish.
        Intent returnIntent = new Intent(this, FlightResultActivity.class);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }
}
