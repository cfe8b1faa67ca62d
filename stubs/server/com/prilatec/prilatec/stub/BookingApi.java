/*
 * Answers the booking calls of a stub server with JSON built from the shared Data, once register
 * has bound each handler to its endpoint name. The handlers share two pieces of state: the pending
 * map, which links an id of the form "BK" plus the reservation id to the carriers' random booking
 * codes, and data.bookings, which holds finished reservations. booking_1 must first be called with
 * feed "empty", which creates the pending entry. booked_1 then finds that entry by reservation_id,
 * checks the posted booking codes, and moves the entry into data.bookings. New reservation ids go
 * one past the highest id held in either place, starting after 1000.
 */
package com.prilatec.prilatec.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The booking flow after a fare is chosen: passenger_form (the fields each airline asks for on
 * the route), addons and getaddons (extra baggage for sale), check_email_name and
 * check_name_passengers, then booking_1, polled until every airline of the trip has answered,
 * and booked_1, which makes the reservation from the posted route, fares, passengers and baggage
 * and keeps it in Data.bookings.
 *
 * Fares come from FlightApi's price rule, the one the search answers with. Extra baggage is sold
 * by the carriers that serve no meal on some of their airlines, in steps of 5 kg at
 * BAGGAGE_PRICE_PER_KG; an option's id names its leg and weight, so booked_1 prices the ids
 * posted back.
 */
public class BookingApi {

    public static final int BAGGAGE_PRICE_PER_KG = 14000;
    public static final int[] BAGGAGE_WEIGHTS = {5, 10, 15, 20, 25, 30};
    /** Hours a booking may stay unpaid. */
    public static final int TIME_LIMIT_HOURS = 3;
    // Indexes of the app's R.array.error_code.
    static final int ERROR_FLIGHT_GONE = 3;
    static final int ERROR_NAME = 4;
    static final int ERROR_PASSENGERS = 8;

    private static final String[] TYPES = {"adult", "child", "infant"};
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final Data data;
    private final Random random = new Random();
    /** Bookings sent to the airlines and not yet booked, by booking_1's id. */
    private final Map<String, Pending> pending = new HashMap<>();

    public BookingApi(Data data) {
        this.data = data;
    }

    public void register(StubServer server) {
        server.endpoint("passenger_form", this::passengerForm);
        server.endpoint("addons", this::addons);
        server.endpoint("getaddons", this::getAddons);
        server.endpoint("check_email_name", this::checkEmailName);
        server.endpoint("check_name_passengers", this::checkNamePassengers);
        server.endpoint("booking_1", this::booking);
        server.endpoint("booked_1", this::booked);
    }

    /**
     * Which passenger fields each carrier asks for on the route, 1 or 0 per field: names, title
     * and gender always; the birth date of children and infants, and of adults abroad or on AIR
     * (which also asks an emergency contact); the adult an infant travels with; passports abroad;
     * and LIO's choice of identity card or passport for adults at home.
     */
    private JsonObject passengerForm(Call call) {
        Data.Airport from = airport(call.get("from_port"));
        Data.Airport to = airport(call.get("to_port"));
        JsonObject answer = new JsonObject();
        if (from == null || to == null) {
            answer.addProperty("status", "0");
            return answer;
        }
        boolean abroad = !from.country_code.equals("ID") || !to.country_code.equals("ID");
        JsonObject results = new JsonObject();
        for (Data.Airline airline : data.airlines) {
            JsonObject rules = new JsonObject();
            for (String type : TYPES) {
                rules.add(type, formRule(airline.carrier_id, type, abroad));
            }
            results.add(airline.carrier_id, rules);
        }
        answer.addProperty("status", "1");
        answer.add("results", results);
        return answer;
    }

    private static JsonObject formRule(String carrier, String type, boolean abroad) {
        boolean adult = type.equals("adult");
        JsonObject rule = new JsonObject();
        rule.addProperty("title", 1);
        rule.addProperty("first_name", 1);
        rule.addProperty("last_name", 1);
        rule.addProperty("date_of_birth", birthDateAsked(carrier, type, abroad) ? 1 : 0);
        rule.addProperty("id_card_num", 0);
        rule.addProperty("adult_assoc_num", type.equals("infant") ? 1 : 0);
        rule.addProperty("gender", 1);
        rule.addProperty("nationality", abroad ? 1 : 0);
        rule.add("loyalty_id", null);
        rule.addProperty("passport_number", abroad ? 1 : 0);
        rule.addProperty("passport_issuing_country", abroad ? 1 : 0);
        rule.addProperty("passport_expiry_date", abroad ? 1 : 0);
        rule.addProperty("id_card_expired", 0);
        rule.addProperty("id_card_type", adult && !abroad && carrier.equals("LIO") ? 1 : 0);
        return rule;
    }

    private static boolean birthDateAsked(String carrier, String type, boolean abroad) {
        return !type.equals("adult") || abroad || carrier.equals("AIR");
    }

    /** 1 for each carrier that sells extra baggage, 0 for the others. */
    private JsonObject addons(Call call) {
        JsonObject answer = new JsonObject();
        for (Data.Airline airline : data.airlines) {
            answer.addProperty(airline.carrier_id, sellsBaggage(airline.carrier_id) ? 1 : 0);
        }
        return answer;
    }

    /**
     * The baggage options of each leg, "go" for the departure and "back" for the return: the
     * legs of carriers that sell none are left out.
     */
    private JsonObject getAddons(Call call) {
        JsonArray go = legs(call.get("depart_flight"));
        if (go == null) {
            JsonObject answer = new JsonObject();
            answer.addProperty("result", 0);
            answer.addProperty("message", "The flights of the booking are missing.");
            return answer;
        }
        JsonArray back = call.get("flight_trip").equals("roundtrip") ? legs(call.get("return_flight")) : new JsonArray();
        JsonObject baggage = new JsonObject();
        baggage.add("go", baggageOptions(go));
        baggage.add("back", baggageOptions(back == null ? new JsonArray() : back));
        JsonObject answer = new JsonObject();
        answer.add("baggage", baggage);
        return answer;
    }

    private JsonArray baggageOptions(JsonArray legs) {
        JsonArray segments = new JsonArray();
        for (JsonElement element : legs) {
            JsonObject leg = element.getAsJsonObject();
            if (!sellsBaggage(leg.get("airline_code").getAsString())) {
                continue;
            }
            JsonArray details = new JsonArray();
            for (int weight : BAGGAGE_WEIGHTS) {
                JsonObject option = new JsonObject();
                option.addProperty("id", baggageId(leg.get("flight_num").getAsString(), weight));
                option.addProperty("weight", weight);
                option.addProperty("price", weight * BAGGAGE_PRICE_PER_KG);
                details.add(option);
            }
            JsonObject segment = new JsonObject();
            segment.addProperty("depart_port", leg.get("depart_port").getAsString());
            segment.addProperty("arrive_port", leg.get("arrive_port").getAsString());
            segment.addProperty("flight_num", leg.get("flight_num").getAsString());
            segment.add("details", details);
            segments.add(segment);
        }
        return segments;
    }

    private static String baggageId(String flightNumber, int weight) {
        return "BG-" + flightNumber + "-" + weight;
    }

    /** 0 for a name the airlines refuse or an e-mail address that is not one. */
    private JsonObject checkEmailName(Call call) {
        JsonObject answer = new JsonObject();
        answer.addProperty("name", AccountApi.nameAllowed(call.get("name")) ? 1 : 0);
        answer.addProperty("email", call.get("email").matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}") ? 1 : 0);
        return answer;
    }

    /** One flag per name in the order sent, e.g. "1,0,1". */
    private JsonObject checkNamePassengers(Call call) {
        List<String> flags = new ArrayList<>();
        for (String name : call.get("name").split(",", -1)) {
            flags.add(AccountApi.nameAllowed(name) ? "1" : "0");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("name", String.join(",", flags));
        return answer;
    }

    /**
     * The first round (feed "empty") checks the passengers and sends the booking to each carrier
     * of the trip: every carrier answers "1" (pending) with the reservation id to come. The next
     * round (feed naming that booking) has each carrier done, "3", with its booking code as data.
     * A flight that has left or a passenger the airlines refuse ends the first round with a "4"
     * and the error code.
     */
    private JsonObject booking(Call call) {
        List<String> carriers = new ArrayList<>();
        carriers.add(call.get("depart_carrier"));
        if (call.get("flight_trip").equals("roundtrip") && !carriers.contains(call.get("return_carrier"))) {
            carriers.add(call.get("return_carrier"));
        }
        JsonObject answer = new JsonObject();
        JsonArray progress = new JsonArray();
        if (call.get("feed").equals("empty")) {
            int refusal = refusal(call);
            if (refusal >= 0) {
                JsonObject entry = progressEntry(carriers.get(0), "4", 100);
                entry.addProperty("code", refusal);
                entry.addProperty("message", refusal == ERROR_FLIGHT_GONE ? "This flight has already left."
                        : refusal == ERROR_NAME ? "The airline did not accept a passenger name."
                        : "Each infant must travel with a different adult.");
                progress.add(entry);
                answer.addProperty("status", "1");
                answer.add("progress", progress);
                answer.addProperty("id", "");
                return answer;
            }
            Pending booking = new Pending();
            booking.reservationId = nextReservationId();
            String id = "BK" + booking.reservationId;
            pending.put(id, booking);
            for (String carrier : carriers) {
                booking.codes.put(carrier, bookingCode());
                progress.add(progressEntry(carrier, "1", 50));
            }
            answer.addProperty("res_id", booking.reservationId);
            answer.addProperty("id", id);
        } else {
            String id = JsonParser.parseString(call.get("feed")).getAsJsonObject().get("id").getAsString();
            Pending booking = pending.get(id);
            if (booking == null || !call.get("reservation_id").equals(Integer.toString(booking.reservationId))) {
                answer.addProperty("status", "0");
                answer.addProperty("message", "This booking is not known. Please search again.");
                return answer;
            }
            for (Map.Entry<String, String> code : booking.codes.entrySet()) {
                JsonObject entry = progressEntry(code.getKey(), "3", 100);
                entry.addProperty("data", code.getValue());
                progress.add(entry);
            }
            answer.addProperty("id", id);
        }
        answer.addProperty("status", "1");
        answer.add("progress", progress);
        return answer;
    }

    private static JsonObject progressEntry(String carrier, String state, int rate) {
        JsonObject entry = new JsonObject();
        entry.addProperty("airline_code", carrier);
        entry.addProperty("rate", rate);
        entry.addProperty("state", state);
        return entry;
    }

    /**
     * The error code for a trip the airlines refuse: a flight that has already left (by the
     * clock of the airport it leaves from), or passengers they do not take. -1 when none.
     */
    private int refusal(Call call) {
        if (departed(call.get("depart_flight")) || departed(call.get("return_flight"))) {
            return ERROR_FLIGHT_GONE;
        }
        List<String[]> adults = passengers(call.get("adult"));
        List<Integer> linked = new ArrayList<>();
        for (String type : TYPES) {
            for (String[] passenger : passengers(call.get(type))) {
                if (passenger[1] == null || !AccountApi.nameAllowed(passenger[1])) {
                    return ERROR_NAME;
                }
                if (type.equals("infant")) {
                    int adult = Integer.parseInt(passenger[4]);
                    if (adult < 1 || adult > adults.size() || linked.contains(adult)) {
                        return ERROR_PASSENGERS;
                    }
                    linked.add(adult);
                }
            }
        }
        return -1;
    }

    /** Whether the first of the posted legs has left already. */
    private boolean departed(String flights) {
        JsonArray legs = legs(flights);
        if (legs == null) {
            return false;
        }
        JsonObject first = legs.get(0).getAsJsonObject();
        Data.Airport from = airport(first.get("depart_port").getAsString());
        LocalDateTime departure = LocalDateTime.parse(first.get("depart_datetime").getAsString(), DATE_TIME);
        return from != null && departure.isBefore(LocalDateTime.now(ZoneId.of(from.tz)));
    }

    /**
     * Makes the reservation that booking_1 left pending: its passengers with their baggage, its
     * fares, totals from the fares and the baggage bought, a time limit, and the banks it may be
     * paid at.
     */
    private JsonObject booked(Call call) {
        Pending booking = null;
        String pendingId = null;
        for (Map.Entry<String, Pending> entry : pending.entrySet()) {
            if (Integer.toString(entry.getValue().reservationId).equals(call.get("reservation_id"))) {
                booking = entry.getValue();
                pendingId = entry.getKey();
            }
        }
        boolean roundTrip = call.get("flight_trip").equals("roundtrip");
        String departCarrier = call.get("depart_carrier");
        String returnCarrier = roundTrip ? call.get("return_carrier") : null;
        // A return on the depart carrier is one booking with the departure, priced with it.
        boolean oneBooking = !roundTrip || returnCarrier.equals(departCarrier);
        if (booking == null || !call.get("depart_booking").equals(booking.codes.get(departCarrier))
                || (!oneBooking && !call.get("return_booking").equals(booking.codes.get(returnCarrier)))) {
            JsonObject answer = new JsonObject();
            answer.addProperty("status", "0");
            answer.addProperty("message", "This booking is not known. Please search again.");
            return answer;
        }
        pending.remove(pendingId);
        int id = booking.reservationId;
        JsonArray departLegs = legs(call.get("depart_flight"));
        JsonArray returnLegs = roundTrip ? legs(call.get("return_flight")) : null;
        int[] counts = {count(call, "flight_adult"), count(call, "flight_child"), count(call, "flight_infant")};

        int[] depart = price(departLegs, call.get("depart_class"), counts);
        int[] back = roundTrip ? price(returnLegs, call.get("return_class"), counts) : new int[]{0, 0};
        int departPrice = depart[0] + (oneBooking ? back[0] : 0);
        int departDiscount = depart[1] + (oneBooking ? back[1] : 0);

        Data.Booking made = new Data.Booking();
        made.reservationId = id;
        made.owner = call.get("auth_mode").equals("_auth") ? ownerEmail(call.get("contact_email")) : null;

        JsonObject byTraveller = new JsonObject();
        int baggageTotal = 0;
        int position = 0;
        for (int t = 0; t < TYPES.length; t++) {
            List<String[]> passengers = passengers(call.get(TYPES[t]));
            JsonArray travellers = new JsonArray();
            for (int i = 0; i < passengers.size(); i++) {
                String[] row = passengers.get(i);
                JsonArray goBags = bagsBought(row[12], departLegs);
                JsonArray backBags = roundTrip ? bagsBought(row[13], returnLegs) : new JsonArray();
                int goPrice = sum(goBags, "fare");
                int backPrice = sum(backBags, "fare");
                baggageTotal += goPrice + backPrice;
                made.passengers.add(passenger(id, position++, i, TYPES[t], row, departCarrier, goBags, goPrice, backBags, backPrice, call));
                if (goBags.size() + backBags.size() > 0) {
                    travellers.add(traveller(row, goBags, backBags));
                }
            }
            if (travellers.size() > 0) {
                byTraveller.add(TYPES[t], travellers);
            }
        }

        int fareId = id * 10;
        for (int direction = 0; direction < (oneBooking ? 1 : 2); direction++) {
            for (int t = 0; t < TYPES.length; t++) {
                if (counts[t] > 0) {
                    JsonObject fare = new JsonObject();
                    fare.addProperty("fare_id", fareId++);
                    fare.addProperty("reservation_id", id);
                    made.fares.add(fare);
                }
            }
        }

        String timeLimit = Data.dateTime(System.currentTimeMillis() + TIME_LIMIT_HOURS * 3600000L);
        JsonObject r = made.reservation;
        r.addProperty("reservation_id", id);
        r.addProperty("status1", "booked");
        r.addProperty("status2", roundTrip ? "booked" : null);
        r.addProperty("is_return", roundTrip);
        r.addProperty("carrier_id1", departCarrier);
        r.addProperty("carrier_id2", returnCarrier);
        r.addProperty("booking_code1", booking.codes.get(departCarrier));
        r.addProperty("booking_code2", roundTrip ? booking.codes.get(returnCarrier) : null);
        r.addProperty("class1", call.get("depart_class"));
        r.addProperty("class2", roundTrip ? call.get("return_class") : null);
        r.addProperty("from_port", call.get("flight_from"));
        r.addProperty("to_port", call.get("flight_to"));
        r.addProperty("depart_from_port", port(departLegs, 0, "depart_port"));
        r.addProperty("depart_to_port", port(departLegs, departLegs.size() - 1, "arrive_port"));
        r.addProperty("return_from_port", roundTrip ? port(returnLegs, 0, "depart_port") : null);
        r.addProperty("return_to_port", roundTrip ? port(returnLegs, returnLegs.size() - 1, "arrive_port") : null);
        r.addProperty("depart_date", call.get("flight_depart"));
        r.addProperty("return_date", roundTrip ? call.get("flight_return") : null);
        r.add("depart_flight", departLegs);
        r.add("return_flight", returnLegs);
        r.addProperty("depart_hidden_transit", count(call, "depart_hidden_transit"));
        r.addProperty("return_hidden_transit", roundTrip ? count(call, "return_hidden_transit") : 0);
        r.addProperty("adult_count", counts[0]);
        r.addProperty("child_count", counts[1]);
        r.addProperty("infant_count", counts[2]);
        r.addProperty("total_depart_price", departPrice);
        r.addProperty("total_depart_discount", departDiscount);
        r.addProperty("total_return_price", oneBooking ? 0 : back[0]);
        r.addProperty("total_return_discount", oneBooking ? 0 : back[1]);
        r.addProperty("total_fare", depart[0] + back[0] + baggageTotal);
        r.addProperty("amount", depart[0] + back[0] + baggageTotal);
        r.addProperty("promo_amount", 0);
        r.addProperty("promo_code", "");
        r.addProperty("time_limit", timeLimit);
        r.addProperty("bank_id", 0);
        r.addProperty("invoice", "PRI" + id);
        r.addProperty("contact_title", call.get("contact_title"));
        r.addProperty("contact_name", call.get("contact_name"));
        r.addProperty("contact_email", call.get("contact_email"));
        r.addProperty("contact_phone", call.get("contact_phone"));
        r.addProperty("contact_em_name", emptyToNull(call.get("contact_em_name")));
        r.addProperty("contact_em_phone", call.get("contact_em_phone"));
        r.addProperty("contact_em_email", call.get("contact_em_email"));
        if (baggageTotal > 0) {
            JsonObject totals = new JsonObject();
            totals.addProperty("baggage", baggageTotal);
            JsonObject detail = new JsonObject();
            detail.add("by_trav", byTraveller);
            JsonObject go = new JsonObject();
            go.add("total_fare", totals);
            go.add("detail_fare", detail);
            JsonObject addons = new JsonObject();
            addons.add("go", go);
            r.add("addons_details", addons);
        } else {
            r.addProperty("addons_details", "false");
        }
        data.bookings.put(id, made);
        StubServer.log("booked reservation " + id + " (" + booking.codes.values() + "), total " + r.get("total_fare"));

        JsonArray banks = new JsonArray();
        for (Data.Bank bank : data.banks) {
            JsonObject offered = new JsonObject();
            offered.addProperty("bank_id", bank.bank_id);
            offered.addProperty("name", bank.name);
            offered.addProperty("account", bank.account);
            offered.addProperty("gateway", bank.gateway);
            offered.addProperty("time_limit", timeLimit);
            offered.addProperty("image", bank.image);
            banks.add(offered);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "1");
        answer.add("reservation", r);
        answer.add("passenger", made.passengers);
        answer.add("fare", made.fares);
        answer.add("bank", banks);
        return answer;
    }

    /** A reservation passenger with the keys of the app's object.Passenger. */
    private JsonObject passenger(int reservationId, int position, int index, String type, String[] row, String carrier,
                                 JsonArray goBags, int goPrice, JsonArray backBags, int backPrice, Call call) {
        JsonObject passenger = new JsonObject();
        passenger.addProperty("passenger_id", reservationId * 100 + position);
        passenger.addProperty("reservation_id", reservationId);
        passenger.addProperty("position", index);
        passenger.addProperty("type", type);
        passenger.addProperty("title", row[0]);
        passenger.addProperty("name", row[1]);
        passenger.addProperty("birth_date", row[2]);
        passenger.addProperty("id_card_number", row[3]);
        passenger.addProperty("adult_assoc_number", type.equals("infant") ? Integer.parseInt(row[4]) : 0);
        passenger.addProperty("gender", row[5]);
        passenger.addProperty("nationality", row[6]);
        passenger.addProperty("passport_number", row[7]);
        passenger.addProperty("passport_issuing_country", row[8]);
        passenger.addProperty("passport_expiry_date", row[9]);
        passenger.addProperty("id_card_type", row[10]);
        passenger.addProperty("id_card_expiry", row[11]);
        passenger.addProperty("departBaggage", goBags.size() > 0 ? goBags.get(0).getAsJsonObject().get("weight").getAsString() : null);
        passenger.addProperty("departPrice", goPrice);
        passenger.addProperty("returnBaggage", backBags.size() > 0 ? backBags.get(0).getAsJsonObject().get("weight").getAsString() : null);
        passenger.addProperty("returnPrice", backPrice);
        Data.Airport from = airport(call.get("flight_from"));
        Data.Airport to = airport(call.get("flight_to"));
        boolean abroad = from == null || to == null || !from.country_code.equals("ID") || !to.country_code.equals("ID");
        passenger.addProperty("print_birth_date", row[2] != null && birthDateAsked(carrier, type, abroad));
        passenger.addProperty("contact_em_name", emptyToNull(call.get("contact_em_name")));
        passenger.addProperty("contact_em_phone", emptyToNull(call.get("contact_em_phone")));
        passenger.addProperty("contact_em_email", emptyToNull(call.get("contact_em_email")));
        return passenger;
    }

    /** An entry of addons_details' by_trav: the traveller's name and the baggage bought per leg. */
    private static JsonObject traveller(String[] row, JsonArray goBags, JsonArray backBags) {
        String name = row[1].trim();
        int space = name.lastIndexOf(' ');
        JsonObject baggage = new JsonObject();
        if (goBags.size() > 0) {
            baggage.add("go", goBags);
        }
        if (backBags.size() > 0) {
            baggage.add("back", backBags);
        }
        JsonObject addon = new JsonObject();
        addon.add("baggage", baggage);
        JsonObject traveller = new JsonObject();
        traveller.addProperty("title", row[0]);
        traveller.addProperty("first_name", space < 0 ? name : name.substring(0, space));
        traveller.addProperty("last_name", space < 0 ? name : name.substring(space + 1));
        traveller.add("addon", addon);
        return traveller;
    }

    /**
     * The baggage a passenger bought on the legs, from the app's list of [weight, "option id"]
     * per leg (e.g. [[20, "BG-JT-610-20"]]); options that name no leg of the route are left out.
     */
    private static JsonArray bagsBought(String chosen, JsonArray legs) {
        JsonArray bags = new JsonArray();
        if (chosen == null || !chosen.trim().startsWith("[")) {
            return bags;
        }
        for (JsonElement element : JsonParser.parseString(chosen).getAsJsonArray()) {
            if (!element.isJsonArray() || element.getAsJsonArray().size() < 2 || element.getAsJsonArray().get(1).isJsonNull()) {
                continue;
            }
            String optionId = element.getAsJsonArray().get(1).getAsString();
            for (JsonElement legElement : legs) {
                JsonObject leg = legElement.getAsJsonObject();
                for (int weight : BAGGAGE_WEIGHTS) {
                    if (optionId.equals(baggageId(leg.get("flight_num").getAsString(), weight))) {
                        JsonObject bag = new JsonObject();
                        bag.addProperty("depart_port", leg.get("depart_port").getAsString());
                        bag.addProperty("arrive_port", leg.get("arrive_port").getAsString());
                        bag.addProperty("flight_num", leg.get("flight_num").getAsString());
                        bag.addProperty("weight", weight);
                        bag.addProperty("fare", weight * BAGGAGE_PRICE_PER_KG);
                        bags.add(bag);
                    }
                }
            }
        }
        return bags;
    }

    /** {total to pay, discount (0 or negative)} of the fares for all passengers on the legs. */
    private int[] price(JsonArray legs, String fareClass, int[] counts) {
        int[] total = {0, 0};
        for (int t = 0; t < TYPES.length; t++) {
            int[] fare = FlightApi.fare(data, legs, fareClass, TYPES[t]);
            total[0] += counts[t] * fare[0];
            total[1] += counts[t] * fare[1];
        }
        return total;
    }

    /** The carrier sells extra baggage when one of its airlines serves no meal. */
    private boolean sellsBaggage(String carrier) {
        for (Data.Airline airline : data.airlines) {
            if (airline.carrier_id.equals(carrier) && airline.meal.equals("N")) {
                return true;
            }
        }
        return false;
    }

    /** The e-mail of the account that the signed-in contact belongs to, or null. */
    private String ownerEmail(String email) {
        Data.Account account = data.accountByEmail(email);
        return account == null ? null : account.email;
    }

    private int nextReservationId() {
        int id = 1000;
        for (int used : data.bookings.keySet()) {
            id = Math.max(id, used);
        }
        for (Pending booking : pending.values()) {
            id = Math.max(id, booking.reservationId);
        }
        return id + 1;
    }

    /** Six letters and digits, as airlines' booking codes are. */
    private String bookingCode() {
        String characters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            code.append(characters.charAt(random.nextInt(characters.length())));
        }
        return code.toString();
    }

    private Data.Airport airport(String code) {
        for (Data.Airport airport : data.airports) {
            if (airport.iata_code.equals(code)) {
                return airport;
            }
        }
        return null;
    }

    /** The posted legs (the app's object.Flight JSON), or null when there are none. */
    private static JsonArray legs(String json) {
        if (json.isEmpty()) {
            return null;
        }
        JsonArray legs = JsonParser.parseString(json).getAsJsonArray();
        return legs.size() == 0 ? null : legs;
    }

    /** The posted passenger rows of one type (FlightHelper.passengerToArray), name at 1. */
    private static List<String[]> passengers(String json) {
        List<String[]> rows = new ArrayList<>();
        if (json.isEmpty()) {
            return rows;
        }
        for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            String[] row = new String[14];
            for (int i = 0; i < row.length && i < array.size(); i++) {
                row[i] = array.get(i).isJsonNull() ? null : array.get(i).getAsString();
            }
            rows.add(row);
        }
        return rows;
    }

    private static String port(JsonArray legs, int index, String key) {
        return legs.get(index).getAsJsonObject().get(key).getAsString();
    }

    private static int count(Call call, String key) {
        return call.get(key).isEmpty() ? 0 : Integer.parseInt(call.get(key));
    }

    private static int sum(JsonArray items, String key) {
        int sum = 0;
        for (JsonElement item : items) {
            sum += item.getAsJsonObject().get(key).getAsInt();
        }
        return sum;
    }

    private static String emptyToNull(String value) {
        return value.isEmpty() ? null : value;
    }

    /** A booking sent to the airlines: its reservation id and each carrier's booking code. */
    private static class Pending {
        int reservationId;
        final Map<String, String> codes = new LinkedHashMap<>();
    }
}
