/*
 * Exercises every ad kind the game script can ask for, from the bridge call through to the views
 * and the scripts sent back. Before each test a local AdServer is started with two image paths,
 * and each test sets how its ad endpoint answers before it calls the bridge. Banner and feed ads
 * land in the activity's banner layout, so the tests wait on that layout's child count and on the
 * server's request counts. The server is stopped after each test so that it does not answer the
 * next one.
 */
package com.smart.game.cocos2dx;

import static com.smart.game.TestSupport.assertLogged;
import static com.smart.game.TestSupport.logs;
import static com.smart.game.TestSupport.scripts;
import static com.smart.game.TestSupport.waitFor;
import static com.smart.game.TestSupport.waitForScript;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.smart.game.AdServer;
import com.smart.game.TestSupport;
import com.smart.game.cocos2dx.bridge.JavaScriptToJavaBridge;
import com.smart.game.hulumanor.R;
import com.smart.jjadsdk.apiad.view.JJExpressBannerAdView;
import com.smart.jjadsdk.apiad.view.JJExpressFeedAdView;
import com.smart.system.advertisement.AdBaseView;

import okhttp3.mockwebserver.MockResponse;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Splash ad, reward video, interstitial, banner and feed, and the splash and banner/feed rules
 * they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class GameAdsTest {
    /**
     * The local HTTP server standing in for the ad backend; it records how often each path is
     * requested.
     */
    private AdServer mAdServer;
    private CocosGameActivity mActivity;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        mAdServer = new AdServer();
        // Registers the two image paths that ad responses can point at, so their images load
        // instead of failing.
        mAdServer.image("/img/1.png").image("/img/logo.png");
        // The game is launched only after the server is set up, so anything it asks for at start
        // can already be answered.
        mActivity = TestSupport.launchGame(new Intent());
    }

    @After
    public void tearDown() throws Exception {
        // Stops the server so that it does not carry answers or counts into the next test.
        mAdServer.stop();
    }

    /**
     * Drains the main looper so that bridge calls posted to it have run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ViewGroup bannerLayout() {
        return mActivity.findViewById(R.id.banner_layout);
    }

    private CocosGameManager manager() throws Exception {
        // Reads the manager the bridge keeps in a private static field, so a test can move its
        // pause time.
        return (CocosGameManager) TestSupport.getStatic("com.smart.game.cocos2dx.bridge.JavaScriptToJavaBridge", "sCocosGameManager");
    }

    @Test
    public void splashAdShowsOnRequestAndAsksForTheBanner() throws Exception {
        JavaScriptToJavaBridge.showSplashAd("onAuthSuccess", "A414");
        idle();

        ViewGroup container = mActivity.findViewById(R.id.splash_container);
        // The splash container's first child must be the ad label text view once the splash ad is
        // exposed.
        assertEquals("广告", ((TextView) container.getChildAt(0)).getText().toString());
        assertLogged("MobclickAgent", "splash_ad {valueString0=onADExposure, valueString1=onAuthSuccess}");
        // After the splash ad, the game script is asked to show its banner.
        waitForScript("Global.showBannerAd()");
    }

    @Test
    public void splashAdReturnsOnlyAfterMoreThan30SecondsInTheBackground() throws Exception {
        mActivity.onPause();
        // A pause 20 seconds ago is under the 30-second rule, so bringing the game back shows no
        // splash ad.
        TestSupport.setField(manager(), "mLastPauseTime", System.currentTimeMillis() - 20000);
        mActivity.onNewIntent(new Intent());
        idle();
        assertFalse(logs("JJAdManager").contains("showSplashAd onNewIntent A414"));

        // A pause 40 seconds ago is over the rule, so the same return shows the splash ad.
        TestSupport.setField(manager(), "mLastPauseTime", System.currentTimeMillis() - 40000);
        mActivity.onNewIntent(new Intent());
        idle();
        assertLogged("JJAdManager", "showSplashAd onNewIntent A414");
    }

    @Test
    public void splashAdWithAnEmptyIdEndsAtOnce() {
        // An empty ad id ends the splash ad at once; together with the load end, the splash
        // container is removed.
        JavaScriptToJavaBridge.showSplashAd("control", "");
        JavaScriptToJavaBridge.onLoadEnd();
        idle();
        assertEquals(null, mActivity.findViewById(R.id.splash_container));
    }

    @Test
    public void rewardVideoRewardsTheScene() throws Exception {
        // Preparing loads the reward video ahead of time; the load is reported to analytics under
        // the scene name.
        JavaScriptToJavaBridge.prepareRewardAd("level", "channel", "R1");
        idle();
        assertLogged("MobclickAgent", "reward_ad {valueString0=prepareAd_onLoaded, valueString1=level}");

        JavaScriptToJavaBridge.showRewardAd("level", "channel", "R1");
        // Two single looper steps stop the flow midway, while the progress bar is still up and
        // before the reward result arrives.
        shadowOf(Looper.getMainLooper()).runOneTask();
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(ProgressBarController.getInstance(mActivity).isShown());
        // Once the rest has run, the scene is rewarded and the progress bar is gone.
        idle();
        assertEquals("Global.onRewardAdCallback(true,'level')", waitForScript("Global.onRewardAdCallback"));
        assertFalse(ProgressBarController.getInstance(mActivity).isShown());
    }

    @Test
    public void rewardVideoFailureToastsAndTellsTheScript() throws Exception {
        // An empty ad id makes the video fail, so the script gets false for the scene and a toast
        // is shown.
        JavaScriptToJavaBridge.showRewardAd("level", "channel", "");
        assertEquals("Global.onRewardAdCallback(false,'level')", waitForScript("Global.onRewardAdCallback"));
        assertEquals("网络连接失败，请重试", ShadowToast.getTextOfLatestToast());
        assertFalse(ProgressBarController.getInstance(mActivity).isShown());
    }

    @Test
    public void interstitialReportsShownAndDismissed() throws Exception {
        JavaScriptToJavaBridge.showInterstitialAd("pause", "I1", 600, 400);
        assertEquals("Global.onInterstitialAdCallback(true,'pause')", waitForScript("Global.onInterstitialAdCallback"));
        // A shown interstitial reports first that it was shown and then that it was dismissed,
        // each carrying the scene name.
        assertEquals("Global.onInterstitialAdDismissCallback('pause')", waitForScript("Global.onInterstitialAdDismissCallback"));

        JavaScriptToJavaBridge.showInterstitialAd("menu", "", 600, 400);
        // The prefix includes false so that the wait does not match the earlier true callback for
        // the pause scene.
        assertEquals("Global.onInterstitialAdCallback(false,'menu')", waitForScript("Global.onInterstitialAdCallback(false"));
    }

    @Test
    public void bannerShowsAJJCardAndItsCloseTellsTheScript() throws Exception {
        // The endpoint answers with a single ad whose title carries the 5. The click-report path
        // answers plainly so that the report can be counted.
        mAdServer.answer("/api/ad", AdServer.answerOf(mAdServer.ad(5, 1))).answer("/report/click_params", "ok");
        // true with 20 puts the banner at the bottom with a 20-pixel bottom margin, and the final
        // false means no background frame; the asserts below check this.
        JavaScriptToJavaBridge.showBannerAd("home", "B1", 600, 200, true, 20, false);
        waitFor(() -> bannerLayout().getChildCount() == 1);

        AdBaseView<?> adView = (AdBaseView<?>) bannerLayout().getChildAt(0);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) adView.getLayoutParams();
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params.gravity);
        assertEquals(20, params.bottomMargin);
        // The ad view wraps the JJ banner card as its first child, and the card's left-text layout
        // holds the title.
        JJExpressBannerAdView card = (JJExpressBannerAdView) adView.getChildAt(0);
        assertEquals("ad title 5", ((TextView) card.findViewById(R.id.samrt_ad_lefttext)
                .findViewById(R.id.cards_item_leftText_rightImage_title)).getText().toString());

        // A down followed by an up at the same point counts as a click on the ad. Each event is
        // recycled after it is dispatched.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(0, 0, action, 10, 10, 0);
            adView.dispatchTouchEvent(event);
            event.recycle();
        }
        assertLogged("AdEventTracker", "trackClick home");

        View dislike = card.findViewById(R.id.samrt_ad_lefttext).findViewById(R.id.iv_listitem_dislike);
        dislike.performClick();
        // The card's dislike button removes the banner and tells the script which scene closed it.
        assertEquals("Global.onBannerAdDismissCallback('home')", waitForScript("Global.onBannerAdDismissCallback"));
        assertEquals(0, bannerLayout().getChildCount());
        // The click report reaches the server later, so the count is awaited rather than checked
        // at once.
        waitFor(() -> mAdServer.count("/report/click_params") == 1);
    }

    @Test
    public void bannerWithBackgroundSitsInAnAnimatedFrameUntilHidden() throws Exception {
        mAdServer.answer("/api/ad", AdServer.answerOf(mAdServer.ad(1, 1)));
        // With false and 0 the banner sits at the top, and the final true wraps it in a frame
        // whose animated background runs.
        JavaScriptToJavaBridge.showBannerAd("home", "B1", 600, 400, false, 0, true);
        waitFor(() -> bannerLayout().getChildCount() == 1);

        FrameLayout frame = (FrameLayout) bannerLayout().getChildAt(0);
        assertTrue(frame.getBackground() instanceof AnimationDrawable);
        assertTrue(((AnimationDrawable) frame.getBackground()).isRunning());
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) frame.getLayoutParams()).gravity);
        assertTrue(frame.getChildAt(0) instanceof AdBaseView);

        // Hiding the banner removes the frame along with the ad inside it.
        JavaScriptToJavaBridge.hideBannerAd();
        idle();
        assertEquals(0, bannerLayout().getChildCount());
    }

    @Test
    public void feedShowsAJJCardAndItsCloseRemovesIt() throws Exception {
        mAdServer.answer("/api/ad", AdServer.answerOf(mAdServer.ad(3, 1)));
        JavaScriptToJavaBridge.prepareFeedAd("list", "F1", 600, 300, false);
        // Show right after prepare reuses the prepared feed ad, which is why the server sees a
        // single ad request below.
        JavaScriptToJavaBridge.showFeedAd("list", "F1", 600, 300, true, 0, false);
        waitFor(() -> bannerLayout().getChildCount() == 1);

        JJExpressFeedAdView card = (JJExpressFeedAdView) ((AdBaseView<?>) bannerLayout().getChildAt(0)).getChildAt(0);
        View rightText = card.findViewById(R.id.samrt_ad_righttext);
        // The feed card uses its right-text layout, which must be visible and hold the dislike
        // button.
        assertEquals(View.VISIBLE, rightText.getVisibility());
        rightText.findViewById(R.id.iv_listitem_dislike).performClick();
        idle();
        assertEquals(0, bannerLayout().getChildCount());
        assertEquals(1, mAdServer.count("/api/ad"));
    }

    @Test
    public void preparedBannerShowsWithoutAnotherRequestAndAFailedOneIsAskedAgain() throws Exception {
        mAdServer.answer("/api/ad", AdServer.answerOf(mAdServer.ad(1, 1)));
        JavaScriptToJavaBridge.prepareBannerAd("home", "B1", 600, 400, false);
        // Waits for the analytics load event, which marks the prepare as done, before showing.
        waitFor(() -> logs("MobclickAgent").contains("banner_ad {valueString0=onAdLoaded, valueString1=home}"));
        assertEquals(0, bannerLayout().getChildCount());
        JavaScriptToJavaBridge.showBannerAd("home", "B1", 600, 400, true, 0, false);
        idle();
        assertEquals(1, bannerLayout().getChildCount());
        // The show used the prepared ad, so the server still counts a single ad request.
        assertEquals(1, mAdServer.count("/api/ad"));

        // The next ad request gets a 500 error, so the prepare for the shop scene fails.
        mAdServer.answer("/api/ad", new MockResponse().setResponseCode(500));
        JavaScriptToJavaBridge.prepareBannerAd("shop", "B1", 600, 400, false);
        waitFor(() -> logs("MobclickAgent").contains("banner_ad {valueString0=onError, valueString1=shop}"));
        mAdServer.answer("/api/ad", AdServer.answerOf(mAdServer.ad(1, 1)));
        JavaScriptToJavaBridge.showBannerAd("shop", "B1", 600, 400, true, 0, false);
        // The failed prepare is not reused: the show asks again. That makes 3 requests in all, 1
        // from the home prepare, 1 from the failed prepare and 1 from this show.
        waitFor(() -> mAdServer.count("/api/ad") == 3);
        waitFor(() -> bannerLayout().getChildCount() == 1);
    }

    @Test
    public void bannerShownWhilePreparingAppearsOnceLoaded() throws Exception {
        mAdServer.answer("/api/ad", AdServer.answerOf(mAdServer.ad(1, 1)));
        JavaScriptToJavaBridge.prepareBannerAd("home", "B1", 600, 400, false);
        // Showing while the prepare is still loading waits for that load; it does not send a
        // second request.
        JavaScriptToJavaBridge.showBannerAd("home", "B1", 600, 400, true, 0, false);
        waitFor(() -> bannerLayout().getChildCount() == 1);
        assertEquals(1, mAdServer.count("/api/ad"));
        // The banner that was shown early is never reported as dismissed.
        assertTrue(scripts().stream().noneMatch(s -> s.startsWith("Global.onBannerAdDismissCallback")));
    }
}
