/*
 * Drives the JJ ad SDK through its public load, render and click calls under Robolectric, against
 * a local AdServer that answers ad, click and package requests and counts every report it
 * receives. Each test gets a fresh app state, server, Activity and SDK init with app id "app-1".
 * Three shared listeners write each callback into mEvents as a short string and collect loaded ads
 * in mAds, and the tests assert on those strings, on the recorded requests and on report counts.
 * Work off the main thread is awaited with waitFor, and main-looper work is run with idle().
 */
package com.smart.jjadsdk;

import static com.smart.game.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.game.AdServer;
import com.smart.game.TestSupport;
import com.smart.game.cocos2dx.BrowserActivity;
import com.smart.jjadsdk.apiad.view.JJExpressBannerAdView;
import com.smart.jjadsdk.apiad.view.JJExpressFeedAdView;
import com.smart.jjadsdk.click.ClickInfo;
import com.smart.jjadsdk.click.MacroReplaceHelper;
import com.smart.jjadsdk.prefs.AdApiConfigPrefs;
import com.smart.system.download.SDTaskStatus;
import com.smart.system.download.SmartDownload;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The JJ ad SDK against a local ad server, from its callers' calls.
 */
@RunWith(RobolectricTestRunner.class)
public class JJAdSdkTest {
    /**
     * Created fresh in setUp and stopped in tearDown, so no answer or request count carries over
     * between tests.
     */
    private AdServer mAdServer;
    private Activity mActivity;
    /**
     * Ads from every successful load, in arrival order. loadFeed and loadBanner return its first
     * element, so a test that loads twice must clear it first.
     */
    private final List<JJExpressAd> mAds = new ArrayList<>();
    /**
     * Shared by all three listeners. Tests check both counts and order here, for example that
     * "active 20000/20000" comes before "download finished".
     */
    private final List<String> mEvents = new ArrayList<>();

    /**
     * An error is recorded as "error <code> <message>", for example "error 10002 no ad data" for
     * an empty answer.
     */
    private final JJAdNative.JJExpressAdListener mListener = new JJAdNative.JJExpressAdListener() {
        @Override
        public void onError(int code, String message) {
            mEvents.add("error " + code + " " + message);
        }

        @Override
        public void onJJExpressAdLoaded(List<JJExpressAd> ads) {
            mAds.addAll(ads);
        }
    };

    /**
     * Attached by show() before render, so render, show, click and close callbacks from the card
     * all reach mEvents.
     */
    private final JJExpressAd.JJExpressAdInteractionListener mInteractions = new JJExpressAd.JJExpressAdInteractionListener() {
        @Override
        public void onAdClicked() {
            mEvents.add("clicked");
        }

        @Override
        public void onAdShow() {
            mEvents.add("shown");
        }

        @Override
        public void onAdClosed() {
            mEvents.add("closed");
        }

        @Override
        public void onRenderFail() {
            mEvents.add("render failed");
        }

        @Override
        public void onRenderSuccess() {
            mEvents.add("rendered");
        }
    };

    /**
     * Progress is recorded as "active current/total". This lets the download test check that the
     * last progress event reports the full size.
     */
    private final JJDownloadListener mDownloads = new JJDownloadListener() {
        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            mEvents.add("active " + currBytes + "/" + totalBytes);
        }

        @Override
        public void onDownloadStart(String fileName, String appName) {
            mEvents.add("download start " + fileName + " " + appName);
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            mEvents.add("download finished " + totalBytes + " " + fileName);
        }

        @Override
        public void onInstalled(String fileName, String appName) {
            mEvents.add("installed " + fileName + " " + appName);
        }
    };

    /**
     * The app is reset before the new server and Activity are built, and the SDK is initialised
     * last. The two images are registered so that cards can load their pictures, and the render
     * test waits for the /img/1.png request.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        mAdServer = new AdServer();
        mAdServer.image("/img/1.png").image("/img/logo.png");
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        JJAdSDk.init(new JJADConfig.Builder().setAppId("app-1").build());
    }

    @After
    public void tearDown() throws Exception {
        mAdServer.stop();
    }

    /**
     * Runs everything posted to the main looper, so that callbacks the SDK posts there have
     * happened before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A width and height of 0 leave the size to the SDK. The feed test shows a 0×0 feed slot being
     * sent as the short screen side minus 32 dp, with a height of 0.56 times that width.
     */
    private static JJAdSlot slot(int width, int height) {
        return new JJAdSlot.Builder().setSlotSid("slot-1").setWidth(width).setHeight(height).build();
    }

    /**
     * The answer is registered before the load starts. The wait ends on an ad or on any event, and
     * mAds.get(0) then throws if only an error arrived, so this helper only suits loads that are
     * expected to succeed.
     */
    private JJExpressAd loadFeed(JSONObject ad) throws Exception {
        mAdServer.answer("/api/ad", AdServer.answerOf(ad));
        JJAdSDk.getJJAdNative().loadJJExpressFeedAd(slot(0, 0), mActivity, mListener);
        waitFor(() -> !mAds.isEmpty() || !mEvents.isEmpty());
        return mAds.get(0);
    }

    /**
     * The banner test shows that the width and height given here become the layout size of the
     * card's container.
     */
    private JJExpressAd loadBanner(JSONObject ad, int width, int height) throws Exception {
        mAdServer.answer("/api/ad", AdServer.answerOf(ad));
        JJAdSDk.getJJAdNative().loadJJExpressBannerAd(slot(width, height), mActivity, mListener);
        waitFor(() -> !mAds.isEmpty() || !mEvents.isEmpty());
        return mAds.get(0);
    }

    /**
     * Renders the ad's card with its dislike button and attaches it to the screen.
     */
    private View show(JJExpressAd ad) {
        ad.setJJExpressAdInteractionListener(mInteractions);
        ad.setJJExpressDownloadListener(mDownloads);
        ad.render(true);
        // A feed ad has a feed view and a banner ad has none (see
        // bannerLoadSizesItsCardFromTheSlot), so the non-null one is the card to attach.
        View card = ad.getmJJExpressFeedAdView() != null ? ad.getmJJExpressFeedAdView() : ad.getJJExpressBannerAdView();
        ((ViewGroup) mActivity.findViewById(android.R.id.content)).addView(card);
        // Adding the card to the content view attaches it to the window. The show report and the
        // "shown" event are awaited only after this step.
        idle();
        return card;
    }

    /**
     * Waits for an exact count, so a second report of the same kind is awaited by calling this
     * again with count + 1.
     */
    private void waitForReports(String kind, int count) throws InterruptedException {
        waitFor(() -> mAdServer.count("/report/" + kind) == count);
    }

    /**
     * Without withLauncher the package is only listed as installed, which is enough for local_apps
     * and the install broadcast. With it, an activity "<package>.Main" with a MAIN/LAUNCHER filter
     * is added, so a launch intent for the package resolves to that component.
     */
    private void installPackage(String packageName, boolean withLauncher) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(mActivity.getPackageManager()).installPackage(info);
        if (withLauncher) {
            ComponentName main = new ComponentName(packageName, packageName + ".Main");
            shadowOf(mActivity.getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(mActivity.getPackageManager()).addIntentFilterForActivity(main, filter);
        }
    }

    @Test
    public void initGivesEveryLoadTheAppIdAndStartsTheDownloader() throws Exception {
        // Also confirms that init started the downloader: the SmartDownload singleton, fetched by
        // reflection, has a non-null mExecutor.
        loadFeed(mAdServer.ad(1, 1));
        JSONObject body = new JSONObject(mAdServer.last("/api/ad").getBody().readUtf8());
        assertEquals("app-1", body.getJSONObject("adslot").getString("app_id"));
        assertEquals("slot-1", body.getJSONObject("adslot").getString("adslot_id"));
        Object download = Class.forName("com.smart.system.download.SmartDownload").getMethod("getInstance").invoke(null);
        assertNotNull(TestSupport.getField(download, "mExecutor"));
    }

    @Test
    public void feedLoadSendsTheSlotDeviceAndInstalledServicePackages() throws Exception {
        installPackage("com.example.service", false);
        // Of the two stored names only the first is installed. Recording the fetch time as now
        // makes the stored list count as fetched today, so no /api/packages fetch is needed before
        // the load.
        AdApiConfigPrefs.getInstance(mActivity).setPackageNameData("[\"com.example.service\",\"com.example.absent\"]");
        AdApiConfigPrefs.getInstance(mActivity).setRequestAdPackageLastTime();
        JJExpressAd ad = loadFeed(mAdServer.ad(1, 1));
        assertTrue(ad.getmJJExpressFeedAdView() != null);

        RecordedRequest request = mAdServer.last("/api/ad");
        assertEquals("POST", request.getMethod());
        Uri url = Uri.parse(request.getPath());
        assertEquals(Build.MODEL, url.getQueryParameter("dn"));
        assertEquals("xiaomi", url.getQueryParameter("ch"));
        assertEquals("8020000", url.getQueryParameter("f"));
        // The query uses "dn", "ch" and "f", and a parameter with an empty value is left out of
        // the query entirely.
        assertNull("an empty mcc is left out", url.getQueryParameter("mcc"));

        JSONObject body = new JSONObject(request.getBody().readUtf8());
        DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
        // Example: with density 1 and a short side of 320 px, the width is 320 − 32 = 288, and the
        // height is round(288 × 0.56) = 161.
        int width = Math.min(metrics.widthPixels, metrics.heightPixels) - (int) (32 * metrics.density + 0.5f);
        assertEquals(width, body.getJSONObject("adslot").getInt("adslot_w"));
        assertEquals(Math.round(width * 0.56), body.getJSONObject("adslot").getInt("adslot_h"));
        assertEquals(1, body.getJSONObject("device").getInt("os_type"));
        assertEquals(Build.MODEL, body.getJSONObject("device").getString("model"));
        assertTrue(body.getJSONObject("device").getString("ua").startsWith("Mozilla/5.0"));
        // Without a location permission, the device object has no "lat" key at all.
        assertFalse(body.getJSONObject("device").has("lat"));
        assertEquals(mActivity.getPackageName(), body.getJSONObject("app").getString("package_name"));
        // Only the installed name, "com.example.service", is sent. "com.example.absent" is
        // dropped.
        assertEquals("[\"com.example.service\"]", body.getJSONArray("local_apps").toString());
    }

    @Test
    public void aGrantedLastKnownLocationGoesIntoTheRequestUntilADayHasPassed() throws Exception {
        // The permission is granted, the network provider is enabled and a fix is simulated, so
        // the SDK has a last known location to read.
        shadowOf(mActivity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(31.25);
        location.setLongitude(121.5);
        shadowOf(locationManager).simulateLocation(location);

        loadFeed(mAdServer.ad(1, 1));
        JSONObject device = new JSONObject(mAdServer.last("/api/ad").getBody().readUtf8()).getJSONObject("device");
        assertEquals(31.25, device.getDouble("lat"), 0.0001);
        assertEquals(121.5, device.getDouble("lng"), 0.0001);

        // The fix moves to latitude 40, yet the next request still carries 31.25, because the
        // stored location is kept for a day.
        location.setLatitude(40.0);
        shadowOf(locationManager).simulateLocation(location);
        // Without clearing, loadFeed would see the first ad and return at once, before the second
        // request was made.
        mAds.clear();
        loadFeed(mAdServer.ad(1, 1));
        device = new JSONObject(mAdServer.last("/api/ad").getBody().readUtf8()).getJSONObject("device");
        assertEquals("the stored location is kept for a day", 31.25, device.getDouble("lat"), 0.0001);
    }

    @Test
    public void anEmptyListOrAnErrorCodeIsAnError() throws Exception {
        // An answer with no ads gives code 10002. The waits count events, because each failed load
        // adds exactly one error.
        mAdServer.answer("/api/ad", AdServer.answerOf());
        JJAdSDk.getJJAdNative().loadJJExpressFeedAd(slot(0, 0), mActivity, mListener);
        waitFor(() -> mEvents.size() == 1);
        assertEquals("error 10002 no ad data", mEvents.get(0));

        // A non-zero code from the server is passed through with its "msg" as the message.
        mAdServer.answer("/api/ad", "{\"code\":40001,\"msg\":\"unknown slot\",\"request_id\":\"r\"}");
        JJAdSDk.getJJAdNative().loadJJExpressBannerAd(slot(0, 0), mActivity, mListener);
        waitFor(() -> mEvents.size() == 2);
        assertEquals("error 40001 unknown slot", mEvents.get(1));

        // An HTTP 503 gives code 10001. Only the prefix is checked, since the message comes from
        // the failed call.
        mAdServer.answer("/api/ad", new MockResponse().setResponseCode(503));
        JJAdSDk.getJJAdNative().loadJJExpressBannerAd(slot(0, 0), mActivity, mListener);
        waitFor(() -> mEvents.size() == 3);
        assertTrue(mEvents.get(2).startsWith("error 10001 "));
    }

    @Test
    public void bannerLoadSizesItsCardFromTheSlot() throws Exception {
        JJExpressAd ad = loadBanner(mAdServer.ad(1, 1), 600, 300);
        JJExpressBannerAdView banner = ad.getJJExpressBannerAdView();
        assertNull(ad.getmJJExpressFeedAdView());
        ViewGroup.LayoutParams params = banner.findViewById(R.id.jj_ad_contaner).getLayoutParams();
        assertEquals(600, params.width);
        assertEquals(300, params.height);
    }

    @Test
    public void renderShowsTheCardOfTheAdTypeWithItsImagesAndButtons() throws Exception {
        // The title shown is "ad title 5", so the first argument of ad() numbers the ad in its
        // texts. The url and package_name make the download button and the source line visible.
        JSONObject adJson = mAdServer.ad(5, 2).put("url", mAdServer.url("/apk/game.apk")).put("package_name", "com.example.game");
        View card = show(loadFeed(adJson));
        View leftText = card.findViewById(R.id.samrt_ad_lefttext);
        assertEquals(View.VISIBLE, leftText.getVisibility());
        // Only one card layout is visible at a time: this ad uses the left-text layout and hides
        // the big-image one.
        assertEquals(View.GONE, card.findViewById(R.id.samrt_ad_bigimage).getVisibility());
        assertEquals("ad title 5", ((TextView) leftText.findViewById(R.id.cards_item_leftText_rightImage_title)).getText().toString());
        assertEquals(View.VISIBLE, leftText.findViewById(R.id.samrt_ad_download).getVisibility());
        assertEquals(View.VISIBLE, leftText.findViewById(R.id.cards_item_bottom_source).getVisibility());
        ImageView image = leftText.findViewById(R.id.cards_item_leftText_rightImage_image);
        // The image is requested once, and its drawable is set later, so both conditions are
        // awaited in turn.
        waitFor(() -> mAdServer.count("/img/1.png") == 1);
        waitFor(() -> image.getDrawable() != null);

        // The dislike button hides the whole card and sends onAdClosed.
        leftText.findViewById(R.id.iv_listitem_dislike).performClick();
        assertEquals(View.GONE, card.getVisibility());
        assertTrue(mEvents.contains("closed"));
    }

    @Test
    public void showCloseAndInstallAreReportedOnceWithMacrosReplaced() throws Exception {
        // With macro_type 1, report URLs get their macros replaced and "&click_id=req-1" appended,
        // as the show report path below shows.
        JSONObject adJson = mAdServer.ad(1, 2).put("macro_type", 1).put("package_name", "com.example.game")
                .put("url", mAdServer.url("/apk/game.apk"));
        JJExpressAd ad = loadBanner(adJson, 0, 0);
        View card = show(ad);
        waitForReports("show_urls", 1);
        String show = mAdServer.last("/report/show_urls").getPath();
        assertTrue(show, show.matches("/report/show_urls\\?ts=\\d+&click_id=req-1"));
        assertTrue(mEvents.contains("shown"));
        ViewGroup content = mActivity.findViewById(android.R.id.content);
        // The card is detached and attached again. The show report count stays at 1 at the end, so
        // a second attach does not report again.
        content.removeView(card);
        content.addView(card);

        // This banner shows the big-image layout, and a tap on its dislike button sends the single
        // click_params report awaited next.
        card.findViewById(R.id.samrt_ad_bigimage).findViewById(R.id.iv_listitem_dislike).performClick();
        waitForReports("click_params", 1);

        installPackage("com.example.game", false);
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game"));
        // The same broadcast is sent twice. The install report is sent once, but onInstalled
        // reaches the download listener both times, which is why two "installed" events are
        // expected.
        mActivity.sendBroadcast(added);
        mActivity.sendBroadcast(added);
        idle();
        waitForReports("install_urls", 1);
        // The pause gives any duplicate report time to arrive, so the counts below would catch it.
        Thread.sleep(100);
        assertEquals(1, mAdServer.count("/report/show_urls"));
        assertEquals(1, mAdServer.count("/report/click_params"));
        assertEquals(1, mAdServer.count("/report/install_urls"));
        assertEquals(2, mEvents.stream().filter(e -> e.startsWith("installed com.example.game")).count());
    }

    @Test
    public void aClickOnAWebAdReportsOnceAndOpensTheLandingPage() throws Exception {
        JJExpressAd ad = loadFeed(mAdServer.ad(1, 1).put("web_url", "https://landing.example/page"));
        View card = show(ad);
        // Two clicks give one click_monitors report and one "clicked" event.
        card.performClick();
        card.performClick();
        waitForReports("click_monitors", 1);

        Intent page = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(Uri.parse("https://landing.example/page"), page.getData());
        // The default given to getBooleanExtra is true, so this check passes only if the extra is
        // present and set to false.
        assertFalse(page.getBooleanExtra("showWhenLocked", true));
        assertEquals(1, mEvents.stream().filter("clicked"::equals).count());
    }

    @Test
    public void aClickOnAnInstalledAppOpensIt() throws Exception {
        // The launcher activity is needed so that the click can resolve a launch intent instead of
        // downloading the APK.
        installPackage("com.example.game", true);
        JJExpressAd ad = loadFeed(mAdServer.ad(1, 2).put("package_name", "com.example.game")
                .put("url", mAdServer.url("/apk/game.apk")));
        show(ad).performClick();
        Intent launch = shadowOf(mActivity.getApplication()).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.game", "com.example.game.Main"), launch.getComponent());
        waitForReports("app_open_monitors", 1);
        // Opening the installed app never fetches the APK.
        assertEquals(0, mAdServer.count("/apk/game.apk"));
    }

    @Test
    public void clickThroughAdsAskFirstThenFollowTheirDeeplink() throws Exception {
        // also when ads show over the lock screen, which is not locked here
        JJAdSDk.getsJjadConfig().setShowWhenLocked(true);
        JSONObject answer = mAdServer.ad(1, 3).put("package_name", "com.example.shop")
                .put("deeplink", "shop://item/7");
        mAdServer.answer("/api/click", AdServer.answerOf(answer));
        // The banner's url points at /api/click with a __DN_X__ macro. The server answers that
        // click with a second ad whose package and deeplink are then opened.
        JJExpressAd ad = loadBanner(mAdServer.ad(1, 3).put("url", mAdServer.url("/api/click?x=__DN_X__")), 0, 0);
        show(ad).performClick();
        waitForReports("deeplink_finish_monitors", 1);

        assertEquals(1, mAdServer.count("/api/click"));
        // The deeplink intent carries the shop URI and is limited to the ad's package.
        Intent deeplink = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Uri.parse("shop://item/7"), deeplink.getData());
        assertEquals("com.example.shop", deeplink.getPackage());
        waitForReports("deeplink_monitors", 1);
        waitForReports("deeplink_success_monitors", 1);
        assertEquals(0, mAdServer.count("/report/deeplink_fail_monitors"));
    }

    @Test
    public void aDownloadAdDownloadsReportsResumesAndOpensTheInstaller() throws Exception {
        // The byte pattern lets the reassembled file be compared byte for byte after the download
        // resumes.
        byte[] apk = new byte[20000];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        String url = mAdServer.url("/apk/game.apk");
        // The first download attempt gets HTTP 500. The start callback and start report still
        // happen, and the task ends in STATUS_FAILED.
        mAdServer.answer("/apk/game.apk", new MockResponse().setResponseCode(500));
        JJExpressAd ad = loadFeed(mAdServer.ad(1, 2).put("package_name", "com.example.game")
                .put("app_name", "Game").put("url", url));
        View card = show(ad);
        card.performClick();
        waitFor(() -> mAdServer.count("/apk/game.apk") == 1);
        assertTrue(mEvents.contains("download start com.example.game Game"));
        waitForReports("download_start_monitors", 1);

        // the failed task starts again on the next click; one cut off in its body is paused
        waitFor(() -> SmartDownload.getInstance().queryTask(url).getDownloadStatus() == SDTaskStatus.STATUS_FAILED);
        mAdServer.answer("/apk/game.apk", new MockResponse().setBody(new okio.Buffer().write(apk))
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        card.performClick();
        waitFor(() -> SmartDownload.getInstance().queryTask(url).getDownloadStatus() == SDTaskStatus.STATUS_PAUSED);
        assertEquals(10000, SmartDownload.getInstance().queryTask(url).getDownloadedSize());

        // and the next click resumes it where it broke off
        mAdServer.answer("/apk/game.apk", new MockResponse().setResponseCode(206)
                .setHeader("Content-Range", "bytes 10000-19999/20000")
                .setBody(new okio.Buffer().write(apk, 10000, 10000)));
        card.performClick();
        // extra_status_monitors is reported on this resumed click before the finish report awaited
        // below.
        waitForReports("extra_status_monitors", 1);
        assertEquals("bytes=10000-", mAdServer.last("/apk/game.apk").getHeader("Range"));
        assertEquals(1, mEvents.stream().filter(e -> e.startsWith("download finished")).count());
        assertTrue(mEvents.indexOf("active 20000/20000") < mEvents.indexOf("download finished 20000 com.example.game"));
        waitForReports("download_finish_monitors", 1);
        Intent installer = shadowOf(mActivity.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The installer intent points at the downloaded file, whose contents must equal the whole
        // 20000-byte array.
        assertTrue(Arrays.equals(apk, java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(installer.getData().getPath()))));
    }

    @Test
    public void aMacroDownloadAdDownloadsItsReplacedUrlOnce() throws Exception {
        mAdServer.answer("/apk/game.apk", new MockResponse().setBody("apk"));
        View card = show(loadFeed(mAdServer.ad(1, 2).put("macro_type", 1).put("package_name", "com.example.game")
                .put("url", mAdServer.url("/apk/game.apk?ts=__TIMESTAMP__"))));
        card.performClick();
        waitForReports("download_finish_monitors", 1);
        String path = mAdServer.last("/apk/game.apk").getPath();
        assertTrue(path, path.matches("/apk/game.apk\\?ts=\\d+&click_id=req-1"));

        // the next click finds that download finished and opens the installer again
        card.performClick();
        idle();
        // One installer start comes from the finished download and one from the second click. The
        // APK is still fetched only once.
        assertNotNull(shadowOf(mActivity.getApplication()).getNextStartedActivity());
        assertNotNull(shadowOf(mActivity.getApplication()).getNextStartedActivity());
        assertEquals(1, mAdServer.count("/apk/game.apk"));
    }

    @Test
    public void aClosedScreenUnhooksTheDownloadOfAClickThroughAd() throws Exception {
        String apk = mAdServer.url("/apk/game.apk");
        // The click answer supplies the APK url that the click-through ad then downloads.
        mAdServer.answer("/api/click", AdServer.answerOf(mAdServer.ad(1, 3).put("package_name", "com.example.game").put("url", apk)));
        View card = show(loadFeed(mAdServer.ad(1, 3).put("url", mAdServer.url("/api/click"))));
        card.performClick();
        // SmartDownload's private map of callbacks, keyed by download url. It gains the APK url
        // once the click has started the download.
        Map<?, ?> callbacks = (Map<?, ?>) TestSupport.getField(SmartDownload.getInstance(), "mCallbacks");
        waitFor(() -> callbacks.containsKey(apk));
        // Finishing the Activity and detaching the card removes that callback, with no further
        // waiting.
        mActivity.finish();
        ((ViewGroup) mActivity.findViewById(android.R.id.content)).removeView(card);
        assertFalse(callbacks.containsKey(apk));
    }

    @Test
    public void servicePackagesAreFetchedOnceADayAndMatchedAgainstInstalledApps() throws Exception {
        installPackage("com.example.service", false);
        mAdServer.answer("/api/packages", "[\"com.example.service\",\"com.example.absent\"]");
        // The first call returns empty and starts a background fetch. The fetch time is then
        // stored and the filtered list holds the one installed name.
        assertTrue(InstalledPackageFilter.getInstalledServicePackages(mActivity).isEmpty());
        waitFor(() -> AdApiConfigPrefs.getInstance(mActivity).getRequestAdPackageLastTime() != 0);
        waitFor(() -> InstalledPackageFilter.getInstalledServicePackages(mActivity).size() == 1);
        assertEquals("com.example.service", InstalledPackageFilter.getInstalledServicePackages(mActivity).get(0));
        // After the pause, a single /api/packages request confirms that later calls on the same
        // day do not fetch again.
        Thread.sleep(100);
        assertEquals(1, mAdServer.count("/api/packages"));

        // Clearing the singleton makes the prefs object read its store again. The stored fetch
        // time, under the key "reques_ad_package_last_time", is set two days back, so the next
        // call fetches again.
        TestSupport.setStatic("com.smart.jjadsdk.prefs.AdApiConfigPrefs", "instance", null);
        mActivity.getSharedPreferences("smart_jj_adapi_config_preferences", 0).edit()
                .putLong("reques_ad_package_last_time", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L).commit();
        InstalledPackageFilter.getInstalledServicePackages(mActivity);
        waitFor(() -> mAdServer.count("/api/packages") == 2);
    }

    @Test
    public void sameDayComparesLocalCalendarDays() {
        TimeZone plus8 = TimeZone.getTimeZone("GMT+8");
        // In GMT+8, time 0 is 08:00 local and 57600000 ms (16 h) is local midnight starting the
        // next day, so the two fall on different days. Adding one more hour stays in that next
        // day. In GMT, 24 h after 0 is also the next day.
        assertFalse(InstalledPackageFilter.isSameDay(57600000L, 0L, plus8));
        assertTrue(InstalledPackageFilter.isSameDay(57600000L, 57600000L + 3600000L, plus8));
        assertFalse(InstalledPackageFilter.isSameDay(24 * 3600 * 1000L, 0L, TimeZone.getTimeZone("GMT")));
    }

    @Test
    public void aBadPackageListParsesAsEmpty() {
        // Malformed JSON and null both give an empty list rather than throwing.
        assertTrue(InstalledPackageFilter.parsePackageList("{not json").isEmpty());
        assertTrue(InstalledPackageFilter.parsePackageList(null).isEmpty());
        assertEquals(Arrays.asList("a", "b"), InstalledPackageFilter.parsePackageList("[\"a\",\"b\"]"));
    }

    @Test
    public void macrosTakeTheFirstChainsValuesAndClickIdsAreAppendedInPlace() {
        ClickInfo info = new ClickInfo();
        info.setUpX("12");
        info.setUpAbsX("512");
        info.setDownAbsX("500");
        info.setClickId("c-1");
        // Trace: __UP_X__ takes the set upX, 12, over upAbsX 512. The lowercase __down_x__ is
        // still replaced, and since only downAbsX is set it gives 500. __RE_UP_X__ gives 12 and
        // #CLICK_ID# gives c-1. __LAT__ with no location gives -999.0.
        assertEquals("u=12&d=500&r=12&c=c-1&lat=-999.0",
                MacroReplaceHelper.replaceMacros("u=__UP_X__&d=__down_x__&r=__RE_UP_X__&c=#CLICK_ID#&lat=__LAT__", info));

        List<String> urls = new ArrayList<>(Arrays.asList("http://r.example/a?x=__UP_X__", "http://r.example/b?"));
        // The same list object is returned and rewritten in place: macros are replaced and
        // "&click_id=req-9" is appended to each url.
        assertTrue(urls == MacroReplaceHelper.appendClickId(info, "req-9", urls));
        assertEquals("http://r.example/a?x=12&click_id=req-9", urls.get(0));
        // With an empty request id nothing is appended, so the url stays as given.
        assertEquals("http://r.example/b?", MacroReplaceHelper.appendClickId(info, "", new ArrayList<>(Arrays.asList("http://r.example/b?"))).get(0));
    }
}
