/*
 * Wraps Facebook Conceal to encrypt and decrypt byte arrays and files with a 128-bit key kept in
 * shared preferences, building a fresh Crypto on each call from the context stored by init. init
 * must run first so SoLoader can load the native crypto library; otherwise isAvailable is false
 * and the byte and stream methods log and return null. The keys string becomes the Conceal entity,
 * so data decrypts only with the same string it was encrypted with. Every public method is
 * synchronized on the class, and the two background variants work on a new thread and report
 * through OnDecryptingStateUpdateListener.
 */
package com.cybezo.model.conceal;

import android.content.Context;
import android.util.Log;

import com.cybezo.ext.AppDebug;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.model.filecache.CybezoFileCache;
import com.facebook.android.crypto.keychain.AndroidCryptoLibrary;
import com.facebook.android.crypto.keychain.SharedPrefsBackedKeyChain;
import com.facebook.crypto.Crypto;
import com.facebook.crypto.CryptoConfig;
import com.facebook.crypto.Entity;
import com.facebook.soloader.SoLoader;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ConcealUtils {
    public static final String TAG = "ConcealUtils";
    /**
     * Chunk size for the copy loops in decrypting, decryptingFileToByte and encryptingFileToCache.
     */
    private static final int BUFFER_SIZE = 1024;

    /**
     * Set by init and read by newCrypto for the shared-preferences key chain; null until init
     * runs.
     */
    private static Context applicationContext;

    public static void init(Context c) {
        // Keeps the application context rather than c, so a short-lived context passed in is not
        // held.
        applicationContext = c.getApplicationContext();
        SoLoader.init(applicationContext, false);
    }

    /**
     * Returns the ciphertext for content, or null when the native library is unavailable or
     * encryption throws.
     */
    public static synchronized byte[] encryptByte(byte[] content, String keys) {
        final Crypto crypto = newCrypto();
        if (!crypto.isAvailable()) {
            Log.e(TAG, "Cipher unavailable. Please call ConcealUtils.init() first");
            return null;
        }
        try {
            byte[] cipherText = crypto.encrypt(content, newEntity(keys));

            return cipherText;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike encryptFileToStream, this buffers file writes and lets exceptions reach the caller;
     * the caller owns the returned stream and must close it to finish the file.
     */
    public static synchronized OutputStream getEncryptStream(String filePath, String keys) throws Exception {
        final Crypto crypto = newCrypto();
        if (!crypto.isAvailable()) {
            Log.e(TAG, "Cipher unavailable. Please call ConcealUtils.init() first");
            return null;
        }
        try {
            OutputStream fileStream = new BufferedOutputStream(
                    new FileOutputStream(filePath));
            OutputStream cipherStream = crypto.getCipherOutputStream(
                    fileStream,
                    newEntity(keys));
            return cipherStream;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Decrypts a whole file into memory and returns null on any failure; both streams are closed
     * in finally whether reading succeeds or not.
     */
    public static synchronized byte[] decrypting(String filePath, String keys) {
        final Crypto crypto = newCrypto();
        try {
            if (!crypto.isAvailable()) {
                Log.e(TAG, "Cipher unavailable. Please call ConcealUtils.init() first");
                return null;
            }
            final InputStream fileStream = new FileInputStream(filePath);
            InputStream cipherStream = null;
            try {
                cipherStream = crypto.getCipherInputStream(
                        fileStream,
                        newEntity(keys));
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[BUFFER_SIZE];
                int result;
                // read returns -1 at the end of the plaintext, and each chunk holds up to
                // BUFFER_SIZE bytes.
                while ((result = cipherStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, result);
                }
                return outputStream.toByteArray();
            } finally {
                SystemHelper.closeQuietly(cipherStream);
                SystemHelper.closeQuietly(fileStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 解密文件缓存到内存
     */
    public static synchronized InputStream decryptingFileToStream(String filePath, String keys) {
        // The caller owns and must close the returned stream; null means the library is
        // unavailable or the file could not be opened.
        final Crypto crypto = newCrypto();
        try {
            if (!crypto.isAvailable()) {
                Log.e(TAG, "Cipher unavailable. Please call ConcealUtils.init() first");
                return null;
            }
            final InputStream fileStream = new FileInputStream(filePath);
            final InputStream cipherStream = crypto.getCipherInputStream(
                    fileStream,
                    newEntity(keys));
            return cipherStream;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 加密文件缓存到内存
     */

    public static synchronized OutputStream encryptFileToStream(String filePath, String keys) {
        // Works like getEncryptStream but unbuffered, and failures are logged and turned into a
        // null return.
        final Crypto crypto = newCrypto();
        try {
            if (!crypto.isAvailable()) {
                Log.e(TAG, "Cipher unavailable. Please call ConcealUtils.init() first");
                return null;
            }
            final OutputStream fileStream = new FileOutputStream(filePath);
            final OutputStream cipherStream = crypto.getCipherOutputStream(
                    fileStream,
                    newEntity(keys));
            return cipherStream;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Progress callbacks for the background encrypt and decrypt methods; all three run on the
     * worker thread, not the caller's.
     */
    public interface OnDecryptingStateUpdateListener {
        public void onSucceed(String decrypted_path);

        public void onFailed(Exception ex);

        /**
         * max is the source file size in bytes and current the running count of bytes processed so
         * far.
         */
        public void onUpdate(long max, long current);
    }

    /**
     * 在EGEIO_TEMP文件夹decrypt当前解密文件
     *
     * @param filePath            解密文件路径
     * @param keys                解密用锁钥
     * @param decryptStateUpdater 解密状态更新器
     */
    public static synchronized void decryptingFileToTmpCache(String filePath, final String keys, final OnDecryptingStateUpdateListener decryptStateUpdater) {
        //缓存解密文件到本地
        final String tmpPath = CybezoFileCache.getCybezoTemp() + "/._" + SystemHelper.getFileName(filePath);
        AppDebug.debug(TAG, "============================>>>>>>>>>>>> decryptingFileToTmpCache " + tmpPath);
        // The method returns once the thread starts, so its class lock covers only building
        // tmpPath and starting the thread.
        new Thread() {
            @Override
            public void run() {
                InputStream encrypted_stream = null;
                FileOutputStream tempStream = null;
                try {
                    // An existing regular file at the temp path counts as a finished copy and goes
                    // to onSucceed without decrypting again.
                    if (SystemHelper.isRegularFile(tmpPath)) {
                        if (decryptStateUpdater != null)
                            decryptStateUpdater.onSucceed(tmpPath);
                        return;
                    }
                    // This synchronized helper makes the thread wait for any other ConcealUtils
                    // call in progress; a null result makes read throw, which lands in the catch
                    // and reports onFailed.
                    encrypted_stream = decryptingFileToStream(filePath, keys);
                    tempStream = new FileOutputStream(tmpPath);
                    // max is the encrypted file's size while total_decrypted_bytes counts
                    // plaintext bytes, so the two need not end equal.
                    long max = SystemHelper.getFileSize(filePath);
                    int decrypted_bytes;
                    int total_decrypted_bytes = 0;
                    byte[] temp = new byte[1024];
                    while ((decrypted_bytes = encrypted_stream.read(temp)) != -1) {
                        tempStream.write(temp, 0, decrypted_bytes);
                        total_decrypted_bytes += decrypted_bytes;
                        if (decryptStateUpdater != null)
                            decryptStateUpdater.onUpdate(max, total_decrypted_bytes);
                    }
                    // Streams are closed before onSucceed so the listener sees a complete file at
                    // tmpPath.
                    tempStream.flush();
                    encrypted_stream.close();
                    tempStream.close();
                    if (decryptStateUpdater != null)
                        decryptStateUpdater.onSucceed(tmpPath);
                } catch (Exception ex) {
                    SystemHelper.closeQuietly(encrypted_stream);
                    SystemHelper.closeQuietly(tempStream);
                    // A partial file is removed only if it was created, so a later call does not
                    // take it for a finished copy at the check above.
                    if (tempStream != null)
                        new File(tmpPath).delete();
                    if (decryptStateUpdater != null)
                        decryptStateUpdater.onFailed(ex);
                }
            }
        }.start();
    }

    /**
     * Encrypts filePath in place on a new thread: ciphertext goes to filePath + "_temp", for
     * example /d/a.txt to /d/a.txt_temp, then the original is deleted and the temp file is moved
     * onto its path.
     */
    public static synchronized void encryptingFileToCache(final String filePath, final String keys, final OnDecryptingStateUpdateListener updateListener) {
        new Thread() {
            @Override
            public void run() {
                FileInputStream inputStream = null;
                OutputStream outputStream = null;
                try {
                    final File orgFile = new File(filePath);
                    inputStream = new FileInputStream(orgFile);
                    String tmpPath = filePath + "_temp";
                    final File tmpFile = new File(tmpPath);
                    // Clears a leftover temp file from an earlier run before writing.
                    if (tmpFile.exists())
                        tmpFile.delete();
                    tmpFile.createNewFile();
                    outputStream = encryptFileToStream(tmpPath, keys);
                    // max is the plaintext size, and total_bytes counts plaintext bytes fed to the
                    // cipher.
                    final long max = SystemHelper.getFileSize(filePath);
                    int bytesRead, total_bytes = 0;
                    byte[] buffer = new byte[BUFFER_SIZE];
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                        total_bytes += bytesRead;
                        if (updateListener != null)
                            updateListener.onUpdate(max, total_bytes);
                    }
                    outputStream.flush();
                    inputStream.close();
                    // Both streams are closed before the swap so the moved file is fully written.
                    outputStream.close();
                    // After the move, onSucceed reports the original path, which now holds
                    // ciphertext.
                    SystemHelper.deleteFile(filePath);
                    SystemHelper.moveFile(tmpPath, filePath);
                    if (updateListener != null)
                        updateListener.onSucceed(filePath);
                } catch (Exception e) {
                    // On failure the original file is left as it was, since it is deleted only
                    // after a full write.
                    SystemHelper.closeQuietly(inputStream);
                    SystemHelper.closeQuietly(outputStream);
                    if (updateListener != null)
                        updateListener.onFailed(e);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 是否有被解密的文件
     */

    public static synchronized boolean hasdecyptedFile(String cryptedFilePath) {
        // The same path as decryptingFileToTmpCache writes the decrypted copy to.
        return SystemHelper.fileExists(CybezoFileCache.getCybezoTemp() + "/._" + SystemHelper.getFileName(cryptedFilePath));
    }

    /**
     * This is like decrypting, but it also logs the error message. It returns null on failure.
     */
    public static synchronized byte[] decryptingFileToByte(String filePath, String keys) {
        final Crypto crypto = newCrypto();
        try {
            if (!crypto.isAvailable()) {
                Log.e(TAG, "Cipher unavailable.");
                return null;
            }
            final InputStream fileStream = new FileInputStream(filePath);
            final InputStream cipherStream = crypto.getCipherInputStream(
                    fileStream,
                    newEntity(keys));
            // Returns the whole plaintext as one array, so memory use grows with file size.
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int result;
            while ((result = cipherStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, result);
            }
            outputStream.flush();
            cipherStream.close();
            return outputStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "EXCEPTION decryptingFileToByte: " + e.getMessage());
            return null;
        }
    }

    /**
     * keys serves as the entity name in UTF-16, not as key material; the 128-bit key comes from
     * the key chain.
     */
    private static Entity newEntity(String keys) {
        return Entity.utf16(keys);
    }

    /**
     * A new key chain on each call still reads the same key from shared preferences, so results
     * match across calls; init must already have set applicationContext.
     */
    private static Crypto newCrypto() {
        final SharedPrefsBackedKeyChain keyChain = new SharedPrefsBackedKeyChain(applicationContext, CryptoConfig.KEY_128); //conceal 里的
        final CryptoConfig cyrptoConfig = CryptoConfig.KEY_128;//conceal 里的
        return new Crypto(keyChain, new AndroidCryptoLibrary(), cyrptoConfig);
    }
}
