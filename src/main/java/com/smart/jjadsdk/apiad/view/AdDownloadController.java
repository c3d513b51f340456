/*
 * Handles a click on an ad item by firing its click tracking urls and then either driving an app
 * download through the SmartDownload singleton, opening an installed app by deeplink or launcher
 * activity, or showing the ad's web page in BrowserActivity. onAdClick stores the item, the
 * ClickInfo and the application context in fields that the download callback, reportMonitor and
 * the try methods read later, so it has to run before anything else here reports. Most tracking
 * lists fire at most once per controller, each guarded by its own boolean flag. Tracking requests
 * are sent as HTTP GETs on a shared pool of four workers. Download events reach the optional
 * JJDownloadListener through one callback object registered under the ad's url.
 */
package com.smart.jjadsdk.apiad.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.smart.game.cocos2dx.BrowserActivity;
import com.smart.game.thread.Worker;
import com.smart.game.thread.WorkerPool;
import com.smart.jjadsdk.JJAdSDk;
import com.smart.jjadsdk.JJDownloadListener;
import com.smart.jjadsdk.JJExpressAd;
import com.smart.jjadsdk.click.ClickInfo;
import com.smart.jjadsdk.click.MacroReplaceHelper;
import com.smart.jjadsdk.common.utils.AdUtils;
import com.smart.jjadsdk.common.utils.ToastUtil;
import com.smart.jjadsdk.log.AdLog;
import com.smart.jjadsdk.request.model.AdItem;
import com.smart.jjadsdk.request.net.AdHttpClient;
import com.smart.system.download.SDTaskOption;
import com.smart.system.download.SDTaskStatus;
import com.smart.system.download.SmartDownload;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AdDownloadController {
    private static final String TAG = AdDownloadController.class.getSimpleName();

    /**
     * Set by onAdClick; the download callback matches incoming task urls against this item's
     * current url.
     */
    private AdItem adItem;
    private JJDownloadListener listener;

    /**
     * Application context from the last click, used by the callback for reports and for restarting
     * a download.
     */
    private Context appContext;
    private boolean deeplinkFlagF = false;
    private boolean downloadFinishReported = false;
    private boolean extraStatusReported = false;

    /**
     * Static, so every controller shares the same four workers for tracking requests.
     */
    private static WorkerPool executor = new WorkerPool(4);
    /**
     * Shared ClickInfo whose time fields are overwritten before the finish and extra-status
     * reports, so later reports reuse those values.
     */
    private ClickInfo reportParams;
    private boolean clickReported = false;
    /**
     * Compared by identity, not equality, to detect whether this exact item's url was already
     * rewritten.
     */
    private AdItem macroReplacedItem;
    private boolean downloadStartReported = false;
    /**
     * True means a pending-start report is owed: handleDownload sets it and tryOpenApp sends the
     * report and clears it.
     */
    private boolean pendingStartReported = false;

    /**
     * Per instance, so each controller calls SmartDownload.init once before its first status
     * query.
     */
    private boolean downloaderInited = false;

    private SmartDownload.DownloadTaskCallback downloadCallback = new SmartDownload.DownloadTaskCallback() {
        @Override
        public void onRequestIdChanged(SDTaskStatus sdTaskStatus) {
            AdLog.log(TAG, " onRequestIdChanged -> sdTaskStatus = " + sdTaskStatus);
        }

        @Override
        public void onDownloadStatusChanged(SDTaskStatus sdTaskStatus) {
            if(sdTaskStatus == null){
                AdLog.log(TAG, " onStatusChanged -> retrun");
                return;
            }
            // Status 8 for this ad's url reports the download-finish monitors once, but the
            // listener is told on every such event.
            if (sdTaskStatus.getDownloadStatus() == 8&&sdTaskStatus.getUrl().equals(adItem.getAdInfo().getUrl())) {
                if (!downloadFinishReported) {
                    long long_utc_time = System.currentTimeMillis();
                    long long_click_up_time = System.currentTimeMillis();
                    long long_secs = JJExpressFeedAdView.toSeconds(long_click_up_time);//必须是秒级时间戳

                    // These setters change the ClickInfo shared with onAdClick, so any report sent
                    // afterwards carries the finish time.
                    reportParams.setUtcTs(String.valueOf(long_utc_time));
                    reportParams.setClickUpTs(String.valueOf(long_click_up_time));
                    reportParams.setSeconds(String.valueOf(long_secs));
                    reportMonitor(appContext, adItem, adItem.getAdInfo().getDownloadFinishMonitors(), reportParams);
                    downloadFinishReported = true;
                }
                if (listener != null) {
                    listener.onDownloadFinished(sdTaskStatus.getTotalSize(), adItem.getAdInfo().getPackageName(), adItem.getAdInfo().getAppName());
                }
            }
            AdLog.log(TAG, " onDownloadStatusChanged -> " + sdTaskStatus.getDownloadStatus() + "getExtraStatus"
                    + sdTaskStatus.getExtraStatus()+sdTaskStatus.getUrl());
        }

        @Override
        public void onProgressChanged(SDTaskStatus sdTaskStatus) {
            AdLog.log(TAG, " onProgressChanged -> sdTaskStatus = " + sdTaskStatus.getDownloadedSize()+"percent="+sdTaskStatus.getProgressInPercent());
            AdLog.log(TAG, "y onProgressChanged -> getTotalSize = " + sdTaskStatus.getTotalSize());
            // Forwards progress only for this ad's url, passing sizes straight from the task
            // status.
            if (listener != null&&sdTaskStatus.getUrl().equals(adItem.getAdInfo().getUrl())) {
                listener.onDownloadActive(sdTaskStatus.getTotalSize(), sdTaskStatus.getDownloadedSize(), adItem.getAdInfo().getPackageName(), adItem.getAdInfo().getAppName());
            }

        }

        @Override
        public void onExtraStatusChanged(SDTaskStatus sdTaskStatus) {
            if(sdTaskStatus == null){
                AdLog.log(TAG, " onExtraStatusChanged -> retrun");
                return;
            }
            AdLog.log(TAG, " onExtraStatusChanged -> sdTaskStatus.getExtraStatus() ="+sdTaskStatus.getExtraStatus()+sdTaskStatus.getUrl());
            int status = sdTaskStatus.getDownloadStatus();
            // Extra status 500 for this ad's url reports the extra-status monitors and calls
            // notifyAction, both only the first time.
            if(sdTaskStatus.getExtraStatus()==500&&sdTaskStatus.getUrl().equals(adItem.getAdInfo().getUrl())){
                if(!extraStatusReported){
                    long long_utc_time = System.currentTimeMillis();
                    long long_click_up_time = System.currentTimeMillis();
                    long long_secs = JJExpressFeedAdView.toSeconds(long_click_up_time);//必须是秒级时间戳

                    reportParams.setUtcTs(String.valueOf(long_utc_time));
                    reportParams.setClickUpTs(String.valueOf(long_click_up_time));
                    reportParams.setSeconds(String.valueOf(long_secs));

                    reportMonitor(appContext, adItem, adItem.getAdInfo().getExtraStatusMonitors(),reportParams);
                    extraStatusReported =true;
                    AdUtils.notifyAction(appContext);
                }
                if(listener!=null){

                }
            }
            // Extra status 101 starts a new download of adItem's url without checking which task
            // reported it.
            if(sdTaskStatus.getExtraStatus()==101){
                startDownload(appContext);
            }
            AdLog.log(TAG, " onExtraStatusChanged -> " + sdTaskStatus.getDownloadStatus() + "getExtraStatus"
                    + sdTaskStatus.getExtraStatus());
        }
    };

    public void setListener(JJDownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing before the first click, since only onAdClick sets adItem.
     */
    public void removeDownloadCallback() {
        if(adItem ==null){
            return;
        }
        // The same ads as handleDownload registers its callback for.
        if ((adItem.getAdInfo().getInteractionType() == 2 || adItem.getAdInfo().getInteractionType() == 3)
                && !TextUtils.isEmpty(adItem.getAdInfo().getUrl()) && !TextUtils.isEmpty(adItem.getAdInfo().getPackageName())) {
            SmartDownload.getInstance().removeCallback(adItem.getAdInfo().getUrl());
        }
    }

    /**
     * The fields are assigned first because reportMonitor, the callbacks and the try methods read
     * this.adItem, reportParams and appContext. Order of attempts: download or open for interaction
     * types 2 and 3, then the deeplink, then the web page.
     */
    public void onAdClick(AdItem adItem, Context context, JJExpressAd.JJExpressAdInteractionListener adInteractionListener, ClickInfo reportParams) {

        this.adItem = adItem;
        this.reportParams = reportParams;
        this.appContext = context.getApplicationContext();
        // Click monitors and onAdClicked fire only for the first click this controller handles,
        // even if a different item is passed later.
        if (!clickReported) {
            reportMonitor(context, adItem, adItem.getAdInfo().getClickMonitors(), reportParams);
            if (adInteractionListener != null) {
                adInteractionListener.onAdClicked();
            }
            clickReported = true;
        }

        // The url's macros are replaced once per ad item, so a later click finds the same download.
        if (adItem != macroReplacedItem && !TextUtils.isEmpty(adItem.getAdInfo().getUrl()) && adItem.getAdInfo().getMacroType() == 1) {
            AdLog.log(TAG, "Macro..oldUrl=" + adItem.getAdInfo().getUrl());
            List<String> excommonMonitor = new ArrayList<>();
            excommonMonitor.add(adItem.getAdInfo().getUrl());
            long ads_long_secs = System.currentTimeMillis();
            long long_secs = JJExpressFeedAdView.toSeconds(ads_long_secs);//必须是秒级时间戳
            // The click details get the time in seconds and milliseconds and the request id as
            // click id before the url is rewritten.
            reportParams.setTimeSeconds(String.valueOf(long_secs));
            reportParams.setTimestamp(String.valueOf(System.currentTimeMillis()));
            reportParams.setClickId(adItem.getRequestId());
            List<String> newUrls = MacroReplaceHelper.appendClickId(reportParams, adItem.getRequestId(), excommonMonitor);

            // The url goes through the list-based helper as a one-element list, and element 0
            // replaces the stored url.
            adItem.getAdInfo().setUrl(newUrls.get(0));
            macroReplacedItem = adItem;
        }

        if (adItem.getAdInfo().getInteractionType() == 2 || adItem.getAdInfo().getInteractionType() == 3) {
            // A download needs both a url and a package name; otherwise the deeplink is tried, and
            // if it is absent or fails, control falls through to the web page.
            if (adItem.getAdInfo().getUrl() != null && adItem.getAdInfo().getUrl().length() > 0 && !TextUtils.isEmpty(adItem.getAdInfo().getPackageName())) {
                handleDownload(adItem, context);
                return;
            } else if (!TextUtils.isEmpty(adItem.getAdInfo().getDeeplink())) {
                if(tryDeeplink(adItem, context)){
                    return;
                }
            }

        }

        // Reached for other interaction types or when neither download nor deeplink took over; an
        // empty web url leaves the click without navigation.
        if (!TextUtils.isEmpty(adItem.getAdInfo().getWebUrl())) {
            Intent intent = new Intent();
            intent.setData(Uri.parse(adItem.getAdInfo().getWebUrl()));
            // showWhenLocked is false when no SDK config is set.
            intent.putExtra("showWhenLocked", JJAdSDk.getsJjadConfig() != null && JJAdSDk.getsJjadConfig().getshowWhenLocked());
            intent.setClass(context, BrowserActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * An installed package is opened instead of downloaded whenever tryOpenApp succeeds; if it
     * fails, the download path below runs.
     */
    private void handleDownload(AdItem adItem, Context context){
        if (isPackageInstalled(context, adItem.getAdInfo().getPackageName())) {
            AdLog.log(TAG, "doStartApplicationWithPackageName" + adItem.getAdInfo().getDeeplink());
            if (tryOpenApp(adItem, context)) return;
        }
        int status = getDownloadStatus(adItem);
        AdLog.log(TAG, "download url =" + adItem.getAdInfo().getUrl()+"packagename="+ adItem.getAdInfo().getPackageName());
        AdLog.log(TAG, adItem.getAdInfo().getUrl() + "status=" + status);

        // Set before dispatch, so the next time the installed app is opened, tryOpenApp reports
        // the pending-start monitors.
        pendingStartReported = true;
        // The current status chooses the action: 4 resumes, 16 restarts, 1 does nothing, 2 shows a
        // toast, 8 runs the task's extra work, and anything else, including -1 for no task, starts
        // a new download.
        if (status == 4) {
            SmartDownload.getInstance().resumeTask(adItem.getAdInfo().getUrl());
        } else if (status == 16) {
            SmartDownload.getInstance().restartTask(adItem.getAdInfo().getUrl());
        } else if (status != 1) {
            if (status == 2) {
                ToastUtil.show(context, "正在下载");
            } else if (status == 8) {
                SmartDownload.getInstance().doTaskExtraWork(adItem.getAdInfo().getUrl());
                AdUtils.notifyAction(context);
            } else {
                startDownload(context);

            }
        }
        // Registered in every branch, so status changes of an already existing task also reach
        // this controller.
        SmartDownload.getInstance().addCallback(adItem.getAdInfo().getUrl(), downloadCallback);
    }

    /**
     * Without a deeplink it starts the launcher activity and returns true even if none resolves;
     * with a deeplink, tryDeeplink decides, and false sends handleDownload on to downloading.
     */
    private boolean tryOpenApp(AdItem adItem, Context context) {
        if (pendingStartReported) {
            reportMonitor(appContext,this.adItem, this.adItem.getAdInfo().getPendingStartMonitors(), reportParams);
            pendingStartReported = false;
        }
        if (TextUtils.isEmpty(adItem.getAdInfo().getDeeplink())) {
            if (!appOpenReported) {
                reportMonitor(appContext,this.adItem, this.adItem.getAdInfo().getAppOpenMonitors(), reportParams);
                appOpenReported = true;
            }
            launchLauncherActivity(adItem, context);
            return true;
        }

        if(tryDeeplink(adItem, context)){
            return true;
        }

        return false;
    }

    /**
     * Each deeplink monitor list has its own once-only flag, except the fail and error lists,
     * which share deeplinkFailReported.
     */
    private boolean deeplinkReported = false, deeplinkFinishReported = false;

    private boolean deeplinkSuccessReported = false, deeplinkFailReported = false;

    /**
     * The deeplink monitors fire once before any launch attempt, whatever the outcome. Success
     * reports the success and finish monitors; failure on both attempts, or no resolvable fallback
     * intent, reports the fail and error monitors and returns false.
     */
    private boolean tryDeeplink(AdItem adItem, Context context) {
        try {
            if (!deeplinkReported) {
                reportMonitor(appContext, this.adItem, this.adItem.getAdInfo().getDeeplinkMonitors(), reportParams);
                deeplinkReported = true;
            }

            final Intent intent = Intent.parseUri(adItem.getAdInfo().getDeeplink(), Intent.URI_INTENT_SCHEME);
            // Clearing the explicit component and selector and setting the package limits
            // resolution to the ad's own package.
            intent.setComponent(null);
            intent.setSelector(null);
            intent.setPackage(adItem.getAdInfo().getPackageName());
            // NEW_TASK lets the start work when the given context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            AdUtils.notifyAction(context);
            if (!deeplinkSuccessReported) {
                reportMonitor(appContext, this.adItem, this.adItem.getAdInfo().getDeeplinkSuccessMonitors(), reportParams);
                deeplinkSuccessReported = true;
            }
            if (!deeplinkFinishReported) {
                reportMonitor(appContext, this.adItem, this.adItem.getAdInfo().getDeeplinkFinishMonitors(), reportParams);
                deeplinkFinishReported = true;
            }
            return true;

        } catch (Exception e) {
            AdLog.log(TAG, "startDeeplink" + e.getMessage());
            // Fallback: the same string is reparsed without the intent scheme and kept only if
            // some activity can handle it.
            Intent newIntent = parseResolvableIntent(context, adItem.getAdInfo().getDeeplink());
            if (newIntent != null) {
                try {
                    context.startActivity(newIntent);
                    AdUtils.notifyAction(context);
                    if (!deeplinkSuccessReported) {
                        reportMonitor(appContext, this.adItem, this.adItem.getAdInfo().getDeeplinkSuccessMonitors(), reportParams);
                        deeplinkSuccessReported = true;
                    }
                    if (!deeplinkFinishReported) {
                        reportMonitor(appContext, this.adItem, this.adItem.getAdInfo().getDeeplinkFinishMonitors(), reportParams);
                        deeplinkFinishReported = true;
                    }
                    return true;
                } catch (Exception ex) {
                    AdLog.log(TAG, "startDeeplink" + ex.getMessage());
                    if (!deeplinkFailReported) {
                        reportMonitor(appContext, this.adItem, this.adItem.getAdInfo().getDeeplinkFailMonitors(), reportParams);
                        reportMonitor(appContext, this.adItem, this.adItem.getAdInfo().getDeeplinkErrorMonitors(), reportParams);
                        deeplinkFailReported = true;
                    }
                    return false;
                }
            } else {
                //deeplink上报失败
                if (!deeplinkFailReported) {
                    reportMonitor(appContext, this.adItem, this.adItem.getAdInfo().getDeeplinkFailMonitors(), reportParams);
                    reportMonitor(appContext, this.adItem, this.adItem.getAdInfo().getDeeplinkErrorMonitors(), reportParams);
                    deeplinkFailReported = true;
                }
                return false;
            }
        }
    }

    /**
     * Parsing with flags 0 turns a plain scheme url into a VIEW intent carrying it as data. The
     * result is null for an empty url, a parse error or an intent with no matching activity;
     * otherwise it is the parsed intent.
     */
    public static Intent parseResolvableIntent(Context context, String url) {
        Intent targetIntent = null;
        PackageManager pm = context.getPackageManager();

        if (!TextUtils.isEmpty(url)) {
            try {
                Intent intent = Intent.parseUri(url, 0);
                if (intent != null) {
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    // Stripping the grant flags keeps the launched intent from carrying uri
                    // permissions to its target.
                    intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                    List<ResolveInfo> ri = pm.queryIntentActivities(intent, 0);
                    AdLog.log(TAG, "startActivityWithUrl uri:" + url + ", ri size:" + ri.size());
                    if (!ri.isEmpty()) {
                        AdLog.log(TAG, "startActivityWithUrl targetIntent:" + intent);
                        targetIntent = intent;
                    }
                }
            } catch (Exception e) {
                AdLog.log(TAG, "startActivityWithUrl parse uri error:" + e.getMessage());
            }

            AdLog.log(TAG, "startActivityWithUrl " + url);
        }
        return targetIntent;
    }

    private boolean appOpenReported = false;

    /**
     * 打开安装后的应用程序
     *
     */
    private void launchLauncherActivity(AdItem adItem, Context context) {
        // Resolves the package's MAIN/LAUNCHER activities and starts the first one returned by
        // explicit component; nothing happens if none resolves, and a start failure is ignored.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(adItem.getAdInfo().getPackageName());
        AdLog.log(TAG, "startAppPackageName" + adItem.getAdInfo().getPackageName());
        List<ResolveInfo> resolveinfoList = context.getPackageManager()
                .queryIntentActivities(intent, 0);
        Iterator<ResolveInfo> iterator = resolveinfoList.iterator();
        ResolveInfo resolveinfo = iterator.hasNext() ? iterator.next() : null;
        if (resolveinfo != null) {
            try {
                String packagename = resolveinfo.activityInfo.packageName;
                String className = resolveinfo.activityInfo.name;
                Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ComponentName cn = new ComponentName(packagename, className);
                launchIntent.setComponent(cn);
                context.startActivity(launchIntent);
                AdUtils.notifyAction(context);
            } catch (Exception e) {
            }

        }

    }


    /**
     * Reads this.adItem, so onAdClick must have run. A task starts on every call, with the
     * download-start monitors sent once and onDownloadStart sent each time.
     */
    private void startDownload(final Context context) {
        SDTaskOption sdTaskOption = new SDTaskOption(adItem.getAdInfo().getUrl(), true);
        sdTaskOption.setNeedToast(true);
        sdTaskOption.setNeedNormalInstall(true);
        sdTaskOption.setDeleteAfterInstall(true);
        sdTaskOption.setNeedSilentInstall(false);
        SmartDownload.getInstance().startTask(sdTaskOption, null);
        if (!downloadStartReported) {
            reportMonitor(context, this.adItem, this.adItem.getAdInfo().getDownloadStartMonitors(), reportParams);
            downloadStartReported = true;
        }
        if (listener != null) {
            listener.onDownloadStart(adItem.getAdInfo().getPackageName(), adItem.getAdInfo().getAppName());
        }
    }

    private void initDownloader() {
        if (downloaderInited) {
            return;
        }

        SmartDownload.getInstance().init();
        downloaderInited = true;
    }

    /**
     * Returns the task's download status, or -1 when SmartDownload has no task for the url.
     */
    public int getDownloadStatus(AdItem adItem) {
        initDownloader();

        int status = -1;
        SDTaskStatus sdTaskStatus = SmartDownload.getInstance().queryTask(adItem.getAdInfo().getUrl());
        if (sdTaskStatus != null) {
            status = sdTaskStatus.getDownloadStatus();
        }
        AdLog.log(TAG, "getDownloadStatus...status" + status);
        return status;
    }

    /**
     * For macro type 1 the urls are rewritten with the click details, which changes reportParams.
     * Otherwise they are sent as given. One worker fetches the whole list in order, and a failed
     * GET is logged without stopping the rest. A null or empty list sends nothing.
     */
    public void reportMonitor(final Context context, AdItem adItem, final List<String> urls, final ClickInfo reportParams) {
        AdLog.log(TAG, "feedADMonitor...macro" + adItem.getAdInfo().getMacroType());
        if (adItem.getAdInfo().getMacroType() == 1) {
            long ads_long_secs = System.currentTimeMillis();
            long long_secs = JJExpressFeedAdView.toSeconds(ads_long_secs);//必须是秒级时间戳

            reportParams.setTimeSeconds(String.valueOf(long_secs));
            reportParams.setTimestamp(String.valueOf(System.currentTimeMillis()));
            reportParams.setClickId(adItem.getRequestId());
            final List<String> newUrls = MacroReplaceHelper.appendClickId(reportParams, adItem.getRequestId(), urls);

            if (newUrls != null && newUrls.size() > 0) {
                executor.execute(new Worker() {
                    @Override
                    protected void runTask() {
                        for (int i = 0; i < newUrls.size(); i++) {
                            AdLog.log(TAG, "feedADMonitor：" + newUrls.get(i) + "\n");
                            try {
                                String string = AdHttpClient.getInstance(context).get(newUrls.get(i));
                                AdLog.log(TAG, "feedADMonitor:  return String:" + string);
                            } catch (Exception e) {
                                AdLog.log(TAG, "feedADMonitor: " + e.getMessage());
                            }
                        }
                    }
                });

            }
        } else {
            if (urls != null && urls.size() > 0) {
                executor.execute(new Worker() {
                    @Override
                    protected void runTask() {
                        for (int i = 0; i < urls.size(); i++) {
                            AdLog.log(TAG, "feedADMonitor：" + urls.get(i) + "\n");
                            try {
                                String string = AdHttpClient.getInstance(context).get(urls.get(i));
                                AdLog.log(TAG, "feedADMonitor:  return String:" + string);
                            } catch (Exception e) {
                                AdLog.log(TAG, "feedADMonitor: " + e.getMessage());
                            }
                        }
                    }
                });

            }

        }
    }

    private boolean flagS = false;

    /**
     * Swaps in new click details and registers the callback only for status 2 or 4; adItem is not
     * stored here, so the callback keeps matching against the item from onAdClick.
     */
    public void rebindReporter(AdItem adItem, ClickInfo reportParams) {
        this.reportParams = reportParams;
        if(getDownloadStatus(adItem)==2||
                getDownloadStatus(adItem)==4){
            SmartDownload.getInstance().addCallback(adItem.getAdInfo().getUrl(), downloadCallback);
        }
    }

    /**
     * True when getPackageInfo returns info; a missing package or any other exception yields
     * false.
     */
    public static boolean isPackageInstalled(Context context, String pkgName) {
        PackageInfo pkgInfo = null;
        try {
            pkgInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (pkgInfo != null) {
            return true;
        }
        return false;
    }
}
