/*
 * Keeps notifications in the notification table and tracks which ones have been read. Read state
 * lives apart from the rows, in one setting row whose parameter is notification_id_read and whose
 * value is a comma-wrapped id list such as ",3,7,". Readers load that list and mark a Notification
 * read when ",id," occurs in it; setNotificationRead and setNotificationUnread edit the list, and
 * getUnreadNotification turns it into a NOT IN filter. Each public call makes sure the database
 * exists, opens a connection into mDb and closes it at the end.
 */
package com.prilatec.prilatec.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.prilatec.prilatec.object.Notification;

import java.io.IOException;
import java.util.ArrayList;

public class NotificationModel
{
	/*
	 * Variable Declaration
	 */

	private SQLiteDatabase		mDb;
	private final String		TAG	= "NotificationModel";
	private final Context		mContext;
	private DatabaseHelper		mDbHelper;

	/*
	 * Constructor
	 */

	public NotificationModel(Context context)
	{
		mContext = context;
		mDbHelper = new DatabaseHelper(mContext);
	}

	/*
	 * Create Database
	 */

	private NotificationModel createDatabase() throws SQLException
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

	private NotificationModel open() throws SQLException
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

	private NotificationModel openWrite() throws SQLException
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
	 * Get Notification
	 */

	public Notification getNotification(int notification_id)
	{
		// The select order fixes the constructor order below: id and sort are read as ints, then
		// the eight text columns ending with type.
		String sql = "SELECT notification.notification_id, notification.sort, notification.image, notification.en_title, notification.in_title"
				+ ", notification.en_description, notification.in_description, notification.en_content, notification.in_content, notification.type FROM notification WHERE notification_id = "
				+ notification_id;

		createDatabase();
		open();

		// This stays "" when no setting row exists, so every notification then reads as unread.
		String notification_id_read = "";
		Cursor cursor = mDb.rawQuery("SELECT value FROM setting WHERE parameter = 'notification_id_read'", null);
		if (cursor.getCount() != 0)
		{
			cursor.moveToFirst();
			notification_id_read = cursor.getString(0);
		}
		cursor.close();

		cursor = mDb.rawQuery(sql, null);
		// The id must exist; with no row, the column read throws.
		cursor.moveToFirst();
		// Wrapping the id in commas stops 3 from matching inside ",13,".
		Notification notification = new Notification(cursor.getInt(0), cursor.getInt(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
				cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9),
				notification_id_read.contains("," + notification_id + ","));
		cursor.close();

		close();

		return notification;
	}

	/*
	 * Exist Notification
	 */

	private boolean existNotification(int notification_id)
	{
		String sql = "SELECT * FROM notification WHERE notification_id = " + notification_id;

		createDatabase();
		open();

		// This goes through open(), which closes the helper and replaces mDb, and it never calls
		// close. The connection it leaves in mDb is therefore the one the caller's write runs on.
		Cursor cursor = mDb.rawQuery(sql, null);

		boolean out = (cursor.getCount() > 0);

		cursor.close();

		return out;
	}

	/*
	 * Set Notification
	 */

	public void setNotification(int notification_id, int sort, String image, String en_title, String in_title, String en_description, String in_description,
			String en_content, String in_content, String type)
	{
		createDatabase();
		openWrite();

		ContentValues values = new ContentValues();
		values.put("notification_id", notification_id);
		values.put("sort", sort);
		values.put("image", image);
		values.put("en_title", en_title);
		values.put("in_title", in_title);
		values.put("en_description", en_description);
		values.put("in_description", in_description);
		values.put("en_content", en_content);
		values.put("in_content", in_content);
		values.put("type", type);

		// Works as an upsert: a row with an existing id has its columns overwritten, and a new id
		// is inserted.
		if (existNotification(notification_id))
			mDb.update("notification", values, "notification_id = " + notification_id, null);
		else
			mDb.insert("notification", null, values);

		close();
	}

	/*
	 * Delete Notification
	 */

	public void deleteNotification()
	{
		createDatabase();
		openWrite();

		// Only notifications are cleared; the read list in setting is left as it is, so ids read
		// before stay marked.
		mDb.execSQL("DELETE FROM notification");

		close();
	}

	/*
	 * Insert Notification
	 */

	public void insertNotification(int notification_id, int sort, String image, String en_title, String in_title, String en_description, String in_description,
			String en_content, String in_content, String type)
	{
		createDatabase();
		openWrite();

		ContentValues values = new ContentValues();
		values.put("notification_id", notification_id);
		values.put("sort", sort);
		values.put("image", image);
		values.put("en_title", en_title);
		values.put("in_title", in_title);
		values.put("en_description", en_description);
		values.put("in_description", in_description);
		values.put("en_content", en_content);
		values.put("in_content", in_content);
		values.put("type", type);

		// In the notification schema DatabaseHelper declares, notification_id is the primary key.
		// A repeated id is therefore rejected, with insert returning -1, instead of replacing the
		// row; setNotification handles existing ids.
		mDb.insert("notification", null, values);

		close();
	}

	/*
	 * Get All Notifications
	 */

	public ArrayList<Notification> getAllNotifications()
	{
		ArrayList<Notification> notification = new ArrayList<Notification>();

		String sql = "SELECT notification.notification_id, notification.sort, notification.image, notification.en_title, notification.in_title"
				+ ", notification.en_description, notification.in_description, notification.en_content, notification.in_content, notification.type FROM notification ORDER BY notification.sort";

		createDatabase();
		open();

		String notification_id_read = "";
		Cursor cursor = mDb.rawQuery("SELECT value FROM setting WHERE parameter = 'notification_id_read'", null);
		if (cursor.getCount() != 0)
		{
			cursor.moveToFirst();
			notification_id_read = cursor.getString(0);
		}
		cursor.close();

		cursor = mDb.rawQuery(sql, null);
		// Rows are ordered by sort, and each row's read flag is checked against the list loaded
		// above.
		if (cursor.moveToFirst())
		{
			do
			{
				notification.add(new Notification(cursor.getInt(0), cursor.getInt(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor
						.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9),
						notification_id_read.contains("," + cursor.getInt(0) + ",")));
			}
			while (cursor.moveToNext());
		}

		cursor.close();

		close();

		return notification;
	}

	/*
	 * Set Notification Read
	 */

	public void setNotificationRead(int id)
	{
		createDatabase();
		openWrite();

		// check is exist
		boolean is_exist = false;
		Cursor cursor = mDb.rawQuery("SELECT value FROM setting WHERE parameter = 'notification_id_read'", null);
		if (cursor.getCount() == 0)
			is_exist = false;
		else
			is_exist = true;
		if (!is_exist)
		{
			ContentValues values = new ContentValues();
			values.put("parameter", "notification_id_read");
			// The first read id starts the list, e.g. 5 gives ",5,".
			values.put("value", "," + id + ",");
			mDb.insert("setting", null, values);
		}
		else
		{
			cursor.moveToFirst();
			String notification_id_read = cursor.getString(0);
			// Appending just the id and a comma keeps the wrapped form: ",5," plus 7 gives
			// ",5,7,". An id already in the list is left alone, so it is never added twice.
			if (!notification_id_read.contains("," + id + ","))
			{
				ContentValues values = new ContentValues();
				values.put("value", notification_id_read + id + ",");
				mDb.update("setting", values, "parameter = ?", new String[] { "notification_id_read" });
			}
		}
		cursor.close();

		close();
	}

	/*
	 * Set Notification Unread
	 */

	public void setNotificationUnread(int id)
	{
		createDatabase();
		openWrite();

		// check is exist
		boolean is_exist = false;
		Cursor cursor = mDb.rawQuery("SELECT value FROM setting WHERE parameter = 'notification_id_read'", null);
		if (cursor.getCount() == 0)
			is_exist = false;
		else
			is_exist = true;
		// With no setting row, nothing is listed as read, so there is nothing to remove.
		if (is_exist)
		{
			cursor.moveToFirst();
			String notification_id_read = cursor.getString(0);
			if (notification_id_read.contains("," + id + ","))
			{
				ContentValues values = new ContentValues();
				// Replacing ",id," with a single comma keeps the neighbours wrapped: removing 5
				// from ",5,7," gives ",7,", and removing the last id leaves ",".
				values.put("value", notification_id_read.replace("," + id + ",", ","));
				mDb.update("setting", values, "parameter = ?", new String[] { "notification_id_read" });
			}
		}
		cursor.close();

		close();
	}

	/*
	 * Get Unread Notification
	 */

	public int getUnreadNotification()
	{
		int result = 0;

		createDatabase();
		open();

		// check is exist
		String notification_id_read_str = null;
		Cursor cursor = mDb.rawQuery("SELECT value FROM setting WHERE parameter = 'notification_id_read'", null);
		if (cursor.getCount() != 0)
		{
			cursor.moveToFirst();
			notification_id_read_str = cursor.getString(0);
			String sql = "SELECT COUNT(*) FROM notification";
			// Dropping the outer commas turns ",3,7," into "3,7" for NOT IN (3,7). A bare "," has
			// length 1, so then every notification is counted.
			sql += notification_id_read_str.length() > 1 ? " WHERE notification_id NOT IN ("
					+ notification_id_read_str.substring(1, notification_id_read_str.length() - 1) + ")" : "";
			Cursor c = mDb.rawQuery(sql, null);
			c.moveToFirst();
			result = c.getInt(0);
			c.close();
		}
		else
		{
			// With no setting row, no id is read, so the count covers all notifications.
			Cursor c = mDb.rawQuery("SELECT COUNT(*) FROM notification", null);
			c.moveToFirst();
			result = c.getInt(0);
			c.close();
		}
		cursor.close();

		close();

		return result;
	}
}
