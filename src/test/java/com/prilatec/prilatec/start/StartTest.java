/*
 * Tests the splash screen against the test server from AppRun: its prefetch of airlines, airports,
 * settings, slides, promos and info into the local database and SettingModel, then its countdown
 * or buttons into MainActivity. Tests change server.data() under its monitor to shape what the
 * next prefetch returns, or point Configuration.SERVER_URL at a closed or silent port to make the
 * prefetch fail or hang. The countdown label gaining the "Lewati" prefix marks the end of the
 * prefetch, and elapse moves the clock through the countdown. Holding the data's monitor keeps the
 * server from answering, which lets a test act on a splash whose prefetch is still pending.
 */
package com.prilatec.prilatec.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilatec.prilatec.AppRun;
import com.prilatec.prilatec.R;
import com.prilatec.prilatec.activity.MainActivity;
import com.prilatec.prilatec.activity.SplashScreenActivity;
import com.prilatec.prilatec.activity.WizardActivity;
import com.prilatec.prilatec.config.Configuration;
import com.prilatec.prilatec.model.AirlineModel;
import com.prilatec.prilatec.model.AirportModel;
import com.prilatec.prilatec.model.SettingModel;
import com.prilatec.prilatec.object.Airport;
import com.prilatec.prilatec.stub.Data;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/** The splash's prefetch into the database and settings, its countdown and buttons. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppRun {

    /**
     * JUnit builds a new instance for each test, so these fields are made inside each test's
     * Robolectric application.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final SettingModel settings = new SettingModel(context);

    /** Launches the splash and runs it until the prefetch is in and the countdown shows. */
    private SplashScreenActivity loadedSplash() throws InterruptedException {
        final SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitFor("the prefetch", () -> text(splash, R.id.timeLimitText).startsWith("Lewati"));
        return splash;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Pins the countdown: after 4000 ms nothing has started, after 1000 ms more Home has, so the
     * switch falls after 4 s and by 5 s.
     */
    private static MainActivity countDownIntoHome(Activity splash) {
        elapse(4000);
        // peekNextStartedActivity leaves the queue untouched, so an intent found here would still
        // be there for follow.
        assertNull("Home before the 5 s", shadowOf(splash).peekNextStartedActivity());
        elapse(1000);
        return follow(splash, MainActivity.class);
    }

    @Test
    public void startFillsTheTablesAndSettingsAndCountsDownIntoHome() throws Exception {
        // Changes are made under the data's monitor so the server never reads a half-changed set.
        synchronized (server.data()) {
            // The prefetch carries this flag into Configuration.confirm_by_mobile, checked false
            // further down.
            server.data().confirmByMobile = false;
        }
        // Launching from the package's launcher intent, then checking that intent names the
        // splash, tests the manifest entry and not just the class.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        final Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());
        waitFor("the prefetch", () -> text(splash, R.id.timeLimitText).startsWith("Lewati"));

        assertEquals("Garuda Indonesia", new AirlineModel(context).getAirline("GA").getName());
        Airport denpasar = new AirportModel(context).getAirport("DPS");
        assertEquals("Denpasar", denpasar.getCity());
        // Eight airports come back from the "hit" query here; the later test drops one and expects
        // seven.
        assertEquals(8, new AirportModel(context).getAllAirports("hit").size());
        assertEquals("860000000000001", settings.getValue("device_id"));
        assertTrue(settings.getValue("slideshow").contains("Fly to Bali"));
        assertTrue(settings.getValue("promo").contains("EARLYBIRD"));
        assertFalse(Configuration.confirm_by_mobile);
        assertTrue(Configuration.confirm_by_email);

        MainActivity home = countDownIntoHome(splash);
        // The splash finishes itself when it hands over to Home.
        assertTrue(splash.isFinishing());
        assertEquals("Check-in times", text(home, R.id.textViewInfoTitle));
        assertEquals(View.VISIBLE, home.findViewById(R.id.infoLayout).getVisibility());
        // The pager holds three slides; HomeTest uses the third as the one of kind promo.
        assertEquals(3, ((ViewPager) home.findViewById(R.id.viewPagerSlideshow)).getAdapter().getCount());
        assertEquals(2, ((LinearLayout) home.findViewById(R.id.promoLayout)).getChildCount());
        assertEquals("Early bird", text(home, R.id.textViewPromoTitle));
    }

    @Test
    public void aLaterStartKeepsTheDeviceIdRetiresDroppedAirportsAndClearsEmptyLists() throws Exception {
        // A first start fills the database; the server's data is then trimmed and a second start
        // over the same database shows how a later prefetch merges into what is stored.
        countDownIntoHome(loadedSplash());
        synchronized (server.data()) {
            Data data = server.data();
            data.airports.remove(data.airports.size() - 1);
            data.slides.clear();
            data.promos.clear();
            data.infos.clear();
        }
        MainActivity home = countDownIntoHome(loadedSplash());

        // The second prefetch leaves the stored device id as it was.
        assertEquals("860000000000001", settings.getValue("device_id"));
        ArrayList<String> active = new ArrayList<>();
        for (Airport airport : new AirportModel(context).getAllAirports("hit")) {
            active.add(airport.getIataCode());
        }
        // 8 - 1 = 7: the dropped airport no longer comes back from the "hit" query.
        assertEquals(7, active.size());
        assertFalse(active.contains("BPN"));
        // Empty lists from the server clear the stored settings to null rather than keeping the
        // old values, and Home hides the matching sections.
        assertNull(settings.getValue("slideshow"));
        assertNull(settings.getValue("promo"));
        assertEquals(View.GONE, home.findViewById(R.id.infoLayout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.viewPagerSlideshow).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.promoSection).getVisibility());
    }

    @Test
    public void aServerErrorStillCountsDownIntoHome() throws Exception {
        // Points the app at loopback port 1 so the prefetch fails.
        Configuration.SERVER_URL = "http://127.0.0.1:1/";
        // Without the splash image the logo pulses without end: frames then run only as the clock moves.
        ShadowChoreographer.setPaused(true);
        final SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Each poll moves the clock 100 ms, so work posted for a later time can run while the test
        // waits for the failed prefetch to end.
        waitFor("the failed prefetch", () -> {
            elapse(100);
            return text(splash, R.id.timeLimitText).startsWith("Lewati");
        });
        MainActivity home = countDownIntoHome(splash);

        // After the failed prefetch the device id is not the server's and no airports are stored,
        // yet Home still opens with its info and promo sections hidden.
        assertEquals("000000000000000", settings.getValue("device_id"));
        assertEquals(0, new AirportModel(context).getAllAirports("hit").size());
        assertEquals(View.GONE, home.findViewById(R.id.infoLayout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.promoSection).getVisibility());
    }

    @Test
    public void aSplashLeftDuringTheCountdownOrTheLoadStartsNoHome() throws Exception {
        // The controller is kept so the activity can be taken through pause, stop and destroy
        // during its countdown.
        ActivityController<SplashScreenActivity> counting = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        waitFor("the prefetch", () -> text(counting.get(), R.id.timeLimitText).startsWith("Lewati"));
        counting.pause().stop().destroy();
        ActivityController<SplashScreenActivity> loading;
        // Under the monitor the second splash's prefetch cannot be answered, so that splash is
        // destroyed while still loading; the cleared slides let the late answer show up as a null
        // slideshow setting.
        synchronized (server.data()) {
            server.data().slides.clear();
            loading = Robolectric.buildActivity(SplashScreenActivity.class).setup().pause().stop().destroy();
        }
        // Waits until the prefetch of the destroyed splash has landed, so a start of Home from its
        // end would already have happened.
        waitFor("the late prefetch", () -> settings.getValue("slideshow") == null);
        // 6000 ms is past the 5 s countdown, so neither destroyed splash may have queued an
        // intent.
        elapse(6000);
        assertNull(shadowOf(counting.get()).peekNextStartedActivity());
        assertNull(shadowOf(loading.get()).peekNextStartedActivity());
    }

    @Test
    public void aServerThatNeverAnswersHoldsTheSplashOnlyForItsTimeouts() throws Exception {
        // Port 0 takes a free port; connections are queued in the backlog of 5 but never read or
        // answered, so requests hang until the client times out.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            Configuration.SERVER_URL = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            // The daemon timer closes the socket after 30 s so a client with no timeout is
            // released, without keeping the JVM alive.
            new Timer(true).schedule(new TimerTask() {
                public void run() {
                    try {
                        silent.close();
                    } catch (IOException ignored) {
                    }
                }
            }, 30000);
            long start = System.currentTimeMillis();
            ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
            // setup() must return within 25 s, before the timer frees the socket at 30 s, so the
            // wait is bounded by the app's own timeouts.
            assertTrue(System.currentTimeMillis() - start < 25000);
            splash.pause().stop().destroy();
        }
    }

    @Test
    public void promoWaitsForTheLoadThenBringsThePromosForward() throws Exception {
        SplashScreenActivity splash;
        synchronized (server.data()) {
            // The prefetch cannot be answered while the test holds the server's data.
            splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            // Pressed while the prefetch is still pending, promo starts nothing.
            splash.findViewById(R.id.promoButton).performClick();
            assertNull(shadowOf(splash).peekNextStartedActivity());
        }
        final SplashScreenActivity loading = splash;
        waitFor("the prefetch", () -> text(loading, R.id.timeLimitText).startsWith("Lewati"));
        splash.findViewById(R.id.promoButton).performClick();
        MainActivity home = follow(splash, MainActivity.class);

        assertTrue(splash.isFinishing());
        View promoSection = home.findViewById(R.id.promoSection);
        // Entering through promo puts the promo section first in its parent.
        assertEquals(0, ((ViewGroup) promoSection.getParent()).indexOfChild(promoSection));
        assertEquals("Check-in times", text(home, R.id.textViewInfoTitle));
        // After a button has opened Home, the countdown starts nothing more.
        elapse(6000);
        assertNull("the countdown went on", shadowOf(splash).peekNextStartedActivity());
    }

    @Test
    public void skipReachesHomeInTheUsualOrder() throws Exception {
        SplashScreenActivity splash = loadedSplash();
        splash.findViewById(R.id.skipButton).performClick();
        MainActivity home = follow(splash, MainActivity.class);

        View promoSection = home.findViewById(R.id.promoSection);
        ViewGroup content = (ViewGroup) promoSection.getParent();
        // Entering through skip leaves the promo section last in its parent.
        assertEquals(content.getChildCount() - 1, content.indexOfChild(promoSection));
        assertEquals("Check-in times", text(home, R.id.textViewInfoTitle));
        elapse(6000);
        assertNull("the countdown went on", shadowOf(splash).peekNextStartedActivity());
    }

    @Test
    public void theWizardMarksTheFirstRunDoneAndGoesHome() {
        // Before the wizard the first-run setting reads "1".
        assertEquals("1", settings.getValue("open_first"));
        // Creating the wizard alone sets the flag to "0" and starts Home; no tap is needed.
        WizardActivity wizard = Robolectric.buildActivity(WizardActivity.class, new Intent(context, WizardActivity.class)).setup().get();

        assertEquals("0", settings.getValue("open_first"));
        follow(wizard, MainActivity.class);
        assertTrue(wizard.isFinishing());
    }
}
