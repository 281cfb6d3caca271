/*
 * Shows the personal and collaboration space entries on the home list, each with an item count and
 * a swipe action that toggles a bookmark. initSpaceTypes builds the shared spaceTypes list from
 * the cached user flags, in onCreate and again in onResume. loadMore then fills in bookmark state
 * and counts on background threads and refreshes the list on the main thread. CustomDelegate
 * renders each entry, reading the fragment's loading flag, and sends swipe taps to the analytics
 * listener and then to BookMarkPresenter, which reports back through onBookMarkChanged.
 */
package com.cybezo.file.folderlist.home;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.api.BookmarkApi;
import com.cybezo.api.DepartmentApi;
import com.cybezo.base.analysis.AnalysisManager;
import com.cybezo.base.analysis.EventType;
import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.common.swipedelegate.OnSwipeMenuClickListener;
import android.graphics.Point;
import com.cybezo.base.common.swipedelegate.SwipeViewHolder;
import com.cybezo.base.framework.BaseMixedListDataFragment;
import com.cybezo.base.item.ItemHolderTools;
import com.cybezo.common.logger.Logger;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.ext.SimpleObserver;
import com.cybezo.file.R;
import com.cybezo.file.bookmark.BookMarkPresenter;
import com.cybezo.file.bookmark.view.IBookMarkView;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.DataTypes;
import com.cybezo.model.SpaceType;
import com.cybezo.model.bookmark.BookMarkItem;
import com.cybezo.model.bookmark.BookMarkType;
import com.cybezo.model.bookmark.IBookMarkBean;
import com.cybezo.model.coredata.BookMarkService;
import com.cybezo.model.user.UserInfo;
import com.cybezo.net.scene.NetEngine;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class HomePersonalAndCollabFragment extends BaseMixedListDataFragment implements IBookMarkView {

    /**
     * Read by the adapter callbacks on the main thread and updated in place by both loadMore
     * sources on io threads.
     */
    final List<SpaceType> spaceTypes = new ArrayList<>();
    BookMarkPresenter presenter;
    /**
     * Starts true so rows without a count yet show the loading text; the count source clears it
     * after its count request, whether or not that request succeeded.
     */
    boolean loading = true;

    /**
     * These ids are sent in the item-count request and used as keys to read the counts back from
     * its response.
     */
    private static final long PERSONAL_SPACE_ID = 0;
    private static final long COLLAB_SPACE_ID = -1;

    @Override
    public Object getItem(int position) {
        return getSpaceType(position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new BookMarkPresenter(this, this);

        // Fills the list before the adapter first asks getItemCount.
        initSpaceTypes();
    }

    @Override
    protected void registerDelegates(@NonNull List<ListAdapterDelegate> delegates) {
        delegates.add(createDelegate());
    }

    /**
     * Returns a CustomDelegate wired for this list: a row tap asks the presenter to open that
     * space, and a swipe-menu tap logs an analytics event.
     */
    protected CustomDelegate createDelegate() {
        CustomDelegate delegate = new CustomDelegate(getContext());
        delegate.setOnItemClickListener(new ItemClickListener<SpaceType>() {
            @Override
            public void onItemClick(View v, SpaceType data, int position) {
                presenter.jumpToPage(getContext(), data);
            }
        });

        delegate.setSwipeMenuClickListener(new OnSwipeMenuClickListener<SpaceType>() {
            @Override
            public void onMenuClick(SpaceType data, View v, MenuItemBean bean, int position, Point absPoint) {
                // isMarked still holds the state from before this tap, because CustomDelegate
                // calls this listener before presenter.onBookMarkClicked; a marked space therefore
                // logs the bookmark-off event and an unmarked one the bookmark-on event.
                if (SpaceType.Type.personal_space.name().equals(data.type)) {
                    AnalysisManager.trackEvent(getContext(), data.isMarked() ? EventType.Click_Bkmk_Off_PerSpace : EventType.Click_Bkmk_On_PerSpace);
                } else if (SpaceType.Type.collab_space.name().equals(data.type)) {
                    AnalysisManager.trackEvent(getContext(), data.isMarked()?EventType.Click_Bkmk_Off_CorSpace:EventType.Click_Bkmk_On_CorSpace);
                }
            }
        });
        return delegate;
    }

    @Override
    public int getItemCount() {
        return spaceTypes.size();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside spaceTypes.
     */
    public SpaceType getSpaceType(int position) {
        return spaceTypes.get(position);
    }

    @Override
    public void loadMore() {
        super.loadMore();

        // marks from the local bookmark store
        final Observable markObservable = Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                BookMarkService service = BookMarkService.getInstance();
                // Only personal and collaboration entries change; each takes its marked flag from
                // whether the store holds a bookmark of the matching type.
                for (SpaceType data : spaceTypes) {
                    if (data.isType(SpaceType.Type.personal_space)) {
                        data.setMarked(service.containsType(BookMarkType.own));
                    } else if (data.isType(SpaceType.Type.collab_space)) {
                        data.setMarked(service.containsType(BookMarkType.collab));
                    }
                }
                // Emits a single true and completes; the refresh ignores the value.
                e.onNext(true);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io());

        // item counts and bookmark state from the server
        Observable countObservable = Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                UserInfo userInfo = AppDataCache.getUserInfo();
                final List<Long> idList = new ArrayList<>();
                // Only visible spaces are requested: personal unless the personal space is closed,
                // collaboration unless the user is a personal user, the same rules initSpaceTypes
                // uses. For example, a personal user with an open personal space sends [0].
                if (!userInfo.is_personal_space_closed()) {
                    idList.add(PERSONAL_SPACE_ID);
                }
                if(!userInfo.isPersonal_user()){
                    idList.add(COLLAB_SPACE_ID);
                }

                // With no ids the count request is skipped and counts stay as they were.
                if (!idList.isEmpty()) {
                    DataTypes.SpaceItemCountResponse response;
                    // A failed count request is reported through handleException and treated as no
                    // response, so existing counts are kept and the bookmark sync below still
                    // runs.
                    try {
                        response = NetEngine.request(DepartmentApi.getDepartmentItemCounts(idList)).fetchSync();
                    } catch (Exception e2) {
                        handleException(e2);
                        response = null;
                    }

                    if (response != null) {
                        for (SpaceType data : spaceTypes) {
                            if (data.isType(SpaceType.Type.personal_space)) {
                                data.setItemCount(response.get(PERSONAL_SPACE_ID));
                            } else if (data.isType(SpaceType.Type.collab_space)) {
                                data.setItemCount(response.get(COLLAB_SPACE_ID));
                            }
                        }
                    }
                }
                // Cleared after counts are applied but before the bookmark request, so on the next
                // refresh a row whose count is still 0 switches from the loading text to the empty
                // text.
                loading = false;

                // Unlike the count request, this call is not caught; RxJava delivers an exception
                // thrown inside subscribe to the observer's onError, so this source then emits
                // nothing.
                DataTypes.BookMarkSpaceInfoResponse response = NetEngine.request(BookmarkApi.getBookmarkSpaceInfo()).fetchSync();
                BookMarkService service = BookMarkService.getInstance();
                // Each space's marked flag is overwritten with the server value, and the local
                // store is matched to it by replacing or deleting that type's record.
                for (SpaceType data : spaceTypes) {
                    if (data.isType(SpaceType.Type.collab_space)) {
                        data.setMarked(response.has_collab);
                        if (response.has_collab) {
                            // Reuses the first stored collab record if there is one, giving it the
                            // freshly fetched item count, otherwise creates a new record; replace
                            // writes it either way.
                            List<BookMarkItem> list = service.queryByType(BookMarkType.collab);
                            BookMarkItem item = null;
                            if (list != null && !list.isEmpty()) {
                                item = list.get(0);
                            }
                            if (item != null) {
                                item.setCollab(new BookMarkItem.Data(data.getItemCount()));
                            } else {
                                item = new BookMarkItem(BookMarkType.collab, data.getItemCount());
                            }
                            service.replace(item);
                            //插入收藏数据到数据库

                        } else {
                            service.deleteByType(BookMarkType.collab);
                        }
                    } else if (data.isType(SpaceType.Type.personal_space)) {
                        data.setMarked(response.has_own);
                        if (response.has_own) {
                            List<BookMarkItem> list = service.queryByType(BookMarkType.own);
                            // Same reconciliation for the personal space, using the own bookmark
                            // type.
                            BookMarkItem item = list != null && !list.isEmpty() ? list.get(0) : null;
                            if (item != null) {
                                item.setOwn(new BookMarkItem.Data(data.getItemCount()));
                            } else {
                                item = new BookMarkItem(BookMarkType.own, data.getItemCount());
                            }
                            service.replace(item);

                        } else {
                            service.deleteByType(BookMarkType.own);
                        }
                    }
                }
                e.onNext(true);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io());

        // merge subscribes to both sources at once, so the list refreshes once per emission,
        // normally twice; the order of the two emissions is not fixed.
        Observable observable = Observable.merge(markObservable, countObservable);
        observable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver() {
                    @Override
                    public void onNext(Object o) {
                        // The Boolean is passed along, but refreshList redraws the whole list
                        // whatever its value.
                        refreshList((Boolean) o);
                    }

                    public void refreshList(Boolean success) {
                        notifyDataChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error from either source ends the merged stream, so a later emission
                        // from the other source no longer refreshes the list.
                        handleException(e);
                    }
                });
    }

    /**
     * Adds or removes each entry according to the cached user flags without rebuilding the list,
     * so a repeat call only changes entries whose flags differ. The lookups use a new SpaceType
     * instance, so they depend on SpaceType's equals. When both entries are absent, personal is
     * appended before collaboration.
     */
    private void initSpaceTypes() {
        //处理列表
        UserInfo userInfo = AppDataCache.getUserInfo();
        //如果个人空间被关闭，则移除个人空间
        if (userInfo.is_personal_space_closed()) {
            spaceTypes.remove(new SpaceType(SpaceType.Type.personal_space));
        } else if (!spaceTypes.contains(new SpaceType(SpaceType.Type.personal_space))) {
            spaceTypes.add(new SpaceType(SpaceType.Type.personal_space));
        }
        //个人空间之后需要添加的项目
        if (userInfo.isPersonal_user()) {
            spaceTypes.remove(new SpaceType(SpaceType.Type.collab_space));
        } else if (!spaceTypes.contains(new SpaceType(SpaceType.Type.collab_space))) {
            spaceTypes.add(new SpaceType(SpaceType.Type.collab_space));
        }

        // Logs the resulting list as JSON.
        Logger.log((Object) ("--------------initSpaceTypeList--------------" + new Gson().toJson(spaceTypes)));
    }


    @Override
    public void onBookMarkChanged(IBookMarkBean bean, boolean isExit) {
        // Any bookmark change from the presenter redraws every row, which rebinds the swipe menu
        // label from the updated marked state.
        notifyDataChanged();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-applies the user flags each time the fragment resumes.
        initSpaceTypes();
    }

    /**
     * An inner, non-static class because binding reads the fragment's loading flag and presenter.
     */
    public class CustomDelegate extends ListAdapterDelegate<SpaceType> {

        private Context context;
        @LayoutRes
        private int layoutRes = R.layout.folder_home_common_item;
        private Drawable divider;
        /**
         * Enabled by default; when disabled, binding skips the menu items and listener and only
         * turns swiping off.
         */
        private boolean swipeEnabled = true;
        OnSwipeMenuClickListener<SpaceType> swipeMenuClickListener;


        private CustomDelegate(Context context) {
            this.context = context;
            // One divider drawable is loaded per delegate and shared by every row it binds.
            divider = ContextCompat.getDrawable(context, R.drawable.item_divider_space_folder_v2);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(layoutRes, parent, false);
            ItemHolderV2 itemHolderV2 = new ItemHolderV2(view);
            // The inflated row is wrapped in a SwipeViewHolder that exposes it as contentHolder,
            // and onBindViewHolder casts back to both types.
            return new SwipeViewHolder(context, parent, itemHolderV2);
        }

        @Override
        protected void onBindViewHolder(@NonNull final SpaceType o, final int position, @NonNull RecyclerView.ViewHolder vh, @NonNull List<Object> payloads) {
            SwipeViewHolder holder = (SwipeViewHolder) vh;

            if (swipeEnabled) {
                // The single menu button reads remove-from-common-use when the space is marked and
                // set-as-common-use otherwise.
                holder.setMenuItems(new MenuItemBean[]{new MenuItemBean(o.isMarked() ? context.getString(R.string.delete_common_use) : context.getString(R.string.set_as_common_use))
                        .setTextColor(ContextCompat.getColor(context, R.color.white))
                        .setBgColor(ContextCompat.getColor(context, R.color.swipe_button_bg_common_use))});
                // The per-row listener closes over o, so the space it forwards is the bound one,
                // not the callback's own data argument.
                holder.setOnSwipeMenuClickListener(o, new OnSwipeMenuClickListener<SpaceType>() {
                    @Override
                    public void onMenuClick(final SpaceType data, View v, MenuItemBean bean, final int position, Point absPoint) {
                        // The external listener runs first so that it sees isMarked before the
                        // presenter toggles the bookmark.
                        if (swipeMenuClickListener != null) {
                            swipeMenuClickListener.onMenuClick(o, v, bean, position, absPoint);
                        }
                        presenter.onBookMarkClicked(context, o);
                    }
                });
            }

            holder.setSwipeEnabled(swipeEnabled);

            ItemHolderV2 itemHolderV2 = (ItemHolderV2) holder.contentHolder;
            if (itemHolderV2 != null) {
                String contentText = "";
                String name = ItemHolderTools.getSpaceName(context, o);
                // Stays 0 for an entry of any other type, which binds icon resource 0.
                int iconId = 0;
                // While loading is true and the count is 0 or less, the loading text is shown.
                // After that, a count of 0 or less gives the empty text and a positive count is
                // formatted into the count text; for example, 12 fills the counts string with 12.
                // Personal uses the file strings and collaboration the folder strings.
                if (SpaceType.Type.personal_space.name().equals(o.type)) {
                    int count = o.getItemCount();
                    // A positive count is shown even while loading is still true.
                    if (loading && count <= 0) {
                        contentText = context.getString(R.string.loading_1_with_ending);
                    } else {
                        if (count <= 0) {
                            contentText = context.getString(R.string.folder_file_empty);
                        } else if (count > 0) {
                            contentText = context.getString(R.string.folder_file_counts, count);
                        }
                    }
                    iconId = R.drawable.vector_item_icon_internal_personal;
                } else if (SpaceType.Type.collab_space.name().equals(o.type)) {
                    int count = o.getItemCount();
                    if (loading && count <= 0) {
                        contentText = context.getString(R.string.loading_1_with_ending);
                    } else {
                        if (count <= 0) {
                            contentText = context.getString(R.string.folder_empty);
                        } else if (count > 0) {
                            contentText = context.getString(R.string.folder_counts, count);
                        }
                    }
                    iconId = R.drawable.vector_item_icon_internal_cooperation;
                }

                itemHolderV2.bind(name, contentText, iconId);
                itemHolderV2.setDivider(divider);
            }
        }

        /**
         * Must be set before rows are created, since onCreateViewHolder reads it when inflating.
         */
        public void setLayoutRes(int layoutRes) {
            this.layoutRes = layoutRes;
        }

        public void setSwipeEnabled(boolean swipeEnabled) {
            this.swipeEnabled = swipeEnabled;
        }

        public void setSwipeMenuClickListener(OnSwipeMenuClickListener<SpaceType> l) {
            this.swipeMenuClickListener = l;
        }

        /**
         * findViewById returns null when a layout set through setLayoutRes lacks an id, so bind
         * checks each view before using it.
         */
        private class ItemHolderV2 extends RecyclerView.ViewHolder implements ListDividerItemDecoration.DividerOperateInterface {
            private TextView nameView;
            private TextView descView;
            private ImageView iconView;
            private Drawable divider;

            public ItemHolderV2(View view) {
                super(view);
                nameView = (TextView) view.findViewById(R.id.tv_name);
                descView = (TextView) view.findViewById(R.id.tv_desc);
                iconView = (ImageView) view.findViewById(R.id.company_icon);
            }

            public void bind(String name, String desc, int iconId) {
                if (nameView != null) {
                    nameView.setText(name);
                }

                if (descView != null) {
                    descView.setText(desc);
                    // Makes the description visible on every bind.
                    descView.setVisibility(View.VISIBLE);
                }

                if (iconView != null) {
                    iconView.setImageResource(iconId);
                }
            }

            @Override
            public Drawable getDividerDrawable(int itemCount) {
                // Returns the divider last set by onBindViewHolder, which is null until the row is
                // first bound.
                return divider;
            }

            public void setDivider(Drawable divider) {
                this.divider = divider;
            }
        }
    }
}
