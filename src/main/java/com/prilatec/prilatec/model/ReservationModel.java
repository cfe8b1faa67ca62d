/*
 * Each public method runs a full cycle of its own: createDatabase, then open or openWrite to put a
 * handle in the shared mDb, one query or write, then close. No handle outlives a call. The
 * reservation setters all go through update(), which changes only the columns they put into a
 * ContentValues. Reading goes the other way, from cursor row to JsonObject to Gson, and
 * toReservation adds the reservation's passengers from the same open handle. For this reason
 * toReservation may only run between an open and a close.
 */
package com.prilatec.prilatec.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prilatec.prilatec.helper.SessionManager;
import com.prilatec.prilatec.object.Fare;
import com.prilatec.prilatec.object.Passenger;
import com.prilatec.prilatec.object.Reservation;
import com.prilatec.prilatec.util.Utils;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads and writes the reservation, passenger and fare tables. Their columns carry the field
 * names of object.Reservation, Passenger and Fare, so a row is turned back into an object by
 * Gson, the same way the server's JSON is. Same per-call open/close pattern as UserModel.
 *
 * insertReservationObject stores every field of the reservation. updateReservationObject stores
 * the booking fields the server reports (status, flights, prices, time limit, contact) and keeps
 * the payment fields, which only setReservationBank, setReservationBankID, setReservationPromo and
 * confirmPayment change.
 */
public class ReservationModel {

    /**
     * Set by open or openWrite and released by close; every method that uses it opens it first.
     */
    private SQLiteDatabase mDb;
    private DatabaseHelper mDbHelper;
    private final Context mContext;
    /**
     * Read only by insertReservationObject, to decide whether a new row starts as the signed-in
     * user's.
     */
    private SessionManager sessionManager;

    public ReservationModel(Context context) {
        this.mContext = context;
        mDbHelper = new DatabaseHelper(context);
        sessionManager = new SessionManager(context);
    }

    /**
     * Runs before every open. An IOException from the helper is rethrown as an Error, which
     * ordinary Exception handlers do not catch.
     */
    private ReservationModel createDatabase() throws SQLException {
        try {
            mDbHelper.createDataBase();
        } catch (IOException mIOException) {
            throw new Error("UnableToCreateDatabase");
        }
        return this;
    }

    /**
     * The helper's openDataBase and close run first; the handle kept in mDb is the readable one
     * fetched afterwards.
     */
    private ReservationModel open() throws SQLException {
        try {
            mDbHelper.openDataBase();
            mDbHelper.close();
            mDb = mDbHelper.getReadableDatabase();
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }
        return this;
    }

    /**
     * Same sequence as open, but mDb gets a writable handle; every insert, update and delete uses
     * this.
     */
    private ReservationModel openWrite() throws SQLException {
        try {
            mDbHelper.openDataBase();
            mDbHelper.close();
            mDb = mDbHelper.getWritableDatabase();
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }
        return this;
    }

    /**
     * Closes the handle and the helper. mDb keeps pointing at the closed handle until the next
     * open replaces it.
     */
    private void close() {
        mDb.close();
        mDbHelper.close();
    }

    /*
     * Reservations
     */

    /**
     * The reservation with its passengers. The id must exist.
     */
    public Reservation getReservation(int reservationId) {
        createDatabase();
        open();
        Cursor cursor = mDb.rawQuery("SELECT * FROM reservation WHERE reservation_id = ?",
                new String[]{String.valueOf(reservationId)});
        // toReservation reads the row at the cursor and also queries passengers on mDb, so it must
        // run before close().
        cursor.moveToFirst();
        Reservation reservation = toReservation(cursor);
        cursor.close();
        close();
        return reservation;
    }

    /**
     * Every stored reservation, newest first. Issued ones are included; the booking list draws
     * them as empty rows.
     */
    public ArrayList<Reservation> getReservationBooking() {
        return getReservations("SELECT * FROM reservation ORDER BY reservation_id DESC", null);
    }

    /**
     * Reservations with an issued ticket. active gives those whose last travel date (the return
     * date of a return trip, otherwise the depart date) is today or later in UTC+7, and !active
     * the ones already flown.
     */
    public ArrayList<Reservation> getReservationIssued(boolean active) {
        // The first ten characters of the UTC+7 timestamp are compared as text with the stored
        // dates. For >= and < to follow date order, both sides must share the same year-first
        // layout.
        String today = Utils.getDateTimeNowInUTCPlus7().substring(0, 10);
        // Only the operator differs between the two lists, and the date is bound as a parameter.
        // Issued means either leg is issued, so a return trip with only one leg issued still
        // counts. These lists run earliest departure first, unlike the booking list.
        String query = "SELECT * FROM reservation WHERE (status1 = 'issued' OR status2 = 'issued')" +
                " AND (CASE WHEN is_return = 1 THEN return_date ELSE depart_date END) " + (active ? ">=" : "<") + " ?" +
                " ORDER BY depart_date";
        return getReservations(query, new String[]{today});
    }

    public boolean getReservationExists(int reservationId) {
        return exists("SELECT reservation_id FROM reservation WHERE reservation_id = ?", reservationId);
    }

    /**
     * Ids, as text, of the reservations made while no user was signed in.
     */
    public ArrayList<String> getNonAuthReservationID() {
        ArrayList<String> ids = new ArrayList<>();
        createDatabase();
        open();
        // A reservation stored while someone was signed in has is_auth 1 and is never listed here.
        Cursor cursor = mDb.rawQuery("SELECT reservation_id FROM reservation WHERE is_auth = 0", null);
        if (cursor.moveToFirst()) {
            do {
                ids.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        close();
        return ids;
    }

    /**
     * Stores a new reservation with every field it carries. It belongs to the user when one is
     * signed in.
     */
    public void insertReservationObject(Reservation reservation) {
        // Starts from the booking fields and adds the id and every payment field, so the first
        // write stores everything. is_auth is 1 when a user is signed in at insert time and 0
        // otherwise.
        ContentValues values = bookingValues(reservation);
        values.put("reservation_id", reservation.getReservationID());
        values.put("bank_id", reservation.getBankID());
        values.put("bank", reservation.getBank());
        values.put("is_confirmed", reservation.getIsConfirmed());
        values.put("amount", reservation.getAmount());
        values.put("bank_discount", reservation.getBankDiscount());
        values.put("bank_surcharge", reservation.getBankSurcharge());
        values.put("unique_code", reservation.getUniqueCode());
        values.put("promo_amount", reservation.getPromoAmount());
        values.put("promo_code", reservation.getPromoCode());
        values.put("paid_from", reservation.getPaidFrom());
        values.put("is_auth", sessionManager.isLoggedIn() ? 1 : 0);
        createDatabase();
        openWrite();
        mDb.insert("reservation", null, values);
        close();
    }

    /**
     * Rewrites the booking fields of a stored reservation; the payment fields stay as they are.
     */
    public void updateReservationObject(Reservation reservation) {
        // Only the booking columns are in the values, so bank, amount, promo, confirmation and
        // is_auth keep what is stored.
        update(reservation.getReservationID(), bookingValues(reservation));
    }

    public void setReservationBankID(int reservationId, int bankId) {
        ContentValues values = new ContentValues();
        values.put("bank_id", bankId);
        update(reservationId, values);
    }

    /**
     * amount is written as given; this method derives no total from promoAmount.
     */
    public void setReservationPromo(int reservationId, int promoAmount, String promoCode, int amount) {
        ContentValues values = new ContentValues();
        values.put("promo_amount", promoAmount);
        values.put("promo_code", promoCode);
        values.put("amount", amount);
        update(reservationId, values);
    }

    /**
     * Records the chosen bank and what is to be paid to it. The payment is not confirmed yet, so
     * is_confirmed becomes "N".
     */
    public void setReservationBank(int reservationId, int bankId, String bankName, int amount, int discount, int surcharge,
                                   int uniqueCode, String paidFrom) {
        ContentValues values = new ContentValues();
        values.put("bank_id", bankId);
        values.put("bank", bankName);
        values.put("amount", amount);
        values.put("bank_discount", discount);
        values.put("bank_surcharge", surcharge);
        values.put("unique_code", uniqueCode);
        values.put("paid_from", paidFrom);
        values.put("is_confirmed", "N");
        update(reservationId, values);
    }

    /**
     * Records a payment made: the bank, the amount, where it was paid from, when, and the
     * confirmation flag ("Y").
     */
    public void confirmPayment(int reservationId, int bankId, int amount, String paidFrom, String paymentDatetime, String isConfirmed) {
        // isConfirmed is stored as passed, and bank name, discount, surcharge and unique code are
        // left untouched.
        ContentValues values = new ContentValues();
        values.put("bank_id", bankId);
        values.put("amount", amount);
        values.put("paid_from", paidFrom);
        values.put("payment_datetime", paymentDatetime);
        values.put("is_confirmed", isConfirmed);
        update(reservationId, values);
    }

    public void updateReservationTimeLimit(int reservationId, String timeLimit) {
        ContentValues values = new ContentValues();
        values.put("time_limit", timeLimit);
        update(reservationId, values);
    }

    /**
     * Hands every stored reservation to the signed-in user.
     */
    public void setReservationToAuthUser() {
        // The null where clause matches every row, so reservations already owned by a user are set
        // to 1 as well.
        createDatabase();
        openWrite();
        ContentValues values = new ContentValues();
        values.put("is_auth", 1);
        mDb.update("reservation", values, null, null);
        close();
    }

    /*
     * Passengers
     */

    public boolean getPassengerExists(int passengerId) {
        return exists("SELECT passenger_id FROM passenger WHERE passenger_id = ?", passengerId);
    }

    public void insertPassengerObject(Passenger passenger) {
        // The id goes only into the inserted values; updatePassengerObject uses it in the where
        // clause instead.
        ContentValues values = passengerValues(passenger);
        values.put("passenger_id", passenger.getPassengerID());
        createDatabase();
        openWrite();
        mDb.insert("passenger", null, values);
        close();
    }

    public void updatePassengerObject(Passenger passenger) {
        createDatabase();
        openWrite();
        mDb.update("passenger", passengerValues(passenger), "passenger_id = ?",
                new String[]{String.valueOf(passenger.getPassengerID())});
        close();
    }

    /**
     * Removes all passengers of the reservation.
     */
    public void deletePassenger(int reservationId) {
        createDatabase();
        openWrite();
        // Used with insertPassengerObject to replace a reservation's list, since removing one
        // passenger alone is not offered.
        mDb.delete("passenger", "reservation_id = ?", new String[]{String.valueOf(reservationId)});
        close();
    }

    /*
     * Fares
     */

    public boolean getFareExists(int fareId) {
        return exists("SELECT fare_id FROM fare WHERE fare_id = ?", fareId);
    }

    public void insertFareObject(Fare fare) {
        // Only the two ids are stored, so a fare row records which reservation a fare id belongs
        // to and nothing else.
        ContentValues values = new ContentValues();
        values.put("fare_id", fare.getFareID());
        values.put("reservation_id", fare.getReservationID());
        createDatabase();
        openWrite();
        mDb.insert("fare", null, values);
        close();
    }

    public void updateFareObject(Fare fare) {
        ContentValues values = new ContentValues();
        values.put("reservation_id", fare.getReservationID());
        createDatabase();
        openWrite();
        mDb.update("fare", values, "fare_id = ?", new String[]{String.valueOf(fare.getFareID())});
        close();
    }

    /**
     * Removes all fares of the reservation.
     */
    public void deleteFare(int reservationId) {
        createDatabase();
        openWrite();
        mDb.delete("fare", "reservation_id = ?", new String[]{String.valueOf(reservationId)});
        close();
    }

    /*
     * Row helpers
     */

    private void update(int reservationId, ContentValues values) {
        // Matches by reservation_id; if no such row exists the update changes nothing and reports
        // nothing.
        createDatabase();
        openWrite();
        mDb.update("reservation", values, "reservation_id = ?", new String[]{String.valueOf(reservationId)});
        close();
    }

    /**
     * True when at least one row matches; the int id is bound as text, as each query here expects.
     */
    private boolean exists(String query, int id) {
        createDatabase();
        open();
        Cursor cursor = mDb.rawQuery(query, new String[]{String.valueOf(id)});
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        close();
        return exists;
    }

    /**
     * args may be null for a query without placeholders. Every row goes through toReservation
     * while the connection is still open, so each reservation arrives with its passengers.
     */
    private ArrayList<Reservation> getReservations(String query, String[] args) {
        ArrayList<Reservation> reservations = new ArrayList<>();
        createDatabase();
        open();
        Cursor cursor = mDb.rawQuery(query, args);
        if (cursor.moveToFirst()) {
            do {
                reservations.add(toReservation(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        close();
        return reservations;
    }

    /**
     * The booking fields of a reservation, as updateReservationObject writes them.
     */
    private ContentValues bookingValues(Reservation reservation) {
        // Flight arrays are stored as JSON text and a null array as SQL NULL. toJson then omits
        // that column, and toReservation skips parsing it. isReturn is stored as 1 or 0.
        Gson gson = new Gson();
        ContentValues values = new ContentValues();
        values.put("status1", reservation.getStatus1());
        values.put("status2", reservation.getStatus2());
        values.put("is_return", reservation.isReturn() ? 1 : 0);
        values.put("carrier_id1", reservation.getCarrierID1());
        values.put("carrier_id2", reservation.getCarrierID2());
        values.put("booking_code1", reservation.getBookingCode1());
        values.put("booking_code2", reservation.getBookingCode2());
        values.put("class1", reservation.getClass1());
        values.put("class2", reservation.getClass2());
        values.put("from_port", reservation.getFromPort());
        values.put("to_port", reservation.getToPort());
        values.put("depart_from_port", reservation.getDepartFromPort());
        values.put("depart_to_port", reservation.getDepartToPort());
        values.put("return_from_port", reservation.getReturnFromPort());
        values.put("return_to_port", reservation.getReturnToPort());
        values.put("depart_date", reservation.getDepartDate());
        values.put("return_date", reservation.getReturnDate());
        values.put("depart_flight", reservation.getDepartFlightArray() == null ? null : gson.toJson(reservation.getDepartFlightArray()));
        values.put("return_flight", reservation.getReturnFlightArray() == null ? null : gson.toJson(reservation.getReturnFlightArray()));
        values.put("depart_hidden_transit", reservation.getDepartHiddenTransit());
        values.put("return_hidden_transit", reservation.getReturnHiddenTransit());
        values.put("adult_count", reservation.getAdultCount());
        values.put("child_count", reservation.getChildCount());
        values.put("infant_count", reservation.getInfantCount());
        values.put("total_depart_price", reservation.getTotalDepartPrice());
        values.put("total_depart_discount", reservation.getTotalDepartDiscount());
        values.put("total_return_price", reservation.getTotalReturnPrice());
        values.put("total_return_discount", reservation.getTotalReturnDiscount());
        values.put("total_fare", reservation.getTotalFare());
        values.put("time_limit", reservation.getTimeLimit());
        values.put("invoice", reservation.getInvoice());
        values.put("slug", reservation.getSlug());
        values.put("contact_title", reservation.getContactTitle());
        values.put("contact_name", reservation.getContactName());
        values.put("contact_email", reservation.getContactEmail());
        values.put("contact_phone", reservation.getContactPhone());
        values.put("contact_em_name", reservation.getContact_em_name());
        values.put("contact_em_phone", reservation.getContact_em_phone());
        values.put("contact_em_email", reservation.getContact_em_email());
        return values;
    }

    /**
     * print_birth_date is stored as 1 or 0, and toReservation turns it back into a boolean.
     */
    private ContentValues passengerValues(Passenger passenger) {
        ContentValues values = new ContentValues();
        values.put("reservation_id", passenger.getReservationID());
        values.put("position", passenger.getPosition());
        values.put("type", passenger.getType());
        values.put("title", passenger.getTitle());
        values.put("name", passenger.getName());
        values.put("birth_date", passenger.getBirthDate());
        values.put("nationality", passenger.getNationality());
        values.put("passport_number", passenger.getPassportNumber());
        values.put("passport_issuing_country", passenger.getPassportIssuingCountry());
        values.put("passport_expiry_date", passenger.getPassportExpiryDate());
        values.put("id_card_number", passenger.getIDCardNumber());
        values.put("id_card_type", passenger.getId_card_type());
        values.put("id_card_expiry", passenger.getId_card_expiry());
        values.put("gender", passenger.getGender());
        values.put("adult_assoc_number", passenger.getAdultAssocNumber());
        values.put("departBaggage", passenger.getDepartBaggage());
        values.put("departPrice", passenger.getDepartPrice());
        values.put("returnBaggage", passenger.getReturnBaggage());
        values.put("returnPrice", passenger.getReturnPrice());
        values.put("print_birth_date", passenger.isPrintBirthDate() ? 1 : 0);
        values.put("contact_em_name", passenger.getContact_em_name());
        values.put("contact_em_phone", passenger.getContact_em_phone());
        values.put("contact_em_email", passenger.getContact_em_email());
        return values;
    }

    /**
     * The reservation at the cursor's row, with its passengers in stored order. Reads the
     * passenger table on the connection that is open.
     */
    private Reservation toReservation(Cursor cursor) {
        // The column holds an integer, but Gson fills a boolean field only from a JSON boolean, so
        // the value is replaced. 1 gives true; 0, or a NULL read as 0, gives false.
        JsonObject json = toJson(cursor);
        json.addProperty("is_return", cursor.getInt(cursor.getColumnIndex("is_return")) == 1);
        // The legs are stored as JSON text and go back in as arrays.
        for (String column : new String[]{"depart_flight", "return_flight"}) {
            if (json.has(column)) {
                // Turns the stored text back into a JSON array so Gson can fill the flight array
                // field. A NULL column was left out by toJson and is never reached here.
                json.add(column, JsonParser.parseString(json.get(column).getAsString()));
            }
        }

        JsonArray passengers = new JsonArray();
        // Ordered by rowid, so passengers come back in insertion order. The query runs on the
        // caller's open mDb while the outer cursor is still in use.
        Cursor passengerCursor = mDb.rawQuery("SELECT * FROM passenger WHERE reservation_id = ? ORDER BY rowid",
                new String[]{cursor.getString(cursor.getColumnIndex("reservation_id"))});
        if (passengerCursor.moveToFirst()) {
            do {
                JsonObject passenger = toJson(passengerCursor);
                // Same integer-to-boolean step as is_return, done for each passenger.
                passenger.addProperty("print_birth_date", passengerCursor.getInt(passengerCursor.getColumnIndex("print_birth_date")) == 1);
                passengers.add(passenger);
            } while (passengerCursor.moveToNext());
        }
        passengerCursor.close();
        json.add("passengers", passengers);

        // Gson fills the fields whose names match the keys and skips keys with no matching field.
        return new Gson().fromJson(json, Reservation.class);
    }

    /**
     * The cursor's row as a JSON object keyed by column name. NULL columns are left out, so the
     * object's fields keep their defaults.
     */
    private JsonObject toJson(Cursor cursor) {
        // Integers are read as long and reals as double. BLOB and NULL columns fall through the
        // switch and get no key.
        JsonObject json = new JsonObject();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_INTEGER:
                    json.addProperty(cursor.getColumnName(i), cursor.getLong(i));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    json.addProperty(cursor.getColumnName(i), cursor.getDouble(i));
                    break;
                case Cursor.FIELD_TYPE_STRING:
                    json.addProperty(cursor.getColumnName(i), cursor.getString(i));
                    break;
            }
        }
        return json;
    }
}
