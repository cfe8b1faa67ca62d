/*
 * Stores and queries holidays in the holiday table, where year, month and day are held as text.
 * The type column separates one-off 'specific' dates from 'annual' ones. Reads return Holiday
 * objects built from the cursor columns in select order; writes either clear the table or add one
 * row. Each public call makes sure the database exists, opens a connection into mDb and closes it
 * before returning.
 */
package com.prilatec.prilatec.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.prilatec.prilatec.object.Holiday;

import java.io.IOException;
import java.util.ArrayList;

public class HolidayModel
{
	/*
	 * Variable Declaration
	 */

	private SQLiteDatabase		mDb;
	private final String		TAG	= "HolidayModel";
	private final Context		mContext;
	private DatabaseHelper		mDbHelper;

	/*
	 * Constructor
	 */

	public HolidayModel(Context context)
	{
		mContext = context;
		mDbHelper = new DatabaseHelper(mContext);
	}

	/*
	 * Create Database
	 */

	private HolidayModel createDatabase() throws SQLException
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

	private HolidayModel open() throws SQLException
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

		return (this);
	}

	private HolidayModel openWrite() throws SQLException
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
	 * Get Holidays By Year and Month
	 */

	public ArrayList<Holiday> getHolidayYearMonth(String year, String month)
	{
		ArrayList<Holiday> arrayHoliday = new ArrayList<Holiday>();

		// Specific holidays must match both year and month. Annual ones match only the month, so
		// they repeat every year. Rows sharing in_name collapse into one, with their days joined,
		// e.g. "24,25". Rows go by their first day as a number, so the 9th comes before the 10th.
		String mSql = "SELECT type, year, month, GROUP_CONCAT(day) AS dday, en_name, in_name FROM holiday WHERE (year = ? AND month = ?"
				+ " AND type = 'specific') OR (month = ? AND type = 'annual'"
				+ ") GROUP BY in_name ORDER BY MIN(CAST(day AS INTEGER))";

		createDatabase();
		open();

		// The arguments bind to the three placeholders in order: year and month for specific rows,
		// then month again for annual rows.
		Cursor mCursor = mDb.rawQuery(mSql, new String[] { String.valueOf(year), String.valueOf(month), String.valueOf(month) });
		if (mCursor.moveToFirst())
		{
			do
			{
				// Column 3 is the joined day list, e.g. "24,25", not a single day. In a grouped
				// row, the other columns come from one of the rows in that group.
				arrayHoliday.add(new Holiday(mCursor.getString(0), mCursor.getString(1), mCursor.getString(2), mCursor.getString(3), mCursor.getString(4),
						mCursor.getString(5)));
			}
			while (mCursor.moveToNext());
		}

		mCursor.close();

		close();

		return arrayHoliday;
	}

	/*
	 * Get All Holidays
	 */

	public ArrayList<Holiday> getAllHolidays(String type)
	{
		ArrayList<Holiday> arrayHoliday = new ArrayList<Holiday>();

		// Grouping by date folds holidays that fall on the same day into one row. These columns
		// are text, so the ordering compares characters, and day "10" sorts before "9".
		String mSql = "SELECT type, year, month, day, en_name, in_name FROM holiday WHERE type = ?"
				+ " GROUP BY year, month, day ORDER BY year, month, day";

		createDatabase();
		open();

		Cursor mCursor = mDb.rawQuery(mSql, new String[] { String.valueOf(type) });
		if (mCursor.moveToFirst())
		{
			do
			{
				arrayHoliday.add(new Holiday(mCursor.getString(0), mCursor.getString(1), mCursor.getString(2), mCursor.getString(3), mCursor.getString(4),
						mCursor.getString(5)));
			}
			while (mCursor.moveToNext());
		}

		mCursor.close();
		close();

		return arrayHoliday;
	}

	/*
	 * Delete All Holidays
	 */

	public void deleteHoliday()
	{
		createDatabase();
		openWrite();

		// Removes every row, specific and annual alike.
		mDb.execSQL("DELETE FROM holiday");

		close();
	}

	/*
	 * Insert Holiday
	 */

	public void insertHoliday(String type, String year, String month, String day, String en_name, String in_name)
	{
		createDatabase();
		openWrite();

		ContentValues mContentValues = new ContentValues();
		mContentValues.put("type", type);
		mContentValues.put("year", year);
		mContentValues.put("month", month);
		// Parsing the day drops leading zeros, e.g. "05" is stored as "5", so every stored day has
		// one form. A day that is not a number throws NumberFormatException.
		mContentValues.put("day", "" + Integer.parseInt(day));
		mContentValues.put("en_name", en_name);
		mContentValues.put("in_name", in_name);

		mDb.insert("holiday", null, mContentValues);

		close();
	}
}
