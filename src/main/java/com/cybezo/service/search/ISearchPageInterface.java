package com.cybezo.service.search;

/**
 * A tab of a search page that searches for the text typed in the shared search field.
 */
public interface ISearchPageInterface {

    /**
     * Searches for text from the first page of results; empty text clears the results.
     */
    void search(String text);
}
