/*
 * Exercises the page that shows a share link received from another user, against a local server
 * that TestSession.signIn starts and tearDown stops. Each test has a second user in the signed-in
 * user's enterprise create a link on plan.txt over HTTP with that user's own token. The page is
 * then opened in one of two ways: directly with the link's unique name, or through a share message
 * routed by the message service. Some tests change the server's store directly, closing a link or
 * deleting its file, and then wait for the panel the page should show.
 */
package com.cybezo.process.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cybezo.MainActivity;
import com.cybezo.R;
import com.cybezo.TestSession;
import com.cybezo.TestUi;
import com.cybezo.api.FileFolderApi;
import com.cybezo.base.item.ItemHolderTools;
import com.cybezo.api.MessageApi;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.SpaceType;
import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageType;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.net.serverconfig.ServiceConfig;
import com.cybezo.service.msg.MsgService;
import com.google.gson.JsonParser;

import cybezo.server.CybezoServer;
import cybezo.server.Store;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A link someone else shared: opened by name with its password, from a message, and saved into my drive. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverShareInfoActivityTest {
    private CybezoServer server;
    private Application app;
    /**
     * Built from the Intent the sign-in leaves started; it is passed as the starting activity when
     * a message is routed to its detail page.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestSession.signIn();
        app = RuntimeEnvironment.getApplication();
        // getNextStartedActivity removes the sign-in's Intent from the queue, so later calls in
        // each test see only the activities that the test itself starts.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Another user of the enterprise shares plan.txt with the options given (JSON members); gives the link's process. */
    private com.google.gson.JsonObject shareFromSharer(String options) throws Exception {
        Store st = server.store();
        // The sharer is added to the same enterprise id as the signed-in user and gets a fresh
        // login each time this is called.
        Store.User sharer = st.addUser(AppDataCache.getUserInfo().getEnterprise_id(), "sharer@example.com", "Sharer", "pw");
        Store.Item plan = st.putFile(sharer.id, 0, 0, "plan.txt", "plan".getBytes(StandardCharsets.UTF_8));
        HttpURLConnection c = (HttpURLConnection) new URL(ServiceConfig.getApiUrl() + "/share_link/create").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // The token comes from signing the sharer into the store, so the link is created as the
        // sharer and not as the app's signed-in user.
        c.setRequestProperty("Auth-Token", st.signIn(sharer.id).token);
        c.setRequestProperty("Content-Type", "application/json");
        // options are spliced in as raw JSON members after item_typed_id, so they must be
        // well-formed members with no leading or trailing comma; for a file with id 7,
        // "\"access\":\"public\"" gives {"item_typed_id":"file_7","access":"public"}.
        c.getOutputStream().write(("{\"item_typed_id\":\"file_" + plan.id + "\"," + options + "}").getBytes(StandardCharsets.UTF_8));
        // Reading the input stream sends the request; the returned process holds the link's id,
        // and share_link carries the unique_name and item the tests read later.
        return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("process");
    }

    private ReceiverShareInfoActivity open(String uniqueName) {
        // Opening with only the "unique_name" extra is the path a link takes when it is opened by
        // name, with no message involved.
        return Robolectric.buildActivity(ReceiverShareInfoActivity.class,
                new Intent(app, ReceiverShareInfoActivity.class).putExtra("unique_name", uniqueName)).setup().get();
    }

    private static String name(com.google.gson.JsonObject process) {
        return process.getAsJsonObject("share_link").get("unique_name").getAsString();
    }

    @Test
    public void theRightPasswordOpensTheLinkAndAWrongOneIsRefused() throws Exception {
        ReceiverShareInfoActivity page = open(name(shareFromSharer("\"access\":\"public\",\"password_protected\":true,\"password\":\"4711\"")));
        // Because the link was created with a password, the password panel must appear before any
        // content does.
        TestUi.waitFor(() -> page.findViewById(R.id.panel_password).getVisibility() == View.VISIBLE);
        ((EditText) page.findViewById(R.id.password)).setText("1234");
        page.findViewById(R.id.confirmpwd).performClick();
        // With "1234" against the stored "4711", the wrong-password notice is what the page must
        // show.
        TestUi.waitFor(() -> page.findViewById(R.id.ll_wrong_psw).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_wrong_psw).getVisibility());

        ((EditText) page.findViewById(R.id.password)).setText("4711");
        page.findViewById(R.id.confirmpwd).performClick();
        // Both conditions are awaited, so the text check below runs only once the process has
        // loaded and the content panel is visible.
        TestUi.waitFor(() -> page.findViewById(R.id.share_content).getVisibility() == View.VISIBLE && page.process != null);
        assertTrue(TestUi.texts(page.findViewById(R.id.share_content)).contains("plan.txt"));
    }

    @Test
    public void aClosedLinkShowsItIsGone() throws Exception {
        com.google.gson.JsonObject link = shareFromSharer("\"access\":\"public\"");
        // The link is closed in the store before the page opens, so the page's first load already
        // sees it closed.
        server.store().process(link.get("id").getAsLong()).closed = true;
        ReceiverShareInfoActivity page = open(name(link));
        TestUi.waitFor(() -> page.findViewById(R.id.panel_invalid).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, page.findViewById(R.id.panel_invalid).getVisibility());
    }

    @Test
    public void aPullToRefreshOfALinkWhoseFileIsSinceDeletedEndsTheSpinner() throws Exception {
        com.google.gson.JsonObject link = shareFromSharer("\"access\":\"public\"");
        ReceiverShareInfoActivity page = open(name(link));
        // The first load must succeed before the file is deleted; only the refresh then meets the
        // missing file.
        TestUi.waitFor(() -> page.process != null);
        String sharer = server.store().signIn(server.store().userByLogin("sharer@example.com").id).token;
        // The deletion is made as the sharer through another test class's helper, with form-style
        // "items=file_<id>" parameters.
        com.cybezo.msg.MessageListFragmentV2Test.as(sharer, "item/delete",
                "items=file_" + link.getAsJsonObject("share_link").getAsJsonObject("item").get("id").getAsLong());
        // what a pull does: the spinner shows and the layout tells its refresh listener
        SwipeRefreshLayout refresh = page.findViewById(R.id.refresh_layout);
        // No swipe gesture is simulated. Instead the spinner is set on and the layout's private
        // mListener is fetched by reflection and called, which is the listener the page
        // registered; if the support library renamed that field, getDeclaredField would throw
        // NoSuchFieldException.
        refresh.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        TestUi.waitFor(() -> page.findViewById(R.id.panel_invalid).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, page.findViewById(R.id.panel_invalid).getVisibility());
        // The invalid panel alone is not enough; the page's failure path must also turn the
        // spinner off.
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void aShareMessageOpensTheShareRecord() throws Exception {
        // The signed-in user is invited to an open_share link, which puts a share_link message in
        // that user's message list.
        shareFromSharer("\"access\":\"open_share\",\"invited_user_ids\":[" + AppDataCache.getUserInfo().getId() + "]");
        // The first entry of page 1 of share_link messages is taken, and it is the only share this
        // test makes.
        Message message = NetEngine.request(MessageApi.getMessageList(MessageType.share_link, 1)).fetchSync().messages.get(0);
        ((MsgService) ARouter.getInstance().build("/msg/service/MsgServiceImpl").navigation()).gotoMsgDetailPage(main, message, false);
        // The message service starts the receiving page first; it is built here so that it can
        // hand off to the record page.
        ReceiverShareInfoActivity receiver = Robolectric.buildActivity(ReceiverShareInfoActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The record page is started after the receiving page's asynchronous load, so the test
        // waits for a queued start.
        TestUi.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        MsgShareInfoActivity record = Robolectric.buildActivity(MsgShareInfoActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The receiving page finishes itself once it has handed off to the record page.
        assertTrue(receiver.isFinishing());
        assertTrue(TestUi.texts(record.getWindow().getDecorView()).contains("plan.txt"));
        assertEquals(app.getString(R.string.newest), ((TextView) record.findViewById(R.id.tv_version)).getText().toString());
        // Only the fact that the goto row starts some activity is checked; its target is not.
        record.findViewById(R.id.ll_goto).performClick();
        TestUi.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertTrue(shadowOf(app).getNextStartedActivity() != null);
    }

    @Test
    public void savingCopiesTheSharedFileIntoMyDrive() throws Exception {
        ReceiverShareInfoActivity page = open(name(shareFromSharer("\"access\":\"public\"")));
        TestUi.waitFor(() -> page.process != null);
        page.findViewById(R.id.save_file).performClick();
        // The save button starts SaveItemActivity, which is built from that Intent to pick a
        // destination.
        SaveItemActivity save = Robolectric.buildActivity(SaveItemActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The personal space's label is taken from the same helper the list uses, so the match
        // follows the app's strings.
        String personal = ItemHolderTools.getSpaceName(app, new SpaceType(SpaceType.Type.personal_space));
        TestUi.waitFor(() -> TestUi.texts(save.getWindow().getDecorView()).contains(personal));
        ShareSendActivityTest.tap(save.getWindow().getDecorView(), personal);
        // The select button becomes enabled only once a destination has been picked, so the test
        // waits before clicking.
        TestUi.waitFor(() -> save.selectButton.isEnabled());
        save.selectButton.performClick();
        TestUi.waitFor(save::isFinishing);
        boolean saved = false;
        // The root folder is listed as the signed-in user; the loop ORs each result, so any item
        // named plan.txt at the root counts as saved.
        for (BaseItem item : NetEngine.request(FileFolderApi.getFolderItems(0, null, -1, -1)).fetchSync().getItems()) {
            saved |= "plan.txt".equals(item.name);
        }
        assertTrue(saved);
    }

    @Test
    public void aShareRecordOfAFileSinceEmptiedFromTheTrashStillOpens() throws Exception {
        com.google.gson.JsonObject link = shareFromSharer("\"access\":\"open_share\",\"invited_user_ids\":[" + AppDataCache.getUserInfo().getId() + "]");
        String file = "items=file_" + link.getAsJsonObject("share_link").getAsJsonObject("item").get("id").getAsLong();
        String sharer = server.store().signIn(server.store().userByLogin("sharer@example.com").id).token;
        com.cybezo.msg.MessageListFragmentV2Test.as(sharer, "item/delete", file);
        // After the deletion and the removal from the trash, the shared file no longer exists
        // anywhere on the server.
        com.cybezo.msg.MessageListFragmentV2Test.as(sharer, "item/delete_from_trash", file);
        Message message = NetEngine.request(MessageApi.getMessageList(MessageType.share_link, 1)).fetchSync().messages.get(0);
        ((MsgService) ARouter.getInstance().build("/msg/service/MsgServiceImpl").navigation()).gotoMsgDetailPage(main, message, false);
        // The receiving page is built only so that it starts the record page; it is not kept.
        Robolectric.buildActivity(ReceiverShareInfoActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        TestUi.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        MsgShareInfoActivity record = Robolectric.buildActivity(MsgShareInfoActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Even with the file gone for good, the record page still opens and its version label
        // shows the "newest" string.
        assertEquals(app.getString(R.string.newest), ((TextView) record.findViewById(R.id.tv_version)).getText().toString());
    }
}
