package com.cybezo.base.item;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import java.util.HashMap;
import java.util.Map;

import com.cybezo.base.R;
import com.cybezo.difflist.ListDividerItemDecoration;

/**
 * Base of the list row holders: it knows the parts most rows have — the check box
 * (R.id.radioSelected), the more button (R.id.item_more) and the content area (R.id.content, or
 * the whole row) — and the divider drawn under the row. A part the layout lacks is null and its
 * setters do nothing. Subclasses bind their item and return it from getBindData.
 */
public abstract class BaseItemHolder extends RecyclerView.ViewHolder implements ListDividerItemDecoration.DividerOperateInterface {
    static final float DISABLED_ALPHA = 0.4f;

    /**
     * The part of the row that takes the row's clicks.
     */
    protected final View contentView;
    protected final CompoundButton checkView;
    protected final View moreView;
    private Drawable dividerDrawable;
    private boolean dividerVisible = true;
    private boolean selectionEnabled = true;
    private boolean itemEnabled = true;
    private final Map<View, boolean[]> clickStates = new HashMap<>();

    public BaseItemHolder(View itemView) {
        super(itemView);
        View content = itemView.findViewById(R.id.content);
        contentView = content != null ? content : itemView;
        View check = itemView.findViewById(R.id.radioSelected);
        checkView = check instanceof CompoundButton ? (CompoundButton) check : null;
        moreView = itemView.findViewById(R.id.item_more);
    }

    /**
     * The data this holder shows, or null before the first bind.
     */
    public abstract Object getBindData();

    /**
     * Whether the row shows its permission state. Off, the row is shown enabled; subclasses that
     * know their item's permissions grey the row out when it cannot be opened.
     */
    public void setPermissionState(boolean isVisible) {
        if (!isVisible) {
            setItemEnabled(true);
        }
    }

    /**
     * A disabled row is greyed out and its check box cannot be used; it still takes clicks, so
     * the page can tell the user why it cannot be opened.
     */
    public void setItemEnabled(boolean enabled) {
        this.itemEnabled = enabled;
        itemView.setAlpha(enabled ? 1f : DISABLED_ALPHA);
        if (checkView != null) {
            checkView.setEnabled(enabled && selectionEnabled);
        }
    }

    /**
     * Marks the row as the chosen one (single choice lists): the row is drawn selected and its
     * check box checked.
     */
    public void setItemSelected(boolean selected) {
        itemView.setSelected(selected);
        if (checkView != null) {
            checkView.setChecked(selected);
        }
    }

    /**
     * Whether the row may be selected at all; a row that may not shows a disabled check box.
     */
    public void setSelectionEnabled(boolean enabled) {
        this.selectionEnabled = enabled;
        if (checkView != null) {
            checkView.setEnabled(enabled && itemEnabled);
        }
    }

    public void setCheckBoxVisible(boolean visible) {
        setViewsVisible(visible, checkView);
    }

    /**
     * Shows the check box in state checked; a tap on the box goes to listener (null: the box
     * does not take taps, the row's click decides).
     */
    public void setChecked(boolean checked, View.OnClickListener listener) {
        if (checkView == null) {
            return;
        }
        checkView.setVisibility(View.VISIBLE);
        checkView.setOnCheckedChangeListener(null);
        checkView.setChecked(checked);
        checkView.setOnClickListener(listener);
        checkView.setClickable(listener != null);
    }

    /**
     * In select mode the given views stop taking their own taps, so a tap anywhere on the row
     * toggles it; check boxes among them are shown in select mode and hidden outside it. Null
     * views are skipped.
     */
    protected void applySelectMode(boolean selectMode, View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view == null) {
                continue;
            }
            if (view instanceof CompoundButton) {
                view.setVisibility(selectMode ? View.VISIBLE : View.GONE);
                continue;
            }
            if (selectMode) {
                if (!clickStates.containsKey(view)) {
                    clickStates.put(view, new boolean[]{view.isClickable(), view.isLongClickable()});
                }
                view.setClickable(false);
                view.setLongClickable(false);
            } else {
                boolean[] state = clickStates.remove(view);
                if (state != null) {
                    view.setClickable(state[0]);
                    view.setLongClickable(state[1]);
                }
            }
        }
        if (moreView != null) {
            moreView.setVisibility(selectMode ? View.GONE : View.VISIBLE);
        }
    }

    public void setMoreVisible(boolean visible) {
        setViewsVisible(visible, moreView);
    }

    /**
     * A disabled more button is dimmed and does not take taps.
     */
    public void setMoreEnabled(boolean enabled) {
        setViewEnabled(enabled, moreView);
    }

    /**
     * Taps on the more button; null leaves the button without action.
     */
    public void setMoreClickListener(View.OnClickListener listener) {
        if (moreView != null) {
            moreView.setOnClickListener(listener);
            moreView.setClickable(listener != null);
        }
    }

    /**
     * The divider drawn under the row (see ListDividerItemDecoration); null for none.
     */
    public void setDividerDrawable(Drawable drawable) {
        this.dividerDrawable = drawable;
    }

    public void setDividerVisible(boolean visible) {
        this.dividerVisible = visible;
    }

    @Override
    public Drawable getDividerDrawable(int position) {
        return dividerVisible ? dividerDrawable : null;
    }

    /**
     * Enables or disables views and everything inside them; disabled views are dimmed. Null
     * views are skipped.
     */
    public static void setViewEnabled(boolean enabled, View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view == null) {
                continue;
            }
            setEnabledDeep(view, enabled);
            view.setAlpha(enabled ? 1f : DISABLED_ALPHA);
        }
    }

    /**
     * Shows (VISIBLE) or hides (GONE) views; null views are skipped.
     */
    public static void setViewsVisible(boolean visible, View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    private static void setEnabledDeep(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setEnabledDeep(group.getChildAt(i), enabled);
            }
        }
    }
}
