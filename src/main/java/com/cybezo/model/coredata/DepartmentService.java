/*
 * Reads and writes the Department table of the CoreData store through one shared instance. Every
 * method looks up the Department DAO from CoreData.getInstance() per call, so the class holds no
 * data. Child and root lookups filter on "parent_id" and leave out rows whose "is_forbidden" is
 * true. replaceForGotoTree copies stored counts onto incoming rows before writing, so the counts
 * held in the table are not lost when a tree refresh rewrites them.
 */
package com.cybezo.model.coredata;

import android.content.Context;

import com.zenverel.core.CoreDao;
import com.zenverel.core.CoreData;
import com.cybezo.model.department.Department;

import java.util.ArrayList;
import java.util.List;

/**
 * Department Cache Service
 */
public class DepartmentService {

    /**
     * Created lazily by getInstance and shared by all callers.
     */
    private static DepartmentService instance;

    /**
     * Synchronized so concurrent first calls still build only one instance; the context argument
     * is ignored.
     */
    public synchronized static DepartmentService getInstance(Context context) {
        if (instance == null) {
            instance = new DepartmentService();
        }
        return instance;
    }

    /**
     * Varargs, so a caller may pass single ids or an array.
     */
    public boolean deleteById(Long... ids) {
        CoreDao<Department> dao = CoreData.getInstance().getDao(Department.class);
        return dao.deleteByKeys(ids);
    }

    public boolean deleteByParentId(long parentId) {
        // Removes only direct children whose parent_id matches, forbidden ones included;
        // grandchildren stay in the table.
        return CoreData.getInstance().getDao(Department.class).delete().where("parent_id")
                .equalTo(parentId)
                .execute();
    }

    public boolean replace(List<Department> list) {
        CoreDao<Department> dao = CoreData.getInstance().getDao(Department.class);
        return dao.replace(list);
    }

    /**
     * 写入前保留数据库中已有部门的 item count 和子部门数量，避免被覆盖
     */
    public boolean replaceForGotoTree(List<Department> list) {
        CoreDao<Department> dao = CoreData.getInstance().getDao(Department.class);
        // Keys are built in list order; a null list throws NullPointerException at list.size().
        Long[] keys = new Long[list.size()];
        Department department;
        for (int i = 0; i < list.size(); i++) {
            department = list.get(i);
            keys[i] = department.getId();
        }
        // One batch read fetches every stored counterpart before the merge.
        List<Department> dbList = dao.queryByKeys(keys);
        int index;
        for (Department depart : list) {
            // indexOf matches through Department.equals, so whether a stored row is found depends
            // on what equals compares; incoming rows with no match keep their own counts.
            index = dbList.indexOf(depart);
            if (index >= 0) {
                department = dbList.get(index);
                // Example: if incoming department 7 carries a count of 0 and the stored match has
                // 12, it is written back with 12.
                depart.setDirect_item_count(department.getDirect_item_count());
                depart.setChildren_departments_count(department.getChildren_departments_count());
            }
        }
        return dao.replace(list);
    }

    public boolean replace(Department department) {
        CoreDao<Department> dao = CoreData.getInstance().getDao(Department.class);
        return dao.replace(department);
    }

    /**
     * 根据id返回department对象
     */
    public Department queryById(Long id) {
        CoreDao<Department> dao = CoreData.getInstance().getDao(Department.class);
        return dao.queryByKey(id);
    }

    public ArrayList<Department> queryByParentId(long parentId) {
        ArrayList<Department> list = new ArrayList<>();
        CoreDao<Department> dao = CoreData.getInstance().getDao(Department.class);
        // notEqualTo(true) keeps rows whose is_forbidden is false while dropping forbidden ones.
        List<Department> tempList = dao.query().where("parent_id")
                .equalTo(parentId)
                .and("is_forbidden")
                .notEqualTo(true)
                .list();
        if (tempList != null) {
            list.addAll(tempList);
        }

        return list;
    }

    public Department queryRootDepartment() {
        CoreDao<Department> dao = CoreData.getInstance().getDao(Department.class);
        // A parent_id of 0 marks a root; if several qualify, the first row the query returns is
        // used.
        List<Department> list = dao.query().where("parent_id")
                .equalTo(0)
                .and("is_forbidden")
                .notEqualTo(true)
                .list();
        if (list != null && !list.isEmpty()) {
            return list.get(0);
        }
        return null;
    }

    /**
     * A call with exactly one Long picks the single-argument overload, which returns a Department,
     * not this list.
     */
    public List<Department> queryById(Long... ids) {
        CoreDao<Department> dao = CoreData.getInstance().getDao(Department.class);
        return dao.queryByKeys(ids);
    }

    public List<Department> queryByLimit(int limit) {
        CoreDao<Department> dao = CoreData.getInstance().getDao(Department.class);
        // No filter or ordering is set, so this returns whichever rows the DAO yields first, up to
        // limit.
        return dao.query().limit(limit).list();
    }

    public List<Department> queryAll() {
        CoreDao<Department> dao = CoreData.getInstance().getDao(Department.class);
        return dao.queryAll();
    }

    public void clean() {
        CoreDao<Department> dao = CoreData.getInstance().getDao(Department.class);
        // Empties the whole Department table, forbidden rows included.
        dao.deleteAll();
    }

}
