package app.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date strings of the app. Date-times are "yyyy-MM-dd HH:mm:ss", so two of them compare in time
 * order as plain strings (LicenseChecker compares expiry that way); days are "yyyy-MM-dd".
 */
public class DateUtils {
    public static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE = "yyyy-MM-dd";
    public static final String COMPACT_DATE_TIME = "yyyyMMddHHmmss";

    public static String getCurrentDateTime() {
        return formatDateTime(System.currentTimeMillis());
    }

    public static String getCurrentDate() {
        return formatDate(System.currentTimeMillis());
    }

    /**
     * Used in file names, so it holds digits only.
     */
    public static String getCurrentCompactDateTime() {
        return formatDateWith(System.currentTimeMillis(), new SimpleDateFormat(COMPACT_DATE_TIME, Locale.getDefault()));
    }

    public static String formatDate(long time) {
        return formatDateWith(time, new SimpleDateFormat(DATE, Locale.getDefault()));
    }

    public static String formatDateTime(long time) {
        return formatDateWith(time, new SimpleDateFormat(DATE_TIME, Locale.getDefault()));
    }

    public static String formatDateWith(long time, DateFormat format) {
        return format.format(new Date(time));
    }

    /**
     * The inverse of formatDateTime. An empty or unreadable text gives 0.
     */
    public static long parseDateTime(String text) {
        if (text == null || text.isEmpty()) {
            return 0L;
        }
        try {
            Date date = new SimpleDateFormat(DATE_TIME, Locale.getDefault()).parse(text);
            return date == null ? 0L : date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0L;
        }
    }
}
