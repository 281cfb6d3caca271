/*
 * Date callback that does nothing with the chosen due time.
 */
package com.cybezo.process.share

import com.cybezo.process.share.ShareV2PermissionActivity.OnDateSetChanged

internal class NoOpDateSetChanged : OnDateSetChanged {
    override fun onDateSet(dueTime: Long) {}
}
