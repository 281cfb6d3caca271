/*
 * Seeds a file, opens its comment page from the item menu, posts a comment and checks that the
 * page shows it. It then opens the file's activity feed and waits for the comment action's label
 * to appear there. Both pages are built from the intents the main screen started, because
 * Robolectric records those launches without running them.
 */
package com.cybezo.file.comments.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cybezo.R;
import com.cybezo.TestUi;
import com.cybezo.file.ItemMenu;
import com.cybezo.file.SignedIn;
import com.cybezo.file.folderlist.folderpage.feed.ItemFeedListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Commenting on a file from its item menu, then its activity feed showing the comment. */
@RunWith(RobolectricTestRunner.class)
public class FileCommentListActivityTest {
    /**
     * Assigned inside the test; tearDown stops its server.
     */
    private ItemMenu menu;

    @After
    public void tearDown() {
        menu.server.stop();
    }

    /**
     * Depth-first search that returns the first EditText, or null; the comment page's input is
     * taken to be its first EditText.
     */
    private static EditText input(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = input(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void commentsOnAFileAndSeesItInTheFeed() throws Exception {
        menu = ItemMenu.signIn();
        menu.store.putFile(menu.me, 0, 0, "report.txt", new byte[5]);
        menu.personalSpace();

        menu.choose("report.txt", R.string.comment);
        // Robolectric recorded the comment page's launch; this intent is what the page is built
        // from next.
        Intent started = shadowOf(menu.main).getNextStartedActivity();
        FileCommentListActivity comments = Robolectric.buildActivity(FileCommentListActivity.class, started).setup().get();
        input(comments.getWindow().getDecorView()).setText("Looks good");
        SignedIn.tap(comments, comments.getString(R.string.send));
        SignedIn.assertShows(comments, "Looks good");

        menu.choose("report.txt", R.string.see_feeds);
        ItemFeedListActivity feed = Robolectric.buildActivity(ItemFeedListActivity.class, shadowOf(menu.main).getNextStartedActivity()).setup().get();
        String commented = menu.main.getString(R.string.feed_action_comment);
        // The feed fills in after the page is set up, so the test polls the gathered texts until
        // the comment label shows. The assertion after it passes those texts as its message, so a
        // failure prints what the feed displayed.
        SignedIn.waitFor(() -> TestUi.texts(feed.getWindow().getDecorView()).contains(commented));
        assertTrue(TestUi.texts(feed.getWindow().getDecorView()), TestUi.texts(feed.getWindow().getDecorView()).contains(commented));
    }
}
