/*
 * Shows a fingerprint prompt dialog with an icon, a tip text and a cancel button, and plays one of
 * two animated icons for success or error. The dialog cannot be cancelled by back press or an
 * outside tap, so the cancel button is its only manual exit. Both drawables' callbacks share the
 * animating flag, which blocks the cancel button while an animation runs, and the end of the
 * success animation dismisses the dialog. The drawables are built in onResume, so showSuccess and
 * showError need onResume to have run first. Text changes apply only once the lifecycle is at
 * least STARTED.
 */
package com.cybezo.service.security.lock.fingerprint

import android.arch.lifecycle.Lifecycle
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.graphics.drawable.Animatable2Compat
import android.support.graphics.drawable.AnimatedVectorDrawableCompat
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import com.cybezo.service.R

class FingerCheckDialog : DialogFragment() {
    private lateinit var ivTips: ImageView
    private lateinit var tvTips: TextView
    private lateinit var tvCancel: TextView
    private lateinit var drawableFingerCheck: AnimatedVectorDrawableCompat
    private lateinit var drawableFingerError: AnimatedVectorDrawableCompat
    /**
     * Set true when either animation starts and false when it ends; while true, the cancel button
     * does nothing.
     */
    private var animating = false

    /**
     * Runs after the cancel button has dismissed the dialog; when null, cancel only dismisses.
     */
    private var cancelListener: View.OnClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.Theme_Dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(false)
        isCancelable = false
        val view = inflater.inflate(R.layout.layout_finger_check_dialog, container, false)
        ivTips = view.findViewById(R.id.iv_tips) as ImageView
        tvTips = view.findViewById(R.id.tv_tips) as TextView
        tvCancel = view.findViewById(R.id.tv_cancel) as TextView
        // Clicks during an animation are ignored, so the success animation can finish and close
        // the dialog itself.
        tvCancel.setOnClickListener { clicked ->
            if (!animating) {
                dismiss()
                cancelListener?.onClick(clicked)
            }
        }
        resetTips()
        return view
    }

    override fun onResume() {
        super.onResume()
        // Mutate gives this dialog its own drawable state, so running the animation does not
        // change other drawables loaded from the same resource; both drawables are rebuilt on each
        // resume.
        drawableFingerCheck = AnimatedVectorDrawableCompat.create(context!!, R.drawable.fingerprint_check_animated_vector)!!.mutate() as AnimatedVectorDrawableCompat
        drawableFingerCheck.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
            override fun onAnimationStart(drawable: Drawable?) {
                animating = true
            }

            override fun onAnimationEnd(drawable: Drawable?) {
                // On the success path the dialog closes as soon as the check animation finishes.
                dismiss()
                animating = false
            }
        })
        drawableFingerError = AnimatedVectorDrawableCompat.create(context!!, R.drawable.fingerprint_error_animated_vector)!!.mutate() as AnimatedVectorDrawableCompat
        drawableFingerError.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
            override fun onAnimationStart(drawable: Drawable?) {
                animating = true
            }

            override fun onAnimationEnd(drawable: Drawable?) {
                animating = false
            }
        })
        // The check icon is shown at rest; it only animates when showSuccess starts it.
        ivTips.setImageDrawable(drawableFingerCheck)
    }

    fun resetTips() {
        // Below STARTED, for example when called from onCreateView, the text is left unchanged.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            tvTips.text = ""
        }
    }

    fun showError(tips: String) {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            tvTips.text = tips
        }
        // The icon swap and animation run whatever the lifecycle state, but they rely on onResume
        // having created drawableFingerError.
        ivTips.setImageDrawable(drawableFingerError)
        drawableFingerError.start()
    }

    fun showSuccess() {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            tvTips.text = ""
        }
        ivTips.setImageDrawable(drawableFingerCheck)
        drawableFingerCheck.start()
    }

    override public fun onDestroyView() {
        super.onDestroyView()
    }

    public fun getCancelListener(): View.OnClickListener? {
        return cancelListener
    }

    public fun setCancelListener(cancelListener: View.OnClickListener?) {
        this.cancelListener = cancelListener
    }
}
