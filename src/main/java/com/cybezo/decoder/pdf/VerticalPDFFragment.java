/*
 * Stacks the PDF pages vertically, one below another, and makes every page exactly as wide as the
 * list. Each page's height is derived from its width-to-height ratio, so its proportions are kept,
 * and the list's own height plays no part in measuring.
 */
package com.cybezo.decoder.pdf;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.shockwave.pdfium.util.Size;

/**
 * Pages one under the other, each as wide as the view, scrolled up and down.
 */
public class VerticalPDFFragment extends PDFDecodeFragment {

    @Override
    protected RecyclerView.LayoutManager createLayoutManager(Context context) {
        return new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    }

    @Override
    protected int[] measurePage(int page, int listWidth, int listHeight) {
        Size size = pdfFile.getPageSize(page);
        // Called only while a document is open. For example, a 612x792 page in a 1080 px wide list
        // is 1080 * 792 / 612 = 1398 px high, and a page with zero width is drawn as a square.
        int height = size.getWidth() <= 0 ? listWidth : Math.round(listWidth * size.getHeight() / (float) size.getWidth());
        return new int[]{listWidth, height};
    }
}
