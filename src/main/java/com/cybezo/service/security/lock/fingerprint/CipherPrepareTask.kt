/*
 * Prepares an AES/CBC/PKCS7 cipher in encrypt mode for fingerprint authentication and hands it to
 * a listener. doInBackground runs prepareCipher off the main thread, and prepareCipher creates the
 * key under the shared alias when it is absent. onPostExecute then passes the ResultBundle to
 * notifyResult on the main thread, and notifyResult picks onSuccess or onError. Every exception
 * during preparation, including one from cipher.init, becomes a failure result instead of escaping
 * the task.
 */
package com.cybezo.service.security.lock.fingerprint

import android.annotation.TargetApi
import android.os.AsyncTask
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties

import java.security.KeyStore

import javax.crypto.Cipher
import javax.crypto.KeyGenerator

/**
 * Targets API 23 because KeyGenParameterSpec and KeyProperties exist only from that level.
 */
@TargetApi(23)
class CipherPrepareTask(private val keyStore: KeyStore, private val listener: CipherPrepareListener) : AsyncTask<Void, Void, CipherPrepareTask.ResultBundle>() {
    interface CipherPrepareListener {

        fun onSuccess(cipher: Cipher)

        fun onError(e: Exception)
    }

    override fun doInBackground(vararg params: Void): ResultBundle {
        return prepareCipher(*params)
    }

    override fun onPostExecute(result: ResultBundle) {
        notifyResult(result)
    }

    protected fun prepareCipher(vararg voids: Void): ResultBundle {
        try {
            // The Android key store must be loaded with load(null) before containsAlias or getKey
            // work.
            keyStore.load(null)
            // The key is generated only on first use or after CybezoFingerManager deleted it;
            // later runs reuse the stored entry.
            if (!keyStore.containsAlias(CybezoFingerManager.FINGERPRINT_KEY)) {
                generateKey()
            }
            val key = keyStore.getKey(CybezoFingerManager.FINGERPRINT_KEY, null)
            val cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7)
            // Because the key requires user authentication, init can throw
            // KeyPermanentlyInvalidatedException once enrolled fingerprints change, and the catch
            // below turns it into a failure.
            cipher.init(Cipher.ENCRYPT_MODE, key)
            return ResultBundle.success(cipher)
        } catch (e: Exception) {

            return ResultBundle.failure(e)
        }

    }


    protected fun notifyResult(resultBundle: ResultBundle) {
        if (resultBundle.exception != null) {
            listener.onError(resultBundle.exception)
        } else {
            // ResultBundle is built only through success or failure, so a null exception means the
            // cipher is set.
            listener.onSuccess(resultBundle.cipher!!)
        }
    }

    private fun generateKey() {
        val keyGenerator: KeyGenerator
        keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")

        keyStore.load(null)

        // Requiring user authentication ties use of the key to a successful fingerprint scan.
        keyGenerator.init(
                KeyGenParameterSpec.Builder(CybezoFingerManager.FINGERPRINT_KEY,
                        KeyProperties.PURPOSE_ENCRYPT or
                                KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setUserAuthenticationRequired(true)
                        .setEncryptionPaddings(
                                KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .build())
        keyGenerator.generateKey()
    }

    /**
     * The private constructor leaves creation to success and failure, so exactly one of cipher and
     * exception is non-null.
     */
    class ResultBundle private constructor(val cipher: Cipher? = null, val exception: Exception? = null) {

        companion object {

            fun success(cipher: Cipher): ResultBundle {
                return ResultBundle(cipher, null)
            }

            fun failure(exception: Exception): ResultBundle {
                return ResultBundle(null, exception)
            }
        }
    }

    companion object {
        private val TAG = CipherPrepareTask::class.java.simpleName
    }
}
