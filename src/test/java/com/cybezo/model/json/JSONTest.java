/*
 * Seeds the local test server's store with an enterprise, a user in a Sales department, a personal
 * Docs folder holding plan.txt, and a department folder Team. It then fetches real API answers
 * with CoreDataManagerTest.get and parses them with JSON.parseObject into the app's bundle types.
 * The checks cover: polymorphic items coming back as FolderItem or FileItem; space type and
 * department being read; lock flags and path being parsed; search hits and recent items keeping
 * their fields; and a collab invitation reaching the invited user as a typed message.
 */
package com.cybezo.model.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.cybezo.model.coredata.CoreDataManagerTest.get;

import com.cybezo.TestServer;
import com.cybezo.model.DataTypes;
import com.cybezo.model.SpaceType;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.item.RecentItem;
import com.cybezo.model.item.SearchItem;
import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageType;

import cybezo.server.CybezoServer;
import cybezo.server.Store;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The server's answers become the app's models: items and messages by their type, spaces by name, renamed and nested fields. */
@RunWith(RobolectricTestRunner.class)
public class JSONTest {
    private CybezoServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listingsSearchRecentItemsAndMessagesBecomeTheirModels() throws Exception {
        server = TestServer.start();
        Store store = server.store();
        Store.Enterprise acme = store.addEnterprise("Acme", "acme", Store.now() + 3600);
        Store.User user = store.addUser(acme.id, "a@acme.example", "Alice", "pw");
        Store.Department sales = store.addDepartment(acme.id, acme.rootDepartmentId, "Sales");
        store.addMember(sales.id, user.id);
        Store.Item docs = store.createFolder(user.id, 0, 0, "Docs");
        long fileId = store.putFile(user.id, docs.id, 0, "plan.txt", "abc".getBytes(StandardCharsets.UTF_8)).id;
        // Team is created under the Sales department id, so it shows up in that department's
        // listing and not in the personal root.
        store.createFolder(user.id, 0, sales.id, "Team");
        String token = store.signIn(user.id).token;

        DataTypes.FolderItemBundle root = JSON.parseObject(get("folder/file_list/0", token), DataTypes.FolderItemBundle.class);
        assertTrue(root.items.get(0) instanceof FolderItem);
        // The department_id parameter asks for the department's top-level listing. The item parsed
        // there must carry the department space type and the Sales id.
        FolderItem team = (FolderItem) JSON.parseObject(get("folder/file_list/0?department_id=" + sales.id, token), DataTypes.FolderItemBundle.class).items.get(0);
        assertEquals(SpaceType.Type.department_space.name(), team.full_space.type);
        assertEquals(sales.id, team.getDepartment().getId());
        assertTrue(team.isDepartmentFolder());

        FileItem plan = (FileItem) JSON.parseObject(get("folder/file_list/" + docs.id, token), DataTypes.FolderItemBundle.class).items.get(0);
        assertTrue(plan.lockEnable);
        assertFalse(plan.unlockPermit);
        assertTrue(plan.path.get(0) instanceof FolderItem);

        SearchItem hit = JSON.parseObject(get("item/search?keywords=plan", token), DataTypes.SearchResultBundle.class).items.get(0);
        assertTrue(hit.getItem() instanceof FileItem);
        // The server wraps the matched keyword in em tags, and the highlighted name must be kept
        // verbatim.
        assertEquals("<em>plan</em>.txt", hit.getHighlighted_name());

        get("recent_item/mark_as_used?item_id=" + fileId, token);
        RecentItem recent = JSON.parseObject(get("recent_item/get_list", token), DataTypes.RecentItemResponse.class).items.get(0);
        assertEquals(fileId, recent.getFileId());
        assertEquals("plan.txt", recent.getName());
        assertTrue(recent.getLast_used() > 0);

        Store.User bob = store.addUser(acme.id, "b@acme.example", "Bob", "pw");
        get("collab/invite?folder_id=" + docs.id + "&invited_users=" + bob.id, token);
        Message invited = JSON.parseObject(get("message/get_list", store.signIn(bob.id).token), DataTypes.MessageBundle.class).messages.get(0);
        assertTrue(invited.isType(MessageType.collab));
        assertEquals("Docs", ((Message.CollabItemBundle) invited.getMost_recent_message()).item_name);
    }
}
