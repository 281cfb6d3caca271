/*
 * Lays the PDF pages out side by side and snaps the list so that each swipe settles on a single
 * page. Every page view fills the list, and measurePage scales the page uniformly so that it fits
 * entirely inside the list while keeping its proportions.
 */
package com.cybezo.decoder.pdf;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;

import com.shockwave.pdfium.util.Size;

/**
 * Slides: one page at a time, fitted into the view, swiped sideways.
 */
public class HorizontalPDFFragment extends PDFDecodeFragment {

    @Override
    protected RecyclerView.LayoutManager createLayoutManager(Context context) {
        return new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
    }

    @Override
    protected void onPageListCreated(RecyclerView pageList) {
        // Without the snap helper a fling could stop between two pages.
        new PagerSnapHelper().attachToRecyclerView(pageList);
    }

    @Override
    protected boolean isPageFillingList() {
        // Makes the base class give each page view the full list size and find the drawn page
        // centred inside it when mapping link taps.
        return true;
    }

    @Override
    protected int[] measurePage(int page, int listWidth, int listHeight) {
        // Called only while a document is open, because the adapter reports zero items before
        // that.
        Size size = pdfFile.getPageSize(page);
        // A page with no usable size fills the whole list, so there is never a division by zero.
        if (size.getWidth() <= 0 || size.getHeight() <= 0) {
            return new int[]{listWidth, listHeight};
        }
        // The smaller of the two ratios decides the scale; for example, a 612x792 page in a
        // 1080x1920 list gives min(1.765, 2.424) = 1.765, so the result is {1080, 1398}.
        float scale = Math.min(listWidth / (float) size.getWidth(), listHeight / (float) size.getHeight());
        return new int[]{Math.round(size.getWidth() * scale), Math.round(size.getHeight() * scale)};
    }
}
