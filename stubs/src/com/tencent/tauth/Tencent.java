/*
 * Plain stand-in for the QQ open SDK's entry class (com.tencent.tauth:qqopensdk, which no registry
 * serves), with only what the app's ShareManager calls. shareToQQ hands the link to the QQ app as a
 * plain text share started for a result; the result code of that hand-off is QQ's answer
 * (RESULT_OK sent, RESULT_CANCELED cancelled, anything else an error).
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.share.QQShare;

public class Tencent {

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final int REQUEST_QQ_SHARE = 0x5210;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public boolean isQQInstalled(Context context) {
        return shareIntent(null).resolveActivity(context.getPackageManager()) != null;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        try {
            activity.startActivityForResult(shareIntent(params), REQUEST_QQ_SHARE);
        } catch (ActivityNotFoundException e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
        }
    }

    /**
     * Answers the listener and returns true when the result is that of a shareToQQ.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            listener.onComplete(null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else {
            listener.onError(new UiError(resultCode, null, null));
        }
        return true;
    }

    private static Intent shareIntent(Bundle params) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(QQ_PACKAGE);
        if (params != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, params.getString(QQShare.SHARE_TO_QQ_TITLE));
            intent.putExtra(Intent.EXTRA_TEXT, params.getString(QQShare.SHARE_TO_QQ_SUMMARY) + "\n" + params.getString(QQShare.SHARE_TO_QQ_TARGET_URL));
        }
        return intent;
    }
}
