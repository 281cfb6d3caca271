/*
 * Binds the header row that shows a department path. Each PathElement's path is handed to a
 * DepartmentPathTitleHolder, together with the path's last department. The color and the four
 * padding values are fixed at construction and passed to every holder created. The click listener
 * and the element's showDivider flag are applied on each bind.
 */
package com.cybezo.file.space.delegate;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.file.R;
import com.cybezo.file.space.holder.DepartmentPathTitleHolder;
import com.cybezo.model.department.Department;

import java.util.List;

public class TitlePathDelegate extends ListAdapterDelegate<PathElement<Department>> {
    private Context context;
    private Drawable divider;
    private ItemClickListener<Department> clickListener;
    /**
     * These four paddings are used only when creating holders, so they are the same for every
     * header this delegate makes.
     */
    int firstPadding;
    int secondPadding;
    int thirdPadding;
    int fourthPadding;
    boolean fullWidth;
    private int colorRes;

    public TitlePathDelegate(Context context, int colorRes, boolean fullWidth, int firstPadding, int secondPadding, int thirdPadding, int fourthPadding) {
        this.context = context;
        this.colorRes = colorRes;
        this.fullWidth = fullWidth;
        this.firstPadding = firstPadding;
        this.secondPadding = secondPadding;
        this.thirdPadding = thirdPadding;
        this.fourthPadding = fourthPadding;
        // Loaded once and shared by every header that shows a divider.
        this.divider = ContextCompat.getDrawable(context, R.drawable.item_divider_default_v2);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new DepartmentPathTitleHolder(LayoutInflater.from(context).inflate(R.layout.layout_department_path_header, parent, false), colorRes, firstPadding, secondPadding, thirdPadding, fourthPadding);
    }

    @Override
    protected void onBindViewHolder(@NonNull PathElement<Department> element, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        List<Department> path = element.getPath();
        // The deepest department is the path's last entry. For a path [A, B, C] it is C, and for a
        // null or empty path it is null.
        Department lastFolder = path == null || path.isEmpty() ? null : path.get(path.size() - 1);
        DepartmentPathTitleHolder delegate = (DepartmentPathTitleHolder) holder;
        delegate.bind(lastFolder, path);
        // Set on every bind, so a listener given through setClickListener reaches headers only
        // when they are next bound.
        delegate.setClickListener(clickListener);
        // Passing null removes the divider, so a recycled header does not keep one from an earlier
        // element.
        delegate.setDividerDrawable(element.showDivider ? divider : null);
    }

    @Override
    protected Class getItemClass() {
        // The raw PathElement class is returned, so type matching cannot tell different element
        // types of PathElement apart.
        return PathElement.class;
    }

    public void setClickListener(ItemClickListener<Department> clickListener) {
        this.clickListener = clickListener;
    }
}
