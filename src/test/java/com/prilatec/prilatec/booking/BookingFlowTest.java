/*
 * Drives the booking screens end to end under Robolectric against the stub server, the way a
 * person would tap through them. Each test runs the splash prefetch, builds fares with the stub's
 * own pricing, opens the fare summary, and reaches each later screen with follow from the one
 * before it. The tests then check the views, the stub's stored booking (through made) and the
 * app's local reservation, contact and baggage models. The stub can be stopped, restarted or given
 * a custom endpoint answer to reach the error paths.
 */
package com.prilatec.prilatec.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonParser;
import com.prilatec.prilatec.R;
import com.prilatec.prilatec.activity.baggage.ChooseBaggageActivity;
import com.prilatec.prilatec.activity.baggage.component.PassengerBaggageAdapter;
import com.prilatec.prilatec.activity.baggage.component.model.BaggagesCurrentModels;
import com.prilatec.prilatec.activity.flight.FlightBookingActivity;
import com.prilatec.prilatec.activity.flight.FlightPassengerActivity;
import com.prilatec.prilatec.activity.flight.FlightPassengerContactActivity;
import com.prilatec.prilatec.activity.flight.FlightPassengerSummary;
import com.prilatec.prilatec.activity.flight.FlightPaymentActivity;
import com.prilatec.prilatec.activity.flight.FlightResultSummaryActivity;
import com.prilatec.prilatec.activity.flight.FlightSearchActivity;
import com.prilatec.prilatec.model.ContactModel;
import com.prilatec.prilatec.model.ReservationModel;
import com.prilatec.prilatec.object.FareRoute;
import com.prilatec.prilatec.stub.BookingApi;
import com.prilatec.prilatec.stub.Data;
import com.prilatec.prilatec.stub.StubServer;
import com.prilatec.prilatec.util.Utils;
import com.google.gson.JsonObject;
import com.hbb20.CountryCodePicker;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The booking flow, from the fare summary to the payment choice, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class BookingFlowTest extends Trip {

    /**
     * The fare summary of a return trip with a change each way: its add-on check fails while the
     * server is away, and Retry asks again.
     */
    @Test
    public void summaryShowsTheTripAndRetriesTheAddOnCheck() throws Exception {
        // The prefetch has to run before any screen opens, so that the app already holds the
        // stub's airlines and airports.
        prefetch();
        // The departure changes planes in CGK, arriving there at 16:15 and leaving at 18:05; these
        // times give the transit checked below.
        FareRoute depart = fare("pro", leg("AIR", "QZ-241", "KNO", "CGK", 20, "14:00", "16:15"),
                leg("AIR", "QZ-232", "CGK", "DPS", 20, "18:05", "20:45"));
        FareRoute back = fare("eco", leg("LIO", "JT-161", "DPS", "CGK", 23, "08:45", "09:25"),
                leg("LIO", "JT-170", "CGK", "KNO", 23, "11:20", "13:35"));
        // The port is kept so that the restarted stub answers at the same address the app was
        // already using.
        int port = server.port();
        // With the stub stopped before the summary opens, the summary's add-on check fails, so the
        // error container shows instead of the content.
        server.stop();
        FlightResultSummaryActivity summary = summary(depart, back, 1, 1, 0);
        summaryLoaded(summary);
        assertEquals(View.VISIBLE, summary.findViewById(R.id.errorContainer).getVisibility());

        // The test replaces the shared server field so that later helpers read the restarted
        // stub's data.
        server = StubServer.start(port);
        summary.findViewById(R.id.retryButton).performClick();
        // The content container becoming visible is the sign that the retried check succeeded.
        waitFor("the add-on check again", () -> summary.findViewById(R.id.allContainer).getVisibility() == View.VISIBLE);
        assertEquals("Jakarta", text(summary.findViewById(R.id.depart_transitPoint1TextView)));
        // 16:15 to 18:05 at the same airport gives 1 h 50 m.
        assertEquals("Transit 1h 50m", text(summary.findViewById(R.id.depart_transitDuration1TextView)));
        assertEquals(View.VISIBLE, summary.findViewById(R.id.departNonRefundableTextView).getVisibility());
        // The departure's airline gives no free baggage: its first leg says so, with the icon.
        assertEquals("Baggage 0 kg", text(summary.findViewById(R.id.baggage0)));
        assertEquals(View.VISIBLE, summary.findViewById(R.id.baggageImg0).getVisibility());
        // The return's second leg shows its own airline's allowance.
        assertEquals("Baggage 20 kg", text(summary.findViewById(R.id.returnBagasi1)));
        assertEquals(View.VISIBLE, summary.findViewById(R.id.returnBagasi1).getVisibility());
        // The discount shown is the departure's alone, for 1 adult, 1 child and no infant.
        assertEquals(Utils.numberFormatCurrency(depart.getTotalDiscount(1, 1, 0)), text(summary.findViewById(R.id.discountFareTextView)));
        // The expected total adds both routes, each priced for the same passenger counts.
        int total = depart.getTotalPrice(1, 1, 0) + back.getTotalPrice(1, 1, 0);
        // The shown price is split over two views; joining them with a dot has to give the whole
        // formatted total.
        assertEquals(Utils.numberFormat(total),
                text(summary.findViewById(R.id.textViewPrice1)) + "." + text(summary.findViewById(R.id.textViewPrice2)));
    }

    /**
     * A guest, who is not signed in, books one way for 1 adult, 1 child and 1 infant, buying
     * baggage for the adult.
     */
    @Test
    public void guestBooksOneWayWithBaggageForTheAdult() throws Exception {
        prefetch();
        FareRoute depart = fare("eco", leg("CIT", "QG-260", "HLP", "DPS", 30, "06:50", "09:30"));
        // Passing a null return makes summary() mark the trip one way.
        FlightResultSummaryActivity summary = summary(depart, null, 1, 1, 1);
        summaryLoaded(summary);
        summary.findViewById(R.id.buttonBooking).performClick();

        FlightPassengerContactActivity contact = follow(summary, FlightPassengerContactActivity.class);
        // Tapping this layout picks the contact's title, which the review later shows as "Mrs.".
        contact.findViewById(R.id.mrsLayout).performClick();
        ((EditText) contact.findViewById(R.id.nameEditText)).setText("Dewi  lestari");
        ((EditText) contact.findViewById(R.id.phoneEditText)).setText("81234567001");
        ((EditText) contact.findViewById(R.id.emailEditText)).setText("Dewi@mail.test");
        // The name has a double space and a lowercase surname, and the phone has no leading zero.
        // The stored contact below shows both normalised: it is found as "Dewi Lestari" with phone
        // "081234567001".
        contact.findViewById(R.id.nextButton).performClick();
        started("the name check", contact);
        assertEquals("081234567001", new ContactModel(contact).getContactByName("Dewi Lestari").getPhone());

        // The passenger pages are in adult, child, infant order, so pages 0, 1 and 2 are one of
        // each here.
        FlightPassengerActivity passengers = follow(contact, FlightPassengerActivity.class);
        fill(passengers, 0, "Dewi Lestari");
        fill(passengers, 1, "Bayu Pratama");
        fill(passengers, 2, "Sari Pratama");
        started("the passenger name check", passengers);

        // Row 0 of the departure list is the adult; option 3 of its grid is the 20 kg choice that
        // the expected total prices.
        FlightPassengerSummary review = chooseBaggage(follow(passengers, FlightPassengerSummary.class),
                R.id.recycler_view, 0, R.drawable.ic_air_qg, 3);
        int total = depart.getTotalPrice(1, 1, 1) + 20 * BookingApi.BAGGAGE_PRICE_PER_KG;
        assertEquals("Mrs. Dewi Lestari", text(review.findViewById(R.id.contactNameTextView)));
        // The passenger layout holds one heading plus one row for each of the three passengers.
        assertEquals("its heading and a row per passenger", 1 + 3, ((ViewGroup) review.findViewById(R.id.passengerLayout)).getChildCount());
        // This is the add-on fare for the adult's 20 kg.
        assertEquals("Rp 280.000", text(review.findViewById(R.id.addonFareTextView)));
        assertEquals(Utils.numberFormat(total),
                text(review.findViewById(R.id.textViewPrice1)) + "." + text(review.findViewById(R.id.textViewPrice2)));
        // The terms panel opens and closes again before Book, which shows that it does not block
        // booking.
        review.findViewById(R.id.termPolicyApprovalLayout).performClick();
        assertEquals(View.VISIBLE, review.findViewById(R.id.termPolicyLayout).getVisibility());
        review.findViewById(R.id.closeTermPolicyButton).performClick();
        FlightPaymentActivity payment = book(review);

        // made() reads the stub's only booking, which this test has just created.
        Data.Booking made = made();
        // A guest booking has no owner yet.
        assertNull(made.owner);
        // The stub's stored total and the app's local reservation must both equal the fare plus
        // the baggage.
        assertEquals(total, made.reservation.get("total_fare").getAsInt());
        assertEquals(total, new ReservationModel(payment).getReservation(made.reservationId).getTotalFare());
        assertEquals(3, new ReservationModel(payment).getReservation(made.reservationId).getPassengers().size());
        // The local baggage model records the same baggage cost for this reservation.
        assertEquals(20 * BookingApi.BAGGAGE_PRICE_PER_KG, new BaggagesCurrentModels(payment).getBaggagesTotal(made.reservationId));
        assertEquals(4, ((RecyclerView) payment.findViewById(R.id.bankRecyclerView)).getAdapter().getItemCount());

        // Signing in afterwards hands the booking to the account and keeps its ticket's name.
        signIn();
        assertEquals("budi@mail.test", made.owner);
        // The reservation's slug is "pri" followed by its id.
        assertEquals("pri" + made.reservationId, new ReservationModel(payment).getReservation(made.reservationId).getSlug());
    }

    /**
     * A signed-in user skips the contact screen: the summary leads straight to the passenger
     * pages, and the contact comes from the account.
     */
    @Test
    public void signedInUserBooksAReturnTripWithBaggageForTheChild() throws Exception {
        prefetch();
        signIn();
        // Both flights sell baggage: the return's options show whatever the departure's are.
        FareRoute depart = fare("eco", leg("CIT", "QG-260", "HLP", "DPS", 30, "06:50", "09:30"));
        FareRoute back = fare("eco", leg("AIR", "QZ-231", "DPS", "CGK", 34, "11:35", "12:15"));
        // 2 adults, 1 child and 1 infant give pages 0 and 1 for the adults, 2 for the child and 3
        // for the infant.
        FlightResultSummaryActivity summary = summary(depart, back, 2, 1, 1);
        summaryLoaded(summary);
        summary.findViewById(R.id.buttonBooking).performClick();

        FlightPassengerActivity passengers = follow(summary, FlightPassengerActivity.class);
        fill(passengers, 0, "Budi Santoso");
        fill(passengers, 1, "Siti Rahayu");
        fill(passengers, 2, "Adi Santoso");
        fill(passengers, 3, "Ayu Santoso");
        started("the passenger name check", passengers);

        // Row 2 of the return list is the child; option 1 of its grid is the 10 kg the total below
        // expects, shown as "Rp 140.000".
        FlightPassengerSummary review = chooseBaggage(follow(passengers, FlightPassengerSummary.class),
                R.id.returnRecycleview, 2, R.drawable.ic_air_air, 1);
        assertEquals("Mr. Budi Santoso", text(review.findViewById(R.id.contactNameTextView)));
        // No free baggage on the return: its icon stays hidden while the departure's are shown.
        assertEquals(View.GONE, review.findViewById(R.id.returnBagasiImg0).getVisibility());
        assertEquals("Rp 140.000", text(review.findViewById(R.id.addonFareTextView)));
        FlightPaymentActivity payment = book(review);

        Data.Booking made = made();
        assertEquals("budi@mail.test", made.owner);
        // The expected total is both routes plus the child's 10 kg on the return only.
        int total = depart.getTotalPrice(2, 1, 1) + back.getTotalPrice(2, 1, 1) + 10 * BookingApi.BAGGAGE_PRICE_PER_KG;
        assertEquals(total, made.reservation.get("total_fare").getAsInt());
        assertEquals(total, new ReservationModel(payment).getReservation(made.reservationId).getTotalFare());
        assertEquals(4, new ReservationModel(payment).getReservation(made.reservationId).getPassengers().size());
        // Exactly one baggage choice is recorded against the return ("back") for the reservation.
        assertEquals(1, new BaggagesCurrentModels(payment).getBaggageCount(made.reservationId, "back"));
    }

    /**
     * The baggage screen of a return trip whose departure's second leg sells fewer options than its
     * first: every option is listed, a row bound again for another passenger writes a choice to
     * that passenger alone, and a return choice keeps the return's weight.
     */
    @Test
    public void baggageChoicesGoToTheirOwnPassengerAndFlight() throws Exception {
        prefetch();
        // The departure has two legs, the first with three options and the second with two, and
        // the return has one leg with two options. The grids must therefore list every option of
        // the longer leg.
        server.endpoint("getaddons", call -> JsonParser.parseString("{baggage: {go: [{details: [{id: a5, weight: 5, price: 70000},"
                + " {id: a10, weight: 10, price: 140000}, {id: a15, weight: 15, price: 210000}]},"
                + " {details: [{id: b5, weight: 5, price: 70000}, {id: b10, weight: 10, price: 140000}]}],"
                + " back: [{details: [{id: c20, weight: 20, price: 280000}, {id: c30, weight: 30, price: 420000}]}]}}").getAsJsonObject());
        // One adult and one child, so each list has two rows: row 0 for the adult and row 1 for
        // the child.
        FlightResultSummaryActivity summary = summary(fare("pro", leg("AIR", "QZ-241", "KNO", "CGK", 20, "14:00", "16:15"),
                leg("AIR", "QZ-232", "CGK", "DPS", 20, "18:05", "20:45")), fare("eco", leg("AIR", "QZ-231", "DPS", "CGK", 23, "11:35", "12:15")), 1, 1, 0);
        summaryLoaded(summary);
        // The baggage screen is opened directly, with the passengers as JSON objects keyed by
        // index, which skips the passenger pages.
        Intent intent = new Intent(summary, ChooseBaggageActivity.class).putExtra("parameter", summary.getIntent().getBundleExtra("parameter"))
                .putExtra("adult_passenger", "{\"0\": {\"name\": \"Budi Santoso\", \"type\": \"adult\"}}")
                .putExtra("child_passenger", "{\"0\": {\"name\": \"Adi Santoso\", \"type\": \"child\"}}");
        ChooseBaggageActivity baggage = Robolectric.buildActivity(ChooseBaggageActivity.class, intent).setup().get();
        RecyclerView rows = baggage.findViewById(R.id.recycler_view);
        RecyclerView back = baggage.findViewById(R.id.returnRecycleview);
        waitFor("the rows", () -> rows.findViewHolderForAdapterPosition(0) != null && back.findViewHolderForAdapterPosition(0) != null);
        // The adult's row, bound again for the child, as scrolling does.
        ((PassengerBaggageAdapter) rows.getAdapter()).onBindViewHolder((PassengerBaggageAdapter.MahasiswaViewHolder) rows.findViewHolderForAdapterPosition(0), 1);
        // Each poll advances the clock by 100 ms, letting the nested grids lay out before their
        // holders are looked up.
        waitFor("the baggage options", () -> {
            elapse(100);
            return grid(rows, 0).findViewHolderForAdapterPosition(2) != null && grid(back, 0).findViewHolderForAdapterPosition(1) != null;
        });
        // Option 2 of the rebound row is the 15 kg departure choice, which must land on the child
        // (index 0 of child_baggage) and not on the adult.
        tap(grid(rows, 0), 2);
        // The return list was not rebound, so its row 0 is still the adult. Option 1 there is the
        // 30 kg return choice.
        tap(grid(back, 0), 1);
        JSONObject adult = new JSONObject(baggage.getAdult_baggage()).getJSONObject("0");
        assertEquals("15", new JSONObject(baggage.getChild_baggage()).getJSONObject("0").getString("departWeight"));
        // The adult must get no departure weight, because the departure tap went to the child.
        assertFalse(adult.has("departWeight"));
        assertEquals("30", adult.getString("returnWeight"));
    }

    /** A round trip whose departure sells no baggage, after an earlier trip whose departure did. */
    @Test
    public void aReturnOnlyBaggageOfferListsTheReturnsOptions() throws Exception {
        prefetch();
        // The shared preference flag is set as an earlier trip would have left it, so the screen
        // must not rely on it when this departure sells nothing.
        RuntimeEnvironment.getApplication().getSharedPreferences("prilatec-key", Context.MODE_PRIVATE).edit()
                .putBoolean("BaggageDepartCount", true).apply();
        // The departure lists no baggage at all, and the return has one 20 kg option.
        server.endpoint("getaddons", call -> JsonParser.parseString(
                "{baggage: {go: [], back: [{details: [{id: c20, weight: 20, price: 280000}]}]}}").getAsJsonObject());
        // Only one adult, so the child list passed below is the empty object.
        FlightResultSummaryActivity summary = summary(fare("eco", leg("AIR", "QZ-232", "CGK", "DPS", 20, "18:05", "20:45")),
                fare("eco", leg("AIR", "QZ-231", "DPS", "CGK", 23, "11:35", "12:15")), 1, 0, 0);
        summaryLoaded(summary);
        Intent intent = new Intent(summary, ChooseBaggageActivity.class).putExtra("parameter", summary.getIntent().getBundleExtra("parameter"))
                .putExtra("adult_passenger", "{\"0\": {\"name\": \"Budi Santoso\", \"type\": \"adult\"}}").putExtra("child_passenger", "{}");
        ChooseBaggageActivity baggage = Robolectric.buildActivity(ChooseBaggageActivity.class, intent).setup().get();
        RecyclerView back = baggage.findViewById(R.id.returnRecycleview);
        waitFor("the return's options", () -> {
            elapse(100);
            return back.findViewHolderForAdapterPosition(0) != null && grid(back, 0).findViewHolderForAdapterPosition(0) != null;
        });
        tap(grid(back, 0), 0);
        // Tapping the return's only option stores 20 kg as the adult's return weight.
        assertEquals("20", new JSONObject(baggage.getAdult_baggage()).getJSONObject("0").getString("returnWeight"));
    }

    /**
     * An empty field and a refused name on the contact and passenger screens, two infants on one
     * adult, and a booking the airline refuses (the flight has left), whose OK goes back to the
     * search with the date filled in.
     */
    @Test
    public void formsShowTheirErrorsAndARefusedBookingGoesBackToTheSearch() throws Exception {
        prefetch();
        // The leg left a day ago, so the stub refuses to book it.
        FareRoute gone = fare("eco", leg("LIO", "JT-160", "CGK", "DPS", -1, "05:30", "08:10"));
        // 2 adults and 2 infants, with no child, so pages 0 and 1 are adults and pages 2 and 3 are
        // infants.
        FlightResultSummaryActivity summary = summary(gone, null, 2, 0, 2);
        summaryLoaded(summary);
        summary.findViewById(R.id.buttonBooking).performClick();

        FlightPassengerContactActivity contact = follow(summary, FlightPassengerContactActivity.class);
        EditText name = contact.findViewById(R.id.nameEditText);
        // Next with an empty name marks the name field with the empty-field error.
        contact.findViewById(R.id.nextButton).performClick();
        assertEquals(contact.getString(R.string.passenger_empty_validation), error(name));
        ((EditText) contact.findViewById(R.id.phoneEditText)).setText("81234567002");
        ((EditText) contact.findViewById(R.id.emailEditText)).setText("rudi@mail.test");
        name.setText("Mr Rudi");
        contact.findViewById(R.id.nextButton).performClick();
        // The refusal of "Mr Rudi" arrives asynchronously, so the test waits for the field's error
        // to change.
        waitFor("the name check", () -> contact.getString(R.string.name_not_allowed).equals(error(name)));
        name.setText("Rudi Hartono");
        contact.findViewById(R.id.nextButton).performClick();
        started("the name check", contact);

        FlightPassengerActivity passengers = follow(contact, FlightPassengerActivity.class);
        View first = page(passengers, 0);
        // A name alone is not enough: the empty ID card number is flagged, and the pager stays on
        // page 0.
        fill(passengers, 0, "Rudi Hartono");
        assertEquals(contact.getString(R.string.passenger_empty_validation), error(first.findViewById(R.id.idCardNumEditText)));
        assertEquals(0, ((ViewPager) passengers.findViewById(R.id.container)).getCurrentItem());
        ((EditText) first.findViewById(R.id.idCardNumEditText)).setText("3171010101800001");
        fill(passengers, 0, "Rudi Hartono");
        ((EditText) page(passengers, 1).findViewById(R.id.idCardNumEditText)).setText("3171014101850002");
        fill(passengers, 1, "Rina Hartono");
        // Page 2 is the first infant, left on its default adult.
        fill(passengers, 2, "Bima Hartono");
        // Putting the second infant on the same adult as the first raises the association toast.
        choose(page(passengers, 3), R.id.spinnerAssoc, 0);
        fill(passengers, 3, "Mr Kecil");
        assertEquals(contact.getString(R.string.passenger_adult_assoc_validation), ShadowToast.getTextOfLatestToast());
        choose(page(passengers, 3), R.id.spinnerAssoc, 1);
        // Once the second infant is on the other adult, "Mr Kecil" is refused in a dialog that
        // names the passenger as infant 2.
        fill(passengers, 3, "Mr Kecil");
        assertEquals(passengers.getString(R.string.infant) + " 2", dialogOk());
        fill(passengers, 3, "Kecil Hartono");
        started("the passenger name check", passengers);

        FlightPassengerSummary review = follow(passengers, FlightPassengerSummary.class);
        review.findViewById(R.id.buttonBooking).performClick();
        // The stub's refusal for the departed flight shows entry 3 of the error-code array in a
        // dialog.
        FlightBookingActivity booking = follow(review, FlightBookingActivity.class);
        assertEquals(booking.getResources().getStringArray(R.array.error_code)[3], dialogOk());
        // The dialog's OK starts the flight search, carrying the refused leg's date as its
        // departure.
        Intent search = shadowOf(booking).getNextStartedActivity();
        assertEquals(FlightSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(date(-1), search.getStringExtra("depart"));
    }

    /**
     * A saved contact picked from the name's suggestions, given a phone abroad, and a booked
     * answer without its reservation, which ends in the communication error.
     */
    @Test
    public void aPickedContactKeepsItsTitleAndABrokenBookedAnswerEndsInAnError() throws Exception {
        prefetch();
        FlightResultSummaryActivity summary = summary(fare("eco", leg("CIT", "QG-260", "HLP", "DPS", 30, "06:50", "09:30")), null, 1, 0, 0);
        summaryLoaded(summary);
        // The saved contact is inserted before the contact screen opens, so that it appears among
        // the name's suggestions.
        new ContactModel(summary).insert("Mrs", "Dewi Lestari", "081234567001", "dewi@mail.test");
        summary.findViewById(R.id.buttonBooking).performClick();

        FlightPassengerContactActivity contact = follow(summary, FlightPassengerContactActivity.class);
        AutoCompleteTextView name = contact.findViewById(R.id.nameEditText);
        name.setText("Dewi Lestari");
        // Calling the listener with position 0 stands for picking the first suggestion; this is
        // what carries the saved title "Mrs" into the form.
        name.getOnItemClickListener().onItemClick(null, null, 0, 0);
        ((CountryCodePicker) contact.findViewById(R.id.ccp)).setCountryForNameCode("SG");
        ((EditText) contact.findViewById(R.id.phoneEditText)).setText("81620000");
        // The country picker has been switched away from the home country before Next, so the
        // phone is stored with the picker's code in front of the typed digits rather than a
        // leading zero.
        contact.findViewById(R.id.nextButton).performClick();
        started("the name check", contact);
        assertEquals("Mrs", new ContactModel(contact).getContactByName("Dewi Lestari").getTitle());
        assertEquals("6581620000", new ContactModel(contact).getContactByName("Dewi Lestari").getPhone());

        FlightPassengerActivity passengers = follow(contact, FlightPassengerActivity.class);
        fill(passengers, 0, "Dewi Lestari");
        started("the passenger name check", passengers);
        FlightPassengerSummary review = follow(passengers, FlightPassengerSummary.class);
        // The booked answer is replaced with an empty JSON object, so the booking screen receives
        // no reservation in it.
        server.endpoint("booked_1", call -> new JsonObject());
        review.findViewById(R.id.buttonBooking).performClick();
        FlightBookingActivity booking = follow(review, FlightBookingActivity.class);
        // An answer without a reservation ends in the data communication error, and OK again opens
        // the search.
        assertEquals(booking.getString(R.string.error_data_communication), dialogOk());
        assertEquals(FlightSearchActivity.class.getName(), shadowOf(booking).getNextStartedActivity().getComponent().getClassName());
    }
}
