/*
 * A single page of results by default; a caller who pages sets the numbers after constructing.
 */
package com.cybezo.model.searchItem;

import java.util.List;

/**
 * A search result assembled by the app. Without paging information it is a single page.
 */
public class SimpleSearchResult<T> implements ISearchResult<T> {
    private final String keywords;
    private final List<T> data;
    /**
     * With both at 1, pageCount is never larger than pageNumber, so no further page shows until
     * setPageCount raises it.
     */
    private int pageNumber = 1;
    private int pageCount = 1;

    public SimpleSearchResult(String keywords, List<T> data) {
        this.keywords = keywords;
        // The list reference is kept, so later changes to the caller's list show through getData.
        this.data = data;
    }

    @Override
    public String keywords() {
        return keywords;
    }

    @Override
    public int pageNumber() {
        return pageNumber;
    }

    @Override
    public int pageCount() {
        return pageCount;
    }

    @Override
    public List<T> getData() {
        return data;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }
}
