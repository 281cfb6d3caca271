/*
 * Drives the app under Robolectric against an in-process test server to check that downloading,
 * moving or sharing a file flagged needsApproval produces an approval request on the server, not
 * the action itself. setUp signs in, seeds a Plans folder holding plan.txt, flags the file, and
 * only then builds MainActivity. Each test reaches the action through menuOfPlan or the file
 * preview and answers any confirmation dialog. It then polls the server with waitForApproval and
 * checks the request's behavior_type and behavior_params against the seeded ids.
 */
package com.cybezo.process.approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cybezo.MainActivity;
import com.cybezo.R;
import com.cybezo.TestSession;
import com.cybezo.TestUi;
import com.cybezo.api.FileFolderApi;
import com.cybezo.file.SignedIn;
import com.cybezo.file.preview.PreviewBrowserActivity;
import com.cybezo.file.upload.FileUploadPresenter;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.space.SpaceLocation;
import com.cybezo.net.NetworkManager;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.process.share.ShareSendActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import cybezo.server.CybezoServer;
import cybezo.server.Store;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Restricted files: moving, sharing or downloading one from the files tab (or its preview) asks for an approval instead. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalStartTest {
    /**
     * Server returned by TestSession.signIn; tearDown stops it after every test, so no seeded data
     * carries over between tests.
     */
    private CybezoServer server;
    private Application app;
    private MainActivity main;
    /**
     * plans and plan are the seeded folder and file; tests compare against their ids, and the move
     * test reads plan.parentId back from the store.
     */
    private Store.Item plans;
    private Store.Item plan;
    /**
     * Server session token for the signed-in user, used to query approvals straight from the
     * server rather than through the app's screens.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        server = TestSession.signIn();
        app = RuntimeEnvironment.getApplication();
        Store st = server.store();
        // The app's signed-in user, so the seeded folder and file belong to them and show up in
        // their personal space.
        long me = AppDataCache.getUserInfo().getId();
        token = st.signIn(me).token;
        plans = st.createFolder(me, 0, 0, "Plans");
        plan = st.putFile(me, plans.id, 0, "plan.txt", "plan".getBytes(StandardCharsets.UTF_8));
        // Flags the stored file as needing approval; every test here relies on this to get a
        // request instead of the action.
        plan.needsApproval = true;
        // Builds the main screen from the intent the sign-in left queued, so the app starts
        // already signed in.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @After
    public void tearDown() {
        // Clears the app's stored session so the next test's sign-in starts without one.
        NetworkManager.clearSession(app);
        server.stop();
    }

    /** The approvals on the server that the signed-in user takes part in, newest first. */
    private JsonArray approvals() throws Exception {
        // Queries process/get_list with type=3 as token and returns its processes array.
        return ApprovalInfoActivityTest.as(token, "process/get_list", "type=3").getAsJsonArray("processes");
    }

    private JsonObject waitForApproval() throws Exception {
        // Polls until the server lists an approval; the list query throws checked exceptions, so
        // they are rethrown as AssertionError and a failed query fails the test.
        TestUi.waitFor(() -> {
            try {
                return approvals().size() > 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Exactly one request is expected, because a second would mean the action was submitted
        // twice; the review object holds behavior_type and behavior_params.
        assertEquals(1, approvals().size());
        return approvals().get(0).getAsJsonObject().getAsJsonObject("review");
    }

    /** Personal space, the folder Plans, then the menu of plan.txt: taps entry there. */
    private void menuOfPlan(String entry) throws Exception {
        // Navigation goes by visible text, so these strings must match the seeded folder and file
        // names.
        SignedIn.tap(main, main.getString(R.string.space_personal));
        SignedIn.tap(main, "Plans");
        SignedIn.assertShows(main, "plan.txt");
        View row = SignedIn.find(main.getWindow().getDecorView(), "plan.txt");
        // Climbs from the text view up to the row that owns the more button; this relies on
        // plan.txt's row having an item_more child.
        while (row.findViewById(R.id.item_more) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.item_more).performClick();
        SignedIn.assertShows(main, main.getString(R.string.manage_my_share));
        // manage_my_share serves only as a landmark inside the opened menu, from which the walk
        // climbs to the menu's RecyclerView.
        View menu = SignedIn.find(main.getWindow().getDecorView(), main.getString(R.string.manage_my_share));
        while (!(menu instanceof RecyclerView)) {
            menu = (View) menu.getParent();
        }
        RecyclerView list = (RecyclerView) menu;
        // Scrolls one position at a time, idling the main looper so newly scrolled rows get bound,
        // until entry is found or every adapter position has been tried.
        for (int i = 0; SignedIn.find(list, entry) == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
        }
        SignedIn.tap(list, entry);
    }

    private void answerDialog(String button) throws Exception {
        // Waits until the newest dialog shows button; the assert after it prints the dialog's
        // texts if the button is missing.
        SignedIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && SignedIn.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button) != null);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(TestUi.texts(dialog), SignedIn.find(dialog, button) != null);
        SignedIn.tap(dialog, button);
    }

    @Test
    public void downloadingARestrictedFileSubmitsItForApproval() throws Exception {
        // Download from the file's menu, then confirm the submit dialog with the commit button.
        menuOfPlan(main.getString(R.string.downloaded_origin_file));
        answerDialog(main.getString(R.string.commit));
        JsonObject review = waitForApproval();
        // A download request is expected to carry behavior_type 4 and the file's id under file_id.
        assertEquals(4, review.get("behavior_type").getAsInt());
        assertEquals(plan.id, review.getAsJsonObject("behavior_params").get("file_id").getAsLong());
        // The user must also be told, by toast, that the request was submitted.
        TestUi.waitFor(() -> TestUi.latestToast().contains(main.getString(R.string.has_commit_behavior_review)));
        assertTrue(TestUi.latestToast(), TestUi.latestToast().contains(main.getString(R.string.has_commit_behavior_review)));
    }

    @Test
    public void movingARestrictedFileSubmitsTheMoveForApproval() throws Exception {
        // Archive is made after the app started, with the same owner and the same leading
        // arguments as Plans.
        Store.Item archive = server.store().createFolder(plan.ownerId, 0, 0, "Archive");
        menuOfPlan(main.getString(R.string.move));
        // Move opens a folder picker for a result; its intent is captured so a result can be
        // delivered to it below.
        Intent select = shadowOf(main).getNextStartedActivityForResult().intent;
        FolderItem target = null;
        // Finds Archive through the app's own API so the picker result holds a FolderItem as the
        // app builds it; target stays null if Archive is not in the top-level listing.
        for (BaseItem item : NetEngine.request(FileFolderApi.getFolderItems(0, null, -1, -1)).fetchSync().getItems()) {
            if (item.id == archive.id) {
                target = (FolderItem) item;
            }
        }
        Intent picked = new Intent(select).putExtra(FileUploadPresenter.EXTRA_SPACE_LOCATION, new SpaceLocation(target));
        // Answers the picker with Archive as the chosen location, as if the user had picked it.
        shadowOf(main).receiveResult(select, Activity.RESULT_OK, picked);
        JsonObject review = waitForApproval();
        assertEquals(1, review.get("behavior_type").getAsInt());
        assertEquals(archive.id, review.getAsJsonObject("behavior_params").get("target_folder_id").getAsLong());
        // plan.txt still sits in Plans: the move was only requested, not carried out.
        assertEquals(plans.id, plan.parentId);
    }

    @Test
    public void sharingARestrictedFileByLinkFromItsPreviewSubmitsTheLinkForApproval() throws Exception {
        SignedIn.tap(main, main.getString(R.string.space_personal));
        SignedIn.tap(main, "Plans");
        SignedIn.tap(main, "plan.txt");
        // Tapping the file queues the preview's intent; the preview, and the share page after it,
        // are built by hand from those intents.
        PreviewBrowserActivity preview = Robolectric.buildActivity(PreviewBrowserActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        preview.findViewById(R.id.share).performClick();
        SignedIn.tap(preview, app.getString(R.string.copy_url));
        Activity page = Robolectric.buildActivity(ShareSendActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // fl_confirm on the share page submits the link, which must turn into a request with
        // behavior_type 3.
        page.findViewById(R.id.fl_confirm).performClick();
        JsonObject review = waitForApproval();
        assertEquals(3, review.get("behavior_type").getAsInt());
        assertEquals("file_" + plan.id, review.getAsJsonObject("behavior_params").get("item_typed_id").getAsString());
        // No link exists yet: the user's type=2 process list stays empty.
        assertEquals(0, ApprovalInfoActivityTest.as(token, "process/get_list", "type=2").getAsJsonArray("processes").size());
    }

    @Test
    public void theShareEntryOfARestrictedFileHandsItInThenOffersTheChannels() throws Exception {
        menuOfPlan(main.getString(R.string.share));
        // Share first asks through a dialog; continue_operate submits the file for approval.
        answerDialog(main.getString(R.string.continue_operate));
        JsonObject review = waitForApproval();
        assertEquals(plan.id, review.getAsJsonObject("behavior_params").get("file_id").getAsLong());
        // After submitting, the share channels, such as copy_url, are still offered.
        SignedIn.assertShows(main, main.getString(R.string.copy_url));
    }
}
