/*
 * Exercises the contact search reached from the contacts tab's search row, against a server that
 * the sign-in starts. openColleagueSearch signs in, switches to the contacts tab, taps the search
 * row and returns the Intent it started, so it sets the server field that tearDown stops. The
 * tests then build SearchActivity from that Intent and change its query. They check the
 * colleagues, departments and groups shown, open a group's member list, and see the loading page
 * end when the server refuses the search.
 */
package com.cybezo.search.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.cybezo.MainActivity;
import com.cybezo.R;
import com.cybezo.SearchActivity;
import com.cybezo.TestSession;
import com.cybezo.TestUi;
import com.cybezo.contacts.detail.group.GroupMemberListActivityV2;
import com.cybezo.model.AppDataCache;
import com.cybezo.settings.SettingsUi;
import com.cybezo.widget.view.PageContainer;

import cybezo.server.CybezoServer;
import cybezo.server.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The contacts tab's search: colleagues, departments and groups found on the server, a group opened; an empty query finds nothing. */
@RunWith(RobolectricTestRunner.class)
public class ContactSearchFragmentTest {
    private CybezoServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /** Signs in, and taps the contacts tab's search row; returns the Intent that it starts. */
    private Intent openColleagueSearch() throws Exception {
        // The server field is set here, so each test must call this before tearDown runs.
        server = TestSession.signIn();
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The tab at index 2 is clicked, and the contacts fragment is then looked up by
        // TAB_CONTACTS.
        main.getTabLayoutManager().getTabLayout().getTabAt(2).getCustomView().performClick();
        // Idling lets the tab switch and the fragment's creation finish before its view is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = main.getTabLayoutManager().findFragment(MainActivity.TAB_CONTACTS).getView().findViewById(R.id.list);
        String searchRow = app.getString(R.string.search_colleagues);
        // The list fills asynchronously, so the search row is awaited before it is tapped.
        TestUi.waitFor(() -> TestUi.texts(list).contains(searchRow));
        SettingsUi.tap(list, searchRow);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void findsColleaguesDepartmentsAndGroupsAndOpensAGroup() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = openColleagueSearch();
        assertEquals(SearchActivity.ACTION_COLLEAGUE, intent.getAction());

        SearchActivity page = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        View screen = page.getWindow().getDecorView();
        EditText query = page.findViewById(R.id.searchContent);
        // A single "e" matches the colleague, the Sales department and the Everyone group
        // together.
        query.setText("e");
        TestUi.waitFor(() -> TestUi.texts(screen).contains("Everyone"));
        String shown = TestUi.texts(screen);
        assertTrue(shown, shown.contains("Colleague") && shown.contains("Sales") && shown.contains("Everyone"));

        query.setText("sal");
        // Everyone disappearing shows that the results for the new query have replaced the old
        // ones.
        TestUi.waitFor(() -> !TestUi.texts(screen).contains("Everyone"));
        shown = TestUi.texts(screen);
        // A newline is put in front so that a match on the very first line also counts, and only a
        // whole line "Colleague" counts, which is the user's row and not the "Colleagues" heading.
        assertTrue(shown, shown.contains("Sales") && !("\n" + shown).contains("\nColleague\n")); // the user's row, not the "Colleagues" heading

        query.setText("every");
        TestUi.waitFor(() -> TestUi.texts(screen).contains("Everyone"));
        // Tapping the group row starts its member list, which must show both the colleague and the
        // signed-in demo user.
        SettingsUi.tap(screen, "Everyone");
        Intent group = shadowOf(app).getNextStartedActivity();
        assertEquals(GroupMemberListActivityV2.class.getName(), group.getComponent().getClassName());
        GroupMemberListActivityV2 members = Robolectric.buildActivity(GroupMemberListActivityV2.class, group).setup().get();
        TestUi.waitFor(() -> TestUi.texts(members.getWindow().getDecorView()).contains("Colleague"));
        assertTrue(TestUi.texts(members.getWindow().getDecorView()).contains("Demo User"));

        // A blank query shows no results, so the looper is only idled and nothing is awaited.
        query.setText(" ");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(TestUi.texts(screen).contains("Everyone"));
    }

    @Test
    public void aSearchTheServerRefusesEndsItsLoadingPage() throws Exception {
        SearchActivity page = Robolectric.buildActivity(SearchActivity.class, openColleagueSearch()).setup().get();
        // the enterprise's service ends meanwhile, so the server refuses the search
        server.store().setExpiresAt(AppDataCache.getUserInfo().getEnterprise_id(), Store.now() - 1);
        ((EditText) page.findViewById(R.id.searchContent)).setText("e");
        PageContainer container = page.findViewById(R.id.page_content);
        // Waiting for the loading page to show and then hide proves that it did appear and that
        // the refusal ended it.
        TestUi.waitFor(() -> container.getLoadingPage().getVisibility() == View.VISIBLE);
        TestUi.waitFor(() -> container.getLoadingPage().getVisibility() != View.VISIBLE);
        // The loading page must be GONE after the refusal, not merely INVISIBLE.
        assertEquals(View.GONE, container.getLoadingPage().getVisibility());
    }
}
