/*
 * Tests the notifications that starting the app fetches from the server and stores on the device.
 * It also tests the information pages they and other screens lead to. stored() counts the rows on
 * the device. notifications() starts the app, waits until all four are stored and opens the list
 * screen from home. One test checks the list, a tap on a row and the read mark. Another checks
 * that a fetch is skipped while the last one is under 12 hours old. The last opens the promo,
 * contact and terms pages.
 */
package com.prilatec.prilatec.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prilatec.prilatec.R;
import com.prilatec.prilatec.activity.ContactActivity;
import com.prilatec.prilatec.activity.MainActivity;
import com.prilatec.prilatec.activity.NotificationActivity;
import com.prilatec.prilatec.activity.PromoInfoActivity;
import com.prilatec.prilatec.activity.SlideInfoActivity;
import com.prilatec.prilatec.activity.user.RegisterActivity;
import com.prilatec.prilatec.activity.user.TermPolicyActivity;
import com.prilatec.prilatec.model.NotificationModel;
import com.prilatec.prilatec.model.SettingModel;
import com.prilatec.prilatec.object.Notification;
import com.prilatec.prilatec.stub.Data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The notifications the splash fetches, and the information pages. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends AccountRun {

    /**
     * Reads the rows through a new NotificationModel on each call, so polling sees each new
     * insert.
     */
    private static int stored() {
        return new NotificationModel(RuntimeEnvironment.getApplication()).getAllNotifications().size();
    }

    /**
     * Waiting for all four keeps the list screen from opening on a partial set.
     */
    private NotificationActivity notifications() throws InterruptedException {
        MainActivity home = startApp();
        waitFor("the notifications to be stored", () -> stored() == 4);
        click(home, R.id.notificationButton);
        return follow(home, NotificationActivity.class);
    }

    @Test
    public void theSplashFetchesNotificationsAndOpeningOneMarksItRead() throws Exception {
        // This list screen is built before anything was fetched, so it shows its empty view.
        ActivityController<NotificationActivity> empty = Robolectric.buildActivity(NotificationActivity.class).setup();
        assertEquals(View.VISIBLE, empty.get().findViewById(R.id.notificationEmpty).getVisibility());

        NotificationActivity list = notifications();
        // the screen opened empty shows the fetched ones when it comes back
        empty.pause().stop().restart().start().resume();
        // The empty view turning GONE marks the reload. It is polled since the list may fill after
        // resume returns.
        waitFor("the list", () -> empty.get().findViewById(R.id.notificationEmpty).getVisibility() == View.GONE);
        assertEquals(4, ((ListView) empty.get().findViewById(R.id.notificationList)).getAdapter().getCount());
        ListView rows = list.findViewById(R.id.notificationList);
        assertEquals(4, rows.getAdapter().getCount());
        // Builds the first row through the adapter to read its title without laying out the list.
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Fly to Bali", ((TextView) row.findViewById(R.id.textViewNotificationTitle)).getText().toString());
        // Tapping the first notification opens the slide page.
        shadowOf(rows).performItemClick(0);

        SlideInfoActivity slide = follow(list, SlideInfoActivity.class);
        assertText("Fly to Bali", slide, R.id.textViewSlideTitle);
        assertText("Garuda Indonesia and Citilink now fly to Denpasar every morning.", slide, R.id.textViewSlideDescription);
        List<Notification> after = new NotificationModel(list).getAllNotifications();
        // Only the tapped notification is marked read. The second stays unread.
        assertTrue(after.get(0).isRead());
        assertFalse(after.get(1).isRead());
    }

    @Test
    public void notificationsAreFetchedAtMostOnceIn12Hours() throws Exception {
        startApp();
        waitFor("the notifications to be stored", () -> stored() == 4);
        synchronized (server.data()) {
            // One notification is dropped on the server. The next start comes within 12 hours of
            // the fetch, so nothing is fetched and four stay on the device.
            server.data().notifications.remove(3);
        }
        startApp();
        assertEquals(4, stored());

        // Sets the last fetch 13 hours back (13 × 60 × 60 × 1000 = 46,800,000 ms), past the
        // 12-hour limit, so the next start fetches and the count falls to 3.
        new SettingModel(RuntimeEnvironment.getApplication()).setValue("update_notification",
                Data.dateTime(System.currentTimeMillis() - 13L * 60 * 60 * 1000));
        startApp();
        waitFor("the notifications to be fetched again", () -> stored() == 3);
    }

    @Test
    public void infoPages() throws Exception {
        NotificationActivity list = notifications();
        // The second notification opens the promo page, while the first opened the slide page.
        shadowOf((ListView) list.findViewById(R.id.notificationList)).performItemClick(1);
        PromoInfoActivity promo = follow(list, PromoInfoActivity.class);
        assertText("Early bird", promo, R.id.textViewPromoTitle);
        assertText("Fares on every route are lower when you book at least 30 days before departure.",
                promo, R.id.textViewPromoDescription);

        // The contact entry is in the notification screen's navigation.
        list.findViewById(R.id.navigation_contact).performClick();
        ContactActivity contact = follow(list, ContactActivity.class);
        assertText(contact.getString(R.string.screen_contact), contact, R.id.textViewToolbarTitle);

        RegisterActivity register = open(RegisterActivity.class);
        click(register, R.id.textViewTermPolicy);
        TermPolicyActivity terms = follow(register, TermPolicyActivity.class);
        // Only the start of the terms text is checked.
        assertTrue(text(terms, R.id.textViewTermPolicy).startsWith("Terms and Policy"));
    }
}
