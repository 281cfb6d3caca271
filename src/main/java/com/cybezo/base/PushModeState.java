/*
 * String names for the two push modes; Constants picks one, and the source-only mode annotation
 * carries no members.
 */
package com.cybezo.base;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PushModeState {
    public static final String modeQPush = "QPUSH";
    public static final String modeGPush = "GPUSH";

    @Retention(RetentionPolicy.SOURCE)
    public @interface mode {
    }
}
