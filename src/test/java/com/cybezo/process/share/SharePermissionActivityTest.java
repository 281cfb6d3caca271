/*
 * Exercises the permission page that the send page opens from its edit row, with a signed-in
 * ItemMenu on the personal space. The helpers reuse ShareSendActivityTest: they open readme.txt's
 * share channel menu, pick copy URL to get a ShareSendActivity, then click ll_edit to build the
 * SharePermissionActivity it started. The permission page returns its choice as a "SharedLink"
 * serializable extra. The tests either read that extra directly or hand it to the send page with
 * receiveResult, since separately built activities get no result on their own. The last test
 * builds the page straight from a local SharedLink, with no link created.
 */
package com.cybezo.process.share;

import static com.cybezo.process.share.ShareSendActivityTest.channels;
import static com.cybezo.process.share.ShareSendActivityTest.links;
import static com.cybezo.process.share.ShareSendActivityTest.readme;
import static com.cybezo.process.share.ShareSendActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.cybezo.R;
import com.cybezo.TestUi;
import com.cybezo.file.ItemMenu;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.process.ShareProcess;

import cybezo.server.CybezoServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A link's permissions set before it is made: scope, password, downloads; a scope kept over a rotation; an emptied password. */
@RunWith(RobolectricTestRunner.class)
public class SharePermissionActivityTest {
    private CybezoServer server;
    private Application app;
    private ItemMenu menu;

    @Before
    public void setUp() throws Exception {
        // ItemMenu.signIn also supplies the running server and the main activity that the channel
        // helpers drive.
        menu = ItemMenu.signIn();
        server = menu.server;
        app = RuntimeEnvironment.getApplication();
        // personalSpace is called before any test opens a menu, so the helpers search the list
        // this leaves shown.
        menu.personalSpace();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SharePermissionActivity permissions(Activity send) {
        send.findViewById(R.id.ll_edit).performClick();
        // peek leaves the Intent queued on the send page's shadow, which lets the first test take
        // it again with getNextStartedActivity for receiveResult.
        return Robolectric.buildActivity(SharePermissionActivity.class, shadowOf(send).peekNextStartedActivity()).setup().get();
    }

    private Activity send() throws InterruptedException {
        // The copy URL entry is used only to reach a ShareSendActivity; the tests never read what
        // it copies.
        ItemMenu.tapClickable(channels(menu, "Documents", "readme.txt"), app.getString(R.string.copy_url));
        return Robolectric.buildActivity(ShareSendActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @Test
    public void theChosenPermissionsGoWithTheNewLink() throws Exception {
        BaseItem readme = readme();
        Activity send = send();
        SharePermissionActivity page = permissions(send);
        // Choosing the not-anyone row is what the link later reports as access "company".
        page.findViewById(R.id.rl_not_anyone).performClick();
        ((CompoundButton) page.findViewById(R.id.cbDownload)).setChecked(false);
        ((EditText) page.findViewById(R.id.etPassword)).setText("8888");
        tap(page.getWindow().getDecorView(), app.getString(R.string.save));
        // Tapping save must finish the page; only then is its result Intent complete.
        assertTrue(page.isFinishing());
        // The send page receives the permission page's result as if it had been delivered, with
        // the Intent it started given as the request to match.
        shadowOf(send).receiveResult(shadowOf(send).getNextStartedActivity(), Activity.RESULT_OK, shadowOf(page).getResultIntent());
        send.findViewById(R.id.fl_confirm).performClick();
        // Confirming creates the link asynchronously, and the send page finishes once the link
        // exists on the server.
        TestUi.waitFor(send::isFinishing);

        DataTypes.SharedLink link = links(readme).get(0).share_link;
        assertEquals("company", link.access);
        assertTrue(link.disable_download);
        assertTrue(link.password_protected);
        assertEquals("8888", link.password);
    }

    @Test
    public void aChosenScopeOutlivesARotation() throws Exception {
        Activity send = send();
        send.findViewById(R.id.ll_edit).performClick();
        // The controller is kept so that the same page can be recreated after a scope is picked.
        ActivityController<SharePermissionActivity> controller = Robolectric.buildActivity(SharePermissionActivity.class, shadowOf(send).peekNextStartedActivity()).setup();
        controller.get().findViewById(R.id.rl_not_anyone).performClick();
        // recreate goes through a configuration change; the scope picked before it must survive in
        // both the result and the shown checkmark.
        SharePermissionActivity page = controller.recreate().get();
        tap(page.getWindow().getDecorView(), app.getString(R.string.save));
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("company", ((DataTypes.SharedLink) shadowOf(page).getResultIntent().getSerializableExtra("SharedLink")).access);
        // The not-anyone checkmark being visible shows that the restored state also reached the
        // views, not only the result.
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_not_anyone).getVisibility());
    }

    @Test
    public void anEmptiedPasswordTakesTheProtectionAway() throws Exception {
        // The link is built locally and never sent; readme() only supplies a real item for the
        // page to show.
        ShareProcess process = new ShareProcess();
        process.share_link = new DataTypes.SharedLink();
        process.share_link.item = readme();
        process.share_link.access = "public";
        process.share_link.password_protected = true;
        process.share_link.password = "1234";
        SharePermissionActivity page = Robolectric.buildActivity(SharePermissionActivity.class,
                new Intent(app, SharePermissionActivity.class).putExtra("SharedLink", process.share_link)).setup().get();
        ((EditText) page.findViewById(R.id.etPassword)).setText("");
        tap(page.getWindow().getDecorView(), app.getString(R.string.save));
        DataTypes.SharedLink edited = (DataTypes.SharedLink) shadowOf(page).getResultIntent().getSerializableExtra("SharedLink");
        assertFalse(edited.password_protected);
        // After emptying, the password comes back as an empty string rather than null, and the
        // protection flag is cleared.
        assertEquals("", edited.password);
    }
}
