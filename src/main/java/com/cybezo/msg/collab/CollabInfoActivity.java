/*
 * Shows one collaboration invitation taken from the intent's message and lets the user accept it
 * or, once accepted, open its folder. onCreate reads the invitation bundle, fills the folder name,
 * sender and text, and sets the single button's label through showAccepted. The button's click
 * checks the accepted flag again at that moment. accept sends the message id to the server, and
 * only on success marks the bundle accepted and calls openFolder, which builds a FolderItem, hands
 * it to the main page and closes this screen.
 */
package com.cybezo.msg.collab;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cybezo.CybezoRedirector;
import com.cybezo.api.MessageApi;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.message.Message;
import com.cybezo.model.space.SpaceLocation;
import com.cybezo.msg.R;
import com.cybezo.net.scene.NetCallBack;
import com.cybezo.net.scene.NetEngine;

/**
 * An invitation to collaborate on a folder (intent extra "message"): who invited, to which
 * folder, with which words. Accepting it (collab/accept) opens the folder; an accepted
 * invitation just opens it.
 */
@Route(path = "/msg/activity/CollabInfoActivity")
public class CollabInfoActivity extends BaseActionBarActivity {
    private Message message;
    private Message.CollabItemBundle collab;
    private TextView actionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collab_info);
        message = (Message) getIntent().getSerializableExtra("message");
        // The bundle is used only when the most recent message really is a collaboration bundle;
        // otherwise collab stays null, the text views keep the layout's text and the button offers
        // to accept.
        if (message != null && message.getMost_recent_message() instanceof Message.CollabItemBundle) {
            collab = (Message.CollabItemBundle) message.getMost_recent_message();
        }
        TextView nameView = (TextView) findViewById(R.id.tv_folder_name);
        TextView senderView = (TextView) findViewById(R.id.tv_name);
        TextView messageView = (TextView) findViewById(R.id.tv_msg);
        actionView = (TextView) findViewById(R.id.tv_confirm);
        if (collab != null) {
            nameView.setText(collab.item_name);
            senderView.setText(collab.sender_name);
            messageView.setText(collab.invitation_message);
        }
        // accepted is an int flag where any non-zero value counts as accepted, so 0 shows the
        // accept label and 1 shows the open label.
        showAccepted(collab != null && collab.accepted != 0);
        findViewById(R.id.fl_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read at click time rather than captured, so after a successful
                // accept a further click opens the folder instead of sending the request again.
                if (collab != null && collab.accepted != 0) {
                    openFolder();
                } else {
                    accept();
                }
            }
        });
    }

    private void showAccepted(boolean accepted) {
        actionView.setText(getString(accepted ? R.string.open_file : R.string.accept));
    }

    private void accept() {
        if (message == null) {
            return;
        }
        // The request is keyed by the message id, not the folder id; a failure goes to the base
        // class's handleException and leaves the label unchanged.
        NetEngine.request(MessageApi.acceptCollab(message.getId())).enqueue(new NetCallBack<DataTypes.SimpleResponse>() {
            @Override
            public void onSuccess(DataTypes.SimpleResponse response) {
                if (collab != null) {
                    // Updating the local bundle keeps the click handler consistent if openFolder
                    // returns without finishing this screen.
                    collab.accepted = 1;
                }
                showAccepted(true);
                openFolder();
            }

            @Override
            public void onError(Exception e) {
                handleException(e);
            }
        });
    }

    /**
     * Opens the folder the invitation is about on the main page.
     */
    private void openFolder() {
        // Without the message or its object_typed_id there is nothing to open, so the screen stays
        // as it is.
        if (message == null || message.getObject_typed_id() == null) {
            return;
        }
        FolderItem folder = new FolderItem();
        // The folder is built from the message's type id and the invitation's item name; the name
        // is null when no collaboration bundle was found.
        folder.id = message.getTypeId();
        folder.name = collab != null ? collab.item_name : null;
        CybezoRedirector.openMainPageAtLocation(this, new SpaceLocation(folder));
        // Finishing after the redirect removes this screen, so going back from the folder does not
        // return to the invitation.
        finish();
    }

    @Override
    public boolean initActionContent() {
        ActionLayoutManager manager = getActionLayoutManager();
        if (manager != null) {
            manager.setParams(ActionLayoutManager.Params.builder()
                    .title(getString(R.string.menu_collab_message))
                    .showBack(true)
                    .build());
        }
        return true;
    }

    @Override
    public String getPageName() {
        return CollabInfoActivity.class.getSimpleName();
    }
}
