/*
 * Checks the app's database under Robolectric. The splash start opens it, items cached from the
 * test server survive a simulated restart, a file at an older schema version is migrated on start,
 * and query services answer null or false before any start. setUp drops the cached database
 * instance, mounts external storage, grants read and write permission and stores is_frist_login as
 * false, so each test begins like a fresh process. StoreQueriesTest and JSONTest reuse the static
 * helpers forgetAppDatabase, start and get.
 */
package com.cybezo.model.coredata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;

import com.cybezo.CybezoApplication;
import com.cybezo.SplashPageActivity;
import com.cybezo.TestServer;
import com.cybezo.model.DataTypes;
import com.cybezo.model.SpaceType;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.json.JSON;
import com.cybezo.model.permission.Permissions;
import com.cybezo.storage.StorageProvider;
import com.zenverel.core.CoreData;

import cybezo.server.CybezoServer;
import cybezo.server.Store;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The app's database: opened by the start, kept for the next start, upgraded from older versions. */
@RunWith(RobolectricTestRunner.class)
public class CoreDataManagerTest {
    private CybezoApplication app;

    @Before
    public void setUp() throws Exception {
        forgetAppDatabase();
        app = (CybezoApplication) RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StorageProvider.get("app_config").putBoolean("is_frist_login", false);
    }

    /** A process ends and its open database with it (Robolectric keeps statics from test to test, a phone doesn't). */
    static void forgetAppDatabase() throws Exception {
        // Reflection reaches the private static map of open instances. Removing the default entry
        // makes the next CoreData.getInstance open the database anew instead of returning the
        // handle kept from an earlier test. The handle is not closed here, so callers that need
        // that close it first.
        Field instances = CoreData.class.getDeclaredField("instances");
        instances.setAccessible(true);
        ((Map<?, ?>) instances.get(null)).remove(CoreData.DEFAULT_NAME);
    }

    /** The launcher's start: the splash page opens the database once storage may be used. */
    static void start() {
        // Starts the splash page with the launcher's intent. Idling the main looper for two
        // seconds of simulated time lets its delayed work, including opening the database, run.
        Robolectric.buildActivity(SplashPageActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** An answer of the server, as the app's requests get it. */
    public static String get(String path, String token) throws Exception {
        // Sends the token in the Auth-Token header and reads the whole body as UTF-8. An error
        // status surfaces as an IOException from getInputStream, which fails the calling test.
        HttpURLConnection connection = (HttpURLConnection) new URL("https://v2.service.example/api/v2/" + path).openConnection();
        connection.setRequestProperty("Auth-Token", token);
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void itemsCachedFromTheServerAreReadBackAfterTheAppStartsAgain() throws Exception {
        start();
        assertTrue(app.getDatabasePath("cybezo-db").isFile());
        CybezoServer server = TestServer.start();
        long docsId;
        try {
            Store store = server.store();
            Store.User user = store.addUser(store.addEnterprise("Acme", "acme", Store.now() + 3600).id, "a@acme.example", "Alice", "pw");
            docsId = store.createFolder(user.id, 0, 0, "Docs").id;
            store.putFile(user.id, docsId, 0, "a.txt", "abc".getBytes(StandardCharsets.UTF_8));
            String token = store.signIn(user.id).token;
            // The root listing (folder 0) and the Docs listing are parsed and stored exactly as
            // the app would store answers from these requests.
            FileFolderService.getInstance().updateAllFolderCache(0, JSON.parseObject(get("folder/file_list/0", token), DataTypes.FolderItemBundle.class).items);
            FileFolderService.getInstance().updateAllFolderCache(docsId, JSON.parseObject(get("folder/file_list/" + docsId, token), DataTypes.FolderItemBundle.class).items);
        } finally {
            server.stop();
        }

        // Closing the handle, forgetting the instance, re-running onCreate and starting again
        // stand for a new process. Everything asserted below is therefore read back from the
        // database file.
        CoreData.getInstance().getDatabase().close();
        forgetAppDatabase();
        app.onCreate();
        start();

        // The root, filtered by the personal-space database type, holds Docs alone. Docs, read
        // with a null type, holds a.txt with its 3 bytes, version 1, lock, owner, space, path and
        // permissions, so nested and converted fields survive the round trip.
        List<BaseItem> top = FileFolderService.getInstance().getCacheItems(0, new SpaceType(SpaceType.Type.personal_space).getDbType());
        assertEquals(1, top.size());
        assertTrue(top.get(0) instanceof FolderItem);
        assertEquals("Docs", top.get(0).name);
        List<BaseItem> inDocs = FileFolderService.getInstance().getCacheItems(docsId, null);
        assertEquals(1, inDocs.size());
        FileItem file = (FileItem) inDocs.get(0);
        assertEquals("a.txt", file.name);
        assertEquals(3, file.size);
        assertEquals(1, file.version);
        assertTrue(file.lockEnable);
        assertEquals("Alice", file.owned_by.getName());
        assertEquals(SpaceType.Type.personal_space.name(), file.full_space.type);
        assertEquals("Docs", file.path.get(0).name);
        assertTrue(file.path.get(0) instanceof FolderItem);
        assertTrue(Arrays.asList(file.parsePermissions()).contains(Permissions.item_delete));
    }

    @Test
    public void aDatabaseOfAnOlderVersionIsUpgradedByTheMigrations() {
        File file = app.getDatabasePath("cybezo-db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Builds by hand a minimal table with one row and marks the file as version 101, so the
        // start has to run its migrations up to the current version. The assertions show that the
        // migrated row gets version 1 and lockEnable false in the columns added since.
        old.execSQL("CREATE TABLE FileItem (id BIGINT PRIMARY KEY, parent_folder_id BIGINT, type TEXT, name TEXT, spaceType TEXT)");
        old.execSQL("INSERT INTO FileItem VALUES (7, 3, 'file', 'old.txt', 'personal_space')");
        old.setVersion(101);
        old.close();

        start();

        FileItem item = FileFolderService.getInstance().queryByFileid(7L);
        assertEquals("old.txt", item.name);
        assertEquals(1, item.version);
        assertFalse(item.lockEnable);
        assertEquals(1, FileFolderService.getInstance().queryAllFile(3).size());
    }

    @Test
    public void beforeTheStartOpensTheDatabaseSafeMethodsAnswerNothing() {
        // This test never calls start, and setUp removed any open instance. Each service is
        // therefore queried with no database and must answer null or false instead of throwing.
        assertNull(FileFolderService.getInstance().queryByFileid(7L));
        assertNull(MessageService.getInstance().queryAll());
        assertFalse(HDSupportService.hasHDSupport("version-key"));
        assertNull(UploadRecordService.instance().coreDao());
    }
}
