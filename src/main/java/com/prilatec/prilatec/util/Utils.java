package com.prilatec.prilatec.util;

import android.content.Context;
import android.content.Intent;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.prilatec.prilatec.model.NotificationModel;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.Days;
import org.joda.time.LocalDate;

/**
 * Date, time, money and text helpers. Dates are "yyyy-MM-dd" and date-times
 * "yyyy-MM-dd HH:mm:ss"; where a date is asked for, a date-time is also taken and only its first
 * ten characters are read. Times are compared as written, in the zone they were written in.
 */
public class Utils {

    private static final String DATE_PATTERN = "yyyy-MM-dd";
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * The current time in Western Indonesia Time (UTC+7), the zone of the server's time limits.
     */
    public static String getDateTimeNowInUTCPlus7() {
        SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_PATTERN, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT+07:00"));
        return format.format(new Date());
    }

    /**
     * Calendar days from the date of from to the date of to; the time of day does not count, so
     * 23:00 to 01:30 the next day gives 1.
     */
    public static int dateDiff(String from, String to) {
        LocalDate fromDate = LocalDate.parse(from.substring(0, 10));
        LocalDate toDate = LocalDate.parse(to.substring(0, 10));
        return Days.daysBetween(fromDate, toDate).getDays();
    }

    /**
     * Whole minutes from from to to, less offset hours (how far the zone of to is ahead of the
     * zone of from).
     */
    public static long timeDiffMinutes(String from, String to, double offset) {
        return (parseDateTime(to).getTime() - parseDateTime(from).getTime()) / 60000L - Math.round(offset * 60);
    }

    /**
     * The time left from from until to as hours, minutes and seconds, e.g. "01:05:09". A time
     * already past gives "00:00:00".
     */
    public static String strTimeDiff(String from, String to) {
        long seconds = Math.max(0L, (parseDateTime(to).getTime() - parseDateTime(from).getTime()) / 1000L);
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    /**
     * A duration as hours and minutes, e.g. "2h 5m", with offset as in timeDiffMinutes.
     */
    public static String strTimeDiff(String from, String to, double offset) {
        long minutes = timeDiffMinutes(from, to, offset);
        return (minutes / 60) + "h " + (minutes % 60) + "m";
    }

    /**
     * Groups thousands with dots, as Indonesian rupiah amounts are written: 1250000 gives
     * "1.250.000".
     */
    public static String numberFormat(int number) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        symbols.setGroupingSeparator('.');
        symbols.setDecimalSeparator(',');
        return new DecimalFormat("#,##0", symbols).format(number);
    }

    /**
     * A rupiah amount: 150000 gives "Rp 150.000" and 0 gives "Rp 0".
     */
    public static String numberFormatCurrency(int number) {
        return "Rp " + numberFormat(number);
    }

    /**
     * Day of the month, two digits: "2024-03-05" gives "05".
     */
    public static String dayDate(String date) {
        return formatter("dd", Locale.US).format(parseDate(date));
    }

    /**
     * Short month and year in the app's language: "Mar 2024".
     */
    public static String mediumMY(String date, Context context) {
        return formatter("MMM yyyy", getLocale(context)).format(parseDate(date));
    }

    /**
     * Day and short month in the app's language: "5 Mar".
     */
    public static String mediumMD(String date, Context context) {
        return formatter("d MMM", getLocale(context)).format(parseDate(date));
    }

    /**
     * Short weekday, day, short month and year in the app's language: "Tue, 5 Mar 2024".
     */
    public static String mediumDate(String date, Context context) {
        return formatter("EEE, d MMM yyyy", getLocale(context)).format(parseDate(date));
    }

    /**
     * Day, full month and year in the app's language: "5 March 2024".
     */
    public static String longDate(String date, Context context) {
        return formatter("d MMMM yyyy", getLocale(context)).format(parseDate(date));
    }

    /**
     * Day, full month, year and time in the app's language: "5 March 2024 14:30".
     */
    public static String longDateTime(String dateTime, Context context) {
        return formatter("d MMMM yyyy HH:mm", getLocale(context)).format(parseDateTime(dateTime));
    }

    /**
     * Capitalises the first letter of every word and lower-cases the rest: "JOHN doe" gives
     * "John Doe".
     */
    public static String upperCaseAllFirst(String text) {
        StringBuilder result = new StringBuilder();
        boolean wordStart = true;
        for (char c : text.toCharArray()) {
            if (Character.isWhitespace(c)) {
                wordStart = true;
                result.append(c);
            } else if (wordStart) {
                result.append(Character.toUpperCase(c));
                wordStart = false;
            } else {
                result.append(Character.toLowerCase(c));
            }
        }
        return result.toString();
    }

    /**
     * Shows the number of unread notifications on the launcher icon, through the badge broadcast
     * that launchers supporting badges listen to.
     */
    public static void setLauncherBadge(Context context) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", new NotificationModel(context).getUnreadNotification());
        intent.putExtra("badge_count_package_name", context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * The region (ISO code, e.g. "ID") of a stored phone number. Numbers without a country code
     * are read as Indonesian.
     */
    public static String getCountryIsoCode(Phonenumber.PhoneNumber phoneNumberData, PhoneNumberUtil phoneNumberUtil, String phone) {
        try {
            phoneNumberData = phoneNumberUtil.parse(phone, "ID");
            return phoneNumberUtil.getRegionCodeForNumber(phoneNumberData);
        } catch (NumberParseException e) {
            return "ID";
        }
    }

    /**
     * The national part of a stored phone number, without its leading 0 or country code:
     * "08123456789" gives "8123456789".
     */
    public static String getPhoneNumber(Phonenumber.PhoneNumber phoneNumberData, PhoneNumberUtil phoneNumberUtil, String phone) {
        try {
            phoneNumberData = phoneNumberUtil.parse(phone, "ID");
            return String.valueOf(phoneNumberData.getNationalNumber());
        } catch (NumberParseException e) {
            return phone;
        }
    }

    private static Locale getLocale(Context context) {
        return context.getResources().getConfiguration().locale;
    }

    // Dates are read and written in one fixed zone, so what is read is shown unchanged and
    // differences do not move with daylight saving.
    private static SimpleDateFormat formatter(String pattern, Locale locale) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private static Date parseDate(String date) {
        try {
            return formatter(DATE_PATTERN, Locale.US).parse(date.substring(0, 10));
        } catch (ParseException e) {
            throw new IllegalArgumentException(date, e);
        }
    }

    private static Date parseDateTime(String dateTime) {
        try {
            return formatter(DATE_TIME_PATTERN, Locale.US).parse(dateTime);
        } catch (ParseException e) {
            throw new IllegalArgumentException(dateTime, e);
        }
    }
}
