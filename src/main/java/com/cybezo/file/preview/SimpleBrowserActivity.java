/*
 * Builds a preview request from the intent extras and shows it in one of two layouts. A single
 * PageFragment goes in a generated FrameLayout. When the extras list more than one file and
 * include the opened one, the files become pages of a CustomsTouchViewPager that reuses the same
 * view id. Each page loads its own request through PreviewHelper, shows the result in a container
 * from PreviewContainerFactory, and cancels its load when destroyed. fileItem is the file named in
 * the action bar and changes on each swipe; getPage returns the current page in either layout.
 */
package com.cybezo.file.preview;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.baseutils.FileIconUtils;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.decoder.Previewable;
import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.decoder.imageContainer.CustomsTouchViewPager;
import com.cybezo.file.R;
import com.cybezo.file.preview.page.BasePreviewLoadFragment;
import com.cybezo.file.preview.processor.IPageItemManagerView;
import com.cybezo.io.preview.PreviewHelper;
import com.cybezo.io.preview.PreviewListener;
import com.cybezo.io.preview.handler.LoadPreviewRequest;
import com.cybezo.model.ConstValues;
import com.cybezo.model.DataTypes;
import com.cybezo.model.coredata.FileFolderService;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.preview.Representation;

import java.util.ArrayList;

/**
 * Shows the preview of one file: the file of "ItemInfo", or the history version of
 * "FileOriginVersion", seen from the review "review_id" when there is one. The preview loads
 * through PreviewHelper inside a PageFragment and is shown by the decoder container that fits the
 * file. With a list of files ("ItemLists", or with "getFormLibrary" the pictures of the file's folder
 * kept in the library) the files are pages of a CustomsTouchViewPager, from the tapped one on: a
 * swipe previews the next.
 */
public class SimpleBrowserActivity extends BaseActionBarActivity implements IPageItemManagerView {
    /**
     * Tag of the single-page fragment, used to find it again after the activity is recreated.
     */
    static final String PAGE_TAG = "preview_page";
    /**
     * Key under which the container's view id survives recreation.
     */
    private static final String STATE_CONTAINER_ID = "page_container_id";

    protected FileItem fileItem;
    protected LinearLayout rootLayout;
    /**
     * View id shared by the single-page container and the pager; restored fragments are
     * re-attached to a container with this id.
     */
    private int pageContainerId;
    protected CustomsTouchViewPager pager;
    /**
     * Page the pager last made primary; null until it first does, and unused in the single-page
     * layout.
     */
    private PageFragment currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launch without extras gets an empty bundle, so buildRequest returns null below and the
        // activity closes.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        LoadPreviewRequest request = buildRequest(extras);
        if (request == null) {
            // Nothing to show: the caller passed neither a file nor a version.
            finish();
            return;
        }
        // For a history version this is the item converted from the version.
        fileItem = request.getFileItem();

        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout pageContainer = new FrameLayout(this);
        // Reusing the saved id matters: after recreation the FragmentManager re-attaches the
        // restored page to the view with its old id, and a fresh generated id would leave it
        // without a container.
        pageContainerId = savedInstanceState != null && savedInstanceState.containsKey(STATE_CONTAINER_ID)
                ? savedInstanceState.getInt(STATE_CONTAINER_ID) : View.generateViewId();
        pageContainer.setId(pageContainerId);
        // Height 0 with weight 1 lets the container take all the vertical space of the root.
        rootLayout.addView(pageContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(rootLayout);

        // With getFormLibrary the list is rebuilt from the library cache as the active pictures of
        // the opened file's folder in its space; if the file isn't cached, the ITEM_LIST extra is
        // used as without the flag.
        FileItem kept = extras.getBoolean("getFormLibrary") ? FileFolderService.getInstance().getCacheItem(fileItem.id) : null;
        final ArrayList<FileItem> items = kept != null
                ? FileIconUtils.filterActivePictureItems(FileFolderService.getInstance().getCacheItems(kept.parent_folder_id, kept.getSpaceType()))
                : (ArrayList<FileItem>) extras.getSerializable(ConstValues.ITEM_LIST);
        int start = -1;
        // Finds the opened file's position by id; with FileOriginVersion set the loop never runs
        // and start stays -1, so a version never pages. If an id appears twice the last match
        // wins.
        for (int i = 0; items != null && extras.get("FileOriginVersion") == null && i < items.size(); i++) {
            if (items.get(i).id == fileItem.id) {
                start = i;
            }
        }
        // A list holding only the opened file, or one not holding it at all, falls through to the
        // single-page layout.
        if (start >= 0 && items.size() > 1) {
            // Copy of the extras that every page reuses: getItem swaps in its own ItemInfo and
            // builds its request at once, so review_id and the other extras carry over to each
            // page.
            final Bundle pageExtras = new Bundle(extras);
            // The pager takes the container's place and id, inserted at index 0 so it stays first
            // in the root.
            rootLayout.removeView(pageContainer);
            pager = new CustomsTouchViewPager(this);
            pager.setId(pageContainerId);
            pager.setInterceptEnabled(true);
            rootLayout.addView(pager, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            // FragmentStatePagerAdapter keeps only nearby pages alive; pages it drops are
            // destroyed, which cancels their loads in PageFragment.onDestroy.
            pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    pageExtras.putSerializable("ItemInfo", items.get(position));
                    PageFragment page = new PageFragment();
                    page.setPreviewRequest(buildRequest(pageExtras));
                    return page;
                }

                @Override
                public int getCount() {
                    return items.size();
                }

                @Override
                public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                    super.setPrimaryItem(container, position, object);
                    // The primary page is the one on screen, so getPage returns it in the pager
                    // layout.
                    currentPage = (PageFragment) object;
                }
            });
            // Set before the listener is added, so the first page doesn't call onFileItemShown;
            // fileItem already holds that file from the request.
            pager.setCurrentItem(start, false);
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    onFileItemShown(items.get(position));
                }
            });
            // The pager layout is complete, and the single-page fragment below is not added.
            return;
        }

        // After recreation the restored fragment is found by tag and kept, so a second page isn't
        // added over it.
        PageFragment page = (PageFragment) getSupportFragmentManager().findFragmentByTag(PAGE_TAG);
        if (page == null) {
            page = new PageFragment();
            page.setPreviewRequest(request);
            getSupportFragmentManager().beginTransaction().replace(pageContainerId, page, PAGE_TAG).commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_CONTAINER_ID, pageContainerId);
    }

    /**
     * The request for the extras; null when they name no file.
     */
    protected LoadPreviewRequest buildRequest(@NonNull Bundle extras) {
        // A version takes precedence over ItemInfo: its converted item becomes the request's file,
        // and the version is attached.
        DataTypes.FileVersion version = (DataTypes.FileVersion) extras.getSerializable("FileOriginVersion");
        Object item = extras.getSerializable("ItemInfo");
        // review_id defaults to -1, and only a positive id is set on the request.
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
        // Without an action layout manager or before a file is set, the bar is left as it is; true
        // is returned in every case.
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
     * A swipe brought this file's page to the front: the page's title and actions are for it now.
     */
    protected void onFileItemShown(FileItem item) {
        fileItem = item;
        initActionContent();
    }

    /**
     * The page that shows the preview, once it is added.
     */
    protected PageFragment getPage() {
        // In the pager layout this may be null until a page first becomes primary.
        if (pager != null) {
            return currentPage;
        }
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
            // Builds a plain request from the file alone, so the version or review of the page's
            // original request isn't carried into it.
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
            // PreviewHelper reports through this listener; start, representation and cancel need
            // no action here.
            PreviewHelper.instance.startPreview(request, new PreviewListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(int current, int total) {
                    // Scaled to LoadingPageHolder.MAX_PROGRESS, with the product taken in long so
                    // large counts don't overflow int. A total of 0 reports 0 instead of dividing
                    // by zero. For example, 50 of 200 gives a quarter of MAX_PROGRESS.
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
                    // A null error passes a null description.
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
                // Cancels by file, so a page left while still loading stops its preview; this runs
                // before super.onDestroy.
                PreviewHelper.instance.cancelPreview(getPreviewRequest().getFileItem());
            }
            super.onDestroy();
        }
    }
}
