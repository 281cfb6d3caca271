/*
 * Locks and then unlocks a file from its item menu, confirming each choice in the dialog tagged
 * lock_file. Each step waits on the store's lockUserId before checking the last toast. That value
 * is the signed-in user's id when locked and 0 when unlocked.
 */
package com.cybezo.file.folderlist.common;

import static org.junit.Assert.assertEquals;

import com.cybezo.R;
import com.cybezo.TestUi;
import com.cybezo.file.ItemMenu;
import com.cybezo.file.SignedIn;

import cybezo.server.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Locking a file from its item menu and unlocking it again. */
@RunWith(RobolectricTestRunner.class)
public class LockFileTest {
    private ItemMenu menu;

    @After
    public void tearDown() {
        menu.server.stop();
    }

    @Test
    public void locksAndUnlocksAFile() throws Exception {
        menu = ItemMenu.signIn();
        Store.Item file = menu.store.putFile(menu.me, 0, 0, "contract.txt", new byte[4]);
        menu.personalSpace();

        menu.choose("contract.txt", R.string.lock_file);
        // Confirms the lock_file dialog with the button labelled like the menu choice.
        menu.answer("lock_file", menu.main.getString(R.string.lock_file));
        SignedIn.waitFor(() -> file.lockUserId == menu.me);
        assertEquals(menu.me, file.lockUserId);
        assertEquals(menu.main.getString(R.string.file_has_locked), TestUi.latestToast().trim());

        // Once the file is locked, the item menu offers unlock instead of lock.
        menu.choose("contract.txt", R.string.unlock_file);
        menu.answer("lock_file", menu.main.getString(R.string.unlock_file));
        SignedIn.waitFor(() -> file.lockUserId == 0);
        assertEquals(0, file.lockUserId);
        assertEquals(menu.main.getString(R.string.file_has_unlocked), TestUi.latestToast().trim());
    }
}
