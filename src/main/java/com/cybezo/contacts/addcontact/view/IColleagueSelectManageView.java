package com.cybezo.contacts.addcontact.view;

/**
 * The activity that hosts member select pages and owns their common selection.
 */
public interface IColleagueSelectManageView {

    /**
     * Ends the selection with what is selected now and returns it to the caller.
     */
    void onConfirm();

    /**
     * A select page went away; the selection it changed is shown again.
     */
    void onSelectPageDestroy();
}
