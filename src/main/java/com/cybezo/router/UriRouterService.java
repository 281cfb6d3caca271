package com.cybezo.router;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.api.FileFolderApi;
import com.cybezo.base.Constants;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.space.SpaceLocation;
import com.cybezo.net.scene.NetCallBack;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.net.serverconfig.ServiceConfig;
import com.cybezo.service.router.IRouterService;
import com.cybezo.service.router.UriFrom;
import com.cybezo.webframe.CommonWebActivity;

import java.util.List;

/**
 * Opens the page a URI stands for, e.g. the text of a scanned QR code. A share link of the
 * current server ({share url}/{unique name}) opens the received share; any other web address
 * opens in the app's web page; a folder link of the app ({app scheme}://folder/{id}) opens the
 * folder on the main page. Other links of the app are not routed; any other text is shown as it
 * is.
 */
@Route(path = "/router/service/FileRouterService")
public class UriRouterService implements IRouterService {

    @Override
    public void init(Context context) {
    }

    @Override
    public boolean routeUri(Activity activity, Uri uri) {
        return routeUriFrom(activity, uri, UriFrom.app);
    }

    @Override
    public boolean routeUriFrom(Activity activity, Uri uri, UriFrom from) {
        if (activity == null || uri == null) {
            return false;
        }
        long folderId = getFolderId(uri);
        if (folderId > 0) {
            openFolder(activity, folderId);
            return true;
        }
        if (!isWebUri(uri)) {
            if (isAppUri(uri)) {
                return false;
            }
            MessageToast.showText(activity, uri.toString());
            return true;
        }
        String shareName = getShareName(uri);
        if (!TextUtils.isEmpty(shareName)) {
            CybezoRedirector.openReceiverShareInfoByName(activity, shareName);
            return true;
        }
        // titled with the address's host until the page tells its own title
        CommonWebActivity.start(activity, uri.getHost(), uri.toString(), 0);
        return true;
    }

    /**
     * The folder's page on the main page, once the server has told where the folder lies.
     */
    private static void openFolder(final Activity activity, long folderId) {
        NetEngine.request(FileFolderApi.getFolderInfo(folderId)).enqueue(new NetCallBack<FolderItem>() {
            @Override
            public void onSuccess(FolderItem folder) {
                CybezoRedirector.openMainPageAtLocation(activity, new SpaceLocation(folder));
            }

            @Override
            public void onError(Exception e) {
                MessageToast.showResText(activity, R.string.yout_have_no_permission_to_access_this_folder);
            }
        });
    }

    /**
     * The id of a folder link of the app ({app scheme}://folder/{id}), or 0 when uri is not one.
     */
    static long getFolderId(Uri uri) {
        if (!Constants.appScheme.equalsIgnoreCase(uri.getScheme()) || !"folder".equalsIgnoreCase(uri.getHost())
                || uri.getPathSegments().size() != 1) {
            return 0;
        }
        try {
            return Long.parseLong(uri.getPathSegments().get(0));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean isAppUri(Uri uri) {
        String scheme = uri.getScheme();
        return Constants.appScheme.equalsIgnoreCase(scheme) || Constants.openScheme.equalsIgnoreCase(scheme);
    }

    private static boolean isWebUri(Uri uri) {
        String scheme = uri.getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * The unique name of a share link of the current server, or null when uri is not one: same
     * host and port as the share url, its path followed by exactly one more segment.
     */
    static String getShareName(Uri uri) {
        String shareUrl;
        try {
            shareUrl = ServiceConfig.getShareUrl();
        } catch (RuntimeException e) {
            // no server chosen yet
            return null;
        }
        if (TextUtils.isEmpty(shareUrl)) {
            return null;
        }
        Uri share = Uri.parse(shareUrl);
        if (share.getHost() == null || !share.getHost().equalsIgnoreCase(uri.getHost())
                || share.getPort() != uri.getPort()) {
            return null;
        }
        List<String> base = share.getPathSegments();
        List<String> segments = uri.getPathSegments();
        if (segments.size() != base.size() + 1 || !segments.subList(0, base.size()).equals(base)) {
            return null;
        }
        return segments.get(base.size());
    }
}
