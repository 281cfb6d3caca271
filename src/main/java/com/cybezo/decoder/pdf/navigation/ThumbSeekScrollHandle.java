/*
 * Draws a horizontal strip of page thumbnails with the current page shown enlarged, and turns
 * touches on the strip into page changes for a listener. Nothing is drawn or handled until
 * setPdfFile, which sizes every page to a common thumb height, chooses which pages fit and starts
 * the render thread. onDraw calls requestRender for any thumbnail not yet cached. A background
 * thread pulls those requests from a small queue, renders bitmaps into the shared cache and posts
 * an invalidate, so the next draw shows them.
 */
package com.cybezo.decoder.pdf.navigation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cybezo.decoder.R;
import com.cybezo.decoder.pdf.exception.PageRenderingException;
import com.cybezo.decoder.pdf.source.AbsPdfFile;
import com.cybezo.decoder.utils.UIHelper;
import com.shockwave.pdfium.util.Size;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThumbSeekScrollHandle extends View implements ScrollHandle {

    /**
     * The current page's marker is drawn this many times the thumbnail size; for example, 84px
     * thumbs give a 105px marker.
     */
    private static final float ZOOM_FACTOR = 1.25f;
    /**
     * Caps the layout width in pixels in getViewWidth, so on wider views only as many pages are
     * sampled as fit in this width.
     */
    private static final int MAX_WIDTH = 1080;
    private final int thumbHeight;
    private final int padding;
    /**
     * Width of the laid-out strip, set by updateLayout; onTouchEvent maps touch positions onto it.
     */
    private int totalWidth = 0;
    private Paint paint;
    private OnScrollListener scrollListener;

    private int currentPage = 0;

    private AbsPdfFile pdfFile;
    private int pageCount;

    /**
     * The thread stops when the queue runs dry or after destroy, and setPdfFile or requestRender
     * start a fresh one.
     */
    private PdfRenderThread renderThread;
    /**
     * Width of a thumbnail at the most common page aspect ratio; scaleToThumb makes every slot at
     * least this wide.
     */
    private int thumbWidth;
    // Filled by the render thread while the UI thread draws and clears it.
    private Map<Integer, Bitmap> thumbCache = Collections.synchronizedMap(new HashMap<Integer, Bitmap>());
    /**
     * At most five pages wait at once; a sixth distinct page evicts the oldest queued page, and
     * the oldest is rendered first.
     */
    private RenderingTaskQueue<RenderInfo> renderQueue = new RenderingTaskQueue<>(5, RenderingTaskQueue.ORDER_FIRST);
    /**
     * Set by destroy to end the render thread's loop; nothing resets it.
     */
    private boolean destroyed = false;

    /**
     * Page indices actually drawn: all pages when they fit, otherwise an evenly spaced sample that
     * ends with the last page.
     */
    private ArrayList<Integer> pageIndices;
    /**
     * Slot size indexed by page number, not by position in pageIndices; every entry is thumbHeight
     * tall.
     */
    private List<Size> pageSizes;

    public ThumbSeekScrollHandle(@NonNull Context context) {
        this(context, null);
    }

    public ThumbSeekScrollHandle(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);

        pageIndices = new ArrayList<>();
        pageSizes = new ArrayList<>();
        renderThread = new PdfRenderThread();

        paint = new Paint();
        paint.setColor(Color.WHITE);

        this.setBackgroundColor(context.getResources().getColor(R.color.decoder_preview_bottom_bg));

        thumbHeight = UIHelper.dpToPx(context, 28f);
        padding = UIHelper.dpToPx(context, 4f);
    }

    public void setPdfFile(AbsPdfFile pdfFile) {
        this.pdfFile = pdfFile;
        this.pageCount = pdfFile.getPageCount();
        // The thumbnails are keyed by page index, so another document's are dropped.
        thumbCache.clear();
        updateLayout();

        // The render thread exits once the queue is empty; a new one is started in its place, as
        // requestRender does.
        if (!renderThread.isAlive()) {
            renderThread = new PdfRenderThread();
            renderThread.start();
        }

        invalidate();
    }

    @Override
    public void setCurrentPage(int currentPage) {
        if (this.currentPage == currentPage)
            return;

        this.currentPage = currentPage;

        invalidate();
    }

    public void setOnScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * Runs on the render thread and only schedules a redraw on the UI thread, where onDraw reads
     * the new bitmap from thumbCache; the arguments are not used.
     */
    void onPageRendered(Bitmap bitmap, Rect bounds, int pageIndex, int pageWidth, int pageHeight) {

        post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }

    private boolean hasPdf() {
        return pdfFile != null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        updateLayout();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasPdf())
            return;

        // The strip starts where getLeftOffset centres it, plus the first slot's leading padding;
        // each later slot moves right by the previous slot plus padding on both sides.
        int left = getLeftOffset() + padding;
        int top = (getMeasuredHeight() - thumbHeight) / 2;

        for (int i = 0; i < pageIndices.size(); i++) {
            int pageIndex = pageIndices.get(i);
            //实际每一格的宽度
            if (i > 0) {
                left += pageSizes.get(pageIndices.get(i - 1)).getWidth() + padding * 2;
            }

            Bitmap bitmap = thumbCache.get(pageIndex);
            Rect pDst;
            // A slot exactly thumbWidth wide may hold a narrower page, so the page's own bounds at
            // thumbHeight are centred in it; wider slots are filled edge to edge.
            if (pageSizes.get(pageIndex).getWidth() == thumbWidth) {
                Rect pSrc = pdfFile.getPageBounds(pageIndex, thumbHeight);

                pDst = new Rect((thumbWidth - pSrc.width()) / 2 + left, top, (thumbWidth - pSrc.width()) / 2 + left + pSrc.width(), thumbHeight + top);
            } else {
                pDst = new Rect(left, top, pageSizes.get(pageIndex).getWidth() +
                        left, thumbHeight + top);
            }

            // Uncached or recycled thumbnails are queued for rendering and drawn as a white box
            // until the render thread posts a redraw.
            if (bitmap == null || bitmap.isRecycled()) {
                requestRender(pageIndex, pageSizes.get(pageIndex).getWidth(), pageSizes.get(pageIndex).getHeight());
                canvas.drawRect(pDst, paint);
            } else {
                Rect pSrc = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                canvas.drawBitmap(bitmap, pSrc, pDst, paint);
            }
        }

        // Drawn last so the enlarged marker sits on top of the strip.
        drawCurrentPage(canvas, currentPage);
    }

    protected void drawCurrentPage(Canvas canvas, int pageIndex) {
        //只绘制一个矩形
        int top = (getMeasuredHeight() - (int) (thumbHeight * ZOOM_FACTOR)) / 2;

        int left;
        // When every page is in the strip, the marker sits over the page's own slot; otherwise its
        // position is interpolated, so page 50 of 100 on a 1079px strip lands 539px past the
        // strip's start.
        if (pageIndices.size() == pageCount) {
            left = getLeftOffset() + padding;
            for (int i = 0; i < pageIndices.size() && pageIndices.get(i) < pageIndex; i++) {
                left += pageSizes.get(pageIndices.get(i)).getWidth() + padding * 2;
            }
        } else {
            left = getLeftOffset() + getDrawWidth() * pageIndex / pageCount;
        }

        Rect pSrc = pdfFile.getPageBounds(pageIndex, thumbHeight);
        int width = (int) (pSrc.width() * ZOOM_FACTOR);
        int height = (int) (pSrc.height() * ZOOM_FACTOR);
        // Centres the enlarged marker over the slot; a 59px slot under a 73px marker shifts it 7px
        // left.
        left = left - (width - pageSizes.get(pageIndex).getWidth()) / 2;
        //左边超过显示区域，则居左
        if (left < 0)
            left = 0;
            //右边超过显示区域，则居右
        else if (left + width > getLeftOffset() + getDrawWidth())
            left = getLeftOffset() + getDrawWidth() - width;

        Bitmap bitmap = thumbCache.get(pageIndex);
        Rect pDst = new Rect(left, top, left + width, top + height);

        if (bitmap == null || bitmap.isRecycled()) {
            requestRender(pageIndex, pageSizes.get(pageIndex).getWidth(), pageSizes.get(pageIndex).getHeight());
            canvas.drawRect(pDst, paint);
        } else {
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), pDst, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!hasPdf())
            return super.onTouchEvent(event);

        // Assumes the strip is centred in the full measured width; unlike getLeftOffset, view
        // padding is not subtracted here.
        int shift = (getMeasuredWidth() - totalWidth) / 2;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getX() < shift || event.getX() > shift + totalWidth)
                    return true;

                // Maps the touch's fraction of the strip width to a page, so 505px into a 1000px
                // strip of 100 pages gives page 50; the clamp below covers the right edge, where
                // the fraction reaches 1.
                currentPage = (int) (((event.getX() - shift) / totalWidth) * pageCount);

                if (currentPage < 0) {
                    currentPage = 0;
                } else if (currentPage >= pageCount) {
                    currentPage = pageCount - 1;
                }

                if (scrollListener != null) {
                    scrollListener.onPageChanged(currentPage);
                }

                this.postInvalidate();

                return true;

            // Consumed with no effect, because the page was already chosen on down or move.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                return true;

            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Usable layout width: the content width capped at MAX_WIDTH.
     */
    private int getViewWidth() {
        int width = this.getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        return width > MAX_WIDTH ? MAX_WIDTH : width;
    }

    /**
     * Horizontal start that centres the strip in the padded content area; it goes negative if the
     * strip is wider than that area.
     */
    private int getLeftOffset() {
        return (getMeasuredWidth() - getPaddingLeft() - getDrawWidth() - getPaddingRight()) / 2;
    }

    /**
     * Sum over the drawn pages of slot width plus padding on each side, so it changes whenever
     * pageIndices does.
     */
    private int getDrawWidth() {
        float drawWidth = 0;

        for (int pageIndex : pageIndices) {
            drawWidth += pageSizes.get(pageIndex).getWidth() + padding * 2;
        }

        return (int) drawWidth;
    }

    private void updateLayout() {
        if (!hasPdf())
            return;
        //计算缩略图宽度
        computeThumbWidth();
        //重新计算缩放后数据
        pageSizes.clear();
        // scaleToThumb reads thumbWidth, so computeThumbWidth has to run before this loop.
        for (int i = 0; i < pdfFile.getPageCount(); i++) {
            Size scaled = scaleToThumb(pdfFile.getPageSize(i));
            pageSizes.add(scaled);
        }
        //计算页数索引
        if (pageCount > 0) {
            pageIndices.clear();
            //页面的总长度
            float totalPointLength = 0;
            for (Size s : pageSizes) {
                totalPointLength += s.getWidth();
            }
            //如果小于可视长度，全部显示
            if (padding * 2 * pageCount + totalPointLength < getViewWidth()) {
                for (int i = 0; i < pageCount; i++) {
                    pageIndices.add(i);
                }
            }
            //超过可视长度，间隔显示
            else {
                // Start from the estimated number of average slots that fit. Each pass drops one
                // slot and stops once the strip fits, or at one slot (a view narrower than a thumb,
                // or not measured yet, never fits).
                float avgPageLength = totalPointLength / pageCount;
                // For example, 100 pages averaging 59px with 12px padding on a 1080px view give
                // 13.01, which is first tried as 12.01.
                float viewablePageCount = getViewWidth() / (avgPageLength + padding * 2);
                do {
                    pageIndices.clear();
                    viewablePageCount -= 1.0f;
                    // This is the step between sampled pages; with 11 slots and 100 pages f is 9,
                    // giving 0, 9, ..., 90 before page 99 is appended.
                    float f = (pageCount - 1.0f) / viewablePageCount;
                    //page[x]=x*(page_count-1)/(display-1)
                    float x = 0;
                    for (int i = 0; i < viewablePageCount; i++) {
                        int p = Math.round(x);
                        if (p < pageCount) {
                            pageIndices.add(p);
                        }
                        x += f;
                    }
                    pageIndices.add(pageCount - 1);
                } while (getDrawWidth() > getViewWidth() && viewablePageCount > 1);
            }
            //计算可视总长度
            totalWidth = getDrawWidth();
        }
    }

    /**
     * Picks the aspect ratio shared by the most pages, comparing ratios as exact float keys; it
     * starts from page 0's ratio and switches only on a strictly higher count.
     */
    private void computeThumbWidth() {
        //只计算所有页面中，占比最多的宽
        float[] ratios = new float[pdfFile.getPageCount()];
        for (int i = 0; i < pdfFile.getPageCount(); i++) {
            Size size = pdfFile.getPageSize(i);
            ratios[i] = (float) size.getWidth() / (float) size.getHeight();
        }

        Map<Float, Integer> map = new HashMap<>();
        for (float ratio : ratios) {
            if (map.containsKey(ratio)) {
                map.put(ratio, map.get(ratio) + 1);
            } else {
                map.put(ratio, 1);
            }
        }
        float maxRatio = ratios[0];
        for (float ratio : map.keySet()) {
            if (map.get(ratio) > map.get(maxRatio))
                maxRatio = ratio;
        }

        // For example, an 84px thumb and a 595 by 842 page ratio give 59px.
        thumbWidth = (int) (thumbHeight * maxRatio);
    }

    /**
     * Ends the render thread's loop after its current task and drops cached bitmaps; the flag is
     * never cleared, so a later requestRender starts a thread that exits at once.
     */
    public void destroy() {
        destroyed = true;
        thumbCache.clear();
    }

    /**
     * Called from the draw methods; a page already waiting is not queued twice, and a stopped
     * render thread is replaced.
     */
    private void requestRender(int page, int width, int height) {
        if (renderQueue.contains(page)) return;
        RenderInfo renderInfo = new RenderInfo(page, width, height);
        renderQueue.enqueue(renderInfo, page);

        if (renderThread == null || !renderThread.isAlive()) {
            renderThread = new PdfRenderThread();
            renderThread.start();
        }
    }

    private Size scaleToThumb(Size size) {
        // Scales the page to thumbHeight using integer division and widens it to thumbWidth when
        // narrower; for example, 595 by 842 at 84px gives 59.
        float width = Math.max((float) (size.getWidth() * thumbHeight / size.getHeight()), (float) thumbWidth);

        return new Size((int) width, thumbHeight);
    }

    @Override
    public boolean isHandleVisible() {
        return this.getVisibility() == VISIBLE;
    }

    @Override
    public void show() {
        this.setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        this.setVisibility(GONE);
    }

    @Override
    public void onDetach() {
    }

    public interface OnScrollListener {
        void onPageChanged(int page);
    }

    private class RenderInfo {

        public int page;
        public int width;
        public int height;
        public Rect bounds;

        /**
         * Bounds are taken at the slot height when the request is made, and the render thread
         * sizes its bitmap from them.
         */
        public RenderInfo(int page, int width, int height) {
            this.page = page;
            this.width = width;
            this.height = height;
            bounds = pdfFile.getPageBounds(page, height);
        }
    }

    private class PdfRenderThread extends Thread {

        @Override
        public void run() {
            // Each pass handles one queued page; an empty queue ends the thread.
            while (!destroyed) {
                RenderInfo renderInfo = renderQueue.dequeue();

                if (renderInfo == null) {
                    return;
                }

                Bitmap pBitmap = thumbCache.get(renderInfo.page);
                // A page cached by an earlier request is not rendered again, but the redraw below
                // still fires.
                if (pBitmap == null || pBitmap.isRecycled()) {
                    // A zero-sized page ends the thread, leaving later tasks queued until the next
                    // requestRender starts a new one.
                    if (renderInfo.bounds.width() <= 0 || renderInfo.bounds.height() <= 0) {
                        return;
                    }
                    pBitmap = Bitmap.createBitmap(renderInfo.bounds.width(),
                            renderInfo.bounds.height(), Bitmap.Config.RGB_565);

                    // On failure nothing is cached, so the next draw requests the page again.
                    try {
                        pdfFile.openPage(renderInfo.page);
                        pdfFile.renderPageBitmap(pBitmap, renderInfo.page, false);

                        thumbCache.put(renderInfo.page, pBitmap);
                    } catch (PageRenderingException e) {
                        e.printStackTrace();
                    }
                }

                onPageRendered(thumbCache.get(renderInfo.page), renderInfo.bounds, renderInfo.page, renderInfo.width, renderInfo.height);
            }
        }
    }
}
