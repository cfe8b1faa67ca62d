package com.prilatec.prilatec.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.prilatec.prilatec.AppRun;
import com.prilatec.prilatec.R;
import com.prilatec.prilatec.activity.MainActivity;
import com.prilatec.prilatec.activity.SplashScreenActivity;
import com.prilatec.prilatec.activity.flight.ChooseAirportActivity;
import com.prilatec.prilatec.activity.flight.FlightResultActivity;
import com.prilatec.prilatec.activity.flight.FlightResultSummaryActivity;
import com.prilatec.prilatec.activity.flight.FlightSearchActivity;
import com.prilatec.prilatec.activity.flight.SortFilterActivity;
import com.prilatec.prilatec.fragment.FlightResultFragment;
import com.prilatec.prilatec.object.FareRoute;
import com.prilatec.prilatec.object.Flight;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Jobs 9 and 10: a search from Home through the airport picker, the date pickers and the passenger
 * counts, the results the stub's timetable gives for that route and day, the choice of the
 * departure and the return, and sort and filter.
 */
@RunWith(RobolectricTestRunner.class)
public class FlightSearchTest extends AppRun {

    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    @Test
    public void oneWaySearchListsTheDaysFlightsAndOpensTheFareSummary() throws Exception {
        ActivityController<FlightResultActivity> results = search("soekarno", "denpasar", 5, -1, 2);
        String date = daysFromToday(5);
        List<String> rows = shownRows(page(results.get(), "depart", date));

        // Garuda's three flights and its change at Surabaya in economy and business, Lion's and
        // AirAsia's two flights in promo and economy, but for the promo seat too few for two;
        // cheapest first.
        assertEquals(15, rows.size());
        assertEquals("pro JT-160", rows.get(0));
        assertTrue(rows.contains("bus GA-110 GA-120"));
        assertTrue(!rows.contains("pro JT-162"));
        for (FareRoute route : routes(page(results.get(), "depart", date))) {
            assertEquals(date, route.getDepartDate());
            assertEquals("CGK", route.getDepartPort());
            assertEquals("DPS", route.getArrivePort());
        }

        choose(page(results.get(), "depart", date), "eco QZ-232");
        Bundle parameter = summary(results.get());
        assertEquals("oneway", parameter.getString("type"));
        assertEquals(2, parameter.getInt("adult"));
        FareRoute chosen = new Gson().fromJson(parameter.getString("depart_choice"), FareRoute.class);
        assertEquals("QZ-232", chosen.getFlight().get(0).getFlightNumber());
        assertEquals("eco", chosen.getFareClass());
    }

    @Test
    public void returnTripFromAllJakartaAirportsComesBackToTheChosenOne() throws Exception {
        ActivityController<FlightResultActivity> results = search("jakarta (all", "medan", 3, 2, 1);
        FlightResultActivity activity = results.get();
        List<String> departures = shownRows(page(activity, "depart", daysFromToday(3)));
        assertTrue(departures.contains("eco ID-220"));
        assertTrue(departures.contains("pro QG-270"));
        assertTrue(departures.contains("eco GA-130"));

        // Batik Air leaves from Halim: the return tabs list only the flights back to Halim.
        choose(page(activity, "depart", daysFromToday(3)), "eco ID-220");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.containerReturnFlight).getVisibility());
        assertEquals("HLP", ((TextView) activity.findViewById(R.id.textViewDepartPort)).getText().toString());
        FlightResultFragment back = page(activity, "return", daysFromToday(5));
        elapse(4000);
        waitFor("the return flights", () -> !routes(back).isEmpty() && back.getView().findViewById(R.id.searchProgressBar).getVisibility() == View.GONE);
        List<String> returns = shownRows(back);
        assertEquals("[pro QG-271, eco QG-271, eco ID-221, bus ID-221]", returns.toString());

        choose(back, "bus ID-221");
        Bundle parameter = summary(activity);
        assertEquals("roundtrip", parameter.getString("type"));
        assertEquals("ID-220", new Gson().fromJson(parameter.getString("depart_choice"), FareRoute.class).getFlight().get(0).getFlightNumber());
        assertEquals("ID-221", new Gson().fromJson(parameter.getString("return_choice"), FareRoute.class).getFlight().get(0).getFlightNumber());
    }

    @Test
    public void aRouteWithoutFlightsShowsTheEmptyState() throws Exception {
        ActivityController<FlightResultActivity> results = search("yogyakarta", "balikpapan", 1, -1, 1);
        FlightResultFragment page = page(results.get(), "depart", daysFromToday(1));
        waitFor("the empty state", () -> page.getView().findViewById(R.id.emptyResultLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.getView().findViewById(R.id.resultList).getVisibility());
    }

    @Test
    public void sortAndFilterChangeTheListAndClearingTheFilterBringsItBack() throws Exception {
        ActivityController<FlightResultActivity> results = search("soekarno", "denpasar", 5, -1, 1);
        FlightResultFragment page = page(results.get(), "depart", daysFromToday(5));

        // Latest departure first.
        sortFilter(results, filter -> filter.findViewById(R.id.departureLatestRadioButton).performClick(), 0);
        List<String> latestFirst = shownRows(page);
        assertEquals(16, latestFirst.size());
        assertTrue(latestFirst.get(0).endsWith("GA-104"));
        assertTrue(latestFirst.get(15).endsWith("JT-160"));

        // Direct flights unticked: Garuda's change at Surabaya stays.
        sortFilter(results, filter -> {
            box(filter, R.id.listCheckboxTransitNum, "Direct flight").performClick();
            filter.findViewById(R.id.applyFilter).performClick();
        }, 1);
        assertEquals("[eco GA-110 GA-120, bus GA-110 GA-120]", shownRows(page).toString());

        // Direct flights back, Garuda and promo fares out.
        sortFilter(results, filter -> {
            box(filter, R.id.listCheckboxTransitNum, "Direct flight").performClick();
            box(filter, R.id.listCheckboxAirlines, "Garuda Indonesia").performClick();
            box(filter, R.id.listCheckboxClass, "Promo").performClick();
            filter.findViewById(R.id.applyFilter).performClick();
        }, 1);
        assertEquals("[eco QZ-232, eco JT-162, eco QZ-230, eco JT-160]", shownRows(page).toString());

        // Every box ticked again: every row is back.
        sortFilter(results, filter -> {
            box(filter, R.id.listCheckboxAirlines, "Garuda Indonesia").performClick();
            box(filter, R.id.listCheckboxClass, "Promo").performClick();
            filter.findViewById(R.id.applyFilter).performClick();
        }, 1);
        assertEquals(latestFirst, shownRows(page));
    }

    /** From Home: the search form filled as a person fills it, then Search. */
    private ActivityController<FlightResultActivity> search(String from, String to, int departIn, int returnAfter, int adults) throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitFor("the prefetch", () -> {
            elapse(1000);
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        MainActivity home = follow(splash, MainActivity.class);
        home.findViewById(R.id.flightSearchButton).performClick();
        FlightSearchActivity form = follow(home, FlightSearchActivity.class);

        airport(form, R.id.fromPortLayout, from);
        airport(form, R.id.toPortLayout, to);
        if (returnAfter >= 0) {
            form.findViewById(R.id.roundtripRadioButton).performClick();
        }
        date(form, R.id.departDateTextView, departIn);
        if (returnAfter >= 0) {
            date(form, R.id.returnDateTextView, departIn + returnAfter);
        }
        for (int i = 1; i < adults; i++) {
            form.findViewById(R.id.adultPlusButton).performClick();
        }
        form.findViewById(R.id.searchButton).performClick();

        Intent intent = shadowOf(form).getNextStartedActivity();
        assertEquals(FlightResultActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<FlightResultActivity> results = Robolectric.buildActivity(FlightResultActivity.class, intent).setup();
        FlightResultFragment page = page(results.get(), "depart", daysFromToday(departIn));
        waitFor("the search", () -> page.getView().findViewById(R.id.searchProgressBar).getVisibility() == View.GONE
                || page.getView().findViewById(R.id.emptyResultLayout).getVisibility() == View.VISIBLE);
        return results;
    }

    /** Opens the airport picker, types the text and taps the first airport listed. */
    private void airport(FlightSearchActivity form, int layout, String text) {
        form.findViewById(layout).performClick();
        Intent pick = shadowOf(form).getNextStartedActivity();
        ChooseAirportActivity chooser = Robolectric.buildActivity(ChooseAirportActivity.class, pick).setup().get();
        ((EditText) chooser.findViewById(R.id.inputAirportName)).setText(text);
        ListView list = chooser.findViewById(R.id.listViewAirport);
        shadowOf(list).populateItems();
        list.getChildAt(0).performClick();
        assertTrue(chooser.isFinishing());
        shadowOf(form).receiveResult(pick, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    private void date(FlightSearchActivity form, int view, int days) {
        form.findViewById(view).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private String daysFromToday(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        return dateFormat.format(day.getTime());
    }

    private interface Choice {
        void make(View screen);
    }

    /** Sort and filter from the results, its tab chosen as a person does, then back to them. */
    private void sortFilter(ActivityController<FlightResultActivity> results, Choice choice, int tab) {
        results.get().findViewById(R.id.sortFilterButton).performClick();
        Intent intent = shadowOf(results.get()).getNextStartedActivity();
        assertEquals(SortFilterActivity.class.getName(), intent.getComponent().getClassName());
        results.pause();
        SortFilterActivity sortFilter = Robolectric.buildActivity(SortFilterActivity.class, intent).setup().get();
        ((ViewPager) sortFilter.findViewById(R.id.containerSortFilter)).setCurrentItem(tab, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        choice.make(sortFilter.getWindow().getDecorView());
        assertTrue(sortFilter.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sortFilter).getResultCode());
        results.resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static CheckBox box(View screen, int list, String label) {
        LinearLayout boxes = screen.findViewById(list);
        for (int i = 0; i < boxes.getChildCount(); i++) {
            CheckBox box = (CheckBox) boxes.getChildAt(i);
            if (box.getText().toString().equals(label)) {
                return box;
            }
        }
        throw new AssertionError("no box " + label);
    }

    private static FlightResultFragment page(FlightResultActivity activity, String mode, String date) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FlightResultFragment && fragment.getArguments().getString("mode").equals(mode)
                    && fragment.getArguments().getString("date").equals(date)) {
                return (FlightResultFragment) fragment;
            }
        }
        StringBuilder seen = new StringBuilder();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) seen.append(fragment.getArguments()).append(';');
        throw new AssertionError("no " + mode + " page for " + date + " " + seen + " " + activity.getIntent().getBundleExtra("parameter"));
    }

    private static List<FareRoute> routes(FlightResultFragment page) {
        ListView list = page.getView().findViewById(R.id.resultList);
        List<FareRoute> routes = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            routes.add((FareRoute) list.getAdapter().getItem(i));
        }
        return routes;
    }

    /** The rows the list draws, in order, as "class flight numbers" (hidden rows left out). */
    private static List<String> shownRows(FlightResultFragment page) {
        ListView list = page.getView().findViewById(R.id.resultList);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.commonInfoLayout) != null) {
                rows.add(label((FareRoute) list.getAdapter().getItem(i)));
            }
        }
        return rows;
    }

    private static String label(FareRoute route) {
        StringBuilder label = new StringBuilder(route.getFareClass());
        for (Flight flight : route.getFlight()) {
            label.append(' ').append(flight.getFlightNumber());
        }
        return label.toString();
    }

    /** Taps the row's choose button, as drawn on the screen. */
    private static void choose(FlightResultFragment page, String row) {
        ListView list = page.getView().findViewById(R.id.resultList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label((FareRoute) list.getAdapter().getItem(i)).equals(row)) {
                list.getAdapter().getView(i, null, list).findViewById(R.id.chooseButton).performClick();
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + row);
    }

    private static Bundle summary(Activity results) {
        Intent intent = shadowOf(results).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(FlightResultSummaryActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getBundleExtra("parameter");
    }
}
