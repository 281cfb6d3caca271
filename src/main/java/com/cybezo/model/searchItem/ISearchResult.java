package com.cybezo.model.searchItem;

import java.util.List;

/**
 * One page of search results. pageNumber starts at 1; more pages exist while pageCount is larger.
 */
public interface ISearchResult<T> {
    /**
     * The keywords the results belong to.
     */
    String keywords();

    int pageNumber();

    int pageCount();

    List<T> getData();
}
