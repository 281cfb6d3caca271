/*
 * Sets up the colleague picker. newIntent packs multi-select params with departments hidden, plus
 * any users already picked. openSelectedList marks those users selected in the select manager,
 * then opens the tabbed list with the same selectParams. updateBottomBar turns the selection
 * counts into the bottom bar's text and Done label. showSearchFragment lays a search page over the
 * whole content. The action bar offers Cancel, which just finishes the activity.
 */
package com.cybezo.contacts.addcontact;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.cybezo.R;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.fragmentstack.FragmentIntent;
import com.cybezo.base.widget.addmember.ContactSelectParams;
import com.cybezo.contacts.addcontact.common.SelectedColleagueTabLayout;
import com.cybezo.model.user.User;
import com.cybezo.search.contact.ContactSearchParams;
import com.cybezo.search.contact.ContactSearchTabFragment;
import com.cybezo.search.contact.ContactType;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Picks colleagues and groups of the enterprise (tabs of SelectedColleagueTabLayout, with search),
 * starting from the members given under EXTRA_MEMBERS. Done returns the picked members under
 * EXTRA_MEMBERS.
 */
public class ColleagueSelectActivity extends BaseColleagueSelectActivityV2 {

    /**
     * @param selected the members already picked, or null
     */
    public static Intent newIntent(Context context, ArrayList<User> selected) {
        // Always multi-select. The flags reach the picker under the "contact_select_params" extra,
        // and openSelectedList passes the activity's selectParams on to the tab layout.
        ContactSelectParams params = new ContactSelectParams();
        params.allowMultiple = true;
        params.departmentVisible = false;
        Intent intent = new Intent(context, ColleagueSelectActivity.class);
        intent.putExtra("contact_select_params", params);
        // Without an initial selection the extra is left out, so openSelectedList reads null and
        // marks nothing.
        if (selected != null) {
            intent.putExtra(EXTRA_MEMBERS, selected);
        }
        return intent;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void openSelectedList() {
        // The cast holds for intents built by newIntent, which stores an ArrayList<User> under
        // this key; hence the suppressed unchecked warning.
        ArrayList<User> selected = (ArrayList<User>) getIntent().getSerializableExtra(EXTRA_MEMBERS);
        if (selected != null) {
            // The list is copied into a list of Serializable to fit setAllSelected's parameter
            // type, and true marks each user selected. This happens before the tab layout is
            // opened.
            getSelectManager().setAllSelected(new ArrayList<Serializable>(selected), true);
        }
        getFragmentStackManager().openFragment(new FragmentIntent("/contacts/fragment/SelectedColleagueTabLayout")
                .bundle(SelectedColleagueTabLayout.createArguments(selectParams))
                .noAnimation());
    }

    @Override
    protected void updateBottomBar(int memberCount, int departmentCount, int groupCount) {
        // Any one kind of selection enables the actions. Example: 2 members, 0 departments and 1
        // group give the already-selected text, the member count, the "、" separator and the group
        // count, and Done reads done plus "(3)".
        boolean valid = memberCount > 0 || departmentCount > 0 || groupCount > 0;
        StringBuilder text = new StringBuilder(getString(R.string.already_selected));
        if (memberCount > 0) {
            text.append(String.format(getString(R.string.number_of), memberCount));
        }
        if (groupCount > 0) {
            if (memberCount > 0) {
                // The separator only goes between two parts, so groups alone get no leading
                // separator.
                text.append("、");
            }
            text.append(String.format(getString(R.string.number_of_group), groupCount));
        }
        bottomSelectedHolder.setSelectedCountText(valid ? text.toString() : getString(R.string.select_member));
        bottomSelectedHolder.setActionEnabled(valid);
        // The total on Done adds all three counts, departmentCount included; with nothing selected
        // Done shows the plain text.
        bottomSelectedHolder.setDoneText(getString(R.string.done) + (valid ? String.format("(%1$d)", memberCount + departmentCount + groupCount) : ""));
        bottomSelectedHolder.setDoneEnabled(valid);
    }

    @Override
    protected void showSearchFragment(ContactType type) {
        // The search fragment is added over android.R.id.content and put on the back stack, so
        // Back pops it and returns to the list. It slides in from the bottom and out to the
        // bottom.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_bottom_in, R.anim.anim_activity_no_change, R.anim.anim_activity_no_change, R.anim.slide_bottom_out)
                .add(android.R.id.content, ContactSearchTabFragment.newInstance(ContactSearchParams.buildByType(type).setSelectable(true), selectParams))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public boolean initActionContent() {
        ActionLayoutManager manager = getActionLayoutManager();
        if (manager != null) {
            manager.setParams(ActionLayoutManager.Params.builder()
                    .leftText(getString(R.string.cancel))
                    .leftClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    })
                    .title(getString(R.string.select_member))
                    .build());
        }
        return true;
    }

    @Override
    protected String getTagName() {
        return ColleagueSelectActivity.class.getSimpleName();
    }
}
