/*
 * Exercises copy and move through the destination picker against the test server's store. picker
 * opens the picker from the item menu and keeps its start request in pickerStart. pick later uses
 * that request to hand the picker's answer to the main screen, so pick must follow a picker call.
 * createFolder runs the folder creation page from inside the picker and forwards its result only
 * when the page closed. One test copies a file, creates folders in the picker, then moves a folder
 * and checks parent ids in the store; the other copies a folder into itself and expects the
 * server's error dialog.
 */
package com.cybezo.file.copymove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.cybezo.R;
import com.cybezo.TestUi;
import com.cybezo.file.ItemMenu;
import com.cybezo.file.SignedIn;
import com.cybezo.file.creatfolder.CreateNewFolderActivity;
import com.cybezo.file.folderselect.folder.FolderSelectActivity;

import cybezo.server.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Copy and move through the destination picker; a folder created in the picker, a taken name refused. */
@RunWith(RobolectricTestRunner.class)
public class ItemCopyMoveEventProcessorTest {
    private ItemMenu menu;
    /**
     * Start request of the most recent picker; each picker call overwrites it, so pick always
     * answers the latest picker.
     */
    private ShadowActivity.IntentForResult pickerStart;

    @After
    public void tearDown() {
        menu.server.stop();
    }

    /** Chooses copy or move on the item; gives the picker, opened on the personal space. */
    private FolderSelectActivity picker(String item, int action) throws Exception {
        menu.choose(item, action);
        pickerStart = shadowOf(menu.main).getNextStartedActivityForResult();
        FolderSelectActivity picker = Robolectric.buildActivity(FolderSelectActivity.class, pickerStart.intent).setup().get();
        // The picker first lists spaces; tapping the personal space shows the root folders whose
        // names pick and createFolder use.
        SignedIn.tap(picker, picker.getString(R.string.space_personal));
        return picker;
    }

    /** Picks the folder on the picker and hands its answer back to the list. */
    private void pick(FolderSelectActivity picker, String folder) throws Exception {
        SignedIn.tap(picker, folder);
        SignedIn.tap(picker.getWindow().getDecorView(), picker.getString(R.string.save));
        // Save must finish the picker at once; this is checked without waiting.
        assertTrue(picker.isFinishing());
        // Forwarding the picker's result to the main screen is what sets off the copy or move
        // there.
        shadowOf(menu.main).receiveResult(pickerStart.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Creates a folder in the picker's place; gives the create page. */
    private CreateNewFolderActivity createFolder(FolderSelectActivity picker, String name) throws Exception {
        SignedIn.tap(picker.getWindow().getDecorView(), picker.getString(R.string.create_folder));
        ShadowActivity.IntentForResult started = shadowOf(picker).getNextStartedActivityForResult();
        CreateNewFolderActivity page = Robolectric.buildActivity(CreateNewFolderActivity.class, started.intent).setup().get();
        ((EditText) page.findViewById(R.id.fileNameInput)).setText(name);
        SignedIn.tap(page.getWindow().getDecorView(), page.getString(R.string.new_create));
        SignedIn.waitFor(page::isFinishing);
        // A taken name keeps the page open, so the result is forwarded only when it finished; the
        // caller checks which case happened.
        if (page.isFinishing()) {
            shadowOf(picker).receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        }
        return page;
    }

    @Test
    public void copiesAndMovesThroughThePickerAndCreatesAFolderThere() throws Exception {
        menu = ItemMenu.signIn();
        Store.Item file = menu.store.putFile(menu.me, 0, 0, "a.txt", new byte[1]);
        Store.Item src = menu.store.createFolder(menu.me, 0, 0, "Src");
        menu.store.createFolder(menu.me, 0, 0, "Dest");
        menu.personalSpace();

        FolderSelectActivity picker = picker("a.txt", R.string.copy);
        // "Fresh" is new, so the picker must list it afterward.
        createFolder(picker, "Fresh");
        SignedIn.assertShows(picker, "Fresh");
        // "Dest" already exists at the root, so the create page has to stay open.
        CreateNewFolderActivity taken = createFolder(picker, "Dest");
        assertTrue(!taken.isFinishing());
        // The file is copied into Dest; the original stays at the root, which the last assertion
        // confirms.
        pick(picker, "Dest");

        pick(picker("Src", R.string.move), "Dest");
        // Moving Src updates the store's own item object; a parentId other than 0 means it left
        // the root.
        SignedIn.waitFor(() -> src.parentId != 0);
        assertTrue(menu.state(), src.parentId != 0);
        // Src leaves the root listing, while a.txt remains because it was only copied.
        SignedIn.waitFor(() -> SignedIn.find(menu.main.getWindow().getDecorView(), "Src") == null);
        SignedIn.assertShows(menu.main, "a.txt");
        SignedIn.tap(menu.main, "Dest");
        // Inside Dest, both the copied a.txt and the moved Src must show.
        SignedIn.assertShows(menu.main, "a.txt", "Src");
        // parentId 0 is the root, so the original file was not moved by the copy.
        assertEquals(0, file.parentId);
    }

    @Test
    public void aFolderCopiedIntoItselfGetsTheServersError() throws Exception {
        menu = ItemMenu.signIn();
        menu.store.createFolder(menu.me, 0, 0, "Src");
        menu.personalSpace();

        // Src is chosen as its own destination, which the server must refuse.
        pick(picker("Src", R.string.copy), "Src");
        // The refusal arrives as a dialog fragment tagged "error" on the main screen, carrying the
        // server's message text.
        SignedIn.waitFor(() -> menu.main.getSupportFragmentManager().findFragmentByTag("error") != null);
        DialogFragment error = (DialogFragment) menu.main.getSupportFragmentManager().findFragmentByTag("error");
        assertTrue(menu.state(), error != null && TestUi.texts(error.getDialog().getWindow().getDecorView()).contains("an item cannot go into itself"));
    }
}
