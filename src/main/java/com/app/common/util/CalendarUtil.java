package com.app.common.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Events of the plans in the system calendar, and the row positions of the plan screens: the hour
 * of the day (0 to 23), the week of the month (0 to 4) and the month of the year (0 to 11).
 * Needs READ_CALENDAR and WRITE_CALENDAR; the event calls answer -1 or do nothing without them.
 */
public class CalendarUtil {
    /**
     * Length of a plan event, and how long before it the reminder rings.
     */
    public static final long EVENT_LENGTH = 60 * 60 * 1000L;
    public static final int REMINDER_MINUTES = 0;

    /**
     * Adds an event at time to the first visible calendar, with a reminder at its start.
     *
     * @return the event id, or -1 when there is no calendar or no permission
     */
    public static long addCalendarEvent(Context context, Date time, String title, String description) {
        try {
            long calendarId = findCalendarId(context);
            if (calendarId < 0) {
                return -1;
            }
            ContentValues event = new ContentValues();
            event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            event.put(CalendarContract.Events.TITLE, title);
            event.put(CalendarContract.Events.DESCRIPTION, description);
            event.put(CalendarContract.Events.DTSTART, time.getTime());
            event.put(CalendarContract.Events.DTEND, time.getTime() + EVENT_LENGTH);
            event.put(CalendarContract.Events.HAS_ALARM, 1);
            event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            Uri eventUri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
            if (eventUri == null) {
                return -1;
            }
            long eventId = ContentUris.parseId(eventUri);

            ContentValues reminder = new ContentValues();
            reminder.put(CalendarContract.Reminders.EVENT_ID, eventId);
            reminder.put(CalendarContract.Reminders.MINUTES, REMINDER_MINUTES);
            reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminder);
            return eventId;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static void deleteCalendarEvent(Context context, long eventId) {
        if (eventId < 0) {
            return;
        }
        try {
            Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
            context.getContentResolver().delete(uri, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A finished plan keeps its event but no longer rings: its reminders are removed.
     */
    public static void updateEvent(Context context, long eventId) {
        if (eventId < 0) {
            return;
        }
        try {
            ContentValues event = new ContentValues();
            event.put(CalendarContract.Events.HAS_ALARM, 0);
            Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
            context.getContentResolver().update(uri, event, null, null);
            context.getContentResolver().delete(CalendarContract.Reminders.CONTENT_URI,
                    CalendarContract.Reminders.EVENT_ID + " = ?", new String[]{String.valueOf(eventId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static long findCalendarId(Context context) {
        Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, CalendarContract.Calendars.VISIBLE + " = ?",
                new String[]{"1"}, null);
        if (cursor == null) {
            return -1;
        }
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }

    /**
     * The position of an hour label "HH:00": its hour, e.g. "14:00" gives 14; an unreadable label
     * gives -1.
     */
    public static int getDayPosition(String hour) {
        try {
            return Integer.parseInt(hour.substring(0, 2));
        } catch (Exception e) {
            return -1;
        }
    }

    public static int getWeekPosition(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return (calendar.get(Calendar.DAY_OF_MONTH) - 1) / 7;
    }

    public static int getMonthPosition(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.MONTH);
    }

    public static int getTodayMonthPosition() {
        return getMonthPosition(new Date());
    }
}
