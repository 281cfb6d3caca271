// A plain stand-in for the ZXing Android scanner app classes (not zxing core, not the app itself).
package com.google.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Overlay of the camera preview: darkens everything outside the square scan frame, marks the
 * frame's corners and, while scanning, moves a line down through the frame.
 */
public class ScanViewer extends View {
    private static final int MASK_COLOR = 0x60000000;
    private static final int FRAME_COLOR = Color.WHITE;
    private static final int LINE_COLOR = 0xFF2F80ED;
    private static final long FRAME_DELAY_MS = 16L;
    /** Milliseconds for the line to cross the frame once. */
    private static final long SWEEP_MS = 2000L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private boolean scanning;
    private long sweepStart;

    public ScanViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    /** The square, centred scan frame: five eighths of the shorter side; null before layout. */
    public Rect getFramingRect() {
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        int side = Math.min(width, height) * 5 / 8;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    public void startScanning() {
        if (!scanning) {
            scanning = true;
            sweepStart = System.currentTimeMillis();
        }
        invalidate();
    }

    public void stopScanning() {
        scanning = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect frame = getFramingRect();
        if (frame == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(MASK_COLOR);
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        float corner = 16 * density;
        float thickness = 3 * density;
        paint.setColor(FRAME_COLOR);
        canvas.drawRect(frame.left, frame.top, frame.left + corner, frame.top + thickness, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + thickness, frame.top + corner, paint);
        canvas.drawRect(frame.right - corner, frame.top, frame.right, frame.top + thickness, paint);
        canvas.drawRect(frame.right - thickness, frame.top, frame.right, frame.top + corner, paint);
        canvas.drawRect(frame.left, frame.bottom - thickness, frame.left + corner, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - corner, frame.left + thickness, frame.bottom, paint);
        canvas.drawRect(frame.right - corner, frame.bottom - thickness, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - thickness, frame.bottom - corner, frame.right, frame.bottom, paint);

        if (scanning) {
            float progress = ((System.currentTimeMillis() - sweepStart) % SWEEP_MS) / (float) SWEEP_MS;
            float y = frame.top + progress * frame.height();
            paint.setColor(LINE_COLOR);
            canvas.drawRect(frame.left + thickness, y, frame.right - thickness, y + 2 * density, paint);
            postInvalidateDelayed(FRAME_DELAY_MS, frame.left, frame.top, frame.right, frame.bottom);
        }
    }
}
