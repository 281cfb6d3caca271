package com.cybezo.contacts.addcontact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.base.fragmentstack.FragmentStackManageInterface;
import com.cybezo.base.fragmentstack.FragmentStackManager;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.base.framework.select.SelectCallBack;
import com.cybezo.base.framework.select.SelectManageInterface;
import com.cybezo.base.framework.select.SelectManager;
import com.cybezo.base.widget.addmember.ContactSelectParams;
import com.cybezo.contacts.addcontact.view.IColleagueSelectManageView;
import com.cybezo.model.department.Department;
import com.cybezo.model.user.Group;
import com.cybezo.model.user.User;
import com.cybezo.search.common.IColleagueSearchManageView;
import com.cybezo.search.contact.ContactType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Host of the member pickers: a fragment stack with the select pages over a bottom bar that shows
 * what is selected. All pages share the activity's SelectManager. Done returns the selection as
 * RESULT_OK with an ArrayList of User under EXTRA_MEMBERS.
 * <p>
 * Intent extra "contact_select_params" (ContactSelectParams) says whether several members may be
 * picked and which kinds; without it colleagues, departments and groups may all be picked, one at
 * a time.
 */
public abstract class BaseColleagueSelectActivityV2 extends BaseActionBarActivity implements FragmentStackManageInterface,
        SelectManageInterface, IColleagueSelectManageView, IColleagueSearchManageView {
    /**
     * Key of the selected members (ArrayList of User) in the result.
     */
    public static final String EXTRA_MEMBERS = "members";

    protected ContactSelectParams selectParams;
    protected BottomSelectedHolder bottomSelectedHolder;
    private FragmentStackManager fragmentStackManager;
    private final SelectManager<Serializable> selectManager = new SelectManager<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectParams = (ContactSelectParams) getIntent().getSerializableExtra("contact_select_params");
        if (selectParams == null) {
            selectParams = new ContactSelectParams();
        }
        selectManager.setMaxCount(selectParams.allowMultiple ? Integer.MAX_VALUE : 0);
        selectManager.setSelectCallback(new SelectCallBack() {
            @Override
            public void onSelectStart() {
            }

            @Override
            public void onSelectChanged(List selected) {
                refreshBottomBar();
            }
        });

        fragmentStackManager = new FragmentStackManager(this, getSupportFragmentManager());
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        View stackView = fragmentStackManager.createContainerView(getTagName());
        content.addView(stackView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        View bottomBar = LayoutInflater.from(this).inflate(R.layout.bottom_layout_selected_count, content, false);
        content.addView(bottomBar);
        setContentView(content);

        bottomSelectedHolder = new BottomSelectedHolder(bottomBar);
        bottomSelectedHolder.setDoneClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });
        if (savedInstanceState == null) {
            openSelectedList();
        } else {
            fragmentStackManager.restoreState(savedInstanceState);
        }
        refreshBottomBar();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        fragmentStackManager.saveState(outState);
    }

    @Override
    public void onBackPressed() {
        if (!fragmentStackManager.handleBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    public String getPageName() {
        return getTagName();
    }

    @Override
    public FragmentStackManager getStackManager() {
        return fragmentStackManager;
    }

    public FragmentStackManager getFragmentStackManager() {
        return fragmentStackManager;
    }

    @Override
    public SelectManager getSelectManager() {
        return selectManager;
    }

    /**
     * Only colleagues may be picked, no departments or groups.
     */
    public boolean isSelectUserOnly() {
        return selectParams.onlyColleague;
    }

    /**
     * Counts the selection by kind and lets the subclass show it.
     */
    protected final void refreshBottomBar() {
        int members = 0;
        int departments = 0;
        int groups = 0;
        for (Serializable item : selectManager.getSelectedList(false)) {
            if (item instanceof Department) {
                departments++;
            } else if (item instanceof Group) {
                groups++;
            } else if (item instanceof User) {
                members++;
            }
        }
        updateBottomBar(members, departments, groups);
    }

    @Override
    public void onConfirm() {
        ArrayList<User> members = new ArrayList<>();
        for (Serializable item : selectManager.getSelectedList(true)) {
            if (item instanceof User) {
                members.add((User) item);
            }
        }
        Intent data = new Intent();
        data.putExtra(EXTRA_MEMBERS, members);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void onSelectPageDestroy() {
        refreshBottomBar();
    }

    @Override
    public void openColleagueSearch(ContactType type) {
        showSearchFragment(type);
    }

    /**
     * Name of the page, also the tag of its fragment stack.
     */
    protected abstract String getTagName();

    /**
     * Opens the first select page in the fragment stack.
     */
    protected abstract void openSelectedList();

    /**
     * Shows the selection counts in the bottom bar.
     */
    protected abstract void updateBottomBar(int memberCount, int departmentCount, int groupCount);

    /**
     * Shows the search over colleagues, departments or groups, picking into the same selection.
     */
    protected abstract void showSearchFragment(ContactType type);

    /**
     * The bottom bar: the selected-count text (tapping it reviews the selection) and the done
     * button.
     */
    public static class BottomSelectedHolder {
        private final TextView selectedCountView;
        private final TextView doneView;

        BottomSelectedHolder(View bar) {
            selectedCountView = (TextView) bar.findViewById(R.id.tv_selected_count);
            doneView = (TextView) bar.findViewById(R.id.done);
        }

        public void setSelectedCountText(String text) {
            selectedCountView.setText(text);
        }

        public void setSelectedCountClickListener(View.OnClickListener listener) {
            selectedCountView.setOnClickListener(listener);
        }

        /**
         * Whether the selected-count text reacts to taps.
         */
        public void setActionEnabled(boolean enabled) {
            selectedCountView.setEnabled(enabled);
        }

        public void setDoneText(String text) {
            doneView.setText(text);
        }

        public void setDoneEnabled(boolean enabled) {
            doneView.setEnabled(enabled);
        }

        void setDoneClickListener(View.OnClickListener listener) {
            doneView.setOnClickListener(listener);
        }
    }
}
