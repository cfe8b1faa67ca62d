/*
 * Reads and writes rows of the airline table in the SQLite database reached through
 * DatabaseHelper. Every public method first calls createDatabase, then open or openWrite, works on
 * the shared mDb handle and finishes with close, so the database is reopened for each call.
 * setAirline is an update-or-insert keyed by flight number and carrier id, and it stores carrier
 * CTS under a prefixed flight number. getAirline and getAirlines map the nine selected columns, in
 * order, onto Airline objects.
 */
package com.prilatec.prilatec.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.prilatec.prilatec.object.Airline;

import java.io.IOException;
import java.util.ArrayList;

public class AirlineModel
{
    private final String TAG = AirlineModel.class.getSimpleName();
    private final Context mContext;

    private DatabaseHelper mDbHelper;
    /**
     * Set by open or openWrite and released by close; it is null until the first open, so close
     * must not run before one.
     */
    private SQLiteDatabase mDb;

    public AirlineModel(Context context)
    {
        this.mContext = context;
        mDbHelper = new DatabaseHelper(mContext);
    }

    /**
     * Turns an IOException from the helper into an Error, which catch (Exception) blocks do not
     * catch, so a failed creation propagates out of the calling method.
     */
    private AirlineModel createDatabase() throws SQLException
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

    /**
     * Calls the helper's openDataBase and close before taking a readable handle into mDb; a
     * SQLException is passed on unchanged.
     */
    private AirlineModel open() throws SQLException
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

    /**
     * Same sequence as open but stores a writable handle, used by setAirline.
     */
    private AirlineModel openWrite() throws SQLException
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
     * Expects the flight number to exist: reads start right after moveToFirst, and an empty cursor
     * has no row to read. Columns 5 and 6 come back as ints and the rest as strings, in the order
     * of the SELECT list.
     */
    public Airline getAirline(String flightNumber)
    {
        Cursor cursor;
        String query;

        query = "SELECT " +
                "airline.flight_number, " +
                "airline.carrier_id, " +
                "airline.name, " +
                "airline.meal, " +
                "airline.airport_tax, " +
                "airline.domestic_baggage, " +
                "airline.international_baggage, " +
                "airline.domestic_refundable, " +
                "airline.international_refundable " +

                "FROM airline " +

                "WHERE flight_number = ?";

        createDatabase();
        open();
        // Appending "" turns a null flight number into the text "null", so the bound argument is
        // never null.
        cursor = mDb.rawQuery(query, new String[]{flightNumber + ""});
        cursor.moveToFirst();

        Airline airline = new Airline(
                cursor.getString(0),
                cursor.getString(1),
                cursor.getString(2),
                cursor.getString(3),
                cursor.getString(4),
                cursor.getInt(5),
                cursor.getInt(6),
                cursor.getString(7),
                cursor.getString(8));

        cursor.close();
        close();
        return airline;
    }

    /**
     * True when any row has both values; the handle stays open, and setAirline closes it after its
     * write.
     */
    private boolean existAirline(String flightNumber, String carrierId)
    {
        Cursor cursor;
        String query;
        boolean exist;

        query = "SELECT * FROM airline WHERE flight_number=? AND carrier_id=?";

        createDatabase();
        open();
        cursor = mDb.rawQuery(query, new String[]{flightNumber + "", carrierId + ""});
        exist = cursor.getCount()>0;
        cursor.close();
        return exist;
    }

    /**
     * Update-or-insert for one airline row, keyed by flight number plus carrier id; carrierId must
     * be non-null because it is lower-cased.
     */
    public void setAirline(
            String flightNumber,
            String carrierId,
            String name,
            String meal,
            String airportTax,
            int domesticBaggage,
            int intBaggage,
            String domesticRefundable,
            String intRefundable)
    {
        createDatabase();
        openWrite();

        ContentValues contentValues = new ContentValues();
        contentValues.put("flight_number", flightNumber);
        // Case-insensitive match: carrier "cts" or "CTS" with flight "123" stores and looks up
        // "CTS_123", so readers must pass the prefixed number to find that row.
        if (carrierId.toLowerCase().equals("cts"))
        {
            flightNumber = "CTS_" + flightNumber;
            contentValues.put("flight_number", flightNumber);
        }
        contentValues.put("carrier_id", carrierId);
        contentValues.put("name", name);
        contentValues.put("meal", meal);
        contentValues.put("airport_tax", airportTax);
        contentValues.put("domestic_baggage", domesticBaggage);
        contentValues.put("international_baggage", intBaggage);
        contentValues.put("domestic_refundable", domesticRefundable);
        contentValues.put("international_refundable", intRefundable);

        // Uses the possibly prefixed number, the same value put into contentValues, so an existing
        // prefixed row is updated rather than duplicated.
        if (existAirline(flightNumber,carrierId))
        {
            mDb.update("airline",
                    contentValues,
                    "flight_number = ? " +
                    "AND carrier_id = ?",
                    new String[]{flightNumber + "", carrierId + ""});
        }
        else
        {
            mDb.insert("airline", null, contentValues);
        }
        close();
    }

    /**
     * Fetches every airline whose flight number is in the list, sorted by name; numbers with no
     * row are simply absent from the result.
     */
    public ArrayList<Airline> getAirlines(ArrayList<String> flightNumbers)
    {
        Cursor cursor;
        String query;
        String flightNumberString = "";
        String[] flightNumberArgs = new String[flightNumbers.size()];

        ArrayList<Airline> airlines = new ArrayList<>();
        for (int i = 0; i < flightNumbers.size(); i++)
        {
            // For three numbers this builds "?, ?, ?" with one bound argument per placeholder,
            // keeping the values out of the SQL text.
            if (i == 0) flightNumberString += "?";
            else flightNumberString += ", " + "?";
            flightNumberArgs[i] = flightNumbers.get(i) + "";
        }

        query = "SELECT " +
                "airline.flight_number, " +
                "airline.carrier_id, " +
                "airline.name, " +
                "airline.meal, " +
                "airline.airport_tax, " +
                "airline.domestic_baggage, " +
                "airline.international_baggage, " +
                "airline.domestic_refundable, " +
                "airline.international_refundable " +

                "FROM airline " +

                "WHERE flight_number IN (" + flightNumberString + ") " +
                "ORDER BY airline.name";

        createDatabase();
        open();
        cursor = mDb.rawQuery(query, flightNumberArgs);

        // An empty result skips the loop and returns an empty list.
        if (cursor.moveToFirst())
        {
            do
            {
                Airline airline = new Airline(
                        cursor.getString(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getInt(5),
                        cursor.getInt(6),
                        cursor.getString(7),
                        cursor.getString(8));
                airlines.add(airline);
            }
            while(cursor.moveToNext());
        }
        cursor.close();
        close();
        return airlines;
    }
}
