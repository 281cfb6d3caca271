/*
 * Shows a settings screen with seven mutually exclusive choices for the auto-lock delay, from
 * immediately through 30 seconds up to 5 minutes. onCreate labels the rows, collects their
 * checkboxes in order and checks the box matching LockManager's stored delay. Tapping a row goes
 * through selectOnly, which checks that row's box alone and immediately saves the delay. The delay
 * is derived from whichever box is checked, in milliseconds.
 */
package com.cybezo.service.security.lock;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cybezo.base.actionbar.ActionBarButtonClick;
import com.cybezo.base.actionbar.ActionBarHelperNew;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.service.R;

import java.util.ArrayList;

/**
 * 自动加锁时间选择
 */
public class LockAutoTimeChooseActivity extends BaseActionBarActivity {

    @Override
    public String getPageName() {
        return LockAutoTimeChooseActivity.class.getSimpleName();
    }

    @Override
    public boolean initActionContent() {
        ActionBarHelperNew.setupActionBar(this, getString(R.string.auto_lock), true, new ActionBarButtonClick() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {

            }
        });
        return false;
    }

    CheckBox immediatelyBox;
    CheckBox second30Box;
    CheckBox minute1Box;
    CheckBox minute2Box;
    CheckBox minute3Box;
    CheckBox minute4Box;
    CheckBox minute5Box;
    /**
     * Filled in onCreate and iterated by selectOnly; it must hold every box before selectOnly
     * first runs.
     */
    private ArrayList<CheckBox> checkBoxes = new ArrayList<>();
    /**
     * Taps land on the row areas, not on the checkboxes; each row id maps to its own box.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.area_immediately) {
                selectOnly(immediatelyBox);
            } else if (id == R.id.area_second_30) {
                selectOnly(second30Box);
            } else if (id == R.id.area_minute_1) {
                selectOnly(minute1Box);
            } else if (id == R.id.area_minute_2) {
                selectOnly(minute2Box);
            } else if (id == R.id.area_minute_3) {
                selectOnly(minute3Box);
            } else if (id == R.id.area_minute_4) {
                selectOnly(minute4Box);
            } else if (id == R.id.area_minute_5) {
                selectOnly(minute5Box);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_auto_time_choose);
        findViewById(R.id.area_immediately).setOnClickListener(clickListener);
        findViewById(R.id.area_second_30).setOnClickListener(clickListener);
        findViewById(R.id.area_minute_1).setOnClickListener(clickListener);
        findViewById(R.id.area_minute_2).setOnClickListener(clickListener);
        findViewById(R.id.area_minute_3).setOnClickListener(clickListener);
        findViewById(R.id.area_minute_4).setOnClickListener(clickListener);
        findViewById(R.id.area_minute_5).setOnClickListener(clickListener);
        TextView immediatelyText = findViewById(R.id.tv_immediately);
        TextView second30Text = findViewById(R.id.tv_second_30);
        TextView minute1Text = findViewById(R.id.tv_minute_1);
        TextView minute2Text = findViewById(R.id.tv_minute_2);
        TextView minute3Text = findViewById(R.id.tv_minute_3);
        TextView minute4Text = findViewById(R.id.tv_minute_4);
        TextView minute5Text = findViewById(R.id.tv_minute_5);
        immediatelyText.setText(R.string.immediately);
        second30Text.setText(getString(R.string.time_format_second, 30));
        minute1Text.setText(getString(R.string.time_format_minute, 1));
        minute2Text.setText(getString(R.string.time_format_minute, 2));
        minute3Text.setText(getString(R.string.time_format_minute, 3));
        minute4Text.setText(getString(R.string.time_format_minute, 4));
        minute5Text.setText(getString(R.string.time_format_minute, 5));
        // Cleared before refilling, so the list holds exactly the seven boxes found below.
        checkBoxes.clear();
        immediatelyBox = findViewById(R.id.checkbox_immediately);
        second30Box = findViewById(R.id.checkbox_second_30);
        minute1Box = findViewById(R.id.checkbox_minute_1);
        minute2Box = findViewById(R.id.checkbox_minute_2);
        minute3Box = findViewById(R.id.checkbox_minute_3);
        minute4Box = findViewById(R.id.checkbox_minute_4);
        minute5Box = findViewById(R.id.checkbox_minute_5);
        checkBoxes.add(immediatelyBox);
        checkBoxes.add(second30Box);
        checkBoxes.add(minute1Box);
        checkBoxes.add(minute2Box);
        checkBoxes.add(minute3Box);
        checkBoxes.add(minute4Box);
        checkBoxes.add(minute5Box);
        // Stored delay in milliseconds. Example: 120000 equals 2 * 60 * 1000 and selects the
        // 2-minute box.
        long lockTime = LockManager.getInstance().getAutoLockTime();
        if (lockTime == 0) {
            selectOnly(immediatelyBox);
        } else if (lockTime == 30 * 1000) {
            selectOnly(second30Box);
        } else if (lockTime == 60 * 1000) {
            selectOnly(minute1Box);
        } else if (lockTime == 2 * 60 * 1000) {
            selectOnly(minute2Box);
        } else if (lockTime == 3 * 60 * 1000) {
            selectOnly(minute3Box);
        } else if (lockTime == 4 * 60 * 1000) {
            selectOnly(minute4Box);
        } else if (lockTime == 5 * 60 * 1000) {
            selectOnly(minute5Box);
        } else {
            // Any unrecognized value falls back to immediately, and because selectOnly saves,
            // opening the screen then rewrites the stored delay to 0.
            selectOnly(immediatelyBox);
        }
    }

    /**
     * Each box is checked only if it is the given one, so exactly one stays checked, and the
     * choice is saved at once. Because of this, even the initial selection in onCreate writes to
     * LockManager.
     */
    private void selectOnly(CheckBox only) {
        for (CheckBox checkBox : checkBoxes) {
            checkBox.setChecked(checkBox == only);
        }
        saveLockTime();
    }

    /**
     * Derives the delay from the checked box. Example: with the 3-minute box checked the value is
     * 3 * 60 * 1000 = 180000; with the immediate box, or no box checked, it stays 0.
     */
    private void saveLockTime() {
        boolean isImmediately = immediatelyBox.isChecked();
        long lockTime = 0;
        if (!isImmediately) {
            if (second30Box.isChecked()) {
                lockTime = 30 * 1000;
            } else if (minute1Box.isChecked()) {
                lockTime = 60 * 1000;
            } else if (minute2Box.isChecked()) {
                lockTime = 2 * 60 * 1000;
            } else if (minute3Box.isChecked()) {
                lockTime = 3 * 60 * 1000;
            } else if (minute4Box.isChecked()) {
                lockTime = 4 * 60 * 1000;
            } else if (minute5Box.isChecked()) {
                lockTime = 5 * 60 * 1000;
            }
        }
        LockManager.getInstance().setAutoLockTime(lockTime);
    }
}
