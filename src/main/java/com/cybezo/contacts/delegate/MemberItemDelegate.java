package com.cybezo.contacts.delegate;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.base.item.ItemState;
import com.cybezo.difflist.ItemCheckedChangeListener;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.model.user.User;

import java.util.List;

/**
 * Row of a member list: a contact, a department or a group, with an icon, a name, a short
 * description and, when the list is selectable, a check box.
 * <p>
 * Taps: the check box and the row toggle the row through onItemCheckedChanged; a tap on the icon
 * goes to the item click listener when one is set (a colleague's detail, say). A row that cannot be
 * toggled (locked, or disabled because the limit is reached) reports every tap to
 * onItemViewClick instead. In single-choice mode (allowMultiple false) a checked row is not
 * unchecked by tapping it again.
 *
 * @param <T> the member type the row shows
 */
public abstract class MemberItemDelegate<T extends User> extends ListAdapterDelegate<T> {
    protected final Context context;
    protected final boolean selectable;
    protected final boolean allowMultiple;
    private ItemCheckedChangeListener<T> onItemCheckedChangeListener;

    public MemberItemDelegate(Context context, boolean selectable, boolean allowMultiple) {
        this.context = context;
        this.selectable = selectable;
        this.allowMultiple = allowMultiple;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new MemberHolder(LayoutInflater.from(context).inflate(R.layout.member_select_item, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull final T item, final int position, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull List<Object> payloads) {
        final MemberHolder holder = (MemberHolder) viewHolder;
        bindIcon(holder.icon, holder.iconText, item);
        holder.name.setText(getItemName(item));
        String description = getItemDescription(item);
        holder.description.setText(description);
        holder.description.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);

        if (!selectable) {
            holder.checkBox.setVisibility(View.GONE);
            holder.itemView.setAlpha(1f);
            return;
        }
        int state = getItemState(item);
        final boolean checked = ItemState.isChecked(state);
        final boolean toggleable = !ItemState.isLocked(state) && !ItemState.isDisabled(state);
        holder.checkBox.setVisibility(View.VISIBLE);
        holder.checkBox.setChecked(checked);
        holder.checkBox.setEnabled(toggleable);
        // A locked row stays fully visible (it is selected for good); a disabled one is dimmed.
        holder.itemView.setAlpha(ItemState.isDisabled(state) && !checked ? 0.4f : 1f);
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box has already flipped itself; put it back and let the owner decide.
                holder.checkBox.setChecked(checked);
                onRowToggle(v, item, holder, toggleable, checked);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRowToggle(v, item, holder, toggleable, checked);
            }
        });
        final ItemClickListener<T> listener = getOnItemClickListener();
        ((View) holder.icon.getParent()).setOnClickListener(listener == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, item, holder.getAdapterPosition());
            }
        });
        ((View) holder.icon.getParent()).setClickable(listener != null);
    }

    private void onRowToggle(View v, T item, RecyclerView.ViewHolder holder, boolean toggleable, boolean checked) {
        int position = holder.getAdapterPosition();
        if (!toggleable) {
            onItemViewClick(v, item, position);
        } else if (!checked || allowMultiple) {
            onItemCheckedChanged(v, item, position, !checked);
        }
    }

    /**
     * The row's state as ItemState flags: checked, locked (selected and not removable) and
     * disabled (cannot be selected now). By default checked and locked come from isItemChecked and
     * isItemLocked.
     */
    protected int getItemState(T item) {
        int state = ItemState.withChecked(0, isItemChecked(item));
        return ItemState.withLocked(state, isItemLocked(item));
    }

    protected boolean isItemChecked(T item) {
        return false;
    }

    protected boolean isItemLocked(T item) {
        return false;
    }

    /**
     * Receives the check changes of rows whose delegate does not override onItemCheckedChanged.
     */
    public void setOnItemCheckedChangeListener(ItemCheckedChangeListener<T> listener) {
        this.onItemCheckedChangeListener = listener;
    }

    /**
     * The user checked (isChecked true) or unchecked a row. By default the change goes to the
     * ItemCheckedChangeListener, if any; a page that owns the selection may override it instead.
     */
    public void onItemCheckedChanged(View v, T item, int position, boolean isChecked) {
        if (onItemCheckedChangeListener != null) {
            onItemCheckedChangeListener.onItemCheckedChanged(v, item, position, isChecked);
        }
    }

    /**
     * A tap on a row that cannot be toggled. By default it goes to the item click listener, if
     * any.
     */
    public void onItemViewClick(View v, T item, int position) {
        ItemClickListener<T> listener = getOnItemClickListener();
        if (listener != null) {
            listener.onItemClick(v, item, position);
        }
    }

    protected String getItemName(T item) {
        return item.getName();
    }

    protected abstract String getItemDescription(T item);

    protected abstract void bindIcon(ImageView icon, TextView iconText, T item);

    static class MemberHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView iconText;
        final TextView name;
        final TextView description;
        final CheckBox checkBox;

        MemberHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.image);
            iconText = (TextView) itemView.findViewById(R.id.image_text);
            name = (TextView) itemView.findViewById(R.id.name);
            description = (TextView) itemView.findViewById(R.id.info);
            checkBox = (CheckBox) itemView.findViewById(R.id.radioSelected);
        }
    }
}
