package com.cybezo.ext.annotations;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.cybezo.ext.AppDebug;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Fills the fields marked with ViewBind: each one gets the view found under the root by the
 * annotation's id. Fields declared in superclasses are filled too, up to the first class of the
 * Android or Java framework.
 */
public final class ViewBinder {

    private static final String TAG = "ViewBinder";

    private ViewBinder() {
    }

    /**
     * Binds against the activity's whole window, so it must run after setContentView.
     */
    public static void bind(Activity activity) {
        bind(activity, activity.getWindow().getDecorView());
    }

    /**
     * A field whose id is not under root is left as it was and a warning is logged. A view of a
     * type the field cannot hold throws IllegalStateException.
     */
    public static void bind(Object target, View root) {
        if (target == null || root == null) {
            throw new IllegalArgumentException("ViewBinder needs a target and a root view");
        }
        for (Class<?> type = target.getClass(); type != null && !isFrameworkClass(type); type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                ViewBind bind = field.getAnnotation(ViewBind.class);
                if (bind == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                View view = root.findViewById(bind.id());
                if (view == null) {
                    AppDebug.warn(TAG, "no view with id 0x" + Integer.toHexString(bind.id()) + " for "
                            + type.getName() + "." + field.getName());
                    continue;
                }
                if (!field.getType().isInstance(view)) {
                    throw new IllegalStateException("view " + view.getClass().getName() + " with id 0x"
                            + Integer.toHexString(bind.id()) + " cannot be set to "
                            + type.getName() + "." + field.getName() + " of type " + field.getType().getName());
                }
                try {
                    field.setAccessible(true);
                    field.set(target, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("cannot set " + type.getName() + "." + field.getName(), e);
                }
                if (bind.text() != 0 && view instanceof TextView) {
                    ((TextView) view).setText(bind.text());
                }
            }
        }
    }

    private static boolean isFrameworkClass(Class<?> type) {
        String name = type.getName();
        return name.startsWith("android.") || name.startsWith("java.") || name.startsWith("javax.")
                || name.startsWith("kotlin.");
    }
}
