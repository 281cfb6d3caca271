// A plain stand-in for SoLoader (com.facebook.soloader), the loader of an Android app's native libraries: on the JVM
// there is no app library folder to look in and nothing native loads. Conceal's cipher, the one user here, is done in
// plain Java (stubs/src/com/facebook/cipher/jni); a native library asked for is reported missing.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
    private static boolean initialized;

    private SoLoader() {
    }

    public static void init(Context context, boolean nativeExopackage) {
        initialized = true;
    }

    public static void init(Context context, int flags) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean loadLibrary(String shortName) {
        throw new UnsatisfiedLinkError("native library " + shortName + " doesn't load on the JVM");
    }
}
