/*
 * Turns a string into a lowercase hex digest with MD5, SHA-256 or SHA-512 through one shared
 * digest helper.
 */
package com.cybezo.service.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 数据摘要工具类
 */
public class SecurityUtils {

    /**
     * MD5摘要。
     *
     * @param s 待生成摘要的字符串。
     * @return 经过md5算法生成的摘要
     */
    public static String md5(String s) {
        return digest(s, "MD5");
    }

    /**
     * SHA256摘要。
     *
     * @param s 待生成摘要的字符串。
     * @return 经过SHA256算法生成的摘要
     */
    public static String sha256(String s) {
        return digest(s, "SHA-256");
    }

    /**
     * SHA512摘要。
     *
     * @param s 待生成摘要的字符串。
     * @return 经过SHA512算法生成的摘要
     */
    public static String sha512(String s) {
        return digest(s, "SHA-512");
    }

    /**
     * 摘要
     *
     * @param s         字符串
     * @param algorithm 算法
     * @return 摘要
     */
    private static String digest(String s, String algorithm) {
        // Null or empty input returns null rather than the digest of an empty string.
        if (s != null && s.length() > 0) {
            try {
                MessageDigest digest = MessageDigest.getInstance(algorithm);
                // getBytes uses the platform default charset, so non-ASCII input digests according
                // to that charset.
                digest.update(s.getBytes());
                byte buffer[] = digest.digest();
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < buffer.length; i++) {
                    // The mask reads the byte as unsigned, and single digits get a leading zero.
                    // Example: byte 0x0A becomes "a", then "0a"; a 32-byte SHA-256 result gives 64
                    // characters.
                    String tmp = Integer.toHexString(buffer[i] & 0xff);
                    if (tmp.length() == 1) {
                        builder.append('0');
                    }
                    builder.append(tmp);
                }
                return builder.toString();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }
}
