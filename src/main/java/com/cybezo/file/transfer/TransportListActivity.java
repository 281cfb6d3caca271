/*
 * Shows the transfer list screen as two tabs, uploads and offline downloads. onCreate inflates a
 * generic content layout; initActionContent builds both tab descriptors, installs a callback that
 * allows every tab selection, and has the action layout manager create the tab fragments in
 * R.id.tab_container. Which tab opens first depends on whether the offline and upload helpers
 * currently hold records.
 */
package com.cybezo.file.transfer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.base.actionbar.ActionLayoutManager.TabCallback;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.base.tab.TabInfo;
import com.cybezo.file.R;
import com.cybezo.file.transfer.fragment.OfflineFragment;
import com.cybezo.file.transfer.upload.UploadFragment;
import com.cybezo.io.offline.OfflineHelper;
import com.cybezo.io.upload.UploadHelper;

public class TransportListActivity extends BaseActionBarActivity {
    public static final String TAG = "TransportListActivity";

    /**
     * These tags identify the two tabs and name the one selected first.
     */
    private static final String UPLOAD_TAG = "upload";
    private static final String DOWNLOAD_TAG = "download";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent, so the root's XML layout attributes are not turned into layout
        // params; setContentView supplies its own.
        View rootView = inflater.inflate(R.layout.layout_normal_content, null);
        setContentView(rootView);
    }

    @Override
    public String getPageName() {
        // Class.toString adds a prefix, e.g. "class
        // com.cybezo.file.transfer.TransportListActivity".
        return TransportListActivity.class.toString();
    }

    @Override
    public boolean initActionContent() {
        TabInfo uploadTab = new TabInfo(getString(R.string.upload), UPLOAD_TAG, UploadFragment.class, null);
        TabInfo downloadTab = new TabInfo(getString(R.string.offline), DOWNLOAD_TAG, OfflineFragment.class, null);
        // onTabChanged does nothing and canSelectTab returns true, so every tab switch is allowed
        // with no side effect.
        getActionLayoutManager().setTabCallback(new TabCallback() {
            @Override
            public void onTabChanged(String oldTag, String newTag) {
            }

            @Override
            public boolean canSelectTab(String tab) {
                return true;
            }
        });
        // Open the offline tab only when there are offline records but no uploads
        if (!OfflineHelper.INSTANCE.isEmpty() && UploadHelper.INSTANCE.isEmpty()) {
            getActionLayoutManager().initTabs(getSupportFragmentManager(), R.id.tab_container, DOWNLOAD_TAG, uploadTab, downloadTab);
        } else {
            // Any other case, including both lists empty or both non-empty, opens on the upload
            // tab.
            getActionLayoutManager().initTabs(getSupportFragmentManager(), R.id.tab_container, UPLOAD_TAG, uploadTab, downloadTab);
        }
        return true;
    }
}
