package com.cybezo.service.search.Interface;

import java.util.List;

/**
 * The list a search fills: a first page replaces the items, later pages are appended.
 */
public interface ISearchableAdapter<T> {

    /**
     * Shows exactly these results; null shows none.
     */
    void setItems(List<T> items);

    /**
     * Appends another page of results.
     */
    void addItems(List<T> items);

    int getItemCount();
}
