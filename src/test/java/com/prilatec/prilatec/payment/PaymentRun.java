package com.prilatec.prilatec.payment;

import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prilatec.prilatec.AppRun;
import com.prilatec.prilatec.helper.AppController;
import com.prilatec.prilatec.model.AirlineModel;
import com.prilatec.prilatec.model.AirportModel;
import com.prilatec.prilatec.model.ReservationModel;
import com.prilatec.prilatec.object.Fare;
import com.prilatec.prilatec.object.Passenger;
import com.prilatec.prilatec.object.Reservation;
import com.prilatec.prilatec.stub.Data;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

/**
 * What the payment and bookings tests share: the device as the splash's prefetch leaves it, and
 * reservations as booked_1 makes them, in the stub and, as FlightBookingActivity stores them, on
 * the device.
 */
abstract class PaymentRun extends AppRun {
    /** The countdown of a booking made with a three-hour time limit, read within ten minutes. */
    static final String THREE_HOURS_LEFT = ".*(02:5\\d:\\d\\d|03:00:00).*";
    static final LocalDate TODAY = LocalDate.now(ZoneId.of("Asia/Jakarta"));
    static final Gson GSON = new Gson();

    Context context;

    @Before
    public void prefetched() {
        context = RuntimeEnvironment.getApplication();
        AirlineModel airlines = new AirlineModel(context);
        AirportModel airports = new AirportModel(context);
        synchronized (server.data()) {
            for (Data.Airline a : server.data().airlines) {
                airlines.setAirline(a.flight_number, a.carrier_id, a.name, a.meal, a.airport_tax, a.domestic_baggage,
                        a.international_baggage, a.domestic_refundable, a.international_refundable);
            }
            for (Data.Airport a : server.data().airports) {
                airports.setAirport(a.iata_code, a.name, a.name_alt, a.city, a.city_alt, a.search, a.country_code,
                        a.latitude, a.longitude, a.timezone, a.tz, a.is_active);
            }
        }
    }

    /**
     * A guest's reservation in the stub: one adult, Jakarta to Denpasar on day (days from today),
     * and for a round trip back through Surabaya with another carrier. change adjusts it.
     */
    Data.Booking book(int id, int day, boolean roundTrip, Consumer<JsonObject> change) {
        String go = TODAY.plusDays(day).toString();
        String back = TODAY.plusDays(day + 4).toString();
        Data.Booking booking = new Data.Booking();
        booking.reservationId = id;
        JsonObject r = booking.reservation;
        r.addProperty("reservation_id", id);
        r.addProperty("status1", "booked");
        r.addProperty("is_return", roundTrip);
        r.addProperty("carrier_id1", "GAR");
        r.addProperty("booking_code1", "GA" + id + "XQ");
        r.addProperty("class1", "eco");
        r.addProperty("from_port", "CGK");
        r.addProperty("to_port", "DPS");
        r.addProperty("depart_from_port", "CGK");
        r.addProperty("depart_to_port", "DPS");
        r.addProperty("depart_date", go);
        r.add("depart_flight", JsonParser.parseString("[" + flight("GAR", "GA-404", "CGK", go + " 07:00", 7, "DPS", go + " 09:50", 8) + "]"));
        r.addProperty("adult_count", 1);
        r.addProperty("total_depart_price", 1500000);
        r.addProperty("total_fare", roundTrip ? 2700000 : 1500000);
        // From the wall clock that Utils reads through java.util.Date, not the test's shadowed clock.
        r.addProperty("time_limit", Data.dateTime(new Date().getTime() + 3 * 3600000L));
        r.addProperty("bank_id", 0);
        r.addProperty("invoice", "PRI" + id);
        r.addProperty("contact_title", "Mr");
        r.addProperty("contact_name", "Budi Santoso");
        r.addProperty("contact_email", "budi@mail.test");
        r.addProperty("contact_phone", "6281234567890");
        r.addProperty("addons_details", "false");
        if (roundTrip) {
            r.addProperty("status2", "booked");
            r.addProperty("carrier_id2", "CIT");
            r.addProperty("booking_code2", "QG" + id + "ZR");
            r.addProperty("class2", "eco");
            r.addProperty("return_from_port", "DPS");
            r.addProperty("return_to_port", "CGK");
            r.addProperty("return_date", back);
            r.add("return_flight", JsonParser.parseString("[" + flight("CIT", "QG-601", "DPS", back + " 15:00", 8, "SUB", back + " 15:10", 7)
                    + "," + flight("CIT", "QG-702", "SUB", back + " 17:00", 7, "CGK", back + " 18:25", 7) + "]"));
            r.addProperty("total_return_price", 1200000);
        }
        booking.passengers.add(JsonParser.parseString("{\"passenger_id\":" + (id * 100) + ",\"reservation_id\":" + id
                + ",\"position\":0,\"type\":\"adult\",\"title\":\"Mr\",\"name\":\"Budi Santoso\",\"birth_date\":\"1985-02-11\","
                + "\"nationality\":\"ID\",\"id_card_number\":\"3171021102850001\",\"gender\":\"M\",\"print_birth_date\":false}"));
        booking.fares.add(JsonParser.parseString("{\"fare_id\":" + (id * 10) + ",\"reservation_id\":" + id + "}"));
        change.accept(r);
        synchronized (server.data()) {
            server.data().bookings.put(id, booking);
        }
        return booking;
    }

    private static String flight(String carrier, String number, String from, String departs, double fromZone, String to,
                                 String arrives, double toZone) {
        return "{\"airline_code\":\"" + carrier + "\",\"flight_num\":\"" + number + "\",\"depart_port\":\"" + from
                + "\",\"depart_datetime\":\"" + departs + ":00\",\"depart_timezone\":" + fromZone + ",\"arrive_port\":\"" + to
                + "\",\"arrive_datetime\":\"" + arrives + ":00\",\"arrive_timezone\":" + toZone + ",\"stop_count\":0,\"baggage\":\"20\"}";
    }

    /** The reservation on the device as FlightBookingActivity stores booked_1's answer. */
    void stored(Data.Booking booking) {
        ReservationModel model = new ReservationModel(context);
        synchronized (server.data()) {
            model.insertReservationObject(GSON.fromJson(booking.reservation, Reservation.class));
            for (JsonElement passenger : booking.passengers) {
                model.insertPassengerObject(GSON.fromJson(passenger, Passenger.class));
            }
            for (JsonElement fare : booking.fares) {
                model.insertFareObject(GSON.fromJson(fare, Fare.class));
            }
        }
    }

    /** Test code only: what the bank's payment and the airline's ticketing would change. */
    void paid(Data.Booking booking, boolean issued) {
        synchronized (server.data()) {
            booking.reservation.addProperty("is_confirmed", "Y");
            if (issued) {
                booking.reservation.addProperty("status1", "issued");
                if (booking.reservation.has("status2")) {
                    booking.reservation.addProperty("status2", "issued");
                }
            }
        }
    }

    /** The bank list as booked_1 and reservation hand it to the payment choice. */
    String banks(Data.Booking booking) {
        synchronized (server.data()) {
            JsonElement banks = GSON.toJsonTree(server.data().banks);
            for (JsonElement bank : banks.getAsJsonArray()) {
                bank.getAsJsonObject().add("time_limit", booking.reservation.get("time_limit"));
            }
            return banks.toString();
        }
    }

    /** Counts the app's requests whose answers it has handled (Volley's finished events). */
    static AtomicInteger handled() throws Exception {
        return requests(RequestQueue.RequestEvent.REQUEST_FINISHED);
    }

    /** Counts the app's requests as they reach one of Volley's request events. */
    static AtomicInteger requests(int when) throws Exception {
        Method queue = AppController.class.getDeclaredMethod("getRequestQueue");
        queue.setAccessible(true);
        AtomicInteger count = new AtomicInteger();
        ((RequestQueue) queue.invoke(AppController.getInstance())).addRequestEventListener((request, event) -> {
            if (event == when) {
                count.incrementAndGet();
            }
        });
        return count;
    }

    /** The row view at position, as the list draws it. */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps a row of a list the way a person does. */
    static void tap(ListView list, int position) {
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
    }

    /** Taps the row of a RecyclerView at position. */
    static void tap(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        holder.itemView.performClick();
    }
}
