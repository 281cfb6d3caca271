package com.cybezo.file.bookmark.view;

import com.cybezo.model.bookmark.IBookMarkBean;

/**
 * The bookmark ("common use") list: it keeps bookmarks that changed and drops the ones that were
 * removed, and shows a loading state while the list loads.
 */
public interface IBookMarkListView extends IBookMarkView {

    @Override
    default void onBookMarkChanged(IBookMarkBean bean, boolean marked) {
        if (marked) {
            onBookMarkUpdated(bean, true);
        } else {
            onBookMarkRemoved(bean, false);
        }
    }

    /**
     * bean is still a bookmark but changed (it was added or its pin flipped).
     */
    void onBookMarkUpdated(IBookMarkBean bean, boolean marked);

    /**
     * bean is no longer a bookmark; when keep is true the list is to be left as it is.
     */
    void onBookMarkRemoved(IBookMarkBean bean, boolean keep);

    void showLoading();

    void hideLoading();
}
