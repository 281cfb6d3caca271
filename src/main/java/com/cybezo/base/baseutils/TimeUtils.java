package com.cybezo.base.baseutils;

import android.content.res.Resources;

import com.cybezo.base.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time texts for lists and detail pages. Methods taking Resources expect seconds, the
 * unit the server sends; the others expect milliseconds.
 */
public class TimeUtils {
    private static final long MINUTE_MILLIS = 60 * 1000L;
    private static final long HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final long DAY_MILLIS = 24 * HOUR_MILLIS;

    private TimeUtils() {
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Formats in the device's time zone with a SimpleDateFormat pattern, e.g. "yyyy-MM-dd".
     */
    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * Date and minute, e.g. "2024-03-05 14:07".
     */
    public static String formatTime(long millis) {
        return format(new Date(millis), "yyyy-MM-dd HH:mm");
    }

    /**
     * Relative to today: "today 14:07", "yesterday 09:30", "03-02 18:00" within this year, and
     * "2023-12-30 18:00" before it. The words come from the today and yesterday strings.
     */
    public static String formatTime(Resources res, long seconds) {
        long millis = seconds * 1000L;
        Date date = new Date(millis);
        int days = daysBetween(millis, currentTimeMillis());
        if (days == 0) {
            return res.getString(R.string.today) + " " + format(date, "HH:mm");
        }
        if (days == 1) {
            return res.getString(R.string.yesterday) + " " + format(date, "HH:mm");
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        Calendar now = Calendar.getInstance();
        if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            return format(date, "MM-dd HH:mm");
        }
        return format(date, "yyyy-MM-dd HH:mm");
    }

    /**
     * Time left until the given moment, in the largest whole unit: days from one day on, then
     * hours, then minutes (at least one). Partial units are rounded up, so 25 hours shows 2 days.
     */
    public static String formatRemainingTime(Resources res, Date until) {
        long left = until.getTime() - currentTimeMillis();
        if (left >= DAY_MILLIS) {
            return res.getString(R.string.time_format_day, (int) ((left + DAY_MILLIS - 1) / DAY_MILLIS));
        }
        if (left >= HOUR_MILLIS) {
            return res.getString(R.string.time_format_hour, (int) ((left + HOUR_MILLIS - 1) / HOUR_MILLIS));
        }
        return res.getString(R.string.time_format_minute, (int) Math.max(1, (left + MINUTE_MILLIS - 1) / MINUTE_MILLIS));
    }

    /**
     * Calendar days from the day of fromMillis to the day of toMillis in the device's time zone:
     * 23:59 and 00:01 of the next day are one day apart. Negative when toMillis is earlier.
     */
    public static int daysBetween(long fromMillis, long toMillis) {
        long fromDay = startOfDay(fromMillis);
        long toDay = startOfDay(toMillis);
        // Rounding absorbs the hour that a daylight-saving change adds or removes.
        return (int) Math.round((toDay - fromDay) / (double) DAY_MILLIS);
    }

    private static long startOfDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
