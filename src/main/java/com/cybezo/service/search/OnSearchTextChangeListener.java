/*
 * Callbacks a search box uses to report submitted, changing and changed text.
 */
package com.cybezo.service.search;

public interface OnSearchTextChangeListener {
    boolean onSubmit(String query);

    boolean onTextChanged(String newText);

    boolean afterTextChanged(String s);
}
