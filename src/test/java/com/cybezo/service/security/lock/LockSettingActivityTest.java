/*
 * Exercises the app lock end to end under Robolectric: choosing a pattern from the settings,
 * unlocking with it, when leaving and returning locks the app, and turning on a fingerprint.
 * Patterns are drawn as touch events on the pattern view by drawSlowly, which maps cell numbers to
 * the centres of a 3 by 3 grid. next takes the activities the code starts, so a test can follow
 * the app from page to page. Several tests store the password "0125" directly; the drawn cells 0,
 * 1, 2 and 5 unlock it. Only the first test starts a server.
 */
package com.cybezo.service.security.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.TestSession;
import com.cybezo.TestUi;
import com.cybezo.service.security.lock.patternlock.PatternLockView;
import com.cybezo.settings.FeedbackActivity;
import com.cybezo.settings.SettingActivity;

import cybezo.server.CybezoServer;

import java.security.Security;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

/** App lock: a pattern is set from the settings, the app locks after the chosen time, only the right pattern unlocks; a fingerprint is turned on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class LockSettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Draws a pattern over the cells, numbered 0 to 8 row by row. */
    private static void draw(Activity page, int... cells) {
        drawSlowly(page, Duration.ZERO, cells);
    }

    /** Draws a pattern, taking the given time from each cell to the next. */
    private static void drawSlowly(Activity page, Duration perCell, int... cells) {
        // Idling first lets layout finish, so the view has its real width and height.
        shadowOf(Looper.getMainLooper()).idle();
        PatternLockView view = (PatternLockView) ((ViewGroup) page.findViewById(R.id.lock_view_container)).getChildAt(0);
        float w = view.getWidth() / 3f;
        float h = view.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        // The loop runs one step past the last cell: for 0, 1, 2, 5 it sends down on 0, moves to
        // 1, 2 and 5, then up on 5 again.
        for (int i = 0; i <= cells.length; i++) {
            int cell = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // The pause comes before every event after the first, and is skipped entirely for a
            // zero duration.
            if (i > 0 && !perCell.isZero()) {
                shadowOf(Looper.getMainLooper()).idleFor(perCell);
            }
            // Cell 5 sits in column 2, row 1, so its touch lands 2.5 cell widths across and 1.5
            // cell heights down; all events share one timestamp.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, (cell % 3 + .5f) * w, (cell / 3 + .5f) * h, 0));
        }
    }

    private Intent next() {
        // Gives null once no recorded activity start is left to take.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aPatternIsSetFromTheSettingsAndUnlocksTheApp() throws Exception {
        CybezoServer server = TestSession.signIn();
        try {
            SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
            settings.findViewById(R.id.lin_password_lock).performClick();
            LockSettingActivity lockSettings = Robolectric.buildActivity(LockSettingActivity.class, next()).setup().get();
            lockSettings.findViewById(R.id.area_lock_switch).performClick();
            LockModeChooseActivity choose = Robolectric.buildActivity(LockModeChooseActivity.class, next()).setup().get();
            choose.findViewById(R.id.area_mode_pattern).performClick();
            // The same pattern is drawn twice, once to enter it and once to confirm it, after
            // which the chooser finishes and the lock is on.
            draw(choose, 0, 1, 2, 5);
            draw(choose, 0, 1, 2, 5);
            assertTrue(choose.isFinishing());
            assertTrue(LockManager.getInstance().isLockEnabled());

            LockActivity lock = Robolectric.buildActivity(LockActivity.class).setup().get();
            // A different pattern keeps the lock page open and shows the wrong-password message;
            // the right one then finishes the page.
            draw(lock, 0, 3, 6, 7);
            assertFalse(lock.isFinishing());
            assertEquals(lock.getString(R.string.lock_password_wrong), ((TextView) lock.findViewById(R.id.lock_notification)).getText().toString());
            draw(lock, 0, 1, 2, 5);
            assertTrue(lock.isFinishing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void theAppLocksOnlyAfterTheChosenTimeAway() {
        ActivityController<LockAutoTimeChooseActivity> page = Robolectric.buildActivity(LockAutoTimeChooseActivity.class).setup();
        page.get().findViewById(R.id.area_second_30).performClick();
        // The stored password "0125" is the pattern through cells 0, 1, 2 and 5.
        LockManager.getInstance().setPassword(LockManager.MODE_PATTERN, "0125");
        assertEquals(30_000, LockManager.getInstance().getAutoLockTime());

        // Twenty seconds away is under the 30-second limit, so returning starts nothing; a further
        // 30 seconds away does start the lock page.
        page.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        page.restart().resume();
        assertNull(next());

        page.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        page.restart().resume();
        assertEquals(LockActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void turningThePhoneAfterUnlockingDoesNotLockAgain() {
        LockManager.getInstance().setPassword(LockManager.MODE_PATTERN, "0125");
        ActivityController<LockSettingActivity> page = Robolectric.buildActivity(LockSettingActivity.class).setup();
        ActivityController<LockActivity> lock = Robolectric.buildActivity(LockActivity.class, next()).setup();
        draw(lock.get(), 0, 1, 2, 5);
        assertTrue(lock.get().isFinishing());
        lock.pause().stop().destroy();

        // Recreating the page, as turning the phone does, must not bring the lock back after an
        // unlock.
        page.recreate();
        assertNull(next());
    }

    @Test
    public void aCallMadeWhileTheLockWasOffDoesNotSpareALaterLock() {
        ActivityController<FeedbackActivity> page = Robolectric.buildActivity(FeedbackActivity.class).setup();
        // Tapping the phone number starts the dialer while no lock is set yet.
        page.get().findViewById(R.id.tvPhone).performClick();
        page.pause().stop();
        page.restart().resume();
        LockManager.getInstance().setPassword(LockManager.MODE_PATTERN, "0125");
        // Takes every start recorded so far, so the next one read can only come from the later
        // return.
        while (next() != null) {
            // the dialer
        }

        page.pause().stop();
        // With the lock now set, one second away is enough to lock on return.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        page.restart().resume();
        assertEquals(LockActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void aPatternBegunRightAfterAWrongOneIsReadWhole() {
        LockManager.getInstance().setPassword(LockManager.MODE_PATTERN, "0125");
        LockActivity lock = Robolectric.buildActivity(LockActivity.class).setup().get();
        draw(lock, 0, 3, 6, 7);
        // The right pattern, drawn slowly at 300 ms per cell straight after a wrong one, must
        // still be read as all four cells.
        drawSlowly(lock, Duration.ofMillis(300), 0, 1, 2, 5);
        assertTrue(lock.isFinishing());
    }

    /** Touches the sensor, again while the app is still preparing its cipher, until it is done. */
    private static void touchSensorUntil(ShadowFingerprintManager sensor, BooleanSupplier done) throws InterruptedException {
        // Each round touches the sensor, advances the clock by a second and checks the condition,
        // until the condition holds or waitFor stops trying.
        TestUi.waitFor(() -> {
            try {
                sensor.authenticationSucceeds();
            } catch (RuntimeException notListening) {
                // the cipher is still being prepared
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return done.getAsBoolean();
        });
    }

    @Test
    public void aFingerprintIsTurnedOnThroughTheSensor() throws Exception {
        // Without this provider, the app's lookups of the key store and AES generator under
        // "AndroidKeyStore" would find nothing under Robolectric.
        Security.addProvider(new AndroidKeyStoreStandIn());
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        // Hardware reported present with one enrolled fingerprint lets the fingerprint option be
        // used.
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        LockManager.getInstance().setPassword(LockManager.MODE_PATTERN, "0125");

        LockSettingActivity settings = Robolectric.buildActivity(LockSettingActivity.class).setup().get();
        settings.findViewById(R.id.area_fingerprint).performClick();
        touchSensorUntil(sensor, () -> LockManager.getInstance().isFingerprintEnabled());
        assertTrue(LockManager.getInstance().isFingerprintEnabled());
        assertTrue(((CompoundButton) settings.findViewById(R.id.switch_fingerprint)).isChecked());
    }

    @Test
    public void aPatternOfFewerThanFourCellsIsRefused() {
        LockModeChooseActivity choose = Robolectric.buildActivity(LockModeChooseActivity.class).setup().get();
        choose.findViewById(R.id.area_mode_pattern).performClick();
        // Three cells, drawn and then repeated, are refused: the chooser stays open and no lock is
        // stored.
        draw(choose, 0, 1, 2);
        draw(choose, 0, 1, 2);
        assertFalse(choose.isFinishing());
        assertFalse(LockManager.getInstance().isLockSet());
    }
}
