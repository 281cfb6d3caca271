/*
 * Checks the app's folder calls against a live server replacement that setUp starts and signs into
 * and tearDown stops. The two helpers list a folder synchronously through
 * FileFolderApi.getFolderItems and reduce the result to item names. The tests then compare what
 * the server lists after a folder is created or an item is moved. Folder id 0 is used as the top
 * level: a folder created with parent 0 must show up in list(0).
 */
package com.cybezo.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cybezo.TestSession;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.net.scene.NetEngine;

import cybezo.server.CybezoServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The personal space on the server: folders made and listed, items moved between folders. */
@RunWith(RobolectricTestRunner.class)
public class FileFolderApiTest {
    private CybezoServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSession.signIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Every listing here passes null and the two -1 arguments as they stand, so only the folder id
     * varies between calls.
     */
    private static List<BaseItem> list(long folderId) throws Exception {
        return NetEngine.request(FileFolderApi.getFolderItems(folderId, null, -1, -1)).fetchSync().getItems();
    }

    private static List<String> names(long folderId) throws Exception {
        List<String> names = new ArrayList<>();
        for (BaseItem item : list(folderId)) {
            names.add(item.name);
        }
        return names;
    }

    @Test
    public void aCreatedFolderIsListed() throws Exception {
        FolderItem plans = NetEngine.request(FileFolderApi.createFolder(0, -1, "Plans", null)).fetchSync();
        assertTrue(plans.isFolder());
        List<BaseItem> top = list(0);
        assertTrue(top.contains(plans));
        assertEquals("Plans", top.get(top.indexOf(plans)).name);
    }

    @Test
    public void aMovedItemLeavesItsOldFolder() throws Exception {
        // Looks up the seeded Documents folder by its name's index, then takes the item at that
        // index from a second listing; this relies on the server returning the same order both
        // times.
        BaseItem docs = list(0).get(names(0).indexOf("Documents"));
        // The first item of Documents is expected to be readme.txt and also its only item, since
        // the folder must be empty after the move.
        BaseItem readme = list(docs.id).get(0);
        FolderItem archive = NetEngine.request(FileFolderApi.createFolder(0, -1, "Archive", null)).fetchSync();

        NetEngine.request(FileFolderApi.moveItems(new String[]{readme.getItemTypedId()}, archive.id, -1)).fetchSync();
        // The old folder must be empty after the move, which shows the item was moved and not
        // copied.
        assertTrue(names(docs.id).isEmpty());
        assertEquals("[readme.txt]", names(archive.id).toString());
    }
}
