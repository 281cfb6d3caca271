// A small working replacement for Conceal's native encryption (com.facebook.conceal): AES in counter mode, so each
// write gives exactly as many bytes as it takes, and an HMAC-SHA256 tag over the entity and the cipher text, cut to
// 16 bytes. The header is the library's: version, config id, IV.
package com.facebook.cipher.jni;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptHybrid {
    static final byte VERSION = 1;
    static final int TAG_LENGTH = 16;

    private final byte[] iv;
    private final byte configId;
    private final Cipher cipher;
    private final Mac mac;

    public EncryptHybrid(byte[] key, byte[] iv, byte[] entity) {
        this.iv = iv.clone();
        this.configId = entity[0];
        cipher = counterMode(Cipher.ENCRYPT_MODE, key, iv);
        mac = tagger(key, entity);
    }

    static Cipher counterMode(int mode, byte[] key, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(iv, 16)));
            return cipher;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static Mac tagger(byte[] key, byte[] entity) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            mac.update(entity);
            return mac;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public byte[] start() {
        byte[] header = new byte[2 + iv.length];
        header[0] = VERSION;
        header[1] = configId;
        System.arraycopy(iv, 0, header, 2, iv.length);
        return header;
    }

    public void write(byte[] in, int inOffset, byte[] out, int outOffset, int length) {
        try {
            cipher.update(in, inOffset, length, out, outOffset);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        mac.update(out, outOffset, length);
    }

    public byte[] end() {
        return Arrays.copyOf(mac.doFinal(), TAG_LENGTH);
    }
}
