/*
 * Plain stand-in for the DingTalk share SDK's message (no registry serves the SDK).
 */
package com.android.dingtalk.share.ddsharemodule.message;

public class DDMediaMessage {
    public IMediaObject mMediaObject;
    public String mTitle;
    public String mContent;

    public interface IMediaObject {
    }
}
