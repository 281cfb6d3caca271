/*
 * Stand-in for the app's third-party share module, which wraps the WeChat, QQ and DingTalk SDKs;
 * no registry serves those SDKs. Instead of an SDK request it hands the link to the chosen app
 * with a plain ACTION_SEND text Intent aimed at that app's package, and reports to the Callback:
 * a failure at once when the app is missing, success when the user comes back from the app
 * (the host passes its onActivityResult here), or at once when no Activity started the share.
 * A WeChat mini-program share goes out as its web-page link, as WeChat itself does on clients
 * without mini programs.
 */
package com.cybezo.third.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class ShareManager {

    public static final int ERROR_APP_NOT_INSTALLED = 1;
    public static final int ERROR_SEND_FAILED = 4;

    public static final int REQUEST_SHARE = 0x5200;

    public enum Platform {
        WECHAT("com.tencent.mm"),
        QQ("com.tencent.mobileqq"),
        DINGTALK("com.alibaba.android.rimet");

        public final String packageName;

        Platform(String packageName) {
            this.packageName = packageName;
        }
    }

    public interface Callback {
        void onShareSuccess();

        void onShareFailed(int errCode);
    }

    private static final ShareManager INSTANCE = new ShareManager();

    private Callback pendingCallback;

    private ShareManager() {
    }

    public static ShareManager getInstance() {
        return INSTANCE;
    }

    /**
     * Sends "title", "description" and the url, one per line, as the shared text.
     */
    public void shareWebPage(Context context, Platform platform, String url, String title, String description, Callback callback) {
        StringBuilder text = new StringBuilder();
        appendLine(text, title);
        appendLine(text, description);
        appendLine(text, url);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(platform.packageName);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            if (callback != null) {
                callback.onShareFailed(ERROR_APP_NOT_INSTALLED);
            }
            return;
        }
        try {
            if (context instanceof Activity) {
                pendingCallback = callback;
                ((Activity) context).startActivityForResult(intent, REQUEST_SHARE);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                if (callback != null) {
                    callback.onShareSuccess();
                }
            }
        } catch (ActivityNotFoundException e) {
            pendingCallback = null;
            if (callback != null) {
                callback.onShareFailed(ERROR_SEND_FAILED);
            }
        }
    }

    /**
     * The mini-program page at path cannot be opened through an Intent; its web page is shared.
     */
    public void shareMiniProgram(Context context, String webPageUrl, String path, String title, String description, Callback callback) {
        shareWebPage(context, Platform.WECHAT, webPageUrl, title, description, callback);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SHARE) {
            return;
        }
        Callback callback = pendingCallback;
        pendingCallback = null;
        if (callback != null) {
            callback.onShareSuccess();
        }
    }

    private static void appendLine(StringBuilder builder, String line) {
        if (!TextUtils.isEmpty(line)) {
            if (builder.length() > 0) {
                builder.append('\n');
            }
            builder.append(line);
        }
    }
}
