/*
 * Builds its whole view in code: a page list, a thumbnail seek bar at the bottom, and a centred
 * spinner and error text. It opens the document on a single background thread and posts the result
 * to the main thread, which then installs the document and refreshes the list. The same thread
 * then draws each page the adapter binds, at the size measurePage gives, and hands the bitmap back
 * through a posted callback. List pages are kept in a byte-bounded cache. pdfFile is written only
 * on the main thread, and queued render tasks compare their own copy of it with the current value
 * so that they drop work for a document that has been replaced. Parameters may arrive before or
 * after the view exists; the document is opened at whichever of the two comes later.
 */
package com.cybezo.decoder.pdf;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cybezo.decoder.R;
import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.decoder.pdf.exception.PageRenderingException;
import com.cybezo.decoder.pdf.link.DefaultLinkHandler;
import com.cybezo.decoder.pdf.link.LinkHandler;
import com.cybezo.decoder.pdf.link.LinkTapEvent;
import com.cybezo.decoder.pdf.listener.OnHandlerLinkListener;
import com.cybezo.decoder.pdf.navigation.ThumbSeekScrollHandle;
import com.cybezo.decoder.pdf.source.AbsPdfFile;
import com.cybezo.decoder.pdf.source.LocalPdfFile;
import com.cybezo.decoder.PreviewableFragment;
import com.cybezo.decoder.thumb.PreviewItemViewHolder;
import com.cybezo.decoder.utils.UIHelper;
import com.cybezo.file.preview.page.BasePreviewLoadFragment;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows a PDF (also an office file's PDF representation) as a list of page images, with a strip
 * of page thumbnails to jump with. Subclasses decide how the pages are laid out. A tap on a link
 * follows it, any other tap goes to the preview state listener, a long press to the touch page
 * listener. The password of a protected representation comes from the loading page around this
 * one.
 */
public abstract class PDFDecodeFragment extends PreviewableFragment implements OnHandlerLinkListener {
    /**
     * Counted in bytes through sizeOf, so it holds roughly seven RGB_565 pages of 1080x1500, at
     * 3,240,000 bytes each.
     */
    private static final int PAGE_CACHE_BYTES = 24 * 1024 * 1024;

    private FrameLayout rootView;
    protected RecyclerView pageList;
    private ThumbSeekScrollHandle scrollHandle;
    private ProgressBar progressBar;
    private TextView errorView;
    /**
     * Null until the first successful open and again after onDestroy; it is replaced only on the
     * main thread.
     */
    protected AbsPdfFile pdfFile;
    private final PageAdapter pageAdapter = new PageAdapter();
    /**
     * Read by the touch interceptor on every event; while false, the list neither scrolls nor
     * reacts to taps.
     */
    private boolean interactive = true;
    /**
     * A single thread, so opening and rendering run one at a time in the order they were queued,
     * and Pdfium is never called from two render tasks at once.
     */
    private final ExecutorService renderExecutor = Executors.newSingleThreadExecutor();
    /**
     * Keyed only by page number, which is why it must be emptied whenever a different document is
     * installed.
     */
    private final LruCache<Integer, Bitmap> pageCache = new LruCache<Integer, Bitmap>(PAGE_CACHE_BYTES) {
        @Override
        protected int sizeOf(@NonNull Integer key, @NonNull Bitmap value) {
            return value.getByteCount();
        }
    };
    /**
     * Built with this fragment as its OnHandlerLinkListener, so the link targets arrive in
     * onLinkUri and onLinkPage.
     */
    private final LinkHandler linkHandler = new DefaultLinkHandler(this);

    /**
     * How the pages follow each other.
     */
    protected abstract RecyclerView.LayoutManager createLayoutManager(Context context);

    /**
     * The size in pixels at which the page is drawn in a list of listWidth x listHeight, in the
     * page's proportions: {width, height}.
     */
    protected abstract int[] measurePage(int page, int listWidth, int listHeight);

    /**
     * True when each page's view fills the list and shows the page centred in it; otherwise the
     * view is as large as the drawn page.
     */
    protected boolean isPageFillingList() {
        // With false, each page view takes exactly the size measurePage returns, and link taps map
        // onto the whole view.
        return false;
    }

    /**
     * Called once the list exists, e.g. to make it snap page by page.
     */
    protected void onPageListCreated(RecyclerView pageList) {
    }

    /**
     * The layout manager is set before the adapter, and onPageListCreated runs once the list is
     * inside the root. createLayoutManager runs before any document is open, so it must not read
     * pdfFile.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        rootView = new FrameLayout(context);
        rootView.setBackgroundColor(Color.parseColor("#f2f2f2"));
        pageList = new RecyclerView(context);
        pageList.setLayoutManager(createLayoutManager(context));
        pageList.setAdapter(pageAdapter);
        rootView.addView(pageList, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        onPageListCreated(pageList);

        scrollHandle = new ThumbSeekScrollHandle(context);
        // A 44 dp strip along the bottom edge, over the list.
        FrameLayout.LayoutParams handleParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIHelper.dpToPx(context, 44));
        handleParams.gravity = Gravity.BOTTOM;
        // Stays hidden until a plain tap toggles it, and toggling does nothing until a document is
        // open.
        scrollHandle.setVisibility(View.GONE);
        rootView.addView(scrollHandle, handleParams);
        scrollHandle.setOnScrollListener(new ThumbSeekScrollHandle.OnScrollListener() {
            @Override
            public void onPageChanged(int page) {
                // Choosing a thumbnail jumps the list there; scrollToPage also updates the
                // handle's own marker.
                scrollToPage(page);
            }
        });

        progressBar = new ProgressBar(context);
        FrameLayout.LayoutParams centered = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        centered.gravity = Gravity.CENTER;
        rootView.addView(progressBar, centered);
        errorView = new TextView(context);
        errorView.setVisibility(View.GONE);
        // The error text reuses a copy of the centred parameters, so it sits where the spinner
        // does.
        rootView.addView(errorView, new FrameLayout.LayoutParams(centered));

        pageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // getCurrentPage returns -1 when no page is laid out, and the handle is then left
                // alone.
                int page = getCurrentPage();
                if (page >= 0) {
                    scrollHandle.setCurrentPage(page);
                }
            }
        });
        final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A tap on a link is used up by the link alone; only other taps toggle the seek
                // bar and notify the preview state listener.
                if (!handleLinkTap(e.getX(), e.getY())) {
                    toggleScrollHandle();
                    if (previewStateListener != null) {
                        previewStateListener.onDecoderScreenTap();
                    }
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // The long-press report needs the parameters for their URI, so it is skipped while
                // none are set.
                if (touchPageListener != null && getPreviewParams() != null) {
                    touchPageListener.onPageLongClick(pageList, getPreviewTitle(), getPreviewParams().getUri());
                }
            }
        });
        pageList.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent event) {
                if (!interactive) {
                    // the list is held still, e.g. while the thumbnails are open over it
                    return true;
                }
                // Reported once per gesture, on its first finger down.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && touchPageListener != null) {
                    touchPageListener.onTouchPage(recyclerView);
                }
                // Every event goes to the detector, but returning false lets the list go on
                // scrolling normally, so taps and scrolls coexist.
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });
        // openDocument needs progressBar, errorView and rootView, and they exist only from this
        // point.
        if (previewParams != null) {
            // params set before the view existed
            openDocument(previewParams);
        }
        return rootView;
    }

    /**
     * Before the view exists, the parameters are only stored; onCreateView opens them later. The
     * result is true in both cases.
     */
    @Override
    public boolean setPreviewParams(PreviewParams params) {
        super.setPreviewParams(params);
        if (rootView != null) {
            openDocument(params);
        }
        return true;
    }

    @Override
    public void setContentVisible(boolean visible) {
        if (rootView != null) {
            rootView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Holds the page list still (false) or lets it be scrolled and tapped again (true).
     */
    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    /**
     * Null when this fragment is not nested in a BasePreviewLoadFragment; the document is then
     * opened without a password.
     */
    private String findPassword() {
        Fragment parent = getParentFragment();
        return parent instanceof BasePreviewLoadFragment ? ((BasePreviewLoadFragment) parent).getDecryptPassword() : null;
    }

    /**
     * Shows the spinner and then opens the file off the main thread. A missing local path goes
     * straight to the error text with no background work.
     */
    private void openDocument(final PreviewParams params) {
        final String path = params.getLocalPath();
        if (path == null) {
            showError();
            return;
        }
        // PdfiumCore gets the application context, which the background task can hold without
        // holding the activity.
        final Context context = getContext().getApplicationContext();
        // Read on the main thread before the task is queued, because it needs the parent fragment.
        final String password = findPassword();
        progressBar.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        // Queued behind any renders already waiting; those check pdfFile and skip themselves once
        // the new document is installed.
        renderExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Each open builds a new PdfiumCore and file object, so the document it replaces
                // is untouched until onDocumentOpened closes it.
                AbsPdfFile file = new LocalPdfFile(new PdfiumCore(context), new File(path), password);
                Exception failure = null;
                try {
                    // Any exception counts as a failure, including a wrong or missing password,
                    // and every failure ends in the error text.
                    file.open();
                } catch (Exception e) {
                    failure = e;
                }
                final AbsPdfFile opened = failure == null ? file : null;
                final Exception error = failure;
                // Posted, because the views and pdfFile are touched only on the main thread.
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (opened == null) {
                            if (error != null) {
                                error.printStackTrace();
                            }
                            showError();
                        } else {
                            onDocumentOpened(opened);
                        }
                    }
                });
            }
        });
    }

    /**
     * Leaves pdfFile as it was, so a document that was open earlier stays in the list underneath
     * the message.
     */
    private void showError() {
        progressBar.setVisibility(View.GONE);
        errorView.setText(R.string.decoder_pdf_open_failed);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on the main thread with a file that is already open.
     */
    private void onDocumentOpened(AbsPdfFile file) {
        // The fragment may have been removed while the file was opening; the file is then closed
        // so its native document is freed.
        if (!isAdded()) {
            file.close();
            return;
        }
        // The previous document is closed before the reference is replaced, so only one stays
        // open.
        if (pdfFile != null) {
            pdfFile.close();
        }
        pdfFile = file;
        // Page numbers repeat across documents, so cached bitmaps of the old one would otherwise
        // be shown for the new one.
        pageCache.evictAll();
        progressBar.setVisibility(View.GONE);
        pageAdapter.notifyDataSetChanged();
        scrollHandle.setPdfFile(file);
        setContentVisible(true);
    }

    /**
     * 0 before the first open, which keeps both adapters empty and makes scrollToPage ignore every
     * page.
     */
    public int getPageCount() {
        return pdfFile == null ? 0 : pdfFile.getPageCount();
    }

    /**
     * The first page shown, or -1 while there is none.
     */
    public int getCurrentPage() {
        RecyclerView.LayoutManager manager = pageList.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            LinearLayoutManager linear = (LinearLayoutManager) manager;
            // Prefers a page that is fully in view and otherwise takes the first partly visible
            // one; a 2000 px page in a 1200 px list is never fully visible, so the fallback is
            // used.
            int page = linear.findFirstCompletelyVisibleItemPosition();
            return page >= 0 ? page : linear.findFirstVisibleItemPosition();
        }
        // Layout managers that are not linear give no page number.
        return -1;
    }

    public void scrollToPage(int page) {
        // Out-of-range pages are ignored, and so is every page while no document is open.
        if (page >= 0 && page < getPageCount()) {
            RecyclerView.LayoutManager manager = pageList.getLayoutManager();
            if (manager instanceof LinearLayoutManager) {
                ((LinearLayoutManager) manager).scrollToPositionWithOffset(page, 0);
            } else {
                pageList.scrollToPosition(page);
            }
            // Set directly as well, because the scroll listener reports only after the list has
            // actually moved.
            scrollHandle.setCurrentPage(page);
        }
    }

    private void toggleScrollHandle() {
        // No document means no thumbnails, so the bar is never shown before a document opens.
        if (pdfFile == null) {
            return;
        }
        if (scrollHandle.isHandleVisible()) {
            scrollHandle.hide();
        } else {
            scrollHandle.show();
        }
    }

    /**
     * Follows a link under the tap, if there is one.
     */
    private boolean handleLinkTap(float x, float y) {
        // Finds the page view under the tap, works out where the page is drawn inside that view,
        // and checks the tap against each link's mapped rectangle. Returns true only when a link
        // was followed.
        if (pdfFile == null) {
            return false;
        }
        View child = pageList.findChildViewUnder(x, y);
        if (child == null) {
            return false;
        }
        int page = pageList.getChildAdapterPosition(child);
        // A view that is being removed has no adapter position.
        if (page == RecyclerView.NO_POSITION) {
            return false;
        }
        // The tap is turned into coordinates relative to the page view.
        float localX = x - child.getLeft();
        float localY = y - child.getTop();
        int drawnX = 0;
        int drawnY = 0;
        int drawnWidth = child.getWidth();
        int drawnHeight = child.getHeight();
        // The view fills the list, so the drawn area is found again by fitting the measured size
        // into it. For example, a 1080x1920 view with a measured size of {1080, 1527} gives scale
        // 1, a drawn size of 1080x1527 and drawnY = (1920 - 1527) / 2 = 196.
        if (isPageFillingList()) {
            // the page is fitted and centred inside the view
            int[] size = measurePage(page, pageList.getWidth(), pageList.getHeight());
            // Math.max(1, …) keeps a zero measured size from dividing by zero.
            float scale = Math.min(child.getWidth() / (float) Math.max(1, size[0]), child.getHeight() / (float) Math.max(1, size[1]));
            drawnWidth = Math.round(Math.max(1, size[0]) * scale);
            drawnHeight = Math.round(Math.max(1, size[1]) * scale);
            drawnX = (child.getWidth() - drawnWidth) / 2;
            drawnY = (child.getHeight() - drawnHeight) / 2;
        }
        // A page that fails to open has no links, so the tap falls through to the plain-tap
        // handling.
        for (PdfDocument.Link link : pdfFile.getPageLinks(page)) {
            RectF bounds = pdfFile.mapRectToDevice(page, drawnX, drawnY, drawnWidth, drawnHeight, link.getBounds());
            // PDF y grows upwards, so the mapped rectangle can have top below bottom, and
            // RectF.contains is false for a rectangle that is not sorted.
            bounds.sort();
            if (bounds.contains(localX, localY)) {
                // The first link in the list that contains the tap wins.
                linkHandler.handleLinkEvent(new LinkTapEvent(link));
                return true;
            }
        }
        return false;
    }

    @Override
    public void onLinkUri(String uri) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLinkPage(int page) {
        // A target outside the page range is ignored by scrollToPage.
        scrollToPage(page);
    }

    /**
     * Thumbnails of all pages, each fitted into width x height, for a grid of pages.
     */
    public RecyclerView.Adapter createThumbAdapter(final PreviewItemViewHolder.OnItemClickListener onItemClickListener, final int width, final int height) {
        // Reads pdfFile and the page count only when rows are bound, so it can be created before
        // the document opens, as long as it is refreshed once the document is there.
        return new RecyclerView.Adapter<PreviewItemViewHolder>() {
            @NonNull
            @Override
            public PreviewItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.decoder_item_thumb_page, parent, false);
                return new PreviewItemViewHolder(view, onItemClickListener);
            }

            @Override
            public void onBindViewHolder(@NonNull final PreviewItemViewHolder holder, final int position) {
                holder.pageNumberView.setText(String.valueOf(position + 1));
                // The page is first scaled to the full height and shrunk only if that makes it too
                // wide. For example, with width 150, height 200 and a 612x792 page, the bounds are
                // 155 wide, so the thumbnail becomes 150 x 30000/155 = 193.
                android.graphics.Rect bounds = pdfFile.getPageBounds(position, height);
                int thumbWidth = bounds.width();
                int thumbHeight = height;
                if (thumbWidth > width) {
                    thumbHeight = Math.max(1, height * width / thumbWidth);
                    thumbWidth = width;
                }
                // A page with no height gives a width of 0, which renderPage receives as 1 so that
                // a bitmap is still drawn.
                holder.setImageSize(thumbWidth, thumbHeight);
                holder.setDefaultImage();
                // The tag marks which page the row now shows; the callback checks it so a recycled
                // row does not get an older page's bitmap.
                holder.imageView.setTag(position);
                // cache is false, so thumbnails neither read nor fill the page cache and do not
                // push list pages out of it.
                renderPage(position, Math.max(1, thumbWidth), thumbHeight, false, new RenderCallback() {
                    @Override
                    public void onRendered(int page, Bitmap bitmap) {
                        if (Integer.valueOf(page).equals(holder.imageView.getTag())) {
                            holder.imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }

            @Override
            public int getItemCount() {
                return getPageCount();
            }
        };
    }

    /**
     * Called on the main thread, either directly on a cache hit or through a post from the render
     * thread.
     */
    private interface RenderCallback {
        void onRendered(int page, Bitmap bitmap);
    }

    /**
     * Draws the page at width x height on the render thread, hands it over on the main thread;
     * pages of the list are kept in a cache.
     */
    private void renderPage(final int page, final int width, final int height, final boolean cache, final RenderCallback callback) {
        // A copy taken on the main thread; the render task compares it with the current pdfFile.
        final AbsPdfFile file = pdfFile;
        // With no document or a non-positive size nothing happens, and the callback is never
        // called.
        if (file == null || width <= 0 || height <= 0) {
            return;
        }
        if (cache) {
            Bitmap cached = pageCache.get(page);
            // A cached bitmap is reused only at exactly the requested size; after the list changes
            // size the page is drawn again and replaces the cached entry.
            if (cached != null && cached.getWidth() == width && cached.getHeight() == height) {
                callback.onRendered(page, cached);
                return;
            }
        }
        renderExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The document was replaced after this task was queued, so its page number belongs
                // to another file.
                if (file != pdfFile) {
                    return;
                }
                // RGB_565 uses two bytes per pixel and has no alpha, so page areas the renderer
                // leaves undrawn are black rather than transparent.
                final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                try {
                    file.renderPageBitmap(bitmap, page, true);
                } catch (PageRenderingException e) {
                    e.printStackTrace();
                    // A page that fails to draw never reaches the callback, and its view stays
                    // blank.
                    return;
                }
                if (cache) {
                    pageCache.put(page, bitmap);
                }
                if (rootView != null) {
                    // The bitmap is handed over on the main thread, where views may be touched.
                    rootView.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onRendered(page, bitmap);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the seek bar is torn down here; the document and render thread live until
        // onDestroy.
        scrollHandle.destroy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the queued tasks and interrupts the running one before the cache is emptied and
        // the document is closed.
        renderExecutor.shutdownNow();
        pageCache.evictAll();
        if (pdfFile != null) {
            pdfFile.close();
            pdfFile = null;
        }
    }

    /**
     * Each list row is a bare ImageView, kept so the adapter can reach it.
     */
    private static class PageHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        PageHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }

    /**
     * One row per page. Each row is sized through measurePage and filled asynchronously by
     * renderPage, using the page cache.
     */
    private class PageAdapter extends RecyclerView.Adapter<PageHolder> {

        @NonNull
        @Override
        public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // FIT_CENTER scales the bitmap into the view, keeping its proportions and centring it.
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            return new PageHolder(imageView);
        }

        @Override
        public void onBindViewHolder(@NonNull final PageHolder holder, int position) {
            // before the list's first layout the screen stands in for its size
            int listWidth = pageList.getWidth() > 0 ? pageList.getWidth() : UIHelper.getDisplayMetrics(holder.imageView.getContext()).widthPixels;
            int listHeight = pageList.getHeight() > 0 ? pageList.getHeight() : UIHelper.getDisplayMetrics(holder.imageView.getContext()).heightPixels;
            int[] size = measurePage(position, listWidth, listHeight);
            // A filling row takes the whole list and stays transparent, so the root's grey shows
            // around the fitted page. Otherwise the row has exactly the page's size, with white
            // showing until the bitmap arrives.
            if (isPageFillingList()) {
                holder.imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                holder.imageView.setBackgroundColor(Color.TRANSPARENT);
            } else {
                holder.imageView.setLayoutParams(new RecyclerView.LayoutParams(size[0], size[1]));
                holder.imageView.setBackgroundColor(Color.WHITE);
            }
            // Cleared so a recycled row does not show its previous page while the new one renders.
            holder.imageView.setImageDrawable(null);
            holder.imageView.setTag(position);
            // Math.max(1, …) keeps a zero measured size from skipping the render entirely.
            renderPage(position, Math.max(1, size[0]), Math.max(1, size[1]), true, new RenderCallback() {
                @Override
                public void onRendered(int page, Bitmap bitmap) {
                    if (Integer.valueOf(page).equals(holder.imageView.getTag())) {
                        holder.imageView.setImageBitmap(bitmap);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return getPageCount();
        }
    }
}
