package com.cybezo.cv.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import org.opencv.core.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the outline a detection found, over the image it was found on. May be fed from any
 * thread.
 */
public class ScanInfoView extends View {
    private volatile List<Point> points = new ArrayList<>();
    private volatile float scale = 1f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ScanInfoView(Context context) {
        this(context, null);
    }

    public ScanInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * points in the detection's coordinates, which are multiplied by scale to give view pixels;
     * drawn as a closed outline in their order.
     */
    public void setPoints(List<Point> points, float scale) {
        this.points = points == null ? new ArrayList<Point>() : new ArrayList<>(points);
        this.scale = scale;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<Point> shown = points;
        int n = shown.size();
        for (int i = 0; i < n && n > 1; i++) {
            Point a = shown.get(i);
            Point b = shown.get((i + 1) % n);
            canvas.drawLine((float) a.x * scale, (float) a.y * scale, (float) b.x * scale, (float) b.y * scale, paint);
        }
    }
}
