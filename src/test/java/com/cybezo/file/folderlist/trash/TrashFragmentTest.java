/*
 * Deletes a file and a folder from the item menu and checks both are marked as in the trash on the
 * server. The trash page, opened from the home, then restores the file and deletes the folder for
 * good, after which it shows its empty text. delete and trashAction wrap the menu and confirm
 * steps the test repeats; menu holds the server, store, main screen and user id for all of them.
 */
package com.cybezo.file.folderlist.trash;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cybezo.R;
import com.cybezo.file.ItemMenu;
import com.cybezo.file.SignedIn;

import cybezo.server.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Deleting from the item menu puts items in the trash; the trash page restores one and deletes one for good. */
@RunWith(RobolectricTestRunner.class)
public class TrashFragmentTest {
    /**
     * Set at the start of the test and used by tearDown to stop its server.
     */
    private ItemMenu menu;

    @After
    public void tearDown() {
        menu.server.stop();
    }

    /**
     * Chooses delete, confirms in the dialog tagged "delete_files" and waits until the row has
     * left the screen, so the next call starts on an updated list.
     */
    private void delete(String name) throws InterruptedException {
        menu.choose(name, R.string.delete);
        menu.answer("delete_files", menu.main.getString(R.string.delete));
        SignedIn.waitFor(() -> SignedIn.find(menu.main.getWindow().getDecorView(), name) == null);
    }

    /** Taps the trashed item's row and chooses one of its two actions. */
    private void trashAction(String name, int action) throws InterruptedException {
        SignedIn.tap(menu.main, name);
        ItemMenu.pick(menu.main.getString(action));
    }

    @Test
    public void deletesToTheTrashThenRestoresOneAndDeletesOneForGood() throws Exception {
        menu = ItemMenu.signIn();
        Store.Item file = menu.store.putFile(menu.me, 0, 0, "old.txt", new byte[3]);
        Store.Item folder = menu.store.createFolder(menu.me, 0, 0, "Archive");
        menu.personalSpace();

        delete("old.txt");
        delete("Archive");
        // Reads the trash flags of the store's items, which proves the server moved both.
        assertTrue(file.inTrash && folder.inTrash);

        // Back to the home, where the trash entry is.
        SignedIn.back(menu.main);
        // Brings the trash entry into view before it is tapped.
        menu.reveal(menu.main.getString(R.string.menu_trash));
        SignedIn.tap(menu.main, menu.main.getString(R.string.menu_trash));
        SignedIn.assertShows(menu.main, "old.txt", "Archive");
        trashAction("old.txt", R.string.restore);
        // Restoring goes through the server, so the test waits for the flag to clear.
        SignedIn.waitFor(() -> !file.inTrash);
        assertFalse(file.inTrash);

        trashAction("Archive", R.string.cleanTrash);
        // Deleting for good needs a second confirm, tagged "clean_trash".
        menu.answer("clean_trash", menu.main.getString(R.string.cleanTrash));
        SignedIn.waitFor(() -> SignedIn.find(menu.main.getWindow().getDecorView(), "Archive") == null);
        assertNull(SignedIn.find(menu.main.getWindow().getDecorView(), "Archive"));
        // Once both items have left the trash, the page shows its empty text.
        SignedIn.assertShows(menu.main, menu.main.getString(R.string.folder_file_empty));
    }
}
