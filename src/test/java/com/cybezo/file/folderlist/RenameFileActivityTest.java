/*
 * Renames items through the rename page started from the item menu. The rename helper forwards the
 * page's result to the main screen only when the page finished. The checks cover a file typed
 * without its extension, a folder whose store record takes the new name, and a rename onto an
 * existing folder name. That last case must leave the page open with the name-exists toast.
 */
package com.cybezo.file.folderlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.cybezo.R;
import com.cybezo.TestUi;
import com.cybezo.file.ItemMenu;
import com.cybezo.file.SignedIn;

import cybezo.server.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Renaming from the item menu: a file keeps its extension, a folder takes the new name, a taken name is refused. */
@RunWith(RobolectricTestRunner.class)
public class RenameFileActivityTest {
    private ItemMenu menu;

    @After
    public void tearDown() {
        menu.server.stop();
    }

    /** Chooses rename on the item, types the name and saves; gives the page when it stays open. */
    private RenameFileActivity rename(String item, String name) throws Exception {
        menu.choose(item, R.string.rename);
        ShadowActivity.IntentForResult started = shadowOf(menu.main).getNextStartedActivityForResult();
        RenameFileActivity page = Robolectric.buildActivity(RenameFileActivity.class, started.intent).setup().get();
        ((EditText) page.findViewById(R.id.fileNameInput)).setText(name);
        SignedIn.tap(page, page.getString(R.string.save));
        // A refused name shows a toast instead of finishing the page, so either outcome ends the
        // wait.
        TestUi.waitFor(() -> page.isFinishing() || !TestUi.latestToast().isEmpty());
        if (page.isFinishing()) {
            shadowOf(menu.main).receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        }
        return page;
    }

    @Test
    public void renamesAFileAndAFolderAndRefusesATakenName() throws Exception {
        menu = ItemMenu.signIn();
        menu.store.putFile(menu.me, 0, 0, "draft.txt", new byte[2]);
        Store.Item old = menu.store.createFolder(menu.me, 0, 0, "Old");
        menu.store.createFolder(menu.me, 0, 0, "Taken");
        menu.personalSpace();

        // "final" is typed without an extension; the list showing final.txt proves the extension
        // is kept.
        rename("draft.txt", "final");
        SignedIn.assertShows(menu.main, "final.txt");
        rename("Old", "New");
        SignedIn.assertShows(menu.main, "New");
        // The store's own item object carries the new name, not just the screen.
        assertEquals("New", old.name);

        // "New" is the former "Old", and "Taken" already exists beside it at the root.
        RenameFileActivity refused = rename("New", "Taken");
        assertTrue(!refused.isFinishing());
        assertEquals(refused.getString(R.string.error_file_name_exists), TestUi.latestToast().trim());
    }
}
