package com.cybezo.department.organization;

import com.cybezo.R;
import com.cybezo.base.analysis.AnalysisManager;
import com.cybezo.base.dialog.toast.MessageToast;

import io.reactivex.functions.Consumer;

class DepartmentMemberListFragment$7 implements Consumer<Throwable> {
  final DepartmentMemberListFragment fragment;
  
  DepartmentMemberListFragment$7(DepartmentMemberListFragment fragment) {
    this.fragment = fragment;
  }
  
  public void accept(Throwable throwable) throws Exception {
    handleDepartmentError(throwable);
  }

  /**
   * A failed info load is tracked as a warning and shown as a toast, not an error page. Loading
   * still ends, so the members stay visible.
   */
  public void handleDepartmentError(Throwable e) throws Exception {
    AnalysisManager.trackError(this.fragment.activity, (Exception) e, "warn");
    this.fragment.departmentInfoLoaded = true;
    MessageToast.showResText(this.fragment.activity, R.string.exception_department_info_failure);
    this.fragment.finishLoading();
  }
}
