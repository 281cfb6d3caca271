/*
 * Tests the owner's link page against the local test server, signed in through ItemMenu with the
 * personal space open. Links are created with ShareSendActivityTest's helpers, and the page is
 * built directly from an intent carrying the link. After each action the tests read back the
 * adapter, the screen text, the server's store, the app's API or the latest toast. Sending the
 * link is checked by registering a package that accepts plain-text sends, then answering the
 * started activity with a result code.
 */
package com.cybezo.process.share;

import static com.cybezo.process.share.ShareSendActivityTest.colleague;
import static com.cybezo.process.share.ShareSendActivityTest.readme;
import static com.cybezo.process.share.ShareSendActivityTest.share;
import static com.cybezo.process.share.ShareSendActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cybezo.R;
import com.cybezo.TestUi;
import com.cybezo.file.ItemMenu;
import com.cybezo.file.SignedIn;
import com.cybezo.api.ShareLinkApi;
import com.cybezo.contacts.addcontact.BaseColleagueSelectActivityV2;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.process.ShareProcess;
import com.cybezo.model.user.User;
import com.cybezo.net.scene.NetEngine;

import cybezo.server.CybezoServer;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The owner's side of a link: an item's links listed, the link's page, editing and closing it. */
@RunWith(RobolectricTestRunner.class)
public class OwnerShareInfoActivityTest {
    private CybezoServer server;
    private Application app;
    /**
     * Holds the session's main screen and server. setUp opens the personal space so Documents can
     * be tapped.
     */
    private ItemMenu menu;

    @Before
    public void setUp() throws Exception {
        menu = ItemMenu.signIn();
        server = menu.server;
        app = RuntimeEnvironment.getApplication();
        menu.personalSpace();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The page takes the link as the "process" extra. The wait for readme.txt on screen is the
     * signal that the link's details have loaded.
     */
    private OwnerShareInfoActivity owner(ShareProcess link) throws Exception {
        OwnerShareInfoActivity page = Robolectric.buildActivity(OwnerShareInfoActivity.class,
                new Intent(app, OwnerShareInfoActivity.class).putExtra("process", link)).setup().get();
        TestUi.waitFor(() -> TestUi.texts(page.getWindow().getDecorView()).contains("readme.txt"));
        return page;
    }

    private static String screen(Activity page) {
        return TestUi.texts(page.getWindow().getDecorView());
    }

    @Test
    public void anItemsLinksAreListedAndOpenTheirPage() throws Exception {
        BaseItem readme = readme();
        ShareProcess link = share(readme, null);
        SignedIn.tap(menu.main, "Documents");
        // Opens readme.txt's menu and taps the manage entry, which starts the list activity built
        // next.
        menu.choose("readme.txt", R.string.manage_my_share);
        ShareManagerActivity list = Robolectric.buildActivity(ShareManagerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        TestUi.waitFor(() -> rows.getAdapter().getItemCount() == 1);
        // A fixed phone-sized layout makes the list bind position 0, so its view holder exists to
        // click.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(OwnerShareInfoActivity.class.getName(), opened.getComponent().getClassName());
        // The link passed on is matched by id.
        assertEquals(link.id, ((ShareProcess) opened.getSerializableExtra("process")).id);
    }

    @Test
    public void theOwnerSeesTheRecipients() throws Exception {
        OwnerShareInfoActivity page = owner(share(readme(), null, colleague("Colleague")));
        // Recipients are filled in asynchronously, so the adapter is polled.
        TestUi.waitFor(() -> page.adapter.getAllActors().size() == 1);
        assertEquals("Colleague", page.adapter.getAllActors().get(0).actor.getName());
        assertTrue(screen(page).contains(app.getString(R.string.share_to_colleague)));
    }

    @Test
    public void editingSavesTheMessageAndTheRecipients() throws Exception {
        // The third user joins the signed-in user's enterprise so the contact lookup can find him.
        server.store().addUser(AppDataCache.getUserInfo().getEnterprise_id(), "third@example.com", "Third", "pw");
        User third = colleague("Third");
        ShareProcess link = share(readme(), null, colleague("Colleague"), third);
        OwnerShareInfoActivity page = owner(link);
        TestUi.waitFor(() -> page.adapter.getAllActors().size() == 2);
        tap(page.getWindow().getDecorView(), app.getString(R.string.more));
        tap(page.getWindow().getDecorView(), app.getString(R.string.edit_share_link));
        Activity edit = Robolectric.buildActivity(ShareSendActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();

        edit.findViewById(R.id.ll_msg).performClick();
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("string", "For review"));
        // The picker is answered with the third user alone; the saved link keeping only that user
        // shows the pick replaces the recipients rather than adding to them.
        edit.findViewById(R.id.ll_colleague_selector).performClick();
        ArrayList<User> picked = new ArrayList<>();
        picked.add(third);
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(BaseColleagueSelectActivityV2.EXTRA_MEMBERS, picked));
        edit.findViewById(R.id.fl_confirm).performClick();
        TestUi.waitFor(edit::isFinishing);

        // The saved values are read back through the app's API, not from the edit page.
        ShareProcess saved = NetEngine.request(ShareLinkApi.getShareProcessInfo(link.id)).fetchSync().process;
        assertEquals("For review", saved.description);
        assertEquals(1, saved.users.size());
        assertEquals("Third", saved.users.get(0).actor.getName());
    }

    @Test
    public void aClosedLinkCanBeOpenedAgainOnly() throws Exception {
        ShareProcess link = share(readme(), null);
        OwnerShareInfoActivity page = owner(link);
        tap(page.getWindow().getDecorView(), app.getString(R.string.more));
        tap(page.getWindow().getDecorView(), app.getString(R.string.close_share_link));
        // The confirm dialog's button carries the same label as the menu entry.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.close_share_link));
        TestUi.waitFor(() -> server.store().process(link.id).closed);
        assertTrue(server.store().process(link.id).closed);
        // Once closed, the page is expected to offer reopening.
        TestUi.waitFor(() -> screen(page).contains(app.getString(R.string.open_share_link)));
        assertTrue(screen(page).contains(app.getString(R.string.open_share_link)));
    }

    private OwnerShareInfoActivity sendLinkTo(ShareProcess link, int channel) throws Exception {
        OwnerShareInfoActivity page = owner(link);
        tap(page.getWindow().getDecorView(), app.getString(R.string.more));
        tap(page.getWindow().getDecorView(), app.getString(R.string.send_link));
        // channel is the string resource of the target's label in the send menu.
        tap(page.getWindow().getDecorView(), app.getString(channel));
        return page;
    }

    /** A share app on the phone that takes a text share, as QQ's and DingTalk's stand-ins hand the link on. */
    private void install(String packageName) {
        // Registers an activity for ACTION_SEND with plain text aimed at the package, so the
        // package manager resolves a send to it.
        ResolveInfo share = new ResolveInfo();
        share.activityInfo = new ActivityInfo();
        share.activityInfo.packageName = packageName;
        share.activityInfo.name = packageName + ".ShareActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(packageName), share);
    }

    /** The link goes to the share app; its answer is shown once it comes back. */
    private void sentTo(Activity page, String packageName, ShareProcess link, int resultCode) throws Exception {
        // The page starts the send for a result. The intent must target the package and carry the
        // link's unique name in its text.
        Intent sent = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(packageName, sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(link.share_link.unique_name));
        // Only the result code is handed back, with no data.
        shadowOf(page).receiveResult(sent, resultCode, null);
        TestUi.waitFor(() -> !TestUi.latestToast().isEmpty());
    }

    @Test
    public void weChatNotOnThePhoneGetsTheAppsMessage() throws Exception {
        // No package is registered for this channel, so the page must report it as not installed,
        // naming the channel.
        sendLinkTo(share(readme(), null), R.string.wechat);
        TestUi.waitFor(() -> !TestUi.latestToast().isEmpty());
        assertEquals(app.getString(R.string.share_app_not_installed, app.getString(R.string.wechat)), TestUi.latestToast().trim());
    }

    @Test
    public void theLinkIsSentToDingTalk() throws Exception {
        install("com.alibaba.android.rimet");
        ShareProcess link = share(readme(), null);
        // A result of OK must give the success toast.
        sentTo(sendLinkTo(link, R.string.dingding), "com.alibaba.android.rimet", link, Activity.RESULT_OK);
        assertEquals(app.getString(R.string.share_success), TestUi.latestToast().trim());
    }

    @Test
    public void aShareCancelledInQQIsNotReportedAsSent() throws Exception {
        install("com.tencent.mobileqq");
        ShareProcess link = share(readme(), null);
        // A cancelled result must give the failure toast, not success.
        sentTo(sendLinkTo(link, R.string.QQ), "com.tencent.mobileqq", link, Activity.RESULT_CANCELED);
        assertEquals(app.getString(R.string.send_failed), TestUi.latestToast().trim());
    }
}
