package com.cybezo.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.MainActivity;
import com.cybezo.R;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.model.AppDataCache;

import java.time.Duration;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The language page's action bar: its title, the back button and the save button that applies the choice. */
@RunWith(RobolectricTestRunner.class)
public class SettingLanguageActivityTest {
    private Application app;
    private SettingLanguageActivity page;
    private ActionLayoutManager bar;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppDataCache.setLocale(Locale.SIMPLIFIED_CHINESE);
        page = Robolectric.buildActivity(SettingLanguageActivity.class).setup().get();
        bar = page.getActionLayoutManager();
    }

    @Test
    public void theBarShowsTitleAndSaveAndSaveAppliesTheChosenLanguage() {
        assertEquals(page.getString(R.string.show_language), bar.getTitleView().getText().toString());
        TextView save = (TextView) bar.getRightView();
        assertEquals(View.VISIBLE, save.getVisibility());
        assertEquals(page.getString(R.string.save), save.getText().toString());

        page.findViewById(R.id.area_en).performClick();
        save.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Locale.ENGLISH, AppDataCache.getLocale());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backLeavesTheLanguageAsItWas() {
        View back = ((ViewGroup) ((ViewGroup) bar.getActionBarView()).getChildAt(0)).getChildAt(0);
        assertEquals(View.VISIBLE, back.getVisibility());
        page.findViewById(R.id.area_en).performClick();
        back.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        assertEquals(Locale.SIMPLIFIED_CHINESE, AppDataCache.getLocale());
    }
}
