package com.cybezo.department.organization;

import android.view.View;

import com.cybezo.base.list.SearchElement;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.search.contact.ContactType;

class DepartmentMemberListFragment$2 implements ItemClickListener<SearchElement> {
  final DepartmentMemberListFragment fragment;

  DepartmentMemberListFragment$2(DepartmentMemberListFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * The search row opens the host activity's colleague search.
   */
  public void onItemClick(View view, SearchElement element, int position) {
    this.fragment.getSearchManageView().openColleagueSearch(ContactType.contact);
  }
}
