package com.cybezo.widget.fragslide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * A stack of fragments, each on its own page filling the view; the last pushed is on top. A
 * push slides the new page in from the right, a pop slides the top page out. The user can drag
 * the top page to the right to go back: the page below moves along (scrollBehindScale), dimmed
 * (fadePercent) and with a shadow at the top page's edge; let go past a third of the width (or
 * flung) the top page is popped, else it returns.
 * <p>
 * The fragments live in the FragmentManager given to setup, tagged with the container's tag. Pages
 * below the second one keep their views unless setNeedDetachThirdFragment(true).
 */
public class FragSlideContainerView extends FrameLayout {
    static final long ANIMATION_MILLIS = 250;
    static final int MIN_FLING_DP = 400;

    private final ArrayList<Fragment> fragments = new ArrayList<>();
    private final ArrayList<FrameLayout> pages = new ArrayList<>();
    private final Paint fadePaint = new Paint();
    private FragmentManager fragmentManager;
    private String tag = "";
    private int nextSerial = 0;
    private float scrollBehindScale = 0.5f;
    private float fadePercent = 0f;
    private Drawable shadow;
    private int shadowWidth;
    private boolean needDetachThirdFragment = false;
    private boolean allowStateLoss = false;
    private OnFragSlideListener slideListener;

    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    private boolean dragging;
    private ValueAnimator runningAnimator;

    public FragSlideContainerView(Context context) {
        this(context, null);
    }

    public FragSlideContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = (int) (MIN_FLING_DP * context.getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
    }

    /**
     * How far the page below moves along with the top page, as a part of the top page's move.
     */
    public void setScrollBehindScale(float scale) {
        this.scrollBehindScale = scale;
    }

    /**
     * How dark the page below is while it is fully covered, from 0 (not) to 1 (black); it gets
     * lighter as it is uncovered.
     */
    public void setFadePercent(float percent) {
        this.fadePercent = Math.max(0f, Math.min(1f, percent));
    }

    /**
     * The shadow drawn left of the top page while it is moved, widthPx wide.
     */
    public void setShadow(Drawable shadow, int widthPx) {
        this.shadow = shadow;
        this.shadowWidth = widthPx;
    }

    /**
     * @param fragmentManager holds the fragments of this container
     * @param tag             names this container's fragments in fragmentManager
     */
    public void setup(FragmentManager fragmentManager, String tag) {
        this.fragmentManager = fragmentManager;
        this.tag = tag == null ? "" : tag;
    }

    /**
     * Whether pages below the second one drop their views (they get them back when they are
     * second again).
     */
    public void setNeedDetachThirdFragment(boolean needDetach) {
        this.needDetachThirdFragment = needDetach;
    }

    public void setOnFragSlideListener(OnFragSlideListener listener) {
        this.slideListener = listener;
    }

    /**
     * Whether fragment transactions may run after the page saved its state (they are lost then).
     */
    public void setAllowStateLoss(boolean allowStateLoss) {
        this.allowStateLoss = allowStateLoss;
    }

    public int getSize() {
        return fragments.size();
    }

    /**
     * The fragment at index from the bottom, or null.
     */
    public Fragment getFragmentAt(int index) {
        return index >= 0 && index < fragments.size() ? fragments.get(index) : null;
    }

    /**
     * Whether no page is moving (by the user or an animation).
     */
    public boolean isIdle() {
        return !dragging && runningAnimator == null;
    }

    public void pushFragment(Fragment fragment) {
        pushFragment(fragment, true);
    }

    /**
     * Puts fragment on top, sliding it in when animated (and a page is below it).
     */
    public void pushFragment(Fragment fragment, boolean animated) {
        endAnimation();
        int id = View.generateViewId();
        // ids restored after the process was recreated may come again; an id in use is skipped
        while (getRootView().findViewById(id) != null) {
            id = View.generateViewId();
        }
        FrameLayout page = createPage(id);
        addView(page);
        pages.add(page);
        fragments.add(fragment);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(page.getId(), fragment, tag + "#" + (nextSerial++));
        commit(transaction);
        if (animated && pages.size() > 1 && getWidth() > 0) {
            page.setTranslationX(getWidth());
            animateTop(getWidth(), 0, new Runnable() {
                @Override
                public void run() {
                    afterStackChanged();
                }
            });
        } else {
            afterStackChanged();
        }
    }

    /**
     * Removes the top fragment, sliding it out when animated; the bottom one is never removed.
     *
     * @return false when only one fragment (or none) is stacked
     */
    public boolean pop(boolean animated) {
        if (fragments.size() <= 1) {
            return false;
        }
        return popTo(fragments.size() - 2, animated);
    }

    public boolean popTo(int index) {
        return popTo(index, true);
    }

    /**
     * Removes every fragment above index; the top one slides out when animated.
     *
     * @return false when nothing is above index
     */
    public boolean popTo(int index, boolean animated) {
        if (index < 0 || index >= fragments.size() - 1) {
            return false;
        }
        endAnimation();
        // the pages between index and the top go at once, the top one may slide out
        while (fragments.size() - 2 > index) {
            removeAt(fragments.size() - 2);
        }
        showPage(fragments.size() - 2);
        if (animated && getWidth() > 0) {
            animateTop(pages.get(pages.size() - 1).getTranslationX(), getWidth(), new Runnable() {
                @Override
                public void run() {
                    removeAt(fragments.size() - 1);
                    afterStackChanged();
                }
            });
        } else {
            removeAt(fragments.size() - 1);
            afterStackChanged();
        }
        return true;
    }

    /**
     * Writes the tags and page ids of the stack into bundle.
     */
    public void saveState(Bundle bundle) {
        ArrayList<String> tags = new ArrayList<>();
        int[] ids = new int[pages.size()];
        for (int i = 0; i < fragments.size(); i++) {
            tags.add(fragments.get(i).getTag());
            ids[i] = pages.get(i).getId();
        }
        bundle.putStringArrayList(stateKey("tags"), tags);
        bundle.putIntArray(stateKey("ids"), ids);
        bundle.putInt(stateKey("serial"), nextSerial);
    }

    /**
     * Rebuilds the stack written by saveState from the fragments the fragment manager restored;
     * a fragment it no longer holds is left out.
     */
    public void restoreState(Bundle bundle) {
        if (bundle == null || fragmentManager == null) {
            return;
        }
        ArrayList<String> tags = bundle.getStringArrayList(stateKey("tags"));
        int[] ids = bundle.getIntArray(stateKey("ids"));
        if (tags == null || ids == null || tags.size() != ids.length) {
            return;
        }
        nextSerial = Math.max(nextSerial, bundle.getInt(stateKey("serial"), 0));
        removeAllViews();
        pages.clear();
        fragments.clear();
        for (int i = 0; i < tags.size(); i++) {
            Fragment fragment = fragmentManager.findFragmentByTag(tags.get(i));
            if (fragment == null) {
                continue;
            }
            FrameLayout page = createPage(ids[i]);
            addView(page);
            pages.add(page);
            fragments.add(fragment);
        }
        updatePageVisibility();
    }

    private String stateKey(String name) {
        return "fragslide:" + tag + ":" + name;
    }

    private FrameLayout createPage(int id) {
        FrameLayout page = new FrameLayout(getContext());
        page.setId(id);
        page.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // a page takes the touches that reach it, so the pages below never get them
        page.setClickable(true);
        return page;
    }

    private void removeAt(int index) {
        Fragment fragment = fragments.remove(index);
        FrameLayout page = pages.remove(index);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(fragment);
        commit(transaction);
        removeView(page);
    }

    private void commit(FragmentTransaction transaction) {
        if (allowStateLoss) {
            transaction.commitNowAllowingStateLoss();
        } else {
            transaction.commitNow();
        }
    }

    private void afterStackChanged() {
        updatePageVisibility();
        // a page whose view is not made yet loads when it is made
        if (slideListener != null && (fragments.isEmpty() || fragments.get(fragments.size() - 1).getView() != null)) {
            slideListener.onStackChanged();
        }
    }

    /**
     * The top page shows; the others hide (and, below the second, detach when asked to).
     */
    private void updatePageVisibility() {
        int top = pages.size() - 1;
        for (int i = 0; i <= top; i++) {
            FrameLayout page = pages.get(i);
            page.setTranslationX(0);
            page.setVisibility(i == top ? View.VISIBLE : View.INVISIBLE);
            if (needDetachThirdFragment && fragmentManager != null) {
                Fragment fragment = fragments.get(i);
                FragmentTransaction transaction = null;
                if (i < top - 1 && !fragment.isDetached()) {
                    transaction = fragmentManager.beginTransaction().detach(fragment);
                } else if (i >= top - 1 && fragment.isDetached()) {
                    transaction = fragmentManager.beginTransaction().attach(fragment);
                }
                if (transaction != null) {
                    commit(transaction);
                }
            }
        }
        invalidate();
    }

    /**
     * Makes the page at index (the one about to be uncovered) visible, with its view.
     */
    private void showPage(int index) {
        if (index < 0 || index >= pages.size()) {
            return;
        }
        Fragment fragment = fragments.get(index);
        if (fragment.isDetached() && fragmentManager != null) {
            commit(fragmentManager.beginTransaction().attach(fragment));
        }
        pages.get(index).setVisibility(View.VISIBLE);
    }

    private void animateTop(float from, float to, final Runnable onEnd) {
        final ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(ANIMATION_MILLIS);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTop((Float) animation.getAnimatedValue(), false);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (runningAnimator == animator) {
                    runningAnimator = null;
                }
                onEnd.run();
            }
        });
        runningAnimator = animator;
        showPage(pages.size() - 2);
        animator.start();
    }

    private void endAnimation() {
        ValueAnimator animator = runningAnimator;
        if (animator != null) {
            animator.end();
        }
    }

    /**
     * Puts the top page at offset x and the page below where it follows it.
     */
    private void moveTop(float x, boolean report) {
        int top = pages.size() - 1;
        if (top < 0) {
            return;
        }
        int width = Math.max(1, getWidth());
        pages.get(top).setTranslationX(x);
        if (top >= 1) {
            pages.get(top - 1).setTranslationX(-(width - x) * scrollBehindScale);
        }
        invalidate();
        if (report && slideListener != null && top >= 1) {
            int progress = Math.round(100f * (width - x) / width);
            slideListener.onSlideProgress(fragments.get(top), fragments.get(top - 1), Math.max(0, Math.min(100, progress)));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (fragments.size() <= 1 || !isIdle() && !dragging) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (dx > touchSlop && dx > Math.abs(dy) * 2 && !canChildScrollLeft(pages.get(pages.size() - 1), downX, downY)) {
                    startDrag(event);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return false;
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveTop(Math.max(0, event.getX() - downX), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                float x = Math.max(0, event.getX() - downX);
                boolean toSecond = event.getActionMasked() == MotionEvent.ACTION_UP
                        && (x > getWidth() / 3f || velocity > minFlingVelocity);
                finishDrag(x, toSecond);
                return true;
            default:
                return true;
        }
    }

    private void startDrag(MotionEvent event) {
        dragging = true;
        downX = event.getX();
        velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        showPage(pages.size() - 2);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (slideListener != null) {
            slideListener.onSlideStart();
        }
    }

    private void finishDrag(float x, final boolean toSecond) {
        if (toSecond) {
            animateTop(x, getWidth(), new Runnable() {
                @Override
                public void run() {
                    removeAt(fragments.size() - 1);
                    updatePageVisibility();
                    if (slideListener != null) {
                        slideListener.onSlideEnd(true);
                        slideListener.onStackChanged();
                    }
                }
            });
        } else {
            if (slideListener != null) {
                slideListener.onSlideCancel();
            }
            animateTop(x, 0, new Runnable() {
                @Override
                public void run() {
                    updatePageVisibility();
                    if (slideListener != null) {
                        slideListener.onSlideEnd(false);
                    }
                }
            });
        }
    }

    /**
     * Whether a view under (x, y) inside page can scroll its content to the left (e.g. a
     * horizontal list or pager), in which case the drag is its own.
     */
    private static boolean canChildScrollLeft(View view, float x, float y) {
        if (view.canScrollHorizontally(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() != View.VISIBLE) {
                    continue;
                }
                float localX = x + group.getScrollX() - child.getLeft() - child.getTranslationX();
                float localY = y + group.getScrollY() - child.getTop() - child.getTranslationY();
                if (localX >= 0 && localY >= 0 && localX < child.getWidth() && localY < child.getHeight()) {
                    return canChildScrollLeft(child, localX, localY);
                }
            }
        }
        return false;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        int top = pages.size() - 1;
        if (top < 1) {
            return result;
        }
        View topPage = pages.get(top);
        float offset = topPage.getTranslationX();
        if (offset <= 0) {
            return result;
        }
        if (child == pages.get(top - 1) && fadePercent > 0) {
            float covered = 1f - offset / Math.max(1, getWidth());
            fadePaint.setColor(0xFF000000);
            fadePaint.setAlpha((int) (255 * fadePercent * covered));
            canvas.drawRect(0, 0, offset, getHeight(), fadePaint);
        } else if (child == topPage && shadow != null && shadowWidth > 0) {
            int left = (int) offset - shadowWidth;
            shadow.setBounds(left, 0, (int) offset, getHeight());
            shadow.draw(canvas);
        }
        return result;
    }
}
