// A small working replacement for Conceal's AndroidCryptoLibrary (com.facebook.conceal), whose native libraries
// (fb, concealjni) don't load on the JVM: the cipher is done in plain Java (com.facebook.cipher.jni.*), so there is
// nothing to load.
package com.facebook.android.crypto.keychain;

import com.facebook.crypto.util.NativeCryptoLibrary;

public class AndroidCryptoLibrary implements NativeCryptoLibrary {
    @Override
    public synchronized void ensureCryptoLoaded() {
    }
}
