/*
 * Robolectric tests of common use (bookmarks). ItemMenu signs in, files and a folder are put in
 * the user's personal space on the test server, and entries are chosen from each item's menu, with
 * the toast that follows checked. The second test then runs the launcher's common use shortcut
 * through RouterActivity and opens the bookmark page it starts. On that page it pins one row,
 * opens it, and removes the other through a confirmed dialog. tearDown stops the server through
 * menu, so every test must set menu first.
 */
package com.cybezo.file.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.R;
import com.cybezo.TestUi;
import com.cybezo.file.ItemMenu;
import com.cybezo.file.SignedIn;
import com.cybezo.file.preview.PreviewBrowserActivity;
import com.cybezo.router.RouterActivity;
import com.cybezo.router.ShortcutHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Setting a file and a folder as common use (bookmarks) from the item menu, and removing one; the common use list of the launcher's shortcut. */
@RunWith(RobolectricTestRunner.class)
public class BookMarkPresenterTest {
    private ItemMenu menu;

    @After
    public void tearDown() {
        menu.server.stop();
    }

    /**
     * entry and toast are string resource ids. SignedIn.waitFor gives up without failing after its
     * tries, so the assertEquals turns a missing or different toast into a failure.
     */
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
        // The delete entry is only checked after daily.txt was set as common use, once the first
        // success toast confirmed that change.
        chooseAndWaitToast("daily.txt", R.string.delete_common_use, R.string.delete_common_use_success);
    }

    @Test
    public void theCommonUseShortcutListsThemToPinOpenAndRemove() throws Exception {
        menu = ItemMenu.signIn();
        menu.store.putFile(menu.me, 0, 0, "daily.txt", new byte[1]);
        menu.store.putFile(menu.me, 0, 0, "weekly.txt", new byte[1]);
        menu.personalSpace();
        chooseAndWaitToast("daily.txt", R.string.set_as_common_use, R.string.set_common_use_success);
        chooseAndWaitToast("weekly.txt", R.string.set_as_common_use, R.string.set_common_use_success);

        // the main screen published the launcher's shortcuts
        Application app = RuntimeEnvironment.getApplication();
        Intent commonUse = null;
        // Keeps the last dynamic shortcut whose intent action is the common use id.
        for (ShortcutInfo shortcut : app.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            if (ShortcutHelper.COMMON_USE_SHORTCUT_ID.equals(shortcut.getIntent().getAction())) {
                commonUse = shortcut.getIntent();
            }
        }
        // RouterActivity turns the shortcut intent into a start of BookmarkActivity, whose intent
        // is captured and used to build that page.
        Robolectric.buildActivity(RouterActivity.class, commonUse).setup();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(BookmarkActivity.class.getName(), started.getComponent().getClassName());
        BookmarkActivity page = Robolectric.buildActivity(BookmarkActivity.class, started).setup().get();
        SignedIn.assertShows(page, "weekly.txt", "daily.txt");

        // swiped open, the older one is pinned to the top
        SignedIn.tap(row(page, "daily.txt"), page.getString(R.string.set_to_top));
        // The row's button switching to the cancel text marks the pin as applied.
        SignedIn.waitFor(() -> SignedIn.find(row(page, "daily.txt"), page.getString(R.string.cancel_from_top)) != null);
        RecyclerView list = page.findViewById(R.id.list);
        // row returns the list's direct child, so equality with child 0 means daily.txt now sits
        // at the top.
        assertEquals(row(page, "daily.txt"), list.getChildAt(0));

        // Tapping a bookmarked file's name starts the preview browser.
        SignedIn.tap(page, "daily.txt");
        assertEquals(PreviewBrowserActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // removed from common use through the row's more menu, once confirmed
        row(page, "weekly.txt").findViewById(R.id.item_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = page.findViewById(android.R.id.content);
        // The more menu is the last layer added over the page's content, which is the layer this
        // tap targets.
        SignedIn.tap(content.getChildAt(content.getChildCount() - 1), page.getString(R.string.delete_common_use));
        DialogFragment confirm = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("bookmark_delete_dialog");
        // The confirm dialog's button carries the same text as the menu entry that opened it.
        SignedIn.tap(confirm.getDialog().getWindow().getDecorView(), page.getString(R.string.delete_common_use));
        SignedIn.waitFor(() -> SignedIn.find(list, "weekly.txt") == null);
        assertNull(SignedIn.find(list, "weekly.txt"));
        assertEquals(page.getString(R.string.delete_common_use_success), TestUi.latestToast().trim());
    }

    /** The list's row that shows name. */
    private static View row(BookmarkActivity page, String name) {
        View row = SignedIn.find(page.findViewById(R.id.list), name);
        // Walks up from the text view to the direct child of the RecyclerView, which is the whole
        // row.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }
}
