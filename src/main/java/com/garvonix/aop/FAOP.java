/*
 * Holds library-wide static settings: a public debug flag and one Interceptor that each
 * setInterceptor call replaces.
 */
package com.garvonix.aop;

import android.app.Application;

import com.garvonix.aop.callback.Interceptor;

public class FAOP {

    public static boolean isDebug;
    /**
     * Null until setInterceptor is first called.
     */
    private static Interceptor sInterceptor;

    public static void setDebug(boolean isDebug) {
        FAOP.isDebug = isDebug;
    }

    public static void init(Application application) {
    }

    public static void setInterceptor(Interceptor interceptor) {
        sInterceptor = interceptor;
    }

    public static Interceptor getInterceptor() {
        return sInterceptor;
    }
}
