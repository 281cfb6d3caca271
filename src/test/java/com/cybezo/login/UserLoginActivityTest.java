/*
 * Tests the sign-in page reached after the server choice, against a local test server, with
 * TestSession opening the page and submitting its fields. Account and password lead to the main
 * screen with the user, enterprise settings and auth token cached. An empty field gives its hint
 * toast and sends nothing. A refusal shows the server's reason in a dialog tagged "error". On a
 * web-only enterprise, WebPageLoadActivity signs in and hands the user back as its result.
 * tearDown clears the network session before stopping the server, so no token carries over to the
 * next test.
 */
package com.cybezo.login;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cybezo.MainActivity;
import com.cybezo.R;
import com.cybezo.TestServer;
import com.cybezo.TestSession;
import com.cybezo.TestUi;
import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.user.UserInfo;
import com.cybezo.net.NetworkManager;

import cybezo.server.CybezoServer;
import cybezo.server.Store;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Signing in after the server choice: in the app with account and password, or on the server's web page. */
@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest {
    private CybezoServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        NetworkManager.clearSession(app);
        server.stop();
    }

    /**
     * Depth-first search: each child is searched in order before the view itself is tested. A view
     * that is neither a group holding a WebView nor a WebView itself gives null.
     */
    private static WebView webView(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof WebView ? (WebView) view : null;
    }

    @Test
    public void accountAndPasswordOpenTheMainScreenWithTheAccountLoaded() throws Exception {
        Intent next = TestSession.signedIn();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("demo@example.com", AppDataCache.getUserInfo().getEmail());
        assertNotNull(AppDataCache.getEnterpriseSettings());
        assertNotNull(SettingProvider.getAuthToken());
    }

    @Test
    public void anEmptyFieldGetsItsHintAndNothingIsSent() throws Exception {
        UserLoginActivity page = TestSession.loginPage("demo");
        // Each field is left empty in turn. Every check reads the latest toast, so the second
        // assertion sees the password hint, not the earlier username hint.
        TestSession.submit(page, "", "demo123", true);
        assertTrue(TestUi.latestToast().contains(app.getString(R.string.hybrid_username_hint)));
        TestSession.submit(page, "demo@example.com", "", true);
        assertTrue(TestUi.latestToast().contains(app.getString(R.string.hybrid_password_hint)));
        // No loading dialog and no stored token show that neither submission reached the network.
        assertFalse(LoadingBuilder.isShown(page.getSupportFragmentManager()));
        assertFalse(NetworkManager.hasAuthToken());
    }

    @Test
    public void aRefusedSignInTellsTheServersReason() throws Exception {
        // Sets the demo user's enterprise to expire just before now, so the server refuses the
        // otherwise valid sign-in.
        server.store().setExpiresAt(server.store().userByLogin("demo@example.com").enterpriseId, Store.now() - 1);
        UserLoginActivity page = TestSession.loginPage("demo");
        TestSession.submit(page, "demo@example.com", "demo123", true);
        TestUi.waitFor(() -> page.getSupportFragmentManager().findFragmentByTag("error") != null);
        DialogFragment alert = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("error");
        assertNotNull("no alert", alert);
        // Gathers all text in the alert's view tree. The server's reason must contain "expired",
        // and the page must stay open without a token.
        String told = TestUi.texts(alert.getDialog().getWindow().getDecorView());
        assertTrue(told, told.contains("expired"));
        assertFalse(page.isFinishing());
        assertFalse(NetworkManager.hasAuthToken());
    }

    @Test
    public void webSignInHandsItsSessionToTheMainScreen() throws Exception {
        // The enterprise is created with a future expiry and originalLogin set to false. For it,
        // the login button is expected to hand sign-in to the web page instead of the app's own
        // fields.
        Store.Enterprise webOnly = server.store().addEnterprise("Webco", "webco", Store.now() + 3600);
        webOnly.originalLogin = false;
        server.store().addUser(webOnly.id, "ann@webco.example", "Ann", "pw");
        UserLoginActivity page = TestSession.loginPage("webco");
        assertEquals("Webco", ((TextView) page.findViewById(R.id.tvCompanyName)).getText().toString());
        page.findViewById(R.id.btnLogin).performClick();
        // The login press starts an activity for a result. Its intent builds the web page, and
        // later the same intent is used to route the result back.
        ShadowActivity.IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();

        WebPageLoadActivity web = Robolectric.buildActivity(WebPageLoadActivity.class, asked.intent).setup().get();
        WebView view = webView(web.getWindow().getDecorView());
        // The page's form sent as the WebView would: the server answers with the redirect that carries the session.
        HttpURLConnection form = (HttpURLConnection) new URL(shadowOf(view).getLastLoadedUrl()).openConnection();
        // Redirects are not followed, so the Location header of the server's answer to the posted
        // form can be read and handed to the WebView client. In the body, %40 is the URL-encoded
        // at sign.
        form.setInstanceFollowRedirects(false);
        form.setDoOutput(true);
        form.getOutputStream().write("login=ann%40webco.example&password=pw".getBytes(UTF_8));
        // A true return means the page's client took over the redirect itself instead of letting
        // the WebView load it.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, form.getHeaderField("Location")));
        TestUi.waitFor(web::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        Intent result = shadowOf(web).getResultIntent();
        assertEquals("ann@webco.example", ((UserInfo) result.getSerializableExtra("user")).getEmail());

        // Delivers the web page's result to the sign-in page as Android would. The sign-in page
        // must then start the main screen and finish.
        shadowOf(page).receiveResult(asked.intent, Activity.RESULT_OK, result);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }
}
