/*
 * Builds a bottom-anchored, draggable option dialog that shows an optional title, a grouped menu
 * list with an optional confirm row, and a separate cancel bar. The caller fills a
 * ViewHolderBinder and must attach it with setHolderBinder before the dialog creates its view,
 * because onCreateView reads it to bind the title, the list adapter, the confirm item and the
 * cancel bar. Taps on list rows and on the cancel bar all go through one ItemClickListener. It
 * routes each tap by menu type to the confirm, cancel or menu listener, then dismisses the dialog
 * unless the item asks to stay open.
 */
package com.cybezo.base.dialog.bottomsliding;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.base.R;
import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.dialog.bottomsliding.adapter.MenuGroupItemDelegate;
import com.cybezo.base.dialog.bottomsliding.adapter.MenuNormalItemDelegate;
import com.cybezo.base.dialog.bottomsliding.listener.MenuItemClickListener;
import com.cybezo.base.dialog.bottomsliding.listener.OnCancelClickedListener;
import com.cybezo.base.dialog.bottomsliding.listener.OnConfirmClickedListener;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.widget.optiondialog.OptionDialog;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 底部上滑窗口
 */
public class BottomSlidingNewDialog extends OptionDialog {
    /**
     * Holds all content and styling choices, and is read each time onCreateView runs.
     */
    ViewHolderBinder holderBinder;
    MenuItemClickListener menuItemClickListener;
    /**
     * The list delegates and the cancel bar share this listener, so every click goes through the
     * same routing and dismissal step.
     */
    ItemClickListener<MenuItemBean> itemClickListener = new ItemClickListener<MenuItemBean>() {
        @Override
        public void onItemClick(View itemView, MenuItemBean item, int position) {
            // The confirm and cancel rows go to their own listeners, every other row to the
            // menu listener.
            if (item.getMenuType() == MenuItemBean.MenuType.confirm) {
                confirmClickedListener.onConfirmClicked(itemView);
            } else if (item.getMenuType() == MenuItemBean.MenuType.cancel) {
                cancelClickedListener.onCancelClicked(itemView);
            } else if (menuItemClickListener != null)
                menuItemClickListener.onMenuItemClick(item, itemView, position);
            // The tapped item's keepDialog flag decides whether the dialog stays open; the
            // listener always runs before any dismissal.
            if (!item.keepDialog) dismissDialog();
        }
    };

    /**
     * Receives clicks on rows whose type is neither confirm nor cancel; it may be null, and then
     * such clicks only reach the dismissal check.
     */
    public void setOnMenuItemClickListener(MenuItemClickListener l) {
        this.menuItemClickListener = l;
    }

    public BottomSlidingNewDialog(Context context) {
        super(context);
    }

    /**
     * The default listeners do nothing; the setters replace them.
     */
    OnCancelClickedListener cancelClickedListener = new OnCancelClickedListener() {
        @Override
        public void onCancelClicked(View view) {
        }
    };
    OnConfirmClickedListener confirmClickedListener = new OnConfirmClickedListener() {
        @Override
        public void onConfirmClicked(View view) {
        }
    };

    /**
     * Replaces the no-op default that runs when the cancel item is tapped.
     */
    public void setOnCancelClickedListener(OnCancelClickedListener l) {
        this.cancelClickedListener = l;
    }

    /**
     * Replaces the no-op default that runs when the confirm item is tapped.
     */
    public void setOnConfirmClickedListener(OnConfirmClickedListener l) {
        this.confirmClickedListener = l;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // Window behaviour is set before inflating: a touch outside cancels, the window sits at
        // the bottom with no margins, and it can be dragged past its edge by the drag-over
        // dimension.
        setCancelableOnTouchOutside(true);
        setGravity(Gravity.BOTTOM);
        setMargins(0, 0, 0, 0);
        setDragEnabled(true);
        int offset = getResources().getDimensionPixelOffset(R.dimen.option_dialog_drag_over_distance);
        setDragOverDistance(offset);
        setAnimationStyle(true, animationStyle);
        View root = inflater.inflate(R.layout.window_bottom_slidin, container, false);
        RecyclerView list = (RecyclerView) root.findViewById(R.id.recyclerView);
        LinearLayout titleLayout = (LinearLayout) root.findViewById(R.id.layout_title);
        FrameLayout titleContainer = (FrameLayout) root.findViewById(R.id.titleContainer);
        // The title is shown only when the binder has a title item, and the divider under it
        // follows titleDividerVisible.
        holderBinder.bindTitle(titleContainer, titleLayout);
        titleLayout.findViewById(R.id.titleDivider).setVisibility(holderBinder.titleDividerVisible ? View.VISIBLE : View.GONE);

        holderBinder.setupRecyclerView(list);
        // The binder supplies the adapter's delegates and grouped rows; the confirm row is then
        // appended after them, so it becomes the last list row.
        final MenuItemAdapter adapter = new MenuItemAdapter();
        holderBinder.bindAdapter(adapter, itemClickListener);
        list.setAdapter(adapter);
        if (holderBinder.confirmItem != null) adapter.putItem(holderBinder.confirmItem);
        // The cancel bar overlaps the bottom of the list area, so while it is shown the list gets
        // a bottom margin of one menu row's height plus cancelPadding; e.g. a 48px row with 10px
        // padding gives a 58px margin.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) list.getLayoutParams();
        // If the inflated list has no params yet, new full-size ones are made so the margin can
        // still be set.
        if (params == null) params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        TextView cancel = (TextView) root.findViewById(R.id.cancel);
        FrameLayout cancelLayout = (FrameLayout) root.findViewById(R.id.cancelLayout);
        if (holderBinder.cancelItem != null) {
            cancelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The cancel bar is not a list row, so it passes position 0 to the shared
                    // listener; the item's cancel type routes the click to cancelClickedListener.
                    itemClickListener.onItemClick(view, holderBinder.cancelItem, 0);
                }
            });
            params.bottomMargin = (int) (getResources().getDimension(R.dimen.drop_menu_item_height) + holderBinder.cancelPadding);
            cancelLayout.setVisibility(View.VISIBLE);
            cancelLayout.findViewById(R.id.cancel_divider).setVisibility(holderBinder.cancelDividerVisible ? View.VISIBLE : View.GONE);
        } else {
            params.bottomMargin = 0;
            cancelLayout.setVisibility(View.GONE);
        }
        list.setLayoutParams(params);
        // A positive maxHeight caps the list: just before the first draw after layout, a list
        // taller than the cap is given the cap as a fixed height.
        if (holderBinder != null && holderBinder.maxHeight > 0) {
            list.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (list.getHeight() > holderBinder.maxHeight) {
                        ViewGroup.LayoutParams params = list.getLayoutParams();
                        if (params != null) {
                            params.height = holderBinder.maxHeight;
                            list.setLayoutParams(params);
                        }
                    }
                    // The listener removes itself so the cap is checked only once, and returning
                    // false skips this frame's draw so the list is drawn again at its new height.
                    list.getViewTreeObserver().removeOnPreDrawListener(this);
                    return false;
                }
            });
        }
        // bindCancel runs last, so its visibility choice (shown only for a cancel item with text)
        // overrides the one made above; it does not change the bottom margin already set on the
        // list.
        holderBinder.bindCancel(cancel, cancelLayout);
        return root;
    }

    /**
     * Returns this for chaining; it must be called before the dialog view is created.
     */
    public BottomSlidingNewDialog setHolderBinder(ViewHolderBinder holderBinder) {
        this.holderBinder = holderBinder;
        return this;
    }

    public ViewHolderBinder getHolderBinder() {
        return holderBinder;
    }


    /**
     * Collects the dialog's content (title, confirm and cancel items, menu groups) and binds it
     * into the views that onCreateView passes in. Subclasses can override the protected setup and
     * bind methods to change how the list, title or cancel bar are built.
     */
    public static class ViewHolderBinder {
        private Context context;
        public boolean titleDividerVisible = true;
        public boolean cancelDividerVisible = false;
        private MenuItemBean confirmItem;
        private MenuItemBean titleItem;
        MenuItemBean cancelItem;
        private int cancelPadding;
        private float dragOffset;
        int maxHeight = 0;
        /**
         * Maps each group key to its rows in insertion order, so the list shows groups in the
         * order they were added.
         */
        protected LinkedHashMap<MenuItemBean, List<MenuItemBean>> groups = new LinkedHashMap<>();

        public ViewHolderBinder(Context context) {
            this.context = context;
            // The default gap between the list and the cancel bar comes from a dimension resource;
            // setCancelPadding overrides it.
            this.cancelPadding = (int) context.getResources().getDimension(R.dimen.slide_menu_bottom_cancel_padding);
        }

        public ViewHolderBinder setCancelPadding(int paddingBottom) {
            this.cancelPadding = paddingBottom;
            return this;
        }

        public ViewHolderBinder setDragOffset(int dragOffset) {
            this.dragOffset = dragOffset;
            return this;
        }

        /**
         * Retypes the given item as cancel in place, which is how the click routing recognises it;
         * the item must not be null.
         */
        public ViewHolderBinder setCancelItem(MenuItemBean cancelItem) {
            cancelItem.setMenuType(MenuItemBean.MenuType.cancel);
            this.cancelItem = cancelItem;
            return this;
        }

        public ViewHolderBinder setTitleItem(MenuItemBean titleItem) {
            this.titleItem = titleItem;
            return this;
        }

        public ViewHolderBinder setTitleDividerVisible(boolean titleDividerVisible) {
            this.titleDividerVisible = titleDividerVisible;
            return this;
        }

        public ViewHolderBinder setCancelDividerVisible(boolean cancelDividerVisible) {
            this.cancelDividerVisible = cancelDividerVisible;
            return this;
        }

        /**
         * Retypes the given item as confirm in place, so a tap on it reaches
         * confirmClickedListener; the item must not be null.
         */
        public ViewHolderBinder setConfirmItem(MenuItemBean confirmItem) {
            confirmItem.setMenuType(MenuItemBean.MenuType.confirm);
            this.confirmItem = confirmItem;
            return this;
        }

        /**
         * Height cap in pixels for the list, where 0 or less means no cap; unlike the other
         * setters it does not return this.
         */
        public void setMaxHeight(int maxHeight) {
            this.maxHeight = maxHeight;
        }

        public ViewHolderBinder addItems(List<MenuItemBean> items) {
            return addGroup(null, items);
        }

        /**
         * A non-null header is retyped as group so the adapter shows it as a header row; a null
         * header becomes a new none-type key that the adapter does not display. Whether two
         * ungrouped calls share one group depends on how MenuItemBean compares keys.
         */
        public ViewHolderBinder addGroup(MenuItemBean groupItem, List<MenuItemBean> items) {
            if (groupItem == null) {
                groupItem = new MenuItemBean(MenuItemBean.MenuType.none);
            } else {
                groupItem.setMenuType(MenuItemBean.MenuType.group);
            }
            // an existing group gets the new items appended
            if (this.groups.containsKey(groupItem)) {
                // On a key match the new items are appended to the stored list in place, so that
                // earlier list must be modifiable; e.g. adding [C] to an existing [A, B] gives [A,
                // B, C].
                List<MenuItemBean> old = this.groups.get(groupItem);
                old.addAll(items);
                items = old;
            }
            this.groups.put(groupItem, items);
            return this;
        }

        public ViewHolderBinder clear() {
            this.groups.clear();
            return this;
        }

        protected void setupRecyclerView(RecyclerView list) {
            // A vertical linear list with a divider decoration between rows.
            list.setLayoutManager(new LinearLayoutManager(context));
            list.addItemDecoration(new ListDividerItemDecoration(context));
        }

        protected void bindTitle(FrameLayout titleContainer, ViewGroup titleLayout) {
            if (titleItem != null) {
                titleContainer.removeAllViews();
                // Inflating with the container as root attaches the title view and returns the
                // container itself, so the holder is bound against the container.
                View itemView = LayoutInflater.from(context).inflate(R.layout.menuitemlayout_title, titleContainer);
                new SlidingMenuItemHolder(itemView, context).bind(titleItem);
                titleLayout.setVisibility(View.VISIBLE);
            } else titleLayout.setVisibility(View.GONE);
        }

        protected void bindAdapter(MenuItemAdapter adapter, ItemClickListener<MenuItemBean> itemClickListener) {
            // Group headers and normal rows each get their own delegate, and both are wired to the
            // dialog's shared listener; setItemGroups then flattens the groups into the row list.
            MenuGroupItemDelegate groupItemDelegate = new MenuGroupItemDelegate(context);
            groupItemDelegate.setOnItemClickListener(itemClickListener);
            MenuNormalItemDelegate normalItemDelegate = new MenuNormalItemDelegate(context);
            normalItemDelegate.setOnItemClickListener(itemClickListener);
            adapter.addDelegate(groupItemDelegate);
            adapter.addDelegate(normalItemDelegate);
            adapter.setItemGroups(groups);
        }

        protected void bindCancel(TextView cancel, ViewGroup cancelLayout) {
            // The bar is shown only for a cancel item with non-empty text, and it uses that item's
            // colour and text.
            if (cancelItem != null && !TextUtils.isEmpty(cancelItem.text)) {
                cancel.setTextColor(cancelItem.getTextColor());
                cancel.setText(cancelItem.text);
                cancelLayout.setVisibility(View.VISIBLE);
            } else {
                cancelLayout.setVisibility(View.GONE);
            }
        }

    }


}
