/*
 * Checks that the about page's terms, privacy and licence rows each start CommonWebActivity with
 * the expected title and URL extras. It then drives the terms page by hand through Robolectric's
 * WebView shadow. The loading view shows until the page-finished callback, and the title bar keeps
 * the title from the intent rather than the page's own. A success call on the JavaScript interface
 * finishes the activity. The server from sign-in is kept in a field so that tearDown stops it even
 * when an assertion fails.
 */
package com.cybezo.webframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.cybezo.R;
import com.cybezo.TestSession;
import com.cybezo.base.Config;
import com.cybezo.settings.about.AboutActivity;

import cybezo.server.CybezoServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** The about page's terms, privacy policy and licence open in the web page, which loads, titles and closes itself. */
@RunWith(RobolectricTestRunner.class)
public class CommonWebActivityTest {
    private CybezoServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Clicks the row, takes the activity it started off the queue and checks the target class and
     * both extras. The intent is returned so that the terms intent can launch the page.
     */
    private static Intent open(AboutActivity about, int row, String title, String url) {
        about.findViewById(row).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(title, intent.getStringExtra("common_web_title"));
        assertEquals(url, intent.getStringExtra("common_web_url"));
        return intent;
    }

    @Test
    public void theAboutPagesOpenInTheWebPage() throws Exception {
        server = TestSession.signIn();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        Intent terms = open(about, R.id.ll_server, about.getString(R.string.terms_of_service), Config.getInstance().getServiceUrl());
        open(about, R.id.ll_privacy, about.getString(R.string.privacy_policy), Config.getInstance().getMobileServiceUrl());
        open(about, R.id.ll_license, about.getString(R.string.app_license), "https://www.vendor.example/home/gongshangyingyezhizhao");

        CommonWebActivity page = Robolectric.buildActivity(CommonWebActivity.class, terms).setup().get();
        // The page's container holds the WebView at index 0 and the loading view at index 1.
        WebView web = (WebView) page.webPage.getChildAt(0);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(Config.getInstance().getServiceUrl(), shadow.getLastLoadedUrl());
        View loading = page.webPage.getChildAt(1);
        assertEquals(View.VISIBLE, loading.getVisibility());
        // Robolectric's WebView loads nothing, so the page-finished and title callbacks are fired
        // by hand through the clients the page installed.
        shadow.getWebViewClient().onPageFinished(web, Config.getInstance().getServiceUrl());
        shadow.getWebChromeClient().onReceivedTitle(web, "Terms");
        assertEquals(View.GONE, loading.getVisibility());
        // The title view shows the string passed in the extra, not the "Terms" the page reported.
        assertEquals(page.getString(R.string.terms_of_service), page.getActionLayoutManager().getTitleView().getText().toString());

        ((Webpagecallback) shadow.getJavascriptInterface("garvonix")).onJsLoadSuccess("done");
        // Idles the main looper so that queued work runs before the page is expected to be
        // finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }
}
