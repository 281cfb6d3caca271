/*
 * Runs in the zh-rCN configuration, so the pages start out in Simplified Chinese. Each test signs
 * in and goes from the me tab to settings and then to the language page. There it taps a language
 * row by its label and saves, then builds the main page that opens again and its settings page.
 * Each test then checks that the server stored the chosen language code and that the settings page
 * shows texts in that language. tearDown stops the server and clears the stored locale so the next
 * test starts from the device language.
 */
package com.cybezo.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.cybezo.MainActivity;
import com.cybezo.R;
import com.cybezo.TestSession;
import com.cybezo.TestUi;
import com.cybezo.model.AppDataCache;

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

/** Language: a language chosen on the page and saved; the server is told, the main page opens anew in that language. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class SettingLanguageActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Assigned in choose, so every test must call choose before tearDown stops it.
     */
    private CybezoServer server;

    @After
    public void tearDown() {
        server.stop();
        AppDataCache.setLocale(null); // the next test's start takes the phone's language again, as a new install does
    }

    /** Signs in, goes me tab → settings → language, taps the row and the save text; gives the settings page of the main page that reopens. */
    private SettingActivity choose(String row) throws Exception {
        server = TestSession.signIn();
        // Sign-in leaves the main-page intent as the next started activity.
        Intent main = shadowOf(app).getNextStartedActivity();
        Bundle onMine = new Bundle();
        onMine.putString("selected_tab", MainActivity.TAB_MINE);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup(onMine).get();
        home.getTabLayoutManager().findFragment(MainActivity.TAB_MINE).getView().findViewById(R.id.lin_setting).performClick();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // A Simplified Chinese label confirms the starting language before any change.
        assertTrue(TestUi.texts(settings.getWindow().getDecorView()).contains("推送类型"));
        settings.findViewById(R.id.lin_language).performClick();
        SettingLanguageActivity page = Robolectric.buildActivity(SettingLanguageActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("语言设置", page.getActionLayoutManager().getTitleView().getText().toString());
        // The rows are found by their text, so each test passes the label exactly as the page
        // shows it.
        SettingsUi.tap(page.getWindow().getDecorView(), row);
        // The save action is the right-hand view of the page's action bar.
        TextView save = (TextView) page.getActionLayoutManager().getRightView();
        assertEquals("保存", save.getText().toString());
        save.performClick();
        // 200 ms of main-looper time let the save post the restart of the main page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        Intent reopened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), reopened.getComponent().getClassName());
        // The reopened main page is built with the same me-tab state as the first one.
        home = Robolectric.buildActivity(MainActivity.class, reopened).setup(onMine).get();
        home.getTabLayoutManager().findFragment(MainActivity.TAB_MINE).getView().findViewById(R.id.lin_setting).performClick();
        return Robolectric.buildActivity(SettingActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @Test
    public void switchesToEnglish() throws Exception {
        SettingActivity settings = choose("English");
        Store.User me = server.store().userByLogin("demo@example.com");
        // The language change reaches the server asynchronously, so it is polled for.
        TestUi.waitFor(() -> "en".equals(me.language));
        assertEquals("en", me.language);
        String shown = TestUi.texts(settings.getWindow().getDecorView());
        // The failure message is the whole shown text, so a miss shows what was displayed instead.
        assertTrue(shown, shown.contains("Push type") && shown.contains("Language") && shown.contains("Cache"));
    }

    @Test
    public void switchesToTraditionalChinese() throws Exception {
        SettingActivity settings = choose("繁體中文");
        Store.User me = server.store().userByLogin("demo@example.com");
        // Traditional Chinese is stored under the code "zh-TW".
        TestUi.waitFor(() -> "zh-TW".equals(me.language));
        assertEquals("zh-TW", me.language);
        String shown = TestUi.texts(settings.getWindow().getDecorView());
        assertTrue(shown, shown.contains("推送類型") && shown.contains("語言設定") && shown.contains("快取設定"));
    }
}
