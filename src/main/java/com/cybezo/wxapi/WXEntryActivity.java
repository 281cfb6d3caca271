package com.cybezo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cybezo.third.share.ShareManager;

/**
 * The page WeChat calls back when the user leaves it: the SDK reads WeChat's answer from the
 * Intent and hands it to ShareManager.
 */
public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXApiAdapter.createApi(this).handleIntent(getIntent(), ShareManager.getInstance());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        WXApiAdapter.createApi(this).handleIntent(intent, ShareManager.getInstance());
        finish();
    }
}
