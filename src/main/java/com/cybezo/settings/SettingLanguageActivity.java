/*
 * Lets the user choose simplified Chinese, traditional Chinese or English with three check boxes
 * that act like a radio group. onCreate binds the rows and boxes and ticks the box for the locale
 * cached in AppDataCache; tapping a row ticks only that row's box. The action bar's save text maps
 * the ticked box to a Locale and calls changeLanguage, which for a new locale caches it, refreshes
 * the application locale, sends it to the server and after 100 ms reopens the main page in a new
 * task, and otherwise just closes the screen.
 */
package com.cybezo.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import com.cybezo.CybezoApplication;
import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.api.UserApi;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.config.CybezoConfiguration;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.net.scene.target.SimpleNetCallBack;

import java.util.Locale;

public class SettingLanguageActivity extends BaseActionBarActivity {
    private View areaZhCn;
    private View areaZhTw;
    private View areaEn;
    CheckBox checkBoxZhCn;
    CheckBox checkBoxZhTw;
    CheckBox checkBoxEn;
    /**
     * Shared by all three rows; the view id picks which box checkOnly ticks, and a view with any
     * other id changes nothing.
     */
    private View.OnClickListener areaClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }
            int id = v.getId();
            if (id == R.id.area_zh_cn) {
                checkOnly(checkBoxZhCn);
            } else if (id == R.id.area_zh_tw) {
                checkOnly(checkBoxZhTw);
            } else if (id == R.id.area_en) {
                checkOnly(checkBoxEn);
            }
        }
    };

    /**
     * The first ticked box in the order English, traditional, simplified Chinese decides the
     * locale; if no box is ticked the tap does nothing.
     */
    private View.OnClickListener saveClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (checkBoxEn.isChecked()) {
                changeLanguage(Locale.ENGLISH);
            } else if (checkBoxZhTw.isChecked()) {
                changeLanguage(Locale.TRADITIONAL_CHINESE);
            } else if (checkBoxZhCn.isChecked()) {
                changeLanguage(Locale.SIMPLIFIED_CHINESE);
            }
        }
    };

    @Override
    public String getPageName() {
        return SettingLanguageActivity.class.getSimpleName();
    }

    @Override
    public boolean initActionContent() {
        // The save action sits in the action bar's right text, so a row tap only moves the tick
        // and the language changes only when save is tapped.
        ActionLayoutManager.Params managerParams = ActionLayoutManager.Params.builder()
                .title(getString(R.string.show_language))
                .rightText(getString(R.string.save))
                .rightClickListener(saveClickListener)
                .showBack(true)
                .leftIcon(R.drawable.vector_action_back)
                .build();
        getActionLayoutManager().setParams(managerParams);
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_language_activity);
        areaZhCn = findViewById(R.id.area_zh_cn);
        areaZhTw = findViewById(R.id.area_zh_tw);
        areaEn = findViewById(R.id.area_en);
        checkBoxZhCn = (CheckBox) findViewById(R.id.checkbox_zh_cn);
        checkBoxZhTw = (CheckBox) findViewById(R.id.checkbox_zh_tw);
        checkBoxEn = (CheckBox) findViewById(R.id.checkbox_en);

        areaZhCn.setOnClickListener(areaClickListener);
        areaZhTw.setOnClickListener(areaClickListener);
        areaEn.setOnClickListener(areaClickListener);

        selectLocaleCheckBox(AppDataCache.getLocale());

    }

    /**
     * Locale.equals compares the whole locale, so only the three exact constants match; anything
     * else, such as plain Locale.CHINESE or a French locale, falls back to the simplified Chinese
     * box.
     */
    private void selectLocaleCheckBox(Locale locale) {
        CheckBox targetCheck = null;
        if (Locale.SIMPLIFIED_CHINESE.equals(locale)) {
            targetCheck = checkBoxZhCn;
        } else if (Locale.TRADITIONAL_CHINESE.equals(locale)) {
            targetCheck = checkBoxZhTw;
        } else if (Locale.ENGLISH.equals(locale)) {
            targetCheck = checkBoxEn;
        } else {
            targetCheck = checkBoxZhCn;
        }
        checkOnly(targetCheck);
    }

    /**
     * Ticks the given box and unticks the other two by reference comparison; passing null would
     * untick all three.
     */
    private void checkOnly(CheckBox checkBox) {
        CheckBox[] checkBoxes = new CheckBox[]{checkBoxZhCn, checkBoxZhTw, checkBoxEn};
        for (CheckBox checkBoxTmp : checkBoxes) {
            checkBoxTmp.setChecked(checkBoxTmp == checkBox);
        }
    }

    final void changeLanguage(Locale locale) {
        final Locale oldlocale = AppDataCache.getLocale();
        // Compares the toString forms, e.g. "zh_CN" against "en"; picking the locale already in
        // use goes to the else branch and simply finishes.
        if (!TextUtils.equals(oldlocale.toString(), locale.toString()) && locale!=null) {
            AppDataCache.setLocale(locale);
            // The new locale is cached before the refresh and before the server request, which
            // reads it back from AppDataCache.
            CybezoApplication.getInstance().refreshLocale();
            // The server update is fire-and-forget: a failure is only logged, and the local
            // change still stands.
            NetEngine.request(UserApi.setLanguage(SettingProvider.localeToString(AppDataCache.getLocale()), SettingProvider.getPushToken()))
                    .enqueue(new SimpleNetCallBack<Object>());
            // After a 100 ms delay it sets the isChangingLanguage flag, then reopens the main page
            // in a new task with a fade-in and fade-out transition.
            postDelayed2(new Runnable() {
                @Override
                public void run() {
                    CybezoConfiguration.isChangingLanguage = true;
                    CybezoRedirector.openMainPageNewTask(SettingLanguageActivity.this);
                    overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
                }
            }, 100);
        }else{
            finish();
        }
    }

}
