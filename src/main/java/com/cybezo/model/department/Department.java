/*
 * Models a department as a persisted User subtype with organization data and an in-memory tree.
 * The stored path holds names joined by '>' and path_ids holds ids joined by '/';
 * getPathByCondition, getPathArray and getPathDepartmentArray read them. The children list is not
 * persisted: toTree fills it from a flat list by matching parent_id to id, and hasChild,
 * getDeepestChild, getPathByChild and getTreeList then walk it recursively, treating a null list
 * as a leaf. Equality compares ids only, which the tree searches and the list removal in toTree
 * rely on.
 */
package com.cybezo.model.department;

import android.text.TextUtils;

import com.zenverel.annotation.Convert;
import com.zenverel.annotation.Entity;
import com.zenverel.annotation.Ignore;
import com.zenverel.core.converter.SerializableConverter;
import com.zenverel.core.converter.StringListConverter;
import com.cybezo.ext.utils.Utils;
import com.cybezo.model.bookmark.BookMarkType;
import com.cybezo.model.user.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

@Entity
public class Department extends User {

    private static final long serialVersionUID = 792702222717448070L;
    protected long created;

    protected int user_count;

    protected long group_id;

    /**
     * Names joined by '>'; getPathByCondition assumes it is non-null, since it calls path.length()
     * first.
     */
    protected String path;

    /**
     * Zero makes isRoot true; toTree attaches this department under the node whose getId() equals
     * this value.
     */
    protected long parent_id;

    /**
     * The director object is kept in a String column through SerializableConverter.
     */
    @Convert(converter = SerializableConverter.class, dbType = String.class)
    protected User director;

    protected int collab_item_count;

    /**
     * Not persisted and null until toTree or setChildren runs; every tree walk treats null as
     * having no children.
     */
    @Ignore
    protected ArrayList<Department> children;

    private int order;

    /**
     * Ids joined by '/' after one leading character that getPathDepartmentArray drops, e.g.
     * "/1/5", matched by position to the names in path.
     */
    private String path_ids;
    private boolean has_children_departments;
    @Convert(converter = StringListConverter.class, dbType = String.class)
    private List<String> permissions;
    private int children_departments_count;
    private int direct_item_count;


    /**
     * Matches any Department with the same id, whatever its name, path or children.
     */
    @Override
    public boolean equals(Object o) {
        return !(o == null || !(o instanceof Department)) && (getId() == ((Department) o).getId());
    }

    @Override
    public BookMarkType getBookMarkType() {
        return BookMarkType.department;
    }

    /**
     * Example: path "Root>Sales>East", name "East", prefix "Root", both flags false: start is 5,
     * end is 15 - 5 = 10, giving "Sales"; with both flags true and split "/" the result is
     * "Root/Sales/East".
     */
    public String getPathByCondition(String prefix, boolean withPrefix, boolean withRoot, String split) {
        int length = this.path.length();
        // The prefix is cut only together with its '>' and only when path starts with it;
        // otherwise start stays 0.
        int start = !withPrefix && this.path.startsWith(prefix + ">") ? (prefix + ">").length() : 0;
        int end = !withRoot && this.path.endsWith(">" + this.name) ? length - (">" + this.name).length() : length;
        String path = this.path.substring(start, end);
        // This strips the name when no ">" precedes it, so path "B" with name "B"
        // gives "".
        if (!withRoot && end == length && path.endsWith(this.name)) {
            path = path.substring(0, path.length() - this.name.length());
        }

        // A null or empty split keeps '>' as the separator.
        if (split != null && !split.equals("")) {
            path = path.replace(">", split);
        }
        return path;
    }

    /**
     * For example "A>B" gives ["A", "B"]; a null path gives null, not an empty array.
     */
    public String[] getPathArray() {
        if (path != null) {
            return path.split(">");
        }
        return null;
    }

    /**
     * Builds lightweight Department objects, one per name in path, each with only name, id and
     * parent_id set; it returns null when path or path_ids is null.
     */
    public List<Department> getPathDepartmentArray() {
        if (path_ids != null) {
            String[] paths = getPathArray();
            if (paths != null && paths.length > 0) {
                // For path "Root>Sales" and path_ids "/1/5", ids is ["1", "5"]: Root gets id 1,
                // Sales gets id 5 and parent_id 1.
                String[] ids = path_ids.substring(1).split("/");
                List<Department> departments = new ArrayList<>();
                for (int i = 0; i < paths.length; i++) {
                    String name = paths[i];
                    String id = null;
                    try {
                        // When path has more names than ids, the index error is swallowed, id
                        // stays null and the department gets id -1.
                        id = ids[i];
                    } catch (Exception ignore) {
                    }
                    Department department = new Department();
                    department.setName(name);
                    long department_id = -1;
                    if (!TextUtils.isEmpty(id) && TextUtils.isDigitsOnly(id)) {
                        department_id = Utils.toLong(id);
                    }
                    department.setId(department_id);
                    if (i > 0) {
                        try {
                            // The first entry never reaches this, so it keeps parent_id 0 and
                            // reports isRoot true.
                            if (i < ids.length) {
                                department.setParent_id(Utils.toLong(ids[i - 1]));
                            }
                        } catch (Exception ignore) {
                        }
                    }
                    departments.add(department);
                }
                return departments;
            }
        }
        return null;
    }

    public boolean isRoot() {
        return parent_id == 0;
    }

    public boolean has_children_departments() {
        // True if the stored flag is set or a non-empty children list has been loaded.
        return has_children_departments || (children != null && children.size() > 0);
    }

    /**
     * True when the department holds no member, in itself or in its sub-departments (user_count
     * counts the whole subtree): it holds departments only, so choosing it reaches nobody.
     */
    public boolean hasOnlyDepartment() {
        return user_count <= 0;
    }

    /**
     * 判断 d 是否是当前节点本身或其子孙节点
     */
    public boolean hasChild(Department d) {
        // Searches depth first through loaded children only, comparing by id; a null d gives
        // false.
        if (d != null) {
            if (this.equals(d)) {
                return true;
            }

            if (children != null) {
                for (Department department : children) {
                    if (department.hasChild(d)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 得到 当前节点下的 最深一级节点
     */
    public Department getDeepestChild() {
        // With no children the stack holds only this node, so this is returned.
        return internalFindDeepest(this).peek();
    }

    /**
     * 得到 当前节点下的 最深一级节点的栈
     */
    private Stack<Department> internalFindDeepest(Department root) {
        Stack<Department> rootStack = new Stack<>();
        rootStack.push(root);
        ArrayList<Department> children = root.getChildren();
        if (children != null && children.size() > 0) {
            Stack<Department> deepestStack = null;
            for (Department child : children) {
                Stack<Department> childStack = internalFindDeepest(child);
                if (childStack != null) {
                    if (deepestStack == null) {
                        deepestStack = childStack;
                    } else {
                        // The strict comparison keeps the first child of greatest depth, so ties
                        // go to the earlier child. For A with children B (child C) and D, the
                        // stacks are [B, C] and [D], and the result is C.
                        if (deepestStack.size() < childStack.size()) {
                            deepestStack = childStack;
                        }
                    }
                }
            }
            if (deepestStack != null) {
                rootStack.addAll(deepestStack);
            }
        }
        return rootStack;
    }

    /**
     * 找到当前节点 到 child 节点的 路径（包含自己和 child）
     */
    public ArrayList<Department> getPathByChild(Department child) {
        if (child == null) {
            return null;
        }
        return internalFindPath(this, child);
    }

    /**
     * 找到当前节点 到 child 节点的 路径（包含自己和 child）
     */
    private ArrayList<Department> internalFindPath(Department root, Department child) {
        // Gives an empty list, not null, when child is not below root; null comes only from a null
        // child in getPathByChild.
        ArrayList<Department> rootStack = new ArrayList<>();
        if (root.equals(child)) {
            rootStack.add(root);
            return rootStack;
        }
        ArrayList<Department> children = root.getChildren();
        if (children != null && children.size() > 0) {
            for (Department department : children) {
                ArrayList<Department> path = internalFindPath(department, child);
                // The first subtree that contains child wins, and the search of the other children
                // stops there.
                if (path != null && path.size() > 0) {
                    rootStack.addAll(path);
                    break;
                }
            }
            if (!rootStack.isEmpty()) {
                // root is put in front only after a match, so a miss stays empty all the way up;
                // for A>B>C, searching C from A gives [A, B, C].
                rootStack.add(0, root);
            }
            return rootStack;
        }
        return rootStack;
    }

    /**
     * 将树形节点转换成List
     */
    public List<Department> getTreeList() {
        return internalGetTreeList(this);
    }

    /**
     * 将树形节点转换成List
     */
    private List<Department> internalGetTreeList(Department root) {
        // Pre-order: a node, then each child's subtree in list order, so A(B(C), D) gives [A, B,
        // C, D].
        List<Department> rootStack = new ArrayList<>();
        rootStack.add(root);
        ArrayList<Department> children = root.getChildren();
        if (children != null) {
            for (Department child : children) {
                rootStack.addAll(internalGetTreeList(child));
            }
        }
        return rootStack;
    }

    /**
     * 通过节点和Parent_id来构成数据
     */
    public void toTree(List<Department> departments) {
        // Consumes the given list: placed departments are removed from it, and what is left is
        // those not reached from this node through parent_id links.
        internalSetChildren(this, departments);
    }

    private static void internalSetChildren(Department parent, List<Department> departments) {
        ArrayList<Department> children = new ArrayList<>();
        for (Department department : departments) {
            // Direct children are those whose parent_id equals this node's id, e.g. root id 1
            // takes every entry with parent_id 1.
            if (department.getParent_id() == parent.getId()) {
                children.add(department);
            }
        }
        // Each visited node gets a new list, empty rather than null when nothing matches.
        parent.setChildren(children);
        // removeAll compares by id, so any other entry sharing a placed child's id is dropped too,
        // and deeper calls scan a shorter list.
        departments.removeAll(children);
        for (Department department : children) {
            internalSetChildren(department, departments);
        }
    }

    public long getCreated() {
        return created;
    }

    public int getUser_count() {
        return user_count;
    }

    public long getGroup_id() {
        return group_id;
    }

    public String getPath() {
        return path;
    }

    public long getParent_id() {
        return parent_id;
    }

    public User getDirector() {
        return director;
    }

    public ArrayList<Department> getChildren() {
        return children;
    }

    public int getCollab_item_count() {
        return collab_item_count;
    }

    public String getPath_ids() {
        return path_ids;
    }

    public boolean isHas_children_departments() {
        return has_children_departments;
    }

    public List<String> getPermissions() {
        return permissions;
    }

    public int getChildren_departments_count() {
        return children_departments_count;
    }

    public int getDirect_item_count() {
        return direct_item_count;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public void setUser_count(int user_count) {
        this.user_count = user_count;
    }

    public void setGroup_id(long group_id) {
        this.group_id = group_id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setParent_id(long parent_id) {
        this.parent_id = parent_id;
    }

    public void setDirector(User director) {
        this.director = director;
    }

    public void setChildren(ArrayList<Department> children) {
        this.children = children;
    }

    public void setCollab_item_count(int collab_item_count) {
        this.collab_item_count = collab_item_count;
    }

    public void setPath_ids(String path_ids) {
        this.path_ids = path_ids;
    }

    public void setHas_children_departments(boolean has_children_departments) {
        this.has_children_departments = has_children_departments;
    }

    public void setPermissions(List<String> permissions) {
        this.permissions = permissions;
    }

    public void setChildren_departments_count(int children_departments_count) {
        this.children_departments_count = children_departments_count;
    }

    public void setDirect_item_count(int direct_item_count) {
        this.direct_item_count = direct_item_count;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
