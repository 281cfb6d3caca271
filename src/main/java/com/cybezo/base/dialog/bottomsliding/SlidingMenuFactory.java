package com.cybezo.base.dialog.bottomsliding;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cybezo.base.R;
import com.cybezo.base.common.CheckableMenuItemBean;
import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.dialog.bottomsliding.adapter.CheckableMenuItemDelegate;
import com.cybezo.base.dialog.bottomsliding.adapter.MenuGridItemDelegate;
import com.cybezo.base.dialog.bottomsliding.adapter.MenuGroupItemDelegate;
import com.cybezo.base.dialog.bottomsliding.adapter.MenuNormalItemDelegate;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.model.SpaceType;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.message.MessageType;
import com.cybezo.model.sort.BaseItemSort;
import com.cybezo.model.sort.Sort;
import com.cybezo.model.zip.ZipInnerItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds the app's bottom sheets (BottomSlidingNewDialog). The pages tell the chosen entry by its
 * text, so every entry carries the string the page compares with.
 */
public class SlidingMenuFactory {
    private final Context context;

    public SlidingMenuFactory(Context context) {
        this.context = context;
    }

    /**
     * A sheet of items with an optional title row (type title), confirm row and cancel row; null
     * leaves a row out.
     */
    public BottomSlidingNewDialog create(MenuItemBean titleItem, MenuItemBean confirmItem, MenuItemBean cancelItem, MenuItemBean... items) {
        BottomSlidingNewDialog.ViewHolderBinder binder = new BottomSlidingNewDialog.ViewHolderBinder(context);
        if (titleItem != null) {
            binder.setTitleItem(titleItem);
        }
        if (confirmItem != null) {
            binder.setConfirmItem(confirmItem);
        }
        if (cancelItem != null) {
            binder.setCancelItem(cancelItem);
        }
        binder.addItems(nonNull(items));
        return new BottomSlidingNewDialog(context).setHolderBinder(binder);
    }

    /**
     * A question with two answers: title, a confirm row and a cancel row. Their taps go to the
     * dialog's confirm and cancel listeners.
     */
    public BottomSlidingNewDialog createConfirmDialog(String title, String confirmText, String cancelText) {
        return create(titleItem(title), new MenuItemBean(MenuItemBean.MenuType.confirm).setGravity(Gravity.CENTER).setText(confirmText),
                cancelItem(cancelText));
    }

    /**
     * The operations on a file or folder: the item as header, items as rows, and a cancel row.
     * permissionMissing is PermissionsManager.isPermissionMissing(item).
     */
    public BottomSlidingNewDialog createOperateDialog(BaseItem item, List<MenuItemBean> items, boolean permissionMissing) {
        ItemHeaderBinder binder = new ItemHeaderBinder(context, item, permissionMissing);
        binder.addItems(new ArrayList<>(items));
        binder.setCancelItem(cancelItem(context.getString(R.string.cancel)));
        return new BottomSlidingNewDialog(context).setHolderBinder(binder);
    }

    /**
     * As createOperateDialog, with the operations laid out as a grid of icons.
     */
    public BottomSlidingNewDialog createOptionDialog(BaseItem item, List<MenuItemBean> items, boolean permissionMissing) {
        ItemHeaderBinder binder = new ItemHeaderBinder(context, item, permissionMissing) {
            @Override
            protected void setupRecyclerView(RecyclerView list) {
                list.setLayoutManager(new GridLayoutManager(context, GRID_COLUMNS));
                int padding = dp(12);
                list.setPadding(padding, padding, padding, dp(15));
            }

            @Override
            protected void bindAdapter(MenuItemAdapter adapter, ItemClickListener<MenuItemBean> itemClickListener) {
                MenuGroupItemDelegate groupDelegate = new MenuGroupItemDelegate(context);
                groupDelegate.setOnItemClickListener(itemClickListener);
                MenuGridItemDelegate gridDelegate = new MenuGridItemDelegate(context);
                gridDelegate.setOnItemClickListener(itemClickListener);
                adapter.addDelegate(groupDelegate);
                adapter.addDelegate(gridDelegate);
                adapter.setItemGroups(groups);
            }
        };
        binder.addItems(new ArrayList<>(items));
        binder.setCancelItem(cancelItem(context.getString(R.string.cancel)));
        binder.setCancelDividerVisible(true).setCancelPadding(0);
        return new BottomSlidingNewDialog(context).setHolderBinder(binder);
    }

    /**
     * The operations on an item in select mode: the item as header and the rows, without a
     * cancel row (a tap outside closes the sheet).
     */
    public BottomSlidingNewDialog createSelectDialog(BaseItem item, List<MenuItemBean> items, boolean permissionMissing) {
        ItemHeaderBinder binder = new ItemHeaderBinder(context, item, permissionMissing);
        binder.addItems(new ArrayList<>(items));
        return new BottomSlidingNewDialog(context).setHolderBinder(binder);
    }

    /**
     * The operations on an entry of a zip file: the entry as header, items as rows, and a cancel
     * row. Without an entry the zip file itself is the header.
     */
    public BottomSlidingNewDialog createMenuDialog(final FileItem zipFile, final ZipInnerItem entry, List<MenuItemBean> items) {
        BottomSlidingNewDialog.ViewHolderBinder binder = new BottomSlidingNewDialog.ViewHolderBinder(context) {
            @Override
            protected void bindTitle(FrameLayout titleContainer, ViewGroup titleLayout) {
                titleContainer.removeAllViews();
                View header = LayoutInflater.from(context).inflate(R.layout.menuitemlayout_item_title, titleContainer, false);
                titleContainer.addView(header);
                ItemMoreMenuTitleHolder holder = new ItemMoreMenuTitleHolder(header);
                if (entry != null) {
                    holder.bindZipItem(entry);
                } else {
                    holder.bind(zipFile, false);
                }
                titleLayout.setVisibility(View.VISIBLE);
            }
        };
        binder.addItems(new ArrayList<>(items));
        binder.setCancelItem(cancelItem(context.getString(R.string.cancel)));
        return new BottomSlidingNewDialog(context).setHolderBinder(binder);
    }

    /**
     * The "more" sheet of a file in a review.
     *
     * @param viewOriginFile  offer R.string.view_origin_file (the file the review was made from)
     * @param preview         offer R.string.preview
     * @param comment         offer R.string.comment
     * @param historyVersions offer R.string.history_version_committed (the versions committed to
     *                        the review)
     */
    public BottomSlidingNewDialog createMenuDialog(boolean viewOriginFile, boolean preview, boolean comment, boolean historyVersions) {
        List<MenuItemBean> items = new ArrayList<>();
        if (viewOriginFile) {
            items.add(centered(R.string.view_origin_file));
        }
        if (preview) {
            items.add(centered(R.string.preview));
        }
        if (comment) {
            items.add(centered(R.string.comment));
        }
        if (historyVersions) {
            items.add(centered(R.string.history_version_committed));
        }
        return create(null, null, cancelItem(context.getString(R.string.cancel)), items.toArray(new MenuItemBean[0]));
    }

    /**
     * The "more" sheet of an approval under review: close it (in red).
     */
    public BottomSlidingNewDialog createApprovalMenu() {
        MenuItemBean close = centered(R.string.close_behavior_review)
                .setTextColor(ContextCompat.getColor(context, R.color.multi_menu_text_normal_delete));
        return create(null, null, cancelItem(context.getString(R.string.cancel)), close);
    }

    /**
     * How to add collaborators to a folder: inside members (R.string.insidemember) or outside
     * members (R.string.outside_member).
     */
    public BottomSlidingNewDialog createAddCollaberDialog() {
        return create(null, null, cancelItem(context.getString(R.string.cancel)),
                centered(R.string.insidemember), centered(R.string.outside_member));
    }

    /**
     * The sort orders of a file list, the current one checked.
     *
     * @param withOpenSort offer "recently opened" too (lists that know when files were opened)
     * @param current      the sort in use; null checks none
     */
    public BottomSlidingNewDialog createSortDialog(boolean withOpenSort, BaseItemSort current) {
        List<MenuItemBean> items = new ArrayList<>();
        if (withOpenSort) {
            items.add(sortItem(R.string.file_sort_by_open_latest, Sort.Type.open, Sort.Order.desc, current));
        }
        items.add(sortItem(R.string.file_sort_by_time_desc, Sort.Type.time, Sort.Order.desc, current));
        items.add(sortItem(R.string.file_sort_by_time_asc, Sort.Type.time, Sort.Order.asc, current));
        items.add(sortItem(R.string.file_sort_by_name_asc, Sort.Type.name, Sort.Order.asc, current));
        items.add(sortItem(R.string.file_sort_by_name_desc, Sort.Type.name, Sort.Order.desc, current));
        items.add(sortItem(R.string.file_sort_by_size_asc, Sort.Type.size, Sort.Order.asc, current));
        items.add(sortItem(R.string.file_sort_by_size_desc, Sort.Type.size, Sort.Order.desc, current));
        return createCheckDialog(items);
    }

    /**
     * The kinds of messages the message list can be filtered by, the current one checked.
     */
    public BottomSlidingNewDialog createMessageFilterDialog(MessageType current) {
        List<MenuItemBean> items = new ArrayList<>();
        items.add(new CheckableMenuItemBean(context.getString(R.string.menu_all_message), current == null || current == MessageType.all));
        items.add(new CheckableMenuItemBean(context.getString(R.string.menu_comment_message), current == MessageType.comment));
        items.add(new CheckableMenuItemBean(context.getString(R.string.menu_share_message), current == MessageType.share_link));
        items.add(new CheckableMenuItemBean(context.getString(R.string.menu_review_message), current == MessageType.review));
        items.add(new CheckableMenuItemBean(context.getString(R.string.behavior_review_message), current == MessageType.behavior_review));
        items.add(new CheckableMenuItemBean(context.getString(R.string.menu_follow_message), current == MessageType.follow));
        items.add(new CheckableMenuItemBean(context.getString(R.string.menu_collab_message), current == MessageType.collab));
        items.add(new CheckableMenuItemBean(context.getString(R.string.menu_collection_message), current == MessageType.process_collection));
        return createCheckDialog(items);
    }

    private BottomSlidingNewDialog createCheckDialog(List<MenuItemBean> items) {
        BottomSlidingNewDialog.ViewHolderBinder binder = new BottomSlidingNewDialog.ViewHolderBinder(context) {
            @Override
            protected void bindAdapter(MenuItemAdapter adapter, ItemClickListener<MenuItemBean> itemClickListener) {
                CheckableMenuItemDelegate checkDelegate = new CheckableMenuItemDelegate(context);
                checkDelegate.setOnItemClickListener((ItemClickListener) itemClickListener);
                MenuNormalItemDelegate normalDelegate = new MenuNormalItemDelegate(context);
                normalDelegate.setOnItemClickListener(itemClickListener);
                adapter.addDelegate(checkDelegate);
                adapter.addDelegate(normalDelegate);
                adapter.setItemGroups(groups);
            }
        };
        binder.addItems(items);
        binder.setCancelItem(cancelItem(context.getString(R.string.cancel)));
        return new BottomSlidingNewDialog(context).setHolderBinder(binder);
    }

    private MenuItemBean sortItem(int textRes, Sort.Type type, Sort.Order order, BaseItemSort current) {
        boolean checked = current != null && current.type == type && current.order == order;
        return new CheckableMenuItemBean(context.getString(textRes), checked);
    }

    private MenuItemBean centered(int textRes) {
        return new MenuItemBean(context.getString(textRes)).setGravity(Gravity.CENTER);
    }

    private MenuItemBean titleItem(String title) {
        if (title == null || title.isEmpty()) {
            return null;
        }
        return new MenuItemBean(MenuItemBean.MenuType.title).setText(title).setGravity(Gravity.CENTER)
                .setTextColor(ContextCompat.getColor(context, R.color.apapter_item_subtitle));
    }

    private MenuItemBean cancelItem(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        return new MenuItemBean(MenuItemBean.MenuType.cancel).setGravity(Gravity.CENTER).setText(text);
    }

    private static List<MenuItemBean> nonNull(MenuItemBean[] items) {
        List<MenuItemBean> result = new ArrayList<>();
        if (items != null) {
            for (MenuItemBean item : Arrays.asList(items)) {
                if (item != null) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * A sheet whose title is a file or folder (R.layout.menuitemlayout_item_title): items reached
     * through a department get the department header, items reached through collaboration the
     * collaboration header with the path they come from, all others the plain header.
     */
    static class ItemHeaderBinder extends BottomSlidingNewDialog.ViewHolderBinder {
        static final int GRID_COLUMNS = 4;
        final Context context;
        final BaseItem item;
        final boolean permissionMissing;

        ItemHeaderBinder(Context context, BaseItem item, boolean permissionMissing) {
            super(context);
            this.context = context;
            this.item = item;
            this.permissionMissing = permissionMissing;
        }

        @Override
        protected void bindTitle(FrameLayout titleContainer, ViewGroup titleLayout) {
            if (item == null) {
                titleLayout.setVisibility(View.GONE);
                return;
            }
            titleContainer.removeAllViews();
            View header = LayoutInflater.from(context).inflate(R.layout.menuitemlayout_item_title, titleContainer, false);
            titleContainer.addView(header);
            boolean fromDepartment = item.department != null
                    || (item.full_space != null && item.full_space.isType(SpaceType.Type.department_space))
                    || (item instanceof FolderItem && ((FolderItem) item).isDepartmentFolder());
            boolean fromCollab = item.path_for_collab != null && !item.path_for_collab.isEmpty();
            if (fromDepartment) {
                new DepartmentFolderTitleHolder(header).bind(item, permissionMissing);
            } else if (fromCollab) {
                new CollabFolderTitleHolder(header).bind(item, permissionMissing);
            } else {
                new ItemMoreMenuTitleHolder(header).bind(item, permissionMissing);
            }
            titleLayout.setVisibility(View.VISIBLE);
        }

        int dp(float dp) {
            return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
        }
    }
}
