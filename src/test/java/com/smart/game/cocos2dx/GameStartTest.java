/*
 * Covers startup: the consent dialog on first launch and what agreeing or declining does, then the
 * load progress and the closing of the splash screen. The consent tests build the activity
 * directly, so the dialog appears. The later tests use launchGame, which yields a started game.
 * Timing is driven by advancing the main looper's clock, so the splash tests can place the ad end
 * and the load end in either order.
 */
package com.smart.game.cocos2dx;

import static com.smart.game.TestSupport.assertLogged;
import static com.smart.game.TestSupport.logs;
import static com.smart.game.TestSupport.scripts;
import static com.smart.game.TestSupport.waitForScript;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.smart.game.TestSupport;
import com.smart.game.cocos2dx.bridge.JavaScriptToJavaBridge;
import com.smart.game.cocos2dx.view.LoadProgressBar;
import com.smart.game.hulumanor.R;
import com.smart.jjadsdk.JJAdSDk;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/**
 * Launch and consent, load progress and splash close.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    /**
     * Clears stored state before each test, so each launch is treated as the first unless the test
     * itself launches twice.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
    }

    /**
     * Drains the main looper, running everything already due.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances the main looper's clock by the given time, running the tasks that fall due within
     * it.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The most recent dialog shown, which on a first launch is the consent dialog.
     */
    private static AlertDialog agreementDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void firstLaunchAsksAndAgreeingStartsTheGame() throws Exception {
        Robolectric.buildActivity(CocosGameActivity.class).setup();
        assertTrue(agreementDialog().isShowing());
        // Nothing is called on the platform SDK until the user agrees.
        assertTrue(logs("MiCommplatform").isEmpty());

        agreementDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Agreeing records consent with the SDK first and only then logs in.
        assertEquals("onUserAgreed", logs("MiCommplatform").get(0));
        assertEquals("miLogin", logs("MiCommplatform").get(1));
        assertEquals("placeholder_jj_ad_app_id", JJAdSDk.getsJjadConfig().getmADAppId());
        assertLogged("MobclickAgent", "auth_dialog1 label_sure");
        assertLogged("MyUpgrade", "setChannel xiaomi");
        assertLogged("MyUpgrade", "checVersion: no update");

        // The game reports its start; the scripts queued before it are released.
        JavaScriptToJavaBridge.initCocosSuccess();
        waitForScript("Global.initSuccess()");
        // The first four scripts are sent in this order before Global.initSuccess: version code,
        // version name, user agent, then network state.
        assertEquals("Global.setAppVersionCode('1')", scripts().get(0));
        assertEquals("Global.setAppVersionName('1.0.0')", scripts().get(1));
        assertTrue(scripts().get(2).startsWith("Global.setUserAgent('Mozilla/5.0 (Linux; U; Android"));
        // The user agent ends with the app's version name and code.
        assertTrue(scripts().get(2).endsWith(" AV/1.0.0 AVC/1')"));
        assertEquals("Global.onNetworkStateChange(false)", scripts().get(3));
    }

    @Test
    public void decliningAsksTheXiaomiSdkToExit() {
        CocosGameActivity activity = Robolectric.buildActivity(CocosGameActivity.class).setup().get();
        // Declining asks the SDK to exit and kills the process, which ShadowProcess records.
        agreementDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        assertEquals("miAppExit", logs("MiCommplatform").get(0));
        assertFalse(logs("MiCommplatform").contains("miLogin"));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertLogged("MobclickAgent", "auth_dialog1 label_cancel");
        // A declined dialog leaves the user not authorized, so the next launch asks again.
        assertFalse(new UserAuthManager(activity).isAuthorized());
    }

    @Test
    public void laterLaunchesDoNotAsk() {
        Robolectric.buildActivity(CocosGameActivity.class).setup();
        AlertDialog first = agreementDialog();
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Robolectric.buildActivity(CocosGameActivity.class).setup();
        idle();
        // The second launch shows no new dialog, so the latest is still the first, yet it logs in
        // again, making two logins in all.
        assertEquals(first, agreementDialog());
        assertEquals(2, logs("MiCommplatform").stream().filter("miLogin"::equals).count());
    }

    @Test
    public void progressFollowsOnLoading() throws Exception {
        CocosGameActivity activity = TestSupport.launchGame(new Intent());
        JavaScriptToJavaBridge.showSplashAd("onAuthSuccess", "A414");
        // 3 out of 4 gives 3/4 = 0.75, shown as 75% in the message and stored as 0.75 in the bar's
        // progress.
        JavaScriptToJavaBridge.onLoading(3, 4);
        idle();

        assertEquals("正在加载…75%", ((TextView) activity.findViewById(R.id.load_message)).getText().toString());
        LoadProgressBar progressBar = activity.findViewById(R.id.load_progressbar);
        assertEquals(0.75f, (float) TestSupport.getField(progressBar, "mProgress"), 0.001f);
    }

    @Test
    public void splashClosesOnceTheAdEndedAfterTheLoadEnded() throws Exception {
        CocosGameActivity activity = TestSupport.launchGame(new Intent());
        JavaScriptToJavaBridge.showSplashAd("onAuthSuccess", "A414");
        JavaScriptToJavaBridge.onLoadEnd();
        idle();
        // The load has ended but the splash ad is still running, so the container stays.
        assertNotNull(activity.findViewById(R.id.splash_container));

        // After one second the ad has ended too, and with both done the container is removed.
        idleFor(1000);
        assertNull(activity.findViewById(R.id.splash_container));
    }

    @Test
    public void splashClosesOnceTheLoadEndedAfterTheAdEnded() throws Exception {
        CocosGameActivity activity = TestSupport.launchGame(new Intent());
        JavaScriptToJavaBridge.showSplashAd("onAuthSuccess", "A414");
        // The ad ends first, but without the load end the container stays.
        idleFor(1000);
        assertNotNull(activity.findViewById(R.id.splash_container));

        // initCocosSuccess reports the load end 500 ms later
        JavaScriptToJavaBridge.initCocosSuccess();
        // 400 ms is still short of the 500 ms delay, so the container is still there.
        idleFor(400);
        assertNotNull(activity.findViewById(R.id.splash_container));
        // At 600 ms the load end has been reported, and the container is removed.
        idleFor(200);
        assertNull(activity.findViewById(R.id.splash_container));
    }
}
