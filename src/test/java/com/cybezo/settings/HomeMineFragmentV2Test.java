/*
 * Signs in against a local server, then opens the main page on its me tab, which the tests use in
 * three ways. The first reads the user's name and mail and follows three rows, each of which
 * starts one activity. The second queues an upload while the network reads as disconnected, so the
 * transfer badge shows 1, then restores the network and waits for the badge to go. The third makes
 * the stored token belong to a session that has already ended; opening the tab then sends the app
 * to sign-in and clears the token. Each test gets its own server from setUp, and tearDown stops
 * it.
 */
package com.cybezo.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.CybezoApplication;
import com.cybezo.MainActivity;
import com.cybezo.R;
import com.cybezo.TestSession;
import com.cybezo.TestUi;
import com.cybezo.io.upload.UploadHelper;
import com.cybezo.login.UserLoginActivity;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.net.NetworkManager;
import com.cybezo.settings.about.AboutActivity;

import cybezo.server.CybezoServer;
import cybezo.server.Store;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The me tab shows the signed-in user, counts the transfers on its badge and leads to the profile, settings and about. */
@RunWith(RobolectricTestRunner.class)
public class HomeMineFragmentV2Test {
    private final Application app = RuntimeEnvironment.getApplication();
    private CybezoServer server;
    /**
     * The main-page intent that signing in leaves behind; each test builds its MainActivity from
     * it.
     */
    private Intent main;
    /**
     * Root view of the me tab's fragment, set by openMine.
     */
    private View mine;

    @Before
    public void setUp() throws Exception {
        server = TestSession.signIn();
        // Taking the intent here also drains it, so later getNextStartedActivity calls see only
        // the starts the test causes.
        main = shadowOf(app).getNextStartedActivity();
    }

    private void openMine() {
        Bundle onMine = new Bundle();
        // A saved state whose "selected_tab" is TAB_MINE makes the main page come up on the me
        // tab.
        onMine.putString("selected_tab", MainActivity.TAB_MINE);
        MainActivity page = Robolectric.buildActivity(MainActivity.class, main).setup(onMine).get();
        mine = page.getTabLayoutManager().findFragment(MainActivity.TAB_MINE).getView();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheUserAndLeadsOn() throws Exception {
        openMine();
        TextView name = mine.findViewById(R.id.name);
        // The name comes from the server asynchronously, so it is polled for first.
        TestUi.waitFor(() -> "Demo User".contentEquals(name.getText()));
        assertEquals("Demo User", name.getText().toString());
        assertEquals("demo@example.com", ((TextView) mine.findViewById(R.id.info)).getText().toString());

        // Each click starts one activity, and getNextStartedActivity takes it off the queue, so
        // each assert sees only the start caused by its own click.
        mine.findViewById(R.id.user_info_area).performClick();
        assertEquals(MyUserDetailActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        mine.findViewById(R.id.lin_setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        mine.findViewById(R.id.lin_about).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theBadgeCountsAnUploadUntilItIsDone() throws Exception {
        // openMine comes first here and the storage components are initialised after it, before
        // anything is queued.
        openMine();
        ((CybezoApplication) app).initStorageComponents();
        // The badge is found by position: it is the second child of the download row's parent.
        TextView badge = (TextView) ((ViewGroup) mine.findViewById(R.id.view_download_item).getParent()).getChildAt(1);
        File file = new File(app.getCacheDir(), "notes.txt");
        Files.write(file.toPath(), "my notes".getBytes("UTF-8"));
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is saved so that it can be put back to let the upload run.
        NetworkInfo online = network.getActiveNetworkInfo();

        UploadHelper.INSTANCE.enqueue(0, file.getPath(), 0, "notes.txt");
        // The active network now reads as disconnected Wi-Fi; the broadcast below tells the app.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Running 200 ms of main-looper work lets the broadcast and the badge update take place;
        // the queued upload then counts 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());

        shadowOf(network).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Each poll also advances the main looper, because the badge changes through work posted
        // to it.
        TestUi.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return badge.getVisibility() == View.GONE;
        });
        assertEquals(View.GONE, badge.getVisibility());
        // No upload is counted as failed, so the badge went away because the upload finished.
        assertEquals(0, UploadHelper.INSTANCE.getFailedCount());
    }

    @Test
    public void theAccountTaskFailingOnAnEndedSessionLeadsToSignIn() throws Exception {
        // A second session for the signed-in user is created, and its expiry is set one unit
        // before now so it has already ended.
        Store.Session expired = server.store().signIn(AppDataCache.getUserInfo().getId());
        expired.expiresAt = Store.now() - 1;
        // The in-memory network token and the stored tokens are both pointed at the ended session
        // before the tab opens, so the account task the tab starts uses it.
        NetworkManager.setAuthToken(expired.token);
        SettingProvider.setAuthToken(expired.token, expired.refresh, expired.expiresAt);
        openMine();
        TestUi.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(UserLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The ended session leaves the app with no token at all.
        assertNull(NetworkManager.getAuthToken());
    }
}
