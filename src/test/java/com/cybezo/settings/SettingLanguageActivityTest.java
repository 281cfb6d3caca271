package com.cybezo.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.cybezo.MainActivity;
import com.cybezo.R;
import com.cybezo.TestSession;
import com.cybezo.TestUi;

import cybezo.server.CybezoServer;
import cybezo.server.Store;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Language: English chosen and saved; the app's Chinese texts turn English, the server is told, the main page opens anew. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class SettingLanguageActivityTest {
    private CybezoServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void switchesToEnglish() throws Exception {
        server = TestSession.signIn();
        Application app = RuntimeEnvironment.getApplication();
        Store.User me = server.store().userByLogin("demo@example.com");
        assertEquals("设置", app.getString(R.string.setting));
        SettingLanguageActivity page = Robolectric.buildActivity(SettingLanguageActivity.class).setup().get();
        assertEquals(page.getString(R.string.show_language), page.getActionLayoutManager().getTitleView().getText().toString());
        TextView save = (TextView) page.getActionLayoutManager().getRightView();
        assertEquals(page.getString(R.string.save), save.getText().toString());
        page.findViewById(R.id.area_en).performClick();
        save.performClick();

        assertEquals("Settings", app.getString(R.string.setting));
        TestUi.waitFor(() -> "en".equals(me.language));
        assertEquals("en", me.language);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
