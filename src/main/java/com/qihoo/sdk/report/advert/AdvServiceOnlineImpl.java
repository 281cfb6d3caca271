/*
 * Refreshes advertising state through an AdvCallback at three points: once at registration, again
 * after each successful configuration load or update, and on demand through refresh, which is
 * throttled to one call per 30 seconds.
 */
package com.qihoo.sdk.report.advert;

import android.content.Context;

import com.qihoo.sdk.report.common.CommonUtils;
import com.qihoo.sdk.report.common.ConfigSync;

/**
 * 在线广告服务
 */
final class AdvServiceOnlineImpl implements AdvService {

    private AdvCallback advCallback;

    /**
     * Starts at 0, so the first refresh passes the throttle; the onRefresh calls made from
     * register do not update it.
     */
    private long lastRefreshTime = 0;

    @Override
    public final void register(Context context, AdvCallback callback) {
        this.advCallback = callback;
        callback.onRefresh();
        ConfigSync.addListener(context, new ConfigSync.Listener() {
            @Override
            public void onLoaded(boolean ok, int code) {
                if (ok) {
                    // Uses the callback passed to this register call rather than the field, so a
                    // later register does not redirect this listener.
                    callback.onRefresh();
                }
            }

            @Override
            public void onUpdated(boolean ok, int code) {
                if (ok) {
                    callback.onRefresh();
                }
            }

            @Override
            public void onFinish() {
            }
        });

    }

    @Override
    public final void refresh() {
        //需要判断回调接口是否为空
        if (advCallback == null) {
            CommonUtils.log("AdvServiceOnlineImpl", "call back is null");
            return;
        }
        long currentTime = System.currentTimeMillis();
        //刷新时间间隔不能少于30秒
        if (currentTime - lastRefreshTime < 30000) {
            CommonUtils.log("AdvServiceOnlineImpl", "调用间隔小时30秒");
            return;
        }
        lastRefreshTime = currentTime;

        advCallback.onRefresh();
    }

}
