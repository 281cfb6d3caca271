/*
 * Drives the contacts tab of the main screen against a signed-in server replacement. The tests put
 * colleagues, stars and invitations straight into the server's Store before the tab loads or the
 * button is tapped. setUp builds MainActivity from the intent that the sign-in started and caches
 * the signed-in user. contactsTab switches to the tab and waits until its list is visible and done
 * loading. The tests then read the list's texts, adapter items and row decorations, the toasts and
 * the clipboard, and tearDown stops the server.
 */
package com.cybezo.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.cybezo.MainActivity;
import com.cybezo.R;
import com.cybezo.TestSession;
import com.cybezo.TestUi;
import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.base.list.DividerElement;
import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.model.user.Contact;
import com.cybezo.department.organization.ContactDepartmentListActivityV2;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.department.Department;
import com.cybezo.model.user.UserInfo;
import com.cybezo.settings.SettingsUi;

import cybezo.server.CybezoServer;

import java.util.ArrayList;
import java.util.List;
import cybezo.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The contacts tab of the main screen: starred colleagues by name, the organization, the invitation link. */
@RunWith(RobolectricTestRunner.class)
public class HomeContactBaseFragmentTest {
    private CybezoServer server;
    private Application app;
    private MainActivity main;
    private UserInfo me;

    @Before
    public void setUp() throws Exception {
        server = TestSession.signIn();
        app = RuntimeEnvironment.getApplication();
        // The sign-in leaves the main screen as the next started activity, and building from that
        // intent keeps whatever extras the app passed to it.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Read after the sign-in, so the id and enterprise id are the ones the server issued; the
        // tests seed the Store with both.
        me = AppDataCache.getUserInfo();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private HomeContactBaseFragment contactsTab() throws InterruptedException {
        // Tab index 2 is the tab that findFragment then resolves as TAB_CONTACTS. Clicking its
        // custom view goes through the app's own tab handling.
        main.getTabLayoutManager().getTabLayout().getTabAt(2).getCustomView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        HomeContactBaseFragment page = (HomeContactBaseFragment) main.getTabLayoutManager().findFragment(MainActivity.TAB_CONTACTS);
        // Both conditions are required, so the list is not read while a load is still replacing
        // its rows.
        TestUi.waitFor(() -> page.recyclerView.getVisibility() == View.VISIBLE && !page.pageContainer.isLoading());
        return page;
    }

    @Test
    public void showsStarredColleaguesByNameAndTheOrganization() throws Exception {
        Store st = server.store();
        // Two users are starred in reverse alphabetical order and a third is left unstarred. The
        // expected list of Adam then Zoe therefore shows that the starred section is sorted by
        // name and leaves the unstarred colleague out.
        st.starUser(me.getId(), st.addUser(me.getEnterprise_id(), "zoe@example.com", "Zoe", "pw").id);
        st.starUser(me.getId(), st.addUser(me.getEnterprise_id(), "adam@example.com", "Adam", "pw").id);
        st.addUser(me.getEnterprise_id(), "bob@example.com", "Bob", "pw");

        HomeContactBaseFragment page = contactsTab();
        String shown = TestUi.texts(page.recyclerView);
        assertTrue(shown, shown.contains(app.getString(R.string.my_favorite)) && shown.contains("Sales") && shown.contains("Adam"));
        List<String> starred = new ArrayList<>();
        // Only Contact entries count as starred colleagues here; adapter entries of any other type
        // are skipped.
        for (Object entry : ((ListDelegationAdapter<?>) page.recyclerView.getAdapter()).getItems()) {
            if (entry instanceof Contact) {
                starred.add(((Contact) entry).getName());
            }
        }
        assertEquals(List.of("Adam", "Zoe"), starred);

        // Demo is the seeded enterprise's name as shown in the organization row. Tapping it must
        // start the department list with that enterprise's Department as the department extra.
        SettingsUi.tap(page.recyclerView, "Demo");
        Intent organization = shadowOf(app).getNextStartedActivity();
        assertEquals(ContactDepartmentListActivityV2.class.getName(), organization.getComponent().getClassName());
        assertEquals("Demo", ((Department) organization.getSerializableExtra("department")).getName());
    }

    @Test
    public void theRowAboveTheOrganizationsBandKeepsNoGapForALine() throws Exception {
        HomeContactBaseFragment page = contactsTab();
        ListDelegationAdapter<?> adapter = (ListDelegationAdapter<?>) page.recyclerView.getAdapter();
        int checked = 0;
        // Only the rows laid out at the moment are checked, and position + 1 looks at the adapter
        // item just below each of them.
        for (int i = 0; i < page.recyclerView.getChildCount(); i++) {
            View row = page.recyclerView.getChildAt(i);
            int position = page.recyclerView.getChildAdapterPosition(row);
            // A row directly above a DividerElement must get a bottom decoration height of zero.
            if (adapter.getItem(position + 1) instanceof DividerElement) {
                assertEquals(0, page.recyclerView.getLayoutManager().getBottomDecorationHeight(row));
                checked++;
            }
        }
        // Stops the test from passing with nothing checked when no laid-out row sits above a
        // divider.
        assertTrue(checked > 0);
    }

    @Test
    public void theInviteButtonCopiesTheEnterpriseInvitationLink() throws Exception {
        HomeContactBaseFragment page = contactsTab();
        View invite = page.actionLayoutManager2.getRightView();
        // No invitation has been opened on the server yet, so the first tap must report that no
        // link exists.
        invite.performClick();
        TestUi.waitFor(() -> TestUi.latestToast().contains(app.getString(R.string.invite_link_not_exit)));
        assertEquals(app.getString(R.string.invite_link_not_exit), TestUi.latestToast());

        // Opening the invitation in the Store gives the token that the copied link must end with.
        String token = server.store().openInvitation(me.getEnterprise_id());
        invite.performClick();
        TestUi.waitFor(() -> TestUi.latestToast().contains(app.getString(R.string.copy_static_link_success)));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith("invite?token=" + token));
    }

    @Test
    public void theInviteButtonsLoadingDialogClosesWithTheAnswer() throws Exception {
        HomeContactBaseFragment page = contactsTab();
        // The invitation is opened before the tap so that the request succeeds and the copy toast
        // appears.
        server.store().openInvitation(me.getEnterprise_id());
        page.actionLayoutManager2.getRightView().performClick();
        TestUi.waitFor(() -> TestUi.latestToast().contains(app.getString(R.string.copy_static_link_success)));
        // Runs any main-thread work still pending once the toast is shown, so the dialog check
        // sees the state after the answer has been handled.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(LoadingBuilder.isShown(page.getSupportFragmentManager()));
    }
}
