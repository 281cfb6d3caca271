package com.cybezo.router;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cybezo.CybezoRedirector;
import com.cybezo.MainActivity;
import com.cybezo.base.Constants;
import com.cybezo.common.logger.Logger;
import com.cybezo.ext.framework.AppStateManager;
import com.cybezo.file.bookmark.BookmarkActivity;
import com.cybezo.model.SpaceType;
import com.cybezo.model.UpdateResponse;
import com.cybezo.model.space.SpaceLocation;
import com.cybezo.service.router.IRouterService;
import com.cybezo.update.UpdateManager;

import java.io.File;

/**
 * Takes the app to the place an intent names: a downloaded update to install (extra
 * "apk_update", from the update notification), a home-screen shortcut (the ShortcutHelper
 * actions: offline files, recent files, common files) or a link of the app (ACTION_VIEW with an
 * app-scheme or http(s) URI, handed to the URI router service). Targets other than the update
 * need a signed-in user; a route that arrives before signing in is kept as pending and taken once
 * the login has finished ({@link #handlePendingRoute}).
 */
public class RouterManager {
    private static final String TAG = "RouterManager";
    private static final String EXTRA_APK_UPDATE = "apk_update";

    private static Intent pendingRoute;

    private RouterManager() {
    }

    /**
     * Whether the intent names a target this router knows.
     */
    public static boolean isRoute(Intent intent) {
        if (intent == null) {
            return false;
        }
        if (intent.getSerializableExtra(EXTRA_APK_UPDATE) instanceof UpdateResponse) {
            return true;
        }
        String action = intent.getAction();
        if (ShortcutHelper.OFFLINE_SHORTCUT_ID.equals(action) || ShortcutHelper.RECENT_USE_SHORTCUT_ID.equals(action)
                || ShortcutHelper.COMMON_USE_SHORTCUT_ID.equals(action)) {
            return true;
        }
        return Intent.ACTION_VIEW.equals(action) && isAppUri(intent.getData());
    }

    /**
     * Whether the route's target is only for a signed-in user (all but installing an update).
     */
    public static boolean needsSignIn(Intent intent) {
        return !(intent != null && intent.getSerializableExtra(EXTRA_APK_UPDATE) instanceof UpdateResponse);
    }

    /**
     * Links of the app itself (its schemes) and web links, which the URI router may know. Local
     * files and content (opened to upload them) are not routes.
     */
    private static boolean isAppUri(Uri uri) {
        if (uri == null || TextUtils.isEmpty(uri.getScheme())) {
            return false;
        }
        String scheme = uri.getScheme();
        return scheme.equalsIgnoreCase(Constants.appScheme) || scheme.equalsIgnoreCase(Constants.openScheme)
                || scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https");
    }

    /**
     * Keeps the route until a login has finished. A later route replaces an earlier one.
     */
    public static void setPendingRoute(Intent intent) {
        pendingRoute = intent == null ? null : new Intent(intent);
    }

    /**
     * Start of a signed-in session (the splash page): takes the route of the page's intent, else
     * the pending one. True when the app went somewhere, and the caller then only closes.
     */
    public static boolean route(Activity activity) {
        return handleRoute(activity) || handlePendingRoute(activity);
    }

    /**
     * Takes the route that the activity's intent names, if any.
     */
    public static boolean handleRoute(Activity activity) {
        Intent intent = activity.getIntent();
        if (!isRoute(intent)) {
            return false;
        }
        return dispatch(activity, new Intent(intent));
    }

    /**
     * Takes the route kept while the user was not signed in, if any. It is taken once.
     */
    public static boolean handlePendingRoute(Context context) {
        Intent route = pendingRoute;
        if (route == null) {
            return false;
        }
        pendingRoute = null;
        return dispatch(context, route);
    }

    private static boolean dispatch(Context context, Intent route) {
        Object update = route.getSerializableExtra(EXTRA_APK_UPDATE);
        if (update instanceof UpdateResponse) {
            return installUpdate(context, (UpdateResponse) update);
        }
        String action = route.getAction();
        if (ShortcutHelper.OFFLINE_SHORTCUT_ID.equals(action)) {
            // The main page opens the offline list of the file tab.
            openMainPage(context, new SpaceLocation(new SpaceType(SpaceType.Type.offline_space)));
            return true;
        }
        if (ShortcutHelper.COMMON_USE_SHORTCUT_ID.equals(action)) {
            ensureMainPage(context);
            context.startActivity(new Intent(context, BookmarkActivity.class));
            return true;
        }
        if (ShortcutHelper.RECENT_USE_SHORTCUT_ID.equals(action)) {
            ensureMainPage(context);
            CybezoRedirector.openRecentUse(context);
            return true;
        }
        Uri uri = route.getData();
        if (uri != null) {
            return routeUri(context, route, uri);
        }
        return false;
    }

    /**
     * Links go to the URI router service over the main page. The service needs an activity; from
     * any other context the route is run by RouterActivity.
     */
    private static boolean routeUri(Context context, Intent route, Uri uri) {
        if (!(context instanceof Activity)) {
            Intent intent = new Intent(route);
            intent.setClass(context, RouterActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }
        IRouterService service = (IRouterService) ARouter.getInstance().build("/router/service/FileRouterService").navigation();
        boolean openedMain = ensureMainPage(context);
        boolean routed = service != null && service.routeUri((Activity) context, uri);
        if (!routed) {
            Logger.log((Object) (TAG + ": no page for " + uri));
        }
        // Landing on the main page counts as arriving when the link itself leads nowhere.
        return routed || openedMain;
    }

    /**
     * Opens the main page when it is not open yet, so a target page has it beneath. True when it
     * was opened.
     */
    private static boolean ensureMainPage(Context context) {
        if (AppStateManager.hasActivityOfClass(MainActivity.class)) {
            return false;
        }
        openMainPage(context, null);
        return true;
    }

    /**
     * The main page, at location when one is given (CybezoRedirector.openMainPageAtLocation's
     * extras). A context that is no activity starts it in a task of its own.
     */
    private static void openMainPage(Context context, SpaceLocation location) {
        Intent intent = new Intent(context, MainActivity.class);
        if (location != null) {
            intent.putExtra("spaceLocation", location);
            intent.putExtra("load_from_path", true);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Installs the downloaded update; when the file is gone (the download was cleaned up) it is
     * downloaded again.
     */
    private static boolean installUpdate(Context context, UpdateResponse response) {
        File apk = new File(UpdateManager.getApkPath(context, response));
        if (!apk.isFile()) {
            UpdateManager.startUpdateService(context, response);
            return true;
        }
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", apk);
        } else {
            uri = Uri.fromFile(apk);
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(uri, "application/vnd.android.package-archive");
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(install);
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.log((Object) (TAG + ": no installer for " + apk));
            return false;
        }
    }
}
