/*
 * A square clickable slot that shows an ActionIconBeen either as an image or as a text label. Both
 * child views sit centred in the frame and are built once in the constructor; setActionIconBeen
 * then picks which one is visible and copies the bean's id and title onto the slot. Disabling the
 * slot also dims it.
 */
package com.cybezo.base.actionbar.actions;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One slot of ActionButtonContainers: shows the bean's icon, or its title when it has no icon.
 */
public class ActionBarIcon extends FrameLayout {
    static final int SIZE_DP = 44;
    private final ImageView iconView;
    private final TextView titleView;
    private ActionIconBeen actionIconBeen;

    public ActionBarIcon(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel; at density 2.75, 44 * 2.75 + 0.5 = 121.5, which truncates
        // to 121.
        int size = (int) (SIZE_DP * density + 0.5f);
        setMinimumWidth(size);
        setMinimumHeight(size);
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        addView(iconView, new LayoutParams(size, size, Gravity.CENTER));
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleView.setGravity(Gravity.CENTER);
        // Truncates without rounding; at density 2.75 this gives 22 px.
        int padding = (int) (8 * density);
        titleView.setPadding(padding, 0, padding, 0);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setClickable(true);
    }

    public ActionIconBeen getActionIconBeen() {
        return actionIconBeen;
    }

    public void setActionIconBeen(ActionIconBeen been) {
        this.actionIconBeen = been;
        // A null bean hides both children but leaves the previous id and content description in
        // place.
        if (been == null) {
            iconView.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            return;
        }
        // A bean whose actionId is 0 or negative keeps the view's existing id.
        if (been.actionId > 0) {
            setId(been.actionId);
        }
        setContentDescription(been.title);
        // A resource id of 0 or less falls back to showing the title as text.
        if (been.iconRes > 0) {
            iconView.setImageResource(been.iconRes);
            iconView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(been.title);
            titleView.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.GONE);
        }
    }

    public ImageView getIconView() {
        return iconView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A disabled slot is drawn at 40% opacity.
        setAlpha(enabled ? 1f : 0.4f);
    }
}
