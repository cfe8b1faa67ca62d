/*
 * Manages the app's one SQLite file, prilatec.db, which ships prebuilt in the app's assets. On
 * first use, createDataBase creates an empty database at the platform database path and copies the
 * asset bytes over it. Opening through SQLiteOpenHelper with DATABASE_VERSION 4 then triggers
 * onUpgrade for older files, which adds columns and tables step by step. The model classes call
 * createDataBase, then openDataBase, then close, then getReadableDatabase or getWritableDatabase,
 * and finally close.
 */
package com.prilatec.prilatec.model;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressWarnings("deprecation")
public class DatabaseHelper extends SQLiteOpenHelper
{
	/*
	 * Variable Declaration
	 */

	private static final int	DATABASE_VERSION							= 4;
	/**
	 * These are the upgrade statements for onUpgrade. An ALTER TABLE ADD COLUMN fails if the
	 * column already exists, so each one runs only in the version step that adds it.
	 */
	private static final String	ALTER_TABLE_AIRLINE_ADD_COLUMN_DOMESTIC_REFUNDABLE			= "ALTER TABLE airline ADD COLUMN domestic_refundable TEXT;";
	private static final String	ALTER_TABLE_AIRLINE_ADD_COLUMN_INTERNATIONAL_REFUNDABLE		= "ALTER TABLE airline ADD COLUMN international_refundable TEXT;";
	private static final String	ALTER_TABLE_RESERVATION_ADD_COLUMN_RETURN_HIDDEN_TRANSIT	= "ALTER TABLE reservation ADD COLUMN return_hidden_transit INTEGER;";
	private static final String	ALTER_TABLE_RESERVATION_ADD_COLUMN_DEPART_HIDDEN_TRANSIT	= "ALTER TABLE reservation ADD COLUMN depart_hidden_transit INTEGER;";
	private static final String	CREATE_TABLE_NOTIFICATION									= "CREATE TABLE IF NOT EXISTS notification (" + "notification_id INTEGER," + "image TEXT,"
																										+ "en_title TEXT," + "in_title TEXT,"
																										+ "en_description TEXT," + "in_description TEXT,"
																										+ "en_content TEXT," + "in_content TEXT,"
																										+ "type TEXT," + "sort INTEGER,"
																										+ "PRIMARY KEY(notification_id)" + ");";
	private static final String	CREATE_TABLE_HOLIDAY										= "CREATE TABLE IF NOT EXISTS holiday ( "
																										+ "type TEXT,"
																										+ "year TEXT,"
																										+ "month TEXT,"
																										+ "day TEXT,"
																										+ "en_name TEXT,"
																										+ "in_name TEXT"
																										+ ")";
	/**
	 * Runs right after the refundable columns are added, so that this carrier's row holds 'N'
	 * instead of an empty value.
	 */
	private static final String	UPDATE_TABLE_AIRLINE_AIRASIA_INTERNATIONAL_NONREFUNDABLE	= "UPDATE airline SET international_refundable='N' WHERE carrier_id='AIR';";

	private String				DB_PATH;
	private String				DB_NAME;
	private SQLiteDatabase		myDatabase;

	private final Context		myContext;

	public DatabaseHelper(Context context)
	{
		super(context, "prilatec.db", null, DATABASE_VERSION);
		// From API level 17 the path comes from the app's data directory; older versions build it
		// from the package name.
		if (Build.VERSION.SDK_INT >= 17)
			DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
		else
			DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
		DB_NAME = "prilatec.db";
		myContext = context;
	}

	@Override
	public void onOpen(SQLiteDatabase db)
	{
		super.onOpen(db);
		// Runs on every open, so each connection uses the rollback journal instead of write-ahead
		// logging.
		db.disableWriteAheadLogging();
	}

	/*
	 * Create Database
	 */

	public void createDataBase() throws IOException
	{
		boolean dbExist = checkDataBase();
		if (!dbExist)
		{
			// Creates an empty database file, and its databases folder, at the target path; the
			// asset bytes are then written over it.
			this.getReadableDatabase();

			try
			{
				copyDataBase();
			}
			catch (IOException e)
			{
				throw new Error("Error copying database");
			}
		}
	}

	/*
	 * Check if the database already exist to avoid re-copying the file each time you open the application.
	 */

	private boolean checkDataBase()
	{
		SQLiteDatabase checkDB = null;
		try
		{
			String myPath = DB_PATH + DB_NAME;
			File dbFile = new File(myPath);
			// A file counts as present only if SQLite can open it. A missing path, a directory, or
			// an open failure (caught and ignored) all return false, which makes createDataBase
			// copy the asset.
			if (dbFile.exists() && !dbFile.isDirectory())
				checkDB = SQLiteDatabase.openDatabase(myPath, null,
						SQLiteDatabase.OPEN_READONLY);
		}
		catch (SQLiteException e)
		{
		}

		if (checkDB != null)
		{
			checkDB.close();
		}

		return checkDB != null;
	}

	/*
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transferring bytestream.
	 */

	private void copyDataBase() throws IOException
	{
		/* Open your local db as the input stream */
		InputStream myInput = myContext.getAssets().open(DB_NAME);

		/* Path to the just created empty db */
		String outFileName = DB_PATH + DB_NAME;

		/* Open the empty db as the output stream */
		OutputStream myOutput = new FileOutputStream(outFileName);

		/* Transfer bytes from the inputfile to the outputfile */
		byte[] buffer = new byte[1024];
		int length;
		// Copies in chunks of up to 1024 bytes until read reports the end of the stream.
		while ((length = myInput.read(buffer)) > 0)
		{
			myOutput.write(buffer, 0, length);
		}

		/* Close the streams */
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}

	/*
	 * Open Database for Reading and Writing
	 */

	public void openDataBase() throws SQLException
	{
		String myPath = DB_PATH + DB_NAME;
		// Despite the comment, this opens read-only. Callers use it to check that the file opens,
		// then close it straight away.
		myDatabase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
	}

	public void openWriteDataBase() throws SQLException
	{
		String myPath = DB_PATH + DB_NAME;
		myDatabase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
	}

	/*
	 * Close Database
	 */

	@Override
	public synchronized void close()
	{
		// myDatabase stays null until openDataBase or openWriteDataBase has run.
		if (myDatabase != null)
			myDatabase.close();

		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// The steps add up: a file at version 1 runs all three blocks in order, while a file at
		// version 3 runs only the last one.
		if (oldVersion < 2)
		{
			db.execSQL(ALTER_TABLE_RESERVATION_ADD_COLUMN_DEPART_HIDDEN_TRANSIT);
			db.execSQL(ALTER_TABLE_RESERVATION_ADD_COLUMN_RETURN_HIDDEN_TRANSIT);
			db.execSQL(CREATE_TABLE_NOTIFICATION);
		}

		if (oldVersion < 3)
		{
			db.execSQL(CREATE_TABLE_HOLIDAY);
		}

		if (oldVersion < 4)
		{
			db.execSQL(ALTER_TABLE_AIRLINE_ADD_COLUMN_DOMESTIC_REFUNDABLE);
			db.execSQL(ALTER_TABLE_AIRLINE_ADD_COLUMN_INTERNATIONAL_REFUNDABLE);
			db.execSQL(UPDATE_TABLE_AIRLINE_AIRASIA_INTERNATIONAL_NONREFUNDABLE);
		}
		else
		{
			// When oldVersion is 4 or higher, the asset is copied again over the database file.
			this.getReadableDatabase();

			try
			{
				copyDataBase();
			}
			catch (IOException e)
			{
				throw new Error("Error copying database");
			}
		}
	}
}
