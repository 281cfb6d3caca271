/*
 * Supplies the process's Application without a passed-in Context. It reads the Application once by
 * reflection on android.app.ActivityThread and caches it in a static field.
 */
package com.cybezo.model;

import android.app.Application;
import android.support.annotation.RequiresApi;

import java.lang.reflect.InvocationTargetException;

public class QUtil {

    private static Application sApplication;

    /**
     * Return the context of Application object.
     *
     * @return the context of Application object
     */
    @RequiresApi(api = 19)
    public static Application getApp() {
        // Cached after the first success, so later calls skip the reflection.
        if (sApplication != null) {
            return sApplication;
        }
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Object thread = activityThread.getMethod("currentActivityThread").invoke(null);

            Object app = activityThread.getMethod("getApplication").invoke(thread);
            if (app == null) {
                // This NullPointerException is not one of the caught types, so it reaches the
                // caller. Reflective failures instead print a stack trace and return null, leaving
                // the cache empty so that a later call tries again.
                throw new NullPointerException("u should init first");
            }
            sApplication = (Application) app;
            return sApplication;
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
