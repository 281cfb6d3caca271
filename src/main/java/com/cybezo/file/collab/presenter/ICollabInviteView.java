package com.cybezo.file.collab.presenter;

/**
 * The page inviting someone from outside the enterprise to collaborate.
 */
public interface ICollabInviteView {
    /**
     * Checks the input and sends the invitation (the action bar's send).
     */
    void submit();

    /**
     * The invitation was sent.
     */
    void onInviteSuccess();

    /**
     * The invitation failed; returns whether the error was handled.
     */
    boolean handleException(Throwable e);
}
