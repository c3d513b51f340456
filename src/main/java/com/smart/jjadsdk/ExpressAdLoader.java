/*
 * Turns a slot request into a ready-to-render express ad of one of two kinds, feed or banner. Both
 * entry points run the same steps in order. They initialise AdCoreManager with the application
 * context, stamp the SDK-wide app id onto the slot, then hand the slot to AdClickManager.loadAd.
 * Transport errors pass straight to the caller, and so do an empty result and a first item
 * carrying an error code. Otherwise only the first AdItem is wrapped with a new view and delivered
 * as a one-element list. Rendering is left to the caller through JJExpressAd.render.
 */
package com.smart.jjadsdk;

import android.content.Context;

import com.smart.jjadsdk.apiad.view.JJExpressBannerAdView;
import com.smart.jjadsdk.apiad.view.JJExpressFeedAdView;
import com.smart.jjadsdk.log.AdLog;
import com.smart.jjadsdk.manager.AdClickManager;
import com.smart.jjadsdk.manager.AdCoreManager;
import com.smart.jjadsdk.request.model.AdItem;

import java.util.ArrayList;
import java.util.List;

public class ExpressAdLoader {

    public static void loadFeedAd(final JJAdSlot jjAdSlot, final Context context, final JJAdNative.JJExpressAdListener expressAdListener) {
        AdCoreManager.getInstance().init(context.getApplicationContext());
        // The app id comes from the config given to JJAdSDk.init; if init was never called the
        // slot keeps the id it already had, which JJAdSlot.Builder leaves null.
        if (JJAdSDk.getsJjadConfig() != null) {
            jjAdSlot.setADAppId(JJAdSDk.getsJjadConfig().getmADAppId());
        }
        AdClickManager.getInstance().loadAd(jjAdSlot, context, new AdClickManager.AdClickCallback() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                if (expressAdListener != null) {
                    expressAdListener.onError(errorCode, errorMsg);
                }
            }

            @Override
            public void onAdLoaded(List<AdItem> adItemList) {
                if (expressAdListener != null) {
                    // An empty list is reported as ERROR_NO_AD; items past the first are never
                    // used, so a slot with adCount above 1 still yields one ad.
                    if (adItemList.size() <= 0) {
                        expressAdListener.onError(AdClickManager.ERROR_NO_AD, "no ad data");
                    } else if (adItemList.get(0).getErrorCode() != 0) {
                        // A failure can also arrive as a normal load whose first item has a
                        // non-zero error code; it is reported with that item's own code and
                        // message.
                        expressAdListener.onError(adItemList.get(0).getErrorCode(), adItemList.get(0).getErrorMsg());
                    } else {
                        // The feed view takes the caller's context as given, unlike the init call
                        // above, and no size from the slot.
                        ExpressFeedAd expressFeedAd = new ExpressFeedAd();
                        // 创建信息流视图并赋值
                        JJExpressFeedAdView feedAdView = new JJExpressFeedAdView(context);
                        expressFeedAd.setFeedView(feedAdView);
                        expressFeedAd.setAdData(adItemList.get(0));
                        List<JJExpressAd> expressAdList = new ArrayList<>();
                        expressAdList.add(expressFeedAd);
                        expressAdListener.onJJExpressAdLoaded(expressAdList);
                    }
                }
            }
        });
    }

    public static void loadBannerAd(final JJAdSlot jjAdSlot, final Context context, final JJAdNative.JJExpressAdListener expressAdListener) {
        AdCoreManager.getInstance().init(context.getApplicationContext());
        if (JJAdSDk.getsJjadConfig() != null) {
            jjAdSlot.setADAppId(JJAdSDk.getsJjadConfig().getmADAppId());
        }
        AdClickManager.getInstance().loadAd(jjAdSlot,context, new AdClickManager.AdClickCallback() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                if (expressAdListener != null) {
                    expressAdListener.onError(errorCode, errorMsg);
                }
            }

            @Override
            public void onAdLoaded(List<AdItem> adItemList) {
                // Unlike the feed path, a missing listener returns early, so no view is built when
                // nobody would receive it.
                if (expressAdListener == null) {
                    return;
                }
                if (adItemList.size() <= 0) {
                    expressAdListener.onError(AdClickManager.ERROR_NO_AD, "no data");
                } else if (adItemList.get(0).getErrorCode() != 0) {
                    expressAdListener.onError(adItemList.get(0).getErrorCode(), adItemList.get(0).getErrorMsg());
                } else {
                    ExpressBannerAd expressBannerAd = new ExpressBannerAd();
                    // 创建banner并赋值
                    AdLog.d("onJJExpressFeedAdDataLoaded", "loadExpressListAd -> adPosition= " + jjAdSlot.getWidth() + ", height= " + jjAdSlot.getHeight());
                    // The view is sized from the slot's width and height, which stay 0 when the
                    // slot builder never set them.
                    JJExpressBannerAdView bannerAdView = new JJExpressBannerAdView(context, jjAdSlot.getWidth(), jjAdSlot.getHeight());
                    expressBannerAd.setBannerView(bannerAdView);
                    expressBannerAd.setAdData(adItemList.get(0));
                    List<JJExpressAd> expressAdList = new ArrayList<>();
                    expressAdList.add(expressBannerAd);
                    expressAdListener.onJJExpressAdLoaded(expressAdList);
                }
            }
        });
    }
}
