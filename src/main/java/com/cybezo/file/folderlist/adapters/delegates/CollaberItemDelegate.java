/*
 * Binds collaborator entries to contact rows in a delegating list and forwards each row tap to
 * onItemClick. The class is abstract, so subclasses implement onItemClick through
 * ItemClickListener. The divider drawable is loaded once per delegate and set on every bound
 * holder.
 */
package com.cybezo.file.folderlist.adapters.delegates;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.file.R;
import com.cybezo.file.folderlist.holder.CollaberItemHolder;
import com.cybezo.model.user.Collaber;

import java.util.List;

public abstract class CollaberItemDelegate extends ListAdapterDelegate<Collaber> implements ItemClickListener<Collaber> {

    private Context context;
    private final Drawable divider;

    public CollaberItemDelegate(Context context) {
        this.context = context;
        // Loaded once here and reused by every row this delegate binds.
        divider = ContextCompat.getDrawable(context, R.drawable.item_divider_contact_v2);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.contact_item_v2, parent, false);
        return new CollaberItemHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull Collaber item, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        CollaberItemHolder userInfoHolder = (CollaberItemHolder) holder;
        userInfoHolder.bindCollaber(item, null);
        userInfoHolder.setDivider(divider);
        userInfoHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the one passed at bind time. The listener is replaced on each bind,
                // so a recycled row reports the collaborator it now shows.
                onItemClick(v, item, position);
            }
        });
    }

    @Override
    protected Class getItemClass() {
        // Tells the base delegate which entries this delegate handles.
        return Collaber.class;
    }

}
