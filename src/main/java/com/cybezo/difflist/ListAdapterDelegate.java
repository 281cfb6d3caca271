package com.cybezo.difflist;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The delegate the lists are built from: an AdapterDelegate whose rows report clicks to an
 * ItemClickListener, and whose holders can be adjusted from outside through an inflate filter
 * (once per holder) and a bind filter (after every bind).
 * <p>
 * The row view's click is wired before onBindViewHolder runs, so a delegate that sets its own
 * click listener on the row view replaces it.
 *
 * @param <T> the type of the items it shows
 */
public abstract class ListAdapterDelegate<T> extends AdapterDelegate<T> {
    private ItemClickListener<T> onItemClickListener;
    private DelegateViewBindFilter<T> viewBindFilter;
    private DelegateViewInflateFilter viewInflateFilter;

    public void setOnItemClickListener(ItemClickListener<T> listener) {
        this.onItemClickListener = listener;
    }

    public ItemClickListener<T> getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setViewBindFilter(DelegateViewBindFilter<T> filter) {
        this.viewBindFilter = filter;
    }

    public void setViewInflateFilter(DelegateViewInflateFilter filter) {
        this.viewInflateFilter = filter;
    }

    @Override
    protected void onViewHolderCreated(RecyclerView.ViewHolder holder) {
        if (viewInflateFilter != null) {
            viewInflateFilter.onViewCreate(holder);
        }
    }

    @Override
    protected void beforeBindViewHolder(final T item, int position, final RecyclerView.ViewHolder holder) {
        if (onItemClickListener == null) {
            return;
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ItemClickListener<T> listener = onItemClickListener;
                int adapterPosition = holder.getAdapterPosition();
                if (listener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    listener.onItemClick(v, item, adapterPosition);
                }
            }
        });
    }

    @Override
    protected void afterBindViewHolder(T item, int position, RecyclerView.ViewHolder holder) {
        if (viewBindFilter != null) {
            viewBindFilter.onBindView(item, position, holder);
        }
    }
}
