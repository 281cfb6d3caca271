package com.cybezo.widget.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A red count badge laid over a target view (e.g. a list row): a white number in a red pill,
 * "99+" above 99, hidden at 0. The count comes from the CountSource the caller passes, read again
 * on every refresh().
 * <p>
 * To lie over the target, the badge puts the target into a FrameLayout that takes the target's
 * place and layout params in its parent; the badge sits at the end of that frame, vertically
 * centred, clear of a row's trailing arrow. A target with no parent gets no badge shown.
 */
public class BadgeView extends TextView {
    static final int BADGE_COLOR = 0xFFF44336;
    static final int TEXT_COLOR = 0xFFFFFFFF;
    static final int MAX_SHOWN = 99;
    /**
     * Space between the badge and the end of the target: the end padding and arrow of a list row.
     */
    static final int END_MARGIN_DP = 40;

    /**
     * Where the count comes from.
     */
    public interface CountSource {
        int getCount();
    }

    private final CountSource countSource;

    public BadgeView(Context context, View target, CountSource countSource) {
        super(context);
        this.countSource = countSource;
        float density = getResources().getDisplayMetrics().density;
        setTextColor(TEXT_COLOR);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        int height = (int) (18 * density);
        setMinWidth(height);
        setMinHeight(height);
        int padding = (int) (5 * density);
        setPadding(padding, 0, padding, 0);
        GradientDrawable background = new GradientDrawable();
        background.setColor(BADGE_COLOR);
        background.setCornerRadius(height / 2f);
        setBackground(background);
        setVisibility(GONE);
        attachTo(target, height, (int) (END_MARGIN_DP * density));
    }

    private void attachTo(View target, int height, int endMargin) {
        if (target == null || !(target.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        parent.removeViewAt(index);

        FrameLayout frame = new FrameLayout(getContext());
        if (targetParams != null) {
            parent.addView(frame, index, targetParams);
            // a size given by weight (0) fills the frame instead
            frame.addView(target, new FrameLayout.LayoutParams(
                    targetParams.width == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : targetParams.width,
                    targetParams.height == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : targetParams.height));
        } else {
            parent.addView(frame, index);
            frame.addView(target);
        }
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height, Gravity.END | Gravity.CENTER_VERTICAL);
        badgeParams.setMarginEnd(endMargin);
        badgeParams.rightMargin = endMargin;
        frame.addView(this, badgeParams);
    }

    /**
     * Reads the count again and shows it.
     */
    public void refresh() {
        int count = countSource != null ? countSource.getCount() : 0;
        if (count <= 0) {
            setVisibility(GONE);
        } else {
            setText(count > MAX_SHOWN ? MAX_SHOWN + "+" : String.valueOf(count));
            setVisibility(VISIBLE);
        }
    }
}
