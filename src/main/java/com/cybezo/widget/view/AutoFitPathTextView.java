package com.cybezo.widget.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * One line showing a folder path ("Space / A / B / C"). When the whole path does not fit the
 * width, the folders in the middle are dropped one by one and replaced by "…", so the first
 * entry (the space) and the last folders stay readable: "Space / … / B / C". When even
 * "first / … / last" does not fit, the line is cut at its end.
 */
public class AutoFitPathTextView extends TextView {
    static final String SEPARATOR = " / ";
    static final String ELLIPSIS = "\u2026";

    private final List<String> segments = new ArrayList<>();

    public AutoFitPathTextView(Context context) {
        this(context, null);
    }

    public AutoFitPathTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * Shows the path made of segments, root first; null or empty entries are left out.
     */
    public void setPath(List<String> path) {
        segments.clear();
        if (path != null) {
            for (String segment : path) {
                if (!TextUtils.isEmpty(segment)) {
                    segments.add(segment);
                }
            }
        }
        fitText(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            // setText inside a layout pass is deferred to the next frame
            final int width = w;
            post(new Runnable() {
                @Override
                public void run() {
                    fitText(width);
                }
            });
        }
    }

    private void fitText(int width) {
        String full = join(segments, 0);
        int available = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (available <= 0 || segments.size() <= 2 || getPaint().measureText(full) <= available) {
            setText(full);
            return;
        }
        // drop middle segments, nearest to the root first, until it fits
        for (int dropped = 1; dropped <= segments.size() - 2; dropped++) {
            String candidate = join(segments, dropped);
            if (getPaint().measureText(candidate) <= available) {
                setText(candidate);
                return;
            }
        }
        setText(join(segments, segments.size() - 2));
    }

    /**
     * The path with dropped segments after the first replaced by one ellipsis.
     */
    static String join(List<String> segments, int dropped) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < segments.size(); i++) {
            if (dropped > 0 && i >= 1 && i <= dropped) {
                if (i == 1) {
                    sb.append(SEPARATOR).append(ELLIPSIS);
                }
                continue;
            }
            if (sb.length() > 0) {
                sb.append(SEPARATOR);
            }
            sb.append(segments.get(i));
        }
        return sb.toString();
    }
}
