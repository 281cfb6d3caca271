package com.cybezo.base.widget.addmember;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.fragmentstack.FragmentIntent;
import com.cybezo.base.fragmentstack.FragmentStackManageInterface;
import com.cybezo.base.fragmentstack.FragmentStackManager;
import com.cybezo.contacts.addcontact.common.SelectedMemberSearch;
import com.cybezo.model.user.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The page where the user reviews the members picked so far and removes some: the picked users
 * listed with a remove button (SelectedMemberSearch in clean mode), opened on the picker's
 * fragment stack. A picker returns its members as an ArrayList of User under EXTRA_MEMBERS.
 */
public class EditMemberPresenter {
    public static final String EXTRA_MEMBERS = "members";

    private EditMemberPresenter() {
    }

    /**
     * Opens the page over the picker host (an activity with a fragment stack). With no member
     * picked, emptyText is shown instead.
     *
     * @param members  the members picked; only users are listed
     * @param hintText the hint of the page's search field; null for the default
     */
    public static void openEditMemberPage(FragmentActivity host, List<?> members, String hintText, String emptyText) {
        ArrayList<User> users = new ArrayList<>();
        if (members != null) {
            for (Object member : members) {
                if (member instanceof User) {
                    users.add((User) member);
                }
            }
        }
        if (users.isEmpty()) {
            if (!TextUtils.isEmpty(emptyText)) {
                MessageToast.showText(host, emptyText);
            }
            return;
        }
        if (!(host instanceof FragmentStackManageInterface)) {
            throw new IllegalArgumentException("the member page needs a host with a fragment stack");
        }
        FragmentStackManager stackManager = ((FragmentStackManageInterface) host).getStackManager();
        if (stackManager == null) {
            return;
        }
        Bundle arguments = SelectedMemberSearch.newInstance(users, hintText, true, true).getArguments();
        stackManager.openFragment(new FragmentIntent(SelectedMemberSearch.class).bundle(arguments));
    }

    /**
     * The members a picker returned in extras, or null when it returned none.
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<User> getMembers(Bundle extras) {
        if (extras == null) {
            return null;
        }
        Serializable members = extras.getSerializable(EXTRA_MEMBERS);
        return members instanceof ArrayList ? (ArrayList<User>) members : null;
    }
}
