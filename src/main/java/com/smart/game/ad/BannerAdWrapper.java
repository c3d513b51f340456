/*
 * Banner ad variant of BaseBannerAdWrapper. requestAdImpl asks JJAdManager for a banner view at
 * the dp size the base class computed, then maps the SDK callbacks back into the base state
 * machine. A loaded non-null view goes to loadAdSuccess, and an error or a null view goes to
 * loadAdFail; both carry the scene, so the base class drops stale results. Each callback also
 * reports to AnalysisAgent under "banner_ad", and close or dismiss passes the scene to
 * CocosGameProxy.onBannerAdDismissCallback.
 */
package com.smart.game.ad;

import android.content.Context;

import com.smart.game.analysis.AnalysisAgent;
import com.smart.game.cocos2dx.bridge.CocosGameProxy;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;

/**
 * Description 封装通用banner广告
 */
public class BannerAdWrapper extends BaseBannerAdWrapper {
    private static final String TAG = "BannerAdWrapper";
    private static BannerAdWrapper sBannerAdWrapper = null;

    /**
     * Lazily creates one shared instance; the context from the first call is the one kept, and
     * later arguments are ignored.
     */
    public static BannerAdWrapper getInstance(Context context) {
        if (sBannerAdWrapper == null) {
            synchronized (BannerAdWrapper.class) {
                if (sBannerAdWrapper == null) {
                    sBannerAdWrapper = new BannerAdWrapper(context);
                }
            }
        }

        return sBannerAdWrapper;
    }

    public BannerAdWrapper(Context context) {
        super(context);
    }

    @Override
    protected void requestAdImpl(final String scene, String adId, int expressViewWidth, int expressViewHeight) {
        AnalysisAgent.onEventMap(mContext, "banner_ad", "getBannerAdView", scene);

        AdPosition adPosition = new AdPosition.Builder()
                .setWidth(expressViewWidth)
                .setHeight(expressViewHeight)
                .build();

        // scene is final so the anonymous listener can capture it and hand it back to the base
        // class, which compares it with the current scene.
        JJAdManager.getInstance().getBannerAdView(mContext, scene, adId,new JJAdManager.AdEventListener() {
            @Override
            public void onAdClick() {
                AnalysisAgent.onEventMap(mContext, "banner_ad", "", scene);
            }

            @Override
            public void onAdClose() {
                AnalysisAgent.onEventMap(mContext, "banner_ad", "", scene);

                // Closing detaches the banner and resets the state to STATE_INIT before the game
                // side is told, so a later showAd starts a fresh request.
                hideAd();
                CocosGameProxy.onBannerAdDismissCallback(scene);
            }

            @Override
            public void onError() {
                AnalysisAgent.onEventMap(mContext, "banner_ad", "onError", scene);

                loadAdFail(scene);
            }

            @Override
            public void onADExposure() {
                AnalysisAgent.onEventMap(mContext, "banner_ad", "onADExposure", scene);

            }

            @Override
            public void onAdLoaded(AdBaseView bannerAdView) {
                if(bannerAdView != null){
                    AnalysisAgent.onEventMap(mContext, "banner_ad", "onAdLoaded", scene);

                    loadAdSuccess(scene, bannerAdView);
                }else{
                    AnalysisAgent.onEventMap(mContext, "banner_ad", "onAdLoadedFail", scene);

                    loadAdFail(scene);
                }
            }

            @Override
            public void onADDismissed() {
                AnalysisAgent.onEventMap(mContext, "banner_ad", "onADDismissed", scene);

                CocosGameProxy.onBannerAdDismissCallback(scene);
            }
        }, adPosition);
    }
}
