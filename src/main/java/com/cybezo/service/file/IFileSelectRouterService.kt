/*
 * Declares the routing provider for choosing a folder, department or space, looked up by its route
 * path; each method navigates within the given fragment stack context, starting from a folder, a
 * department, a space location, an external collaboration config or no location at all.
 */
package com.cybezo.service.file

import android.os.Bundle
import com.alibaba.android.arouter.facade.template.IProvider
import com.cybezo.base.fragmentstack.FragmentStackContext
import com.cybezo.base.widget.addmember.ContactSelectParams
import com.cybezo.model.DataTypes
import com.cybezo.model.department.Department
import com.cybezo.model.item.FolderItem
import com.cybezo.model.space.SpaceLocation

/**空间文件选择路由
 */
interface IFileSelectRouterService : IProvider {
    companion object {
        const val PATH = "/file/service/FileSelectRouterService"
    }

    fun gotoExternalCollabSelectFolder(fragmentStackContext: FragmentStackContext, externalCollabConfig: DataTypes.ExternalCoactor, bundle: Bundle = Bundle(), addPage: Boolean = true)
    fun gotoFolderSelect(fragmentStackContext: FragmentStackContext, folder: FolderItem, addPage: Boolean = true)
    fun gotoDepartmentFolderSelect(fragmentStackContext: FragmentStackContext, department: Department, addPage: Boolean)
    /**
     * Unlike gotoSelectDepartment, this takes a non-null department plus ContactSelectParams and
     * an explicit addPage.
     */
    fun gotoDepartmentSelect(fragmentStackContext: FragmentStackContext, department: Department, selectParams: ContactSelectParams, addPage: Boolean)
    fun gotoSelectDepartment(fragmentStackContext: FragmentStackContext, department: Department?)
    fun gotoQiyuSelectFolder(fragmentStackContext: FragmentStackContext, addPage: Boolean = true)
    /**
     * Here bundle defaults to null, whereas the bundle in gotoExternalCollabSelectFolder defaults
     * to a new empty Bundle on each call.
     */
    fun gotoPersonalSelectFolder(fragmentStackContext: FragmentStackContext, addPage: Boolean = true, bundle: Bundle? = null)
    fun gotoCollabSelectFolder(fragmentStackContext: FragmentStackContext, addPage: Boolean = true)
    fun gotoSpaceSelect(fragmentStackContext: FragmentStackContext, spaceLocation: SpaceLocation, bundle: Bundle)

}
