package com.smart.jjadsdk.manager;

import android.content.Context;

import com.smart.game.thread.NotImmediateWorkerPool;
import com.smart.game.thread.UiThreadUtil;
import com.smart.game.thread.Worker;
import com.smart.jjadsdk.JJAdSlot;
import com.smart.jjadsdk.base.common.ApiUrls;
import com.smart.jjadsdk.click.ClickInfo;
import com.smart.jjadsdk.click.MacroReplaceHelper;
import com.smart.jjadsdk.log.AdLog;
import com.smart.jjadsdk.request.AdRequestManager;
import com.smart.jjadsdk.request.RequestBodyBuilder;
import com.smart.jjadsdk.request.RequestUrlBuilder;
import com.smart.jjadsdk.request.model.AdItem;
import com.smart.jjadsdk.request.net.AdHttpClient;

import java.util.List;

/**
 * 请求广告与点击跳转。网络请求在后台线程执行，结果回到主线程
 */
public class AdClickManager {
    private static final String TAG = "AdClickManager";
    public static final int ERROR_REQUEST_FAILED = 10001;
    public static final int ERROR_NO_AD = 10002;
    private static final AdClickManager sInstance = new AdClickManager();

    public static AdClickManager getInstance() {
        return sInstance;
    }

    /**
     * POSTs the request body for the slot and answers with the parsed list. An empty list or an
     * error item is passed on as it is, for the loaders to report.
     */
    public void loadAd(final JJAdSlot adSlot, final Context context, final AdClickCallback callback) {
        NotImmediateWorkerPool.getInstance().execute(new Worker() {
            @Override
            protected void runTask() {
                try {
                    String url = RequestUrlBuilder.buildRequestUrl(context, ApiUrls.AD_PATH, null);
                    String body = RequestBodyBuilder.buildRequestBody(context, adSlot);
                    answer(callback, AdItem.parseAdList(AdHttpClient.getInstance(context).post(url, body)), 0, null);
                } catch (Exception e) {
                    AdLog.error(TAG, "loadAd: " + e);
                    answer(callback, null, ERROR_REQUEST_FAILED, String.valueOf(e));
                }
            }
        });
    }

    /**
     * The click-through of interaction type 3: the ad's url with its macros replaced is fetched,
     * and the items it answers replace the clicked one. No item, or an error item, is an error.
     */
    public void handleClick(final Context context, final AdItem adItem, final ClickInfo clickInfo, final AdClickCallback callback) {
        final String url = MacroReplaceHelper.replaceMacros(adItem.getAdInfo().getUrl(), clickInfo);
        NotImmediateWorkerPool.getInstance().execute(new Worker() {
            @Override
            protected void runTask() {
                try {
                    List<AdItem> adItems = AdRequestManager.getInstance(context).fetchAdList(url);
                    if (adItems.isEmpty()) {
                        answer(callback, null, ERROR_NO_AD, "no ad data");
                    } else if (adItems.get(0).getErrorCode() != 0) {
                        answer(callback, null, adItems.get(0).getErrorCode(), adItems.get(0).getErrorMsg());
                    } else {
                        answer(callback, adItems, 0, null);
                    }
                } catch (Exception e) {
                    AdLog.error(TAG, "handleClick: " + e);
                    answer(callback, null, ERROR_REQUEST_FAILED, String.valueOf(e));
                }
            }
        });
    }

    /**
     * On the main thread: the list when there is one, else the error.
     */
    private void answer(final AdClickCallback callback, final List<AdItem> adItems, final int errorCode, final String errorMsg) {
        UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adItems != null) {
                    callback.onAdLoaded(adItems);
                } else {
                    callback.onError(errorCode, errorMsg);
                }
            }
        });
    }

    public interface AdClickCallback {
        void onError(int errorCode, String errorMsg);

        void onAdLoaded(List<AdItem> adItemList);
    }
}
