/*
 * Stores and reads baggage rows in the local SQLite table "baggages", keyed by reservation id
 * together with flight number, type and passenger name. Every public method follows the same
 * cycle: createDatabase, then open or openWrite to set mDb, then one query or write, then close.
 * mDb is therefore valid only inside one such cycle and is shared by every method.
 * getBaggagesObject chains two cycles. It closes its own handle before getBaggages opens a new
 * one, and returns a single row with the passenger's full list attached.
 */
package com.prilatec.prilatec.activity.baggage.component.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.prilatec.prilatec.helper.SessionManager;
import com.prilatec.prilatec.model.DatabaseHelper;

import java.io.IOException;
import java.util.ArrayList;

public class BaggagesCurrentModels {
    /**
     * Connection set by open or openWrite and released by close; it is null before the first open,
     * so close must not run first.
     */
    private SQLiteDatabase mDb;
    private final Context mContext;
    private final String TAG = "ReservationModel";
    private DatabaseHelper mDbHelper;
    private SessionManager sessionManager;

    public BaggagesCurrentModels(Context context) {
        this.mContext = context;
        mDbHelper = new DatabaseHelper(context);
        sessionManager = new SessionManager(context);
    }

    /**
     * An IOException from the helper becomes an unchecked Error, so callers neither declare nor
     * catch it and the failure ends the calling thread.
     */
    private BaggagesCurrentModels createDatabase() throws SQLException {
        try {
            mDbHelper.createDataBase();
        } catch (IOException mIOException) {
            throw new Error("UnableToCreateDatabase");
        }
        return this;
    }

    /**
     * Reassigns mDb each time it runs; callers pair every open with exactly one close so no handle
     * is left open between calls.
     */
    private BaggagesCurrentModels open() throws SQLException {
        try {
            mDbHelper.openDataBase();
            mDbHelper.close();
            mDb = mDbHelper.getReadableDatabase();
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }
        return this;
    }

    private BaggagesCurrentModels openWrite() throws SQLException {
        try {
            mDbHelper.openDataBase();
            mDbHelper.close();
            mDb = mDbHelper.getWritableDatabase();
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }
        return this;
    }

    private void close() {
        mDb.close();
        mDbHelper.close();
    }

    /**
     * Adds one row per call with no duplicate check; callers use checkBaggagesPassenger first when
     * a row may already exist.
     */
    public void insertBaggages(int reservation_id, int passenger_id, String type, int total, String depart_port, String arrive_port, String flight_num, int weight, int fare, String title, String first_name, String last_name) {
        createDatabase();
        openWrite();
        ContentValues args = new ContentValues();
        args.put("reservation_id", reservation_id);
        args.put("passenger_id", passenger_id);
        args.put("type", type);
        args.put("total", total);
        args.put("depart_port", depart_port);
        args.put("arrive_port", arrive_port);
        args.put("flight_num", flight_num);
        args.put("weight", weight);
        args.put("fare", fare);
        args.put("title", title);
        args.put("first_name", first_name);
        args.put("last_name", last_name);
        mDb.insert("baggages", null, args);
        close();
    }

    /**
     * reservation_id appears only in the WHERE clause, while flight_num, type and the names are
     * both matched and rewritten with the same values. Every row matching all five keys is
     * changed, so duplicates are all updated. If nothing matches, nothing is inserted.
     */
    public void updateBaggages(int reservation_id, int passenger_id, String type, int total, String depart_port, String arrive_port, String flight_num, int weight, int fare, String title, String first_name, String last_name) {
        createDatabase();
        openWrite();
        ContentValues args = new ContentValues();
        args.put("passenger_id", passenger_id);
        args.put("type", type);
        args.put("total", total);
        args.put("depart_port", depart_port);
        args.put("arrive_port", arrive_port);
        args.put("flight_num", flight_num);
        args.put("weight", weight);
        args.put("fare", fare);
        args.put("title", title);
        args.put("first_name", first_name);
        args.put("last_name", last_name);
        // LIKE without wildcards acts as an equality test that SQLite applies case-insensitively
        // to ASCII, so "Smith" also matches "SMITH".
        mDb.update("baggages", args, "reservation_id = ? AND flight_num = ? AND type =? " +
                        "AND first_name LIKE ? AND last_name LIKE ? ",
                new String[]{"" + reservation_id + "", "" + flight_num + "", "" + type + "",
                        "" + first_name + "", "" + last_name + ""

                });
        close();
    }

    /**
     * Only the first returned row is read. If a reservation has rows of 2 and 3, the result is
     * whichever row SQLite yields first, not 5; with no rows it is 0.
     */
    public int getBaggagesTotal(int reservation_id) {
        String query = "SELECT total FROM baggages WHERE reservation_id = '" + reservation_id + "'";
        createDatabase();
        open();
        Cursor c = mDb.rawQuery(query, null);
        c.moveToFirst();
        int total = 0;
        if (c.getCount() != 0) {
            total = c.getInt(0);
        }
        c.close();
        close();
        return total;
    }

    /**
     * COUNT always yields one row, so the result is the number of matching rows, 0 when none
     * match.
     */
    public int getBaggageCount(int reservation_id, String type) {
        String query = "SELECT COUNT (baggages_id) AS count FROM " +
                " baggages WHERE reservation_id = '" + reservation_id + "' AND type = ?";
        createDatabase();
        open();
        Cursor c = mDb.rawQuery(query, new String[]{String.valueOf(type)});
        c.moveToFirst();
        int total = 0;
        if (c.getCount() != 0) {
            total = c.getInt(0);
        }
        c.close();
        close();
        return total;
    }

    /**
     * Returns how many rows match all five keys; a result above 0 means the passenger already has
     * baggage of that type on that flight.
     */
    public int checkBaggagesPassenger(int reservation_id, String flight_num, String type, String first_name, String last_name) {
        String query = "SELECT COUNT (baggages_id) AS count FROM " +
                "baggages WHERE reservation_id = '" + reservation_id + "' AND type = ?" +
                " AND flight_num = ? AND first_name LIKE ? " +
                "AND last_name LIKE ?";
        createDatabase();
        open();
        Cursor c = mDb.rawQuery(query, new String[]{String.valueOf(type), String.valueOf(flight_num),
                String.valueOf(first_name), String.valueOf(last_name)});
        c.moveToFirst();
        int total = 0;
        if (c.getCount() != 0) {
            total = c.getInt(0);
        }
        c.close();
        close();
        return total;
    }

    /**
     * The cursor is read by fixed column position, skipping positions 5 to 9 and reading 14 before
     * 13, so any change to the table's column order changes what each constructor argument gets.
     */
    public BaggagesCurrent getBaggagesObject(int reservation_id, String flight_num, String pax_name, String destination, String type, int fare) {
        String query = "SELECT * FROM " +
                "baggages WHERE reservation_id = '" + reservation_id + "' " +
                "AND type = ?  AND pax_name LIKE ?";
        createDatabase();
        open();
        Cursor cursor = mDb.rawQuery(query, new String[]{String.valueOf(type), String.valueOf(pax_name)});
        // Only the first row matching reservation, type and pax_name is used for the top-level
        // object; any further matches reach the caller only through the attached list.
        if (cursor.moveToFirst()) {
            BaggagesCurrent baggages = new BaggagesCurrent(
                    cursor.getInt(0),
                    cursor.getInt(1),
                    cursor.getInt(2),
                    cursor.getString(3),
                    cursor.getInt(4),
                    cursor.getString(10),
                    cursor.getString(11),
                    cursor.getString(12),
                    cursor.getInt(14),
                    cursor.getInt(13),
                    cursor.getString(15),
                    cursor.getString(16),
                    cursor.getString(17));
            // Both the cursor and the connection are released here, because getBaggages below runs
            // its own open and close cycle and replaces mDb.
            cursor.close();
            close();

            //get baggages list
            ArrayList<BaggagesCurrent> baggagesList = getBaggages(reservation_id, flight_num, pax_name, destination);
            baggages.setBaggages(baggagesList);

            return baggages;
        } else {
            // When nothing matches, a placeholder object is built that carries the caller's fare,
            // so callers always receive an object and never null.
            BaggagesCurrent baggages = new BaggagesCurrent(0, 0, 0, "go", 0, "Data Kosong",
                    "Data Kosong",
                    "Data Kosong", fare, 0, "Data Kosong",
                    "Data Kosong",
                    "Data Kosong");
            cursor.close();
            close();

            //get baggages list
            ArrayList<BaggagesCurrent> baggagesList = getBaggages(reservation_id, flight_num, pax_name, destination);
            baggages.setBaggages(baggagesList);

            return baggages;
        }
    }

    /**
     * Selects rows by reservation and pax_name only, without a type filter, so the list holds
     * every type of baggage for that passenger. It is empty when there are no rows.
     */
    private ArrayList<BaggagesCurrent> getBaggages(int reservation_id, String flight_num, String pax_name, String destination) {
        ArrayList<BaggagesCurrent> list = new ArrayList<>();
        String query = "SELECT * FROM " +
                "baggages WHERE reservation_id = '" + reservation_id + "' AND " +
                "pax_name LIKE ?";
        createDatabase();
        open();
        Cursor cursor = mDb.rawQuery(query, new String[]{String.valueOf(pax_name)});
        if (cursor.moveToFirst()) {
            do {
                BaggagesCurrent baggages = new BaggagesCurrent(
                        cursor.getInt(0),
                        cursor.getInt(1),
                        cursor.getInt(2),
                        cursor.getString(3),
                        cursor.getInt(4),
                        cursor.getString(10),
                        cursor.getString(11),
                        cursor.getString(12),
                        cursor.getInt(14),
                        cursor.getInt(13),
                        cursor.getString(15),
                        cursor.getString(16),
                        cursor.getString(17));
                list.add(baggages);
            } while (cursor.moveToNext());
        }
        cursor.close();
        close();
        return list;
    }
}
