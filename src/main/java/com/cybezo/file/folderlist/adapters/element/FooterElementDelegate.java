package com.cybezo.file.folderlist.adapters.element;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.file.R;

import java.util.List;

/**
 * Shows a FooterElement as a small centered text.
 */
public class FooterElementDelegate extends ListAdapterDelegate<FooterElement> {
    private final Context context;

    public FooterElementDelegate(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(12);
        text.setTextColor(ContextCompat.getColor(context, R.color.apapter_item_subtitle));
        int vertical = SystemHelper.dpToPx(context, 15f);
        text.setPadding(0, vertical, 0, vertical);
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(text) {
        };
    }

    @Override
    protected void onBindViewHolder(@NonNull FooterElement element, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        ((TextView) holder.itemView).setText(element.text);
    }

    @Override
    protected Class getItemClass() {
        return FooterElement.class;
    }
}
