/*
 * Builds a read-only property sheet in code for the BaseItem passed in the intent extra "item",
 * with no layout file. Each property becomes a label/value row in a vertical LinearLayout inside a
 * ScrollView. onCreate decides which rows appear, buildPath turns the item's path folders into a
 * location string, and addRow styles one row. Name and location rows are always added; the others
 * are left out when their data is missing or zero. Every finish, including the back button's,
 * plays the bottom-out transition.
 */
package com.cybezo.file.folderlist.property;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.anim.CybezoAnimationUtils;
import com.cybezo.base.baseutils.TimeUtils;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.file.R;
import com.cybezo.model.Tag;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;

/**
 * The properties of a file or folder ("item"): name, size, where it lies, owner, when it was
 * created and last changed, the file's version, its description and tags.
 */
public class ItemPropertyActivity extends BaseActionBarActivity {
    private BaseItem item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        item = (BaseItem) getIntent().getSerializableExtra("item");
        // Without the extra there is nothing to show, so the page closes before any view is built,
        // and return keeps onCreate from touching the null item.
        if (item == null) {
            finish();
            return;
        }
        ScrollView scrollView = new ScrollView(this);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(list, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        addRow(list, getString(R.string.name), item.name);
        // Size is shown only for files, as a byte count formatted by SystemHelper.
        if (item instanceof FileItem) {
            addRow(list, getString(R.string.property_size), SystemHelper.formatFileSize(item.size));
        }
        addRow(list, getString(R.string.property_location), buildPath(item));
        if (item.owned_by != null) {
            addRow(list, getString(R.string.owner), item.owned_by.getName());
        }
        // The null check comes first so the > 0 comparison never unboxes a null time; a zero or
        // negative time hides the row, and the same holds for modified_at below.
        if (item.created_at != null && item.created_at > 0) {
            addRow(list, getString(R.string.property_created_at), TimeUtils.formatTime(getResources(), item.created_at));
        }
        if (item.modified_at != null && item.modified_at > 0) {
            addRow(list, getString(R.string.property_modified_at), TimeUtils.formatTime(getResources(), item.modified_at));
        }
        if (item instanceof FileItem && ((FileItem) item).version > 0) {
            // A version of 3 shows as "V3"; version 0 or below hides the row.
            addRow(list, getString(R.string.property_version), "V" + ((FileItem) item).version);
        }
        if (!TextUtils.isEmpty(item.description)) {
            addRow(list, getString(R.string.description), item.description);
        }
        if (item.tags != null && !item.tags.isEmpty()) {
            StringBuilder tags = new StringBuilder();
            for (Tag tag : item.tags) {
                // Names are joined by two spaces with nothing before the first, e.g. tags a and b
                // give "a  b".
                if (tags.length() > 0) {
                    tags.append("  ");
                }
                tags.append(tag.getName());
            }
            addRow(list, getString(R.string.label), tags.toString());
        }
        setContentView(scrollView);
    }

    /**
     * The folders above the item, root first, e.g. "/Projects/2024".
     */
    static String buildPath(BaseItem item) {
        StringBuilder path = new StringBuilder();
        if (item.path != null) {
            for (BaseItem folder : item.path) {
                // Null folders and folders with an empty name add nothing, so [null, Docs] yields
                // "/Docs".
                if (folder != null && !TextUtils.isEmpty(folder.name)) {
                    path.append('/').append(folder.name);
                }
            }
        }
        // When no folder added a segment, e.g. a null or empty path, the location reads "/" rather
        // than an empty row.
        return path.length() == 0 ? "/" : path.toString();
    }

    private void addRow(LinearLayout list, String label, String value) {
        int padding = SystemHelper.dpToPx(this, 16f);
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.VERTICAL);
        // Top and bottom padding is half the 16 dp side padding, so two stacked rows end up 16 dp
        // apart.
        row.setPadding(padding, padding / 2, padding, padding / 2);

        TextView labelView = new TextView(this);
        labelView.setTextSize(13);
        labelView.setTextColor(ContextCompat.getColor(this, R.color.apapter_item_subtitle));
        labelView.setText(label);
        row.addView(labelView);

        TextView valueView = new TextView(this);
        valueView.setTextSize(15);
        valueView.setTextColor(ContextCompat.getColor(this, R.color.item_title_default));
        // A null value shows as empty text, and the value is selectable so it can be copied.
        valueView.setText(value != null ? value : "");
        valueView.setTextIsSelectable(true);
        row.addView(valueView);
        list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public boolean initActionContent() {
        ActionLayoutManager manager = getActionLayoutManager();
        if (manager != null) {
            manager.setParams(ActionLayoutManager.Params.builder()
                    .title(getString(R.string.property))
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
        // The transition runs after super.finish(), and because the early exit in onCreate also
        // calls finish, it plays even when no item was passed.
        super.finish();
        CybezoAnimationUtils.transitionBottomOut(this);
    }

    @Override
    public String getPageName() {
        return ItemPropertyActivity.class.getSimpleName();
    }
}
