package com.prilatec.prilatec.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The reservations the booking endpoints made (Data.bookings): one with its passengers, fares and
 * the banks it can be paid by (reservation, which the payment screens poll), several by id
 * (get_reservation, a guest's sync) or by account (get_user_reservation, a signed-in sync), and
 * the e-ticket of an issued one, a PDF written from the reservation, at /download/<slug>.
 */
public class ReservationApi {

    private final Data data;
    private final Gson gson = new Gson();

    public ReservationApi(Data data) {
        this.data = data;
    }

    public void register(StubServer server) {
        server.endpoint("reservation", this::reservation);
        server.endpoint("get_reservation", this::getReservation);
        server.endpoint("get_user_reservation", this::getUserReservation);
        server.page("/download/", this::download);
    }

    // 1 with the reservation, its passengers and fares, and the banks with its time limit; 0 for
    // an unknown id.
    private JsonObject reservation(Call call) {
        Data.Booking booking = booking(call.get("reservation_id"));
        if (booking == null) {
            return status(0);
        }
        JsonObject answer = status(1);
        answer.add("reservation", reservationJson(booking));
        answer.add("passenger", booking.passengers);
        answer.add("fare", booking.fares);
        JsonArray banks = new JsonArray();
        for (Data.Bank bank : data.banks) {
            JsonObject json = gson.toJsonTree(bank).getAsJsonObject();
            json.addProperty("time_limit", PaymentApi.text(booking.reservation, "time_limit"));
            banks.add(json);
        }
        answer.add("bank", banks);
        return answer;
    }

    // The reservations among the ids (joined with ",") that exist.
    private JsonObject getReservation(Call call) {
        JsonArray reservations = new JsonArray();
        for (String id : call.get("reservation_id").split(",")) {
            Data.Booking booking = booking(id.trim());
            if (booking != null) {
                reservations.add(reservationJson(booking));
            }
        }
        JsonObject answer = status(1);
        answer.add("reservation", reservations);
        return answer;
    }

    // 1 with the account's details, reservations with their passenger and fare rows, and saved
    // passengers; 0 for an unknown e-mail.
    private JsonObject getUserReservation(Call call) {
        Data.Account account = data.accountByEmail(call.get("email"));
        if (account == null) {
            return status(0);
        }
        JsonArray reservations = new JsonArray();
        JsonArray passengers = new JsonArray();
        JsonArray fares = new JsonArray();
        for (Data.Booking booking : data.bookings.values()) {
            if (account.email.equalsIgnoreCase(booking.owner)) {
                reservations.add(reservationJson(booking));
                passengers.addAll(booking.passengers);
                fares.addAll(booking.fares);
            }
        }
        JsonObject answer = status(1);
        answer.addProperty("title", account.title);
        answer.addProperty("name", account.name);
        answer.addProperty("mobile", account.mobile);
        answer.add("reservation", reservations);
        answer.add("passenger", passengers);
        answer.add("fare", fares);
        answer.add("user_passenger", gson.toJsonTree(account.passengers));
        return answer;
    }

    /** The e-ticket PDF of the issued reservation whose slug ends the path; 404 otherwise. */
    private void download(HttpExchange exchange) throws IOException {
        String slug = exchange.getRequestURI().getPath().substring("/download/".length());
        List<String> lines = null;
        synchronized (data) {
            for (Data.Booking booking : data.bookings.values()) {
                JsonObject reservation = booking.reservation;
                if (!slug.isEmpty() && slug.equals(slug(reservation)) && issued(reservation)) {
                    lines = ticket(booking);
                }
            }
        }
        if (lines == null) {
            StubServer.send(exchange, 404, "text/plain; charset=utf-8", "no ticket\n".getBytes(StandardCharsets.UTF_8));
        } else {
            StubServer.send(exchange, 200, "application/pdf", pdf(lines));
        }
    }

    /** The ticket's text: booking codes, flights and passengers. */
    private static List<String> ticket(Data.Booking booking) {
        JsonObject reservation = booking.reservation;
        List<String> lines = new ArrayList<>();
        lines.add("E-ticket " + PaymentApi.text(reservation, "invoice"));
        lines.add("Booking code " + PaymentApi.text(reservation, "booking_code1")
                + (PaymentApi.text(reservation, "booking_code2").isEmpty() ? "" : " / " + PaymentApi.text(reservation, "booking_code2")));
        for (String key : new String[]{"depart_flight", "return_flight"}) {
            JsonElement flights = reservation.get(key);
            if (flights != null && flights.isJsonArray()) {
                for (JsonElement element : flights.getAsJsonArray()) {
                    JsonObject flight = element.getAsJsonObject();
                    lines.add("Flight " + PaymentApi.text(flight, "flight_num") + " " + PaymentApi.text(flight, "depart_port")
                            + " " + PaymentApi.text(flight, "depart_datetime") + " - " + PaymentApi.text(flight, "arrive_port")
                            + " " + PaymentApi.text(flight, "arrive_datetime"));
                }
            }
        }
        for (JsonElement element : booking.passengers) {
            JsonObject passenger = element.getAsJsonObject();
            lines.add("Passenger " + PaymentApi.text(passenger, "title") + " " + PaymentApi.text(passenger, "name")
                    + " (" + PaymentApi.text(passenger, "type") + ")");
        }
        return lines;
    }

    /** A one-page PDF showing the lines in Helvetica. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 780 Td 16 TL");
        for (String line : lines) {
            text.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
        }
        text.append(" ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.toString().getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + text + "\nendstream"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int start = out.size();
        write(out, xref + "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        out.write(bytes, 0, bytes.length);
    }

    /**
     * The reservation as the app reads it: addons_details is "false" when it has none, and the
     * ticket's slug is there.
     */
    static JsonObject reservationJson(Data.Booking booking) {
        JsonObject reservation = booking.reservation.deepCopy();
        if (!reservation.has("addons_details")) {
            reservation.addProperty("addons_details", "false");
        }
        reservation.addProperty("slug", slug(reservation));
        return reservation;
    }

    /** The ticket's download name: the booking's own slug, or else its invoice in lower case. */
    private static String slug(JsonObject reservation) {
        String slug = PaymentApi.text(reservation, "slug");
        return slug.isEmpty() ? PaymentApi.text(reservation, "invoice").toLowerCase() : slug;
    }

    private static boolean issued(JsonObject reservation) {
        return "issued".equals(PaymentApi.text(reservation, "status1")) || "issued".equals(PaymentApi.text(reservation, "status2"));
    }

    private Data.Booking booking(String id) {
        return id.matches("[0-9]+") ? data.bookings.get(Integer.valueOf(id)) : null;
    }

    private static JsonObject status(int status) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        return answer;
    }
}
