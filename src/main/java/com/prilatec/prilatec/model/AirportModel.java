/*
 * Keeps the airport table: reads single airports, lists them for selection, records and sums hit
 * values, upserts rows and marks them inactive, and also reads a baggage total. Every public
 * method first calls createDatabase, then open or openWrite on the shared mDb handle, and most
 * finish with close. Lookups by code check Configuration.MULTIPORT first and answer those codes
 * from Configuration.MULTIPORT_NAME without a query. The queries that build Airport objects join
 * country on country_code and keep only rows whose is_active is 'Y', so airports marked 'N' or
 * without a matching country row are not returned.
 */
package com.prilatec.prilatec.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.prilatec.prilatec.config.Configuration;
import com.prilatec.prilatec.object.Airport;

import java.io.IOException;
import java.util.ArrayList;

public class AirportModel
{
    private final String TAG = AirportModel.class.getSimpleName();

    private final Context mContext;
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    public AirportModel(Context context)
    {
        this.mContext = context;
        mDbHelper = new DatabaseHelper(mContext);
    }

    /**
     * An IOException becomes an Error, which escapes catch (Exception) blocks.
     */
    private AirportModel createDatabase() throws SQLException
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
     * Runs the helper's openDataBase and close, then stores a readable handle in mDb.
     */
    private AirportModel open() throws SQLException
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

    private AirportModel openWrite() throws SQLException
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
     * True only when the hit column sums to zero over every airport row, active or not; a single
     * airport with hit 3 and the rest at 0 makes it false.
     */
    public boolean isZeroHit()
    {
        Cursor cursor;
        String query;
        boolean isZero;

        query = "SELECT SUM(hit) AS count FROM airport";

        createDatabase();
        open();
        cursor = mDb.rawQuery(query, null);
        // SUM is an aggregate and yields one row, so moveToFirst lands on a result even for an
        // empty table.
        cursor.moveToFirst();

        isZero = cursor.getInt(0) == 0;
        cursor.close();
        close();

        return isZero;
    }

    /**
     * Returns the total of the first baggages row found for the reservation, or 0 when there is
     * none; any further rows for it are ignored.
     */
    public int getBaggagesTotal(int reservationId)
    {
        Cursor cursor;
        String query;
        int total=0;

        query = "SELECT total FROM baggages WHERE reservation_id = '"+ reservationId +"'";

        createDatabase();
        open();
        cursor = mDb.rawQuery(query, null);
        cursor.moveToFirst();

        if (cursor.getCount() != 0) total = cursor.getInt(0);
        cursor.close();
        close();

        return total;
    }

    /**
     * Every MULTIPORT code needs an entry in MULTIPORT_NAME with at least three elements, since
     * elements 0, 0, 1 and 2 fill the five-argument Airport without touching the database.
     */
    public Airport getAirportDetail(String iataCode)
    {
        Cursor cursor;
        String query;
        Airport airport = null;

        // Checked before the database, so these codes resolve even when no airport row exists for
        // them.
        if (Configuration.MULTIPORT.containsKey(iataCode))
        {
            airport = new Airport(
                    iataCode,
                    Configuration.MULTIPORT_NAME.get(iataCode)[0],
                    Configuration.MULTIPORT_NAME.get(iataCode)[0],
                    Configuration.MULTIPORT_NAME.get(iataCode)[1],
                    Configuration.MULTIPORT_NAME.get(iataCode)[2]);
            return airport;
        }

        // Only active airports match. An inactive or unknown code leaves the cursor empty and gives
        // null. Columns 2, 4, 5, 11 and 12 are selected but not read.
        query = "SELECT " +
                "airport.iata_code, " +
                "airport.name, " +
                "airport.name_alt, " +
                "airport.city, " +
                "airport.city_alt, " +
                "airport.region, " +
                "airport.country_code, " +
                "country.country, " +
                "airport.latitude, " +
                "airport.longitude, " +
                "airport.timezone, " +
                "airport.tz, " +
                "airport.is_active, " +
                "airport.hit " +

                "FROM airport " +

                "JOIN country ON country.country_code = airport.country_code " +

                "WHERE iata_code = ? " +
                "AND is_active='Y'";

        createDatabase();
        open();
        // Appending "" binds the text "null" for a null code instead of null.
        cursor = mDb.rawQuery(query, new String[]{iataCode + ""});
        cursor.moveToFirst();

        // Maps columns 0, 1, 3, 6 and 7, then 8 to 10 as doubles and 13 as an int, onto the
        // nine-argument Airport; these indexes follow the SELECT list above.
        if (cursor.getCount() != 0) airport = new Airport(
                cursor.getString(0),
                cursor.getString(1),
                cursor.getString(3),
                cursor.getString(6),
                cursor.getString(7),
                cursor.getDouble(8),
                cursor.getDouble(9),
                cursor.getDouble(10),
                cursor.getInt(13));

        cursor.close();
        close();

        return airport;
    }

    /**
     * Same body as getAirportDetail; changes to the query or column indexes belong in both. An
     * inactive or unknown code gives an airport known by its code alone, not null.
     */
    public Airport getAirport(String iataCode)
    {
        Cursor cursor;
        String query;
        Airport airport = new Airport(iataCode, iataCode, iataCode, "", "");

        if (Configuration.MULTIPORT.containsKey(iataCode))
        {
            airport = new Airport(
                    iataCode,
                    Configuration.MULTIPORT_NAME.get(iataCode)[0],
                    Configuration.MULTIPORT_NAME.get(iataCode)[0],
                    Configuration.MULTIPORT_NAME.get(iataCode)[1],
                    Configuration.MULTIPORT_NAME.get(iataCode)[2]);
            return airport;
        }

        query = "SELECT " +
                "airport.iata_code, " +
                "airport.name, " +
                "airport.name_alt, " +
                "airport.city, " +
                "airport.city_alt, " +
                "airport.region, " +
                "airport.country_code, " +
                "country.country, " +
                "airport.latitude, " +
                "airport.longitude, " +
                "airport.timezone, " +
                "airport.tz, " +
                "airport.is_active, " +
                "airport.hit " +

                "FROM airport " +

                "JOIN country ON country.country_code = airport.country_code " +

                "WHERE iata_code = ? " +
                "AND is_active='Y'";

        createDatabase();
        open();
        cursor = mDb.rawQuery(query, new String[]{iataCode + ""});
        cursor.moveToFirst();

        if (cursor.getCount() != 0) airport = new Airport(
                cursor.getString(0),
                cursor.getString(1),
                cursor.getString(3),
                cursor.getString(6),
                cursor.getString(7),
                cursor.getDouble(8),
                cursor.getDouble(9),
                cursor.getDouble(10),
                cursor.getInt(13));

        cursor.close();
        close();

        return airport;
    }

    /**
     * Matches on code and country code regardless of is_active, and leaves the handle open for
     * setAirport to close.
     */
    private boolean existAirport(String iataCode, String countryCode)
    {
        Cursor cursor;
        String query;
        boolean exist;

        query = "SELECT * FROM airport WHERE iata_code=? AND country_code=?";

        createDatabase();
        open();
        cursor = mDb.rawQuery(query, new String[]{iataCode + "", countryCode + ""});
        exist = cursor.getCount()>0;
        cursor.close();
        return exist;
    }

    /**
     * Update-or-insert keyed by code plus country code. hit is not among the values, so updating a
     * row keeps its stored hit.
     */
    public void setAirport(
            String iataCode,
            String name,
            String nameAlt,
            String city,
            String cityAlt,
            String region,
            String countryCode,
            double latitude,
            double longitude,
            double timezone,
            String tz,
            String isActive)
    {
        createDatabase();
        openWrite();

        ContentValues contentValues = new ContentValues();
        contentValues.put("iata_code", iataCode);
        contentValues.put("name", name);
        contentValues.put("name_alt", nameAlt);
        contentValues.put("city", city);
        contentValues.put("city_alt", cityAlt);
        contentValues.put("region", region);
        contentValues.put("country_code", countryCode);
        contentValues.put("latitude", latitude);
        contentValues.put("longitude", longitude);
        contentValues.put("timezone", timezone);
        contentValues.put("tz", tz);
        contentValues.put("is_active", isActive);

        if (existAirport(iataCode,countryCode))
        {
            mDb.update("airport",
                    contentValues,
                    "iata_code = ? " +
                            "AND country_code = ?",
                    new String[]{iataCode + "", countryCode + ""});
        }
        else
        {
            mDb.insert("airport", null, contentValues);
        }
        close();
    }

    /**
     * Sets is_active to 'N' on every active row; rows written back by setAirport with isActive 'Y'
     * appear again in the active-only queries.
     */
    public void setInActive()
    {
        createDatabase();
        openWrite();

        ContentValues contentValues = new ContentValues();
        contentValues.put("is_active", "N");

        mDb.update("airport",
                contentValues,
                "is_active = 'Y'",
                null);
    }

    /**
     * Ignores country and counts only active rows, unlike the private two-argument overload.
     */
    public boolean existAirport(String iata)
    {
        Cursor cursor;
        String query;
        boolean exist;

        query = "SELECT * FROM airport WHERE iata_code=? AND is_active='Y'";

        createDatabase();
        open();
        cursor = mDb.rawQuery(query, new String[]{iata + ""});
        exist = cursor.getCount()>0;
        cursor.close();
        close();
        return exist;
    }

    /**
     * Lists active airports except JOG; sortId must be non-null. With "hit" rows go by hit
     * descending first; after that, for any sortId, rows with country_code 'ID' come before the
     * rest, then by city. Example: with "hit", an ID airport with hit 2 follows a non-ID airport
     * with hit 5, while with any other sortId it comes first.
     */
    public ArrayList<Airport> getAllAirports(String sortId)
    {
        ArrayList<Airport> airportArrayList = new ArrayList<>();
        Airport airport;
        Cursor cursor;
        String query;

        query = "SELECT " +
                    "airport.iata_code, " +
                    "airport.name, " +
                    "airport.name_alt, " +
                    "airport.city, " +
                    "airport.city_alt, " +
                    "airport.region, " +
                    "airport.country_code, " +
                    "country.country, " +
                    "airport.latitude, " +
                    "airport.longitude, " +
                    "airport.timezone, " +
                    "airport.tz, " +
                    "airport.is_active, " +
                    "airport.hit " +

                "FROM airport " +

                "JOIN country ON country.country_code = airport.country_code " +

                "WHERE iata_code!='JOG' " +
                    "AND is_active='Y' " +
                "ORDER BY "+ (sortId.equals("hit") ? "airport.hit DESC, " : "") +
                    "CASE WHEN " + "airport" + "." + "country_code" + " = 'ID' THEN 1 ELSE 2 END, " +
                        "airport" + "." + "city";

        createDatabase();
        open();
        cursor = mDb.rawQuery(query,null);

        // No active airports gives an empty list.
        if (cursor.moveToFirst())
        {
            do
            {
                airport = new Airport(
                        cursor.getString(0),
                        cursor.getString(1),
                        cursor.getString(3),
                        cursor.getString(6),
                        cursor.getString(7),
                        cursor.getDouble(8),
                        cursor.getDouble(9),
                        cursor.getDouble(10),
                        cursor.getInt(13));
                airportArrayList.add(airport);
            }
            while(cursor.moveToNext());
        }
        cursor.close();
        close();

        return airportArrayList;
    }

    /**
     * Writes hit as given rather than adding to it, so the caller passes the new total; inactive
     * rows with the same code are left alone.
     */
    public void updateAirportHit(String iataCode, int hit)
    {
        createDatabase();
        openWrite();

        ContentValues contentValues = new ContentValues();
        contentValues.put("hit", hit);
        mDb.update("airport",
                contentValues,
                "iata_code = ? AND is_active = ?",
                new String[]{iataCode, "Y"});
        close();
    }
}
