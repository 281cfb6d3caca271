/*
 * ViewModel that reaches strings and resources through the Application context, which outlives
 * activities and so can be held by a ViewModel; onActivityResult is an empty hook for subclasses.
 */
package com.cybezo.base.framework.mvvm

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.support.annotation.StringRes

/**
 * 基于 Application 上下文的 ViewModel，提供访问资源的便捷方法
 */
 open class BaseViewModel(application: Application): AndroidViewModel(application)  {
    val context: Context
        get() = getApplication()
    val resources2: Resources
        get() = context.resources

    fun getText2(@StringRes resId: Int): CharSequence {
        return context.getText(resId)
    }

    fun getString2(@StringRes resId: Int): String{
        return context.getString(resId)
    }

    fun getFormattedString(@StringRes resId: Int, vararg formatArgs: Any): String{
        return context.getString(resId, *formatArgs)
    }

    /**
     * Empty by default; subclasses override it to handle results that are passed to them.
     */
    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?){

    }
}
