/*
 * ViewModel that reads its Context from a BasePageInterface, so its resource helpers return null
 * instead of throwing when no context is available; onActivityResult is an empty hook for
 * subclasses.
 */
package com.cybezo.base.framework.mvvm

import android.arch.lifecycle.ViewModel
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.support.annotation.StringRes
import com.cybezo.base.framework.BasePageInterface

/**
 * 通过 BasePageInterface 获取上下文的 ViewModel，上下文不可用时资源方法返回 null
 */
open class PageViewModel(val pageInterface: BasePageInterface): ViewModel() {
    /**
     * Read from pageInterface on every access, so the helpers use the current context, not one
     * captured at construction.
     */
    val context: Context?
        get() = pageInterface.context
    val resources: Resources?
        get() = context?.resources

    fun getText(@StringRes resId: Int): CharSequence? {
        return context?.getText(resId)
    }

    fun getString(@StringRes resId: Int): String? {
        return context?.getString(resId)
    }

    fun getFormattedString(@StringRes resId: Int, vararg formatArgs: Any): String? {
        return context?.getString(resId, *formatArgs)
    }

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?){

    }
}
