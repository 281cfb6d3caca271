/*
 * Drives the share-link screens. Each public action shows a tagged loading dialog, or first a
 * confirm dialog, then sends one request through NetEngine. On the reply it goes back through
 * runWhenStarted to dismiss the dialog and tell the IShareOperatorView the outcome. Several entry
 * points are thin wrappers that pass null actor arrays or a fixed false flag into
 * createShareProcess, sendApproval or editShareProcess. The sending half takes the label chosen in
 * the bottom sheet built by createShareMenu and turns it into a channel-specific message (URL,
 * title, optional password) handed to ThirdPartyRedirect. The shared state is the view reference
 * plus the fields of the ShareProcess passed in, which closeShareLink changes in place.
 */
package com.cybezo.process.share.presenter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.cybezo.R;
import com.cybezo.api.ApprovalApi;
import com.cybezo.api.ProcessApi;
import com.cybezo.api.ShareLinkApi;
import com.cybezo.base.analysis.AnalysisManager;
import com.cybezo.base.analysis.EventType;
import com.cybezo.base.baseutils.ThirdPartyRedirect;
import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.base.dialog.SimpleDialogBuilder;
import com.cybezo.base.dialog.bottomsliding.BottomSlidingNewDialog;
import com.cybezo.base.dialog.bottomsliding.MenuItemAdapter;
import com.cybezo.base.dialog.bottomsliding.adapter.MenuGridItemDelegate;
import com.cybezo.base.dialog.bottomsliding.adapter.MenuGroupItemDelegate;
import com.cybezo.base.dialog.bottomsliding.listener.MenuItemClickListener;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.common.logger.Logger;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.DataTypes;
import com.cybezo.model.access.Access;
import com.cybezo.model.process.ProcessActor;
import com.cybezo.model.process.ShareProcess;
import com.cybezo.model.user.UserInfo;
import com.cybezo.net.scene.NetCallBack;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.net.serverconfig.ServiceConfig;
import com.cybezo.process.share.view.IShareOperatorView;
import com.cybezo.service.security.lock.LockManager;
import com.cybezo.third.share.ShareManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter bound to one page and one view. The page supplies the fragment manager that hosts the
 * loading dialogs, so each show and its matching dismiss use that manager and the same tag string.
 */
public class ShareOperatorPresenter extends BaseEventPresenter {
    /**
     * Receiver of all results, set once in the constructor; some callbacks check it for null
     * before use and others call it directly.
     */
    IShareOperatorView view;

    public ShareOperatorPresenter(@NonNull BasePageInterface page, @NonNull IShareOperatorView view) {
        super(page);
        this.view = view;
    }

    /**
     * Creates a share process, or reports that approval is needed. The reply type picks the
     * branch: a ShareProcessInfoResponse means the share exists and its process goes to
     * showShareDeleted. A ShareLinkPendingResponse means a second approver must act, and its
     * user-names string goes to showApprovalStarted. Any other reply type only closes the loading
     * dialog. The actor id arrays may be null, as the wrappers pass.
     */
    public void createShareProcess(ShareProcess data, boolean sendEmail, long[] addActorIds, long[] deleteActorIds, boolean second_approval) {
        LoadingBuilder.builder().message(getStringRes(R.string.loading)).build().show(page.getSupportFragmentManager(), "createShareProcess");
        // The analytics event is recorded as the request is sent, before any reply, so requests
        // that later fail are counted as well.
        AnalysisManager.trackEvent(getContext(), EventType.Send_Request_ShareColleagues);
        NetEngine.request(ShareLinkApi.createShareProcessWithOptions(data, sendEmail, addActorIds, deleteActorIds, second_approval)).enqueue(new NetCallBack<Object>() {

            @Override
            public void onSuccess(final Object obj) {
                // UI work is wrapped in runWhenStarted rather than done straight from the network
                // callback; every callback in this class follows the same pattern.
                runWhenStarted(new Runnable() {
                    @Override
                    public void run() {
                        // This tag must match the one the loading dialog was shown with above, or the dialog
                        // stays open.
                        LoadingBuilder.dismiss(page.getSupportFragmentManager(), "createShareProcess");
                        if (obj instanceof DataTypes.ShareProcessInfoResponse) {
                            view.showShareDeleted(((DataTypes.ShareProcessInfoResponse) obj).process);
                        } else if (obj instanceof DataTypes.ShareLinkPendingResponse) {
                            String tip = ((DataTypes.ShareLinkPendingResponse) obj).second_approval_user_names;
                            view.showApprovalStarted(tip);
                        }
                    }
                });
            }

            @Override
            public void onError(final Exception e) {
                runWhenStarted(new Runnable() {
                    @Override
                    public void run() {
                        LoadingBuilder.dismiss(page.getSupportFragmentManager(), "createShareProcess");
                        // The loading dialog is dismissed before handleError runs, so the error
                        // handling never appears under a still-open spinner.
                        handleError(e);
                    }
                });
            }
        });
    }

    /**
     * Starts the approval flow for a share without showing a loading dialog of its own. Success
     * only calls onOperationFinished, guarded by a null check on the view. add and remove may be
     * null, as sendApprovalWithoutActors passes.
     */
    public void sendApproval(ShareProcess data, long[] add, long[] remove, boolean second_approval) {
        NetEngine.request(ApprovalApi.startShareLinkBehavior(data, add, remove, second_approval)).enqueue(new NetCallBack<Object>() {

            @Override
            public void onSuccess(final Object obj) {
                runWhenStarted(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            view.onOperationFinished();
                        }
                    }
                });
            }

            @Override
            public void onError(final Exception e) {
                runWhenStarted(new Runnable() {
                    @Override
                    public void run() {
                        LoadingBuilder.dismiss(page.getSupportFragmentManager(), "");
                        handleError(e);
                    }
                });
            }
        });
    }

    /**
     * Shorthand for sendApproval with no actors added or removed, keeping only the second-approval
     * flag.
     */
    public void sendApprovalWithoutActors(ShareProcess data, boolean second_approval) {
        sendApproval(data, null, null, second_approval);
    }


    /*
    Retry
     */

    public void retryShare(ShareProcess share) {
        // Builds the item key from the item's kind and id: a folder with id 42 gives "folder_42"
        // and a file with id 42 gives "file_42". The request also carries the share id and the
        // link's unique name, so share.item and share.share_link must both be non-null.
        String key = (share.item.isFolder() ? "folder_" : "file_") + share.item.id;
        LoadingBuilder.builder().message(getStringRes(R.string.loading)).build().show(page.getSupportFragmentManager(), "retryShare");
        NetEngine.request(ProcessApi.openShareTry(key, share.id, share.share_link.unique_name)).enqueue(new NetCallBack<DataTypes.ShareProcessInfoResponse>() {

            @Override
            public void onSuccess(final DataTypes.ShareProcessInfoResponse response) {
                runWhenStarted(new Runnable() {
                    @Override
                    public void run() {
                        LoadingBuilder.dismiss(page.getSupportFragmentManager(), "retryShare");
                        if (view != null) {
                            // A successful retry reports the returned process through the same
                            // view callback that createShareProcess and createShareProcessById
                            // use.
                            view.showShareDeleted(response.process);
                        }
                    }
                });
            }

            @Override
            public void onError(final Exception e) {
                runWhenStarted(new Runnable() {
                    @Override
                    public void run() {
                        LoadingBuilder.dismiss(page.getSupportFragmentManager(), "retryShare");
                        handleError(e);
                    }
                });
            }
        });
    }

    /*
    Create
     */

    public void createShareLinkWithFlags(ShareProcess data, boolean saveShareForNextTime, boolean second_approval) {
        // Passes saveShareForNextTime into the sendEmail slot of createShareProcess, with null
        // actor arrays for both adding and deleting.
        createShareProcess(data, saveShareForNextTime, null, null, second_approval);
    }

    /**
     * Creates a share link from a single id, with no analytics event. It reuses the
     * "createShareProcess" dialog tag, so its show and dismiss use the same tag name as that
     * method.
     */
    public void createShareProcessById(long key) {
        LoadingBuilder.builder().message(getStringRes(R.string.loading)).build().show(page.getSupportFragmentManager(), "createShareProcess");
        NetEngine.request(ApprovalApi.createShareLink(key)).enqueue(new NetCallBack<DataTypes.ShareProcessInfoResponse>() {

            @Override
            public void onSuccess(final DataTypes.ShareProcessInfoResponse response) {
                runWhenStarted(new Runnable() {
                    @Override
                    public void run() {
                        LoadingBuilder.dismiss(page.getSupportFragmentManager(), "createShareProcess");
                        if (view != null) {
                            // Unlike createShareProcess, this success path checks the view for
                            // null before reporting the process.
                            view.showShareDeleted(response.process);
                        }
                    }
                });
            }

            @Override
            public void onError(final Exception e) {
                runWhenStarted(new Runnable() {
                    @Override
                    public void run() {
                        LoadingBuilder.dismiss(page.getSupportFragmentManager(), "createShareProcess");
                        handleError(e);
                    }
                });
            }
        });
    }

    /* ---------------
    Manager
    --------------- */

    public void editShareLink(ShareProcess data) {
        // Saves edits to the link itself with all actor arrays null, passing through
        // editShareActors and then editShareProcess with second approval off.
        editShareActors(data, null, null, null);
    }


    /**
     * Edits actors with second approval fixed to false; any of the three id arrays may be null.
     */
    public void editShareActors(ShareProcess data, long[] addIds, long[] removeIds, long[] usersIds) {
        editShareProcess(data, addIds, removeIds, usersIds, false);
    }

    /**
     * Sends the link and actor edits in one request. On success the view receives the server's
     * lists of added and deleted actors plus the updated process. The screen therefore shows what
     * the server applied rather than what was asked for.
     */
    public void editShareProcess(ShareProcess data, long[] addIds, long[] removeIds, long[] usersIds, boolean second_approval) {
        LoadingBuilder.builder().message(getStringRes(R.string.loading)).build().show(page.getSupportFragmentManager(), "editShareProcess");
        NetEngine.request(ShareLinkApi.updateShareProcess(data, addIds, removeIds, usersIds, second_approval)).enqueue(new NetCallBack<DataTypes.EditShareProcessResponse>() {

            @Override
            public void onSuccess(final DataTypes.EditShareProcessResponse response) {
                runWhenStarted(new Runnable() {
                    @Override
                    public void run() {
                        LoadingBuilder.dismiss(page.getSupportFragmentManager(), "editShareProcess");
                        view.showActorsUpdated(response.add_actors, response.delete_actors, response.process);
                    }
                });
            }

            @Override
            public void onError(final Exception e) {
                runWhenStarted(new Runnable() {
                    @Override
                    public void run() {
                        LoadingBuilder.dismiss(page.getSupportFragmentManager(), "editShareProcess");
                        handleError(e);
                    }
                });
            }
        });
    }

    /**
     * Asks for confirmation before removing one actor from a share. Only the positive button sends
     * the delete; the negative button or another dismissal changes nothing.
     */
    public void removeShareProcessActor(final long shareProcessId, final ProcessActor actor) {
        SimpleDialogBuilder.builder().title(getStringRes(R.string.sure_to_remove_user_from_the_share)).positiveText(getStringRes(R.string.remove_user)).negativeText(getStringRes(R.string.ask_next)).clickListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The confirm dialog is closed for whichever button was pressed; only then is the
                // positive case checked.
                dialog.dismiss();
                if (which == AlertDialog.BUTTON_POSITIVE) {
                    LoadingBuilder.builder().message(getStringRes(R.string.loading)).build().show(page.getSupportFragmentManager(), "deleteShareProcessActor");
                    // The delete API takes an array, so the single actor is wrapped; an actor with
                    // id 7 is sent as {7}.
                    long[] actorIds = new long[]{actor.id};
                    NetEngine.request(ProcessApi.deleteActors(shareProcessId, actorIds)).enqueue(new NetCallBack<DataTypes.SimpleResponse>() {
                        @Override
                        public void onSuccess(final DataTypes.SimpleResponse response) {
                            runWhenStarted(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingBuilder.dismiss(page.getSupportFragmentManager(), "deleteShareProcessActor");
                                    // The actor leaves the view's list only when the server
                                    // reports success. A response with success false just closes
                                    // the loading dialog, with no message.
                                    if (response.success) {
                                        view.removeActor(actor);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(final Exception e) {
                            runWhenStarted(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingBuilder.dismiss(page.getSupportFragmentManager(), "deleteShareProcessActor");
                                    handleError(e);
                                }
                            });
                        }
                    });

                }
            }
        }).build().show(getPage().getBaseActivity().getSupportFragmentManager(), "deleteShareProcessActor");
    }

    /**
     * Confirms, then closes a share. The warning shown in the dialog depends on the access mode:
     * open shares get their own tip, all others the default text.
     */
    public void closeShareLink(final ShareProcess data) {
        String tipMsg = getStringRes(R.string.people_reveived_share_could_not_view_file_any_more);
        // The comparison ignores case, so an access value that differs from the open-share value
        // only in letter case still takes the open-share text. share_link and its access must be
        // non-null here.
        if (data.share_link.access.equalsIgnoreCase(Access.open_share.getValue())) {
            tipMsg = getStringRes(R.string.share_v2_share_close_tips);
        }
        SimpleDialogBuilder.builder().title(getStringRes(R.string.are_you_sure_to_close_share)).message(tipMsg).positiveText(getStringRes(R.string.close_share_link)).negativeText(getStringRes(R.string.ask_next)).clickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == AlertDialog.BUTTON_POSITIVE) {
                    LoadingBuilder.builder().message(getStringRes(R.string.loading)).build().show(page.getSupportFragmentManager(), "closeShareProcess");
                    NetEngine.request(ShareLinkApi.closeShareProcess(data)).enqueue(new NetCallBack<DataTypes.EditShareProcessResponse>() {
                        @Override
                        public void onSuccess(final DataTypes.EditShareProcessResponse response) {
                            runWhenStarted(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingBuilder.dismiss(page.getSupportFragmentManager(), "closeShareProcess");
                                    // The passed-in ShareProcess is updated in place only when the
                                    // server reports success, so every holder of that same object
                                    // sees it as closed. The view then redraws from that object.
                                    if (response.success) {
                                        data.is_closed = true;
                                        if (data.share_link.access.equalsIgnoreCase(Access.open_share.getValue())) {
                                            // The status field is written only for open shares,
                                            // using the same case-insensitive access check that
                                            // chose the dialog text.
                                            data.share_link.open_share_status = 3;
                                        }
                                        view.showShareUpdated(data);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(final Exception e) {
                            runWhenStarted(new Runnable() {
                                @Override
                                public void run() {
                                    // On failure the closed flag on the same object is set back to
                                    // false before the error is handled.
                                    data.is_closed = false;
                                    LoadingBuilder.dismiss(page.getSupportFragmentManager(), "closeShareProcess");
                                    handleError(e);
                                }
                            });
                        }
                    });
                }
            }
        }).build().show(getPage().getBaseActivity().getSupportFragmentManager(), "closeShareProcess");
    }


    /**
     * Opens the channel sheet without the colleague entry. The clicked item's text is forwarded to
     * sendShareLink, and that text alone selects the channel.
     */
    public void showShareMenu(final ShareProcess process) {
        BottomSlidingNewDialog menuNewDialog = createShareMenu(page.getContext(), false);
        menuNewDialog.setOnMenuItemClickListener(new MenuItemClickListener() {
            @Override
            public void onMenuItemClick(MenuItemBean item, View view, int position) {
                // item.text is the localized string the sheet was built with, so it matches the
                // getStringRes comparisons in shareViaChannel.
                sendShareLink(item.text, process);
            }
        });
        menuNewDialog.show(page.getBaseActivity(), "sendShareLink");
    }

    /**
     * Wraps shareViaChannel with a callback that shows a success toast. The wrapped callback is
     * used only by channels that accept one (wechat, QQ, dingding); SMS, email and copy ignore it.
     */
    public void sendShareLink(String type, final ShareProcess share) {
        shareViaChannel(type, share, new ThirdPartyRedirect.CybezoShareCallback(getContext(), type) {
            @Override
            public void onShareSuccess() {
                MessageToast.showText(ShareOperatorPresenter.this.getContext(), ShareOperatorPresenter.this.getStringRes(R.string.share_success));
            }
        });
    }

    /**
     * Turns a channel label into one share action. The URL comes from the link plus the configured
     * share base, except for open shares, which use the link's full open-share URL. The title is
     * the link's custom page title when non-empty, else a default formatted with the app name.
     * Labels are compared with localized strings, so a label matching none of them does nothing.
     */
    public void shareViaChannel(String type, final ShareProcess share, ShareManager.Callback callback) {
        final DataTypes.SharedLink link = share.share_link;
        // Requires cached user info; the user's name fills the SMS text and the email subject.
        String userName = AppDataCache.getUserInfo().getName();
        String linkUrl = link.getUrl(ServiceConfig.getShareUrl());
        if (share.share_link.access.equalsIgnoreCase(Access.open_share.getValue())) {
            linkUrl = link.open_share_full_url;
        }

        // Only the link's unique name is logged, not the URL or the password.
        Logger.debug("sendShareLink:" + link.unique_name);
        String title;
        if (!TextUtils.isEmpty(link.customized_page_title))
            title = link.customized_page_title;
        else
            title = getStringRes(R.string.share_by, new Object[]{getStringRes(R.string.app_name)});
        // Each branch that hands off to another app first calls skipLockOnce for the current
        // activity's class; the copy branch stays in the app and makes no such call.
        if (getStringRes(R.string.wechat).equals(type)) {
            // The applet route is taken only when the user has applet sharing enabled and the link
            // reports it came from the applet. Otherwise the plain wechat share runs, using the
            // common title.
            if (AppDataCache.getUserInfo().is_wechat_app_share_enabled && link.isFromWxApplet()) {
                LockManager.getInstance().skipLockOnce(getPage().getBaseActivity().getClass());
                UserInfo userInfo = AppDataCache.getUserInfo();
                String sharer;
                // The sharer name is the applet nickname when applet_user_info exists and
                // bind_status is true; otherwise it is the account name. A null applet_user_info
                // falls back to getName().
                boolean bindWxxcx = userInfo.applet_user_info != null && userInfo.applet_user_info.bind_status;
                if (bindWxxcx) {
                    sharer = userInfo.applet_user_info.nickname;
                } else {
                    sharer = userInfo.getName();
                }
                String shareTitle;
                // Folders and files use different title templates, each formatted with the sharer
                // name instead of the common title.
                shareTitle = link.item.isFolder() ?
                        getStringRes(R.string.someone_share_folder, new Object[]{sharer}) :
                        getStringRes(R.string.someone_share_file, new Object[]{sharer});
                // The applet share also passes the link's unique name and the item name. This
                // branch records no analytics event, unlike the plain wechat branch below.
                ThirdPartyRedirect.shareToWechatApplet(getPage().getBaseActivity(), linkUrl, shareTitle, link.unique_name, link.item.name, callback);
            } else {
                // In the plain wechat branch the event is tracked before the hand-off. The QQ,
                // SMS, email and dingding branches track after it.
                AnalysisManager.trackEvent(getPage().getBaseActivity(), EventType.Send_Request_ShareWX);
                LockManager.getInstance().skipLockOnce(getPage().getBaseActivity().getClass());
                ThirdPartyRedirect.shareToWechat(getPage().getBaseActivity(), linkUrl, title, link.item.name, callback);
            }
        } else if (getStringRes(R.string.sms).equals(type)) {
            LockManager.getInstance().skipLockOnce(getPage().getBaseActivity().getClass());
            // The SMS body is the folder or file template with the user's name, then the colon
            // string and the URL. Only when password_protected is true do a space and the password
            // line follow. The recipient argument is empty in both cases.
            if (link.item.isFolder()) {
                ThirdPartyRedirect.sendSms(getPage().getBaseActivity(), "", getStringRes(R.string.someone_share_folder_to_you, new Object[]{userName}) + getStringRes(R.string.colon) + linkUrl + (link.password_protected ? " " + getStringRes(R.string.access_psw, new Object[]{link.password}) : ""));
            } else {
                ThirdPartyRedirect.sendSms(getPage().getBaseActivity(), "", getStringRes(R.string.someone_share_file_to_you, new Object[]{userName}) + getStringRes(R.string.colon) + linkUrl + (link.password_protected ? " " + getStringRes(R.string.access_psw, new Object[]{link.password}) : ""));
            }
            AnalysisManager.trackEvent(getPage().getBaseActivity(), EventType.Send_Request_ShareSms);
        } else if (getStringRes(R.string.QQ).equals(type)) {
            LockManager.getInstance().skipLockOnce(getPage().getBaseActivity().getClass());
            ThirdPartyRedirect.shareToQQ(getPage().getBaseActivity(), linkUrl, title, link.item.name, callback);
            AnalysisManager.trackEvent(getPage().getBaseActivity(), EventType.Send_Request_ShareQQ);
        } else if (getStringRes(R.string.email).equals(type)) {
            // The email subject names the sharer, with a folder or file template. The body is the
            // title joined directly to the URL, then the optional password line. Folders and files
            // differ only in the subject.
            String emailTitle;
            String emailContent;
            if (link.item.isFolder()) {
                emailTitle = getStringRes(R.string.someone_share_folder_to_you, new Object[]{userName});
                emailContent = title + linkUrl + (link.password_protected ? " " + getStringRes(R.string.access_psw, new Object[]{link.password}) : "");
            } else {
                emailTitle = getStringRes(R.string.someone_share_file_to_you, new Object[]{userName});
                emailContent = title + linkUrl + (link.password_protected ? " " + getStringRes(R.string.access_psw, new Object[]{link.password}) : "");
            }
            LockManager.getInstance().skipLockOnce(getPage().getBaseActivity().getClass());
            ThirdPartyRedirect.sendEmail(getPage().getBaseActivity(), "", emailTitle, emailContent);
            AnalysisManager.trackEvent(getPage().getBaseActivity(), EventType.Send_Request_ShareEmail);
        } else if (getStringRes(R.string.dingding).equals(type)) {
            LockManager.getInstance().skipLockOnce(getPage().getBaseActivity().getClass());
            ThirdPartyRedirect.shareToDingTalk(getPage().getBaseActivity(), linkUrl, title, link.item.name, callback);
            AnalysisManager.trackEvent(getPage().getBaseActivity(), EventType.Send_Request_ShareDingDing);
        } else if (getStringRes(R.string.copy_url).equals(type)) {
            String content;
            // With an empty password the text is the item-name template plus the URL. Otherwise
            // the password line is added only when password_protected is also true.
            if (TextUtils.isEmpty(link.password))
                content = getStringRes(R.string.someone_share_file_or_folder_to_you, new Object[]{link.item.name}) + linkUrl;
            else
                content = getStringRes(R.string.someone_share_file_or_folder_to_you, new Object[]{link.item.name}) + linkUrl + (link.password_protected ? " " + getStringRes(R.string.access_psw, new Object[]{link.password}) : "");

            // Copying stays inside the app. No lock skip is made, and a toast confirms the copy
            // instead of the callback.
            ThirdPartyRedirect.copyToClipboard((Context) getPage().getBaseActivity(), content);
            MessageToast.showText(getPage().getBaseActivity(), getStringRes(R.string.share_link_cppy_to_clipboard));
            AnalysisManager.trackEvent(getPage().getBaseActivity(), EventType.Send_Request_ShareCopyurl);
        }
    }

    /**
     * Runs the base handling first, then forwards every result to ShareManager whatever the base
     * returned. The base's answer is what this method returns.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean result = super.onActivityResult(requestCode, resultCode, data);
        ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
        return result;
    }

    /**
     * Static builder for the channel sheet that needs only a Context. needColleague puts a
     * colleague entry first. Items sit four per row, so seven items (with the colleague entry)
     * fill one row of four and one of three. Each item's text is the localized label that
     * shareViaChannel matches on.
     */
    public static BottomSlidingNewDialog createShareMenu(final Context context, boolean needColleague) {
        BottomSlidingNewDialog.ViewHolderBinder binder = new BottomSlidingNewDialog.ViewHolderBinder(context) {

            @Override
            protected void setupRecyclerView(RecyclerView recyclerView) {
                // Four columns. Padding is 12dp on the left, top and right and 15dp at the bottom,
                // each converted to pixels for the device.
                recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
                recyclerView.setPadding(SystemHelper.dpToPx(context, 12.0f), SystemHelper.dpToPx(context, 12.0f), SystemHelper.dpToPx(context, 12.0f), SystemHelper.dpToPx(context, 15.0f));
            }

            @Override
            protected void bindAdapter(MenuItemAdapter adapter, ItemClickListener<MenuItemBean> itemClickListener) {
                // The group and grid delegates share the same click listener, so a tap on either
                // kind of row reaches the sheet's menu listener. groups comes from the binder.
                MenuGroupItemDelegate menuGroupItemDelegate = new MenuGroupItemDelegate(context);
                menuGroupItemDelegate.setOnItemClickListener(itemClickListener);
                MenuGridItemDelegate menuGridItemDelegate = new MenuGridItemDelegate(context);
                menuGridItemDelegate.setOnItemClickListener(itemClickListener);
                adapter.addDelegate(menuGroupItemDelegate);
                adapter.addDelegate(menuGridItemDelegate);
                adapter.setItemGroups(groups);
            }
        };


        // One color resource is read once and applied to every item's text.
        int color = ContextCompat.getColor(context, R.color.color_4);
        List<MenuItemBean> menuItems = new ArrayList<>();

        if (needColleague) {
            menuItems.add(new MenuItemBean(context.getString(R.string.colleague)).setImageResNormal(R.drawable.send_colleague).setTextColor(color));
        }
        menuItems.add(new MenuItemBean(context.getString(R.string.wechat)).setImageResNormal(R.drawable.send_wx).setTextColor(color));
        menuItems.add(new MenuItemBean(context.getString(R.string.QQ)).setImageResNormal(R.drawable.send_qq).setTextColor(color));
        menuItems.add(new MenuItemBean(context.getString(R.string.dingding)).setImageResNormal(R.drawable.send_dingding).setTextColor(color));
        menuItems.add(new MenuItemBean(context.getString(R.string.sms)).setImageResNormal(R.drawable.send_sms).setTextColor(color));
        menuItems.add(new MenuItemBean(context.getString(R.string.email)).setImageResNormal(R.drawable.send_email).setTextColor(color));
        menuItems.add(new MenuItemBean(context.getString(R.string.copy_url)).setImageResNormal(R.drawable.share_copy).setTextColor(color));

        binder.addItems(menuItems);
        // A centred cancel item sits apart from the grid with a divider above it; the title
        // divider is hidden and the cancel padding is zero.
        binder.setCancelItem(new MenuItemBean(MenuItemBean.MenuType.cancel).setGravity(Gravity.CENTER).setText(context.getString(R.string.cancel)));
        binder.setCancelDividerVisible(true).setCancelPadding(0).setTitleDividerVisible(false);
        BottomSlidingNewDialog menuNewDialog = new BottomSlidingNewDialog(context).setHolderBinder(binder);
        return menuNewDialog;
    }
}
