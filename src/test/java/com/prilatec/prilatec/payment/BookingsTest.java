/*
 * Drives the bookings and issued-ticket screens under Robolectric against PaymentRun's server.
 * Each test books reservations on that server with book(), can store them on the device with
 * stored() and mark them with paid(), then opens a screen. It checks the lists, where each row
 * leads, that closing a screen stops its sync and dialogs, and the e-ticket PDF download, open and
 * share. Changes to the server's reservation JSON are made inside synchronized (server.data())
 * blocks, which keep them apart from the server's own access to that data while requests are
 * answered.
 */
package com.prilatec.prilatec.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.google.gson.JsonParser;
import com.prilatec.prilatec.R;
import com.prilatec.prilatec.activity.flight.FlightBookingResultActivity;
import com.prilatec.prilatec.activity.flight.FlightPaymentActivity;
import com.prilatec.prilatec.activity.flight.FlightSearchActivity;
import com.prilatec.prilatec.activity.flight.payment.doku.VirtualAccountResultActivity;
import com.prilatec.prilatec.activity.reservation.TicketBookingActivity;
import com.prilatec.prilatec.activity.reservation.TicketDetailActivity;
import com.prilatec.prilatec.activity.reservation.TicketIssuedActivity;
import com.prilatec.prilatec.config.Configuration;
import com.prilatec.prilatec.helper.SessionManager;
import com.prilatec.prilatec.model.ReservationModel;
import com.prilatec.prilatec.stub.Data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * My bookings (the list, its sync with the server, opening a booking into its next screen) and
 * the issued tickets with their detail and the PDF e-ticket.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingsTest extends PaymentRun {

    /**
     * Reads the text of a TextView found under root.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The bank chosen on the server and on the device, as VirtualAccountActivity leaves it. */
    private void virtualAccountChosen(Data.Booking booking) {
        // The account is a fixed prefix followed by the reservation id padded to 11 digits. For
        // 803 that ends in "00000000803", the number the virtual account screen is expected to
        // show.
        String number = "39358" + String.format("%011d", booking.reservationId);
        int amount = booking.reservation.get("total_fare").getAsInt();
        // The server's copy is changed under its data lock.
        synchronized (server.data()) {
            booking.reservation.addProperty("bank_id", 1);
            booking.reservation.addProperty("bank", "BCA Virtual Account");
            booking.reservation.addProperty("paid_from", number);
            booking.reservation.addProperty("amount", amount);
            booking.reservation.addProperty("is_confirmed", "N");
        }
        // The same bank is stored on the device, with zero discount, fee and unique code, so that
        // device and server agree.
        new ReservationModel(context).setReservationBank(booking.reservationId, 1, "BCA Virtual Account", amount, 0, 0, 0, number);
    }

    @Test
    public void myBookingsSyncsListsAndOpensEachBookingsNextScreen() throws Exception {
        // With this login, both bookings whose owner is this email are listed as the user's.
        new SessionManager(context).createLoginSession("Mr", "Budi Santoso", "081234567890", "budi@mail.test");
        book(801, 10, false, r -> { }).owner = "budi@mail.test";
        Data.Booking paid = book(802, 12, true, r -> { });
        paid.owner = "budi@mail.test";
        // The bank is set only on the server, then paid() is called with false.
        synchronized (server.data()) {
            paid.reservation.addProperty("bank_id", 1);
            paid.reservation.addProperty("bank", "BCA Virtual Account");
            paid.reservation.addProperty("paid_from", "3935800000000802");
        }
        paid(paid, false);

        TicketBookingActivity bookings = Robolectric.buildActivity(TicketBookingActivity.class).setup().get();
        // Nothing is stored on the device yet, so the empty view shows until the sync.
        assertEquals(View.VISIBLE, bookings.findViewById(R.id.bookingEmpty).getVisibility());
        bookings.findViewById(R.id.textViewFlightSearch).performClick();
        assertEquals(FlightSearchActivity.class.getName(), shadowOf(bookings).getNextStartedActivity().getComponent().getClassName());

        // Three seconds pass, and then the test waits for the list that the sync fills.
        elapse(3000);
        ListView list = bookings.findViewById(R.id.bookingList);
        waitFor("the synced bookings", () -> list.getVisibility() == View.VISIBLE);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is the unpaid booking: its status, a countdown matching THREE_HOURS_LEFT and its
        // price grouped with a dot.
        View unpaid = row(list, 1);
        assertEquals(bookings.getString(R.string.not_paid_yet), text(unpaid, R.id.textViewDepartStatus));
        assertTrue(text(unpaid, R.id.textViewRemainingTime).matches(THREE_HOURS_LEFT));
        assertEquals("1.500", text(unpaid, R.id.textViewDepartPrice1));
        assertEquals(bookings.getString(R.string.processed), text(row(list, 0), R.id.textViewReturnStatus));

        // Tapping the unpaid row opens the payment choice, which offers four banks.
        tap(list, 1);
        waitFor("the payment choice", () -> shadowOf(bookings).peekNextStartedActivity() != null);
        FlightPaymentActivity choice = follow(bookings, FlightPaymentActivity.class);
        assertEquals(4, ((RecyclerView) choice.findViewById(R.id.bankRecyclerView)).getAdapter().getItemCount());

        // The other row opens the booking result, which shows the return leg arriving at CGK at
        // 18:25.
        tap(list, 0);
        waitFor("the booking", () -> shadowOf(bookings).peekNextStartedActivity() != null);
        FlightBookingResultActivity result = follow(bookings, FlightBookingResultActivity.class);
        assertEquals("18:25", text(result.getWindow().getDecorView(), R.id.return_textViewArriveTime));
        assertEquals("CGK", text(result.getWindow().getDecorView(), R.id.return_textViewArrivePort));
    }

    @Test
    public void aBookingWithoutBaggageAddOnsOpensItsVirtualAccount() throws Exception {
        // The add-ons report zero baggage, and with a bank already chosen the row goes straight to
        // the virtual account.
        Data.Booking booking = book(803, 10, true, r -> r.add("addons_details",
                JsonParser.parseString("{\"go\":{\"total_fare\":{\"baggage\":0}},\"back\":{}}")));
        stored(booking);
        virtualAccountChosen(booking);

        TicketBookingActivity bookings = Robolectric.buildActivity(TicketBookingActivity.class).setup().get();
        tap((ListView) bookings.findViewById(R.id.bookingList), 0);
        waitFor("the virtual account", () -> shadowOf(bookings).peekNextStartedActivity() != null);
        VirtualAccountResultActivity account = follow(bookings, VirtualAccountResultActivity.class);
        assertEquals("3935800000000803", text(account.getWindow().getDecorView(), R.id.accountNumberTextView));
        assertEquals("Rp 2.700.000", text(account.getWindow().getDecorView(), R.id.transferAmountTextView));
    }

    @Test
    public void aBookingWhoseBankIsNotOfferedOpensThePaymentChoice() throws Exception {
        Data.Booking booking = book(806, 10, false, r -> { });
        stored(booking);
        virtualAccountChosen(booking);
        synchronized (server.data()) {
            // On the server only, the bank becomes id 99, so device and server no longer agree and
            // the row falls back to the payment choice.
            booking.reservation.addProperty("bank_id", 99);
        }

        TicketBookingActivity bookings = Robolectric.buildActivity(TicketBookingActivity.class).setup().get();
        tap((ListView) bookings.findViewById(R.id.bookingList), 0);
        waitFor("the payment choice", () -> shadowOf(bookings).peekNextStartedActivity() != null);
        follow(bookings, FlightPaymentActivity.class);
    }

    @Test
    public void myBookingsClosedStopsItsSyncAndCountdowns() throws Exception {
        stored(book(807, 10, false, r -> { }));
        ActivityController<TicketBookingActivity> bookings = Robolectric.buildActivity(TicketBookingActivity.class).setup();
        // Draining the main looper draws the row, so its countdown view can be captured.
        shadowOf(Looper.getMainLooper()).idle();
        TextView left = ((ListView) bookings.get().findViewById(R.id.bookingList)).getChildAt(0).findViewById(R.id.textViewRemainingTime);
        // Counts requests queued from here on.
        AtomicInteger queued = requests(RequestQueue.RequestEvent.REQUEST_QUEUED);

        bookings.pause().stop().destroy();
        // The text is cleared, so any countdown tick after destroy would show up as new text.
        left.setText("");
        elapse(3000);
        assertEquals(0, queued.get());
        assertEquals("", left.getText().toString());
    }

    @Test
    public void aSyncFailingAfterBackShowsNoDialog() throws Exception {
        stored(book(809, 10, false, r -> { }));
        CountDownLatch back = new CountDownLatch(1);
        // The endpoint blocks until back has been pressed and then fails, so the failure arrives
        // after the screen is closing.
        server.endpoint("get_reservation", call -> {
            // The sync fails only once back has been pressed.
            try {
                back.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            throw new IllegalStateException("down");
        });
        ActivityController<TicketIssuedActivity> issued = Robolectric.buildActivity(TicketIssuedActivity.class).setup();
        // Pausing and resuming the screen comes before the three seconds pass.
        issued.pause().resume();
        AtomicInteger handled = handled();
        elapse(3000);
        issued.get().onBackPressed();
        back.countDown();
        waitFor("the failed sync", () -> handled.get() == 1);
        // The failure was handled, yet no dialog was shown.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Records the apps that the app lets read its files. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class Grants extends ShadowContextImpl {
        /**
         * The list is static because Robolectric creates the shadow instances; the test clears it
         * before use.
         */
        static final List<String> granted = new ArrayList<>();

        @Implementation
        protected void grantUriPermission(String toPackage, Uri uri, int modeFlags) {
            granted.add(toPackage + " " + uri);
        }
    }

    @Test
    @Config(shadows = Grants.class)
    public void anIssuedTicketIsActiveAndItsDetailAndPdfShow() throws Exception {
        // A PDF viewer on the device, which the e-ticket is opened in.
        ComponentName viewer = new ComponentName("org.example.pdf", "org.example.pdf.ViewerActivity");
        // The viewer is registered for ACTION_VIEW on application/pdf, so the e-ticket intent has
        // an app to resolve to.
        IntentFilter pdfs = new IntentFilter(Intent.ACTION_VIEW);
        pdfs.addCategory(Intent.CATEGORY_DEFAULT);
        pdfs.addDataType("application/pdf");
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        packages.addActivityIfNotPresent(viewer);
        packages.addIntentFilterForActivity(viewer, pdfs);
        Grants.granted.clear();
        Data.Booking active = book(804, 10, false, r -> { });
        // The second booking's flight lies in the past (-20 against 10), so once issued it goes to
        // the used tab.
        Data.Booking flown = book(805, -20, false, r -> { });
        stored(active);
        stored(flown);
        // Both bookings are marked issued on the server.
        paid(active, true);
        paid(flown, true);

        // A guest's sync brings the issued status to the device.
        AtomicInteger handled = handled();
        // Neither booking has an owner, and the sync runs without a login.
        TicketBookingActivity bookings = Robolectric.buildActivity(TicketBookingActivity.class).setup().get();
        elapse(3000);
        waitFor("the sync", () -> handled.get() == 1);
        bookings.findViewById(R.id.paidButton).performClick();
        TicketIssuedActivity issued = follow(bookings, TicketIssuedActivity.class);
        // The pager adds its fragments later, so the test waits for the second tab.
        waitFor("the tabs", () -> tab(issued, 1) != null);

        ListView activeList = tab(issued, 0).getView().findViewById(R.id.issuedList);
        ListView usedList = tab(issued, 1).getView().findViewById(R.id.issuedList);
        assertEquals(1, activeList.getAdapter().getCount());
        assertEquals(1, usedList.getAdapter().getCount());
        View row = row(activeList, 0);
        assertEquals("GA804XQ", text(row, R.id.textViewDepartBookingCode));
        row.findViewById(R.id.itemIssuedLayout).performClick();
        TicketDetailActivity detail = follow(issued, TicketDetailActivity.class);

        View page = detail.getWindow().getDecorView();
        assertEquals("GA804XQ", text(page, R.id.textViewBookingCode));
        // "LT" follows the local time.
        assertEquals("07:00 LT", text(page, R.id.textViewDepartTime0));
        assertEquals("DPS", text(page, R.id.textViewToPort0));
        assertEquals(1, ((LinearLayout) page.findViewById(R.id.passengerLayout0)).getChildCount());
        assertEquals("1.500", text(page, R.id.textViewPrice1));
        // Share stays hidden until a ticket has been downloaded.
        assertEquals(View.GONE, page.findViewById(R.id.sendTicket).getVisibility());

        // The download is asynchronous, so the test waits for the viewer intent.
        page.findViewById(R.id.downloadTicket).performClick();
        waitFor("the e-ticket", () -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The PDF is handed out through the app's FileProvider authority with read permission.
        // Exactly one grant goes to the viewer package.
        assertEquals(context.getPackageName() + ".fileprovider", view.getData().getAuthority());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        List<String> viewerReads = Arrays.asList("org.example.pdf " + view.getData());
        assertEquals(viewerReads, Grants.granted);
        // The ticket file is named after the reservation id, and it is read as ISO-8859-1 so that
        // the PDF's bytes map one to one onto chars.
        String pdf = new String(Files.readAllBytes(new File(Configuration.TICKET_FOLDER, "PRI804.pdf").toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF-") && pdf.contains("Booking code GA804XQ") && pdf.contains("Mr Budi Santoso"));

        // Share sends the same content URI as an attachment.
        page.findViewById(R.id.sendTicket).performClick();
        Intent send = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(view.getData(), (Uri) send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Downloaded once, the e-ticket opens at once, readable by the viewer as well.
        Grants.granted.clear();
        // No wait is needed: the stored file opens on the same tap, and the viewer is granted read
        // access again.
        page.findViewById(R.id.downloadTicket).performClick();
        Intent again = shadowOf(detail).getNextStartedActivity();
        assertEquals(view.getData(), again.getData());
        assertTrue((again.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(viewerReads, Grants.granted);
    }

    @Test
    public void aFailedOrLeftTicketDownloadLeavesNoBrokenTicket() throws Exception {
        // The slug is set to "pri808", while the file is still expected under the upper-case name.
        Data.Booking booking = book(808, 10, false, r -> r.addProperty("slug", "pri808"));
        stored(booking);
        Intent open = new Intent(context, TicketDetailActivity.class).putExtra("reservation_id", 808);
        File ticket = new File(Configuration.TICKET_FOLDER, "PRI808.pdf");

        // Not issued on the server yet: the download fails, says so, and leaves no file to open.
        TicketDetailActivity detail = Robolectric.buildActivity(TicketDetailActivity.class, open).setup().get();
        detail.findViewById(R.id.downloadTicket).performClick();
        waitFor("the error", () -> ShadowToast.getLatestToast() != null);
        assertEquals(detail.getString(R.string.error_data_communication), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertFalse(ticket.exists());

        // Issued, the next tap downloads it, even when the user has left before it arrives.
        paid(booking, true);
        // A paused executor holds the async download, so the screen can be destroyed before the
        // download runs.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActivityController<TicketDetailActivity> left = Robolectric.buildActivity(TicketDetailActivity.class, open).setup();
        left.get().findViewById(R.id.downloadTicket).performClick();
        left.pause().stop().destroy();
        // The task runs only now, and the main looper then delivers its result; the file must
        // still be written.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ticket.length() > 0);
    }

    /** The tab's fragment, as the pager of TicketIssuedActivity tags it. */
    private static Fragment tab(TicketIssuedActivity issued, int position) {
        // A pager built on FragmentPagerAdapter tags its fragments "android:switcher:<container
        // id>:<position>".
        return issued.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.containerIssued + ":" + position);
    }
}
