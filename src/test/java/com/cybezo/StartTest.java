/*
 * Walks the start through SplashPageActivity and the screens it opens. launch builds the splash
 * from a launcher intent and advances the main looper two seconds; each test then reads the
 * application's started-activity queue to see where the start went. setUp mounts external storage
 * for every test unless one removes it. answerPermission stands in for a second start: it marks
 * the first login done, launches, and answers the storage request on the permission page with a
 * chosen result and rationale flag, as a user's choice would.
 */
package com.cybezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cybezo.file.folderlist.FileRouterService;
import com.cybezo.login.HybridConfigActivity;
import com.cybezo.storage.StorageProvider;
import com.garvonix.aop.utils.permission.AopPermissionActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The start: guide pages, privacy agreement, storage permission, then the server choice; a second start skips the guide. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Both storage permissions are requested and answered together, in this order.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Mounted by default so the start passes its storage check; one test removes it
        // afterwards.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private SplashPageActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashPageActivity activity = Robolectric.buildActivity(SplashPageActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // Advances the main looper's clock two seconds, running work posted with delays up to
        // then, so delayed steps of the start happen before any assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** A second start after agreeing; the permission page's answer is given as a phone's user would. */
    private void answerPermission(int result, boolean rationale) {
        // With the first-login flag already false, this launch skips the guide and agreement and
        // goes straight to the permission request.
        StorageProvider.get("app_config").putBoolean("is_frist_login", false);
        launch();
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(AopPermissionActivity.class.getName(), ask.getComponent().getClassName());
        AopPermissionActivity page = Robolectric.buildActivity(AopPermissionActivity.class, ask).setup().get();
        // The rationale flag tells denials apart: true after a denial means the app may ask again,
        // false means the user chose not to be asked again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], rationale);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[1], rationale);
        // Calls the result callback directly with request code 1, as if the system dialog had
        // answered for both permissions.
        page.onRequestPermissionsResult(1, STORAGE, new int[]{result, result});
        idle();
    }

    @Test
    public void deniedOnceTheStartStillMovesOn() {
        // Both kinds of denial are expected to lead on to the server choice.
        answerPermission(PackageManager.PERMISSION_DENIED, true);
        assertEquals(HybridConfigActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deniedForGoodTheStartStillMovesOn() {
        answerPermission(PackageManager.PERMISSION_DENIED, false);
        assertEquals(HybridConfigActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDenialOpensTheServerChoiceOnce() {
        answerPermission(PackageManager.PERMISSION_DENIED, true);
        int serverChoices = 0;
        // Drains the whole started-activity queue, counting server-choice starts, so a second
        // start of it would fail the test.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            // Starts without a component are skipped rather than dereferenced.
            if (started.getComponent() != null && HybridConfigActivity.class.getName().equals(started.getComponent().getClassName())) {
                serverChoices++;
            }
        }
        assertEquals(1, serverChoices);
    }

    @Test
    public void withoutStorageTheStartWaits() {
        // Removes storage after setUp mounted it; even with the permission granted, no server
        // choice may start and the no-storage toast must be the latest shown.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        answerPermission(PackageManager.PERMISSION_GRANTED, true);
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            // String.valueOf turns a missing component into "null", so the comparison never
            // throws.
            assertFalse(HybridConfigActivity.class.getName().equals(String.valueOf(started.getComponent() == null ? null : started.getComponent().getClassName())));
        }
        assertEquals(app.getString(R.string.no_external_storage), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startHandsTheDeclaredRoutesToTheRouter() {
        // Resolving by path alone shows the router already knows the app's declared routes once
        // the application is up.
        assertTrue(ARouter.getInstance().build("/file/service/FileRouterService").navigation() instanceof FileRouterService);
        ARouter.getInstance().build("/cybezo/activity/MainActivity").navigation(app);
        // Lets the router's activity start go through before the queue is read.
        idle();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstStartShowsGuideAsksAgreementAndPermissionThenServerChoice() {
        SplashPageActivity activity = launch();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        // The guide has four pages; the start button is checked only on the last, index 3.
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3);
        idle();
        View start = activity.findViewById(R.id.start_button);
        assertEquals(View.VISIBLE, start.getVisibility());

        start.performClick();
        idle();
        // Found by its tag in the splash's own fragment manager.
        DialogFragment privacy = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("privacy_protocol_confirm_dialog");
        assertNotNull(privacy);
        // After this tap the stored first-login flag must read false, which shows the agreement
        // was accepted and saved.
        privacy.getView().findViewById(R.id.tv_right).performClick();
        idle();
        assertFalse(StorageProvider.get("app_config").getBoolean("is_frist_login", true));

        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(AopPermissionActivity.class.getName(), ask.getComponent().getClassName());
        AopPermissionActivity permissionPage = Robolectric.buildActivity(AopPermissionActivity.class, ask).setup().get();
        // Granted in the shadow as well, so any check the app makes after the callback agrees with
        // the result codes passed in.
        shadowOf(app).grantPermissions(STORAGE);
        permissionPage.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(HybridConfigActivity.class.getName(), next.getComponent().getClassName());

        // A second launch in the same test relies on the flag saved above: the guide pager stays
        // hidden and the server choice starts directly.
        SplashPageActivity second = launch();
        assertTrue(second.findViewById(R.id.pager).getVisibility() != View.VISIBLE);
        assertEquals(HybridConfigActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
