package com.cybezo.base.framework.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cybezo.base.baseutils.imagecache.ImageLoaderHelper;

/**
 * A round head picture. It shows, in this order of preference: a picture file on the device
 * (Info.path), the user's avatar from the server (Info.picKey), a circle in Info.color with
 * Info.text in it, or the drawable Info.defaultRes. Everything is clipped to a circle.
 */
public class CircleHeadView extends ImageView {

    /**
     * What the head shows; see the class comment for the order.
     */
    public static class Info {
        public String path;
        public String picKey;
        public long userId;
        public int color;
        public String text;
        public int defaultRes;
    }

    private final Path clipPath = new Path();
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();
    private Info info;
    /**
     * True while the head shows the colored circle with text instead of a picture.
     */
    private boolean showText;

    public CircleHeadView(Context context) {
        this(context, null);
    }

    public CircleHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setInfo(final Info info) {
        this.info = info;
        ImageLoaderHelper loader = ImageLoaderHelper.getInstance(getContext());
        loader.cancelLoad(this);
        if (info == null) {
            showText = false;
            setImageDrawable(null);
            return;
        }
        showFallback(info);
        if (!TextUtils.isEmpty(info.path)) {
            // a picture on the device replaces the fallback once it is decoded
            loader.loadImage(this, info.path, 0);
        } else if (!TextUtils.isEmpty(info.picKey)) {
            int size = Math.max(getWidth(), dp(40));
            loader.loadUserAvatar(info.picKey, info.userId, size, size, new ImageLoaderHelper.BitmapCallback() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    // the head may show another user by now
                    if (CircleHeadView.this.info == info) {
                        setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onFail() {
                }
            });
        }
    }

    private void showFallback(Info info) {
        if (!TextUtils.isEmpty(info.text)) {
            showText = true;
            setImageDrawable(null);
        } else {
            showText = false;
            if (info.defaultRes != 0) {
                setImageResource(info.defaultRes);
            } else {
                setImageDrawable(null);
            }
        }
        invalidate();
    }

    /**
     * A picture that arrives replaces the text circle.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        if (drawable != null) {
            showText = false;
        }
        super.setImageDrawable(drawable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        float radius = Math.min(w, h) / 2f;
        clipPath.reset();
        clipPath.addCircle(w / 2f, h / 2f, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        if (showText && info != null) {
            circlePaint.setColor(info.color);
            canvas.drawCircle(w / 2f, h / 2f, radius, circlePaint);
            textPaint.setTextSize(radius * (info.text.length() > 1 ? 0.7f : 0.9f));
            textPaint.getTextBounds(info.text, 0, info.text.length(), textBounds);
            canvas.drawText(info.text, w / 2f, h / 2f - textBounds.exactCenterY(), textPaint);
        } else {
            super.onDraw(canvas);
        }
        canvas.restore();
    }

    private int dp(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
