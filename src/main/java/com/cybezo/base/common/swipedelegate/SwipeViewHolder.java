/*
 * A RecyclerView holder whose itemView is a SwipeMenuLayout holding another holder's itemView in
 * the center and a horizontal row of buttons on the right. setMenuItems rebuilds the buttons from
 * MenuItemBean entries. setOnSwipeMenuClickListener stores the data and listener, which a button
 * reads when it is tapped. Swiping is allowed only while both swipeEnabled and hasMenu are true.
 * The divider queries of ListDividerItemDecoration are passed on to contentHolder.
 */
package com.cybezo.base.common.swipedelegate;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.base.common.MenuItemBean;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.widget.view.SwipeMenuLayout;

import java.util.Arrays;
import java.util.List;

/**
 * Wraps a row holder (contentHolder) in a SwipeMenuLayout: swiping the row to the left shows
 * buttons made from menu items on its right. A tap on a button closes the menu and goes to the
 * OnSwipeMenuClickListener with the data the row was bound with. A row without menu items does
 * not swipe. The divider under the row is the one contentHolder asks for.
 */
public class SwipeViewHolder extends RecyclerView.ViewHolder implements ListDividerItemDecoration.DividerOperateInterface,
        ListDividerItemDecoration.PreviousDividerInterface {
    static final int DEFAULT_BUTTON_BG = 0xFFC7C7CC;
    static final int BUTTON_WIDTH_DP = 72;
    static final int BUTTON_TEXT_SIZE_SP = 14;

    public final RecyclerView.ViewHolder contentHolder;
    private final Context context;
    private final SwipeMenuLayout swipeLayout;
    private final LinearLayout menuContainer;
    private boolean swipeEnabled = true;
    /**
     * True once at least one non-null entry has produced a button.
     */
    private boolean hasMenu;
    /**
     * This field and the listener are read when a button is tapped, not when it is created.
     * Binding the row to new data therefore does not require rebuilding the buttons.
     */
    private Object boundData;
    private OnSwipeMenuClickListener<Object> menuClickListener;

    public SwipeViewHolder(Context context, ViewGroup parent, RecyclerView.ViewHolder contentHolder) {
        super(new SwipeMenuLayout(context));
        this.context = context;
        this.contentHolder = contentHolder;
        swipeLayout = (SwipeMenuLayout) itemView;
        swipeLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ViewGroup.LayoutParams contentParams = contentHolder.itemView.getLayoutParams();
        // The content keeps the height its own layout params asked for, falling back to
        // WRAP_CONTENT when it has none.
        int contentHeight = contentParams != null ? contentParams.height : ViewGroup.LayoutParams.WRAP_CONTENT;
        swipeLayout.addView(contentHolder.itemView, new SwipeMenuLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                contentHeight, SwipeMenuLayout.LayoutParams.POSITION_CENTER));
        menuContainer = new LinearLayout(context);
        menuContainer.setOrientation(LinearLayout.HORIZONTAL);
        swipeLayout.addView(menuContainer, new SwipeMenuLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, SwipeMenuLayout.LayoutParams.POSITION_RIGHT));
        // hasMenu is still false at this point, so a new holder cannot be swiped until
        // setMenuItems adds a button.
        updateSwipeEnable();
    }

    public void setMenuItems(MenuItemBean... items) {
        // An explicit null array becomes a null list, which clears the menu.
        setMenuItems(items == null ? null : Arrays.asList(items));
    }

    /**
     * The buttons of the menu, left to right; null or empty for none (the row then does not
     * swipe). A shown menu is closed.
     */
    public void setMenuItems(List<MenuItemBean> items) {
        // Any open menu is closed before the old buttons are removed.
        swipeLayout.resetPosition();
        menuContainer.removeAllViews();
        hasMenu = false;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                MenuItemBean bean = items.get(i);
                // Null entries are skipped, but i still counts them, so the index given to the
                // listener is the entry's index in items. For example, items [A, null, B] give B
                // the index 2, though it is the second button.
                if (bean != null) {
                    // Each button is BUTTON_WIDTH_DP wide and as tall as the row, so three buttons
                    // open a menu 216 dp wide.
                    menuContainer.addView(createButton(bean, i), new LinearLayout.LayoutParams(dp(BUTTON_WIDTH_DP),
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    hasMenu = true;
                }
            }
        }
        updateSwipeEnable();
    }

    /**
     * Taps on the menu's buttons are reported with data, the data the row shows.
     */
    @SuppressWarnings("unchecked")
    public <T> void setOnSwipeMenuClickListener(T data, OnSwipeMenuClickListener<T> listener) {
        this.boundData = data;
        // Kept as Object so that one field serves any T; the cast is unchecked. Passing data and
        // listener in one call keeps the two matched.
        this.menuClickListener = (OnSwipeMenuClickListener<Object>) listener;
    }

    /**
     * Whether the row may be swiped open (it also needs menu items). Turning it off closes a shown
     * menu at once.
     */
    public void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
        // Closed first so that an open row is not left open once it can no longer be swiped.
        if (!enabled) {
            swipeLayout.resetPosition();
        }
        updateSwipeEnable();
    }

    private void updateSwipeEnable() {
        swipeLayout.setSwipeEnable(swipeEnabled && hasMenu);
    }

    private TextView createButton(final MenuItemBean bean, final int index) {
        TextView button = new TextView(context);
        button.setText(bean.text);
        button.setGravity(Gravity.CENTER);
        button.setSingleLine(false);
        button.setMaxLines(2);
        button.setEllipsize(TextUtils.TruncateAt.END);
        button.setPadding(dp(4), 0, dp(4), 0);
        // A textSize of 0 or less falls back to BUTTON_TEXT_SIZE_SP.
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, bean.textSize > 0 ? bean.textSize : BUTTON_TEXT_SIZE_SP);
        // getTextColor already returns the disabled color for a disabled entry.
        button.setTextColor(bean.getTextColor());
        // BG_KEEP has no layout background to keep here, so it maps to DEFAULT_BUTTON_BG.
        button.setBackgroundColor(bean.bgColor != MenuItemBean.BG_KEEP ? bean.bgColor : DEFAULT_BUTTON_BG);
        if (bean.ImageResNormal != 0) {
            // The icon is drawn above the text.
            button.setCompoundDrawablesWithIntrinsicBounds(0, bean.ImageResNormal, 0, 0);
            button.setCompoundDrawablePadding(dp(2));
        }
        // A disabled view does not deliver clicks, so a disabled entry never reaches the listener.
        button.setEnabled(bean.enable);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are read at tap time, so the latest setOnSwipeMenuClickListener call
                // wins.
                OnSwipeMenuClickListener<Object> listener = menuClickListener;
                Object data = boundData;
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                // The screen center is taken before the menu closes, while the button still sits
                // at its open position. For example, a 144×100 px button at (600, 300) gives (672,
                // 350).
                Point center = new Point(location[0] + v.getWidth() / 2, location[1] + v.getHeight() / 2);
                // keepDialog leaves the menu open after the tap.
                if (!bean.keepDialog) {
                    swipeLayout.closeMenu();
                }
                if (listener != null) {
                    listener.onMenuClick(data, v, bean, index, center);
                }
            }
        });
        return button;
    }

    @Override
    public Drawable getDividerDrawable(int position) {
        // Delegates only when the content holder implements the interface, and returns null
        // otherwise.
        if (contentHolder instanceof ListDividerItemDecoration.DividerOperateInterface) {
            return ((ListDividerItemDecoration.DividerOperateInterface) contentHolder).getDividerDrawable(position);
        }
        return null;
    }

    @Override
    public boolean isPreviousDivider() {
        // False unless the content holder implements the interface and itself answers true.
        return contentHolder instanceof ListDividerItemDecoration.PreviousDividerInterface
                && ((ListDividerItemDecoration.PreviousDividerInterface) contentHolder).isPreviousDivider();
    }

    private int dp(float dp) {
        // Adding 0.5f rounds to the nearest pixel; for example, 2 dp at density 1.75 is 3.5 px,
        // which becomes 4.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
