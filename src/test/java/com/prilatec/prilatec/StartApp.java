package com.prilatec.prilatec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.prilatec.prilatec.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): the host's part of starting the app. Starts the stub server,
 * launches the manifest's launcher activity, lets the splash prefetch and count down into Home,
 * and saves a screenshot of each screen under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppRun {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("[start] " + launcher.getSimpleName() + " against the stub server at " + server.baseUrl());
        screenshot(splash, "start-1-splash");
        waitFor("the splash to count down into Home", () -> {
            elapse(1000);
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        Activity home = follow(splash, MainActivity.class);
        System.out.println("[start] " + home.getClass().getSimpleName() + ": " + screenshot(home, "start-2-home"));
    }
}
