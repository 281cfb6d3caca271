package com.cybezo.department.organization;

import android.support.v4.widget.SwipeRefreshLayout;

class DepartmentMemberListFragment$1 implements SwipeRefreshLayout.OnRefreshListener {
  final DepartmentMemberListFragment fragment;
  
  DepartmentMemberListFragment$1(DepartmentMemberListFragment fragment) {
    this.fragment = fragment;
  }
  
  /**
   * Pull-to-refresh reloads both the department info and the members.
   */
  public void onRefresh() {
    this.fragment.loadData();
  }
}
