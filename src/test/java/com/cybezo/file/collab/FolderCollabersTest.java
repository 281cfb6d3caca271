/*
 * Drives a folder's collaborator page end to end under Robolectric. A signed-in ItemMenu fixture
 * seeds a folder and opens its collaborator page from the item menu. The inside-member invite page
 * is then built from the intent the main screen started for a result. That page's result is handed
 * back to the main screen by the test itself, after which the colleague's name must show. The
 * outside-member choice is only checked to start the expected activity class and to build without
 * throwing. The menu field is assigned inside the test, and tearDown stops that fixture's server.
 */
package com.cybezo.file.collab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.cybezo.R;
import com.cybezo.file.ItemMenu;
import com.cybezo.file.SignedIn;
import com.cybezo.file.collab.invite.InviterInsideCollaberActivity;
import com.cybezo.file.collab.invite.InviterOutsideCollabActivity;
import com.cybezo.model.AppDataCache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** A folder's collaborators from its item menu: a colleague invited, and the outside invitation page opened. */
@RunWith(RobolectricTestRunner.class)
public class FolderCollabersTest {
    /**
     * Fixture assigned by the test; it holds the main screen, the store and the server that
     * tearDown stops.
     */
    private ItemMenu menu;

    @After
    public void tearDown() {
        menu.server.stop();
    }

    /**
     * Taps "add members", then the chosen member kind, and returns the next activity the main
     * screen started for a result. Taking it from Robolectric's queue means each call sees the
     * launch caused by its own taps.
     */
    private ShadowActivity.IntentForResult addMembers(int which) throws InterruptedException {
        SignedIn.tap(menu.main, menu.main.getString(R.string.add_members));
        SignedIn.tap(menu.main, menu.main.getString(which));
        return shadowOf(menu.main).getNextStartedActivityForResult();
    }

    @Test
    public void invitesAColleagueAndOpensTheOutsideInvitation() throws Exception {
        menu = ItemMenu.signIn();
        menu.store.createFolder(menu.me, 0, 0, "Team");
        String colleague = menu.store.userByLogin("colleague@example.com").name;
        menu.personalSpace();

        // The enterprise settings decide which label the collaborator entry carries in the item
        // menu. Each null check stops at a missing settings object, and any null falls back to the
        // plain label.
        boolean newEnterprise = AppDataCache.getEnterpriseSettings() != null && AppDataCache.getEnterpriseSettings().settings != null
                && AppDataCache.getEnterpriseSettings().settings.is_new_enterprise;
        menu.choose("Team", newEnterprise ? R.string.check_collaboration_members_set_permission : R.string.check_collaboration_members);
        SignedIn.assertShows(menu.main, menu.main.getString(R.string.add_members));

        ShadowActivity.IntentForResult inside = addMembers(R.string.insidemember);
        // The invite page is built from the exact intent the main screen sent, so it gets whatever
        // extras were put on it.
        InviterInsideCollaberActivity invite = Robolectric.buildActivity(InviterInsideCollaberActivity.class, inside.intent).setup().get();
        // The search result row appears only after the name is typed, so the test polls for it
        // before clicking.
        search(invite.getWindow().getDecorView()).setText(colleague);
        SignedIn.waitFor(() -> checkBox(invite.getWindow().getDecorView(), colleague) != null);
        checkBox(invite.getWindow().getDecorView(), colleague).performClick();
        ItemMenu.tapClickable(invite.getWindow().getDecorView(), invite.getString(R.string.send));
        SignedIn.waitFor(invite::isFinishing);
        // Passes the invite page's result code and intent to the main screen as the answer to the
        // original request; the colleague must show only after this.
        shadowOf(menu.main).receiveResult(inside.intent, shadowOf(invite).getResultCode(), shadowOf(invite).getResultIntent());
        SignedIn.assertShows(menu.main, colleague);

        ShadowActivity.IntentForResult outside = addMembers(R.string.outside_member);
        // For the outside invitation only the started class is checked; setup then confirms the
        // page opens without throwing.
        assertEquals(InviterOutsideCollabActivity.class.getName(), outside.intent.getComponent().getClassName());
        Robolectric.buildActivity(InviterOutsideCollabActivity.class, outside.intent).setup();
    }

    /** The search result row (a check box) showing the name; the search field shows it too. */
    private static android.widget.CheckBox checkBox(android.view.View view, String name) {
        // Depth-first search from the given view: the first CheckBox whose text equals the name
        // wins, and null, meaning no row yet, keeps waitFor polling.
        if (view instanceof android.widget.CheckBox && name.contentEquals(((android.widget.CheckBox) view).getText())) {
            return (android.widget.CheckBox) view;
        }
        // The ViewGroup test sits in the loop condition, so a leaf view runs zero iterations and
        // falls through to null.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.widget.CheckBox found = checkBox(((android.view.ViewGroup) view).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Returns the first EditText in depth-first order, or null when there is none; the test takes
     * this to be the invite page's search field.
     */
    private static EditText search(android.view.View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            EditText found = search(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
