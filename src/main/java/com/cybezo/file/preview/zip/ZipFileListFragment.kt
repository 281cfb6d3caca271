/*
 * Opens the file list of an archive at one directory. `newInstance` stores the directory item and
 * the preview parameters as arguments. `onCreate` reads them back, copies the archive identity
 * into a `ZipFileViewModel` scoped to the host activity, and only then calls `super.onCreate`. On
 * the first load without saved state it pushes a `ZipFileChildrenFragment` for that directory onto
 * the fragment stack.
 */
package com.cybezo.file.preview.zip

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.ViewGroup
import com.alibaba.android.arouter.facade.annotation.Route
import com.cybezo.base.actionbar.ActionLayoutManager
import com.cybezo.base.fragmentstack.BaseStackFragment
import com.cybezo.base.fragmentstack.FragmentIntent
import com.cybezo.file.R
import com.cybezo.model.zip.ZipInnerItem
import com.cybezo.model.zip.ZipPreviewParams

@Route(path = "/file/fragment/ZipFileListFragment")
class ZipFileListFragment : BaseStackFragment() {
    /**
     * May be null; it is passed unchanged to the children fragment, and in `ZipFileViewModel` a
     * null item stands for the archive root.
     */
    var dirItem: ZipInnerItem? = null
    var viewModel: ZipFileViewModel? = null

    override fun createActionLayoutManager(group: ViewGroup?): ActionLayoutManager {
        val activity = this.activity!!
        val config = ActionLayoutManager.Config.builder()
                .backgroundColor(R.color.preview_actionbar_bg)
                .textColor(R.color.white)
                .iconColor(R.color.white)
                .build()
        return ActionLayoutManager(activity, group, config)
    }

    override fun getPageTitle(): String {
        return javaClass.simpleName
    }


    companion object {
        /**
         * Both values are stored as `Serializable` under the keys that `onCreate` reads back, and
         * the item may be null.
         */
        fun newInstance(zipPreviewParams: ZipPreviewParams, item: ZipInnerItem?): Fragment {
            val bundle = Bundle()
            bundle.putSerializable("dirItem", item)
            bundle.putSerializable("zipPreviewParams", zipPreviewParams)
            val fragment = ZipFileListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun isPageAlive(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        dirItem = arguments?.getSerializable("dirItem") as ZipInnerItem?
        val params = arguments?.getSerializable("zipPreviewParams") as ZipPreviewParams
        // Scoping to the activity lets every fragment of this activity share the same archive
        // state and page cache.
        viewModel = ViewModelProviders.of(activity!!).get(ZipFileViewModel::class.java)
        viewModel?.fileItem = params.item
        viewModel?.fileVersion = params.fileVersion
        viewModel?.reviewId = params.reviewId
        super.onCreate(savedInstanceState)
    }

    override fun onLoadData(isFirst: Boolean, savedInstanceState: Bundle?) {
        super.onLoadData(isFirst, savedInstanceState)
        // Checking both flags keeps a restored fragment from opening a second children page on top
        // of the one already on the stack.
        if (isFirst && savedInstanceState == null) {
            stackManager.openFragment(FragmentIntent("/file/fragment/ZipFileChildrenFragment")
                    .bundle(ZipFileChildrenFragment.createArguments(dirItem)))
        }
    }
}
