package com.cybezo.file.folderlist.adapters.element;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.file.R;

import java.io.Serializable;
import java.util.List;

/**
 * The "nothing here" row of a list: a message and, under it, an optional smaller second line,
 * centered in a tall row.
 */
public class VerticalEmptyDelegate extends ListAdapterDelegate<VerticalEmptyDelegate.Element> {
    private final Context context;

    public VerticalEmptyDelegate(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        int horizontal = SystemHelper.dpToPx(context, 30f);
        layout.setPadding(horizontal, SystemHelper.dpToPx(context, 100f), horizontal, SystemHelper.dpToPx(context, 40f));
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView content = new TextView(context);
        content.setGravity(Gravity.CENTER);
        content.setTextColor(ContextCompat.getColor(context, R.color.apapter_item_subtitle));
        layout.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView subContent = new TextView(context);
        subContent.setGravity(Gravity.CENTER);
        subContent.setTextColor(ContextCompat.getColor(context, R.color.apapter_item_subtitle));
        LinearLayout.LayoutParams subParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        subParams.topMargin = SystemHelper.dpToPx(context, 8f);
        layout.addView(subContent, subParams);
        return new EmptyHolder(layout, content, subContent);
    }

    @Override
    protected void onBindViewHolder(@NonNull Element element, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        EmptyHolder emptyHolder = (EmptyHolder) holder;
        emptyHolder.content.setText(element.getContent());
        emptyHolder.content.setTextSize(TypedValue.COMPLEX_UNIT_SP, element.getContentSize());
        emptyHolder.subContent.setText(element.getSubContent());
        emptyHolder.subContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, element.getSubContentSize());
        emptyHolder.subContent.setVisibility(TextUtils.isEmpty(element.getSubContent()) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected Class getItemClass() {
        return Element.class;
    }

    static class EmptyHolder extends RecyclerView.ViewHolder {
        final TextView content;
        final TextView subContent;

        EmptyHolder(View itemView, TextView content, TextView subContent) {
            super(itemView);
            this.content = content;
            this.subContent = subContent;
        }
    }

    /**
     * What the empty row says. Text sizes are in sp.
     */
    public static class Element implements Serializable {
        private final String key;
        private String content;
        private String subContent;
        private float contentSize = 16;
        private float subContentSize = 12;

        public Element() {
            this("");
        }

        /**
         * @param key tells this element apart from other empty elements of the same list
         */
        public Element(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getSubContent() {
            return subContent;
        }

        public void setSubContent(String subContent) {
            this.subContent = subContent;
        }

        public float getContentSize() {
            return contentSize;
        }

        public void setContentSize(float contentSize) {
            this.contentSize = contentSize;
        }

        public float getSubContentSize() {
            return subContentSize;
        }

        public void setSuContentSize(float subContentSize) {
            this.subContentSize = subContentSize;
        }
    }
}
