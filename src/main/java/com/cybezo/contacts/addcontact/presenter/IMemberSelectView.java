package com.cybezo.contacts.addcontact.presenter;

import com.cybezo.base.framework.mvp.ViewInterface;
import com.cybezo.model.user.User;

import java.io.Serializable;
import java.util.List;

/**
 * The member list page an AddMemberPresenter drives: it owns the selection and shows the rows the
 * presenter builds.
 *
 * @param <T> the member type listed
 */
public interface IMemberSelectView<T extends User> extends ViewInterface {

    AddMemberPresenter<T> createPresenter();

    boolean isUserSelected(T user);

    void setUserSelected(T user, boolean selected);

    /**
     * Flips the member's selection and returns whether it is selected now.
     */
    boolean toggleUserSelected(T user);

    int getSelectedCount();

    /**
     * Shows the rows (a search row followed by the members, in index order) and ends loading.
     */
    void showItems(List<Serializable> items);

    /**
     * The letters of the side bar, in list order.
     */
    void showIndexLetters(List<String> indexLetters);
}
