/*
 * Drives review actions from a review's page against a test server signed in as the user whose id
 * is kept in demo. Reviews come from the Reviews helper: a colleague starts one with demo at each
 * step, or demo starts one on readme. moreMenu() opens a review's page and taps "more",
 * Reviews.choose() picks an entry by position, and remark() fills the ReviewAtInputActivity that
 * follows and taps its button. Each outcome is checked on the server's process nodes, or through
 * ReviewApi for comments, and the input's result is fed back to the page where the test goes on
 * with it.
 */
package com.cybezo.process.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.cybezo.MainActivity;
import com.cybezo.R;
import com.cybezo.TestSession;
import com.cybezo.TestUi;
import com.cybezo.api.ReviewApi;
import com.cybezo.file.SignedIn;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.Comment;
import com.cybezo.process.approval.ApprovalInfoActivityTest;
import com.cybezo.net.scene.NetEngine;
import com.google.gson.JsonObject;

import cybezo.server.CybezoServer;
import cybezo.server.Store;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A reviewer passes, rejects or sends a review back with a remark; anyone in a review comments on it, mentioning people. */
@RunWith(RobolectricTestRunner.class)
public class ReviewAtInputActivityTest {
    private CybezoServer server;
    private Application app;
    private MainActivity main;
    /**
     * The signed-in user's id, used as the reviewer at each step of the colleague's reviews.
     */
    private long demo;

    @Before
    public void setUp() throws Exception {
        server = TestSession.signIn();
        app = RuntimeEnvironment.getApplication();
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        demo = AppDataCache.getUserInfo().getId();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Writes the remark on the input page and taps its button. */
    private ReviewAtInputActivity remark(String text, int button) throws Exception {
        ReviewAtInputActivity input = Reviews.next(ReviewAtInputActivity.class);
        ((EditText) input.findViewById(R.id.et_content)).setText(text);
        SignedIn.tap(input, app.getString(button));
        // Waits for the input page to finish, so callers read the nodes after it is done.
        TestUi.waitFor(input::isFinishing);
        return input;
    }

    /** The current (last) node of the review on the server. */
    private JsonObject current(long id) {
        List<JsonObject> nodes = server.store().process(id).nodes;
        // The last node; a process with no nodes would throw here.
        return nodes.get(nodes.size() - 1);
    }

    private ReviewInfoActivity moreMenu(long id) throws Exception {
        ReviewInfoActivity page = Reviews.open(main, id);
        // Waits until the page's text includes "more" before tapping it.
        TestUi.waitFor(() -> Reviews.screen(page).contains(app.getString(R.string.more)));
        SignedIn.tap(page, app.getString(R.string.more));
        return page;
    }

    @Test
    public void aReviewerPassesThenSendsTheReviewBackToItsOwner() throws Exception {
        // Both steps are demo's, so after passing the first, demo still acts at the second.
        long id = Reviews.colleagueStarts(server.store(), "Two steps", new long[]{demo, demo});
        ReviewInfoActivity page = moreMenu(id);
        Reviews.choose(0);
        ReviewAtInputActivity input = remark("Fine", R.string.agreed);
        // After passing, the node at index 1 records action 1 and the remark as its first
        // reviewer's comment.
        JsonObject first = server.store().process(id).nodes.get(1);
        assertEquals(1, first.get("action").getAsInt());
        assertEquals("Fine", first.getAsJsonArray("review_users").get(0).getAsJsonObject().get("comment").getAsString());
        // Hands the input page's finish back to the review page as a successful result.
        shadowOf(page).receiveResult(input.getIntent(), Activity.RESULT_OK, new Intent());

        page = moreMenu(id);
        Reviews.choose(2);
        // Entry 2 opens the list of nodes, where the first is selected and then the review is sent
        // back with a remark.
        ReviewProcessActivity nodes = Reviews.next(ReviewProcessActivity.class);
        RecyclerView list = nodes.findViewById(R.id.recycler_view_process);
        // Laid out first, because a RecyclerView has no view holders until layout.
        Reviews.layout(list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        SignedIn.tap(nodes, app.getString(R.string.select));
        remark("Redo it", R.string.back);
        // The current node is of type 1 and its reviewer is the colleague who started the review.
        assertEquals(1, current(id).get("type").getAsInt());
        assertEquals(server.store().userByLogin("colleague@example.com").id,
                current(id).getAsJsonArray("review_users").get(0).getAsJsonObject().getAsJsonObject("user").get("id").getAsLong());
    }

    @Test
    public void aReviewerRejects() throws Exception {
        long id = Reviews.colleagueStarts(server.store(), "One step", new long[]{demo});
        moreMenu(id);
        Reviews.choose(1);
        remark("No", R.string.reject);
        // Rejecting records action 2 on the current node.
        assertEquals(2, current(id).get("action").getAsInt());
    }

    @Test
    public void aCommentMentionsAColleagueAndAnEmptyOneIsNotSent() throws Exception {
        long id = Reviews.startOnReadme("Talk", new ArrayList<>(), ReviewInitActivityTest.colleague());
        ReviewInfoActivity page = Reviews.open(main, id);
        // Waits until the comment button exists and is shown before clicking it.
        TestUi.waitFor(() -> page.findViewById(R.id.tv_comment_big) != null && page.findViewById(R.id.tv_comment_big).isShown());
        page.findViewById(R.id.tv_comment_big).performClick();
        ReviewAtInputActivity input = Reviews.next(ReviewAtInputActivity.class);
        // Announcing with no text yet.
        SignedIn.find(input.getWindow().getDecorView(), app.getString(R.string.announce)).performClick();
        // About half a second of idling; the input page must still be open and the server must
        // hold no comments.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertFalse(input.isFinishing());
        assertTrue(NetEngine.request(ReviewApi.getReviewComments(id)).fetchSync().review_comments.isEmpty());

        // Opens the mention list; Colleague is picked, and the text is appended after it so the
        // mention is kept.
        input.findViewById(R.id.tv_at).performClick();
        ApprovalInfoActivityTest.mention(input, "Colleague");
        EditText content = input.findViewById(R.id.et_content);
        content.append("please look");
        SignedIn.tap(input, app.getString(R.string.announce));
        TestUi.waitFor(input::isFinishing);
        List<Comment> comments = NetEngine.request(ReviewApi.getReviewComments(id)).fetchSync().review_comments;
        assertEquals(1, comments.size());
        // The comment text is the failure message, and it must carry both the mention and the
        // typed text.
        assertTrue(comments.get(0).content, comments.get(0).content.contains("Colleague") && comments.get(0).content.contains("please look"));

        // Returns the input's own result code and intent to the page.
        shadowOf(page).receiveResult(input.getIntent(), shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        Reviews.reveal(page, () -> Reviews.screen(page).contains("please look"));
        assertTrue(Reviews.screen(page), Reviews.screen(page).contains("please look"));
        // the activity feed: the start of the review
        SignedIn.tap(page, app.getString(R.string.feeds));
        Reviews.reveal(page, () -> Reviews.screen(page).contains(app.getString(R.string.inited_review)));
        assertTrue(Reviews.screen(page), Reviews.screen(page).contains(app.getString(R.string.inited_review)));
    }
}
