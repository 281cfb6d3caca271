package com.cybezo.department.organization;

import android.os.Bundle;
import android.view.View;

import com.cybezo.base.fragmentstack.FragmentIntent;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.model.department.Department;

class DepartmentMemberListFragment$4 implements ItemClickListener<Department> {
  final DepartmentMemberListFragment fragment;

  DepartmentMemberListFragment$4(DepartmentMemberListFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * A sub-department opens as the next page of the stack, with its own sub-departments and
   * members.
   */
  public void onItemClick(View view, Department department, int position) {
    Bundle bundle = new Bundle();
    bundle.putSerializable("department", department);
    this.fragment.openFragment(new FragmentIntent(this.fragment.getClass()).bundle(bundle));
  }
}
