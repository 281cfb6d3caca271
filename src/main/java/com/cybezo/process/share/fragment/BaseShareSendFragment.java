package com.cybezo.process.share.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;

import com.cybezo.R;
import com.cybezo.api.ShareLinkApi;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.process.FolderChildCountResp;
import com.cybezo.model.process.ShareProcess;
import com.cybezo.model.user.EnterpriseInfo;
import com.cybezo.model.user.User;
import com.cybezo.net.scene.NetCallBack;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.process.share.ShareInputActivity;
import com.cybezo.process.share.presenter.ShareRedirectorPresenter;
import com.cybezo.process.share.view.FolderChildCountCallback;
import com.cybezo.process.share.view.ShareSendViewHolder;

import java.util.ArrayList;

/**
 * Page of ShareSendActivity that shows a share about to be sent (or edited) for one channel: the
 * item, who may open the link and how, the "current version only" box and a message. Arguments:
 * "item", "process" (the ShareProcess being built), "channel" and, optionally, "selected_list"
 * (the users it goes to).
 * <p>
 * The permission row opens the permission editor (request 11) and the message row the text
 * editor (request 43); their results update the process. A subclass adds the channel's button.
 */
public abstract class BaseShareSendFragment extends BaseFragment {
    protected BaseItem item;
    protected ShareProcess process;
    protected String channel;
    protected ArrayList<User> selectedList;
    protected ShareSendViewHolder viewHolder;
    protected EnterpriseInfo enterprise;
    /**
     * How many files the shared folder holds, once queryFolderChildCount has loaded it.
     */
    protected FolderChildCountResp folderChildCount;
    /**
     * The "share the current version only" box is checked.
     */
    protected boolean checked;

    private final ShareRedirectorPresenter redirectorPresenter = new ShareRedirectorPresenter();

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle source = savedInstanceState != null ? savedInstanceState : getArguments();
        item = (BaseItem) source.getSerializable("item");
        process = (ShareProcess) source.getSerializable("process");
        channel = source.getString("channel");
        selectedList = (ArrayList<User>) source.getSerializable("selected_list");
        if (item == null && process != null && process.share_link != null) {
            item = process.share_link.item;
        }
        enterprise = AppDataCache.getUserInfo().getEnterprise();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("item", item);
        outState.putSerializable("process", process);
        outState.putString("channel", channel);
        outState.putSerializable("selected_list", selectedList);
    }

    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share_send, null);
        viewHolder = new ShareSendViewHolder(getContext(), view, enterprise);
        // Set before binding, so the box's state set while binding reaches `checked` too.
        viewHolder.setOnVersionCheckedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checked = isChecked;
            }
        });
        viewHolder.bindProcess(process);
        viewHolder.setOnEditClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectorPresenter.startSharePermission(BaseShareSendFragment.this, process.share_link, channel);
            }
        });
        viewHolder.setOnMsgClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                process.description = viewHolder.getMsg();
                redirectorPresenter.startShareInputFromFragment(BaseShareSendFragment.this, process, 500, ShareInputActivity.actionEdit, getString(R.string.ps_words));
            }
        });
        setupViews(view);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == 11) {
            DataTypes.SharedLink link = (DataTypes.SharedLink) data.getSerializableExtra("SharedLink");
            if (link != null) {
                process.share_link = link;
                viewHolder.bindProcess(process);
            }
        } else if (requestCode == 43) {
            String text = data.getStringExtra("string");
            process.description = text;
            viewHolder.setMsg(text);
        }
    }

    /**
     * Loads how many files the shared folder holds (share_link/get_folder_file_count) into
     * folderChildCount and hands the answer to callback, or null when it could not be loaded.
     */
    protected void queryFolderChildCount(final FolderChildCountCallback callback) {
        NetEngine.request(ShareLinkApi.getFolderFileCount(item.id)).enqueue(new NetCallBack<FolderChildCountResp>() {
            @Override
            public void onSuccess(FolderChildCountResp response) {
                folderChildCount = response;
                callback.onChildCountLoaded(response);
            }

            @Override
            public void onError(Exception e) {
                callback.onChildCountLoaded(null);
            }
        });
    }

    /**
     * The share waits for a second approval first; the names are the approvers. The page ends.
     */
    public void showApprovalStarted(String approverNames) {
        MessageToast.showText(getContext(), getString(R.string.tip_for_need_approve) + (approverNames != null ? ": " + approverNames : ""));
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Adds the channel's button and whatever else the channel shows.
     */
    abstract void setupViews(View view);

    @Override
    public abstract String getPageTitle();
}
