package com.prilatec.prilatec.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilatec.prilatec.R;
import com.prilatec.prilatec.activity.baggage.ChooseBaggageActivity;
import com.prilatec.prilatec.activity.flight.FlightBookingActivity;
import com.prilatec.prilatec.activity.flight.FlightPassengerActivity;
import com.prilatec.prilatec.activity.flight.FlightPassengerContactActivity;
import com.prilatec.prilatec.activity.flight.FlightPassengerSummary;
import com.prilatec.prilatec.activity.flight.FlightPaymentActivity;
import com.prilatec.prilatec.activity.flight.FlightResultSummaryActivity;
import com.prilatec.prilatec.model.ReservationModel;
import com.prilatec.prilatec.object.FareRoute;
import com.prilatec.prilatec.object.Reservation;
import com.prilatec.prilatec.stub.Data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The booking jobs, from the fare summary to the payment choice, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class BookingFlowTest extends Trip {

    @Test
    public void guestBooksOneWayWithBaggageForTheAdult() throws Exception {
        prefetch();
        FareRoute depart = fare("eco", leg("CIT", "QG-260", "HLP", "DPS", 30, "06:50", "09:30"));
        FlightResultSummaryActivity summary = summary(depart, null, 1, 1, 1);
        summaryLoaded(summary);
        summary.findViewById(R.id.buttonBooking).performClick();

        FlightPassengerContactActivity contact = follow(summary, FlightPassengerContactActivity.class);
        contact.findViewById(R.id.mrsLayout).performClick();
        ((EditText) contact.findViewById(R.id.nameEditText)).setText("Dewi Lestari");
        ((EditText) contact.findViewById(R.id.phoneEditText)).setText("81234567001");
        ((EditText) contact.findViewById(R.id.emailEditText)).setText("dewi@mail.test");
        contact.findViewById(R.id.nextButton).performClick();
        started("the name check", contact);

        FlightPassengerActivity passengers = follow(contact, FlightPassengerActivity.class);
        fill(passengers, 0, "Dewi Lestari");
        fill(passengers, 1, "Bayu Pratama");
        fill(passengers, 2, "Sari Pratama");
        started("the passenger name check", passengers);

        FlightPassengerSummary review = follow(passengers, FlightPassengerSummary.class);
        assertEquals(View.VISIBLE, review.findViewById(R.id.buttonBaggage).getVisibility());
        review.findViewById(R.id.buttonBaggage).performClick();

        ChooseBaggageActivity baggage = follow(review, ChooseBaggageActivity.class);
        RecyclerView rows = baggage.findViewById(R.id.recycler_view);
        waitFor("the baggage rows", () -> {
            elapse(100);
            return rows.findViewHolderForAdapterPosition(0) != null;
        });
        RecyclerView adultGrid = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.departBaggage0);
        tap(adultGrid, 3);
        baggage.findViewById(R.id.buttonBaggage).performClick();

        review = follow(baggage, FlightPassengerSummary.class);
        log("addon " + ((TextView) review.findViewById(R.id.addonFareTextView)).getText());
        review.findViewById(R.id.buttonBooking).performClick();

        FlightBookingActivity booking = follow(review, FlightBookingActivity.class);
        started("the booking", booking);
        FlightPaymentActivity payment = follow(booking, FlightPaymentActivity.class);

        Data.Booking made;
        synchronized (server.data()) {
            made = server.data().bookings.values().iterator().next();
        }
        assertNull(made.owner);
        Reservation stored = new ReservationModel(payment).getReservation(made.reservationId);
        int fares = depart.getTotalPrice(1, 1, 1);
        assertEquals(fares + 20 * 14000, made.reservation.get("total_fare").getAsInt());
        assertEquals(fares + 20 * 14000, stored.getTotalFare());
        assertEquals(3, stored.getPassengers().size());
        assertEquals(4, ((RecyclerView) payment.findViewById(R.id.bankRecyclerView)).getAdapter().getItemCount());
    }
}
