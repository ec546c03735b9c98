package com.app.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.util.DateUtils;

/**
 * Times of the plan screens. A plan time is shown and picked as "yyyy-MM-dd HH:mm" (the time
 * selector's result); copies of templates are built as "yyyy-MM-dd HH:mm:ss". Year, month (1 to 12)
 * and day are today's, as stored on the Remind and RemindMain rows.
 */
public class TimeUtil {
    public static final String TIME = "yyyy-MM-dd HH:mm";

    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static int getMonth() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int getDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * The label of the current hour row of the day screen, e.g. "14:00".
     */
    public static String getHour() {
        return formatWithPattern(System.currentTimeMillis(), new SimpleDateFormat("HH:00", Locale.getDefault()));
    }

    /**
     * The week of the month as the week screen numbers its five rows: days 1-7 give 0, 29-31 give 4.
     */
    public static int getWeekOfMonth() {
        return (getDay() - 1) / 7;
    }

    public static String formatTime(long time) {
        return formatWithPattern(time, new SimpleDateFormat(TIME, Locale.getDefault()));
    }

    public static String formatWithPattern(long time, SimpleDateFormat format) {
        return DateUtils.formatDateWith(time, format);
    }

    /**
     * The inverse of formatTime. An empty or unreadable text gives 0.
     */
    public static long toMillis(String time) {
        if (time == null || time.isEmpty()) {
            return 0L;
        }
        try {
            Date date = new SimpleDateFormat(TIME, Locale.getDefault()).parse(time);
            return date == null ? 0L : date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0L;
        }
    }

    /**
     * Reads "yyyy-MM-dd HH:mm:ss"; an empty or unreadable text gives 0.
     */
    public static long parseTime(String time) {
        return DateUtils.parseDateTime(time);
    }
}
