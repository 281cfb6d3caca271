/*
 * Checks, under Robolectric, that the too-low-version dialog on the about page leads to the
 * new-version screen with canBeCanceled false, and that this screen ignores the back button. The
 * test signs in to a local server, offers it a newer package (name 2.0.0, code 20), taps the
 * dialog's update button and reads the intent that was started.
 */
package com.cybezo.update;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.cybezo.R;
import com.cybezo.TestSession;
import com.cybezo.TestUi;
import com.cybezo.base.dialog.base.BaseDialog;
import com.cybezo.settings.SettingsUi;
import com.cybezo.settings.about.AboutActivity;

import cybezo.server.CybezoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A version the server no longer takes: its dialog leads to the newest version, which cannot be put off. */
@RunWith(RobolectricTestRunner.class)
public class VersionTooLowTest {

    @Test
    public void aVersionTooOldMustBeUpdated() throws Exception {
        CybezoServer server = TestSession.signIn();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Takes one started activity off Robolectric's queue before the dialog is shown, so
            // the intent read later is not one started earlier.
            shadowOf(app).getNextStartedActivity();
            server.store().offerApp("2.0.0", 20, new byte[]{1});
            AboutActivity page = Robolectric.buildActivity(AboutActivity.class).setup().get();
            UpdateManager.getInstance(page).showVersionTooLowDialog(page);
            // Runs the main looper's queued tasks so the dialog fragment is added and can be found
            // by its tag.
            shadowOf(Looper.getMainLooper()).idle();
            BaseDialog tooLow = (BaseDialog) page.getSupportFragmentManager().findFragmentByTag("update_confirm");
            SettingsUi.tap(tooLow.getView(), page.getString(R.string.update));
            // The test waits until an activity has been started before taking it off the queue.
            TestUi.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent offer = shadowOf(app).getNextStartedActivity();
            // The default of true means that a missing extra fails this check as well.
            assertFalse(offer.getBooleanExtra("canBeCanceled", true));

            NewVersionDialog dialog = Robolectric.buildActivity(NewVersionDialog.class, offer).setup().get();
            // A screen that cannot be cancelled must stay open after back is pressed.
            dialog.onBackPressed();
            assertFalse(dialog.isFinishing());
        } finally {
            server.stop();
        }
    }
}
