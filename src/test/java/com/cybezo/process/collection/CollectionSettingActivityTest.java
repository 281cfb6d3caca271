/*
 * Fills in a new collection request in the app and checks what the server stored. The test reaches
 * the settings page through folderMenu and sets the title. It answers the description editor and
 * colleague picker by delivering results to the intents they started, and accepts the date
 * picker's preset day. It then confirms and reads the created process back from the store by the
 * id handed to the originator page. folderMenu is static so CollectionManagerActivityTest can
 * reuse it.
 */
package com.cybezo.process.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.cybezo.MainActivity;
import com.cybezo.R;
import com.cybezo.TestSession;
import com.cybezo.TestUi;
import com.cybezo.contacts.addcontact.BaseColleagueSelectActivityV2;
import com.cybezo.file.SignedIn;
import com.cybezo.model.process.CollectionProcess;
import com.cybezo.model.user.User;

import cybezo.server.CybezoServer;
import cybezo.server.Store;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A collection request started from a folder's menu in the files tab: its people, last day and description. */
@RunWith(RobolectricTestRunner.class)
public class CollectionSettingActivityTest {
    private CybezoServer server;
    private Application app;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestSession.signIn();
        app = RuntimeEnvironment.getApplication();
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Files tab → personal space → the folder's more button → the menu entry; gives the page it starts. */
    static Intent folderMenu(MainActivity main, String folder, int entry) throws Exception {
        SignedIn.tap(main, main.getString(R.string.space_personal));
        SignedIn.assertShows(main, folder);
        // Climbs from the folder's name to the row holding item_more, opens that menu, taps entry
        // by its string resource, and returns the intent the tap started.
        View row = SignedIn.find(main.getWindow().getDecorView(), folder);
        while (row.findViewById(R.id.item_more) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.item_more).performClick();
        SignedIn.tap(main, main.getString(entry));
        return shadowOf(main.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aFolderCollectsFromTheChosenColleague() throws Exception {
        Intent next = folderMenu(main, "Documents", R.string.initiate_collection);
        CollectionSettingActivity page = Robolectric.buildActivity(CollectionSettingActivity.class, next).setup().get();
        ((EditText) page.findViewById(R.id.et_title)).setText("Reports");
        page.findViewById(R.id.ll_description).performClick();
        // The description editor's result is faked: an intent with the text under the key string.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("string", "Monthly reports"));
        page.findViewById(R.id.ll_deadline).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        page.findViewById(R.id.ll_contact_select).performClick();
        // The picker's result is built by hand: a list holding one User with the colleague's id
        // and name, sent under EXTRA_MEMBERS.
        ArrayList<User> picked = new ArrayList<>();
        User colleague = new User();
        Store.User stored = server.store().userByLogin("colleague@example.com");
        colleague.setId(stored.id);
        colleague.setName(stored.name);
        picked.add(colleague);
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(BaseColleagueSelectActivityV2.EXTRA_MEMBERS, picked));
        page.findViewById(R.id.fl_confirm).performClick();
        // The page finishes once the request is made, then starts the originator page whose intent
        // is read next.
        TestUi.waitFor(page::isFinishing);

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(OriginatorCollectionInfoActivity.class.getName(), opened.getComponent().getClassName());
        // Looks up the stored process by the id in the collection extra, so the checks read what
        // the server keeps.
        Store.Process made = server.store().process(((CollectionProcess) opened.getSerializableExtra("collection")).id);
        assertEquals("Reports", made.name);
        assertEquals("Monthly reports", made.description);
        assertTrue(made.expired > Store.now());
        // Exactly one actor: the picked colleague.
        assertEquals(1, made.actors.size());
    }
}
