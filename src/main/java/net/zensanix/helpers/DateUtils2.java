package net.zensanix.helpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Calendar-day arithmetic in the device's time zone, and the date formats the screens and the order
 * upload use.
 */
public final class DateUtils2 {

    /** Dates shown to the user, e.g. 03/25/2024. */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
    /** Dates printed on labels, e.g. 2024-03-25. */
    public static final SimpleDateFormat DATE_FORMAT_ALT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /** Dates and times sent to the server, e.g. 2024-03-25T14:05:00. */
    public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

    private DateUtils2() {
    }

    public static long nowMillis() {
        return System.currentTimeMillis();
    }

    /** Midnight at the start of the given year, month (zero-based, as Calendar) and day. */
    public static Date dateOf(int year, int month, int dayOfMonth) {
        return new GregorianCalendar(year, month, dayOfMonth).getTime();
    }

    /** Midnight at the start of today. */
    public static Date today() {
        return startOfDay(Calendar.getInstance()).getTime();
    }

    /** Midnight at the start of tomorrow. */
    public static Calendar tomorrow() {
        Calendar calendar = startOfDay(Calendar.getInstance());
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar;
    }

    /** The current time of day, the given number of calendar days ago. */
    public static Calendar calendarDaysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return calendar;
    }

    public static long startOfDayMillis(Calendar calendar) {
        return startOfDay((Calendar) calendar.clone()).getTimeInMillis();
    }

    public static long startOfTodayMillis() {
        return startOfDayMillis(Calendar.getInstance());
    }

    /** The last millisecond of today. */
    public static long endOfTodayMillis() {
        return tomorrow().getTimeInMillis() - 1;
    }

    public static long startOfDaysAgoMillis(int days) {
        return startOfDayMillis(calendarDaysAgo(days));
    }

    /** Orders placed since the start of the day this many days ago count as recent. */
    public static long recentOrdersSince(int days) {
        return startOfDaysAgoMillis(days);
    }

    /** A deal counts as current when it starts no later than the end of today ... */
    public static long latestDealStart() {
        return endOfTodayMillis();
    }

    /** ... and ends no earlier than the start of today. */
    public static long earliestDealEnd() {
        return startOfTodayMillis();
    }

    private static Calendar startOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
