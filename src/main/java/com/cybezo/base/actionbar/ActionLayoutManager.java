/*
 * Builds an action bar out of plain views inside a page-supplied container and keeps it in step
 * with one shared Params object. The constructor creates every view once, with colors from Config,
 * and then calls apply. setParams swaps in new Params, drops any tabs and runs apply again. The
 * single-purpose setters write into the current Params and change only their own views, so
 * getParams stays in step with them. Tabs, made by showTabs or initTabs, hide the title until the
 * next setParams removes them.
 */
package com.cybezo.base.actionbar;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.base.R;
import com.cybezo.base.actionbar.actions.Action;
import com.cybezo.base.actionbar.actions.ActionBarIcon;
import com.cybezo.base.actionbar.actions.ActionButtonContainers;
import com.cybezo.base.actionbar.actions.ActionIconBeen;
import com.cybezo.base.actionbar.listener.OnActionIconClickListener;
import com.cybezo.base.actionbar.listener.OnActionbarSearchStateListener;
import com.cybezo.base.tab.TabInfo;
import com.cybezo.base.tab.TabLayoutManager;
import com.cybezo.widget.tablayout.CustomTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills a page's action bar area (the container a page layout gives it) and updates it: a left
 * slot (back icon and/or text, default click = the activity's back press), a title in the middle
 * (or tabs in its place), and a right slot (a text button and/or icon actions with an overflow
 * menu). A page describes its bar with Params and hands them to setParams; the single-purpose
 * setters change the bar in place afterwards.
 */
public class ActionLayoutManager {
    /**
     * Sizes are in sp, so the title (17) and the text buttons (15) follow the user's font scale.
     */
    static final int TITLE_TEXT_SIZE_SP = 17;
    static final int BUTTON_TEXT_SIZE_SP = 15;
    /**
     * Opaque ARGB color, used for every text when Config gives no text color.
     */
    static final int DEFAULT_TEXT_COLOR = 0xFF333333;
    /**
     * Percent, turned into the alpha 0.4 that applyRightState gives a faded right text.
     */
    static final int DISABLED_ALPHA_PERCENT = 40;

    /**
     * What the bar shows: the normal bar, or the search field of a search page.
     */
    public enum ACTIONMODE {
        normal,
        search
    }

    /**
     * Lets a page veto tab switches of tabs made by initTabs and hear of them.
     */
    public interface TabCallback {
        /**
         * Called with the tags of the previous and the new tab, and only from the second selection
         * on.
         */
        void onTabChanged(String oldTag, String newTag);

        /**
         * Gets the tapped tab's tag; returning false keeps the current tab.
         */
        boolean canSelectTab(String tag);
    }

    private final Activity activity;
    private final ViewGroup container;
    private final Config config;
    /**
     * Root of the bar and the one view put into the container; it holds the left group, the title,
     * the right slot and, when present, the tabs.
     */
    private final FrameLayout barView;
    /**
     * Holds the left slot and the secondary text, so both fade together in setSlideProgress and
     * share one start-aligned position.
     */
    private final LinearLayout leftGroup;
    private final LinearLayout leftLayout;
    private final ImageView leftIconView;
    private final TextView leftTextView;
    private final TextView secondaryTextView;
    private final LinearLayout titleLayout;
    private final TextView titleView;
    private final ImageView titleIconView;
    private final LinearLayout rightLayout;
    private final TextView rightTextView;
    private final ActionButtonContainers actionButtons;
    /**
     * Null while the bar shows a title; created by ensureTabLayout and set back to null by
     * removeTabs.
     */
    private CustomTabLayout tabLayout;
    private TabLayoutManager tabLayoutManager;
    private TabCallback tabCallback;
    /**
     * Only changes through setActionMode; this class only reports the mode to listeners and
     * redraws nothing for it.
     */
    private ACTIONMODE actionMode = ACTIONMODE.normal;
    private final List<OnActionbarSearchStateListener> stateChangeListeners = new ArrayList<>();
    /**
     * The same object a page passed to setParams, not a copy; setters such as setTitle write into
     * it.
     */
    private Params params = Params.builder().build();
    /**
     * Copied from params in setParams and read by applyRightState; setRightEnabled updates both.
     */
    private boolean rightEnabled = true;

    public ActionLayoutManager(Activity activity, ViewGroup container) {
        // Default Config: every color is 0, so the bar has no background, dark text and untinted
        // icons.
        this(activity, container, Config.builder().build());
    }

    /**
     * @param container the page's action bar area; null gives a manager whose bar is not shown
     */
    public ActionLayoutManager(Activity activity, ViewGroup container, Config config) {
        this.activity = activity;
        this.container = container;
        // A null config falls back to the default colors.
        this.config = config != null ? config : Config.builder().build();
        // Views are inflated with the container's context when one is given, so its theme applies.
        Context context = container != null ? container.getContext() : activity;

        barView = new FrameLayout(context);
        // Resolved once here; the text colors do not change later.
        int textColor = resolveColor(context, this.config.textColor, DEFAULT_TEXT_COLOR);
        // Color 0 sets no background, so whatever is behind the container shows through.
        if (this.config.backgroundColor != 0) {
            barView.setBackgroundColor(ContextCompat.getColor(context, this.config.backgroundColor));
        }

        leftLayout = new LinearLayout(context);
        leftLayout.setOrientation(LinearLayout.HORIZONTAL);
        leftLayout.setGravity(Gravity.CENTER_VERTICAL);
        // 12 dp of side padding, shared by the left slot, the secondary text and the right text.
        int padding = dp(context, 12);
        leftLayout.setPadding(padding, 0, padding, 0);
        leftIconView = new ImageView(context);
        leftLayout.addView(leftIconView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        leftTextView = createButtonText(context, textColor);
        leftLayout.addView(leftTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        barView.addView(leftLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START | Gravity.CENTER_VERTICAL));
        secondaryTextView = createButtonText(context, textColor);
        secondaryTextView.setPadding(padding, 0, padding, 0);
        leftGroup = new LinearLayout(context);
        leftGroup.setOrientation(LinearLayout.HORIZONTAL);
        // leftLayout was attached to barView just above; it must leave that parent before
        // leftGroup can take it, since Android throws when a view that already has a parent is
        // added.
        barView.removeView(leftLayout);
        leftGroup.addView(leftLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        leftGroup.addView(secondaryTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        barView.addView(leftGroup, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START | Gravity.CENTER_VERTICAL));

        titleLayout = new LinearLayout(context);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        titleLayout.setGravity(Gravity.CENTER);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TITLE_TEXT_SIZE_SP);
        titleView.setTextColor(textColor);
        titleView.setSingleLine(true);
        // Middle ellipsis keeps both the start and the end of a long title visible.
        titleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        // The title is centered over the whole bar, so this cap keeps it clear of the side slots;
        // for example, at density 2.625 the cap is 220 × 2.625 + 0.5 = 578 px.
        titleView.setMaxWidth(dp(context, 220));
        titleLayout.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleIconView = new ImageView(context);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iconParams.leftMargin = dp(context, 4);
        titleLayout.addView(titleIconView, iconParams);
        // Centered in the full bar width, not in the space between the slots.
        barView.addView(titleLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        rightLayout = new LinearLayout(context);
        rightLayout.setOrientation(LinearLayout.HORIZONTAL);
        rightLayout.setGravity(Gravity.CENTER_VERTICAL);
        // Icon actions are added first, so they sit to the left of the right text button.
        actionButtons = new ActionButtonContainers(context);
        rightLayout.addView(actionButtons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rightTextView = createButtonText(context, textColor);
        rightTextView.setPadding(padding, 0, padding, 0);
        rightLayout.addView(rightTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        barView.addView(rightLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));

        // Any views already in the container are removed first, so the bar owns it; with a null
        // container the bar is built but never attached.
        if (container != null) {
            container.removeAllViews();
            container.addView(barView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Draws the default Params: a back arrow with the activity's back press, an empty title
        // and an empty right slot.
        apply();
    }

    private static TextView createButtonText(Context context, int textColor) {
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, BUTTON_TEXT_SIZE_SP);
        textView.setTextColor(textColor);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        return textView;
    }

    private static int resolveColor(Context context, @ColorRes int colorRes, int fallback) {
        return colorRes != 0 ? ContextCompat.getColor(context, colorRes) : fallback;
    }

    /**
     * Rounds to the nearest pixel; for example, 12 dp at density 2.75 gives 33 + 0.5, which
     * truncates to 33.
     */
    private static int dp(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public Activity getActivity() {
        return activity;
    }

    public View getActionBarView() {
        return barView;
    }

    /**
     * The page's action bar area this manager fills (hide it to hide the whole bar).
     */
    public ViewGroup getActionContainer() {
        return container;
    }

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * The right text button (to anchor hints to it).
     */
    public View getRightView() {
        return rightTextView;
    }

    public Params getParams() {
        return params;
    }

    /**
     * Shows the bar described by params, replacing everything the bar showed before (tabs
     * included).
     */
    public void setParams(Params params) {
        // Null gives the default Params, so the bar is reset rather than left as it was.
        this.params = params != null ? params : Params.builder().build();
        // Replaces any earlier setRightEnabled value with the value in the new params.
        this.rightEnabled = this.params.rightEnabled;
        // Must run before apply: apply shows the title only while tabLayout is null.
        // getTabLayoutManager returns null after this.
        removeTabs();
        apply();
    }

    public void setTitle(CharSequence title) {
        // Kept in params so getParams().getTitle() matches the title that is shown.
        params.title = title;
        titleView.setText(title);
    }

    /**
     * Enables or disables the right text button; a disabled one is drawn faded and sends its
     * taps to the rightDisabledClickListener of the params, if any.
     */
    public void setRightEnabled(boolean enabled) {
        rightEnabled = enabled;
        params.rightEnabled = enabled;
        // Rewires the listener as well as the alpha, because an enabled and a disabled button send
        // taps to different listeners.
        applyRightState();
    }

    /**
     * Draws the right text button faded while it stays clickable.
     */
    public void setRightDimmed(boolean dimmed) {
        // Independent of enabled: the text is faded if either one holds.
        params.rightDimmed = dimmed;
        applyRightState();
    }

    public void setRightClickListener(View.OnClickListener listener) {
        params.rightClickListener = listener;
        // While the button is disabled the new listener is only stored; it takes effect after
        // setRightEnabled(true).
        applyRightState();
    }

    /**
     * Shows or hides the whole right slot (text button and icon actions).
     */
    public void setActionVisible(boolean visible) {
        // The next setParams makes the right slot visible again.
        rightLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows or hides the icon of action.
     */
    public void setActionVisible(Action action, boolean visible) {
        // No icon carries action: the call does nothing.
        ActionBarIcon icon = findActionIcon(action);
        if (icon != null) {
            icon.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setActionEnabled(Action action, boolean enabled) {
        ActionBarIcon icon = findActionIcon(action);
        if (icon != null) {
            icon.setEnabled(enabled);
        }
    }

    /**
     * Replaces the icon action carrying the same action as been.
     */
    public void updateAction(ActionIconBeen been) {
        actionButtons.updateAction(been);
    }

    /**
     * Scans the icon container's children in order and returns the first icon whose action is the
     * same object (==); other child views are skipped.
     */
    private ActionBarIcon findActionIcon(Action action) {
        for (int i = 0; i < actionButtons.getChildCount(); i++) {
            View child = actionButtons.getChildAt(i);
            if (child instanceof ActionBarIcon) {
                ActionIconBeen been = ((ActionBarIcon) child).getActionIconBeen();
                if (been != null && been.action == action) {
                    return (ActionBarIcon) child;
                }
            }
        }
        return null;
    }

    /**
     * While a stacked page slides over another (progress 0..100 from the second page), the
     * title and buttons fade out toward the middle and back in, as the bar is handed over at 50.
     */
    public void setSlideProgress(int progressFromSecond) {
        // Clamped to 0..100 so the alpha stays within 0..1.
        int progress = Math.max(0, Math.min(100, progressFromSecond));
        // 0 gives 1, 25 gives 0.5, 50 gives 0 (fully hidden), 75 gives 0.5, and 100 gives 1. Tabs
        // shown in place of the title are not faded.
        float alpha = Math.abs(progress - 50) / 50f;
        titleLayout.setAlpha(alpha);
        leftGroup.setAlpha(alpha);
        rightLayout.setAlpha(alpha);
    }

    public ACTIONMODE getActionMode() {
        return actionMode;
    }

    public void setActionMode(ACTIONMODE mode) {
        // A null mode or the current mode notifies nobody.
        if (mode == null || mode == actionMode) {
            return;
        }
        actionMode = mode;
        // Iterates over a copy, so a listener may remove itself during the callback without a
        // ConcurrentModificationException.
        for (OnActionbarSearchStateListener listener : new ArrayList<>(stateChangeListeners)) {
            listener.onActionModeChanged(mode);
        }
    }

    public void addOnActionbarSearchStateListener(OnActionbarSearchStateListener listener) {
        // Adding a listener that is already registered does nothing, so it is told of each change
        // only once.
        if (listener != null && !stateChangeListeners.contains(listener)) {
            stateChangeListeners.add(listener);
        }
    }

    public void removeOnActionbarSearchStateListener(OnActionbarSearchStateListener listener) {
        stateChangeListeners.remove(listener);
    }

    /**
     * Shows tabs in place of the title; selecting one only reports to listener (the page swaps
     * its own content). The first tab is selected.
     */
    public void showTabs(CustomTabLayout.OnTabSelectedListener listener, TabInfo... tabs) {
        // ensureTabLayout also hides the title.
        CustomTabLayout layout = ensureTabLayout();
        // Old listeners and tabs are cleared, so repeated calls do not pile up listeners or tabs.
        layout.clearOnTabSelectedListeners();
        layout.removeAllTabs();
        for (int i = 0; i < tabs.length; i++) {
            // Only index 0 is added as selected; an empty tabs array leaves no tab selected.
            layout.addTab(layout.newTab().setText(tabs[i].title).setTag(tabs[i].tag), i == 0);
        }
        if (listener != null) {
            layout.addOnTabSelectedListener(listener);
        }
    }

    /**
     * Shows tabs in place of the title that switch the fragments of tabs in the view
     * containerId, starting with the tab selectedTag. The TabCallback, if set, may refuse a
     * switch and hears of every one.
     */
    public TabLayoutManager initTabs(FragmentManager fragmentManager, int containerId, String selectedTag, TabInfo... tabs) {
        final CustomTabLayout layout = ensureTabLayout();
        layout.clearOnTabSelectedListeners();
        // The interceptor reads tabCallback when a tab is tapped, so a callback set after initTabs
        // still applies.
        layout.setTabSelectInterceptor(new CustomTabLayout.TabSelectInterceptor() {
            @Override
            public boolean canSelect(CustomTabLayout.Tab tab) {
                return tabCallback == null || tabCallback.canSelectTab((String) tab.getTag());
            }
        });
        layout.addOnTabSelectedListener(new CustomTabLayout.OnTabSelectedListener() {
            // Tag of the last selected tab, kept by this listener; the first selection it sees
            // only records the tag, so no onTabChanged is sent for the starting tab.
            private String selected;

            @Override
            public void onTabSelected(CustomTabLayout.Tab tab) {
                String old = selected;
                selected = (String) tab.getTag();
                if (tabCallback != null && old != null) {
                    tabCallback.onTabChanged(old, selected);
                }
            }

            @Override
            public void onTabUnselected(CustomTabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(CustomTabLayout.Tab tab) {
            }
        });
        // Replaces any earlier TabLayoutManager; its fragments go into view containerId through
        // fragmentManager.
        tabLayoutManager = new TabLayoutManager(activity, layout, containerId);
        tabLayoutManager.addTab(tabs);
        tabLayoutManager.setupWith(fragmentManager, selectedTag);
        return tabLayoutManager;
    }

    public void setTabCallback(TabCallback callback) {
        this.tabCallback = callback;
    }

    public TabLayoutManager getTabLayoutManager() {
        return tabLayoutManager;
    }

    /**
     * Created once and reused by later showTabs and initTabs calls; it is centered over the bar
     * like the title it replaces.
     */
    private CustomTabLayout ensureTabLayout() {
        if (tabLayout == null) {
            tabLayout = new CustomTabLayout(barView.getContext());
            barView.addView(tabLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
        tabLayout.setVisibility(View.VISIBLE);
        titleLayout.setVisibility(View.GONE);
        return tabLayout;
    }

    /**
     * Drops the tab view and its manager together; the title comes back only through the apply
     * that follows in setParams.
     */
    private void removeTabs() {
        if (tabLayout != null) {
            barView.removeView(tabLayout);
            tabLayout = null;
            tabLayoutManager = null;
        }
    }

    private void apply() {
        Context context = barView.getContext();
        // left
        boolean hasLeftText = !TextUtils.isEmpty(params.leftText);
        // The left slot shows when there is a back button or a text. A leftIcon alone, with
        // showBack false and no text, stays hidden because its parent is GONE.
        boolean leftVisible = params.showBack || hasLeftText;
        leftLayout.setVisibility(leftVisible ? View.VISIBLE : View.GONE);
        // The back arrow is the default icon only when there is no left text; for example,
        // showBack true with leftText "Cancel" shows just the text, while a leftIcon shows in any
        // visible left slot.
        if (params.leftIcon != 0 || (params.showBack && !hasLeftText)) {
            int iconRes = params.leftIcon != 0 ? params.leftIcon : R.drawable.vector_action_back;
            leftIconView.setImageDrawable(tint(context, iconRes));
            leftIconView.setVisibility(View.VISIBLE);
        } else {
            leftIconView.setVisibility(View.GONE);
        }
        leftTextView.setText(params.leftText);
        leftTextView.setVisibility(hasLeftText ? View.VISIBLE : View.GONE);
        // Without a listener, a click does the activity's back press; a null activity makes the
        // click do nothing.
        leftLayout.setOnClickListener(params.leftClickListener != null ? params.leftClickListener : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });

        // Set on every apply, so new params without a secondary text hide the one shown before.
        secondaryTextView.setText(params.secondaryText);
        secondaryTextView.setVisibility(TextUtils.isEmpty(params.secondaryText) ? View.GONE : View.VISIBLE);
        secondaryTextView.setOnClickListener(params.secondaryClickListener);

        // title
        titleLayout.setVisibility(tabLayout == null ? View.VISIBLE : View.GONE);
        // Set even while tabs are shown, so the title is ready when the tabs are removed.
        titleView.setText(params.title);
        if (params.titleIcon != 0) {
            titleIconView.setImageDrawable(tint(context, params.titleIcon));
            titleIconView.setVisibility(View.VISIBLE);
        } else {
            titleIconView.setVisibility(View.GONE);
        }
        // Setting a non-null click listener makes a view clickable in Android, so the clickable
        // flag below must be set after it.
        if (params.titleClickListener != null) {
            titleLayout.setOnClickListener(params.titleClickListener);
        } else {
            titleLayout.setOnClickListener(null);
        }
        // The title reacts to taps only when it has a listener and titleClickable is true.
        titleLayout.setClickable(params.titleClickListener != null && params.titleClickable);

        // right
        rightLayout.setVisibility(View.VISIBLE);
        // An empty or null right text hides the text button but keeps the icon actions.
        rightTextView.setText(params.rightText);
        rightTextView.setVisibility(TextUtils.isEmpty(params.rightText) ? View.GONE : View.VISIBLE);
        // With no actions the container is only hidden; its old icons are not replaced and
        // findActionIcon can still find them.
        if (params.actions.isEmpty()) {
            actionButtons.setVisibility(View.GONE);
        } else {
            actionButtons.setVisibility(View.VISIBLE);
            // The actions are passed in the order they were added to the builder.
            actionButtons.setActions(params.actions.toArray(new ActionIconBeen[0]));
        }
        // Set even when null, so a listener from earlier params does not remain.
        actionButtons.setOnActionIconClickListener(params.actionClickListener);
        // Runs last, after the right text is set, so alpha and click target match the new params.
        applyRightState();
    }

    private void applyRightState() {
        // Alpha is 0.4 when the button is disabled or dimmed, otherwise 1.
        boolean faded = !rightEnabled || params.rightDimmed;
        rightTextView.setAlpha(faded ? DISABLED_ALPHA_PERCENT / 100f : 1f);
        // Enabled uses rightClickListener, disabled uses rightDisabledClickListener; for example,
        // a disabled button with no disabled listener gets a null listener and ignores taps.
        final View.OnClickListener listener = rightEnabled ? params.rightClickListener : params.rightDisabledClickListener;
        rightTextView.setOnClickListener(listener);
        // Setting a null listener does not make a view unclickable, so clickable is set by hand
        // here.
        rightTextView.setClickable(listener != null);
    }

    private Drawable tint(Context context, @DrawableRes int res) {
        Drawable drawable = ContextCompat.getDrawable(context, res);
        if (drawable != null && config.iconColor != 0) {
            // mutate makes the tint affect only this drawable, not other views that use the same
            // resource; with iconColor 0 the drawable stays untinted.
            drawable = DrawableCompat.wrap(drawable.mutate());
            DrawableCompat.setTintList(drawable, ColorStateList.valueOf(ContextCompat.getColor(context, config.iconColor)));
        }
        return drawable;
    }

    /**
     * Colors of a bar (color resources; 0 keeps the default).
     */
    public static class Config {
        /**
         * Each color is a resource id, and 0 means it is not set.
         */
        @ColorRes
        int backgroundColor;
        @ColorRes
        int textColor;
        @ColorRes
        int iconColor;

        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            /**
             * The builder fills one Config object and build returns that object, so changes after
             * build still reach it.
             */
            private final Config config = new Config();

            public Builder backgroundColor(@ColorRes int colorRes) {
                config.backgroundColor = colorRes;
                return this;
            }

            public Builder textColor(@ColorRes int colorRes) {
                config.textColor = colorRes;
                return this;
            }

            public Builder iconColor(@ColorRes int colorRes) {
                config.iconColor = colorRes;
                return this;
            }

            public Config build() {
                return config;
            }
        }
    }

    /**
     * What an action bar shows. Built with Params.builder()...build().
     */
    public static class Params {
        /**
         * Package-private, so the manager's setters can write these fields directly after the
         * Params were built.
         */
        CharSequence title;
        @DrawableRes
        int titleIcon;
        View.OnClickListener titleClickListener;
        /**
         * Only matters together with titleClickListener; without a listener the title is never
         * clickable.
         */
        boolean titleClickable = true;
        /**
         * Defaults to true, so a bar built with no setters shows the back arrow.
         */
        boolean showBack = true;
        CharSequence leftText;
        @DrawableRes
        int leftIcon;
        View.OnClickListener leftClickListener;
        CharSequence secondaryText;
        View.OnClickListener secondaryClickListener;
        CharSequence rightText;
        View.OnClickListener rightClickListener;
        View.OnClickListener rightDisabledClickListener;
        boolean rightEnabled = true;
        boolean rightDimmed = false;
        /**
         * Filled by addAction and read by apply; its order is the order the icons are given to the
         * container.
         */
        final List<ActionIconBeen> actions = new ArrayList<>();
        OnActionIconClickListener actionClickListener;

        public static Builder builder() {
            return new Builder();
        }

        public CharSequence getTitle() {
            return title;
        }

        public static class Builder {
            /**
             * One Params per builder: build returns this same object, not a copy, so calling build
             * twice returns the same Params.
             */
            private final Params params = new Params();

            public Builder title(CharSequence title) {
                params.title = title;
                return this;
            }

            /**
             * Icon after the title (such as a dropdown arrow).
             */
            public Builder titleIcon(@DrawableRes int iconRes) {
                params.titleIcon = iconRes;
                return this;
            }

            public Builder titleClickListener(View.OnClickListener listener) {
                params.titleClickListener = listener;
                return this;
            }

            public Builder titleClickable(boolean clickable) {
                params.titleClickable = clickable;
                return this;
            }

            /**
             * Whether the left slot shows the back icon (default true); a left text shows in any
             * case.
             */
            public Builder showBack(boolean show) {
                params.showBack = show;
                return this;
            }

            public Builder leftText(CharSequence text) {
                params.leftText = text;
                return this;
            }

            /**
             * Icon of the left slot in place of the back arrow.
             */
            public Builder leftIcon(@DrawableRes int iconRes) {
                params.leftIcon = iconRes;
                return this;
            }

            /**
             * Click of the left slot; by default the activity's back press.
             */
            public Builder leftClickListener(View.OnClickListener listener) {
                params.leftClickListener = listener;
                return this;
            }

            /**
             * A second text button right of the left slot (such as "close" beside "back");
             * null or empty hides it.
             */
            public Builder secondaryText(CharSequence text) {
                params.secondaryText = text;
                return this;
            }

            public Builder secondaryClickListener(View.OnClickListener listener) {
                params.secondaryClickListener = listener;
                return this;
            }

            public Builder rightText(CharSequence text) {
                params.rightText = text;
                return this;
            }

            public Builder rightClickListener(View.OnClickListener listener) {
                params.rightClickListener = listener;
                return this;
            }

            public Builder rightEnabled(boolean enabled) {
                params.rightEnabled = enabled;
                return this;
            }

            /**
             * Faded right text that stays clickable.
             */
            public Builder rightDimmed(boolean dimmed) {
                params.rightDimmed = dimmed;
                return this;
            }

            /**
             * Click of the right text while it is disabled.
             */
            public Builder rightDisabledClickListener(View.OnClickListener listener) {
                params.rightDisabledClickListener = listener;
                return this;
            }

            /**
             * Adds an icon action on the right; more than three go into an overflow menu.
             */
            public Builder addAction(ActionIconBeen action) {
                params.actions.add(action);
                return this;
            }

            public Builder actionIconClickListener(OnActionIconClickListener listener) {
                params.actionClickListener = listener;
                return this;
            }

            public Params build() {
                return params;
            }
        }
    }
}
