/*
 * Shows up to three action icons in a horizontal row and folds extra actions into a trailing
 * "more" icon that opens a popup list. setActions trims the given beans and hands them to
 * bindIcons, which fills the fixed pool of icon views made at construction and hides the rest. A
 * click goes to the action's own click listener when it has one, and otherwise to the shared
 * OnActionIconClickListener. The popupWindow field holds the open overflow popup, and
 * OverflowOnclick checks it so a second popup does not open while one is held.
 */
package com.cybezo.base.actionbar.actions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.SimpleAdapter;

import com.cybezo.base.R;
import com.cybezo.base.actionbar.listener.OnActionIconClickListener;
import com.cybezo.widget.view.QuickClickLimitListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionButtonContainers extends LinearLayout {

    /**
     * Fixed pool of icon views filled once in initIcons; bindIcons indexes into it by position, so
     * its size caps how many beans can be bound.
     */
    private ArrayList<ActionBarIcon> icons = new ArrayList<>();
    /**
     * Receives clicks for beans without their own click listener and for overflow entries; while
     * it is null such clicks do nothing.
     */
    protected OnActionIconClickListener listener;

    public ActionButtonContainers(Context context) {
        this(context, null);
    }

    public ActionButtonContainers(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ActionButtonContainers(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initIcons();
    }

    /**
     * Creates three hidden ActionBarIcon children once; later setActions calls only rebind, show
     * and hide these views and never add or remove any.
     */
    protected void initIcons() {
        Context context = getContext();
        setOrientation(HORIZONTAL);
        for (int i = 0; i < 3; i++) {
            ActionBarIcon icon = new ActionBarIcon(context);
            icon.setVisibility(View.GONE);
            icons.add(icon);
            addView(icon);
        }
    }

    /**
     * The default limit of three matches the number of views created in initIcons.
     */
    public void setActions(ActionIconBeen... icons) {
        setActions(3, icons);
    }


    /**
     * When there are more beans than maxActionSize, the first maxActionSize - 1 keep their own
     * slots and the rest move into an overflow list behind a "more" icon in the last slot. For
     * example, with maxActionSize 3 and five beans, beans 0 and 1 are shown, beans 2 to 4 go to
     * the overflow list, and slot 2 holds the more icon. A count at or under the limit is bound as
     * given.
     */
    public void setActions(int maxActionSize, ActionIconBeen... actionIconBeans) {
        if (actionIconBeans.length > maxActionSize) {
            ActionIconBeen[] tmpActions = new ActionIconBeen[maxActionSize];
            System.arraycopy(actionIconBeans, 0, tmpActions, 0, maxActionSize - 1);

            ArrayList<ActionIconBeen> overflowActionback = new ArrayList<>();
            overflowActionback.addAll(Arrays.asList(actionIconBeans).subList(maxActionSize - 1, actionIconBeans.length));

            // The more bean carries its own OverflowOnclick, so bindIcons uses that listener
            // rather than a BeenActionsListener.
            final ActionIconBeen overflowAction = new ActionIconBeen(R.drawable.vector_action_more, getActionId(Action.more),
                    Action.more, getResources().getString(R.string.more),
                    new OverflowOnclick(overflowActionback));
            tmpActions[maxActionSize - 1] = overflowAction;

            bindIcons(tmpActions);
        } else {
            this.bindIcons(actionIconBeans);
        }
    }

    public void setOnActionIconClickListener(OnActionIconClickListener listener) {
        this.listener = listener;
    }

    /**
     * Binds bean i to view i and makes it visible, using the bean's clickListener when it is set
     * and a new BeenActionsListener otherwise; views past the last bean are then hidden.
     */
    private void bindIcons(ActionIconBeen... icons) {
        for (int i = 0; i < icons.length; i++) {
            ActionBarIcon icon = this.icons.get(i);
            icon.setActionIconBeen(icons[i]);
            icon.setVisibility(View.VISIBLE);
            if (icons[i].clickListener != null)
                icon.setOnClickListener(icons[i].clickListener);
            else
                icon.setOnClickListener(new BeenActionsListener(icons[i]));
        }
        if (this.icons.size() > icons.length) {
            // The start index works out to icons.length; with three views and two beans it is 3 -
            // (3 - 2) = 2, so only the third view is hidden.
            for (int i = this.icons.size() - (this.icons.size() - icons.length); i < this.icons.size(); i++) {
                this.icons.get(i).setVisibility(View.GONE);
            }
        }

    }

    /**
     * Replaces the bean on each view whose current bean has an equal Action and rebinds its click
     * listener the same way bindIcons does. A bean whose action is null is ignored, and overflow
     * entries are not searched because they are not bound to views.
     */
    public void updateAction(ActionIconBeen been) {
        if (been.action == null)
            return;
        for (ActionBarIcon icon : icons) {
            if (icon.getActionIconBeen() != null) {
                if (been.action.equals(icon.getActionIconBeen().action)) {
                    icon.setActionIconBeen(been);
                    if (been.clickListener != null)
                        icon.setOnClickListener(been.clickListener);
                    else
                        icon.setOnClickListener(new BeenActionsListener(been));
                }
            }
        }
    }

    /**
     * Click handler for the more icon; it holds the beans that did not fit in the row.
     */
    class OverflowOnclick implements View.OnClickListener {
        private ArrayList<ActionIconBeen> actions;

        public OverflowOnclick(ArrayList<ActionIconBeen> actions) {
            this.actions = actions;
        }

        @Override
        public void onClick(View v) {
            // A non-null popupWindow means a popup is still held, so repeated taps do not stack
            // popups.
            if (popupWindow == null)
                showOverflowMenu(getContext(), v, actions);
        }
    }

    /**
     * Set in showOverflowMenu and cleared through hidePopupWindow when the popup is dismissed or
     * an entry is picked.
     */
    PopupWindow popupWindow;

    /**
     * Builds one map per action with the keys "text" and "icon", which the SimpleAdapter binds to
     * R.id.settingtext and R.id.icon in each row. The new window is stored in popupWindow, which
     * OverflowOnclick checks before opening another.
     */
    private void showOverflowMenu(final Context context, View targetView, final List<ActionIconBeen> menuActions) {
        List<Map<String, Object>> stringlist = new ArrayList<>();
        for (int i = 0; i < menuActions.size(); i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("text", menuActions.get(i).title);
            map.put("icon", menuActions.get(i).iconRes);
            stringlist.add(map);
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View sharelayout = inflater.inflate(R.layout.setting, null);
        ListView listview = (ListView) sharelayout
                .findViewById(R.id.settinglist);
        listview.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (listener != null) {
                    // The usual dismiss listener is swapped for an empty one here, and the
                    // reference is cleared directly by hidePopupWindow after dismiss.
                    popupWindow.setOnDismissListener(new OnDismissListener() {

                        @Override
                        public void onDismiss() {

                        }
                    });
                    // Entries are handled only when listener is set; otherwise a tap leaves the
                    // popup open.
                    listener.onActionIconClick(view, menuActions.get(position));
                    popupWindow.dismiss();
                    hidePopupWindow();
                }
            }
        });
        // Dismisses when a touch ends above or below the layout, that is with y outside 0 to
        // height; returning true consumes every touch on the layout.
        sharelayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = sharelayout.getHeight();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < 0 || y > height) {
                        popupWindow.dismiss();
                    }
                }
                return true;
            }
        });
        // Width comes from title_pop_width, height wraps the list, and the window is focusable.
        popupWindow = new PopupWindow(sharelayout, context.getResources().getDimensionPixelOffset(R.dimen.title_pop_width), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 窗口消失后释放引用，以便再次弹出
        popupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                hidePopupWindow();
            }
        });
        SimpleAdapter adapter = new SimpleAdapter(context, stringlist,
                R.layout.profileitem, new String[]{"icon", "text"},
                new int[]{R.id.icon, R.id.settingtext});

        listview.setAdapter(adapter);

        adapter.notifyDataSetChanged();

        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(targetView);

    }

    private void hidePopupWindow() {
        popupWindow = null;
    }


    /**
     * Does nothing when no popup is held or it is not showing; dismissing runs the dismiss
     * listener, which clears popupWindow.
     */
    public void dismissOverflowMenu() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Fallback handler for beans without their own listener; QuickClickLimitListener invokes
     * onLimitedClick in place of onClick.
     */
    private class BeenActionsListener extends QuickClickLimitListener {

        private ActionIconBeen been;

        public BeenActionsListener(ActionIconBeen been) {
            this.been = been;
        }

        @Override
        public void onLimitedClick(View v) {
            if (listener != null) {
                listener.onActionIconClick(v, been);
            }
        }
    }

    public static int getActionId(Action action) {
        return action.getId();
    }

}
