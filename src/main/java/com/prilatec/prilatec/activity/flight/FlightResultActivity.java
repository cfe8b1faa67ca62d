package com.prilatec.prilatec.activity.flight;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.prilatec.prilatec.R;
import com.prilatec.prilatec.activity_base.BaseActivity;
import com.prilatec.prilatec.adapter.FlightResultAdapter;
import com.prilatec.prilatec.helper.AppHelper;
import com.prilatec.prilatec.model.AirportModel;
import com.google.android.material.tabs.TabLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Search results, one tab per date (FlightResultFragment pages). A round trip has a second set of
 * tabs for the return leg: FlightResultFragment swaps to it when a departure is chosen, and Back
 * swaps back. The sort and filter state lives in AppHelper and is reset for every new search.
 */
public class FlightResultActivity extends BaseActivity {
    private static final int REQUEST_SORT_FILTER = 1;
    /**
     * Tabs shown per leg: the searched date in the middle where the earliest allowed date permits.
     */
    private static final int DATE_COUNT = 7;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private Bundle parameter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight_result);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbarFlightResult));
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Holds from, to, depart, return, type, is_international, adult, child and infant.
        parameter = getIntent().getBundleExtra("parameter");

        resetAppHelper();
        showDepartTitle();

        // Departures from today on; returns from the departure date on.
        ArrayList<String> departDates = getDates(parameter.getString("depart"), dateFormat.format(Calendar.getInstance().getTime()));
        setUpPager(R.id.containerDepartFlight, R.id.tabsDepartFlight, departDates, parameter.getString("depart"), "depart");

        if (parameter.getString("type").equals("roundtrip")) {
            ArrayList<String> returnDates = getDates(parameter.getString("return"), parameter.getString("depart"));
            setUpPager(R.id.containerReturnFlight, R.id.tabsReturnFlight, returnDates, parameter.getString("return"), "return");
        }

        findViewById(R.id.sortFilterButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SortFilterActivity works on AppHelper.mode's leg and writes the choice into
                // AppHelper; the result pages apply it in their onResume when this screen returns.
                Intent intent = new Intent(FlightResultActivity.this, SortFilterActivity.class);
                intent.putExtra("parameter", parameter);
                startActivityForResult(intent, REQUEST_SORT_FILTER);
            }
        });
    }

    /**
     * In the return step, Back goes to the departure tabs again.
     */
    @Override
    public void onBackPressed() {
        if (AppHelper.mode.equals("return")) {
            AppHelper.mode = "depart";

            findViewById(R.id.tabsDepartFlight).setVisibility(View.VISIBLE);
            findViewById(R.id.tabsReturnFlight).setVisibility(View.GONE);
            findViewById(R.id.containerDepartFlight).setVisibility(View.VISIBLE);
            findViewById(R.id.containerReturnFlight).setVisibility(View.GONE);
            findViewById(R.id.departureInfoLayout).setVisibility(View.GONE);
            findViewById(R.id.commonInfoLayout).setVisibility(View.GONE);

            showDepartTitle();
        } else super.onBackPressed();
    }

    /**
     * The filter lists are filled by FlightResultListAdapter as rows are bound, so a new search
     * starts them empty, with the price bounds unset (0), the first sort order and the departure
     * leg. The port that return rows must arrive at is set when a departure is chosen.
     */
    private void resetAppHelper() {
        AppHelper.mode = "depart";

        AppHelper.departFilterAirline = new ArrayList<>();
        AppHelper.departFilterClass = new ArrayList<>();
        AppHelper.departFilterTransitNum = new ArrayList<>();
        AppHelper.departSelectedAirline = new ArrayList<>();
        AppHelper.departSelectedClass = new ArrayList<>();
        AppHelper.departSelectedTransitNum = new ArrayList<>();
        AppHelper.departPriceMax = 0;
        AppHelper.departPriceMin = 0;
        AppHelper.departSelectedPriceMax = 0;
        AppHelper.departSelectedPriceMin = 0;
        AppHelper.departChoice = null;
        AppHelper.departSort = 0;
        AppHelper.selectedDepartPort = "";

        AppHelper.returnFilterAirline = new ArrayList<>();
        AppHelper.returnFilterClass = new ArrayList<>();
        AppHelper.returnFilterTransitNum = new ArrayList<>();
        AppHelper.returnSelectedAirline = new ArrayList<>();
        AppHelper.returnSelectedClass = new ArrayList<>();
        AppHelper.returnSelectedTransitNum = new ArrayList<>();
        AppHelper.returnPriceMax = 0;
        AppHelper.returnPriceMin = 0;
        AppHelper.returnSelectedPriceMax = 0;
        AppHelper.returnSelectedPriceMin = 0;
        AppHelper.returnSort = 0;
    }

    private void setUpPager(int pagerId, int tabsId, ArrayList<String> dates, String searchedDate, String mode) {
        FlightResultAdapter adapter = new FlightResultAdapter(getSupportFragmentManager(), this, parameter, dates, mode);

        ViewPager pager = (ViewPager) findViewById(pagerId);
        pager.setAdapter(adapter);
        pager.setCurrentItem(Math.max(dates.indexOf(searchedDate), 0));

        ((TabLayout) findViewById(tabsId)).setupWithViewPager(pager);
    }

    /**
     * Example: the searched date 2030-05-10 with the earliest date 2030-05-08 gives 2030-05-08 to
     * 2030-05-14. A searched date before the earliest date starts the list itself.
     */
    private ArrayList<String> getDates(String searchedDate, String earliestDate) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(dateFormat.parse(searchedDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        calendar.add(Calendar.DAY_OF_MONTH, -DATE_COUNT / 2);

        String firstDate = dateFormat.format(calendar.getTime());
        if (firstDate.compareTo(earliestDate) < 0) {
            try {
                calendar.setTime(dateFormat.parse(searchedDate.compareTo(earliestDate) < 0 ? searchedDate : earliestDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        ArrayList<String> dates = new ArrayList<>();
        for (int i = 0; i < DATE_COUNT; i++) {
            dates.add(dateFormat.format(calendar.getTime()));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        return dates;
    }

    /**
     * Example: "Jakarta to Denpasar - 2 adult, 1 child".
     */
    private void showDepartTitle() {
        AirportModel airportModel = new AirportModel(this);
        String depart = airportModel.getAirport(parameter.getString("from")).getCity();
        String arrival = airportModel.getAirport(parameter.getString("to")).getCity();

        String passengerCountText = parameter.getInt("adult") + " " + getResources().getString(R.string.adult).toLowerCase();
        passengerCountText = passengerCountText + (parameter.getInt("child") > 0 ? ", " + parameter.getInt("child") + " " + getResources().getString(R.string.child).toLowerCase() : "");
        passengerCountText = passengerCountText + (parameter.getInt("infant") > 0 ? ", " + parameter.getInt("infant") + " " + getResources().getString(R.string.infant).toLowerCase() : "");

        ((TextView) findViewById(R.id.toolbarTitleTextView)).setText(R.string.depart_flight);
        ((TextView) findViewById(R.id.toolbarSubTitleTextView)).setText(depart + " " + getResources().getString(R.string.to).toLowerCase() + " " + arrival + " - " + passengerCountText);
        findViewById(R.id.toolbarSubTitleTextView).setSelected(true);
    }
}
