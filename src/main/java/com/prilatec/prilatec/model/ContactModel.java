/*
 * Reads and writes rows of the contact table in the app's SQLite database. Each public method runs
 * the same sequence: createDatabase makes sure the database file exists, open or openWrite puts a
 * connection into mDb through DatabaseHelper, the query or write runs, and close releases both the
 * connection and the helper. Because mDb is replaced at the start of each call and closed at its
 * end, one instance should serve one operation at a time.
 */
package com.prilatec.prilatec.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.prilatec.prilatec.object.Contact;

import java.io.IOException;
import java.util.ArrayList;

public class ContactModel
{
	/*
	 * Variable Declaration
	 */

	private SQLiteDatabase		mDb;
	private final String		TAG	= "ContactModel";
	private final Context		mContext;
	private DatabaseHelper		mDbHelper;

	/*
	 * Constructor
	 */

	public ContactModel(Context context)
	{
		mContext = context;
		mDbHelper = new DatabaseHelper(mContext);
	}

	/*
	 * Create Database
	 */

	private ContactModel createDatabase() throws SQLException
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

	private ContactModel open() throws SQLException
	{
		try
		{
			// The read-only open only checks that the file opens and is closed at once. The
			// connection actually kept comes from getReadableDatabase, which also runs
			// DatabaseHelper.onUpgrade when the stored version is older.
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

	private ContactModel openWrite() throws SQLException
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
	 * Get Contact By Name
	 */

	public Contact getContactByName(String full_name)
	{
		String sql = "SELECT contact_id, title, full_name, phone, email FROM contact WHERE full_name LIKE ?";

		createDatabase();
		open();

		// The name is wrapped in % wildcards, so LIKE matches any full_name containing it, e.g.
		// "ann" matches "Joanna". A % or _ inside the name acts as a wildcard too.
		Cursor cursor = mDb.rawQuery(sql, new String[] { "%" + full_name + "%" });
		if (cursor.getCount() > 0)
		{
			// There is no ORDER BY, so with several matches the contact returned is whichever row
			// SQLite yields first.
			cursor.moveToFirst();
			Contact contact = new Contact(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4));
			cursor.close();

			close();

			return contact;
		}
		else
		{
			cursor.close();

			close();

			return null;
		}
	}

	/*
	 * Get Contact By Contact ID
	 */

	public Contact getContactByContactID(int contact_id)
	{
		String sql = "SELECT contact_id, title, full_name, phone, email FROM contact WHERE contact_id = '" + contact_id + "'";

		createDatabase();
		open();

		// There is no row count check here, so the id must exist; on an empty cursor, reading
		// column 0 throws.
		Cursor cursor = mDb.rawQuery(sql, null);
		cursor.moveToFirst();
		Contact contact = new Contact(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4));
		cursor.close();

		close();

		return contact;
	}

	/*
	 * Insert Contact
	 */

	public void insert(String title, String full_name, String phone, String email)
	{
		// No contact_id is put, so the row's id is left to the table. insert reports failure by
		// returning -1 rather than throwing, and that result is not kept.
		createDatabase();
		openWrite();

		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("full_name", full_name);
		values.put("phone", phone);
		values.put("email", email);

		mDb.insert("contact", null, values);

		close();
	}

	/*
	 * Update Contact
	 */

	public void update(int contact_id, String title, String full_name, String phone, String email)
	{
		createDatabase();
		openWrite();

		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("full_name", full_name);
		values.put("phone", phone);
		values.put("email", email);

		// Only the row with this contact_id changes; an unknown id updates nothing and inserts
		// nothing.
		mDb.update("contact", values, "contact_id= ?", new String[] { Integer.toString(contact_id) });

		close();
	}

	/*
	 * Get All Contacts
	 */

	public ArrayList<Contact> getAllContacts()
	{
		ArrayList<Contact> contact = new ArrayList<Contact>();

		String sql = "SELECT contact_id, title, full_name, phone, email FROM contact ORDER BY full_name";

		createDatabase();
		open();

		Cursor cursor = mDb.rawQuery(sql, null);
		// moveToFirst returns false on an empty table, so the loop is skipped and an empty list,
		// not null, comes back.
		if (cursor.moveToFirst())
		{
			do
			{
				contact.add(new Contact(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4)));
			}
			while (cursor.moveToNext());
		}

		cursor.close();

		close();

		return contact;
	}
}
