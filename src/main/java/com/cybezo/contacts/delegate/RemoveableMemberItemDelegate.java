/*
 * Base of the removable rows: it inflates the removable row layout, lets a subclass bind the icon
 * and name, and wires two taps. The remove button passes only the item to a listener shared by all
 * rows of this delegate. A row tap passes the view, the item and the current adapter position to
 * the subclass's onMemberClick.
 */
package com.cybezo.contacts.delegate;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.contacts.addcontact.listener.OnDeleteButtonClickListener;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.model.user.User;

import java.util.List;

/**
 * Row of a member that is already selected: icon, name and a remove button. The remove button
 * goes to the OnDeleteButtonClickListener, a tap on the row to onMemberClick.
 *
 * @param <T> the member type the row shows
 */
public abstract class RemoveableMemberItemDelegate<T extends User> extends ListAdapterDelegate<T> {
    /**
     * Taken once from the fragment at construction, so the fragment must be attached by then;
     * otherwise getContext returns null.
     */
    protected final Context context;
    /**
     * Optional; while it is null, the remove button does nothing.
     */
    private OnDeleteButtonClickListener onDeleteButtonClickListener;

    public RemoveableMemberItemDelegate(Fragment page) {
        this.context = page.getContext();
    }

    public void setOnDeleteButtonClickListener(OnDeleteButtonClickListener listener) {
        this.onDeleteButtonClickListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.member_removeable_item, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull final T item, int position, @NonNull final RecyclerView.ViewHolder viewHolder, @NonNull List<Object> payloads) {
        Holder holder = (Holder) viewHolder;
        bindIcon(holder.icon, holder.iconText, item);
        holder.name.setText(getItemName(item));
        // The listeners are set again on every bind, so a recycled holder acts on the item bound
        // now and not on the one it showed before.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDeleteButtonClickListener != null) {
                    // Only the item is passed, so the removal does not depend on a position that
                    // can shift when the list changes.
                    onDeleteButtonClickListener.onDeleteClick(item);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than taken from the bind, because
                // earlier removals shift rows; NO_POSITION means the row is leaving the adapter,
                // and the tap is dropped.
                int adapterPosition = viewHolder.getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    onMemberClick(v, item, adapterPosition);
                }
            }
        });
    }

    /**
     * Subclasses override this where getName is not the display name, as the department row does.
     */
    protected String getItemName(T item) {
        return item.getName();
    }

    protected abstract void bindIcon(ImageView icon, TextView iconText, T item);

    protected abstract void onMemberClick(View itemView, T item, int position);

    /**
     * Looks up the row views once per inflated layout, so binding does not search the view tree
     * again.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView iconText;
        final TextView name;
        final View deleteButton;

        Holder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.image);
            iconText = (TextView) itemView.findViewById(R.id.image_text);
            name = (TextView) itemView.findViewById(R.id.name);
            deleteButton = itemView.findViewById(R.id.btn_delete);
        }
    }
}
