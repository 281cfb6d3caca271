/*
 * Draws one padded text row that states how many files have been handed in. The view is built in
 * code, not inflated, and each bind formats the Element's count into the has_upload string.
 */
package com.cybezo.process.collection.delegate;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.ext.utils.SystemHelper;

import java.io.Serializable;
import java.util.List;

/**
 * The heading over the files a participant has handed in to a collection.
 */
public class UploadTextDelegate extends ListAdapterDelegate<UploadTextDelegate.Element> {
    private final Context context;

    public UploadTextDelegate(Context context) {
        this.context = context;
    }

    @Override
    protected Class getItemClass() {
        return Element.class;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        TextView text = new TextView(context);
        // 15 dp at the sides and 10 dp above and below, converted to pixels for this screen.
        int horizontal = SystemHelper.dpToPx(context, 15f);
        int vertical = SystemHelper.dpToPx(context, 10f);
        text.setPadding(horizontal, vertical, horizontal, vertical);
        text.setTextColor(ContextCompat.getColor(context, R.color.color_2));
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(text) {
        };
    }

    /**
     * The count is passed as the format argument; e.g. count 3 fills the string's placeholder with
     * 3. Payloads are ignored, so every bind resets the whole text.
     */
    @Override
    protected void onBindViewHolder(@NonNull Element item, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        ((TextView) holder.itemView).setText(context.getString(R.string.has_upload, item.count));
    }

    /**
     * The heading row; one per list. count is the number of files handed in.
     */
    public static class Element implements Serializable {
        /**
         * Stays 0 until the list sets it.
         */
        public int count;
    }
}
