/*
 * Tests the profile screen: editing it, logging out and deleting the account. The first test saves
 * twice in one visit, checking the dialog, the session and the server account. It then logs out,
 * which clears the session and the saved passengers on the device. Another test refuses an e-mail
 * already used by another account. deleteWith logs in, opens the delete screen, types the given
 * password and taps delete. The two delete tests compare the right and a wrong password.
 */
package com.prilatec.prilatec.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.prilatec.prilatec.R;
import com.prilatec.prilatec.activity.user.DeleteAccountActivity;
import com.prilatec.prilatec.activity.user.LoginActivity;
import com.prilatec.prilatec.activity.user.ProfileActivity;
import com.prilatec.prilatec.helper.SessionManager;
import com.prilatec.prilatec.model.UserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Edit the profile, log out, delete the account. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AccountRun {

    private static SessionManager session() {
        return new SessionManager(RuntimeEnvironment.getApplication());
    }

    /**
     * Counts the saved passengers on the device, which login brings down as one and logout or
     * delete remove.
     */
    private static int savedPassengers() {
        return new UserModel(RuntimeEnvironment.getApplication()).getPassenger().size();
    }

    @Test
    public void editTwiceThenLogOut() throws Exception {
        ProfileActivity profile = login(EMAIL, PASSWORD);
        // Picks Ms and types the name in lower case with extra spaces. The dialog then shows it as
        // "Ms Budi Santosa" with the phone and the new e-mail.
        click(profile, R.id.msLayout);
        type(profile, R.id.nameEditText, "budi   santosa");
        type(profile, R.id.emailEditText, "Budi.S@mail.test");
        click(profile, R.id.editButton);
        assertEquals("Ms Budi Santosa, 081234567890, Budi.S@mail.test", dialog());
        dialogOk();
        // The session takes the new e-mail once the save is confirmed.
        assertEquals("Budi.S@mail.test", session().getUserDetails().get("email"));

        // The second save in the same visit is sent for the e-mail the first one set.
        type(profile, R.id.nameEditText, "Budi Santoso");
        click(profile, R.id.editButton);
        dialog();
        // Closed with back: the session holds what the server now has all the same.
        ShadowDialog.getLatestDialog().cancel();
        assertEquals("Budi Santoso", session().getUserDetails().get("name"));
        assertEquals("Budi Santoso", account("budi.s@mail.test").name);
        assertEquals("Ms", account("budi.s@mail.test").title);

        click(profile, R.id.logoutButton);
        // The login screen clears the signed-in screens above it off the back stack.
        assertTrue((follow(profile, LoginActivity.class).getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertFalse(session().isLoggedIn());
        // Logging out also removes the saved passengers from the device.
        assertEquals(0, savedPassengers());
    }

    @Test
    public void anEmailOfAnotherAccountIsRefused() throws Exception {
        synchronized (server.data()) {
            server.data().account("Mrs", "Ani Lestari", "081299990000", "ani@mail.test", "ani12345").active = true;
        }
        ProfileActivity profile = login(EMAIL, PASSWORD);
        type(profile, R.id.emailEditText, "ani@mail.test");
        click(profile, R.id.editButton);
        String inUse = profile.getString(R.string.email_in_use);
        waitFor("the field error", () -> inUse.equals(error(profile, R.id.emailEditText)));
        // The refusal leaves the session's e-mail unchanged and the other account as it was.
        assertEquals(EMAIL, session().getUserDetails().get("email"));
        assertEquals("Ani Lestari", account("ani@mail.test").name);
    }

    private DeleteAccountActivity deleteWith(String password) throws InterruptedException {
        ProfileActivity profile = login(EMAIL, PASSWORD);
        click(profile, R.id.deleteAccount);
        DeleteAccountActivity delete = follow(profile, DeleteAccountActivity.class);
        type(delete, R.id.passwordEditText, password);
        // The screen is returned without waiting, and each test reads the dialog its own outcome
        // brings.
        click(delete, R.id.deleteButton);
        return delete;
    }

    @Test
    public void deleteWithTheRightPassword() throws Exception {
        DeleteAccountActivity delete = deleteWith(PASSWORD);
        assertEquals(delete.getString(R.string.success_delete_account_desc), dialog());
        dialogOk();
        follow(delete, LoginActivity.class);
        // The right password removes the server account, signs out and clears the saved
        // passengers.
        assertNull(account(EMAIL));
        assertFalse(session().isLoggedIn());
        assertEquals(0, savedPassengers());
    }

    @Test
    public void deleteWithAWrongPasswordKeepsTheUserLoggedIn() throws Exception {
        DeleteAccountActivity delete = deleteWith("budi4321");
        // A wrong password brings the communication error rather than a password message.
        assertEquals(delete.getString(R.string.error_data_communication), dialog());
        dialogOk();
        assertNull(shadowOf(delete).getNextStartedActivity());
        assertNotNull(account(EMAIL));
        assertTrue(session().isLoggedIn());
        // After the refusal no screen is started, and the account, session and one saved passenger
        // all remain.
        assertEquals(1, savedPassengers());
    }
}
