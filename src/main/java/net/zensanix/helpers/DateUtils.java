package net.zensanix.helpers;

import java.util.Calendar;
import java.util.Date;

/**
 * Day arithmetic for catalog expiry.
 */
public final class DateUtils {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private DateUtils() {
    }

    /** The moment exactly this many days (of 24 hours) before now, in epoch milliseconds. */
    public static long millisDaysAgo(int days) {
        return System.currentTimeMillis() - days * DAY_MILLIS;
    }

    /** Midnight at the start of the date's day; a missing date gives the epoch. */
    public static Date startOfDay(Date date) {
        if (date == null) {
            return new Date(0);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
