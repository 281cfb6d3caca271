package com.cybezo.contacts.addcontact.department;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.base.baseutils.CybezoTextUtils;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.model.department.Department;

import java.util.ArrayList;
import java.util.List;

/**
 * One level of the department tree as a list: first the path from the root down to the department
 * shown (its "title" rows, indented by depth), then its sub-departments one step further in.
 * <p>
 * A title row's tap goes to the title click listener (to go back up to that level), a
 * sub-department's tap to the item click listener (to go down into it), and a check box's tap to
 * the check click listener. The arrow shows on sub-departments that have sub-departments.
 */
public class DepartmentTreeAdapter extends RecyclerView.Adapter<DepartmentTreeAdapter.TreeReader> {
    private final Context context;
    private final LayoutInflater inflater;
    private final int indent;
    private final List<Department> treeItems = new ArrayList<>();
    /**
     * How many of treeItems are title rows (the path); the rest are sub-departments.
     */
    private int titleCount;
    private Department currentDepartment;
    private OnTitleClickListener<Department> onTitleClickListener;
    private OnTitleClickListener<Department> onCheckClickListener;
    private OnItemClickListener<Department> onItemClickListener;

    public DepartmentTreeAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.indent = SystemHelper.dpToPx(context, 16f);
    }

    /**
     * The level being loaded; its title row is marked as the current one.
     */
    public void setCurrentDepartment(Department currentDepartment) {
        this.currentDepartment = currentDepartment;
    }

    /**
     * Shows the root and its sub-departments.
     */
    public void showRoot(Department root, List<Department> children) {
        List<Department> path = new ArrayList<>();
        path.add(root);
        show(path, children);
    }

    /**
     * Shows the path from the root down to department, then its sub-departments.
     */
    public void showChildren(Department department, List<Department> children) {
        List<Department> path = new ArrayList<>();
        List<Department> ancestors = department.getPathDepartmentArray();
        if (ancestors != null) {
            for (Department ancestor : ancestors) {
                // the path ends with the department itself, which is added whole below
                if (ancestor.getId() != department.getId()) {
                    path.add(ancestor);
                }
            }
        }
        path.add(department);
        show(path, children);
    }

    private void show(List<Department> path, List<Department> children) {
        treeItems.clear();
        treeItems.addAll(path);
        titleCount = path.size();
        if (children != null) {
            treeItems.addAll(children);
        }
        notifyDataSetChanged();
    }

    public Department getTreeItem(int position) {
        return treeItems.get(position);
    }

    public int indexOf(Department department) {
        return treeItems.indexOf(department);
    }

    public boolean isTitle(int position) {
        return position < titleCount;
    }

    @Override
    public int getItemCount() {
        return treeItems.size();
    }

    @Override
    public TreeReader onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TreeReader(inflater.inflate(R.layout.department_tree_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final TreeReader holder, int position) {
        final Department department = getTreeItem(position);
        final boolean title = isTitle(position);
        int depth = title ? position : titleCount;
        holder.itemView.setPadding(indent * depth, holder.itemView.getPaddingTop(), holder.itemView.getPaddingRight(), holder.itemView.getPaddingBottom());
        holder.nameView.setText(CybezoTextUtils.getDepartmentName(department));
        holder.nameView.setSelected(title && department.equals(currentDepartment));
        holder.iconImageView.setImageResource(R.drawable.vector_circle_department);
        holder.imageView.setVisibility(!title && department.has_children_departments() ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (title) {
                    if (onTitleClickListener != null) {
                        onTitleClickListener.onTitleClick(department);
                    }
                } else if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(department);
                }
            }
        });
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the box shows the selection; the listener decides and the row is redrawn
                holder.checkBox.setChecked(!holder.checkBox.isChecked());
                if (onCheckClickListener != null) {
                    onCheckClickListener.onTitleClick(department);
                }
            }
        });
    }

    public void setOnTitleClickListener(OnTitleClickListener<Department> listener) {
        this.onTitleClickListener = listener;
    }

    public void setOnCheckClickListener(OnTitleClickListener<Department> listener) {
        this.onCheckClickListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener<Department> listener) {
        this.onItemClickListener = listener;
    }

    public interface OnTitleClickListener<T> {
        void onTitleClick(T item);
    }

    public interface OnItemClickListener<T> {
        void onItemClick(T item);
    }

    /**
     * Row of the tree: name, a label, the department icon, the arrow into sub-departments and
     * the check box.
     */
    public static class TreeReader extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final TextView textView;
        private final ImageView iconImageView;
        private final ImageView imageView;
        private final CheckBox checkBox;

        public TreeReader(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            textView = (TextView) itemView.findViewById(R.id.text);
            iconImageView = (ImageView) itemView.findViewById(R.id.icon);
            imageView = (ImageView) itemView.findViewById(R.id.arrow);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb);
        }

        public TextView getTextView() {
            return textView;
        }

        public ImageView getIconImageView() {
            return iconImageView;
        }

        public ImageView getImageView() {
            return imageView;
        }

        public CheckBox getCheckBox() {
            return checkBox;
        }
    }
}
