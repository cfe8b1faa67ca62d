package com.prilatec.prilatec.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Flight search: find, over a small timetable of its own between the airports and airlines that
 * prefetch hands out. Every flight of TIMETABLE flies every day; a search lists, per carrier, the
 * direct flights of the day and the trips with one change between two flights of the same
 * carrier, each with its fares per class and age (price rule: fare()).
 *
 * The app polls find the way an airline gateway is polled: the first call (feed "empty") opens a
 * search and answers the even-numbered carriers at once and the others as pending (state "1");
 * the app sends the pending ones back in feed with the search id, and the next call answers them.
 * An answered carrier has state "3" with its trips in data.go, or state "2" when it has none.
 *
 * A city code of the app's Configuration.MULTIPORT (CITIES here) stands for all its airports.
 * Yogyakarta (YIA) and Balikpapan (BPN) have no service between them, not even with a change.
 */
public class FlightApi {

    /** City codes the app sends for "all airports" of a city. */
    static final Map<String, List<String>> CITIES = new HashMap<>();

    static {
        CITIES.put("JKT", Arrays.asList("CGK", "HLP"));
    }

    /**
     * Flight code, one airport, the other, the local departure times from the first and from the
     * second. Flight numbers follow from the row and the departure: see legs().
     */
    static final String[][] TIMETABLE = {
            {"GA", "CGK", "DPS", "06:00 12:30 19:45", "09:20 15:50 21:10"},
            {"GA", "CGK", "SUB", "07:15 16:00", "10:30 18:40"},
            {"GA", "SUB", "DPS", "10:00", "13:00"},
            {"GA", "CGK", "KNO", "08:00 22:45", "06:30 13:15"},
            {"GA", "CGK", "UPG", "09:10 22:00", "07:00 14:20"},
            {"GA", "CGK", "YIA", "06:40 17:30", "08:50 19:40"},
            {"JT", "CGK", "DPS", "05:30 14:10", "08:45 17:25"},
            {"JT", "CGK", "KNO", "11:20 20:05", "07:40 16:30"},
            {"JT", "CGK", "BPN", "06:15 15:45", "10:05 19:30"},
            {"JT", "SUB", "UPG", "07:30", "11:00"},
            {"ID", "HLP", "DPS", "07:50 16:20", "11:10 19:35"},
            {"ID", "HLP", "SUB", "09:30", "12:15"},
            {"ID", "HLP", "KNO", "13:40", "17:10"},
            {"QZ", "CGK", "DPS", "08:25 18:05", "11:35 21:25"},
            {"QZ", "CGK", "KNO", "10:10", "14:00"},
            {"QZ", "CGK", "YIA", "12:00", "14:05"},
            {"QG", "HLP", "DPS", "06:50", "10:05"},
            {"QG", "HLP", "KNO", "15:30", "09:00"},
            {"QG", "CGK", "SUB", "13:20 19:00", "16:05 21:30"},
            {"QG", "SUB", "BPN", "08:10", "11:30"},
    };

    /** Changes that make a trip: at least an hour, at most five. */
    static final int MIN_CHANGE_MINUTES = 60;
    static final int MAX_CHANGE_MINUTES = 300;

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] CLASSES = {"pro", "eco", "bus"};
    private static final String[] AGES = {"adult", "child", "infant"};

    private final Data data;
    /** Open searches by id: the request that opened them. */
    private final Map<String, JsonObject> searches = new HashMap<>();
    private int nextSearchId = 1;

    public FlightApi(Data data) {
        this.data = data;
    }

    public void register(StubServer server) {
        server.endpoint("find", this::find);
    }

    private JsonObject find(Call call) {
        JsonObject answer = new JsonObject();
        JsonObject search;
        List<String> carriers = new ArrayList<>();
        boolean first = call.get("feed").equals("empty");
        if (first) {
            search = call.body;
            String id = Integer.toString(nextSearchId++);
            searches.put(id, search);
            answer.addProperty("id", id);
            carriers.addAll(carriers());
        } else {
            JsonObject feed = JsonParser.parseString(call.get("feed")).getAsJsonObject();
            String id = feed.get("id").getAsString();
            search = searches.get(id);
            if (search == null) {
                answer.addProperty("status", "0");
                return answer;
            }
            answer.addProperty("id", id);
            for (JsonElement pending : feed.getAsJsonArray("progress")) {
                carriers.add(pending.getAsJsonObject().get("airline_code").getAsString());
            }
        }
        answer.addProperty("status", "1");

        List<String> allCarriers = carriers();
        JsonArray progress = new JsonArray();
        for (String carrier : carriers) {
            JsonObject entry = new JsonObject();
            entry.addProperty("airline_code", carrier);
            if (first && allCarriers.indexOf(carrier) % 2 == 1) {
                entry.addProperty("rate", 50);
                entry.addProperty("state", "1");
            } else {
                JsonArray go = trips(search, carrier);
                entry.addProperty("rate", 100);
                entry.addProperty("state", go.size() > 0 ? "3" : "2");
                if (go.size() > 0) {
                    JsonObject found = new JsonObject();
                    found.add("go", go);
                    entry.add("data", found);
                }
            }
            progress.add(entry);
        }
        answer.add("progress", progress);
        return answer;
    }

    /** The carriers of the airline list, in its order. */
    private List<String> carriers() {
        Set<String> carriers = new LinkedHashSet<>();
        for (Data.Airline airline : data.airlines) {
            carriers.add(airline.carrier_id);
        }
        return new ArrayList<>(carriers);
    }

    /**
     * The carrier's trips of the searched day from from_port to to_port, earliest first, each
     * with the fare classes that have seats for adult_count + child_count.
     */
    private JsonArray trips(JsonObject search, String carrier) {
        List<String> from = ports(search.get("from_port").getAsString());
        List<String> to = ports(search.get("to_port").getAsString());
        int seated = count(search, "adult_count") + count(search, "child_count");
        LocalDate date;
        try {
            date = LocalDate.parse(search.get("go_date").getAsString());
        } catch (DateTimeParseException e) {
            return new JsonArray();
        }

        List<Leg> legs = new ArrayList<>();
        legs.addAll(legs(carrier, date));
        legs.addAll(legs(carrier, date.plusDays(1)));

        List<List<Leg>> trips = new ArrayList<>();
        for (Leg leg : legs) {
            if (!leg.departLocal.toLocalDate().equals(date) || !from.contains(leg.departPort)) {
                continue;
            }
            if (to.contains(leg.arrivePort)) {
                trips.add(Collections.singletonList(leg));
            } else if (!from.contains(leg.arrivePort)) {
                for (Leg next : legs) {
                    long change = next.departUtc - leg.arriveUtc;
                    if (next.departPort.equals(leg.arrivePort) && to.contains(next.arrivePort)
                            && change >= MIN_CHANGE_MINUTES && change <= MAX_CHANGE_MINUTES) {
                        trips.add(Arrays.asList(leg, next));
                    }
                }
            }
        }
        trips.sort((a, b) -> a.get(0).departLocal.compareTo(b.get(0).departLocal));

        JsonArray go = new JsonArray();
        for (List<Leg> trip : trips) {
            JsonArray flights = new JsonArray();
            StringBuilder numbers = new StringBuilder();
            for (Leg leg : trip) {
                flights.add(leg.json());
                numbers.append(numbers.length() > 0 ? "+" : "").append(leg.flightNum);
            }
            JsonObject fares = new JsonObject();
            boolean any = false;
            for (String fareClass : CLASSES) {
                if (!offers(trip, fareClass, seated)) {
                    fares.add(fareClass, JsonNull.INSTANCE);
                    continue;
                }
                JsonObject byAges = new JsonObject();
                for (String age : AGES) {
                    byAges.add(age, components(data, flights, fareClass, age));
                }
                JsonObject fare = new JsonObject();
                fare.addProperty("id", numbers + "/" + date + "/" + fareClass);
                fare.add("by_ages", byAges);
                fares.add(fareClass, fare);
                any = true;
            }
            if (!any) {
                continue;
            }
            JsonObject additional = new JsonObject();
            additional.addProperty("numstop", trip.size() - 1);
            JsonObject entry = new JsonObject();
            entry.add("flights", flights);
            entry.add("fares", fares);
            entry.add("additional", additional);
            go.add(entry);
        }
        return go;
    }

    /**
     * Airlines that serve a meal sell economy and business, the others promo and economy. Seats
     * left per flight: promo 1 to 6 (by flight number), economy 90, business 12.
     */
    private boolean offers(List<Leg> trip, String fareClass, int seated) {
        boolean fullService = airline(trip.get(0).flightNum.substring(0, 2)).meal.equals("Y");
        if (fareClass.equals(fullService ? "pro" : "bus")) {
            return false;
        }
        for (Leg leg : trip) {
            int seats = fareClass.equals("pro") ? 1 + leg.number % 6 : fareClass.equals("eco") ? 90 : 12;
            if (seats < seated) {
                return false;
            }
        }
        return true;
    }

    /**
     * The price rule, for one passenger of type age ("adult", "child", "infant") over legs (the
     * app's Flight JSON: depart_port, arrive_port, flight_num, depart_datetime), as
     * {total, discount}; the
     * discount is 0 or negative and already in the total.
     */
    public static int[] fare(Data data, JsonArray legs, String fareClass, String age) {
        JsonObject fare = components(data, legs, fareClass, age);
        return new int[]{fare.get("total").getAsInt(), fare.get("discount").getAsInt()};
    }

    /**
     * The parts of one passenger's fare, the keys of find's by_ages. The economy base is
     * 250,000 plus 900 a kilometre flown (great circle per leg); promo is 80% of it, business
     * 250%; airlines that serve no meal (by the first leg) charge 15% less, and a first leg
     * leaving before 08:00 or from 19:00 on 10% less. A child pays 75% and an infant 10% of the
     * adult base. Adults and children pay 5,000 insurance (iwjr) a leg and 40,000 airport tax a
     * leg on airlines that charge it. Promo fares take 10% off the base.
     */
    static JsonObject components(Data data, JsonArray legs, String fareClass, String age) {
        JsonObject first = legs.get(0).getAsJsonObject();
        Data.Airline firstAirline = airline(data, first.get("flight_num").getAsString().substring(0, 2));
        String departTime = first.get("depart_datetime").getAsString().substring(11, 16);
        double km = 0;
        int tax = 0;
        int iwjr = 0;
        for (JsonElement element : legs) {
            JsonObject leg = element.getAsJsonObject();
            km += distance(airport(data, leg.get("depart_port").getAsString()), airport(data, leg.get("arrive_port").getAsString()));
            if (!age.equals("infant")) {
                iwjr += 5000;
                Data.Airline airline = airline(data, leg.get("flight_num").getAsString().substring(0, 2));
                tax += airline != null && airline.airport_tax.equals("Y") ? 40000 : 0;
            }
        }
        int percent = (fareClass.equals("pro") ? 80 : fareClass.equals("bus") ? 250 : 100)
                * (age.equals("adult") ? 100 : age.equals("child") ? 75 : 10) / 100
                * (firstAirline != null && firstAirline.meal.equals("N") ? 85 : 100) / 100
                * (departTime.compareTo("08:00") < 0 || departTime.compareTo("19:00") >= 0 ? 90 : 100) / 100;
        int basic = (int) ((250000 + 900 * km) * percent / 100) / 1000 * 1000;
        int discount = fareClass.equals("pro") ? -(basic / 10 / 1000 * 1000) : 0;

        JsonObject fare = new JsonObject();
        fare.addProperty("basic", basic);
        fare.addProperty("tax", tax);
        fare.addProperty("fuel", 0);
        fare.addProperty("adm", 0);
        fare.addProperty("iwjr", iwjr);
        fare.addProperty("surcharge", 0);
        fare.addProperty("discount", discount);
        fare.addProperty("total", basic + tax + iwjr + discount);
        return fare;
    }

    /**
     * The carrier's flights that leave on date. Row r of TIMETABLE numbers its flights from
     * 100 + 10 r: even numbers out, odd numbers back, e.g. "GA-100", "GA-101", "GA-102".
     */
    private List<Leg> legs(String carrier, LocalDate date) {
        List<Leg> legs = new ArrayList<>();
        for (int row = 0; row < TIMETABLE.length; row++) {
            String[] service = TIMETABLE[row];
            Data.Airline airline = airline(service[0]);
            if (airline == null || !airline.carrier_id.equals(carrier)) {
                continue;
            }
            for (int back = 0; back < 2; back++) {
                String[] times = service[3 + back].split(" ");
                for (int i = 0; i < times.length; i++) {
                    int number = 100 + 10 * row + 2 * i + back;
                    legs.add(new Leg(airline, number, airport(data, service[1 + back]), airport(data, service[2 - back]),
                            LocalDateTime.of(date, LocalTime.parse(times[i]))));
                }
            }
        }
        return legs;
    }

    private List<String> ports(String code) {
        return CITIES.containsKey(code) ? CITIES.get(code) : Collections.singletonList(code);
    }

    private static int count(JsonObject search, String key) {
        try {
            return Integer.parseInt(search.get(key).getAsString());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private Data.Airline airline(String flightCode) {
        return airline(data, flightCode);
    }

    private static Data.Airline airline(Data data, String flightCode) {
        for (Data.Airline airline : data.airlines) {
            if (airline.flight_number.equals(flightCode)) {
                return airline;
            }
        }
        return null;
    }

    private static Data.Airport airport(Data data, String code) {
        for (Data.Airport airport : data.airports) {
            if (airport.iata_code.equals(code)) {
                return airport;
            }
        }
        throw new IllegalArgumentException("no airport " + code);
    }

    /** Great-circle distance in kilometres. */
    static double distance(Data.Airport a, Data.Airport b) {
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b.longitude - a.longitude);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    /**
     * One flight on one day. Block time: 25 minutes plus 750 km/h over the great circle, in steps
     * of 5 minutes. Times are local to each airport; departUtc and arriveUtc are minutes on one
     * clock for comparing changes.
     */
    private static class Leg {
        final Data.Airline airline;
        final int number;
        final String flightNum;
        final String departPort;
        final String arrivePort;
        final LocalDateTime departLocal;
        final LocalDateTime arriveLocal;
        final long departUtc;
        final long arriveUtc;

        Leg(Data.Airline airline, int number, Data.Airport from, Data.Airport to, LocalDateTime departLocal) {
            this.airline = airline;
            this.number = number;
            this.flightNum = airline.flight_number + "-" + number;
            this.departPort = from.iata_code;
            this.arrivePort = to.iata_code;
            this.departLocal = departLocal;
            long minutes = (25 + Math.round(distance(from, to) / 12.5)) / 5 * 5;
            this.arriveLocal = departLocal.plusMinutes(minutes + Math.round((to.timezone - from.timezone) * 60));
            this.departUtc = departLocal.toLocalDate().toEpochDay() * 1440 + departLocal.toLocalTime().toSecondOfDay() / 60
                    - Math.round(from.timezone * 60);
            this.arriveUtc = departUtc + minutes;
        }

        /** The keys of the app's object.Flight, as find's flights and the booking calls carry them. */
        JsonObject json() {
            JsonObject flight = new JsonObject();
            flight.addProperty("depart_port", departPort);
            flight.addProperty("arrive_port", arrivePort);
            flight.addProperty("flight_num", flightNum);
            flight.addProperty("depart_datetime", departLocal.format(DATE_TIME));
            flight.addProperty("arrive_datetime", arriveLocal.format(DATE_TIME));
            flight.addProperty("baggage", Integer.toString(airline.domestic_baggage));
            flight.addProperty("stop_count", 0);
            return flight;
        }
    }
}
