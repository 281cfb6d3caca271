/*
 * Plain stand-in for the DingTalk share SDK's web page message (no registry serves the SDK).
 */
package com.android.dingtalk.share.ddsharemodule.message;

public class DDWebpageMessage implements DDMediaMessage.IMediaObject {
    public String mUrl;
}
