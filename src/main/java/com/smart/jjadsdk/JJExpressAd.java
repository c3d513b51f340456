/*
 * Common surface for a loaded express ad: the caller renders it, attaches interaction and download
 * listeners, and reads the view to place on screen. The feed and banner implementations each hold
 * one view, so one of the two view getters returns null.
 */
package com.smart.jjadsdk;

import com.smart.jjadsdk.apiad.view.JJExpressBannerAdView;
import com.smart.jjadsdk.apiad.view.JJExpressFeedAdView;

/**
 * 广告
 */
public interface JJExpressAd {

    void render(boolean showDownloadConfirmDialog);

    JJExpressFeedAdView getmJJExpressFeedAdView();

    JJExpressBannerAdView getJJExpressBannerAdView();

    String getAdCp();

    void setJJExpressAdInteractionListener(JJExpressAd.JJExpressAdInteractionListener jjExpressAdInteractionListener);

    void setJJExpressDownloadListener(JJDownloadListener downListener);

    //视图交互事件显示事件和点击事件
    interface JJExpressAdInteractionListener {

        /**
         * 广告点击回调
         */
        void onAdClicked();

        /**
         * 广告展示回调
         */
        void onAdShow();

        /**
         * 广告关闭回调
         */
        void onAdClosed();

        /**
         * 广告渲染失败
         */
        void onRenderFail();

        /**
         * 广告渲染成功
         */
        void onRenderSuccess();
    }
}
