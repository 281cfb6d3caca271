/*
 * Shows the signed-in user's profile (avatar, name, login identifier, phone or email, company,
 * real-name status and storage) and lets the user edit the name and avatar or log out. The user
 * object comes from the saved state or the fragment arguments and is drawn by UserInfoHolder.
 * GetUserAccountTask and EnterpriseSettingsTask run through TaskBuilder to refresh it in the
 * background. The name edit runs SetUserInfo. A camera photo goes through the upload presenter
 * into updateHeader, and a picked image comes back through onActivityResult into
 * uploadAvatarInBackground; both end in uploadAvatar. Authentication failures seen by
 * handleException, and a confirmed logout, leave through exitToLogin. The mutable userInfo is
 * shared by the tasks, the holder and the upload callbacks.
 */
package com.cybezo.contacts.detail;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cybezo.CybezoApplication;
import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.api.EnterpriseApi;
import com.cybezo.api.SsoApi;
import com.cybezo.api.UserApi;
import com.cybezo.base.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.base.dialog.base.BaseDialog;
import com.cybezo.base.dialog.base.DialogBuilder;
import com.cybezo.base.dialog.base.DialogContent;
import com.cybezo.base.dialog.bottomsliding.BottomSlidingNewDialog;
import com.cybezo.base.dialog.bottomsliding.SlidingMenuFactory;
import com.cybezo.base.dialog.bottomsliding.listener.MenuItemClickListener;
import com.cybezo.base.dialog.bottomsliding.listener.OnConfirmClickedListener;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.framework.BaseActivity;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.base.framework.exception.ExpectedExceptionHandler;
import com.cybezo.base.framework.view.CircleHeadView;
import com.cybezo.base.item.UserItemHolderTools;
import com.cybezo.common.StringUtils;
import com.cybezo.ext.SimpleObserver;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.ext.utils.Utils;
import com.cybezo.file.upload.FileUploadPresenter;
import com.cybezo.file.upload.listener.FileUploadHandleInterface;
import com.cybezo.io.upload.rx.RxUpload;
import com.cybezo.io.upload.rx.UploadTaskState;
import com.cybezo.model.UploadFileBeen;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.space.SpaceLocation;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.DataTypes;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.user.UserInfo;
import com.cybezo.net.Header;
import com.cybezo.net.NetUtils;
import com.cybezo.net.NetworkException;
import com.cybezo.net.NetworkManager;
import com.cybezo.net.base.BaseHttpCall;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.net.serverconfig.ServiceConfig;
import com.cybezo.service.security.realname.IdentityStatus;
import com.bravilia.transfermanager.id.UrlIdGenerator;
import com.bravilia.transfermanager.upload.UploadConfig;
import com.bravilia.transfermanager.upload.UploadManager;
import com.bravilia.transfermanager.upload.processor.HttpUrlUploadProcessor;
import com.bravilia.transfermanager.upload.processor.IUploadProcessor;
import com.bravilia.transfermanager.upload.provider.FileProvider;
import com.bravilia.transfermanager.upload.provider.IFileProvider;
import com.bravilia.transfermanager.upload.task.IUploadTask;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import taskpoll.execute.TaskBuilder;
import taskpoll.execute.process.BaseProcessable;
import taskpoll.execute.process.ProcessParam;

/**
 * Fragment hosting the profile page; it owns the single upload manager and the reusable
 * name-update task, and routes activity results to the presenter or its own request-code handling.
 */
public class MyUserInfoFragment extends BaseFragment {

    /**
     * Shared user model; createContentView and bindUserInfo dereference it, so it must be set in
     * onCreate before the view is built.
     */
    UserInfo userInfo;
    UserInfoHolder userInfoHolder;
    /**
     * One SetUserInfo instance is created per fragment and re-run for every name change with a
     * fresh parameter.
     */
    SetUserInfo setUserInfoTask;
    FileUploadPresenter uploadPresenter;
    /**
     * Built once in onCreate and reused for each avatar upload; its executor is the field below,
     * which onDestroy shuts down.
     */
    private UploadManager uploadManager;
    private ExecutorService uploadExecutor;

    public MyUserInfoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments, so a user updated during this session (for example
        // after onActivityResult replaced it) survives recreation instead of reverting to the
        // original argument.
        if (savedInstanceState != null && savedInstanceState.containsKey("user")) {
            userInfo = (UserInfo) savedInstanceState.getSerializable("user");
        } else {
            Bundle argument = getArguments();
            if (argument.containsKey("user")) {
                userInfo = (UserInfo) argument.getSerializable("user");
            }
        }
        // Created before any click can start it, because the name dialog submits this same
        // instance with withParam.
        setUserInfoTask = new SetUserInfo();
        // The photo taken for the avatar goes to updateHeader, which starts the upload and previews
        // the file at once. The presenter is used for the camera only, so the other picks never
        // come.
        uploadPresenter = new FileUploadPresenter(this, new FileUploadHandleInterface() {
            @Override
            public void onFilesPicked(ArrayList<UploadFileBeen> files) {
            }

            @Override
            public void onFileItemsSelected(ArrayList<FileItem> fileItems) {
            }

            @Override
            public void onPhotoTaken(String localPath) {
                updateHeader(localPath);
            }

            @Override
            public void onFolderSelected(SpaceLocation spaceLocation) {
            }
        });
        // A single-thread executor is handed to the upload manager; the builder below pairs each
        // upload task with an HTTP URL processor and a plain file provider created per task.
        uploadExecutor = Executors.newSingleThreadExecutor();
        uploadManager = new UploadManager.Builder()
                .executor(uploadExecutor)
                .processorFactory(new IUploadProcessor.Factory() {
                    @NotNull
                    @Override
                    public IUploadProcessor create(@NotNull IUploadTask iUploadTask, @NotNull IFileProvider iFileProvider) {
                        return new HttpUrlUploadProcessor(iUploadTask, iFileProvider);
                    }
                })
                .fileProviderFactory(new IFileProvider.Factory() {
                    @org.jetbrains.annotations.NotNull
                    @Override
                    public IFileProvider create(@org.jetbrains.annotations.NotNull IUploadTask iUploadTask) {
                        return new FileProvider(iUploadTask);
                    }
                }).build();
    }

    /**
     * Stores the current user under the same "user" key that onCreate reads first, so edits made
     * here are restored after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (userInfo != null) {
            outState.putSerializable("user", userInfo);
        }
    }

    /**
     * Stops the upload executor before the fragment is destroyed; a null check covers a destroy
     * that happens before onCreate finished building it.
     */
    @Override
    public void onDestroy() {
        if (uploadExecutor != null) {
            uploadExecutor.shutdown();
        }
        super.onDestroy();
    }

    /**
     * Bottom sheet with a centred title, a confirm item and a cancel item; only the confirm
     * callback is wired, and it starts logout.
     */
    final void showExitConfirmDialog() {
        BottomSlidingNewDialog dialog = new SlidingMenuFactory(getContext())
                .create(new MenuItemBean(MenuItemBean.MenuType.title)
                                .setText(getString(R.string.confirm_exit_or_not))
                                .setGravity(Gravity.CENTER)
                                .setTextColor(ContextCompat.getColor(getContext(), R.color.apapter_item_subtitle)),
                        new MenuItemBean(MenuItemBean.MenuType.confirm)
                                .setGravity(Gravity.CENTER)
                                .setText(getString(R.string.ok)).setTextColor(ContextCompat.getColor(getContext(), R.color.multi_menu_text_normal_delete)),
                        new MenuItemBean(MenuItemBean.MenuType.cancel).setGravity(Gravity.CENTER).setText(getString(R.string.cancel)));
        // Cancel needs no listener here; only confirming leads to the network logout and the
        // return to the login screen.
        dialog.setOnConfirmClickedListener(new OnConfirmClickedListener() {
            @Override
            public void onConfirmClicked(View view) {
                logout();
            }
        });
        dialog.show((BaseActivity) getActivity(), "admin_delete");

    }

    /**
     * Inflates the layout without a parent, builds the holder around it and immediately fills it
     * from userInfo, which therefore must not be null at this point.
     */
    @Override
    public android.view.View createContentView(@NonNull android.view.LayoutInflater inflater, android.os.Bundle savedInstanceState) {
        android.view.View view = inflater.inflate(R.layout.layout_my_user_info, null);
        userInfoHolder = new UserInfoHolder(activity, view);
        userInfoHolder.bindViews(view);
        userInfoHolder.bindUserInfo(userInfo);
        return view;
    }

    /**
     * The account and enterprise settings are fetched only when the base class asks for an
     * immediate load; each runs as its own background task with no ordering between them.
     */
    @Override
    public void onLoadData(boolean now, Bundle arguments) {
        super.onLoadData(now, arguments);
        if (now) {
            TaskBuilder.getInstance().execute(new GetUserAccountTask());
            TaskBuilder.getInstance().execute(new EnterpriseSettingsTask());
        }
    }


    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Fetches enterprise settings and caches them in AppDataCache; nothing on this page is redrawn
     * from them.
     */
    class EnterpriseSettingsTask extends BaseProcessable {

        @Override
        protected Object process(ProcessParam param) throws Exception {
            return fetchSettings(param);
        }

        @Override
        protected void onResult(ProcessParam param, Object data) {
            saveSettings(param, (DataTypes.EnterpriseSettingsBundle) data);
        }

        /**
         * Any failure is passed to handleException and turned into a null result, so onResult
         * still runs and saveSettings must handle null.
         */
        protected DataTypes.EnterpriseSettingsBundle fetchSettings(ProcessParam param) {
            try {
                return NetEngine.request(EnterpriseApi.getEnterpriseSettings()).fetchSync();
            } catch (Exception e) {
                handleException(e);
            }
            return null;
        }

        /**
         * Skips caching when the fetch failed (null) or the activity is already gone.
         */
        protected void saveSettings(ProcessParam param, DataTypes.EnterpriseSettingsBundle data) {
            if (data != null && !isActivityDestroyed()) {
                AppDataCache.setEnterpriseSettings(data);
            }
        }

        /**
         * Only network exceptions are reported; other errors reaching this callback are dropped
         * silently.
         */
        @Override
        protected void onError(Exception e) {
            if (e instanceof NetworkException) {
                handleException(e);
            }
        }
    }

    /**
     * Background task that renames the user on the server, updates userInfo on success and
     * refreshes the name view on the UI thread.
     */
    class SetUserInfo extends BaseProcessable {

        /**
         * Last name submitted; onResult uses it to update only the name text instead of rebinding
         * the whole holder.
         */
        String pendingName;

        @Override
        protected Object process(ProcessParam param) {
            // Reads the "name" key set by the dialog's positive button; without it no request is
            // made and the task yields false.
            String name = (String) param.get("name");
            if (name != null) {
                pendingName = name;
                savedName = null;
                // The in-memory user takes the new name only after the server accepts it.
                try {
                    // The request's success field is returned as is; Boolean.TRUE.equals treats a
                    // null or non-true value as failure without throwing.
                    Object result = NetEngine.request(UserApi.editName(name)).fetchSync().success;
                    if (Boolean.TRUE.equals(result)) {
                        userInfo.setName(name);
                    }
                    return result;
                } catch (Exception e) {
                    handleException(e);
                }
            }
            return false;
        }

        /**
         * Receives the value returned by process: the server's success flag, or false when no name
         * was given or the request threw.
         */
        @Override
        protected void onResult(ProcessParam param, final Object data) {
            // If the activity is gone, finishing, or the fragment is detached, the result is
            // dropped and no toast or view update happens.
            if (getActivity() != null && !getActivity().isFinishing() && !isDetached()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a Boolean true shows the success toast; a false success flag from
                        // the server, or the false returned after an exception, leaves the screen
                        // unchanged with no message.
                        if (data != null && data instanceof Boolean && ((Boolean) data)) {
                            MessageToast.showText(getActivity(), activity.getString(R.string.update_success));
                            if (pendingName != null) {
                                if (pendingName != null)
                                    userInfoHolder.setName(pendingName);
                            } else {
                                userInfoHolder.bindUserInfo(userInfo);
                            }
                        }
                    }
                });
            }
        }

        private String savedName;

        /**
         * Only network exceptions are passed on; an authentication failure there leads to
         * exitToLogin through the overridden handleException.
         */
        @Override
        protected void onError(Exception e) {
            if (e instanceof NetworkException) {
                handleException((NetworkException) e);
            }
        }
    }

    /**
     * Starts the avatar upload, then previews the local file right away without waiting for the
     * server.
     */
    private void updateHeader(String imagePath) {
        uploadAvatar(imagePath);
        // The preview is skipped if the view has not been built yet; the upload still runs.
        if (userInfoHolder != null && userInfoHolder.headView != null) {
            CircleHeadView.Info info = new CircleHeadView.Info();
            info.path = imagePath;
            // Color and initials are still set so the head view has a fallback if the local image
            // cannot be shown.
            info.color = ContextCompat.getColor(userInfoHolder.headView.getContext(), UserItemHolderTools.getHeadColor(userInfo, false));
            info.text = UserItemHolderTools.getHeadText(userInfo, false);
            info.defaultRes = R.drawable.vector_circle_default;
            userInfoHolder.headView.setInfo(info);
        }
    }


    /**
     * Holds the profile views and their click handlers; each bind method writes one part of a
     * UserInfo into them.
     */
    class UserInfoHolder {
        private CircleHeadView headView;
        TextView nameView;
        private TextView phoneView;
        private TextView loginNameView;
        private TextView serverSpaceView;
        private TextView companyView;
        private TextView tvPhoneLabel;
        private TextView tvCompanyLabel;
        private View linName, linPhoto, loginOutView, spaceAreaView, linCompany, linPhone;
        private View linRealName, dividerCompanyAndRealName, dividerBelowRealName;
        private TextView tvRealNameStatus, tvRealName;
        private ImageView ivRealNameStatus;

        /**
         * The context argument is not used; the constructor only looks up the views from the
         * inflated layout.
         */
        public UserInfoHolder(Context context, View convertView) {
            bindViews(convertView);
        }

        /**
         * Shared between the name dialog's click and dismiss callbacks so both can hide the
         * keyboard on the same edit text.
         */
        DialogContent.EditInput editInput = null;

        private void bindViews(View view) {
            headView = (CircleHeadView) view.findViewById(R.id.icon_area);
            nameView = (TextView) view.findViewById(R.id.name);
            phoneView = (TextView) view.findViewById(R.id.phone);
            tvPhoneLabel = (TextView) view.findViewById(R.id.tv_phone);
            tvCompanyLabel = (TextView) view.findViewById(R.id.tv_comp);
            loginNameView = (TextView) view.findViewById(R.id.login_name);
            companyView = (TextView) view.findViewById(R.id.complany);
            serverSpaceView = (TextView) view.findViewById(R.id.server_space);
            linCompany = view.findViewById(R.id.lin_comp);
            dividerCompanyAndRealName = view.findViewById(R.id.divider_company_and_realname);
            dividerBelowRealName = view.findViewById(R.id.divider_below_real_name);
            loginOutView = view.findViewById(R.id.loginout);
            // Logging out always asks for confirmation first.
            loginOutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showExitConfirmDialog();
                }
            });
            linPhone = view.findViewById(R.id.lin_phone);
            spaceAreaView = view.findViewById(R.id.space_area);
            linName = view.findViewById(R.id.lin_name);
            linName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The input starts with the name currently on screen, not the one in userInfo,
                    // and accepts at most 30 characters.
                    editInput = new DialogContent.EditInput(getContext())
                            .text(nameView.getText().toString(), "")
                            .inputType(InputType.TYPE_CLASS_TEXT)
                            .focusListener(new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(final View view, boolean hasFocus) {
                                    if (hasFocus) {
                                        // The keyboard is requested 300 ms after focus, giving the
                                        // dialog time to show before the soft input opens.
                                        view.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                SystemHelper.showSoftInput(view, 2000);
                                            }
                                        }, 300);
                                    }
                                }
                            }).maxLength(30);
                    // The dialog cannot be closed by back or an outside tap, so the buttons are
                    // the only way to close it and each path hides the keyboard.
                    DialogBuilder.builder().title(getString(R.string.update_name)).positiveText(getString(R.string.ok)).cancelable(false).canceledOnTouchOutside(false)
                            .negativeText(getString(R.string.cancel))
                            .clickListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Any button other than positive (the negative one) just hides
                                    // the keyboard and closes the dialog.
                                    if (i == DialogInterface.BUTTON_POSITIVE) {
                                        // The dialog is looked up by the same "update_name" tag it
                                        // is shown with, to read the text from its content.
                                        BaseDialog dialog = DialogBuilder.find(getSupportFragmentManager(), "update_name");
                                        if (dialog != null) {
                                            DialogContent.EditInput inputName = (DialogContent.EditInput) dialog.getContent();
                                            String name = inputName.getInputText();
                                            // Empty input does nothing and the dialog stays open.
                                            if (!TextUtils.isEmpty(name)) {
                                                // An invalid name shows a toast listing unsupported
                                                // characters and keeps the dialog open so the user
                                                // can correct it; only a valid name starts the
                                                // update and closes the dialog.
                                                if (Utils.isValidName(name)) {
                                                    SystemHelper.hideSoftInput(editInput.getEditText());
                                                    TaskBuilder.getInstance().execute(setUserInfoTask.withParam(new ProcessParam("name", name)));
                                                    dialogInterface.dismiss();
                                                } else {
                                                    String notSupport = activity.getString(R.string.name_cant_contain_characters) + " " + getString(R.string.user_name_not_support_characters);
                                                    MessageToast.showText(getActivity(), notSupport);
                                                }
                                            }
                                        }
                                    } else {
                                        SystemHelper.hideSoftInput(editInput.getEditText());
                                        dialogInterface.dismiss();
                                    }
                                }
                            }).content(editInput)
                            .dismissListener(new DialogInterface.OnDismissListener() {
                                // Hides the keyboard however the dialog is dismissed, covering
                                // both button paths.
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    SystemHelper.hideSoftInput(editInput.getEditText());
                                }
                            }).build().show(getSupportFragmentManager(), "update_name");
                }
            });
            linPhoto = view.findViewById(R.id.lin_photo);
            linPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Menu with cancel, "photo" and "take camera" items; the first two create
                    // arguments are null, so it has no title and no confirm item.
                    BottomSlidingNewDialog dialog = new SlidingMenuFactory(getContext()).create(null, null
                            , new MenuItemBean(MenuItemBean.MenuType.cancel).setGravity(Gravity.CENTER).setText(getString(R.string.cancel))
                            , new MenuItemBean(MenuItemBean.MenuType.normal).setText(getString(R.string.photo)).setGravity(Gravity.CENTER)
                            , new MenuItemBean(MenuItemBean.MenuType.normal).setGravity(Gravity.CENTER).setText(getString(R.string.take_camera))
                    );
                    dialog.setOnMenuItemClickListener(new MenuItemClickListener() {
                        @Override
                        public void onMenuItemClick(MenuItemBean menuItemBean, View view, int position) {
                            // Items are matched by their displayed text against the same string
                            // resources used to build them, so the labels must stay distinct.
                            if (menuItemBean.text.equals(getString(R.string.photo))) {
                                CybezoRedirector.openUserIconSelect(MyUserInfoFragment.this);
                            } else if (menuItemBean.text.equals(getString(R.string.take_camera))) {
                                // The camera result returns through onActivityResult to the
                                // presenter, which calls onPhotoTaken and so updateHeader.
                                uploadPresenter.takePhotoWithPermission(MyUserInfoFragment.this);
                            }
                        }
                    });
                    dialog.show((BaseActivity) getActivity(), "detail_avatar");
                }
            });
            linRealName = view.findViewById(R.id.lin_real_name);
            tvRealNameStatus = (TextView) view.findViewById(R.id.tv_real_name_status);
            ivRealNameStatus = (ImageView) view.findViewById(R.id.iv_real_name_status);
            tvRealName = (TextView) view.findViewById(R.id.tv_real_name);
            // The company label is fixed here; the value and row visibility are set later by
            // bindCompany.
            tvCompanyLabel.setText(R.string.company);
        }


        public void bindHead(UserInfo contact) {
            UserItemHolderTools.bindHeadView(headView, contact, false);
        }


        /**
         * Redraws every section from the given user; both the initial bind and each refresh go
         * through here.
         */
        public void bindUserInfo(UserInfo contact) {
            bindHead(contact);

            setName(contact.getName());

            // Phone logins show the phone with part of it replaced by "****" via replaceRange over
            // positions 3 to 7; other logins show the email.
            if (contact.isLoginByPhone()) {
                loginNameView.setText(StringUtils.replaceRange(contact.getPhone(), "****", 3, 7));
            } else {
                loginNameView.setText(contact.getEmail());
            }
            // The second contact row shows whichever identifier the user did not log in with: the
            // phone for email logins, otherwise the email, each with its own verified flag.
            if (contact.isLoginByEmail()) {
                tvPhoneLabel.setText(getString(R.string.mobile_phone));
                bindPhone(contact.getPhone(), contact.is_phone_verified(), contact.is_demo_user());
            } else {
                tvPhoneLabel.setText(getString(R.string.mailbox));
                bindPhone(contact.getEmail(), contact.is_email_verified(), contact.is_demo_user());
            }

            bindCompany(contact);

            // Any exception while reading or formatting the sizes is caught and printed, leaving
            // the space row as it was.
            try {
                if (contact.is_personal_space_closed()) {
                    spaceAreaView.setVisibility(View.GONE);
                } else {
                    String noLimitStr = getString(R.string.no_limited);
                    String space;
                    // A used size of zero or less shows "0 B" instead of a formatted value.
                    if (Long.valueOf(contact.getSpace_used()) > 0) {
                        space = Utils.formatSize(contact.getSpace_used(), noLimitStr);
                    } else {
                        space = "0 B";
                    }
                    // A total of zero or less is shown as the no-limit text, for example "0 B/"
                    // followed by that text for a new account without a quota.
                    if (Long.valueOf(contact.getSpace_total()) > 0) {
                        serverSpaceView.setText(space + "/" + Utils.formatSize(contact.getSpace_total(), noLimitStr));
                    } else {
                        serverSpaceView.setText(space + "/" + noLimitStr);
                    }

                    spaceAreaView.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        public void setName(String name) {
            if (nameView != null)
                nameView.setText(name);
        }

        /**
         * Fills the phone or email row; whether it can be edited depends on the demo flag and on
         * userInfo's SSO flag, not on the contact passed to bindUserInfo.
         */
        public void bindPhone(String phone, boolean verified, boolean isDemoUser) {
            if (phoneView == null) {
                return;
            }
            if (linPhone == null) {
                return;
            }
            // Editing is offered only to non-demo users outside SSO enterprises; tapping opens the
            // web page for editing the user.
            boolean isClickable = false;
            if (!isDemoUser && !userInfo.is_sso_enterprise()) {
                isClickable = true;
                linPhone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CybezoRedirector.openWebPageLoadForUserEdit(MyUserInfoFragment.this, userInfo);
                    }
                });
            }
            // Clickability and the arrow icon always follow the same flag, so a non-editable row
            // shows no arrow.
            linPhone.setClickable(isClickable);
            linPhone.findViewById(R.id.phone_array).setVisibility(isClickable ? View.VISIBLE : View.GONE);
            // A null value is treated as empty.
            StringBuilder phoneSb = new StringBuilder(phone == null ? "" : phone);
            if (phoneSb.length() == 0) {
                // Empty rows show an edit hint when editable, otherwise a "no content" hint.
                if (isClickable) {
                    phoneView.setText(R.string.tips_to_edit);
                } else {
                    phoneView.setText(R.string.tips_no_content_fill_in);
                }
            } else {
                // Unverified values get the bracketed "need verify" text appended; verified ones
                // are shown unchanged.
                phoneSb.append(verified ? "" : getString(R.string.bracket, getString(R.string.need_verify)));
                phoneView.setText(phoneSb.toString());
            }
        }

        /**
         * Sets the company and real-name rows and derives both dividers from which of those rows
         * ended up visible.
         */
        private void bindCompany(UserInfo contact) {
            boolean companyVisible = false, rnBindedStatus = false;
            if (companyView != null && linCompany != null) {
                // The company row is shown only for non-personal users.
                if (!contact.isPersonal_user()) {
                    companyView.setText(contact.company_name);
                    linCompany.setVisibility(View.VISIBLE);
                    companyVisible = true;
                } else {
                    linCompany.setVisibility(View.GONE);
                    companyVisible = false;
                }
            }

            // A non-empty identity status shows the real-name row; its title differs for personal
            // users and managers.
            if (linRealName != null) {
                String rnStatus = contact.getEnterprise_admin_user_real_name_identity_status();
                if (!TextUtils.isEmpty(rnStatus)) {
                    rnBindedStatus = true;
                    linRealName.setVisibility(View.VISIBLE);
                    linRealName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CybezoRedirector.openRealName(MyUserInfoFragment.this);
                        }
                    });
                    tvRealName.setText(contact.isPersonal_user() ? R.string.real_name_title_for_person : R.string.real_name_title_for_manager);
                    // Status strings are compared with the IdentityStatus enum names; any value
                    // other than success or in-verification is shown as failed.
                    if (IdentityStatus.success_to_verify.name().equals(rnStatus)) {
                        tvRealNameStatus.setText(R.string.real_name_verify_success);
                        ivRealNameStatus.setImageResource(R.drawable.vector_realname_verify_success);
                    } else if (IdentityStatus.in_verification.name().equals(rnStatus)) {
                        tvRealNameStatus.setText(R.string.real_name_verify_in_process);
                        ivRealNameStatus.setImageResource(R.drawable.vector_realname_verifying);
                    } else {
                        tvRealNameStatus.setText(R.string.real_name_verify_failed);
                        ivRealNameStatus.setImageResource(R.drawable.vector_realname_not_verify);
                    }
                } else {
                    linRealName.setVisibility(View.GONE);
                    rnBindedStatus = false;
                }
            }

            // The divider between company and real name appears only when both rows are visible.
            if (dividerCompanyAndRealName != null) {
                dividerCompanyAndRealName.setVisibility(companyVisible && rnBindedStatus ? View.VISIBLE : View.GONE);
            }
            // The lower divider appears when at least one of the two rows is visible.
            dividerBelowRealName.setVisibility(companyVisible || rnBindedStatus ? View.VISIBLE : View.GONE);

        }
    }


    /**
     * Fetches fresh account data and merges selected fields into userInfo before redrawing the
     * page.
     */
    class GetUserAccountTask extends BaseProcessable {

        @Override
        protected Object process(ProcessParam param) throws Exception {
            return fetchAccount(param);
        }

        @Override
        protected void onResult(ProcessParam param, Object data) {
            saveAccount(param, (UserInfo) data);
        }

        /**
         * Errors go to handleException and become a null result, which saveAccount ignores.
         */
        protected UserInfo fetchAccount(ProcessParam param) {
            try {
                return NetEngine.request(UserApi.getAccountInfo()).fetchSync();
            } catch (Exception e) {
                handleException(e);
            }
            return null;
        }

        /**
         * The merge runs on the UI thread, so userInfo is only changed there and rebinding cannot
         * run while it is being written.
         */
        protected void saveAccount(ProcessParam param, final UserInfo data) {
            if (data != null && !isActivityDestroyed()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only these fields are copied from the fetched account; the rest of
                        // userInfo, such as the name and avatar key, keeps its local values.
                        userInfo.setUsed_space(data.getUsed_space());
                        userInfo.setSpace_used(data.getSpace_used());
                        userInfo.dew_share_conversation_total = data.dew_share_conversation_total;
                        userInfo.setEmail(data.getEmail());
                        userInfo.setPhone(data.getPhone());
                        userInfo.set_phone_verified(data.is_phone_verified());
                        userInfo.setEnterprise_admin_user_real_name_identity_status(data.getEnterprise_admin_user_real_name_identity_status());
                        userInfoHolder.bindUserInfo(userInfo);
                    }
                });
            }
        }

        @Override
        protected void onError(Exception e) {

            if (e instanceof NetworkException) {
                handleException(e);
            }
        }
    }

    /**
     * Results are checked in order: the upload presenter first, then request code 1 for picked
     * images, then 7, 10003 and 10004 for a returned user, then 35 to reload the stored contact.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the presenter reports it handled the result, as for its camera capture, nothing
        // else runs.
        if (uploadPresenter.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        if (1 == requestCode && resultCode == Activity.RESULT_OK) {

            // Only the first selected path is uploaded; a missing or empty list does nothing, and
            // unlike the camera path no local preview is shown.
            ArrayList<String> selectedPath = (ArrayList<String>) data.getSerializableExtra("SelectedImages");
            if (selectedPath != null && !selectedPath.isEmpty()) {
                uploadAvatarInBackground(selectedPath.get(0));
            }
        } else if ((7 == requestCode || 10003 == requestCode
                || 10004 == requestCode) && resultCode == Activity.RESULT_OK) {
            // The returned user replaces the current one, is stored in AppDataCache, redrawn, and
            // then both background fetches run again to refresh it from the server.
            userInfo = (UserInfo) data.getSerializableExtra("user");
            AppDataCache.setUserInfo(userInfo);
            userInfoHolder.bindUserInfo(userInfo);
            TaskBuilder.getInstance().execute(new GetUserAccountTask());
            TaskBuilder.getInstance().execute(new EnterpriseSettingsTask());
        } else if (35 == requestCode) {
            // Any result except cancel reloads the contact from SettingProvider and redraws, even
            // if it is not RESULT_OK.
            if (resultCode != Activity.RESULT_CANCELED) {
                userInfo = SettingProvider.getContact(getActivity());
                userInfoHolder.bindUserInfo(userInfo);
            }
        }
    }

    /**
     * Runs uploadAvatar from a background task; the task itself returns null, and the outcome is
     * reported only by the upload callbacks.
     */
    final void uploadAvatarInBackground(final String imagePath) {
        TaskBuilder.getInstance().execute(new BaseProcessable() {

            @Override
            protected Object process(ProcessParam processParam) throws Exception {
                uploadAvatar(imagePath);
                return null;
            }
        });
    }


    /**
     * Sends the image as the multipart field "profile_pic" to the version 1 API's pic_upload path;
     * on an accepted upload it stores the returned key in userInfo and redraws the head.
     */
    protected void uploadAvatar(String imagePath) {

        // The global network headers are copied into the upload config, and the auth token is
        // added as its own header.
        Map<String, String> uploadHeaders = new HashMap<String, String>();
        for (Header header : NetUtils.globalHeaders.headers) {
            uploadHeaders.put(header.getName(), header.getValue());
        }

        String apiUrl = ServiceConfig.getVersionedApiUrl(1) + "/user/pic_upload";

        // The task id comes from the URL, so uploads to this endpoint share one id generator;
        // subscribeOn moves the subscription onto the IO scheduler.
        new RxUpload(uploadManager).upload(apiUrl, imagePath, new UploadConfig.Builder()
                .fieldName("profile_pic")
                .fileName(SystemHelper.getFileName(imagePath))
                .headers(uploadHeaders)
                .header("Auth-Token", BaseHttpCall.getAuthToken())
                .idGenerator(new UrlIdGenerator(apiUrl))
                .build())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<UploadTaskState>() {
                    @Override
                    public void accept(UploadTaskState uploadTaskState) throws Exception {
                        // A finished upload carries the server's JSON body as the message. A
                        // "profile_pic_key" in it means the avatar was accepted. JSON without that
                        // key shows nothing, and unparsable text shows the failure toast.
                        if (uploadTaskState.getState() == UploadTaskState.TaskState.FINISHED) {
                            // The message is parsed as JSON only for FINISHED states; progress and
                            // other states are ignored.
                            try {
                                JSONObject obj = new JSONObject(uploadTaskState.getErrorMessage());
                                if (obj.has("profile_pic_key")) {
                                    final String profile_pic_key = obj.getString("profile_pic_key");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Context context = getContext();
                                            MessageToast.showText(context, context.getString(R.string.update_avatar_success));
                                            userInfo.setProfile_pic_key(profile_pic_key);
                                            userInfoHolder.bindHead(userInfo);
                                        }
                                    });

                                }
                            } catch (JSONException e) {

                                Context context = getContext();
                                MessageToast.showText(context, context.getString(R.string.update_avatar_fail));
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed task ends the stream: it shows the failure toast.
                        Activity hostActivity = getActivity();
                        // When the fragment has already lost its activity, no failure toast is
                        // shown.
                        if (hostActivity == null) {
                            return;
                        }
                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Context context = getContext();
                                MessageToast.showText(context, context.getString(R.string.update_avatar_fail));
                            }
                        });
                    }
                });
    }

    /**
     * Wraps a string array in a simple list adapter and passes it on to createPopupWindow with the
     * given click listener.
     */
    private PopupWindow createListPopup(String[] items, AdapterView.OnItemClickListener listener) {
        return createPopupWindow(
                new ArrayAdapter<String>(activity, R.layout.simple_setting_items, items),
                listener);
    }

    /**
     * Builds a focusable popup with a fixed width from resources and wrap-content height, holding
     * a list that uses the given adapter and listener.
     */
    private PopupWindow createPopupWindow(BaseAdapter adapter, AdapterView.OnItemClickListener listener) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.list_internate_update, null);
        final PopupWindow window = new PopupWindow(contentView);
        window.setWidth((int) getResources().getDimension(R.dimen.picture_popwindow_width));
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        ListView lst = (ListView) contentView.findViewById(R.id.list);
        lst.setAdapter(adapter);
        lst.setOnItemClickListener(listener);
        window.setFocusable(true);
        // Any touch on the content dismisses the popup; returning false lets the touch continue to
        // the list.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
                return false;
            }
        });
        return window;
    }

    /**
     * Authentication failures end the session through exitToLogin and are reported as handled;
     * every other error goes to the base fragment.
     */
    @Override
    public boolean handleException(Throwable e) {
        if (NetworkException.NetExcep.authentication_failed == ExpectedExceptionHandler.getExceptionType(e)) {
            exitToLogin();
            return true;
        }
        return super.handleException(e);
    }

    /**
     * Shows a loading dialog, calls the SSO logout, and clears the session whatever the network
     * result.
     */
    final void logout() {
        // If the loading dialog is already shown, a repeat tap does nothing, so only one logout
        // runs at a time.
        if (!LoadingBuilder.isShown(getSupportFragmentManager())) {
            LoadingBuilder.builder().message(getString(R.string.exiting)).build().show(getSupportFragmentManager());
            // doFinally comes after observeOn, so clearing the session and leaving run on the main
            // thread after either success or error.
            NetEngine.request(SsoApi.logout()).observe().observeOn(AndroidSchedulers.mainThread()).doFinally(new Action() {
                @Override
                public void run() throws Exception {
                    NetworkManager.clearSession(getContext());
                    exitToLogin();
                }
            }).subscribe(new SimpleObserver());
        }
    }

    /**
     * Closes any loading dialog, clears the image cache, asks the application to open the login
     * screen and finishes the current activity.
     */
    final void exitToLogin() {
        LoadingBuilder.dismiss(getSupportFragmentManager());
        ImageLoaderHelper.clear();
        CybezoApplication cybezoApplication = (CybezoApplication) this.getActivity().getApplication();
        cybezoApplication.redirectToLogin();
        getActivity().supportFinishAfterTransition();
    }

    /**
     * Fixed title string for this page.
     */
    @Override
    protected String getPageTitle() {
        return "UserInfo";
    }
}
