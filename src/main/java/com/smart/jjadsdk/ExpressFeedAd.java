/*
 * Pairs one AdItem with the feed view that shows it, behind the JJExpressAd interface.
 * ExpressAdLoader sets both after construction. render and the listener setters do nothing until
 * the view is set, and getAdCp returns an empty string until the data is set.
 */
package com.smart.jjadsdk;

import com.smart.jjadsdk.apiad.view.JJExpressBannerAdView;
import com.smart.jjadsdk.apiad.view.JJExpressFeedAdView;
import com.smart.jjadsdk.request.model.AdItem;

public class ExpressFeedAd implements JJExpressAd {
    private AdItem adData;
    private JJExpressFeedAdView feedView;

    @Override
    public void render(boolean showDownloadConfirmDialog) {
        if (feedView != null) {
            // The stored data is passed at render time, so setAdData must come first or the view
            // gets null.
            feedView.renderAd(adData, showDownloadConfirmDialog);
        }
    }

    @Override
    public JJExpressFeedAdView getmJJExpressFeedAdView() {
        return feedView;
    }

    @Override
    public JJExpressBannerAdView getJJExpressBannerAdView() {
        // Always null: this object only ever holds a feed view.
        return null;
    }

    @Override
    public String getAdCp() {
        return adData != null ? adData.getAdInfo().getAdCp() : "";
    }

    @Override
    public void setJJExpressAdInteractionListener(JJExpressAdInteractionListener jjExpressAdInteractionListener) {
        if (feedView != null) {
            feedView.setJJExpressAdInteractionListener(jjExpressAdInteractionListener);
        }
    }

    @Override
    public void setJJExpressDownloadListener(JJDownloadListener downloadListener) {
        if (feedView != null) {
            feedView.setJJExpressDownloadListener(downloadListener);
        }
    }

    protected void setAdData(AdItem data) {
        this.adData = data;
    }

    protected void setFeedView(JJExpressFeedAdView feedView) {
        this.feedView = feedView;
    }
}
