package com.smart.game.cocos2dx;

import android.app.Application;
import android.content.Context;

import com.smart.game.debug.DebugLogUtil;
import com.smart.game.hulumanor.R;
import com.smart.jjadsdk.JJADConfig;
import com.smart.jjadsdk.JJAdSDk;

public class MyApplication extends Application {
    private static final String TAG = "MyApplication";
    private static MyApplication sInstance;

    public static MyApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    /**
     * 用户同意协议后才初始化广告 SDK
     */
    public void init() {
        JJAdSDk.init(new JJADConfig.Builder()
                .setAppId(getString(R.string.jj_ad_app_id))
                .build());
    }

    /**
     * This build carries no OPPO SDK, so there is nothing to start; the call is only logged.
     */
    public void initOppoSdk(Context context) {
        DebugLogUtil.d(TAG, "initOppoSdk: no OPPO SDK in this build");
    }
}
