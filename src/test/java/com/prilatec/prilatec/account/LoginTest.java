/*
 * Covers signing in, registering and activating. booking puts a reservation on the test server,
 * with a promo, two passenger rows and two fare rows. assertRowsStored then checks that those rows
 * reached the device's database. The login test mixes an account booking, a device booking with no
 * owner and a booking without a promo. It checks that login hands the device booking to the
 * account and brings the account's data down. Other tests cover a wrong password, an inactive
 * account sent to activation, registering with an e-mail in use, and the activation screen's wrong
 * code, resend and exit.
 */
package com.prilatec.prilatec.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.prilatec.prilatec.R;
import com.prilatec.prilatec.activity.user.ActivationActivity;
import com.prilatec.prilatec.activity.user.LoginActivity;
import com.prilatec.prilatec.activity.user.ProfileActivity;
import com.prilatec.prilatec.activity.user.RegisterActivity;
import com.prilatec.prilatec.helper.SessionManager;
import com.prilatec.prilatec.model.ReservationModel;
import com.prilatec.prilatec.model.UserModel;
import com.prilatec.prilatec.object.Reservation;
import com.prilatec.prilatec.stub.Data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Login, register and the activation code. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AccountRun {

    /**
     * Makes a new SessionManager on the application context on each call, so checks don't depend
     * on any screen's own instance.
     */
    private static SessionManager session() {
        return new SessionManager(RuntimeEnvironment.getApplication());
    }

    /**
     * The owner is the e-mail the booking belongs to, or null for a booking made on the device
     * without an account. The promo is EARLYBIRD, with a promo amount of 50000 and an amount of
     * 950000.
     */
    private void booking(int id, String owner) {
        Data.Booking booking = new Data.Booking();
        booking.reservationId = id;
        booking.owner = owner;
        booking.reservation = JsonParser.parseString("{\"reservation_id\": " + id
                + ", \"promo_code\": \"EARLYBIRD\", \"promo_amount\": 50000, \"amount\": 950000, \"bank_id\": 1}").getAsJsonObject();
        // Two passengers and two fares, rows id * 10 and id * 10 + 1.
        for (int row = id * 10; row < id * 10 + 2; row++) {
            // For id 77 the loop runs for rows 770 and 771, giving two passengers and two fares,
            // each tied back to reservation 77.
            booking.passengers.add(JsonParser.parseString("{\"passenger_id\": " + row + ", \"reservation_id\": " + id
                    + ", \"title\": \"Mr\", \"name\": \"Budi Santoso\"}"));
            booking.fares.add(JsonParser.parseString("{\"fare_id\": " + row + ", \"reservation_id\": " + id + "}"));
        }
        synchronized (server.data()) {
            server.data().bookings.put(id, booking);
        }
    }

    /** Every passenger and fare row of the booking is stored on the device. */
    private static void assertRowsStored(int id) {
        // Uses the same row numbers as booking, so the two loops must change together.
        ReservationModel reservations = new ReservationModel(RuntimeEnvironment.getApplication());
        for (int row = id * 10; row < id * 10 + 2; row++) {
            assertTrue(reservations.getPassengerExists(row));
            assertTrue(reservations.getFareExists(row));
        }
    }

    @Test
    public void loginMergesTheAccountsDataAndOpensProfile() throws Exception {
        booking(77, EMAIL);
        // Booked on this device before logging in: the login hands it to the account.
        booking(78, null);
        // An account's booking without a promo code, not yet on this device.
        booking(79, EMAIL);
        // Blanks the promo code of booking 79 on the server, so a reservation without one is also
        // stored.
        synchronized (server.data()) {
            server.data().bookings.get(79).reservation.addProperty("promo_code", "");
        }
        ReservationModel reservations = new ReservationModel(RuntimeEnvironment.getApplication());
        // Booking 78 is stored on the device only, as a reservation not tied to an account.
        reservations.insertReservationObject(new Gson().fromJson("{\"reservation_id\": 78, \"promo_code\": \"\"}", Reservation.class));

        ProfileActivity profile = login(EMAIL, PASSWORD);
        assertText("Budi Santoso", profile, R.id.nameEditText);
        assertText("081234567890", profile, R.id.phoneEditText);
        assertTrue(session().isLoggedIn());
        // Booking 77 comes down with its promo code and all four of its rows.
        assertEquals("EARLYBIRD", reservations.getReservation(77).getPromoCode());
        assertRowsStored(77);
        assertTrue(reservations.getReservationExists(79));
        // After login no unowned reservation ids are left on the device, and the server now lists
        // the account as owner of 78.
        assertTrue(reservations.getNonAuthReservationID().isEmpty());
        synchronized (server.data()) {
            assertEquals(EMAIL, server.data().bookings.get(78).owner);
        }
        // The first saved passenger brought down with the account is Siti Rahayu, not the account
        // holder.
        assertEquals("Siti Rahayu", new UserModel(profile).getPassenger().get(0).getName());
    }

    @Test
    public void aWrongPasswordIsRefusedAndAnInactiveAccountGoesToActivation() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        // Upper-case letters pass the e-mail check; the password is what the server refuses.
        type(login, R.id.emailEditText, "Budi@mail.test");
        type(login, R.id.passwordEditText, "budi4321");
        click(login, R.id.loginButton);
        // A refused password starts no screen and leaves the session signed out.
        assertEquals(login.getString(R.string.login_incorrect), dialog());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(session().isLoggedIn());

        synchronized (server.data()) {
            // This newly added account is not activated, so its correct password leads to the
            // activation screen rather than the profile.
            server.data().account("Mrs", "Ani Lestari", "081299990000", "ani@mail.test", "ani12345");
        }
        type(login, R.id.emailEditText, "ani@mail.test");
        type(login, R.id.passwordEditText, "ani12345");
        click(login, R.id.loginButton);
        waitStarted(login);
        follow(login, ActivationActivity.class);
        // The session is left marked as in activation.
        assertTrue(session().inActivation());
    }

    @Test
    public void registerThenActivateWithTheCodeFromTheLog() throws Exception {
        RegisterActivity register = open(RegisterActivity.class);
        click(register, R.id.mrsLayout);
        // The name is typed in lower case with a double space, and the profile later shows it as
        // "Ani Lestari".
        type(register, R.id.nameEditText, "ani  lestari");
        type(register, R.id.phoneEditText, "081299990000");
        // EMAIL already belongs to the existing account, so the first submit is refused on the
        // e-mail field.
        type(register, R.id.emailEditText, EMAIL);
        type(register, R.id.passwordEditText, "ani12345");
        ((CheckBox) register.findViewById(R.id.checkBoxTerm)).setChecked(true);
        click(register, R.id.registerButton);
        String inUse = register.getString(R.string.email_in_use);
        waitFor("the field error", () -> inUse.equals(error(register, R.id.emailEditText)));

        type(register, R.id.emailEditText, "ani@mail.test");
        click(register, R.id.registerButton);
        waitStarted(register);
        ActivationActivity activation = follow(register, ActivationActivity.class);

        // The booking is put on the server before the code is typed, and its rows are on the
        // device once activation opens the profile.
        booking(80, "ani@mail.test");
        typeCode(activation, account("ani@mail.test").activationCode);
        waitStarted(activation);
        ProfileActivity profile = follow(activation, ProfileActivity.class);
        assertText("Ani Lestari", profile, R.id.nameEditText);
        assertText("081299990000", profile, R.id.phoneEditText);
        // Activation also marks the server account active.
        assertTrue(account("ani@mail.test").active);
        assertRowsStored(80);
    }

    @Test
    public void activationRefusesAWrongCodeResendsAndExits() throws Exception {
        synchronized (server.data()) {
            // Fixes the code at 246810, so 135790 is sure to be wrong.
            server.data().account("Mrs", "Ani Lestari", "081299990000", "ani@mail.test", "ani12345")
                    .activationCode = "246810";
        }
        // Puts the session into activation directly, since the screen is opened without the
        // register step.
        session().createActivationSession("Mrs", "Ani Lestari", "081299990000", "ani@mail.test");
        ActivationActivity activation = open(ActivationActivity.class);

        typeCode(activation, "135790");
        assertEquals(activation.getString(R.string.error_activation_code), dialog());
        assertNull(shadowOf(activation).getNextStartedActivity());

        click(activation, R.id.textViewResendActivationCode);
        assertEquals(activation.getString(R.string.activation_code_resent), dialog());
        // Resending replaces the code on the server.
        assertNotEquals("246810", account("ani@mail.test").activationCode);

        click(activation, R.id.exitButton);
        assertEquals(activation.getString(R.string.activation_exit_hint), dialog());
        // The exit hint must be confirmed before the login screen is started and the activation
        // state is cleared.
        dialogOk();
        follow(activation, LoginActivity.class);
        assertFalse(session().inActivation());
    }
}
