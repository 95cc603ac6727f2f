package com.prileren.jewels.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class IntDate {
    /**
     * Transforms a Date to an integer. This is useful for comparing dates without concern with time.
     * @param instance a Date
     * @return an integer with year, month and day packed into bit fields
     */
    public static int intDate(java.util.Date instance) {
        // The shared Calendar is mutated on each call, so these methods are not thread safe.
        cal.setTime(instance);
        return intDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Creates an integer date of the current date.
     * @return an integer with year, month and day packed into bit fields
     */
    public static int now() {
        cal.setTimeInMillis(System.currentTimeMillis());
        return intDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Creates a Date object from an integer date.
     * @param intDate integer representing a date, with year, month and day packed into bit fields
     * @return a Date instance
     */
    public static java.util.Date date(int intDate) {
        // Month is stored 0-based as Calendar uses it. Zero time and millis make dates from equal
        // ints compare equal.
        cal.set(year(intDate), month(intDate), day(intDate), 0, 0, 0); // make zero time for the sake of comparison
        cal.set(Calendar.MILLISECOND, 0);
        return new java.util.Date(cal.getTimeInMillis());
    }

    public static int year(int date) {
        return (date & yearMask) >> yearOffset;
    }

    public static int month(int date) {
        return (date & monthMask) >> monthOffset;
    }

    public static int day(int date) {
        return (date & dayMask) >> dayOffset;
    }

    /**
     * Creates an integer representing an absolute date.
     * @param year the year
     * @param month the month (0-11)
     * @param day the day (1-31)
     * @return an int with year, month and day packed into bit fields
     */
    public static int intDate(int year, int month, int day) {
        // Layout: year in bits 16-30, month in bits 8-11, day in bits 0-4. Fields out of range are
        // cut off by the masks. Example: 2020, 0, 15 gives 0x07E4000F. Packed values sort in date
        // order.
        return ((year << yearOffset) & yearMask) | ((month << monthOffset) & monthMask) | ((day << dayOffset) & dayMask);
    }

    /* Cache a Calendar object */
    private static Calendar cal = new GregorianCalendar();

    /* Bit masks to access year, month, and day components */
    private static final int yearMask = 0x7fff0000;
    /**
     * Four bits hold month 0-11.
     */
    private static final int monthMask = 0xf00;
    /**
     * Five bits hold day 1-31.
     */
    private static final int dayMask = 0x1f;
    private static final int yearOffset = 16;
    private static final int monthOffset = 8;
    private static final int dayOffset = 0;
}
