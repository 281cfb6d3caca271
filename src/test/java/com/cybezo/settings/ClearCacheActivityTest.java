package com.cybezo.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.CybezoApplication;
import com.cybezo.R;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.model.filecache.CybezoFileCache;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Settings' cache page: the size is worked out in the background and shown; clearing deletes the files. */
@RunWith(RobolectricTestRunner.class)
public class ClearCacheActivityTest {

    /** Background tasks hand their results to the main thread: run it until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i))).append('\n');
            }
        }
        return all.toString();
    }

    @Test
    public void showsTheCacheSizeAndClearsIt() throws Exception {
        ((CybezoApplication) RuntimeEnvironment.getApplication()).initStorageComponents();
        File cached = new File(CybezoFileCache.getCybezoTemp(), "page.tmp");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }

        ClearCacheActivity page = Robolectric.buildActivity(ClearCacheActivity.class).setup().get();
        TextView size = page.findViewById(R.id.userinfo_server_space);
        String full = SystemHelper.formatFileSize(2048);
        waitFor(() -> full.contentEquals(size.getText()));
        assertEquals(full, size.getText().toString());

        page.findViewById(R.id.lin_clean_cache).performClick();
        String empty = SystemHelper.formatFileSize(0);
        waitFor(() -> empty.contentEquals(size.getText()));
        assertEquals(empty, size.getText().toString());
        assertFalse(cached.exists());
        assertTrue(texts(ShadowToast.getLatestToast().getView()).contains(page.getString(R.string.cache_clear_finish)));
    }
}
