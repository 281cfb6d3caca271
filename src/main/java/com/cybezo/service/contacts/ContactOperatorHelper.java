/*
 * Fetches department data from the server and mirrors it into the local DepartmentService store,
 * either synchronously or as an RxJava stream. Each department path writes the department itself,
 * clears entries by its id as parent, then writes its tree list. The stream versions do this in
 * doOnNext, so the store is updated before subscribers receive the mapped Department.
 */
package com.cybezo.service.contacts;

import android.content.Context;

import com.cybezo.api.DepartmentApi;
import com.cybezo.model.DataTypes;
import com.cybezo.model.coredata.DepartmentService;
import com.cybezo.model.department.Department;
import com.cybezo.net.scene.NetEngine;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class ContactOperatorHelper {

    public static final int ZERO_VALUE = 0;

    /**
     * Blocks on the request; network errors propagate as exceptions, and a null or unsuccessful
     * bundle gives null with nothing stored.
     */
    public static Department fetchDepartment(Context context, final long departmentId, boolean isForceRefresh) throws Exception {

        DataTypes.DepartmentInfoBundle bundle = NetEngine.request(DepartmentApi.getDepartmentInfo(departmentId, isForceRefresh)).fetchSync();
        if (bundle != null && bundle.success) {
            DepartmentService service = DepartmentService.getInstance(context);
            service.replace(bundle.department);
            // The delete sits between the two writes, so it can't remove rows written by the
            // tree-list replace that follows it.
            service.deleteByParentId(departmentId);
            service.replace(bundle.department.getTreeList());
            return bundle.department;
        } else {
            return null;
        }
    }

    public static Observable<Department> observeDepartment(final Context context, final long departmentId, final boolean isForceRefresh) {

        // Unlike fetchDepartment, an unsuccessful bundle still reaches map and yields its
        // department, or an empty one; only the store write is skipped.
        return NetEngine.request(DepartmentApi.getDepartmentInfo(departmentId, isForceRefresh))
                .observe()
                .doOnNext(new Consumer<DataTypes.DepartmentInfoBundle>() {
                    @Override
                    public void accept(DataTypes.DepartmentInfoBundle bundle) throws Exception {
                        if (bundle != null && bundle.success) {
                            DepartmentService service = DepartmentService.getInstance(context);
                            service.replace(bundle.department);
                            service.deleteByParentId(departmentId);
                            service.replace(bundle.department.getTreeList());
                        }
                    }
                })
                .map(new Function<DataTypes.DepartmentInfoBundle, Department>() {
                    @Override
                    public Department apply(DataTypes.DepartmentInfoBundle bundle) throws Exception {
                        // A bundle without a department maps to an empty one (id 0, no children):
                        // RxJava 2 carries no null.
                        return bundle.department != null ? bundle.department : new Department();
                    }
                });

    }

    public static Observable<Department> observeRootDepartments(final Context context) {

        // No success flag is checked here: any emitted bundle replaces the goto-tree data, with an
        // empty list when departments is null.
        return NetEngine.request(DepartmentApi.getUserRootDepartment())
                .observe()
                .doOnNext(new Consumer<DataTypes.UserRootDepartmentBundle>() {
                    @Override
                    public void accept(DataTypes.UserRootDepartmentBundle bundle) throws Exception {
                        if (bundle != null) {
                            List<Department> dis = new ArrayList<>();
                            if (bundle.departments != null) {
                                dis.addAll(bundle.departments.getTreeList());
                            }
                            DepartmentService.getInstance(context).replaceForGotoTree(dis);
                        }
                    }
                })
                .map(new Function<DataTypes.UserRootDepartmentBundle, Department>() {
                    @Override
                    public Department apply(DataTypes.UserRootDepartmentBundle bundle) throws Exception {
                        return bundle.departments != null ? bundle.departments : new Department();
                    }
                });

    }
}
