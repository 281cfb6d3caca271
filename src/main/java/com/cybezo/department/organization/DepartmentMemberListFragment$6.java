package com.cybezo.department.organization;

import com.cybezo.model.DataTypes;

import io.reactivex.functions.Consumer;

import java.util.Collections;

class DepartmentMemberListFragment$6 implements Consumer<DataTypes.DepartmentInfoBundle> {
  final DepartmentMemberListFragment fragment;
  
  DepartmentMemberListFragment$6(DepartmentMemberListFragment fragment) {
    this.fragment = fragment;
  }
  
  public void accept(DataTypes.DepartmentInfoBundle bundle) throws Exception {
    handleDepartmentInfo(bundle);
  }

  /**
   * Children are sorted by descending order value before display. Without a department or a
   * children list, the adapter keeps its previous department. Either way, info loading is marked
   * done and loading ends.
   */
  public void handleDepartmentInfo(DataTypes.DepartmentInfoBundle bundle) throws Exception {
    if (bundle.department != null && bundle.department.getChildren() != null) {
      Collections.sort(bundle.department.getChildren(), (department1, department2) -> department2.getOrder() - department1.getOrder());
      if (bundle.department != null) {
        this.fragment.adapter.setDepartments(bundle.department.getChildren());
      }
      this.fragment.department = bundle.department;
      this.fragment.adapter.setDepartment(this.fragment.department);
    }
    this.fragment.departmentInfoLoaded = true;
    this.fragment.finishLoading();
  }
}
