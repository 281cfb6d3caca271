/*
 * Builds a sideways-scrolling row of tabs. A horizontal LinearLayout strip inside the scroll view
 * holds one equal-weight view per Tab, and tabs, strip children and Tab.position share the same
 * indices. Selection goes through selectTab, which sets each tab's selected state, moves the
 * indicator via setScrollPosition, then tells the listeners. Taps pass through onTabClicked, so
 * the interceptor can refuse them first. onDraw paints the indicator under the tab at
 * indicatorPosition, slid toward the next tab by indicatorOffset, so a caller can drive it with
 * setScrollPosition without notifying listeners.
 */
package com.cybezo.widget.tablayout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of text tabs with an indicator line under the selected one, scrolling sideways when the
 * tabs don't fit. Tabs carry a text, a tag and optionally a custom view (whose
 * android.R.id.text1 gets the text).
 */
public class CustomTabLayout extends HorizontalScrollView {
    static final int DEFAULT_SELECTED_COLOR = 0xFF1E88E5;
    static final int DEFAULT_NORMAL_COLOR = 0xFF666666;
    static final int INDICATOR_HEIGHT_DP = 2;
    static final int TAB_PADDING_DP = 12;
    static final int TEXT_SIZE_SP = 15;

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    /**
     * Asked before a tap selects a tab; false keeps the current selection.
     */
    public interface TabSelectInterceptor {
        boolean canSelect(Tab tab);
    }

    /**
     * The scroll view's only child; its child at index i is the view of tabs.get(i), which
     * removeTabAt and onDraw rely on.
     */
    private final LinearLayout strip;
    private final List<Tab> tabs = new ArrayList<>();
    private final List<OnTabSelectedListener> listeners = new ArrayList<>();
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private ColorStateList tabTextColors;
    private TabSelectInterceptor interceptor;
    private Tab selectedTab;
    /**
     * -1 means no indicator is drawn; it can differ from selectedTab when setScrollPosition runs
     * without updateSelectedText.
     */
    private int indicatorPosition = -1;
    /**
     * Fraction of the way from the tab at indicatorPosition toward the next tab.
     */
    private float indicatorOffset = 0;

    public CustomTabLayout(Context context) {
        this(context, null);
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least this view's width, so the weighted tabs can share that
        // width.
        setFillViewport(true);
        strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        addView(strip, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel, e.g. density 1.5 gives 3.
        indicatorHeight = (int) (INDICATOR_HEIGHT_DP * density + 0.5f);
        indicatorPaint.setColor(DEFAULT_SELECTED_COLOR);
        // The first matching state set wins: selected tabs get the selected color, and the empty
        // set matches every other tab.
        tabTextColors = new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{DEFAULT_SELECTED_COLOR, DEFAULT_NORMAL_COLOR});
        // ViewGroups skip onDraw by default, and the indicator is painted there.
        setWillNotDraw(false);
    }

    public Tab newTab() {
        return new Tab(this);
    }

    public void addTab(Tab tab) {
        // The first tab added becomes selected.
        addTab(tab, tabs.isEmpty());
    }

    public void addTab(Tab tab, boolean setSelected) {
        // Set before add, so it equals the tab's index in tabs and in the strip.
        tab.position = tabs.size();
        tabs.add(tab);
        View view = tab.createView();
        // Width 0 with weight 1 makes the tabs share the strip width equally.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        strip.addView(view, params);
        if (setSelected) {
            selectTab(tab, true);
        }
    }

    public void removeTabAt(int position) {
        if (position < 0 || position >= tabs.size()) {
            return;
        }
        Tab removed = tabs.remove(position);
        strip.removeViewAt(position);
        // Renumbers the tabs that shifted, e.g. removing position 1 from three tabs moves the old
        // tab 2 to position 1.
        for (int i = position; i < tabs.size(); i++) {
            tabs.get(i).position = i;
        }
        if (removed == selectedTab) {
            // Cleared first so that selectTab sees a change and fires onTabSelected with no
            // onTabUnselected for the removed tab.
            selectedTab = null;
            if (!tabs.isEmpty()) {
                // Falls back to the tab before the removed one, or to the new first tab when
                // position 0 was removed.
                selectTab(tabs.get(Math.max(0, position - 1)), true);
            } else {
                indicatorPosition = -1;
            }
        } else if (selectedTab != null) {
            // Keeps the indicator on the selected tab, whose index may have moved down.
            indicatorPosition = selectedTab.position;
        }
        invalidate();
    }

    public void removeAllTabs() {
        tabs.clear();
        strip.removeAllViews();
        selectedTab = null;
        indicatorPosition = -1;
        invalidate();
    }

    public Tab getTabAt(int index) {
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    public int getTabCount() {
        return tabs.size();
    }

    public int getSelectedTabPosition() {
        return selectedTab != null ? selectedTab.position : -1;
    }

    public ColorStateList getTabTextColors() {
        return tabTextColors;
    }

    public void setTabTextColors(ColorStateList colors) {
        this.tabTextColors = colors;
        for (Tab tab : tabs) {
            tab.applyText();
        }
    }

    public void setSelectedTabIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        // Null and duplicate listeners are ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeOnTabSelectedListener(OnTabSelectedListener listener) {
        listeners.remove(listener);
    }

    public void clearOnTabSelectedListeners() {
        listeners.clear();
    }

    /**
     * Replaces all listeners with this one.
     */
    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        listeners.clear();
        addOnTabSelectedListener(listener);
    }

    public void setTabSelectInterceptor(TabSelectInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    /**
     * Moves the indicator to position (plus positionOffset of the way to the next tab) and,
     * with updateSelectedText, marks that tab's text selected. Listeners are not told.
     */
    public void setScrollPosition(int position, float positionOffset, boolean updateSelectedText) {
        if (position < 0 || position >= tabs.size()) {
            return;
        }
        indicatorPosition = position;
        indicatorOffset = positionOffset;
        if (updateSelectedText) {
            for (Tab tab : tabs) {
                tab.setSelectedState(tab.position == position);
            }
            // Selection changes here without any listener call.
            selectedTab = tabs.get(position);
        }
        View tabView = strip.getChildAt(position);
        if (tabView != null) {
            // Centers the tab, e.g. left 300, tab width 100, view width 400 scrolls to 150;
            // smoothScrollTo clamps values out of range.
            smoothScrollTo(tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2, 0);
        }
        invalidate();
    }

    void onTabClicked(Tab tab) {
        if (interceptor != null && !interceptor.canSelect(tab)) {
            return;
        }
        selectTab(tab, true);
    }

    /**
     * Selecting the current tab again only fires onTabReselected. Otherwise it updates the
     * selection and indicator, then each listener hears onTabUnselected for the old tab before
     * onTabSelected. The listener list is copied, so callbacks may add or remove listeners.
     */
    void selectTab(Tab tab, boolean notify) {
        Tab old = selectedTab;
        if (old == tab) {
            if (notify) {
                for (OnTabSelectedListener listener : new ArrayList<>(listeners)) {
                    listener.onTabReselected(tab);
                }
            }
            return;
        }
        selectedTab = tab;
        for (Tab t : tabs) {
            t.setSelectedState(t == tab);
        }
        // Passes false because the selected states were just set above.
        setScrollPosition(tab.position, 0, false);
        if (notify) {
            for (OnTabSelectedListener listener : new ArrayList<>(listeners)) {
                if (old != null) {
                    listener.onTabUnselected(old);
                }
                listener.onTabSelected(tab);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn when there is no indicator or its position is past the strip's
        // children.
        if (indicatorPosition < 0 || indicatorPosition >= strip.getChildCount()) {
            return;
        }
        View tabView = strip.getChildAt(indicatorPosition);
        float left = tabView.getLeft();
        float right = tabView.getRight();
        View next = strip.getChildAt(indicatorPosition + 1);
        // Interpolates toward the next tab, e.g. a tab at 0..100, the next at 100..200 and an
        // offset of 0.25 give 25..125.
        if (next != null && indicatorOffset > 0) {
            left += (next.getLeft() - left) * indicatorOffset;
            right += (next.getRight() - right) * indicatorOffset;
        }
        int bottom = getHeight();
        // Drawn along this view's bottom edge, indicatorHeight tall.
        canvas.drawRect(left, bottom - indicatorHeight, right, bottom, indicatorPaint);
    }

    /**
     * Holds a text, a tag and an optional custom view; view and textView stay null until addTab
     * calls createView.
     */
    public static class Tab {
        private final CustomTabLayout parent;
        private CharSequence text;
        private Object tag;
        private int customViewRes = 0;
        private View customView;
        private View view;
        private TextView textView;
        int position = -1;

        Tab(CustomTabLayout parent) {
            this.parent = parent;
        }

        public Tab setText(CharSequence text) {
            this.text = text;
            applyText();
            return this;
        }

        public CharSequence getText() {
            return text;
        }

        public Tab setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Object getTag() {
            return tag;
        }

        public Tab setCustomView(@LayoutRes int layoutRes) {
            this.customViewRes = layoutRes;
            // Inflated with the strip as parent but not attached; it only shows if this is called
            // before addTab, since createView reads customView once.
            this.customView = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent.strip, false);
            return this;
        }

        public View getCustomView() {
            return customView;
        }

        public int getPosition() {
            return position;
        }

        public boolean isSelected() {
            return parent.selectedTab == this;
        }

        public void select() {
            parent.selectTab(this, true);
        }

        View createView() {
            Context context = parent.getContext();
            if (customView != null) {
                view = customView;
                // A custom view without text1 leaves textView null, so applyText and
                // setSelectedState skip the text.
                textView = (TextView) customView.findViewById(android.R.id.text1);
            } else {
                textView = new TextView(context);
                textView.setGravity(Gravity.CENTER);
                textView.setSingleLine(true);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
                int padding = (int) (TAB_PADDING_DP * context.getResources().getDisplayMetrics().density);
                textView.setPadding(padding, 0, padding, 0);
                if (parent.tabTextColors != null) {
                    textView.setTextColor(parent.tabTextColors);
                }
                view = textView;
            }
            applyText();
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    parent.onTabClicked(Tab.this);
                }
            });
            return view;
        }

        void applyText() {
            if (textView != null) {
                textView.setText(text);
                // Colors go only to the built-in text view; a custom view keeps its own colors.
                if (view == textView && parent.tabTextColors != null) {
                    textView.setTextColor(parent.tabTextColors);
                }
            }
        }

        void setSelectedState(boolean selected) {
            if (view != null) {
                // The selected state lets the ColorStateList pick the selected text color.
                view.setSelected(selected);
            }
            if (textView != null) {
                textView.setSelected(selected);
            }
        }
    }
}
