/*
 * Shows one sliding-menu row by copying a MenuItemBean onto the row's views. The constructor looks
 * up the image, text, divider, space, left-space and content views by id, and records the text
 * size the layout gives the text. bind then sets the image, text color, text, size, background,
 * text placement and divider from the bean, in that order. Because bind sets the divider from the
 * bean, the adapter delegates call bind first and then override the divider or space for the row's
 * position. Most setters return the holder so calls can be chained.
 */
package com.cybezo.base.dialog.bottomsliding;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybezo.base.R;
import com.cybezo.base.common.MenuItemBean;

public class SlidingMenuItemHolder extends RecyclerView.ViewHolder {
    protected ImageView imageView;
    protected TextView textView;
    /**
     * The block holding image and text, where the layout has one (checkable rows place it).
     */
    protected View contentLayout;
    private View dividerView;
    private View spaceView;
    private View leftSpaceView;
    private MenuItemBean menuItemBean;
    private Context context;
    /**
     * Text size in pixels as inflated from the layout; bind restores it when a bean has textSize
     * 0, so a recycled row does not keep an earlier item's size.
     */
    private float defaultTextSize;

    public SlidingMenuItemHolder(View itemView, Context context) {
        super(itemView);
        imageView = (ImageView) itemView.findViewById(R.id.menuitem_image);
        textView = (TextView) itemView.findViewById(R.id.menuitem_text);
        dividerView = itemView.findViewById(R.id.divider);
        spaceView = itemView.findViewById(R.id.space);
        leftSpaceView = itemView.findViewById(R.id.left_space);
        contentLayout = itemView.findViewById(R.id.menuitem_content);
        if (textView != null) {
            defaultTextSize = textView.getTextSize();
        }
        this.context = context;
    }

    /**
     * Each step overwrites what a previous bind left on this recycled holder, so every view
     * property that varies is set on every call. Image and text setup is skipped when the layout
     * lacks those views.
     */
    public SlidingMenuItemHolder bind(MenuItemBean itemBean) {
        menuItemBean = itemBean;
        if (imageView != null) {
            setImageRes(itemBean.ImageResNormal);
        }
        if (textView != null) {
            setTextColor(itemBean.getTextColor());
            setText(itemBean.text);
            // A nonzero bean size is read as sp, and zero means the layout default in px. For
            // example, binding textSize 16 gives 16sp, and rebinding the same holder with 0
            // returns it to the captured pixel size.
            if (itemBean.textSize!=0) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, itemBean.textSize);
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
            }
        }
        setBackground(itemBean.bgColor);
        setGravity(itemBean.gravity);
        // Delegates may replace this divider setting right after bind, depending on the row's
        // position.
        setDividerVisible(itemBean.isDividerVisible());
        return this;
    }

    public void setDividerVisible(boolean visible) {
        if (dividerView != null) {
            dividerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setLeftSpaceVisible(boolean visible) {
        if (leftSpaceView != null) {
            leftSpaceView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Works on the text view's RelativeLayout parameters, so the layout must put menuitem_text
     * directly inside a RelativeLayout. LEFT, CENTER and any other value also set the left space,
     * while RIGHT leaves it as it was.
     */
    public void setGravity(int gravity) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        }
        // Adding the rule with subject 0 removes CENTER_IN_PARENT. The parameters persist across
        // binds, so without this a row once centered would stay centered after being rebound as
        // LEFT.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
        switch (gravity) {
            case Gravity.LEFT:
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                textView.setLayoutParams(layoutParams);
                setLeftSpaceVisible(true);
                break;
            case Gravity.RIGHT:
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                textView.setLayoutParams(layoutParams);
                break;
            case Gravity.CENTER:
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                textView.setLayoutParams(layoutParams);
                setLeftSpaceVisible(false);
                break;
            // Values other than LEFT, RIGHT and CENTER behave like LEFT; Gravity.START, for
            // instance, lands here.
            default:
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                textView.setLayoutParams(layoutParams);
                setLeftSpaceVisible(true);
                break;
        }
    }

    /**
     * Centers the text inside its view, or puts it back at the start.
     */
    public void setTextCentered(boolean centered) {
        if (textView != null) {
            textView.setGravity(centered ? Gravity.CENTER : Gravity.START | Gravity.CENTER_VERTICAL);
        }
    }

    /**
     * A positive resource id is shown; zero or negative hides the image, which is how beans
     * without an icon are displayed.
     */
    public SlidingMenuItemHolder setImageRes(int ImageRes) {
        if (ImageRes > 0) {
            imageView.setImageResource(ImageRes);
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * Null or empty text hides the text view entirely rather than showing a blank line.
     */
    public SlidingMenuItemHolder setText(String text) {
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
        return this;
    }

    public SlidingMenuItemHolder setBackground(@ColorInt int color) {
        // -1 keeps the layout's own background
        if (color != -1) {
            itemView.setBackgroundColor(color);
        }
        return this;
    }

    public SlidingMenuItemHolder setTextColor(@ColorInt int color) {
        textView.setTextColor(color);
        return this;
    }

    /**
     * The space view is optional in the layout, so the call does nothing when the layout has none.
     */
    public SlidingMenuItemHolder setSpaceVisible(boolean visible) {
        if (spaceView != null) {
            spaceView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    public Context getContext() {
        return context;
    }
}
