/*
 * Plain stand-in for the DingTalk share SDK's API (no registry serves the SDK): see
 * DDShareApiFactory.
 */
package com.android.dingtalk.share.ddsharemodule;

import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;

public interface IDDShareApi {
    /** The request code under which the stand-in's hand-off answers to the page's onActivityResult. */
    int REQUEST_SHARE = 0x5220;

    boolean isDDAppInstalled();

    boolean sendReq(SendMessageToDD.Req req);
}
