package com.cybezo.file.folderlist.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cybezo.R;
import com.cybezo.file.ItemMenu;
import com.cybezo.file.preview.exportfile.FileDownloadActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sending a file to another app from the item menu: the download page starts in its send mode (the download itself is the export job's). */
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
    }
}
