/*
 * Sets up the app's shared parts in onCreate, in a fixed order: crash handling and message toasts,
 * then the key-value stores with their JSON processor, then caches, locale, network and app-state
 * setup, notification channels, the ARouter route tables, the AOP storage interceptor and
 * analytics. The static instance is set in onCreate, so getInstance returns null before that runs.
 * initStorageComponents is not called here; the start calls it later. The session methods chain:
 * redirectToLogin passes null to redirectToLoginWithException, which clears the network session,
 * then clearUserData, then opens the login page.
 */
package com.cybezo;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Environment;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProvider;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Group$$arouter;
import com.cybezo.base.Constants;
import com.cybezo.base.HybridUtil;
import com.cybezo.base.analysis.AnalysisManager;
import com.cybezo.base.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.framework.exception.ExpectedExceptionHandler;
import com.cybezo.ext.framework.AppStateManager;
import com.cybezo.io.preview.dynamic.DynamicPreviewManager;
import com.cybezo.model.conceal.ConcealUtils;
import com.cybezo.model.filecache.CybezoFileCache;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.coredata.CoreDataManager;
import com.cybezo.model.json.JSON;
import com.cybezo.net.NetUtils;
import com.cybezo.net.NetworkException;
import com.cybezo.net.NetworkManager;
import com.cybezo.net.monitor.NetworkMonitor;
import com.cybezo.service.push.NotificationSender;
import com.cybezo.storage.StorageProvider;
import com.cybezo.storage.processor.IJsonProcessor;
import com.garvonix.aop.FAOP;
import com.garvonix.aop.callback.Interceptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.aspectj.lang.ProceedingJoinPoint;

/**
 * The application: sets up the app's shared parts once per process, and ends a session.
 */
public class CybezoApplication extends Application {

    /**
     * Holds this object for the rest of the process once onCreate has run.
     */
    private static CybezoApplication instance;

    public static CybezoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any of the init calls below, so any of them that reaches the application
        // through getInstance gets this object rather than null.
        instance = this;
        CrashHandler.getInstance().init(this);
        MessageToast.initHandler();
        // The stores come first: the start reads app_config before anything else.
        StorageProvider.init(this, StorageProvider.MODE_SYNC, new StorageProvider.Config()
                .addStorage(SettingProvider.APP_CONFIG, SettingProvider.GROUP_APP)
                .addStorage(SettingProvider.APP_SYNC_CONFIG, SettingProvider.GROUP_APP, true)
                .addStorage(SettingProvider.USER_CONFIG, SettingProvider.GROUP_CACHE)
                .addStorage(SettingProvider.USER_SYNC_CONFIG, SettingProvider.GROUP_CACHE, true)
                .addStorage(SettingProvider.HYBRID_CONFIG, SettingProvider.GROUP_APP)
                .addStorage(CybezoFileCache.DOWNLOAD_NAMES, SettingProvider.GROUP_CACHE)
                .addStorage(DynamicPreviewManager.CACHE_NAME, SettingProvider.GROUP_CACHE), new IJsonProcessor() {
            // The processor given to StorageProvider turns objects into JSON text and back with
            // the app's JSON class; fromJson parses into the class it is asked for.
            @Override
            public String toJson(Object obj) {
                return JSON.toJSONString(obj);
            }

            @Override
            public <T> T fromJson(String json, Class<T> clazz) {
                return JSON.parseObject(json, clazz);
            }
        });
        AppDataCache.init(this);
        ConcealUtils.init(this);
        SettingProvider.initLocale(this);
        HybridUtil.getInstance().setContext(this);
        HybridUtil.getInstance().applyServiceConfig(this);
        NetUtils.init(this);
        // MainActivity is passed as the activity class; finishAllActivities later walks the
        // activities this manager returns.
        AppStateManager.init(new AppStateManager.Builder(this).setActivityClass(MainActivity.class));
        NetworkMonitor.INSTANCE.init(this);
        NotificationSender.createNotificationChannels(this);
        // registerRoutes comes before ARouter.init, so every group, ARouter's own included, is
        // already registered when init runs.
        registerRoutes();
        ARouter.init(this);
        // FAOP is initialised before its interceptor is set below.
        FAOP.init(this);
        // @Intercept("storage"): what needs the device's storage waits until it is there.
        FAOP.setInterceptor(new Interceptor() {
            // Returns true, after a long toast of no_external_storage, only for a "storage" point
            // while external storage is not MEDIA_MOUNTED; every other type, and "storage" while
            // mounted, gives false. For example, type "storage" with the state MEDIA_UNMOUNTED
            // shows the toast and returns true.
            @Override
            public boolean intercept(String type, ProceedingJoinPoint joinPoint) {
                // Comparing from the literal's side makes a null type give false instead of
                // throwing.
                if ("storage".equals(type) && !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    Toast.makeText(CybezoApplication.this, R.string.no_external_storage, Toast.LENGTH_LONG).show();
                    return true;
                }
                return false;
            }
        });
        ExpectedExceptionHandler.setExceptionHandler(new CybezoExceptionHandler());
        AnalysisManager.initAnalytics(this);
        AnalysisManager.initWitness(this);
    }

    /**
     * The pages and services that declare an ARouter path with @Route. ARouter finds the tables its annotation
     * processor makes by scanning the app's dex files, which a JVM host hasn't got, so the start hands them over.
     */
    private static final Object[][] ROUTES = {
            {"/app/fragment/AllColleagueSelectListFragment", com.cybezo.contacts.addcontact.colleague.AllColleagueSelectListFragment.class},
            {"/app/fragment/DepartmentMemberListFragment", com.cybezo.department.organization.DepartmentMemberListFragment.class},
            {"/approval/activity/ApprovalInfoActivity", com.cybezo.process.approval.ApprovalInfoActivity.class},
            {"/collab/service/CollabRouteService", com.cybezo.file.collab.CollabRouteService.class},
            {"/collection/activity/OriginatorCollectionInfoActivity", com.cybezo.process.collection.OriginatorCollectionInfoActivity.class},
            {"/collection/activity/ParticipantCollectionInfoActivity", com.cybezo.process.collection.ParticipantCollectionInfoActivity.class},
            {"/comment/service/CommentService", com.cybezo.file.comments.CommentService.class},
            {"/contacts/activity/ApprovalAtSelectActivity", com.cybezo.process.approval.ApprovalAtSelectActivity.class},
            {"/contacts/activity/ContactDepartmentListActivityV2", com.cybezo.department.organization.ContactDepartmentListActivityV2.class},
            {"/contacts/fragment/ContactDetailService", com.cybezo.contacts.detail.user.ContactDetailService.class},
            {"/contacts/fragment/SelectedColleagueTabLayout", com.cybezo.contacts.addcontact.common.SelectedColleagueTabLayout.class},
            {"/cybezo/activity/MainActivity", com.cybezo.MainActivity.class},
            {"/feed/service/FeedService", com.cybezo.file.folderlist.folderpage.feed.FeedService.class},
            {"/file/fragment/ZipFileChildrenFragment", com.cybezo.file.preview.zip.ZipFileChildrenFragment.class},
            {"/file/fragment/ZipFileListFragment", com.cybezo.file.preview.zip.ZipFileListFragment.class},
            {"/file/service/FileRouterService", com.cybezo.file.folderlist.FileRouterService.class},
            {"/file/service/FileSelectRouterService", com.cybezo.file.folderlist.FileSelectRouterService.class},
            {"/folderlist/service/FolderListService", com.cybezo.file.folderlist.FolderListService.class},
            {"/login/activity/UserLoginActivity", com.cybezo.login.UserLoginActivity.class},
            {"/miniapp/service/CollectionRouteService", com.cybezo.process.collection.CollectionRouteService.class},
            {"/miniapp/service/ReviewRouteService", com.cybezo.process.review.ReviewRouteService.class},
            {"/miniapp/service/ShareRouteService", com.cybezo.process.share.ShareRouteService.class},
            {"/msg/activity/CollabInfoActivity", com.cybezo.msg.collab.CollabInfoActivity.class},
            {"/msg/activity/CollabMessageListActivity", com.cybezo.msg.collab.CollabMessageListActivity.class},
            {"/msg/activity/FollowMessageListActivity", com.cybezo.msg.follow.FollowMessageListActivity.class},
            {"/msg/service/MsgServiceImpl", com.cybezo.msg.service.MsgServiceImpl.class},
            {"/preview/service/PreviewService", com.cybezo.file.preview.PreviewService.class},
            {"/review/activity/ReviewInfoActivity", com.cybezo.process.review.ReviewInfoActivity.class},
            {"/router/service/FileRouterService", com.cybezo.router.UriRouterService.class},
            {"/search/activity/SearchActivity", com.cybezo.SearchActivity.class},
            {"/share/activity/MsgShareInfoActivity", com.cybezo.process.share.MsgShareInfoActivity.class},
            {"/share/activity/OwnerShareInfoActivity", com.cybezo.process.share.OwnerShareInfoActivity.class},
            {"/share/activity/ReceiverShareInfoActivity", com.cybezo.process.share.ReceiverShareInfoActivity.class},
    };

    /**
     * Builds one RouteMeta per ROUTES row, grouped by the first path segment, then registers
     * ARouter's own group and each of these groups. For /msg/activity/CollabInfoActivity, split
     * gives "", "msg", "activity", "CollabInfoActivity", so the group is msg. Each path must start
     * with a slash followed by a segment, or index 1 names the wrong group or is out of range.
     */
    private void registerRoutes() {
        final Map<String, Map<String, RouteMeta>> groups = new HashMap<>();
        for (Object[] route : ROUTES) {
            String path = (String) route[0];
            Class<?> routed = (Class<?>) route[1];
            // The first check that matches wins: Activity subclasses become ACTIVITY, IProvider
            // implementations PROVIDER, support-library Fragment subclasses FRAGMENT, anything
            // else UNKNOWN; MainActivity, for example, is an ACTIVITY.
            RouteType type = Activity.class.isAssignableFrom(routed) ? RouteType.ACTIVITY
                    : IProvider.class.isAssignableFrom(routed) ? RouteType.PROVIDER
                    : android.support.v4.app.Fragment.class.isAssignableFrom(routed) ? RouteType.FRAGMENT : RouteType.UNKNOWN;
            String group = path.split("/")[1];
            // The first route of a group creates that group's path map.
            if (!groups.containsKey(group)) {
                groups.put(group, new HashMap<String, RouteMeta>());
            }
            // Keyed by full path, so a repeated path within one group would replace the earlier
            // row.
            groups.get(group).put(path, RouteMeta.build(type, routed, path, group, null, -1, Integer.MIN_VALUE));
        }
        try {
            // ARouter's own table (its interceptor and autowired services) comes first: init looks them up.
            LogisticsCenter.addRouteGroupDynamic("arouter", new ARouter$$Group$$arouter());
            // One IRouteGroup per group; its loadInto copies that group's routes into the map
            // ARouter passes in. Each anonymous class captures its own final loop entry, so the
            // groups do not share one map.
            for (final Map.Entry<String, Map<String, RouteMeta>> group : groups.entrySet()) {
                LogisticsCenter.addRouteGroupDynamic(group.getKey(), new IRouteGroup() {
                    @Override
                    public void loadInto(Map<String, RouteMeta> target) {
                        target.putAll(group.getValue());
                    }
                });
            }
        } catch (ReflectiveOperationException e) {
            // addRouteGroupDynamic can throw a checked reflection exception; it is rethrown
            // unchecked, so a failed registration stops onCreate.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The parts that keep their data in the app's storage: the cache folders and the database. The start calls it
     * once the storage permission was asked for.
     */
    public void initStorageComponents() {
        // The application configs are read for Constants.appKey before the database manager is set
        // up.
        SettingProvider.initApplicationConfigs(this, Constants.appKey);
        CoreDataManager.init(this);
    }

    /**
     * Applies the language chosen in the settings to the application's resources.
     */
    public void refreshLocale() {
        Locale locale = AppDataCache.getLocale();
        // No locale chosen in the settings: the default locale and the resources stay as they are.
        if (locale == null) {
            return;
        }
        // Changes the process-wide default too, so formatting that uses the default locale follows
        // the chosen language.
        Locale.setDefault(locale);
        Resources resources = getResources();
        // Works on a copy of the current configuration, so the live Configuration object is never
        // changed in place.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Forgets what belongs to the signed-in user: the cached user and enterprise, the user's stores, the database
     * rows and the cached images.
     */
    public void clearUserData() {
        AppDataCache.setUserInfo(null);
        AppDataCache.setEnterpriseSettings(null);
        // Clears only the GROUP_CACHE stores, which onCreate set up as the user configs, the
        // download names and the preview cache; the app config, app sync config and hybrid config
        // stay.
        StorageProvider.clearGroup(SettingProvider.GROUP_CACHE);
        CoreDataManager.clean();
        ImageLoaderHelper.clear();
    }

    /**
     * Ends the session and shows the login page in a new task.
     */
    public void redirectToLogin() {
        // A null exception opens the login page with no error to show.
        redirectToLoginWithException(null);
    }

    /**
     * Ends the session and shows the login page, telling the user why when exception is given.
     */
    public void redirectToLoginWithException(NetworkException exception) {
        NetworkManager.clearSession(this);
        clearUserData();
        CybezoRedirector.openLoginPageWithError(this, exception);
    }

    public void finishAllActivities() {
        // Iterates a copy of the activity list, so the loop is unaffected if finishing an activity
        // takes it off the manager's list.
        for (Activity activity : new ArrayList<>(AppStateManager.getInstance().getActivities())) {
            activity.finish();
        }
    }
}
