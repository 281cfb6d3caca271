package com.cybezo.process.collection;

import static com.cybezo.msg.MessageListFragmentV2Test.as;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.cybezo.MainActivity;
import com.cybezo.R;
import com.cybezo.TestSession;
import com.cybezo.TestUi;
import com.cybezo.file.SignedIn;
import com.cybezo.file.filepicker.FilePicker;
import com.cybezo.file.filepicker.FilePickerActivity;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.UploadFileBeen;

import cybezo.server.CybezoServer;
import cybezo.server.Store;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** A participant asked by a colleague: the message opens the collection, files from the phone upload into it. */
@RunWith(RobolectricTestRunner.class)
public class ParticipantCollectionInfoActivityTest {
    private CybezoServer server;
    private Application app;
    private Store.Item inbox;
    private long collection;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestSession.signIn();
        app = RuntimeEnvironment.getApplication();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000);
        Store st = server.store();
        Store.User colleague = st.userByLogin("colleague@example.com");
        inbox = st.createFolder(colleague.id, 0, 0, "Inbox");
        collection = as(st.signIn(colleague.id).token, "process/add", "type=1&typed_id=folder_" + inbox.id
                + "&name=Reports&invited_user_ids=" + AppDataCache.getUserInfo().getId()).getAsJsonObject("process").get("id").getAsLong();
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Messages tab → the collection's message; gives the page it opens. */
    private ParticipantCollectionInfoActivity fromMessage() throws Exception {
        main.getTabLayoutManager().getTabLayout().getTabAt(1).getCustomView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SignedIn.tap(main, "Reports");
        Intent opened = shadowOf(main).getNextStartedActivity();
        ParticipantCollectionInfoActivity page = Robolectric.buildActivity(ParticipantCollectionInfoActivity.class, opened).setup().get();
        SignedIn.assertShows(page, "Reports", page.getString(R.string.upload));
        return page;
    }

    static byte[] bytes(int size) {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        return data;
    }

    /** The action bar's upload → the file picker → the files picked. */
    static void pick(Activity page, File... files) {
        SignedIn.tap(page.getWindow().getDecorView(), page.getString(R.string.upload));
        Intent picker = shadowOf(page).getNextStartedActivity();
        assertEquals(FilePickerActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<UploadFileBeen> picked = new ArrayList<>();
        for (File file : files) {
            picked.add(new UploadFileBeen(file.getPath()));
        }
        Bundle result = new Bundle();
        result.putSerializable(FilePicker.EXTRA_ITEM_SELECTED_FILE, picked);
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtras(result));
    }

    static File file(String name, int size) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), bytes(size));
        return file;
    }

    @Test
    public void aFileFromThePhoneLandsInTheOriginatorsFolder() throws Exception {
        ParticipantCollectionInfoActivity page = fromMessage();
        File report = file("report.bin", 300_000);
        pick(page, report);
        SignedIn.waitFor(() -> !server.store().process(collection).finished.isEmpty());
        assertEquals(1, server.store().process(collection).finished.size());
        SignedIn.assertShows(page, "report.bin");
        JsonObject landed = as(server.store().signIn(inbox.ownerId).token, "folder/file_list/" + inbox.id, "").getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals("report.bin", landed.get("name").getAsString());
        assertEquals(300_000, landed.get("size").getAsLong());
    }
}
