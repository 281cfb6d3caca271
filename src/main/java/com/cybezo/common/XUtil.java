package com.cybezo.common;

import android.content.Context;
import android.content.res.Resources;

import com.cybezo.model.QUtil;

/**
 * Application context and resources for code that has no context of its own.
 */
public class XUtil {

    private XUtil() {
    }

    /**
     * The running Application, found through QUtil; it is null only before the application exists.
     */
    public static Context getContext() {
        return QUtil.getApp();
    }

    public static Resources getResources() {
        return getContext().getResources();
    }
}
