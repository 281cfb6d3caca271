/*
 * Shows an archive's listing inside a generic previewer. The previewer registers listeners and
 * then calls `setPreviewParams`. That call unpacks the `ZipPreviewParams` into the inherited view
 * model, seeds its page cache with a response that came with the parameters, shows the view, marks
 * the page ready and loads the listing. Opening a folder leaves the previewer and starts
 * `ZipFileDetailActivity` with the same parameters. `getPreviewParams` and `openFolder` expect
 * `setPreviewParams` to have run first.
 */
package com.cybezo.file.preview.zip

import android.arch.lifecycle.Lifecycle
import android.view.View
import com.cybezo.decoder.Previewable
import com.cybezo.decoder.common.PreviewParams
import com.cybezo.decoder.listener.OnPreviewStateListener
import com.cybezo.decoder.listener.OnTouchPageListener
import com.cybezo.model.zip.ZipInnerItem
import com.cybezo.model.zip.ZipPreviewParams

class ZipFilePreviewable : ZipFileChildrenFragment(), Previewable {
    var touchPageListener: OnTouchPageListener? = null
    var previewStateListener: OnPreviewStateListener? = null
    /**
     * Null until `setPreviewParams` runs, so `getPreviewParams` throws if called earlier.
     */
    var currentParams: PreviewParams? = null
    var zipPreviewParams: ZipPreviewParams? = null
    var ready: Boolean = false

    override fun setOnTouchPageListener(listener: OnTouchPageListener?) {
        touchPageListener = listener
    }

    override fun setOnPreviewStateListener(listener: OnPreviewStateListener?) {
        previewStateListener = listener
    }

    override fun setPreviewParams(params: PreviewParams?) :Boolean {
        currentParams = params
        // A payload of any other non-null type makes this cast throw instead of yielding null.
        zipPreviewParams = currentParams?.getData<Any>() as ZipPreviewParams?
        viewModel?.fileItem = zipPreviewParams?.item
        viewModel?.fileVersion = zipPreviewParams?.fileVersion
        // Falls back to 0, which `canUnzipAll` treats as no review.
        viewModel?.reviewId = zipPreviewParams?.reviewId ?: 0L
        val firstResponse = zipPreviewParams?.firstResponse
        if (firstResponse != null)
            // The seed is stored under the root key with its own page number, so it always passes
            // `cachePage`'s page check. `loadPage` asks for page 1, so the seed is served without
            // a request only when its `page_number` is 1.
            viewModel?.cachePage(null, firstResponse.page_number, firstResponse)
        setContentVisible(true)
        // Stays false until this point.
        ready = true
        // The page's first load ran before the view model knew the archive: load the root now (from the seeded cache)
        viewModel?.loadPage(zipInnerItem)
        return true
    }

    override fun openFolder(item: ZipInnerItem?) {
        val params = zipPreviewParams
        // Throws if no parameters were set yet; the detail activity receives the whole parameter
        // set plus the folder.
        val intent = ZipFileDetailActivity.createIntent(params!!, item)
        intent.setClass(context!!, ZipFileDetailActivity::class.java)
        startActivity(intent)
    }

    override fun setContentVisible(visible: Boolean) {
        // Deferred until the fragment has at least been started
        runWhenState(Runnable { view?.visibility = if (visible) View.VISIBLE else View.GONE }, Lifecycle.State.STARTED)
    }

    override fun getPreviewTitle(): String {
        return if (viewModel != null) viewModel!!.getDisplayName() else ""
    }

    override fun getPreviewParams(): PreviewParams {
        return currentParams!!
    }

    override fun getType(): Int {
        return 1
    }
}
