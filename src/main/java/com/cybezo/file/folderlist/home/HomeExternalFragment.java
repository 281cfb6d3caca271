/*
 * Lists the user's external coactors as a collapsible section of the home list. loadMore fetches
 * them from the server, replaces externalCoactors and redraws. With more than three, only three
 * show while collapsed, followed by an expand row that toggles expanded. Taps and swipe-menu
 * actions go to a BookMarkPresenter, any bookmark change redraws the whole section, and
 * FolderMainPage also reads externalCoactors for its drop-down.
 */
package com.cybezo.file.folderlist.home;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.api.EnterpriseApi;
import com.cybezo.base.common.swipedelegate.OnSwipeMenuClickListener;
import android.graphics.Point;
import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.framework.BaseMixedListDataFragment;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.ext.SimpleObserver;
import com.cybezo.file.bookmark.BookMarkPresenter;
import com.cybezo.file.bookmark.view.IBookMarkView;
import com.cybezo.file.folderlist.adapters.element.ExpandElement;
import com.cybezo.file.folderlist.adapters.element.ExpandElementDelegate;
import com.cybezo.model.DataTypes;
import com.cybezo.model.DataTypes.ExternalCoactor;
import com.cybezo.model.bookmark.IBookMarkBean;
import com.cybezo.net.scene.BizExceptionInterceptor;
import com.cybezo.net.scene.NetEngine;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

public class HomeExternalFragment extends BaseMixedListDataFragment implements IBookMarkView {


    /**
     * Rows shown while collapsed; at or below this count no expand row appears.
     */
    private static final int COLLAPSED_LIMIT = 3;
    private LayoutInflater layoutInflater;

    /**
     * Package-private so FolderMainPage can read it; replaced whole on each answer.
     */
    final List<ExternalCoactor> externalCoactors = new ArrayList<>();
    boolean expanded = false;
    BookMarkPresenter bookMarkPresenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutInflater = LayoutInflater.from(getActivity());
        bookMarkPresenter = new BookMarkPresenter(this, this);
    }

    @Override
    protected void registerDelegates(@NonNull List<ListAdapterDelegate> delegates) {
        Context context = getContext();
        delegates.add(new ExpandElementDelegate(context) {
            @Override
            public void onItemClick(View itemView, ExpandElement element, int position) {
                // Flipping the flag and redrawing is all the expand row does; getItemCount and
                // getItem read the flag to decide how many coactors to show.
                expanded = !expanded;
                notifyDataChanged();
            }
        });

        delegates.add(createCoactorDelegate());
    }

    protected ExternalCoactorItemDelegate createCoactorDelegate() {
        ExternalCoactorItemDelegate delegate = new ExternalCoactorItemDelegate(getContext());
        delegate.setOnItemClickListener(new ItemClickListener<ExternalCoactor>() {
            @Override
            public void onItemClick(View view, ExternalCoactor item, int position) {
                bookMarkPresenter.jumpToPage(getContext(), item);
            }
        });
        delegate.setMenuClickListener(new OnSwipeMenuClickListener<ExternalCoactor>() {
            @Override
            public void onMenuClick(ExternalCoactor item, View view, MenuItemBean bean, int position, Point absPoint) {
                // A coactor carries either a user or an enterprise; the user wins when both are
                // set, and nothing happens when neither is.
                if (item.user != null) {
                    bookMarkPresenter.handleMenuAction(item.user, bean.text);
                } else if (item.enterprise != null) {
                    bookMarkPresenter.handleMenuAction(item.enterprise, bean.text);
                }
            }
        });
        return delegate;
    }

    @Override
    public int getItemCount() {
        // Examples: 2 coactors give 2 rows; 5 collapsed give 3 plus the expand row, 4; 5 expanded
        // give 5 plus the expand row, 6.
        if (externalCoactors.size() <= COLLAPSED_LIMIT) {
            return externalCoactors.size();
        } else if (expanded) {
            return externalCoactors.size() + 1;
        } else {
            return COLLAPSED_LIMIT + 1;
        }
    }

    @Override
    public Object getItem(int position) {
        // Must compute the same visible count as getItemCount, so the only position at or past it
        // is the trailing expand row.
        int count = externalCoactors.size() <= COLLAPSED_LIMIT ? externalCoactors.size() : (expanded ? externalCoactors.size() : COLLAPSED_LIMIT);
        if (position < count) {
            return externalCoactors.get(position);
        } else {
            // A new expand element is built on each call with the current state and the total
            // number of coactors.
            return new ExpandElement(expanded, externalCoactors.size());
        }
    }

    @Override
    public void loadMore() {
        NetEngine.request(EnterpriseApi.getExternalEnterprises())
                .observe()
                .map(new BizExceptionInterceptor<DataTypes.ExternalEnterpricesResponse>(getContext()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<DataTypes.ExternalEnterpricesResponse>() {
                    @Override
                    public void deliver(final DataTypes.ExternalEnterpricesResponse result) {
                        // A null answer empties the section rather than keeping the old rows.
                        if (result != null) {
                            externalCoactors.clear();
                            externalCoactors.addAll(result.external_enterprises);
                        } else {
                            externalCoactors.clear();
                        }
                        notifyDataChanged();
                    }
                });
    }


    @Override
    public void onBookMarkChanged(IBookMarkBean bookMarkBean, boolean isBookMark) {
        // The whole section is redrawn for any bookmark, since a coactor's bookmark can belong to
        // either its user or its enterprise.
        notifyDataChanged();
    }
}
