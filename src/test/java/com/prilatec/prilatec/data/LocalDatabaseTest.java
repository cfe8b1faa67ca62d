/*
 * Writes rows through the app's local database models and reads them back under Robolectric, with
 * every model built from the one application context. The tests cover several areas: seeded
 * settings and the prefetch and session time stamps, airports and airlines replaced by a later
 * prefetch, contacts and saved passengers, the read state of notifications, the country list for
 * the nationality picker, and baggage rows. Each test builds its own model objects, and the only
 * state the tests share is the context field.
 */
package com.prilatec.prilatec.data;

import static org.junit.Assert.*;

import android.content.Context;

import com.prilatec.prilatec.activity.baggage.component.model.BaggagesCurrentModels;
import com.prilatec.prilatec.helper.FlightHelper;
import com.prilatec.prilatec.model.*;
import com.prilatec.prilatec.object.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.*;

/** The model classes on the database asset built from src/main/sql/prilatec.sql. */
@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest {
    /**
     * Robolectric's application; every model constructor in this class takes it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void settingsAreSeededAndPrefetchRunsOncePerEightHours() throws Exception {
        SettingModel settings = new SettingModel(context);
        // read before the app ever writes them; a missing row throws
        for (String read : ("current_slide slideshow promo open_first flight_search_timestamp depart_from_port depart_to_port"
                + " depart_date_array return_from_port return_to_port return_date_array").split(" ")) settings.getValue(read);
        // These seeded values are expected as they ship, before anything writes to them.
        assertEquals("en", settings.getValue("cur_lang"));
        assertEquals("000000000000000", settings.getValue("device_id"));
        // The policy setting holds a JSON object keyed by language, and the English entry must be
        // non-empty.
        assertTrue(new JSONObject(settings.getValue("policy")).getString("en").length() > 0);

        // setValue leaves a key that is absent from the seed absent, so the row is still missing
        // afterwards. updateValue then creates it, and a second updateValue overwrites it rather
        // than adding another row.
        settings.setValue("unseeded", "x");
        assertFalse(settings.valueExists("unseeded"));
        settings.updateValue("unseeded", "x");
        settings.updateValue("unseeded", "y");
        assertEquals("y", settings.getValue("unseeded"));

        // The first call reports a prefetch as due and, as the second call shows, records the
        // moment, so a call right after returns false.
        assertTrue(settings.updatePrefetch());
        assertFalse(settings.updatePrefetch());
        // The stamp is read in this pattern and zone. Backdating it by 481 minutes, one past eight
        // hours (480), makes the next call due again.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT+07:00"));
        settings.setValue("update_prefetch", format.format(new Date(System.currentTimeMillis() - 481 * 60000L)));
        assertTrue(settings.updatePrefetch());
        assertFalse(settings.updatePrefetch());

        // the booking and issued lists keep their own hourly stamps
        assertTrue(settings.updateBookingSessionTime());
        // The issued stamp is separate: stamping the booking list just before does not stop its
        // first call from returning true.
        assertTrue(settings.updateIssuedSessionTime());
        assertFalse(settings.updateBookingSessionTime());
    }

    @Test
    public void prefetchedAirportsReplaceTheActiveSet() {
        AirportModel airports = new AirportModel(context);
        // Each row holds, space-separated, a code, a name, a city, a country code and a zone;
        // underscores keep a name to one token.
        String[] rows = {"SIN Changi Singapore SG 8", "DPS Ngurah_Rai Denpasar ID 8", "CGK Soekarno-Hatta Jakarta ID 7",
                "JOG Adisucipto Yogyakarta ID 7", "KNO Kualanamu Medan ID 7"};
        // The two runs stand for two prefetches. The second first marks every airport inactive and
        // then writes all rows but the last one.
        for (int run = 0; run < 2; run++) {
            if (run == 1) airports.setInActive();
            for (int i = 0; i < rows.length - run; i++) { // the second prefetch no longer lists KNO
                String[] r = rows[i].split(" ");
                // Name and city are each passed more than once, as the setter's parameters ask;
                // the later arguments are fixed.
                airports.setAirport(r[0], r[1], r[1], r[2], r[2], r[2], r[3], 0, 0, Double.parseDouble(r[4]), "", "Y");
            }
        }
        // Sorted by city, the expected list ends with the Singapore airport, and the code left out
        // of the second run does not appear.
        assertEquals(Arrays.asList("DPS", "CGK", "SIN"), codes(airports.getAllAirports("city")));
        assertFalse(airports.existAirport("KNO"));
        // An airport that is no longer active still yields an object from getAirport, named after
        // its code, while the detail lookup returns null.
        assertEquals("KNO (KNO)", airports.getAirport("KNO").getAirport());
        assertNull(airports.getAirportDetail("KNO"));
        // No hit has been recorded yet.
        assertTrue(airports.isZeroHit());

        Airport dps = airports.getAirport("DPS");
        // The country name comes back for the code ID that was stored, and the zone is parsed from
        // the row's "8".
        assertEquals("Indonesia", dps.getCountry());
        assertEquals("Ngurah_Rai (DPS)", dps.getAirport());
        assertEquals(8.0, dps.getTimezone(), 0);
        // JKT was never written here, yet its detail lookup is expected to give the Jakarta city.
        assertEquals("Jakarta", airports.getAirportDetail("JKT").getCity());

        // A hit count of 3 moves SIN ahead of the others in "hit" order, and the rest keep their
        // relative order.
        airports.updateAirportHit("SIN", 3);
        assertFalse(airports.isZeroHit());
        assertEquals(Arrays.asList("SIN", "DPS", "CGK"), codes(airports.getAllAirports("hit")));
    }

    private static List<String> codes(ArrayList<Airport> airports) {
        List<String> codes = new ArrayList<>();
        for (Airport airport : airports) codes.add(airport.getIataCode());
        return codes;
    }

    @Test
    public void prefetchedAirlinesAreFoundByTheirLegs() {
        AirlineModel airlines = new AirlineModel(context);
        // The third call repeats the GA row with domestic baggage 25 instead of 20, and the check
        // below shows that the later values win.
        airlines.setAirline("GA", "GAR", "Garuda Indonesia", "Y", "Y", 20, 30, "Y", "Y");
        airlines.setAirline("QG", "CTS", "Citilink", "N", "Y", 15, 20, "Y", "N");
        airlines.setAirline("GA", "GAR", "Garuda Indonesia", "Y", "Y", 25, 30, "Y", "Y");

        // The flight code "QG-123" together with airline "CTS" is enough for getAirline to find
        // the QG row.
        Flight citilink = new Flight("CTS", "QG-123", "2030-01-01 07:00:00", 7, "Jakarta", "CGK", "2030-01-01 09:00:00", 8, "Denpasar", "DPS", "15");
        Airline airline = airlines.getAirline(citilink.getFlightCode());
        assertEquals("N", airline.getMeal());
        assertEquals("N", airline.getInternationalRefundable());

        // Keys are taken as a plain code ("GA"), a combined form ("CTS_QG") or an unknown code
        // ("XX"). Only the two known rows come back, the QG row first.
        ArrayList<Airline> found = airlines.getAirlines(new ArrayList<>(Arrays.asList("GA", "CTS_QG", "XX")));
        assertEquals(2, found.size());
        assertEquals("Citilink", found.get(0).getName());
        assertEquals(25, found.get(1).getDomesticBaggage());
    }

    @Test
    public void contactsAndSavedPassengers() {
        ContactModel contacts = new ContactModel(context);
        contacts.insert("Mr", "Budi Santoso", "081234567890", "b@example.com");
        contacts.insert("Ms", "Ani Wijaya", "081300000000", "a@example.com");
        // Contacts are listed by name, so the one inserted second comes first.
        assertEquals("Ani Wijaya", contacts.getAllContacts().get(0).getFullName());
        // The name search matches a lower-case part of the full name.
        int budi = contacts.getContactByName("santoso").getContactID();
        contacts.update(budi, "Mr", "Budi Santoso", "089900000000", "b@example.com");
        assertEquals("089900000000", contacts.getContactByContactID(budi).getPhone());
        assertNull(contacts.getContactByName("Nobody"));

        UserModel users = new UserModel(context);
        // Null passport fields are read back as empty strings, as the next line checks.
        users.insertPassenger(11, "Mr", "Budi Santoso", "1990-05-01", "ID", null, null, null);
        users.insertPassenger(12, "Ms", "Ani Wijaya", "1992-02-03", "SG", "E1234567", "SG", "2030-01-01");
        assertEquals("", users.getPassengerByName("budi").getPassportNumber());
        users.updatePassenger(12, "Mrs", "Ani Wijaya", "1992-02-03", "SG", "E7654321", "SG", "2031-01-01");
        // Deleting by id removes one passenger; the no-argument delete below clears them all.
        users.deletePassenger(11);
        ArrayList<Passenger> saved = users.getPassenger();
        assertEquals(1, saved.size());
        assertEquals("Mrs E7654321", saved.get(0).getTitle() + " " + saved.get(0).getPassportNumber());
        users.deletePassenger();
        assertTrue(users.getPassenger().isEmpty());
    }

    @Test
    public void notificationsReadAndUnread() {
        NotificationModel notifications = new NotificationModel(context);
        // The helper takes the notification id and then its sort position.
        insert(notifications, 2, 2);
        insert(notifications, 12, 1);
        insert(notifications, 1, 3);
        assertEquals(3, notifications.getUnreadNotification());
        notifications.setNotificationRead(12);
        // Marking the same notification twice lowers the unread count only once.
        notifications.setNotificationRead(12);
        assertEquals(2, notifications.getUnreadNotification());
        String read = "";
        // Notifications are listed by sort position: 12 (sort 1), then 2 (sort 2), then 1 (sort
        // 3).
        for (Notification n : notifications.getAllNotifications()) read += n.getNotificationID() + (n.isRead() ? "+ " : "- ");
        assertEquals("12+ 2- 1- ", read);
        // Locale "in" selects the second title passed to insertNotification.
        assertEquals("Judul 2", notifications.getNotification(2).getTitle(new Locale("in")));

        // a new prefetch replaces the rows; what was read stays read
        notifications.setNotificationRead(1);
        // After the rows are deleted and prefetched again, id 1 is still read and only id 3 counts
        // as unread, so the count is 1.
        notifications.deleteNotification();
        insert(notifications, 1, 1);
        insert(notifications, 3, 2);
        assertEquals(1, notifications.getUnreadNotification());
        assertTrue(notifications.getNotification(1).isRead());
    }

    private static void insert(NotificationModel notifications, int id, int sort) {
        // The same icon and page are used for every row, with English-like and Indonesian-like
        // titles that differ only in their prefix.
        notifications.insertNotification(id, sort, "n.png", "Title " + id, "Judul " + id, "", "", "", "", "page");
    }

    @Test
    public void countriesForTheNationalityPickerStartWithIndonesia() {
        CountryModel countryModel = new CountryModel(context);
        ArrayList<Country> countries = countryModel.getAllCountries();
        // getNationality puts Indonesia first and then the rest in alphabetical order, starting at
        // Afghanistan, and leaves no null gaps in the array.
        String[] names = FlightHelper.getNationality(countries);
        assertEquals("Indonesia", names[0]);
        assertEquals("Afghanistan", names[1]);
        assertFalse(Arrays.asList(names).contains(null));
        assertEquals("SG", countryModel.getCountryByName("Singapore").getCountryCode());
        assertEquals("Indonesia", countryModel.getCountryByCode("ID").getCountry());
    }

    @Test
    public void baggageRowsAreFoundAgainPerPassengerAndLeg() {
        BaggagesCurrentModels current = new BaggagesCurrentModels(context);
        // The row is keyed by reservation 5, passenger 1, direction "go" and flight "QG-123", with
        // the passenger's title and names at the end.
        current.insertBaggages(5, 1, "go", 150000, "CGK", "DPS", "QG-123", 20, 150000, "Mr", "Budi", "Santoso");
        // The name check ignores case, and the same passenger on the "back" leg is not found.
        assertEquals(1, current.checkBaggagesPassenger(5, "QG-123", "go", "budi", "santoso"));
        assertEquals(0, current.checkBaggagesPassenger(5, "QG-123", "back", "Budi", "Santoso"));
        // Updating the same key replaces the row, so the count stays at 1 and the total follows
        // the new price of 250000.
        current.updateBaggages(5, 1, "go", 250000, "CGK", "DPS", "QG-123", 30, 250000, "Mr", "Budi", "Santoso");
        assertEquals(1, current.getBaggageCount(5, "go"));
        assertEquals(250000, current.getBaggagesTotal(5));
    }
}
