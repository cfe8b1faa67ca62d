/*
 * Collects passenger details for a flight booking, with one pager page per traveller: adults
 * first, then children, then infants. The result is handed to a summary screen. onCreate reads the
 * route choices and passenger counts from the intent's "parameter" bundle, calls FlightHelper once
 * for each passenger type present, and builds the pager. Pages report entries through
 * onNextPassenger or onChangePassenger, which store each passenger in one of three maps keyed by
 * its position within its type. A swipe listener blocks leaving a page whose form fails
 * validation. On the last page, onNextPassenger checks every slot and each infant's adult, asks
 * the server to accept the names, and on success starts FlightPassengerSummary with the maps as
 * JSON.
 */
package com.prilatec.prilatec.activity.flight;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.prilatec.prilatec.R;
import com.prilatec.prilatec.activity_base.BaseActivity;
import com.prilatec.prilatec.adapter.FlightPassengerAdapter;
import com.prilatec.prilatec.custom_view.CustomTabLayout;
import com.prilatec.prilatec.fragment.FlightPassengerFragment;
import com.prilatec.prilatec.helper.AppController;
import com.prilatec.prilatec.helper.CustomRequest;
import com.prilatec.prilatec.helper.FlightHelper;
import com.prilatec.prilatec.listener.PassengerForm;
import com.prilatec.prilatec.object.FareRoute;
import com.prilatec.prilatec.object.Passenger;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the PassengerForm listener for its own pages; each check rereads the passenger counts
 * from the intent bundle rather than caching them.
 */
public class FlightPassengerActivity extends BaseActivity implements PassengerForm {

    private FlightPassengerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    /**
     * Each map is keyed by the passenger's 0-based position within its own type, not by pager
     * index; a second report for the same position replaces the first.
     */
    private Map<Integer, Passenger> adultPassenger, childPassenger, infantPassenger;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight_passenger);

        Toolbar toolbar = findViewById(R.id.toolbarPassenger);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView textViewToolbarTitle = findViewById(R.id.textViewToolbarTitle);
        textViewToolbarTitle.setText(R.string.passenger_information);

        adultPassenger = new HashMap<>();
        childPassenger = new HashMap<>();
        infantPassenger = new HashMap<>();

        Gson gson = new Gson();
        // The intent must carry a "parameter" bundle whose "depart_choice" is FareRoute JSON; for
        // "roundtrip" it must also hold "return_choice".
        FareRoute departRoute = gson.fromJson(getIntent().getBundleExtra("parameter").getString("depart_choice"), FareRoute.class);
        // The trip type must match "roundtrip" exactly; any other value takes the one-way branch.
        // In all four branches the adult call always runs, while the child and infant calls run
        // only for a count above zero, so a booking with 0 infants makes no infant call.
        if (getIntent().getBundleExtra("parameter").getString("type").equals("roundtrip")) {
            FareRoute returnRoute = gson.fromJson(getIntent().getBundleExtra("parameter").getString("return_choice"), FareRoute.class);
            if (getIntent().getBundleExtra("parameter").getBoolean("is_international")) {
                FlightHelper.getInternationalRoundtripPassengerData(departRoute.getAirlineCode(), returnRoute.getAirlineCode(), "adult");
                if (getIntent().getBundleExtra("parameter").getInt("child") > 0) {
                    FlightHelper.getInternationalRoundtripPassengerData(departRoute.getAirlineCode(), returnRoute.getAirlineCode(), "child");
                }
                if (getIntent().getBundleExtra("parameter").getInt("infant") > 0) {
                    FlightHelper.getInternationalRoundtripPassengerData(departRoute.getAirlineCode(), returnRoute.getAirlineCode(), "infant");
                }
            }
            else {
                FlightHelper.getDomesticRoundtripPassengerData(departRoute.getAirlineCode(), returnRoute.getAirlineCode(), "adult");
                if (getIntent().getBundleExtra("parameter").getInt("child") > 0) {
                    FlightHelper.getDomesticRoundtripPassengerData(departRoute.getAirlineCode(), returnRoute.getAirlineCode(), "child");
                }
                if (getIntent().getBundleExtra("parameter").getInt("infant") > 0) {
                    FlightHelper.getDomesticRoundtripPassengerData(departRoute.getAirlineCode(), returnRoute.getAirlineCode(), "infant");
                }
            }
        }
        else {
            if (getIntent().getBundleExtra("parameter").getBoolean("is_international")) {
                FlightHelper.getInternationalOnewayPassengerData(departRoute.getAirlineCode(), "adult");
                if (getIntent().getBundleExtra("parameter").getInt("child") > 0) {
                    FlightHelper.getInternationalOnewayPassengerData(departRoute.getAirlineCode(), "child");
                }
                if (getIntent().getBundleExtra("parameter").getInt("infant") > 0) {
                    FlightHelper.getInternationalOnewayPassengerData(departRoute.getAirlineCode(), "infant");
                }
            }
            else {
                FlightHelper.getDomesticOnewayPassengerData(departRoute.getAirlineCode(), "adult");
                if (getIntent().getBundleExtra("parameter").getInt("child") > 0) {
                    FlightHelper.getDomesticOnewayPassengerData(departRoute.getAirlineCode(), "child");
                }
                if (getIntent().getBundleExtra("parameter").getInt("infant") > 0) {
                    FlightHelper.getDomesticOnewayPassengerData(departRoute.getAirlineCode(), "infant");
                }
            }
        }

        // The adapter receives the whole parameter bundle; the pager index order (adults,
        // children, infants) is what the index arithmetic below relies on.
        mSectionsPagerAdapter = new FlightPassengerAdapter(getSupportFragmentManager(), getApplicationContext(), getIntent().getBundleExtra("parameter"));
        mViewPager = findViewById(R.id.container);
        // Keeping total − 1 pages offscreen keeps every page alive: with 2 adults, 1 child and 1
        // infant the limit is 3, so all four forms keep their input and getRegisteredFragment can
        // find the current one. With a single passenger the value is 0, which ViewPager raises to
        // its minimum of 1.
        mViewPager.setOffscreenPageLimit(getIntent().getBundleExtra("parameter").getInt("adult") +
                getIntent().getBundleExtra("parameter").getInt("child") +
                getIntent().getBundleExtra("parameter").getInt("infant") - 1);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Validation runs when a drag starts, not when a page is selected. If the current form
            // is invalid, its index is remembered, and the pager snaps back to it once scrolling
            // settles, that once only, so a later change of page by the form's own button stays.
            private boolean permitSwipe = true;
            private int errIdx = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The current page must be a FlightPassengerFragment. It is looked up on every
                // state change, including SCROLL_STATE_SETTLING, which is otherwise ignored.
                FlightPassengerFragment flightPassengerFragment = (FlightPassengerFragment) mSectionsPagerAdapter.getRegisteredFragment(mViewPager.getCurrentItem());
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    // The validation result is kept in permitSwipe so that the later idle state
                    // knows whether to snap back; changePage is called only when the form passed.
                    permitSwipe = flightPassengerFragment.validate();
                    if (permitSwipe) {
                        flightPassengerFragment.changePage();
                    }
                    else {
                        errIdx = mViewPager.getCurrentItem();
                    }
                }
                else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (!permitSwipe) {
                        permitSwipe = true;
                        mViewPager.setCurrentItem(errIdx);
                    }
                }
            }

        });

        CustomTabLayout tabLayout = findViewById(R.id.tabsPassenger);
        // The tabs mirror the pager's pages, so a tap on a tab changes page the same way a swipe
        // does and goes through the same scroll states.
        tabLayout.setupWithViewPager(mViewPager);

    }

    @Override
    public void onNextPassenger(Passenger passenger) {
        // Type strings match those passed to FlightHelper; a passenger of any other type is stored
        // nowhere.
        if (passenger.getType().equals("adult")) {
            adultPassenger.put(passenger.getPosition(), passenger);
        }
        if (passenger.getType().equals("child")) {
            childPassenger.put(passenger.getPosition(), passenger);
        }
        if (passenger.getType().equals("infant")) {
            infantPassenger.put(passenger.getPosition(), passenger);
        }

        // This is the last-page test. With 2 adults, 1 child and 1 infant the total is 4, so only
        // page index 3 runs the checks below; earlier pages fall to the else branch and just
        // advance.
        if (mViewPager.getCurrentItem() >= (getIntent().getBundleExtra("parameter").getInt("adult") +
                getIntent().getBundleExtra("parameter").getInt("child") + getIntent().getBundleExtra("parameter").getInt("infant")) - 1) {
            int i;
            // Marks, by 0-based adult index, which adults already have an infant assigned, so that
            // two infants cannot share one adult.
            boolean[] connectedAdult = new boolean[getIntent().getBundleExtra("parameter").getInt("adult")];
            // The loop walks the pager indexes in page order and stops at the first problem; if
            // nothing stops it, i ends equal to the total.
            for (i = 0; i < (getIntent().getBundleExtra("parameter").getInt("adult") +
                    getIntent().getBundleExtra("parameter").getInt("child") +
                    getIntent().getBundleExtra("parameter").getInt("infant")); i++) {
                if (i < getIntent().getBundleExtra("parameter").getInt("adult")) {
                    connectedAdult[i] = false;
                }
                // The else-if chain tests one index range at a time: adults use i directly,
                // children use i − adult and infants use i − adult − child. An adult index that is
                // present matches none of the later branches and the loop moves on.
                if (i < getIntent().getBundleExtra("parameter").getInt("adult") &&
                        !adultPassenger.containsKey(i)) {
                    break;
                }
                else if (getIntent().getBundleExtra("parameter").getInt("child") > 0 &&
                        i >= getIntent().getBundleExtra("parameter").getInt("adult") &&
                        i < (getIntent().getBundleExtra("parameter").getInt("adult") + getIntent().getBundleExtra("parameter").getInt("child")) &&
                        !childPassenger.containsKey(i - getIntent().getBundleExtra("parameter").getInt("adult"))) {
                    // A child page with no stored entry stops the loop. With 2 adults, index 2
                    // looks up child key 0.
                    break;
                }
                else if (getIntent().getBundleExtra("parameter").getInt("infant") > 0 &&
                        i >= (getIntent().getBundleExtra("parameter").getInt("adult") + getIntent().getBundleExtra("parameter").getInt("child")) &&
                        i < (getIntent().getBundleExtra("parameter").getInt("adult") + getIntent().getBundleExtra("parameter").getInt("child") + getIntent().getBundleExtra("parameter").getInt("infant")) &&
                        !infantPassenger.containsKey((i - getIntent().getBundleExtra("parameter").getInt("adult") - getIntent().getBundleExtra("parameter").getInt("child")))) {
                    // An infant page with no stored entry stops the loop before its adult link is
                    // read, so the two branches below only see stored infants.
                    break;
                }
                else if (getIntent().getBundleExtra("parameter").getInt("infant") > 0 &&
                        i >= (getIntent().getBundleExtra("parameter").getInt("adult") + getIntent().getBundleExtra("parameter").getInt("child")) &&
                        i < (getIntent().getBundleExtra("parameter").getInt("adult") + getIntent().getBundleExtra("parameter").getInt("child") + getIntent().getBundleExtra("parameter").getInt("infant")) &&
                        !connectedAdult[infantPassenger.get((i - getIntent().getBundleExtra("parameter").getInt("adult") - getIntent().getBundleExtra("parameter").getInt("child"))).getAdultAssocNumber() - 1]) {
                    // getAdultAssocNumber is 1-based, hence the − 1. The first infant naming an
                    // adult claims that adult.
                    connectedAdult[infantPassenger.get((i - getIntent().getBundleExtra("parameter").getInt("adult") - getIntent().getBundleExtra("parameter").getInt("child"))).getAdultAssocNumber() - 1] = true;
                }
                else if (getIntent().getBundleExtra("parameter").getInt("infant") > 0 &&
                        i >= (getIntent().getBundleExtra("parameter").getInt("adult") + getIntent().getBundleExtra("parameter").getInt("child")) &&
                        i < (getIntent().getBundleExtra("parameter").getInt("adult") + getIntent().getBundleExtra("parameter").getInt("child") + getIntent().getBundleExtra("parameter").getInt("infant")) &&
                        connectedAdult[infantPassenger.get((i - getIntent().getBundleExtra("parameter").getInt("adult") - getIntent().getBundleExtra("parameter").getInt("child"))).getAdultAssocNumber() - 1]) {
                    // A second infant naming an already claimed adult shows the toast and stops on
                    // that infant's page. With 2 adults, 0 children and both infants naming adult
                    // 1, i = 2 claims adult 0, then i = 3 stops, and the pager moves to page 3.
                    Toast.makeText(getApplicationContext(), R.string.passenger_adult_assoc_validation, Toast.LENGTH_LONG).show();
                    break;
                }
            }
            // An early stop leaves i below the total, so the pager jumps to the first empty or
            // conflicting page instead of submitting.
            if (i < (getIntent().getBundleExtra("parameter").getInt("adult") +
                    getIntent().getBundleExtra("parameter").getInt("child") +
                    getIntent().getBundleExtra("parameter").getInt("infant"))) {
                mViewPager.setCurrentItem(i);
            }
            else {
                // Names are joined in page order, each prefixed with a comma. "Ann" and "Bo" give
                // ",Ann,Bo", and substring(1) below yields "Ann,Bo". Each get(i) walks keys 0 to
                // size − 1, which the loop above found present up to each type's count.
                String passengerName = "";
                for (i = 0; i < adultPassenger.size(); i++) {
                    passengerName += "," + adultPassenger.get(i).getName();
                }
                for (i = 0; i < childPassenger.size(); i++) {
                    passengerName += "," + childPassenger.get(i).getName();
                }
                for (i = 0; i < infantPassenger.size(); i++) {
                    passengerName += "," + infantPassenger.get(i).getName();
                }

                // Ask the server whether the passenger names are allowed
                findViewById(R.id.tabsPassenger).setVisibility(View.GONE);
                // The form is hidden and the progress bar shown while the request runs. Every
                // failure path restores them; the success path leaves them hidden and onResume
                // brings them back.
                findViewById(R.id.container).setVisibility(View.GONE);
                findViewById(R.id.progressBarPassenger).setVisibility(View.VISIBLE);

                Map<String, String> data = new HashMap<>();
                data.put("name", passengerName.substring(1));
                // The request posts the joined names. The server's per-name answer is read from
                // the same "name" field as a comma-separated list in the same order as the names
                // sent.
                JsonObjectRequest jsonObjectRequest = CustomRequest.post("android_1/check_name_passengers", data, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String[] results = response.getString("name").split(",");
                            String invalidName2Str = "";
                            boolean permitCheckout = true;
                            // permitCheckout stays true only while every entry so far is "1"; once
                            // false it never returns to true. Any entry other than "1" blocks
                            // checkout, but only "0" entries are named in the message.
                            for (int j = 0; j < results.length; j++) {
                                if (permitCheckout && results[j].equals("1")) {
                                    permitCheckout = true;
                                }
                                else {
                                    permitCheckout = false;
                                }
                                if (results[j].equals("0")) {
                                    // A flat index is mapped back to a type label and a 1-based
                                    // number. With 2 adults, 1 child and 1 infant, j = 3 gives
                                    // "Infant" 3 − 1 − 2 + 1 = 1.
                                    if (j < adultPassenger.size()) {
                                        invalidName2Str += ", " + getString(R.string.adult) + " " + (j + 1);
                                    }
                                    if (childPassenger.size() > 0 && j >= adultPassenger.size() &&
                                            j < (adultPassenger.size() + childPassenger.size())) {
                                        invalidName2Str += ", " + getString(R.string.child) + " " + (j - adultPassenger.size() + 1);
                                    }
                                    if (infantPassenger.size() > 0 && j >= (adultPassenger.size() + childPassenger.size()) &&
                                            j < (adultPassenger.size() + childPassenger.size() + infantPassenger.size())) {
                                        invalidName2Str += ", " + getString(R.string.infant) + " " + (j - childPassenger.size() - adultPassenger.size() + 1);
                                    }
                                }
                            }
                            if (permitCheckout) {
                                Gson gson = new Gson();
                                Intent intent = new Intent(FlightPassengerActivity.this, FlightPassengerSummary.class);
                                // The original bundle and the "contact" string are passed on
                                // unchanged alongside the passenger JSON.
                                intent.putExtra("parameter", getIntent().getBundleExtra("parameter"));
                                intent.putExtra("contact", getIntent().getStringExtra("contact"));

                                // Copying into TreeMaps sorts entries by position, so each JSON
                                // object lists passengers in ascending order. The locals shadow
                                // the fields, hence the qualified this on the right.
                                Map<Integer, Passenger> adultPassenger = new TreeMap<>(FlightPassengerActivity.this.adultPassenger);
                                Map<Integer, Passenger> childPassenger = new TreeMap<>(FlightPassengerActivity.this.childPassenger);
                                Map<Integer, Passenger> infantPassenger = new TreeMap<>(FlightPassengerActivity.this.infantPassenger);
                                intent.putExtra("adult_passenger", gson.toJson(adultPassenger));
                                intent.putExtra("child_passenger", gson.toJson(childPassenger));
                                intent.putExtra("infant_passenger", gson.toJson(infantPassenger));

                                startActivity(intent);
                            }
                            else {
                                // On rejection the form is restored so the user can edit the names
                                // named in the dialog.
                                findViewById(R.id.tabsPassenger).setVisibility(View.VISIBLE);
                                findViewById(R.id.container).setVisibility(View.VISIBLE);
                                findViewById(R.id.progressBarPassenger).setVisibility(View.GONE);

                                // Custom dialog
                                final Dialog mDialog = new Dialog(FlightPassengerActivity.this, R.style.CustomDialogTheme);
                                mDialog.setContentView(R.layout.dialog_info);
                                mDialog.setCancelable(true);

                                TextView title = mDialog.findViewById(R.id.dialog_info_title);
                                TextView message = mDialog.findViewById(R.id.dialog_info_text);
                                title.setText(R.string.name_not_allowed);
                                // substring(2) drops the leading ", " left by the first appended
                                // label.
                                message.setText(invalidName2Str.substring(2));

                                // Dialog button
                                mDialog.findViewById(R.id.dialog_info_ok).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        mDialog.dismiss();
                                    }
                                });

                                mDialog.show();
                            }
                        } catch (JSONException e) {
                            // A reply without a readable "name" string is handled like a network
                            // failure: the form is restored and the generic error dialog is shown.
                            e.printStackTrace();
                            findViewById(R.id.tabsPassenger).setVisibility(View.VISIBLE);
                            findViewById(R.id.container).setVisibility(View.VISIBLE);
                            findViewById(R.id.progressBarPassenger).setVisibility(View.GONE);
                            dialogErrorConnection();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a transport or server error from Volley, the form is restored and the
                        // user sees the same generic error dialog.
                        VolleyLog.d("Error: ", error.getMessage());
                        findViewById(R.id.tabsPassenger).setVisibility(View.VISIBLE);
                        findViewById(R.id.container).setVisibility(View.VISIBLE);
                        findViewById(R.id.progressBarPassenger).setVisibility(View.GONE);
                        dialogErrorConnection();
                    }
                });
                AppController.getInstance().addToRequestQueue(jsonObjectRequest);
            }
        }
        else {
            // Not the last page, so the pager moves forward one page; the completeness checks wait
            // until the last page is submitted.
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
        }
    }

    @Override
    public void onChangePassenger(Passenger passenger) {
        // Stores the passenger exactly as onNextPassenger does, with no page change and no checks.
        if (passenger.getType().equals("adult")) {
            adultPassenger.put(passenger.getPosition(), passenger);
        }
        if (passenger.getType().equals("child")) {
            childPassenger.put(passenger.getPosition(), passenger);
        }
        if (passenger.getType().equals("infant")) {
            infantPassenger.put(passenger.getPosition(), passenger);
        }
    }

    /**
     * Gives the parse-failure path and the network-error path one shared message.
     */
    private void dialogErrorConnection() {
        dialog(R.string.error_occurred, R.string.error_data_communication);
    }

    /**
     * Builds an info dialog from string resource ids; the OK button dismisses it, and
     * setCancelable(true) also lets the back key close it.
     */
    private void dialog(final int title, final int message) {
        // Custom dialog
        final Dialog mDialog = new Dialog(this, R.style.CustomDialogTheme);
        mDialog.setContentView(R.layout.dialog_info);
        mDialog.setCancelable(true);

        TextView titleTextView = mDialog.findViewById(R.id.dialog_info_title);
        TextView messageTextView = mDialog.findViewById(R.id.dialog_info_text);
        titleTextView.setText(title);
        messageTextView.setText(message);

        // Dialog button
        mDialog.findViewById(R.id.dialog_info_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });

        mDialog.show();
    }

    @Override
    public void onResume() {
        // Returning here, for example by backing out of the summary screen, shows the form again,
        // because the successful checkout path left the progress bar showing.
        super.onResume();

        findViewById(R.id.tabsPassenger).setVisibility(View.VISIBLE);
        findViewById(R.id.container).setVisibility(View.VISIBLE);
        findViewById(R.id.progressBarPassenger).setVisibility(View.GONE);
    }

}
