/*
 * Connects a Cocos game activity to Android services: it lays an overlay with banner, login and
 * splash containers over the host view, starts a splash ad at once, and holds Xiaomi login, app
 * init and upgrade checks until the user has consented. It registers itself with the JavaScript
 * bridge, so calls from the game script arrive here, and reports results back to the game through
 * CocosGameProxy static methods. Each ad id passed to an ad call is recorded in mAdIdSet, so the
 * lifecycle methods can hand the whole set to JJAdManager. WeChat and reward-ad listeners hide the
 * progress overlay that was shown for the request; while that overlay or the splash is up, the
 * Cocos view counts as blocked and the back key is consumed.
 */
package com.smart.game.cocos2dx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Toast;

import com.smart.game.ad.BannerAdWrapper;
import com.smart.game.ad.FeedAdWrapper;
import com.smart.game.ad.InterstitialAdWrapper;
import com.smart.game.ad.RewardAdWrapper;
import com.smart.game.ad.SplashAdWrapper;
import com.smart.game.analysis.AnalysisAgent;
import com.smart.game.cocos2dx.bridge.CocosGameProxy;
import com.smart.game.cocos2dx.bridge.JavaScriptToJavaBridge;
import com.smart.game.hulumanor.R;
import com.smart.game.hulumanor.wxapi.OnAuthListener;
import com.smart.game.hulumanor.wxapi.OnSendMessageListener;
import com.smart.game.hulumanor.wxapi.OnSubscribeMessageListener;
import com.smart.game.hulumanor.wxapi.WeiXinWrapper;
import com.smart.game.login.LoginController;
import com.smart.game.network.NetworkChangeListener;
import com.smart.game.network.NetworkChangeManager;
import com.smart.game.network.utils.NetWorkUtils;
import com.smart.game.network.utils.UserAgentCacheUtil;
import com.smart.game.thread.UiThreadUtil;
import com.smart.game.util.AppOperateUtils;
import com.smart.system.advertisement.JJAdManager;
import com.ssui.appupgrade.impl.MyUpgrade;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import java.util.ArrayList;

/**
 * Also receives network changes from NetworkChangeManager and passes the connection state on to
 * the game.
 */
public class CocosGameManager implements NetworkChangeListener {

    private static final String TAG = "CocosGameManager";

    private static final long SPLASH_TIMEOUT_SPECIAL = 90000; // ms

    /**
     * Minimum gap in ms since the last onPause before onNewIntent shows another splash ad;
     * showSplashAd does the comparison.
     */
    private static final long SPLASH_TIMEOUT_NOMAL = 30000; // ms


    /**
     * The inflated overlay, not the host view passed to the constructor; the progress overlay is
     * attached here too.
     */
    private ViewGroup mRootView;
    private ViewGroup mBannerLayout;
    private ViewGroup mLoginLayout;
    private ViewGroup mSplashLayout;
    private ViewGroup mWelcomeLayout;

    /**
     * The host activity, used both as Context and for startActivity / startActivityForResult.
     */
    public Activity mContext;

    /**
     * Ad ids with no repeats: every add is preceded by a contains check. The list is only passed
     * to JJAdManager's onResume, onPause and onDestroy.
     */
    private ArrayList<String> mAdIdSet = new ArrayList<>();
    /**
     * Null until setCallback is called, and checkPermission and setKeepScreenOn do nothing while
     * it is null.
     */
    private Callback mCallback;
    private LoginController mLoginController;
    private UserAuthManager mUserAuthManager;
    /**
     * Wall-clock time of the last onPause. It starts at 0, so before any pause the elapsed-time
     * check in showSplashAd always passes.
     */
    private long mLastPauseTime = 0;

    /**
     * Set true in the constructor and in onNewIntent, and false in onPause.
     */
    private boolean mIsNomalStartSplashAd = false;
    public CocosGameManager(Activity activity, ViewGroup rootView) {
        // Registered first, so bridge calls from the game script reach this instance while the
        // rest of the setup runs.
        JavaScriptToJavaBridge.setCocosGameManager(this);
        NetworkChangeManager.getInstance().registerNetworkReceiver(activity);
        NetworkChangeManager.getInstance().addNetworkChangeListener(this);
        mContext = activity;
        // Inflated with no parent and attached to rootView further down; the three containers are
        // looked up inside this overlay.
        mRootView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.cocos_game_layout, null);
        mBannerLayout = mRootView.findViewById(R.id.banner_layout);
        mLoginLayout = mRootView.findViewById(R.id.login_layout);
        mSplashLayout = mRootView.findViewById(R.id.splash_layout);


        // The splash is shown before consent is checked, so it covers the screen while the consent
        // flow below runs.
        SplashAdWrapper.getInstance(mContext).show(mSplashLayout);

        rootView.addView(mRootView);
        mLoginController = new LoginController(mContext);
        mUserAuthManager = new UserAuthManager(mContext);
        mIsNomalStartSplashAd = true;

        // Both branches run the same startup chain: Xiaomi consent, Xiaomi login, app init,
        // marking the game as authorized, then initData. Without stored consent the chain waits
        // for sendAuth to succeed, and a refusal exits through finish.
        if (mUserAuthManager.isAuthorized()) {
            Log.d(TAG, "CocosGameManager: mUserAuthManager.isAuthorized()");

            MiCommplatform.getInstance().onUserAgreed(mContext);

            // Login results go to mOnLoginProcessListener, which logs in again on most failure
            // codes.
            MiCommplatform.getInstance().miLogin(mContext, mOnLoginProcessListener);
            MyApplication.getInstance().init();
            CocosGameProxy.setAuthState(true);
            initData(activity);
        } else {
            mUserAuthManager.sendAuth(new UserAuthManager.OnAuthListener() {
                @Override
                public void onAuthSuccess() {
                    MiCommplatform.getInstance().onUserAgreed(mContext);

                    MiCommplatform.getInstance().miLogin(mContext, mOnLoginProcessListener);
                    MyApplication.getInstance().init();
                    CocosGameProxy.setAuthState(true);
                    initData(activity);
                }

                @Override
                public void onAuthFail(String errorMessage) {
                    finish();
                }
            });
        }

    }

    /**
     * Migrates old data for a user who is already logged in, tells the game that init succeeded
     * (with version code, version name and user agent), then sets up the upgrade check on the UI
     * thread.
     */
    private void initData(Activity activity) {
        if (mLoginController.isLogged()) {
            mLoginController.transformOldData();
        }
        Log.d(TAG, "initData: ");
        CocosGameProxy.initSuccess(AppOperateUtils.getCurrentApkVersionCode(mContext), AppOperateUtils.getCurrentApkVersionName(mContext), UserAgentCacheUtil.getUserAgent(mContext));
        UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyUpgrade.getInstance().init(mContext);
                MyUpgrade.getInstance().setIsIncUpgrade(true);
                try {
                    // Reads the "channel" value from the manifest meta-data. If there is no
                    // meta-data bundle, the exception is caught here, the channel stays unset, and
                    // the version check below still runs.
                    ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(
                            mContext.getPackageName(),
                            PackageManager.GET_META_DATA);
                    String channel = appInfo.metaData.getString("channel");
                    MyUpgrade.getInstance().setChannel(channel);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs whether or not the channel could be read.
                MyUpgrade.getInstance().checVersion();
            }
        });
    }

    /**
     * Retries have no limit and no delay: each other failure code starts another miLogin with this
     * same listener. accountInfo is never read.
     */
    private OnLoginProcessListener mOnLoginProcessListener = new OnLoginProcessListener() {
        @Override
        public void finishLoginProcess(int code, MiAccountInfo accountInfo) {

            // retry the login unless it succeeded or is already in progress
            if (code != 0 && -18006 != code) {
                MiCommplatform.getInstance().miLogin(mContext, mOnLoginProcessListener);
            }

        }
    };

    /**
     * The host should call this early, because permission and keep-screen-on requests from the
     * game are dropped until it does.
     */
    public void setCallback(Callback callback) {
        mCallback = callback;
    }


    /**
     * Used when the activity is brought back with a new intent. With the 30 s threshold, a return
     * 20 s after onPause shows no splash ad, and a return 45 s after it does.
     */
    public void onNewIntent(Intent intent) {
        mIsNomalStartSplashAd = true;
        showSplashAd(SPLASH_TIMEOUT_NOMAL, "onNewIntent", "A414");
    }

    /**
     * Hides the progress overlay on every resume, so an overlay shown before leaving the app does
     * not stay up after returning. Shows a short toast if no network is available.
     */
    public void onResume() {
        JJAdManager.getInstance().onResume(mAdIdSet);
        dissmissProgressBar();
        if (!NetWorkUtils.isNetworkAvailable(mContext)) {
            Toast.makeText(mContext, "网络不可用，请检查网络设置。", Toast.LENGTH_SHORT).show();
        }
        WeiXinWrapper.getInstance(mContext).onResume();
    }

    /**
     * Records the pause time that showSplashAd measures against.
     */
    public void onPause() {
        mLastPauseTime = System.currentTimeMillis();
        mIsNomalStartSplashAd = false;
        JJAdManager.getInstance().onPause(mAdIdSet);
        WeiXinWrapper.getInstance(mContext).onPause();
    }

    public void onDestroy() {
        JJAdManager.getInstance().onDestroy(mAdIdSet);
    }

    /**
     * Requests that must be handled by the host activity itself rather than by this class.
     */
    public interface Callback {
        void checkPermission(boolean requestCamera, String[] permissions);

        void setKeepScreenOn(boolean value);
    }

    /**
     * permissions is a comma-separated list: "a,b" becomes {"a","b"}. Entries are not trimmed, so
     * "a, b" keeps the leading space on "b". A null or empty string sends nothing.
     */
    public void checkPermission(boolean requestCamera, String permissions) {
        if (mCallback != null && !TextUtils.isEmpty(permissions)) {
            mCallback.checkPermission(requestCamera, permissions.split(","));
        }
    }

    /**
     * Hands the login container to LoginController for its logout handling, then tells the game
     * the user has logged out.
     */
    public void logout() {
        mLoginController.logout(mLoginLayout);
        CocosGameProxy.logout();
    }

    /**
     * Shows the progress overlay, then starts WeChat auth. On success the game receives the auth
     * code; on failure it receives the error message in the same argument, and the message is also
     * shown as a toast. Both outcomes are logged as analytics events tagged with scene.
     */
    public void authFromWeixin(final String scene) {
        showProgressBar();
        AnalysisAgent.onEventMap(mContext, "send_auth_from_wx", "sendAuth", scene);
        WeiXinWrapper.getInstance(mContext).sendAuth(new OnAuthListener() {
            @Override
            public void onAuthSuccess(String code) {
                AnalysisAgent.onEventMap(mContext, "send_auth_from_wx", "onAuthSuccess", scene);
                CocosGameProxy.onAuthFromWXCallback(true, scene, code);
                dissmissProgressBar();
            }

            @Override
            public void onAuthFail(final String errorMessage) {
                AnalysisAgent.onEventMap(mContext, "send_auth_from_wx", "onAuthFail", scene, errorMessage);
                CocosGameProxy.onAuthFromWXCallback(false, scene, errorMessage);
                dissmissProgressBar();
                // The toast is posted to the UI thread because the listener may be called from a
                // thread other than the UI thread.
                UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * Goes through the system share chooser rather than WeChat, so no progress overlay is shown
     * and no result is sent back to the game.
     */
    public void share(String text) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent = Intent.createChooser(shareIntent, "share");
        mContext.startActivity(shareIntent);
    }

    /**
     * Same progress, analytics and callback pattern as authFromWeixin, but the game is told only
     * success or failure and scene, never the error text.
     */
    public void shareTextToWX(final String scene, final String text) {
        showProgressBar();
        AnalysisAgent.onEventMap(mContext, "share_to_wx", "shareTextToWX", scene);
        WeiXinWrapper.getInstance(mContext).shareTextToWX(text, new OnSendMessageListener() {
            @Override
            public void onSendMessageSuccess() {
                AnalysisAgent.onEventMap(mContext, "share_to_wx", "shareTextToWX_onSendMessageSuccess", scene);
                CocosGameProxy.onShareToWXCallback(true, scene);
                dissmissProgressBar();
            }

            @Override
            public void onSendMessageFail(final String errorMessage) {
                AnalysisAgent.onEventMap(mContext, "share_to_wx", "shareTextToWX_onSendMessageFail", scene, errorMessage);
                CocosGameProxy.onShareToWXCallback(false, scene);
                dissmissProgressBar();
                UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * The image is decoded from a file path on the calling thread before it is handed to the
     * WeChat wrapper.
     */
    public void shareImageToWX(final String scene, String imgPath) {
        showProgressBar();
        AnalysisAgent.onEventMap(mContext, "share_to_wx", "shareImageToWX", scene);
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
        WeiXinWrapper.getInstance(mContext).shareImageToWX(bitmap, new OnSendMessageListener() {
            @Override
            public void onSendMessageSuccess() {
                AnalysisAgent.onEventMap(mContext, "share_to_wx", "shareImageToWX_onSendMessageSuccess", scene);
                CocosGameProxy.onShareToWXCallback(true, scene);
                dissmissProgressBar();
            }

            @Override
            public void onSendMessageFail(final String errorMessage) {
                AnalysisAgent.onEventMap(mContext, "share_to_wx", "shareImageToWX_onSendMessageFail", scene, errorMessage);
                CocosGameProxy.onShareToWXCallback(false, scene);
                dissmissProgressBar();
                UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * Builds the thumbnail first and only then shows the progress overlay, so decoding happens
     * before any overlay appears.
     */
    public void shareWebPageToWX(final String scene, String title, String description,
                                 String webviewurl, String imgPath) {
        Bitmap thumbBmp;
        // With no image path, the bundled share drawable is used. In either case the decoded
        // bitmap is scaled to 120x120, the decoded source is recycled, and only thumbBmp is passed
        // on.
        if (TextUtils.isEmpty(imgPath)) {
            Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.share);
            thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 120, true);
            bmp.recycle();
        } else {
            Bitmap bmp = BitmapFactory.decodeFile(imgPath);
            thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 120, true);
            bmp.recycle();
        }
        showProgressBar();
        AnalysisAgent.onEventMap(mContext, "share_to_wx", "shareWebPageToWX", scene);
        WeiXinWrapper.getInstance(mContext).shareWebPageToWX(title, description,
                webviewurl, thumbBmp, new OnSendMessageListener() {
                    @Override
                    public void onSendMessageSuccess() {
                        AnalysisAgent.onEventMap(mContext, "share_to_wx", "shareWebPageToWX_onSendMessageSuccess", scene);
                        CocosGameProxy.onShareToWXCallback(true, scene);
                        dissmissProgressBar();
                    }

                    @Override
                    public void onSendMessageFail(final String errorMessage) {
                        AnalysisAgent.onEventMap(mContext, "share_to_wx", "shareWebPageToWX_onSendMessageFail", scene, errorMessage);
                        CocosGameProxy.onShareToWXCallback(false, scene);
                        dissmissProgressBar();
                        UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
    }

    /**
     * Works like shareWebPageToWX, but adds the mini-program id and path, uses a different bundled
     * drawable, and builds a 300x300 thumbnail.
     */
    public void shareMiniProgramToWX(final String scene, String title, String description,
                                     String webviewurl, String imgPath, String miniProgramId,
                                     String path) {
        Bitmap thumbBmp;
        if (TextUtils.isEmpty(imgPath)) {
            Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.miniprogram_thumb_icon);
            thumbBmp = Bitmap.createScaledBitmap(bmp, 300, 300, true);
            bmp.recycle();
        } else {
            Bitmap bmp = BitmapFactory.decodeFile(imgPath);
            thumbBmp = Bitmap.createScaledBitmap(bmp, 300, 300, true);
            bmp.recycle();
        }
        showProgressBar();
        AnalysisAgent.onEventMap(mContext, "share_to_wx", "shareMiniProgramToWX", scene);
        WeiXinWrapper.getInstance(mContext).shareMiniProgramToWX(title, description, webviewurl,
                thumbBmp, miniProgramId, path, new OnSendMessageListener() {
                    @Override
                    public void onSendMessageSuccess() {
                        AnalysisAgent.onEventMap(mContext, "share_to_wx", "shareMiniProgramToWX_onSendMessageSuccess", scene);
                        CocosGameProxy.onShareToWXCallback(true, scene);
                        dissmissProgressBar();
                    }

                    @Override
                    public void onSendMessageFail(final String errorMessage) {
                        AnalysisAgent.onEventMap(mContext, "share_to_wx", "shareMiniProgramToWX_onSendMessageFail", scene, errorMessage);
                        CocosGameProxy.onShareToWXCallback(false, scene);
                        dissmissProgressBar();
                        UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
    }

    /**
     * Unlike the share methods, this shows no progress overlay before the request, though both
     * callbacks still call dissmissProgressBar.
     */
    public void subscribeMessageForWeixin(final int scene) {
        AnalysisAgent.onEventMap(mContext, "subscribe_message_from_weixin", "subscribeMessage", "scene : " + scene);
        WeiXinWrapper.getInstance(mContext).subscribeMessage(scene, new OnSubscribeMessageListener() {
            @Override
            public void onSubscribeMessageSuccess(String openId, int scene) {
                AnalysisAgent.onEventMap(mContext, "subscribe_message_from_weixin", "onSubscribeMessageSuccess", "scene : " + scene);
                CocosGameProxy.onSubscribeMessageCallback(true, openId, scene);
                dissmissProgressBar();
            }

            @Override
            public void onSubscribeFail(final String errorMessage) {
                AnalysisAgent.onEventMap(mContext, "subscribe_message_from_weixin", "onSubscribeFail", "scene : " + scene, errorMessage);
                // The empty string stands in for the openId, which is only known on success.
                CocosGameProxy.onSubscribeMessageCallback(false, "", scene);
                dissmissProgressBar();
                UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * Preloads a reward ad and records its id for the lifecycle forwarding.
     */
    public void prepareRewardAd(final String scene, String channel, String adId) {
        if (!mAdIdSet.contains(adId)) {
            mAdIdSet.add(adId);
        }
        RewardAdWrapper.getInstance().prepareAd(scene, mContext, channel, adId);
    }

    /**
     * Shows the progress overlay until the reward listener answers. On failure the game gets false
     * for scene and the user sees a fixed network-error toast; errorMessage is not shown.
     */
    public void showRewardAd(final String scene, String channel, String adId) {
        if (!mAdIdSet.contains(adId)) {
            mAdIdSet.add(adId);
        }
        showProgressBar();
        RewardAdWrapper.getInstance().showAd(scene, mContext, channel, adId, new RewardAdWrapper.OnRewardListener() {
            @Override
            public void onRewardSuccess() {
                CocosGameProxy.onRewardAdCallback(true, scene);
                dissmissProgressBar();
            }

            @Override
            public void onRewardFail(String errorMessage) {
                CocosGameProxy.onRewardAdCallback(false, scene);
                UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, "网络连接失败，请重试", Toast.LENGTH_LONG).show();
                    }
                });
                dissmissProgressBar();
            }
        });
    }

    /**
     * No progress overlay is shown here. The game gets the show result through one callback and,
     * later, the dismissal through a separate callback.
     */
    public void showInterstitialAd(final String scene, String adId, int expressViewWidth, int expressViewHeight) {
        if (!mAdIdSet.contains(adId)) {
            mAdIdSet.add(adId);
        }
        InterstitialAdWrapper.getInstance(mContext).showAd(scene, adId, expressViewWidth, expressViewHeight,
                new InterstitialAdWrapper.OnInterstitialListener() {
                    @Override
                    public void onInterstitialSuccess() {
                        Log.d(TAG, "onInterstitialSuccess: ");
                        CocosGameProxy.onInterstitialAdCallback(true, scene);
                    }

                    @Override
                    public void onInterstitialFail(String errorMessage) {
                        Log.d(TAG, "onInterstitialFail: ");

                        CocosGameProxy.onInterstitialAdCallback(false, scene);
                    }

                    @Override
                    public void onADDismissed() {
                        Log.d(TAG, "onADDismissed: ");
                        CocosGameProxy.onInterstitialAdDismissCallback(scene);
                    }
                });

    }

    /**
     * Posted to the UI thread so that bridge code and SDK listeners running on other threads can
     * call it.
     */
    private void showProgressBar() {
        UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressBarController.getInstance(mContext).show(mRootView);
            }
        });
    }

    /**
     * Also posted to the UI thread, so a show and a dismiss keep the order in which they were
     * requested.
     */
    private void dissmissProgressBar() {
        UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressBarController.getInstance(mContext).dissmiss();
            }
        });
    }


    /**
     * Preloads a feed ad with the given size and background flag, and records its id.
     */
    public void prepareFeedAd(final String scene, String adId, int expressViewWidth, int expressViewHeight, boolean displayBackground) {
        if (!mAdIdSet.contains(adId)) {
            mAdIdSet.add(adId);
        }
        FeedAdWrapper.getInstance(mContext).prepareAd(scene, adId, expressViewWidth, expressViewHeight, displayBackground);
    }

    /**
     * Feed ads are placed in the same mBannerLayout container that banner ads use.
     */
    public void showFeedAd(final String scene, String adId, int expressViewWidth, int expressViewHeight, boolean isBottom, int margin, boolean displayBackground) {
        if (!mAdIdSet.contains(adId)) {
            mAdIdSet.add(adId);
        }
        FeedAdWrapper.getInstance(mContext).showAd(mBannerLayout, scene, adId, expressViewWidth, expressViewHeight, isBottom, margin, displayBackground);
    }

    public void hideFeedAd() {
        FeedAdWrapper.getInstance(mContext).hideAd();
    }

    /**
     * Preloads a banner ad with the given size and background flag, and records its id.
     */
    public void prepareBannerAd(final String scene, String adId, int expressViewWidth, int expressViewHeight, boolean displayBackground) {
        if (!mAdIdSet.contains(adId)) {
            mAdIdSet.add(adId);
        }
        BannerAdWrapper.getInstance(mContext).prepareAd(scene, adId, expressViewWidth, expressViewHeight, displayBackground);
    }

    /**
     * isBottom and margin are passed through to the wrapper along with the shared banner
     * container.
     */
    public void showBannerAd(final String scene, String adId, int expressViewWidth, int expressViewHeight, boolean isBottom, int margin, boolean displayBackground) {
        if (!mAdIdSet.contains(adId)) {
            mAdIdSet.add(adId);
        }
        BannerAdWrapper.getInstance(mContext).showAd(mBannerLayout, scene, adId, expressViewWidth, expressViewHeight, isBottom, margin, displayBackground);
    }

    public void hideBannerAd() {
        BannerAdWrapper.getInstance(mContext).hideAd();
    }

    /**
     * Opens the URL in the app's own BrowserActivity, passed as the intent data.
     */
    public void startBrowser(String url) {
        Intent intent = new Intent();
        intent.setClass(mContext, BrowserActivity.class);
        intent.setData(Uri.parse(url));
        mContext.startActivity(intent);
    }

    /**
     * The coin extras are added only when cycleTime, perJinbiNumber and maxJinbiNumber are all
     * positive; startTime is not checked. For example, cycleTime 0 opens a plain browser page.
     * Started with request code 1, so the result comes back to the host activity.
     */
    public void startBrowserShowJinbi(String url, int startTime, int cycleTime, int perJinbiNumber, int maxJinbiNumber) {
        Intent intent = new Intent();
        intent.setClass(mContext, BrowserActivity.class);
        if (cycleTime > 0 && maxJinbiNumber > 0 && perJinbiNumber > 0) {
            intent.putExtra(BrowserActivity.SHOW_JINBI_VIEW_KEY, true);
            intent.putExtra(BrowserActivity.START_TIME_KEY, startTime);
            intent.putExtra(BrowserActivity.CYCLE_TIME_KEY, cycleTime);
            intent.putExtra(BrowserActivity.PER_JINBI_NUMBER_KEY, perJinbiNumber);
            intent.putExtra(BrowserActivity.MAX_JINBI_NUMBER_KEY, maxJinbiNumber);
        }
        intent.setData(Uri.parse(url));
        mContext.startActivityForResult(intent, 1);
    }

    public void startSettingActivity(String nickName, String headIconPath, boolean maybeLogout) {
    }

    /**
     * Passed to the host through the callback; it is dropped if no callback has been set.
     */
    public void setKeepScreenOn(boolean value) {
        if (mCallback != null) {
            mCallback.setKeepScreenOn(value);
        }
    }

    /**
     * Asks the Xiaomi SDK to confirm the exit. The process is killed only on code 10001; any other
     * code leaves the app running.
     */
    public void finish() {
        MiCommplatform.getInstance().miAppExit(mContext, new OnExitListner() {
            @Override
            public void onExit(int code) {
                // exit confirmed by the Xiaomi SDK
                if (code == 10001) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        });
    }

    /**
     * True while the progress overlay or the splash ad is showing.
     */
    public boolean isBlockedForCocosView() {
        return ProgressBarController.getInstance(mContext).isShown() || SplashAdWrapper.getInstance(mContext).isShown();
    }

    /**
     * Consumes back key presses while the progress overlay shows, so that the matching onKeyUp
     * closes the overlay instead of the press reaching the game.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return (ProgressBarController.getInstance(mContext).isShown() && keyCode == KeyEvent.KEYCODE_BACK);
    }

    /**
     * Back released while the overlay shows only closes the overlay; the game learns nothing about
     * the request still pending.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (ProgressBarController.getInstance(mContext).isShown() && keyCode == KeyEvent.KEYCODE_BACK) {
            ProgressBarController.getInstance(mContext).dissmiss();
            return true;
        }
        return false;
    }

    /**
     * Passes the scheme to the game and logs an openScene analytics event.
     */
    public void openScene(String scheme) {
        CocosGameProxy.openScene(scheme);
        AnalysisAgent.onEvent(mContext, "openScene");
    }

    public void onLoadStart() {
        Log.d(TAG, "onLoadStart");
    }

    /**
     * Passes game loading progress to the splash ad as loaded and total counts.
     */
    public void onLoading(int loadSum, int totalSum) {
        SplashAdWrapper.getInstance(mContext).loadingGame(loadSum, totalSum);
    }

    /**
     * Tells the splash that the game has finished loading, so the splash can close.
     */
    public void onLoadEnd() {
        Log.d(TAG, "onLoadEnd");
        SplashAdWrapper.getInstance(mContext).canFinish();
    }

    /**
     * Does nothing unless consent has been given. The ad shows only if more than splashTimeout ms
     * have passed since the last onPause; Math.abs keeps a clock set back in time from blocking
     * it. The banner request depends only on the referrer, not on whether the splash was shown.
     */
    public void showSplashAd(long splashTimeout , String referrer, final String adId) {
        Log.d(TAG, "showSplashAd: " + referrer);
        if (mUserAuthManager.isAuthorized()) {
            if (Math.abs(System.currentTimeMillis() - mLastPauseTime) > splashTimeout) {
                if (!mAdIdSet.contains(adId)) {
                    mAdIdSet.add(adId);
                }
                SplashAdWrapper.getInstance(mContext).showAd(mContext, mSplashLayout, referrer, adId);
            }
            if ("onAuthSuccess".equals(referrer)) {
                CocosGameProxy.showBannerAd();
            }
        }
    }

    /**
     * Passes each connectivity change straight to the game script.
     */
    @Override
    public void onNetworkStateChange(Context context, boolean isConnected) {
        CocosGameProxy.onNetworkStateChange(isConnected);
    }

    /**
     * These onEvent methods pass analytics calls from the game script through unchanged, adding
     * only the activity as the context.
     */
    public void onEvent(String eventName) {
        AnalysisAgent.onEvent(mContext, eventName);
    }

    public void onEvent(String eventId, String label) {
        AnalysisAgent.onEvent(mContext, eventId, label);
    }

    public void onEventMap(String eventId, String map) {
        AnalysisAgent.onEventMap(mContext, eventId, map);
    }

    /**
     * mapString is passed through as given and value is sent with it unchanged.
     */
    public void onEventValue(String eventName, String mapString, int value) {
        AnalysisAgent.onEventValue(mContext, eventName, mapString, value);
    }
}
