/*
 * Drives the in-game browser from the game side. Each test starts the browser through a
 * JavaScriptToJavaBridge call, takes the intent the game activity started, and builds a
 * BrowserActivity from it. It then works the WebView's shadow, its clients and its script
 * interface directly. mGame is launched anew before each test, after the app state is reset.
 * openStartedBrowser must follow the bridge call, because it drains the main looper so that the
 * start has happened. The coin-timer tests check the request code the browser is started with and
 * the script the game gets once the browser closes.
 */
package com.smart.game.cocos2dx;

import static com.smart.game.TestSupport.scripts;
import static com.smart.game.TestSupport.waitForScript;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.smart.game.TestSupport;
import com.smart.game.cocos2dx.bridge.JavaScriptToJavaBridge;
import com.smart.game.cocos2dx.view.OnlineGoldCoin;
import com.smart.game.hulumanor.R;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The in-game browser and its coin timer, with the link and error-page rules.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
    /**
     * The game activity each test starts the browser from; its shadow records the activities it
     * starts.
     */
    private CocosGameActivity mGame;

    @Before
    public void setUp() throws Exception {
        // Runs before each test so that state left by an earlier test, such as scripts already
        // sent or stored flags, cannot decide this one.
        TestSupport.resetApp();
        mGame = TestSupport.launchGame(new Intent());
    }

    /**
     * What the game script's call started, opened as the system would open it.
     */
    private BrowserActivity openStartedBrowser() {
        // The bridge call posts the start to the main looper, so the looper is drained first or
        // there would be no started intent to take.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(mGame).getNextStartedActivity();
        // Fails at once if the bridge started some other screen, rather than later with a
        // confusing cast or lookup error.
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the browser through create, start and resume with the game's own intent,
        // so the extras it reads are the ones the bridge wrote.
        return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
    }

    /**
     * Every browser test reads the page state from this shadow: the last URL loaded, the reload
     * and back counts, the clients and the script interface.
     */
    private static ShadowWebView webView(BrowserActivity browser) {
        return shadowOf((WebView) browser.findViewById(R.id.webview));
    }

    /**
     * Calls a method of the object the browser registered under the script name smart_game, the
     * way a page's script would. The method is found by name and exact parameter types, so
     * int.class and Integer.class are different lookups. setAccessible lets the call through even
     * when the interface's class is not public. The looper is drained afterwards because the
     * interface methods may post their UI work, and the asserts that follow must see it done.
     */
    private static void callPage(BrowserActivity browser, String method, Class<?>[] types, Object... args) throws Exception {
        Object smartGame = webView(browser).getJavascriptInterface("smart_game");
        Method m = smartGame.getClass().getMethod(method, types);
        m.setAccessible(true);
        m.invoke(smartGame, args);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startBrowserShowsThePageTitleAndProgress() {
        JavaScriptToJavaBridge.startBrowser("https://game.example/news?title=a%20b");
        BrowserActivity browser = openStartedBrowser();
        // The percent-encoded %20 in the query reaches the WebView decoded, so the loaded URL
        // carries a plain space.
        assertEquals("https://game.example/news?title=a b", webView(browser).getLastLoadedUrl());

        WebView view = browser.findViewById(R.id.webview);
        // an https page gets no script over plain http
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, view.getSettings().getMixedContentMode());
        // The chrome client's callbacks are invoked by hand because no real page loads here; the
        // title text and the progress bar must follow them.
        webView(browser).getWebChromeClient().onReceivedTitle(view, "News");
        webView(browser).getWebChromeClient().onProgressChanged(view, 40);
        ProgressBar progressBar = browser.findViewById(R.id.webview_progress_bar);
        assertEquals("News", ((TextView) browser.findViewById(R.id.title_view)).getText().toString());
        assertEquals(View.VISIBLE, progressBar.getVisibility());
        assertEquals(40, progressBar.getProgress());
        // At 100 the bar is made INVISIBLE rather than GONE, so the layout keeps its space.
        webView(browser).getWebChromeClient().onProgressChanged(view, 100);
        assertEquals(View.INVISIBLE, progressBar.getVisibility());
    }

    @Test
    public void aPageThatFailsShowsTheErrorPageWhichRetriesOnlyOnline() throws Exception {
        JavaScriptToJavaBridge.startBrowser("https://game.example/news");
        BrowserActivity browser = openStartedBrowser();
        WebView view = browser.findViewById(R.id.webview);
        // The page load is failed by hand, with code -2 and a host-lookup message, for the URL the
        // browser opened; the browser's private error view must then show.
        webView(browser).getWebViewClient().onReceivedError(view, -2, "host lookup", "https://game.example/news");
        View errorPage = (View) TestSupport.getField(browser, "mErrorPage");
        assertEquals(View.VISIBLE, errorPage.getVisibility());

        ConnectivityManager cm = (ConnectivityManager) browser.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so that it can be put back later, after the offline
        // click.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // While offline, a click on the error page only shows the toast; the reload count stays at
        // 0.
        errorPage.performClick();
        assertEquals("请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertEquals(0, webView(browser).getReloadInvocations());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Once back online, a click reloads the page once and hides the error view for good
        // (GONE).
        errorPage.performClick();
        assertEquals(1, webView(browser).getReloadInvocations());
        assertEquals(View.GONE, errorPage.getVisibility());
    }

    @Test
    public void backGoesThroughTheHistoryThenCloses() {
        JavaScriptToJavaBridge.startBrowser("https://game.example/news");
        BrowserActivity browser = openStartedBrowser();
        // With history to go back to, the back button steps the WebView back once instead of
        // closing the browser.
        webView(browser).setCanGoBack(true);
        browser.findViewById(R.id.btn_back).performClick();
        assertEquals(1, webView(browser).getGoBackInvocations());
        assertFalse(browser.isFinishing());

        webView(browser).setCanGoBack(false);
        // With no history left, system back finishes the activity.
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void linksOutsideTheWebAreHandedOn() {
        JavaScriptToJavaBridge.startBrowser("https://game.example/news");
        BrowserActivity browser = openStartedBrowser();
        WebView view = browser.findViewById(R.id.webview);
        ShadowActivity shadowBrowser = shadowOf(browser);

        // Returning false means the WebView loads an ordinary https link itself and nothing else
        // is started.
        assertFalse(webView(browser).getWebViewClient().shouldOverrideUrlLoading(view, "https://game.example/next"));
        // A tel: link is taken from the WebView and handed on as an ACTION_VIEW intent carrying
        // the same URI.
        assertTrue(webView(browser).getWebViewClient().shouldOverrideUrlLoading(view, "tel:10086"));
        Intent dial = shadowBrowser.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals(Uri.parse("tel:10086"), dial.getData());

        // No activity here can handle market:, so nothing is started, yet true is still returned,
        // which keeps the WebView from trying to load it.
        assertTrue(webView(browser).getWebViewClient().shouldOverrideUrlLoading(view, "market://details?id=com.example.app"));
        assertNull(shadowBrowser.getNextStartedActivity());

        // Registers an activity for ACTION_VIEW on the market scheme so that the intent: URI below
        // resolves to something.
        ComponentName store = new ComponentName("com.example.store", "com.example.store.Details");
        shadowOf(browser.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(browser.getPackageManager()).addIntentFilterForActivity(store, filter);
        assertTrue(webView(browser).getWebViewClient().shouldOverrideUrlLoading(view,
                "intent://details?id=com.example.app#Intent;scheme=market;action=android.intent.action.VIEW;end"));
        // The intent: URI is parsed into its market-scheme form before it is started, so the
        // started data is the market URI and not the intent: text.
        assertEquals(Uri.parse("market://details?id=com.example.app"), shadowBrowser.getNextStartedActivity().getData());

        // a page can't open one of the app's own screens by naming it
        assertTrue(webView(browser).getWebViewClient().shouldOverrideUrlLoading(view,
                "intent:#Intent;component=" + browser.getPackageName() + "/" + BrowserActivity.class.getName() + ";end"));
        assertNull(shadowBrowser.getNextStartedActivity());
    }

    @Test
    public void thePageDrivesTheBarTheGameAndWeChat() throws Exception {
        JavaScriptToJavaBridge.startBrowser("https://game.example/news");
        BrowserActivity browser = openStartedBrowser();
        TextView title = browser.findViewById(R.id.title_view);
        WebView view = browser.findViewById(R.id.webview);

        // Each page call below goes through the script interface with its exact parameter types.
        callPage(browser, "setActionBarColor", new Class<?>[]{int.class, int.class}, Color.RED, Color.WHITE);
        assertEquals(Color.RED, ((ColorDrawable) browser.findViewById(R.id.actionbar_layout).getBackground()).getColor());
        assertEquals(Color.WHITE, title.getCurrentTextColor());
        callPage(browser, "clearActionBarColor", new Class<?>[0]);
        // Clearing the colors puts back a white bar with black title text, whatever colors the
        // page had set.
        assertEquals(Color.WHITE, ((ColorDrawable) browser.findViewById(R.id.actionbar_layout).getBackground()).getColor());
        assertEquals(Color.BLACK, title.getCurrentTextColor());
        callPage(browser, "setStatusBarIconColor", new Class<?>[]{boolean.class}, true);
        // Passing true sets the light-status-bar flag on the decor view.
        assertTrue((browser.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);

        callPage(browser, "refreshCocosGame", new Class<?>[0]);
        // Both bridge calls arrive at the game as script text, so each is awaited in the game's
        // script log.
        waitForScript("Global.refresh()");
        callPage(browser, "callCocosGameMethod", new Class<?>[]{String.class}, "Global.addGold(5)");
        waitForScript("Global.addGold(5)");

        callPage(browser, "subscribeMessageForWeixin", new Class<?>[]{int.class}, 3);
        // When the subscription cannot be made, the page is called back through a javascript: URL
        // with false, an empty string and the same 3 it passed.
        assertEquals("javascript:onSubscribeMessageCallback(false,'',3)", webView(browser).getLastLoadedUrl());
        // a device's getUrl stays on the page after a javascript: call; Robolectric's reports the call
        view.loadUrl("https://game.example/news");
        callPage(browser, "shareWebPageToWX", new Class<?>[]{String.class, String.class, String.class, String.class},
                "s", "title", "description", "https://game.example/news");
        // With no sharing app installed, the share call only shows this toast.
        assertEquals("未安装微信，请安装后再试", ShadowToast.getTextOfLatestToast());

        // a page on another host is not heard
        view.loadUrl("https://other.example/");
        callPage(browser, "finish", new Class<?>[0]);
        // The finish request from a page on another host is ignored, so the browser stays open.
        assertFalse(browser.isFinishing());
        view.loadUrl("https://game.example/next");
        callPage(browser, "finish", new Class<?>[0]);
        // The same call from a page on the opening page's host closes the browser.
        assertTrue(browser.isFinishing());
    }

    @Test
    public void coinTimerCountsCoinsAndReportsThemOnClose() throws Exception {
        // Starts the browser with the coin view. The game starts it for a result, and its request
        // code is checked below.
        JavaScriptToJavaBridge.startBrowserShowJinbi("https://game.example/read", 1000, 5000, 10, 100);
        shadowOf(Looper.getMainLooper()).idle();
        // Request code 1 is the one the game uses for this start, which lets it tell the browser's
        // result from others.
        assertEquals(1, shadowOf(mGame).peekNextStartedActivityForResult().requestCode);
        BrowserActivity browser = openStartedBrowser();
        // With all values above zero the coin view is visible.
        assertEquals(View.VISIBLE, browser.findViewById(R.id.online_gold_view).getVisibility());
        // the first cycle has ended; setting the timer again replaces it, so a touch runs the
        // next cycle, which counts its coins once
        ((OnlineGoldCoin) browser.findViewById(R.id.online_gold_view)).set(1000, 5000, 10, 100);
        browser.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));

        // Lets 4.5 seconds of main-looper time run so that the cycle started by the touch can
        // finish before the browser is closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        browser.finish();
        // Closing the browser reports the counted coins to the game script; 20 must be the first
        // argument.
        assertTrue(waitForScript("Global.onJinbiCallback(").startsWith("Global.onJinbiCallback(20,"));
    }

    @Test
    public void coinTimerNeedsCyclePerAndMaxAboveZero() throws Exception {
        // The second timer value is 0 here, so the browser gets no coin-view extra and the view
        // stays GONE.
        JavaScriptToJavaBridge.startBrowserShowJinbi("https://game.example/read", 1000, 0, 10, 100);
        BrowserActivity browser = openStartedBrowser();
        assertFalse(browser.getIntent().hasExtra(BrowserActivity.SHOW_JINBI_VIEW_KEY));
        assertEquals(View.GONE, browser.findViewById(R.id.online_gold_view).getVisibility());

        // A browser closed without a coin timer must send no coin callback to the game.
        browser.finish();
        shadowOf(Looper.getMainLooper()).idle();
        // Sleeping between two looper drains gives work handed to another thread time to post
        // back, so the absence check below does not pass just by checking too early.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scripts().stream().noneMatch(s -> s.startsWith("Global.onJinbiCallback")));
    }
}
