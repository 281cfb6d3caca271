/*
 * Drives the review detail page under Robolectric against a local test server that each test signs
 * into and stops afterwards. Reviews are made either by the signed-in user through the app's API
 * or by the other seeded user directly on the server. The page is then opened through the app's
 * route, and the test waits for the fragment that matches the user's role. The tests check that
 * fragment for each role, follow a row into the process screen, use the more menu to change
 * visitors and to close the review, and check the error dialog shown to a user outside the
 * process.
 */
package com.cybezo.process.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;

import com.cybezo.MainActivity;
import com.cybezo.R;
import com.cybezo.TestSession;
import com.cybezo.TestUi;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.user.User;
import com.cybezo.process.review.fragment.OwnerReviewInfoFragment;
import com.cybezo.process.review.fragment.ReceiverReviewInfoFragment;
import com.cybezo.process.review.fragment.VisitorReviewInfoFragment;

import cybezo.server.CybezoServer;
import cybezo.server.Store;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A review's page: the owner's, a reviewer's and a visitor's; its process nodes; closing it and changing its visitors. */
@RunWith(RobolectricTestRunner.class)
public class ReviewInfoActivityTest {
    private CybezoServer server;
    private Application app;
    private MainActivity main;
    /**
     * Id of the signed-in user, used to place that user as reviewer or visitor of a review the
     * other user starts.
     */
    private long demo;

    @Before
    public void setUp() throws Exception {
        server = TestSession.signIn();
        app = RuntimeEnvironment.getApplication();
        // The sign-in leaves an activity start queued, and building MainActivity from that intent
        // gives the screen the review pages are routed from.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        demo = AppDataCache.getUserInfo().getId();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void eachRoleSeesItsOwnPage() throws Exception {
        Store st = server.store();
        long colleague = st.userByLogin("colleague@example.com").id;
        // Owner case: the signed-in user starts the review on readme.txt with the seeded colleague
        // as reviewer and no visitors.
        ReviewInfoActivity owner = Reviews.open(main, Reviews.startOnReadme("Mine", new ArrayList<>(), ReviewInitActivityTest.colleague()));
        assertTrue(Reviews.role(owner) instanceof OwnerReviewInfoFragment);
        TestUi.waitFor(() -> Reviews.screen(owner).contains("readme.txt"));
        assertTrue(Reviews.screen(owner), Reviews.screen(owner).contains("Mine") && Reviews.screen(owner).contains("readme.txt"));

        // Reviewer case: the other user starts a review of his own file, naming the signed-in user
        // as its only reviewer.
        ReviewInfoActivity reviewer = Reviews.open(main, Reviews.colleagueStarts(st, "To review", new long[]{demo}));
        assertTrue(Reviews.role(reviewer) instanceof ReceiverReviewInfoFragment);
        TestUi.waitFor(() -> Reviews.screen(reviewer).contains("plan.txt"));
        assertTrue(Reviews.screen(reviewer), Reviews.screen(reviewer).contains("To review") && Reviews.screen(reviewer).contains(app.getString(R.string.more)));

        // Visitor case: the other user reviews his own file and adds the signed-in user only as
        // visitor, so no more entry may show.
        ReviewInfoActivity visitor = Reviews.open(main, Reviews.colleagueStarts(st, "To watch", new long[]{colleague}, demo));
        assertEquals(VisitorReviewInfoFragment.class, Reviews.role(visitor).getClass());
        TestUi.waitFor(() -> Reviews.screen(visitor).contains("plan.txt"));
        assertTrue(Reviews.screen(visitor), Reviews.screen(visitor).contains("To watch"));
        assertFalse(Reviews.screen(visitor).contains(app.getString(R.string.more)));
    }

    @Test
    public void theProcessPageShowsEachStepAndTheVisitors() throws Exception {
        User colleague = ReviewInitActivityTest.colleague();
        ReviewInfoActivity page = Reviews.open(main, Reviews.startOnReadme("Steps", Collections.singletonList(colleague), colleague));
        // The row may lie below the first bound rows, so reveal scrolls until it exists before the
        // click.
        Reviews.reveal(page, () -> page.findViewById(R.id.ll_root) != null);
        page.findViewById(R.id.ll_root).performClick();
        ReviewProcessActivity process = Reviews.next(ReviewProcessActivity.class);
        String shown = Reviews.screen(process);
        assertTrue(shown, shown.contains(app.getString(R.string.review_process)) && shown.contains("Colleague")
                && shown.contains(AppDataCache.getUserInfo().getName()));
        assertTrue(process.findViewById(R.id.tv_visitor).isShown());
    }

    @Test
    public void theOwnerChangesTheVisitorsThenClosesTheReview() throws Exception {
        User colleague = ReviewInitActivityTest.colleague();
        // The review starts with no visitors, so after the change the store's user ids must equal
        // the picked colleague alone.
        long id = Reviews.startOnReadme("To close", new ArrayList<>(), colleague);
        ReviewInfoActivity page = Reviews.open(main, id);
        TestUi.waitFor(() -> Reviews.screen(page).contains(app.getString(R.string.more)));
        com.cybezo.file.SignedIn.tap(page, app.getString(R.string.more));
        // The first entry of the more menu changes the visitors, and pick answers the colleague
        // picker that entry starts.
        Reviews.choose(0);
        ReviewInitActivityTest.pick(page, colleague);
        // The change reaches the store asynchronously, so the store is polled before asserting.
        TestUi.waitFor(() -> server.store().process(id).userIds.contains(colleague.getId()));
        assertEquals(Collections.singleton(colleague.getId()), server.store().process(id).userIds);

        com.cybezo.file.SignedIn.tap(page, app.getString(R.string.more));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // The close entry is taken as the last one, with its index read from the shown dialog
        // rather than fixed.
        Reviews.choose(shadowOf(menu).getItems().length - 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestUi.waitFor(() -> server.store().process(id).closed);
        assertTrue(server.store().process(id).closed);
    }

    @Test
    public void aReviewOfOthersTellsWhyAndClosesWithTheAlert() throws Exception {
        long colleague = server.store().userByLogin("colleague@example.com").id;
        // The other user is the sole reviewer and there are no visitors. launch is used because
        // open would wait for a role fragment, while this page is expected to show an error
        // dialog.
        ReviewInfoActivity page = Reviews.launch(main, Reviews.colleagueStarts(server.store(), "Not mine", new long[]{colleague}));
        TestUi.waitFor(() -> page.getSupportFragmentManager().findFragmentByTag("error") != null);
        DialogFragment alert = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("error");
        // Runs pending main-thread work so the dialog's views exist before their text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestUi.texts(alert.getDialog().getWindow().getDecorView()).contains("not part of this process"));
        alert.getDialog().findViewById(R.id.btnPositive).performClick();
        assertTrue(page.isFinishing());
    }
}
