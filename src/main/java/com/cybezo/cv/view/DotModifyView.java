/*
 * Draws a page's four corners over the view and lets a finger drag one of them, mapping between
 * photo pixels and view coordinates through ImageFit with the view's padding and the page's
 * rotation. The view keeps its own copy of the corners; drags change only that copy, and the
 * listener receives a fresh copy on every move, so the ScanInfo is not written here. A touch down
 * picks the nearest corner within touchRadius, each move maps the finger back to photo pixels and
 * clamps it to the photo, and up or cancel ends the drag and hides the magnifier. The DotZoomView
 * is looked up anew in the root view hierarchy each time it is needed.
 */
package com.cybezo.cv.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.cv.model.ScanInfo;

/**
 * The four corners of a page drawn over its photo (laid out like PreviewImageView), each of them
 * draggable. Every move hands the new corners, in photo pixels, to the listener, and shows a
 * DotZoomView of the window, if there is one, magnifying the spot under the finger.
 */
public class DotModifyView extends View {

    public interface OnDotChangeListener {
        void onChange(float[] dots);
    }

    /**
     * Set only inside the runnable posted by setScanInfo; read by drawing and touch handling.
     */
    private volatile ScanInfo scanInfo;
    /**
     * Eight values, x and y per corner in photo pixels, copied from the ScanInfo; drags write
     * here.
     */
    private float[] dots;
    /**
     * Index 0 to 3 of the corner under the finger, or -1 when no drag is going on.
     */
    private int dragging = -1;
    private OnDotChangeListener dotChangeListener;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotRadius;
    private final float touchRadius;

    public DotModifyView(Context context) {
        this(context, null);
    }

    public DotModifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        dotRadius = 8 * density;
        // Sizes in pixels from dp, e.g. at density 2 a 16 px dot with a 64 px touch reach.
        touchRadius = 32 * density;
        linePaint.setColor(Color.parseColor("#2d8cf0"));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics()));
        dotPaint.setColor(Color.WHITE);
        dotBorderPaint.setColor(Color.parseColor("#2d8cf0"));
        dotBorderPaint.setStyle(Paint.Style.STROKE);
        dotBorderPaint.setStrokeWidth(linePaint.getStrokeWidth());
    }

    public void setOnDotChangeListener(OnDotChangeListener listener) {
        this.dotChangeListener = listener;
    }

    /**
     * May be called off the main thread; the corners are taken over on it.
     */
    public void setScanInfo(final ScanInfo scanInfo) {
        // Posting runs the change on the main thread, so scanInfo and dots change together between
        // draws and touches.
        post(new Runnable() {
            @Override
            public void run() {
                DotModifyView.this.scanInfo = scanInfo;
                dots = scanInfo == null ? null : scanInfo.getDots();
                invalidate();
            }
        });
    }

    /**
     * Rebuilt on each call from the current size, padding and rotation, so it follows layout
     * changes and turns.
     */
    private Matrix photoToView() {
        ScanInfo info = scanInfo;
        return ImageFit.imageToView((float) info.getOriginSize().width, (float) info.getOriginSize().height,
                info.getRotateAngle().getValue(), getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (scanInfo == null || dots == null) {
            return;
        }
        // Mapping a clone keeps dots in photo pixels.
        float[] points = dots.clone();
        photoToView().mapPoints(points);
        Path path = new Path();
        path.moveTo(points[0], points[1]);
        // Joins the corners in stored order; close draws the last edge back to the first corner.
        for (int i = 1; i < 4; i++) {
            path.lineTo(points[i * 2], points[i * 2 + 1]);
        }
        path.close();
        canvas.drawPath(path, linePaint);
        for (int i = 0; i < 4; i++) {
            // White fill first, then the blue ring over it.
            canvas.drawCircle(points[i * 2], points[i * 2 + 1], dotRadius, dotPaint);
            canvas.drawCircle(points[i * 2], points[i * 2 + 1], dotRadius, dotBorderPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch fall through to views below while there is nothing to
        // drag.
        if (scanInfo == null || dots == null) {
            return false;
        }
        Matrix toView = photoToView();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float[] points = dots.clone();
                toView.mapPoints(points);
                dragging = -1;
                // Picks the nearest corner within reach; with <=, a later corner at equal distance
                // wins. Example: corners 20 and 30 px away with a 64 px reach choose the one at
                // 20; if all are farther than 64, the down is not consumed.
                float best = touchRadius;
                for (int i = 0; i < 4; i++) {
                    float distance = (float) Math.hypot(points[i * 2] - event.getX(), points[i * 2 + 1] - event.getY());
                    if (distance <= best) {
                        best = distance;
                        dragging = i;
                    }
                }
                if (dragging < 0) {
                    return false;
                }
                // Stops parents such as a ViewPager from taking the gesture over for scrolling
                // while a corner is dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                // The corner jumps under the finger at once, not only on the first move.
                moveDot(toView, event.getX(), event.getY());
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                if (dragging >= 0) {
                    moveDot(toView, event.getX(), event.getY());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = -1;
                DotZoomView zoomView = findZoomView();
                if (zoomView != null) {
                    zoomView.hide();
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Puts the dragged corner under the finger, kept on the photo.
     */
    private void moveDot(Matrix toView, float x, float y) {
        Matrix toPhoto = new Matrix();
        // The inverse of the photo-to-view mapping turns the finger position into photo pixels.
        toView.invert(toPhoto);
        float[] point = {x, y};
        toPhoto.mapPoints(point);
        float width = (float) scanInfo.getOriginSize().width;
        float height = (float) scanInfo.getOriginSize().height;
        // Clamp example: on a 4000 x 3000 photo a finger mapping to (-50, 3100) puts the corner at
        // (0, 3000).
        dots[dragging * 2] = Math.max(0, Math.min(width, point[0]));
        dots[dragging * 2 + 1] = Math.max(0, Math.min(height, point[1]));
        invalidate();
        if (dotChangeListener != null) {
            // Hands over a copy, so later drags do not change an array the listener kept.
            dotChangeListener.onChange(dots.clone());
        }
        DotZoomView zoomView = findZoomView();
        if (zoomView != null) {
            // The magnifier centres on the clamped corner, not on the raw finger position.
            zoomView.show(dots[dragging * 2], dots[dragging * 2 + 1]);
        }
    }

    private DotZoomView findZoomView() {
        // Searches depth first from the root, returning the first DotZoomView found, or null if
        // the root is not a ViewGroup or holds none.
        View root = getRootView();
        return root instanceof ViewGroup ? find((ViewGroup) root) : null;
    }

    private static DotZoomView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof DotZoomView) {
                return (DotZoomView) child;
            }
            if (child instanceof ViewGroup) {
                DotZoomView found = find((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
