package com.cybezo.file.collab.invite;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.file.R;
import com.cybezo.file.collab.model.CountryCode;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.config.SettingProvider;

/**
 * Picks a country or region for a phone number: the pick is returned as RESULT_OK under
 * "country_code" (a CountryCode).
 */
public class CountryCodeSelectActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String locale = SettingProvider.localeToString(AppDataCache.getLocale());
        int padding = SystemHelper.dpToPx(this, 16f);
        ScrollView scrollView = new ScrollView(this);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(list);
        for (final CountryCode countryCode : CountryCode.ALL) {
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            TextView name = new TextView(this);
            name.setTextSize(15);
            name.setTextColor(ContextCompat.getColor(this, R.color.item_title_default));
            name.setText(countryCode.getName(locale));
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            TextView code = new TextView(this);
            code.setTextSize(15);
            code.setTextColor(ContextCompat.getColor(this, R.color.apapter_item_subtitle));
            code.setText("+ " + countryCode.code);
            row.addView(code);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent data = new Intent();
                    data.putExtra("country_code", countryCode);
                    setResult(RESULT_OK, data);
                    finish();
                }
            });
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setContentView(scrollView);
    }

    @Override
    public boolean initActionContent() {
        ActionLayoutManager manager = getActionLayoutManager();
        if (manager != null) {
            manager.setParams(ActionLayoutManager.Params.builder()
                    .title(getString(R.string.country_and_region))
                    .showBack(true)
                    .leftClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    })
                    .build());
        }
        return true;
    }

    @Override
    public String getPageName() {
        return CountryCodeSelectActivity.class.getSimpleName();
    }
}
