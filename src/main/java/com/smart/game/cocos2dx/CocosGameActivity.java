/*
 * Hosts the Cocos game screen. The CocosGameManager built in onCreate receives this activity's
 * lifecycle events, new intents, key events and the touch-blocking decision, and it calls back
 * here for permission and keep-screen-on requests. An intent that carries a data URI, whether at
 * launch or delivered later, opens that scene through the manager. Key events go to the manager
 * first. A Back key release the manager does not consume goes to the game through CocosGameProxy,
 * so it does not close the activity.
 */
package com.smart.game.cocos2dx;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.cocos.lib.CocosActivity;
import com.smart.game.analysis.AnalysisAgent;
import com.smart.game.analysis.AnalysisEvent;
import com.smart.game.cocos2dx.bridge.CocosGameProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏主界面：承载 Cocos 游戏，并把生命周期、按键、权限与常亮请求交给 CocosGameManager
 */
public class CocosGameActivity extends CocosActivity implements CocosGameManager.Callback {
    private static final String TAG = "CocosGameActivity";
    private static final int REQUEST_CODE_PERMISSIONS = 100;

    private CocosGameManager mCocosGameManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Later callbacks use mCocosGameManager without a null check, so it is created and given
        // its callback before openScene or any other call can reach it.
        mCocosGameManager = new CocosGameManager(this, mFrameLayout);
        mCocosGameManager.setCallback(this);
        openScene(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // After setIntent, later getIntent calls return this intent instead of the one that first
        // started the activity.
        setIntent(intent);
        mCocosGameManager.onNewIntent(intent);
        // The manager sees the new intent before its data URI, if there is one, opens a scene.
        openScene(intent);
    }

    /**
     * 以 data 地址启动时打开对应页面
     */
    private void openScene(Intent intent) {
        // A null intent, or one with no data, opens nothing; otherwise the whole URI string is
        // passed on without being parsed.
        Uri uri = intent == null ? null : intent.getData();
        if (uri != null) {
            mCocosGameManager.openScene(uri.toString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCocosGameManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mCocosGameManager.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCocosGameManager.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A true result means the manager consumed the key, so the framework's default handling is
        // skipped.
        if (mCocosGameManager.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Back not taken by the manager goes to the game.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mCocosGameManager.onKeyUp(keyCode, event)) {
            return true;
        }
        // Returning true stops the default Back handling, which would finish the activity, so the
        // game decides what Back does.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CocosGameProxy.onBackPressd();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * While the splash or the progress bar shows, touches don't reach the game.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true without calling super swallows the event for every view in the window,
        // not only the game view.
        if (mCocosGameManager.isBlockedForCocosView()) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Asks only for the permissions not yet granted.
     */
    @Override
    public void checkPermission(boolean requestCamera, String[] permissions) {
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            // Each permission is checked separately. For example, if camera is already granted out
            // of camera and storage, only storage is requested.
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }
        if (!deniedPermissions.isEmpty()) {
            // The analytics event fires only when a system request is actually made; that request
            // carries REQUEST_CODE_PERMISSIONS.
            AnalysisAgent.onEvent(this, AnalysisEvent.EVENT_REQUEST_PERMISSIONS);
            requestPermissions(deniedPermissions.toArray(new String[0]), REQUEST_CODE_PERMISSIONS);
        }
    }

    @Override
    public void setKeepScreenOn(boolean value) {
        // FLAG_KEEP_SCREEN_ON keeps the display on only while this window is visible. Clearing it
        // lets the normal screen timeout apply again.
        if (value) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
