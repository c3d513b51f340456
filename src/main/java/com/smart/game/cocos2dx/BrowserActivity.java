/*
 * Hosts a WebView that loads the address carried in the launching Intent's data and shows a title
 * bar, a load progress bar and an error overlay that is created when first needed. It can also run
 * an OnlineGoldCoin counter, whose totals are handed to CocosGameProxy when the activity finishes.
 * MyWebViewClient decides which navigations stay in the WebView and which are sent to other apps
 * as intents. MyWebChromeClient feeds load progress and the page title back to the activity. Pages
 * reach native features through the "smart_game" JavaScript interface. Its calls move to the UI
 * thread and take effect only while the current page is on the host of the opening URL.
 */
package com.smart.game.cocos2dx;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.smart.game.analysis.AnalysisAgent;
import com.smart.game.cocos2dx.bridge.CocosGameProxy;
import com.smart.game.cocos2dx.view.OnlineGoldCoin;
import com.smart.game.hulumanor.R;
import com.smart.game.hulumanor.wxapi.OnSendMessageListener;
import com.smart.game.hulumanor.wxapi.OnSubscribeMessageListener;
import com.smart.game.hulumanor.wxapi.WeiXinWrapper;
import com.smart.game.network.utils.NetWorkUtils;
import com.smart.game.network.utils.UserAgentCacheUtil;
import com.smart.game.thread.UiThreadUtil;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Launched with an Intent whose data holds the page address, which may be URL-encoded, and whose
 * extras choose lock-screen display and the coin counter.
 */
public class BrowserActivity extends BaseActivity {

    /**
     * Intent extra keys read by initOnlineGoldView. Only SHOW_JINBI_VIEW_KEY switches the counter
     * on; the four int extras default to 0 when absent.
     */
    public static final String CYCLE_TIME_KEY = "cycle_time";
    public static final String MAX_JINBI_NUMBER_KEY = "max_jinbi_number";
    public static final String PER_JINBI_NUMBER_KEY = "per_jinbi_number";
    public static final String SHOW_JINBI_VIEW_KEY = "show_jinbi_view";
    public static final String START_TIME_KEY = "start_time";

    private static final String TAG = "GameBrowser";

    /**
     * The clients are kept in fields so onDestroy can call release() on them, which cuts their
     * weak links back to this activity.
     */
    private MyWebViewClient mMyWebViewClient;
    private MyWebChromeClient mMyWebChromeClient;

    private WebView mWebView;
    private ProgressBar mProgressBar;
    private OnlineGoldCoin mOnlineGoldView;

    private View mBackButton;
    private View mActionBarBackground;
    private TextView mTitleView;
    /**
     * Every call on mOnlineGoldView is guarded by this flag; when it is false the view is never
     * configured, resumed, paused or reported.
     */
    private boolean mIsShowJinbiView; // 是否显示金币进度条

    /**
     * The decoded opening URL, whose host isOnOpenedHost compares against. While it is null
     * nothing is loaded and every bridge call is rejected.
     */
    private String mIntentUrl = null;
    private View mErrorPage;
    /**
     * Keeps showErrorPage from running again while the overlay is visible; callers of
     * hideErrorPage reset it themselves.
     */
    private boolean mErrorPageIsShowing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        // Finishing here is harmless because mIsShowJinbiView is still false, so the overridden
        // finish skips the not-yet-looked-up coin view.
        if (intent == null) {
            finish();
            return;
        }

        // The lock-screen flag is applied to the window before any content is set.
        boolean showWhenLocked = intent.getBooleanExtra("showWhenLocked", false);
        if (showWhenLocked){
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }

        // Must come before the findViewById calls below, which return views from this layout.
        setContentView(R.layout.activity_browser);

        mWebView = findViewById(R.id.webview);
        mProgressBar = findViewById(R.id.webview_progress_bar);
        mBackButton = findViewById(R.id.btn_back);

        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mActionBarBackground = findViewById(R.id.actionbar_layout);
        mTitleView = findViewById(R.id.title_view);

        // Runs after setContentView because it looks up the coin view in the inflated layout.
        initOnlineGoldView();

        mMyWebChromeClient = new MyWebChromeClient(this);
        mWebView.setWebChromeClient(mMyWebChromeClient);

        mMyWebViewClient = new MyWebViewClient(this);
        mWebView.setWebViewClient(mMyWebViewClient);

        // Settings and the "smart_game" interface are set up before loadUrl, so the first page
        // already has JavaScript and sees the bridge object.
        setWebViewSettings();

        mWebView.addJavascriptInterface(new SmartGameJsInterface(), "smart_game");

        mIntentUrl = parseIntentUrl(intent);

        Log.d(TAG, "url：" + mIntentUrl);
        // When the Intent has no data or decoding fails, the WebView is left blank.
        if (mIntentUrl != null) {
            mWebView.loadUrl(mIntentUrl);
        }
    }

    private void initOnlineGoldView(){
        mOnlineGoldView = findViewById(R.id.online_gold_view);

        mIsShowJinbiView = getIntent().getBooleanExtra(SHOW_JINBI_VIEW_KEY, false);

        if (mIsShowJinbiView) {
            int startTime = getIntent().getIntExtra(START_TIME_KEY, 0);
            int cycleTime = getIntent().getIntExtra(CYCLE_TIME_KEY, 0);
            int perJinbiNumber = getIntent().getIntExtra(PER_JINBI_NUMBER_KEY, 0);
            int maxJinbiNumber = getIntent().getIntExtra(MAX_JINBI_NUMBER_KEY, 0);

            // Values are passed as read; a missing extra arrives as 0.
            mOnlineGoldView.set(startTime, cycleTime, perJinbiNumber, maxJinbiNumber);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only the superclass runs here. A new Intent does not load a new URL, and getIntent still
        // returns the original Intent.
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
        if (mIsShowJinbiView) {
            mOnlineGoldView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onPause();
        if (mIsShowJinbiView) {
            mOnlineGoldView.onPause();
        }
    }

    @Override
    public void onBackPressed() {
        // Navigation goes back first, then the overlay is hidden so the previous page is visible
        // rather than the error screen.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            if (mErrorPageIsShowing) {
                hideErrorPage();
                mErrorPageIsShowing = false;
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // Every path that finishes the activity passes through here, the JavaScript finish
        // included. It reports the counter's current coin number and progress time once, then
        // clears the view.
        super.finish();
        if (mIsShowJinbiView) {
            CocosGameProxy.onJinbiCallback(mOnlineGoldView.getCurrentJinbiNumber(), mOnlineGoldView.getCurrentProgressTime());
            mOnlineGoldView.clear();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 销毁 WebView
        mWebView.destroy();
        mMyWebChromeClient.release();
        mMyWebViewClient.release();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each finger lift counts as user activity for the coin counter; the event is still
        // dispatched normally through super.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                if (mIsShowJinbiView) {
                    mOnlineGoldView.onActive();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 将对应字符串数据解析成网址
     */
    private String parseIntentUrl(Intent intent) {
        // The whole data string is URL-decoded as UTF-8, so "%3A%2F%2F" becomes "://" and a '+'
        // becomes a space. A malformed escape throws, which is logged, and null is returned.
        String url;
        if (intent.getData() != null) {
            try {
                url = URLDecoder.decode(intent.getData().toString(), "utf-8");
                return url;
            } catch (Exception e) {
                Log.e(TAG, "URLDecoder.decode", e);
                return null;
            }
        } else {
            return null;
        }
    }

    private void setWebViewSettings() {
        // getDir returns, and creates if needed, a private app directory named "database", used
        // below as the geolocation database path.
        String databasePath = this.getApplication().getDir("database", Context.MODE_PRIVATE).getPath();

        WebSettings settings = mWebView.getSettings();
        // JavaScript must be on for pages to call the smart_game interface.
        settings.setJavaScriptEnabled(true);
        // 启用数据库存储 API
        settings.setDatabaseEnabled(true);
        //启用或禁用WebView对应用程序缓存API的支持，默认设置为false
        settings.setAppCacheEnabled(true);
        //将图片调整到适合webview的大小
        settings.setUseWideViewPort(true);
        //缩放至屏幕的大小
        settings.setLoadWithOverviewMode(true);
        // 支持缩放，默认为true，是setDisplayZoomControls()的前提
        settings.setSupportZoom(true);
        // 设置内置的缩放控件。若为false，则该WebView不可缩放
        settings.setBuiltInZoomControls(true);
        // 隐藏原生的缩放控件
        settings.setDisplayZoomControls(false);
        // 设置是否支持HTML5的“DOM storage”API功能
        settings.setDomStorageEnabled(true);
        // 设置是否允许应用程序使用相应缓存数据库的地理位置API
        settings.setGeolocationEnabled(true);
        // 设置地理位置数据库路径
        settings.setGeolocationDatabasePath(databasePath);
        //支持Plugins插件,已废弃
        settings.setPluginState(WebSettings.PluginState.ON);
        // 缓存模式如下：
        // LOAD_CACHE_ONLY: 不使用网络，只读取本地缓存数据
        // LOAD_DEFAULT: （默认）根据cache-control决定是否从网络上取数据。
        // LOAD_NO_CACHE: 不使用缓存，只从网络获取数据.
        // LOAD_CACHE_ELSE_NETWORK，只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据。
        // 设置缓存模式
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 允许媒体无需用户操作即可播放
        settings.setMediaPlaybackRequiresUserGesture(false);
        // 允许访问文件
        settings.setAllowFileAccess(true);
        // 设置UserAgent
        settings.setUserAgentString(UserAgentCacheUtil.getUA(this));
        // 设置是否允许加载 file scheme 脚本
        settings.setAllowFileAccessFromFileURLs(false);
        // 设置是否允许通过 file url 加载的 Javascript 读取其他的本地文件
        settings.setAllowUniversalAccessFromFileURLs(false);
        // default encoding
        settings.setDefaultTextEncodingName("utf-8");

        // Mixed-content and cookie settings are applied only on API 21 and above. CookieManager is
        // a process-wide singleton, so the cookie choices affect every WebView in the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 设置混合内容模式
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            // 设置WebView、和它的父Window是否允许发送第三方Cookie
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
            //允许保存cookie
            CookieManager.setAcceptFileSchemeCookies(true);
            CookieManager.getInstance().setAcceptCookie(true);
        }

        // setSafeBrowsingEnabled exists only from API 26, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 禁用安全浏览
            settings.setSafeBrowsingEnabled(false);
        }
    }

    /**
     * Called through MyWebChromeClient. At 100 the bar becomes INVISIBLE, which keeps its layout
     * space; any other value shows it with that progress, so 40 sets the bar to 40.
     */
    public void onProgressChanged(int newProgress){
        if (newProgress == 100) {
            mProgressBar.setVisibility(View.INVISIBLE);
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setProgress(newProgress);
        }
    }

    /**
     * The error details are not used; any error the client reports shows the overlay.
     */
    public void onReceivedError(int errorCode, String description, String failingUrl){
        showErrorPage();
    }

    private void showErrorPage(){
        // Guard so repeated errors during one failure do no extra work.
        if (mErrorPageIsShowing) {
            return;
        }

        // A ViewStub can be inflated only once, so the inflated view is kept in mErrorPage and
        // reused on later errors.
        if (mErrorPage == null) {
            ViewStub viewStub = findViewById(R.id.webview_error_page);
            mErrorPage = viewStub.inflate();
            mErrorPage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reloadWhenCLickErrorPage();
                }
            });
        }

        // Clickability is switched on with visibility so that taps on the overlay trigger a
        // reload, and switched off again in hideErrorPage.
        mErrorPage.setClickable(true);
        mErrorPage.setVisibility(View.VISIBLE);
        mErrorPageIsShowing = true;
    }

    /**
     * Acts only while the overlay is showing. With a network available it reloads and hides the
     * overlay; without one it shows a toast and the overlay stays.
     */
    private void reloadWhenCLickErrorPage() {
        if (mErrorPageIsShowing) {
            boolean isConnected = NetWorkUtils.isNetworkAvailable(this);
            if (isConnected) {
                mWebView.reload();
                hideErrorPage();
                mErrorPageIsShowing = false;
            } else {
                Toast.makeText(this, "请检查网络设置", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void hideErrorPage(){
        if (mErrorPage != null) {
            mErrorPage.setVisibility(View.GONE);
            mErrorPage.setClickable(false);
        }
    }

    /**
     * Forwards only the (Context, AttributeSet) constructor, which is the one layout inflation
     * calls.
     */
    public static class SimpleWebView extends WebView {

        public SimpleWebView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }

    /**
     * Static and holding the activity only weakly, so the WebView's reference to this client does
     * not keep a destroyed activity alive.
     */
    private static class MyWebViewClient extends WebViewClient {
        private static final String SCHEME_SMS = "sms:";
        private static final Pattern ACCEPTED_URI_SCHEMA = Pattern.compile("(?i)((?:http|https|file):\\/\\/|(?:data|about|javascript):|(?:.*:.*@))(.*)");

        private WeakReference<BrowserActivity> mWeakReference = null;

        public MyWebViewClient(BrowserActivity activity) {
            mWeakReference = new WeakReference<>(activity);
        }

        public void release() {
            mWeakReference.clear();
        }

        /**
         * The order is: URLs the WebView can load, then tel/sms/mailto/geo links, then intent
         * resolution. Every URL that is not matched by the pattern returns true, so a URL no app
         * can handle is silently dropped.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 如果是可交给 webView 加载的 url，使用 webView 自己加载。
            if (ACCEPTED_URI_SCHEMA.matcher(url).matches()) {
                return false;
            }

            // 以下是外部 url 处理
            // 普通 url 的处理
            if (handleCommonLink(url)) {
                return true;
            }

            // 查询手机里 能处理该 url 的应用数量。
            int activitiesNumberForUrl = queryActivitiesNumber(url);
            Log.d(TAG, String.format("shouldOverrideUrlLoading queryActivitiesNumber[%d]  %s", activitiesNumberForUrl, url));
            // lookup's result is not used; true is returned either way, so the WebView never tries
            // to load the URL itself.
            if (activitiesNumberForUrl > 0) {
                lookup(url);
            }
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Log.d(TAG, String.format("onReceivedSslError failingUrl[%s]", error.getUrl()));
            // cancel() aborts the load on any certificate error; the result then depends on how
            // the WebView reports the cancelled load.
            handler.cancel();
        }

        @Override
        public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
            Log.d(TAG, String.format("onReceivedError errorCode[%d] description[%s] failingUrl[%s]", errorCode, description, failingUrl));
            // The error reaches the activity only while the weak reference still holds it.
            BrowserActivity activity = mWeakReference.get();
            if (activity != null) {
                activity.onReceivedError(errorCode, description, failingUrl);
            }
        }

        /**
         * 普通 url （如：电话、短信、email 等）的处理
         * @param url
         * @return 是否能处理
         */
        private boolean handleCommonLink(String url) {
            // Only these four prefixes are handled here, and geo needs the exact "geo:0,0?q="
            // prefix. True is returned even when no app takes the Intent, because the exception is
            // only logged.
            if (url.startsWith("tel:") || url.startsWith(SCHEME_SMS) || url.startsWith("mailto:")
                    || url.startsWith("geo:0,0?q=")) {
                try {
                    Activity activity = mWeakReference.get();
                    if (activity == null) {
                        // When the activity is gone this returns false, so
                        // shouldOverrideUrlLoading moves on to queryActivitiesNumber, which then
                        // returns 0.
                        return false;
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // 找不到可以响应该 Intent 的 activity.
                    Log.e(TAG, "handleCommonLink", e);
                }
                return true;
            }
            return false;
        }

        /**
         * 查询手机里 能处理该 url 的应用数量。
         */
        private int queryActivitiesNumber(String url) {
            try {
                Activity activity = mWeakReference.get();
                if (activity == null) {
                    return 0;
                }

                // URI_INTENT_SCHEME parses both plain URIs and "intent:" URIs with their
                // "#Intent;...;end" fragment. MATCH_DEFAULT_ONLY counts only activities that
                // accept CATEGORY_DEFAULT, which are the ones startActivity can reach for an
                // implicit Intent.
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                List<ResolveInfo> resolveInfoList = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                return resolveInfoList.size();
            } catch (URISyntaxException e) {
                Log.e(TAG, "queryActivitiesNumber", e);
                return 0;
            }
        }

        /**
         * Returns true when the activity is gone or an activity was started, and false when
         * nothing resolves or any Throwable is caught; the caller ignores the result.
         */
        private boolean lookup(String url) {
            try {
                Activity activity = mWeakReference.get();
                if (activity == null) {
                    return true;
                }

                PackageManager pm = activity.getPackageManager();
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                // 页面不能指定要启动的组件
                intent.setComponent(null);
                // The selector is also cleared, because a selector could otherwise pick the
                // target. Resolution then depends only on action, data, categories and package.
                intent.setSelector(null);
                // Checking resolveActivity before startActivity avoids an
                // ActivityNotFoundException for intents that nothing handles.
                ResolveInfo resolveInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (resolveInfo != null) {
                    activity.startActivity(intent);
                    return true;
                }
            } catch (Throwable e) {
                Log.e(TAG, "lookup", e);
            }
            return false;
        }
    }

    /**
     * An inner class, so onReceivedTitle reaches mTitleView directly, while progress goes through
     * the weak reference.
     */
    private class MyWebChromeClient extends WebChromeClient {
        private WeakReference<BrowserActivity> mWeakReference = null;

        public MyWebChromeClient(BrowserActivity activity) {
            mWeakReference = new WeakReference<>(activity);
        }
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            BrowserActivity activity = mWeakReference.get();
            if (activity != null) {
                activity.onProgressChanged(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            mTitleView.setText(title);
        }

        /**
         * After release, progress updates are ignored; title updates still write to mTitleView.
         */
        public void release() {
           mWeakReference.clear();
        }
    }

    /**
     * 只有停留在打开时的域名上的页面才能调用 smart_game
     */
    private boolean isOnOpenedHost() {
        // Hosts must be exactly equal. A page opened on "a.b" that moves to "x.a.b" is rejected,
        // while scheme and port are not compared. It is called from the bridge Runnables on the UI
        // thread, where WebView.getUrl must be called.
        String url = mWebView.getUrl();
        String host = mIntentUrl == null ? null : Uri.parse(mIntentUrl).getHost();
        return url != null && host != null && host.equals(Uri.parse(url).getHost());
    }

    /**
     * JavaScript interface methods run on a WebView thread, not the UI thread. Each method
     * therefore posts a Runnable through UiThreadUtil and checks isOnOpenedHost inside it, using
     * the URL current when the Runnable runs.
     */
    private class SmartGameJsInterface {
        // 设置 标题栏背景、返回按钮、标题文字的颜色
        @JavascriptInterface
        public void setActionBarColor(final int backgrountColor, final int titleColor) {
            // The colours arrive as ARGB ints from JavaScript numbers. The title colour is used
            // both as the back button's background tint and as the title text colour.
            UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isOnOpenedHost()) return;
                    mActionBarBackground.setBackgroundColor(backgrountColor);
                    mBackButton.setBackgroundTintList(ColorStateList.valueOf(titleColor));
                    mTitleView.setTextColor(titleColor);
                }
            });
        }

        @JavascriptInterface
        public void setStatusBarIconColor(final boolean isDark){
            UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isOnOpenedHost()) return;
                    setStatusIconColor(isDark);
                }
            });
        }

        // 将 标题栏背景、返回按钮、标题文字的颜色 恢复默认
        @JavascriptInterface
        public void clearActionBarColor() {
            UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isOnOpenedHost()) return;
                    // White background and black tint and text are treated as the defaults this
                    // method restores.
                    mActionBarBackground.setBackgroundColor(Color.WHITE);
                    mBackButton.setBackgroundTintList(ColorStateList.valueOf(Color.BLACK));
                    mTitleView.setTextColor(Color.BLACK);
                }
            });
        }

        // 分享网页到微信好友/朋友圈
        @JavascriptInterface
        public void shareWebPageToWX(final String scene, final String title, final String description, final String url) {
            UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isOnOpenedHost()) return;
                    // The share resource is decoded and scaled to 120x120 with filtering; only the
                    // scaled bitmap is passed on.
                    Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.share);
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 120, 120, true);
                    thumb.recycle();

                    // The same "share_to_wx" event is logged three times, labelled by scene:
                    // before sending, on success and on failure.
                    AnalysisAgent.onEventMap(BrowserActivity.this, "share_to_wx", "shareWebPageToWX", scene);
                    WeiXinWrapper.getInstance(BrowserActivity.this).shareWebPageToWX(title, description, url, thumbBmp, new OnSendMessageListener() {
                        @Override
                        public void onSendMessageSuccess() {
                            AnalysisAgent.onEventMap(BrowserActivity.this, "share_to_wx", "shareWebPageToWX_onSendMessageSuccess", scene);
                        }

                        @Override
                        public void onSendMessageFail(final String errorMessage) {
                            AnalysisAgent.onEventMap(BrowserActivity.this, "share_to_wx", "shareWebPageToWX_onSendMessageFail", scene, errorMessage);
                            // The toast is posted through UiThreadUtil so it can show whatever
                            // thread delivers the failure.
                            UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(BrowserActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    });
                }
            });
        }

        // 分享小程序到微信好友/朋友圈
        @JavascriptInterface
        public void shareMiniProgramToWX(final String scene, final String title, final String description, final String webviewurl, final String miniProgramId, final String path) {
            UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isOnOpenedHost()) return;
                    Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.miniprogram_thumb_icon);
                    // The mini-program thumbnail is scaled to 300x300, against 120x120 for the
                    // web-page share.
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 300, 300, true);
                    thumb.recycle();

                    AnalysisAgent.onEventMap(BrowserActivity.this, "share_to_wx", "shareMiniProgramToWX", scene);
                    WeiXinWrapper.getInstance(BrowserActivity.this).shareMiniProgramToWX(title, description, webviewurl, thumbBmp, miniProgramId, path, new OnSendMessageListener() {
                        @Override
                        public void onSendMessageSuccess() {
                            AnalysisAgent.onEventMap(BrowserActivity.this, "share_to_wx", "shareMiniProgramToWX_onSendMessageSuccess", scene);
                        }

                        @Override
                        public void onSendMessageFail(final String errorMessage) {
                            AnalysisAgent.onEventMap(BrowserActivity.this, "share_to_wx", "shareMiniProgramToWX_onSendMessageFail", scene, errorMessage);
                            UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(BrowserActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void refreshCocosGame(){
            UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isOnOpenedHost()) return;
                    // Only delegates to CocosGameProxy.refresh, after the host check.
                    CocosGameProxy.refresh();
                }
            });
        }

        // 弹出一个界面，向用户请求绑定微信订阅消息
        @JavascriptInterface
        public void subscribeMessageForWeixin(final int scene) {
            UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isOnOpenedHost()) return;
                    AnalysisAgent.onEventMap(BrowserActivity.this, "subscribe_message_from_weixin", "subscribeMessageFromBrowser", "scene : " + scene);
                    // WeiXinWrapper gets the application context here, while the share methods
                    // pass the activity.
                    WeiXinWrapper.getInstance(getApplicationContext()).subscribeMessage(scene, new OnSubscribeMessageListener() {
                        @Override
                        public void onSubscribeMessageSuccess(String openId, int scene) {
                            AnalysisAgent.onEventMap(BrowserActivity.this, "subscribe_message_from_weixin", "onSubscribeMessageSuccessFromBrowser", "scene : " + scene);
                            // The result goes back to the page by running a javascript: URL. For
                            // openId "abc" and scene 5 it runs
                            // onSubscribeMessageCallback(true,'abc',5), using the scene given by
                            // the listener rather than the requested one.
                            mWebView.loadUrl("javascript:onSubscribeMessageCallback(true,'" + openId + "'," + scene + ")");
                        }

                        @Override
                        public void onSubscribeFail(String errorMessage) {
                            AnalysisAgent.onEventMap(BrowserActivity.this, "subscribe_message_from_weixin", "onSubscribeFailFromBrowser", "scene : " + scene, errorMessage);
                            // On failure the openId is empty and the originally requested scene is
                            // reported.
                            mWebView.loadUrl("javascript:onSubscribeMessageCallback(false,''," + scene + ")");
                        }
                    });

                }
            });
        }

        @JavascriptInterface
        public void callCocosGameMethod(final String methodString){
            UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isOnOpenedHost()) return;
                    // The page's string is passed to CocosGameProxy unchanged.
                    CocosGameProxy.callCocosGameMethod(methodString);
                }
            });
        }

        @JavascriptInterface
        public void finish(){
            UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isOnOpenedHost()) return;
                    // Goes through the overridden finish, so coin totals are reported when the
                    // counter is enabled.
                    BrowserActivity.this.finish();
                }
            });
        }
    }
}
