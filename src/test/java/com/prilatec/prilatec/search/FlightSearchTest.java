/*
 * Runs the app's flight search the way a person does: the splash screen until it moves on to Home,
 * the search form filled through the airport chooser and the date picker, then the results
 * activity built from the intent the form starts. search does this once per test and keeps the
 * results controller in results, which page, sortFilter and choose all use, so search must run
 * first. label names each row by its fare class followed by its flight numbers, and the tests
 * compare those names in list order, check how a reused row view is rebound, apply sort and
 * filter, and read the Bundle the choose button hands to the fare summary. Some tests change the
 * stub server's data before searching, or make an endpoint fail.
 */
package com.prilatec.prilatec.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Search from the start through Home, the stub's flights, sort and filter. */
@RunWith(RobolectricTestRunner.class)
public class FlightSearchTest extends AppRun {
    /**
     * Set by search and read by page, sortFilter and choose; null until search has run.
     */
    private ActivityController<FlightResultActivity> results;

    @Test
    public void oneWaySearchListsTheDaysFlightsAndOpensTheFareSummary() throws Exception {
        // Here AirAsia charges no airport tax,
        server.data().airlines.stream().filter(airline -> airline.flight_number.equals("QZ")).forEach(airline -> airline.airport_tax = "N");
        // and Surabaya's airport, where GA-110 GA-120 stops, is no longer active in the app.
        server.data().airports.stream().filter(airport -> airport.iata_code.equals("SUB")).forEach(airport -> airport.is_active = "N");
        // Soekarno to Denpasar five days out, one way (-1), two adults.
        FlightResultFragment page = search("soekarno", "denpasar", 5, -1, 2);
        // Cheapest first; JT-162 has one promo seat, too few for two adults.
        List<String> rows = rows(page);
        assertEquals(15, rows.size());
        assertEquals("pro JT-160", rows.get(0));
        // The two-leg Garuda route is still listed although its transit airport was made inactive.
        assertTrue(rows.contains("bus GA-110 GA-120") && !rows.contains("pro JT-162"));

        // The day's tab, left for the one three days before and come back to, shows the same flights.
        ViewPager pager = results.get().findViewById(R.id.containerDepartFlight);
        // Tab 0 is shown and the main looper idled so that tab really takes over before tab 3
        // brings back the searched day.
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        pager.setCurrentItem(3, false);
        // Waiting for the progress bar lets the page search again when it comes back; its rows
        // must then equal the first reading.
        waitFor("the day's tab", () -> page.getView().findViewById(R.id.searchProgressBar).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.resultList).getVisibility());
        assertEquals(rows, rows(page));

        // A row's view reused for another row shows that row's background, route line, meal and
        // airport tax.
        row(page, "bus GA-110 GA-120").findViewById(R.id.commonInfoLayout).performClick();
        // Bound with no view to reuse, the two-leg route shows SUB as its first transit point.
        View view = bind(page, "bus GA-110 GA-120", null);
        assertEquals("SUB", ((TextView) view.findViewById(R.id.transitPoint1TextView)).getText().toString());
        // The same view, rebound to a direct AirAsia row, must show a plain colour background and
        // the route line.
        view = bind(page, "eco QZ-232", view);
        assertTrue(view.findViewById(R.id.itemSearchResult).getBackground() instanceof ColorDrawable);
        assertEquals(View.VISIBLE, view.findViewById(R.id.route).getVisibility());
        // bind's result is not kept: the checks use view, so the adapter is expected to fill the
        // view it is given.
        assertEquals(View.VISIBLE, bind(page, "eco GA-100", view).findViewById(R.id.meal0).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.tax0).getVisibility());

        // Choosing a one-way row opens the fare summary at once.
        Bundle summary = choose(page, "eco QZ-232");
        assertEquals(2, summary.getInt("adult"));
        assertEquals("eco QZ-232", label(summary.getString("depart_choice")));
        // depart_choice is the chosen FareRoute as JSON and must carry the page's date string.
        assertTrue(summary.getString("depart_choice").contains(page.getArguments().getString("date")));
    }

    @Test
    public void returnTripFromAllJakartaAirportsComesBackToTheChosenOne() throws Exception {
        // "jakarta (all" is typed into the chooser and its first match is taken; departure three
        // days out, return two days later, on day five, one adult.
        FlightResultFragment page = search("jakarta (all", "medan", 3, 2, 1);
        assertTrue(rows(page).containsAll(Arrays.asList("eco ID-220", "pro QG-270", "eco GA-130")));

        // Batik Air leaves from Halim: the return lists only the flights back to Halim.
        assertEquals(null, choose(page, "eco ID-220"));
        assertEquals(View.VISIBLE, results.get().findViewById(R.id.containerReturnFlight).getVisibility());
        // The return page is the one for day five, the departure day plus returnAfter.
        FlightResultFragment back = page("return", 5);
        // The clock is moved on four seconds before the test waits for the return page's search.
        elapse(4000);
        waitFor("the return", () -> back.getView().findViewById(R.id.searchProgressBar).getVisibility() == View.GONE);
        assertEquals("[pro QG-271, eco QG-271, eco ID-221, bus ID-221]", rows(back).toString());

        Bundle summary = choose(back, "bus ID-221");
        // Choosing a return row opens the summary with type roundtrip and both choices.
        assertEquals("roundtrip", summary.getString("type"));
        assertEquals("eco ID-220", label(summary.getString("depart_choice")));
        assertEquals("bus ID-221", label(summary.getString("return_choice")));
    }

    @Test
    public void aRouteWithoutFlightsOrAFailedSearchShowsTheEmptyState() throws Exception {
        // With no stub flights on this route on day one, the empty layout shows and the list is
        // hidden.
        View page = search("yogyakarta", "balikpapan", 1, -1, 1).getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.emptyResultLayout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.resultList).getVisibility());

        // The next day's tab searches 8 s later, and the server fails it.
        server.endpoint("find", call -> {
            throw new IllegalStateException("find is down");
        });
        elapse(8000);
        // The day-two departure page is the next tab.
        View next = page("depart", 2).getView();
        waitFor("the failed search", () -> next.findViewById(R.id.searchProgressBar).getVisibility() == View.GONE);
        // A failed search ends in the same empty layout as a search that finds no flights.
        assertEquals(View.VISIBLE, next.findViewById(R.id.emptyResultLayout).getVisibility());
    }

    @Test
    public void sortAndFilterChangeTheListAndClearingTheFilterBringsItBack() throws Exception {
        // One adult this time, so the full list differs from the two-adult search above.
        FlightResultFragment page = search("soekarno", "denpasar", 5, -1, 1);
        sortFilter(R.id.departureLatestRadioButton);
        List<String> latestFirst = rows(page);
        // Latest departure first: 16 rows, from GA-104 down to JT-160.
        assertEquals(16, latestFirst.size());
        assertEquals("eco GA-104", latestFirst.get(0));
        assertEquals("eco JT-160", latestFirst.get(15));

        // The expected lists fit boxes that start ticked, flip on each click and keep their state
        // between openings: Direct flight off leaves the two-leg Garuda routes, Direct back on
        // with Garuda and Promo off leaves four eco direct rows, and Garuda and Promo back on
        // restores the full latest-first list.
        sortFilter(R.id.applyFilter, "Direct flight");
        assertEquals("[eco GA-110 GA-120, bus GA-110 GA-120]", rows(page).toString());
        sortFilter(R.id.applyFilter, "Direct flight", "Garuda Indonesia", "Promo");
        assertEquals("[eco QZ-232, eco JT-162, eco QZ-230, eco JT-160]", rows(page).toString());
        sortFilter(R.id.applyFilter, "Garuda Indonesia", "Promo");
        assertEquals(latestFirst, rows(page));
    }

    /** From the start through Home, the form filled as a person fills it: the searched day's page. */
    private FlightResultFragment search(String from, String to, int departIn, int returnAfter, int adults) throws Exception {
        // setup takes the splash through create, start and resume, which starts its prefetch.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // One second is moved on per check until the splash starts Home.
        waitFor("the prefetch", () -> {
            elapse(1000);
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        MainActivity home = follow(splash, MainActivity.class);
        home.findViewById(R.id.flightSearchButton).performClick();
        FlightSearchActivity form = follow(home, FlightSearchActivity.class);
        airport(form, R.id.fromPortLayout, from);
        airport(form, R.id.toPortLayout, to);
        // A negative returnAfter means one way: the round-trip radio and the return date are
        // skipped.
        if (returnAfter >= 0) {
            form.findViewById(R.id.roundtripRadioButton).performClick();
            date(form, R.id.returnDateTextView, departIn + returnAfter);
        }
        date(form, R.id.departDateTextView, departIn);
        // The form starts at one adult, so adults - 1 taps of plus; 0 or 1 both leave one adult.
        for (int i = 1; i < adults; i++) {
            form.findViewById(R.id.adultPlusButton).performClick();
        }
        form.findViewById(R.id.searchButton).performClick();
        // The intent the search button started builds the results activity, which the later
        // helpers reach through results.
        results = Robolectric.buildActivity(FlightResultActivity.class, shadowOf(form).getNextStartedActivity()).setup();
        FlightResultFragment page = page("depart", departIn);
        // The search is over when the progress bar goes or the empty layout shows, which covers
        // routes with no flights.
        waitFor("the search", () -> page.getView().findViewById(R.id.searchProgressBar).getVisibility() == View.GONE
                || page.getView().findViewById(R.id.emptyResultLayout).getVisibility() == View.VISIBLE);
        return page;
    }

    private static void airport(Activity form, int layout, String text) {
        form.findViewById(layout).performClick();
        // The chooser is built from the intent the layout's tap started, so it gets the same
        // extras.
        Intent pick = shadowOf(form).getNextStartedActivity();
        ChooseAirportActivity chooser = Robolectric.buildActivity(ChooseAirportActivity.class, pick).setup().get();
        ((EditText) chooser.findViewById(R.id.inputAirportName)).setText(text);
        ListView list = chooser.findViewById(R.id.listViewAirport);
        // populateItems lays out the filtered list's rows, so getChildAt(0) is the first match for
        // the text.
        shadowOf(list).populateItems();
        list.getChildAt(0).performClick();
        // The chooser's result code and intent are handed back to the form as if the chooser had
        // finished.
        shadowOf(form).receiveResult(pick, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    private static void date(Activity form, int view, int days) {
        form.findViewById(view).performClick();
        Calendar day = day(days);
        // The tap must have shown a DatePickerDialog as the latest dialog, or the cast throws.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months are zero-based on both sides, so MONTH passes straight through.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the form handle the positive button's callback before the
        // next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Calendar day(int days) {
        // Counted from the current day in the default time zone; for example, 5 gives the day five
        // days ahead.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        return day;
    }

    /** Sort and filter from the results: the boxes with these labels ticked, then the button. */
    private void sortFilter(int button, String... boxes) {
        results.get().findViewById(R.id.sortFilterButton).performClick();
        // The intent is taken instead of started, and results is paused by hand, as it would be
        // behind the new screen.
        Intent intent = shadowOf(results.get()).getNextStartedActivity();
        results.pause();
        Activity sortFilter = Robolectric.buildActivity(SortFilterActivity.class, intent).setup().get();
        // Boxes are matched by their text across all three lists: airlines, classes and transit
        // counts.
        for (int list : new int[]{R.id.listCheckboxAirlines, R.id.listCheckboxClass, R.id.listCheckboxTransitNum}) {
            ViewGroup group = sortFilter.findViewById(list);
            for (int i = 0; i < group.getChildCount(); i++) {
                if (Arrays.asList(boxes).contains(((CheckBox) group.getChildAt(i)).getText().toString())) {
                    group.getChildAt(i).performClick();
                }
            }
        }
        sortFilter.findViewById(button).performClick();
        // The button must finish the sort-and-filter screen.
        assertTrue(sortFilter.isFinishing());
        // No result is passed back to results; resuming it and idling the looper are all that
        // bring the new order and filter into its list.
        results.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private FlightResultFragment page(String mode, int days) {
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day(days).getTime());
        for (Fragment page : results.get().getSupportFragmentManager().getFragments()) {
            // Pages are matched on their "mode" (depart or return) and "date" (yyyy-MM-dd)
            // arguments; with no match, the AssertionError names both.
            if (page.getArguments().getString("mode").equals(mode) && page.getArguments().getString("date").equals(date)) {
                return (FlightResultFragment) page;
            }
        }
        throw new AssertionError("no " + mode + " page for " + date);
    }

    /** The rows the list draws, in order, as "class flight numbers" (hidden rows left out). */
    private static List<String> rows(FlightResultFragment page) {
        ListView list = page.getView().findViewById(R.id.resultList);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // A row counts only if its freshly drawn view contains commonInfoLayout.
            if (list.getAdapter().getView(i, null, list).findViewById(R.id.commonInfoLayout) != null) {
                rows.add(label((FareRoute) list.getItemAtPosition(i)));
            }
        }
        return rows;
    }

    private static String label(String json) {
        return label(new Gson().fromJson(json, FareRoute.class));
    }

    private static String label(FareRoute route) {
        // For example, a two-leg business route gives "bus GA-110 GA-120".
        StringBuilder label = new StringBuilder(route.getFareClass());
        for (Flight flight : route.getFlight()) {
            label.append(' ').append(flight.getFlightNumber());
        }
        return label.toString();
    }

    /** The row's view as the list draws it on the screen. */
    private static View row(FlightResultFragment page, String row) {
        ListView list = page.getView().findViewById(R.id.resultList);
        int position = position(list, row);
        // setSelection scrolls the row into view, and the short elapse lets the list lay out
        // before the child lookup.
        list.setSelection(position);
        elapse(100);
        // Children are indexed from the first visible row, so the row's position minus that
        // position is its child index.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The row bound into a view another row had, as the list does on scrolling. */
    private static View bind(FlightResultFragment page, String row, View view) {
        ListView list = page.getView().findViewById(R.id.resultList);
        // Passing view as convertView lets the adapter reuse it; with null the adapter makes a new
        // view.
        return list.getAdapter().getView(position(list, row), view, list);
    }

    private static int position(ListView list, String row) {
        int position = 0;
        // Linear search by label with no end check, so the row must be in the list.
        while (!label((FareRoute) list.getItemAtPosition(position)).equals(row)) {
            position++;
        }
        return position;
    }

    /** Taps the row's choose button: the parameter of the fare summary, if it opened. */
    private Bundle choose(FlightResultFragment page, String row) {
        row(page, row).findViewById(R.id.chooseButton).performClick();
        // Idling lets the click's work on the main looper finish before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(results.get()).getNextStartedActivity();
        // Anything started must be the fare summary; if nothing started, null is returned.
        assertTrue(intent == null || intent.getComponent().getClassName().equals(FlightResultSummaryActivity.class.getName()));
        return intent == null ? null : intent.getBundleExtra("parameter");
    }
}
