package com.cybezo.department.organization;

import io.reactivex.functions.Consumer;

class DepartmentMemberListFragment$8 implements Consumer<Throwable> {
  final DepartmentMemberListFragment fragment;
  
  DepartmentMemberListFragment$8(DepartmentMemberListFragment fragment) {
    this.fragment = fragment;
  }
  
  public void accept(Throwable throwable) throws Exception {
    handleMembersError(throwable);
  }

  /**
   * Member failures go to the fragment's general exception handling. Loading then ends so the
   * refresh indicator stops.
   */
  public void handleMembersError(Throwable e) throws Exception {
    this.fragment.handleException(e);
    this.fragment.membersLoaded = true;
    this.fragment.finishLoading();
  }
}
