package com.cybezo.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.widget.switchbutton.SwitchButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Sets an expiry time: "−  2024-05-01  +" and a switch. The switch off means no expiry (valid
 * forever), and a text stands in place of the date; the switch on shows the date, which the − and
 * + buttons move by one day (never to a time already past). Every change the user makes goes to
 * the OnDateTimeChangedListener as a time in milliseconds, 0 for no expiry; times set from code
 * are not reported.
 * <p>
 * A tap on the date (or the text in its place) is a click on this view, so a caller can open a
 * date picker from setOnClickListener.
 */
public class DateTimeSet extends LinearLayout {
    static final String DATE_FORMAT = "yyyy-MM-dd";
    /**
     * Turning the switch on with no date set before offers the end of the day this many days
     * ahead.
     */
    static final int DEFAULT_VALID_DAYS = 7;
    static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    static final int TEXT_COLOR = 0xFF333333;
    static final int BUTTON_COLOR = 0xFF1E88E5;

    /**
     * Hears the expiry time the user sets.
     */
    public interface OnDateTimeChangedListener {
        /**
         * @param timeMillis the expiry time in milliseconds, or 0 for no expiry (valid forever)
         */
        void onDateTimeChanged(long timeMillis);
    }

    private final TextView minusView;
    private final TextView dateView;
    private final TextView plusView;
    private final SwitchButton switcher;
    private OnDateTimeChangedListener listener;
    /**
     * The expiry time shown, or 0 for none.
     */
    private long timeMillis;
    /**
     * The last expiry time shown, offered again when the switch is turned back on.
     */
    private long lastTimeMillis;
    private CharSequence emptyText = "";
    private boolean updating;

    public DateTimeSet(Context context) {
        this(context, null);
    }

    public DateTimeSet(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        int buttonSize = (int) (32 * density);

        minusView = createButton(context, "\u2212");
        addView(minusView, new LayoutParams(buttonSize, buttonSize));
        dateView = new TextView(context);
        dateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        dateView.setTextColor(TEXT_COLOR);
        dateView.setGravity(Gravity.CENTER);
        dateView.setSingleLine(true);
        int padding = (int) (4 * density);
        dateView.setPadding(padding, 0, padding, 0);
        addView(dateView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        plusView = createButton(context, "+");
        addView(plusView, new LayoutParams(buttonSize, buttonSize));
        switcher = new SwitchButton(context);
        LayoutParams switchParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        switchParams.leftMargin = (int) (8 * density);
        addView(switcher, switchParams);

        minusView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveByDays(-1);
            }
        });
        plusView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveByDays(1);
            }
        });
        dateView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                performClick();
            }
        });
        switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (updating) {
                    return;
                }
                if (isChecked) {
                    long offered = lastTimeMillis > System.currentTimeMillis() ? lastTimeMillis : defaultTime();
                    show(offered);
                    report(offered);
                } else {
                    show(0);
                    report(0);
                }
            }
        });
        show(0);
    }

    private static TextView createButton(Context context, String text) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        button.setTextColor(BUTTON_COLOR);
        button.setGravity(Gravity.CENTER);
        return button;
    }

    public void setOnDateTimeChangedListener(OnDateTimeChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the expiry time timeMillis (in milliseconds); 0 or less shows no expiry.
     */
    public void setText(long timeMillis) {
        show(Math.max(0, timeMillis));
    }

    /**
     * Shows the day year/month/dayOfMonth (month from 1 = January) as the expiry, at its end
     * (23:59), so the whole day stays valid.
     */
    public void setDate(int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, dayOfMonth, 23, 59);
        show(calendar.getTimeInMillis());
    }

    /**
     * Shows no expiry, with text in place of the date (e.g. "Valid forever").
     */
    public void showText(CharSequence text) {
        emptyText = text != null ? text : "";
        show(0);
    }

    /**
     * Shows or hides the switch (View.VISIBLE, INVISIBLE or GONE): without it, the user can only
     * move the date, not turn the expiry off.
     */
    public void setSwitcherVisibility(int visibility) {
        switcher.setVisibility(visibility);
    }

    private void moveByDays(int days) {
        if (timeMillis <= 0) {
            return;
        }
        long moved = timeMillis + days * DAY_MILLIS;
        if (moved <= System.currentTimeMillis()) {
            return;
        }
        show(moved);
        report(moved);
    }

    /**
     * The end of the day DEFAULT_VALID_DAYS days from today.
     */
    private static long defaultTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, DEFAULT_VALID_DAYS);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private void show(long time) {
        timeMillis = time;
        boolean dated = time > 0;
        if (dated) {
            lastTimeMillis = time;
            dateView.setText(new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format(new Date(time)));
        } else {
            dateView.setText(emptyText);
        }
        minusView.setVisibility(dated ? VISIBLE : GONE);
        plusView.setVisibility(dated ? VISIBLE : GONE);
        minusView.setEnabled(dated && time - DAY_MILLIS > System.currentTimeMillis());
        minusView.setAlpha(minusView.isEnabled() ? 1f : 0.3f);
        updating = true;
        switcher.setChecked(dated, false);
        updating = false;
    }

    private void report(long time) {
        if (listener != null) {
            listener.onDateTimeChanged(time);
        }
    }
}
