/*
 * Drives two server error answers through a real screen. setUp signs in against a local
 * CybezoServer and tearDown stops it; each test stores a file, makes either the session or the
 * user's enterprise expired on the server, then opens that file's comment list so the app makes a
 * request. The app is then expected to start the sign-in screen and drop its in-memory token.
 */
package com.cybezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.cybezo.file.comments.file.FileCommentListActivity;
import com.cybezo.login.UserLoginActivity;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.net.NetworkManager;

import cybezo.server.CybezoServer;
import cybezo.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's handling of error answers to its requests. */
@RunWith(RobolectricTestRunner.class)
public class CybezoExceptionHandlerTest {
    private CybezoServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSession.signIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void anExpiredTokenEndsTheSessionAndOpensSignIn() throws Exception {
        long me = AppDataCache.getUserInfo().getId();
        long fileId = server.store().putFile(me, 0, 0, "plan.txt", new byte[]{1}).id;
        // Creates a second session for the same user and backdates its expiry by one, so the
        // server treats its token as expired.
        Store.Session expired = server.store().signIn(me);
        expired.expiresAt = Store.now() - 1;
        // The token is installed both in memory and in stored settings, so the next request
        // carries it whichever one the app reads.
        NetworkManager.setAuthToken(expired.token);
        SettingProvider.setAuthToken(expired.token, expired.refresh, expired.expiresAt);

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).getNextStartedActivity(); // the main screen that the sign-in opened
        Robolectric.buildActivity(FileCommentListActivity.class,
                new Intent(app, FileCommentListActivity.class).putExtra("FileID", fileId)).setup();
        // Polls instead of checking right after setup, since the sign-in start follows the
        // request's error answer rather than the activity's creation.
        TestUi.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent signIn = shadowOf(app).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), signIn.getComponent().getClassName());
        // A null token shows the session itself was cleared, not just that another screen opened.
        assertNull(NetworkManager.getAuthToken());
    }

    @Test
    public void anExpiredEnterpriseEndsTheSessionAndSignInTellsWhy() throws Exception {
        long fileId = server.store().putFile(AppDataCache.getUserInfo().getId(), 0, 0, "plan.txt", new byte[]{1}).id;
        // Expires the enterprise rather than the session, so the token itself is still valid and
        // the error comes from the enterprise's state.
        server.store().setExpiresAt(AppDataCache.getUserInfo().getEnterprise().getId(), Store.now() - 1);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).getNextStartedActivity(); // the main screen that the sign-in opened
        Robolectric.buildActivity(FileCommentListActivity.class, new Intent(app, FileCommentListActivity.class).putExtra("FileID", fileId)).setup();
        TestUi.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent signIn = shadowOf(app).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), signIn.getComponent().getClassName());
        assertNull(NetworkManager.getAuthToken());
        // The sign-in screen is built from the exact intent the app started, so anything the app
        // put in it reaches the screen that shows the reason.
        Robolectric.buildActivity(UserLoginActivity.class, signIn).setup();
        TestUi.waitFor(() -> !TestUi.latestToast().isEmpty());
        // The toast text is the failure message, so a wrong reason shows what was displayed.
        assertTrue(TestUi.latestToast(), TestUi.latestToast().contains("expired"));
    }
}
