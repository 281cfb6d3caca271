package com.cybezo.file.folderlist.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.cybezo.R;
import com.cybezo.file.ItemMenu;
import com.cybezo.file.SignedIn;
import com.cybezo.file.preview.exportfile.FileDownloadActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

/** Sending a file to another app from the item menu: the download page starts in its send mode. */
@RunWith(RobolectricTestRunner.class)
public class SendFileTest {
    private ItemMenu menu;

    @After
    public void tearDown() {
        menu.server.stop();
    }

    @Test
    public void sendsAFileToAnotherApp() throws Exception {
        menu = ItemMenu.signIn();
        menu.store.putFile(menu.me, 0, 0, "photo.png", new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        menu.personalSpace();

        menu.choose("photo.png", R.string.share_origin_file);
        Intent send = shadowOf(menu.main).getNextStartedActivity();
        assertEquals(FileDownloadActivity.class.getName(), send.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, send.getStringExtra("actions"));

        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000);
        FileDownloadActivity download = Robolectric.buildActivity(FileDownloadActivity.class, send).setup().get();
        SignedIn.waitFor(download::isFinishing);
        Intent handed = shadowOf(download).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, handed.getAction());
        assertEquals(handed.getData(), handed.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
