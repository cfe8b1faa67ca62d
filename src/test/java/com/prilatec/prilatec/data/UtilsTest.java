/*
 * Checks Utils' static helpers. It covers calendar-day differences, remaining time and layover
 * text, rupiah amounts with dot grouping, dates formatted through the context in the app language,
 * and name casing and phone parsing with libphonenumber.
 */
package com.prilatec.prilatec.data;

import static org.junit.Assert.*;

import android.content.Context;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.prilatec.prilatec.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Utils' date, time-difference and money formats. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    /**
     * The date formatters take this context for the app language.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void dayDifferencesCountCalendarDays() {
        // Crossing midnight counts as one day even though only two and a half hours pass, while
        // almost a full day on one date counts as zero.
        assertEquals(1, Utils.dateDiff("2024-02-28 23:00:00", "2024-02-29 01:30:00"));
        assertEquals(0, Utils.dateDiff("2024-03-05 00:10:00", "2024-03-05 23:50:00"));
        // Date-only strings work too, and an earlier second argument gives a negative count.
        assertEquals(2, Utils.dateDiff("2024-02-28", "2024-03-01"));
        assertEquals(-1, Utils.dateDiff("2024-01-01", "2023-12-31 12:00:00"));
    }

    @Test
    public void timeLeftAndLayovers() {
        // 23:30:00 to 00:35:59 is 65 minutes and 59 seconds, and the seconds are dropped to give
        // 65.
        assertEquals(65, Utils.timeDiffMinutes("2024-03-05 23:30:00", "2024-03-06 00:35:59", 0));
        assertEquals("01:05:09", Utils.strTimeDiff("2024-03-05 10:00:00", "2024-03-05 11:05:09"));
        // Hours are not wrapped at 24, and an end before the start gives zeros.
        assertEquals("26:00:00", Utils.strTimeDiff("2024-03-05 10:00:00", "2024-03-06 12:00:00"));
        assertEquals("00:00:00", Utils.strTimeDiff("2024-03-05 10:00:00", "2024-03-05 09:00:00"));
        // The variant with a double argument gives hours and minutes; here 22:30 to 00:35 is 2h
        // 5m.
        assertEquals("2h 5m", Utils.strTimeDiff("2024-03-05 22:30:00", "2024-03-06 00:35:00", 0.0));
    }

    @Test
    public void rupiahAmounts() {
        // Thousands are grouped with dots, and negative amounts keep the sign after the "Rp "
        // prefix.
        assertEquals("1.250.000", Utils.numberFormat(1250000));
        assertEquals("Rp 0", Utils.numberFormatCurrency(0));
        assertEquals("Rp 150.000", Utils.numberFormatCurrency(150000));
        assertEquals("Rp -25.000", Utils.numberFormatCurrency(-25000));
    }

    @Test
    public void datesInTheAppLanguage() {
        assertEquals("05", Utils.dayDate("2024-03-05"));
        assertEquals("Mar 2024", Utils.mediumMY("2024-03-05", context));
        assertEquals("5 Mar", Utils.mediumMD("2024-03-05", context));
        assertEquals("Tue, 5 Mar 2024", Utils.mediumDate("2024-03-05 23:30:00", context));
        assertEquals("5 March 2024", Utils.longDate("2024-03-05", context));
        assertEquals("5 March 2024 23:30", Utils.longDateTime("2024-03-05 23:30:00", context));
    }

    @Test
    public void namesAndPhoneNumbers() {
        // Each word is lower-cased and then its first letter is capitalised.
        assertEquals("John Doe Jr", Utils.upperCaseAllFirst("JOHN doe jR"));
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        // A number with a leading 0 is read as Indonesian, and the national part comes back
        // without the 0; a "+65" number gives SG and the digits after the prefix.
        assertEquals("ID", Utils.getCountryIsoCode(null, util, "081234567890"));
        assertEquals("81234567890", Utils.getPhoneNumber(null, util, "081234567890"));
        assertEquals("SG", Utils.getCountryIsoCode(null, util, "+6591234567"));
        assertEquals("91234567", Utils.getPhoneNumber(null, util, "+6591234567"));
    }
}
