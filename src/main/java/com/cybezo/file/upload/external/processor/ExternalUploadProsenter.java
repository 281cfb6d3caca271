package com.cybezo.file.upload.external.processor;

import android.support.annotation.NonNull;

import com.cybezo.base.analysis.AnalysisManager;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.file.folderlist.common.ItemOperatorHelper;
import com.cybezo.io.upload.UploadHelper;
import com.cybezo.model.UploadFileBeen;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.space.SpaceLocation;

import java.util.ArrayList;

/**
 * Queues files handed over from another app: into a location, or as a new version of a file.
 * A target folder is looked up first so that a deleted or inaccessible one is reported (and no
 * upload queued); a usable location is remembered among the recent ones
 * (ExtersionHistoryProcessor).
 */
public class ExternalUploadProsenter extends BaseEventPresenter {
    private final IExternalUploadView view;

    public ExternalUploadProsenter(@NonNull BasePageInterface page, @NonNull IExternalUploadView view) {
        super(page);
        this.view = view;
    }

    /**
     * Uploads files into location (a folder, or the root of a space).
     */
    public void upload(final SpaceLocation location, final ArrayList<UploadFileBeen> files) {
        if (location == null || files == null || files.isEmpty()) {
            return;
        }
        if (!location.isInFolder()) {
            enqueue(location, files);
            return;
        }
        ItemOperatorHelper.getInstance(getContext().getApplicationContext()).getFolder(location.getFolderId(), new ItemOperatorHelper.OnItemOperatorCallback<FolderItem>() {
            @Override
            public void onSuccess(FolderItem folderItem) {
                enqueue(location, files);
            }

            @Override
            public void onError(Exception e) {
                if (view.isPageAlive()) {
                    view.onLocationError(location, e);
                }
            }
        });
    }

    /**
     * Uploads file as a new version of target, into target's folder.
     */
    public void upload(final FileItem target, final UploadFileBeen file) {
        if (target == null || file == null) {
            return;
        }
        ItemOperatorHelper.getInstance(getContext().getApplicationContext()).getFolder(target.parent_folder_id, new ItemOperatorHelper.OnItemOperatorCallback<FolderItem>() {
            @Override
            public void onSuccess(FolderItem folderItem) {
                UploadHelper.INSTANCE.enqueue(folderItem.id, file.getPath(), target.id, target.getName());
                ArrayList<UploadFileBeen> files = new ArrayList<>();
                files.add(file);
                AnalysisManager.trackUploadFiles(getContext(), files);
                if (view.isPageAlive()) {
                    view.onLocationSuccess(new SpaceLocation(folderItem));
                }
            }

            @Override
            public void onError(Exception e) {
                if (view.isPageAlive()) {
                    view.onLocationError(null, e);
                }
            }
        });
    }

    private void enqueue(SpaceLocation location, ArrayList<UploadFileBeen> files) {
        for (UploadFileBeen file : files) {
            UploadHelper.INSTANCE.upload(location.getFolderId(), file);
        }
        ExtersionHistoryProcessor.saveHistory(getContext(), location);
        AnalysisManager.trackUploadFiles(getContext(), files);
        if (view.isPageAlive()) {
            view.onLocationSuccess(location);
        }
    }
}
