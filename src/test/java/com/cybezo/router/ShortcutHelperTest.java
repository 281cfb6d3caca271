/*
 * Signs in and publishes the dynamic shortcuts, expecting exactly three. It then follows the one
 * whose Intent action equals OFFLINE_SHORTCUT_ID through RouterActivity, which must finish and
 * start MainActivity with an offline-space location. The server is set inside the test, since
 * there is no setUp, and tearDown stops it.
 */
package com.cybezo.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.cybezo.MainActivity;
import com.cybezo.TestSession;
import com.cybezo.model.space.SpaceLocation;
import com.cybezo.model.SpaceType;

import cybezo.server.CybezoServer;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home-screen shortcuts: published for the signed-in user, the offline one opens the offline files. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutHelperTest {
    private CybezoServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theOfflineShortcutOpensTheOfflineFiles() throws Exception {
        server = TestSession.signIn();
        Application app = RuntimeEnvironment.getApplication();
        ShortcutHelper.publishShortcuts(app);
        List<ShortcutInfo> shortcuts = app.getSystemService(ShortcutManager.class).getDynamicShortcuts();
        assertEquals(3, shortcuts.size());
        Intent offline = null;
        for (ShortcutInfo shortcut : shortcuts) {
            // The offline shortcut is found by its Intent's action, not by the shortcut's own id.
            if (ShortcutHelper.OFFLINE_SHORTCUT_ID.equals(shortcut.getIntent().getAction())) {
                offline = shortcut.getIntent();
            }
        }

        RouterActivity router = Robolectric.buildActivity(RouterActivity.class, offline).setup().get();
        // The router only forwards the Intent and finishes itself during setup.
        assertTrue(router.isFinishing());
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The "spaceLocation" extra's space type must be named offline_space.
        assertEquals(SpaceType.Type.offline_space.name(), ((SpaceLocation) main.getSerializableExtra("spaceLocation")).spaceType.type);
    }
}
