/*
 * Plain stand-in for the DingTalk share SDK's send request (no registry serves the SDK).
 */
package com.android.dingtalk.share.ddsharemodule.message;

public class SendMessageToDD {
    public static class Req {
        public DDMediaMessage mMediaMessage;
    }
}
