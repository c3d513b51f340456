/*
 * Loads and shows rewarded video ads through JJAdManager for a scene and turns the SDK callbacks
 * into a single success or failure for the caller. prepareAd only preloads: it reports every
 * callback to AnalysisAgent under "reward_ad" with a "prepareAd_" prefix and tells the caller
 * nothing. showAd keeps the caller's OnRewardListener in one shared field and clears it after the
 * first outcome. Each show therefore reports to that listener at most once, unless another showAd
 * replaces it.
 */
package com.smart.game.ad;

import android.content.Context;

import com.smart.game.analysis.AnalysisAgent;
import com.smart.game.debug.DebugLogUtil;
import com.smart.system.advertisement.JJAdManager;

/**
 * Description 封装激励广告
 */
public class RewardAdWrapper {
    private static final String TAG = "RewardAdWrapper";
    private static RewardAdWrapper sRewardAdWrapper = null;

    private OnRewardListener mOnRewardListener;

    /**
     * One shared instance; it holds no context, and each call supplies its own.
     */
    public static RewardAdWrapper getInstance() {
        if (sRewardAdWrapper == null) {
            synchronized (RewardAdWrapper.class) {
                if (sRewardAdWrapper == null) {
                    sRewardAdWrapper = new RewardAdWrapper();
                }
            }
        }

        return sRewardAdWrapper;
    }

    /**
     * Preload only: fromId and adId pass straight to loadRewardAd, and no listener is stored, so
     * results here show up only in analytics and the debug log.
     */
    public void prepareAd(final String scene, final Context context, String fromId, String adId) {
        AnalysisAgent.onEventMap(context, "reward_ad", "prepareAd", scene);

        JJAdManager.getInstance().loadRewardAd(context, fromId, adId, new JJAdManager.LoadRewardListener() {
            @Override
            public void onLoaded() {
                AnalysisAgent.onEventMap(context, "reward_ad", "prepareAd_onLoaded", scene);
            }

            @Override
            public void onShowed() {
                AnalysisAgent.onEventMap(context, "reward_ad", "prepareAd_onShowed", scene);
            }

            @Override
            public void onClosed() {
                AnalysisAgent.onEventMap(context, "reward_ad", "prepareAd_onClosed", scene);
            }

            @Override
            public void onVideoComplete() {
                AnalysisAgent.onEventMap(context, "reward_ad", "prepareAd_onVideoComplete", scene);
            }

            @Override
            public void onDownloadStarted(String title) {
                AnalysisAgent.onEventMap(context, "reward_ad", "prepareAd_onDownloadStarted", scene);
            }

            @Override
            public void onDownloadFinished(String title, String appName) {
                AnalysisAgent.onEventMap(context, "reward_ad", "prepareAd_onDownloadFinished", scene);
            }

            @Override
            public void onInstalled(String title, String appName) {
                AnalysisAgent.onEventMap(context, "reward_ad", "prepareAd_onInstalled", scene);
            }

            @Override
            public void onClicked() {
                AnalysisAgent.onEventMap(context, "reward_ad", "prepareAd_onClicked", scene);
            }

            @Override
            public void onRewarded() {
                AnalysisAgent.onEventMap(context, "reward_ad", "prepareAd_onRewarded", scene);
            }

            @Override
            public void onError(String msg) {
                DebugLogUtil.d(TAG, "prepareAd -> onError = " + msg);
                // The SDK message is attached to the analytics event as an extra argument.
                AnalysisAgent.onEventMap(context, "reward_ad", "prepareAd_onError", scene, msg);
            }
        });
    }

    public void showAd(final String scene, final Context context, String fromId, String adId, OnRewardListener onRewardListener) {
        // Replacing the field means callbacks from an earlier, unfinished show now reach this
        // listener.
        mOnRewardListener = onRewardListener;
        AnalysisAgent.onEventMap(context, "reward_ad", "showRewardAd", scene);

        JJAdManager.getInstance().showRewardAd(context, fromId, adId, new JJAdManager.LoadRewardListener() {

            @Override
            public void onLoaded() {
                AnalysisAgent.onEventMap(context, "reward_ad", "onLoaded", scene);
            }

            @Override
            public void onShowed() {
                AnalysisAgent.onEventMap(context, "reward_ad", "onShowed", scene);
            }

            @Override
            public void onClosed() {
                // A close counts as failure with "rewardFail" only if no outcome was delivered
                // yet. Once onRewarded has cleared the listener, a close does nothing, so an ad
                // watched and then closed yields success alone. The analytics event is recorded
                // only when the failure is delivered.
                if (mOnRewardListener != null) {
                    mOnRewardListener.onRewardFail("rewardFail");
                    mOnRewardListener = null;
                    AnalysisAgent.onEventMap(context, "reward_ad", "onClosed", scene);
                }
            }

            @Override
            public void onVideoComplete() {
                AnalysisAgent.onEventMap(context, "reward_ad", "onVideoComplete", scene);
            }

            @Override
            public void onDownloadStarted(String title) {
                AnalysisAgent.onEventMap(context, "reward_ad", "onDownloadStarted", scene);
            }

            @Override
            public void onDownloadFinished(String title, String appName) {
                AnalysisAgent.onEventMap(context, "reward_ad", "onDownloadFinished", scene);
            }

            @Override
            public void onInstalled(String title, String appName) {
                AnalysisAgent.onEventMap(context, "reward_ad", "onInstalled", scene);
            }

            @Override
            public void onClicked() {
                AnalysisAgent.onEventMap(context, "reward_ad", "onClicked", scene);
            }

            @Override
            public void onRewarded() {
                // Success is delivered once and the listener is cleared, which also suppresses the
                // failure that a later close would send.
                if (mOnRewardListener != null) {
                    mOnRewardListener.onRewardSuccess();
                    mOnRewardListener = null;
                    AnalysisAgent.onEventMap(context, "reward_ad", "onRewarded", scene);
                }
            }

            @Override
            public void onError(String msg) {
                DebugLogUtil.d(TAG, "showRewardAd -> onError = " + msg);
                // An error fails with the SDK message, again only if no outcome was delivered
                // before.
                if (mOnRewardListener != null) {
                    mOnRewardListener.onRewardFail(msg);
                    mOnRewardListener = null;
                    AnalysisAgent.onEventMap(context, "reward_ad", "onError", scene, msg);
                }
            }
        });
    }

    /**
     * The listener receives at most one of these per showAd, provided no newer showAd replaces it
     * first.
     */
    public interface OnRewardListener {
        void onRewardSuccess();

        void onRewardFail(String errMsg);
    }
}
