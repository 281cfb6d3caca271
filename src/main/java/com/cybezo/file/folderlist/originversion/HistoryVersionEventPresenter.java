/*
 * Fetches a file's versions through ItemOperatorHelper and passes them, with the file's preview
 * permission, to the IHistoryVersionEvent page while a loading dialog is up. The dialog is shown
 * and dismissed under the one tag LOADING_TAG, so each callback removes the dialog that
 * loadHistoryVersions put up. A failure goes to handleError and never reaches the page.
 * findVersion then picks one entry out of a list already loaded.
 */
package com.cybezo.file.folderlist.originversion;

import android.support.annotation.NonNull;

import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.file.R;
import com.cybezo.file.folderlist.common.ItemOperatorHelper;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;
import com.cybezo.service.permission.PermissionsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the history versions of a file for a page (IHistoryVersionEvent), with a loading dialog
 * meanwhile; a failure goes to the page's error handling.
 */
public class HistoryVersionEventPresenter extends BaseEventPresenter {
    private static final String LOADING_TAG = "history_version_loading";
    private final IHistoryVersionEvent event;

    public HistoryVersionEventPresenter(@NonNull BasePageInterface page, @NonNull IHistoryVersionEvent event) {
        super(page);
        this.event = event;
    }

    public void loadHistoryVersions(final FileItem file) {
        LoadingBuilder.builder().message(getStringRes(R.string.loading)).build().show(page.getSupportFragmentManager(), LOADING_TAG);
        ItemOperatorHelper.getInstance(getContext().getApplicationContext()).getFileVersions(file, new ItemOperatorHelper.OnItemOperatorCallback<DataTypes.FileVersionBundle>() {
            @Override
            public void onSuccess(DataTypes.FileVersionBundle bundle) {
                LoadingBuilder.dismiss(page.getSupportFragmentManager(), LOADING_TAG);
                // A null bundle, or a bundle without file_versions, becomes an empty list, so the
                // page always receives a non-null list and can show an empty state.
                List<DataTypes.FileVersion> versions = bundle == null || bundle.file_versions == null
                        ? new ArrayList<DataTypes.FileVersion>() : bundle.file_versions;
                event.onHistoryVersionsLoaded(versions, PermissionsManager.canPreview(file.parsePermissions()));
            }

            @Override
            public void onError(Exception e) {
                LoadingBuilder.dismiss(page.getSupportFragmentManager(), LOADING_TAG);
                handleError(e);
            }
        });
    }

    /**
     * The version numbered version among versions; null when there is none.
     */
    public DataTypes.FileVersion findVersion(int version, List<DataTypes.FileVersion> versions) {
        if (versions == null) {
            return null;
        }
        for (DataTypes.FileVersion fileVersion : versions) {
            // Null entries are skipped and the first matching version wins; e.g. looking for
            // version 2 in [v3, null, v2, v2] returns the third entry.
            if (fileVersion != null && fileVersion.version == version) {
                return fileVersion;
            }
        }
        return null;
    }
}
