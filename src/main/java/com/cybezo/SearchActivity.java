package com.cybezo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cybezo.base.anim.CybezoAnimationUtils;
import com.cybezo.base.framework.BaseActivity;
import com.cybezo.common.logger.Logger;
import com.cybezo.file.search.SpaceSearchTabFragment;
import com.cybezo.model.message.MessageType;
import com.cybezo.model.space.SpaceLocation;
import com.cybezo.msg.search.MessageSearchTabFragment;
import com.cybezo.search.contact.ContactSearchParams;
import com.cybezo.search.contact.ContactSearchTabFragment;
import com.cybezo.search.contact.ContactType;

/**
 * The search page; the intent's action says what is searched (CybezoRedirector.openSearch*):
 * files and folders (optionally within "spaceLocation"), messages (of "messageType", a
 * MessageType name) or colleagues ("ContactType", a ContactSearchParams). Members of a
 * department, of a group or the collaborators of a folder have no search page of their own and
 * are searched among all colleagues. Each search page brings its own search bar.
 */
@Route(path = "/search/activity/SearchActivity")
public class SearchActivity extends BaseActivity {
    public static final String ACTION_FILE_FOLDER = "garvonix.action.search.file_folder";
    public static final String ACTION_MESSAGE = "garvonix.action.search.message";
    public static final String ACTION_COLLEAGUE = "garvonix.action.search.colleague";
    public static final String ACTION_DEPARTMENT_MEMBER = "garvonix.action.search.department.member";
    public static final String ACTION_FOLDER_COLLABER = "garvonix.action.search.folder.collaber";
    public static final String ACTION_GROUP_MEMBER = "garvonix.action.search.group.member";

    private static final String TAG_SEARCH = "search_fragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        FragmentManager fm = getSupportFragmentManager();
        // A recreated page keeps its restored search.
        if (fm.findFragmentByTag(TAG_SEARCH) == null) {
            Fragment fragment = createSearchFragment(getIntent());
            if (fragment == null) {
                Logger.log((Object) ("SearchActivity: unknown search " + getIntent().getAction()));
                finish();
                return;
            }
            fm.beginTransaction().replace(R.id.container, fragment, TAG_SEARCH).commit();
        }
    }

    private Fragment createSearchFragment(Intent intent) {
        String action = intent.getAction();
        if (ACTION_FILE_FOLDER.equals(action)) {
            SpaceSearchTabFragment fragment = new SpaceSearchTabFragment();
            SpaceLocation location = (SpaceLocation) intent.getSerializableExtra("spaceLocation");
            // Without a location the search covers all folders; the page reads no arguments then.
            if (location != null) {
                Bundle arguments = new Bundle();
                arguments.putSerializable("spaceLocation", location);
                fragment.setArguments(arguments);
            }
            return fragment;
        } else if (ACTION_MESSAGE.equals(action)) {
            String messageType = intent.getStringExtra("messageType");
            Bundle arguments = new Bundle();
            arguments.putString("messageType", TextUtils.isEmpty(messageType) ? MessageType.all.name() : messageType);
            MessageSearchTabFragment fragment = new MessageSearchTabFragment();
            fragment.setArguments(arguments);
            return fragment;
        } else if (ACTION_COLLEAGUE.equals(action)) {
            ContactSearchParams params = (ContactSearchParams) intent.getSerializableExtra("ContactType");
            return ContactSearchTabFragment.newInstance(params != null ? params : new ContactSearchParams(), null);
        } else if (ACTION_DEPARTMENT_MEMBER.equals(action) || ACTION_GROUP_MEMBER.equals(action)) {
            return ContactSearchTabFragment.newInstance(ContactSearchParams.buildByType(ContactType.contact).setSelectable(false), null);
        } else if (ACTION_FOLDER_COLLABER.equals(action)) {
            // Collaborators can be colleagues, departments and groups.
            return ContactSearchTabFragment.newInstance(ContactSearchParams.buildByType(ContactType.contact,
                    ContactType.department, ContactType.group).setSelectable(false), null);
        }
        return null;
    }

    @Override
    public void finish() {
        super.finish();
        // The search slid in from the bottom and leaves the same way.
        CybezoAnimationUtils.transitionBottomOut(this);
    }

    @Override
    public String getPageName() {
        return SearchActivity.class.getSimpleName();
    }
}
