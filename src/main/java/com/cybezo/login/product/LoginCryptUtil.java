/*
 * Turns a login map into Base64 text: the map is serialized to JSON with Gson and encrypted as a
 * single RSA block under the embedded public key.
 */
package com.cybezo.login.product;

import android.util.Base64;

import com.google.gson.Gson;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;

import javax.crypto.Cipher;

public class LoginCryptUtil {

    /**
     * Base64 text of an X.509-encoded RSA public key, which encrypt decodes and parses on every
     * call.
     */
    private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsVBZcNbxRlSD1wkeZ4GR\n" +
            "QKvsuDxT4iSlVTHrBgH4vAcA6dDybsa2SwyONUaOBabzAN7fI+88PnMNZ0Q6q8YZ\n" +
            "mCdEho+QexKvnQdWFBzG7RUfyMYjCYc83YIAxHMK0XNC3gyNyc5cFMjgKyC5Rtex\n" +
            "6MLfy/T0ZqbDSwPcI8/i5YPaK4ctEgxgFp/Th0Dd+si58uVNNpjVBWm8zUIY7j5b\n" +
            "Af1OAHzTD+jvAzZxKGiUZv5mR7JNJVGN+XG4wIaKhhrgpqCajy1TrtF22sf0HMtg\n" +
            "ez5+p7YdOowpAsZt/la9ziIGqCvUYtkNfFw8VL9LUjden9MxR4I5RISgX4zawvZp\n" +
            "7wIDAQAB";
    /**
     * PKCS#1 v1.5 padding limits the plaintext to the modulus size in bytes minus 11, so longer
     * JSON makes doFinal throw.
     */
    private static String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    // 将登录信息转为 JSON 后用 RSA 公钥加密，再以 Base64 输出
    public static String encrypt(Map map) throws Exception {
        String content = new Gson().toJson(map);
        try {
            byte[] srcBytes = content.getBytes();
            byte[] keyBytes = Base64.decode(PUBLIC_KEY, Base64.DEFAULT);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyFactory.generatePublic(keySpec);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] resultBytes = cipher.doFinal(srcBytes);
            // Base64.DEFAULT wraps the output into lines of 76 characters and adds a trailing
            // newline.
            String result = Base64.encodeToString(resultBytes, Base64.DEFAULT);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when a step in the try block throws; the caller then gets an empty string
        // instead of an exception.
        return "";
    }
}
