/*
 * Static helpers that animate views and switch activities. They use view-animation translates and
 * rotations that move a view by its own height or width, and nineoldandroids ObjectAnimator pairs
 * that slide one view over another while fading it. A ValueAnimator rewrites a view's layout
 * height on every frame, and the transition methods pass R.anim pairs to
 * overridePendingTransition. Apart from the transition methods, each call builds and starts its
 * own animation, and no state is shared between calls. Distances come from getHeight(),
 * getMeasuredHeight() or getMeasuredWidth() at call time, so a view that has not been laid out
 * (size 0) does not move.
 */
package com.cybezo.base.anim;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.cybezo.base.R;
import com.cybezo.ext.AppDebug;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class CybezoAnimationUtils {

    public static final String TAG = "CybezoAnimationUtils";
    /**
     * RotateAnimation 旋转动画
     * @param normalPicResId 需要还原的图片
     * */
    public static void startRotateAnimation(ImageView imageView, float fromDegree, float toDegree, int normalPicResId){
        // The pivot is the image's own centre (0.5 of its width and height), so it spins in place,
        // and the turn lasts 300 ms.
        Animation rotateAnimation  = new RotateAnimation(fromDegree, toDegree,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(300);// 动画时长
        imageView.setAnimation(rotateAnimation);
        // When the turn ends, the listener sets normalPicResId as the image, so the picture after
        // the spin is that resource whatever was shown before.
        rotateAnimation.setAnimationListener(new RotateAnimationListener(imageView, normalPicResId));
        imageView.startAnimation(rotateAnimation);
        rotateAnimation.setFillBefore(true);
        rotateAnimation.setFillEnabled(true);
    }

    /**
     * Holds the target view and resource id; of its three callbacks only onAnimationEnd acts, and
     * it swaps in the resource.
     */
    static class RotateAnimationListener implements Animation.AnimationListener {

        private ImageView imageView;
        private int imageResId;

        public RotateAnimationListener(ImageView imageView, int imageResId){
            this.imageResId = imageResId;
            this.imageView = imageView;
        };

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            imageView.setImageResource(imageResId);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }


    /**
     * 平移动画
     * @ 从上方滑入出现
     */
    public static void slideInFromTop(final View view) {
        // The Y delta runs from minus the view's height to 0, so the view is drawn one full height
        // above its place and moves down onto it in 200 ms; a 120 px bar starts at -120.
        final TranslateAnimation animation = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, -view.getHeight(), Animation.ABSOLUTE, 0.0f);
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The view is made visible as the slide begins, so a view hidden before the call
                // appears while it moves in.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    /**
     * 平移动画
     * @ 向上方滑出消失
     */
    public static void slideOutToTop(View view) {
        // Moves from its place up by its full height; visibility is left as it is, so the caller
        // decides what happens after the slide.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, -view.getHeight());
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    /**
     * 平移动画
     * @ 从下方滑入出现
     */
    public static void slideInFromBottom(View view) {
        // Starts one full height below its place and rises onto it; unlike slideInFromTop it does
        // not touch visibility, so the view must already be visible to be seen.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, view.getHeight(), Animation.ABSOLUTE, 0.0f);
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    /**
     * Moves visibileView's y from hideView's top padding plus hideView's measured height up to
     * that top padding, with deceleration, while hideView's alpha drops from 1 to 0.95; both play
     * together (200 ms and 220 ms). With padding 0 and height 800, visibileView goes from y 800 to
     * 0.
     */
    public static void showPopupAnimation(Context context, View visibileView, View hideView){
        AnimatorSet animeSet = new AnimatorSet();
        ObjectAnimator anime1 = ObjectAnimator.ofFloat(visibileView, "y", hideView.getPaddingTop() + hideView.getMeasuredHeight(), hideView.getPaddingTop());
        anime1.setDuration(200);
        anime1.setInterpolator(new DecelerateInterpolator());
        anime1.addListener(new SimpleAnimationListener(){
            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                visibileView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                // At the end hideView is made invisible, leaving visibileView over the area it
                // covered.
                visibileView.setVisibility(View.VISIBLE);
                hideView.setVisibility(View.INVISIBLE);
            }
        });
        ObjectAnimator anime2 = ObjectAnimator.ofFloat(hideView, "alpha", 1f, 0.95f);
        anime2.setDuration(220);
        animeSet.playTogether(anime1, anime2);
        animeSet.start();
    }

    public static void hidePopupAnimation(Context context, View visibileView, View hideView){
        AnimatorSet animeSet = new AnimatorSet();
        // The reverse of showPopupAnimation: hideView's y goes down from its top padding by
        // visibileView's measured height while visibileView's alpha returns from 0.95 to 1.
        ObjectAnimator anime1 = ObjectAnimator.ofFloat(hideView, "y", hideView.getPaddingTop(), hideView.getPaddingTop() + visibileView.getMeasuredHeight());
        anime1.setDuration(200);
        anime1.addListener(new SimpleAnimationListener(){

            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                visibileView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                // hideView is hidden only after its slide ends, so it stays drawn while it moves
                // out.
                hideView.setVisibility(View.INVISIBLE);
                visibileView.setVisibility(View.VISIBLE);
            }
        });
        ObjectAnimator anime2 = ObjectAnimator.ofFloat(visibileView, "alpha",0.95f, 1f);
        anime2.setDuration(220);
        animeSet.playTogether(anime2, anime1);
        animeSet.start();
    }

    /**
     * 平移动画
     * @ 向下方滑出消失
     */
    public static void slideOutToBottom(View view) {
        // Moves from its place down by its full height in 200 ms; visibility is left unchanged.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, view.getHeight());
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    /**
     * 平移动画 向下方滑出消失并隐藏
     */
    public static void slideOutToBottomAndHide(final View view) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, view.getHeight());
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Set to GONE at the end so the view is not drawn back at its layout place once
                // the translate stops, and so it gives up its layout space.
                view.setVisibility(View.GONE);
            }
        });
        view.startAnimation(animation);
    }

    /**
     * Animates from the current getHeight() to toHeight over 300 ms. Each frame writes the value
     * into the layout params and calls requestLayout, so the parent lays out again and siblings
     * move with it. getLayoutParams() must be non-null. Going from 0 to 300 passes heights between
     * 0 and 300 on successive frames.
     */
    public static void animateHeight(final View view, int toHeight, Animator.AnimatorListener listener) {
        int fromHeight = view.getHeight();
        ValueAnimator animator = ValueAnimator.ofInt(fromHeight, toHeight);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (Integer)animation.getAnimatedValue();
                view.getLayoutParams().height = height;
                view.requestLayout();
            }
        });
        // The listener is optional; null adds none.
        if(listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    public static void animateHeight(final View view, int toHeight) {
        animateHeight(view, toHeight, null);
    }

    /**
     * Moves x from its current value left by the measured width over 160 ms, then sets x straight
     * back at the end, so the view jumps home instead of sliding back. With x 100 and width 40, it
     * slides to 60 and then snaps to 100. The caller's listener is added first, so its
     * onAnimationEnd runs before x is restored.
     */
    public static void shakeHorizontally(Context context, final View view, com.nineoldandroids.animation.Animator.AnimatorListener listener) {
        final float originX = view.getX();
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "x", originX, originX - view.getMeasuredWidth());
        animator.setDuration(160);
        animator.addListener(listener);
        animator.addListener(new SimpleAnimationListener(){
            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                view.setX(originX);
            }
        });

        animator.start();
    }

    /**
     * 左右摆动动画
     * count 摆动次数 必须大于1
     * duration 整个动画的播放时长
     */
    public static void playZigzagAnimation(final View view, float dis, int count, long duration, Animation.AnimationListener listener) {
        // Even counts round down: count 4 gives times 1 and 3 segments, count 5 gives times 2 and
        // 5 segments. Offsets are divided by times, so times is kept at least 1.
        int times = Math.max(1, (int) ((count - 1) / 2.0f));
        // One translate segment per half swing plus the closing return; times 2 gives 5 segments.
        int animTimes = (times * 2) + 1;
        // Divides duration by times + 2*animTimes. For count 5 (times 2, 5 segments) that is 12,
        // and the segment lengths traced below, 2, 4, 3, 2 and 1 units, also add up to 12, so 1200
        // ms gives 100 ms per unit.
        long perPercentTime = (long) (duration / ((times + (2.0f * (animTimes - 1 + 1)))));
        AnimationSet animationSet = new AnimationSet(true);
        for(int i = 0; i< animTimes; i++){
            // Even steps move toward negative x and odd steps toward positive x; the swing narrows
            // by one unit every two steps.
            boolean isClockwise = i%2 == 0;
            float startXPercentage = 0;
            float endXPercentage = 0;
            if(isClockwise){
                // The first step starts from rest at 0; later even steps start where the previous
                // odd step ended.
                if(i != 0) {
                    startXPercentage = times - (i-2)/2;
                }
                endXPercentage = times - (i)/2;
            }else{
                // Odd steps swing evenly across 0, from -n to +n units.
                endXPercentage = startXPercentage = times - (i-1)/2;
            }
            // For times 2 the offsets become 0→-2, -2→2, 2→-1, -1→1 and 1→0 units. Each unit is
            // dis/times, so the view goes out by dis, swings across, and narrows back to rest.
            startXPercentage = startXPercentage * (isClockwise ? 1 : -1);
            endXPercentage = endXPercentage * (isClockwise ? -1 : 1);
            AppDebug.debug("devlog", "第" + (i + 1) + "次动画的startXPercent:" + (startXPercentage/times) + "   endXPercent:" + (endXPercentage/times));
            // The four-float TranslateAnimation takes absolute pixel deltas (x from, x to, y from,
            // y to); y stays 0.
            TranslateAnimation animation = new TranslateAnimation(dis * startXPercentage/times,
                    dis * endXPercentage/times, 0, 0);
            // The duration is proportional to the distance covered, so each segment moves at the
            // same speed.
            animation.setDuration(Math.abs((long)((endXPercentage - startXPercentage) * perPercentTime)));
            animation.setStartOffset(animationSet.getDuration());
            animationSet.addAnimation(animation);
        }
        AppDebug.debug("devlog", "动画总用时:" + animationSet.getDuration());
        // The caller's listener gets the callbacks of the whole set, not of the single segments.
        animationSet.setAnimationListener(listener);
        view.startAnimation(animationSet);
    }

    /**
     * overridePendingTransition takes the enter animation and then the exit animation, and applies
     * them to the transition started by the preceding startActivity or finish, so these methods
     * belong right after one of those calls.
     */
    public static void transitionRightIn(Activity activity){
        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    public static void transitionLeftIn(Activity activity){
        activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    public static void transitionNoChange(Activity activity){
        // Both sides use anim_activity_no_change.
        activity.overridePendingTransition(R.anim.anim_activity_no_change, R.anim.anim_activity_no_change);
    }

    public static void transitionBottomIn(Activity activity){
        // Only the incoming activity moves, coming up from the bottom; the outgoing one keeps
        // anim_activity_no_change.
        activity.overridePendingTransition(R.anim.slide_bottom_in, R.anim.anim_activity_no_change);
    }

    public static void transitionBottomOut(Activity activity){
        // Only the leaving activity moves, out through the bottom, while the one that is shown
        // keeps still.
        activity.overridePendingTransition(R.anim.anim_activity_no_change, R.anim.slide_bottom_out);
    }

    public static void transitionFadeIn(Activity activity){
        activity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }
}
