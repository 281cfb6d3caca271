/*
 * Shows a search page over the users handed in through the arguments: typed text filters that list
 * by name, and choosing or dropping an item updates the shared selection and leaves the page.
 * newInstance packs the arguments, onCreate reads them back, and createContentView nests the base
 * search content in a search bar layout and opens the keyboard. Each text change runs searchCore,
 * whose fetchResult filters selectedUsers, and the adapter delegates from setupAdapter render the
 * matches. Selection state is kept by SelectManager under this page as key, and the leaving flag
 * lets the first change of a visit post the only delayed back press.
 */
package com.cybezo.contacts.addcontact.common;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.cybezo.R;
import com.cybezo.base.framework.select.SelectManager;
import com.cybezo.base.framework.select.SelectPageInterface;
import com.cybezo.contacts.addcontact.group.GroupItemDelegate;
import com.cybezo.contacts.addcontact.listener.OnDeleteButtonClickListener;
import com.cybezo.contacts.delegate.ContactItemDelegate;
import com.cybezo.contacts.delegate.DepartmentItemDelegate;
import com.cybezo.contacts.delegate.RemoveableContactItemDelegate;
import com.cybezo.contacts.delegate.RemoveableDepartmentItemDelegate;
import com.cybezo.contacts.delegate.RemoveableGroupItemDelegate;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.model.department.Department;
import com.cybezo.model.searchItem.ISearchResult;
import com.cybezo.model.searchItem.SimpleSearchResult;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.Group;
import com.cybezo.model.user.User;
import com.cybezo.service.search.BaseSearchableAdapter;
import com.cybezo.service.search.OnSearchTextChangeListener;
import com.cybezo.service.search.SearchLayoutHolder;
import com.cybezo.service.search.common.BaseSearchCore;
import com.cybezo.service.search.common.SearchBaseFragment;

import java.util.ArrayList;

/**
 * Implements SelectPageInterface so that SelectManager and the item delegates can ask this page
 * about selection, and every such call is routed back into SelectManager.
 */
public class SelectedMemberSearch extends SearchBaseFragment implements SelectPageInterface<User> {
    /**
     * Source list for the search, read from the arguments; it may be null, and fetchResult then
     * returns no matches.
     */
    ArrayList<User> selectedUsers;
    /**
     * True shows removable rows where a click or the delete button drops the user; false shows
     * checkable rows.
     */
    private boolean cleanMode;
    SearchLayoutHolder searchLayoutHolder;

    private String hintText;
    /**
     * Passed to the checkable delegates only; the removable delegates never read it.
     */
    private boolean allowMultiple;
    // Set once a change has posted the way back, so a second change before the page is gone posts
    // no second back press.
    private boolean leaving;

    /**
     * The keys written here must match the ones onCreate reads back, since the page takes its
     * state only from its arguments.
     */
    public static SelectedMemberSearch newInstance(ArrayList<User> selectedUsers, String hintText, boolean cleanMode, boolean allowMultiple) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("selected", selectedUsers);
        bundle.putBoolean("cleanMode", cleanMode);
        bundle.putString("hintText", hintText);
        bundle.putBoolean("allowMultiple", allowMultiple);
        SelectedMemberSearch instance = new SelectedMemberSearch();
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle argument = getArguments();
        // Assumes the page was built through newInstance; without arguments getArguments returns
        // null and this line throws.
        selectedUsers = (ArrayList<User>) argument.getSerializable("selected");
        cleanMode = argument.getBoolean("cleanMode");
        hintText = argument.getString("hintText");
        allowMultiple = argument.getBoolean("allowMultiple");
    }

    @Nullable
    @Override
    public View createContentView(LayoutInflater inflater, @Nullable Bundle savedInstanceState) {
        // The content built by the base class goes inside the tab_container of the search bar
        // layout, so the returned view holds both the search field and the results.
        View view = super.createContentView(inflater, savedInstanceState);
        View rootView = inflater.inflate(R.layout.actionbar_search_view, null);
        FrameLayout groupLevel = (FrameLayout) rootView.findViewById(R.id.tab_container);
        groupLevel.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        rootView.setBackgroundResource(R.color.page_background_default);
        setupSearchLayout(rootView);
        // Runs 200 ms after the view is returned; searchLayoutHolder is already set by then
        // because setupSearchLayout ran just above.
        postDelayed2(new Runnable() {
            @Override
            public void run() {
                SystemHelper.showSoftInput(searchLayoutHolder.getEditText());
                searchLayoutHolder.getEditText().requestFocus();
            }
        }, 200);
        return rootView;
    }


    /**
     * Must run before the delayed keyboard task and before any selection change, since both read
     * searchLayoutHolder, which is assigned only here.
     */
    protected void setupSearchLayout(View view) {
        searchLayoutHolder = new SearchLayoutHolder(getContext(), view);
        searchLayoutHolder.setTextChangeListener(new OnSearchTextChangeListener() {
            @Override
            public boolean onTextChanged(String text) {
                // Each change restarts the search from its first page, so results always match the
                // whole current text.
                searchCore.searchFirstPage(text);
                return false;
            }

            @Override
            public boolean onSubmit(String text) {
                return false;
            }

            @Override
            public boolean afterTextChanged(String text) {
                return false;
            }
        });
        searchLayoutHolder.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel goes back at once, without the 200 ms delay that follows a selection
                // change.
                SystemHelper.hideSoftInput(searchLayoutHolder.getEditText());
                getBaseActivity().onBackPressed();
            }
        });
        searchLayoutHolder.setHint(hintText);
    }

    @Override
    protected boolean isSearchable() {
        return false;
    }

    @Override
    protected BaseSearchCore createSearchCore() {
        // Ignores page and returns every match in one result; for names "Anna", "Annette" and
        // "Bob", keyword "Ann" gives Anna and Annette, while "ann" gives none because contains is
        // case-sensitive.
        BaseSearchCore searchCore = new BaseSearchCore() {
            @Override
            protected ISearchResult fetchResult(String keyword, int page) {
                // filters the already selected members by name
                ArrayList<User> result = new ArrayList<>();
                if (selectedUsers != null) {
                    for (User user : selectedUsers) {
                        // Users without a name are skipped instead of throwing.
                        if (user.getName() != null && user.getName().contains(keyword)) {
                            result.add(user);
                        }
                    }
                }
                return new SimpleSearchResult<>(keyword, result);
            }

            @Override
            protected void onLoadingChanged(boolean isLoadingMore, boolean isRefreshed) {
            }

            @Override
            protected void onPageUpdated(String keywords, int totalCount, int currentPage) {
            }
        };
        searchCore.setTimeout(100);
        return searchCore;
    }

    @Override
    protected void setupAdapter(@NonNull BaseSearchableAdapter adapter) {
        // In this mode the delete button and a plain row click both deselect, and all three
        // delegates share one delete listener.
        if (cleanMode) {
            final OnDeleteButtonClickListener onDeleteClick = new OnDeleteButtonClickListener() {
                @Override
                public void onDeleteClick(User user) {
                    setUserSelected(user, false);
                }
            };
            RemoveableContactItemDelegate contactItemDelegate = new RemoveableContactItemDelegate(this);
            contactItemDelegate.setOnDeleteButtonClickListener(onDeleteClick);
            contactItemDelegate.setOnMemberClickListener(new RemoveableContactItemDelegate.OnMemberClickListener() {
                @Override
                public void onMemberClick(View itemView, Contact member, int position) {
                    setUserSelected(member, false);
                }
            });
            adapter.addDelegate(contactItemDelegate);
            RemoveableDepartmentItemDelegate descItemDelegate = new RemoveableDepartmentItemDelegate(this);
            descItemDelegate.setOnDeleteButtonClickListener(onDeleteClick);
            descItemDelegate.setOnMemberClickListener(new RemoveableDepartmentItemDelegate.OnMemberClickListener() {
                @Override
                public void onMemberClick(View itemView, Department member, int position) {
                    setUserSelected(member, false);
                }
            });
            adapter.addDelegate(descItemDelegate);

            RemoveableGroupItemDelegate groupDelegate = new RemoveableGroupItemDelegate(this);
            groupDelegate.setOnDeleteButtonClickListener(onDeleteClick);
            groupDelegate.setOnMemberClickListener(new RemoveableGroupItemDelegate.OnMemberClickListener() {
                @Override
                public void onMemberClick(View itemView, Group member, int position) {
                    setUserSelected(member, false);
                }
            });
            adapter.addDelegate(groupDelegate);
        } else {
            // Checked state is read from SelectManager each time a row is bound, and a toggle
            // passes the new state on to setUserSelected.
            adapter.addDelegate(new ContactItemDelegate(getContext(), true, allowMultiple) {
                @Override
                protected boolean isItemChecked(Contact member) {
                    return SelectManager.isSelected(SelectedMemberSearch.this, member);
                }

                @Override
                public void onItemCheckedChanged(View itemView, Contact member, int position, boolean selected) {
                    setUserSelected(member, selected);
                }
            });
            adapter.addDelegate(new GroupItemDelegate(getContext(), true, allowMultiple) {
                @Override
                protected boolean isItemChecked(Group group) {
                    return SelectManager.isSelected(SelectedMemberSearch.this, group);
                }

                @Override
                public void onItemCheckedChanged(View itemView, Group member, int position, boolean selected) {
                    setUserSelected(member, selected);
                }
            });
            adapter.addDelegate(new DepartmentItemDelegate(getContext(), true, allowMultiple) {
                @Override
                protected boolean isItemChecked(Department department) {
                    return SelectManager.isSelected(SelectedMemberSearch.this, department);
                }

                @Override
                public void onItemCheckedChanged(View itemView, Department member, int position, boolean selected) {
                    setUserSelected(member, selected);
                }
            });
        }
    }


    /**
     * Applies the selection change; the first change of a visit then, after 200 ms, hides the
     * keyboard and goes back once.
     */
    final void setUserSelected(User user, boolean selected) {
        // The change is stored before the leaving check, so a second change made during the 200 ms
        // wait is still recorded even though no second back press is posted.
        SelectManager.setSelected(this, user, selected);
        if (leaving) return;
        leaving = true;
        postDelayed2(new Runnable() {
            @Override
            public void run() {
                // The keyboard is hidden before going back, so it does not stay open over the
                // previous page.
                SystemHelper.hideSoftInput(searchLayoutHolder.getEditText());
                getBaseActivity().onBackPressed();
            }
        }, 200);

    }


    @Override
    public boolean isSelected(User selectable) {
        return SelectManager.isSelected(SelectedMemberSearch.this, selectable);
    }

    @Override
    public void setSelected(User selectable, boolean selected) {
        // Same single-exit rule as setUserSelected, but the keyboard is left as it is, and the
        // back press is skipped if the page has no activity when the 200 ms are up.
        SelectManager.setSelected(SelectedMemberSearch.this, selectable, selected);
        if (leaving) return;
        leaving = true;
        postDelayed2(new Runnable() {
            @Override
            public void run() {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        }, 200);
    }

    @Override
    public boolean canSelect(User selectable) {
        return SelectManager.canSelect(SelectedMemberSearch.this, selectable);
    }

    @Override
    public int getSelectedCount() {
        return SelectManager.getSelectedCount(SelectedMemberSearch.this);
    }

    /**
     * Returns null until createContentView has run.
     */
    public SearchLayoutHolder getSearchLayoutHolder() {
        return searchLayoutHolder;
    }
}
