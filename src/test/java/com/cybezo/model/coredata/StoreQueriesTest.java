/*
 * Exercises the coredata services on a database opened by the splash start; setUp repeats
 * CoreDataManagerTest's preparation and then calls its start. One test stores messages of several
 * types and checks filtering by type, ordering by modified_at with the newest first, replacement
 * per type and deletion. Another stores a folder and files and checks flag updates, the new-insert
 * marker and deletion by folder. The last round-trips upload and offline records, whose state,
 * exception, category and nested file item are stored in converted form.
 */
package com.cybezo.model.coredata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;

import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.item.PreviewType;
import com.cybezo.model.json.JSON;
import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageType;
import com.cybezo.model.transfer.NewOfflineItem;
import com.cybezo.model.transfer.NewUploadRecord;
import com.cybezo.model.transfer.OfflineState;
import com.cybezo.model.transfer.UploadState;
import com.cybezo.storage.StorageProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The services' queries on the started app's database (where, in, order, update, delete) and the stored conversions. */
@RunWith(RobolectricTestRunner.class)
public class StoreQueriesTest {

    @Before
    public void setUp() throws Exception {
        CoreDataManagerTest.forgetAppDatabase();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StorageProvider.get("app_config").putBoolean("is_frist_login", false);
        CoreDataManagerTest.start();
    }

    /**
     * The message is parsed from JSON so that its type and most_recent_message bundle are read as
     * in a server answer. The item_name "f" + id lets a test tell which message's bundle came
     * back.
     */
    private static Message message(long id, MessageType type, long modifiedAt) {
        return JSON.parseObject("{\"id\":" + id + ",\"type\":\"" + type + "\",\"modified_at\":" + modifiedAt
                + ",\"most_recent_message\":{\"item_name\":\"f" + id + "\"}}", Message.class);
    }

    private static List<Long> ids(List<Message> messages) {
        List<Long> ids = new ArrayList<>();
        for (Message message : messages) {
            ids.add(message.getId());
        }
        return ids;
    }

    @Test
    public void messagesAreReadByTypeInOrderAndReplacedPerType() {
        MessageService service = MessageService.getInstance();
        service.updateMessage(Arrays.asList(message(1, MessageType.comment, 30), message(2, MessageType.process_collection, 10),
                message(3, MessageType.process_collection_notice, 20), message(4, MessageType.collab, 5)), MessageType.all);

        // 1, 3, 2, 4 follows modified_at 30, 20, 10, 5, newest first. Reading process_collection
        // also returns the notice message 3, so both process types are read as one group.
        assertEquals(Arrays.asList(1L, 3L, 2L, 4L), ids(service.getMessages(MessageType.all)));
        assertEquals(Arrays.asList(3L, 2L), ids(service.getMessages(MessageType.process_collection)));

        // Replacing the comment type with message 5 removes message 1. The bundle read back must
        // be the new one, "f5".
        service.updateMessage(Arrays.asList(message(5, MessageType.comment, 40)), MessageType.comment);
        assertEquals("f5", ((Message.CommentBundle) service.getMessages(MessageType.comment).get(0).getMost_recent_message()).item_name);
        // An empty list under process_collection_notice also clears message 2, so the two process
        // types are replaced together.
        service.updateMessage(new ArrayList<Message>(), MessageType.process_collection_notice);
        assertTrue(service.getMessages(MessageType.process_collection).isEmpty());

        // After the replacements only messages 5 and 4 remain, so deleting 4 leaves 5 alone.
        assertTrue(service.deleteMessageById(4));
        assertEquals(Arrays.asList(5L), ids(service.getMessages(MessageType.all)));
    }

    @Test
    public void cachedItemsAreUpdatedAndDeletedByFolder() {
        FolderItem folder = new FolderItem();
        folder.id = 3;
        folder.name = "Docs";
        FileItem inside = new FileItem();
        inside.id = 7;
        inside.parent_folder_id = 3;
        FileItem elsewhere = new FileItem();
        elsewhere.id = 8;
        FileFolderService service = FileFolderService.getInstance();
        // The personal cache holds folder 3 and file 8. File 7 goes into folder 3 with the insert
        // flag true, which getAllNewInsert counts as the single new item until resetAllNewInsert
        // clears it.
        service.updatePersonalCache(Arrays.<BaseItem>asList(folder, elsewhere));
        service.insertItem(inside, true);

        // The subscription and comment count change only item 7, while item 8 stays unfollowed.
        service.updateFileSubscribe(7, true);
        service.updateFileComments(7, 4);
        assertTrue(service.queryByFileid(7L).is_follow);
        assertEquals(4, service.queryByFileid(7L).getComments_count());
        assertFalse(service.queryByFileid(8L).is_follow);
        assertEquals(1, service.getAllNewInsert(true, true).size());
        service.resetAllNewInsert();
        assertTrue(service.getAllNewInsert(true, true).isEmpty());

        // Deleting folder 3 removes both the folder and file 7 inside it. Only file 8 is left in
        // the personal items.
        assertTrue(service.deleteFolder(3));
        assertNull(service.queryByFolderid(3L));
        assertNull(service.queryByFileid(7L));
        assertEquals(1, service.queryPersonalItems().size());
    }

    @Test
    public void convertedFieldsComeBackAsTheyWereStored() {
        FileItem file = new FileItem();
        file.id = 9;
        file.name = "a.pdf";
        // A failed upload with an exception is stored. When read back, the exception's message is
        // the original's toString, "java.lang.IllegalStateException: no space", so the original
        // type survives only as text.
        NewUploadRecord upload = new NewUploadRecord();
        upload.setState(UploadState.failed);
        upload.setException(new IllegalStateException("no space"));
        upload.fileItem = file;
        UploadRecordService.instance().replace(upload);
        NewOfflineItem offline = new NewOfflineItem();
        offline.setFileId(9);
        offline.fileItem = file;
        offline.setState(OfflineState.download_update);
        offline.kind = PreviewType.Category.pdf_enc;
        NewOfflineItemService.instance().replace(offline);

        NewUploadRecord storedUpload = UploadRecordService.instance().query(upload.getIndex());
        assertEquals(UploadState.failed, storedUpload.getState());
        assertEquals("java.lang.IllegalStateException: no space", storedUpload.getException().getMessage());
        assertEquals("a.pdf", storedUpload.fileItem.name);
        NewOfflineItem storedOffline = NewOfflineItemService.instance().queryByFileId(9);
        assertEquals(OfflineState.download_update, storedOffline.getState());
        assertEquals(PreviewType.Category.pdf_enc, storedOffline.kind);
        assertEquals("a.pdf", storedOffline.fileItem.name);
        // Only the file in this list is stored offline, and the answer is still true, so one
        // offline member is enough.
        assertTrue(NewOfflineItemService.instance().isItemOffline(Arrays.<BaseItem>asList(new FolderItem(), file)));
    }
}
