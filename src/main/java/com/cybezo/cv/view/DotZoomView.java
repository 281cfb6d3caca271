package com.cybezo.cv.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

import com.cybezo.cv.model.ScanInfo;

/**
 * Magnifier over the whole window while a corner is dragged: a circle in the top left corner of
 * its padded area shows the photo around the corner three times larger, with a cross at the
 * corner itself. It ignores touches.
 */
public class DotZoomView extends View {
    private static final float ZOOM = 3f;

    private ScanInfo scanInfo;
    private Bitmap bitmap;
    private boolean showing;
    private float photoX;
    private float photoY;
    private final float radius;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public DotZoomView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 50 * density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.WHITE);
        crossPaint.setStrokeWidth(density);
        crossPaint.setColor(Color.parseColor("#2d8cf0"));
        int margin = (int) (12 * density);
        setPadding(margin, margin, margin, margin);
        setClickable(false);
        setFocusable(false);
    }

    /**
     * The page whose corners are dragged and its photo as shown (it may be smaller than the
     * photo); null, null lets go of both.
     */
    public void setData(ScanInfo scanInfo, Bitmap bitmap) {
        this.scanInfo = scanInfo;
        this.bitmap = bitmap;
        imagePaint.setShader(bitmap == null ? null : new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        if (bitmap == null) {
            showing = false;
        }
        postInvalidate();
    }

    /**
     * Magnifies around the point of the photo, in photo pixels.
     */
    void show(float photoX, float photoY) {
        this.photoX = photoX;
        this.photoY = photoY;
        showing = scanInfo != null && bitmap != null;
        invalidate();
    }

    void hide() {
        showing = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap shown = bitmap;
        if (!showing || shown == null || shown.isRecycled() || scanInfo == null) {
            return;
        }
        float cx = getPaddingLeft() + radius;
        float cy = getPaddingTop() + radius;
        float scale = shown.getWidth() / (float) scanInfo.getOriginSize().width;
        // photo point -> bitmap pixel -> magnified and turned about the circle's centre
        Matrix shaderMatrix = new Matrix();
        shaderMatrix.postTranslate(-photoX * scale, -photoY * scale);
        shaderMatrix.postScale(ZOOM, ZOOM);
        shaderMatrix.postRotate(scanInfo.getRotateAngle().getValue());
        shaderMatrix.postTranslate(cx, cy);
        imagePaint.getShader().setLocalMatrix(shaderMatrix);
        canvas.drawCircle(cx, cy, radius, imagePaint);
        canvas.drawCircle(cx, cy, radius, borderPaint);
        float arm = radius / 5;
        canvas.drawLine(cx - arm, cy, cx + arm, cy, crossPaint);
        canvas.drawLine(cx, cy - arm, cx, cy + arm, crossPaint);
    }
}
