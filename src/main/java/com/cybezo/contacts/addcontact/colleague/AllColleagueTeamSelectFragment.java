/*
 * Replaces how the colleague list is loaded. On NetEngine's executor it fetches the user's
 * departments, then each department's users one after another with blocking calls. It merges them
 * into one list without repeats and hands that list through the inherited filter to the
 * presenter's callback. Any exception stops the whole load and reports null.
 */
package com.cybezo.contacts.addcontact.colleague;

import com.cybezo.api.DepartmentApi;
import com.cybezo.contacts.addcontact.presenter.AddMemberPresenter;
import com.cybezo.model.DataTypes;
import com.cybezo.model.department.Department;
import com.cybezo.model.user.Contact;
import com.cybezo.net.scene.NetEngine;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Colleagues to pick from for a user who may not see the organization: the members of his own
 * departments (department/user_departments, then department/user_list of each), each colleague
 * once.
 */
public class AllColleagueTeamSelectFragment extends AllColleagueSelectListFragment {

    @Override
    protected void loadColleagues(final AddMemberPresenter.MemberNetworkCallBack<List<Contact>> callBack) {
        // The blocking fetchSync calls run off the UI thread; the presenter's loadData moves the
        // result back to it.
        NetEngine.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    DataTypes.UserDepartmentsResponse mine = NetEngine.request(DepartmentApi.getUserDepartments()).fetchSync();
                    // Keyed by id, so a colleague in two departments appears once; LinkedHashMap
                    // keeps the order of first appearance. Example: department A with users 1 and
                    // 2 and department B with users 2 and 3 give 1, 2, 3, with user 2's entry
                    // taken from B.
                    Map<Long, Contact> team = new LinkedHashMap<>();
                    if (mine != null && mine.departments != null) {
                        for (Department department : mine.departments) {
                            DataTypes.DepartmentContactsBundle members = NetEngine.request(DepartmentApi.getDepartmentUsers(department.getId(), true)).fetchSync();
                            if (members != null && members.users != null) {
                                for (Contact contact : members.users) {
                                    team.put(contact.getId(), contact);
                                }
                            }
                        }
                    }
                    callBack.onDataLoaded(filter(new ArrayList<>(team.values())));
                } catch (final Exception e) {
                    // handleException is UI work, so it is posted to the UI thread, while the null
                    // result is reported right away.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleException(e);
                        }
                    });
                    callBack.onDataLoaded(null);
                }
            }
        });
    }

    @Override
    protected String getPageTitle() {
        return AllColleagueTeamSelectFragment.class.getSimpleName();
    }
}
