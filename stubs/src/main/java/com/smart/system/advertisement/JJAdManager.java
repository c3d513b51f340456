// Stand-in for the ad manager SDK (see the README's "Stand-ins").
package com.smart.system.advertisement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.smart.jjadsdk.JJAdNative;
import com.smart.jjadsdk.JJAdSDk;
import com.smart.jjadsdk.JJAdSlot;
import com.smart.jjadsdk.JJExpressAd;
import com.smart.jjadsdk.common.utils.AdUtils;
import com.smart.system.advertisement.config.AdConfigData;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad manager SDK, an ad service that is not rebuilt here. Banner and feed ads
 * are loaded through the project's JJ ad SDK and shown as its cards. Splash, reward and
 * interstitial ads have no network here: a plain placeholder ad runs the listener's normal
 * sequence. An empty ad id gets an error in every kind, as an ad network refuses an unknown slot.
 */
public class JJAdManager {
    private static final String TAG = "JJAdManager";
    private static final long SPLASH_SHOW_TIME = 1000; // ms
    private static final String ERROR_EMPTY_AD_ID = "empty ad id";
    private static final JJAdManager sInstance = new JJAdManager();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static JJAdManager getInstance() {
        return sInstance;
    }

    /**
     * A placeholder view in the container, shown for SPLASH_SHOW_TIME and then dismissed.
     */
    public void showSplashAd(Activity activity, String scene, final ViewGroup container, String adId,
                             final LoadSplashListener listener, boolean fullScreen) {
        Log.i(TAG, "showSplashAd " + scene + " " + adId);
        if (TextUtils.isEmpty(adId)) {
            listener.onError("-1", ERROR_EMPTY_AD_ID);
            return;
        }
        TextView placeholder = new TextView(activity);
        placeholder.setText("广告");
        placeholder.setTextColor(Color.WHITE);
        placeholder.setBackgroundColor(Color.rgb(0x3F, 0x51, 0xB5));
        placeholder.setGravity(Gravity.CENTER);
        container.addView(placeholder, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onAdLoaded();
        listener.onADExposure();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onADDismissed();
            }
        }, SPLASH_SHOW_TIME);
    }

    public void loadRewardAd(Context context, String fromId, String adId, final LoadRewardListener listener) {
        Log.i(TAG, "loadRewardAd " + fromId + " " + adId);
        if (TextUtils.isEmpty(adId)) {
            listener.onError(ERROR_EMPTY_AD_ID);
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLoaded();
            }
        });
    }

    public void showRewardAd(Context context, String fromId, String adId, final LoadRewardListener listener) {
        Log.i(TAG, "showRewardAd " + fromId + " " + adId);
        if (TextUtils.isEmpty(adId)) {
            listener.onError(ERROR_EMPTY_AD_ID);
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLoaded();
                listener.onShowed();
                listener.onVideoComplete();
                listener.onRewarded();
                listener.onClosed();
            }
        });
    }

    public void getInterstitialAd(final Context context, String scene, String adId, final AdEventListener listener,
                                  AdPosition adPosition) {
        Log.i(TAG, "getInterstitialAd " + scene + " " + adId);
        if (TextUtils.isEmpty(adId)) {
            listener.onError();
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdLoaded(new AdBaseView<Object>(context));
                listener.onADExposure();
                listener.onADDismissed();
            }
        });
    }

    public void getBannerAdView(final Context context, final String scene, String adId, final AdEventListener listener,
                                AdPosition adPosition) {
        Log.i(TAG, "getBannerAdView " + scene + " " + adId);
        if (TextUtils.isEmpty(adId)) {
            listener.onError();
            return;
        }
        JJAdSDk.getJJAdNative().loadJJExpressBannerAd(buildSlot(context, adId, adPosition), context,
                new JJAdNative.JJExpressAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        Log.i(TAG, "getBannerAdView onError " + code + " " + message);
                        listener.onError();
                    }

                    @Override
                    public void onJJExpressAdLoaded(List<JJExpressAd> ads) {
                        JJExpressAd ad = ads.get(0);
                        AdBaseView<JJExpressAd> adView = wrap(context, scene, ad, listener, null);
                        adView.addView(ad.getJJExpressBannerAdView());
                        listener.onAdLoaded(adView);
                    }
                });
    }

    public void getFeedAdView(final Context context, final String scene, String adId, int count, boolean useCache,
                              final ADUnifiedListener listener, AdPosition adPosition) {
        Log.i(TAG, "getFeedAdView " + scene + " " + adId);
        if (TextUtils.isEmpty(adId)) {
            listener.loadAdSuccess(new ArrayList<AdBaseView>());
            return;
        }
        JJAdSlot adSlot = buildSlot(context, adId, adPosition);
        adSlot.setAdCount(count);
        JJAdSDk.getJJAdNative().loadJJExpressFeedAd(adSlot, context, new JJAdNative.JJExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i(TAG, "getFeedAdView onError " + code + " " + message);
                listener.loadAdSuccess(new ArrayList<AdBaseView>());
            }

            @Override
            public void onJJExpressAdLoaded(List<JJExpressAd> ads) {
                JJExpressAd ad = ads.get(0);
                AdBaseView<JJExpressAd> adView = wrap(context, scene, ad, null, listener);
                adView.addView(ad.getmJJExpressFeedAdView());
                List<AdBaseView> adViews = new ArrayList<>();
                adViews.add(adView);
                listener.loadAdSuccess(adViews);
            }
        });
    }

    /**
     * The slot takes the ad id and the size in px.
     */
    private JJAdSlot buildSlot(Context context, String adId, AdPosition adPosition) {
        return new JJAdSlot.Builder()
                .setSlotSid(adId)
                .setWidth(AdUtils.dp2px(context, adPosition.getWidth()))
                .setHeight(AdUtils.dp2px(context, adPosition.getHeight()))
                .build();
    }

    /**
     * The card rendered with its dislike button, in an AdBaseView with its config and the scene as
     * from-id, for click tracking; the card's events go to whichever listener is given.
     */
    private AdBaseView<JJExpressAd> wrap(Context context, String scene, JJExpressAd ad, final AdEventListener eventListener,
                                         final ADUnifiedListener unifiedListener) {
        final AdBaseView<JJExpressAd> adView = new AdBaseView<>(context);
        adView.setPartnerAd(ad);
        adView.setAdConfigData(new AdConfigData());
        adView.setFromId(scene);
        ad.setJJExpressAdInteractionListener(new JJExpressAd.JJExpressAdInteractionListener() {
            @Override
            public void onAdClicked() {
                if (eventListener != null) {
                    eventListener.onAdClick();
                }
            }

            @Override
            public void onAdShow() {
                if (eventListener != null) {
                    eventListener.onADExposure();
                }
            }

            @Override
            public void onAdClosed() {
                if (eventListener != null) {
                    eventListener.onAdClose();
                } else {
                    unifiedListener.removeView(adView);
                }
            }

            @Override
            public void onRenderFail() {
            }

            @Override
            public void onRenderSuccess() {
            }
        });
        ad.render(true);
        return adView;
    }

    public void onResume(List<String> adIds) {
        Log.i(TAG, "onResume " + adIds);
    }

    public void onPause(List<String> adIds) {
        Log.i(TAG, "onPause " + adIds);
    }

    public void onDestroy(List<String> adIds) {
        Log.i(TAG, "onDestroy " + adIds);
    }

    public interface LoadSplashListener {
        void onAdLoaded();

        void onTimeout();

        void onADExposure();

        void onGlobalTimeout();

        void onError(String code, String msg);

        void onAdClick();

        void onAdSkip();

        void onTTAdClick();

        void onADDismissed();

        void onAdClose();

        Intent getSplashCloseIntent();
    }

    public interface LoadRewardListener {
        void onLoaded();

        void onShowed();

        void onClosed();

        void onVideoComplete();

        void onDownloadStarted(String title);

        void onDownloadFinished(String title, String appName);

        void onInstalled(String title, String appName);

        void onClicked();

        void onRewarded();

        void onError(String msg);
    }

    public interface AdEventListener {
        void onAdClick();

        void onAdClose();

        void onError();

        void onADExposure();

        void onAdLoaded(AdBaseView adBaseView);

        void onADDismissed();
    }

    public interface ADUnifiedListener {
        void removeView(AdBaseView adBaseView);

        void loadAdSuccess(List<AdBaseView> adBaseViewList);
    }
}
