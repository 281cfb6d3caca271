/*
 * Starts a review of readme.txt through the app's API, opens the item's review list from the
 * file's menu, and checks that the row shows the review and that tapping it starts the review page
 * with that id.
 */
package com.cybezo.process.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.cybezo.R;
import com.cybezo.TestSession;
import com.cybezo.TestUi;

import cybezo.server.CybezoServer;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An item's reviews, listed from the item's menu in the files tab; a row opens the review. */
@RunWith(RobolectricTestRunner.class)
public class ReviewManagerActivityTest {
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

    @Test
    public void anItemsReviewsAreListedAndOpenTheirPage() throws Exception {
        // The review exists before the menu opens, so the list loads it on its first fetch.
        long id = Reviews.startOnReadme("Readme review", new ArrayList<>(), ReviewInitActivityTest.colleague());
        ReviewInitActivityTest.tapMenu(ReviewInitActivityTest.readmeMenu(), R.string.manage_my_review);
        ReviewManagerActivity list = Reviews.next(ReviewManagerActivity.class);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        TestUi.waitFor(() -> rows.getAdapter().getItemCount() == 1);
        // Rows get view holders only after a layout, so position 0 can be clicked.
        Reviews.layout(rows);
        assertTrue(TestUi.texts(rows), TestUi.texts(rows).contains("Readme review"));
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Only the started intent is checked; the review page itself is not built.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ReviewInfoActivity.class.getName(), opened.getComponent().getClassName());
        // The default of -1 makes a missing id extra fail the comparison.
        assertEquals(id, opened.getLongExtra("review_id", -1));
    }
}
