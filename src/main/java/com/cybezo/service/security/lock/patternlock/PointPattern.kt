/*
 * Draws one pattern-lock point as a solid circle, and when the point is active it also draws a
 * faint halo that grows over 200 ms. onCreate sets up the radii, paints and animator, and each
 * animator update stores the new halo radius and asks the pattern interface to invalidate. onDraw
 * then repaints using that radius. The first active draw starts the animation, and the animating
 * and animationEnded flags stop it from restarting until onReset clears them.
 */
package com.cybezo.service.security.lock.patternlock

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

import com.cybezo.service.security.lock.LockUtils

class PointPattern : Pattern() {
    /**
     * The halo radius grows from normalRadius to the animator's end value, and onReset sets it
     * back to normalRadius.
     */
    private var currentRadius: Float = 0.toFloat()
    private var normalRadius: Float = 0.toFloat()

    private lateinit var pointPaint: Paint
    private lateinit var selectedPointPaint: Paint
    private lateinit var selectedAnimator: ValueAnimator
    private var animating: Boolean = false
    /**
     * This flag is set only on a normal end, not on cancel, so a cancelled halo starts again on
     * the next active draw.
     */
    private var animationEnded: Boolean = false

    private val inactiveColor = Color.parseColor("#b2b7ca")

    override fun onCreate(context: Context?, width: Int, height: Int, patternInterface: Pattern.PatternInterface?, index: Int) {
        super.onCreate(context, width, height, patternInterface, index)
        normalRadius = LockUtils.dpToPx(context, 10f).toFloat()
        currentRadius = normalRadius
        animationEnded = false
        // The halo grows from normalRadius to the pixel value LockUtils.dpToPx returns for 30.
        selectedAnimator = ValueAnimator.ofFloat(normalRadius, LockUtils.dpToPx(context, 30f).toFloat())
        selectedAnimator.duration = 200
        // grow the highlight circle and ask the owner to redraw
        selectedAnimator.addUpdateListener { animation ->
            currentRadius = animation.animatedValue as Float
            patternInterface?.invalidate()
        }
        selectedAnimator.addListener(object : Animator.AnimatorListener{
            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                animating = false
                animationEnded = true
            }

            override fun onAnimationCancel(animation: Animator) {
                animating = false
            }

            override fun onAnimationStart(animation: Animator) {
                animating = true
            }

        })

        pointPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        selectedPointPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    }

    override fun onReset(patternInterface: Pattern.PatternInterface?) {
        super.onReset(patternInterface)
        currentRadius = normalRadius
        animationEnded = false
    }

    override fun onDraw(canvas: Canvas, active: Boolean, colored: Boolean) {
        if (active) {
            pointPaint.color = if (colored) getHighlightColor() else getNormalColor()
            selectedPointPaint.color = pointPaint.color
            // The halo uses the point's color at alpha 51 of 255, so it draws as a faint disc
            // around the solid point.
            selectedPointPaint.alpha = 51

            // The halo is drawn first so the solid point paints on top of it.
            canvas.drawCircle(getCenterX(), getCenterY(), currentRadius, selectedPointPaint)
            canvas.drawCircle(getCenterX(), getCenterY(), normalRadius, pointPaint)
            // Starting the animation here means it begins on the first active frame, and the flags
            // keep later frames from starting it again.
            if (!animating && !animationEnded) {
                selectedAnimator.start()
            }
        } else {
            pointPaint.color = inactiveColor
            canvas.drawCircle(getCenterX(), getCenterY(), normalRadius, pointPaint)
        }
    }

    override fun getRadius(): Float {
        // The radius is five times the drawn point radius, so a normalRadius of 20 px reports 100
        // px.
        return normalRadius * 5
    }

    /**
     * The radius is fixed by onCreate, so any value passed here is ignored.
     */
    override fun setRadius(radius: Float) {
        // do nothing
    }

    override fun clearState() {}

    override fun getType(): Int {
        return 0
    }
}
