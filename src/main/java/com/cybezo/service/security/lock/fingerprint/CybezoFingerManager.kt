/*
 * Runs a fingerprint scan backed by a key store cipher and reports progress to an optional
 * CybezoFingerCallback. startAuthentication checks availability, sets the authenticating flag and
 * launches a CipherPrepareTask. Its listener then either starts FingerprintManager.authenticate
 * with the cipher or handles the failure. The flag, the failed attempt counter and the
 * cancellation signal are shared by these callbacks and stopAuthentication. If the key is
 * permanently invalidated, it is deleted and the scan restarts, so a new key gets generated.
 */
package com.cybezo.service.security.lock.fingerprint

import android.content.Context
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.CancellationSignal
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.support.annotation.RequiresApi

import com.cybezo.ext.AppDebug

import java.security.KeyStore
import java.security.KeyStoreException

import javax.crypto.Cipher

class CybezoFingerManager

(context: Context, private val callback: CybezoFingerCallback? = null) {
    // This is null below API 23, and it is used only behind an SDK check or after
    // isFingerprintAvailable passed.
    private val fingerprintManager: FingerprintManager? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) context.getSystemService(Context.FINGERPRINT_SERVICE) as FingerprintManager? else null
    private var cancellationSignal: CancellationSignal? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) CancellationSignal() else null
    private var authenticating: Boolean = false
    // Counts rejected fingers since the last success or lockout, and it grows only while a
    // callback is set.
    private var failedAttempts: Int = 0
    private val cipherListener = object : CipherPrepareTask.CipherPrepareListener {

        @RequiresApi(api = Build.VERSION_CODES.M)
        override fun onSuccess(cipher: Cipher) {
            // A stop during cipher preparation clears the flag, so no scan is started then.
            if (!authenticating) {
                return
            }
            callback?.onStart()
            val cryptoObject = FingerprintManager.CryptoObject(cipher)
            // stopAuthentication cancels this signal, and a cancelled signal stays cancelled, so a
            // fresh one is needed before the next authenticate call.
            if (cancellationSignal!!.isCanceled) {
                cancellationSignal = CancellationSignal()
            }
            fingerprintManager!!.authenticate(cryptoObject, cancellationSignal, 0, object : FingerprintManager.AuthenticationCallback() {
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    authenticating = false
                    AppDebug.debug(CybezoFingerManager.TAG, "onAuthenticationError : $errString   errorCode : $errorCode")

                    when (errorCode) {
                        // A cancel follows stopAuthentication, so nothing is reported.
                        FingerprintManager.FINGERPRINT_ERROR_CANCELED -> {
                        }
                        // Lockout resets the counter, so counting restarts at 1 afterwards, and
                        // callers get errorLockout instead of errorNone.
                        FingerprintManager.FINGERPRINT_ERROR_LOCKOUT -> {
                            failedAttempts = 0
                            callback?.onError(CybezoFingerManager.errorLockout, errString)
                        }
                        else ->
                            callback?.onError(CybezoFingerManager.errorNone, errString)
                    }
                }

                override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence) {
                    AppDebug.debug(CybezoFingerManager.TAG, "onAuthenticationHelp : $helpString   helpCode : $helpCode")
                    callback?.onHelp(helpString)
                }

                override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult) {
                    failedAttempts = 0
                    authenticating = false
                    AppDebug.debug(CybezoFingerManager.TAG, "onAuthenticationSucceeded")

                    callback?.onSuccess()
                }


                // A rejected finger does not end the scan, so authenticating stays true; after
                // three rejections the callback has seen 1, 2 and 3.
                override fun onAuthenticationFailed() {
                    AppDebug.debug(CybezoFingerManager.TAG, "onAuthenticationFailed")
                    callback?.apply {
                        failedAttempts++
                        onFailedAttempt(failedAttempts)
                    }
                }
            }, null)

        }

        @RequiresApi(api = Build.VERSION_CODES.M)
        override fun onError(e: Exception) {
            // The flag is cleared first so that the restart below passes the guard in
            // startAuthentication.
            authenticating = false
            // Deleting the invalid key makes the next CipherPrepareTask generate a new one, and
            // stop then start begins a fresh attempt.
            if (e is KeyPermanentlyInvalidatedException) {
                deleteKey()
                stopAuthentication()
                startAuthentication()
            } else {
                callback?.onError(CybezoFingerManager.errorNone, "")
            }
        }
    }
    private var keyStore: KeyStore? = null

    init {
        try {
            // If the key store cannot be obtained, keyStore stays null and isFingerprintAvailable
            // returns false, so the keyStore!! in startAuthentication never runs.
            keyStore = KeyStore.getInstance("AndroidKeyStore")
        } catch (e: KeyStoreException) {
            e.printStackTrace()
        }

    }

    fun isFingerprintAvailable(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (fingerprintManager != null && fingerprintManager.isHardwareDetected && fingerprintManager.hasEnrolledFingerprints()) {
                return keyStore != null
            }
        }
        return false
    }

    fun startAuthentication() {
        // An unavailable sensor and a scan already in progress are both reported as errorNone with
        // an empty message.
        if (!isFingerprintAvailable() || authenticating) {
            callback?.onError(errorNone, "")
            return
        }
        authenticating = true
        // Preparation runs off the main thread and ends in cipherListener.
        CipherPrepareTask(keyStore!!, cipherListener).execute()
    }

    fun stopAuthentication() {
        authenticating = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!cancellationSignal!!.isCanceled) {
                cancellationSignal!!.cancel()
            }
        }
    }

    /**
     * 删除错误的key
     */
    private fun deleteKey() {
        try {
            // The entry is removed only if present, and a KeyStoreException is just printed, so
            // the restart in onError still runs.
            if (keyStore!!.containsAlias(CybezoFingerManager.FINGERPRINT_KEY)) {
                keyStore!!.deleteEntry(CybezoFingerManager.FINGERPRINT_KEY)
            }
        } catch (e: KeyStoreException) {
            e.printStackTrace()
        }

    }

    // The callback is optional, so every call to it goes through a null check.
    interface CybezoFingerCallback {
        /**
         * 指纹开始识别回调
         */
        fun onStart()

        /**
         * 指纹识别成功回调
         */
        fun onSuccess()

        /**
         * 指纹识别错误回调
         *
         * @param errorCode
         * @param errString
         */
        fun onError(errorCode: Int, errString: CharSequence)

        /**
         * 指纹识别帮助回调
         *
         * @param helpString
         */
        fun onHelp(helpString: CharSequence)

        /**
         * 指纹识别错误尝试回调
         *
         * @param failedAttempts 累计失败次数
         */
        fun onFailedAttempt(failedAttempts: Int)
    }

    companion object {

        private val TAG = CybezoFingerManager::class.java.simpleName

        const val ANDROID_KEY_STORE = "AndroidKeyStore"

        /**
         * Alias that CipherPrepareTask and deleteKey share for creating, reading and removing the
         * key.
         */
        const val FINGERPRINT_KEY = "cybezo_fingerprint_key"

        val errorNone = -1
        val errorLockout = 7
    }
}
