/*
 * Error side of the folder child count request: it closes the same queryFolderChildCount loading
 * dialog as the success consumer, then hands the throwable to the activity's exception handling.
 */
package com.cybezo.process.share

import com.cybezo.base.dialog.LoadingBuilder
import io.reactivex.functions.Consumer

internal class FolderChildCountErrorConsumer(private val activity: ShareV2PermissionActivity) : Consumer<Throwable?> {

    override fun accept(t: Throwable?) {
        onFolderChildCountError(t)
    }

    fun onFolderChildCountError(e: Throwable?) {
        LoadingBuilder.dismiss(activity.supportFragmentManager, "queryFolderChildCount")
        activity.handleException(e)
    }
}
