/*
 * Stores and reads per-passenger baggage rows in the baggages table of the DatabaseHelper
 * database. Each public method calls createDatabase, opens the shared mDb handle for reading or
 * writing and closes it before returning. Rows are found by reservation id, baggages index, type
 * and passenger name, with the name compared through LIKE. getBaggagesObject returns the first row
 * for a passenger and type, or a default filled with zeros and fixed strings, and attaches all of
 * that passenger's rows for the reservation and index.
 */
package com.prilatec.prilatec.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.prilatec.prilatec.helper.SessionManager;
import com.prilatec.prilatec.object.Baggages;

import java.io.IOException;
import java.util.ArrayList;

public class BaggagesModel
{
    private final String TAG = "ReservationModel";
    private final Context mContext;

    private SessionManager sessionManager;
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    public BaggagesModel(Context context)
    {
        this.mContext = context;
        mDbHelper = new DatabaseHelper(mContext);
        sessionManager = new SessionManager(mContext);
    }

    /**
     * An IOException becomes an Error, outside what catch (Exception) handles.
     */
    private BaggagesModel createDatabase() throws SQLException
    {
        try
        {
            mDbHelper.createDataBase();
        }
        catch (IOException mIOException)
        {
            throw new Error("UnableToCreateDatabase");
        }
        return this;
    }

    private BaggagesModel open() throws SQLException
    {
        try
        {
            mDbHelper.openDataBase();
            mDbHelper.close();
            mDb = mDbHelper.getReadableDatabase();
        }
        catch (SQLException mSQLException)
        {
            throw mSQLException;
        }
        return this;
    }

    private BaggagesModel openWrite() throws SQLException
    {
        try
        {
            mDbHelper.openDataBase();
            mDbHelper.close();
            mDb = mDbHelper.getWritableDatabase();
        }
        catch (SQLException mSQLException)
        {
            throw mSQLException;
        }
        return this;
    }

    private void close()
    {
        mDb.close();
        mDbHelper.close();
    }

    /**
     * Adds a row on every call without looking for an existing one; checkBaggagesPassenger reports
     * how many rows already match the same key.
     */
    public void insertBaggages(
            int reservationId,
            int passengerId,
            String type,
            int total,
            String segments,
            String pax_name,
            int price,
            String name,
            int baggagesIndex
    )
    {
        createDatabase();
        openWrite();

        ContentValues contentValues = new ContentValues();

        // reservation_id and baggages_index are set here and are not among the values
        // updateBaggages rewrites.
        contentValues.put("reservation_id", reservationId);
        contentValues.put("passenger_id", passengerId);
        contentValues.put("type", type);
        contentValues.put("total", total);
        contentValues.put("segments", segments);
        contentValues.put("pax_name", pax_name);
        contentValues.put("price", price);
        contentValues.put("name", name);
        contentValues.put("baggages_index", baggagesIndex);

        mDb.insert("baggages", null, contentValues);
        close();
    }

    /**
     * Rewrites every matching row but keeps its reservation_id and baggages_index, which serve
     * only as the key here. pax_name is both a new value and a LIKE pattern, so % or _ in a name
     * widen the match, and SQLite's LIKE ignores ASCII case.
     */
    public void updateBaggages(
            int reservationId,
            int passengerId,
            String type,
            int total,
            String segments,
            String pax_name,
            int price,
            String name,
            int baggagesIndex
    )
    {
        createDatabase();
        openWrite();

        ContentValues contentValues = new ContentValues();

        contentValues.put("passenger_id", passengerId);
        contentValues.put("type", type);
        contentValues.put("total", total);
        contentValues.put("segments", segments);
        contentValues.put("pax_name", pax_name);
        contentValues.put("price", price);
        contentValues.put("name", name);

        mDb.update("baggages",
                contentValues,
                "reservation_id = ? AND baggages_index = ? AND type =? AND pax_name LIKE ?",
                new String[]{
                        reservationId + "",
                        baggagesIndex + "",
                        type + "",
                        pax_name + ""
        });
        close();
    }

    /**
     * Counts the reservation's rows of one type across all passengers and indexes; COUNT returns
     * one row, so no match gives 0.
     */
    public int getBaggageCount(int reservationId, String type)
    {
        Cursor cursor;
        String query;
        int count=0;

        // reservationId is written into the SQL as a quoted literal, while type is bound.
        query = "SELECT COUNT (baggages_id) AS count FROM  baggages WHERE reservation_id = '"+ reservationId +"' " +
                "AND type = ?";
        createDatabase();
        open();
        cursor = mDb.rawQuery(query, new String[]{type + ""});
        cursor.moveToFirst();

        if (cursor.getCount() != 0) count = cursor.getInt(0);
        cursor.close();
        close();

        return count;
    }

    /**
     * Uses the same key as updateBaggages, so a result of 0 means an update would change nothing.
     */
    public int checkBaggagesPassenger(int reservationId, int baggagesIndex, String type, String paxName)
    {
        String query;
        int count=0;
        Cursor cursor;

        query = "SELECT COUNT (baggages_id) AS count FROM baggages WHERE reservation_id = '" + reservationId +"' " +
                "AND type = ? AND baggages_index = " + baggagesIndex + " AND pax_name LIKE ?";
        createDatabase();
        open();
        cursor = mDb.rawQuery(query, new String[]{type + "", paxName + ""});
        cursor.moveToFirst();

        if (cursor.getCount() != 0) count = cursor.getInt(0);
        cursor.close();
        close();
        return count;
    }

    /**
     * Reads only the first matching row with SELECT *, so the column indexes below depend on the
     * table's column order. With no match it returns zeros and fixed strings instead of null.
     */
    public Baggages getBaggagesObject(int reservationId, int baggagesIndex, String paxName, String type)
    {
        String query;
        Cursor cursor;

        query = "SELECT * FROM baggages WHERE reservation_id = '" + reservationId +"' " +
                "AND type = ? AND baggages_index = " + baggagesIndex + " AND pax_name LIKE ?";
        createDatabase();
        open();

        cursor = mDb.rawQuery(query, new String[]{type + "", paxName + ""});
        if (cursor.moveToFirst())
        {
            Baggages baggages = new Baggages(
                    cursor.getInt(1),
                    cursor.getInt(2),
                    cursor.getInt(4),
                    cursor.getInt(7),
                    cursor.getString(3),
                    cursor.getString(5),
                    cursor.getString(6),
                    cursor.getString(8)
            );
            // Cursor and database are closed before getBaggages, which reopens and closes the
            // shared handle itself.
            cursor.close();
            close();

            baggages.setBaggages(getBaggages(reservationId, baggagesIndex, paxName));
            return baggages;
        }
        else
        {
            Baggages baggages = new Baggages(0,0,0,0,"go",
                    "Data Kosong","Data Kosong","Data Kosong");

            cursor.close();
            close();

            // Even the default object gets the passenger's rows, so its list is empty only when no
            // row of any type matches.
            baggages.setBaggages(getBaggages(reservationId, baggagesIndex, paxName));
            return baggages;
        }

    }

    /**
     * Has no type filter, unlike the other lookups, so it returns rows of every type for the
     * passenger, reservation and index, or an empty list.
     */
    private ArrayList<Baggages> getBaggages(int reservationId, int baggagesIndex, String paxName)
    {
        ArrayList<Baggages> baggagesList = new ArrayList<>();
        String query;
        Cursor cursor;

        query = "SELECT * FROM baggages WHERE reservation_id = '" + reservationId +"' " +
                "AND baggages_index = " + baggagesIndex + " AND pax_name LIKE ?";

        createDatabase();
        open();

        cursor = mDb.rawQuery(query, new String[]{paxName + ""});

        if (cursor.moveToFirst())
        {
            do
            {
                Baggages baggages = new Baggages(
                        cursor.getInt(1),
                        cursor.getInt(2),
                        cursor.getInt(4),
                        cursor.getInt(7),
                        cursor.getString(3),
                        cursor.getString(5),
                        cursor.getString(6),
                        cursor.getString(8)
                );
                baggagesList.add(baggages);
            }
            while(cursor.moveToNext());
            cursor.close();
            close();

            return baggagesList;
        }
        else
        {
            cursor.close();
            close();
            return baggagesList;
        }
    }

}
