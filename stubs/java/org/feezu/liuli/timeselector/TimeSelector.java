package org.feezu.liuli.timeselector;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in of the TimeSelector library (org.feezu.liuli.timeselector), which is not served: picks a
 * date, then a time, between start and end, and hands back "yyyy-MM-dd HH:mm".
 */
public class TimeSelector {

    /** The pattern of the result; start and end are read with it too (seconds after it are ignored). */
    private static final String FORMAT = "yyyy-MM-dd HH:mm";

    private final Context context;
    private final ResultHandler handler;
    private final Calendar start;
    private final Calendar end;

    public TimeSelector(Context context, ResultHandler resultHandler, String startDate, String endDate) {
        this.context = context;
        this.handler = resultHandler;
        this.start = parse(startDate);
        this.end = parse(endDate);
        if (end.before(start)) {
            throw new IllegalArgumentException("end before start: " + startDate + " / " + endDate);
        }
    }

    private static Calendar parse(String text) {
        Date date = new SimpleDateFormat(FORMAT, Locale.getDefault()).parse(text, new ParsePosition(0));
        if (date == null) {
            throw new IllegalArgumentException("not " + FORMAT + ": " + text);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * This uses the platform's date dialog and then its time dialog, unlike the library, which
     * shows one dialog of its own with scrolling columns for date and time.
     */
    public void show() {
        final Calendar chosen = Calendar.getInstance();
        if (chosen.before(start)) {
            chosen.setTimeInMillis(start.getTimeInMillis());
        } else if (chosen.after(end)) {
            chosen.setTimeInMillis(end.getTimeInMillis());
        }
        DatePickerDialog dateDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                chosen.set(year, month, dayOfMonth);
                showTime(chosen);
            }
        }, chosen.get(Calendar.YEAR), chosen.get(Calendar.MONTH), chosen.get(Calendar.DAY_OF_MONTH));
        dateDialog.getDatePicker().setMinDate(start.getTimeInMillis());
        dateDialog.getDatePicker().setMaxDate(end.getTimeInMillis());
        dateDialog.show();
    }

    private void showTime(final Calendar chosen) {
        new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                chosen.set(Calendar.HOUR_OF_DAY, hourOfDay);
                chosen.set(Calendar.MINUTE, minute);
                chosen.set(Calendar.SECOND, 0);
                chosen.set(Calendar.MILLISECOND, 0);
                // A time outside the range on the first or last day is moved to the range's edge.
                if (chosen.before(start)) {
                    chosen.setTimeInMillis(start.getTimeInMillis());
                } else if (chosen.after(end)) {
                    chosen.setTimeInMillis(end.getTimeInMillis());
                }
                handler.handle(new SimpleDateFormat(FORMAT, Locale.getDefault()).format(chosen.getTime()));
            }
        }, chosen.get(Calendar.HOUR_OF_DAY), chosen.get(Calendar.MINUTE), DateFormat.is24HourFormat(context)).show();
    }

    public interface ResultHandler {
        void handle(String time);
    }
}
