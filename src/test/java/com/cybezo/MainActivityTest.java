/*
 * Tests the signed-in main screen against a local server started before each test; after each test
 * the session is cleared and the server stopped. mainScreen signs in through TestSession and
 * builds MainActivity from the intent it returns. tapTab clicks a tab the way a user's tap does
 * and then runs pending main-thread work, so the switch is finished before the test looks at the
 * shown fragment; tapText finds views by their text, which the sign-out test uses to tap the
 * confirm dialog's button.
 */
package com.cybezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.contacts.HomeContactBaseFragment;
import com.cybezo.file.folderlist.home.HomeFolderStackFragment;
import com.cybezo.login.UserLoginActivity;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.msg.MessageListFragmentV2;
import com.cybezo.net.NetworkManager;
import com.cybezo.settings.HomeMineFragmentV2;
import com.cybezo.settings.MyUserDetailActivity;

import cybezo.server.CybezoServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main screen of a signed-in user: reached again on the next start, its four tabs, and signing out. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private CybezoServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Cleared before the server stops, so a session from this test is not found by the next
        // one.
        NetworkManager.clearSession(app);
        server.stop();
    }

    private MainActivity mainScreen() throws Exception {
        return Robolectric.buildActivity(MainActivity.class, TestSession.signedIn()).setup().get();
    }

    private static void tapTab(MainActivity main, int position) {
        // Clicks the tab's custom view, the path a real tap takes, rather than selecting the tab
        // programmatically.
        main.getTabLayoutManager().getTabLayout().getTabAt(position).getCustomView().performClick();
        // Runs queued main-thread work so the fragment switch has happened before the caller reads
        // the selected tab's fragment.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view that shows text, or the nearest one above it that takes taps. */
    private static void tapText(View root, String text) {
        // contentEquals compares against the CharSequence as shown, which may be styled text
        // rather than a String.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            View v = root;
            // Climbs from the matching text to the nearest ancestor with a click listener, since
            // rows often take the tap while the label does not.
            while (!v.hasOnClickListeners()) {
                v = (View) v.getParent();
            }
            v.performClick();
        } else if (root instanceof ViewGroup) {
            // Every match in the tree is tapped, not only the first.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                tapText(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    @Test
    public void aSecondStartGoesStraightToTheMainScreen() throws Exception {
        // Signs in once so the session is stored, then drops only the in-memory token, leaving
        // what a fresh process would find; the start intent must then lead straight to
        // MainActivity.
        TestSession.signedIn();
        // A new process: the session is only in the app's storage.
        NetworkManager.setAuthToken(null);
        assertEquals(MainActivity.class.getName(), TestSession.start().getComponent().getClassName());
    }

    @Test
    public void theFourTabsSwitch() throws Exception {
        MainActivity main = mainScreen();
        Class<?>[] pages = {HomeFolderStackFragment.class, MessageListFragmentV2.class, HomeContactBaseFragment.class, HomeMineFragmentV2.class};
        // Visits 1, 2, 3 and then 0, so each tab, the first one shown at start included, is
        // reached by a tap.
        for (int position : new int[]{1, 2, 3, 0}) {
            tapTab(main, position);
            Fragment shown = main.getTabLayoutManager().findFragment(main.getTabLayoutManager().getSelectedTabInfo().tag);
            // Needs both the class expected at that position and visibility; the shown class name
            // is the failure message.
            assertTrue(shown.getClass().getName(), pages[position].isInstance(shown) && shown.isVisible());
            // Only the profile tab at position 3 must show the signed-in user's name.
            assertTrue(position != 3 || TestUi.texts(shown.getView()).contains("Demo User"));
        }
        // Four fragments after the round, one per tab, so returning to tab 0 reused its fragment
        // rather than adding another.
        assertEquals(4, main.getTabLayoutManager().getAddedFragments().size());
    }

    @Test
    public void signingOutFromTheProfileReturnsToSignIn() throws Exception {
        MainActivity main = mainScreen();
        tapTab(main, 3);
        main.findViewById(R.id.user_info_area).performClick();
        // The profile is opened for a result, so its intent is read from the for-result queue, not
        // the plain started-activity one.
        Intent profile = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MyUserDetailActivity.class.getName(), profile.getComponent().getClassName());
        MyUserDetailActivity page = Robolectric.buildActivity(MyUserDetailActivity.class, profile).setup().get();
        page.findViewById(R.id.loginout).performClick();
        // Gives the confirmation a second of main-thread time to appear before its OK button is
        // searched for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tapText(page.getWindow().getDecorView(), app.getString(R.string.ok));
        // The page finishing marks the sign-out as complete before the started activity is read.
        TestUi.waitFor(page::isFinishing);

        assertEquals(UserLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The token must be gone both in memory and in stored settings, so the next start doesn't
        // find the session.
        assertFalse(NetworkManager.hasAuthToken());
        assertNull(SettingProvider.getAuthToken());
    }
}
