package com.prilatec.prilatec.booking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.prilatec.prilatec.AppRun;
import com.prilatec.prilatec.R;
import com.prilatec.prilatec.activity.SplashScreenActivity;
import com.prilatec.prilatec.activity.baggage.ChooseBaggageActivity;
import com.prilatec.prilatec.activity.flight.FlightBookingActivity;
import com.prilatec.prilatec.activity.flight.FlightPassengerActivity;
import com.prilatec.prilatec.activity.flight.FlightPassengerSummary;
import com.prilatec.prilatec.activity.flight.FlightPaymentActivity;
import com.prilatec.prilatec.activity.flight.FlightResultSummaryActivity;
import com.prilatec.prilatec.activity.user.LoginActivity;
import com.prilatec.prilatec.object.FareComponent;
import com.prilatec.prilatec.object.FareRoute;
import com.prilatec.prilatec.object.Flight;
import com.prilatec.prilatec.stub.FlightApi;
import com.prilatec.prilatec.stub.Data;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * What the booking tests share: the app's start (the splash prefetch that stores the stub's
 * airlines and airports), signing in, the fare summary started the way FlightResultFragment
 * starts it for the legs a search would list, priced by the stub, and a person's taps on the
 * passenger pages, the baggage grid, dialogs and Book.
 */
abstract class Trip extends AppRun {

    /**
     * Runs the splash until its prefetch has stored the airlines and airports, as at the app's
     * start, then taps Skip so that its countdown starts nothing later.
     */
    void prefetch() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitFor("the prefetch", () -> {
            splash.findViewById(R.id.skipButton).performClick();
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        shadowOf(splash).clearNextStartedActivities();
    }

    /**
     * A leg days from today at the given time, local to each airport, with its airline's free
     * baggage, as the search lists it.
     */
    Flight leg(String carrier, String number, String from, String to, int days, String depart, String arrive) {
        String date = date(days);
        Data.Airport a = airport(from);
        Data.Airport b = airport(to);
        String baggage = null;
        for (Data.Airline airline : server.data().airlines) {
            if (number.startsWith(airline.flight_number + "-")) {
                baggage = Integer.toString(airline.domestic_baggage);
            }
        }
        return new Flight(carrier, number, date + " " + depart + ":00", a.timezone, a.city, from,
                date + " " + arrive + ":00", b.timezone, b.city, to, baggage);
    }

    static String date(int days) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + days * 86400000L));
    }

    private Data.Airport airport(String code) {
        for (Data.Airport airport : server.data().airports) {
            if (airport.iata_code.equals(code)) {
                return airport;
            }
        }
        throw new AssertionError(code);
    }

    /** The fare of the legs in one class, per age as the stub prices them. */
    FareRoute fare(String fareClass, Flight... legs) {
        Map<String, FareComponent> fare = new HashMap<>();
        for (String type : new String[]{"adult", "child", "infant"}) {
            int[] price = FlightApi.fare(server.data(), JsonParser.parseString(new Gson().toJson(legs)).getAsJsonArray(), fareClass, type);
            fare.put(type, new FareComponent(price[0] - price[1], 0, 0, 0, 0, 0, price[1], price[0]));
        }
        return new FareRoute(fareClass, fareClass + legs[0].getFlightNumber(), fare, new ArrayList<>(Arrays.asList(legs)), legs.length - 1);
    }

    /** Signs in with the demo account on the login screen. */
    static void signIn() throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.emailEditText)).setText("budi@mail.test");
        ((EditText) login.findViewById(R.id.passwordEditText)).setText("budi1234");
        login.findViewById(R.id.loginButton).performClick();
        started("the login", login);
        shadowOf(login).clearNextStartedActivities();
    }

    /** The fare summary as FlightResultFragment opens it once the last leg is chosen. */
    FlightResultSummaryActivity summary(FareRoute depart, FareRoute back, int adult, int child, int infant) {
        Bundle parameter = new Bundle();
        parameter.putString("depart_choice", new Gson().toJson(depart));
        if (back != null) {
            parameter.putString("return_choice", new Gson().toJson(back));
        }
        parameter.putString("type", back == null ? "oneway" : "roundtrip");
        parameter.putBoolean("is_international", false);
        parameter.putInt("adult", adult);
        parameter.putInt("child", child);
        parameter.putInt("infant", infant);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlightResultSummaryActivity.class).putExtra("parameter", parameter);
        return Robolectric.buildActivity(FlightResultSummaryActivity.class, intent).setup().get();
    }

    /** Waits until the summary's add-on check has answered and its content shows. */
    static void summaryLoaded(Activity summary) throws InterruptedException {
        waitFor("the add-on check", () -> summary.findViewById(R.id.allContainer).getVisibility() == View.VISIBLE
                || summary.findViewById(R.id.errorContainer).getVisibility() == View.VISIBLE);
    }

    /** The form of passenger page i (adults, then children, then infants). */
    static View page(FlightPassengerActivity passengers, int i) {
        Fragment fragment = passengers.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + i);
        return fragment.getView();
    }

    /** Types the name on page i and taps its next button. */
    static void fill(FlightPassengerActivity passengers, int i, String name) {
        View page = page(passengers, i);
        ((EditText) page.findViewById(R.id.nameEditText)).setText(name);
        page.findViewById(R.id.nextButton).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static void choose(View page, int spinner, int position) {
        ((Spinner) page.findViewById(spinner)).setSelection(position);
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static String error(View field) {
        CharSequence error = ((TextView) field).getError();
        return error == null ? null : error.toString();
    }

    /** Waits for a dialog to show, taps its OK and gives its message. */
    static String dialogOk() throws InterruptedException {
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        String message = text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_info_text));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_info_ok).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        return message;
    }

    /** Taps option i of a baggage grid. */
    static void tap(RecyclerView grid, int i) {
        View option = grid.findViewHolderForAdapterPosition(i).itemView;
        float x = option.getLeft() + option.getWidth() / 2f;
        float y = option.getTop() + option.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Opens the baggage screen from the passenger summary, checks that the row of the list (the
     * departure's or the return's) shows the airline's logo, taps option i of its grid and goes
     * back to the summary with the choice.
     */
    static FlightPassengerSummary chooseBaggage(FlightPassengerSummary review, int list, int row, int logo, int i) throws InterruptedException {
        review.findViewById(R.id.buttonBaggage).performClick();
        ChooseBaggageActivity baggage = follow(review, ChooseBaggageActivity.class);
        RecyclerView rows = baggage.findViewById(list);
        waitFor("the baggage options", () -> {
            elapse(100);
            rows.scrollToPosition(row);
            return rows.findViewHolderForAdapterPosition(row) != null
                    && grid(rows, row).findViewHolderForAdapterPosition(i) != null;
        });
        ImageView airline = rows.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.imageViewAirline);
        assertEquals(logo, shadowOf(airline.getDrawable()).getCreatedFromResId());
        tap(grid(rows, row), i);
        baggage.findViewById(R.id.buttonBaggage).performClick();
        return follow(baggage, FlightPassengerSummary.class);
    }

    static RecyclerView grid(RecyclerView rows, int row) {
        return rows.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.departBaggage0);
    }

    /** Books from the passenger summary and follows the booking into the payment choice. */
    static FlightPaymentActivity book(FlightPassengerSummary review) throws InterruptedException {
        review.findViewById(R.id.buttonBooking).performClick();
        FlightBookingActivity booking = follow(review, FlightBookingActivity.class);
        started("the booking", booking);
        return follow(booking, FlightPaymentActivity.class);
    }

    /** The one booking the stub has made. */
    Data.Booking made() {
        synchronized (server.data()) {
            return server.data().bookings.values().iterator().next();
        }
    }

    /** Runs the looper until from has started an activity. */
    static void started(String what, Activity from) throws InterruptedException {
        waitFor(what, () -> shadowOf(from).peekNextStartedActivity() != null);
    }
}
