/*
 * Pairs one AdItem with the banner view that shows it, behind the JJExpressAd interface.
 * ExpressAdLoader sets both after construction. render and the listener setters do nothing until
 * the view is set, and getAdCp returns an empty string until the data is set.
 */
package com.smart.jjadsdk;

import com.smart.jjadsdk.apiad.view.JJExpressBannerAdView;
import com.smart.jjadsdk.apiad.view.JJExpressFeedAdView;
import com.smart.jjadsdk.request.model.AdItem;

public class ExpressBannerAd implements JJExpressAd {
    private AdItem adData;
    private JJExpressBannerAdView bannerView;

    @Override
    public void render(boolean showDownloadConfirmDialog) {
        if (bannerView != null) {
            // The stored data is passed at render time, so setAdData must come first or the view
            // gets null.
            bannerView.renderAd(adData, showDownloadConfirmDialog);
        }
    }

    @Override
    public JJExpressFeedAdView getmJJExpressFeedAdView() {
        // Always null: this object only ever holds a banner view.
        return null;
    }

    @Override
    public JJExpressBannerAdView getJJExpressBannerAdView() {
        return bannerView;
    }

    @Override
    public String getAdCp() {
        return adData != null ? adData.getAdInfo().getAdCp() : "";
    }

    @Override
    public void setJJExpressAdInteractionListener(JJExpressAdInteractionListener jjExpressAdInteractionListener) {
        if (bannerView != null) {
            bannerView.setJJExpressAdInteractionListener(jjExpressAdInteractionListener);
        }
    }

    @Override
    public void setJJExpressDownloadListener(JJDownloadListener downListener) {
        if (bannerView != null) {
            bannerView.setJJExpressDownloadListener(downListener);
        }
    }

    protected void setBannerView(JJExpressBannerAdView bannerView) {
        this.bannerView = bannerView;
    }

    protected void setAdData(AdItem data) {
        this.adData = data;
    }

}
