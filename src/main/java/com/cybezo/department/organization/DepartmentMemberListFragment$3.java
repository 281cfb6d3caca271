package com.cybezo.department.organization;

import android.view.View;

import com.cybezo.CybezoRedirector;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.model.user.Contact;

class DepartmentMemberListFragment$3 implements ItemClickListener<Contact> {
  final DepartmentMemberListFragment fragment;

  DepartmentMemberListFragment$3(DepartmentMemberListFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * A member opens his detail page; there is no enclosing folder.
   */
  public void onItemClick(View view, Contact contact, int position) {
    if (this.fragment.getActivity() != null) {
      CybezoRedirector.openContactDetailInFolder(this.fragment.getActivity(), contact, -1);
    }
  }
}
