/*
 * Reads and writes the carrier table through carrier_id, name and baggage values and returns rows
 * as CarrierModel objects. Each method runs createDatabase and opens the shared mDb handle for
 * reading or writing; getAddonByCarrier and the three write methods close it when done. Updates
 * and inserts are separate calls, and syncronizeCarrier chooses between them by calling
 * existCarrier first.
 */
package com.prilatec.prilatec.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

public class CarrierDatabase
{
    private final String TAG =  CarrierModel.class.getSimpleName();
    private final Context mContext;

    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    public CarrierDatabase(Context context)
    {
        this.mContext = context;
        mDbHelper = new DatabaseHelper(mContext);
    }

    private CarrierDatabase createDatabase() throws SQLException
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

    private CarrierDatabase open() throws SQLException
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

    private CarrierDatabase openWrite() throws SQLException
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
     * Maps columns 0 to 2 of the first row onto CarrierModel, so they must be the id, name and
     * baggage in that order. An unknown carrier gives a model with that id, the name "Airline
     * Name" and baggage "0", never null.
     */
    public CarrierModel getAddonByCarrier(String carrierId)
    {
        CarrierModel carrierModel;
        Cursor cursor;
        String query = "SELECT * FROM carrier WHERE carrier_id = ?;";

        createDatabase();
        open();
        cursor = mDb.rawQuery(query, new String[]{carrierId + ""});
        if (cursor.moveToFirst())
        {
            carrierModel = new CarrierModel(
                    cursor.getString(0),
                    cursor.getString(1),
                    cursor.getString(2));
            cursor.close();
            close();
            return carrierModel;
        }
        else
        {
            carrierModel = new CarrierModel(
                    carrierId,
                    "Airline Name",
                    "0");
            cursor.close();
            close();
            return carrierModel;
        }
    }

    /**
     * Updates only; a carrier with no row stays absent and nothing is inserted.
     */
    public void updateCarrierAddon(String carrierId, String carrierName, String baggage)
    {
        createDatabase();
        openWrite();

        ContentValues contentValues = new ContentValues();

        contentValues.put("carrier_id", carrierId);
        contentValues.put("name", carrierName);
        // toString on a String returns the same text, so a null baggage throws here before
        // anything is written.
        contentValues.put("baggage", baggage.toString());

        mDb.update("carrier",
                contentValues,
                "carrier_id = ?",
                new String[]{
                        carrierId + ""
                });

        close();
    }

    /**
     * Inserts on every call; whether a second row with the same id is accepted depends on the
     * table's constraints.
     */
    public void insertCarrierAddon(String carrierId, String carrierName, String baggage)
    {
        createDatabase();
        openWrite();

        ContentValues contentValues = new ContentValues();

        contentValues.put("carrier_id", carrierId);
        contentValues.put("name", carrierName);
        contentValues.put("baggage", baggage.toString());

        mDb.insert("carrier", null, contentValues);
        close();
    }

    /**
     * Update-or-insert by carrier id. existCarrier does not use its name argument, so a row with
     * the same id but another name is updated, name included.
     */
    public void syncronizeCarrier(String carrierId, String name, String baggage)
    {
        createDatabase();
        openWrite();

        ContentValues contentValues = new ContentValues();

        contentValues.put("carrier_id", carrierId);
        contentValues.put("name", name);
        contentValues.put("baggage", baggage.toString());

        if (existCarrier(carrierId, name))
        {
            mDb.update("carrier",
                    contentValues,
                    "carrier_id = ?",
                    new String[]{
                            carrierId + ""
                    });
        }
        else
        {
            mDb.insert("carrier", null, contentValues);
        }
        close();

    }

    /**
     * True when any row has this carrier id; name takes no part in the query. The handle is left
     * open for the caller.
     */
    public boolean existCarrier(String carrierId, String name)
    {
        boolean isExist;
        Cursor cursor;
        String query = "SELECT * FROM carrier WHERE carrier_id = ?;";

        createDatabase();
        open();
        cursor = mDb.rawQuery(query, new String[]{carrierId + ""});
        isExist = cursor.getCount()>0;
        cursor.close();

        return isExist;
    }

}
