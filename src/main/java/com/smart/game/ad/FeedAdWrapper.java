/*
 * Feed ad variant of BaseBannerAdWrapper. requestAdImpl asks JJAdManager for a feed ad view at the
 * dp size from the base class and feeds the outcome into the base state machine by scene. A
 * non-empty result list counts as success using its first view, while a null or empty list counts
 * as failure. An SDK request to remove the view hides the ad, and each step is reported to
 * AnalysisAgent under "feed_ad".
 */
package com.smart.game.ad;

import android.content.Context;

import com.smart.game.analysis.AnalysisAgent;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;

import java.util.List;

/**
 * Description 封装feed广告
 */
public class FeedAdWrapper extends BaseBannerAdWrapper {
    private static final String TAG = "FeedAdWrapper";
    private static FeedAdWrapper sFeedAdWrapper = null;

    public static FeedAdWrapper getInstance(Context context) {
        if (sFeedAdWrapper == null) {
            synchronized (FeedAdWrapper.class) {
                if (sFeedAdWrapper == null) {
                    sFeedAdWrapper = new FeedAdWrapper(context);
                }
            }
        }

        return sFeedAdWrapper;
    }

    public FeedAdWrapper(Context context) {
        super(context);
    }

    @Override
    protected void requestAdImpl(final String scene, String adId, int expressViewWidth, int expressViewHeight) {
        AnalysisAgent.onEventMap(mContext, "feed_ad", "getFeedAdView", scene);

        AdPosition adPosition = new AdPosition.Builder()
                .setWidth(expressViewWidth)
                .setHeight(expressViewHeight)
                .build();

        JJAdManager.getInstance().getFeedAdView(mContext, scene, adId, 1, false, new JJAdManager.ADUnifiedListener() {
            @Override
            public void removeView(AdBaseView adBaseView) {
                AnalysisAgent.onEventMap(mContext, "feed_ad", "removeView", scene);

                // Detaches the view and resets the base state to STATE_INIT.
                hideAd();
            }

            @Override
            public void loadAdSuccess(List<AdBaseView> adBaseViewList) {
                if(adBaseViewList != null && adBaseViewList.size() > 0){
                    AnalysisAgent.onEventMap(mContext, "feed_ad", "loadAdSuccess", scene);

                    // The qualifier is required because the listener declares its own
                    // loadAdSuccess, which hides the outer method of that name; loadAdFail below
                    // still resolves to the base class unqualified.
                    FeedAdWrapper.this.loadAdSuccess(scene, adBaseViewList.get(0));
                }else {
                    AnalysisAgent.onEventMap(mContext, "feed_ad", "loadAdFail", scene);

                    loadAdFail(scene);
                }
            }
        }, adPosition);
    }
}
