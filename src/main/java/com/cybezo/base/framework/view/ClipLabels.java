package com.cybezo.base.framework.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.model.Tag;

import java.util.List;

/**
 * The tags of a file row: small rounded labels in one line. Labels that do not fit the width the
 * row leaves are clipped: they are not shown at all rather than cut in half.
 */
public class ClipLabels extends ViewGroup {
    static final int LABEL_TEXT_COLOR = 0xFF666666;
    static final int LABEL_BG_COLOR = 0xFFF2F2F2;
    static final int HIGHLIGHT_TEXT_COLOR = 0xFF1E88E5;
    static final int HIGHLIGHT_BG_COLOR = 0xFFE3F0FC;

    private final int spacing;

    public ClipLabels(Context context) {
        this(context, null);
    }

    public ClipLabels(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = dp(4);
    }

    /**
     * Shows one label per tag with a name. With highlight set, the tags the search matched
     * (Tag.highlighted) are drawn in the highlight color.
     */
    public void setLabels(Context context, List<Tag> tags, boolean highlight) {
        removeAllViews();
        if (tags == null) {
            return;
        }
        for (Tag tag : tags) {
            if (tag == null || TextUtils.isEmpty(tag.name)) {
                continue;
            }
            addView(createLabel(context, tag.name, highlight && tag.highlighted));
        }
    }

    private TextView createLabel(Context context, String text, boolean highlighted) {
        TextView label = new TextView(context);
        label.setText(text);
        label.setSingleLine(true);
        label.setGravity(Gravity.CENTER);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        label.setTextColor(highlighted ? HIGHLIGHT_TEXT_COLOR : LABEL_TEXT_COLOR);
        GradientDrawable background = new GradientDrawable();
        background.setColor(highlighted ? HIGHLIGHT_BG_COLOR : LABEL_BG_COLOR);
        background.setCornerRadius(dp(2));
        label.setBackground(background);
        label.setPadding(dp(4), dp(1), dp(4), dp(1));
        return label;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int used = 0;
        int height = 0;
        int childSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childSpec, childSpec);
            int needed = (used == 0 ? 0 : spacing) + child.getMeasuredWidth();
            if (used + needed > maxWidth) {
                // this label and all after it are clipped
                break;
            }
            used += needed;
            height = Math.max(height, child.getMeasuredHeight());
        }
        int width = used + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int right = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int innerHeight = b - t - getPaddingTop() - getPaddingBottom();
        boolean clipped = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (clipped || x + w > right) {
                // this label and all after it do not fit: laid out empty so they draw nothing
                clipped = true;
                child.layout(0, 0, 0, 0);
                continue;
            }
            int top = getPaddingTop() + Math.max(0, (innerHeight - h) / 2);
            child.layout(x, top, x + w, top + h);
            x += w + spacing;
        }
    }

    private int dp(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
