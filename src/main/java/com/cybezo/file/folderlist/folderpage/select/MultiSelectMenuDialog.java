package com.cybezo.file.folderlist.folderpage.select;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.dialog.bottomsliding.listener.MenuItemClickListener;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.file.R;
import com.cybezo.widget.optiondialog.OptionDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The bar of actions at the bottom of a list in select mode: one button per menu item; the item
 * "more" reports the index after the items (the overflow). It stays up (no dimming, no closing on
 * outside taps) until select mode ends.
 */
public class MultiSelectMenuDialog extends OptionDialog {
    private final List<MenuItemBean> items;
    private final List<TextView> buttons = new ArrayList<>();
    private MenuItemClickListener menuItemClickListener;
    private final int normalColor;
    private final int disabledColor;

    public MultiSelectMenuDialog(Context context, List<MenuItemBean> items) {
        super(context);
        this.items = items;
        normalColor = ContextCompat.getColor(context, R.color.multi_menu_text_normal);
        disabledColor = ContextCompat.getColor(context, R.color.multi_menu_text_disable);
        setDimBehind(false, 0);
        setCancelableOnTouchOutside(false);
        setGravity(Gravity.BOTTOM);
        setContentView(buildBar(context));
    }

    private View buildBar(Context context) {
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        bar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SystemHelper.dpToPx(context, 50f)));
        final String more = context.getString(R.string.more);
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            TextView button = new TextView(context);
            button.setGravity(Gravity.CENTER);
            button.setTextSize(14);
            MenuItemBean item = items.get(i);
            button.setText(item.text);
            button.setTextColor(item.enable ? normalColor : disabledColor);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuItemClickListener != null) {
                        MenuItemBean tapped = items.get(index);
                        menuItemClickListener.onMenuItemClick(tapped, v, more.equals(tapped.text) ? items.size() : index);
                    }
                }
            });
            buttons.add(button);
            bar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        return bar;
    }

    public void setMenuItemClickListener(MenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    /**
     * Redraws the button at index with text, dimmed while not enabled.
     */
    public void updateItem(int index, boolean enabled, String text) {
        if (index < 0 || index >= buttons.size()) {
            return;
        }
        TextView button = buttons.get(index);
        button.setText(text);
        button.setTextColor(enabled ? normalColor : disabledColor);
        button.setEnabled(true);
    }
}
