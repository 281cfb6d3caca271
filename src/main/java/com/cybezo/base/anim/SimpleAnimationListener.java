package com.cybezo.base.anim;

import com.nineoldandroids.animation.Animator;

/**
 * An {@link Animator.AnimatorListener} whose callbacks do nothing, so a listener overrides only
 * the ones it needs.
 */
public class SimpleAnimationListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
