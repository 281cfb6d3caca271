/*
 * Finds the launcher activity by asking the package manager for the MAIN/LAUNCHER match in the
 * app's package, builds it through Robolectric with that same intent, and advances the main looper
 * so the start runs. It then reports the top activity and the first activity it started, walks the
 * view tree depth first for visible texts, and draws the decor view into a bitmap that is written
 * as the PNG.
 */
package com.cybezo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: boots the app as a phone's launcher does (the Application that the manifest names,
 * then its MAIN/LAUNCHER activity), lets it run for a few seconds, prints the activity on top and its visible texts
 * and saves a PNG of the screen to target/start-screen.png. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        // Takes the first match; with no launcher activity the list is empty and this throws.
        String name = found.get(0).activityInfo.name;
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("Launcher: " + name);
        // Targets the intent at the resolved class, so the activity receives the same intent a
        // launcher would send.
        launcher.setClassName(RuntimeEnvironment.getApplication(), name);
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher).setup().get();
        // Run length comes from the start.seconds system property, 3 if unset; e.g.
        // -Dstart.seconds=10 gives ten seconds of main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.getLong("start.seconds", 3)));

        // Only the first activity started after launch is reported; later starts stay in the
        // queue.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("Screen: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        if (next != null) {
            System.out.println("Started next: " + next.getComponent() + " " + next.getExtras());
        }
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // Each side is at least 1 because createBitmap rejects zero sizes, which a root that was
        // never laid out would give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, so the file lands in target under the working directory, which must
        // already exist.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is hidden, so a hidden subtree is skipped
        // whole.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out of the listing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
