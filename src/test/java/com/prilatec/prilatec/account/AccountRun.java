/*
 * Test helpers that drive the app's screens as a person would: they build activities, type into
 * fields, click views, read field errors, texts and dialog messages, and walk the splash into Home
 * and the login screen into Profile. dialog() remembers the dialog it last returned so that each
 * call waits for a different one. dialogOk() taps that remembered dialog, so dialog() must come
 * first. Account data is read from the stub server while holding its data object's lock.
 */
package com.prilatec.prilatec.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.prilatec.prilatec.AppRun;
import com.prilatec.prilatec.R;
import com.prilatec.prilatec.activity.MainActivity;
import com.prilatec.prilatec.activity.SplashScreenActivity;
import com.prilatec.prilatec.activity.user.LoginActivity;
import com.prilatec.prilatec.activity.user.ProfileActivity;
import com.prilatec.prilatec.stub.Data;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** What the account tests share: a person's taps and typing, dialogs, and the demo account. */
abstract class AccountRun extends AppRun {
    static final String EMAIL = "budi@mail.test";
    static final String PASSWORD = "budi1234";

    /**
     * The dialog dialog() last returned. It is null before the first call, so any showing dialog
     * then counts as new.
     */
    private Dialog seen;

    static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Gives null when the field shows no error, so tests can assert that there is no error.
     */
    static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Puts one character into each of the six code boxes, in order, then submits. "123456" puts
     * "1" in editText1 and "6" in editText6. A code shorter than six characters makes substring
     * throw.
     */
    static void typeCode(Activity activity, String code) {
        int[] boxes = {R.id.editText1, R.id.editText2, R.id.editText3, R.id.editText4, R.id.editText5, R.id.editText6};
        for (int i = 0; i < boxes.length; i++) {
            type(activity, boxes[i], code.substring(i, i + 1));
        }
        click(activity, R.id.submitButton);
    }

    /** Waits for a new dialog and returns its message. */
    String dialog() throws InterruptedException {
        // Comparing with seen skips a dialog that an earlier call already returned and is still on
        // screen. isShowing skips one that has been dismissed.
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != seen
                && ShadowDialog.getLatestDialog().isShowing());
        seen = ShadowDialog.getLatestDialog();
        return ((TextView) seen.findViewById(R.id.dialog_info_text)).getText().toString();
    }

    /**
     * Acts on seen, so it needs an earlier dialog() call. Without one, seen is null.
     */
    void dialogOk() {
        seen.findViewById(R.id.dialog_info_ok).performClick();
    }

    static void waitStarted(Activity activity) throws InterruptedException {
        waitFor(activity.getClass().getSimpleName() + " to start a screen",
                () -> shadowOf(activity).peekNextStartedActivity() != null);
    }

    /** The launcher through the splash (prefetch, notifications, countdown) into Home. */
    MainActivity startApp() throws InterruptedException {
        SplashScreenActivity splash = open(SplashScreenActivity.class);
        // Each poll moves the app's clock one second so the countdown advances. Polling stops once
        // the splash has started an activity.
        waitFor("the splash to count down into Home", () -> {
            elapse(1000);
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        return follow(splash, MainActivity.class);
    }

    /** The login screen as the Profile tab opens it for a guest, into Profile. */
    ProfileActivity login(String email, String password) throws InterruptedException {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.emailEditText, email);
        type(login, R.id.passwordEditText, password);
        click(login, R.id.loginButton);
        // Waits for the login reply to start a screen before follow checks that it is Profile.
        waitStarted(login);
        return follow(login, ProfileActivity.class);
    }

    Data.Account account(String email) {
        // Holding the data object's monitor keeps this read from interleaving with other code that
        // synchronizes on the same object.
        synchronized (server.data()) {
            return server.data().accountByEmail(email);
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void assertText(String expected, Activity activity, int id) {
        assertEquals(expected, text(activity, id));
    }
}
