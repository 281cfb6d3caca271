/*
 * Builds a two-tab search page. The first tab runs SpaceSearchFragment with this fragment's own
 * arguments, and the second runs FileSearchFragment across all folders with an empty Bundle.
 */
package com.cybezo.file.search

import android.os.Bundle

import com.cybezo.file.R
import com.cybezo.model.space.SpaceLocation
import com.cybezo.service.search.BaseSearchTableFragment

class SpaceSearchTabFragment : BaseSearchTableFragment() {
    private var location: SpaceLocation? = null
    override fun getPageTitle() = SpaceSearchTabFragment::class.java.simpleName

    override fun addTabItems() {
        addTab(getCurrentFolderName(), "space_search", SpaceSearchFragment::class.java, arguments)
        addTab(getString(R.string.menu_all_folder), "all_folder_search", FileSearchFragment::class.java, Bundle(), true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // location is read only when arguments exist; the same arguments also reach the first
            // tab.
            location = arguments!!.getSerializable("spaceLocation") as SpaceLocation
        }
    }

    override fun getSearchKey() = getString(R.string.search_files)

    private fun getCurrentFolderName(): String {
        return getString(R.string.current_folder)
    }

}
