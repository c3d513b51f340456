/*
 * Receives WeChat's reply and hands it to the shared WeiXinWrapper, which notifies the waiting
 * listener. It finishes at once, both on creation and when a new intent arrives, so it never stays
 * on screen.
 */
package com.smart.game.hulumanor.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 微信回调入口：把微信的返回交给 WeiXinWrapper，随即关闭
 */
public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeiXinWrapper.getInstance(this).handleIntent(getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent consistent with the intent being handled.
        setIntent(intent);
        WeiXinWrapper.getInstance(this).handleIntent(intent);
        finish();
    }
}
