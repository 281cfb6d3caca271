package com.cybezo.file.preview;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.decoder.Previewable;
import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.file.R;
import com.cybezo.file.preview.page.BasePreviewLoadFragment;
import com.cybezo.file.preview.processor.IPageItemManagerView;
import com.cybezo.io.preview.PreviewHelper;
import com.cybezo.io.preview.PreviewListener;
import com.cybezo.io.preview.handler.LoadPreviewRequest;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.preview.Representation;

/**
 * Shows the preview of one file: the file of "ItemInfo", or the history version of
 * "FileOriginVersion", seen from the review "review_id" when there is one. The preview loads
 * through PreviewHelper inside a PageFragment and is shown by the decoder container that fits the
 * file.
 */
public class SimpleBrowserActivity extends BaseActionBarActivity implements IPageItemManagerView {
    static final String PAGE_TAG = "preview_page";

    protected FileItem fileItem;
    protected LinearLayout rootLayout;
    private int pageContainerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        LoadPreviewRequest request = buildRequest(extras);
        if (request == null) {
            // Nothing to show: the caller passed neither a file nor a version.
            finish();
            return;
        }
        fileItem = request.getFileItem();

        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout pageContainer = new FrameLayout(this);
        pageContainerId = View.generateViewId();
        pageContainer.setId(pageContainerId);
        rootLayout.addView(pageContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(rootLayout);

        PageFragment page = (PageFragment) getSupportFragmentManager().findFragmentByTag(PAGE_TAG);
        if (page == null) {
            page = new PageFragment();
            page.setPreviewRequest(request);
            getSupportFragmentManager().beginTransaction().replace(pageContainerId, page, PAGE_TAG).commit();
        }
    }

    /**
     * The request for the extras; null when they name no file.
     */
    protected LoadPreviewRequest buildRequest(@NonNull Bundle extras) {
        DataTypes.FileVersion version = (DataTypes.FileVersion) extras.getSerializable("FileOriginVersion");
        Object item = extras.getSerializable("ItemInfo");
        long reviewId = extras.getLong("review_id", -1L);
        LoadPreviewRequest.Builder builder;
        if (version != null) {
            builder = new LoadPreviewRequest.Builder(version.convertItem()).setFileVersion(version);
        } else if (item instanceof FileItem) {
            builder = new LoadPreviewRequest.Builder((FileItem) item);
        } else {
            return null;
        }
        if (reviewId > 0) {
            builder.setReviewId(reviewId);
        }
        return builder.build();
    }

    @Override
    public boolean initActionContent() {
        ActionLayoutManager manager = getActionLayoutManager();
        if (manager != null && fileItem != null) {
            manager.setParams(ActionLayoutManager.Params.builder()
                    .title(fileItem.getName())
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

    /**
     * The page that shows the preview, once it is added.
     */
    protected PageFragment getPage() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(PAGE_TAG);
        return fragment instanceof PageFragment ? (PageFragment) fragment : null;
    }

    @Override
    public void onPreviewSuccess(FileItem fileItem) {
    }

    /**
     * The file can't be shown any more (deleted, or access was taken away): the page closes.
     */
    @Override
    public void onFileItemError(FileItem fileItem, Exception e) {
        handleException(e);
        finish();
    }

    @Override
    public String getPageName() {
        return SimpleBrowserActivity.class.getSimpleName();
    }

    /**
     * Loads the preview of its request through PreviewHelper and shows it in the container the
     * request calls for. Leaving the page stops a preview still loading.
     */
    public static class PageFragment extends BasePreviewLoadFragment {

        @Override
        public void showFileItem(FileItem fileItem) {
            loadPreview(new LoadPreviewRequest.Builder(fileItem).build(), false);
        }

        /**
         * The version key of the file, under which an encrypted PDF's password is kept.
         */
        @Override
        public String getSourceId() {
            return getPreviewRequest().getFileVersionKey();
        }

        @Override
        protected Previewable createPreviewable(LoadPreviewRequest request) {
            return PreviewContainerFactory.INSTANCE.createPreviewContainer(request);
        }

        @Override
        protected void startLoad(LoadPreviewRequest request) {
            PreviewHelper.instance.startPreview(request, new PreviewListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(int current, int total) {
                    int permille = total > 0 ? (int) ((long) current * LoadingPageHolder.MAX_PROGRESS / total) : 0;
                    updateProgress(permille, getString(R.string.repertation_download));
                }

                @Override
                public void onRepresentation(Representation representation) {
                }

                @Override
                public void onSuccess(PreviewParams previewParams) {
                    displayPreview(previewParams);
                }

                @Override
                public void onError(Exception error) {
                    onFailed(error, error != null ? error.getMessage() : null);
                }

                @Override
                public void onCancel() {
                }
            });
        }

        @Override
        public void onDestroy() {
            if (getPreviewRequest() != null) {
                PreviewHelper.instance.cancelPreview(getPreviewRequest().getFileItem());
            }
            super.onDestroy();
        }
    }
}
