/*
 * Drives the phone-number change through the screens against the test server: a code confirming
 * the current phone (sent by SMS or e-mail), then the new number typed twice, then a code for the
 * new number, ending back on the profile. newNumber and typeNumber are steps both tests share. The
 * first waits for the server account to hold the old-phone code, types it and returns the
 * new-number screen. The second fills both number fields and taps the button. The second test
 * checks that a wrong code, two numbers that differ and a number held by another account each keep
 * the flow where it is.
 */
package com.prilatec.prilatec.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.prilatec.prilatec.R;
import com.prilatec.prilatec.activity.user.ChangePhoneActivity;
import com.prilatec.prilatec.activity.user.InputNewPhoneActivity;
import com.prilatec.prilatec.activity.user.ProfileActivity;
import com.prilatec.prilatec.activity.user.RequestResetPhone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The phone change, a code to the current phone or e-mail, the new number, its code. */
@RunWith(RobolectricTestRunner.class)
public class ChangePhoneTest extends AccountRun {

    /**
     * The code only exists once the request has reached the server, so it is polled for before
     * typing. waitStarted comes before follow here, as at every step whose next screen depends on
     * a server reply.
     */
    private InputNewPhoneActivity newNumber(RequestResetPhone confirmOld) throws InterruptedException {
        waitFor("the code for the current phone", () -> account(EMAIL).oldPhoneCode != null);
        typeCode(confirmOld, account(EMAIL).oldPhoneCode);
        waitStarted(confirmOld);
        return follow(confirmOld, InputNewPhoneActivity.class);
    }

    /**
     * The number goes into the fields with password ids, and the two entries must match, as the
     * mismatch case below shows.
     */
    private static void typeNumber(InputNewPhoneActivity input, String number, String again) {
        type(input, R.id.passwordEditText, number);
        type(input, R.id.confPasswordEditText, again);
        click(input, R.id.resetButton);
    }

    @Test
    public void changeByCodesToTheOldAndTheNewNumber() throws Exception {
        // The prefetch of the start turns on the SMS route (confirm_by_mobile).
        startApp();
        ProfileActivity profile = login(EMAIL, PASSWORD);
        click(profile, R.id.changePhoneButton);
        // Opening the change screen is a local click with no server reply, so follow is called
        // without waitStarted.
        ChangePhoneActivity change = follow(profile, ChangePhoneActivity.class);
        click(change, R.id.sendMessageButton);
        InputNewPhoneActivity input = newNumber(follow(change, RequestResetPhone.class));

        typeNumber(input, "085700001111", "085700001111");
        waitStarted(input);
        RequestResetPhone confirmNew = follow(input, RequestResetPhone.class);
        // The code for the new number is read from the server account, which holds it once the
        // number was accepted.
        typeCode(confirmNew, account(EMAIL).newPhoneCode);
        waitStarted(confirmNew);
        ProfileActivity after = follow(confirmNew, ProfileActivity.class);
        // The new number is checked both on the profile screen and on the server account.
        assertText("085700001111", after, R.id.phoneEditText);
        assertEquals("085700001111", account(EMAIL).mobile);
    }

    @Test
    public void aWrongCodeAndANumberInUseAreRefused() throws Exception {
        // Adds a second account that owns 081299990000, so that number can later be refused as in
        // use. Changes to the server data are made under its lock.
        synchronized (server.data()) {
            server.data().account("Mrs", "Ani Lestari", "081299990000", "ani@mail.test", "ani12345");
        }
        login(EMAIL, PASSWORD);
        // As ChangePhoneActivity's e-mail button starts it.
        Intent byEmail = new Intent(RuntimeEnvironment.getApplication(), RequestResetPhone.class)
                .putExtra("mobile", "081234567890").putExtra("email", EMAIL)
                .putExtra("type", "email").putExtra("step", "otp_old_phone");
        // The screen is built straight from the intent, and the extras choose the e-mail route and
        // the old-phone step.
        RequestResetPhone confirmOld = Robolectric.buildActivity(RequestResetPhone.class, byEmail).setup().get();
        waitFor("the code by e-mail", () -> account(EMAIL).oldPhoneCode != null);
        // Types a code that cannot match: if the real code is 000000 it types 111111, otherwise it
        // types 000000.
        typeCode(confirmOld, account(EMAIL).oldPhoneCode.equals("000000") ? "111111" : "000000");
        assertEquals(confirmOld.getString(R.string.error_activation_code), dialog());
        // A refused code shows the error dialog and starts no next screen.
        assertNull(shadowOf(confirmOld).getNextStartedActivity());

        // The same screen then accepts the right code, so a refusal does not end the flow.
        InputNewPhoneActivity input = newNumber(confirmOld);
        // 085700001111 and 085700001112 differ only in the last digit, which is enough to trip the
        // match check on the second field.
        typeNumber(input, "085700001111", "085700001112");
        assertEquals(input.getString(R.string.password_does_not_match), error(input, R.id.confPasswordEditText));
        typeNumber(input, "081299990000", "081299990000");
        // The number in use brings the server's message as a dialog rather than a field error.
        assertEquals("This mobile number is used by another account.", dialog());
        assertNull(shadowOf(input).getNextStartedActivity());
        // After both refusals the server account still has its old number.
        assertEquals("081234567890", account(EMAIL).mobile);
    }
}
