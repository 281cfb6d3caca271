package com.cybezo.file.folderlist.originversion;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.anim.CybezoAnimationUtils;
import com.cybezo.base.baseutils.TimeUtils;
import com.cybezo.base.common.Blankpage;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.base.framework.EmptyableListDelegationAdapter;
import com.cybezo.base.item.ItemHolderTools;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.file.R;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;
import com.cybezo.widget.view.CustomRefreshLayout;
import com.cybezo.widget.view.PageContainer;

import java.util.List;

/**
 * The versions of a file ("original versions"), newest first: time and author, version number
 * and size of each. Intent extras: "ItemInfo" (the FileItem) and "file_version_key" (the key of
 * the version the file is at now, which is marked as current). The current version opens the
 * file's own preview; an earlier one opens that version's preview.
 */
public class FileHistoryVersionActivity extends BaseActionBarActivity implements IHistoryVersionEvent {

    private FileItem fileItem;
    private String currentVersionKey;
    private boolean hasReadPermission;
    private PageContainer pageContainer;
    private final EmptyableListDelegationAdapter<DataTypes.FileVersion> adapter = new EmptyableListDelegationAdapter<>();
    private HistoryVersionEventPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        fileItem = (FileItem) intent.getSerializableExtra("ItemInfo");
        if (fileItem == null) {
            finish();
            return;
        }
        currentVersionKey = intent.getStringExtra("file_version_key");
        if (TextUtils.isEmpty(currentVersionKey)) {
            currentVersionKey = fileItem.getFile_version_key();
        }

        setContentView(R.layout.activity_review_file_history);
        pageContainer = (PageContainer) findViewById(R.id.page_content);
        CustomRefreshLayout refreshLayout = (CustomRefreshLayout) findViewById(R.id.refresh_layout);
        // the presenter shows its own loading dialog, so the list is not pulled to refresh
        refreshLayout.setEnabled(false);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        adapter.addDelegate(new VersionDelegate());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new ListDividerItemDecoration(this));
        recyclerView.setAdapter(adapter);
        pageContainer.setEmptyPage(Blankpage.create(this, getString(R.string.empty_history_version)));
        pageContainer.bindAdapter(adapter);

        presenter = new HistoryVersionEventPresenter(this, this);
        presenter.loadHistoryVersions(fileItem);
    }

    @Override
    public void onHistoryVersionsLoaded(List<DataTypes.FileVersion> versions, boolean hasReadPermission) {
        this.hasReadPermission = hasReadPermission;
        for (DataTypes.FileVersion version : versions) {
            // the version preview asks for the file by this id
            if (version.file_id <= 0) {
                version.setFile_id(fileItem.id);
            }
        }
        adapter.setItems(versions);
        pageContainer.setIsEmpty(versions.isEmpty());
    }

    private boolean isCurrentVersion(DataTypes.FileVersion version) {
        return !TextUtils.isEmpty(currentVersionKey) && currentVersionKey.equals(version.file_version_key);
    }

    private void openVersion(DataTypes.FileVersion version) {
        if (!hasReadPermission) {
            MessageToast.showText(this, getString(R.string.no_permission_detail));
            return;
        }
        if (isCurrentVersion(version)) {
            CybezoRedirector.openFilePreview(this, fileItem, false, null, null);
        } else {
            CybezoRedirector.openFileVersionBrowser(this, version);
        }
    }

    @Override
    public boolean initActionContent() {
        ActionLayoutManager manager = getActionLayoutManager();
        if (manager != null) {
            manager.setParams(ActionLayoutManager.Params.builder()
                    .title(getString(R.string.history_version))
                    .leftText(getString(R.string.close))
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
        // the page came in from the bottom (CybezoRedirector.openFileHistoryVersion)
        CybezoAnimationUtils.transitionBottomOut(this);
    }

    @Override
    public String getPageName() {
        return FileHistoryVersionActivity.class.getSimpleName();
    }

    /**
     * One version: when and by whom it was saved, its name, number and size; the current version
     * is framed.
     */
    private class VersionDelegate extends ListAdapterDelegate<DataTypes.FileVersion> {

        @Override
        protected Class getItemClass() {
            return DataTypes.FileVersion.class;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(FileHistoryVersionActivity.this).inflate(R.layout.layout_review_file_history_item, parent, false);
            return new VersionHolder(view);
        }

        @Override
        protected void onBindViewHolder(DataTypes.FileVersion version, int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
            ((VersionHolder) holder).bind(version);
        }
    }

    private class VersionHolder extends RecyclerView.ViewHolder {
        private final View contentView;
        private final TextView timeView;
        private final ImageView thumbView;
        private final TextView nameView;
        private final TextView versionView;
        private final TextView sizeView;

        VersionHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.content);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            thumbView = (ImageView) itemView.findViewById(R.id.iv_thumb);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            versionView = (TextView) itemView.findViewById(R.id.tv_version);
            sizeView = (TextView) itemView.findViewById(R.id.tv_size);
            itemView.findViewById(R.id.fl_hint_info).setVisibility(View.GONE);
        }

        void bind(final DataTypes.FileVersion version) {
            boolean current = isCurrentVersion(version);
            // created_at is in seconds
            String time = TimeUtils.formatTime(getResources(), version.created_at);
            if (version.user != null && !TextUtils.isEmpty(version.user.getName())) {
                time = time + "  " + version.user.getName();
            }
            timeView.setText(time);
            nameView.setText(version.getName());
            String versionText = version.version > 0 ? "V" + version.version : "";
            if (current) {
                versionText = versionText + " " + getString(R.string.current_version);
            }
            versionView.setText(versionText.trim());
            sizeView.setText(SystemHelper.formatFileSize(version.size));
            ItemHolderTools.setItemThumb(FileHistoryVersionActivity.this, version.convertItem(), thumbView, !hasReadPermission);
            contentView.setBackgroundResource(current ? R.drawable.bg_ripple_blue_stroke : R.drawable.bg_ripple_default_item);
            contentView.setAlpha(hasReadPermission ? 1f : 0.4f);
            // the row's content area takes the taps (the time line above it is not part of it)
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openVersion(version);
                }
            });
        }
    }
}
