/*
 * Has a colleague start an approval on a file, then drives the approver's side through the app:
 * from the messages tab to the approval detail page, and from there to the comment input page and
 * the mention picker. Helpers tap views by their text, collect the texts of every list row, answer
 * through the input page, and read the process state back from the server's store. The tests cover
 * the detail view, passing, rejecting, a mentioning comment next to an empty one, and a refresh
 * that the server refuses.
 */
package com.cybezo.process.approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cybezo.base.widget.addmember.EditMemberPresenter;
import com.cybezo.model.user.User;
import java.util.ArrayList;

import com.cybezo.MainActivity;
import com.cybezo.R;
import com.cybezo.TestSession;
import com.cybezo.TestUi;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.model.AppDataCache;
import com.cybezo.net.NetworkManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import cybezo.server.CybezoServer;
import cybezo.server.Store;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An approval the colleague asked for, reached by its message: the approver's detail, pass and reject with a comment. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalInfoActivityTest {
    /**
     * Started and signed in by setUp for each test and stopped by tearDown.
     */
    private CybezoServer server;
    private Application app;
    /**
     * The colleague's file under approval.
     */
    private Store.Item plan;
    /**
     * The approval's id, used to read the process and its comments back from the server.
     */
    private long review;

    /** A request to the server as the user of token, as another device would send it. */
    static JsonObject as(String token, String path, String form) throws Exception {
        // Posts the url-encoded form with the token in the Auth-Token header; reading the input
        // stream sends the request and gets the JSON reply.
        HttpURLConnection c = (HttpURLConnection) new URL("https://v2.service.example/api/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Auth-Token", token);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
        }
    }

    /** Taps the shown view that holds text (or the nearest parent that takes taps). */
    static boolean tap(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            View v = root;
            while (!v.hasOnClickListeners()) {
                v = (View) v.getParent();
            }
            // Runs the main looper after the click, so work the click posted is done before the
            // caller looks again.
            boolean done = v.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            return done;
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (tap(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static String screen(Activity page) {
        // All the texts the page's window shows, used to wait for content and to report failures.
        return TestUi.texts(page.getWindow().getDecorView());
    }

    /** The texts of every row of the page's list, scrolled through from the top. */
    static String allRows(Activity page) {
        // Scrolls to each position in turn so every row gets laid out and its texts collected; a
        // row may be counted more than once. The list is then scrolled back to the top for the
        // checks that follow.
        RecyclerView list = page.findViewById(R.id.recycler_view);
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            all.append(TestUi.texts(list));
        }
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        return all.toString();
    }

    @Before
    public void setUp() throws Exception {
        server = TestSession.signIn();
        app = RuntimeEnvironment.getApplication();
        Store st = server.store();
        long colleague = AppDataCache.getUserInfo().getId() + 1; // seeded right after demo@example.com
        Store.Item plans = st.createFolder(colleague, 0, 0, "Plans");
        plan = st.putFile(colleague, plans.id, 0, "plan.txt", "plan".getBytes(StandardCharsets.UTF_8));
        // The behaviour parameters are a JSON object with the file id, url-encoded to fit the
        // form; for a file id of 7 this is {"file_id":7}.
        String params = URLEncoder.encode("{\"file_id\":" + plan.id + "}", "UTF-8");
        // Starts the approval as the colleague; the reply gives the id of the new review.
        review = as(st.signIn(colleague).token, "review/behavior_start", "behavior_type=4&behavior_params=" + params).get("review_id").getAsLong();
    }

    @After
    public void tearDown() {
        // Clears the app session before the server stops, so the next test starts signed out.
        NetworkManager.clearSession(app);
        server.stop();
    }

    /** The messages tab, then the approval's message: its detail page. */
    private ApprovalInfoActivity openFromMessage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        main.getTabLayoutManager().getTabLayout().getTabAt(1).getCustomView().performClick();
        // The approval's message row reads "Download: plan.txt"; tapping it starts the detail
        // page.
        TestUi.waitFor(() -> screen(main).contains("Download: plan.txt"));
        assertTrue(screen(main), tap(main.getWindow().getDecorView(), "Download: plan.txt"));
        Intent next = shadowOf(main).getNextStartedActivity();
        ApprovalInfoActivity page = Robolectric.buildActivity(ApprovalInfoActivity.class, next).setup().get();
        // The page has loaded once it names the file and its pass button exists.
        TestUi.waitFor(() -> screen(page).contains("plan.txt") && page.findViewById(R.id.tv_pass) != null);
        return page;
    }

    private static String statusOf(Store.Process p) {
        // The last node is the current step: its action number, plus "+" while people are still
        // pending; action 2 with nobody pending gives "2".
        JsonObject cur = p.nodes.get(p.nodes.size() - 1);
        return cur.get("action").getAsInt() + (p.pending.isEmpty() ? "" : "+");
    }

    /** Writes comment on the input page that button opened and taps its action. */
    private void answer(ApprovalInfoActivity page, int button, String comment) throws Exception {
        // The button opens the input page for a result; its intent is taken from the activities
        // started for a result and started by hand.
        page.findViewById(button).performClick();
        Intent next = shadowOf(page).getNextStartedActivityForResult().intent;
        BaseActionBarActivity input = Robolectric.buildActivity(ApprovalAtInputActivity.class, next).setup().get();
        ((EditText) input.findViewById(R.id.et_content)).setText(comment);
        // The action bar's right view sends the comment, and the page finishes once the server has
        // accepted it.
        input.getActionLayoutManager().getRightView().performClick();
        TestUi.waitFor(input::isFinishing);
        assertTrue(input.isFinishing());
    }

    @Test
    public void theApproverSeesTheFileAndTheProcess() throws Exception {
        ApprovalInfoActivity page = openFromMessage();
        String shown = allRows(page);
        assertTrue(shown, shown.contains("plan.txt") && shown.contains("Colleague") && shown.contains("Demo User"));
        // Only an approver gets the pass button shown.
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_pass).getVisibility());
    }

    @Test
    public void theApproverPassesWithAComment() throws Exception {
        ApprovalInfoActivity page = openFromMessage();
        answer(page, R.id.tv_pass, "Fine by me");
        // After the pass, the current action is 1 and nobody is left pending.
        assertEquals("1", statusOf(server.store().process(review)));
        // The second node holds the approvers' answers; the first approver's entry keeps the
        // comment typed on the input page.
        JsonObject node = server.store().process(review).nodes.get(1).getAsJsonArray("review_users").get(0).getAsJsonObject();
        assertEquals("Fine by me", node.get("comment").getAsString());
    }

    @Test
    public void theApproverRejects() throws Exception {
        ApprovalInfoActivity page = openFromMessage();
        answer(page, R.id.tv_reject, "Not this one");
        // A reject leaves action 2 as the current state, with nobody pending.
        assertEquals("2", statusOf(server.store().process(review)));
    }

    private String token() {
        // A fresh server token for the app's signed-in user, used to read the review comments from
        // the server.
        return server.store().signIn(AppDataCache.getUserInfo().getId()).token;
    }

    /** The @-mention picker that the comment page opened: a tap on the colleague's row, then done; gives whom it returned. */
    @SuppressWarnings("unchecked")
    public static ArrayList<User> mention(Activity input, String name) throws InterruptedException {
        // The picker is started for a result by the input page; its intent is taken from the queue
        // and checked to target the picker.
        Intent at = shadowOf(input).getNextStartedActivityForResult().intent;
        assertEquals(ApprovalAtSelectActivity.class.getName(), at.getComponent().getClassName());
        ApprovalAtSelectActivity picker = Robolectric.buildActivity(ApprovalAtSelectActivity.class, at).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the lists load 200 ms after they show
        TestUi.waitFor(() -> screen(picker).contains(name));
        // Tapping the name's row picks that person, which enables the done button.
        assertTrue(screen(picker), tap(picker.getWindow().getDecorView(), name));
        TextView done = picker.findViewById(R.id.done);
        assertTrue(done.isEnabled());
        done.performClick();
        // Hands the picker's result back to the input page as the framework would, since the two
        // activities are built separately.
        shadowOf(input).receiveResult(at, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The picked members travel in the result intent under EditMemberPresenter.EXTRA_MEMBERS.
        return (ArrayList<User>) shadowOf(picker).getResultIntent().getSerializableExtra(EditMemberPresenter.EXTRA_MEMBERS);
    }

    @Test
    public void aCommentMentionsAPickedColleagueAndAnEmptyOneIsNotSent() throws Exception {
        ApprovalInfoActivity page = openFromMessage();
        page.findViewById(R.id.tv_comment).performClick();
        Intent next = shadowOf(page).getNextStartedActivityForResult().intent;
        BaseActionBarActivity input = Robolectric.buildActivity(ApprovalAtInputActivity.class, next).setup().get();
        // Sending with empty text neither finishes the page nor adds a comment on the server.
        input.getActionLayoutManager().getRightView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!input.isFinishing() && as(token(), "review/comment_list/" + review, "").getAsJsonArray("review_comments").size() == 0);

        // The @ button opens the mention picker that mention then drives.
        input.findViewById(R.id.tv_at).performClick();
        ArrayList<User> picked = mention(input, "Colleague");
        assertEquals(1, picked.size());
        EditText text = input.findViewById(R.id.et_content);
        text.append("please check");
        // A mention is written into the text as the picked user's id and name in brackets; for an
        // id of 12 it reads [12:Colleague].
        String mention = "[" + picked.get(0).getId() + ":Colleague]";
        assertTrue(text.getText().toString(), text.getText().toString().contains(mention));
        input.getActionLayoutManager().getRightView().performClick();
        TestUi.waitFor(input::isFinishing);
        JsonObject comment = as(token(), "review/comment_list/" + review, "")
                .getAsJsonArray("review_comments").get(0).getAsJsonObject();
        // The text typed after picking follows the mention, separated by a space.
        assertTrue(comment.toString(), comment.get("content").getAsString().contains(mention + " please check"));
    }

    @Test
    public void aPullToRefreshThatFailsStopsTheSpinner() throws Exception {
        ApprovalInfoActivity page = openFromMessage();
        SwipeRefreshLayout refresh = page.findViewById(R.id.refresh_layout);
        // the enterprise's service ends meanwhile, so the server refuses the reload
        server.store().setExpiresAt(AppDataCache.getUserInfo().getEnterprise_id(), Store.now() - 1);
        // what a pull does: the spinner shows and the layout tells its refresh listener
        refresh.setRefreshing(true);
        // The refresh listener is held only in a private field, so reflection reads it and calls
        // it directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // The failed reload has to turn the spinner off on its own.
        TestUi.waitFor(() -> !refresh.isRefreshing());
        assertFalse(refresh.isRefreshing());
    }
}
