package com.cybezo.widget.optiondialog;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
 * A dialog drawn inside the activity window: a layer over the activity's content that holds the
 * dialog view at a gravity with margins, optionally dims what is behind it, slides or fades in
 * and out, and can be dragged away from its edge. It is shown through the host's
 * OptionDialogManager under a tag: show(host, tag).
 * <p>
 * The view comes from setContentView or from a subclass's onCreateView; the setters return the
 * dialog so they can be chained before show.
 */
public class OptionDialog {
    /**
     * Slides in from and out to the edge of the gravity (the bottom by default).
     */
    public static final int ANIMATION_SLIDE = 0;
    /**
     * Fades in and out.
     */
    public static final int ANIMATION_FADE = 1;
    /**
     * Half-transparent black behind the dialog.
     */
    public static final int DEFAULT_DIM_COLOR = 0x80000000;

    static final int ANIMATION_DURATION = 250;

    private final Context context;
    /**
     * The animation style subclasses pass to setAnimationStyle.
     */
    protected int animationStyle = ANIMATION_SLIDE;

    private View contentView;
    private int gravity = Gravity.BOTTOM;
    private final int[] margins = new int[4];
    private boolean cancelableOnTouchOutside = true;
    private boolean dimBehind = true;
    private int dimColor = DEFAULT_DIM_COLOR;
    private boolean fullWidth = true;
    private boolean dragEnabled = false;
    private int dragOverDistance = 0;
    private boolean animated = true;
    private int inAnimationRes = 0;
    private int outAnimationRes = 0;
    private OnDialogStateChangeListener stateChangeListener;

    private OptionDialogManager manager;
    private String tag;
    private FrameLayout layer;
    private DragFrame frame;
    private boolean shown;
    private boolean closing;

    /**
     * Told when the dialog is shown, dismissed (closed and unregistered) and hidden (off screen
     * but still registered).
     */
    public interface OnDialogStateChangeListener {
        void onShown();

        void onDismissed();

        void onHidden();
    }

    public OptionDialog(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public Resources getResources() {
        return context.getResources();
    }

    public String getResString(@StringRes int resId) {
        return context.getString(resId);
    }

    public String formatResString(@StringRes int resId, Object... args) {
        return context.getString(resId, args);
    }

    /**
     * The activity the dialog is shown in, or else the one its context belongs to.
     */
    public Activity getActivity() {
        if (manager != null && manager.getActivity() != null) {
            return manager.getActivity();
        }
        Context c = context;
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    public String getTag() {
        return tag;
    }

    public OptionDialog setContentView(View view) {
        this.contentView = view;
        return this;
    }

    /**
     * Creates the dialog view when it is first shown; by default the view given to
     * setContentView. container is the layer the view will be put in.
     */
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return contentView;
    }

    /**
     * Where the dialog sits in the activity's content area, as in Gravity. Default BOTTOM.
     */
    public OptionDialog setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    /**
     * Margins in pixels between the dialog and the edges of the content area.
     */
    public OptionDialog setMargins(int left, int top, int right, int bottom) {
        margins[0] = left;
        margins[1] = top;
        margins[2] = right;
        margins[3] = bottom;
        return this;
    }

    /**
     * Whether a touch outside the dialog view closes it. Default true; touches outside never
     * reach the views behind either way.
     */
    public OptionDialog setCancelableOnTouchOutside(boolean cancelable) {
        this.cancelableOnTouchOutside = cancelable;
        return this;
    }

    /**
     * Whether the area behind the dialog is covered with color (0 takes DEFAULT_DIM_COLOR).
     */
    public OptionDialog setDimBehind(boolean dim, int color) {
        this.dimBehind = dim;
        this.dimColor = color == 0 ? DEFAULT_DIM_COLOR : color;
        return this;
    }

    /**
     * Whether the dialog spans the width of the content area (less the margins). Default true.
     */
    public OptionDialog setFullWidth(boolean fullWidth) {
        this.fullWidth = fullWidth;
        return this;
    }

    /**
     * Whether the dialog can be dragged toward its edge (down for a bottom dialog, up for a top
     * one); dragged more than a third of its height it closes, else it springs back.
     */
    public OptionDialog setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
        return this;
    }

    /**
     * How far in pixels the dialog may be pulled away from its edge while dragged.
     */
    public OptionDialog setDragOverDistance(int distance) {
        this.dragOverDistance = Math.max(0, distance);
        return this;
    }

    /**
     * Whether showing and closing are animated, and with which style (ANIMATION_SLIDE,
     * ANIMATION_FADE).
     */
    public OptionDialog setAnimationStyle(boolean animated, int style) {
        this.animated = animated;
        this.animationStyle = style;
        return this;
    }

    /**
     * Animation resources for showing and closing; they take the place of the style.
     */
    public OptionDialog setAnimations(int inAnimationRes, int outAnimationRes) {
        this.animated = true;
        this.inAnimationRes = inAnimationRes;
        this.outAnimationRes = outAnimationRes;
        return this;
    }

    public OptionDialog setOnDialogStateChangeListener(OnDialogStateChangeListener listener) {
        this.stateChangeListener = listener;
        return this;
    }

    /**
     * Shows the dialog in the host's dialog manager under tag, replacing the dialog that had the
     * tag. A null host shows nothing.
     */
    public void show(OptionDialogManagerImpl host, String tag) {
        if (host == null) {
            return;
        }
        OptionDialogManager dialogManager = host.getOptionDialogManager();
        if (dialogManager != null) {
            dialogManager.showDialog(this, tag);
        }
    }

    public boolean isShown() {
        return shown;
    }

    /**
     * Takes the dialog off screen but keeps it registered, so the manager can show it again.
     */
    public void hide() {
        if (!shown || layer == null) {
            return;
        }
        shown = false;
        animateOut(new Runnable() {
            @Override
            public void run() {
                if (layer != null && !shown) {
                    layer.setVisibility(View.GONE);
                }
                if (stateChangeListener != null) {
                    stateChangeListener.onHidden();
                }
            }
        });
    }

    /**
     * Closes the dialog (animated) and removes it from its manager.
     */
    public void dismissDialog() {
        if (layer == null || closing) {
            return;
        }
        boolean wasShown = shown;
        shown = false;
        closing = true;
        if (manager != null) {
            manager.unregister(this);
        }
        Runnable remove = new Runnable() {
            @Override
            public void run() {
                detach();
            }
        };
        if (wasShown) {
            animateOut(remove);
        } else {
            remove.run();
        }
    }

    /**
     * Closes without animation.
     */
    void dismissImmediately() {
        if (layer == null) {
            return;
        }
        shown = false;
        if (manager != null) {
            manager.unregister(this);
        }
        detach();
    }

    void attach(OptionDialogManager manager, String tag, ViewGroup container) {
        this.manager = manager;
        this.tag = tag;
        if (layer == null) {
            createLayer(container);
        }
        if (layer.getParent() != container) {
            if (layer.getParent() instanceof ViewGroup) {
                ((ViewGroup) layer.getParent()).removeView(layer);
            }
            container.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        layer.bringToFront();
        applyLayout();
        if (shown) {
            return;
        }
        closing = false;
        shown = true;
        layer.setVisibility(View.VISIBLE);
        frame.setTranslationY(0);
        animateIn();
        if (stateChangeListener != null) {
            stateChangeListener.onShown();
        }
    }

    private void detach() {
        closing = false;
        FrameLayout oldLayer = layer;
        layer = null;
        frame = null;
        if (oldLayer != null) {
            oldLayer.clearAnimation();
            if (oldLayer.getParent() instanceof ViewGroup) {
                ((ViewGroup) oldLayer.getParent()).removeView(oldLayer);
            }
            // the view may be given to a new layer by the next show
            oldLayer.removeAllViews();
        }
        if (contentView != null && contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        if (stateChangeListener != null) {
            stateChangeListener.onDismissed();
        }
    }

    private void createLayer(ViewGroup container) {
        Context layerContext = container.getContext();
        layer = new FrameLayout(layerContext);
        layer.setClickable(true);
        layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // only touches outside the dialog view reach the layer
                if (cancelableOnTouchOutside && shown) {
                    dismissDialog();
                }
            }
        });
        frame = new DragFrame(layerContext);
        frame.setClickable(true);
        View view = onCreateView(LayoutInflater.from(layerContext), layer);
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            ViewGroup.LayoutParams viewParams = view.getLayoutParams();
            int height = viewParams != null ? viewParams.height : ViewGroup.LayoutParams.WRAP_CONTENT;
            frame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        layer.addView(frame);
    }

    private void applyLayout() {
        View view = frame.getChildCount() > 0 ? frame.getChildAt(0) : null;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (view != null && view.getLayoutParams() != null) {
            height = view.getLayoutParams().height;
            view.getLayoutParams().width = fullWidth ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                fullWidth ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT, height, gravity);
        params.setMargins(margins[0], margins[1], margins[2], margins[3]);
        frame.setLayoutParams(params);
        layer.setBackgroundColor(dimBehind ? dimColor : 0);
    }

    /**
     * +1 when the dialog closes downward (bottom gravity), -1 upward (top gravity), 0 otherwise.
     */
    private int closeDirection() {
        int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        if (vertical == Gravity.BOTTOM) {
            return 1;
        }
        if (vertical == Gravity.TOP) {
            return -1;
        }
        return 0;
    }

    private void animateIn() {
        if (!animated) {
            return;
        }
        if (dimBehind) {
            Animation dim = new AlphaAnimation(0f, 1f);
            dim.setDuration(ANIMATION_DURATION);
            layer.startAnimation(dim);
        }
        Animation animation = createAnimation(true);
        if (animation != null) {
            frame.startAnimation(animation);
        }
    }

    private void animateOut(final Runnable end) {
        if (!animated || layer == null || !layer.isShown()) {
            end.run();
            return;
        }
        Animation animation = createAnimation(false);
        if (animation == null) {
            end.run();
            return;
        }
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // run after the frame that ended the animation is drawn
                View v = frame != null ? frame : layer;
                if (v != null) {
                    v.post(end);
                } else {
                    end.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        if (dimBehind) {
            Animation dim = new AlphaAnimation(1f, 0f);
            dim.setDuration(ANIMATION_DURATION);
            dim.setFillAfter(true);
            layer.startAnimation(dim);
        }
        frame.startAnimation(animation);
    }

    private Animation createAnimation(boolean in) {
        int res = in ? inAnimationRes : outAnimationRes;
        if (res != 0) {
            return AnimationUtils.loadAnimation(context, res);
        }
        Animation animation;
        int direction = closeDirection();
        if (animationStyle == ANIMATION_SLIDE && direction != 0) {
            float edge = direction;
            animation = in
                    ? new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, edge, Animation.RELATIVE_TO_SELF, 0)
                    : new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, edge);
        } else {
            animation = in ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
        }
        animation.setDuration(ANIMATION_DURATION);
        return animation;
    }

    /**
     * Holds the dialog view and moves it when it is dragged toward its closing edge.
     */
    private class DragFrame extends FrameLayout {
        private final int touchSlop;
        private float downY;
        private float lastY;
        private boolean dragging;

        DragFrame(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (!dragEnabled || closeDirection() == 0) {
                return false;
            }
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downY = lastY = ev.getRawY();
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dy = (ev.getRawY() - downY) * closeDirection();
                    // a drag toward the edge is taken only when nothing under the finger can
                    // scroll that way
                    if (dy > touchSlop && !canChildScroll(this, ev.getX(), ev.getY(), -closeDirection())) {
                        dragging = true;
                        lastY = ev.getRawY();
                        return true;
                    }
                    break;
                default:
                    break;
            }
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (!dragEnabled || closeDirection() == 0) {
                return super.onTouchEvent(ev);
            }
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downY = lastY = ev.getRawY();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // screen coordinates: the frame itself moves under the finger
                    float dy = ev.getRawY() - lastY;
                    if (!dragging && Math.abs(ev.getRawY() - downY) > touchSlop) {
                        dragging = true;
                    }
                    if (dragging) {
                        moveBy(dy);
                    }
                    lastY = ev.getRawY();
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (dragging) {
                        dragging = false;
                        release();
                        return true;
                    }
                    return super.onTouchEvent(ev);
                default:
                    return true;
            }
        }

        private void moveBy(float dy) {
            float translation = getTranslationY() + dy;
            // toward the closing edge freely, away from it at most dragOverDistance
            if (closeDirection() > 0) {
                translation = Math.max(translation, -dragOverDistance);
            } else {
                translation = Math.min(translation, dragOverDistance);
            }
            setTranslationY(translation);
        }

        private void release() {
            float pulled = getTranslationY() * closeDirection();
            if (pulled > getHeight() / 3f) {
                final float target = closeDirection() * (float) getHeight();
                animate().translationY(target).setDuration(ANIMATION_DURATION / 2).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        boolean wasAnimated = animated;
                        animated = false;
                        dismissDialog();
                        animated = wasAnimated;
                    }
                }).start();
            } else {
                animate().translationY(0).setDuration(ANIMATION_DURATION / 2).start();
            }
        }

        /**
         * Whether a view under (x, y) of group can scroll in direction (negative: up).
         */
        private boolean canChildScroll(ViewGroup group, float x, float y, int direction) {
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() != VISIBLE) {
                    continue;
                }
                float localX = x + group.getScrollX() - child.getLeft();
                float localY = y + group.getScrollY() - child.getTop();
                if (localX < 0 || localY < 0 || localX >= child.getWidth() || localY >= child.getHeight()) {
                    continue;
                }
                if (child.canScrollVertically(direction)) {
                    return true;
                }
                if (child instanceof ViewGroup && canChildScroll((ViewGroup) child, localX, localY, direction)) {
                    return true;
                }
            }
            return false;
        }
    }
}
