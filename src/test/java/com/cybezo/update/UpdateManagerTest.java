/*
 * Signs in and opens the about page, whose check on opening must report the latest version. The
 * server then offers 1.0.2, and tapping check update starts the new-version dialog activity. Its
 * update button starts UpdateService, which the test creates and starts by hand. The test then
 * waits for the notification saying the download is ready to install. The notification's intent
 * leads to the router page, and its update data locates a downloaded file whose bytes equal the
 * offered package.
 */
package com.cybezo.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.TestSession;
import com.cybezo.TestUi;
import com.cybezo.base.dialog.base.BaseDialog;
import com.cybezo.model.UpdateResponse;
import com.cybezo.router.RouterActivity;
import com.cybezo.settings.SettingsUi;
import com.cybezo.settings.about.AboutActivity;

import cybezo.server.CybezoServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The update check of the about page: none on offer, then one offered, downloaded and offered for installing. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    private CybezoServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void noneOnOfferThenAnOfferedVersionIsDownloadedForInstalling() throws Exception {
        // Signing in here gives tearDown the server to stop.
        server = TestSession.signIn();
        Application app = RuntimeEnvironment.getApplication();
        // Drops the main-page intent left by sign-in, so the peek below sees only the start the
        // update causes.
        shadowOf(app).getNextStartedActivity();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // 300 ms of main-looper time let the check that runs when the page opens get under way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        TextView state = about.findViewById(R.id.current_version);
        String latest = about.getString(R.string.update_has_been_latest_version);
        // With nothing offered yet, the status text is polled until it says the app is the latest
        // version.
        TestUi.waitFor(() -> latest.contentEquals(state.getText()));
        assertEquals(latest, state.getText().toString());

        byte[] apk = "version 1.0.2".getBytes("UTF-8");
        // The offer is made only after the first check, so the second check is the one that finds
        // it.
        server.store().offerApp("1.0.2", 2, apk);
        about.findViewById(R.id.lin_check_update).performClick();
        // The check is asynchronous; polling waits until it starts the offer page.
        TestUi.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent offer = shadowOf(app).getNextStartedActivity();
        NewVersionDialog dialogPage = Robolectric.buildActivity(NewVersionDialog.class, offer).setup().get();
        // The dialog is a fragment tagged "new_version" inside the NewVersionDialog activity.
        BaseDialog dialog = (BaseDialog) dialogPage.getSupportFragmentManager().findFragmentByTag("new_version");
        SettingsUi.tap(dialog.getView(), dialogPage.getString(R.string.update));

        // The update button starts the download service rather than an activity.
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
        // The external storage directory gets 1000 blocks, all free and available, for any space
        // check the download makes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        // Robolectric only records started services, so the service is created and given the start
        // command here.
        Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String ready = app.getString(R.string.update_download_success_click_install);
        // Polling waits until the first active notification's text is the ready-to-install
        // message.
        TestUi.waitFor(() -> notifications.getActiveNotifications().length > 0 && ready.contentEquals(
                notifications.getActiveNotifications()[0].getNotification().extras.getCharSequence(Notification.EXTRA_TEXT)));
        Notification done = notifications.getActiveNotifications()[0].getNotification();
        assertEquals(ready, String.valueOf(done.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // The notification's pending intent holds the install intent, which targets the router
        // page.
        Intent install = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(RouterActivity.class.getName(), install.getComponent().getClassName());
        UpdateResponse response = (UpdateResponse) install.getSerializableExtra("apk_update");
        // The path that UpdateManager derives from the response holds exactly the offered bytes.
        assertArrayEquals(apk, Files.readAllBytes(new File(UpdateManager.getApkPath(app, response)).toPath()));
    }
}
