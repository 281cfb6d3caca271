/*
 * Opens folder-browser activities for a SpaceLocation. Each method puts the location under the
 * extra "spaceLocation", adds an optional extra only when its value is meaningful, and starts the
 * activity from the given Context. The service is registered with ARouter and keeps no state.
 */
package com.cybezo.file.folderlist

import android.content.Context
import android.content.Intent
import android.text.TextUtils

import com.alibaba.android.arouter.facade.annotation.Route
import com.cybezo.file.folderlist.browser.NoPermissionFolderBrowserActivity
import com.cybezo.file.folderlist.browser.SimpleFolderBrowserActivity
import com.cybezo.model.space.SpaceLocation
import com.cybezo.service.file.IFolderListService

@Route(path = "/folderlist/service/FolderListService")
class FolderListService : IFolderListService {
    override fun init(context: Context?) {

    }

    override fun gotoSimpleFolderBrowser(context: Context, location: SpaceLocation, defaultType: String?) {
        val intent = Intent(context, SimpleFolderBrowserActivity::class.java)
        intent.putExtra("spaceLocation", location)
        // TextUtils.isEmpty is true for both null and "", so in either case the extra is left out
        // rather than sent blank.
        if (!TextUtils.isEmpty(defaultType)) {
            intent.putExtra("folder_detail_default_type", defaultType)
        }
        context.startActivity(intent)

    }

    override fun gotoNoPermissionFolderBrowser(context: Context, location: SpaceLocation, reviewId: Long) {
        val intent = Intent(context, NoPermissionFolderBrowserActivity::class.java)
        intent.putExtra("spaceLocation", location)
        // Only positive ids are sent, so 0 or a negative value shows up on the receiving side as
        // an absent "review_id" extra.
        if (reviewId > 0) {
            intent.putExtra("review_id", reviewId)
        }
        context.startActivity(intent)
    }
}
