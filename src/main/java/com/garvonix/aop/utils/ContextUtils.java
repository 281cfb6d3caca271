package com.garvonix.aop.utils;

import android.content.Context;
import android.view.View;

import com.garvonix.aop.utils.permission.FContextInter;

/**
 * Finds the Context of an advised object.
 */
public final class ContextUtils {

    private ContextUtils() {
    }

    /**
     * The Context of a Context (an Activity is one), a Fragment (its activity), a View or an
     * FContextInter; null for anything else, or for a Fragment not attached.
     */
    public static Context getContext(Object target) {
        if (target instanceof Context) {
            return (Context) target;
        } else if (target instanceof android.support.v4.app.Fragment) {
            return ((android.support.v4.app.Fragment) target).getActivity();
        } else if (target instanceof android.app.Fragment) {
            return ((android.app.Fragment) target).getActivity();
        } else if (target instanceof View) {
            return ((View) target).getContext();
        } else if (target instanceof FContextInter) {
            return ((FContextInter) target).getAopContext();
        }
        return null;
    }
}
