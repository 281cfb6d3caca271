/*
 * A vertical, centered LinearLayout that shows an optional icon above an optional text, used as
 * the placeholder view of an empty container. The create methods build the page and then apply
 * setIcon and setText. Each of these hides its own child when given 0 or empty text, so a page can
 * show only one of the two. show clears a container and fills it with such a page.
 */
package com.cybezo.base.common;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.base.R;

/**
 * The page shown in place of a list that has nothing to show: an icon above a text, centered.
 */
public class Blankpage extends LinearLayout {
    static final int TEXT_COLOR = 0xFF999999;
    private final ImageView iconView;
    private final TextView textView;

    public Blankpage(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(TEXT_COLOR);
        textView.setGravity(Gravity.CENTER);
        LayoutParams textParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 12 dp gap converted to pixels by screen density and truncated, not rounded; for
        // example, at density 2.0 it is 24 px.
        textParams.topMargin = (int) (12 * context.getResources().getDisplayMetrics().density);
        addView(textView, textParams);
    }

    /**
     * The default empty page: the default icon and "no content".
     */
    public static Blankpage create(Context context) {
        // Both short overloads go through the three-argument create, so every page is built and
        // filled the same way.
        return create(context, R.drawable.vector_blank_default, context.getString(R.string.no_content));
    }

    /**
     * The default icon above text.
     */
    public static Blankpage create(Context context, String text) {
        return create(context, R.drawable.vector_blank_default, text);
    }

    /**
     * iconRes (0 for none) above text.
     */
    public static Blankpage create(Context context, @DrawableRes int iconRes, String text) {
        Blankpage page = new Blankpage(context);
        page.setIcon(iconRes);
        page.setText(text);
        return page;
    }

    /**
     * Fills container with a blank page of text and iconRes, replacing what it held.
     */
    public static void show(Context context, ViewGroup container, String text, @DrawableRes int iconRes) {
        // Every existing child is removed first, so a repeated call replaces the earlier page
        // instead of stacking a second one; the page then fills the container in both directions.
        container.removeAllViews();
        container.addView(create(context, iconRes, text), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setIcon(@DrawableRes int iconRes) {
        // A resource id of 0 means no icon. The view is set GONE rather than INVISIBLE, so it
        // takes no space and the text alone sits at the center.
        if (iconRes != 0) {
            iconView.setImageResource(iconRes);
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }
    }

    public void setText(CharSequence text) {
        textView.setText(text);
        // Null or empty text hides the view. LinearLayout then lays out neither the text nor its
        // top margin, which leaves the icon alone at the center.
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
