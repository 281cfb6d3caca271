/*
 * Draws one bitmap through a matrix built anew on each onDraw. The matrix centres the bitmap on
 * the origin, rotates it by the orientation, scales it by the fit factor times zoom, then moves it
 * to the padded area's centre plus the pan offset. The scale gesture listener changes zoom,
 * single-finger moves change the pan, and setImage resets both.
 */
package com.cybezo.cv.view.imgdecoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Shows an image turned by an orientation of 0, 90, 180 or 270 degrees, fitted into the view and
 * centred; two fingers zoom it up to four times and one finger then moves it.
 */
public class SubsamplingScaleImageView extends View {
    private static final float MAX_ZOOM = 4f;

    private Bitmap bitmap;
    private int orientation;
    private float zoom = 1f;
    private float panX;
    private float panY;
    private float lastX;
    private float lastY;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;

    public SubsamplingScaleImageView(Context context) {
        this(context, null);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the running zoom to 1..MAX_ZOOM; e.g. zoom 3 times a factor of 1.5 gives
                // 4.5, held at 4.
                zoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                if (zoom == 1f) {
                    panX = 0;
                    panY = 0;
                }
                invalidate();
                return true;
            }
        });
    }

    public void setImage(ImageSource source) {
        bitmap = source.getBitmap();
        zoom = 1f;
        panX = 0;
        panY = 0;
        invalidate();
    }

    /**
     * Clockwise degrees, a multiple of 90.
     */
    public void setOrientation(int orientation) {
        // Folds any int, negatives too, into 0..359; e.g. -90 gives 270 and 450 gives 90.
        this.orientation = ((orientation % 360) + 360) % 360;
        invalidate();
    }

    /**
     * Lets go of the image; the view shows nothing until the next setImage.
     */
    public void recycle() {
        // Skips a second recycle; the reference is then dropped because a recycled bitmap cannot
        // be drawn.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        // At 90 or 270 the bitmap's width runs vertically, so it is fitted against the area's
        // height.
        boolean turned = orientation % 180 != 0;
        float areaWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float areaHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // E.g. a 2000x1000 bitmap turned 90 in a 500x800 area: min(500/1000, 800/2000) = 0.4.
        float fit = Math.min(areaWidth / (turned ? height : width), areaHeight / (turned ? width : height));
        Matrix matrix = new Matrix();
        // Rotating about the bitmap's centre before scaling keeps the image centred on the origin,
        // so the last translate puts its centre at the area's centre.
        matrix.postTranslate(-width / 2f, -height / 2f);
        matrix.postRotate(orientation);
        matrix.postScale(fit * zoom, fit * zoom);
        matrix.postTranslate(getPaddingLeft() + areaWidth / 2f + panX, getPaddingTop() + areaHeight / 2f + panY);
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so it can track a pinch while the switch below
        // handles the drag.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                // only a zoomed image keeps the gesture from a surrounding pager
                getParent().requestDisallowInterceptTouchEvent(zoom > 1f);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Pans only while zoomed, with one finger and no scale in progress; lastX/lastY
                // are updated either way, so the next move's delta starts from here.
                if (zoom > 1f && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    panX += event.getX() - lastX;
                    panY += event.getY() - lastY;
                    invalidate();
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            default:
                return true;
        }
    }
}
