/*
 * Tests the colleague detail page as it is reached from the contacts tab. setUp signs in, adds a
 * colleague to the signed-in user's enterprise, stars them in the Store, opens the contacts tab
 * and waits until the name is listed. openAdam taps that row and builds the activity it starts.
 * The star test compares the page's star label with the Store's starred set after each tap. The
 * other tests change the Store's record of the colleague before opening the page: one marks them
 * deleted, the other clears their email.
 */
package com.cybezo.contacts.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cybezo.MainActivity;
import com.cybezo.R;
import com.cybezo.TestSession;
import com.cybezo.TestUi;
import com.cybezo.contacts.detail.user.ContactDetailFragmentV2;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.user.UserInfo;
import com.cybezo.settings.SettingsUi;

import cybezo.server.CybezoServer;
import cybezo.server.Store;

import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A starred colleague opened from the contacts tab: the detail page, unstarred and starred again on the server. */
@RunWith(RobolectricTestRunner.class)
public class ContactDetailActivityTest {
    private CybezoServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    private Application app;
    private UserInfo me;
    private Store st;
    private Store.User adam;
    private RecyclerView contacts;

    @Before
    public void setUp() throws Exception {
        server = TestSession.signIn();
        app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        me = AppDataCache.getUserInfo();
        st = server.store();
        adam = st.addUser(me.getEnterprise_id(), "adam@example.com", "Adam", "pw");
        // The star must be in the Store before the tab loads, because the tab lists starred
        // colleagues and setUp waits for this name.
        st.starUser(me.getId(), adam.id);
        // Tab index 2 is the tab that findFragment then resolves as TAB_CONTACTS, and its list is
        // found by view id.
        main.getTabLayoutManager().getTabLayout().getTabAt(2).getCustomView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        contacts = main.getTabLayoutManager().findFragment(MainActivity.TAB_CONTACTS).getView().findViewById(R.id.list);
        TestUi.waitFor(() -> TestUi.texts(contacts).contains("Adam"));
    }

    /** Taps Adam on the contacts tab and opens the page it starts. */
    private ContactDetailActivity openAdam() {
        SettingsUi.tap(contacts, "Adam");
        Intent open = shadowOf(app).getNextStartedActivity();
        // Fails straight away if the tap started any page other than the detail page.
        assertEquals(ContactDetailActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(ContactDetailActivity.class, open).setup().get();
    }

    @Test
    public void showsTheColleagueAndStarsAndUnstarsThem() throws Exception {
        ContactDetailActivity page = openAdam();
        View star = page.findViewById(R.id.contactMark);
        TextView starText = page.findViewById(R.id.tagMarkText);
        // The details arrive asynchronously, so labels are read only once the star control has
        // become visible.
        TestUi.waitFor(() -> star.getVisibility() == View.VISIBLE);
        assertEquals("Adam", ((TextView) page.findViewById(R.id.name)).getText().toString());
        assertTrue(TestUi.texts(page.findViewById(R.id.layoutEmail)).contains("adam@example.com"));
        // A starred colleague shows the tagUnMark label, and after unstarring the label changes to
        // tagMark.
        assertEquals(app.getString(R.string.tagUnMark), starText.getText().toString());

        star.performClick();
        // Waits on the Store and not on the label, so the assertions show that the tap reached the
        // server.
        TestUi.waitFor(() -> st.starredBy(me.getId()).isEmpty());
        assertEquals(Set.of(), st.starredBy(me.getId()));
        assertEquals(app.getString(R.string.tagMark), starText.getText().toString());

        star.performClick();
        TestUi.waitFor(() -> !st.starredBy(me.getId()).isEmpty());
        // Starring again must restore exactly the one colleague's id.
        assertEquals(Set.of(adam.id), st.starredBy(me.getId()));
        assertEquals(app.getString(R.string.tagUnMark), starText.getText().toString());
    }

    @Test
    public void aColleagueRemovedMeanwhileCannotBeStarred() throws Exception {
        // Marked deleted after setUp has already listed them, so the row is still on the tab while
        // the detail loaded from the server reports the deletion.
        adam.deleted = true;
        ContactDetailActivity page = openAdam();
        ContactDetailFragmentV2 detail = (ContactDetailFragmentV2) page.getSupportFragmentManager().findFragmentById(R.id.container);
        TestUi.waitFor(() -> detail.getUserDetail() != null);
        assertTrue(detail.getUserDetail().is_deleted());
        assertEquals("Adam", ((TextView) page.findViewById(R.id.name)).getText().toString());
        // A deleted colleague gets no star control at all.
        assertEquals(View.GONE, page.findViewById(R.id.contactMark).getVisibility());
    }

    @Test
    public void theEmailActionWritesToTheLoginOfAColleagueWithoutEmail() throws Exception {
        // Only the email is cleared in the Store and the login stays, so the email action has to
        // fall back to the login.
        adam.email = null;
        ContactDetailActivity page = openAdam();
        ContactDetailFragmentV2 detail = (ContactDetailFragmentV2) page.getSupportFragmentManager().findFragmentById(R.id.container);
        TestUi.waitFor(() -> detail.getUserDetail() != null);
        // Runs main-thread work still pending after the detail arrives, before the email action is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();
        page.findViewById(R.id.contactEmail).performClick();
        // The started intent's data is a mailto address built from the colleague's login.
        assertEquals("mailto:adam@example.com", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
