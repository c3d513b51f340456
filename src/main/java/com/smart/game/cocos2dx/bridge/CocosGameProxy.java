/*
 * Forwards native events into the Cocos game's JavaScript by building `Global.*(...)` call strings
 * and evaluating them with CocosJavascriptJavaBridge.evalString. Each call is wrapped in a Worker
 * and handed to mWorkPool. Inside the worker, the task takes the pool's monitor and waits until
 * isInitSuccess is true, then posts the script through CocosHelper.runOnGameThread, so calls made
 * before the script side is ready are held rather than run early. setInitSuccess flips that flag
 * under the same monitor and wakes the waiters. initSuccess caches version and user-agent data so
 * a later setInitSuccess can queue the same startup script again. String arguments go through
 * escapeJs so they can sit inside single-quoted JavaScript literals.
 */
package com.smart.game.cocos2dx.bridge;

import android.util.Log;

import com.cocos.lib.CocosActivity;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.smart.game.data.EnvironmentConfig;
import com.smart.game.thread.Worker;
import com.smart.game.thread.WorkerPool;

/**
 * Java 代理类，用于调用 Cocos游戏 原生Javascript代码
 */
public class CocosGameProxy {
    private static CocosActivity mContext;
    /**
     * Last value given to onNetworkStateChange; the init task reads it when it runs, so the game
     * receives the newest state rather than the one known when initSuccess was called.
     */
    private static boolean sNetworkAvailable;
    /**
     * Gate for every queued call; it is written under the mWorkPool monitor in setInitSuccess and
     * tested under that monitor in each worker.
     */
    private static volatile boolean isInitSuccess = false;
    /**
     * The three cached values are filled by initSuccess and reused when setInitSuccess queues a
     * replay; before the first initSuccess they are 0 and null, and escapeJs turns a null into the
     * text null.
     */
    private static String sUserAgent;
    private static int sVersionCode;
    private static String sVersionName;
    /**
     * Key given only to the startup worker, so setInitSuccess can ask the pool whether that worker
     * is already present.
     */
    private static String INIT_KEY = "init";
    /**
     * Set from outside through setAuthState; setInitSuccess replays startup only while it is true.
     */
    private static boolean sAuthState = false;
    /**
     * Runs the queued calls and also serves as the monitor that all wait/notifyAll calls use.
     */
    private static WorkerPool mWorkPool = new WorkerPool(1);

    public static boolean isAuthorized() {
        return sAuthState;
    }

    public static void setAuthState(boolean authState) {
        CocosGameProxy.sAuthState = authState;
    }

    public static boolean isInitSuccess() {
        return isInitSuccess;
    }

    /**
     * Sets the gate under the pool monitor, optionally queues another startup task, then notifyAll
     * wakes every worker blocked in wait(); those workers test the flag again, so a call with
     * false leaves them waiting.
     */
    public static void setInitSuccess(boolean initSuccess) {
        synchronized (mWorkPool) {
            isInitSuccess = initSuccess;
            // The replay needs both authorization and no worker found under INIT_KEY; for example,
            // authorized with no pending init worker means initSuccess runs again with the cached
            // code, name and agent.
            if (isAuthorized() && mWorkPool.getWorker(INIT_KEY) == null) {
                initSuccess(sVersionCode, sVersionName, sUserAgent);
            }
            mWorkPool.notifyAll();
        }
    }

    public static void transformOldData(final String loginToken, final String userId) {
        execute(new Runnable() {
            @Override
            public void run() {
                // Both arguments are escaped and quoted, so a null token reaches JavaScript as the
                // string 'null', not as the null value.
                CocosJavascriptJavaBridge.evalString("Global.transformOldData('" + escapeJs(loginToken) + "','" + escapeJs(userId) + "')");
            }
        });
    }

    public static void loginSuccess(String loginToken, boolean isNewUser, String userAgent) {
    }

    /**
     * Caches the arguments first so setInitSuccess can replay them, then queues the keyed startup
     * worker that waits on the same gate as every other call.
     */
    public static void initSuccess(final int versionCode, final String versionName, final String userAgent) {
        sVersionCode = versionCode;
        sVersionName = versionName;
        sUserAgent = userAgent;
        // Check test environment
        if (EnvironmentConfig.testEnvironmentFileOnSDisExist()) {
            openTestMode();
        }
        Log.d("CocosGameManager", "initSuccess: " + sVersionCode + " " + sVersionName + " " + sUserAgent);
        execute(INIT_KEY, new Runnable() {
            @Override
            public void run() {
                Log.d("CocosGameManager", "run: Global.initSuccess()");
                // The int is concatenated without escaping but still wrapped in quotes, so 12
                // reaches the game as the string '12'.
                CocosJavascriptJavaBridge.evalString("Global.setAppVersionCode('" + versionCode + "')");
                CocosJavascriptJavaBridge.evalString("Global.setAppVersionName('" + escapeJs(versionName) + "')");
                CocosJavascriptJavaBridge.evalString("Global.setUserAgent('" + escapeJs(userAgent) + "')");
                CocosJavascriptJavaBridge.evalString("Global.onNetworkStateChange(" + sNetworkAvailable + ")");
                // Global.initSuccess is evaluated last, after version, user agent and network
                // state have been pushed.
                CocosJavascriptJavaBridge.evalString("Global.initSuccess()");
            }
        });
    }

    public static void refresh() {
        execute(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString("Global.refresh()");
            }
        });
    }

    /**
     * Android物理按键‘返回键‘被按下
     */
    public static void onBackPressd() {
        execute(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString("Global.onBackPressd()");
            }
        });
    }

    public static void logout() {
        execute(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString("Global.logout()");
            }
        });
    }

    public static void onJinbiResult(final int obtainedJinbi, final int currentTime) {
        execute(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString("Global.onJinbiResult(" + obtainedJinbi + "," + currentTime + ")");
            }
        });
    }

    /**
     * 打开指定页面
     *
     * @param uri 页面路径
     */
    public static void openScene(final String uri) {
        execute(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString("Global.openScene('" + escapeJs(uri) + "')");
            }
        });
    }

    public static void openTestMode() {
        execute(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString("Global.openTestMode()");
            }
        });
    }

    public static void onNetworkStateChange(boolean networkAvailable) {
        // Stored before queuing so that a startup task run later replays this state.
        CocosGameProxy.sNetworkAvailable = networkAvailable;
        execute(new Runnable() {
            @Override
            public void run() {
                // A Java boolean concatenates to the bare literals true or false, which JavaScript
                // reads as booleans.
                CocosJavascriptJavaBridge.evalString("Global.onNetworkStateChange(" + networkAvailable + ")");
            }
        });
    }

    public static void onAuthFromWXCallback(final boolean result, final String scene, final String info) {
        execute(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString("Global.onAuthFromWXCallback(" + result + ",'" + escapeJs(scene) + "','" + escapeJs(info) + "')");
            }
        });
    }

    public static void onShareToWXCallback(final boolean result, final String scene) {
        execute(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString("Global.onShareToWXCallback(" + result + ",'" + escapeJs(scene) + "')");
            }
        });
    }

    public static void onSubscribeMessageCallback(final boolean success, final String openId, final int scene) {
        execute(new Runnable() {
            @Override
            public void run() {
                // The trailing 0 is a fixed fourth argument that the Java caller cannot set.
                CocosJavascriptJavaBridge.evalString("Global.onSubscribeMessageCallback(" + success + ",'" + escapeJs(openId) + "'," + scene + ",0)");
            }
        });
    }

    public static void onRewardAdCallback(final boolean result, final String info) {
        execute(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString("Global.onRewardAdCallback(" + result + ",'" + escapeJs(info) + "')");
            }
        });
    }

    public static void onInterstitialAdCallback(final boolean result, final String info) {
        execute(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString("Global.onInterstitialAdCallback(" + result + ",'" + escapeJs(info) + "')");
            }
        });
    }

    public static void onInterstitialAdDismissCallback(final String info) {
        execute(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString("Global.onInterstitialAdDismissCallback('" + escapeJs(info) + "')");
            }
        });
    }

    /**
     * 展示 横幅广告
     */
    public static void showBannerAd() {
        execute(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString("Global.showBannerAd()");
            }
        });
    }

    public static void onBannerAdCallback(final boolean result, final String errorMsg) {
        execute(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString("Global.onBannerAdCallback(" + result + ",'" + escapeJs(errorMsg) + "')");
            }
        });
    }

    public static void onBannerAdDismissCallback(final String scene) {
        execute(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString("Global.onBannerAdDismissCallback('" + escapeJs(scene) + "')");
            }
        });
    }

    public static void onFeedAdCallback(final boolean result, final String errorMsg) {
        execute(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString("Global.onFeedAdCallback(" + result + ",'" + escapeJs(errorMsg) + "')");
            }
        });
    }

    public static void onJinbiCallback(final int currentJinbiNumber, final long currentProgressTime) {
        execute(new Runnable() {
            @Override
            public void run() {
                // The long is written as a plain decimal number, e.g. 90000 becomes
                // Global.onJinbiCallback(3,90000).
                CocosJavascriptJavaBridge.evalString("Global.onJinbiCallback(" + currentJinbiNumber + "," + currentProgressTime + ")");
            }
        });
    }

    public static void callCocosGameMethod(final String methodString) {
        execute(new Runnable() {
            @Override
            public void run() {
                // The string is evaluated as given with no escaping, so the caller must pass a
                // complete, valid JavaScript expression.
                CocosJavascriptJavaBridge.evalString(methodString);
            }
        });
    }

    /**
     * 转义拼接到 Javascript 单引号字符串中的参数
     */
    private static String escapeJs(String value) {
        if (value == null) {
            // Returns the four letters null; because callers wrap the result in quotes, JavaScript
            // receives the string 'null'.
            return "null";
        }
        // Backslashes are doubled first so the backslashes added for quotes and newlines are not
        // doubled again; for example, a\b's becomes a\\b\'s. Only these four characters are
        // escaped.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * 在 CocosGame 线程中运行
     */
    private static void execute(final Runnable runnable) {
        // Unkeyed calls pass a null key, so only the startup worker can be found by getWorker.
        execute(null, runnable);
    }

    /**
     * The key is stored on the Worker so setInitSuccess can look up a pending startup worker by
     * INIT_KEY.
     */
    private static void execute(String key, final Runnable runnable) {
        mWorkPool.execute(new Worker(key) {
            @Override
            protected void runTask() {
                // The worker holds the pool monitor and either runs the call at once or waits.
                // wait() releases the monitor so setInitSuccess can enter, set the flag and
                // notify; the flag is tested again after each wake-up, so a notify from
                // setInitSuccess(false) or a spurious wake-up keeps the call waiting. If the wait
                // is interrupted, the call is dropped after the stack trace is printed.
                synchronized (mWorkPool) {
                    // Fast path once the gate is open; the script is posted while the monitor is
                    // still held.
                    if (isInitSuccess) {
                        executeForGLThread(runnable);
                    } else {
                        try {
                            while (!isInitSuccess) {
                                mWorkPool.wait();
                            }
                            executeForGLThread(runnable);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    private static void executeForGLThread(Runnable runnable) {
        // Hands the script to the Cocos game thread, the thread on which the JavaScript engine
        // runs.
        CocosHelper.runOnGameThread(runnable);
    }
}
