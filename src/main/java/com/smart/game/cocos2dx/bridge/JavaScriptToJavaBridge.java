/*
 * Static entry points for the game's JavaScript (per the class comment), each of which forwards
 * its request to a registered CocosGameManager. Every method with a body first checks that a
 * manager has been set through setCocosGameManager, then reposts the work to the UI thread with
 * UiThreadUtil, so the manager is always called there and never on the calling thread. Calls that
 * arrive with no manager registered are dropped without error. Startup feeds back into
 * CocosGameProxy: initCocosSuccess and onLoadStart both call setInitSuccess(true), which releases
 * the proxy's queued Java-to-JavaScript calls, and initCocosSuccess also schedules a delayed
 * onLoadEnd.
 */
package com.smart.game.cocos2dx.bridge;

import android.util.Log;
import android.widget.Toast;

import com.smart.game.cocos2dx.CocosGameManager;
import com.smart.game.thread.UiThreadUtil;

/**
 * Javascript 调用 Java 代码的桥梁
 */
public class JavaScriptToJavaBridge {

    /**
     * Log tag used by prepareRewardAd, both onEvent logging calls and onEventValue.
     */
    private static final String TAG = "JavaScriptToJavaBridge";
    /**
     * Single receiver for every forwarded call; it is tested for null on the calling thread before
     * any work is posted.
     */
    private static CocosGameManager sCocosGameManager;

    /**
     * Registering null makes every later entry point a no-op until a manager is set again.
     */
    public static void setCocosGameManager(CocosGameManager cocosGameManager) {
        JavaScriptToJavaBridge.sCocosGameManager = cocosGameManager;
    }

    /**
     * Signals that the script side is ready; on the UI thread it opens the proxy gate and then
     * schedules onLoadEnd 500 ms later.
     */
    public static void initCocosSuccess() {
        if (sCocosGameManager != null) {
            UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Does not block behind waiting workers, because a worker in wait() has
                    // released the pool monitor that setInitSuccess takes.
                    CocosGameProxy.setInitSuccess(true);
                    delayOnLoadEnd();
                }
            });
        }
    }

    public static void logout() {
        if (sCocosGameManager != null) {
            UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sCocosGameManager.logout();
                }
            });
        }
    }

    public static void authFromWeixin(final String scene) {
        if (sCocosGameManager != null) {
            UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The scene string is passed to the manager unchanged; any result reaches the
                    // game through whatever callback the manager chooses.
                    sCocosGameManager.authFromWeixin(scene);
                }
            });
        }
    }

    public static void share(final String shareText) {
        if (sCocosGameManager != null) {
            UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sCocosGameManager.share(shareText);
                }
            });
        }
    }

    public static void shareTextToWX(final String scene, final String text) {
        if (sCocosGameManager != null) {
            UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Both strings are forwarded as received; null values are not replaced here.
                    sCocosGameManager.shareTextToWX(scene, text);
                }
            });
        }
    }

    public static void shareImageToWX(final String scene, final String imgPath) {
        if (sCocosGameManager != null) {
            UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sCocosGameManager.shareImageToWX(scene, imgPath);
                }
            });
        }
    }

    public static void shareWebPageToWX(final String scene, final String title, final String description, final String url, final String imgPath) {
        if (sCocosGameManager != null) {
            UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The five-argument form is the only share-web-page overload that posts work;
                    // the shorter overloads further down reach it with a null image path.
                    sCocosGameManager.shareWebPageToWX(scene, title, description, url, imgPath);
                }
            });
        }
    }

    public static void shareMiniProgramToWX(final String scene, final String title, final String description, final String webviewurl, final String imgPath, final String miniProgramId, final String path) {
        if (sCocosGameManager != null) {
            UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // All seven share arguments are forwarded in the same order they arrive from
                    // JavaScript.
                    sCocosGameManager.shareMiniProgramToWX(scene, title, description, webviewurl, imgPath, miniProgramId, path);
                }
            });
        }
    }

    public static void jumpLeisureSubject() {

    }

    public static void subscribeMessageForWeixin(final int scene) {
        if (sCocosGameManager != null) {
            UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The int scene from JavaScript is forwarded as is.
                    sCocosGameManager.subscribeMessageForWeixin(scene);
                }
            });
        }
    }

    public static void showSplashAd(final String fromControl, final String adId) {
        if (sCocosGameManager != null) {
            UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The first argument is always 0L at this entry point; only the two strings
                    // come from the caller.
                    sCocosGameManager.showSplashAd(0L, fromControl, adId);
                }
            });
        }
    }

    public static void prepareRewardAd(final String scene, final String channel, final String adId) {
        // Logged on the calling thread before the null check, so the line appears even when no
        // manager is registered.
        Log.d(TAG, scene + "," + channel + "," + adId);
        if (sCocosGameManager != null) {
            UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sCocosGameManager.prepareRewardAd(scene, channel, adId);
                }
            });
        }
    }

    public static void showToast(final String text) {
        if (sCocosGameManager != null) {
            UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The toast uses the manager's mContext field and is created on the UI thread,
                    // where Android allows Toast.makeText to run.
                    Toast.makeText(sCocosGameManager.mContext, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void showRewardAd(final String scene, final String channel, final String adId) {
        if (sCocosGameManager != null) {
            UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Uses the same three-string shape as prepareRewardAd and forwards it
                    // unchanged.
                    sCocosGameManager.showRewardAd(scene, channel, adId);
                }
            });
        }
    }

    public static void showInterstitialAd(final String scene, final String adId, final int expressViewWidth, final int expressViewHeight) {
        if (sCocosGameManager != null) {
            UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The width and height are passed on unchanged as ints.
                    sCocosGameManager.showInterstitialAd(scene, adId, expressViewWidth, expressViewHeight);
                }
            });
        }
    }

    public static void prepareBannerAd(final String scene, final String adId, final int expressViewWidth, final int expressViewHeight, final boolean displayBackground) {
        if (sCocosGameManager != null) {
            UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Size and background flag are forwarded as is; placement values are supplied
                    // only by showBannerAd.
                    sCocosGameManager.prepareBannerAd(scene, adId, expressViewWidth, expressViewHeight, displayBackground);
                }
            });
        }
    }

    public static void showBannerAd(final String scene, final String adId, final int expressViewWidth, final int expressViewHeight, final boolean isBottom, final int margin, final boolean displayBackground) {
        if (sCocosGameManager != null) {
            UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // All seven layout arguments go to the manager unchanged; margin is not
                    // checked here.
                    sCocosGameManager.showBannerAd(scene, adId, expressViewWidth, expressViewHeight, isBottom, margin, displayBackground);
                }
            });
        }
    }

    public static void hideBannerAd() {
        if (sCocosGameManager != null) {
            UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // No arguments, so the manager alone decides which banner to hide.
                    sCocosGameManager.hideBannerAd();
                }
            });
        }
    }

    public static void prepareFeedAd(final String scene, final String adId, final int expressViewWidth, final int expressViewHeight, final boolean displayBackground) {
        if (sCocosGameManager != null) {
            UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Mirrors prepareBannerAd: sizes and background flag pass through unchanged.
                    sCocosGameManager.prepareFeedAd(scene, adId, expressViewWidth, expressViewHeight, displayBackground);
                }
            });
        }
    }

    public static void showFeedAd(final String scene, final String adId, final int expressViewWidth, final int expressViewHeight, final boolean isBottom, final int margin, final boolean displayBackground) {
        if (sCocosGameManager != null) {
            UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Takes the same seven layout values as showBannerAd and forwards them without
                    // checks.
                    sCocosGameManager.showFeedAd(scene, adId, expressViewWidth, expressViewHeight, isBottom, margin, displayBackground);
                }
            });
        }
    }

    public static void hideFeedAd() {
        if (sCocosGameManager != null) {
            UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sCocosGameManager.hideFeedAd();
                }
            });
        }
    }


    public static void startBrowser(final String url) {
        if (sCocosGameManager != null) {
            UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The URL is passed through without validation.
                    sCocosGameManager.startBrowser(url);
                }
            });
        }
    }

    public static void startBrowserShowJinbi(final String url, final int startTime, final int cycleTime, final int perJinbiNumber, final int maxJinbiNumber) {
        if (sCocosGameManager != null) {
            UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // All five values go to the manager as ints or strings, with no range checks
                    // on times or counts here.
                    sCocosGameManager.startBrowserShowJinbi(url, startTime, cycleTime, perJinbiNumber, maxJinbiNumber);
                }
            });
        }
    }

    public static void startSettingActivity(final String nickName, final String headIconPath, final boolean maybeLogout) {
        if (sCocosGameManager != null) {
            UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // maybeLogout is forwarded as the game supplied it.
                    sCocosGameManager.startSettingActivity(nickName, headIconPath, maybeLogout);
                }
            });
        }
    }

    public static void setKeepScreenOn(final boolean value) {
        if (sCocosGameManager != null) {
            UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Run on the UI thread along with every other manager call.
                    sCocosGameManager.setKeepScreenOn(value);
                }
            });
        }
    }

    /**
     * Cocos游戏开始加载
     */
    public static void onLoadStart() {
        if (sCocosGameManager != null) {
            UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Opens the proxy gate at load start as well, so queued calls are released
                    // even if initCocosSuccess never arrives; each call to setInitSuccess(true)
                    // while authorized with no startup worker found queues another startup replay.
                    CocosGameProxy.setInitSuccess(true);
                    sCocosGameManager.onLoadStart();
                }
            });
        }
    }

    public static void onLoadEnd() {
        if (sCocosGameManager != null) {
            UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Calls the manager directly; if the game also calls initCocosSuccess, the
                    // manager receives onLoadEnd a second time from delayOnLoadEnd.
                    sCocosGameManager.onLoadEnd();
                }
            });
        }
    }

    /**
     * 延迟onLoadEnd 回调
     */
    private static void delayOnLoadEnd() {
        if (sCocosGameManager != null) {
            // The manager is checked for null only when the delay is scheduled, not when the 500
            // ms task runs.
            UiThreadUtil.getInstance().postDelayedOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sCocosGameManager.onLoadEnd();
                }
            }, 500L);
        }
    }

    /**
     * 游戏加载进度回调
     */
    public static void onLoading(final int finish, final int total) {
        if (sCocosGameManager != null) {
            UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // finish and total are forwarded raw; a total of 0 is not treated specially
                    // here.
                    sCocosGameManager.onLoading(finish, total);
                }
            });
        }
    }

    public static void finish() {
        if (sCocosGameManager != null) {
            UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sCocosGameManager.finish();
                }
            });
        }
    }

    public static void onEvent(final String eventId) {
        if (sCocosGameManager != null) {
            UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Single-argument event with no label; the two-argument overload below adds
                    // one.
                    sCocosGameManager.onEvent(eventId);
                }
            });
        }
    }

    public static void onEvent(final String eventId, final String label) {
        // Logged on the calling thread before the manager check, as in prepareRewardAd.
        Log.d(TAG, "onEventValue->eventId:" + eventId + " label:" + label);
        if (sCocosGameManager != null) {
            UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sCocosGameManager.onEvent(eventId, label);
                }
            });
        }
    }


    public static void onEventMap(final String eventId, final String values) {
        if (sCocosGameManager != null) {
            UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The values string is forwarded unparsed, so the manager must read whatever
                    // format the game sends.
                    sCocosGameManager.onEventMap(eventId, values);
                }
            });
        }
    }

    public static void onEventValue(final String eventId, final String mapString, final int value) {
        // The log includes all three arguments before the null check.
        Log.d(TAG, "onEventValue->eventId:" + eventId + " mapString:" + mapString + " value:" + value);
        if (sCocosGameManager != null) {
            UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sCocosGameManager.onEventValue(eventId, mapString, value);
                }
            });
        }
    }

    public static void checkPermission(final boolean notice) {
        if (sCocosGameManager != null) {
            UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Without an explicit list, three permissions are requested, joined into one
                    // comma-separated string in the same form the two-argument overload passes
                    // through.
                    sCocosGameManager.checkPermission(notice,
                            "android.permission.READ_PHONE_STATE,android.permission.READ_EXTERNAL_STORAGE,android.permission.WRITE_EXTERNAL_STORAGE");
                }
            });
        }
    }

    public static void checkPermission(final boolean notice, final String permissions) {
        if (sCocosGameManager != null) {
            UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The caller's comma-separated permission string is forwarded unchanged.
                    sCocosGameManager.checkPermission(notice, permissions);
                }
            });
        }
    }

    public static void shareToWX(String scene, String title, String description, String url) {
        // Alias that does no posting itself; it goes through the four-argument overload to the
        // five-argument one.
        shareWebPageToWX(scene, title, description, url);
    }

    public static void shareWebPageToWX(String scene, String title, String description, String url) {
        // Fills the image path with null so the five-argument method does the null check and
        // UI-thread post.
        shareWebPageToWX(scene, title, description, url, null);
    }

    public static void requestWXLogin() {
        if (sCocosGameManager != null) {
            UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    public static void requestVisitorLogin() {
        if (sCocosGameManager != null) {
            UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

}
