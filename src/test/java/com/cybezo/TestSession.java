package com.cybezo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.cybezo.login.HybridConfigActivity;
import com.cybezo.login.UserLoginActivity;

import cybezo.server.CybezoServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A user who chose the server "demo" and signed in as demo@example.com, the way the app's own pages do it. */
public final class TestSession {
    private TestSession() {
    }

    /** Starts the server replacement, goes through the server choice and the sign-in page; returns the server. */
    public static CybezoServer signIn() throws Exception {
        CybezoServer server = TestServer.start();
        Application app = RuntimeEnvironment.getApplication();
        HybridConfigActivity choose = Robolectric.buildActivity(HybridConfigActivity.class).setup().get();
        ((EditText) choose.findViewById(R.id.etServerAddress)).setText("demo");
        choose.findViewById(R.id.btnNext).performClick();
        TestUi.waitFor(choose::isFinishing);
        Intent login = shadowOf(app).getNextStartedActivity();
        UserLoginActivity page = Robolectric.buildActivity(UserLoginActivity.class, login).setup().get();
        ((EditText) page.findViewById(R.id.etUserName)).setText("demo@example.com");
        ((EditText) page.findViewById(R.id.etPassword)).setText("demo123");
        ((CheckBox) page.findViewById(R.id.ckServer)).setChecked(true);
        page.findViewById(R.id.btnLogin).performClick();
        TestUi.waitFor(page::isFinishing);
        assertEquals("signed in", true, page.isFinishing());
        return server;
    }
}
