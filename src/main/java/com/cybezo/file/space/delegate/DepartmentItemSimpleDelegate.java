/*
 * Base list delegate for department rows in a plain layout. Each bound row gets a shared divider
 * plus click and long-click listeners. Those listeners pass the bound department and its position
 * to onItemClick, which subclasses must supply, and to onItemLongClick.
 */
package com.cybezo.file.space.delegate;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.file.R;
import com.cybezo.file.space.holder.DepartmentSimpleItemHolder;
import com.cybezo.model.department.Department;

import java.util.List;

public abstract class DepartmentItemSimpleDelegate extends ListAdapterDelegate<Department> implements ItemClickListener<Department> {

    private Context context;
    private Drawable divider;

    public DepartmentItemSimpleDelegate(Context context) {
        this.context = context;
        Resources r = context.getResources();
        // Loaded once with a fresh theme from the context's resources and shared by every row this
        // delegate binds.
        divider = ResourcesCompat.getDrawable(r, R.drawable.item_divider_default_v2, r.newTheme());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new DepartmentSimpleItemHolder(LayoutInflater.from(context).inflate(R.layout.department_item_simple, parent, false));
    }

    /**
     * Listeners are replaced on every bind, so a recycled row always reports the department and
     * position it was last bound with.
     */
    @Override
    protected void onBindViewHolder(@NonNull final Department element, final int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        ((DepartmentSimpleItemHolder) holder).bind(element, divider);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(v, element, position);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onItemLongClick(v, element, position);
                // Returning true consumes the long press, so a click is not also delivered for the
                // same gesture.
                return true;
            }
        });
    }

    /**
     * A long press on a row. Does nothing here; subclasses override it.
     */
    public void onItemLongClick(View view, Department department, int position) {
    }

    @Override
    protected Class getItemClass() {
        return Department.class;
    }
}
