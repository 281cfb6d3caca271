/*
 * Checks a file's properties and versions by uploading the same name twice, so the server holds an
 * older version of 3 bytes and a current one of 2048 bytes. The item menu opens the properties
 * page, whose texts are checked. A tap opens the file's preview, whose more menu opens the version
 * list, and the older version then opens in the simple browser with its size passed in the intent.
 * Each started activity is read from the starting activity's shadow and built by hand. The last
 * step waits until the server's PDF of that version shows as one page.
 */
package com.cybezo.file.folderlist.property;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.cybezo.R;
import com.cybezo.decoder.pdf.VerticalPDFFragment;
import com.cybezo.file.ItemMenu;
import com.cybezo.file.SignedIn;
import com.cybezo.file.folderlist.originversion.FileHistoryVersionActivity;
import com.cybezo.file.preview.PreviewBrowserActivity;
import com.cybezo.file.preview.SimpleBrowserActivity;
import com.cybezo.model.DataTypes;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

/** A file's properties from its item menu, then its versions from its preview's more menu, the older one opened and shown. */
@RunWith(RobolectricTestRunner.class)
public class ItemPropertyActivityTest {
    /**
     * Set by the test and used by tearDown to stop its server, so ItemMenu.signIn must be the
     * test's first step.
     */
    private ItemMenu menu;

    @After
    public void tearDown() {
        menu.server.stop();
    }

    @Test
    public void showsPropertiesAndVersionsAndOpensAnOlderVersion() throws Exception {
        menu = ItemMenu.signIn();
        // The same name uploaded twice: the 3-byte file becomes the older version and the
        // 2048-byte one the current, which the properties page shows as "2 KB" and "V2".
        menu.store.putFile(menu.me, 0, 0, "plan.txt", new byte[3]);
        menu.store.putFile(menu.me, 0, 0, "plan.txt", new byte[2048]);
        menu.personalSpace();

        menu.choose("plan.txt", R.string.property);
        // The properties page is not started by Robolectric; it is built from the intent the main
        // screen started.
        Intent started = shadowOf(menu.main).getNextStartedActivity();
        ItemPropertyActivity property = Robolectric.buildActivity(ItemPropertyActivity.class, started).setup().get();
        SignedIn.assertShows(property, "plan.txt", property.getString(R.string.property_size), "2 KB", "V2");

        // A tap on the file's row opens its preview rather than the menu.
        SignedIn.tap(menu.main, "plan.txt");
        PreviewBrowserActivity preview = Robolectric.buildActivity(PreviewBrowserActivity.class, shadowOf(menu.main).getNextStartedActivity()).setup().get();
        preview.findViewById(R.id.more).performClick();
        ItemMenu.chooseIn(preview, preview.getString(R.string.originversion));
        FileHistoryVersionActivity versions = Robolectric.buildActivity(FileHistoryVersionActivity.class,
                shadowOf(preview).getNextStartedActivity()).setup().get();
        // The older version is told apart by its size, 3 bytes shown as "3 B".
        SignedIn.assertShows(versions, "3 B");
        SignedIn.tap(versions, "3 B");
        Intent older = shadowOf(versions).getNextStartedActivity();
        assertEquals(SimpleBrowserActivity.class.getName(), older.getComponent().getClassName());
        // The intent carries that version under "FileOriginVersion"; its size 3 proves it is the
        // older one and not the current 2048-byte file.
        assertEquals(3, ((DataTypes.FileVersion) older.getSerializableExtra("FileOriginVersion")).size);
        // the text of that version reads as the one page of the server's PDF of it (the phone has room for it)
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        SimpleBrowserActivity page = Robolectric.buildActivity(SimpleBrowserActivity.class, older).setup().get();
        // A one-element array, so the lambda below can keep the fragment it checks; a local
        // variable it assigned would have to be final.
        Fragment[] pdf = new Fragment[1];
        // Searches the child fragments of every top fragment; pdf[0] is set on each fragment
        // checked, so when anyMatch stops it holds the matching one.
        SignedIn.waitFor(() -> page.getSupportFragmentManager().getFragments().stream().flatMap(f -> f.getChildFragmentManager().getFragments().stream())
                .anyMatch(f -> (pdf[0] = f) instanceof VerticalPDFFragment && ((VerticalPDFFragment) f).getPageCount() == 1));
        assertEquals(1, ((VerticalPDFFragment) pdf[0]).getPageCount());
    }
}
