package com.cybezo.widget.datetimepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * A dialog to pick a day: a calendar, OK and Cancel. OK reports the day to the OnDateSetListener;
 * Cancel, back and a tap outside report nothing. Months are counted from 0 (January), as in
 * Calendar, everywhere in this class.
 * <p>
 * The days offered can be bounded by a range of years and by a first day; the dialog opens on the
 * day it was made with, moved into those bounds. The listener is kept only while the dialog
 * lives: a dialog recreated after a process restart shows its day and reports nothing.
 */
public class DatePickerDialog extends DialogFragment {
    static final String KEY_YEAR = "year";
    static final String KEY_MONTH = "month";
    static final String KEY_DAY = "day";
    static final String KEY_MIN_YEAR = "minYear";
    static final String KEY_MAX_YEAR = "maxYear";
    static final String KEY_MIN_DATE = "minDate";
    static final String KEY_FIRST_DAY_OF_WEEK = "firstDayOfWeek";

    /**
     * Hears the day picked with OK.
     */
    public interface OnDateSetListener {
        /**
         * @param monthOfYear from 0 (January) to 11
         */
        void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }

    private OnDateSetListener listener;
    private DatePicker datePicker;

    /**
     * A dialog that opens on year/monthOfYear/dayOfMonth, or on the day of notBeforeMillis when
     * that day is later (e.g. now, for a day that has passed). The weeks start on the first day
     * of the week of context's locale.
     */
    public static DatePickerDialog newInstance(Context context, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth, long notBeforeMillis) {
        Calendar start = Calendar.getInstance();
        start.clear();
        start.set(year, monthOfYear, dayOfMonth);
        Calendar notBefore = Calendar.getInstance();
        notBefore.setTimeInMillis(notBeforeMillis);
        if (dayKey(notBefore) > dayKey(start)) {
            start = notBefore;
        }
        Locale locale = context.getResources().getConfiguration().locale;
        Calendar week = locale != null ? Calendar.getInstance(locale) : Calendar.getInstance();

        DatePickerDialog dialog = new DatePickerDialog();
        Bundle args = new Bundle();
        args.putInt(KEY_YEAR, start.get(Calendar.YEAR));
        args.putInt(KEY_MONTH, start.get(Calendar.MONTH));
        args.putInt(KEY_DAY, start.get(Calendar.DAY_OF_MONTH));
        args.putInt(KEY_FIRST_DAY_OF_WEEK, week.getFirstDayOfWeek());
        dialog.setArguments(args);
        dialog.listener = listener;
        return dialog;
    }

    /**
     * Offers only the days from January 1 of minYear to December 31 of maxYear.
     */
    public void setYearRange(int minYear, int maxYear) {
        if (maxYear < minYear) {
            throw new IllegalArgumentException("Year range " + minYear + ".." + maxYear + " is empty");
        }
        arguments().putInt(KEY_MIN_YEAR, minYear);
        arguments().putInt(KEY_MAX_YEAR, maxYear);
    }

    /**
     * Offers no day before year/monthOfYear/dayOfMonth (monthOfYear from 0).
     */
    public void setMinDate(int year, int monthOfYear, int dayOfMonth) {
        Calendar min = Calendar.getInstance();
        min.clear();
        min.set(year, monthOfYear, dayOfMonth);
        arguments().putLong(KEY_MIN_DATE, min.getTimeInMillis());
    }

    private Bundle arguments() {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
            setArguments(args);
        }
        return args;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = arguments();
        Bundle shown = savedInstanceState != null && savedInstanceState.containsKey(KEY_YEAR) ? savedInstanceState : args;
        datePicker = new DatePicker(getActivity());
        datePicker.setFirstDayOfWeek(args.getInt(KEY_FIRST_DAY_OF_WEEK, Calendar.SUNDAY));
        long minMillis = Long.MIN_VALUE;
        long maxMillis = Long.MAX_VALUE;
        if (args.containsKey(KEY_MIN_YEAR)) {
            Calendar first = Calendar.getInstance();
            first.clear();
            first.set(args.getInt(KEY_MIN_YEAR), Calendar.JANUARY, 1);
            minMillis = first.getTimeInMillis();
            Calendar last = Calendar.getInstance();
            last.clear();
            last.set(args.getInt(KEY_MAX_YEAR), Calendar.DECEMBER, 31, 23, 59, 59);
            maxMillis = last.getTimeInMillis();
        }
        if (args.containsKey(KEY_MIN_DATE)) {
            minMillis = Math.max(minMillis, args.getLong(KEY_MIN_DATE));
        }
        if (minMillis != Long.MIN_VALUE) {
            datePicker.setMinDate(Math.min(minMillis, maxMillis));
        }
        if (maxMillis != Long.MAX_VALUE) {
            datePicker.setMaxDate(maxMillis);
        }
        // init moves a day outside the bounds to the nearest day inside them
        datePicker.init(shown.getInt(KEY_YEAR), shown.getInt(KEY_MONTH), shown.getInt(KEY_DAY), null);

        return new AlertDialog.Builder(getActivity())
                .setView(datePicker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        datePicker.clearFocus();
                        if (listener != null) {
                            listener.onDateSet(DatePickerDialog.this, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (datePicker != null) {
            outState.putInt(KEY_YEAR, datePicker.getYear());
            outState.putInt(KEY_MONTH, datePicker.getMonth());
            outState.putInt(KEY_DAY, datePicker.getDayOfMonth());
        }
    }

    private static int dayKey(Calendar calendar) {
        return calendar.get(Calendar.YEAR) * 10000 + calendar.get(Calendar.MONTH) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
    }
}
