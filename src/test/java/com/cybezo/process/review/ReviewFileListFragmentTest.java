/*
 * Opens a review's file three ways from the review's page: tapping its row, "view origin file" and
 * "history version committed". After the review is started on readme, the signed-in user puts new
 * content into the same folder under the same name, so the file has a later version. row() climbs
 * from the file name to the view that holds its more button. Each action is checked by the
 * activity it starts and that activity's extras, or, for the history, by the version labels shown.
 */
package com.cybezo.process.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.cybezo.MainActivity;
import com.cybezo.R;
import com.cybezo.TestSession;
import com.cybezo.TestUi;
import com.cybezo.file.SignedIn;
import com.cybezo.file.preview.PreviewBrowserActivity;
import com.cybezo.file.preview.SimpleBrowserActivity;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;

import cybezo.server.CybezoServer;
import cybezo.server.Store;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A review's file opened from the review's page: the version under review, the original file, the versions committed. */
@RunWith(RobolectricTestRunner.class)
public class ReviewFileListFragmentTest {
    private CybezoServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestSession.signIn();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The row of the review's file on the page. */
    private static View row(ReviewInfoActivity page) {
        // Climbs parents from the name until a view contains iv_more; that view is the row.
        View name = SignedIn.find(page.getWindow().getDecorView(), "readme.txt");
        View row = name;
        while (row.findViewById(R.id.iv_more) == null) {
            row = (View) row.getParent();
        }
        return row;
    }

    @Test
    public void theFileItsOriginalAndItsHistoryOpen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        BaseItem readme = ReviewInitActivityTest.readme();
        long id = Reviews.startOnReadme("Files", new ArrayList<>(), ReviewInitActivityTest.colleague());
        Store st = server.store();
        // Writes new content under the same name and folder after the review has started, so the
        // history has a second version.
        st.putFile(st.userByLogin("demo@example.com").id, readme.parent_folder_id, 0, "readme.txt", "Changed since.\n".getBytes(StandardCharsets.UTF_8));
        ReviewInfoActivity page = Reviews.open(main, id);
        TestUi.waitFor(() -> SignedIn.find(page.getWindow().getDecorView(), "readme.txt") != null);

        row(page).performClick();
        // Robolectric records started activities on the application, so the intent is read from
        // there.
        Intent preview = shadowOf(app).getNextStartedActivity();
        assertEquals(SimpleBrowserActivity.class.getName(), preview.getComponent().getClassName());
        // The preview carries the review's id; -1 would mean the extra is missing.
        assertEquals(id, preview.getLongExtra("review_id", -1));

        row(page).findViewById(R.id.iv_more).performClick();
        SignedIn.tap(page, app.getString(R.string.view_origin_file));
        // The original's preview starts only after a wait, so the test waits until an intent is
        // recorded.
        TestUi.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent original = shadowOf(app).getNextStartedActivity();
        assertEquals(PreviewBrowserActivity.class.getName(), original.getComponent().getClassName());
        // The preview's ItemInfo extra is a FileItem with readme's id.
        assertEquals(readme.id, ((FileItem) original.getSerializableExtra("ItemInfo")).id);

        row(page).findViewById(R.id.iv_more).performClick();
        SignedIn.tap(page, app.getString(R.string.history_version_committed));
        ReviewFileHistoryActivity history = Reviews.next(ReviewFileHistoryActivity.class);
        // Waits for V2 to show, then checks both versions are listed.
        TestUi.waitFor(() -> Reviews.screen(history).contains("V2"));
        assertTrue(Reviews.screen(history), Reviews.screen(history).contains("V1") && Reviews.screen(history).contains("V2"));
    }
}
