/*
 * Stores key-value settings in the setting table of the database that DatabaseHelper provides, and
 * uses timestamps kept there to throttle periodic jobs. Database access always follows one
 * pattern: createDatabase, then open or openWrite, then the query, then close. On first use the
 * throttle methods store the current stamp and return true. On later calls they compare the stored
 * stamp with now, and they return true and rewrite the stamp only once the gap exceeds their
 * window.
 */
package com.prilatec.prilatec.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.prilatec.prilatec.util.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Minutes;

public class SettingModel {

    /**
     * Connection used by the current call. It is reassigned by open or openWrite and closed by
     * close, so it is only valid between those calls.
     */
    private SQLiteDatabase mDb;
    /**
     * Helper that creates and opens the database file. One instance is reused by every call on
     * this model.
     */
    private DatabaseHelper mDbHelper;
    private final Context mContext;

    private final String TAG = "SettingModel";

    public SettingModel(Context context) {
        this.mContext = context;
        mDbHelper = new DatabaseHelper(context);
    }

    /**
     * Asks the helper to create the database and turns an IOException into an Error, which no
     * caller here catches. It returns this so calls can be chained.
     */
    private SettingModel createDatabase() throws SQLException {
        try {
            mDbHelper.createDataBase();
        } catch (IOException mIOException) {
            throw new Error("UnableToCreateDatabase");
        }
        return this;
    }

    /**
     * Opens the database through the helper, closes the helper, and then stores a readable
     * connection in mDb. The catch only rethrows the SQLException unchanged.
     */
    private SettingModel open() throws SQLException {
        try {
            mDbHelper.openDataBase();
            mDbHelper.close();
            mDb = mDbHelper.getReadableDatabase();
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }
        return this;
    }

    /**
     * Same sequence as open, but stores a writable connection, which the insert and update paths
     * need.
     */
    private SettingModel openWrite() throws SQLException {
        try {
            mDbHelper.openDataBase();
            mDbHelper.close();
            mDb = mDbHelper.getWritableDatabase();
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }
        return this;
    }

    /**
     * Closes both the connection and the helper. Call it only after open or openWrite, because mDb
     * is null before either has run.
     */
    private void close() {
        mDb.close();
        mDbHelper.close();
    }

    /**
     * Overwrites the value of an existing parameter. The update changes no row when the parameter
     * is absent, so a new key has to go through updateValue.
     */
    public void setValue (String pParameter, String pValue) {
        createDatabase();
        openWrite();
        ContentValues settingValue = new ContentValues();
        settingValue.put("value", pValue);
        mDb.update("setting",
            settingValue, "parameter = ?",
            new String[]{
                pParameter
            });
        close();
    }

    public String getValue (String pParameter) {
        String query = "SELECT value FROM setting WHERE parameter = ?";
        String value;
        createDatabase();
        open();
        Cursor dbCursor = mDb.rawQuery(query, new String[]{String.valueOf(pParameter)});
        // Reads the value column of the first matching row. The result of moveToFirst is not
        // checked, so the parameter row is expected to exist.
        dbCursor.moveToFirst();
        value = dbCursor.getString(0);
        dbCursor.close();
        close();
        return value;
    }

    public boolean valueExists (String pParameter) {
        String query = "SELECT value FROM setting WHERE parameter = ?";
        boolean exists;
        createDatabase();
        openWrite();
        Cursor dbCursor = mDb.rawQuery(query, new String[]{String.valueOf(pParameter)});
        // True when at least one row matched, whatever value it holds.
        exists = (dbCursor.getCount() != 0);
        dbCursor.close();
        close();
        return exists;
    }

    public void updateValue (String pParameter, String pValue) {
        String query = "SELECT value FROM setting WHERE parameter = ?";
        boolean empty;
        createDatabase();
        openWrite();
        Cursor dbCursor = mDb.rawQuery(query, new String[]{String.valueOf(pParameter)});
        empty = (dbCursor.getCount() == 0);
        dbCursor.close();
        // Inserts a new row when none matched. The existing-row branch hands off to setValue,
        // which reopens and closes the database itself.
        if (empty) {
            ContentValues settingValue = new ContentValues();
            settingValue.put("parameter", pParameter);
            settingValue.put("value", pValue);
            mDb.insert("setting", null, settingValue);
            close();
        }
        else setValue(pParameter, pValue);
    }

    /**
     * Prefetch throttle. The first call stores the current stamp and returns true. Later calls
     * return true and reset the stamp only when more than 480 minutes (8 hours) have passed.
     */
    public boolean updatePrefetch () {
        String query = "SELECT value FROM setting WHERE parameter = 'update_prefetch'";
        boolean empty;
        createDatabase();
        openWrite();
        Cursor dbCursor = mDb.rawQuery(query, null);
        empty = (dbCursor.getCount() == 0);
        dbCursor.close();
        if (empty) {
            ContentValues settingValue = new ContentValues();
            settingValue.put("parameter", "update_prefetch");
            settingValue.put("value", Utils.getDateTimeNowInUTCPlus7());
            mDb.insert("setting", null, settingValue);
            close();
            return true;
        }
        else {
            // Both stamps are parsed with the same pattern, and minutesBetween counts whole
            // minutes. For example, stored 09:00:00 and now 17:00:59 gives 480, which is not over
            // 480, so the result is false. At 17:01:00 it gives 481, so the stamp is reset and the
            // result is true.
            SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String previousDate = getValue("update_prefetch");
            try {
                Date previousDateTime = dateTimeFormat.parse(previousDate);
                Date currentDateTime = dateTimeFormat.parse(Utils.getDateTimeNowInUTCPlus7());
                Minutes minute = Minutes.minutesBetween(new DateTime(previousDateTime), new DateTime(currentDateTime));
                if (minute.getMinutes() > 480) {
                    setValue("update_prefetch", Utils.getDateTimeNowInUTCPlus7());
                    return true;
                }
                else return false;
            } catch (Exception e) {
                // Reached on any exception, such as a stored stamp not in the pattern. Execution
                // then falls through to return true and leaves the stored stamp unchanged.
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Same scheme as updatePrefetch under its own key, with a window of 720 minutes (12 hours).
     */
    public boolean updateNotification () {
        String query = "SELECT value FROM setting WHERE parameter = 'update_notification'";
        boolean empty;
        createDatabase();
        openWrite();
        Cursor dbCursor = mDb.rawQuery(query, null);
        empty = (dbCursor.getCount() == 0);
        dbCursor.close();
        if (empty) {
            ContentValues settingValue = new ContentValues();
            settingValue.put("parameter", "update_notification");
            settingValue.put("value", Utils.getDateTimeNowInUTCPlus7());
            mDb.insert("setting", null, settingValue);
            close();
            return true;
        }
        else {
            SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String previousDate = getValue("update_notification");
            try {
                Date previousDateTime = dateTimeFormat.parse(previousDate);
                Date currentDateTime = dateTimeFormat.parse(Utils.getDateTimeNowInUTCPlus7());
                Minutes minute = Minutes.minutesBetween(new DateTime(previousDateTime), new DateTime(currentDateTime));
                if (minute.getMinutes() > 720) {
                    setValue("update_notification", Utils.getDateTimeNowInUTCPlus7());
                    return true;
                }
                else return false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Both reservation throttles share one helper and differ only by the key they stamp, so each
     * keeps its own independent window.
     */
    public boolean updateBookingSessionTime () {
        return updateReservationSessionTime("update_booking_time");
    }

    public boolean updateIssuedSessionTime () {
        return updateReservationSessionTime("update_issued_time");
    }

    /**
     * Throttle with a 60-minute window, keyed by pParameter. An absent key inserts now and returns
     * true. A gap over 60 minutes restamps and returns true. Any other gap returns false, and a
     * parse failure returns true.
     */
    private boolean updateReservationSessionTime (String pParameter) {
        String query = "SELECT value FROM setting WHERE parameter = ?";
        boolean empty;
        createDatabase();
        openWrite();
        Cursor dbCursor = mDb.rawQuery(query, new String[]{String.valueOf(pParameter)});
        empty = (dbCursor.getCount() == 0);
        dbCursor.close();
        if (empty) {
            ContentValues settingValue = new ContentValues();
            settingValue.put("parameter", pParameter);
            settingValue.put("value", Utils.getDateTimeNowInUTCPlus7());
            mDb.insert("setting", null, settingValue);
            close();
            return true;
        }
        else {
            SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String previousDate = getValue(pParameter);
            try {
                Date previousDateTime = dateTimeFormat.parse(previousDate);
                Date currentDateTime = dateTimeFormat.parse(Utils.getDateTimeNowInUTCPlus7());
                Minutes minute = Minutes.minutesBetween(new DateTime(previousDateTime), new DateTime(currentDateTime));
                if (minute.getMinutes() > 60) {
                    setValue(pParameter, Utils.getDateTimeNowInUTCPlus7());
                    return true;
                }
                else return false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

}
