/*
 * Shared helpers for the Robolectric tests. A static initializer fixes one local server url and
 * PORT for the whole run. resetApp clears app singletons by reflection, and startServer binds a
 * MockWebServer to that port. The wait helpers pump the main looper while polling what the game
 * script received. The script and log helpers read Robolectric's ShadowLog, so they only see what
 * was logged under the given tag.
 */
package com.smart.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.smart.game.cocos2dx.CocosGameActivity;
import com.smart.game.cocos2dx.bridge.JavaScriptToJavaBridge;
import com.smart.game.thread.NotImmediateWorkerPool;
import com.smart.game.thread.Worker;
import com.smart.game.thread.WorkerPool;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockWebServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Test helpers: the app keeps its state in singletons, which outlive a Robolectric test, so each
 * test starts from fresh ones. The ad server and the game server settings point at one local
 * port for the whole run, where each test starts its own MockWebServer.
 */
public final class TestSupport {
    public static final int PORT;

    static {
        // An externally set jjadsdk.server wins, and the properties are left as they are.
        // Otherwise a free port is found by binding port 0 and closing the socket, and the ad and
        // game server properties both get the same url.
        String server = System.getProperty("jjadsdk.server");
        if (server == null) {
            try (ServerSocket socket = new ServerSocket(0)) {
                server = "http://127.0.0.1:" + socket.getLocalPort() + "/";
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("jjadsdk.server", server);
            System.setProperty("smart.game.server", server);
        }
        PORT = Integer.parseInt(server.substring(server.lastIndexOf(':') + 1, server.length() - 1));
    }

    private TestSupport() {
    }

    public static void resetApp() throws Exception {
        // the package list fetch a finished test left queued runs now, not against the next server
        CountDownLatch drained = new CountDownLatch(1);
        NotImmediateWorkerPool.getInstance().execute(new Worker() {
            @Override
            protected void runTask() {
                drained.countDown();
            }
        });
        // The wait is capped at five seconds and its result is ignored, so the reset continues
        // even if the queue has not drained.
        drained.await(5, TimeUnit.SECONDS);
        // Glide keeps its own singleton, which is torn down through Glide rather than nulled.
        Glide.tearDown();
        // Each class and field here is looked up by name, so renaming one in the app breaks the
        // next test with ClassNotFoundException or NoSuchFieldException instead of a compile
        // error.
        setStatic("com.smart.game.ad.SplashAdWrapper", "sSplashAdWrapper", null);
        setStatic("com.smart.game.ad.BannerAdWrapper", "sBannerAdWrapper", null);
        setStatic("com.smart.game.ad.FeedAdWrapper", "sFeedAdWrapper", null);
        setStatic("com.smart.game.ad.InterstitialAdWrapper", "sInterstitialAdWrapper", null);
        setStatic("com.smart.game.ad.RewardAdWrapper", "sRewardAdWrapper", null);
        setStatic("com.smart.game.cocos2dx.ProgressBarController", "sProgressBarController", null);
        setStatic("com.smart.game.hulumanor.wxapi.WeiXinWrapper", "sWeiXinWrapper", null);
        setStatic("com.smart.game.cocos2dx.bridge.JavaScriptToJavaBridge", "sCocosGameManager", null);
        setStatic("com.smart.game.cocos2dx.bridge.CocosGameProxy", "isInitSuccess", false);
        setStatic("com.smart.game.cocos2dx.bridge.CocosGameProxy", "sAuthState", false);
        setStatic("com.smart.game.cocos2dx.bridge.CocosGameProxy", "sNetworkAvailable", false);
        // The proxy's flags go back to false, and it gets a new worker pool instead of null.
        setStatic("com.smart.game.cocos2dx.bridge.CocosGameProxy", "mWorkPool", new WorkerPool(1));
        setStatic("com.smart.game.network.InternetManager", "sInternetManager", null);
        setStatic("com.smart.game.network.request.RequestApi", "sInstance", null);
        setStatic("com.smart.game.network.utils.UserAgentCacheUtil", "sUa", null);
        setStatic("com.smart.jjadsdk.prefs.AdApiConfigPrefs", "instance", null);
        setStatic("com.smart.jjadsdk.request.AdRequestManager", "instance", null);
        setStatic("com.smart.jjadsdk.JJAdSDk", "sJjadConfig", null);
        // Replaced with an empty list, not null.
        setStatic("com.smart.jjadsdk.InstalledPackageFilter", "servicePackages", new ArrayList<String>());
        setStatic("com.smart.jjadsdk.activity.SmartAppPackageReceiver", "sReceiver", null);
        ((List<?>) getStatic("com.smart.jjadsdk.activity.SmartAppPackageReceiver", "sListeners")).clear();
        // NetworkChangeManager and SmartDownload keep their state on instances, so they are
        // reached through getInstance and their collections are cleared. getField also searches
        // superclasses.
        Object networkChangeManager = Class.forName("com.smart.game.network.NetworkChangeManager")
                .getMethod("getInstance").invoke(null);
        ((Collection<?>) getField(networkChangeManager, "mListeners")).clear();
        Object smartDownload = Class.forName("com.smart.system.download.SmartDownload")
                .getMethod("getInstance").invoke(null);
        ((Map<?, ?>) getField(smartDownload, "mTasks")).clear();
        ((Map<?, ?>) getField(smartDownload, "mCallbacks")).clear();
    }

    /**
     * Launches the main activity for a user who agreed before; the game script reports its load
     * start, which releases the calls held for it.
     */
    public static CocosGameActivity launchGame(Intent intent) throws InterruptedException {
        // commit writes synchronously, so the flag is stored before the activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_auth", Context.MODE_PRIVATE)
                .edit().putBoolean("authorized", true).commit();
        CocosGameActivity activity = Robolectric.buildActivity(CocosGameActivity.class, intent).setup().get();
        JavaScriptToJavaBridge.onLoadStart();
        waitForScript("Global.initSuccess()");
        return activity;
    }

    public static MockWebServer startServer(Dispatcher dispatcher) throws IOException {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(dispatcher);
        // Binds the fixed PORT on the loopback address. This throws if a previous server still
        // holds the port.
        server.start(InetAddress.getByName("127.0.0.1"), PORT);
        return server;
    }

    /**
     * What the game script received so far, in order.
     */
    public static List<String> scripts() {
        List<String> scripts = new ArrayList<>();
        // Takes every log level under the bridge's tag, unlike logs, which filters by level.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(CocosJavascriptJavaBridge.TAG)) {
            scripts.add(item.msg);
        }
        return scripts;
    }

    /**
     * The messages logged under a tag, e.g. a stand-in's calls.
     */
    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Log.INFO is 4, so VERBOSE and DEBUG messages are dropped and INFO, WARN, ERROR and
            // ASSERT are kept.
            if (item.type >= Log.INFO) {
                messages.add(item.msg);
            }
        }
        return messages;
    }

    public static void assertLogged(String tag, String message) {
        // Matches the whole message exactly, unlike the prefix match in waitForScript.
        if (!logs(tag).contains(message)) {
            throw new AssertionError("\"" + message + "\" not logged under " + tag + ": " + logs(tag));
        }
    }

    /**
     * Runs the main looper, where the app's callbacks and the game's thread run, until the
     * condition holds; background threads get up to five seconds.
     */
    public static void waitFor(Supplier<Boolean> condition) throws InterruptedException {
        // The five-second deadline runs from the first call. Each pass idles the main looper,
        // checks the condition and sleeps 10 ms, so the condition is always checked after an idle,
        // never before one.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.get()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; script received " + scripts());
            }
            Thread.sleep(10);
        }
    }

    /**
     * Waits until the game script received a script that starts with the prefix, and returns it.
     */
    public static String waitForScript(final String prefix) throws InterruptedException {
        waitFor(() -> findScript(prefix) != null);
        // Returns the first matching script in order, even when several match.
        return findScript(prefix);
    }

    private static String findScript(String prefix) {
        for (String script : scripts()) {
            if (script.startsWith(prefix)) {
                return script;
            }
        }
        return null;
    }

    public static Object getStatic(String className, String name) throws Exception {
        // Only fields declared on the named class itself are found; unlike getField, superclasses
        // are not searched.
        Field field = Class.forName(className).getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    public static void setStatic(String className, String name, Object value) throws Exception {
        Field field = Class.forName(className).getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static void setField(Object target, String name, Object value) throws Exception {
        // Looks only at the target's runtime class, not its superclasses.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    public static Object getField(Object target, String name) throws Exception {
        Class<?> type = target.getClass();
        // Walks up from the runtime class. Once Object's superclass, null, is reached, the last
        // NoSuchFieldException is rethrown.
        while (true) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
                if (type == null) {
                    throw e;
                }
            }
        }
    }
}
