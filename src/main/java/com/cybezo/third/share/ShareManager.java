/*
 * Sends a web link or WeChat mini-program page to WeChat, QQ or DingTalk through each app's SDK
 * and reports the outcome to the caller's Callback. The single shared instance holds one pending
 * callback. Each share stores it just before sending, and every answer path (onResp, the QQ
 * listener methods, or onActivityResult for DingTalk) passes a code to answer, which clears it and
 * reports once. A missing app fails at once without touching the pending callback. A new share
 * started before the last one answers replaces its callback, so the older caller hears nothing.
 */
package com.cybezo.third.share;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.android.dingtalk.share.ddsharemodule.message.DDMediaMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDWebpageMessage;
import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;
import com.cybezo.base.Constants;
import com.cybezo.wxapi.WXApiAdapter;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * The app's share module: a link goes to WeChat, QQ or DingTalk through that app's SDK, and the
 * answer reaches the Callback of the share under way. WeChat answers through
 * com.cybezo.wxapi.WXEntryActivity; QQ and DingTalk answer to the page's onActivityResult, which
 * the page hands to {@link #onActivityResult}.
 */
public class ShareManager implements IWXAPIEventHandler, IUiListener {

    /**
     * Codes passed to onShareFailed; 0 means success inside answer and never reaches
     * onShareFailed.
     */
    public static final int ERROR_APP_NOT_INSTALLED = 1;
    public static final int ERROR_CANCELLED = 2;
    public static final int ERROR_SEND_FAILED = 4;

    public enum Platform {
        WECHAT, QQ, DINGTALK
    }

    public interface Callback {
        void onShareSuccess();

        void onShareFailed(int errCode);
    }

    private static final ShareManager INSTANCE = new ShareManager();

    /**
     * Only one share can be awaited at a time; each send overwrites this, and answer empties it.
     */
    private Callback pendingCallback;

    private ShareManager() {
    }

    public static ShareManager getInstance() {
        return INSTANCE;
    }

    public void shareWebPage(Context context, Platform platform, String url, String title, String description, Callback callback) {
        if (platform == Platform.WECHAT) {
            shareToWeChat(context, new WXWebpageObject(url), title, description, callback);
        } else if (platform == Platform.QQ) {
            Tencent tencent = Tencent.createInstance(Constants.qqAppId, context.getApplicationContext());
            // The install check comes before pendingCallback is set, so a missing app leaves an
            // earlier share's callback in place.
            if (!tencent.isQQInstalled(context)) {
                fail(callback, ERROR_APP_NOT_INSTALLED);
                return;
            }
            Bundle params = new Bundle();
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, description);
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
            // Set before shareToQQ because QQ answers through this listener, whose methods all go
            // through answer.
            pendingCallback = callback;
            tencent.shareToQQ(activityOf(context), params, this);
        } else {
            // The context must be an Activity or wrap one, since activityOf casts whatever the
            // unwrapping ends with.
            IDDShareApi api = DDShareApiFactory.createDDShareApi(activityOf(context), Constants.dingtalkAppKey, true);
            if (!api.isDDAppInstalled()) {
                fail(callback, ERROR_APP_NOT_INSTALLED);
                return;
            }
            DDWebpageMessage webPage = new DDWebpageMessage();
            webPage.mUrl = url;
            DDMediaMessage message = new DDMediaMessage();
            message.mMediaObject = webPage;
            message.mTitle = title;
            message.mContent = description;
            SendMessageToDD.Req req = new SendMessageToDD.Req();
            req.mMediaMessage = message;
            pendingCallback = callback;
            // A refused request gets no later answer, so it is reported now; answer also clears
            // the callback just stored.
            if (!api.sendReq(req)) {
                answer(ERROR_SEND_FAILED);
            }
        }
    }

    /**
     * Shares the mini-program page at path; a WeChat too old for mini programs opens webPageUrl.
     */
    public void shareMiniProgram(Context context, String webPageUrl, String path, String title, String description, Callback callback) {
        WXMiniProgramObject program = new WXMiniProgramObject();
        program.webpageUrl = webPageUrl;
        program.userName = Constants.wechatAppletUserName;
        program.path = path;
        shareToWeChat(context, program, title, description, callback);
    }

    private void shareToWeChat(Context context, WXMediaMessage.IMediaObject object, String title, String description, Callback callback) {
        IWXAPI api = WXApiAdapter.createApi(context);
        if (!api.isWXAppInstalled()) {
            fail(callback, ERROR_APP_NOT_INSTALLED);
            return;
        }
        WXMediaMessage message = new WXMediaMessage(object);
        message.title = title;
        message.description = description;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time gives each request a distinct transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        // WXSceneSession sends to a chat rather than to Moments.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        pendingCallback = callback;
        if (!api.sendReq(req)) {
            answer(ERROR_SEND_FAILED);
        }
    }

    /**
     * QQ's answer, and the hand-off of DingTalk's stand-in, whose result code is its answer.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // onActivityResultData returns true when the result was QQ's and it has already called
        // this listener; only otherwise is DingTalk's request code checked. RESULT_OK gives 0
        // (success), RESULT_CANCELED gives 2, and any other code gives 4.
        if (!Tencent.onActivityResultData(requestCode, resultCode, data, this) && requestCode == IDDShareApi.REQUEST_SHARE) {
            answer(resultCode == Activity.RESULT_OK ? 0 : resultCode == Activity.RESULT_CANCELED ? ERROR_CANCELLED : ERROR_SEND_FAILED);
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * WeChat's answer, handed on by WXEntryActivity.
     */
    @Override
    public void onResp(BaseResp resp) {
        // ERR_OK maps to 0 and ERR_USER_CANCEL to ERROR_CANCELLED (2); every other WeChat error
        // becomes ERROR_SEND_FAILED (4).
        answer(resp.errCode == BaseResp.ErrCode.ERR_OK ? 0 : resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? ERROR_CANCELLED : ERROR_SEND_FAILED);
    }

    @Override
    public void onComplete(Object response) {
        answer(0);
    }

    @Override
    public void onError(UiError error) {
        answer(ERROR_SEND_FAILED);
    }

    @Override
    public void onCancel() {
        answer(ERROR_CANCELLED);
    }

    /**
     * Reports the share under way once: success for 0, else a failure with that code.
     */
    private void answer(int errCode) {
        // The callback is taken and cleared before it is called, so a second answer for the same
        // share finds null and reports nothing, and a callback that starts a new share keeps its
        // new pending callback.
        Callback callback = pendingCallback;
        pendingCallback = null;
        // With 0 and no callback this falls to fail with null, which does nothing.
        if (errCode == 0 && callback != null) {
            callback.onShareSuccess();
        } else {
            fail(callback, errCode);
        }
    }

    /**
     * The page under a dialog's context: QQ and DingTalk answer to that page's onActivityResult.
     */
    private static Activity activityOf(Context context) {
        // Dialogs and other wrappers are peeled off one base context at a time until an Activity
        // is reached.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    private static void fail(Callback callback, int errCode) {
        if (callback != null) {
            callback.onShareFailed(errCode);
        }
    }
}
