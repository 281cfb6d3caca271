/*
 * Load callbacks for approval file views; each defaults to doing nothing.
 */
package com.cybezo.process.approval.view

import com.cybezo.base.framework.mvp.ViewInterface
import java.io.Serializable

interface IApprovalFileView : ViewInterface {
    fun onItemsLoaded(items: List<Serializable>) {}
    fun onLoadSuccess() {}
    fun onLoadFailed() {}

}
