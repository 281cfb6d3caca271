package com.cybezo.process.share

import com.cybezo.process.share.ShareV2PermissionActivity.OnDateSetChanged

/**
 * For callers that need only the presenter update from the date picker, with no further
 * notification.
 */
class NoOpDateSetChanged : OnDateSetChanged {
    override fun onDateChanged(date: Long) {}
}
