/*
 * Loads the folder behind a collaboration link token and lets the user join it. onCreate picks the
 * lookup call by the external flag, disables the confirm button, and enables it only when the
 * lookup returns at least one item, whose name it shows. join uses the matching join call for the
 * same flag and token. When the first returned item is a FolderItem, join opens it on the main
 * page, and it closes the screen either way. Every finish, the cancel button included, ends with a
 * slide-out toward the bottom.
 */
package com.cybezo.msg.collab;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.api.CollabApi;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.anim.CybezoAnimationUtils;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.space.SpaceLocation;
import com.cybezo.msg.R;
import com.cybezo.net.scene.NetCallBack;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.net.scene.NetParams;

/**
 * Joins a collaboration through its link. Intent extras: "collab_token" (the link's code) and
 * "is_external_collab" (a collaboration with another enterprise). The folder of the link is shown;
 * joining it opens it.
 */
public class CollabInfoSimpleActivity extends BaseActionBarActivity {
    private String token;
    private boolean external;
    private TextView nameView;
    private View confirmView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collab_info);
        token = getIntent().getStringExtra("collab_token");
        // A missing extra defaults to false, so the public link calls are used.
        external = getIntent().getBooleanExtra("is_external_collab", false);
        nameView = (TextView) findViewById(R.id.tv_folder_name);
        ((TextView) findViewById(R.id.tv_confirm)).setText(getString(R.string.accept));
        confirmView = findViewById(R.id.fl_confirm);
        // The button stays disabled until the lookup succeeds with an item, so join cannot be sent
        // before the folder is known; after a failed lookup it stays disabled.
        confirmView.setEnabled(false);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                join();
            }
        });
        // external picks one of two endpoint pairs, and join() must pick the matching join call
        // from the same flag.
        NetParams<DataTypes.CollabFolderItemBundle> info = external ? CollabApi.getExternalCollab(token) : CollabApi.getPublicLinkBundle(token);
        NetEngine.request(info).enqueue(new NetCallBack<DataTypes.CollabFolderItemBundle>() {
            @Override
            public void onSuccess(DataTypes.CollabFolderItemBundle response) {
                BaseItem folder = firstItem(response);
                nameView.setText(folder != null ? folder.name : "");
                confirmView.setEnabled(folder != null);
            }

            @Override
            public void onError(Exception e) {
                handleException(e);
            }
        });
    }

    /**
     * Null-safe first item: a null bundle, a null list or an empty list all give null.
     */
    private static BaseItem firstItem(DataTypes.CollabFolderItemBundle bundle) {
        return bundle != null && bundle.items != null && !bundle.items.isEmpty() ? bundle.items.get(0) : null;
    }

    private void join() {
        NetParams<DataTypes.CollabFolderItemBundle> join = external ? CollabApi.joinExternalCollab(token) : CollabApi.joinPublicLink(token);
        NetEngine.request(join).enqueue(new NetCallBack<DataTypes.CollabFolderItemBundle>() {
            @Override
            public void onSuccess(DataTypes.CollabFolderItemBundle response) {
                BaseItem folder = firstItem(response);
                // instanceof is also false for null, so an empty response or a first item that is
                // not a folder joins without navigating.
                if (folder instanceof FolderItem) {
                    CybezoRedirector.openMainPageAtLocation(CollabInfoSimpleActivity.this, new SpaceLocation((FolderItem) folder));
                }
                // finish is reached on every successful join, whether or not a folder was opened,
                // and it plays the bottom-out transition.
                finish();
            }

            @Override
            public void onError(Exception e) {
                handleException(e);
            }
        });
    }

    @Override
    public boolean initActionContent() {
        ActionLayoutManager manager = getActionLayoutManager();
        if (manager != null) {
            manager.setParams(ActionLayoutManager.Params.builder()
                    .title(getString(R.string.menu_collab_message))
                    .leftText(getString(R.string.cancel))
                    .leftClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    })
                    .build());
        }
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        CybezoAnimationUtils.transitionBottomOut(this);
    }

    @Override
    public String getPageName() {
        return CollabInfoSimpleActivity.class.getSimpleName();
    }
}
