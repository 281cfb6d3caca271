/*
 * Lists the tags of the BaseItem passed in the intent extra "ItemInfo" as one text row per tag,
 * built in code inside a ScrollView, or a single centered notice when the item has no tags. The
 * page closes at once when the extra is missing, and every finish, including the back button's,
 * plays the bottom-out transition.
 */
package com.cybezo.file.folderlist.tag;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.anim.CybezoAnimationUtils;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.file.R;
import com.cybezo.model.Tag;
import com.cybezo.model.item.BaseItem;

/**
 * The tags (labels) of a file or folder ("ItemInfo"), one per row; highlighted tags stand out.
 */
public class TagListActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseItem item = (BaseItem) getIntent().getSerializableExtra("ItemInfo");
        // Without an item there is nothing to list, and return stops onCreate before any view is
        // built.
        if (item == null) {
            finish();
            return;
        }
        ScrollView scrollView = new ScrollView(this);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(list, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = SystemHelper.dpToPx(this, 16f);
        // A null tag list and an empty one are treated alike and both show the no-tag notice.
        if (item.tags == null || item.tags.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setGravity(Gravity.CENTER);
            // Four times the side padding on top, 64 dp, moves the notice down the page.
            empty.setPadding(padding, padding * 4, padding, padding);
            empty.setTextColor(ContextCompat.getColor(this, R.color.apapter_item_subtitle));
            empty.setText(R.string.no_tag);
            list.addView(empty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            // Tags appear in list order, each row padded 16 dp on every side.
            for (Tag tag : item.tags) {
                TextView row = new TextView(this);
                row.setPadding(padding, padding, padding, padding);
                row.setTextSize(15);
                // A highlighted tag takes the theme colour and the others the default title
                // colour; colour is the only difference between rows.
                row.setTextColor(ContextCompat.getColor(this, tag.highlighted ? R.color.application_theme_color : R.color.item_title_default));
                row.setText(tag.getName());
                list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        setContentView(scrollView);
    }

    @Override
    public boolean initActionContent() {
        ActionLayoutManager manager = getActionLayoutManager();
        if (manager != null) {
            manager.setParams(ActionLayoutManager.Params.builder()
                    .title(getString(R.string.label))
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
    public void finish() {
        super.finish();
        // Runs after super.finish(), so the early close in onCreate also plays the transition.
        CybezoAnimationUtils.transitionBottomOut(this);
    }

    @Override
    public String getPageName() {
        return TagListActivity.class.getSimpleName();
    }
}
