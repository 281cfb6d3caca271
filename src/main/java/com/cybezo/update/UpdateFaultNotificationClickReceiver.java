package com.cybezo.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cybezo.model.UpdateResponse;

/**
 * Tap on the "download failed, tap to retry" notification of {@link UpdateService}: downloads the
 * same version again. The notification carries the version's answer under "updateResponse".
 */
public class UpdateFaultNotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        UpdateResponse response = (UpdateResponse) intent.getSerializableExtra("updateResponse");
        // Without a download address there is nothing to retry.
        if (response == null || TextUtils.isEmpty(response.apk_url)) {
            return;
        }
        UpdateManager.startUpdateService(context, response);
    }
}
