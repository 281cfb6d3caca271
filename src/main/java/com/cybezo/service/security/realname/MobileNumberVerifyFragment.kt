/*
 * Collects a mobile number and a verification code, has the server check them, and passes the
 * trimmed number to the enclosing RealNameVerifyFragment once the check succeeds. The layout
 * starts on the number-entry panel. A successful code request switches it to the code-entry panel
 * and starts a 60-second countdown that blocks further requests. The two network helpers turn
 * NetEngine callbacks into suspend calls that return true or throw, so each launched coroutine
 * either continues or reaches a CoroutineExceptionHandler that calls handleException. All
 * coroutines run in a MainScope that is cancelled in onDestroy.
 */
package com.cybezo.service.security.realname

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.cybezo.api.AuthApi
import com.cybezo.base.dialog.LoadingBuilder
import com.cybezo.base.framework.BaseFragment
import com.cybezo.model.DataTypes
import com.cybezo.net.scene.NetCallBack
import com.cybezo.net.scene.NetEngine
import com.cybezo.service.R
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 身份验证 - 手机号的录入
 */
class MobileNumberVerifyFragment : BaseFragment(), CoroutineScope {
    private lateinit var layoutInputMobileNumber: View
    private lateinit var layoutAuthMobileNumber: View
    /**
     * MainScope runs on the main dispatcher, so coroutine bodies can touch views directly. The
     * fragment delegates its CoroutineScope to this scope, so the plain launch calls in the
     * listeners run here.
     */
    private val scope: CoroutineScope = MainScope()
    override val coroutineContext: CoroutineContext get() = scope.coroutineContext

    /**
     * True while the countdown runs. The shared code-request action checks it and ignores taps on
     * either button until it is cleared. It is only read and written on the main thread.
     */
    private var sending: Boolean = false

    override fun getPageTitle(): String {
        return MobileNumberVerifyFragment::class.java.simpleName
    }

    override fun createContentView(inflater: LayoutInflater, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_realname_verify_mobile, null).apply {
            layoutInputMobileNumber = findViewById(R.id.layoutInputMobileNumber)
            layoutAuthMobileNumber = findViewById(R.id.layoutAuthMobileNumber)
            val btnGetAuthCode = findViewById<Button>(R.id.btnGetAuthCode)
            val sendCapture = findViewById<TextView>(R.id.sendCapture)
            val etPhoneNumber = findViewById<EditText>(R.id.etPhoneNumber)
            val etCaptcha = findViewById<EditText>(R.id.etCaptcha)
            val btnNext = findViewById<Button>(R.id.btnNext)
            val tvInputCaptureTitle = findViewById<TextView>(R.id.tvInputCaptureTitle)
            // verifyCapture either returns true or throws, so it never produces false. A rejected
            // code or a network error goes to the handler instead, and the parent is not notified.
            btnNext.setOnClickListener { _ ->
                val handler = CoroutineExceptionHandler { _, exception ->
                    handleException(exception)
                }
                // invokeOnCompletion runs on success, failure or cancellation, so the loading
                // dialog opened inside is dismissed in every case.
                launch(handler) {
                    val phone = etPhoneNumber.text.trim().toString()
                    val captcha: String = etCaptcha.text.trim().toString()
                    showLoading()
                    verifyCapture(phone, captcha).let {
                        if (it) { //验证码检验通过，才能通知父容器。
                            notifyParentWithPhone()
                        }
                    }
                }.invokeOnCompletion { hideLoading() }
            }
            // Enables the code-request button only when the trimmed text is exactly 11 characters.
            // For example, "13800000000" enables it and a 10-digit entry disables it. The watcher
            // also writes the number into the code-entry panel's title.
            etPhoneNumber.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    s?.let {
                        btnGetAuthCode.isEnabled = s.trim().length == 11
                        tvInputCaptureTitle.text = getString(
                            R.string.input_mobile_received_capture,
                            s.toString()
                        )
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

            })
            etCaptcha.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    s?.let {
                        // Whitespace-only input keeps Next disabled.
                        btnNext.isEnabled = s.trim().isNotEmpty()
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

            })
            // Initial state: number entry is shown and code entry is hidden. The panels swap only
            // after doSendCapture returns.
            layoutInputMobileNumber.visibility = View.VISIBLE
            layoutAuthMobileNumber.visibility = View.GONE
            // Shared by the first request button and the resend text. A tap while sending is true
            // does nothing.
            val getAuthCodeAction = { _: View ->
                if (!sending) {
                    val handler = CoroutineExceptionHandler { _, exception ->
                        handleException(exception)
                    }
                    launch(handler) {
                        showLoading()
                        val phone = etPhoneNumber.text.trim().toString()
                        // Throws if the server reports failure or the request errors. In that case
                        // the panel switch and countdown below are skipped, and the user stays on
                        // the current panel.
                        doSendCapture(phone)
                        hideLoading()
                        layoutInputMobileNumber.visibility = View.GONE
                        layoutAuthMobileNumber.visibility = View.VISIBLE
                        // no new request until the countdown has run out
                        sending = true
                        // Counts down once per second: at i = 0 the text shows 60 and at i = 59 it
                        // shows 1. After that last one-second delay it shows the resend text and
                        // clears sending, about 60 seconds after the start. Cancelling the scope
                        // stops the loop during a delay.
                        for (i in 0 until 60) {
                            sendCapture.text = getString(R.string.capture_count_down_desc, 60 - i)
                            delay(1000L)
                            if (i >= 59) {
                                sendCapture.text = getString(R.string.send_again)
                                sending = false
                            }
                        }
                    }.invokeOnCompletion { hideLoading() }
                }
            }
            btnGetAuthCode.setOnClickListener(getAuthCodeAction)
            sendCapture.setOnClickListener(getAuthCodeAction)
        }
    }

    /**
     * Not cancelable, so the user cannot dismiss it and act during a request. It is shown on
     * supportFragmentManager, the same manager hideLoading dismisses it from.
     */
    private fun showLoading() {
        LoadingBuilder
            .builder()
            .message(getString(R.string.please_wait_with_ending))
            .cancelable(false)
            .build()
            .show(supportFragmentManager)
    }

    private fun hideLoading() {
        LoadingBuilder.dismiss(supportFragmentManager)
    }

    /**
     * Turns NetEngine's callback into a suspend call. The returned Boolean is always true, because
     * a non-success response or a network error resumes the continuation with an exception
     * instead. Because of withContext(Dispatchers.IO), the request is enqueued from an IO thread.
     */
    internal suspend fun doSendCapture(phone: String) = withContext(Dispatchers.IO) {
        return@withContext suspendCoroutine<Boolean> {
            val netResponse = AuthApi.sendCaptcha(phone)
            NetEngine.request(netResponse)
                .enqueue(object : NetCallBack<DataTypes.SimpleResponse> {
                    override fun onSuccess(response: DataTypes.SimpleResponse) {
                        if (response.success) {
                            it.resume(true)
                        } else {
                            it.resumeWithException(RuntimeException("doSendCapture failed"))
                        }
                    }

                    override fun onError(e: Exception) {
                        it.resumeWithException(e)
                    }

                })
        }

    }

    /**
     * Works the same way as doSendCapture, but for the code check. It returns true when
     * response.success is set; otherwise the RuntimeException or the network error propagates to
     * the caller's handler.
     */
    internal suspend fun verifyCapture(
        phone: String,
        captcha: String
    ) = withContext(Dispatchers.IO) {
        return@withContext suspendCoroutine<Boolean> {
            val netResponse = AuthApi.checkCaptcha(phone, captcha)
            NetEngine.request(netResponse)
                .enqueue(object : NetCallBack<DataTypes.SimpleResponse> {
                    override fun onSuccess(response: DataTypes.SimpleResponse) {
                        if (response.success) {
                            it.resume(true)
                        } else {
                            it.resumeWithException(RuntimeException("verifyCapture failed"))
                        }
                    }

                    override fun onError(e: Exception) {
                        it.resumeWithException(e)
                    }

                })
        }
    }

    /**
     * Reads the number back from the view rather than from a captured value, and passes an empty
     * string if the view is gone. It does nothing unless the parent fragment is a
     * RealNameVerifyFragment.
     */
    private fun notifyParentWithPhone() {
        val parentFragment = this.parentFragment
        if (parentFragment is RealNameVerifyFragment) {
            parentFragment.onMobileNumberVerified(
                view?.findViewById<EditText>(R.id.etPhoneNumber)?.text?.trim()?.toString() ?: ""
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the MainScope, so pending network waits and the countdown stop once the fragment
        // is destroyed.
        cancel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
