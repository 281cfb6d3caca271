/*
 * Fragment for the "mine" tab. It shows the user's name, login, avatar and storage usage, entries
 * for contacts, transfers, settings and about, and a badge counting pending transfers. Upload and
 * offline queue listeners are registered under the page title in onCreate and removed in
 * onDestroy. Each queue start or end calls scheduleInit, which refreshes the badge 100 ms later.
 * onLoadData renders from the stored contact. On first load it also fetches account info and
 * enterprise settings in the background. A successful account fetch caches the info and calls
 * onLoadData(false) on the UI thread to render again.
 */
package com.cybezo.settings;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.api.EnterpriseApi;
import com.cybezo.api.UserApi;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.baseutils.SpannableHelper;
import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.base.framework.view.CircleHeadView;
import com.cybezo.base.item.UserItemHolderTools;
import com.cybezo.common.StringUtils;
import com.cybezo.ext.AppDebug;
import com.cybezo.ext.annotations.ViewBind;
import com.cybezo.ext.annotations.ViewBinder;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.ext.utils.Utils;
import com.cybezo.io.offline.OfflineHelper;
import com.cybezo.io.offline.OfflineQueueConfig;
import com.cybezo.io.offline.OfflineQueueListener;
import com.cybezo.io.upload.UploadHelper;
import com.cybezo.io.upload.UploadQueueConfig;
import com.cybezo.io.upload.UploadQueueListener;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.DataTypes;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.user.UserInfo;
import com.cybezo.net.NetworkException;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.service.msg.MsgService;
import com.cybezo.widget.view.BadgeView;
import com.garvonix.aop.annotation.Safe;

import taskpoll.execute.TaskBuilder;
import taskpoll.execute.process.BaseProcessable;
import taskpoll.execute.process.ProcessParam;

public class HomeMineFragmentV2 extends BaseFragment {

    @ViewBind(id = R.id.view_download_item)
    private View transportTag;

    @ViewBind(id = R.id.icon_area)
    private CircleHeadView headView;

    @ViewBind(id = R.id.name)
    private TextView name;
    @ViewBind(id = R.id.info)
    private TextView account;


    @ViewBind(id = R.id.user_info_area)
    private View userInfoArea;

    @ViewBind(id = R.id.space_area)
    private View spaceArea;
    @ViewBind(id = R.id.area_contact)
    private View areaContact;
    @ViewBind(id = R.id.lin_contacts)
    private View areaContactItem;
    @ViewBind(id = R.id.lin_transport)
    private View areaTransport;
    @ViewBind(id = R.id.lin_setting)
    private View areaSetting;
    @ViewBind(id = R.id.lin_about)
    private View areaAbout;

    @ViewBind(id = R.id.server_space)
    private TextView spaceText;
    @ViewBind(id = R.id.space_progress)
    private ProgressBar spaceProgress;
    @ViewBind(id = R.id.contacts_title, text = R.string.Contacts)
    private TextView contacts_title;


    /**
     * This is created in createContentView. scheduleInit checks it for null because queue events
     * can arrive before the view exists.
     */
    BadgeView badgeView;

    @Override
    public void onActionBarReady(ActionLayoutManager actionLayoutManager) {
        super.onActionBarReady(actionLayoutManager);
        // When the action bar manager is null, the title setup is skipped.
        if (actionLayoutManager != null) {
            ActionLayoutManager.Params params = ActionLayoutManager
                    .Params.builder()
                    .title(getString(R.string.mine))
                    .showBack(false)
                    .build();
            actionLayoutManager.setParams(params);
        }
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {
        AppDebug.debug(getPageTitle(), " ================================>>>> onCreateView");
        // Inflating with a null parent discards the root's layout params, so full-size params are
        // set explicitly next.
        View rootView = inflater.inflate(R.layout.layout_mine, null);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Binding has to come before refreshInfo and initListeners, since both use the bound
        // views.
        ViewBinder.bind(this, rootView);
        // The badge attaches to the transfer entry and counts the uploads and offline downloads
        // running or waiting. It refreshes now and again after each queue event.
        badgeView = new BadgeView(inflater.getContext(), transportTag, new BadgeView.CountSource() {
            @Override
            public int getCount() {
                // The badge sums four queues, for example 2 active uploads, 3 waiting uploads, 1
                // active offline download and 0 waiting give a badge of 6.
                return UploadHelper.INSTANCE.getActiveCount() + UploadHelper.INSTANCE.getWaitingCount()
                        + OfflineHelper.INSTANCE.getActiveCount() + OfflineHelper.INSTANCE.getWaitingCount();
            }
        });
        badgeView.refresh();
        refreshInfo();
        initListeners();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is registered under the page title, and onDestroy removes it with the same
        // key. Registering in onCreate, before the view exists, is why scheduleInit tolerates a
        // null badge.
        UploadHelper.INSTANCE.addQueueListener(getPageTitle(), uploadListener);
        OfflineHelper.INSTANCE.addQueueListener(getPageTitle(), offlineListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UploadHelper.INSTANCE.removeQueueListener(getPageTitle());
        OfflineHelper.INSTANCE.removeQueueListener(getPageTitle());
    }

    /**
     * Both the start and the end of an upload queue only schedule a badge refresh.
     */
    private UploadQueueListener uploadListener = new UploadQueueListener() {
        @Override
        protected void onUploadQueueEnd(UploadQueueConfig config) {
            scheduleInit();
        }

        @Override
        protected void onUploadQueueStart(UploadQueueConfig config) {
            scheduleInit();
        }
    };

    private OfflineQueueListener offlineListener = new OfflineQueueListener() {
        @Override
        protected void onOfflineQueueStart(OfflineQueueConfig config) {
            scheduleInit();
        }

        @Override
        protected void onOfflineQueueEnd(OfflineQueueConfig config) {
            scheduleInit();
        }
    };

    @Safe
    void refreshInfo() {
        // The screen renders from the contact that SettingProvider stores, not from AppDataCache.
        UserInfo userInfo = SettingProvider.getContact(getActivity());
        name.setText(userInfo.getName());
        if (TextUtils.equals(userInfo.getLogin_type(), "phone")) {
            // For phone logins the text goes through StringUtils.replaceRange with "****" over the
            // range 3 to 7. Other login types are shown unchanged.
            account.setText(StringUtils.replaceRange(userInfo.getLogin(), "****", 3, 7));
        } else {
            account.setText(userInfo.getLogin());
        }

        UserItemHolderTools.bindHeadView(headView, userInfo, false);


        // A total of -1 hides the storage area, and so does a closed personal space.
        long space_total = Utils.toLong(userInfo.getSpace_total());

        if (space_total != -1 && !userInfo.is_personal_space_closed()) {
            spaceArea.setVisibility(View.VISIBLE);
            String usedSize;
            // When usage is zero or less, the label shows the literal "0 B" instead of a formatted
            // size.
            if (Utils.toLong(userInfo.getSpace_used()) > 0) {
                usedSize = Utils.formatSize(userInfo.getSpace_used(),
                        getString(R.string.no_limited));
            } else {
                usedSize = "0 B";
            }
            // Builds "used/total", then highlights only the used part in the theme color.
            String content = String.format("%s/%s", usedSize,
                    Utils.formatSize(userInfo.getSpace_total(), getString(R.string.no_limited)));
            // 用主题色突出显示已使用空间
            spaceText.setText(SpannableHelper.highlight(content, usedSize,
                    ContextCompat.getColor(getActivity(), R.color.application_theme_color)));
            // 空间使用百分比
            if (0 < space_total) {
                // Multiplying before dividing keeps integer precision. For example, used 5,242,880
                // of 10,737,418,240 gives 524,288,000 / 10,737,418,240 = 0, which the next check
                // raises to 1 so that any usage shows.
                int rate = (int) (Utils.toLong(userInfo.getSpace_used()) * 100 / space_total);
                if (rate <= 0 && Utils.toLong(userInfo.getSpace_used()) > 0) {
                    rate = 1;
                }
                spaceProgress.setProgress(rate);
            } else {
                // A total of zero or below (other than -1) gives 0 progress, which avoids dividing
                // by zero.
                spaceProgress.setProgress(0);
            }
        } else {
            spaceArea.setVisibility(View.GONE);
        }

        // The contacts entry follows the user's hide flag on every refresh.
        if (userInfo.isHideContact()) {
            areaContact.setVisibility(View.GONE);
        } else {
            areaContact.setVisibility(View.VISIBLE);
        }

    }

    void initListeners() {
        userInfoArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AppDataCache holds info only after a fetch has succeeded, so it can be null
                // here.
                UserInfo userInfo = AppDataCache.getUserInfo();
                if (null == userInfo) {
                    // A fetch starts only when the network is up and no loading dialog is already
                    // shown, so repeated taps do not stack requests. Otherwise the detail page
                    // opens with the stored contact.
                    if (SystemHelper.isNetworkAvailable(getActivity()) && !LoadingBuilder.isShown(getSupportFragmentManager())) {
                        LoadingBuilder.builder().message(getString(R.string.getting_user_info)).build().show(getSupportFragmentManager());
                        TaskBuilder.getInstance().execute(new GetUserAccountTask() {
                            @Override
                            protected void applyUserInfo(ProcessParam param, UserInfo userInfo) {
                                // super caches the info and schedules a reload. Only then is the
                                // dialog dismissed and, if info arrived, the detail page opened.
                                super.applyUserInfo(param, userInfo);
                                LoadingBuilder.dismiss(getSupportFragmentManager());
                                if (null != userInfo) {
                                    CybezoRedirector.openMyUserDetail(HomeMineFragmentV2.this, userInfo, true);
                                }
                            }
                        });
                        // Enterprise settings are fetched again at the same time, separately from
                        // the account request.
                        TaskBuilder.getInstance().execute(new EnterpriseSettingsTask());
                    } else {
                        CybezoRedirector.openMyUserDetail(HomeMineFragmentV2.this, SettingProvider.getContact(getActivity()), true);
                    }

                } else {
                    CybezoRedirector.openMyUserDetail(HomeMineFragmentV2.this, userInfo, true);
                }

            }
        });


        areaContactItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CybezoRedirector.openHomeContact(HomeMineFragmentV2.this);
            }
        });
        //传输列表
        areaTransport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CybezoRedirector.openTransportList(HomeMineFragmentV2.this, false);
            }
        });
        //设置
        areaSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CybezoRedirector.openSettings(getActivity());
            }
        });
        //关于
        areaAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CybezoRedirector.openAbout(getActivity());
            }
        });

    }


    @Override
    public void onLoadData(boolean isFirstLoad, Bundle bundle) {
        super.onLoadData(isFirstLoad, bundle);
        if (isFirstLoad) {
            TaskBuilder.getInstance().execute(new GetUserAccountTask());
            TaskBuilder.getInstance().execute(new EnterpriseSettingsTask());
        }
        refreshInfo();
        scheduleInit();
    }


    @Override
    protected String getPageTitle() {
        return HomeMineFragmentV2.class.getSimpleName();
    }

    @Override
    public boolean isPageAlive() {
        return true;
    }

    @Override
    public boolean handleException(Throwable exception) {
        // Any open loading dialog is dismissed before the exception is delegated. The fetch tasks
        // report their failures through here.
        LoadingBuilder.dismiss(getSupportFragmentManager());
        return super.handleException(exception);
    }

    /**
     * The account request runs synchronously on the worker. Failures are passed to handleException
     * and turned into null, and applyUserInfo ignores a null result.
     */
    class GetUserAccountTask extends BaseProcessable {

        @Override
        protected Object process(ProcessParam processParam) throws Exception {
            return fetchUserInfo(processParam);
        }

        @Override
        protected void onResult(ProcessParam processParam, Object o) {
            applyUserInfo(processParam, (UserInfo) o);
        }

        protected UserInfo fetchUserInfo(ProcessParam param) {
            try {
                return NetEngine.request(UserApi.getAccountInfo()).fetchSync();
            } catch (Exception e) {
                handleException(e);
                return null;
            }
        }

        protected void applyUserInfo(ProcessParam param, final UserInfo info) {
            if (null != info) {
                // The message service is looked up by its ARouter path and given the unread count
                // from the fetched account.
                MsgService service = (MsgService) ARouter.getInstance().build("/msg/service/MsgServiceImpl").navigation();
                service.updateUnreadCount(info.getUnread_message_count());
                // The info is cached only while the fragment is attached to an activity.
                if (getActivity() != null) {
                    AppDataCache.setUserInfo(info);
                }

                // The reload is posted to the UI thread unless the activity has been destroyed.
                if (!isActivityDestroyed())
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onLoadData(false, null);
                        }
                    });
            }

        }
    }

    /**
     * Same structure as the account task. The settings bundle is cached only if it is non-null and
     * the activity is alive. onError passes only NetworkException to handleException and ignores
     * other errors.
     */
    class EnterpriseSettingsTask extends BaseProcessable {
        @Override
        protected Object process(ProcessParam processParam) throws Exception {
            return fetchSettings(processParam);
        }

        @Override
        protected void onResult(ProcessParam processParam, Object o) {
            applySettings(processParam, (DataTypes.EnterpriseSettingsBundle) o);
        }

        protected DataTypes.EnterpriseSettingsBundle fetchSettings(ProcessParam param) {
            try {
                return NetEngine.request(EnterpriseApi.getEnterpriseSettings()).fetchSync();
            } catch (Exception e) {
                handleException(e);
                return null;
            }
        }

        protected void applySettings(ProcessParam param, final DataTypes.EnterpriseSettingsBundle bundle) {
            if (null != bundle && !isActivityDestroyed()) {
                AppDataCache.setEnterpriseSettings(bundle);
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
     * Each call posts its own refresh after 100 ms, so several queue events in a row produce
     * several refreshes. The null check covers events that arrive before the view is created.
     */
    final void scheduleInit() {
        postDelayed2(new Runnable() {
            @Override
            public void run() {
                if (badgeView == null)
                    return;
                badgeView.refresh();
            }
        }, 100);
    }
}
