package com.cybezo.process.approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.cybezo.MainActivity;
import com.cybezo.R;
import com.cybezo.TestServer;
import com.cybezo.TestSession;
import com.cybezo.TestUi;
import com.cybezo.api.FileFolderApi;
import com.cybezo.file.SignedIn;
import com.cybezo.login.UserLoginActivity;
import com.cybezo.model.item.BaseItem;
import com.cybezo.net.NetworkManager;
import com.cybezo.net.scene.NetEngine;

import cybezo.server.CybezoServer;
import cybezo.server.Store;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The colleague's own approvals, which demo@example.com (an admin) approves: the originator's detail, close, and the approved action run once. */
@RunWith(RobolectricTestRunner.class)
public class OwnerApprovalInfoFragmentTest {
    private CybezoServer server;
    private Application app;
    private String mine;
    private String approver;
    private Store.Item plan;
    private Store.Item archive;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
        Store st = server.store();
        Store.User colleague = st.userByLogin("colleague@example.com");
        // Points the server's next sign-in at colleague before the login screen submits, so the
        // app session belongs to colleague.
        st.setSignInUser(colleague.id);
        UserLoginActivity login = TestSession.loginPage("demo");
        TestSession.submit(login, "colleague@example.com", "demo123", true);
        // The login screen finishes on success; waiting for that ensures the session exists before
        // tokens and data are created.
        TestUi.waitFor(login::isFinishing);
        mine = st.signIn(colleague.id).token;
        approver = st.signIn(st.userByLogin("demo@example.com").id).token;
        // Plans and Archive both belong to colleague; plan.txt goes in Plans and Archive is the
        // copy target; the file is not flagged, as requests are started directly.
        Store.Item plans = st.createFolder(colleague.id, 0, 0, "Plans");
        archive = st.createFolder(colleague.id, 0, 0, "Archive");
        plan = st.putFile(colleague.id, plans.id, 0, "plan.txt", "plan".getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void tearDown() {
        NetworkManager.clearSession(app);
        server.stop();
    }

    /**
     * Starts a request as colleague through review/behavior_start and returns its review_id;
     * params is JSON, URL-encoded as a form value, so start(4, "{\"file_id\":7}") sends
     * behavior_type=4&behavior_params=%7B%22file_id%22%3A7%7D.
     */
    private long start(int type, String params) throws Exception {
        return ApprovalInfoActivityTest.as(mine, "review/behavior_start", "behavior_type=" + type + "&behavior_params="
                + URLEncoder.encode(params, "UTF-8")).get("review_id").getAsLong();
    }

    /** The messages tab, then the message titled title: the approval's page. */
    private ApprovalInfoActivity openFromMessage(String title) throws Exception {
        // Builds MainActivity from the intent the login left queued; getNextStartedActivity
        // consumes that intent, so a test can call this only once.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Clicks the tab at index 1 through its custom view; the tests expect request messages
        // there.
        main.getTabLayoutManager().getTabLayout().getTabAt(1).getCustomView().performClick();
        TestUi.waitFor(() -> ApprovalInfoActivityTest.screen(main).contains(title));
        // The assert prints the screen's text if no view with title could be tapped.
        assertTrue(ApprovalInfoActivityTest.screen(main), ApprovalInfoActivityTest.tap(main.getWindow().getDecorView(), title));
        Intent next = shadowOf(main).getNextStartedActivity();
        ApprovalInfoActivity page = Robolectric.buildActivity(ApprovalInfoActivity.class, next).setup().get();
        // The page counts as loaded once it shows the file name.
        TestUi.waitFor(() -> ApprovalInfoActivityTest.screen(page).contains("plan.txt"));
        return page;
    }

    @Test
    public void theOriginatorSeesFilesCommentsAndProcessThenCloses() throws Exception {
        long review = start(4, "{\"file_id\":" + plan.id + "}");
        // The approver comments, so the page must show the file, the comment text and the
        // approver's name, Demo User.
        ApprovalInfoActivityTest.as(approver, "review_comment/create", "review_id=" + review + "&content=Which+version");
        ApprovalInfoActivity page = openFromMessage("Download: plan.txt");
        TestUi.waitFor(() -> ApprovalInfoActivityTest.allRows(page).contains("Which version"));
        String shown = ApprovalInfoActivityTest.allRows(page);
        assertTrue(shown, shown.contains("plan.txt") && shown.contains("Which version") && shown.contains("Demo User"));

        SignedIn.tap(page, page.getString(R.string.more));
        SignedIn.tap(page, page.getString(R.string.close_behavior_review));
        // Close asks for confirmation in a dialog whose button carries the same text as the menu
        // entry.
        TestUi.waitFor(() -> ShadowDialog.getLatestDialog() != null && SignedIn.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), page.getString(R.string.close_behavior_review)) != null);
        SignedIn.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), page.getString(R.string.close_behavior_review));
        // Polls the store until the process is marked closed.
        TestUi.waitFor(() -> server.store().process(review).closed);
        assertTrue(server.store().process(review).closed);
    }

    @Test
    public void anApprovedCopyRunsOnce() throws Exception {
        // Copy request for plan.txt into Archive; the approver then submits action=1 with a
        // comment, which the test treats as approval.
        long review = start(2, "{\"item_typed_ids\":[\"file_" + plan.id + "\"],\"target_folder_id\":" + archive.id + ",\"department_id\":-1}");
        ApprovalInfoActivityTest.as(approver, "review/submit", "review_id=" + review + "&action=1&comment=Go+ahead");
        ApprovalInfoActivity page = openFromMessage("Copy: plan.txt");
        View confirm = page.findViewById(R.id.tv_confirm);
        // The confirm button shows the copy label only once the page has loaded the approved
        // request.
        TestUi.waitFor(() -> confirm.isShown() && page.getString(R.string.copy).contentEquals(((android.widget.TextView) confirm).getText()));
        confirm.performClick();
        // Waits for the store to mark the behavior as run, then lists Archive through the app's
        // API and looks for plan.txt by name.
        TestUi.waitFor(() -> server.store().process(review).behaviorExecuted);
        boolean copied = false;
        for (BaseItem item : NetEngine.request(FileFolderApi.getFolderItems(archive.id, null, -1, -1)).fetchSync().getItems()) {
            copied |= "plan.txt".equals(item.name);
        }
        assertTrue(copied);
        // After running, the button's label changes to has_copied.
        TestUi.waitFor(() -> page.getString(R.string.has_copied).contentEquals(((android.widget.TextView) confirm).getText()));
        assertEquals(page.getString(R.string.has_copied), ((android.widget.TextView) confirm).getText().toString());
    }

    @Test
    public void anApprovedDownloadIsFetchedWithTheApproval() throws Exception {
        long review = start(4, "{\"file_id\":" + plan.id + "}");
        ApprovalInfoActivityTest.as(approver, "review/submit", "review_id=" + review + "&action=1");
        ApprovalInfoActivity page = openFromMessage("Download: plan.txt");
        View confirm = page.findViewById(R.id.tv_confirm);
        TestUi.waitFor(() -> confirm.isShown() && page.getString(R.string.download_and_open).contentEquals(((android.widget.TextView) confirm).getText()));
        confirm.performClick();
        // The download is not run on the server: the page starts FileDownloadActivity, whose URL
        // carries behavior_review_id to tie the fetch to this approval.
        TestUi.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent download = shadowOf(page).getNextStartedActivity();
        assertEquals("com.cybezo.file.preview.exportfile.FileDownloadActivity", download.getComponent().getClassName());
        assertTrue(download.getStringExtra("download_url"), download.getStringExtra("download_url").contains("behavior_review_id=" + review));
    }

    @Test
    public void anApprovedShareLinkIsMadeOnceForItsRecipients() throws Exception {
        long demo = server.store().userByLogin("demo@example.com").id;
        // Share request with collaborators access inviting demo; its description is what
        // identifies the resulting link afterwards.
        long review = start(3, "{\"item_typed_id\":\"file_" + plan.id + "\",\"access\":\"collaborators\",\"invited_user_ids\":[" + demo
                + "],\"description\":\"For the board\",\"password_protected\":false}");
        ApprovalInfoActivityTest.as(approver, "review/submit", "review_id=" + review + "&action=1");
        ApprovalInfoActivity page = openFromMessage("Share: plan.txt");
        String shown = ApprovalInfoActivityTest.allRows(page);
        // The invited recipient's name must appear among the page's rows.
        assertTrue(shown, shown.contains("Demo User"));
        View confirm = page.findViewById(R.id.tv_confirm);
        TestUi.waitFor(() -> confirm.isShown() && page.getString(R.string.share).contentEquals(((android.widget.TextView) confirm).getText()));
        confirm.performClick();
        TestUi.waitFor(() -> server.store().process(review).behaviorExecuted);
        // Exactly one link in the colleague's type=2 list, and it carries the request's
        // description.
        com.google.gson.JsonArray links = ApprovalInfoActivityTest.as(mine, "process/get_list", "type=2").getAsJsonArray("processes");
        assertEquals(1, links.size());
        assertEquals("For the board", links.get(0).getAsJsonObject().get("description").getAsString());
    }
}
