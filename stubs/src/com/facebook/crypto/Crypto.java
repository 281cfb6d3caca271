// A working stand-in for Conceal's Crypto (com.facebook.conceal), whose cipher is native code that doesn't load on
// the JVM: the same calls, done with AES-GCM from javax.crypto. Its output is not Conceal's own format.
package com.facebook.crypto;

import com.facebook.crypto.exception.CryptoInitializationException;
import com.facebook.crypto.exception.KeyChainException;
import com.facebook.crypto.keychain.KeyChain;
import com.facebook.crypto.util.NativeCryptoLibrary;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts with the key chain's cipher key. A stream is the IV followed by the ciphertext and its tag; the entity's
 * bytes are the authenticated data, so data written under one entity can't be read under another.
 */
public class Crypto {
    private final KeyChain keyChain;
    private final CryptoConfig config;

    public Crypto(KeyChain keyChain, NativeCryptoLibrary nativeCryptoLibrary) {
        this(keyChain, nativeCryptoLibrary, CryptoConfig.KEY_128);
    }

    public Crypto(KeyChain keyChain, NativeCryptoLibrary nativeCryptoLibrary, CryptoConfig config) {
        this.keyChain = keyChain;
        this.config = config;
    }

    /** javax.crypto is always there. */
    public boolean isAvailable() {
        return true;
    }

    private Cipher cipher(int mode, byte[] iv, Entity entity) throws KeyChainException, IOException {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(mode, new SecretKeySpec(keyChain.getCipherKey(), "AES"), new GCMParameterSpec(config.tagLength * 8, iv));
            cipher.updateAAD(entity.getBytes());
            return cipher;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public OutputStream getCipherOutputStream(OutputStream out, Entity entity) throws IOException, CryptoInitializationException, KeyChainException {
        byte[] iv = new byte[config.ivLength];
        new SecureRandom().nextBytes(iv);
        out.write(iv);
        return new CipherOutputStream(out, cipher(Cipher.ENCRYPT_MODE, iv, entity));
    }

    public InputStream getCipherInputStream(InputStream in, Entity entity) throws IOException, CryptoInitializationException, KeyChainException {
        byte[] iv = new byte[config.ivLength];
        int read = 0;
        for (int n; read < iv.length && (n = in.read(iv, read, iv.length - read)) > 0; ) {
            read += n;
        }
        if (read < iv.length) {
            throw new IOException("not an encrypted stream");
        }
        return new CipherInputStream(in, cipher(Cipher.DECRYPT_MODE, iv, entity));
    }

    public byte[] encrypt(byte[] plainText, Entity entity) throws KeyChainException, CryptoInitializationException, IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (OutputStream out = getCipherOutputStream(bytes, entity)) {
            out.write(plainText);
        }
        return bytes.toByteArray();
    }

    public byte[] decrypt(byte[] cipherText, Entity entity) throws KeyChainException, CryptoInitializationException, IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = getCipherInputStream(new ByteArrayInputStream(cipherText), entity)) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
        }
        return bytes.toByteArray();
    }
}
