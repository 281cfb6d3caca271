/*
 * Resolves a file, or one stored version of it, and opens a preview. previewById tries the local
 * FileFolderService lookup first and fetches file info over the network only on a miss, then
 * passes the item to the view. previewVersion and previewVersionByName fetch the file's version
 * list, pick one entry by id or by name, and hand it to the preview service obtained through
 * ARouter, posting the launch to the main looper. Every network path shows a cancelable loading
 * dialog under a tag and closes it through hideLoading on success or error; errors then go to
 * handleError.
 */
package com.cybezo.file.folderlist.folderpage.mvp;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cybezo.api.FileFolderApi;
import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.file.R;
import com.cybezo.model.DataTypes;
import com.cybezo.model.coredata.FileFolderService;
import com.cybezo.model.item.FileItem;
import com.cybezo.net.scene.NetCallBack;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.service.preview.IPreviewService;

import java.util.List;

public class JumpPreviewPresenter extends BaseEventPresenter {

    /**
     * Only previewById delivers to this view; the version paths open the preview service directly.
     */
    @NonNull
    IJumpPreviewView view;

    public JumpPreviewPresenter(@NonNull BasePageInterface bpi, @NonNull IJumpPreviewView view) {
        super(bpi);
        this.view = view;
    }

    public void previewById(long dataId) {
        // A local hit is shown at once, with no loading dialog and no request.
        FileItem itemRes = FileFolderService.getInstance().queryByFileid(dataId);
        if (itemRes != null) {
            view.showPreviewItem(itemRes);
        } else {
            // The dialog tag here must match one that hideLoading dismisses, or the dialog stays
            // open.
            LoadingBuilder.builder()
                    .message(getStringRes(R.string.loading_1_with_ending))
                    .cancelable(true)
                    .build().show(getPage().getSupportFragmentManager(), "current_version_preview_data_loading");
            NetEngine.request(FileFolderApi.getFileInfo(dataId)).enqueue(new NetCallBack<FileItem>() {
                @Override
                public void onSuccess(FileItem result) {
                    view.showPreviewItem(result);
                    hideLoading();
                }

                @Override
                public void onError(Exception e) {
                    // The dialog is closed first, then the exception goes to the base presenter's
                    // handleError.
                    hideLoading();
                    handleError(e);
                }
            });
        }
    }

    /**
     * Opens the version whose id equals versionId among the versions of fileId; if none matches,
     * the dialog closes and nothing opens.
     */
    public void previewVersion(final long fileId, final long versionId) {
        LoadingBuilder.builder()
                .message(getStringRes(R.string.loading_1_with_ending))
                .cancelable(true)
                .build().show(getPage().getSupportFragmentManager(), "history_preview_data_loading");
        NetEngine.request(FileFolderApi.getFileVersions(fileId))
                .enqueue(new NetCallBack<DataTypes.FileVersionBundle>() {
                    @Override
                    public void onSuccess(DataTypes.FileVersionBundle versionBundle) {
                        // A null version list skips the search and only closes the dialog.
                        List<DataTypes.FileVersion> versions = versionBundle.file_versions;
                        if (versions != null) {
                            for (int i = 0; i < versions.size(); i++) {
                                final DataTypes.FileVersion version = versions.get(i);
                                // The first entry with a matching id wins because of the break
                                // below; later entries are not looked at.
                                if (version.id == versionId) {
                                    // The requested file id is written onto the matched version
                                    // before it is passed to the preview service.
                                    version.setFile_id(fileId);
                                    // 第一个版本按文件预览，其余按历史版本预览
                                    if (i == 0) {
                                        // The launch is posted to the main looper so it runs on
                                        // the UI thread whatever thread this callback arrives on;
                                        // position 0 is converted to a file item and previewed as
                                        // a file.
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                ((IPreviewService) ARouter.getInstance().build("/preview/service/PreviewService").navigation())
                                                        .previewFile(getPage().getBaseActivity(), version.convertItem(), false, null);
                                            }
                                        });
                                    } else {
                                        // Any later position passes the version object itself to
                                        // the version preview.
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                ((IPreviewService) ARouter.getInstance().build("/preview/service/PreviewService").navigation())
                                                        .previewVersion(getPage().getBaseActivity(), version);
                                            }
                                        });
                                    }
                                    break;
                                }
                            }
                        }
                        // Reached whether or not a version matched, so the dialog closes in every
                        // successful outcome.
                        hideLoading();
                    }

                    @Override
                    public void onError(Exception e) {
                        hideLoading();
                        handleError(e);
                    }
                });
    }

    /**
     * Same flow as previewVersion but matches by version name; the guard makes a non-positive
     * fileId or a null or empty name return silently, with no dialog and no request.
     */
    public void previewVersionByName(final long fileId, final String versionName) {
        if (fileId > 0 && !TextUtils.isEmpty(versionName)) {
            LoadingBuilder.builder()
                    .message(getStringRes(R.string.loading_1_with_ending))
                    .cancelable(true)
                    .build().show(getPage().getSupportFragmentManager(), "history_preview_data_loading");
            NetEngine.request(FileFolderApi.getFileVersions(fileId))
                    .enqueue(new NetCallBack<DataTypes.FileVersionBundle>() {
                        @Override
                        public void onSuccess(DataTypes.FileVersionBundle versionBundle) {
                            List<DataTypes.FileVersion> versions = versionBundle.file_versions;
                            if (versions != null) {
                                for (int i = 0; i < versions.size(); i++) {
                                    final DataTypes.FileVersion version = versions.get(i);
                                    // versionName is non-empty here, so a version whose name is
                                    // null never matches.
                                    if (TextUtils.equals(version.getName(), versionName)) {
                                        version.setFile_id(fileId);
                                        // 第一个版本按文件预览，其余按历史版本预览
                                        if (i == 0) {
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ((IPreviewService) ARouter.getInstance().build("/preview/service/PreviewService").navigation())
                                                            .previewFile(getPage().getBaseActivity(), version.convertItem(), false, null);
                                                }
                                            });
                                        } else {
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ((IPreviewService) ARouter.getInstance().build("/preview/service/PreviewService").navigation())
                                                            .previewVersion(getPage().getBaseActivity(), version);
                                                }
                                            });
                                        }
                                        break;
                                    }
                                }
                            }
                            hideLoading();
                        }

                        @Override
                        public void onError(Exception e) {
                            hideLoading();
                            handleError(e);
                        }
                    });
        }
    }

    /**
     * Closes whichever loading dialog this presenter showed; callbacks may come off the main
     * thread.
     */
    private void hideLoading() {
        // Dismissal is posted to the UI thread because it goes through the fragment manager.
        getPage().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both tags are dismissed since the presenter does not record which dialog it
                // showed; previewById uses the first, the version paths the second.
                LoadingBuilder.dismiss(getPage().getSupportFragmentManager(), "current_version_preview_data_loading");
                LoadingBuilder.dismiss(getPage().getSupportFragmentManager(), "history_preview_data_loading");
            }
        });
    }
}
