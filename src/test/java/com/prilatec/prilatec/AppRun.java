package com.prilatec.prilatec;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.prilatec.prilatec.config.Configuration;
import com.squareup.picasso.PicassoProvider;
import com.prilatec.prilatec.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the tests and the start command share: the stub server on 127.0.0.1 with the app's server
 * settings pointed at it, and the host's part of running the app (waiting for its requests,
 * letting its clock run, following the activities it starts, screenshots).
 */
public abstract class AppRun {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // Android creates the manifest's providers before the app runs; Robolectric does it lazily.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.prilatec.prilatec.com.squareup.picasso");
        server = StubServer.start(0);
        String base = server.baseUrl();
        Configuration.SERVER_URL = base;
        Configuration.MEDIA_SERVER_URL = base;
        Configuration.SLIDE_IMAGE_URL = base;
        Configuration.PROMO_IMAGE_URL = base;
        Configuration.BANK_IMAGE_URL = base;
        Configuration.TICKET_DOWNLOAD_URL = base + "download/";
        // Each test is a new start of the app, with its own storage: the app's folders follow it.
        Configuration.APP_FOLDER = Environment.getExternalStorageDirectory().getPath() + File.separator + "Prilatec";
        Configuration.INVOICE_FOLDER = Configuration.APP_FOLDER + File.separator + "Invoice";
        Configuration.TICKET_FOLDER = Configuration.APP_FOLDER + File.separator + "Ticket";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds; the app's requests are answered meanwhile. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's clock run (timers, countdowns). */
    public static void elapse(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The activity that {@code from} started last, created, started and resumed. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started nothing", intent);
        assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(expected.getName()));
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
        return controller.get();
    }

    /** Draws the activity's window into target/screens/NAME.png (meaningful under native graphics). */
    public static File screenshot(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        File out = new File(System.getProperty("screens.dir", "target/screens"), name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return out;
    }
}
