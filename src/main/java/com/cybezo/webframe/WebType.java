/*
 * Defines the only page type, TYPE_DEFAULT, and a source-only annotation limiting int type
 * parameters to it.
 */
package com.cybezo.webframe;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class WebType {


    @IntDef({TYPE_DEFAULT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface type {
    }


    public static final int TYPE_DEFAULT = 0;



}
