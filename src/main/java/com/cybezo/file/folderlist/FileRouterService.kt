/*
 * Opens the file-area pages for other modules behind IFileRouterService, which is registered with
 * ARouter. Each goto method wraps a fragment class in a FragmentIntent with mode(1) and hands it
 * to the caller's FragmentStackContext. Most of them drop the animation when animControl is false.
 * gotoDirector is the dispatcher: it reads a SpaceLocation and picks one of the other methods by
 * space kind. Some methods write into the bundle the caller passes, so that bundle comes back
 * changed.
 */
package com.cybezo.file.folderlist

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.cybezo.base.fragmentstack.FragmentIntent
import com.cybezo.base.fragmentstack.FragmentStackContext
import com.cybezo.file.folderlist.browser.NoPermissionFolderFragment
import com.cybezo.file.folderlist.folderpage.CollabExternalFolderFragment
import com.cybezo.file.folderlist.folderpage.CollabFolderFragment
import com.cybezo.file.folderlist.folderpage.PersonalFolderFragment
import com.cybezo.file.folderlist.folderpage.QiyuFolderFragment
import com.cybezo.file.folderlist.folderpage.folderdetail.FolderDetailFragment
import com.cybezo.file.folderlist.home.FolderMainPage
import com.cybezo.file.folderlist.offline.OfflineFileListFragmentV2
import com.cybezo.file.folderlist.trash.TrashFragment
import com.cybezo.file.space.DepartmentSpaceFragment
import com.cybezo.model.AppDataCache
import com.cybezo.model.DataTypes
import com.cybezo.model.SpaceType
import com.cybezo.model.coredata.DepartmentService
import com.cybezo.model.department.Department
import com.cybezo.model.item.FolderItem
import com.cybezo.model.space.SpaceLocation
import com.cybezo.service.file.IFileRouterService

/**
 * gotoDirector uses this same path string to fetch the service from ARouter.
 */
@Route(path = "/file/service/FileRouterService")
class FileRouterService : IFileRouterService {
    override fun init(context: Context?) {

    }

    /**
     * The caller's bundle is written into. Keys it already holds travel along to the fragment, and
     * it comes back holding ItemInfo.
     */
    override fun gotoFolderDetail(fragment: FragmentStackContext, folderItem: FolderItem, defaultFragment: String?, bundle: Bundle, animControl: Boolean) {
        bundle.putSerializable("ItemInfo", folderItem)
        // A null or empty defaultFragment leaves folder_detail_default_type absent from the
        // bundle.
        if (!TextUtils.isEmpty(defaultFragment)) {
            bundle.putString("folder_detail_default_type", defaultFragment)
        }
        val intent = FragmentIntent(FolderDetailFragment::class.java).bundle(bundle).mode(1)
        if (!animControl) {
            intent.noAnimation()
        }
        fragment.openFragment(intent)
    }

    override fun gotoFileHome(stackContext: FragmentStackContext, animControl: Boolean) {
        val intent = FragmentIntent(FolderMainPage::class.java).mode(1)
        if (!animControl) {
            intent.noAnimation()
        }
        stackContext.openFragment(intent)
    }

    override fun gotoDepartment(stackContext: FragmentStackContext, department: Department, animControl: Boolean) {
        // Reassigned so the copy stored in DepartmentService replaces the argument. If the lookup
        // by id finds nothing, the argument is kept as passed.
        var department = department
        val bundle = Bundle()
        department = DepartmentService.getInstance(stackContext.context).queryById(department.getId()) ?: department
        bundle.putSerializable("department", department)
        val intent = FragmentIntent(DepartmentSpaceFragment::class.java).bundle(bundle).mode(1)
        if (!animControl) {
            intent.noAnimation()
        }
        stackContext.openFragment(intent)
    }

    override fun gotoDirector(fragment: FragmentStackContext, spaceLocation: SpaceLocation, bundle: Bundle) {
        // Branches are tested in order and the first match wins. A location that matches none
        // opens nothing.
        if (spaceLocation.isInFolder()) {
            val folder = spaceLocation.folderItem
            // the folder type and the animation flag use the interface defaults
            gotoFolderDetail(fragment, folder, bundle = bundle)
        } else if (spaceLocation.isPersionalSpace()) {
            // A user must be cached here, because a null user throws at the !! below.
            val user = AppDataCache.getUserInfo()
            // Only an explicit true sends the user to gotoOffline, which opens QiyuFolderFragment.
            // A false value or a null enterprise opens the personal folder with the caller's
            // bundle. Both calls go through the service looked up at this class's route, without
            // animation.
            if (user!!.enterprise?.is_qiyu_share_client == true) {
                (ARouter.getInstance().build("/file/service/FileRouterService").navigation() as IFileRouterService).gotoOffline(fragment, false)
            } else
                (ARouter.getInstance().build("/file/service/FileRouterService").navigation() as IFileRouterService).gotoFileHomeWithBundle(fragment, false, bundle)
        } else if (spaceLocation.isDepartmentSpace()) {
            // A department space must carry its department, since null throws. This branch passes
            // true for animation, while the personal, collab, external, offline and trash branches
            // pass false.
            gotoDepartment(fragment, spaceLocation.department!!, true)
        } else if (spaceLocation.isCollabSpace()) {
            gotoStarred(fragment, false)
        } else if (spaceLocation.isExternalSpace()) {
            // When the space type has both an enterprise and a user, only the enterprise is
            // copied. When it has neither, the coactor carries neither.
            val coactor = DataTypes.ExternalCoactor()
            val spaceType = spaceLocation.spaceType
            if (spaceType.enterprise != null) {
                coactor.enterprise = spaceType.enterprise
            } else if (spaceType.user != null) {
                coactor.user = spaceType.user
            }
            gotoExternalCollabFolder(fragment, coactor, bundle, false)
        } else if (spaceLocation.spaceType.isType(SpaceType.Type.offline_space)) {
            gotoTrash(fragment, false)
        } else if (spaceLocation.spaceType.isType(SpaceType.Type.trash_space)) {
            gotoRecents(fragment, false)
        }
    }

    override fun gotoNoPermissionFolder(fragment: FragmentStackContext, folderItem: FolderItem, reviewId: Long) {
        val bundle = Bundle()
        bundle.putSerializable("ItemInfo", folderItem)
        // A zero or negative id leaves review_id out. A positive id is stored boxed through
        // putSerializable, so readers get it back with getSerializable as a Long.
        if (reviewId > 0) {
            bundle.putSerializable("review_id", reviewId)
        }
        fragment.openFragment(FragmentIntent(NoPermissionFolderFragment::class.java).bundle(bundle).mode(1))
    }

    override fun gotoTrash(fragment: FragmentStackContext, animControl: Boolean) {
        val intent = FragmentIntent(OfflineFileListFragmentV2::class.java).mode(1)
        if (!animControl) {
            intent.noAnimation()
        }
        fragment.openFragment(intent)
    }

    override fun gotoRecents(fragment: FragmentStackContext, animControl: Boolean) {
        val intent = FragmentIntent(TrashFragment::class.java).mode(1)
        if (!animControl) {
            intent.noAnimation()
        }
        fragment.openFragment(intent)
    }

    override fun gotoFileHomeWithBundle(fragment: FragmentStackContext, animControl: Boolean, bundle: Bundle?) {
        val intent = FragmentIntent(PersonalFolderFragment::class.java).mode(1)
        if (!animControl) {
            intent.noAnimation()
        }
        // A null bundle leaves the intent with no arguments rather than attaching an empty one.
        bundle?.let {
            intent.bundle(bundle)
        }
        fragment.openFragment(intent)
    }

    override fun gotoStarred(fragment: FragmentStackContext, animControl: Boolean) {
        val intent = FragmentIntent(CollabFolderFragment::class.java).mode(1)
        if (!animControl) {
            intent.noAnimation()
        }
        fragment.openFragment(intent)
    }

    override fun gotoOffline(fragment: FragmentStackContext, animControl: Boolean) {
        val intent = FragmentIntent(QiyuFolderFragment::class.java).mode(1)
        if (!animControl) {
            intent.noAnimation()
        }
        fragment.openFragment(intent)
    }

    override fun gotoExternalCollabFolder(fragment: FragmentStackContext, coactor: DataTypes.ExternalCoactor,
                                          bundle: Bundle, animControl: Boolean) {
        // Like gotoFolderDetail, this writes into the caller's bundle, which comes back holding
        // external_coactor.
        bundle.putSerializable("external_coactor", coactor)
        val intent = FragmentIntent(CollabExternalFolderFragment::class.java).bundle(bundle).mode(1)
        if (!animControl) {
            intent.noAnimation()
        }
        fragment.openFragment(intent)
    }
}
