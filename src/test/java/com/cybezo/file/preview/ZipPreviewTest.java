/*
 * The first test uploads a zip whose entries sit at the top and under src/. It expects the preview
 * container to list the top level and a tap on src to start ZipFileDetailActivity with that
 * folder's files. The second test goes on from that inner page to UnzipActivity, picks the
 * Archives folder as the target and starts the unzip. It then waits for the view model's progress
 * to reach 100 and reads the folder contents back through the app's own API.
 */
package com.cybezo.file.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cybezo.MainActivity;
import com.cybezo.R;
import com.cybezo.api.FileFolderApi;
import com.cybezo.file.preview.zip.UnzipActivity;
import com.cybezo.model.item.BaseItem;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.file.SignedIn;
import com.cybezo.file.preview.zip.ZipFileDetailActivity;
import com.cybezo.file.preview.zip.ZipFilePreviewable;

import cybezo.server.Store;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A zip from a folder list: its top entries, a folder inside it opened on its own page. */
@RunWith(RobolectricTestRunner.class)
public class ZipPreviewTest {
    @Rule
    public final Previews.Served server = new Previews.Served();

    @Test
    public void browsesAZipAndOpensAFolderInIt() throws Exception {
        long me = SignedIn.signIn();
        Store st = server.store();
        Store.Item docs = st.createFolder(me, 0, 0, "Archives");
        // Previews.zip takes name and content pairs. There is no "src/" entry of its own, so the
        // src folder in the listing comes only from the two paths below it.
        st.putFile(me, docs.id, 0, "bundle.zip", Previews.zip("readme.txt", "hi", "src/main.c", "int main;", "src/util.c", "x"));
        MainActivity main = SignedIn.mainScreen();

        PreviewBrowserActivity page = Previews.open(PreviewBrowserActivity.class, Previews.tapFile(main, "Archives", "bundle.zip"));
        assertTrue(Previews.container(page) instanceof ZipFilePreviewable);
        // Only readme.txt and src are expected at the top, with the src files shown one level
        // down.
        SignedIn.assertShows(page, "readme.txt", "src");
        SignedIn.tap(page, "src");
        // The tap on a zip folder starts an activity instead of replacing the list, so its intent
        // is taken from the application shadow.
        Intent folder = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ZipFileDetailActivity.class.getName(), folder.getComponent().getClassName());
        ZipFileDetailActivity inner = Robolectric.buildActivity(ZipFileDetailActivity.class, folder).setup().get();
        SignedIn.assertShows(inner, "main.c", "util.c");
    }

    @Test
    public void unzipsAFolderOfTheZipIntoTheSpaceAndPollsTillDone() throws Exception {
        long me = SignedIn.signIn();
        Store st = server.store();
        Store.Item docs = st.createFolder(me, 0, 0, "Archives");
        st.putFile(me, docs.id, 0, "bundle.zip", Previews.zip("readme.txt", "hi", "src/main.c", "int main;"));
        MainActivity main = SignedIn.mainScreen();
        PreviewBrowserActivity page = Previews.open(PreviewBrowserActivity.class, Previews.tapFile(main, "Archives", "bundle.zip"));
        SignedIn.tap(page, "src");
        ZipFileDetailActivity inner = Robolectric.buildActivity(ZipFileDetailActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        SignedIn.assertShows(inner, "main.c");

        inner.findViewById(R.id.unzip).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UnzipActivity.class.getName(), chooser.getComponent().getClassName());
        UnzipActivity unzip = Robolectric.buildActivity(UnzipActivity.class, chooser).setup().get();
        SignedIn.tap(unzip, "Archives");
        SignedIn.assertShows(unzip, "bundle.zip");
        unzip.findViewById(R.id.operator_unzip).performClick();
        // the status is polled until the server says the save is done
        SignedIn.waitFor(() -> Integer.valueOf(100).equals(unzip.getViewModel().getProgress().getValue()));
        assertEquals(Integer.valueOf(100), unzip.getViewModel().getProgress().getValue());
        // The unzipped src folder lands next to the zip in Archives, listed before it, and the
        // order is part of the check.
        assertEquals("[src, bundle.zip]", names(docs.id));
        // Taking item 0 as src relies on the order just asserted.
        long src = NetEngine.request(FileFolderApi.getFolderItems(docs.id, null, -1, -1)).fetchSync().getItems().get(0).id;
        assertEquals("[main.c]", names(src));
    }

    /**
     * Lists a folder synchronously through FileFolderApi, passing null and -1, -1 as the other
     * arguments. It joins the names with List.toString, giving a string such as "[src,
     * bundle.zip]".
     */
    private static String names(long folderId) throws Exception {
        List<String> names = new ArrayList<>();
        for (BaseItem item : NetEngine.request(FileFolderApi.getFolderItems(folderId, null, -1, -1)).fetchSync().getItems()) {
            names.add(item.getName());
        }
        return names.toString();
    }
}
