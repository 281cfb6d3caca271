/*
 * Drives the server-choice page under Robolectric against a local test server by typing an address
 * and pressing next. A known domain makes the page finish, leaves the looked-up API address in
 * ServiceConfig, and starts the sign-in page showing the enterprise's name. An unknown domain
 * shows the not-found toast and keeps the page open. Recreating the page while a lookup is running
 * still leaves a working next button.
 */
package com.cybezo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.TestServer;
import com.cybezo.TestUi;
import com.cybezo.net.serverconfig.ServiceConfig;

import cybezo.server.CybezoServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The server choice: the company's domain is looked up, its server kept, and the sign-in page opens with its name. */
@RunWith(RobolectricTestRunner.class)
public class HybridConfigActivityTest {
    private CybezoServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds and sets up a fresh page, fills in the address and clicks next. The lookup may finish
     * later, so callers wait on the returned page.
     */
    private HybridConfigActivity choose(String address) {
        HybridConfigActivity page = Robolectric.buildActivity(HybridConfigActivity.class).setup().get();
        ((EditText) page.findViewById(R.id.etServerAddress)).setText(address);
        page.findViewById(R.id.btnNext).performClick();
        return page;
    }

    @Test
    public void theSeededEnterpriseIsFoundAndSignInOpens() throws Exception {
        HybridConfigActivity page = choose("https://demo/");
        // The page finishing is the sign that the lookup succeeded and the next page was started.
        TestUi.waitFor(page::isFinishing);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(ServiceConfig.getApiUrl(), ServiceConfig.getApiUrl().startsWith("https://v2.service.example"));
        // The sign-in page is built from the very intent the chooser started, so the company name
        // it shows comes from what the chooser passed along or stored.
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, next).setup().get();
        assertEquals("Demo", ((TextView) login.findViewById(R.id.tvCompanyName)).getText().toString());
    }

    @Test
    public void anUnknownDomainIsReportedAndThePageStays() throws Exception {
        HybridConfigActivity page = choose("nobody");
        String notFound = app.getString(R.string.hybrid_server_not_found);
        // The check uses contains because the toast may carry more than the not-found text.
        TestUi.waitFor(() -> TestUi.latestToast().contains(notFound));
        assertTrue(TestUi.latestToast().contains(notFound));
        assertTrue(!page.isFinishing());
    }

    @Test
    public void aTurnOfThePhoneDuringTheLookupLeavesThePageUsable() throws Exception {
        ActivityController<HybridConfigActivity> controller = Robolectric.buildActivity(HybridConfigActivity.class).setup();
        ((EditText) controller.get().findViewById(R.id.etServerAddress)).setText("https://demo/");
        controller.get().findViewById(R.id.btnNext).performClick();
        // recreate stands for a rotation in the middle of the lookup. Next is pressed again on the
        // new instance, which must then finish and start the sign-in page.
        HybridConfigActivity page = controller.recreate().get();
        page.findViewById(R.id.btnNext).performClick();
        TestUi.waitFor(page::isFinishing);
        assertTrue(page.isFinishing());
        assertEquals(UserLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
