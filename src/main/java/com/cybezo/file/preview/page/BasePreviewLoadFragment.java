/*
 * Shows a file preview inside a PageContainer, which switches between a loading page, an error
 * page and the content, and runs a small load-state machine around one LoadPreviewRequest.
 * loadPreview removes the old child preview fragment when the request changes or force is set,
 * shows the loading page and calls the subclass's startLoad. The loader then reports back through
 * updateProgress, displayPreview or onFailed. displayPreview attaches or reuses a Previewable
 * child fragment in R.id.preview_content and hands it the params. onFailed passes through
 * MainThreadAspect into handleFailed, which fills the error page with a button chosen by exception
 * type. The request survives recreation through the saved-instance Bundle, and the host Activity
 * must implement IPageItemManagerView to get success and file-error callbacks.
 */
package com.cybezo.file.preview.page;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.base.framework.exception.ExpectedExceptionHandler;
import com.cybezo.decoder.Previewable;
import com.cybezo.decoder.pdf.PDFDecodeFragment;
import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.decoder.listener.OnPreviewStateListener;
import com.cybezo.decoder.listener.OnTouchPageListener;
import com.cybezo.decoder.pdf.PDFDecodeFragment;
import com.cybezo.decoder.thumb.PreviewItemViewHolder;
import com.cybezo.ext.framework.AppStateManager;
import com.cybezo.file.R;
import com.cybezo.file.folderlist.common.ItemEventProcesser;
import com.cybezo.file.preview.processor.IPageItemManagerView;
import com.cybezo.image.ImageSize;
import com.cybezo.io.preview.handler.LoadPreviewRequest;
import com.cybezo.io.preview.handler.PreviewException;
import com.cybezo.model.coredata.EncryptRepretationService;
import com.cybezo.model.filecache.CybezoFileCache;
import com.cybezo.model.item.EncryptRepretation;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.preview.Representation;
import com.cybezo.net.NetworkException;
import com.cybezo.net.PreviewLimitException;
import com.cybezo.service.permission.PermissionsManager;
import com.cybezo.widget.view.DonutProgress;
import com.cybezo.widget.view.PageContainer;
import com.garvonix.aop.annotation.MainThread;
import com.garvonix.aop.aspects.MainThreadAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * fragment 包含了pagecontainer
 */
public abstract class BasePreviewLoadFragment extends BaseFragment implements PreviewLoadInterface {

    /**
     * Kept so a Previewable created later by attachPreviewable gets the same listener; the setter
     * below also pushes it to the preview that is currently attached, if there is one.
     */
    private OnTouchPageListener touchPageListener;

    public void setTouchPageListener(OnTouchPageListener onTouchPageListener) {
        this.touchPageListener = onTouchPageListener;
        Previewable previewable = getCurrentPreviewable();
        if (previewable != null) {
            previewable.setOnTouchPageListener(onTouchPageListener);
        }
    }

    /**
     * Stored for the same reason as touchPageListener: it is re-applied to every Previewable that
     * attachPreviewable returns.
     */
    private OnPreviewStateListener previewStateListener;

    public void setPreviewStateListener(OnPreviewStateListener previewStateListener) {
        this.previewStateListener = previewStateListener;
        Previewable previewable = getCurrentPreviewable();
        if (previewable != null) {
            previewable.setOnPreviewStateListener(previewStateListener);
        }
    }

    private IPageItemManagerView pageItemManagerView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement
        // IPageItemManagerView. showError and loadWithParams call it without a null check.
        pageItemManagerView = (IPageItemManagerView) activity;
    }

    ItemEventProcesser itemEventProcesser;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        itemEventProcesser = new ItemEventProcesser(this, null);
        // Brings back the request written in onSaveInstanceState, so onLoadData can reload the
        // same file after the fragment is recreated.
        if (savedInstanceState != null && savedInstanceState.containsKey(REQUEST_KEY)) {
            previewRequest = (LoadPreviewRequest) savedInstanceState.getSerializable(REQUEST_KEY);
        }
    }

    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {
        // ErrorPageHolder reads its views from pageContainer's error page, so it must be built
        // after this inflation. LoadingPageHolder reads previewRequest's file item to pick its
        // layout, so previewRequest must already be set by setPreviewRequest or by restored state.
        pageContainer = (PageContainer) LayoutInflater.from(getBaseActivity()).inflate(R.layout.layout_preview_page, null);
        errorPageHolder = new ErrorPageHolder();
        loadingPageHolder = new LoadingPageHolder();
        pageContainer.setIsLoading(false);
        pageContainer.setIsError(false);
        return pageContainer;
    }

    @Override
    @CallSuper
    public void onLoadData(boolean refresh, @Nullable Bundle bundle) {
        super.onLoadData(refresh, bundle);
        // Re-applies the stored listeners to any child previewable that already exists, such as
        // one the child fragment manager restored.
        setTouchPageListener(touchPageListener);
        setPreviewStateListener(previewStateListener);
        // force is false, so a request that equals the current one and has already reached success
        // returns early instead of loading again.
        loadPreview(previewRequest, false);
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {

        super.restoreState(savedInstanceState);
        getActivity();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate under the same REQUEST_KEY.
        outState.putSerializable(REQUEST_KEY, previewRequest);
    }

    private static final String REQUEST_KEY = "LoadPreviewRequest";

    protected LoadPreviewRequest previewRequest;

    public void setPreviewRequest(LoadPreviewRequest request) {
        this.previewRequest = request;
    }

    public abstract void showFileItem(FileItem fileItem);

    PageContainer pageContainer;
    LoadingPageHolder loadingPageHolder;
    private ErrorPageHolder errorPageHolder;

    /**
     * none means nothing is started or it was reset for a new request; loading lasts from
     * loadPreview until a result; handleFailed sets error; loadWithParams sets success.
     */
    private enum LoadState {
        none, loading, error, success,
    }

    LoadState loadState = LoadState.none;

    public abstract String getSourceId();

    protected abstract Previewable createPreviewable(LoadPreviewRequest request);

    protected abstract void startLoad(LoadPreviewRequest request);


    /**
     * Worked cases: with the same request, state success and force false, the task only re-stores
     * the request and returns. With a different request, the state resets to none, the old child
     * fragment is removed, and loading starts. With the same request after an error, the state is
     * not success, so loading restarts and the child fragment is kept. request must be non-null
     * because equals is called on it.
     */
    public void loadPreview(final LoadPreviewRequest request, final boolean force) {
        // The work goes through postDelayed2 with a zero delay instead of running inline, so the
        // checks read previewRequest and loadState as they are when the task runs.
        postDelayed2(new Runnable() {
            @Override
            public void run() {
                if (!request.equals(previewRequest) || force) {
                    loadState = LoadState.none;
                    final FragmentManager fm = getChildFragmentManager();
                    Fragment previewable = fm.findFragmentById(R.id.preview_content);
                    if (previewable != null) {
                        // commitNow removes the old fragment at once, so a later
                        // getCurrentPreviewable cannot return the previous file's preview.
                        // AllowingStateLoss lets this run even after the state has been saved.
                        fm.beginTransaction().remove(previewable).commitNowAllowingStateLoss();
                    }
                }
                // The request is stored even on the early-return path, so saved state and
                // getFileItem always reflect the latest call.
                setPreviewRequest(request);
                if (loadState == LoadState.success) {
                    return;
                }
                // Progress is reset and the loading page is shown before startLoad, so progress
                // callbacks from the loader start at zero.
                loadState = LoadState.loading;
                if (loadingPageHolder != null) {
                    loadingPageHolder.resetProgress();
                }
                if (pageContainer != null) {
                    pageContainer.setIsError(false);
                    pageContainer.setIsLoading(true);
                }
                startLoad(request);
            }
        }, 0);
    }


    protected void addPageView(View view, @Nullable FrameLayout.LayoutParams params) {
        if (pageContainer != null) {
            // If no params are given, the view is wrapped to its content on both axes.
            if (params == null) {
                params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            }
            pageContainer.addView(view, params);
        }
    }

    protected void removePageView(View view) {
        if (pageContainer != null) {
            pageContainer.removeView(view);
        }
    }

    /**
     * 获取或创建预览实例，并且绑定
     */
    private Previewable attachPreviewable() {
        // Returns null when this fragment is not added; loadWithParams checks for that.
        Previewable mypreviewable = null;
        if (isAdded()) {
            mypreviewable = getCurrentPreviewable();
            if (mypreviewable == null) {
                mypreviewable = createPreviewable(getPreviewRequest());
            }
            // Only a Previewable that is a Fragment is put into preview_content. Any other kind
            // gets its listeners but is not found by getCurrentPreviewable afterwards.
            if (mypreviewable instanceof Fragment) {
                Fragment fragment = (Fragment) mypreviewable;
                if (!fragment.isAdded()) {
                    // replace swaps out whatever fragment currently occupies preview_content.
                    getChildFragmentManager().beginTransaction().replace(R.id.preview_content, fragment)
                            .commitNowAllowingStateLoss();
                }
            }
            mypreviewable.setOnTouchPageListener(touchPageListener);
            mypreviewable.setOnPreviewStateListener(previewStateListener);
        }
        return mypreviewable;
    }


    public Previewable getCurrentPreviewable() {
        Previewable previewable = null;
        try {
            Fragment previewable1 = getChildFragmentManager().findFragmentById(R.id.preview_content);
            if (previewable1 instanceof Previewable) {
                previewable = (Previewable) previewable1;
            }
        } catch (Exception e) {
            // child fragment manager not available yet, treat as no preview
        }
        return previewable;
    }


    @Override
    public void updateProgress(final int progress, final String subStructure) {
        // Progress is handed to runWhenState with RESUMED, while displayPreview uses STARTED.
        runWhenState(new Runnable() {
            @Override
            public void run() {
                // Depends on loadingPageHolder, which createContentView creates.
                loadingPageHolder.updateProgress(progress, subStructure);
            }
        }, Lifecycle.State.RESUMED);
    }

    @Override
    public void displayPreview(final PreviewParams params) {
        runWhenState(new Runnable() {
            @Override
            public void run() {
                loadWithParams(params);
            }
        }, Lifecycle.State.STARTED);
    }

    /**
     * The state is set to error before the lifecycle check, so a hidden fragment still allows the
     * same request to reload later. The error page is shown only while STARTED or RESUMED. Any
     * exception that is not a NetworkException or PreviewException, null included, is shown as an
     * unknown NetworkException.
     */
    static final void handleFailed(BasePreviewLoadFragment previewLoadFragment, Exception e, String msg, org.aspectj.lang.JoinPoint joinPoint) {
        previewLoadFragment.loadState = LoadState.error;
        if (e != null) {
            e.printStackTrace();
        }
        if (!(previewLoadFragment.getLifecycle().getCurrentState() == Lifecycle.State.RESUMED || previewLoadFragment.getLifecycle().getCurrentState() == Lifecycle.State.STARTED))
            return;
        if (e instanceof NetworkException) {
            previewLoadFragment.showError((NetworkException) e);
        } else if (e instanceof PreviewException) {
            previewLoadFragment.showError((PreviewException) e);
        } else {
            previewLoadFragment.showError(new NetworkException(NetworkException.NetExcep.unknown));
        }
        // The loading dialog is dismissed only while the fragment has a host, since
        // getSupportFragmentManager needs one.
        if (previewLoadFragment.getHost() != null) {
            LoadingBuilder.dismiss(previewLoadFragment.getSupportFragmentManager());
        }
    }

    /**
     * run unpacks the state array by position, so the order must match the array built in
     * onFailed: fragment, exception, description, join point.
     */
    public static class HandleFailedClosure extends org.aspectj.runtime.internal.AroundClosure {
        public HandleFailedClosure(Object[] args) {
            super(args);
        }

        public Object run(Object[] args) {
            Object[] state = this.state;
            BasePreviewLoadFragment previewLoadFragment = (BasePreviewLoadFragment) state[0];
            Exception e = (Exception) state[1];
            String msg = (String) state[2];
            org.aspectj.lang.JoinPoint joinPoint = (org.aspectj.lang.JoinPoint) state[3];
            handleFailed(previewLoadFragment, e, msg, joinPoint);
            return null;
        }

    }

    /**
     * Built once in the static initializer below. onFailed passes it to Factory.makeJP on each
     * call to describe that call.
     */
    private static JoinPoint.StaticPart onFailedJoinPoint = null;

    private static void initJoinPoints() {
        Factory factory = new Factory("BasePreviewLoadFragment.java", BasePreviewLoadFragment.class);
        onFailedJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onFailed", "com.cybezo.file.preview.page.BasePreviewLoadFragment", "java.lang.Exception:java.lang.String", "exception:desc", "", "void"), 284);
    }

    static {
        initJoinPoints();
    }

    /**
     * The arguments and a join point are wrapped in a HandleFailedClosure and handed to
     * MainThreadAspect's around advice. handleFailed runs when that advice runs the closure.
     */
    @MainThread
    @Override
    public void onFailed(Exception exception, String desc) {
        try {
            MainThreadAspect.aspectOf().aroundJoinPoint(new BasePreviewLoadFragment.HandleFailedClosure(new Object[]{this, exception, desc, Factory.makeJP(onFailedJoinPoint, this, this, exception, desc)}).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Any Throwable from the advice, checked ones included, is rethrown unchanged and not
            // wrapped. The throw form lets the method end here without a throws clause.
            throw BasePreviewLoadFragment.<RuntimeException>sneakyThrow(throwable);
        }
    }

    /**
     * 不包装地重新抛出切面中的异常
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so nothing is checked and the original throwable
        // propagates as it is.
        throw (T) thrown;
    }

    @Override
    public void hideLoadingDialog() {
        if (getHost() != null) LoadingBuilder.dismiss(getSupportFragmentManager());
    }

    public String getDecryptPassword() {
        // Only PDF items look up a stored decrypt password. Other items, and PDFs with no stored
        // record, get an empty string.
        if (CybezoFileCache.isPdfItem(getFileItem().getPreview_category())) {
            EncryptRepretation encryptRepretation = EncryptRepretationService.query(getSourceId());
            return encryptRepretation != null ? encryptRepretation.decryptPassword() : "";
        }
        return "";
    }

    /**
     * The error text defaults to the exception message, or preview_fail when that is empty. The
     * NetExcep category then chooses the button, and some cases replace the text.
     */
    protected void showError(@NonNull Exception e) {
        pageContainer.setIsLoading(false);
        pageContainer.setIsError(true);
        errorPageHolder.setErrorText(TextUtils.isEmpty(e.getMessage()) ? getString(R.string.preview_fail) : e.getMessage());
        NetworkException.NetExcep netExcep = ExpectedExceptionHandler.getExceptionType(e);
        // A null category is mapped to unknown before the switch, because switching on a null enum
        // throws NullPointerException.
        if (null == netExcep) netExcep = NetworkException.NetExcep.unknown;
        switch (netExcep) {
            case resource_not_found:
            case resource_access_denied:
                // Both not-found and access-denied are reported to the host as resource_not_found.
                // The error button's visibility is not changed here.
                pageItemManagerView.onFileItemError(previewRequest.getFileItem(), new NetworkException(NetworkException.NetExcep.resource_not_found));
                break;
            case media_not_support:
            case too_large:
            case not_support:
            case repretation_need_long_times:
            case protected_file:
            case preview_not_supported:
                errorPageHolder.showDownloadOriginButton();
                // The download button is shown only when the file item's parsed permissions allow
                // download.
                errorPageHolder.setErrorButtonVisible(PermissionsManager.canDownload(getFileItem().parsePermissions()));
                break;
            case wps_failed:
                errorPageHolder.setErrorText(getString(R.string.preview_fail));
                // The reload button gets a new request for the same file with dynamic disabled,
                // not the failed request.
                LoadPreviewRequest previewRequest1 = new LoadPreviewRequest.Builder(previewRequest.getFileItem()).setDynamicEnabled(false).build();
                errorPageHolder.showReloadButton(previewRequest1);
                errorPageHolder.setErrorButtonVisible(true);
                break;
            case preview_exceeds_limit:
                // Example: design_preview_count 0 shows preview_design; design 3 with manage 0
                // shows preview_manage; both non-zero keeps the message text. A
                // preview_exceeds_limit that is not a PreviewLimitException leaves the page as it
                // was.
                if (e instanceof PreviewLimitException) {
                    Representation representation = ((PreviewLimitException) e).representation;
                    if (representation.design_preview_count == 0) {
                        errorPageHolder.setErrorText(getString(R.string.preview_design));
                    } else if (representation.manage_preview_count == 0) {
                        errorPageHolder.setErrorText(getString(R.string.preview_manage));
                    }
                    errorPageHolder.setErrorSubtext(getString(R.string.free_views_remained));
                    errorPageHolder.showDownloadOriginButton();
                }
                break;
            case unknown:
                if (e instanceof PreviewException) {
                    errorPageHolder.setErrorText((e.getMessage()));
                } else {
                    errorPageHolder.setErrorText(getString(R.string.preview_fail));
                }
                // Reloading the same request works because handleFailed set the state to error,
                // not success, so loadPreview does not return early.
                errorPageHolder.showReloadButton(previewRequest);
                errorPageHolder.setErrorButtonVisible(true);
                break;
            default:
                // Categories that are not listed hide the button.
                errorPageHolder.setErrorButtonVisible(false);
        }
    }

    /**
     * Every setter checks for null, so a layout that lacks any of these views only skips that
     * part.
     */
    private class ErrorPageHolder {
        ErrorPageHolder() {
            View errorPage = pageContainer.getErrorPage();
            errorText = (TextView) errorPage.findViewById(R.id.preview_errorText);
            errorSubtext = (TextView) errorPage.findViewById(R.id.preview_error_subtext);
            errorImage = (ImageView) errorPage.findViewById(R.id.preview_errorImage);
            errorButton = (Button) errorPage.findViewById(R.id.error_button);
        }

        TextView errorText;
        TextView errorSubtext;
        ImageView errorImage;
        Button errorButton;

        void setErrorText(String text) {
            if (errorText != null) {
                errorText.setText(text);
            }
        }

        void setErrorSubtext(String text) {
            if (errorSubtext != null) {
                errorSubtext.setText(text);
            }
        }

        void setErrorImage(int image) {
            if (errorImage != null) {
                errorImage.setImageResource(image);
            }
        }

        void setErrorButtonVisible(boolean visible) {
            if (errorButton != null) {
                errorButton.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }

        void setErrorButton(String text, View.OnClickListener listener) {
            if (errorButton != null) {
                errorButton.setText(text);
                errorButton.setOnClickListener(listener);
                errorButton.setVisibility(View.VISIBLE);
            }
        }

        void showDownloadOriginButton() {
            // Returns with no button when the activity is no longer alive, so getString and the
            // click listener are never set up for a dead activity.
            if (!AppStateManager.isActivityAlive(getActivity())) {
                return;
            }
            errorPageHolder.setErrorButton(getString(R.string.downloaded_origin_file), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // previewRequest is read at click time, so the click uses the current request
                    // and not the one that failed.
                    itemEventProcesser.openCommentsWithPermission((Activity) getActivity(), previewRequest.getFileItem());
                }
            });
        }

        /**
         * The request is captured when the button is set up. The loading flag is set at once on
         * click, before loadPreview's deferred task runs.
         */
        void showReloadButton(final LoadPreviewRequest request) {
            if (!AppStateManager.isActivityAlive(getActivity())) {
                return;
            }
            errorPageHolder.setErrorButton(getString(R.string.preview_reload_source), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pageContainer.setIsLoading(true);
                    loadPreview(request, false);
                }
            });
        }
    }

    public class LoadingPageHolder {
        TextView loadingText;
        DonutProgress donutProgress;
        ProgressBar progressBar;
        /**
         * Progress bars run from 0 to this value, so progress passed to updateProgress is expected
         * on the same 0–1000 scale.
         */
        public static final int MAX_PROGRESS = 1000;
        // 根据文件类型决定加载动画形式：DonutProgress 或 ProgressBar

        LoadingPageHolder() {

            // Picture items get a DonutProgress layout, items that isYiqixieItem matches get the
            // loading layout with a ProgressBar, and all others get viewer_loading. Views are
            // found through pageContainer after setLoadingPage puts the inflated layout in it.
            if (pageContainer != null) {
                if (CybezoFileCache.isPictureItem(previewRequest.getFileItem())) {
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.viewer_image_loading, null);
                    pageContainer.setLoadingPage(view);
                    donutProgress = (DonutProgress) pageContainer.findViewById(R.id.loading_image_progress);
                    donutProgress.setMax(MAX_PROGRESS);
                } else if (CybezoFileCache.isYiqixieItem(previewRequest.getFileItem())) {
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.loading, null);
                    pageContainer.setLoadingPage(view);
                    progressBar = (ProgressBar) pageContainer.findViewById(R.id.loading_progress);
                    progressBar.setMax(MAX_PROGRESS);
                } else {
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.viewer_loading, null);
                    pageContainer.setLoadingPage(view);
                    progressBar = (ProgressBar) pageContainer.findViewById(R.id.loading_progress);
                    progressBar.setMax(MAX_PROGRESS);
                }

                loadingText = (TextView) pageContainer.findViewById(R.id.loadingText);
                if (loadingText != null) {
                    loadingText.setText(getString(R.string.repertation_download));
                }
            }
        }

        /**
         * Progress only moves forward: at 400, an update of 300 is ignored and 650 is applied,
         * until resetProgress sets 0 for a new load. progressSubstructure must be non-null, and
         * the text is set only when it differs from what is shown.
         */
        void updateProgress(int allProgress, String progressSubstructure) {
            if (progressBar != null) {
                if (allProgress > progressBar.getProgress()) {
                    progressBar.setProgress(allProgress);
                }
            } else {
                // When progressBar is null, the picture layout is assumed and donutProgress is
                // used.
                if (allProgress > donutProgress.getProgress()) {
                    donutProgress.setProgress(allProgress);
                }
            }
            if (loadingText != null && !progressSubstructure.equals(loadingText.getText().toString())) {
                loadingText.setText(progressSubstructure);
            }
        }

        void resetProgress() {
            if (progressBar != null) {
                progressBar.setProgress(0);
            }
            if (donutProgress != null)
                donutProgress.setProgress(0);
        }
    }

    /**
     * 文档的页码数量
     */
    public int getPageCount() {
        Previewable previewable = getCurrentPreviewable();
        // A missing or non-PDF preview counts as one page.
        return previewable instanceof PDFDecodeFragment ? ((PDFDecodeFragment) previewable).getPageCount() : 1;
    }

    public RecyclerView.Adapter createThumbnailAdapter(ImageSize imageSize, PreviewItemViewHolder.OnItemClickListener onItemClickListener) {
        Previewable previewable = getCurrentPreviewable();
        // Returns null unless a PDF preview is attached; the thumbnail size comes from imageSize.
        if (previewable != null && previewable instanceof PDFDecodeFragment) {
            return ((PDFDecodeFragment) previewable).createThumbAdapter(onItemClickListener, imageSize.getWidth(), imageSize.getHeight());
        }
        return null;
    }

    private void loadWithParams(PreviewParams parmas) {
        Previewable previewable = getCurrentPreviewable();
        // If attachPreviewable returns null because the fragment is not added, nothing happens and
        // loadState stays loading.
        if (previewable == null) {
            previewable = attachPreviewable();
        }
        if (previewable != null) {
            // success makes a later loadPreview with an equal request and force false skip
            // reloading.
            loadState = LoadState.success;
            previewable.setPreviewParams(parmas);
            pageContainer.setOverlayVisible(false);
            pageItemManagerView.onPreviewSuccess(previewRequest.getFileItem());
        }
    }

    @Override
    protected String getPageTitle() {
        // Every subclass returns the base class's string here, so they share one title.
        return BasePreviewLoadFragment.class.toString();
    }

    public void setPdfInteractive(boolean interactive) {
        // Does nothing unless the attached preview is a PDFDecodeFragment.
        if (getCurrentPreviewable() instanceof PDFDecodeFragment)
            ((PDFDecodeFragment) getCurrentPreviewable()).setInteractive(interactive);
    }

    public FileItem getFileItem() {
        // Requires previewRequest to be set; getDecryptPassword and showError call this too.
        return previewRequest.getFileItem();
    }

    public LoadPreviewRequest getPreviewRequest() {
        return previewRequest;
    }

    public PageContainer getPageContainer() {
        return pageContainer;
    }
}
