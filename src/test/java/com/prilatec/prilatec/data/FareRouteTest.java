/*
 * Checks FareRoute's passenger totals, hidden-transit count and sort orders, plus FlightHelper's
 * round-trip passenger-form merge. Three fixed routes are built from legs on one date with
 * explicit time zones and given different totals, departure times and durations. Because of these
 * differences, each sort index puts them in a distinct order. The sort tests and the form test
 * change static state in AppHelper and Configuration, which resetSort and a finally block put
 * back.
 */
package com.prilatec.prilatec.data;

import static org.junit.Assert.*;

import com.google.gson.Gson;
import com.prilatec.prilatec.config.Configuration;
import com.prilatec.prilatec.helper.AppHelper;
import com.prilatec.prilatec.helper.FlightHelper;
import com.prilatec.prilatec.object.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

/** FareRoute's totals and sort orders, and FlightHelper's passenger-form rules. */
@RunWith(RobolectricTestRunner.class)
public class FareRouteTest {

    /**
     * The city and the airport code are both set to the code, and every leg carries "20" as its
     * baggage.
     */
    private static Flight leg(String carrier, String number, String from, String depart, double fromZone, String to, String arrive, double toZone) {
        return new Flight(carrier, number, "2030-01-01 " + depart + ":00", fromZone, from, from, "2030-01-01 " + arrive + ":00", toZone, to, to, "20");
    }

    /**
     * Only adult and child fares are entered, so an infant adds nothing to a total. The adult gets
     * a -100000 discount and the child a -50000 discount on a 750000 total.
     */
    private static FareRoute route(int adultTotal, int numstop, Flight... legs) {
        Map<String, FareComponent> fare = new HashMap<>();
        fare.put("adult", new FareComponent(0, 0, 0, 0, 0, 0, -100000, adultTotal));
        fare.put("child", new FareComponent(0, 0, 0, 0, 0, 0, -50000, 750000));
        return new FareRoute("eco", "F" + adultTotal, fare, new ArrayList<>(Arrays.asList(legs)), numstop);
    }

    // A: 2 h in the air, 4 h on the clocks. B: one listed and one hidden transit. C: 2 h 30 in one zone.
    private final FareRoute a = route(1000000, 0, leg("GAR", "GA-404", "CGK", "07:00", 7, "DJJ", "11:00", 9));
    /**
     * Route b has two legs but declares two stops, so one of its stops is not among its legs.
     */
    private final FareRoute b = route(800000, 2, leg("LIO", "JT-10", "CGK", "05:00", 7, "SUB", "06:30", 7),
            leg("LIO", "JT-20", "SUB", "08:00", 7, "DJJ", "11:15", 9));
    private final FareRoute c = route(900000, 0, leg("CTS", "QG-1", "CGK", "09:00", 7, "KNO", "11:30", 7));

    /**
     * AppHelper's sort fields are static and shared, so they are reset after each test to keep the
     * tests independent.
     */
    @After
    public void resetSort() {
        AppHelper.mode = "depart";
        AppHelper.departSort = 0;
        AppHelper.returnSort = 0;
    }

    @Test
    public void totalsCoverEveryPassengerAndSurviveTheIntentRoundTrip() {
        // The route is passed through Gson first, as an intent extra would carry it, so the totals
        // are checked on the deserialised copy.
        FareRoute passed = new Gson().fromJson(new Gson().toJson(a), FareRoute.class);
        // 2 adults at 1,000,000 plus 1 child at 750,000 gives 2,750,000, and the infant adds 0.
        assertEquals(2750000, passed.getTotalPrice(2, 1, 1));
        // 2 × -100,000 + -50,000 = -250,000.
        assertEquals(-250000, passed.getTotalDiscount(2, 1, 1));
        // 2,750,000 minus the -250,000 discount gives 3,000,000.
        assertEquals(3000000, passed.getTotalPriceBeforeDiscount(2, 1, 1));
        // 07:00 at +7 to 11:00 at +9 is 4 h on the clocks, less the 2 h zone difference: 2 h in
        // the air.
        assertEquals("2h 0m", passed.getFlight().get(0).getDurationTime());
        assertEquals(0, a.getHiddenTransitCount());
        // Two declared stops less the one transit between its two legs leaves one hidden transit.
        assertEquals(1, b.getHiddenTransitCount());
        assertEquals("CGK", b.getDepartPort());
        assertEquals("DJJ", b.getArrivePort());
        assertEquals("11:15", b.getArriveTime());
    }

    @Test
    public void sortOrdersFollowTheChosenSortOfTheCurrentLeg() {
        // The expected order for each sort index, from 0 to 4.
        String[] expected = {"bca", "bac", "cab", "acb", "abc"};
        for (int sort = 0; sort < expected.length; sort++) {
            AppHelper.mode = "return";
            AppHelper.returnSort = sort;
            // The depart sort is set to a different index each time, so a pass proves that return
            // mode reads returnSort.
            AppHelper.departSort = (sort + 1) % expected.length;
            assertEquals("sort " + sort, expected[sort], sorted());
        }
        AppHelper.mode = "depart";
        // In depart mode, index 2 gives the same order as return-mode index 2.
        AppHelper.departSort = 2;
        assertEquals("cab", sorted());
    }

    private String sorted() {
        List<FareRoute> routes = new ArrayList<>(Arrays.asList(a, b, c));
        Collections.sort(routes);
        StringBuilder names = new StringBuilder();
        // Routes are identified by reference, so the result spells out their sorted order as
        // letters.
        for (FareRoute route : routes) names.append(route == a ? 'a' : route == b ? 'b' : 'c');
        return names.toString();
    }

    @Test
    public void returnTripFormsAskWhatEitherCarrierAsks() {
        // This row of the shared static table is saved so that the finally block can put it back
        // for other tests.
        int[] lionAdult = Configuration.PASSENGER_DATA_LOCAL[0][0];
        try {
            int[] asked = lionAdult.clone();
            asked[3] = 1;
            // A cloned copy with index 3 set to 1 replaces the row, so the real table is never
            // changed in place.
            Configuration.PASSENGER_DATA_LOCAL[0][0] = asked;
            // The merged form for a round trip asks for the field when one of its carriers asks;
            // with "QZ" in place of "LIO", index 3 stays 0.
            assertEquals(1, FlightHelper.getDomesticRoundtripPassengerData("SRI", "LIO", "adult")[3]);
            assertEquals(0, FlightHelper.getDomesticRoundtripPassengerData("SRI", "QZ", "adult")[3]);
        } finally {
            Configuration.PASSENGER_DATA_LOCAL[0][0] = lionAdult;
        }
    }
}
