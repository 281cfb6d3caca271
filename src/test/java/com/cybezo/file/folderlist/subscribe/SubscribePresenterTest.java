/*
 * Follows a file and a folder from the item menu, then unfollows the file. The checks read the
 * followers sets of the store's own items, which the server changes while handling the app's
 * requests, so each check waits for them. The folder must still be followed once the file is
 * unfollowed.
 */
package com.cybezo.file.folderlist.subscribe;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cybezo.R;
import com.cybezo.file.ItemMenu;
import com.cybezo.file.SignedIn;

import cybezo.server.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Following a file and a folder from the item menu, and unfollowing. */
@RunWith(RobolectricTestRunner.class)
public class SubscribePresenterTest {
    /**
     * Set at the start of the test and used by tearDown to stop its server.
     */
    private ItemMenu menu;

    @After
    public void tearDown() {
        menu.server.stop();
    }

    @Test
    public void followsAndUnfollowsItems() throws Exception {
        menu = ItemMenu.signIn();
        Store.Item file = menu.store.putFile(menu.me, 0, 0, "news.txt", new byte[1]);
        Store.Item folder = menu.store.createFolder(menu.me, 0, 0, "Team");
        menu.personalSpace();

        menu.choose("news.txt", R.string.subscribe);
        menu.choose("Team", R.string.subscribe);
        // The menu returns before the server has the follow, so the test waits on the store's
        // followers of both items.
        SignedIn.waitFor(() -> file.followers.contains(menu.me) && folder.followers.contains(menu.me));
        assertTrue(file.followers.contains(menu.me) && folder.followers.contains(menu.me));

        // The menu now offers the unfollow entry for the followed file.
        menu.choose("news.txt", R.string.unSubscribe);
        SignedIn.waitFor(() -> !file.followers.contains(menu.me));
        assertFalse(file.followers.contains(menu.me));
        // Unfollowing the file leaves the folder followed.
        assertTrue(folder.followers.contains(menu.me));
    }
}
