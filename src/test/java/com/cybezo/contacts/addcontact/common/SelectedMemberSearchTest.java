/*
 * Tests the @-mention picker of an approval. pickTwo seeds two extra users and a file, then starts
 * a review on the server whose task lists two users. It opens the picker for that review through
 * the router and ticks both of them. The tests then open the list of picked people, filter it by
 * typed text and remove entries, checking the done count and the page's fragment stack. Waits move
 * the main looper's clock forward for the picker's delayed loads and the search's typing pause,
 * and the server started in pickTwo is stopped in tearDown.
 */
package com.cybezo.contacts.addcontact.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cybezo.MainActivity;
import com.cybezo.R;
import com.cybezo.TestSession;
import com.cybezo.TestUi;
import com.cybezo.model.AppDataCache;
import com.cybezo.msg.MessageListFragmentV2Test;
import com.cybezo.process.approval.ApprovalAtSelectActivity;

import cybezo.server.CybezoServer;
import cybezo.server.Store;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The people of an approval picked for an @-mention; the picked ones filtered and one removed. */
@RunWith(RobolectricTestRunner.class)
public class SelectedMemberSearchTest {
    private CybezoServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void picksPeopleOfTheApprovalFiltersThePickedAndRemovesOne() throws Exception {
        ApprovalAtSelectActivity page = pickTwo();
        Application app = RuntimeEnvironment.getApplication();
        TextView done = page.findViewById(R.id.done);
        // Two picks, so the done label ends in (2).
        assertEquals(app.getString(R.string.done) + "(2)", done.getText().toString());

        // Tapping the selected-count text puts the picked-people search on top of the page's
        // fragment stack.
        page.findViewById(R.id.tv_selected_count).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SelectedMemberSearch picked = (SelectedMemberSearch) page.getStackManager().getTopFragment();
        EditText filter = picked.getSearchLayoutHolder().getEditText();
        // Ad matches Adam but not Colleague, so only one picked row stays shown.
        filter.setText("Ad");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the search waits for typing to pause
        TestUi.waitFor(() -> TestUi.texts(picked.getView()).contains("Adam"));
        String shown = TestUi.texts(picked.getView());
        assertTrue(shown, shown.contains("Adam") && !shown.contains("Colleague"));
        // With the filter leaving one row, the first delete button found belongs to Adam, which
        // leaves one pick.
        picked.getView().findViewById(R.id.btn_delete).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(app.getString(R.string.done) + "(1)", done.getText().toString());
    }

    @Test
    public void twoRemovalsInQuickSuccessionGoBackOnce() throws Exception {
        ApprovalAtSelectActivity page = pickTwo();
        page.findViewById(R.id.tv_selected_count).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SelectedMemberSearch picked = (SelectedMemberSearch) page.getStackManager().getTopFragment();
        // The text a is chosen so that both picked names stay shown, with a delete button for
        // each.
        picked.getSearchLayoutHolder().getEditText().setText("a");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        TestUi.waitFor(() -> TestUi.texts(picked.getView()).contains("Adam") && TestUi.texts(picked.getView()).contains("Colleague"));
        View adam = rowOf(picked.getView(), "Adam", R.id.btn_delete);
        View colleague = rowOf(picked.getView(), "Colleague", R.id.btn_delete);
        // Both deletions are clicked before any idle, so the second lands before the effects of
        // the first have run.
        adam.findViewById(R.id.btn_delete).performClick();
        colleague.findViewById(R.id.btn_delete).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The page has to stay open, and its stack has to hold a single entry again: the search is
        // left once, not twice.
        assertFalse(page.isFinishing());
        assertEquals(1, page.getStackManager().getStackSize());
    }

    /** Opens the approval's @-picker and ticks Adam and the colleague. */
    private ApprovalAtSelectActivity pickTwo() throws Exception {
        server = TestSession.signIn();
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Store st = server.store();
        // The ids come from the user info cached at sign-in, so they match the server's own
        // records.
        long me = AppDataCache.getUserInfo().getId();
        long enterprise = AppDataCache.getUserInfo().getEnterprise_id();
        long adam = st.addUser(enterprise, "adam@example.com", "Adam", "pw").id;
        // This user joins the enterprise but not the review, so the picker must not list them.
        st.addUser(enterprise, "zed@example.com", "Zed", "pw");
        // Creates a folder in the user's space and puts a small file in it, giving the review a
        // file id to cover.
        Store.Item plan = st.putFile(me, st.createFolder(me, 0, 0, "Plans").id, 0, "plan.txt", "plan".getBytes(StandardCharsets.UTF_8));
        // Starts the review through the server as the signed-in user with form-encoded JSON
        // fields. The task lists the user id one above the signed-in user's and the newly added
        // user, and review_id is read from the answer.
        long review = MessageListFragmentV2Test.as(st.signIn(me).token, "review/start", "name=Plan&item_versions="
                + URLEncoder.encode("[{\"file_id\":" + plan.id + "}]", StandardCharsets.UTF_8)
                + "&tasks=" + URLEncoder.encode("[{\"type\":2,\"user_ids\":[" + (me + 1) + "," + adam + "]}]", StandardCharsets.UTF_8)).get("review_id").getAsLong();

        // Goes by route path with the review id, and request code 203 starts it for a result,
        // which is why the intent is taken from getNextStartedActivityForResult.
        ARouter.getInstance().build("/contacts/activity/ApprovalAtSelectActivity").withLong("review_id", review).navigation(main, 203);
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        ApprovalAtSelectActivity page = Robolectric.buildActivity(ApprovalAtSelectActivity.class, open).setup().get();
        View screen = page.getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the lists load 200 ms after they show
        TestUi.waitFor(() -> TestUi.texts(screen).contains("Adam"));
        // The user who is not in the review must not be offered.
        assertFalse(TestUi.texts(screen).contains("Zed"));
        check(screen, "Adam");
        check(screen, "Colleague");
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /** Ticks the check box of the row that shows text (a tap on the row opens the colleague). */
    private static void check(View screen, String text) throws InterruptedException {
        // Clicks the row's radioSelected view itself, not the row.
        rowOf(screen, text, R.id.radioSelected).findViewById(R.id.radioSelected).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row that shows text and holds the view id. */
    private static View rowOf(View screen, String text, int id) throws InterruptedException {
        ArrayList<View> found = new ArrayList<>();
        TestUi.waitFor(() -> {
            found.clear();
            screen.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        if (found.isEmpty()) {
            throw new AssertionError(text + " not shown in " + TestUi.texts(screen));
        }
        // Climbs from the matching text view through its parents until one of them holds the
        // wanted id. It relies on the text sitting inside such a row.
        View row = found.get(0);
        while (row.findViewById(id) == null) {
            row = (View) row.getParent();
        }
        return row;
    }
}
