/*
 * Drives a bottom bar item that holds a done button and a selected-count label, both looked up
 * once in the constructor. Each setter checks its view for null, so a layout without one of these
 * ids simply ignores calls for that view. The count can be shown as plain text or with its unit
 * part styled in a color resource. Enabling and visibility act on the whole item view.
 */
package com.cybezo.file.comments.holder;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cybezo.base.baseutils.SpannableHelper;
import com.cybezo.base.item.BaseItemHolder;
import com.cybezo.file.R;

public class BottomSelectedHolder extends BaseItemHolder {
    private Context mContext;
    private TextView doneView;
    private TextView selectedCountView;

    public BottomSelectedHolder(Context context, View itemView) {
        super(itemView);
        this.mContext = context;
        doneView = (TextView) itemView.findViewById(R.id.done);
        selectedCountView = (TextView) itemView.findViewById(R.id.tv_selected_count);
    }

    @Override
    public Object getBindData() {
        // The bar carries no bound data, and each call returns a new, distinct object.
        return new Object();
    }

    public void setDoneClickListener(View.OnClickListener l){
        if ( doneView != null ){
            doneView.setOnClickListener(l);
        }
    }

    public void setDoneEnabled(boolean enable){
        setViewEnabled(enable, doneView);
    }

    public void setDoneText(String doneText){
        if ( doneView != null){
            doneView.setText(doneText);
        }
    }

    public void setSelectedCountText(String selectedCountText){
        if ( selectedCountView != null){
            selectedCountView.setText(selectedCountText);
        }
    }

    /**
     * An empty or null unit shows countText alone. Otherwise the label gets the joined text with
     * unitText passed as the part to style, so "3" and " files" give "3 files".
     */
    public void setSelectedCount(String countText, String unitText){
        if ( selectedCountView != null){
            if (TextUtils.isEmpty(unitText)){
                setSelectedCountText(countText);
            }else {
                SpannableHelper.setHighlightText(selectedCountView, unitText, countText + unitText, ContextCompat.getColor(mContext, R.color.color_4));
            }
        }
    }
    public void setSelectedCountColor(int color){
        if ( selectedCountView != null){
            selectedCountView.setTextColor(color);
        }
    }
    public void setSelectedCountClickListener(View.OnClickListener onClickListener){
        if (selectedCountView != null ){
            selectedCountView.setOnClickListener(onClickListener);
        }
    }

    /**
     * Enables or disables the whole item and swaps the count color between the two resource
     * colors; the done button's own state is set only through setDoneEnabled.
     */
    public void setActionEnabled(boolean enabled) {
        itemView.setEnabled(enabled) ;
        if ( enabled  ){
            setSelectedCountColor(mContext.getResources().getColor(R.color.contact_bottom_select_textinfo_color_enable));
        }else {
            setSelectedCountColor(mContext.getResources().getColor(R.color.contact_bottom_select_textinfo_color_disable));
        }
    }
    public void setActionVisible(boolean visible){
        // GONE rather than INVISIBLE, so a hidden bar takes no layout space.
        itemView.setVisibility(visible ? View.VISIBLE: View.GONE);
    }

}
