/*
 * Receives the folder child count result from an RxJava stream and passes a non-null response to
 * the activity's folder count check.
 */
package com.cybezo.process.share

import com.cybezo.base.dialog.LoadingBuilder
import com.cybezo.model.process.FolderChildCountResp
import io.reactivex.functions.Consumer

internal class FolderChildCountConsumer(private val activity: ShareV2PermissionActivity) : Consumer<FolderChildCountResp?> {

    override fun accept(t: FolderChildCountResp?) {
        onFolderChildCountLoaded(t)
    }

    fun onFolderChildCountLoaded(info: FolderChildCountResp?) {
        if (info != null) {
            activity.checkFolderCount(info)
        }
        // This runs even when the response is null, so the loading dialog tagged
        // queryFolderChildCount is closed in both cases.
        LoadingBuilder.dismiss(activity.supportFragmentManager, "queryFolderChildCount")
    }
}
