package com.garvonix.aop.utils.permission;

import android.content.Context;

/**
 * Implemented by objects that are no Context, Activity, Fragment or View themselves but whose
 * methods carry Permission: it gives the aspect the Context to ask with.
 */
public interface FContextInter {
    Context getAopContext();
}
