/*
 * Hosts one center content child and optional left and right menu children, picked by each child's
 * LayoutParams.position, and lets the user drag the center sideways with a ViewDragHelper to
 * uncover a menu. Touch events reach the helper through onInterceptTouchEvent and onTouchEvent.
 * Its callback clamps the center's position, and offsetChildren then either moves the menus along
 * with it (normal mode) or leaves them still beneath it (overlay mode). On release the center
 * settles open or closed, frame by frame, through computeScroll. centerView, leftView and
 * rightView are assigned only in onLayout, so code that reads them relies on a layout pass having
 * run. The nested SwipeMenuLayoutManager tracks attached instances so that a touch outside all of
 * them can close any open menu.
 */
package com.cybezo.widget.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;

import com.cybezo.base.R;
import com.cybezo.widget.WidgetUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 左右可侧滑的布局控件
 */

public class SwipeMenuLayout extends ViewGroup {

    final static String TAG = SwipeMenuLayout.class.getSimpleName();

    /**
     * Values of swipeMode: NORMAL moves the menus together with the center, OVERLAY keeps the
     * menus fixed under the center and slides only the center.
     */
    public static final int MODE_NORMAL = 0;
    public static final int MODE_OVERLAY = 1;

    public interface OnSwipeListener {
        void onSwipeStateChanged(boolean opened);
    }

    /**
     * Single listener slot; the drag callback clears it after every return to STATE_IDLE, so each
     * listener is notified at most once.
     */
    OnSwipeListener swipeListener;

    /**
     * Receives the layout's own clicks, which arrive through a click on the center view while the
     * menu is closed, not through this view's own click handling.
     */
    View.OnClickListener clickListener;

    /**
     * Drives dragging and settling of centerView only; it is created in init from dragCallback.
     */
    ViewDragHelper dragHelper;
    View centerView;//中间主内容区域
    View rightView;
    View leftView;

    /**
     * Stays false when the layout is built without attributes, because init reads the XML default
     * of true only when attrs is non-null.
     */
    private boolean swipeEnabled;
    /**
     * 中间的内容区域点击时在菜单关闭的情况下触发
     */
    private View.OnClickListener contentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks while a menu is open do nothing here; when closed, the click is reported with
            // this layout as the source, or otherwise passed on to a View parent (on API 15 and
            // above, only if that parent has listeners).
            if (isMenuClosed()) {
                if (clickListener != null) {
                    clickListener.onClick(SwipeMenuLayout.this);
                } else {
                    ViewParent parent = getParent();
                    if (parent != null && parent instanceof View) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            View view = (View) parent;
                            if (view.hasOnClickListeners()) {
                                view.performClick();
                            }
                        } else {
                            ((View) parent).performClick();
                        }
                    }
                }
            }
        }
    };

    /**
     * Assigned by the instance initializer, which runs before every constructor body, so it is
     * already set when init hands it to ViewDragHelper.create.
     */
    private ViewDragHelper.Callback dragCallback;
    /**
     * 左右滑动模式
     */
    private int swipeMode = MODE_NORMAL;

    /**
     * Read on each touch in onInterceptTouchEvent, onTouchEvent and canScrollHorizontally, so a
     * change applies from the next event.
     */
    public void setSwipeEnable(boolean enable) {
        this.swipeEnabled = enable;
    }

    /**
     * Jumps without animation. abort() ends any settle first, so the scroller does not move the
     * view after the offset. With changedView null, every child that offsetChildren handles is
     * moved, ending with the center's left at paddingLeft.
     */
    public void resetPosition() {
        if (centerView == null) return;
        dragHelper.abort();
        offsetChildren(null, getPaddingLeft() - centerView.getLeft());
    }


    /**
     * Animated close with no completion action; see closeMenu(Runnable).
     */
    public void closeMenu() {
        closeMenu(null);
    }

    public void closeMenu(final Runnable whenFinished) {
        // Nothing happens while a drag or settle is in progress, so whenFinished is dropped in
        // that case; the null check covers calls before the first layout.
        if (centerView == null || dragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE) {
            return;
        }
        // The installed listener replaces any current one and runs whenFinished on the next idle
        // state where the menu is closed.
        if (whenFinished != null) {
            setOnSwipeListener(new OnSwipeListener() {
                @Override
                public void onSwipeStateChanged(boolean opened) {
                    if (!opened) {
                        whenFinished.run();
                        //一旦run() 了 就不再需要这个监听
                        setOnSwipeListener(null);
                    }
                }
            });
        }
        // Slides the center back to paddingLeft; true means a settle started, so an animation
        // frame is posted and computeScroll keeps it moving.
        boolean result = dragHelper.smoothSlideViewTo(centerView, getPaddingLeft(), getPaddingTop());
        if (result) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Replaces the existing child with the same position: the first match is removed before the
     * new view is added, so at most one child is removed per call.
     */
    public void addMenuView(@NonNull View view, LayoutParams params) {
        if (params.position == LayoutParams.POSITION_CENTER) {
            throw new IllegalArgumentException("can not add center view");
        }
        // Same Button check that onLayout applies, so an invalid menu fails here at add time
        // rather than at the next layout.
        validateMenuView(view);
        //同一位置 的都先移除
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View temp = getChildAt(i);
            LayoutParams tempParams = (LayoutParams) temp.getLayoutParams();
            if (params.position == tempParams.position) {
                removeView(temp);
                break;
            }
        }
        addView(view, params);
    }

    /**
     * Views are gathered first and removed afterwards, because removing inside the index loop
     * would shift later children and skip some.
     */
    public void removeMenuViews() {
        List<View> removedViews = new ArrayList<>();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View temp = getChildAt(i);
            LayoutParams tempParams = (LayoutParams) temp.getLayoutParams();
            if (tempParams.position == LayoutParams.POSITION_LEFT || tempParams.position == LayoutParams.POSITION_RIGHT) {
                removedViews.add(temp);
            }
        }
        // The references are cleared only when something was removed; onLayout would otherwise
        // keep pointing at detached views until the next pass.
        if (!removedViews.isEmpty()) {
            for (View view : removedViews) {
                removeView(view);
            }
            leftView = null;
            rightView = null;
        }
    }

    /**
     * Package-private and final; closeMenu(Runnable) and the drag callback use this slot as a
     * one-shot completion hook.
     */
    final void setOnSwipeListener(OnSwipeListener listener) {
        this.swipeListener = listener;
    }

    /**
     * Only stores the listener, so the layout itself is never made clickable by it;
     * contentClickListener forwards the center's clicks to it.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        this.clickListener = l;
    }

    /**
     * Every constructor ends in init, which creates the drag helper and reads the XML attributes.
     */
    public SwipeMenuLayout(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    {
        dragCallback = new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only the center can be captured, so a drag that starts on a menu view never
                // moves anything.
                return child == centerView;
            }


            @Override
            public void onViewCaptured(View capturedChild, int activePointerId) {
                super.onViewCaptured(capturedChild, activePointerId);
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // dx > 0 is a rightward move, capped from above so the left menu is not
                // over-exposed; otherwise the position is floored so the right menu is not
                // over-exposed.
                if (dx > 0) {
                    return clampLeftDrag(child, left);
                }
                return clampRightDrag(child, left);
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                // ViewDragHelper uses a positive range for its horizontal touch-slop check; with
                // no menus this returns 0.
                int width = 0;
                if (leftView != null) {
                    width += leftView.getMeasuredWidth();
                }
                if (rightView != null) {
                    width += rightView.getMeasuredWidth();
                }
                return width;
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                Log.d(TAG, "dragCallback------onViewPositionChanged--left:" + left + "--top:" + top + "--dx:" + dx + "--dy:" + dy);
                // The helper has already moved changedView by dx, so only the other children still
                // need the same offset.
                offsetChildren(changedView, dx);
            }

            @Override
            public void onViewDragStateChanged(int state) {
                super.onViewDragStateChanged(state);
                // Once dragging starts, the parent (for example a scrolling list) is stopped from
                // taking the gesture; onViewReleased lifts this again.
                if (state == ViewDragHelper.STATE_DRAGGING) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Idle follows both a finished drag and a finished settle; the listener hears
                // whether a menu is left open and is then cleared.
                if (state == ViewDragHelper.STATE_IDLE) {
                    if (swipeListener != null) {
                        swipeListener.onSwipeStateChanged(!isMenuClosed());
                    }
                    //滑动停止后 不再需要这个监听
                    setOnSwipeListener(null);
                }
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                super.onViewReleased(releasedChild, xvel, yvel);
                //当手指释放时 让父ViewGroup 恢复处理 事件
                getParent().requestDisallowInterceptTouchEvent(false);
                Log.d(TAG, "dragCallback------onViewReleased--xvel:" + xvel + " ---yvel:" + yvel);
                boolean result = false;
                int base = getPaddingLeft();
                // Picks the settle target from the center's left edge relative to paddingLeft and
                // from the fling velocity, checked against the helper's minimum velocity.
                int left = centerView.getLeft();
                float velocity = dragHelper.getMinVelocity();
                // Right menu partly shown: a leftward fling opens, a rightward fling closes, and
                // otherwise more than half exposed opens. Example: menu width 120, paddingLeft 0,
                // left -70 with no fling gives 70 > 60, so it settles at -120; at left -50 it
                // settles at 0.
                if (left < base && rightView != null) {//右滑行
                    if (xvel < -velocity) {
                        result = dragHelper.smoothSlideViewTo(centerView, getPaddingLeft() - rightView.getMeasuredWidth(), getPaddingTop());
                    } else if (xvel > velocity) {
                        result = dragHelper.smoothSlideViewTo(centerView, getPaddingLeft(), getPaddingTop());
                    } else if (Math.abs(left - base) > rightView.getMeasuredWidth() / 2) {
                        result = dragHelper.smoothSlideViewTo(centerView, getPaddingLeft() - rightView.getMeasuredWidth(), getPaddingTop());
                    } else {
                        result = dragHelper.smoothSlideViewTo(centerView, getPaddingLeft(), getPaddingTop());
                    }
                } else if (left == base) {//稳了
                    // Already closed exactly, so any pending motion is stopped and nothing
                    // animates.
                    dragHelper.abort();
                } else if (left > base && leftView != null) {//左滑行
                    if (xvel < -velocity) {
                        result = dragHelper.smoothSlideViewTo(centerView, getPaddingLeft(), getPaddingTop());
                    } else if (xvel > velocity) {
                        result = dragHelper.smoothSlideViewTo(centerView, getPaddingLeft() + leftView.getMeasuredWidth(), getPaddingTop());
                    } else if (Math.abs(left - base) > leftView.getMeasuredWidth() / 2) {
                        result = dragHelper.smoothSlideViewTo(centerView, getPaddingLeft() + leftView.getMeasuredWidth(), getPaddingTop());
                    } else {
                        result = dragHelper.smoothSlideViewTo(centerView, getPaddingLeft(), getPaddingTop());
                    }
                } else {
                    // Covers an offset toward a side without a menu; the center is returned to
                    // paddingLeft.
                    result = dragHelper.smoothSlideViewTo(centerView, getPaddingLeft(), getPaddingTop());
                }
                // A false result means no settle started, so no frame is posted and computeScroll
                // does nothing.
                if (result) {
                    ViewCompat.postInvalidateOnAnimation(SwipeMenuLayout.this);
                }
            }
        };
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {


        // Must come before any touch handling; every touch, layout and close path uses dragHelper.
        dragHelper = ViewDragHelper.create(this, dragCallback);

        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.widget_SwipeMenuLayout, defStyleAttr, defStyleRes);
            // Attribute defaults: swiping on and normal mode; values come from the XML attributes,
            // then defStyleAttr and defStyleRes.
            swipeEnabled = array.getBoolean(R.styleable.widget_SwipeMenuLayout_widget_swipe_enabled, true);
            swipeMode = array.getInt(R.styleable.widget_SwipeMenuLayout_widget_swipe_mode, MODE_NORMAL);
            array.recycle();
        }

    }

    /**
     * 左侧 最终的offset
     */
    private int clampLeftDrag(View child, int left) {
        // 向右边移动--offsetX > 0--- leftView显示出来
        if (leftView == null) {
            // Without a left menu the center cannot pass paddingLeft; any other child is capped at
            // the layout's width.
            return Math.min(left, child == centerView ? getPaddingLeft() : getWidth());
        }
        // With a left menu the cap is paddingLeft plus its width. Example: paddingLeft 16 and menu
        // 100 wide allow a left of at most 116.
        return Math.min(left, getPaddingLeft() + leftView.getWidth());
    }

    /**
     * 右侧 最终的offset
     */
    final int clampRightDrag(View child, int left) {
        // 向左边移动 -----offsetX<0--- rightView 显示出来
        if (rightView == null) {
            // Without a right menu the center is floored at 0 (not at paddingLeft); other children
            // at minus their own width.
            return Math.max(left, child == centerView ? 0 : -child.getWidth());
        }
        // Example: paddingLeft 0 and right menu 120 wide let the center's left go down to -120 and
        // no further.
        return Math.max(left, getPaddingLeft() - rightView.getWidth());
    }

    /**
     * 拖拽过程中  左右页面的跟随
     *
     * @param changedView
     * @param dx          view 在水平方向改变偏移
     */
    final void offsetChildren(View changedView, int dx) {
        // Overlay mode moves only the center; normal mode moves every child, so the menus stay
        // attached to the center's edges.
        if (swipeMode == MODE_OVERLAY) {
            offsetCenterChildren(changedView, dx);
        } else {
            offsetOtherChildren(changedView, dx);
        }

    }

    private void offsetOtherChildren(View changedView, int dx) {
        // Zero offsets, which occur for vertical-only moves, are skipped.
        if (dx == 0) {
            return;
        }
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child == changedView) {//changedView 现有的位置是正确的
                continue;
            }
            // Menus laid out beside the center by layoutMenuBehind slide in as the center slides
            // out.
            child.offsetLeftAndRight(dx);
        }
    }

    private void offsetCenterChildren(View changedView, int dx) {
        if (dx == 0) {
            return;
        }
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child == changedView) {//changedView 现有的位置是正确的
                continue;
            }
            // Only the center moves; the loop stops once it is found, and a centerView passed as
            // changedView is left alone.
            if (child == centerView) {
                child.offsetLeftAndRight(dx);
                break;
            }
        }
    }

    final boolean isMenuClosed() {
        // Closed means both edges sit at their laid-out place; it reads centerView, so it relies
        // on onLayout having run.
        return centerView.getLeft() == getPaddingLeft() && centerView.getRight() == getPaddingLeft() + centerView.getMeasuredWidth();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // continueSettling advances the scroller and moves the captured view through the callback;
        // while it returns true, another frame is requested.
        if (dragHelper.continueSettling(true)) {//继续滚动 返回true
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int viewDragState = dragHelper.getViewDragState();
        // While settling, every event is taken from the children so taps do not reach them
        // mid-animation.
        if (viewDragState == ViewDragHelper.STATE_SETTLING) {
            return true;
        }
        // A down on the center while a menu is open closes the menu and consumes the gesture
        // instead of clicking the content; the raw point is compared against the center's bounds.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && !isMenuClosed() && viewDragState == ViewDragHelper.STATE_IDLE) {
            //之前menu 已经打开的时候，在center page 上面点击 就关闭
            PointF targetPoint = WidgetUtils.getRawPoint((View) this, ev);
            if (WidgetUtils.isPointInView(centerView, targetPoint.x, targetPoint.y)) {
                closeMenu();
                return true;
            }
        }
        boolean result;
        // With swiping off, interception is left to ViewGroup's default, so children get their
        // touches normally.
        if (swipeEnabled) {
            result = dragHelper.shouldInterceptTouchEvent(ev);
        } else {
            result = super.onInterceptTouchEvent(ev);
        }
        Log.d(TAG, "shouldInterceptTouchEvent----" + result);
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled) {
            //导致onTouchEvent 向上传递
            return super.onTouchEvent(event);
        }
        // Returning false during a settle lets the event go back up to the parent.
        if (dragHelper.getViewDragState() == ViewDragHelper.STATE_SETTLING) {
            return false;
        }
        // True is returned even for ACTION_DOWN, which is needed for this view to keep receiving
        // the rest of the gesture.
        dragHelper.processTouchEvent(event);//会对drag view 再处理
        //返回true 表示消耗
        return true;
    }


    /**
     * Allow item's children view to disallow parent to intercept touch event while it is not in CLOSE status
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        // Reports scrollability from the center's offset. Example with paddingLeft 0 and left menu
        // 100 wide: at left 0, direction < 0 is true because left is below 100, and it becomes
        // false at 100.
        if (swipeEnabled) {
            int left = centerView.getLeft();
            if (direction < 0) {//左移动
                if (left < getPaddingLeft()) {//不是close 的状态
                    return true;
                }
                if (leftView == null) {
                    return super.canScrollHorizontally(direction);
                }
                return left < getPaddingLeft() + leftView.getMeasuredWidth();
            }
            // Positive direction: true while the left menu is showing, or while the right menu can
            // still be pulled out toward paddingLeft minus its width.
            if (left > getPaddingLeft()) {
                return true;
            }
            if (rightView == null) {
                return super.canScrollHorizontally(direction);
            }
            return left > getPaddingLeft() - rightView.getMeasuredWidth();
        }
        return super.canScrollHorizontally(direction);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only layouts that are attached are tracked, so detached instances are left out of the
        // outside-touch handling.
        SwipeMenuLayoutManager.getInstance().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SwipeMenuLayoutManager.getInstance().unregister(this);
    }

    public static class SwipeMenuLayoutManager {
        /**
         * One shared instance for the process; its set is touched from attach, detach and
         * handleOutsideTouch.
         */
        static final SwipeMenuLayoutManager INSTANCE = new SwipeMenuLayoutManager();
        final Set<SwipeMenuLayout> layouts = new HashSet<>();

        public static SwipeMenuLayoutManager getInstance() {
            return INSTANCE;
        }

        private void register(SwipeMenuLayout layout) {
            layouts.add(layout);
        }

        private void unregister(SwipeMenuLayout layout) {
            layouts.remove(layout);
        }

        public boolean handleOutsideTouch(Activity activity, MotionEvent event) {
            // Acts only on ACTION_DOWN, and only when at least one layout is registered.
            if (event.getActionMasked() != MotionEvent.ACTION_DOWN || activity == null || layouts.isEmpty()) {
                return false;
            }
            ArrayList<SwipeMenuLayout> validLayouts = new ArrayList<>();
            for (SwipeMenuLayout swipeMenuLayout : layouts) {
                // Only layouts that are visible on screen and have a menu open are candidates for
                // closing.
                if (swipeMenuLayout.isShown() && !swipeMenuLayout.isMenuClosed()) {
                    validLayouts.add(swipeMenuLayout);
                }
            }
            if (validLayouts.isEmpty()) {
                return false;
            }
            View decorView = activity.getWindow().getDecorView();
            if (decorView instanceof ViewGroup) {
                // The event's x and y are used as coordinates in the decor view; every view found
                // under that point is compared by identity with the open layouts.
                ArrayList<View> hitViews = WidgetUtils.findViewsUnder((ViewGroup) decorView, event.getX(), event.getY());
                boolean isOutSide = true;
                if (hitViews != null && !hitViews.isEmpty()) {
                    for (View view : hitViews) {
                        for (SwipeMenuLayout validLayout : validLayouts) {
                            if (validLayout == view) {
                                isOutSide = false;
                                break;
                            }
                        }
                        if (!isOutSide) {//在SwipeMenuLayout 中点击了
                            break;
                        }
                    }
                }
                // A down on none of the open layouts closes all of them and returns true so the
                // caller can consume the event; a hit on one of them closes nothing.
                if (isOutSide) {//在外面点击 关闭所有已侧滑的layout
                    for (SwipeMenuLayout validLayout : validLayouts) {
                        validLayout.closeMenu();
                    }
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * @see #createLayoutParams(ViewGroup.LayoutParams)
     * @see #generateDefaultLayoutParams()
     * @see #generateLayoutParams(AttributeSet)
     */
    protected LayoutParams createDefaultLayoutParams() {
        // Default for children added without params: full width, content height, center position.
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public LayoutParams createLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    protected LayoutParams createLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Any other params type is converted through generateLayoutParams(ViewGroup.LayoutParams),
        // so the casts in layout and addMenuView hold.
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return createDefaultLayoutParams();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return createLayoutParams(attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Only width and height carry over from p; position stays center even if p was a menu's
        // params.
        return createLayoutParams(p);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // allWidth is the widest visible child plus horizontal padding, bounded below by the
        // suggested minimum.
        int allWidth = 0;
        int allMaxHeight = 0;
        int count = getChildCount();
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        //不是exactly 时先测出子控件的最大高度，再以exactly 重新测量所有子控件
        if (mode != MeasureSpec.EXACTLY) {
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                allMaxHeight = Math.max(allMaxHeight, child.getMeasuredHeight());
            }
            // Remeasures all children with an exact height so the menus match the content's
            // height. Example: children 80 and 48 tall with 8 padding top and bottom give an exact
            // spec of 96, within which children get 80.
            if (allMaxHeight > 0) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(allMaxHeight + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY);
                measureChildren(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            measureChildren(widthMeasureSpec, heightMeasureSpec);
        }

        // Visible children only: the widest one and the tallest one decide the size, which
        // resolveSize then fits to the parent's specs.
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childHeight = child.getMeasuredHeight();
            allMaxHeight = Math.max(allMaxHeight, childHeight);
            allWidth = Math.max(allWidth, child.getMeasuredWidth());
        }
        allMaxHeight = Math.max(allMaxHeight + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight());
        allWidth = Math.max(allWidth + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth());
        setMeasuredDimension(resolveSize(allWidth, widthMeasureSpec), resolveSize(allMaxHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        boolean centerIsLast = false;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            // When several children share a position the last one wins; unknown position values
            // are ignored here and laid out as content.
            switch (params.position) {
                case LayoutParams.POSITION_CENTER:
                    centerView = child;
                    if (i == count - 1) {
                        centerIsLast = true;
                    }
                    break;
                case LayoutParams.POSITION_LEFT:
                    leftView = child;
                    validateMenuView(child);
                    break;
                case LayoutParams.POSITION_RIGHT:
                    rightView = child;
                    validateMenuView(child);
                    break;
            }
        }
        // Thrown at every layout pass that has no center child, so a center must exist before the
        // first layout.
        if (centerView == null) {
            throw new RuntimeException("Center view must be added");
        }
        //需要将中间的内容区域放到最上面
        if (!centerIsLast) {
            // The center goes to the end of the child list so it is drawn above the menus and gets
            // touches first; overlay mode depends on this to hide the menus.
            bringChildToFront(centerView);
        }
        //中间内容  设置点击监听， 以便在menu 关闭状态下捕捉响应中间view 的点击事件
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            // On API 15 and above a click listener already on the center is kept; below that it is
            // always replaced.
            if (!centerView.hasOnClickListeners()) {
                centerView.setOnClickListener(contentClickListener);
            }
        } else {
            centerView.setOnClickListener(contentClickListener);
        }
        // Content is placed first because both menu layouts take their positions from the center's
        // new edges.
        layoutContentViews();
        if (swipeMode == MODE_OVERLAY) {
            layoutMenuOverlay();
        } else {
            layoutMenuBehind();
        }
    }

    private void layoutContentViews() {
        // Every non-menu child, the center included, is placed at paddingLeft, so each layout pass
        // puts the center back in the closed position.
        int childTop = getPaddingTop();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (lp.position == LayoutParams.POSITION_LEFT || lp.position == LayoutParams.POSITION_RIGHT) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            int childLeft = getPaddingLeft();
            child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
        }
    }

    private void layoutMenuBehind() {
        int childTop = getPaddingTop();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Only left and right menu children are placed in this pass.
            if (lp.position == LayoutParams.POSITION_CENTER ||
                    (lp.position != LayoutParams.POSITION_LEFT && lp.position != LayoutParams.POSITION_RIGHT)) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            int childLeft = 0;

            //这种情况下left 和 right的相对位置是确定的 只要将居中为POSITION_CENTER 的显示出来 然后右移或者左移就可以 显示不同的menu
            switch (lp.position) {
                case LayoutParams.POSITION_LEFT://放在中间view 的左边
                    // Ends flush with the center's left edge. Example: center at 0 and menu 100
                    // wide gives -100..0, off screen until dragged in.
                    childLeft = centerView.getLeft() - childWidth;
                    break;
                case LayoutParams.POSITION_RIGHT://放在中间view 的右边
                    // Starts at the center's right edge. Example: center 0..360 and menu 120 wide
                    // gives 360..480; dragging the center to -120 brings it to 240..360.
                    childLeft = centerView.getRight();
                    break;
            }
            child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
        }
    }

    private void layoutMenuOverlay() {
        int childTop = getPaddingTop();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (lp.position == LayoutParams.POSITION_CENTER ||
                    (lp.position != LayoutParams.POSITION_LEFT && lp.position != LayoutParams.POSITION_RIGHT)) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            int childLeft = 0;

            //菜单被中间view 覆盖，左右对齐中间view 的两边
            switch (lp.position) {
                case LayoutParams.POSITION_LEFT://与中间view 左边对齐
                    // Starts at the center's left edge, beneath the center, which is drawn on top.
                    childLeft = centerView.getLeft();
                    break;
                case LayoutParams.POSITION_RIGHT://与中间view 右边对齐
                    // Ends at the center's right edge. Example: center 0..360 and menu 120 wide
                    // gives 240..360, uncovered as the center slides left.
                    childLeft = centerView.getRight() - childWidth;
                    break;
            }
            child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
        }
    }

    /**
     * 覆盖模式下左右菜单不能是Button
     *
     * @param view
     */
    private void validateMenuView(View view) {
        // Checked from both addMenuView and onLayout.
        if (swipeMode == MODE_OVERLAY) {
            if (view instanceof Button) {
                throw new IllegalArgumentException("left or right can not be Button in overlay mode");
            }
        }
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        /**
         * Values of position: -1 left menu, 0 center content, 1 right menu.
         */
        public static final int POSITION_LEFT = -1;
        public static final int POSITION_RIGHT = 1;
        public static final int POSITION_CENTER = 0;

        /**
         * Center by default, so a child with no position set is laid out as content.
         */
        public int position = POSITION_CENTER;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(int width, int height, int position) {
            super(width, height);
            this.position = position;
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            TypedArray array = c.obtainStyledAttributes(attrs, R.styleable.widget_SwipeMenuLayout);
            // Missing attribute falls back to center; the same styleable as the layout is read
            // here.
            position = array.getInt(R.styleable.widget_SwipeMenuLayout_widget_position, POSITION_CENTER);
            array.recycle();
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            // Copies only width and height from source; position keeps its center default.
            super(source);
        }
    }


}
