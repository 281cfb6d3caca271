/*
 * Holds an init hook that takes a Context and does nothing.
 */
package com.cybezo.base.baseutils;

import android.content.Context;

public class LabFunction {
    public void init(Context ctx){

    }
}
