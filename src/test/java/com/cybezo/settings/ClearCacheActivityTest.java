/*
 * Puts a 2048-byte file into the cache temp directory and opens the cache page. It waits for the
 * size the page computes in the background to show that file. It then taps clear and waits for
 * zero, and checks that the file is gone and that the finish toast was shown.
 */
package com.cybezo.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.cybezo.CybezoApplication;
import com.cybezo.R;
import com.cybezo.TestUi;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.model.filecache.CybezoFileCache;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings' cache page: the size is worked out in the background and shown; clearing deletes the files. */
@RunWith(RobolectricTestRunner.class)
public class ClearCacheActivityTest {

    @Test
    public void showsTheCacheSizeAndClearsIt() throws Exception {
        ((CybezoApplication) RuntimeEnvironment.getApplication()).initStorageComponents();
        // The file goes into the temp directory of the file cache, so the page's size count takes
        // it in; the storage components set up just above come first.
        File cached = new File(CybezoFileCache.getCybezoTemp(), "page.tmp");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }

        ClearCacheActivity page = Robolectric.buildActivity(ClearCacheActivity.class).setup().get();
        TextView size = page.findViewById(R.id.userinfo_server_space);
        // Comparing with the helper's own formatting of 2048 keeps the test free of the unit text
        // and rounding the page uses.
        String full = SystemHelper.formatFileSize(2048);
        // The size arrives off the main thread, so the text is polled until it matches before the
        // assert.
        TestUi.waitFor(() -> full.contentEquals(size.getText()));
        assertEquals(full, size.getText().toString());

        // The same size view is reused: after the clear it must fall to the formatting of 0.
        page.findViewById(R.id.lin_clean_cache).performClick();
        String empty = SystemHelper.formatFileSize(0);
        TestUi.waitFor(() -> empty.contentEquals(size.getText()));
        assertEquals(empty, size.getText().toString());
        assertFalse(cached.exists());
        assertTrue(TestUi.latestToast().contains(page.getString(R.string.cache_clear_finish)));
    }
}
