/*
 * Handles the print action for a file item by loading the file's preview and relaying each preview
 * callback to a PrinterEventPresenter. The presenter receives progress, cancellation and failure
 * as status updates, and on success gets print parameters built from the item and the preview's
 * paths. The cancel callback is registered only when the preview reports onStart, so the presenter
 * can cancel that item's preview from then on.
 */
package com.cybezo.file.preview.processor

import com.cybezo.base.analysis.AnalysisManager
import com.cybezo.base.analysis.EventType
import com.cybezo.base.dialog.toast.MessageToast
import com.cybezo.base.framework.BasePageInterface
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter
import com.cybezo.decoder.common.PreviewParams
import com.cybezo.file.R
import com.cybezo.io.preview.PreviewHelper
import com.cybezo.io.preview.PreviewListener
import com.cybezo.io.preview.handler.LoadPreviewRequest
import com.cybezo.model.item.BaseItem
import com.cybezo.model.item.FileItem
import com.cybezo.model.preview.Representation

class PrinterEventProcessor(page: BasePageInterface) : BaseEventPresenter(page) {
    val mPresenter = PrinterEventPresenter(page)
    /**
     * Returns true whenever the tag equals the print string, even when the item is not a FileItem
     * or is encrypted and nothing is printed; false leaves the tag to another handler.
     */
    fun operateItem(item: BaseItem?, tag: String?): Boolean {
        if (getStringRes(R.string.print) == tag) {
            if (item !is FileItem) return true
            if (item.is_encrypted) {
                MessageToast.showText(context, getStringRes(R.string.encrypted_not_support_print))
                return true
            }
            PreviewHelper.instance.startPreview(
                    LoadPreviewRequest.Builder(item).build(),
                    object : PreviewListener {
                        override fun onStart() {
                            mPresenter.setCancelCallback(object : PrinterEventPresenter.CancelCallback {
                                override fun onPreviewCancel() {
                                    PreviewHelper.instance.cancelPreview(item)
                                }
                            })
                        }

                        override fun onProgress(current: Int, total: Int) {
                            // The division runs in double before scaling, since integer division
                            // would yield 0 for any current below total; for example, current 3 of
                            // total 4 gives 0.75 * 100 = 75.
                            mPresenter.updateStatus(PrinterEventPresenter.PreparingStatus.PROCESSING, (current.toDouble() / total * 100).toInt(), null)
                        }

                        override fun onCancel() {
                            mPresenter.updateStatus(PrinterEventPresenter.PreparingStatus.CANCEL, 0, null)
                        }

                        override fun onError(e: Exception) {
                            mPresenter.updateStatus(PrinterEventPresenter.PreparingStatus.FAIL, 0, e)
                        }

                        override fun onRepresentation(representation: Representation) {}
                        override fun onSuccess(params: PreviewParams?) {
                            // A success without params is reported as a failure with no exception
                            // attached.
                            if (params != null) {
                                mPresenter.print(PrinterEventPresenter.PrintParams(item)
                                        .setLocalPath(params.localPath).setFilePath(params.filePath))
                            } else {
                                this@PrinterEventProcessor.mPresenter.updateStatus(PrinterEventPresenter.PreparingStatus.FAIL, 0, null)
                            }

                        }

                    }
            )
            // The click is tracked as soon as the preview request is issued, not when printing
            // completes.
            AnalysisManager.trackEvent(context, EventType.Print_preview_click)
            return true
        }
        return false
    }

}
