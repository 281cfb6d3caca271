/*
 * Shows dropdown panels below the title bar and go-to-page dialogs, with at most one tracked
 * dialog at a time. A single lazily created instance holds the current OptionDialog and a canClick
 * flag shared by both menu lists. Each public show method first checks the activity, then either
 * builds a ListView and passes it to showView, or passes a ready dialog to showDialog. Both paths
 * install a listener whose onDismissed() calls reset, which clears the dialog and re-enables
 * clicks. Callers can also close the current dialog through dismissDropdown.
 */
package com.cybezo.file.space.anim;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.cybezo.base.actionbar.actions.ActionIconBeen;
import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.framework.BaseActivity;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.file.R;
import com.cybezo.file.folderlist.foldergoto.GoToPageOptionDialog;
import com.cybezo.file.folderlist.foldergoto.GoToPageSelectOptionDialog;
import com.cybezo.widget.optiondialog.OptionDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DropdownMenuMaker {
    private OptionDialog dialog;

    /**
     * Shared by every caller, so the dialog and canClick state are common to all screens that use
     * this class.
     */
    private static DropdownMenuMaker instance;

    private DropdownMenuMaker() {
    }

    public static DropdownMenuMaker getInstance() {
        if (instance == null)
            instance = new DropdownMenuMaker();
        return instance;
    }

    /**
     * Set to false by the first item tap in either menu list. It blocks further taps until reset
     * or dismissDropdown sets it back to true, so a quick double tap fires the callback only once.
     */
    protected boolean canClick = true;

    /**
     * canClick is reset even when no dialog is shown. The return value is true only if a shown
     * dialog got dismissed.
     */
    public boolean dismissDropdown() {
        canClick = true;
        if (dialog != null && dialog.isShown()) {
            dialog.dismissDialog();
            return true;
        }
        return false;
    }

    /**
     * Runs from the listener's onDismissed() callback in both showView and showDialog. It drops the
     * reference and re-enables clicks.
     */
    final void reset() {
        if (dialog != null && dialog.isShown())
            dialog.dismissDialog();
        dialog = null;
        canClick = true;

    }

    /**
     * A still-shown earlier dialog is dismissed before the field is replaced, so only one dialog is
     * tracked.
     */
    private void showView(final BaseActivity activity, View v, String tag) {
        if (dialog != null && dialog.isShown()) {
            dialog.dismissDialog();
        }
        dialog = new OptionDialog(activity);
        // Only onDismissed() matters here. It resets the shared state so the next menu can be clicked.
        dialog.setOnDialogStateChangeListener(new OptionDialog.OnDialogStateChangeListener() {
            @Override
            public void onDismissed() {
               reset();
            }

            @Override
            public void onShown() {
            }

            @Override
            public void onHidden() {
            }
        });
        dialog.setContentView(v);
        // The top margin equals the title action bar height, so the panel slides down from just
        // below the bar. A touch outside the panel cancels it, and the screen behind is dimmed.
        dialog.setCancelableOnTouchOutside(true).setAnimations(R.anim.slide_top_in, R.anim.slide_top_out).setGravity(Gravity.TOP).
                setMargins(0, activity.getResources().getDimensionPixelOffset(R.dimen.Title_Action_Bar_Height), 0, 0).
                setDimBehind(true, OptionDialog.DEFAULT_DIM_COLOR).show(activity, tag);
    }

    private void showDialog(BaseActivity activity, OptionDialog dialog, String tag, final OptionDialog.OnDialogStateChangeListener listener) {
        if (this.dialog != null && this.dialog.isShown()) {
            this.dialog.dismissDialog();
        }
        this.dialog = dialog;
        // The wrapper always runs reset before the caller's onDismissed(). A null caller listener is
        // allowed.
        this.dialog.setOnDialogStateChangeListener(new OptionDialog.OnDialogStateChangeListener() {
            @Override
            public void onShown() {
                if (listener != null)
                    listener.onShown();
            }

            @Override
            public void onDismissed() {
                reset();
                if (listener != null)
                    listener.onDismissed();
            }

            @Override
            public void onHidden() {
                if (listener != null)
                    listener.onHidden();
            }
        });
        this.dialog.show(activity, tag);
    }

    /**
     * For a null or finishing activity, nothing is shown, any shown dialog is dismissed, and false is
     * returned.
     */
    private boolean checkActivity(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            if (dialog != null && dialog.isShown())
                dialog.dismissDialog();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Both go-to-page variants use the tag "goto_page". They differ only in the dialog class and
     * the final constructor flag (false here, true in the select variant).
     */
    public void showGoToPage(BaseActivity activity, final FragmentManager fragmentManager, final int totalCount, final ArrayList<Serializable> list, OptionDialog.OnDialogStateChangeListener listener) {
        if (!checkActivity(activity))
            return;
        showDialog(activity, new GoToPageOptionDialog(activity, fragmentManager, totalCount, list, false), "goto_page", listener);
    }

    public void showGoToPageSelect(BaseActivity activity, final FragmentManager fragmentManager, final int totalCount, final ArrayList<Serializable> list, OptionDialog.OnDialogStateChangeListener listener) {
        if (!checkActivity(activity))
            return;
        showDialog(activity, new GoToPageSelectOptionDialog(activity, fragmentManager, totalCount, list, true), "goto_page", listener);
    }

    public void showFolderTree(BaseActivity activity, final List<MenuItemBean> resIds, final OnMenuItemClickedListener listener) {
        if (!checkActivity(activity))
            return;
        ViewGroup v = createMenuListView(activity, resIds, listener);
        showView(activity, v, "folder_tree");
    }

    /**
     * Each MenuItemBean becomes a map whose "icon" and "text" keys SimpleAdapter binds to
     * R.id.icon and R.id.settingtext in the row layout.
     */
    private ViewGroup createMenuListView(final BaseActivity activity, final List<MenuItemBean> resIds, final OnMenuItemClickedListener listener) {
        ListView listView = new ListView(activity);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (canClick) {
                    canClick = false;
                    // The folder tree passes an empty string as the id, so listeners can only use
                    // the position to tell the rows apart.
                    listener.onMenuItemClicked(view, position, "");
                }
            }
        });

        listView.setBackgroundResource(R.color.white);
        listView.setDivider(ContextCompat.getDrawable(activity, R.color.divider_color));
        // The 0.5 dp divider height is converted to pixels for the current screen density.
        listView.setDividerHeight(SystemHelper.dpToPx(activity, (float) 0.5));
        List<Map<String, Object>> list = new ArrayList<>();
        for (MenuItemBean id : resIds) {
            Map<String, Object> map = new HashMap<>();
            map.put("icon", id.ImageResNormal);
            map.put("text", id.text);
            list.add(map);
        }
        SimpleAdapter adapter = new SimpleAdapter(activity, list, R.layout.profileitem_dir,
                new String[]{"icon", "text"},
                new int[]{R.id.icon, R.id.settingtext});
        listView.setAdapter(adapter);
        return listView;
    }

    /**
     * Rows come from the ActionIconBeen array in order, so a tapped position indexes straight back
     * into beens.
     */
    public void showSearchMenu(BaseActivity activity, final ActionIconBeen[] beens, final OnMenuItemClickedListener listener) {
        if (!checkActivity(activity))
            return;
        ListView listView = new ListView(activity);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (canClick) {
                    canClick = false;
                    // The tapped entry's title is passed as the id.
                    listener.onMenuItemClicked(view, position, beens[position].title);
                }
            }
        });
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < beens.length; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("image", beens[i].iconRes);
            map.put("text", beens[i].title);
            list.add(map);
        }
        listView.setBackgroundResource(R.color.white);
        listView.setDivider(ContextCompat.getDrawable(activity, R.color.divider_color));
        listView.setDividerHeight(SystemHelper.dpToPx(activity, (float) 0.5));
        SimpleAdapter adapter = new SimpleAdapter(activity, list, R.layout.file_search_item,
                new String[]{"image", "text"},
                new int[]{R.id.image, R.id.settingtext});
        listView.setAdapter(adapter);
        // MATCH_PARENT width with WRAP_CONTENT height keeps the panel only as tall as its rows.
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        showView(activity, listView, "file_search_spinner");
    }

    /**
     * The id is the item title in the search menu and an empty string in the folder tree.
     */
    public interface OnMenuItemClickedListener {
        void onMenuItemClicked(View view, int position, String id);
    }


}
