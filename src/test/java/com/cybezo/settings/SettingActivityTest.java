/*
 * Two tests change settings on the settings page, then run the application's onCreate again as a
 * new start. The first flips all three switches and checks that a fresh settings page shows them
 * flipped. The second turns off keep signed in, prepares the conditions the splash page runs
 * under, and starts the splash the way the launcher does. It expects the login page to open. Each
 * test signs in first, and tearDown stops that server.
 */
package com.cybezo.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.CompoundButton;

import com.cybezo.CybezoApplication;
import com.cybezo.R;
import com.cybezo.SplashPageActivity;
import com.cybezo.login.UserLoginActivity;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.storage.StorageProvider;
import com.cybezo.TestSession;

import cybezo.server.CybezoServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Settings: push, Wi-Fi only and keep signed in are switched and kept for the next start, which then asks to sign in. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Assigned inside each test, because each one signs in on its own.
     */
    private CybezoServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Joins the three checked states in order: push, Wi-Fi only, keep signed in. For example,
     * "truefalsetrue" means push on, Wi-Fi only off and keep signed in on.
     */
    private static String switches(SettingActivity page) {
        return "" + ((CompoundButton) page.findViewById(R.id.sbPush)).isChecked()
                + ((CompoundButton) page.findViewById(R.id.wify_download_only)).isChecked()
                + ((CompoundButton) page.findViewById(R.id.switch_login_state)).isChecked();
    }

    @Test
    public void theSwitchesAreKeptAfterARestart() throws Exception {
        server = TestSession.signIn();
        SettingActivity page = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The defaults after signing in.
        assertEquals("truefalsetrue", switches(page));
        // Each click flips one switch, so all three change.
        page.findViewById(R.id.sbPush).performClick();
        page.findViewById(R.id.wify_download_only).performClick();
        page.findViewById(R.id.switch_login_state).performClick();

        ((CybezoApplication) RuntimeEnvironment.getApplication()).onCreate();

        // A new page built after the restart can only show flipped switches if they were stored
        // and read back.
        assertEquals("falsetruefalse", switches(Robolectric.buildActivity(SettingActivity.class).setup().get()));
    }

    @Test
    public void notKeptSignedInTheNextStartAsksToSignIn() throws Exception {
        server = TestSession.signIn();
        // Only keep signed in is turned off before the restart.
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.switch_login_state).performClick();

        CybezoApplication app = (CybezoApplication) RuntimeEnvironment.getApplication();
        // The application's start runs again as if the app were launched anew.
        app.onCreate();
        // The first-login flag is cleared, as it would be on an install that has already been used
        // once.
        StorageProvider.get(SettingProvider.APP_CONFIG).putBoolean("is_frist_login", false);
        // Storage permissions and a mounted external storage are in place before the splash
        // starts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The splash page is opened with the launcher's main intent.
        Robolectric.buildActivity(SplashPageActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // Two seconds of main-looper time let the splash's delayed work run and start the next
        // page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(UserLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
