/*
 * Signs in, opens the main screen, switches to the contacts tab and taps the "Sales" row, then
 * builds the department list activity from the intent that tap started. It checks the page title,
 * and that a sub-department, a colleague and the user are all listed, with the sub-department
 * first. tearDown stops the server that the test started.
 */
package com.cybezo.department.organization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cybezo.MainActivity;
import com.cybezo.R;
import com.cybezo.TestSession;
import com.cybezo.TestUi;
import com.cybezo.base.fragmentstack.BaseStackFragment;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.department.Department;
import com.cybezo.model.user.UserInfo;
import com.cybezo.settings.SettingsUi;

import cybezo.server.CybezoServer;
import cybezo.server.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The user's own department, opened from the contacts tab: its sub-departments and its members. */
@RunWith(RobolectricTestRunner.class)
public class MyDepartmentFromContactsTabTest {
    private CybezoServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void myDepartmentShowsItsSubDepartmentsAndMembers() throws Exception {
        server = TestSession.signIn();
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        UserInfo me = AppDataCache.getUserInfo();
        Store st = server.store();
        // Tab index 2 is the contacts tab, as the next line's lookup of TAB_CONTACTS assumes. The
        // idle lets the tab switch run before its fragment's view is read.
        main.getTabLayoutManager().getTabLayout().getTabAt(2).getCustomView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = main.getTabLayoutManager().findFragment(MainActivity.TAB_CONTACTS).getView().findViewById(R.id.list);
        TestUi.waitFor(() -> TestUi.texts(list).contains("Sales"));
        SettingsUi.tap(list, "Sales");
        Intent open = shadowOf(app).getNextStartedActivity();
        Department sales = (Department) open.getSerializableExtra("department");
        // East is added after the intent's Department was captured but before the page exists. Its
        // showing therefore proves the page fetched sub-departments from the server rather than
        // from the extra.
        st.addDepartment(me.getEnterprise_id(), sales.getId(), "East");
        ContactDepartmentListActivityV2 page = Robolectric.buildActivity(ContactDepartmentListActivityV2.class, open).setup().get();
        BaseStackFragment stack = (BaseStackFragment) page.getSupportFragmentManager().findFragmentById(R.id.container);
        DepartmentMemberListFragment department = (DepartmentMemberListFragment) stack.getStackManager().getTopFragment();
        TestUi.waitFor(() -> department.membersLoaded && department.departmentInfoLoaded);
        // Runs whatever the loads posted to the main thread, so the list below holds their rows.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Sales", stack.getActionLayoutManager().getTitleView().getText().toString());
        String shown = TestUi.texts(department.getView().findViewById(R.id.list));
        assertTrue(shown, shown.contains("East") && shown.contains("Colleague") && shown.contains("Demo User"));
        // Both texts were asserted present above, so neither indexOf is -1. This checks that
        // sub-departments come before members.
        assertTrue(shown, shown.indexOf("East") < shown.indexOf("Colleague"));
    }
}
