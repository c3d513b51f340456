/*
 * Checks the requests the game script makes of the host, such as sharing, permissions, analytics
 * and exiting, and the messages the host sends back as script text. It also checks how the bridge
 * holds or drops script calls. Each test resets the app first and launches the game itself, or
 * leaves it unlaunched to see calls dropped. Replies are checked through the script log, the tool
 * logs, toasts and the activity shadow. Stored login and consent are written to shared preferences
 * before the launch, so the start sees them.
 */
package com.smart.game.cocos2dx;

import static com.smart.game.TestSupport.assertLogged;
import static com.smart.game.TestSupport.logs;
import static com.smart.game.TestSupport.scripts;
import static com.smart.game.TestSupport.waitForScript;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.smart.game.TestSupport;
import com.smart.game.analysis.AnalysisAgent;
import com.smart.game.cocos2dx.bridge.CocosGameProxy;
import com.smart.game.cocos2dx.bridge.JavaScriptToJavaBridge;
import com.smart.game.network.NetworkChangeManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * System share, logout, old data, host requests, toast, analytics, network state, back key, exit,
 * open scene, and the bridge's rules.
 */
@RunWith(RobolectricTestRunner.class)
public class HostRequestsTest {

    /**
     * Resets the app before each test so that scripts, logs and stored values from other tests do
     * not leak in.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes the stored login to the game's preferences. commit writes at once, so a launch right
     * after it reads the values.
     */
    private static void storeLogin(String token, String userId) {
        RuntimeEnvironment.getApplication().getSharedPreferences("cocos_game", Context.MODE_PRIVATE).edit()
                .putString("login_token", token).putString("login_user_id", userId).commit();
    }

    @Test
    public void shareOpensTheSystemChooser() throws Exception {
        CocosGameActivity game = TestSupport.launchGame(new Intent());
        JavaScriptToJavaBridge.share("come and play");
        idle();
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent, which carries the text as EXTRA_TEXT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("come and play", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void logoutClearsTheStoredTokenAndTellsTheScript() throws Exception {
        storeLogin("token-1", "user-1");
        TestSupport.launchGame(new Intent());
        JavaScriptToJavaBridge.logout();
        waitForScript("Global.logout()");
        // Logout leaves an empty token in storage rather than removing the key.
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("cocos_game", Context.MODE_PRIVATE)
                .getString("login_token", null));
    }

    @Test
    public void aStoredLoginIsHandedToTheScriptAtStart() throws Exception {
        storeLogin("token-1", "user-1");
        TestSupport.launchGame(new Intent());
        // A stored token and user id are passed to the script at start, in that order.
        assertEquals("Global.transformOldData('token-1','user-1')", waitForScript("Global.transformOldData"));
    }

    @Test
    public void withoutAStoredLoginNoOldDataMoves() throws Exception {
        // An empty token counts as no login even when a user id is stored.
        storeLogin("", "user-1");
        TestSupport.launchGame(new Intent());
        assertTrue(scripts().stream().noneMatch(s -> s.startsWith("Global.transformOldData")));
    }

    @Test
    public void keepScreenOnSetsAndClearsTheWindowFlag() throws Exception {
        CocosGameActivity game = TestSupport.launchGame(new Intent());
        JavaScriptToJavaBridge.setKeepScreenOn(true);
        idle();
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        JavaScriptToJavaBridge.setKeepScreenOn(false);
        idle();
        assertEquals(0, game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void checkPermissionAsksOnlyForWhatIsNotGranted() throws Exception {
        CocosGameActivity game = TestSupport.launchGame(new Intent());
        // Phone state is granted beforehand, so with no list given only the two storage
        // permissions are asked for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        JavaScriptToJavaBridge.checkPermission(true);
        idle();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(game).getLastRequestedPermission().requestedPermissions);
        assertLogged("MobclickAgent", "request_permissions");

        // the list is split on commas alone, so a space stays in the name
        JavaScriptToJavaBridge.checkPermission(true, "android.permission.READ_PHONE_STATE, android.permission.CAMERA");
        idle();
        assertArrayEquals(new String[]{" android.permission.CAMERA"},
                shadowOf(game).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void checkPermissionWithAnEmptyListOrAllGrantedAsksNothing() throws Exception {
        CocosGameActivity game = TestSupport.launchGame(new Intent());
        // An empty list asks nothing, and the camera, once granted, is not asked again; no request
        // is made at all.
        JavaScriptToJavaBridge.checkPermission(true, "");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        JavaScriptToJavaBridge.checkPermission(true, Manifest.permission.CAMERA);
        idle();
        assertNull(shadowOf(game).getLastRequestedPermission());
    }

    @Test
    public void showToastShowsTheText() throws Exception {
        TestSupport.launchGame(new Intent());
        JavaScriptToJavaBridge.showToast("level up");
        idle();
        assertEquals("level up", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void analyticsCallsReachTheAnalyticsSdkWithTheirMaps() throws Exception {
        TestSupport.launchGame(new Intent());
        JavaScriptToJavaBridge.onEvent("level_start");
        JavaScriptToJavaBridge.onEvent("level_end", "win");
        JavaScriptToJavaBridge.onEventMap("shop", "sword,10");
        JavaScriptToJavaBridge.onEventValue("play_time", "level3,hard", 42);
        idle();
        assertLogged("MobclickAgent", "level_start");
        assertLogged("MobclickAgent", "level_end win");
        assertLogged("MobclickAgent", "shop {valueString0=sword, valueString1=10}");
        assertLogged("MobclickAgent", "play_time {valueString0=level3, valueString1=hard} 42");
    }

    @Test
    public void analyticsMapsSplitOnCommas() {
        // In "a,,b," the inner empty field becomes an entry with an empty value, the trailing one
        // adds none, and the map holds 3 entries.
        Map<String, String> strings = AnalysisAgent.getStringMapFromString("a,,b,");
        assertEquals(3, strings.size());
        assertEquals("", strings.get("valueString1"));
        assertEquals("b", strings.get("valueString2"));

        Map<String, Object> expected = new HashMap<>();
        expected.put("value0", 12);
        expected.put("value1", "x");
        // A numeric field becomes an Integer, so the map holds 12 and "x" under value0 and value1.
        assertEquals(expected, AnalysisAgent.getObjectMapFromString("12,x"));
    }

    @Test
    public void connectivityChangesReachTheScriptAndOfflineResumeWarns() throws Exception {
        CocosGameActivity game = TestSupport.launchGame(new Intent());
        Collection<?> listeners = (Collection<?>) TestSupport.getField(NetworkChangeManager.getInstance(), "mListeners");
        // The broadcasts only reach the script once the game has registered its listener, so the
        // test waits for that first.
        TestSupport.waitFor(() -> !listeners.isEmpty());
        game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitForScript("Global.onNetworkStateChange(true)");

        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Waits until a false change comes after the earlier true one; the false sent at start
        // does not count.
        TestSupport.waitFor(() -> scripts().lastIndexOf("Global.onNetworkStateChange(false)") > scripts().indexOf("Global.onNetworkStateChange(true)"));

        // Clears earlier toasts, so the toast checked below comes from the resume.
        ShadowToast.reset();
        game.onPause();
        game.onResume();
        assertEquals("网络不可用，请检查网络设置。", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Sends both the key down and the key up, then drains the looper so that the handling has run.
     */
    private static void pressBack(CocosGameActivity game) {
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void backClosesTheProgressBarOrGoesToTheGame() throws Exception {
        CocosGameActivity game = TestSupport.launchGame(new Intent());
        ProgressBarController.getInstance(game).show((ViewGroup) game.findViewById(android.R.id.content));
        // While the progress bar is up, back only closes it and nothing is sent to the script.
        pressBack(game);
        assertFalse(ProgressBarController.getInstance(game).isShown());
        assertTrue(scripts().stream().noneMatch(s -> s.equals("Global.onBackPressd()")));

        // The next back goes to the game script, and the activity does not finish.
        pressBack(game);
        waitForScript("Global.onBackPressd()");
        assertFalse(game.isFinishing());
    }

    @Test
    public void finishExitsThroughTheXiaomiSdk() throws Exception {
        TestSupport.launchGame(new Intent());
        JavaScriptToJavaBridge.finish();
        idle();
        assertLogged("MiCommplatform", "miAppExit");
        // Exit goes through the SDK and then kills the process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void theDataUriOfAStartOrRestartOpensItsScene() throws Exception {
        CocosGameActivity game = TestSupport.launchGame(new Intent(Intent.ACTION_VIEW, Uri.parse("smartgame://scene/shop?id=1")));
        // A data URI on the starting intent is passed to the script to open its scene.
        assertEquals("Global.openScene('smartgame://scene/shop?id=1')", waitForScript("Global.openScene"));
        assertLogged("MobclickAgent", "openScene");

        game.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("smartgame://scene/it's")));
        // The quote in it's arrives backslash-escaped inside the single-quoted argument.
        assertEquals("Global.openScene('smartgame://scene/it\\'s')", waitForScript("Global.openScene('smartgame://scene/it"));
    }

    @Test
    public void scriptStringsAreEscapedForSingleQuotes() throws Exception {
        TestSupport.launchGame(new Intent());
        CocosGameProxy.onShareToWXCallback(true, "a\\b's\nc");
        // A backslash is doubled, a single quote gets a backslash and a newline becomes \n, so
        // "a\b's", then a newline, then "c" becomes a\\b\'s\nc.
        assertEquals("Global.onShareToWXCallback(true,'a\\\\b\\'s\\nc')", waitForScript("Global.onShareToWXCallback"));
        CocosGameProxy.onBannerAdCallback(false, null);
        // A null string arrives as the text 'null'.
        assertEquals("Global.onBannerAdCallback(false,'null')", waitForScript("Global.onBannerAdCallback"));
    }

    @Test
    public void scriptCallsWaitUntilTheGameReportsItsStart() throws Exception {
        // Consent is stored beforehand, so no dialog stands in the way of the launch.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_auth", Context.MODE_PRIVATE)
                .edit().putBoolean("authorized", true).commit();
        Robolectric.buildActivity(CocosGameActivity.class).setup();
        CocosGameProxy.refresh();
        // The sleep and drain give a queued call time to go out; none does before the start is
        // reported.
        Thread.sleep(100);
        idle();
        assertTrue(scripts().isEmpty());
        // a wake-up without the start keeps them waiting
        CocosGameProxy.setInitSuccess(false);
        Thread.sleep(100);
        idle();
        assertTrue(scripts().isEmpty());

        // Reporting the start releases the queued refresh, which is sent after Global.initSuccess.
        JavaScriptToJavaBridge.initCocosSuccess();
        waitForScript("Global.refresh()");
        assertTrue(scripts().indexOf("Global.initSuccess()") < scripts().indexOf("Global.refresh()"));
    }

    @Test
    public void bridgeCallsWithoutAGameAreDropped() {
        // No game was launched, so the calls do nothing: no toast, no start flag and no analytics.
        JavaScriptToJavaBridge.showToast("lost");
        JavaScriptToJavaBridge.onLoadStart();
        idle();
        assertNull(ShadowToast.getLatestToast());
        assertFalse(CocosGameProxy.isInitSuccess());
        assertTrue(logs("MobclickAgent").isEmpty());
    }
}
