/*
 * Launches the app's screens through static methods that each build an explicit Intent, fill it
 * with extras under string keys, choose launch flags and start the target from an Activity,
 * Context, Fragment or BasePageInterface. Methods that expect an answer call
 * startActivityForResult with a fixed request code, and the caller's result handler must match
 * that number. Some codes are shared: 6 by several browser openers, 16, 25 and 32 by two openers
 * each. Where a transition animation is used, it is applied after the start call.
 * handleExternalIntent turns incoming VIEW and SEND intents into an upload request or falls back
 * to the main page. The class keeps no state.
 */
package com.cybezo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.cybezo.base.analysis.AnalysisManager;
import com.cybezo.base.analysis.EventType;
import com.cybezo.base.anim.CybezoAnimationUtils;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.imagechoose.ImageSelectedActivity;
import com.cybezo.base.imagechoose.UserIconSelectActivity;
import com.cybezo.contacts.HomeContactActivity;
import com.cybezo.contacts.admin.ContactManagerDetail;
import com.cybezo.contacts.detail.ContactDetailActivity;
import com.cybezo.contacts.detail.group.GroupMemberListActivityV2;
import com.cybezo.department.organization.ContactDepartmentListActivityV2;
import com.cybezo.ext.utils.CollectionUtils;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.file.collab.CollaberDetailActivity;
import com.cybezo.file.collab.CollaberRolesInfoActivity;
import com.cybezo.file.collab.invite.CountryCodeSelectActivity;
import com.cybezo.file.collab.invite.InviterInsideCollaberActivity;
import com.cybezo.file.collab.invite.InviterOutsideCollabActivity;
import com.cybezo.file.comments.file.FileCommentListActivity;
import com.cybezo.file.folderlist.RenameFileActivity;
import com.cybezo.file.folderlist.browser.NoPermissionFolderBrowserActivity;
import com.cybezo.file.folderlist.browser.SimpleFolderBrowserActivity;
import com.cybezo.file.folderlist.common.ImageSaveToPhoto;
import com.cybezo.file.folderlist.originversion.FileHistoryVersionActivity;
import com.cybezo.file.folderlist.property.ItemPropertyActivity;
import com.cybezo.file.folderlist.recentlist.RecentUseActivity;
import com.cybezo.file.folderlist.tag.TagListActivity;
import com.cybezo.file.folderselect.file.SelectedFileListActivity;
import com.cybezo.file.preview.PreviewBrowserActivity;
import com.cybezo.file.preview.SimpleBrowserActivity;
import com.cybezo.file.transfer.TransportListActivity;
import com.cybezo.file.upload.FileUploadPresenter;
import com.cybezo.file.upload.UploadType;
import com.cybezo.login.EnvSelectActivity;
import com.cybezo.login.UserLoginActivity;
import com.cybezo.login.WebPageLoadActivity;
import com.cybezo.model.DataTypes;
import com.cybezo.model.UpdateResponse;
import com.cybezo.model.UploadFileBeen;
import com.cybezo.model.collabrole.CollaberRole;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageType;
import com.cybezo.model.process.CollectionProcess;
import com.cybezo.model.process.review.ReviewFileItem;
import com.cybezo.model.space.SpaceLocation;
import com.cybezo.model.user.Collaber;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.Group;
import com.cybezo.model.user.User;
import com.cybezo.model.user.UserInfo;
import com.cybezo.msg.collab.CollabInfoActivity;
import com.cybezo.msg.collab.CollabInfoSimpleActivity;
import com.cybezo.msg.collab.CollabMessageListActivity;
import com.cybezo.msg.follow.FollowMessageListActivity;
import com.cybezo.net.NetworkException;
import com.cybezo.process.approval.ApprovalInfoActivity;
import com.cybezo.process.collection.CollectionManagerActivity;
import com.cybezo.process.collection.CollectionSettingActivity;
import com.cybezo.process.collection.OriginatorCollectionInfoActivity;
import com.cybezo.process.collection.ParticipantCollectionInfoActivity;
import com.cybezo.process.review.ReviewEditActivity;
import com.cybezo.process.review.ReviewInfoActivity;
import com.cybezo.process.review.ReviewInitActivity;
import com.cybezo.process.share.ReceiverShareInfoActivity;
import com.cybezo.push.DemoRegisterDialog;
import com.cybezo.register.UserInviteActivity;
import com.cybezo.search.contact.ContactSearchParams;
import com.cybezo.service.security.lock.LockAutoTimeChooseActivity;
import com.cybezo.service.security.lock.LockModeChooseActivity;
import com.cybezo.service.security.lock.LockSettingActivity;
import com.cybezo.service.security.realname.RealNameActivity;
import com.cybezo.settings.ClearCacheActivity;
import com.cybezo.settings.MyUserDetailActivity;
import com.cybezo.settings.SettingActivity;
import com.cybezo.settings.SettingLanguageActivity;
import com.cybezo.settings.about.AboutActivity;
import com.cybezo.update.NewVersionDialog;
import com.cybezo.update.TwoStepVerifyActivity;

import java.util.ArrayList;

/**
 * Description: 全局跳转类
 */
public class CybezoRedirector {

    /**
     * Passes null extras, so the splash page starts with no extras but still gets the
     * task-clearing flags below.
     */
    public static void openSplashPage(Context context) {
        openSplashPageWithExtras(context, null);
    }

    public static void openSplashPageWithExtras(Context context, Bundle extras) {
        Intent intent = new Intent(context, SplashPageActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // NEW_TASK with CLEAR_TASK finishes every activity already in the task, so the splash page
        // becomes its only screen and Back cannot return to earlier pages. NEW_TASK also lets a
        // non-Activity Context make this call.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Unlike openMainPageNewTask, this path sets no flags, so MainActivity is pushed onto the
     * caller's existing task and earlier screens stay below it.
     */
    public static void openMainPage(Context context) {
        openMainPageWithExtras(context, null);
    }

    public static void openMainPageNewTask(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // Clears the task so the main page becomes its root, the same way the splash and login
        // openers do.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * 外部的跳转进入
     */
    public static void handleExternalIntent(BasePageInterface activity, Intent intent) {
        // This context is used both to resolve shared URIs to file paths and to open the fallback
        // main page.
        Context context = activity.getContext();
        // An intent that is null or has no action skips all file handling and opens the main page.
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            // Only these three actions can lead to an upload. Any other action, for example
            // ACTION_MAIN, reaches the main page.
            if (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                // Files come as a URI list in EXTRA_STREAM; without one, SEND gives a single URI
                // there and VIEW its URI as the intent data. An intent that gives no URI falls
                // through to the main page.
                ArrayList<Uri> fileUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                // The single-URI fallback is skipped for SEND_MULTIPLE, which delivers its URIs
                // only as a list in EXTRA_STREAM.
                if (fileUris == null && !Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                    fileUris = new ArrayList<>();
                    Uri singleUri = Intent.ACTION_VIEW.equals(action)
                            ? intent.getData() : (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    if (singleUri != null) {
                        fileUris.add(singleUri);
                    }
                }
                if (!CollectionUtils.isCollectionEmpty(fileUris)) {
                    ArrayList<UploadFileBeen> files = new ArrayList<>();
                    String path;
                    for (Uri uri : fileUris) {
                        // Each URI is resolved to a file path, and a URI whose path comes back
                        // null or empty is dropped without notice. For example, if three URIs are
                        // shared and one cannot be resolved, two files are sent to the upload
                        // page.
                        path = SystemHelper.getPathFromUri(context, uri);
                        if (!TextUtils.isEmpty(path)) {
                            files.add(new UploadFileBeen(path));
                        }
                    }
                    if (!files.isEmpty()) {
                        // The upload type follows the action, not the file count. SEND_MULTIPLE
                        // gives external_multiple even for a single resolved file, and VIEW and
                        // SEND always give external_single.
                        FileUploadPresenter.openUploadPage(activity, files, Intent.ACTION_SEND_MULTIPLE.equals(action)
                                ? UploadType.external_multiple : UploadType.external_single);
                    }
                    // Once the stream list is non-empty, the method returns here even when no URI
                    // resolved to a path and nothing opened. The main page is reached only when
                    // the intent gives no URI.
                    return;
                }
            }

        }
        // Reached when the intent is null, has no action, has an unsupported action, or provides
        // no URI at all.
        openMainPage(context);
    }

    /**
     * 打开主程序，但定位特定的路径
     *
     * @param context       上下文
     * @param spaceLocation 定位路径
     */
    public static void openMainPageAtLocation(Context context, SpaceLocation spaceLocation) {
        // A Bundle is always created and passed on. With a null location it stays empty, so the
        // main page opens at its default place. "load_from_path" is only set together with the
        // location.
        Bundle extras = new Bundle();
        if (spaceLocation != null) {
            extras.putSerializable("spaceLocation", spaceLocation);
            extras.putBoolean("load_from_path", true);
        }
        openMainPageWithExtras(context, extras);
    }

    /**
     * Extras are copied into the intent only when non-null. No flags are set, so the caller's task
     * is kept.
     */
    public static void openMainPageWithExtras(Context context, Bundle extras) {
        Intent intent = new Intent(context, MainActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }

    /**
     * Uses the slide transition. The fade variant is chosen only through
     * openLoginPageWithTransition with fade set to true.
     */
    public static void openLoginPage(Activity act, Intent intent) {
        openLoginPageWithTransition(act, intent, false);
    }

    static void openLoginPageWithTransition(Activity act, Intent intent, boolean fade) {
        Intent targetIntent;
        if (intent != null) {
            // Copying the caller's intent keeps its action, data and extras for the login page,
            // while setClass and setFlags below change only the copy and leave the caller's intent
            // as it was.
            targetIntent = new Intent(intent);
        } else {
            targetIntent = new Intent();
        }
        // setClass replaces any component the copied intent named, and setFlags replaces rather
        // than adds to its flags, so the login page always starts as the root of a cleared task.
        targetIntent.setClass(act, UserLoginActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        act.startActivity(targetIntent);
        // overridePendingTransition only affects a launch when it is called right after
        // startActivity, which is why it follows that call here.
        if (fade) {
            act.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            act.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }

    /**
     * 打开登录页面，并清除之前的activity
     */
    public static void openLoginPageClean(Context context) {
        // Delegates with a null exception, so the login page opens in a cleared task with no
        // "exception" extra.
        openLoginPageWithError(context, null);
    }

    public static void openLoginPageWithError(Context context, NetworkException exception) {
        Intent intent = new Intent(context, UserLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (exception != null) {
            // NetworkException is a Throwable and therefore Serializable, so it is stored through
            // the Serializable overload of putExtra. It is added only when an error is given.
            intent.putExtra("exception", exception);
        }
        context.startActivity(intent);
    }

    public static void openWebPageLoad(Fragment fragment) {
        Intent intent = new Intent(fragment.getContext(), WebPageLoadActivity.class);
        // The same request code is sent in the "request_code" extra and used as the result code,
        // so the page knows which flow it serves and the result comes back to this fragment under
        // that number.
        int requestCode = WebPageLoadActivity.REQUEST_LOGIN;
        intent.putExtra("request_code", requestCode);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void openWebPageLoadForUserInfo(Fragment fragment, UserInfo userInfo) {
        Intent intent = new Intent(fragment.getActivity(), WebPageLoadActivity.class);
        // Literal codes here: 10004 for user info and 10003 for user edit. The fragment's
        // onActivityResult must use these exact values to tell the two flows apart.
        int requestCode = 10004;
        intent.putExtra("request_code", requestCode);
        intent.putExtra("user", userInfo);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void openWebPageLoadForUserEdit(Fragment fragment, UserInfo userInfo) {
        Intent intent = new Intent(fragment.getActivity(), WebPageLoadActivity.class);
        int requestCode = 10003;
        intent.putExtra("request_code", requestCode);
        intent.putExtra("user", userInfo);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void openWebPageLoadForResult(Fragment fragment) {
        Intent intent = new Intent(fragment.getContext(), WebPageLoadActivity.class);
        // Uses the register code, where openWebPageLoad uses the login code, for the same
        // WebPageLoadActivity.
        int requestCode = WebPageLoadActivity.REQUEST_REGISTER;
        intent.putExtra("request_code", requestCode);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void openEnvSelect(Context context) {
        Intent intent = new Intent(context, EnvSelectActivity.class);
        context.startActivity(intent);
    }

    public static void openUserInvite(Context context, boolean afterRegister, @Nullable DataTypes.InviteLinkResponse inviteLink) {
        Intent intent = new Intent(context, UserInviteActivity.class);
        // "is_after_register" is always set, while "invite_link" is added only when a link is
        // given, so the invite page must handle the link being absent.
        intent.putExtra("is_after_register", afterRegister);
        if (inviteLink != null) {
            intent.putExtra("invite_link", inviteLink);
        }
        context.startActivity(intent);
    }

    public static void openFilePreview(Activity activity, FileItem itemInfo, boolean getFromLibrary, ArrayList<FileItem> fileTree, String mFolderType) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("ItemInfo", itemInfo);
        Intent intent = new Intent(activity, PreviewBrowserActivity.class);
        // A dynamic-preview item whose preview status is still null always gets "getFormLibrary"
        // false and no "ItemLists", whatever the caller passed. Example:
        // is_dynamic_preview_category true, previewStatus null and getFromLibrary true gives false
        // and no list.
        if (itemInfo.is_dynamic_preview_category && itemInfo.previewStatus == null) {
            bundle.putBoolean("getFormLibrary", false);
        } else {
            bundle.putBoolean("getFormLibrary", getFromLibrary);
            // Otherwise the caller's flag is passed through, and the sibling list is attached only
            // when the item is not loaded from the library.
            if (!getFromLibrary) {
                bundle.putSerializable("ItemLists", fileTree);
            }
        }
        // "folder_type" goes straight onto the intent, and putExtras then merges the bundle into
        // the same extras. Their keys differ, so the order of these two calls changes nothing.
        intent.putExtra("folder_type", mFolderType);
        intent.putExtras(bundle);
        // Request code 6 is shared with the other simple-browser openers, so the caller's result
        // handler cannot tell from the code alone which opener launched the page.
        activity.startActivityForResult(intent, 6);
    }

    /**
     * Same extras as openFilePreview without the dynamic-preview rule, sent to
     * SimpleBrowserActivity.
     */
    public static void openSimpleBrowser(Activity activity, FileItem itemInfo, boolean getFromLibrary, ArrayList<FileItem> fileTree, String mFolderType) {
        Intent intent = new Intent(activity, SimpleBrowserActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("ItemInfo", itemInfo);
        bundle.putBoolean("getFormLibrary", getFromLibrary);
        if (!getFromLibrary) {
            bundle.putSerializable("ItemLists", fileTree);
        }
        intent.putExtra("folder_type", mFolderType);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 6);
    }

    /**
     * The review variant always attaches the list and "review_id" and forces "getFormLibrary" to
     * false.
     */
    public static void openSimpleBrowserForReview(Activity activity, FileItem itemInfo, ArrayList<FileItem> fileTree, long reviewId) {
        Intent intent = new Intent(activity, SimpleBrowserActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("ItemInfo", itemInfo);
        bundle.putSerializable("ItemLists", fileTree);
        bundle.putLong("review_id", reviewId);
        bundle.putBoolean("getFormLibrary", false);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 6);
    }

    public static void openReviewFileBrowser(BasePageInterface activity, long reviewId, ReviewFileItem itemInfo) {
        Intent intent = new Intent(activity.getContext(), SimpleBrowserActivity.class);
        Bundle bundle = new Bundle();
        // The converted item goes under "ItemInfo" for the browser, and the original review entry
        // goes under "review_item". itemInfo is dereferenced, so it must not be null.
        bundle.putSerializable("ItemInfo", itemInfo.convertToReviewFileItem());
        bundle.putLong("review_id", reviewId);
        bundle.putSerializable("review_item", itemInfo);
        bundle.putBoolean("getFormLibrary", false);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 6);
    }

    public static void openFilePreviewWithFolderType(BasePageInterface activity, FileItem itemInfo, String oudir) {
        Intent intent = new Intent(activity.getContext(), PreviewBrowserActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("ItemInfo", itemInfo);
        bundle.putBoolean("getFormLibrary", false);
        // Here "folder_type" is placed in the bundle instead of on the intent. After putExtras
        // both forms end up in the intent's extras, so the receiving page reads it the same way.
        bundle.putString("folder_type", oudir);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 6);
    }

    public static void openFileVersionBrowser(Activity activity, DataTypes.FileVersion itemInfo) {
        Intent intent = new Intent(activity, SimpleBrowserActivity.class);
        Bundle bundle = new Bundle();
        // A file version is passed under "FileOriginVersion" instead of "ItemInfo", so the browser
        // can see it is showing a past version.
        bundle.putSerializable("FileOriginVersion", itemInfo);
        bundle.putBoolean("getFormLibrary", false);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 6);
    }

    public static void openItemBrowser(BasePageInterface activity, BaseItem itemInfo, ArrayList<FileItem> fileTree, boolean isPreview) {
        Bundle bundle = new Bundle();
        Intent intent;
        // isPreview selects PreviewBrowserActivity, otherwise SimpleBrowserActivity. Both get the
        // same extras.
        if (isPreview) {
            intent = new Intent(activity.getContext(), PreviewBrowserActivity.class);
        } else {
            intent = new Intent(activity.getContext(), SimpleBrowserActivity.class);
        }
        bundle.putSerializable("ItemInfo", itemInfo);
        // The list is attached only when it has at least one entry, so an empty or null list
        // leaves "ItemLists" absent.
        if (fileTree != null && fileTree.size() > 0) {
            bundle.putSerializable("ItemLists", fileTree);
        }
        bundle.putBoolean("getFormLibrary", false);
        intent.putExtras(bundle);
        // Request code 33 is used here instead of the 6 used by the other browser openers.
        activity.startActivityForResult(intent, 33);
    }

    public static void openClearCache(Activity activity) {
        Intent intent = new Intent(activity, ClearCacheActivity.class);
        activity.startActivity(intent);
    }

    public static void openTransportList(Fragment fm, boolean forResult) {
        Intent intent = new Intent(fm.getActivity(), TransportListActivity.class);
        // The transport list returns a result under request code 2 only when forResult is true.
        // Otherwise it is a plain start with no result.
        if (forResult) {
            fm.startActivityForResult(intent, 2);
        } else {
            fm.startActivity(intent);
        }
    }

    public static void openHomeContact(Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), HomeContactActivity.class);
        // Started through the hosting activity rather than the fragment, so no result is routed
        // back to the fragment. The fragment must be attached when this is called.
        fragment.getActivity().startActivity(intent);
    }

    @Deprecated
    public static void openReviewCommentList(Activity act, Message message) {
        AnalysisManager.trackEvent(act, EventType.GotoPage_ReviewMessage);

        // The review's page shows its comments too.
        Bundle bundle = new Bundle();
        bundle.putSerializable("message", message);
        bundle.putLong("review_id", message.getReviewID());
        Intent intent = new Intent(act, ReviewInfoActivity.class);
        intent.putExtras(bundle);
        act.startActivity(intent);
    }

    public static void openReviewInfo(Activity act, Message message) {
        AnalysisManager.trackEvent(act, EventType.GotoPage_ReviewMessage);

        Bundle bundle = new Bundle();
        bundle.putSerializable("message", message);
        // The message's most recent entry must be a ReviewProcessBundle. Any other type makes this
        // cast throw before anything opens.
        bundle.putLong("review_id", ((Message.ReviewProcessBundle) message.getMost_recent_message()).review_id);
        Intent intent = new Intent(act, ReviewInfoActivity.class);
        intent.putExtras(bundle);
        act.startActivity(intent);
    }

    public static void openApprovalInfo(Activity act, Message message) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("message", message);
        // Same extras layout as openReviewInfo, but the id is read from a BehaviorReviewBundle and
        // still stored under "review_id".
        bundle.putLong("review_id", ((Message.BehaviorReviewBundle) message.getMost_recent_message()).review_id);
        Intent intent = new Intent(act, ApprovalInfoActivity.class);
        intent.putExtras(bundle);
        act.startActivity(intent);
    }

    public static void openFileCommentList(Activity act, Message message) {
        AnalysisManager.trackEvent(act, EventType.GotoPage_CommentMessage);

        Intent comment = new Intent(act, FileCommentListActivity.class);
        Bundle fileInfo = new Bundle();
        fileInfo.putSerializable("message", message);
        comment.putExtras(fileInfo);
        // Request code 32 is shared with openFileComments, which opens the same page by file id
        // instead of by message.
        act.startActivityForResult(comment, 32);
    }

    public static void openReceiverShareInfo(Activity act, Message message) {
        AnalysisManager.trackEvent(act, EventType.GotoPage_ShareMessage);

        Bundle bundle = new Bundle();
        bundle.putSerializable("message", message);
        Intent intent = new Intent(act, ReceiverShareInfoActivity.class);
        intent.putExtras(bundle);
        act.startActivity(intent);
    }

    public static void openReceiverShareInfoByName(Activity act, String uniqueName) {
        Intent intent = new Intent(act, ReceiverShareInfoActivity.class);
        intent.putExtra("unique_name", uniqueName);
        // NEW_TASK lets the launch run outside the caller's task setup, and CLEAR_TOP means that
        // if the page is already in the task, the activities above it are closed instead of
        // stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        act.startActivity(intent);

        // The bottom-in transition is applied after the start call, as in the other openers that
        // animate.
        CybezoAnimationUtils.transitionBottomIn(act);
    }

    public static void openCollabInfoSimple(Activity act, String collabToken, boolean isExternal) {
        Intent intent = new Intent(act, CollabInfoSimpleActivity.class);
        intent.putExtra("collab_token", collabToken);
        intent.putExtra("is_external_collab", isExternal);
        // Same flag pair as openReceiverShareInfoByName. A collab page already in the task is
        // reused instead of stacked again.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        act.startActivity(intent);

        CybezoAnimationUtils.transitionBottomIn(act);
    }

    public static void openCollabMessageList(Activity act, Message message) {
        AnalysisManager.trackEvent(act, EventType.GotoPage_CollabComponment);

        Bundle bundle = new Bundle();
        bundle.putSerializable("message", message);
        Intent intent = new Intent(act, CollabMessageListActivity.class);
        intent.putExtras(bundle);
        act.startActivity(intent);
    }

    /**
     * Takes a plain Context and records no analytics event, unlike the message openers around it.
     */
    public static void openCollabInfo(Context context, Message message) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("message", message);
        Intent intent = new Intent(context, CollabInfoActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void openFollowMessageList(Activity act, Message message) {
        // Records the same share-message event as openReceiverShareInfo, so analytics do not
        // separate the two pages.
        AnalysisManager.trackEvent(act, EventType.GotoPage_ShareMessage);

        Bundle bundle = new Bundle();
        bundle.putSerializable("message", message);
        Intent intent = new Intent(act, FollowMessageListActivity.class);
        intent.putExtras(bundle);
        act.startActivity(intent);
    }

    public static void openOriginatorCollectionInfo(Activity act, Message message) {
        // The originator and participant openers below record the same event and build the same
        // extras, and differ only in the target page.
        AnalysisManager.trackEvent(act, EventType.GotoPage_CollectionMessage);

        Bundle bundle = new Bundle();
        bundle.putSerializable("message", message);
        Intent intent = new Intent(act, OriginatorCollectionInfoActivity.class);
        intent.putExtras(bundle);
        act.startActivity(intent);
    }

    public static void openParticipantCollectionInfo(Activity act, Message message) {
        AnalysisManager.trackEvent(act, EventType.GotoPage_CollectionMessage);

        Bundle bundle = new Bundle();
        bundle.putSerializable("message", message);
        Intent intent = new Intent(act, ParticipantCollectionInfoActivity.class);
        intent.putExtras(bundle);
        act.startActivity(intent);
    }

    public static void openMyUserDetail(Fragment fragment, Contact user, boolean forResult) {
        Intent intent = new Intent(fragment.getActivity(), MyUserDetailActivity.class);
        intent.putExtra("user", user);
        if (forResult) {
            // Request code 7 is used only when forResult is true. Otherwise the page starts and
            // gives no result back.
            fragment.startActivityForResult(intent, 7);
        } else {
            fragment.startActivity(intent);
        }
    }

    public static void openContactDetailForUser(Activity activity, User contact) {
        // Only Contact instances open a detail page. Any other User, or null, opens nothing. The
        // -1 folder id passed on means no folder context.
        if (contact instanceof Contact) {
            CybezoRedirector.openContactDetailInFolder(activity, (Contact) contact, -1);
        }
    }

    public static void openContactDetailForContext(Context context, User contact) {
        if (contact instanceof Contact) {
            CybezoRedirector.openContactDetailInFolderFromContext(context, (Contact) contact, -1);
        }
    }

    public static void openContactDetailInFolder(Activity activity, Contact contact, long folderId) {
        Intent intent = new Intent(activity, ContactDetailActivity.class);
        intent.putExtra("contact", contact);
        intent.putExtra("FolderID", folderId);
        activity.startActivity(intent);
    }

    /**
     * Same extras as openContactDetailInFolder, started from a plain Context for callers that are
     * not activities.
     */
    public static void openContactDetailInFolderFromContext(Context activity, Contact contact, long folderId) {
        Intent intent = new Intent(activity, ContactDetailActivity.class);
        intent.putExtra("contact", contact);
        intent.putExtra("FolderID", folderId);
        activity.startActivity(intent);
    }

    public static void openContactDetailFromCollection(Activity activity, Contact contact, boolean hasMore) {
        Intent intent = new Intent(activity, ContactDetailActivity.class);
        intent.putExtra("contact", contact);
        intent.putExtra("FolderID", -1);
        // hasMore is stored under "fromCollection". The folder id is fixed at -1, so no folder
        // context is given.
        intent.putExtra("fromCollection", hasMore);
        activity.startActivity(intent);
    }

    public static void openGroupMemberList(Activity activity, Group groupInfo) {
        Intent intent = new Intent(activity, GroupMemberListActivityV2.class);
        intent.putExtra("groupinfo", groupInfo);
        activity.startActivity(intent);
    }

    public static void openContactManager(Fragment fragment, Contact user) {
        Intent intent = new Intent(fragment.getActivity(), ContactManagerDetail.class);
        intent.putExtra("contact", user);
        // Request code 25 is also used by openDepartmentList, so a shared result handler gets the
        // same number from both pages.
        fragment.startActivityForResult(intent, 25);
    }

    public static void openRequestReview(Activity activity, @NonNull ArrayList<FileItem> fileItems) {
        // The review screen takes the files as the list itself under "ItemLists".
        Intent intent = new Intent(activity, ReviewInitActivity.class);
        intent.putExtra("ItemLists", fileItems);
        activity.startActivity(intent);

        CybezoAnimationUtils.transitionBottomIn(activity);
    }

    public static void openEditReview(Fragment fragment, long reviewId, DataTypes.ReviewInfoBundle reviewInfo) {
        Intent intent = new Intent(fragment.getActivity(), ReviewEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("review_id", reviewId);
        bundle.putSerializable("review_info", reviewInfo);
        intent.putExtras(bundle);
        // Request code 8 returns the edit result to the fragment. Both the id and the current
        // review info go in the bundle.
        fragment.startActivityForResult(intent, 8);
    }

    public static void openTagList(Activity activity, BaseItem itemInfo) {
        Intent intent = new Intent(activity, TagListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("ItemInfo", itemInfo);
        intent.putExtras(bundle);
        activity.startActivity(intent);

        CybezoAnimationUtils.transitionBottomIn(activity);
    }

    public static void openFileComments(Activity activity, long fileId, boolean isDeleted) {
        Intent comment = new Intent(activity, FileCommentListActivity.class);
        Bundle fileInfo = new Bundle();
        fileInfo.putLong("FileID", fileId);
        // isDeleted is stored under "showItemInfo", so the comment page gets the flag under that
        // key.
        fileInfo.putBoolean("showItemInfo", isDeleted);
        comment.putExtras(fileInfo);
        activity.startActivityForResult(comment, 32);

        CybezoAnimationUtils.transitionBottomIn(activity);
    }

    public static void openFileHistoryVersion(Activity activity, FileItem itemInfo, String key) {
        Intent intent = new Intent(activity, FileHistoryVersionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("ItemInfo", itemInfo);
        // The version key is stored with putSerializable. A String is Serializable, so it travels
        // as a plain string extra.
        bundle.putSerializable("file_version_key", key);
        intent.putExtras(bundle);
        activity.startActivity(intent);

        CybezoAnimationUtils.transitionBottomIn(activity);
    }

    public static void openAbout(Context activity) {
        Intent intent = new Intent(activity, AboutActivity.class);
        // NEW_TASK lets a non-Activity Context start the page, and CLEAR_TOP reuses an About page
        // already in the task instead of adding another.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    public static void openCollaberDetail(BasePageInterface activity, Collaber collaber, Collaber
            currentCollaber, BaseItem folder, boolean isOuter) {
        // Uses the default of showing the collab relation, passing true for showRelation.
        openCollaberDetailWithRelation(activity, collaber, currentCollaber, folder, isOuter, true);
    }

    public static void openCollaberDetailWithRelation(BasePageInterface activity, Collaber collaber, Collaber
            currentCollaber, BaseItem folder, boolean isOuter, boolean showRelation) {
        Intent intent = new Intent(activity.getContext(), CollaberDetailActivity.class);
        intent.putExtra("collaber_info", collaber);
        intent.putExtra("ItemInfo", folder);
        intent.putExtra("collaber_current", currentCollaber);
        intent.putExtra("is_outside", isOuter);
        intent.putExtra("show_collab_relation", showRelation);
        // Request code 41 brings the collaborator detail result back to the page that opened it.
        activity.startActivityForResult(intent, 41);
    }

    public static void openOutsideCollabInviter(BasePageInterface activity, BaseItem itemInfo, Collaber
            currentCollaber) {
        Intent intent = new Intent(activity.getContext(), InviterOutsideCollabActivity.class);
        intent.putExtra("ItemInfo", itemInfo);
        intent.putExtra("collaber_current", currentCollaber);
        activity.startActivityForResult(intent, 18);
        // BasePageInterface is not itself an Activity, so the transition is applied to the
        // activity it returns from getBaseActivity.
        CybezoAnimationUtils.transitionBottomIn(activity.getBaseActivity());
    }

    public static void openInsideCollabInviter(BasePageInterface activity, BaseItem itemInfo, Collaber
            currentCollaber) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("ItemInfo", itemInfo);
        bundle.putSerializable("collaber_current", currentCollaber);
        Intent intent = new Intent(activity.getContext(), InviterInsideCollaberActivity.class);
        intent.putExtras(bundle);
        // Inside invites return under request code 17 and outside invites under 18, which lets one
        // result handler tell them apart.
        activity.startActivityForResult(intent, 17);
        CybezoAnimationUtils.transitionBottomIn(activity.getBaseActivity());
    }

    public static void openCollaberRolesInfo(Activity activity, Collaber collaber, BaseItem folder, Collaber
            currentCollaber, boolean isOuter) {
        Intent intent = new Intent(activity, CollaberRolesInfoActivity.class);
        // The role comes from the collaborator's final_role, so collaber must not be null.
        // "need_update_role_on_back" is always true on this path.
        intent.putExtra("collaber_roles", collaber.final_role);
        intent.putExtra("need_update_role_on_back", true);
        intent.putExtra("ItemInfo", folder);
        intent.putExtra("collaber_info", collaber);
        intent.putExtra("is_outside", isOuter);
        intent.putExtra("collaber_current", currentCollaber);
        activity.startActivityForResult(intent, 15);
    }

    public static void openCollaberRolesInfoForRole(Activity activity, CollaberRole collaberRole, Collaber collaber) {
        // Defaults to the inside scope by passing false for isOutsideCollab.
        openCollaberRolesInfoForRoleWithScope(activity, collaberRole, collaber, false);
    }

    public static void openCollaberRolesInfoForRoleWithScope(Activity activity, CollaberRole collaberRole, Collaber collaber, boolean isOutsideCollab) {
        Intent intent = new Intent(activity, CollaberRolesInfoActivity.class);
        // The role enum is sent as its name string, so the page can rebuild it with valueOf.
        // Request code 16 is shared with the fragment variant below.
        intent.putExtra("collaber_roles", collaberRole.name());
        intent.putExtra("collaber_current", collaber);
        intent.putExtra("is_outside", isOutsideCollab);
        activity.startActivityForResult(intent, 16);
    }

    public static void openCollaberRolesInfoFromFragment(Fragment fragment, CollaberRole collaberRole, Collaber collaber, boolean isOutsideCollab) {
        Intent intent = new Intent(fragment.getActivity(), CollaberRolesInfoActivity.class);
        intent.putExtra("collaber_roles", collaberRole.name());
        intent.putExtra("collaber_current", collaber);
        intent.putExtra("is_outside", isOutsideCollab);
        // Same extras and request code as the Activity variant, but the result goes to the
        // fragment.
        fragment.startActivityForResult(intent, 16);
    }

    public static void openCountryCodeSelect(Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), CountryCodeSelectActivity.class);
        fragment.startActivityForResult(intent, 39);
    }

    public static void openDemoRegister(Context context) {
        Intent intent = new Intent(context, DemoRegisterDialog.class);
        // Only NEW_TASK is set, so the dialog activity can be started from a non-Activity Context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openDepartmentList(Activity activity, Department department, boolean needSearch) {
        Intent intent = new Intent();
        intent.putExtra("department", department);
        intent.putExtra("need_search", needSearch);
        // setClass after adding extras gives the same intent as the class constructor would, and
        // it is launched for result under code 25.
        intent.setClass(activity, ContactDepartmentListActivityV2.class);
        activity.startActivityForResult(intent, 25);
    }

    public static void openSaveImageToPhoto(Activity activity, BaseItem itemInfo) {
        Intent intent = new Intent(activity, ImageSaveToPhoto.class);
        intent.putExtra("ItemInfo", itemInfo);
        activity.startActivity(intent);
        // Fades instead of the slide used by most other openers. This must follow startActivity to
        // apply to this launch.
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void openLanguageSetting(Context context) {
        Intent intent = new Intent(context, SettingLanguageActivity.class);
        context.startActivity(intent);
    }

    public static void openNewVersionDialog(Context context, UpdateResponse remoteVersionInfo) {
        Intent intent = new Intent(context, NewVersionDialog.class);
        intent.putExtra("updateResponse", remoteVersionInfo);
        // CLEAR_TOP reuses a version dialog already in the task instead of stacking another one.
        // "canBeCanceled" is left out here, so the dialog's own default applies.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void openLockSetting(Context context) {
        Intent intent = new Intent(context, LockSettingActivity.class);
        context.startActivity(intent);
    }

    public static void openLockModeChoose(Context context) {
        Intent intent = new Intent(context, LockModeChooseActivity.class);
        // The lock-mode screen serves two flows, told apart by this flag. Choosing a mode is a
        // plain start, while changing the password goes through openLockModifyPassword for result
        // 31.
        intent.putExtra("lock_mode_modify_password", false);
        context.startActivity(intent);
    }

    public static void openLockModifyPassword(Activity activity) {
        Intent intent = new Intent(activity, LockModeChooseActivity.class);
        intent.putExtra("lock_mode_modify_password", true);
        activity.startActivityForResult(intent, 31);
    }

    public static void openLockAutoTimeChoose(Context context) {
        Intent intent = new Intent(context, LockAutoTimeChooseActivity.class);
        context.startActivity(intent);
    }

    public static void openNewVersionDialogCancelable(Context context, UpdateResponse remoteVersionInfo, boolean isCancelable) {
        Intent intent = new Intent(context, NewVersionDialog.class);
        intent.putExtra("updateResponse", remoteVersionInfo);
        // Unlike openNewVersionDialog, this sets "canBeCanceled" explicitly from the caller.
        intent.putExtra("canBeCanceled", isCancelable);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void openTwoStepVerify(Activity activity, boolean isIn24Use) {
        Intent intent = new Intent(activity, TwoStepVerifyActivity.class);
        intent.putExtra("isIn24Use", isIn24Use);
        // REORDER_TO_FRONT brings an existing verify page forward instead of creating a new one,
        // and SINGLE_TOP avoids a duplicate when it is already on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent
                .FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void openRealName(Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), RealNameActivity.class);

        fragment.startActivityForResult(intent, 35);
        // The transition is applied to the fragment's host activity after the start, since a
        // fragment cannot override transitions itself.
        fragment.getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    public static void openRecentUse(Context context) {
        Intent intent = new Intent(context, RecentUseActivity.class);
        context.startActivity(intent);
    }

    public static void openItemProperty(Activity activity, BaseItem itemInfo) {
        Intent intent = new Intent(activity, ItemPropertyActivity.class);
        intent.putExtra("item", itemInfo);
        activity.startActivity(intent);
        CybezoAnimationUtils.transitionBottomIn(activity);
    }

    public static void openRenameFile(BasePageInterface activity, BaseItem itemInfo) {
        Intent intent = new Intent(activity.getContext(), RenameFileActivity.class);
        intent.putExtra("ItemInfo", itemInfo);
        activity.startActivityForResult(intent, 38);
        CybezoAnimationUtils.transitionBottomIn(activity.getBaseActivity());
    }

    public static void openSimpleFolderBrowser(Context context, SpaceLocation spaceLocation, String defaultType) {
        Intent intent = new Intent(context, SimpleFolderBrowserActivity.class);
        intent.putExtra("spaceLocation", spaceLocation);
        // The default type is added only when non-empty, so a null or empty value leaves the
        // browser's own default in place.
        if (!TextUtils.isEmpty(defaultType)) {
            intent.putExtra("folder_detail_default_type", defaultType);
        }
        context.startActivity(intent);
    }

    public static void openNoPermissionFolderBrowser(Context context, SpaceLocation spaceLocation) {
        // Passes -1 as the review id, and the check below then leaves "review_id" out.
        openNoPermissionFolderBrowserForReview(context, spaceLocation, -1);
    }

    public static void openNoPermissionFolderBrowserForReview(Context context, SpaceLocation spaceLocation, long reviewId) {
        Intent intent = new Intent(context, NoPermissionFolderBrowserActivity.class);
        intent.putExtra("spaceLocation", spaceLocation);
        // Only positive ids are sent. Zero and -1 both omit "review_id", so the browser treats the
        // call as having no review.
        if (reviewId > 0) {
            intent.putExtra("review_id", reviewId);
        }
        context.startActivity(intent);
    }

    public static void openSearchFileFolder(BasePageInterface activity, SpaceLocation location) {
        Intent intent = new Intent(activity.getContext(), SearchActivity.class);
        // All search openers target SearchActivity, and the action string alone selects which
        // search mode it runs.
        intent.setAction("garvonix.action.search.file_folder");
        if (location != null) {
            intent.putExtra("spaceLocation", location);
        }
        // The options Bundle is null, so no launch options are applied. The animation comes from
        // the call that follows.
        activity.startActivity(intent, null);
        CybezoAnimationUtils.transitionBottomIn(activity.getBaseActivity());
    }

    public static void openSearchMessage(BasePageInterface activity, MessageType messageType) {
        Intent intent = new Intent(activity.getContext(), SearchActivity.class);
        intent.setAction("garvonix.action.search.message");
        if (messageType != null) {
            // The message type is sent as its enum name string, and is omitted when null so the
            // search is not filtered by type.
            intent.putExtra("messageType", messageType.name());
        }
        activity.startActivity(intent, null);
        CybezoAnimationUtils.transitionBottomIn(activity.getBaseActivity());
    }

    public static void openSearchColleague(BasePageInterface activity, ContactSearchParams searchParams) {
        Intent intent = new Intent(activity.getContext(), SearchActivity.class);
        intent.setAction("garvonix.action.search.colleague");
        // The search parameters are stored under "ContactType", and unlike the location and
        // message-type extras they are always added.
        intent.putExtra("ContactType", searchParams);
        activity.startActivity(intent, null);
        CybezoAnimationUtils.transitionBottomIn(activity.getBaseActivity());
    }

    public static void openSearchDepartmentMember(Activity activity, Department department) {
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.setAction("garvonix.action.search.department.member");
        intent.putExtra("department", department);
        activity.startActivity(intent);
        CybezoAnimationUtils.transitionBottomIn(activity);
    }

    public static void openSearchFolderCollaber(Activity activity, BaseItem itemInfo, Collaber collaber) {
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.setAction("garvonix.action.search.folder.collaber");
        intent.putExtra("ItemInfo", itemInfo);
        intent.putExtra("collaber_current", collaber);
        activity.startActivity(intent);
        CybezoAnimationUtils.transitionBottomIn(activity);
    }

    public static void openSearchGroupMember(Activity activity, Group group) {
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.setAction("garvonix.action.search.group.member");
        intent.putExtra("groupinfo", group);
        activity.startActivity(intent);

        CybezoAnimationUtils.transitionBottomIn(activity);
    }

    public static void openSettings(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    public static void openUserIconSelect(Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), UserIconSelectActivity.class);
        fragment.startActivityForResult(intent, 1);
        CybezoAnimationUtils.transitionBottomIn(fragment.getActivity());
    }

    public static void openCollectionSetting(Activity activity, BaseItem item) {
        Intent intent = new Intent(activity, CollectionSettingActivity.class);
        // Sends both a new CollectionProcess built from the item and the item itself. Mode is
        // fixed at 2 for this entry point.
        intent.putExtra("collection", new CollectionProcess(item));
        intent.putExtra("item", item);
        intent.putExtra("mode", 2);
        activity.startActivity(intent);
        CybezoAnimationUtils.transitionBottomIn(activity);
    }

    public static void openOriginatorCollectionInfoForProcess(Activity activity, CollectionProcess process) {
        Intent intent = new Intent(activity, OriginatorCollectionInfoActivity.class);
        // Extras are added only when the values are non-null, so the page must handle an absent
        // "collection". Results return under code 46.
        if (process != null) {
            intent.putExtra("collection", process);
        }
        activity.startActivityForResult(intent, 46);
        // Uses the right-in transition, not the bottom-in one used by most other openers.
        CybezoAnimationUtils.transitionRightIn(activity);
    }

    public static void openOriginatorCollectionInfoForItem(Activity activity, CollectionProcess process, BaseItem item) {
        Intent intent = new Intent(activity, OriginatorCollectionInfoActivity.class);
        if (process != null) {
            intent.putExtra("collection", process);
        }
        if (item != null) {
            intent.putExtra("item", item);
        }
        activity.startActivityForResult(intent, 46);
        // Same request code 46 and transition as openOriginatorCollectionInfoForProcess, with the
        // item added when present.
        CybezoAnimationUtils.transitionRightIn(activity);
    }

    public static void openCollectionManager(Activity activity, BaseItem itemInfo) {
        Intent intent = new Intent(activity, CollectionManagerActivity.class);
        if (itemInfo != null) {
            // With a null item the manager opens with no "item" extra.
            intent.putExtra("item", itemInfo);
        }
        activity.startActivity(intent);
        CybezoAnimationUtils.transitionBottomIn(activity);
    }

    public static void openImageSelect(BasePageInterface activity, boolean allowMulti, String text) {
        Intent intent = new Intent(activity.getContext(), ImageSelectedActivity.class);
        // The platform's EXTRA_ALLOW_MULTIPLE key carries the multi-select flag to the app's own
        // image picker. Its result returns under code 4100.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMulti);
        intent.putExtra("confirmText", text);
        activity.startActivityForResult(intent, 4100);
    }

    public static void openSelectedFileList(BasePageInterface activity, ArrayList<BaseItem> files) {
        Intent intent = new Intent(activity.getContext(), SelectedFileListActivity.class);
        intent.putExtra("selected_files", files);
        // The selection returns under request code 500, and the bottom-in transition is applied
        // through the page's base activity.
        activity.startActivityForResult(intent, 500);
        CybezoAnimationUtils.transitionBottomIn(activity.getBaseActivity());
    }
}
