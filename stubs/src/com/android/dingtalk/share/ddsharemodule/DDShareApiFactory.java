/*
 * Plain stand-in for the DingTalk share SDK's factory (com.alibaba.android:ddsharesdk, which no
 * registry serves), with only what the app's ShareManager calls. Its IDDShareApi hands a web page
 * to the DingTalk app as a plain text share started for a result, under IDDShareApi.REQUEST_SHARE;
 * the result code of that hand-off is DingTalk's answer.
 */
package com.android.dingtalk.share.ddsharemodule;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.android.dingtalk.share.ddsharemodule.message.DDMediaMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDWebpageMessage;
import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;

public class DDShareApiFactory {

    private static final String DINGTALK_PACKAGE = "com.alibaba.android.rimet";

    private DDShareApiFactory() {
    }

    public static IDDShareApi createDDShareApi(final Context context, String appId, boolean checkSignature) {
        return new IDDShareApi() {
            @Override
            public boolean isDDAppInstalled() {
                return shareIntent().resolveActivity(context.getPackageManager()) != null;
            }

            @Override
            public boolean sendReq(SendMessageToDD.Req req) {
                DDMediaMessage message = req.mMediaMessage;
                Intent intent = shareIntent().putExtra(Intent.EXTRA_SUBJECT, message.mTitle)
                        .putExtra(Intent.EXTRA_TEXT, message.mContent + "\n" + ((DDWebpageMessage) message.mMediaObject).mUrl);
                try {
                    ((Activity) context).startActivityForResult(intent, REQUEST_SHARE);
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            }
        };
    }

    private static Intent shareIntent() {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(DINGTALK_PACKAGE);
    }
}
