package com.cybezo.io;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.cybezo.MainActivity;
import com.cybezo.R;
import com.cybezo.TestSession;
import com.cybezo.api.FileFolderApi;
import com.cybezo.file.SignedIn;
import com.cybezo.io.upload.UploadHelper;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.net.scene.NetEngine;

import cybezo.server.CybezoServer;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The way to the transfer jobs: signed in from the app's start, storage with room, a file's own menu, pages started for a result. */
public final class TransferUi {
    private TransferUi() {
    }

    /** Starts the server, signs in from the start and gives the main screen the sign-in opened. */
    public static MainActivity signIn(CybezoServer[] server) throws Exception {
        server[0] = TestSession.signIn();
        // the queues outlive a test within one process: start with none, as a fresh install does
        UploadHelper.INSTANCE.cancelAll();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000);
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getCacheDir(), 100_000, 100_000, 100_000);
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    /** Taps the more button on the row that shows the name, then the menu's entry. */
    public static void itemMenu(MainActivity main, String name, String entry) throws InterruptedException {
        SignedIn.assertShows(main, name);
        View row = SignedIn.find(main.getWindow().getDecorView(), name);
        while (row.findViewById(R.id.item_more) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.item_more).performClick();
        SignedIn.tap(main, entry);
    }

    /** The file of that name in the folder as the server lists it, or null. */
    public static FileItem serverFile(long folderId, String name) throws Exception {
        for (BaseItem item : NetEngine.request(FileFolderApi.getFolderItems(folderId, null, -1, -1)).fetchSync().getItems()) {
            if (item instanceof FileItem && name.equals(item.name)) {
                return (FileItem) item;
            }
        }
        return null;
    }

    /** Builds the page of that type started last (for a result or not), as the system does; pages started after it are passed over. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        StringBuilder others = new StringBuilder();
        for (Intent intent = shadowOf(from).getNextStartedActivity(); intent != null; intent = shadowOf(from).getNextStartedActivity()) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return Robolectric.buildActivity(type, intent).setup().get();
            }
            others.append(intent).append(' ').append(intent.getExtras()).append('\n');
        }
        throw new AssertionError("no " + type.getSimpleName() + " started, only:\n" + others);
    }

    /** Hands the result a finished page set back to the page that started it for a result. */
    public static void returnResult(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
