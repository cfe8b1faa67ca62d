/*
 * Checks the forgotten-password flow from the login screen: the account is found by phone or
 * e-mail and a reset code is sent. Typing that code opens the new-password form, and saving it
 * returns to login, where only the new password works. requestCode is the shared path from the
 * login link up to the code screen. The second test checks that an unknown address is refused on
 * the field and a wrong code is refused by dialog.
 */
package com.prilatec.prilatec.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.prilatec.prilatec.R;
import com.prilatec.prilatec.activity.user.ForgotPasswordActivity;
import com.prilatec.prilatec.activity.user.LoginActivity;
import com.prilatec.prilatec.activity.user.ProfileActivity;
import com.prilatec.prilatec.activity.user.RequestResetPasswordActivity;
import com.prilatec.prilatec.activity.user.ResetPasswordFormActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A code to the phone, then a new password. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest extends AccountRun {

    /**
     * The field takes a phone number or an e-mail address. After the server reply, the code screen
     * is returned.
     */
    private RequestResetPasswordActivity requestCode(String phoneOrEmail) throws InterruptedException {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.textViewForgotPassword);
        ForgotPasswordActivity forgot = follow(login, ForgotPasswordActivity.class);
        type(forgot, R.id.emailPhoneEditText, phoneOrEmail);
        click(forgot, R.id.resetButton);
        waitStarted(forgot);
        return follow(forgot, RequestResetPasswordActivity.class);
    }

    @Test
    public void theCodeFromThePhoneLetsANewPasswordLogIn() throws Exception {
        RequestResetPasswordActivity request = requestCode("081234567890");
        // The reset code is read from the server account, where it was recorded when the request
        // was handled.
        typeCode(request, account(EMAIL).resetCode);
        waitStarted(request);
        ResetPasswordFormActivity form = follow(request, ResetPasswordFormActivity.class);
        type(form, R.id.passwordEditText, "baru5678");
        type(form, R.id.confPasswordEditText, "baru5678");
        click(form, R.id.resetButton);
        // The success dialog must be confirmed before the login screen is started.
        assertEquals(form.getString(R.string.reset_password_success_hint), dialog());
        dialogOk();

        LoginActivity login = follow(form, LoginActivity.class);
        type(login, R.id.emailEditText, EMAIL);
        type(login, R.id.passwordEditText, PASSWORD);
        click(login, R.id.loginButton);
        // The old password is now refused with the login error, and the same screen then accepts
        // the new one.
        assertEquals(login.getString(R.string.login_incorrect), dialog());
        type(login, R.id.passwordEditText, "baru5678");
        click(login, R.id.loginButton);
        waitStarted(login);
        follow(login, ProfileActivity.class);
    }

    @Test
    public void anUnknownAccountAndAWrongCodeAreRefused() throws Exception {
        ForgotPasswordActivity forgot = open(ForgotPasswordActivity.class);
        type(forgot, R.id.emailPhoneEditText, "nobody@mail.test");
        click(forgot, R.id.resetButton);
        String notFound = forgot.getString(R.string.account_not_found);
        // The unknown address shows up as an error on the field after the server reply, so it is
        // polled for rather than read once.
        waitFor("the field error", () -> notFound.equals(error(forgot, R.id.emailPhoneEditText)));
        assertNull(shadowOf(forgot).getNextStartedActivity());

        // Asks by e-mail this time, so both kinds of identifier reach the code screen across the
        // two tests.
        RequestResetPasswordActivity request = requestCode(EMAIL);
        // Picks a code that differs from the real one: 111111 if the code sent is 000000,
        // otherwise 000000.
        typeCode(request, account(EMAIL).resetCode.equals("000000") ? "111111" : "000000");
        assertEquals(request.getString(R.string.error_activation_code), dialog());
        assertNull(shadowOf(request).getNextStartedActivity());
    }
}
