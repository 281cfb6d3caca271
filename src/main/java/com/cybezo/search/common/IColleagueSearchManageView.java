package com.cybezo.search.common;

import com.cybezo.search.contact.ContactType;

/**
 * The activity that opens the colleague search for the member pages it hosts.
 */
public interface IColleagueSearchManageView {

    /**
     * Opens the search over colleagues, departments or groups.
     */
    void openColleagueSearch(ContactType type);
}
