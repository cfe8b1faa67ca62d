/*
 * Looks up rows of the country table, each a code and a name, in the app's SQLite database. Each
 * public method makes sure the database exists, opens a read connection into mDb, turns the cursor
 * rows into Country objects and closes everything before returning.
 */
package com.prilatec.prilatec.model;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.prilatec.prilatec.object.Country;

import java.io.IOException;
import java.util.ArrayList;

public class CountryModel
{
	/*
	 * Variable Declaration
	 */

	private SQLiteDatabase		mDb;
	private final String		TAG	= "CountryModel";
	private final Context		mContext;
	private DatabaseHelper		mDbHelper;

	/*
	 * Constructor
	 */

	public CountryModel(Context context)
	{
		mContext = context;
		mDbHelper = new DatabaseHelper(mContext);
	}

	/*
	 * Create Database
	 */

	private CountryModel createDatabase() throws SQLException
	{
		try
		{
			mDbHelper.createDataBase();
		}
		catch (IOException mIOException)
		{
			throw new Error("UnableToCreateDatabase");
		}

		return (this);
	}

	/*
	 * Open Database
	 */

	private CountryModel open() throws SQLException
	{
		try
		{
			// The read-only open only checks that the file opens. The connection that gets used
			// comes from getReadableDatabase, after the helper is closed.
			mDbHelper.openDataBase();
			mDbHelper.close();
			mDb = mDbHelper.getReadableDatabase();
		}
		catch (SQLException mSQLException)
		{
			throw mSQLException;
		}

		return (this);
	}

	private CountryModel openWrite() throws SQLException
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

		return (this);
	}

	/*
	 * Close Database
	 */

	private void close()
	{
		mDb.close();
		mDbHelper.close();
	}

	/*
	 * Get Country By Code
	 */

	public Country getCountryByCode(String mCountryCode)
	{
		String sql = "SELECT country_code, country FROM country WHERE country_code = ?";

		createDatabase();
		open();

		// String.valueOf turns a null code into the text "null", so the query then looks for that
		// literal code. The code must match exactly; an unknown code leaves the cursor empty and
		// the column read throws.
		Cursor cursor = mDb.rawQuery(sql, new String[] { String.valueOf(mCountryCode) });
		cursor.moveToFirst();
		Country mCountry = new Country(cursor.getString(0), cursor.getString(1));
		cursor.close();

		close();

		return mCountry;
	}

	/*
	 * Get Country By Name
	 */

	public Country getCountryByName(String mCountryName)
	{
		String sql = "SELECT country_code, country FROM country WHERE country = ?";

		createDatabase();
		open();

		// This is an exact match on the country name. The rules for null and missing rows are the
		// same as in getCountryByCode.
		Cursor cursor = mDb.rawQuery(sql, new String[] { String.valueOf(mCountryName) });
		cursor.moveToFirst();
		Country mCountry = new Country(cursor.getString(0), cursor.getString(1));
		cursor.close();

		close();

		return mCountry;
	}

	/*
	 * Get All Countries
	 */

	public ArrayList<Country> getAllCountries()
	{
		ArrayList<Country> arrayCountry = new ArrayList<Country>();

		String sql = "SELECT country_code, country FROM country ORDER BY country";

		createDatabase();
		open();

		Cursor cursor = mDb.rawQuery(sql, null);
		// Rows come sorted by country name; an empty table gives an empty list.
		if (cursor.moveToFirst())
		{
			do
			{
				arrayCountry.add(new Country(cursor.getString(0), cursor.getString(1)));
			}
			while (cursor.moveToNext());
		}

		cursor.close();

		close();

		return arrayCountry;
	}
}
