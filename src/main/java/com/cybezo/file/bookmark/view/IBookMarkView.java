package com.cybezo.file.bookmark.view;

import com.cybezo.model.bookmark.IBookMarkBean;

/**
 * A page that shows items that can be bookmarked ("set as common use"). BookMarkPresenter tells
 * it when the server has accepted a change, after the bean's own marked flag was updated.
 */
public interface IBookMarkView {
    /**
     * @param bean   the space, department, user, enterprise, item or bookmark that changed
     * @param marked true when bean is (still) a bookmark: it was marked, or its pin changed;
     *               false when it was unmarked
     */
    void onBookMarkChanged(IBookMarkBean bean, boolean marked);
}
