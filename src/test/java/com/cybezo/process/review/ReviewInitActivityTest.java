/*
 * Drives the start-review form, opened from a file's row menu in the files tab, against a local
 * test server. The static helpers here are shared by the other review tests. readmeMenu opens the
 * row menu of the seeded readme file, and tapMenu scrolls that sheet to an entry. colleague and
 * readme look up seeded data through the app's API, pick answers a colleague picker, and reviews
 * lists an item's reviews. Each test fills the form, hands results back for the sub-screens it
 * starts, confirms, and then checks the created process in the server's store. readmeMenu must be
 * the first thing to read the queued main-screen start left by sign-in.
 */
package com.cybezo.process.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.cybezo.MainActivity;
import com.cybezo.R;
import com.cybezo.TestSession;
import com.cybezo.TestUi;
import com.cybezo.api.FileFolderApi;
import com.cybezo.api.ReviewApi;
import com.cybezo.api.UserApi;
import com.cybezo.contacts.addcontact.BaseColleagueSelectActivityV2;
import com.cybezo.file.SignedIn;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.process.review.ReviewProcess;
import com.cybezo.model.user.User;
import com.cybezo.net.scene.NetEngine;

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

/** Starting a review from a file's menu in the files tab: reviewers, a visitor, a description, the file at its version. */
@RunWith(RobolectricTestRunner.class)
public class ReviewInitActivityTest {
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

    /** The main screen, the personal space, the folder Documents, then the menu of readme.txt's row. */
    static MainActivity readmeMenu() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Consumes the activity start that sign-in left queued, so nothing may read that queue
        // before this call.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        SignedIn.tap(main, main.getString(R.string.space_personal));
        SignedIn.tap(main, "Documents");
        SignedIn.assertShows(main, "readme.txt");
        View row = SignedIn.find(main.getWindow().getDecorView(), "readme.txt");
        // The found view is the file name's text; its ancestors are climbed until the first one
        // that holds an item_more button, which is treated as the row.
        while (row.findViewById(R.id.item_more) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.item_more).performClick();
        return main;
    }

    /** Taps an entry of the menu that shows over the main screen. */
    static void tapMenu(MainActivity main, int entry) throws InterruptedException {
        String text = main.getString(entry);
        // The comment entry serves as an anchor for locating the menu's list, since it is expected
        // among the rows shown first.
        SignedIn.assertShows(main, main.getString(R.string.comment));
        View list = SignedIn.find(main.getWindow().getDecorView(), main.getString(R.string.comment));
        while (!(list instanceof RecyclerView)) {
            list = (View) list.getParent();
        }
        RecyclerView menu = (RecyclerView) list;
        // the sheet shows its first rows; the others come as it is scrolled
        for (int i = 0; i < menu.getAdapter().getItemCount() && SignedIn.find(menu, text) == null; i++) {
            // Scrolling and then forcing a measure and layout at the list's own size binds the
            // rows near position i. The loop stops once the entry's text is found or the positions
            // run out.
            menu.scrollToPosition(i);
            menu.measure(View.MeasureSpec.makeMeasureSpec(menu.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(menu.getHeight(), View.MeasureSpec.EXACTLY));
            menu.layout(menu.getLeft(), menu.getTop(), menu.getRight(), menu.getBottom());
        }
        SignedIn.tap(main, text);
    }

    static User colleague() throws Exception {
        // Searches the contacts the app's API returns for the seeded colleague. An AssertionError
        // ends the test here when that user is absent.
        for (User user : NetEngine.request(UserApi.getUsers(true)).fetchSync().contacts) {
            if ("colleague@example.com".equals(user.getEmail())) {
                return user;
            }
        }
        throw new AssertionError("no colleague");
    }

    /** Answers the page's last request for colleagues with the ones given. */
    static void pick(Activity page, User... users) {
        ArrayList<User> picked = new ArrayList<>(java.util.Arrays.asList(users));
        // Each call answers, and consumes, the page's most recent started activity, so it must
        // follow right after the tap that opened the picker.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(BaseColleagueSelectActivityV2.EXTRA_MEMBERS, picked));
    }

    static List<ReviewProcess> reviews(BaseItem item) throws Exception {
        // Only the first page of the item's reviews is read; callers take index 0, the single
        // review each test creates on readme.txt.
        return NetEngine.request(ReviewApi.getReviewListOfItem(1, item)).fetchSync().processes;
    }

    @Test
    public void aReviewIsStartedWithReviewersVisitorsAndDescription() throws Exception {
        tapMenu(readmeMenu(), R.string.send_review);
        ReviewInitActivity page = Robolectric.buildActivity(ReviewInitActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TestUi.waitFor(() -> TestUi.texts(page.getWindow().getDecorView()).contains("readme.txt"));
        ((EditText) page.findViewById(R.id.et_title)).setText("Check the readme");
        page.findViewById(R.id.ll_description).performClick();
        // The description screen is answered with its text under the "string" extra.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("string", "Please look"));
        User colleague = colleague();
        page.findViewById(R.id.btn_add).performClick();
        // This pick answers the reviewer picker opened by btn_add; the next one answers the
        // visitor picker.
        pick(page, colleague);
        SignedIn.tap(page, app.getString(R.string.review_visitor));
        pick(page, colleague);
        page.findViewById(R.id.fl_confirm).performClick();
        TestUi.waitFor(page::isFinishing);

        // The id comes from the app's list, and the store record supplies fields the list does not
        // carry.
        Store.Process review = server.store().process(reviews(readme()).get(0).id);
        assertEquals("Check the readme", review.name);
        assertEquals("Please look", review.description);
        assertTrue(review.userIds.contains(colleague.getId()));
        // One added reviewer is expected to produce two node definitions on the server.
        assertEquals(2, review.defs.size());
        assertEquals(1, review.reviewItems.size());
        assertTrue(review.reviewItems.get(0)[2] > 0);
    }

    @Test
    public void aReviewNeedsATitleAndAReviewer() throws Exception {
        tapMenu(readmeMenu(), R.string.send_review);
        ReviewInitActivity page = Reviews.next(ReviewInitActivity.class);
        // Confirming with an empty title must be refused before any request.
        page.findViewById(R.id.fl_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestUi.latestToast(), TestUi.latestToast().contains(app.getString(R.string.please_enter_review_title)));
        ((EditText) page.findViewById(R.id.et_title)).setText("No reviewer");
        page.findViewById(R.id.fl_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestUi.latestToast(), TestUi.latestToast().contains(app.getString(R.string.please_add_at_least_one_node)));
        // Neither refused attempt may have created a review on the server.
        assertTrue(reviews(readme()).isEmpty());
    }

    @Test
    public void aReviewRefusedOnceIsSentAgainWithTheSameSteps() throws Exception {
        tapMenu(readmeMenu(), R.string.send_review);
        ReviewInitActivity page = Robolectric.buildActivity(ReviewInitActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TestUi.waitFor(() -> TestUi.texts(page.getWindow().getDecorView()).contains("readme.txt"));
        ((EditText) page.findViewById(R.id.et_title)).setText("Second try");
        page.findViewById(R.id.btn_add).performClick();
        pick(page, colleague());
        // Turning the enterprise flag off in the store makes the start request fail, while the
        // page keeps its filled form.
        server.store().enterpriseByDomain("demo").reviewEnabled = false;
        page.findViewById(R.id.fl_confirm).performClick();
        // lets the refusal come back
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(reviews(readme()).isEmpty());
        server.store().enterpriseByDomain("demo").reviewEnabled = true;
        // Confirming again without re-picking must reuse the earlier reviewer step, which the
        // count of two definitions checks.
        page.findViewById(R.id.fl_confirm).performClick();
        TestUi.waitFor(page::isFinishing);
        assertEquals(2, server.store().process(reviews(readme()).get(0).id).defs.size());
    }

    /** The seeded Documents/readme.txt, read through the app's API. */
    static BaseItem readme() throws Exception {
        // Relies on Documents being the first top-level item of the personal space and readme.txt
        // the first item inside it.
        BaseItem docs = NetEngine.request(FileFolderApi.getFolderItems(0, null, -1, -1)).fetchSync().getItems().get(0);
        return NetEngine.request(FileFolderApi.getFolderItems(docs.id, null, -1, -1)).fetchSync().getItems().get(0);
    }
}
