package com.prilatec.prilatec.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * The billing stand-in: the payment gateways the booking server reaches for the app. doku_va and
 * nicepay_va hand out a virtual-account number or payment code and the amount for a reservation;
 * doku_bca_klikpay prepares the signed form for the KlikPay page, which is served at /klikpay/; and
 * doku_bca_klikpay_callback answers the page's return to the shop. No money moves here: a
 * reservation counts as paid only when its is_confirmed is "Y", which nothing in the stub sets
 * (tests do, by editing Data), so the callback answers unpaid.
 *
 * The chosen channel, number and amount are kept on the reservation (bank_id, bank, paid_from,
 * amount, is_confirmed "N"), as the app keeps them, so reservation and the sync hand them back.
 */
public class PaymentApi {

    /** Doku channels paid on a web page; the others give a number to pay to. */
    private static final List<String> WEB_CHANNELS = Arrays.asList("1", "15", "2", "4", "18");
    private static final String KLIKPAY_CODE = "PRILATEC01";
    private static final String KLIKPAY_KEY = "stand-in-key";

    private final Data data;
    private final StubServer server;

    public PaymentApi(Data data, StubServer server) {
        this.data = data;
        this.server = server;
    }

    public void register(StubServer server) {
        server.endpoint("doku_va", call -> virtualAccount(call, "doku", call.get("payment_channel")));
        server.endpoint("nicepay_va", call -> virtualAccount(call, "nicepay", call.get("bank_code")));
        server.endpoint("doku_bca_klikpay", this::klikpayForm);
        server.endpoint("doku_bca_klikpay_callback", this::klikpayCallback);
        server.page("/klikpay/", this::klikpayPage);
    }

    /**
     * The amount to pay, as My Bookings shows a booking's price and the Doku basket totals it: the
     * total fare (flights and baggage) and the promo amount.
     */
    public static int total(JsonObject reservation) {
        return integer(reservation, "total_fare") + integer(reservation, "promo_amount");
    }

    // 1 with the number and amount (Doku also checks the basket's total); 0 with a message when the
    // reservation, the bank or the channel is not one the reservation can still be paid by.
    private JsonObject virtualAccount(Call call, String gateway, String channel) {
        Data.Booking booking = booking(call.get("reservation_id"));
        Data.Bank bank = bank(call.get("bank_id"));
        String refusal = refusal(booking, bank, gateway, channel);
        if (refusal == null && gateway.equals("doku")) {
            if (WEB_CHANNELS.contains(channel)) {
                refusal = "channel " + channel + " is paid on a web page";
            } else if (!call.get("basket").endsWith("," + total(booking.reservation) + ".00;")) {
                refusal = "basket total is not the reservation's";
            }
        }
        if (refusal != null) {
            return message(refusal);
        }
        JsonObject reservation = booking.reservation;
        int amount = total(reservation);
        // 16 digits: the channel's prefix (BCA's company code, Alfamart's, or one per bank), then
        // the reservation id.
        String prefix = bank.account.equals("29") ? "39358" : bank.account.equals("14") ? "8888" : "88" + bank.bank_id;
        String number = prefix + String.format("%0" + (16 - prefix.length()) + "d", booking.reservationId);
        reservation.addProperty("bank_id", bank.bank_id);
        reservation.addProperty("bank", bank.name);
        reservation.addProperty("amount", amount);
        reservation.addProperty("bank_discount", 0);
        reservation.addProperty("bank_surcharge", 0);
        reservation.addProperty("unique_code", 0);
        reservation.addProperty("paid_from", number);
        reservation.addProperty("is_confirmed", "N");
        StubServer.log(bank.name + " " + number + ": Rp " + amount + " for reservation " + booking.reservationId);

        JsonObject answer = status(1);
        answer.addProperty("time_limit", text(reservation, "time_limit"));
        answer.addProperty("amount", amount);
        answer.addProperty("discount", 0);
        answer.addProperty("surcharge", 0);
        answer.addProperty("unique_code", 0);
        answer.addProperty("va_number", number);
        return answer;
    }

    // 1 with the form BCAKlikpayActivity posts to the KlikPay page; 0 as for a virtual account.
    private JsonObject klikpayForm(Call call) {
        Data.Booking booking = booking(call.get("reservation_id"));
        Data.Bank bank = bank(call.get("bank_id"));
        String channel = call.get("payment_channel");
        String refusal = refusal(booking, bank, "doku", channel);
        if (refusal == null && !WEB_CHANNELS.contains(channel)) {
            refusal = "channel " + channel + " has no payment page";
        }
        if (refusal != null) {
            return message(refusal);
        }
        int amount = total(booking.reservation);
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Jakarta"));
        JsonObject answer = status(1);
        answer.addProperty("klikPayCode", KLIKPAY_CODE);
        answer.addProperty("transactionNo", text(booking.reservation, "invoice"));
        answer.addProperty("totalAmount", amount + ".00");
        answer.addProperty("currency", "IDR");
        answer.addProperty("payType", "01");
        answer.addProperty("callback", server.baseUrl() + "android_1/doku_bca_klikpay_callback/"
                + booking.reservationId + "/" + bank.bank_id + "/" + amount + "/0/0");
        answer.addProperty("transactionDate", format.format(new Date()));
        answer.addProperty("descp", "Flight " + text(booking.reservation, "invoice"));
        answer.addProperty("signature", signature(answer.get("transactionNo").getAsString(),
                answer.get("totalAmount").getAsString(), answer.get("transactionDate").getAsString()));
        answer.addProperty("url", server.baseUrl() + "klikpay/");
        return answer;
    }

    // The return from the page: android_1/doku_bca_klikpay_callback/<reservation>/<bank>/<amount>/
    // <discount>/<surcharge>/. 1 only for a paid reservation; the stand-in takes no payment.
    private JsonObject klikpayCallback(Call call) {
        Data.Booking booking = call.path.isEmpty() ? null : booking(call.path.get(0));
        if (booking == null) {
            return message("no such reservation");
        }
        return "Y".equals(text(booking.reservation, "is_confirmed")) ? status(1) : message("unpaid");
    }

    /** The KlikPay page: the posted form, its signature checked, and the way back to the shop. */
    private void klikpayPage(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        String html;
        int status;
        if (!KLIKPAY_CODE.equals(form.get("klikPayCode")) || !signature(form.get("transactionNo"),
                form.get("totalAmount"), form.get("transactionDate")).equals(form.get("signature"))) {
            status = 400;
            html = "<h1>BCA KlikPay</h1><p id=\"error\">The payment request is not valid.</p>";
        } else {
            status = 200;
            html = "<h1>BCA KlikPay</h1>"
                    + "<p>Transaction <b id=\"transaction\">" + escape(form.get("transactionNo")) + "</b>: "
                    + escape(form.get("descp")) + "</p>"
                    + "<p>Amount <b id=\"amount\">" + escape(form.get("currency")) + " " + escape(form.get("totalAmount")) + "</b></p>"
                    + "<p>This is a stand-in: no payment is taken.</p>"
                    + "<p><a id=\"back\" href=\"" + escape(form.get("callback")) + "\">Back to the shop</a></p>";
        }
        StubServer.send(exchange, status, "text/html; charset=utf-8",
                ("<!DOCTYPE html><html><body>" + html + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** Why the reservation can't be paid through this bank and channel, or null. */
    private String refusal(Data.Booking booking, Data.Bank bank, String gateway, String channel) {
        if (booking == null) {
            return "no such reservation";
        }
        if (bank == null || !bank.gateway.equals(gateway) || !bank.account.equals(channel)) {
            return "no such payment channel";
        }
        JsonObject reservation = booking.reservation;
        if ("Y".equals(text(reservation, "is_confirmed")) || "issued".equals(text(reservation, "status1"))) {
            return "the reservation is already paid";
        }
        if (text(reservation, "time_limit").compareTo(Data.dateTime(System.currentTimeMillis())) <= 0) {
            return "the time limit has passed";
        }
        return null;
    }

    private Data.Booking booking(String id) {
        return id.matches("[0-9]+") ? data.bookings.get(Integer.valueOf(id)) : null;
    }

    private Data.Bank bank(String id) {
        for (Data.Bank bank : data.banks) {
            if (Integer.toString(bank.bank_id).equals(id)) {
                return bank;
            }
        }
        return null;
    }

    private static String signature(String transactionNo, String totalAmount, String transactionDate) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((KLIKPAY_CODE + transactionNo + totalAmount
                    + transactionDate + KLIKPAY_KEY).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static int integer(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? 0 : value.getAsInt();
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static JsonObject status(int status) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        return answer;
    }

    private static JsonObject message(String message) {
        JsonObject answer = status(0);
        answer.addProperty("message", message);
        return answer;
    }
}
