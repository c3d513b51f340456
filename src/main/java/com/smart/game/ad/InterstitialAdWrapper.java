/*
 * Requests and shows an interstitial ad through JJAdManager and forwards its outcome to an
 * OnInterstitialListener the caller supplies, reporting each SDK callback to AnalysisAgent under
 * "interstitial_ad". showAd converts the pixel size to dp and stores the listener in one field
 * shared by all requests, so a later showAd replaces the listener that an earlier request's
 * callbacks reach. Close and dismiss each end the exchange by notifying once and clearing the
 * field.
 */
package com.smart.game.ad;

import android.content.Context;

import com.smart.game.analysis.AnalysisAgent;
import com.smart.game.util.DeviceUtils;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;

/**
 * Description 封装插屏广告
 */
public class InterstitialAdWrapper {
        private static final String TAG = "InterstitialAdWrapper";
        private Context mContext;
        private static InterstitialAdWrapper sInterstitialAdWrapper = null;
        private float mDensity;

        private OnInterstitialListener mOnInterstitialListener;

        /**
         * Creates one shared instance on first use; only the context from the first call is kept.
         */
        public static InterstitialAdWrapper getInstance(Context context) {
            if (sInterstitialAdWrapper == null) {
                synchronized (InterstitialAdWrapper.class) {
                    if (sInterstitialAdWrapper == null) {
                        sInterstitialAdWrapper = new InterstitialAdWrapper(context);
                    }
                }
            }

            return sInterstitialAdWrapper;
        }

        public InterstitialAdWrapper(Context context) {
            mContext = context;

            mDensity = DeviceUtils.getDensity(mContext);
        }

        public void showAd(String scene, String adId, int expressViewWidth, int expressViewHeight, OnInterstitialListener onInterstitialListener) {
            mOnInterstitialListener = onInterstitialListener;

            // Pixels are divided by density and truncated: 900 px at density 2.5 becomes 360 dp.
            AdPosition adPosition = new AdPosition.Builder()
                    .setWidth((int) (expressViewWidth / mDensity))
                    .setHeight((int) (expressViewHeight / mDensity))
                    .build();

            AnalysisAgent.onEventMap(mContext, "interstitial_ad", "getInterstitialAd", scene);
            JJAdManager.getInstance().getInterstitialAd(mContext, scene, adId, new JJAdManager.AdEventListener() {
                @Override
                public void onAdClick() {
                    AnalysisAgent.onEventMap(mContext, "interstitial_ad", "", scene);
                }

                @Override
                public void onAdClose() {
                    AnalysisAgent.onEventMap(mContext, "interstitial_ad", "", scene);

                    // Close and dismiss both notify onADDismissed and then clear the listener, so
                    // whichever arrives first is the only one the caller sees.
                    if(mOnInterstitialListener != null){
                        mOnInterstitialListener.onADDismissed();
                        mOnInterstitialListener = null;
                    }
                }

                @Override
                public void onError() {
                    AnalysisAgent.onEventMap(mContext, "interstitial_ad", "onError", scene);

                    // The listener is kept after an error or a load, so a following close or
                    // dismiss can still reach it.
                    if (mOnInterstitialListener != null) {
                        mOnInterstitialListener.onInterstitialFail("");
                    }
                }

                @Override
                public void onADExposure() {
                    AnalysisAgent.onEventMap(mContext, "interstitial_ad", "onADExposure", scene);

                }

                @Override
                public void onAdLoaded(AdBaseView adBaseView) {
                    AnalysisAgent.onEventMap(mContext, "interstitial_ad", "onAdLoaded", scene);

                    if (mOnInterstitialListener != null) {
                        mOnInterstitialListener.onInterstitialSuccess();
                    }
                }

                @Override
                public void onADDismissed() {
                    AnalysisAgent.onEventMap(mContext, "interstitial_ad", "onADDismissed", scene);

                    if (mOnInterstitialListener != null) {
                        mOnInterstitialListener.onADDismissed();
                        mOnInterstitialListener = null;
                    }
                }
            }, adPosition);
        }


        /**
         * Outcome callbacks for showAd; this class always passes an empty message to
         * onInterstitialFail.
         */
        public interface OnInterstitialListener {
            void onInterstitialSuccess();

            void onInterstitialFail(String errMsg);

            void onADDismissed();
        }
    }
