package com.cybezo.wxapi;

import android.content.Context;
import android.content.Intent;

import com.cybezo.third.share.ShareManager;

/**
 * Stand-in for the app's adapter over the WeChat SDK (IWXAPI), which no registry serves. WeChat
 * shares go through ShareManager's stand-in, which hands the link to the WeChat app with a plain
 * text share; so "installed and supported" means the WeChat app is installed and takes such a
 * share.
 */
public final class WXApiAdapter {

    private WXApiAdapter() {
    }

    public static boolean isWXAppInstalledAndSupported(Context context) {
        if (context == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(ShareManager.Platform.WECHAT.packageName);
        return intent.resolveActivity(context.getPackageManager()) != null;
    }
}
