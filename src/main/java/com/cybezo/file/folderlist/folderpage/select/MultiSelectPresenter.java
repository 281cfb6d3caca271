/*
 * Keeps a multi-selection over the adapter items of type T and drives the selection toolbar and
 * the bottom action menu. attachAdapter registers a data observer; on each data change
 * syncSelected copies the adapter's T items into allItems and drops or replaces selected entries
 * to match. Each selection change tells the registered views and rebuilds the menu from menuView,
 * splitting it between a bottom dialog of four items and an overflow sliding menu. Entering select
 * mode clears the selection and shows the menu, leaving it clears the selection and dismisses both
 * dialogs, and both then redraw the adapter with refreshingAdapter set so the observer ignores
 * that redraw.
 */
package com.cybezo.file.folderlist.folderpage.select;

import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.dialog.bottomsliding.BottomSlidingNewDialog;
import com.cybezo.base.dialog.bottomsliding.SlidingMenuFactory;
import com.cybezo.base.dialog.bottomsliding.listener.MenuItemClickListener;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.file.R;
import com.cybezo.widget.optiondialog.OptionDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class MultiSelectPresenter<T> extends BaseEventPresenter {
    /**
     * The overflow dialog is shown under this tag so setSelectMode(false) can find and dismiss it
     * through the activity's option dialog manager.
     */
    private final static String MORE_MENU_TAG = "multi_select_more";
    /**
     * Built items at indexes 0 to 3 go to the bottom dialog and the rest to the overflow menu; six
     * built items give four visible and two overflow.
     */
    private static final int VISIBLE_MENU_COUNT = 4;
    private final List<IMultiSelectView<T>> views = new ArrayList<>();
    /**
     * Kept in selection order; getSelected hands out this live list, not a copy.
     */
    private final ArrayList<T> selectedItems = new ArrayList<>();
    IMultiSelectMenuView<T> menuView;
    private ListDelegationAdapter adapter;
    private boolean selectMode = false;
    /**
     * True only while refreshAdapter runs notifyDataSetChanged, so the observer skips the
     * presenter's own redraws.
     */
    boolean refreshingAdapter = false;
    /**
     * Snapshot of the adapter's T items taken by syncSelected; selectAll and isAllSelected read
     * this, not the adapter.
     */
    private final List<T> allItems = new ArrayList<>();
    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            if (refreshingAdapter) {
                return;
            }
            List<T> allItems = getAdapterItems();
            // An emptied list also goes through clearSelection so views and menu hear of it; a
            // non-empty list is synced without notifying anyone.
            if (allItems.isEmpty()) {
                syncSelected(allItems);
                clearSelection();
            } else {
                syncSelected(allItems);
            }
        }
    };
    private Class<T> itemClass;
    //底部弹出的弹框
    private MultiSelectMenuDialog menuDialog;
    final List<MenuItemBean> menuItems = new ArrayList<>();
    final List<MenuItemBean> moreMenuItems = new ArrayList<>();
    int normalTextColor;
    int disabledTextColor;

    public MultiSelectPresenter(@NonNull BasePageInterface bpi, Class<T> itemClass) {
        super(bpi);
        this.itemClass = itemClass;
        normalTextColor = ContextCompat.getColor(bpi.getContext(), R.color.multi_menu_text_normal);
        disabledTextColor = ContextCompat.getColor(bpi.getContext(), R.color.multi_menu_text_disable);
    }

    public void addView(IMultiSelectView<T> view) {
        if (!views.contains(view)) {
            views.add(view);
        }
    }

    public void removeView(IMultiSelectView<T> view) {
        views.remove(view);
    }

    /**
     * allItems is replaced by the given list, then each selected entry is looked up in it by
     * equals: found entries are swapped for the list's instance, missing ones are removed.
     */
    private void syncSelected(List<T> allItems) {
        this.allItems.clear();
        if (allItems != null) {
            this.allItems.addAll(allItems);
            //如果不在当前列表中，删除选中
            ListIterator<T> iterator = selectedItems.listIterator();
            while (iterator.hasNext()) {
                T selectedItem = iterator.next();
                // For example, if the reloaded list holds a new object equal to a selected one,
                // the selection now holds the new object.
                int index = allItems.indexOf(selectedItem);
                if (index >= 0) {
                    //T可能是不同的引用，这里要强制替换使用列表中的
                    iterator.set(allItems.get(index));
                } else {
                    iterator.remove();
                }
            }
        }
    }

    public void attachAdapter(@NonNull ListDelegationAdapter adapter) {
        this.adapter = adapter;
        // Syncing right after registering picks up items already in the adapter, since registering
        // alone triggers no callback.
        this.adapter.registerAdapterDataObserver(dataObserver);
        syncSelected(getAdapterItems());
    }

    public void detachAdapter(@NonNull ListDelegationAdapter adapter) {
        // Clearing the field first makes getAdapterItems return empty, so the sync empties
        // allItems and drops every selection without notifying the views.
        this.adapter = null;
        adapter.unregisterAdapterDataObserver(dataObserver);
        syncSelected(getAdapterItems());
    }

    final List<T> getAdapterItems() {
        List<T> adapterItems = new ArrayList<>();
        if (adapter != null) {
            for (Object adapterItem : adapter.getItems()) {
                // Rows of other types are skipped; isAssignableFrom also accepts subclasses of
                // itemClass, and this check is what backs the unchecked cast.
                if (itemClass.isAssignableFrom(adapterItem.getClass())) {
                    adapterItems.add((T) adapterItem);
                }
            }
        }

        return adapterItems;
    }

    /**
     * Adding an already selected item changes nothing, but every call still notifies views and
     * rebuilds the menu.
     */
    public void setSelected(T item, boolean selected) {
        if (selected) {
            if (!selectedItems.contains(item)) {
                selectedItems.add(item);
            }
        } else {
            selectedItems.remove(item);
        }
        notifySelectionChanged();
    }

    public void setSelectedList(@NonNull List<T> items, boolean selected) {
        // Removing first keeps re-selected items from being listed twice; with selected false the
        // call only removes.
        selectedItems.removeAll(items);
        if (selected) {
            selectedItems.addAll(items);
        }
        notifySelectionChanged();
    }

    /**
     * Flips item's selection; outside select mode it first enters select mode (a long press on a
     * row), so the item becomes the first one selected.
     */
    public void toggleSelect(T item) {
        if (!isSelectMode()) {
            setSelectMode(true);
        }
        setSelected(item, !isSelected(item));
    }

    public boolean isSelected(T item) {
        return selectedItems.contains(item);
    }

    public List<T> getSelected() {
        return selectedItems;
    }

    public void toggleSelectMode() {
        setSelectMode(!isSelectMode());
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * A repeated value returns early; any real change clears the selection without
     * notifySelectionChanged, and only entering rebuilds the menu.
     */
    public void setSelectMode(boolean selectMode) {
        if (this.selectMode == selectMode) {
            return;
        }
        this.selectMode = selectMode;
        selectedItems.clear();
        for (IMultiSelectView<T> view : views) {
            view.onSelectModeChanged(selectMode);
        }

        if (!selectMode) {
            if (menuDialog != null && menuDialog.isShown()) {
                menuDialog.dismissDialog();
            }
            //按标签查找更多菜单的弹框并关闭
            OptionDialog optionDialog = getPage().getBaseActivity().getOptionDialogManager().findDialog(MORE_MENU_TAG);
            if (optionDialog != null) {
                optionDialog.dismissDialog();
            }
        } else {
            refreshMenu();
        }

        refreshAdapter();
    }

    private List<T> getAllItems() {
        return allItems;
    }

    /**
     * True only for a non-empty list whose size equals the selection and which contains every
     * selected item; with 3 items all selected it is true, with no items listed it is false.
     */
    final boolean isAllSelected() {
        List<T> items = getAllItems();
        return !items.isEmpty() && items.containsAll(selectedItems) && items.size() == selectedItems.size();
    }

    final void selectAll() {
        selectedItems.clear();
        selectedItems.addAll(getAllItems());
        notifySelectionChanged();
        refreshAdapter();
    }

    final void clearSelection() {
        selectedItems.clear();
        notifySelectionChanged();
        refreshAdapter();
    }

    private void notifySelectionChanged() {
        for (IMultiSelectView<T> view : views) {
            view.onSelectionChanged();
        }
        refreshMenu();
    }

    /**
     * The right label is fixed from isAllSelected at call time, so this must be called again to
     * relabel; the click handler rechecks when tapped.
     */
    public void configureActions(ActionLayoutManager actionLayout, boolean isEnable) {
        if (actionLayout == null) {
            return;
        }
        ActionLayoutManager.Params actionParams = ActionLayoutManager.Params.builder()
                .title(getStringRes(R.string.select_items))
                .rightText(getStringRes(isAllSelected() ? R.string.cancel_select_all : R.string.select_all_1))
                .rightEnabled(isEnable)
                .rightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean allSelected = isAllSelected();
                        if (allSelected) {
                            clearSelection();
                        } else {
                            selectAll();
                        }
                    }
                })
                .leftText(getStringRes(R.string.cancel))
                .leftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearSelection();
                        getPage().getBaseActivity().onBackPressed();
                    }
                })
                .build();
        actionLayout.setParams(actionParams);
    }

    /**
     * Returns true when it consumed the back press by leaving select mode, false so the caller can
     * handle it otherwise.
     */
    public boolean handleBackPressed() {
        if (isSelectMode()) {
            toggleSelectMode();
            return true;
        }
        return false;
    }

    public void setMenuView(IMultiSelectMenuView<T> menuView) {
        this.menuView = menuView;
    }

    /**
     * 根据选择的条目，构建对应的操作选项
     */
    private void refreshMenu() {
        // Without a menu view no menu is built or shown.
        if (menuView != null) {
            List<T> selected = getSelected();
            setMenuItems(menuView.buildMenuItems(selected));
            // Created once and reused; it is given the menuItems list itself, which setMenuItems
            // refills in place, so the click handler sees each rebuild.
            if (menuDialog == null) {
                menuDialog = new MultiSelectMenuDialog(getContext(), menuItems);
                menuDialog.setMenuItemClickListener(new MenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(MenuItemBean item, View view, int index) {
                        // Indexes below the visible item count run the item's action unless it is
                        // disabled; any other index is taken as the more entry.
                        if (index < menuItems.size()) {
                            if (!item.enable) {
                                return;
                            }

                            menuView.updateMenu(item, getSelected());
                            return;
                        }

                        showMoreMenu();
                    }
                });
            }

            if (!menuDialog.isShown()) {
                menuDialog.show(getPage().getBaseActivity(), "multi_select_dialog");
            }

            for (int i = 0; i < menuItems.size(); i++) {
                MenuItemBean menuItem = menuItems.get(i);
                // With nothing selected every visible item is grayed whatever its own enable flag
                // says.
                menuDialog.updateItem(i, !getSelected().isEmpty() && menuItem.enable, menuItem.text);
            }
        }
    }

    /**
     * Builds a fresh sliding dialog on each call with a cancel entry and the overflow items;
     * clicks go to menuView with the current selection and no enable check.
     */
    final void showMoreMenu() {
        SlidingMenuFactory slidingMenuFactory = new SlidingMenuFactory(getContext());
        BottomSlidingNewDialog dialog = slidingMenuFactory.create(null, null,
                new MenuItemBean(MenuItemBean.MenuType.cancel).setGravity(Gravity.CENTER).setText(getStringRes(R.string.cancel)),
                moreMenuItems.toArray(new MenuItemBean[0]));
        dialog.setOnMenuItemClickListener(new MenuItemClickListener() {

            @Override
            public void onMenuItemClick(MenuItemBean menuItem, View view, int index) {
                menuView.updateMenu(menuItem, getSelected());
            }
        });
        dialog.show(getPage().getBaseActivity(), MORE_MENU_TAG);
    }

    /**
     * Suppresses only observer callbacks made during notifyDataSetChanged itself.
     */
    private void refreshAdapter() {
        if (adapter != null) {
            refreshingAdapter = true;
            adapter.notifyDataSetChanged();
            refreshingAdapter = false;
        }
    }

    private void setMenuItems(MenuItemBean[] menuItemArray) {
        menuItems.clear();
        moreMenuItems.clear();
        for (int i = 0; i < menuItemArray.length; i++) {
            MenuItemBean menuItemBean = menuItemArray[i];
            if (i < VISIBLE_MENU_COUNT) {
                menuItems.add(menuItemBean);
            } else {
                // Overflow items are centered to match the cancel entry.
                menuItemBean.setGravity(Gravity.CENTER);
                moreMenuItems.add(menuItemBean);
            }
        }
    }
}
