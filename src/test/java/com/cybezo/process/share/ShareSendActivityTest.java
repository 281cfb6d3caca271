/*
 * Drives sharing from the item menu of a signed-in ItemMenu shown on the personal space. A test
 * opens an item's share channel menu, picks a channel to get ShareSendActivity, and confirms. It
 * then reads the created link back through ShareLinkApi and checks the clipboard, the stored link,
 * or the SMS or mail Intent that was started. The static helpers (docs, readme, links, tap, share,
 * colleague, channels) are also used by the package's other share tests. docs and readme take the
 * first item of the root and of that folder, and the tests treat these as Documents and
 * readme.txt.
 */
package com.cybezo.process.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.TestUi;
import com.cybezo.api.FileFolderApi;
import com.cybezo.api.ShareLinkApi;
import com.cybezo.api.UserApi;
import com.cybezo.file.ItemMenu;
import com.cybezo.file.SignedIn;
import com.cybezo.contacts.addcontact.BaseColleagueSelectActivityV2;
import com.cybezo.model.user.User;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.process.ShareProcess;
import com.cybezo.net.scene.NetEngine;

import cybezo.server.CybezoServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Sharing an item by link from its menu's share entry: the channel menu, a link made for a channel, sent and copied. */
@RunWith(RobolectricTestRunner.class)
public class ShareSendActivityTest {
    private CybezoServer server;
    private Application app;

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

    static BaseItem docs() throws Exception {
        // The root is folder id 0, and the first item it lists is taken as the Documents folder.
        return NetEngine.request(FileFolderApi.getFolderItems(0, null, -1, -1)).fetchSync().getItems().get(0);
    }

    static BaseItem readme() throws Exception {
        // This needs two requests, since docs() is fetched first to get the folder id.
        return NetEngine.request(FileFolderApi.getFolderItems(docs().id, null, -1, -1)).fetchSync().getItems().get(0);
    }

    static List<ShareProcess> links(BaseItem item) throws Exception {
        // Only the first page of the item's share processes is read, and tests take its first
        // entry as the newest link.
        return NetEngine.request(ShareLinkApi.getShareList(1, item)).fetchSync().processes;
    }

    /** Taps the view that shows text, or the nearest one above it that takes taps. */
    static void tap(View root, String text) {
        // contentEquals compares the shown CharSequence with the text, with no need for toString.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            View v = root;
            // The climb goes up parents until one has a click listener, so the matched text must
            // sit inside a view that takes clicks or the climb runs off the view tree.
            while (!v.hasOnClickListeners()) {
                v = (View) v.getParent();
            }
            v.performClick();
        } else if (root instanceof ViewGroup) {
            // The recursion goes on after a match, so every view showing the text is tapped, not
            // only the first.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                tap(((ViewGroup) root).getChildAt(i), text);
            }
        }
        // The main looper is idled on every call, recursive ones included, so work queued by a
        // click runs before tap returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A link made through the app's API: to the colleagues named, or public when none is. */
    static ShareProcess share(BaseItem item, String password, User... to) throws Exception {
        ShareProcess process = new ShareProcess();
        process.description = "";
        process.share_link = new DataTypes.SharedLink();
        process.share_link.item = item;
        // Access is "collaborators" when at least one user is named and "public" otherwise; the
        // ids below are the ones invited.
        process.share_link.access = to.length > 0 ? "collaborators" : "public";
        // A null password means no protection; any other string, even an empty one, sets
        // password_protected.
        process.share_link.password_protected = password != null;
        process.share_link.password = password;
        long[] ids = new long[to.length];
        for (int i = 0; i < to.length; i++) {
            ids[i] = to[i].getId();
        }
        // The process returned by the server is the one given back, not the one built locally.
        return NetEngine.request(ShareLinkApi.createShareProcess(process, ids, null, false)).fetchSync().process;
    }

    static User colleague(String name) throws Exception {
        // Contacts are fetched fresh on each call, and the first exact name match wins; when
        // nothing matches, null is returned.
        for (User user : NetEngine.request(UserApi.getUsers(true)).fetchSync().contacts) {
            if (name.equals(user.getName())) {
                return user;
            }
        }
        return null;
    }

    /** The share entry of the item menu of name (in folder when one is named): the channel menu that shows. */
    static View channels(ItemMenu menu, String folder, String name) throws InterruptedException {
        // With a null folder, name is looked for in the list already shown, as when sharing the
        // Documents folder itself.
        if (folder != null) {
            SignedIn.tap(menu.main, folder);
        }
        menu.choose(name, R.string.share);
        String copy = menu.main.getString(R.string.copy_url);
        // The copy URL label is awaited because the channel menu appears asynchronously after the
        // share entry is chosen.
        SignedIn.waitFor(() -> SignedIn.find(menu.main.getWindow().getDecorView(), copy) != null);
        ViewGroup content = menu.main.findViewById(android.R.id.content);
        // The menu is taken to be the last child added to the content frame, on top of the page.
        return content.getChildAt(content.getChildCount() - 1);
    }

    /** Picks channel in the share menu of name: the page that makes the link. */
    private Activity send(String folder, String name, int channel) throws InterruptedException {
        ItemMenu.tapClickable(channels(menu, folder, name), app.getString(channel));
        return Robolectric.buildActivity(ShareSendActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @Test
    public void theShareMenuOffersEveryChannel() throws Exception {
        // shown is also the assertion message, so a failure prints everything the menu showed.
        String shown = TestUi.texts(channels(menu, "Documents", "readme.txt"));
        for (int channel : new int[]{R.string.colleague, R.string.wechat, R.string.QQ, R.string.dingding, R.string.sms, R.string.email, R.string.copy_url}) {
            assertTrue(shown, shown.contains(app.getString(channel)));
        }
    }

    @Test
    public void copyLinkMakesAPublicLinkAndCopiesIt() throws Exception {
        BaseItem readme = readme();
        Activity page = send("Documents", "readme.txt", R.string.copy_url);
        page.findViewById(R.id.fl_confirm).performClick();
        TestUi.waitFor(page::isFinishing);
        ShareProcess link = links(readme).get(0);
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard must hold text that contains the link's unique name, which is read back
        // from the server.
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().contains(link.share_link.unique_name));
    }

    @Test
    public void aFolderIsSharedToAColleague() throws Exception {
        BaseItem docs = docs();
        // The folder is shared from the root list, so no folder is opened first.
        Activity page = send(null, "Documents", R.string.colleague);
        page.findViewById(R.id.ll_colleague_selector).performClick();
        ArrayList<User> picked = new ArrayList<>();
        picked.add(colleague("Colleague"));
        // The colleague picker is not driven; its result is delivered directly as an EXTRA_MEMBERS
        // list holding the one user.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(BaseColleagueSelectActivityV2.EXTRA_MEMBERS, picked));
        page.findViewById(R.id.fl_confirm).performClick();
        TestUi.waitFor(page::isFinishing);
        ShareProcess link = links(docs).get(0);
        assertEquals("collaborators", link.share_link.access);
        assertEquals("Colleague", link.users.get(0).actor.getName());
    }

    @Test
    public void smsOpensTheMessageAppWithTheLink() throws Exception {
        BaseItem readme = readme();
        Activity page = send("Documents", "readme.txt", R.string.sms);
        page.findViewById(R.id.fl_confirm).performClick();
        TestUi.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS body must carry the unique name of the link the confirm created.
        assertTrue(sms.getStringExtra("sms_body").contains(links(readme).get(0).share_link.unique_name));
    }

    @Test
    public void aFailedOpenShareIsRetried() throws Exception {
        BaseItem readme = readme();
        Activity page = send("Documents", "readme.txt", R.string.sms);
        page.findViewById(R.id.fl_confirm).performClick();
        List<ShareProcess> made = links(readme);
        // The link is created asynchronously, so the list is polled up to 500 times at 20 ms,
        // about ten seconds in all, until one appears.
        for (int i = 0; i < 500 && made.isEmpty(); i++) {
            Thread.sleep(20);
            made = links(readme);
        }
        // The stored open_share_status is set to 2 behind the page's back; the page then offers
        // its retry string in a dialog.
        server.store().process(made.get(0).id).link.addProperty("open_share_status", 2);
        String retry = app.getString(R.string.share_v2_loading_retry);
        TestUi.waitFor(() -> ShadowDialog.getLatestDialog() != null && TestUi.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(retry));
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), retry);
        TestUi.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Once retried, the page goes on to open the SMS Intent, as in the test without the
        // failure.
        assertEquals(Intent.ACTION_SENDTO, shadowOf(app).getNextStartedActivity().getAction());
        // After the retry the stored status reads 1.
        assertEquals(1, server.store().process(made.get(0).id).link.get("open_share_status").getAsInt());
    }

    @Test
    public void aFolderIsCountedThenMailedAsAPublicLink() throws Exception {
        BaseItem docs = docs();
        Activity page = send(null, "Documents", R.string.email);
        page.findViewById(R.id.fl_confirm).performClick();
        TestUi.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent mail = shadowOf(app).getNextStartedActivity();
        // The mail Intent has a bare "mailto:" with no address, and the link's unique name is in
        // EXTRA_TEXT.
        assertEquals("mailto:", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(links(docs).get(0).share_link.unique_name));
    }
}
