/*
 * Loads the info bundle for the department that getDepartment supplies, either from a
 * subclass-provided cache or with a blocking network request. The overridden loadFromLibrary and
 * loadFromNetwork hooks return the data, and onResult casts it to a department info bundle and
 * forwards it to onBundleObtained. A network failure is passed to the page's exception handler and
 * yields null instead of propagating.
 */
package com.cybezo.department.organization;

import com.cybezo.api.DepartmentApi;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.dataObtainer.ObtainerRegisterable;
import com.cybezo.base.framework.dataObtainer.TaskDataObtainer;
import com.cybezo.department.model.DepartmentGetInterface;
import com.cybezo.model.DataTypes;
import com.cybezo.model.department.Department;
import com.cybezo.model.sort.Sort;
import com.cybezo.net.scene.NetEngine;

import java.util.Collections;
import java.util.Date;

public abstract class DepartmentMemberInfoObtainer extends TaskDataObtainer implements ObtainerRegisterable, DepartmentGetInterface {
    public DepartmentMemberInfoObtainer(BasePageInterface page) {
        super(page);
    }

    private final Sort<Department> sort = new Sort<Department>(Sort.Type.name, Sort.Order.asc) {
        @Override
        protected String getName(Department item) {
            return item.getName();
        }

        @Override
        protected Date getDate(Department object) {
            return null;
        }

        @Override
        protected long getSize(Department object) {
            return 0;
        }
    };

    @Override
    public Object loadFromLibrary() {
        return getCachedBundle();
    }

    @Override
    public void onResult(boolean result, Object data) {
        onBundleObtained(result, (DataTypes.DepartmentInfoBundle) data);
    }

    @Override
    public Object loadFromNetwork() throws Exception {
        return fetchDepartmentInfo();
    }


    public DataTypes.DepartmentInfoBundle fetchDepartmentInfo() throws Exception {
        Department requestDepartment = getDepartment();
        try {
            DataTypes.DepartmentInfoBundle departmentInfoBundle = NetEngine.request(DepartmentApi.getDepartmentInfo(requestDepartment.getId(), false)).fetchSync();
            if (departmentInfoBundle.department != null && departmentInfoBundle.department.getChildren() != null) {
                // Orders children by descending order value: for orders 3 and 7 the comparator
                // gives 7 - 3 = 4, so 7 comes first.
                Collections.sort(departmentInfoBundle.department.getChildren(), (department1, department2) -> department2.getOrder() - department1.getOrder());
            }
            return departmentInfoBundle;
        } catch (Exception e) {
            // The exception is reported here and not rethrown, so callers get null on failure
            // despite the throws clause.
            onError(e);
        }
        return null;
    }

    @Override
    public void onError(Exception e) {
        page.handleException(e);
    }

    /**
     * Empty hook for subclasses; it receives null when the fetch failed.
     */
    public void onBundleObtained(boolean result, DataTypes.DepartmentInfoBundle bundle) {
    }

    /**
     * No cache by default, so loadFromLibrary yields null unless a subclass overrides this.
     */
    public DataTypes.DepartmentInfoBundle getCachedBundle() {
        return null;
    }

}
