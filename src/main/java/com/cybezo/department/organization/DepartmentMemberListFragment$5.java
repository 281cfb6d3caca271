package com.cybezo.department.organization;

import android.view.View;

import com.cybezo.CybezoRedirector;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.model.department.Department;

class DepartmentMemberListFragment$5 implements ItemClickListener<Department> {
  final DepartmentMemberListFragment fragment;

  DepartmentMemberListFragment$5(DepartmentMemberListFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * A long press on a sub-department opens the search over that department's members.
   */
  public void onItemClick(View view, Department department, int position) {
    if (this.fragment.getActivity() != null) {
      CybezoRedirector.openSearchDepartmentMember(this.fragment.getActivity(), department);
    }
  }
}
