/*
 * Drives the payment screens of a reservation that PaymentRun's helpers both put into the stub
 * server and store on the device. choice opens the bank list with the extras FlightBookingActivity
 * passes, choose taps a bank and waits for the screen it starts, and follow picks that screen up.
 * The tests read the account number, amount and countdown, copy them to the clipboard, play the
 * KlikPay WebView's part by fetching its page over HTTP, and compare the device's reservation
 * table with the server's booking afterwards. One test fixes the Joda clock, so every test ends by
 * restoring the system clock.
 */
package com.prilatec.prilatec.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.prilatec.prilatec.R;
import com.prilatec.prilatec.activity.flight.FlightPaymentActivity;
import com.prilatec.prilatec.activity.flight.payment.doku.BCAKlikpayActivity;
import com.prilatec.prilatec.activity.flight.payment.doku.DokuPaymentResultActivity;
import com.prilatec.prilatec.activity.flight.payment.doku.VirtualAccountActivity;
import com.prilatec.prilatec.activity.flight.payment.doku.VirtualAccountResultActivity;
import com.prilatec.prilatec.activity.flight.payment.nicepay.VANicepayActivity;
import com.prilatec.prilatec.activity.reservation.TicketIssuedActivity;
import com.prilatec.prilatec.model.ReservationModel;
import com.prilatec.prilatec.object.Reservation;
import com.prilatec.prilatec.stub.Data;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Payment: the choice of bank after a booking, each gateway's screen with the stand-in's number
 * and amount (the stand-in never takes a payment), the KlikPay page and its return, the payment
 * result, and the status poll that shows the issued dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest extends PaymentRun {

    /**
     * Runs after each test, so a time fixed with DateTimeUtils.setCurrentMillisFixed in one test
     * does not carry into the Joda time that later tests and the app read.
     */
    @After
    public void systemClock() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    /** The payment choice as FlightBookingActivity opens it after booked_1. */
    private FlightPaymentActivity choice(Data.Booking booking) {
        // The reservation goes into the device's tables first, so the payment choice can find it
        // through the reservation_id extra.
        stored(booking);
        Intent intent = new Intent(context, FlightPaymentActivity.class);
        intent.putExtra("reservation_id", booking.reservationId);
        // The bank list JSON carries the booking's time_limit in each bank entry, as banks builds
        // it.
        intent.putExtra("bank", banks(booking));
        // setup takes the activity through create, start and resume, so the bank list is drawn
        // before any tap.
        return Robolectric.buildActivity(FlightPaymentActivity.class, intent).setup().get();
    }

    /** Taps the bank at position and waits for the screen it opens. */
    private static void choose(FlightPaymentActivity choice, int position) throws InterruptedException {
        // Position is the adapter row index; these tests use 0 and 2 for VirtualAccountActivity, 1
        // for KlikPay and 3 for Nicepay.
        tap((RecyclerView) choice.findViewById(R.id.bankRecyclerView), position);
        // peekNextStartedActivity leaves the started intent in place for follow to take
        // afterwards.
        waitFor("the bank's screen", () -> shadowOf(choice).peekNextStartedActivity() != null);
    }

    /**
     * A wrong id, or one that is not a TextView, throws here and fails the test at once.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the first item of the primary clip; if nothing was copied, getPrimaryClip returns null
     * and the call throws, failing the test.
     */
    private static String clip(Context context) {
        return ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** Through the payment choice and the Doku request to the BCA virtual account's page. */
    private VirtualAccountResultActivity virtualAccount(Data.Booking booking) throws InterruptedException {
        FlightPaymentActivity choice = choice(booking);
        // Four banks are expected, so the server's bank list must hold exactly four entries for
        // the positions used in these tests.
        assertEquals(4, ((RecyclerView) choice.findViewById(R.id.bankRecyclerView)).getAdapter().getItemCount());
        choose(choice, 0);
        VirtualAccountActivity request = follow(choice, VirtualAccountActivity.class);
        request.findViewById(R.id.btnSubmit).performClick();
        // The result screen is started asynchronously after the submit, so the test polls for it
        // instead of following at once.
        waitFor("the virtual account", () -> shadowOf(request).peekNextStartedActivity() != null);
        return follow(request, VirtualAccountResultActivity.class);
    }

    @Test
    public void virtualAccountShowsTheNumberAndAmountAndStaysUnpaid() throws Exception {
        // Booking 701: one adult, one way ten days out, total_fare 1500000, with a promo of
        // -100000 added through change.
        Data.Booking booking = book(701, 10, false, r -> {
            r.addProperty("promo_code", "EARLYBIRD");
            r.addProperty("promo_amount", -100000);
        });
        VirtualAccountResultActivity screen = virtualAccount(booking);

        assertEquals("3935800000000701", text(screen, R.id.accountNumberTextView));
        // Worked amount: total_fare 1500000 plus promo_amount -100000 gives 1400000, shown after
        // "Rp " with dots as thousands separators.
        assertEquals("Rp 1.400.000", text(screen, R.id.transferAmountTextView));
        assertEquals("PRI701", text(screen, R.id.reservationIdTextView));
        // The timer must read between 02:50:00 and 03:00:00; this holds because book set the time
        // limit three hours past the wall clock moments before.
        assertTrue(text(screen, R.id.timerTextView).matches(THREE_HOURS_LEFT));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lineBcaLayout).getVisibility());
        assertTrue(text(screen, R.id.textViewATMBca).contains("3935800000000701"));
        // Tapping the number's layout copies the number; tapping copyAmount copies the bare
        // amount, without the prefix or separators.
        screen.findViewById(R.id.layoutAccountNumber).performClick();
        assertEquals("3935800000000701", clip(screen));
        screen.findViewById(R.id.copyAmount).performClick();
        assertEquals("1400000", clip(screen));

        // Showing the account number confirms nothing: the device's copy reads "N", and the
        // server's booking still reads N and booked.
        Reservation local = new ReservationModel(context).getReservation(701);
        assertEquals("N", local.getIsConfirmed());
        synchronized (server.data()) {
            assertEquals("N", booking.reservation.get("is_confirmed").getAsString());
            assertEquals("booked", booking.reservation.get("status1").getAsString());
        }
    }

    @Test
    public void aRefusedRequestShowsItsError() throws Exception {
        // The time limit is one minute in the past, and the test expects the request screen to
        // answer with the handshaking error.
        Data.Booking booking = book(702, 10, false, r -> r.addProperty("time_limit", Data.dateTime(System.currentTimeMillis() - 60000)));
        FlightPaymentActivity choice = choice(booking);
        // Position 2 also opens VirtualAccountActivity, so this goes through the same submit as
        // position 0.
        choose(choice, 2);
        VirtualAccountActivity request = follow(choice, VirtualAccountActivity.class);
        request.findViewById(R.id.btnSubmit).performClick();

        waitFor("the error", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(request.getString(R.string.error_transaction_handshaking),
                ((TextView) dialog.findViewById(R.id.dialog_info_text)).getText().toString());
        // getNextStartedActivity returning null shows that no further screen was started after the
        // error.
        assertNull(shadowOf(request).getNextStartedActivity());
    }

    @Test
    public void nicepayShowsTheNumberAndAmountAndSmsBanking() throws Exception {
        // Round trip, so total_fare is 2700000 (1500000 out plus 1200000 back), which the Nicepay
        // screen must show as Rp 2.700.000.
        Data.Booking booking = book(703, 10, true, r -> { });
        FlightPaymentActivity choice = choice(booking);
        // Nicepay's screen opens straight from the choice, with no submit step in between.
        choose(choice, 3);
        VANicepayActivity screen = follow(choice, VANicepayActivity.class);

        assertEquals("8840000000000703", text(screen, R.id.accountNumberTextView));
        assertEquals("Rp 2.700.000", text(screen, R.id.transferAmountTextView));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.smsBankingButton).getVisibility());
        assertTrue(text(screen, R.id.textViewSmsBanking).contains("8840000000000703"));
        // Opening Nicepay's screen also leaves the device's reservation at "N".
        assertEquals("N", new ReservationModel(context).getReservation(703).getIsConfirmed());
    }

    @Test
    public void klikpayPageReturnsUnpaidUntilTheBankHasBeenPaid() throws Exception {
        Data.Booking booking = book(704, 10, false, r -> { });
        FlightPaymentActivity choice = choice(booking);
        choose(choice, 1);
        BCAKlikpayActivity klikpay = follow(choice, BCAKlikpayActivity.class);
        assertTrue(text(klikpay, R.id.textViewRemainingTime).matches(THREE_HOURS_LEFT));

        // The WebView posts the form from its extras to the page: here the test fetches the page
        // with that form and tells the WebView's client that it has loaded.
        Intent form = klikpay.getIntent();
        // Builds a form-encoded body with the fields in this order, each value URL-encoded as
        // UTF-8 and joined with &; a missing extra gives null, which URLEncoder.encode rejects
        // with an exception.
        StringBuilder post = new StringBuilder();
        for (String field : new String[]{"klikPayCode", "transactionNo", "totalAmount", "currency", "payType", "callback",
                "transactionDate", "descp", "signature"}) {
            post.append(post.length() == 0 ? "" : "&").append(field).append('=').append(URLEncoder.encode(form.getStringExtra(field), "UTF-8"));
        }
        String page = fetch(form.getStringExtra("url"), post.toString());
        // The page must show the one-way amount 1500000 with two decimals after IDR.
        assertTrue(page, page.contains("IDR 1500000.00"));
        // The href of the element with id back is captured, and group 1 is passed to the WebView
        // client as the navigation for both returns below.
        Matcher back = Pattern.compile("id=\"back\" href=\"([^\"]+)\"").matcher(page);
        assertTrue(page, back.find());
        WebView web = klikpay.findViewById(R.id.wv);
        ShadowWebView shadow = shadowOf(web);
        // The shadow WebView loads nothing, so onPageFinished is called by hand; after it the
        // WebView must be visible.
        shadow.getWebViewClient().onPageFinished(web, form.getStringExtra("url"));
        assertEquals(View.VISIBLE, web.getVisibility());

        // The counter is registered just before the first return, so it counts only the requests
        // finished from then on.
        AtomicInteger handled = handled();
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, back.group(1));
        // After exactly one finished request no activity was started, and the local is_confirmed
        // is still null, since book never set it.
        waitFor("the unpaid answer", () -> handled.get() == 1);
        assertNull(shadowOf(klikpay).getNextStartedActivity());
        assertNull(new ReservationModel(context).getReservation(704).getIsConfirmed());

        // The server's booking becomes confirmed but not issued, and the Joda clock is fixed at
        // 14:05:00 today so the recorded payment time can be checked exactly.
        paid(booking, false);
        DateTimeUtils.setCurrentMillisFixed(new DateTime().withTime(14, 5, 0, 0).getMillis());
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, back.group(1));
        waitFor("the payment result", () -> shadowOf(klikpay).peekNextStartedActivity() != null);
        DokuPaymentResultActivity result = follow(klikpay, DokuPaymentResultActivity.class);
        assertEquals("BCA Klikpay", text(result, R.id.textViewToolbarTitle));
        assertEquals(result.getString(R.string.payment_success), text(result, R.id.textViewPaymentResult));
        assertTrue(text(result, R.id.textViewPaymentMessage).contains("budi@mail.test"));
        assertEquals("Y", new ReservationModel(context).getReservation(704).getIsConfirmed());
        // Reads payment_datetime straight from the app's SQLite file, as no helper shown returns
        // it; the value must end in " 14:05:00", the fixed clock's time.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("prilatec.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor paidAt = db.rawQuery("SELECT payment_datetime FROM reservation WHERE reservation_id = 704", null)) {
            paidAt.moveToFirst();
            assertTrue(paidAt.getString(0), paidAt.getString(0).endsWith(" 14:05:00"));
        }
    }

    @Test
    public void theStatusPollShowsTheIssuedDialogOnceTheTicketIsIssued() throws Exception {
        Data.Booking booking = book(705, 10, false, r -> { });
        VirtualAccountResultActivity screen = virtualAccount(booking);
        // With issued true, status1 becomes issued; a one-way booking has no status2 to change.
        paid(booking, true);
        // One minute is moved on first, then one second per check until the dialog shows, so the
        // test does not hang on the poll's exact period.
        elapse(60000);
        waitFor("the issued dialog", () -> {
            elapse(1000);
            return ShadowDialog.getLatestDialog() != null;
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.issued_success), ((TextView) dialog.findViewById(R.id.dialog_info_title)).getText().toString());
        // The dialog's OK button must lead to TicketIssuedActivity.
        dialog.findViewById(R.id.dialog_info_ok).performClick();
        follow(screen, TicketIssuedActivity.class);
    }

    @Test
    public void aKlikpayReturnTheServerFailsShowsTheError() throws Exception {
        FlightPaymentActivity choice = choice(book(706, 10, false, r -> { }));
        choose(choice, 1);
        BCAKlikpayActivity klikpay = follow(choice, BCAKlikpayActivity.class);
        // The server's KlikPay callback endpoint throws for this test, so the app's request to it
        // fails.
        server.endpoint("doku_bca_klikpay_callback", call -> {
            throw new IllegalStateException("down");
        });
        WebView web = klikpay.findViewById(R.id.wv);
        // The return goes to the callback URL from the intent's extras, not to a link read from
        // the bank page.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, klikpay.getIntent().getStringExtra("callback"));
        waitFor("the error", () -> ShadowDialog.getLatestDialog() != null);
        // A failed server call must show the data-communication error text.
        assertEquals(klikpay.getString(R.string.error_data_communication),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_info_text)).getText().toString());
    }

    /**
     * Back on a payment screen after time away, the countdown ends at the time limit. The wall
     * clock the app reads can't be moved here, so the time limit is moved as close as time away
     * would bring it.
     */
    @Test
    public void aCountdownResumedAfterTimeAwayEndsAtTheTimeLimit() throws Exception {
        // The same away-and-back check runs for the virtual account screen (booking 707) and then
        // for Nicepay's (708).
        Data.Booking account = book(707, 10, false, r -> { });
        awayUntilShortlyBeforeTheLimit(virtualAccount(account), account);
        Data.Booking nicepay = book(708, 10, false, r -> { });
        FlightPaymentActivity choice = choice(nicepay);
        choose(choice, 3);
        awayUntilShortlyBeforeTheLimit(follow(choice, VANicepayActivity.class), nicepay);
    }

    private void awayUntilShortlyBeforeTheLimit(Activity screen, Data.Booking booking) {
        // Counts the dialogs already shown, so the check below can ask for exactly one new dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        synchronized (server.data()) {
            // Moves the time limit to 150 s past the wall clock on the server and in the device's
            // table, so both copies agree when the screen resumes.
            booking.reservation.addProperty("time_limit", Data.dateTime(new Date().getTime() + 150000));
            new ReservationModel(context).updateReservationObject(GSON.fromJson(booking.reservation, Reservation.class));
        }
        elapse(1000);
        // Pause then resume stands for leaving the screen and coming back; the countdown is
        // expected to restart from the stored time limit.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
        // Worked time: 1 s plus 180 s runs past the 150 s left, so a countdown restarted from the
        // time limit shows exactly one payment_expired dialog, while one that kept its old three
        // hours would show none.
        elapse(180000);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.payment_expired), ((TextView) dialog.findViewById(R.id.dialog_info_title)).getText().toString());
    }

    private static String fetch(String url, String form) throws Exception {
        // setDoOutput makes the connection a POST, with the form as its body.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream page = new ByteArrayOutputStream();
        // getInputStream throws on an HTTP error status, which fails the test.
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                page.write(buffer, 0, n);
            }
        }
        // The page is decoded as UTF-8 before the test searches it for text.
        return page.toString("UTF-8");
    }
}
