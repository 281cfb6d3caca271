package com.cybezo.file.preview

import android.content.Context
import com.cybezo.common.netstatus.NetUtils
import com.cybezo.model.AppDataCache
import com.cybezo.model.item.FileItem
import com.cybezo.model.item.PreviewType
import com.cybezo.service.permission.PermissionsManager

/**
 * How this file opens from a list, as the code of a PreviewType.Category: coedit (the online
 * editor, which CoEditActivity turns into drawEdit for drawings) when the server marks the file as
 * co-editable, the user's enterprise allows co-editing, the user may edit it, it is not encrypted
 * and the editor can be reached; otherwise other, for the read-only preview. The editing kinds
 * are the codes above 10.
 */
fun FileItem.onlineEdit(context: Context): Int {
    val editable = is_online_collab_edit_enable
            && !is_encrypted
            && AppDataCache.getUserInfo().isCoEditEnable
            && PermissionsManager.canEdit(parsePermissions())
            && NetUtils.isNetworkAvailable(context)
    return if (editable) PreviewType.Category.coedit.code else PreviewType.Category.other.code
}
