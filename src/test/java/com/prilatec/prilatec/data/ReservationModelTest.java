/*
 * Stores reservations with their passengers and fares in ReservationModel and reads them back. The
 * reservations are parsed by Gson from server-style JSON, in which single quotes are swapped for
 * double ones. reservation() builds a one-way or round-trip reservation, and leg() supplies each
 * flight with fixed times and zones. The tests check four things: the stored data round-trips, a
 * server update keeps the payment chosen on the device, bookings and issued tickets are listed
 * apart, and guest reservations pass to the logged-in user.
 */
package com.prilatec.prilatec.data;

import static org.junit.Assert.*;

import com.google.gson.Gson;
import com.prilatec.prilatec.helper.SessionManager;
import com.prilatec.prilatec.model.*;
import com.prilatec.prilatec.object.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.*;

/** Reservations with their passengers and fares, as the booking, payment and ticket screens keep them. */
@RunWith(RobolectricTestRunner.class)
public class ReservationModelTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own model.
     */
    private final ReservationModel model = new ReservationModel(RuntimeEnvironment.getApplication());
    private final Gson gson = new Gson();

    /** What the server sends; single quotes stand for double ones. */
    private <T> T parse(String json, Class<T> type) {
        return gson.fromJson(json.replace('\'', '"'), type);
    }

    private Reservation reservation(int id, String status, String departDate, String returnDate, String extra) {
        // is_return is true exactly when a return date is given, and only then is return_flight
        // added. extra is appended verbatim, so it must start with a comma.
        return parse("{'reservation_id':" + id + ",'status1':'" + status + "','is_return':" + (returnDate != null) + ",'depart_date':'" + departDate
                + "','return_date':" + (returnDate == null ? "null" : "'" + returnDate + "','return_flight':[" + leg(returnDate) + "]")
                + ",'depart_flight':[" + leg(departDate) + "],'total_fare':1500000,'time_limit':'2099-01-01 10:00:00'" + extra + "}", Reservation.class);
    }

    private static String leg(String date) {
        // A leg departs at 07:00 in zone 7 and arrives at 10:15 in zone 8. In UTC that is 00:00 to
        // 02:15, so the flight lasts 2h 15m.
        return "{'airline_code':'GAR','flight_num':'GA-404','depart_datetime':'" + date + " 07:00:00','depart_timezone':7,"
                + "'depart_port':'CGK','arrive_datetime':'" + date + " 10:15:00','arrive_timezone':8,'arrive_port':'DPS'}";
    }

    @Test
    public void reservationComesBackWithItsFlightsPassengersAndFares() {
        model.insertReservationObject(reservation(41, "booked", "2099-03-05", null, ""));
        // Passenger 7 is inserted before passenger 6 and comes back first, and a missing
        // print_birth_date reads back as false.
        model.insertPassengerObject(parse("{'passenger_id':7,'reservation_id':41,'name':'Ani Wijaya'}", Passenger.class));
        model.insertPassengerObject(parse("{'passenger_id':6,'reservation_id':41,'name':'Budi Santoso',"
                + "'departBaggage':'20','departPrice':150000,'print_birth_date':true}", Passenger.class));
        model.insertFareObject(parse("{'fare_id':9,'reservation_id':41}", Fare.class));
        assertTrue(model.getReservationExists(41));
        assertFalse(model.getReservationExists(42));

        Reservation stored = model.getReservation(41);
        assertEquals("booked false 1500000", stored.getStatus1() + " " + stored.isReturn() + " " + stored.getTotalFare());
        assertEquals("2h 15m", stored.getDepartFlightArray()[0].getDurationTime());
        List<Passenger> passengers = stored.getPassengers();
        assertEquals(2, passengers.size());
        assertEquals("Ani Wijaya false", passengers.get(0).getName() + " " + passengers.get(0).isPrintBirthDate());
        assertEquals("20 150000 true", passengers.get(1).getDepartBaggage() + " " + passengers.get(1).getDepartPrice() + " " + passengers.get(1).isPrintBirthDate());

        model.updatePassengerObject(parse("{'passenger_id':7,'reservation_id':41,'name':'Ani Santoso'}", Passenger.class));
        assertEquals("Ani Santoso", model.getReservation(41).getPassengers().get(0).getName());

        assertTrue(model.getPassengerExists(6) && model.getFareExists(9));
        // Both deletes take the reservation id, not the passenger or fare id.
        model.deletePassenger(41);
        model.deleteFare(41);
        assertFalse(model.getPassengerExists(6) || model.getFareExists(9));
        assertTrue(model.getReservation(41).getPassengers().isEmpty());
    }

    @Test
    public void serverUpdatesKeepTheChosenPayment() {
        model.insertReservationObject(reservation(51, "booked", "2099-03-05", null, ""));
        // The bank is chosen on the device: id, name, amount, discount, fee, unique code and
        // account.
        model.setReservationBank(51, 3, "BCA", 1500123, -5000, 2000, 123, "8808123");
        // The promo replaces the amount with 1490123.
        model.setReservationPromo(51, 10000, "HEMAT", 1490123);
        model.updateReservationTimeLimit(51, "2099-01-01 11:00:00");
        // In the server's update, only the booking code and the time limit differ. The check below
        // keeps every locally chosen payment field, while the time limit returns to the server's
        // 10:00 instead of the 11:00 set on the device.
        model.updateReservationObject(reservation(51, "booked", "2099-03-05", null, ",'booking_code1':'ABC123'"));

        Reservation r = model.getReservation(51);
        assertEquals("ABC123 3 BCA N 1490123 -5000 123 HEMAT 8808123 2099-01-01 10:00:00", r.getBookingCode1() + " " + r.getBankID() + " "
                + r.getBank() + " " + r.getIsConfirmed() + " " + r.getAmount() + " " + r.getBankDiscount() + " " + r.getUniqueCode() + " "
                + r.getPromoCode() + " " + r.getPaidFrom() + " " + r.getTimeLimit());
        // Only the bank id changes.
        model.setReservationBankID(51, 4);
        assertEquals(4, model.getReservation(51).getBankID());
    }

    @Test
    public void bookingsAndIssuedTicketsAreListedApart() {
        model.insertReservationObject(reservation(1, "booked", "2099-03-05", null, ""));
        model.insertReservationObject(reservation(2, "issued", "2020-01-10", null, ""));
        // Reservation 3 is booked outbound, but its status2 is issued and its return lies ahead.
        model.insertReservationObject(reservation(3, "booked", "2020-01-20", "2099-02-01", ",'status2':'issued'"));
        model.insertReservationObject(reservation(4, "issued", "2099-01-15", null, ""));

        // Every reservation is in the booking list, highest id first.
        assertEquals(Arrays.asList(4, 3, 2, 1), ids(model.getReservationBooking()));
        // Issued reservations with a future flight, including 3 through its return leg, are in the
        // true list; 2, issued with only a past flight, is in the false list.
        assertEquals(Arrays.asList(3, 4), ids(model.getReservationIssued(true)));
        assertEquals(Arrays.asList(2), ids(model.getReservationIssued(false)));
        Reservation roundTrip = model.getReservationIssued(true).get(0);
        assertEquals("2099-02-01", roundTrip.getReturnFlightArray()[0].getDepartDate());

        // Before the move, every reservation counts as a guest's, and the ids are returned as
        // strings.
        assertEquals(Arrays.asList("1", "2", "3", "4"), model.getNonAuthReservationID());
        // After this move and a login, a reservation inserted later is not counted as a guest's
        // either.
        model.setReservationToAuthUser();
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("Mr", "Budi", "0812", "budi@example.com");
        model.insertReservationObject(reservation(5, "booked", "2099-03-05", null, ""));
        assertTrue(model.getNonAuthReservationID().isEmpty());
    }

    private static List<Integer> ids(ArrayList<Reservation> reservations) {
        List<Integer> ids = new ArrayList<>();
        for (Reservation reservation : reservations) ids.add(reservation.getReservationID());
        return ids;
    }
}
