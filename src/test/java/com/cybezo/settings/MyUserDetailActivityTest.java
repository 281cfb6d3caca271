/*
 * Signs in, gives the server's user record a phone number, and opens the profile page with the
 * cached user info as its "user" extra. One test reads the phone and the enterprise name. It then
 * opens the rename dialog twice, cancelling the first time and confirming the second, and checks
 * the new name on the page and on the server. The other test picks the photo option and returns
 * one small PNG as the chosen image. It then waits for the server record to get an avatar key and
 * for the success toast.
 */
package com.cybezo.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.TestSession;
import com.cybezo.TestUi;
import com.cybezo.base.dialog.base.BaseDialog;
import com.cybezo.base.dialog.base.DialogContent;
import com.cybezo.base.imagechoose.UserIconSelectActivity;
import com.cybezo.model.AppDataCache;

import cybezo.server.CybezoServer;
import cybezo.server.Store;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** My profile: the phone and the enterprise shown, the name edited, a new avatar uploaded. */
@RunWith(RobolectricTestRunner.class)
public class MyUserDetailActivityTest {
    private CybezoServer server;
    private Store.User me;
    private MyUserDetailActivity page;

    @Before
    public void setUp() throws Exception {
        server = TestSession.signIn();
        // The server's own record, so the tests can both change it and read the server-side
        // result.
        me = server.store().userByLogin("demo@example.com");
        // Set before the page is built, so the profile the page loads carries the number.
        me.phone = "13800138000";
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MyUserDetailActivity.class).putExtra("user", AppDataCache.getUserInfo());
        page = Robolectric.buildActivity(MyUserDetailActivity.class, open).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsThePhoneAndTheEnterpriseAndRenames() throws Exception {
        TextView phone = page.findViewById(R.id.phone);
        // Only the start of the text is checked, so anything the page shows after the number does
        // not matter.
        TestUi.waitFor(() -> phone.getText().toString().startsWith("13800138000"));
        assertTrue(phone.getText().toString().startsWith("13800138000"));
        // The enterprise name the signed-in user belongs to on the test server.
        assertEquals("Demo", ((TextView) page.findViewById(R.id.complany)).getText().toString());

        TextView name = page.findViewById(R.id.name);
        BaseDialog dialog = null;
        // Two passes: the first types "Dora Demo" and cancels, the second types it again and
        // confirms.
        for (String button : new String[]{page.getString(R.string.cancel), page.getString(R.string.ok)}) {
            // The dialog is null only on the first pass, so this check runs after the cancel and
            // proves the name did not change.
            if (dialog != null) {
                assertEquals("Demo User", name.getText().toString()); // cancelled: the name stays
            }
            page.findViewById(R.id.lin_name).performClick();
            // Idling adds the dialog fragment before it is looked up.
            shadowOf(Looper.getMainLooper()).idle();
            // The dialog lives in the child fragment manager of the fragment with id page, under
            // the tag "update_name".
            dialog = (BaseDialog) page.getSupportFragmentManager().findFragmentById(R.id.page)
                    .getChildFragmentManager().findFragmentByTag("update_name");
            ((DialogContent.EditInput) dialog.getContent()).getEditText().setText("Dora Demo");
            SettingsUi.tap(dialog.getView(), button);
        }
        // The rename goes through the server, so the name is polled for before the page and server
        // values are checked.
        TestUi.waitFor(() -> "Dora Demo".contentEquals(name.getText()));
        assertEquals("Dora Demo", name.getText().toString());
        assertEquals("Dora Demo", me.name);
    }

    @Test
    public void uploadsTheChosenAvatar() throws Exception {
        // The photo row opens a choice whose "photo" entry, tapped by its text, starts the image
        // picker.
        page.findViewById(R.id.lin_photo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SettingsUi.tap(page.getWindow().getDecorView(), page.getString(R.string.photo));
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserIconSelectActivity.class.getName(), pick.getComponent().getClassName());

        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        // A real 8×8 PNG is written, so the chosen path points to an actual image file.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(picture.getPath());
        // The picker's result is sent back as a list of paths under "SelectedImages".
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("SelectedImages", chosen));
        // The upload is asynchronous; the server record gets an avatar key once it lands.
        TestUi.waitFor(() -> me.profilePicKey != null);
        assertNotNull(me.profilePicKey);
        TestUi.waitFor(() -> TestUi.latestToast().contains(page.getString(R.string.update_avatar_success)));
        assertTrue(TestUi.latestToast().contains(page.getString(R.string.update_avatar_success)));
    }
}
