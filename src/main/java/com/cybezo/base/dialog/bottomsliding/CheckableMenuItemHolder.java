/*
 * Binds a sliding menu row that can show a check icon, and places its content and icon according
 * to gravity. bind first lets the parent bind the common parts, then shows the icon only when the
 * item's checked flag is set. setGravity handles centre and start/left itself and passes every
 * other gravity to the parent.
 */
package com.cybezo.base.dialog.bottomsliding;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cybezo.base.R;
import com.cybezo.base.common.CheckableMenuItemBean;
import com.cybezo.base.common.MenuItemBean;

/**
 * Description：可选择的item
 */
public class CheckableMenuItemHolder extends SlidingMenuItemHolder {
    private ImageView checkIcon;

    public CheckableMenuItemHolder(View view, Context context) {
        super(view, context);
        checkIcon = ((ImageView) view.findViewById(R.id.iv_check));
    }

    @Override
    public SlidingMenuItemHolder bind(MenuItemBean menuItemBean) {
        super.bind(menuItemBean);
        // The cast fails for a plain MenuItemBean, so this holder must only receive
        // CheckableMenuItemBean items.
        if (((CheckableMenuItemBean) menuItemBean).checked) {
            checkIcon.setVisibility(View.VISIBLE);
        } else {
            checkIcon.setVisibility(View.GONE);
        }
        return this;
    }

    @Override
    public void setGravity(int gravity) {
        switch (gravity) {
            case Gravity.CENTER:
                // This branch needs the content view to already have RelativeLayout params; it
                // adds a centre-in-parent rule and centres the text.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                contentLayout.setLayoutParams(layoutParams);
                setTextCentered(true);
                break;
            case Gravity.START:
            // Start and left both pin the content to the left and the check icon to the right, so
            // the two sit at opposite ends of the row.
            case Gravity.LEFT:
                layoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
                if (layoutParams == null) {
                    // New params are also vertically centered, which matches what the layout is
                    // expected to provide.
                    layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                }
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                contentLayout.setLayoutParams(layoutParams);
                // The icon gets the same vertically centred fallback params as the content when it
                // has none.
                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) checkIcon.getLayoutParams();
                if (layoutParams1 == null) {
                    layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
                }
                layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                checkIcon.setLayoutParams(layoutParams1);
                break;
            default:
                super.setGravity(gravity);
        }
    }
}
