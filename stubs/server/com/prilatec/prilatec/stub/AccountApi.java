/*
 * Answers the app's account and saved-passenger endpoints from the shared Data, mostly finding the
 * account by the e-mail parameter, changing it in place and answering a JSON object whose status,
 * or 0/1 flags, tell the screen the outcome. Codes are only written to the log by send, and each
 * one counts toward the hourly limit that quotaLeft checks for resends and resets. The reset and
 * phone-change flows need their calls in order: a matching code sets resetAllowed or
 * oldPhoneConfirmed, which change_password and otp_new_phone require, and both flags are cleared
 * once used. Activation and login also give the account any unowned bookings named in resID, then
 * list all bookings it owns with their passenger and fare rows.
 */
package com.prilatec.prilatec.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The user's account and saved passengers: register, activation, login, password reset, profile,
 * phone change, delete, and the saved-passenger list. Accounts are found by e-mail, the key every
 * screen sends. Status values and keys are the ones the app's screens test.
 */
public class AccountApi {

    /** At most this many codes per account within an hour; more answer status -2. */
    public static final int CODES_PER_HOUR = 5;

    private static final List<String> TITLES = Arrays.asList(
            "MR", "MRS", "MS", "MISS", "MSTR", "DR", "TUAN", "NYONYA", "NONA", "BAPAK", "IBU");

    private final Data data;
    private final Gson gson = new Gson();

    public AccountApi(Data data) {
        this.data = data;
    }

    public void register(StubServer server) {
        server.endpoint("user_register", this::userRegister);
        server.endpoint("check_activation_code", this::checkActivationCode);
        server.endpoint("resend_sms_activation_code", this::resendActivationCode);
        server.endpoint("user_login", this::userLogin);
        server.endpoint("reset_password", this::resetPassword);
        server.endpoint("check_reset_password_code", this::checkResetPasswordCode);
        server.endpoint("change_password", this::changePassword);
        server.endpoint("user_check_mobile_email", this::checkMobileEmail);
        server.endpoint("user_update", this::userUpdate);
        server.endpoint("phone_update", this::phoneUpdate);
        server.endpoint("user_delete", this::userDelete);
        server.endpoint("check_name_passenger", this::checkNamePassenger);
        server.endpoint("insert_passenger", this::insertPassenger);
        server.endpoint("update_passenger", this::updatePassenger);
        server.endpoint("delete_passenger", this::deletePassenger);
    }

    /**
     * A passenger name the airlines take: at least two letters, words of letters only, and no
     * title among them (the title is chosen apart).
     */
    public static boolean nameAllowed(String name) {
        String trimmed = name.trim();
        if (trimmed.length() < 2) {
            return false;
        }
        for (String word : trimmed.split("\\s+")) {
            if (!word.matches("\\p{L}+") || TITLES.contains(word.toUpperCase())) {
                return false;
            }
        }
        return true;
    }

    // New account, not yet active; the activation code goes to its mobile.
    private JsonObject userRegister(Call call) {
        boolean mobileFree = data.accountByMobile(call.get("mobile")) == null;
        boolean emailFree = data.accountByEmail(call.get("email")) == null;
        JsonObject answer = new JsonObject();
        answer.addProperty("mobile", mobileFree ? 1 : 0);
        answer.addProperty("email", emailFree ? 1 : 0);
        if (!mobileFree || !emailFree) {
            answer.addProperty("status", 0);
            return answer;
        }
        Data.Account account = data.account(call.get("title_id"), call.get("name"), call.get("mobile"),
                call.get("email"), call.get("password"));
        account.activationCode = send(account, account.mobile, "activation");
        answer.addProperty("status", 1);
        return answer;
    }

    private JsonObject checkActivationCode(Call call) {
        Data.Account account = data.accountByEmail(call.get("email"));
        if (account == null || account.activationCode == null
                || !account.activationCode.equals(call.get("activation_code"))) {
            return status(0);
        }
        account.activationCode = null;
        account.active = true;
        JsonObject answer = status(1);
        addReservations(answer, account, call.get("resID"));
        return answer;
    }

    private JsonObject resendActivationCode(Call call) {
        Data.Account account = data.accountByEmail(call.get("email"));
        if (account == null) {
            return status(0);
        }
        if (!quotaLeft(account)) {
            return status(-2);
        }
        account.activationCode = send(account, account.mobile, "activation");
        return status(1);
    }

    // 1: logged in, with the account's reservations and saved passengers; 0: wrong e-mail or
    // password; -1: right password, account not yet activated.
    private JsonObject userLogin(Call call) {
        Data.Account account = data.accountByEmail(call.get("email"));
        if (account == null || !account.password.equals(call.get("password"))) {
            return status(0);
        }
        JsonObject answer = status(account.active ? 1 : -1);
        answer.addProperty("title", account.title);
        answer.addProperty("name", account.name);
        answer.addProperty("mobile", account.mobile);
        if (account.active) {
            addReservations(answer, account, call.get("resID"));
            answer.add("user_passenger", gson.toJsonTree(account.passengers));
        }
        return answer;
    }

    // The screen sends its one field as both mobile and email; the code goes to the account's
    // mobile by SMS, the number RequestResetPasswordActivity names.
    private JsonObject resetPassword(Call call) {
        Data.Account account = data.accountByEmail(call.get("email"));
        if (account == null) {
            account = data.accountByMobile(call.get("mobile"));
        }
        if (account == null) {
            return status(0);
        }
        if (!quotaLeft(account)) {
            return status(-2);
        }
        account.resetCode = send(account, account.mobile, "password reset");
        account.resetAllowed = false;
        JsonObject answer = status(1);
        answer.addProperty("mobile", account.mobile);
        answer.addProperty("email", account.email);
        return answer;
    }

    private JsonObject checkResetPasswordCode(Call call) {
        Data.Account account = data.accountByEmail(call.get("email"));
        if (account == null || account.resetCode == null || !account.resetCode.equals(call.get("otp"))) {
            return status(0);
        }
        account.resetCode = null;
        account.resetAllowed = true;
        return status(1);
    }

    // Only after the reset code was entered, and once.
    private JsonObject changePassword(Call call) {
        Data.Account account = data.accountByEmail(call.get("email"));
        if (account == null || !account.resetAllowed) {
            return status(0);
        }
        account.password = call.get("password");
        account.resetAllowed = false;
        return status(1);
    }

    // 1 for each target that is free or already the caller's own.
    private JsonObject checkMobileEmail(Call call) {
        Data.Account self = data.accountByEmail(call.get("email"));
        Data.Account mobileOwner = data.accountByMobile(call.get("mobile_target"));
        Data.Account emailOwner = data.accountByEmail(call.get("email_target"));
        JsonObject answer = status(self == null ? 0 : 1);
        answer.addProperty("mobile", mobileOwner == null || mobileOwner == self ? 1 : 0);
        answer.addProperty("email", emailOwner == null || emailOwner == self ? 1 : 0);
        return answer;
    }

    // Title, name and e-mail; the mobile changes only through phone_update.
    private JsonObject userUpdate(Call call) {
        Data.Account account = data.accountByEmail(call.get("email"));
        Data.Account emailOwner = data.accountByEmail(call.get("email_target"));
        if (account == null || (emailOwner != null && emailOwner != account)) {
            return status(0);
        }
        for (Data.Booking booking : data.bookings.values()) {
            if (account.email.equalsIgnoreCase(booking.owner)) {
                booking.owner = call.get("email_target");
            }
        }
        account.title = call.get("title_id");
        account.name = call.get("name");
        account.email = call.get("email_target");
        return status(1);
    }

    /**
     * The phone change, by step: otp_old_phone sends a code to the current phone (otp_send
     * "phone") or e-mail ("email"); conf_old_phone checks it; otp_new_phone takes mobile_target and
     * sends a code there; conf_new_phone checks that code and makes mobile_target the account's
     * mobile.
     */
    private JsonObject phoneUpdate(Call call) {
        Data.Account account = data.accountByEmail(call.get("email"));
        if (account == null) {
            return message("Account not found.");
        }
        String step = call.get("step");
        String target = call.get("mobile_target");
        if (step.equals("otp_old_phone")) {
            boolean byEmail = call.get("otp_send").equals("email");
            account.oldPhoneCode = send(account, byEmail ? account.email : account.mobile, "phone change");
            account.oldPhoneConfirmed = false;
            return status(1);
        } else if (step.equals("conf_old_phone")) {
            if (account.oldPhoneCode == null || !account.oldPhoneCode.equals(call.get("otp"))) {
                return status(0);
            }
            account.oldPhoneCode = null;
            account.oldPhoneConfirmed = true;
            return status(1);
        } else if (step.equals("otp_new_phone")) {
            Data.Account owner = data.accountByMobile(target);
            if (!account.oldPhoneConfirmed) {
                return message("Please confirm your current number first.");
            } else if (!target.matches("0[1-9][0-9]{7,15}")) {
                return message("Please enter a valid mobile number.");
            } else if (owner == account) {
                return message("This is already your mobile number.");
            } else if (owner != null) {
                return message("This mobile number is used by another account.");
            }
            account.newMobile = target;
            account.newPhoneCode = send(account, target, "phone change");
            return status(1);
        } else if (step.equals("conf_new_phone")) {
            if (account.newPhoneCode == null || !account.newPhoneCode.equals(call.get("otp"))
                    || !target.equals(account.newMobile)) {
                return status(0);
            }
            account.mobile = account.newMobile;
            account.newMobile = null;
            account.newPhoneCode = null;
            account.oldPhoneConfirmed = false;
            return status(1);
        }
        return message("Unknown step.");
    }

    private JsonObject userDelete(Call call) {
        Data.Account account = data.accountByEmail(call.get("email"));
        if (account == null || !account.password.equals(call.get("password"))) {
            return status(0);
        }
        data.accounts.remove(account);
        return status(1);
    }

    private JsonObject checkNamePassenger(Call call) {
        JsonObject answer = new JsonObject();
        answer.addProperty("name", nameAllowed(call.get("name")) ? 1 : 0);
        return answer;
    }

    // passenger_id 0 when the e-mail has no account.
    private JsonObject insertPassenger(Call call) {
        Data.Account account = data.accountByEmail(call.get("email"));
        JsonObject answer = new JsonObject();
        if (account == null) {
            answer.addProperty("passenger_id", 0);
            return answer;
        }
        Data.SavedPassenger passenger = new Data.SavedPassenger();
        passenger.passenger_id = data.nextPassengerId();
        fill(passenger, call);
        account.passengers.add(passenger);
        answer.addProperty("passenger_id", passenger.passenger_id);
        return answer;
    }

    private JsonObject updatePassenger(Call call) {
        Data.Account account = data.accountByEmail(call.get("email"));
        if (account != null) {
            for (Data.SavedPassenger passenger : account.passengers) {
                if (Integer.toString(passenger.passenger_id).equals(call.get("passenger_id"))) {
                    fill(passenger, call);
                    return status(1);
                }
            }
        }
        return status(0);
    }

    // The screen sends only the id.
    private JsonObject deletePassenger(Call call) {
        for (Data.Account account : data.accounts) {
            Iterator<Data.SavedPassenger> passengers = account.passengers.iterator();
            while (passengers.hasNext()) {
                if (Integer.toString(passengers.next().passenger_id).equals(call.get("passenger_id"))) {
                    passengers.remove();
                    return status(1);
                }
            }
        }
        return status(0);
    }

    private void fill(Data.SavedPassenger passenger, Call call) {
        passenger.title_id = call.get("title_id");
        passenger.name = call.get("name");
        passenger.date_of_birth = call.get("date_of_birth");
        passenger.nationality_id = call.get("nationality");
        passenger.passport_number = call.get("passport_number");
        passenger.passport_issuing_country = call.get("passport_issuing_country");
        passenger.passport_expiry_date = call.get("passport_expiry_date");
    }

    /**
     * Gives the account the reservations booked on this device without an account (resID, ids
     * joined with ","), then adds all of its reservations with their passenger and fare rows.
     */
    private void addReservations(JsonObject answer, Data.Account account, String resID) {
        for (String id : resID.split(",")) {
            Data.Booking booking = id.trim().matches("[0-9]+") ? data.bookings.get(Integer.valueOf(id.trim())) : null;
            if (booking != null && booking.owner == null) {
                booking.owner = account.email;
            }
        }
        JsonArray reservations = new JsonArray();
        JsonArray passengers = new JsonArray();
        JsonArray fares = new JsonArray();
        for (Data.Booking booking : data.bookings.values()) {
            if (account.email.equalsIgnoreCase(booking.owner)) {
                reservations.add(ReservationApi.reservationJson(booking));
                passengers.addAll(booking.passengers);
                fares.addAll(booking.fares);
            }
        }
        answer.add("reservation", reservations);
        answer.add("passenger", passengers);
        answer.add("fare", fares);
    }

    /** A new code for the account, "sent" to where: written to the log. */
    private String send(Data.Account account, String to, String what) {
        String code = data.newCode();
        account.codesSent.add(System.currentTimeMillis());
        StubServer.log((to.contains("@") ? "E-mail to " : "SMS to ") + to + ": " + what + " code " + code);
        return code;
    }

    private boolean quotaLeft(Data.Account account) {
        long hourAgo = System.currentTimeMillis() - 60L * 60 * 1000;
        int sent = 0;
        for (long time : account.codesSent) {
            if (time > hourAgo) {
                sent++;
            }
        }
        return sent < CODES_PER_HOUR;
    }

    private static JsonObject status(int status) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        return answer;
    }

    private static JsonObject message(String message) {
        JsonObject answer = status(0);
        answer.addProperty("message", message);
        return answer;
    }
}
