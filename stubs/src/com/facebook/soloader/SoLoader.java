// A plain stand-in for SoLoader (com.facebook.soloader), which unpacks and loads an app's native libraries: on the
// JVM there are none to load (the native library that needed it, Conceal's cipher, has a Java stand-in).
package com.facebook.soloader;

import android.content.Context;

/** Loads nothing. */
public class SoLoader {
    public static void init(Context context, boolean nativeExopackage) {
    }
}
