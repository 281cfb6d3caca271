/*
 * Passes Java strings through routines in a native library. encrypt turns text into bytes, runs
 * them through native e and Base64-encodes the output. decrypt undoes the Base64 step, runs the
 * bytes through native d and reads the result as GB2312 text. transform hands a string straight to
 * native s. The library is loaded when the class is first initialized.
 */
package com.cybezo.security;

import android.content.Context;
import android.support.annotation.Keep;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 编码加密
 */
public class Cat {

    static {
        // Runs once during class initialization; if the library is missing, loadLibrary throws
        // UnsatisfiedLinkError and initializing the class fails.
        System.loadLibrary("black-cat");
    }

    public static String encrypt(Context context, String target) {
        byte[] temp = e(context, target.getBytes());
        return Base64.encodeToString(temp, Base64.DEFAULT);
    }

    public static String decrypt(Context context, String target) {
        String result = null;
        byte[] temp = d(context, Base64.decode(target, Base64.DEFAULT));
        try {
            result = new String(temp, "GB2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String transform(Context context, String s) {
        return s(context, s);
    }

    @Keep
    private static String calDigest(String text, String algorithm) {
        if (text == null) return null;
        return calDigest(text.getBytes(), algorithm);
    }

    @Keep
    private static String calDigest(byte[] bytes, String algorithm) {
        // Null or empty input and an unknown algorithm name both give null; otherwise each digest
        // byte becomes two lowercase hex digits.
        if (bytes == null || bytes.length <= 0) return null;
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.update(bytes);
            byte[] messageDigest = digest.digest();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < messageDigest.length; i++) {
                String shaHex = Integer.toHexString(messageDigest[i] & 0xFF);
                // Masking with 0xFF turns a negative byte such as -1 into 255 ("ff"); a small byte
                // such as 5 gives "5", which is padded here to "05".
                if (shaHex.length() == 1) sb.append('0');
                sb.append(shaHex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    // Implemented in the black-cat native library
    @Keep
    private static native byte[] e(Context context, byte[] s);

    @Keep
    private static native byte[] d(Context context, byte[] s);

    @Keep
    private static native String s(Context context, String s);

}
