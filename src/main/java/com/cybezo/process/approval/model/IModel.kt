package com.cybezo.process.approval.model

import android.os.Bundle

/**
 * Description:组合的模型如果需要保存和恢复数据，需要都实现这个接口
 */
interface IModel {

    /**
     * get data from bundle
     */


    fun onRestoreState(bundle: Bundle?)
    /**
     * save data to bundle
     */
    fun onSaveState(bundle: Bundle?)
}
