package com.cybezo.file.bookmark;

import static org.junit.Assert.assertEquals;

import com.cybezo.R;
import com.cybezo.TestUi;
import com.cybezo.file.ItemMenu;
import com.cybezo.file.SignedIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Setting a file and a folder as common use (bookmarks) from the item menu, and removing one. */
@RunWith(RobolectricTestRunner.class)
public class BookMarkPresenterTest {
    private ItemMenu menu;

    @After
    public void tearDown() {
        menu.server.stop();
    }

    private void chooseAndWaitToast(String item, int entry, int toast) throws Exception {
        menu.choose(item, entry);
        String expected = menu.main.getString(toast);
        SignedIn.waitFor(() -> TestUi.latestToast().trim().equals(expected));
        assertEquals(expected, TestUi.latestToast().trim());
    }

    @Test
    public void bookmarksItemsAndRemovesOne() throws Exception {
        menu = ItemMenu.signIn();
        menu.store.putFile(menu.me, 0, 0, "daily.txt", new byte[1]);
        menu.store.createFolder(menu.me, 0, 0, "Often");
        menu.personalSpace();

        chooseAndWaitToast("daily.txt", R.string.set_as_common_use, R.string.set_common_use_success);
        chooseAndWaitToast("Often", R.string.set_as_common_use, R.string.set_common_use_success);
        chooseAndWaitToast("daily.txt", R.string.delete_common_use, R.string.delete_common_use_success);
    }
}
