// A small working replacement for Conceal's native decryption (com.facebook.conceal), the counterpart of
// EncryptHybrid: the IV from the header, AES in counter mode, and the tag checked at the end.
package com.facebook.cipher.jni;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;

public class DecryptHybrid {
    private final byte[] key;
    private final Mac mac;
    private Cipher cipher;

    public DecryptHybrid(byte[] key, byte[] entity) {
        this.key = key.clone();
        mac = EncryptHybrid.tagger(key, entity);
    }

    public void start(byte[] header) {
        cipher = EncryptHybrid.counterMode(Cipher.DECRYPT_MODE, key, Arrays.copyOfRange(header, 2, header.length));
    }

    public void read(byte[] in, int inOffset, byte[] out, int outOffset, int length) {
        mac.update(in, inOffset, length);
        try {
            cipher.update(in, inOffset, length, out, outOffset);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean end(byte[] tag) {
        return MessageDigest.isEqual(Arrays.copyOf(mac.doFinal(), EncryptHybrid.TAG_LENGTH), tag);
    }
}
