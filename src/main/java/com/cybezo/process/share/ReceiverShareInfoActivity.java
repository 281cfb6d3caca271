/*
 * Shows a share link to its recipient, looked up by unique name from the intent or from a
 * message's content. The page first checks login state and may hand off to the login screen. It
 * then asks the presenter for the link, either by process id (open_share messages) or by unique
 * name and password. Answers arrive through the IShareInfoView callbacks, and handleException
 * turns expected errors into the password, wrong-password, invalid or share-state panels. The
 * link's unique name and verification code are stored in NetUtils just before the recipient opens
 * the shared item, and cleared on resume and destroy. finish opens the main page when none is
 * running.
 */
package com.cybezo.process.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.cybezo.CybezoRedirector;
import com.cybezo.MainActivity;
import com.cybezo.R;
import com.cybezo.api.FileFolderApi;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.anim.CybezoAnimationUtils;
import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.base.dialog.toast.ToastType;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.exception.ExpectedExceptionHandler;
import com.cybezo.base.framework.exception.HandleRetryAction;
import com.cybezo.ext.AppDebug;
import com.cybezo.ext.framework.AppStateManager;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.model.DataTypes;
import com.cybezo.model.access.Access;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.message.Message;
import com.cybezo.model.process.ProcessActor;
import com.cybezo.model.process.ShareProcess;
import com.cybezo.model.space.SpaceLocation;
import com.cybezo.net.NetUtils;
import com.cybezo.net.NetworkException;
import com.cybezo.net.NetworkManager;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.net.scene.NetCallBack;
import com.cybezo.process.share.presenter.ShareInfoPresenter;
import com.cybezo.process.share.presenter.ShareRedirectorPresenter;
import com.cybezo.process.share.view.IShareInfoView;
import com.cybezo.process.share.view.ReceiverShareInfoViewHolder;
import com.cybezo.widget.view.CustomRefreshLayout;

import java.util.List;


/**
 * Shows a received share link to its recipient.
 */
@Route(path = "/share/activity/ReceiverShareInfoActivity")
public class ReceiverShareInfoActivity extends BaseActionBarActivity implements IShareInfoView {

    private Message message;
    String uniqueName;
    /**
     * Null until a result arrives through onShareInfoResult; several listeners and recordAccess
     * read it.
     */
    ShareProcess process;
    ReceiverShareInfoViewHolder viewHolder;
    private CustomRefreshLayout refreshLayout;
    /**
     * Set when the page hands off to login, so finish does not also open the main page.
     */
    private boolean skipMainPage;
    ShareInfoPresenter infoPresenter;

    @Override
    public String getPageName() {
        return ReceiverShareInfoActivity.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Login is required when there is no auth token. It is also required when the target
        // activity is not on top and the keep-login setting is off.
        if (!NetworkManager.hasAuthToken() || (!AppStateManager.isTargetActivityTop() && !SettingProvider.isKeepLoginInState())) {
            ARouter.getInstance().build("/login/activity/UserLoginActivity").withFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP).navigation(this);
            skipMainPage = true;
            finish();
        }

        setContentView(R.layout.activity_receiver_share_info);
        infoPresenter = new ShareInfoPresenter(this, this);
        // Any failure while reading the extras or parsing the message content is logged and the
        // page finishes.
        try {
            message = (Message) getIntent().getSerializableExtra("message");
            uniqueName = getIntent().getStringExtra("unique_name");
            // The intent's unique name wins; the message content is used only when that extra is
            // empty.
            if (TextUtils.isEmpty(uniqueName) && message != null) {
                uniqueName = message.getMessageContent(Message.ShareItemBundle.class).unique_name;
            }
        } catch (Exception e) {
            AppDebug.logError(getPageName(), "onCreate--occur--error", e);
            finish();
        }

        refreshLayout = (CustomRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setLoadEnable(false);
        refreshLayout.setOnRefreshListener(new CustomRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh always retries without a password.
                infoPresenter.sendShareLink(uniqueName, "");
            }
        });

        viewHolder = new ReceiverShareInfoViewHolder(this, findViewById(R.id.root));
        viewHolder.initPasswordPanel();
        viewHolder.setConfirmPwdClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = viewHolder.getPasswordText();
                // An empty password shows a toast and sends no request.
                if (!TextUtils.isEmpty(pwd)) {
                    SystemHelper.hideSoftInput(v);
                    viewHolder.showLoading();
                    infoPresenter.sendShareLink(uniqueName, pwd);
                } else {
                    showToast(getString(R.string.please_enter_psw), ToastType.error);
                }
            }
        });
        viewHolder.setViewFileClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataTypes.SharedLink share_link = process.share_link;
                if (share_link == null || share_link.item == null) return;

                // Credentials are stored only when the link has a verification code. Without one,
                // any stored credentials are cleared before opening.
                if (TextUtils.isEmpty(share_link.share_link_verification_code)) {
                    recordAccess(false);
                } else {
                    recordAccess(true);
                }
                // Files open in the item browser; folders open in the browser for folders without
                // permission.
                if (!share_link.item.isFolder()) {
                        CybezoRedirector.openItemBrowser(ReceiverShareInfoActivity.this, share_link.item, null, false);
                } else {
                    CybezoRedirector.openNoPermissionFolderBrowser(getSelf(), new SpaceLocation((FolderItem) share_link.item));
                }

            }
        });
        viewHolder.setSaveFileClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(process.share_link.share_link_verification_code)) {
                    recordAccess(false);
                } else {
                    recordAccess(true);
                }
                BaseItem baseItem = process.share_link.item;
                ShareRedirectorPresenter.startSaveItem((BasePageInterface) ReceiverShareInfoActivity.this, baseItem);
            }
        });
        viewHolder.setCollabClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Credentials are always cleared here. A file is fetched fresh by id and opened as
                // returned; a folder is opened from a new FolderItem carrying only id and name.
                recordAccess(false);
                DataTypes.SharedLink share_link = process.share_link;
                if (share_link == null || share_link.item == null) return;

                if (!share_link.item.isFolder()) {
                    // The dialog is shown under the tag that dismissInfoLoading looks up.
                    LoadingBuilder.builder().message(getString(R.string.please_wait_with_ending)).build()
                            .show(getSupportFragmentManager(), "loading_for_info");
                    NetEngine.request(FileFolderApi.getFileInfo(share_link.item.id))
                            .enqueue(new NetCallBack<FileItem>() {
                                @Override
                                public void onSuccess(FileItem item) {
                                    dismissInfoLoading();
                                    CybezoRedirector.openItemBrowser(ReceiverShareInfoActivity.this, item, null, false);
                                }

                                @Override
                                public void onError(Exception e) {
                                    // The error is shown and nothing opens.
                                    dismissInfoLoading();
                                    handleException(e);
                                }
                            });
                } else {
                    FolderItem item = new FolderItem();
                    item.id = share_link.item.id;
                    item.name = share_link.item.name;
                    CybezoRedirector.openSimpleFolderBrowser(getContext(), new SpaceLocation(item), "");
                }
            }
        });
        viewHolder.setTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (process == null || process.share_link == null) return;
                // Unlike the view and save buttons, the title always stores credentials, even when
                // the code is empty.
                recordAccess(true);
                infoPresenter.gotoItemLocation(process.share_link.item);
            }
        });
        // Only messages whose additional info marks the link open_share load by process id. All
        // other cases load by unique name with an empty password.
        if (message != null && message.getAdditional_info() != null && message.getAdditional_info().share_link.access.equalsIgnoreCase(Access.open_share.getValue())) {
            infoPresenter.getShareLink(message.getAdditional_info().process.id);
        } else {
            infoPresenter.sendShareLink(uniqueName, "");
        }
        viewHolder.showLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears credentials each time the page returns to the front, so they stay set only while
        // an opened item is in use. Nothing happens while process is null.
        recordAccess(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recordAccess(false);
    }

    @Override
    public boolean handleException(Throwable throwable) {
        // Every branch first ends the refresh indicator.
        refreshLayout.finishRefresh();
        NetworkException.NetExcep exType = ExpectedExceptionHandler.getExceptionType(throwable);
        // The two password errors update the panel on the UI thread. Not-found shows the invalid
        // panel. Item-accessible shows the share state, but only while the activity is alive.
        if (NetworkException.NetExcep.share_link_password_required.equals(exType)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    viewHolder.showPasswordPanel();
                }
            });
            return true;
        } else if (NetworkException.NetExcep.share_link_invalid_password.equals(exType)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    viewHolder.showWrongPassword();
                }
            });
            return true;
        } else if (NetworkException.NetExcep.share_link_not_found_or_deleted.equals(exType)) {//已经删除了
            viewHolder.showContent();
            // The process may still be null here if no result has arrived yet.
            viewHolder.bindShareInfo(process);
            viewHolder.showInvalidPanel();
            return true;
        } else if (NetworkException.NetExcep.item_is_accessable_without_shared.equals(exType)) {
            if (AppStateManager.isActivityAlive(this)) {
                viewHolder.showContent();
                viewHolder.bindShareInfo(process);
                viewHolder.showShareState(process);
            }
            return true;
        }
        // Every other error goes to the base handler, whose retry shows loading and reloads by
        // unique name without a password. The method reports every error as handled.
        super.handleException(throwable, new HandleRetryAction() {
            @Override
            public void doRetryAction(int i) {
                viewHolder.showLoading();
                infoPresenter.sendShareLink(uniqueName, "");
            }
        });
        return true;
    }

    @Override
    public void onBackPressed() {
        exitToHome();
    }

    protected void exitToHome() {
        // With the target activity on top, the page just closes. Otherwise the main page opens
        // when a token exists, or the login screen opens with a new task and cleared top.
        if (AppStateManager.isTargetActivityTop()) {
            finish();
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        } else {
            if (NetworkManager.hasAuthToken()) {
                ARouter.getInstance().build("/cybezo/activity/MainActivity").navigation(this);
            } else {
                ARouter.getInstance().build("/login/activity/UserLoginActivity").withFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP).navigation(this);
            }
            finish();
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);

        }
    }

    @Override
    public void finish() {
        // Opens the main page when none exists, unless this page hands off to login.
        if (!skipMainPage && !AppStateManager.hasActivityOfClass(MainActivity.class)) {
            CybezoRedirector.openMainPage((Context) this);
        }
        super.finish();
        // The bottom-out transition runs after every finish, including the one inside exitToHome.
        CybezoAnimationUtils.transitionBottomOut(this);
    }
    /**
     * Dismisses the loading dialog of the file lookup; it is only reachable through its tag.
     */
    private void dismissInfoLoading() {
        Fragment loading = getSupportFragmentManager().findFragmentByTag("loading_for_info");
        if (loading instanceof DialogFragment) {
            ((DialogFragment) loading).dismissAllowingStateLoss();
        }
    }


    /**
     * true stores this link's unique name and verification code in NetUtils; false clears them.
     * Both do nothing while the process or link is missing.
     */
    private void recordAccess(boolean record) {
        if (process == null || process.share_link == null) {
            return;
        }
        if (record) {
            NetUtils.setShareLinkCredentials(process.share_link.unique_name, process.share_link.share_link_verification_code);
        } else {
            NetUtils.clearShareLinkCredentials();
        }
    }

    @Override
    public boolean initActionContent() {
        ActionLayoutManager.Params.Builder builder = ActionLayoutManager.Params.builder();
        // The back arrow leaves through exitToHome, the same as the back key.
        builder.title(getString(R.string.share_details)).showBack(true).leftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitToHome();
            }
        });
        getActionLayoutManager().setParams(builder.build());
        return true;
    }


    @Override
    public void showShareProcess(ShareProcess process) {
        // The received process is handed on whole to MsgShareInfoActivity, which replaces this
        // page.
        Intent intent = new Intent(this, MsgShareInfoActivity.class);
        intent.putExtra("process", process);
        // Finished first, so a main page that finish opens lies beneath the message share page.
        finish();
        startActivity(intent);
    }

    @Override
    public void showActors(List<ProcessActor> receivedActors, List<ProcessActor> pendingActors) {

    }

    @Override
    public void onShareInfoResult(ShareProcess shareProcess, boolean hasSaveAction, boolean hasCollabAction, NetworkException e) {
        // Results that arrive after the activity is gone are dropped.
        if (!AppStateManager.isActivityAlive(this)) return;
        this.process = shareProcess;

        // For open_share links only the process is stored, and the view is left unchanged.
        if (shareProcess.share_link.access.equalsIgnoreCase(Access.open_share.getValue())) {
            return;
        }

        // On error only the message is shown, and the refresh indicator is finished.
        if (e != null) {
            viewHolder.showError(e.getMessage());
            refreshLayout.finishRefresh();
            return;
        }
        // The panels are bound before the content is shown. The save and collaborate buttons
        // follow the flags the presenter computed.
        viewHolder.bindShareInfo(shareProcess);
        viewHolder.showShareState(shareProcess);
        viewHolder.setSaveFileVisible(hasSaveAction);
        viewHolder.setCollabVisible(hasCollabAction);
        viewHolder.showContent();
        refreshLayout.finishRefresh();
    }

}
