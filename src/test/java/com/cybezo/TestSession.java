package com.cybezo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.cybezo.login.HybridConfigActivity;
import com.cybezo.login.UserLoginActivity;
import com.cybezo.storage.StorageProvider;

import cybezo.server.CybezoServer;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The way in as a user goes: a start of the app (guide seen, storage allowed), the server choice, the sign-in page. */
public final class TestSession {
    private TestSession() {
    }

    /** Starts the app from the launcher; gives the page it opens next. */
    public static Intent start() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StorageProvider.get("app_config").putBoolean("is_frist_login", false);
        Robolectric.buildActivity(SplashPageActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(app).getNextStartedActivity();
    }

    /** From the start through the server choice of domain to the sign-in page. */
    public static UserLoginActivity loginPage(String domain) throws Exception {
        HybridConfigActivity choice = Robolectric.buildActivity(HybridConfigActivity.class, start()).setup().get();
        ((EditText) choice.findViewById(R.id.etServerAddress)).setText(domain);
        choice.findViewById(R.id.btnNext).performClick();
        TestUi.waitFor(choice::isFinishing);
        return Robolectric.buildActivity(UserLoginActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    /** Fills in the native sign-in page and taps sign in (the terms agreed when agree is true). */
    public static void submit(UserLoginActivity page, String login, String password, boolean agree) {
        ((EditText) page.findViewById(R.id.etUserName)).setText(login);
        ((EditText) page.findViewById(R.id.etPassword)).setText(password);
        ((CheckBox) page.findViewById(R.id.ckServer)).setChecked(agree);
        page.findViewById(R.id.btnLogin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs the seeded user in from the start; gives the page that follows the sign-in. */
    public static Intent signedIn() throws Exception {
        UserLoginActivity page = loginPage("demo");
        submit(page, "demo@example.com", "demo123", true);
        TestUi.waitFor(page::isFinishing);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the server replacement and signs the seeded user in; the main screen is the next page started. */
    public static CybezoServer signIn() throws Exception {
        CybezoServer server = TestServer.start();
        UserLoginActivity page = loginPage("demo");
        submit(page, "demo@example.com", "demo123", true);
        TestUi.waitFor(page::isFinishing);
        return server;
    }
}
