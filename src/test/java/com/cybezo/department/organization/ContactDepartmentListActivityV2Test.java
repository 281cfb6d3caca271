/*
 * Robolectric tests that sign in against a test server, open the department list activity for one
 * department and check what its top page shows and how taps, long presses and a pull to refresh
 * act on it. Each test gets a fresh sign-in in setUp, and tearDown stops that server. The helpers
 * reach the page through the activity's stack fragment. open builds the activity, stack finds the
 * fragment in the container, page takes the top fragment of its stack, and waitLoaded polls until
 * that page has finished loading. row then finds a list row by its text.
 */
package com.cybezo.department.organization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.R;
import com.cybezo.SearchActivity;
import com.cybezo.TestSession;
import com.cybezo.TestUi;
import com.cybezo.base.fragmentstack.BaseStackFragment;
import com.cybezo.contacts.detail.ContactDetailActivity;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.department.Department;
import com.cybezo.model.user.UserInfo;
import com.cybezo.widget.view.CustomRefreshLayout;
import com.cybezo.widget.view.PageContainer;

import java.lang.reflect.Method;

import cybezo.server.CybezoServer;
import cybezo.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The organization page: a list of sub-departments and members drawn by delegates, in a page container with pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class ContactDepartmentListActivityV2Test {
    private CybezoServer server;
    private Application app;
    private UserInfo me;

    @Before
    public void setUp() throws Exception {
        server = TestSession.signIn();
        app = RuntimeEnvironment.getApplication();
        // Taking this intent out of the queue now means each later getNextStartedActivity returns
        // an activity that the test's own tap or press started.
        shadowOf(app).getNextStartedActivity(); // the main screen that the sign-in opened
        me = AppDataCache.getUserInfo();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opened as the contacts page and the search open it (CybezoRedirector.openDepartmentList). */
    private ContactDepartmentListActivityV2 open(Department department) {
        Intent open = new Intent(app, ContactDepartmentListActivityV2.class).putExtra("department", department).putExtra("need_search", true);
        return Robolectric.buildActivity(ContactDepartmentListActivityV2.class, open).setup().get();
    }

    private static BaseStackFragment stack(ContactDepartmentListActivityV2 activity) {
        return (BaseStackFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static DepartmentMemberListFragment page(ContactDepartmentListActivityV2 activity) {
        // The cast assumes the top of the stack is a member list page. Opening a sub-department
        // pushes a new page, so callers must call page again afterwards rather than keep the old
        // one.
        return (DepartmentMemberListFragment) stack(activity).getStackManager().getTopFragment();
    }

    private static View row(DepartmentMemberListFragment page, String text) {
        RecyclerView list = page.getView().findViewById(R.id.list);
        // Only the children the RecyclerView has laid out are searched, so a row scrolled out of
        // view counts as absent and fails the test.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestUi.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not in " + TestUi.texts(list));
    }

    private static void waitLoaded(DepartmentMemberListFragment page) throws InterruptedException {
        PageContainer container = page.getView().findViewById(R.id.page_content);
        // The asserts that follow need the loading page hidden and both the member load and the
        // department info load done; any one alone is not enough.
        TestUi.waitFor(() -> !container.isLoading() && page.membersLoaded && page.departmentInfoLoaded);
    }

    @Test
    public void showsDepartmentsAndMembersAndAnswersTapAndLongPress() throws Exception {
        ContactDepartmentListActivityV2 activity = open(me.getEnterprise().getRoot_department());
        DepartmentMemberListFragment root = page(activity);
        waitLoaded(root);
        assertEquals("Demo", stack(activity).getActionLayoutManager().getTitleView().getText().toString());

        row(root, "Colleague").performClick();
        // Tapping a member row starts the contact detail activity instead of pushing a page.
        Intent contact = shadowOf(app).getNextStartedActivity();
        assertEquals(ContactDetailActivity.class.getName(), contact.getComponent().getClassName());

        // A long press on a department row starts search for that department, which is handed over
        // as the "department" extra.
        row(root, "Sales").performLongClick();
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("Sales", ((Department) search.getSerializableExtra("department")).getName());

        // A plain tap on the same row pushes a page onto this activity's stack, so the test waits
        // for the top fragment to change.
        row(root, "Sales").performClick();
        TestUi.waitFor(() -> page(activity) != root);
        DepartmentMemberListFragment sales = page(activity);
        waitLoaded(sales);
        // row throws when the text is missing, so this alone checks that the colleague is listed
        // in Sales.
        row(sales, "Colleague");
        assertEquals("Sales", stack(activity).getActionLayoutManager().getTitleView().getText().toString());
    }

    private static void pull(View layout) {
        // Drags straight down at x=100 from y=10 to y=900: 18 moves at y=50, 100, ... 900, timed
        // t+50 to t+900, then an up at t+1000.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 50; y <= 900; y += 50) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 900, 0));
    }

    /** Robolectric draws no frames: the spinner's animation ends as its last frame would end it, and the layout calls its listener. */
    private static void endSpinnerAnimation(ViewGroup refresh) throws Exception {
        // onAnimationEnd is protected on View, so it is reached by reflection. Children with no
        // animation set are skipped.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < refresh.getChildCount(); i++) {
            if (refresh.getChildAt(i).getAnimation() != null) {
                end.invoke(refresh.getChildAt(i));
            }
        }
    }

    @Test
    public void anEmptyDepartmentShowsTheEmptyPageAndPullToRefreshBringsItsMembers() throws Exception {
        Store st = server.store();
        // A new sub-department under the root with no members yet, so its page first has nothing
        // to list.
        Store.Department support = st.addDepartment(me.getEnterprise_id(), me.getEnterprise().getRoot_department().getId(), "Support");
        // The extra carries only an id and a name, so everything else the page shows must come
        // from the server.
        Department department = new Department();
        department.setId(support.id);
        department.setName("Support");
        DepartmentMemberListFragment page;
        PageContainer container;
        // Without the lock, the load could finish before the check below and the loading page
        // would already be gone.
        synchronized (st) {
            // the server answers once the test lets go of its store
            page = page(open(department));
            container = page.getView().findViewById(R.id.page_content);
            assertEquals(View.VISIBLE, container.getLoadingPage().getVisibility());
        }
        waitLoaded(page);
        assertEquals(View.GONE, container.getLoadingPage().getVisibility());
        assertEquals(View.VISIBLE, container.getEmptyPage().getVisibility());
        assertTrue(TestUi.texts(container.getEmptyPage()).contains(app.getString(R.string.has_no_colleague)));

        // The member is added on the server only; the page keeps its empty state until a refresh
        // loads again.
        st.addMember(support.id, st.addUser(me.getEnterprise_id(), "new@example.com", "Newcomer", "pw").id);
        CustomRefreshLayout refresh = page.getView().findViewById(R.id.refresh_layout);
        pull(refresh);
        assertTrue(refresh.isRefreshing());
        // The refresh listener is only called once the spinner's animation ends, and nothing else
        // ends it here, so without this the wait below would time out.
        endSpinnerAnimation(refresh);
        TestUi.waitFor(() -> TestUi.texts(page.getView()).contains("Newcomer"));
        row(page, "Newcomer");
        // After the reload, the spinner has stopped and the empty page has given way to the list.
        assertFalse(refresh.isRefreshing());
        assertEquals(View.GONE, container.getEmptyPage().getVisibility());
    }
}
