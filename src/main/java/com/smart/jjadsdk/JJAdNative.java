/*
 * Public entry point for express ads. One eagerly created instance forwards feed and banner loads
 * to ExpressAdLoader and destroy to AdCoreManager. Both load kinds report through
 * JJExpressAdListener.
 */
package com.smart.jjadsdk;

import android.content.Context;

import com.smart.jjadsdk.manager.AdCoreManager;

import java.util.List;

/**
 * 对外API接口类，调用广告加载接口，在Listener回调支持SDK的加载状态、错误
 */
public class JJAdNative {
    /**
     * Created when the class loads, so getsInstance never returns null and needs no locking.
     */
    private static volatile JJAdNative sInstance = new JJAdNative();

    private JJAdNative() {

    }

    public static JJAdNative getsInstance() {
        return sInstance;
    }

    public void loadJJExpressFeedAd(final JJAdSlot jjAdSlot,  Context context, final JJExpressAdListener expressAdListener) {
        ExpressAdLoader.loadFeedAd(jjAdSlot, context, expressAdListener);
    }

    public void loadJJExpressBannerAd(final JJAdSlot jjAdSlot, Context context, final JJExpressAdListener expressAdListener) {
        ExpressAdLoader.loadBannerAd(jjAdSlot, context, expressAdListener);
    }

    public void destroy() {
        // A later load calls AdCoreManager init again before it requests.
        AdCoreManager.getInstance().destroy();
    }

    public interface JJExpressAdListener {
        /**
         * 请求广告失败
         *
         * @param code 错误码
         */
        void onError(int code, String message);

        /**
         * 成功请求到广告后的回调
         *
         * @param ads
         */
        void onJJExpressAdLoaded(List<JJExpressAd> ads);
    }
}
