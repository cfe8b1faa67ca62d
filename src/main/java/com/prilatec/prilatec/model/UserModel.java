/*
 * Keeps the user's saved passengers in the user_passenger table, with passenger_id as the row key,
 * and turns rows into Passenger objects. Each method runs createDatabase, then openWrite for
 * inserts, updates and deletes or open for reads, and calls close before returning. Null passport
 * fields are stored as empty strings on insert and update. Reads return the eight stored columns
 * plus fixed 0, 0, "0" and "0" arguments for the rest of the Passenger constructor.
 */
package com.prilatec.prilatec.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.prilatec.prilatec.object.Passenger;

import java.io.IOException;
import java.util.ArrayList;

public class UserModel {

    /**
     * Connection for the current call. It is reassigned by each open and released by close.
     */
    private SQLiteDatabase mDb;
    /**
     * Helper that creates and opens the database. It is shared by every method of this model.
     */
    private DatabaseHelper mDbHelper;
    private final Context mContext;

    private final String TAG = "UserModel";

    public UserModel(Context context) {
        this.mContext = context;
        mDbHelper = new DatabaseHelper(context);
    }

    /**
     * Creates the database through the helper. An IOException becomes an Error that callers here
     * do not catch.
     */
    private UserModel createDatabase() throws SQLException {
        try {
            mDbHelper.createDataBase();
        } catch (IOException mIOException) {
            throw new Error("UnableToCreateDatabase");
        }
        return this;
    }

    /**
     * Opens and then closes the helper before taking a readable connection for queries.
     */
    private UserModel open() throws SQLException {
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
     * Same as open but takes a writable connection for insert, update and delete.
     */
    private UserModel openWrite() throws SQLException {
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
     * Releases the connection and the helper. Every method calls it after its own open.
     */
    private void close() {
        mDb.close();
        mDbHelper.close();
    }

    /**
     * Adds one row using the caller's passengerId. Only the three passport fields are
     * null-defaulted; the other strings are stored as given.
     */
    public void insertPassenger(int passengerId, String title, String name, String dateOfBirth, String nationality,
                                String passport, String passportIssuingCountry, String passportExpiryDate) {
        createDatabase();
        openWrite();

        ContentValues passengerValue = new ContentValues();
        passengerValue.put("passenger_id", passengerId);
        passengerValue.put("passenger_title", title);
        passengerValue.put("name", name);
        passengerValue.put("date_of_birth", dateOfBirth);
        passengerValue.put("nationality", nationality);
        // A null value becomes "", so reads return an empty string rather than null for these
        // columns.
        if (passport == null) passport = "";
        passengerValue.put("passport_number", passport);
        if (passportIssuingCountry == null) passportIssuingCountry = "";
        passengerValue.put("passport_issuing_country", passportIssuingCountry);
        if (passportExpiryDate == null) passportExpiryDate = "";
        passengerValue.put("passport_expiry_date", passportExpiryDate);

        mDb.insert("user_passenger", null, passengerValue);
        close();
    }

    /**
     * Rewrites every column except passenger_id on rows whose passenger_id matches. If the id is
     * absent, no row changes.
     */
    public void updatePassenger(int passengerId, String title, String name, String dateOfBirth, String nationality,
                                String passport, String passportIssuingCountry, String passportExpiryDate) {
        createDatabase();
        openWrite();

        ContentValues passengerValue = new ContentValues();
        passengerValue.put("passenger_title", title);
        passengerValue.put("name", name);
        passengerValue.put("date_of_birth", dateOfBirth);
        passengerValue.put("nationality", nationality);
        if (passport == null) passport = "";
        passengerValue.put("passport_number", passport);
        if (passportIssuingCountry == null) passportIssuingCountry = "";
        passengerValue.put("passport_issuing_country", passportIssuingCountry);
        if (passportExpiryDate == null) passportExpiryDate = "";
        passengerValue.put("passport_expiry_date", passportExpiryDate);

        mDb.update("user_passenger",
                passengerValue, "passenger_id= ?",
                new String[]{
                        String.valueOf(passengerId)
                });
        close();
    }

    /**
     * Removes the rows for one passengerId.
     */
    public void deletePassenger(int passengerId) {
        createDatabase();
        openWrite();
        mDb.delete("user_passenger",
                "passenger_id= ?",
                new String[]{
                        String.valueOf(passengerId)
                });
        close();
    }

    /**
     * No-argument overload. The null where clause deletes every row in user_passenger.
     */
    public void deletePassenger() {
        createDatabase();
        openWrite();
        mDb.delete("user_passenger",null,null);
        close();
    }

    /**
     * Returns all rows as Passenger objects. An empty table gives an empty list, never null.
     */
    public ArrayList<Passenger> getPassenger(){
        ArrayList<Passenger> listPassenger = new ArrayList<>();
        createDatabase();
        open();
        String query = "SELECT passenger_id, passenger_title,name,date_of_birth,nationality,passport_number" +
                ",passport_issuing_country,passport_expiry_date" +
                " FROM user_passenger";
        Cursor dbCursor = mDb.rawQuery(query, null);
        // Cursor indexes 0 to 7 follow the order of the SELECT list, so the query and these
        // getters must change together.
        if (dbCursor.moveToFirst()){
            do {
                listPassenger.add(
                        new Passenger(
                                dbCursor.getInt(0),
                                dbCursor.getString(1),
                                dbCursor.getString(2),
                                dbCursor.getString(3),
                                dbCursor.getString(4),
                                dbCursor.getString(5),
                                dbCursor.getString(6),
                                dbCursor.getString(7),
                                0,
                                0,
                                "0",
                                "0"
                        )
                );
            } while (dbCursor.moveToNext());
        }
        dbCursor.close();
        close();
        return listPassenger;
    }

    /**
     * Substring match on name, since pName is wrapped in %. For example, "ann" matches "Joanna". A
     * % or _ inside pName also acts as a wildcard, and SQLite's LIKE ignores case for ASCII
     * letters.
     */
    public Passenger getPassengerByName(String pName){
        Passenger passenger;
        createDatabase();
        open();
        String query = "SELECT passenger_id, passenger_title,name,date_of_birth,nationality,passport_number" +
                ",passport_issuing_country,passport_expiry_date" +
                " FROM user_passenger" +
                " WHERE name LIKE ?";
        Cursor dbCursor = mDb.rawQuery(query, new String[]{"%" + pName + "%"});
        // With several matches, only the first row the query yields is returned, and no ORDER BY
        // fixes which one that is. No match closes everything and returns null.
        if (dbCursor.getCount() > 0) {
            dbCursor.moveToFirst();
            passenger = new Passenger(
                    dbCursor.getInt(0),
                    dbCursor.getString(1),
                    dbCursor.getString(2),
                    dbCursor.getString(3),
                    dbCursor.getString(4),
                    dbCursor.getString(5),
                    dbCursor.getString(6),
                    dbCursor.getString(7),
                    0,
                    0,
                    "0",
                    "0"

            );
            dbCursor.close();
            close();
            return passenger;
        }
        else {
            dbCursor.close();
            close();
            return null;
        }
    }

}
