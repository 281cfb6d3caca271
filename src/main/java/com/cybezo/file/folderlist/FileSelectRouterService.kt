/*
 * Sends the user into the file-selection screens. Each goto method puts its arguments into a
 * Bundle under string keys, builds a FragmentIntent for the target fragment class or route path,
 * and opens it on the given FragmentStackContext with mode 1. gotoSpaceSelect is the dispatcher:
 * it reads the flags of a SpaceLocation and hands off to the matching goto method. The service is
 * registered with ARouter so other modules can reach it through IFileSelectRouterService. It keeps
 * no state of its own, and init does nothing.
 */
package com.cybezo.file.folderlist

import android.content.Context
import android.os.Bundle

import com.alibaba.android.arouter.facade.annotation.Route
import com.cybezo.base.fragmentstack.FragmentIntent
import com.cybezo.base.fragmentstack.FragmentStackContext
import com.cybezo.base.widget.addmember.ContactSelectParams
import com.cybezo.file.folderselect.page.FolderSelectCollabFragment
import com.cybezo.file.folderselect.page.FolderSelectDepartmentSpaceListFragment
import com.cybezo.file.folderselect.page.FolderSelectExternalCollabFragment
import com.cybezo.file.folderselect.page.FolderSelectFragment
import com.cybezo.file.folderselect.page.FolderSelectPersonalFragment
import com.cybezo.file.folderselect.page.FolderSelectQiyuFragment
import com.cybezo.model.AppDataCache
import com.cybezo.model.DataTypes
import com.cybezo.model.coredata.DepartmentService
import com.cybezo.model.department.Department
import com.cybezo.model.item.FolderItem
import com.cybezo.model.space.SpaceLocation
import com.cybezo.model.user.UserInfo
import com.cybezo.service.file.IFileSelectRouterService

/**
 * Callers look this service up by this exact path string, so renaming it breaks every lookup that
 * uses the old path.
 */
@Route(path = "/file/service/FileSelectRouterService")
class FileSelectRouterService : IFileSelectRouterService {
    override fun init(context: Context?) {
    }


    /**
     * The folder travels to FolderSelectFragment under the key "ItemInfo", so the receiving side
     * must read that same key.
     */
    override fun gotoFolderSelect(fragment: FragmentStackContext, folderItem: FolderItem, animated: Boolean) {
        val bundle = Bundle()
        bundle.putSerializable("ItemInfo", folderItem)
        val intent = FragmentIntent(FolderSelectFragment::class.java).bundle(bundle).mode(1)
        // The transition animation is on by default and is turned off only when the caller passes
        // false.
        if (!animated) {
            intent.noAnimation()
        }
        fragment.openFragment(intent)
    }

    override fun gotoDepartmentFolderSelect(fragment: FragmentStackContext, department: Department, animated: Boolean) {
        val bundle = Bundle()
        // The stored record found by id is preferred; when the lookup returns null, the passed
        // department is used, so the "department" key is always filled.
        val fullItem = DepartmentService.getInstance(fragment.context).queryById(department.id)
        bundle.putSerializable("department", fullItem ?: department)
        val intent = FragmentIntent(FolderSelectDepartmentSpaceListFragment::class.java)
                .bundle(bundle).mode(1)
        if (!animated) {
            intent.noAnimation()
        }
        fragment.openFragment(intent)
    }

    /**
     * The flags are tested in a fixed order, and the first true one wins. A location that is in a
     * folder goes to folder select whatever its other flags say. If no flag matches, nothing
     * opens. The caller's bundle is passed on only in the personal and external branches.
     */
    override fun gotoSpaceSelect(fragment: FragmentStackContext, spaceLocation: SpaceLocation, bundle: Bundle) {
        if (spaceLocation.isInFolder) {
            val item: FolderItem = spaceLocation.folderItem
            gotoFolderSelect(fragment, item, true)
        } else if (spaceLocation.isPersionalSpace) {
            val userInfo: UserInfo = AppDataCache.getUserInfo()
            // An enterprise user whose enterprise has is_qiyu_share_client set gets the Qiyu
            // picker, which receives no bundle. A null enterprise falls through to the personal
            // picker.
            if (userInfo.enterprise != null && userInfo.enterprise.is_qiyu_share_client) {
                gotoQiyuSelectFolder(fragment, true)
            } else {
                gotoPersonalSelectFolder(fragment, true, bundle)
            }
        } else if (spaceLocation.isDepartmentSpace) {
            // The !! throws NullPointerException if a department space has no department attached.
            val departmentItem = spaceLocation.department!!
            gotoDepartmentFolderSelect(fragment, departmentItem, true)
        } else if (spaceLocation.isCollabSpace) {
            // The collab and external branches open without animation, while the other branches
            // pass true.
            gotoCollabSelectFolder(fragment, false)
        } else if (spaceLocation.isExternalSpace) {
            val coactor = DataTypes.ExternalCoactor()
            val spaceType = spaceLocation.spaceType
            // The enterprise takes precedence over the user. If both are null, the coactor is
            // passed with neither field set.
            if (spaceType.enterprise != null) {
                coactor.enterprise = spaceType.enterprise
            } else if (spaceType.user != null) {
                coactor.user = spaceType.user
            }
            gotoExternalCollabSelectFolder(fragment, coactor,bundle, false)
        }
    }

    override fun gotoPersonalSelectFolder(fragment: FragmentStackContext, animated: Boolean, bundle: Bundle?) {
        val fragmentIntent = FragmentIntent(FolderSelectPersonalFragment::class.java)
                .mode(1)
        if (!animated) {
            fragmentIntent.noAnimation()
        }
        // A null bundle means the fragment is opened with no arguments attached.
        if (bundle != null) {
            fragmentIntent.bundle(bundle)
        }
        fragment.openFragment(fragmentIntent)
    }

    override fun gotoQiyuSelectFolder(fragment: FragmentStackContext, animated: Boolean) {
        val fragmentIntent = FragmentIntent(FolderSelectQiyuFragment::class.java)
                .mode(1)
        if (!animated) {
            fragmentIntent.noAnimation()
        }
        fragment.openFragment(fragmentIntent)
    }

    override fun gotoCollabSelectFolder(fragment: FragmentStackContext, animated: Boolean) {
        val fragmentIntent = FragmentIntent(FolderSelectCollabFragment::class.java)
                .mode(1)
        if (!animated) {
            fragmentIntent.noAnimation()
        }
        fragment.openFragment(fragmentIntent)
    }

    override fun gotoExternalCollabSelectFolder(fragment: FragmentStackContext, coactor: DataTypes.ExternalCoactor, bundle: Bundle,animated: Boolean) {
        // This writes into the caller's Bundle object, which then goes into the intent, so the
        // caller's bundle also gains the "external_coactor" key.
        bundle.putSerializable("external_coactor",coactor)
        val fragmentIntent = FragmentIntent(FolderSelectExternalCollabFragment::class.java)
                .bundle(bundle)
                .mode(1)
        if (!animated) {
            fragmentIntent.noAnimation()
        }
        fragment.openFragment(fragmentIntent)
    }

    /**
     * This target is opened by route path rather than by class. When department is null, the
     * fragment gets an empty bundle.
     */
    override fun gotoSelectDepartment(fragment: FragmentStackContext, department: Department?) {
        val bundle = Bundle()
        if (department != null) {
            bundle.putSerializable("department", department)
        }
        fragment.openFragment(FragmentIntent("/app/fragment/DepartmentMemberListFragment")
                .bundle(bundle)
                .mode(1))
    }

    override fun gotoDepartmentSelect(fragment: FragmentStackContext, department: Department, selectParams: ContactSelectParams, showActionBar: Boolean) {
        val bundle = Bundle()
        bundle.putSerializable("department", department)
        bundle.putSerializable("contact_select_params", selectParams)
        bundle.putSerializable("showActionBar", showActionBar)
        fragment.openFragment(FragmentIntent("/app/fragment/AllColleagueSelectListFragment")
                .bundle(bundle)
                .mode(1))
    }
}
