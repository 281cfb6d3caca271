package com.cybezo.contacts.addcontact.group;

import android.os.Bundle;

import com.cybezo.api.UserApi;
import com.cybezo.contacts.addcontact.presenter.AddMemberPresenter;
import com.cybezo.model.DataTypes;
import com.cybezo.model.user.Group;
import com.cybezo.net.scene.NetCallBack;
import com.cybezo.net.scene.NetEngine;

import java.util.List;

/**
 * Group tab of the "@" member picker of an item: only the groups that collaborate on the item
 * (user/contacts with item_typed_id).
 */
public class AtGroupSelectListFragmentV2 extends GroupSelectListFragmentV2 {
    private String itemTypedId;

    /**
     * fromCollab tells that the item is a collaboration folder; it travels with the arguments for
     * the pages opened from here.
     */
    public static Bundle newArguments(String itemTypedId, boolean allowMultiple, boolean fromCollab) {
        Bundle bundle = new Bundle();
        bundle.putString("item_typed_id", itemTypedId);
        bundle.putBoolean("allowMultiple", allowMultiple);
        bundle.putBoolean("fromCollab", fromCollab);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        itemTypedId = getArguments().getString("item_typed_id");
        selectParams.allowMultiple = getArguments().getBoolean("allowMultiple", true);
    }

    @Override
    protected void loadGroups(final AddMemberPresenter.MemberNetworkCallBack<List<Group>> callBack) {
        NetEngine.request(UserApi.getItemContacts(itemTypedId)).enqueue(new NetCallBack<DataTypes.ContactsItemBundle>() {
            @Override
            public void onSuccess(DataTypes.ContactsItemBundle response) {
                callBack.onDataLoaded(response != null ? response.groups : null);
            }

            @Override
            public void onError(Exception e) {
                handleException(e);
                callBack.onDataLoaded(null);
            }
        });
    }

    @Override
    protected String getPageTitle() {
        return AtGroupSelectListFragmentV2.class.getSimpleName();
    }
}
