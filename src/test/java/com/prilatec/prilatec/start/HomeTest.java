/*
 * Tests MainActivity's exits and taps under Robolectric, reaching Home as a user does: launch the
 * splash, wait until its countdown label starts with "Lewati", then press skip. The tap helper
 * clicks one view and checks which activity class the resulting intent names, without running that
 * activity. The navigation test then stores sessions through SessionManager and builds new
 * MainActivity instances to see the profile tab's target change. The slide test finds the page the
 * pager shows and follows its image and the promo button into their info screens.
 */
package com.prilatec.prilatec.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.prilatec.prilatec.AppRun;
import com.prilatec.prilatec.R;
import com.prilatec.prilatec.activity.ContactActivity;
import com.prilatec.prilatec.activity.MainActivity;
import com.prilatec.prilatec.activity.NotificationActivity;
import com.prilatec.prilatec.activity.PromoInfoActivity;
import com.prilatec.prilatec.activity.SlideInfoActivity;
import com.prilatec.prilatec.activity.SplashScreenActivity;
import com.prilatec.prilatec.activity.flight.FlightSearchActivity;
import com.prilatec.prilatec.activity.reservation.TicketBookingActivity;
import com.prilatec.prilatec.activity.user.ActivationActivity;
import com.prilatec.prilatec.activity.user.LoginActivity;
import com.prilatec.prilatec.activity.user.ProfileActivity;
import com.prilatec.prilatec.helper.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/** Home's ways out (bottom navigation by session, search, notifications) and its taps. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppRun {

    /** Home as the splash opens it after its prefetch (Skip). */
    private MainActivity home() throws InterruptedException {
        // setup() takes the splash through create, start and resume, so the prefetch is already
        // under way when waitFor starts polling.
        final SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The countdown label gets this prefix only once the prefetch is in, so it serves as the
        // readiness signal before skip is pressed.
        waitFor("the prefetch", () -> ((TextView) splash.findViewById(R.id.timeLimitText)).getText().toString().startsWith("Lewati"));
        splash.findViewById(R.id.skipButton).performClick();
        MainActivity home = follow(splash, MainActivity.class);
        // Should the splash image fail late, the logo pulses without end: frames then run only as the clock moves.
        ShadowChoreographer.setPaused(true);
        return home;
    }

    /**
     * Clicks the view with the given id and asserts that the next intent the activity started
     * names the expected class.
     */
    private static void tap(Activity activity, int id, Class<? extends Activity> expected) {
        activity.findViewById(id).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so each of several taps
        // in a row checks its own intent and not one left by an earlier tap.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", started);
        // The intent carries a ComponentName rather than a Class, so class names are compared.
        assertEquals(expected.getName(), started.getComponent().getClassName());
    }

    @Test
    public void bottomNavigationRoutesBySession() throws Exception {
        MainActivity home = home();
        tap(home, R.id.navigation_dashboard, TicketBookingActivity.class);
        tap(home, R.id.navigation_contact, ContactActivity.class);
        // No session has been stored yet, so profile leads to login.
        tap(home, R.id.navigation_profile, LoginActivity.class);
        tap(home, R.id.notificationButton, NotificationActivity.class);
        tap(home, R.id.flightSearchButton, FlightSearchActivity.class);

        // The session is written through the application context, which the activities built below
        // also use.
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.createActivationSession("Mr", "Budi Santoso", "081234567890", "budi@mail.test");
        // A new MainActivity is built after each session change rather than tapping the earlier
        // home: an activation session routes profile to ActivationActivity, a login session to
        // ProfileActivity.
        tap(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.navigation_profile, ActivationActivity.class);
        session.createLoginSession("Mr", "Budi Santoso", "081234567890", "budi@mail.test");
        tap(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.navigation_profile, ProfileActivity.class);
    }

    /** The slideshow page on show. */
    private static Fragment currentSlide(MainActivity home) {
        // getFragments also lists pages the pager keeps next to the current one; ViewPager marks
        // only its current page with setMenuVisibility(true), so isMenuVisible picks the page on
        // show.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment.isMenuVisible()) {
                return fragment;
            }
        }
        // Fails the test plainly instead of clicking into a null view.
        throw new AssertionError("no slide on show");
    }

    @Test
    public void slideAndPromoTapsOpenTheirInfoScreens() throws Exception {
        MainActivity home = home();
        // The first slide opens SlideInfoActivity with that slide's title.
        currentSlide(home).getView().findViewById(R.id.fragment_slideshow_image).performClick();
        SlideInfoActivity slide = follow(home, SlideInfoActivity.class);
        assertEquals("Fly to Bali", ((TextView) slide.findViewById(R.id.textViewSlideTitle)).getText().toString());

        // The third slide is of kind "promo": it opens as a promo.
        ((ViewPager) home.findViewById(R.id.viewPagerSlideshow)).setCurrentItem(2, false);
        // Runs the main looper's queued work so the fragment for item 2 is attached and marked
        // current before currentSlide looks for it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        currentSlide(home).getView().findViewById(R.id.fragment_slideshow_image).performClick();
        PromoInfoActivity slidePromo = follow(home, PromoInfoActivity.class);
        assertEquals("Homecoming fares", ((TextView) slidePromo.findViewById(R.id.textViewPromoTitle)).getText().toString());

        // The promo button opens the first promo, whose title is "Early bird".
        home.findViewById(R.id.btnViewPromo).performClick();
        PromoInfoActivity promo = follow(home, PromoInfoActivity.class);
        assertEquals("Early bird", ((TextView) promo.findViewById(R.id.textViewPromoTitle)).getText().toString());
    }
}
