/*
 * Stores an encrypted password for each file version key and recovers its plaintext with AES in
 * CBC mode with PKCS5 padding. decryptPassword first converts the stored text from its URL-safe
 * Base64 alphabet back to the standard one. It then calls decrypt with a key chosen by getKey, and
 * decrypt takes its IV from getIv, which follows the same branches as getKey. Failures are printed
 * and reported as a null result rather than thrown.
 */
package com.cybezo.model.item;

import android.util.Base64;

import com.zenverel.annotation.Entity;
import com.zenverel.annotation.Ignore;
import com.zenverel.annotation.PrimaryKey;
import com.cybezo.ext.AppDebug;
import com.cybezo.ext.env.EnvManager;
import com.cybezo.model.AppDataCache;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@Entity(tableName = "ENCRYPTREPRETATION")
public class EncryptRepretation {

    @PrimaryKey
    public String fileVersionKey;

    public String password;

    public String decryptPassword() {
        String result = "";
        try {
            // Maps '-' to '+', '_' to '/' and '~' to '=' so that Base64.decode sees the standard
            // alphabet and padding; a null password throws here and ends as a null result.
            result = decrypt(password.replace('-', '+').replace('_', '/').replace('~', '='), getKey());
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    @Ignore
    private static String KEY = "YOUR_KEY_HERE";
    @Ignore
    private static String IV = "YOUR_IV_HERE";
    @Ignore
    private static String PRODUCTION_KEY = "YOUR_PRODUCTION_KEY_HERE";
    @Ignore
    private static String PRODUCTION_IV = "YOUR_PRODUCTION_IV_HERE";


    /**
     * The seed's UTF-8 bytes are used directly as the AES key, so its length must be a valid AES
     * key size; any error, including bad padding from a wrong key, returns null.
     */
    public static String decrypt(String input, String seed) {
        String result = "";
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            byte[] ivBytes = getIv().getBytes();
            IvParameterSpec iv = new IvParameterSpec(Arrays.copyOf(ivBytes, ivBytes.length));
            SecretKeySpec skeySpec = new SecretKeySpec(seed.getBytes("UTF-8"), "AES");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            byte[] decrypted = cipher.doFinal(Base64.decode(input, Base64.NO_WRAP));
            result = new String(decrypted);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    private static String getKey() {
        if (AppDataCache.getUserInfo().isProfession()) {
            return KEY;
        } else if (!AppDebug.isRelease() || EnvManager.INSTANCE.isProductionEnv()) {
            return PRODUCTION_KEY;
        } else {
            return KEY;
        }
    }


    private static String getIv() {
        if (AppDataCache.getUserInfo().isProfession()) {
            return IV;
        } else if (!AppDebug.isRelease() || EnvManager.INSTANCE.isProductionEnv()) {
            return PRODUCTION_IV;
        } else {
            return IV;
        }
    }

    public EncryptRepretation(String fileVersionKey, String password) {
        this.fileVersionKey = fileVersionKey;
        this.password = password;
    }

    public EncryptRepretation() {
    }
}
