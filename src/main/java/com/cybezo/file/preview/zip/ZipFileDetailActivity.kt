/*
 * Hosts the zip list screen. The intent built by createIntent carries the preview params and an
 * optional directory item, and onCreate fills the content area with a ZipFileListFragment built
 * from those two values.
 */
package com.cybezo.file.preview.zip

import android.content.Intent
import android.os.Bundle
import com.cybezo.base.framework.BaseActivity
import com.cybezo.model.zip.ZipInnerItem
import com.cybezo.model.zip.ZipPreviewParams

class ZipFileDetailActivity : BaseActivity() {
    override fun getPageName(): String {
        return javaClass.simpleName
    }

    override fun shouldFitStatusBar(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, and replacing it again would discard that restored state.
        if (savedInstanceState == null) {
            val dirItem = intent.getSerializableExtra("dirItem") as ZipInnerItem?
            val zipPreviewParams = intent.getSerializableExtra("zipPreviewParams") as ZipPreviewParams
            supportFragmentManager.beginTransaction().replace(android.R.id.content,
                    ZipFileListFragment.newInstance(zipPreviewParams, dirItem)).commit()
        }
    }

    companion object {
        /**
         * The item may be null, and the activity passes that null on to the fragment as the
         * directory.
         */
        fun createIntent(zipPreviewParams: ZipPreviewParams, item: ZipInnerItem?): Intent {
            val intent = Intent()
            intent.putExtra("dirItem", item)
            intent.putExtra("zipPreviewParams", zipPreviewParams)
            return intent
        }
    }
}
