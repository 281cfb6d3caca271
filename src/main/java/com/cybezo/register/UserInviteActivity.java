/*
 * Reads the extras in onCreate and wires the copy and share buttons to the inviteLink field. It
 * then shows the given link, or a loading text while loadLink fetches one. showLink is the only
 * place that sets inviteLink and enables both buttons, so neither acts while the link is empty.
 * afterRegister chooses between a "done" button and a back arrow and decides where leave() goes;
 * the system back key also goes through leave().
 */
package com.cybezo.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.api.EnterpriseApi;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.baseutils.ThirdPartyRedirect;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.model.DataTypes;
import com.cybezo.net.scene.NetCallBack;
import com.cybezo.net.scene.NetEngine;

/**
 * Invites colleagues into the enterprise with its invite link: the link is shown and can be
 * copied or sent with another app. Intent extras: "invite_link" (InviteLinkResponse; fetched
 * from enterprise/get_invite_link when absent) and "is_after_register" (boolean: the user has
 * just signed up, so leaving the page goes on to the main page).
 */
public class UserInviteActivity extends BaseActionBarActivity {
    private boolean afterRegister;
    private String inviteLink;
    private TextView linkView;
    private View copyButton;
    private View shareButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_invite);
        // Defaults to false, the ordinary invite page that simply closes.
        afterRegister = getIntent().getBooleanExtra("is_after_register", false);
        linkView = (TextView) findViewById(R.id.tvLink);
        copyButton = findViewById(R.id.btnCopy);
        shareButton = findViewById(R.id.btn_share);
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads inviteLink at click time, so it copies the link that showLink set last.
                ThirdPartyRedirect.copyToClipboard(UserInviteActivity.this, inviteLink);
                MessageToast.showResText(UserInviteActivity.this, R.string.copy_static_link_success);
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the link as plain text to an app chosen in the system chooser, titled with
                // the invite string.
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_TEXT, inviteLink);
                startActivity(Intent.createChooser(send, getString(R.string.invite)));
            }
        });

        DataTypes.InviteLinkResponse given = (DataTypes.InviteLinkResponse) getIntent().getSerializableExtra("invite_link");
        // A given response whose link is empty counts as no link and is fetched instead.
        if (given != null && !TextUtils.isEmpty(given.invite_link)) {
            showLink(given.invite_link);
        } else {
            // Shows the loading text and disables both buttons until the server answers.
            showLink(null);
            loadLink();
        }
    }

    private void loadLink() {
        NetEngine.request(EnterpriseApi.getInviteLink()).enqueue(new NetCallBack<DataTypes.InviteLinkResponse>() {
            @Override
            public void onSuccess(DataTypes.InviteLinkResponse response) {
                // A null response or an empty link leaves the loading text and the disabled
                // buttons in place.
                showLink(response != null ? response.invite_link : null);
            }

            @Override
            public void onError(Exception e) {
                // On failure the page keeps its loading state; the base activity's handleException
                // deals with the error.
                handleException(e);
            }
        });
    }

    private void showLink(String link) {
        inviteLink = link;
        boolean hasLink = !TextUtils.isEmpty(link);
        linkView.setText(hasLink ? link : getString(R.string.loading));
        copyButton.setEnabled(hasLink);
        shareButton.setEnabled(hasLink);
    }

    @Override
    public boolean initActionContent() {
        ActionLayoutManager manager = getActionLayoutManager();
        if (manager != null) {
            ActionLayoutManager.Params.Builder builder = ActionLayoutManager.Params.builder()
                    .title(getString(R.string.invite));
            // Right after sign-up there is no back arrow; "done" goes through leave() to the main
            // page.
            if (afterRegister) {
                builder.rightText(getString(R.string.done)).rightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        leave();
                    }
                });
            } else {
                builder.showBack(true);
            }
            manager.setParams(builder.build());
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // super is not called: leave() decides whether the main page opens, then finishes.
        leave();
    }

    /**
     * A user who has just signed up goes on to the main page; otherwise the page just closes.
     */
    private void leave() {
        if (afterRegister) {
            CybezoRedirector.openMainPage(this);
        }
        finish();
    }

    @Override
    public String getPageName() {
        return UserInviteActivity.class.getSimpleName();
    }
}
