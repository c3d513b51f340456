/*
 * Shared state machine for banner-style ads that are requested early and shown later in a parent
 * view the caller supplies. prepareAd or showAd converts pixel sizes to dp and calls the
 * subclass's requestAdImpl, which reports back through loadAdSuccess or loadAdFail with its scene;
 * only results for the scene held in mAdScene count. If a show is pending, visibleAd attaches a
 * loaded view at once; otherwise the view is kept for the next showAd. hideAd detaches everything
 * and resets to STATE_INIT.
 */
package com.smart.game.ad;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.smart.game.hulumanor.R;
import com.smart.game.util.DeviceUtils;

/**
 * Description 封装通用banner广告
 */
public abstract class BaseBannerAdWrapper {
    private static final String TAG = "BaseBannerAdWrapper";

    protected Context mContext;

    /**
     * prepareAd requests in STATE_PREPARING and keeps the result as LOAD_SUCCESS / LOAD_FAIL;
     * showAd displays a loaded ad, or requests one in STATE_SHOW and displays it once loaded.
     */
    private State mCurrentState = State.STATE_INIT;
    private float mDensity;
    private AnimationDrawable mAnimationDrawable;
    private boolean mDisplayBannerBackground = false;
    private View mBannerContainerView;
    private ViewGroup mParentView;

    private int mBannerBackgroundPadding;
    private int mBannerLayoutWidth;
    private int mBannerLayoutHeight;

    private boolean mIsBottom = true;
    private int mMagin;

    private String mAdScene = "";

    public BaseBannerAdWrapper(Context context) {
        mContext = context;

        mAnimationDrawable = (AnimationDrawable) mContext.getDrawable(R.drawable.banner_ad_bg);

        mDensity = DeviceUtils.getDensity(mContext);
        // This is 10 dp in pixels, truncated: at density 2.75 it is 27 px.
        mBannerBackgroundPadding = (int) (10 * mDensity);

        mCurrentState = State.STATE_INIT;
    }

    public void prepareAd(String scene, String adId, int expressViewWidth, int expressViewHeight, boolean displayBanerBackground) {
        mCurrentState = State.STATE_PREPARING;
        requestAd(scene, adId, expressViewWidth, expressViewHeight, displayBanerBackground);

        // Callbacks are matched against this value, so results still arriving for an earlier scene
        // are ignored from now on.
        mAdScene = scene;
    }

    /**
     * Takes pixels and hands the subclass dp, first removing the background padding from both
     * sides. At density 3 with 1080x300 px and 30 px padding: (1080-60)/3 = 340 by (300-60)/3 = 80
     * dp; without a background it is 360 by 100.
     */
    private void requestAd(String scene, String adId, int expressViewWidth, int expressViewHeight, boolean displayBanerBackground) {
        mDisplayBannerBackground = displayBanerBackground;
        mBannerLayoutWidth = expressViewWidth;
        mBannerLayoutHeight = expressViewHeight;

        int bannerLayoutWidth;
        int bannerLayoutHeight;
        if (displayBanerBackground) {
            int space = mBannerBackgroundPadding;
            bannerLayoutWidth = (int) ((expressViewWidth - 2 * space) / mDensity);
            bannerLayoutHeight = (int) ((expressViewHeight - 2 * space) / mDensity);
        } else {
            bannerLayoutWidth = (int) (expressViewWidth / mDensity);
            bannerLayoutHeight = (int) (expressViewHeight / mDensity);
        }

        requestAdImpl(scene, adId, bannerLayoutWidth, bannerLayoutHeight);
    }

    protected abstract void requestAdImpl(final String scene, String adId, int expressViewWidth, int expressViewHeight);

    /**
     * 获取广告失败
     */
    void loadAdFail(String scene) {
        if (scene == null || !scene.equals(mAdScene)) {
            return;
        }

        // A failed pending show returns to STATE_INIT, so the next showAd requests again. A failed
        // prepare is remembered as STATE_LOAD_FAIL, which showAd also retries.
        if (mCurrentState == State.STATE_SHOW) {
            mCurrentState = State.STATE_INIT;
        } else if (mCurrentState == State.STATE_PREPARING) {
            mCurrentState = State.STATE_LOAD_FAIL;
        }
    }

    /**
     * 获取广告成功
     */
    void loadAdSuccess(String scene, View view) {
        if (scene == null || !scene.equals(mAdScene)) {
            return;
        }

        // The view is kept even when no show is pending, so a showAd in STATE_LOAD_SUCCESS can
        // attach it without a new request.
        mBannerContainerView = view;

        if (mCurrentState == State.STATE_SHOW) {
            visibleAd();
            mCurrentState = State.STATE_INIT;
        } else if (mCurrentState == State.STATE_PREPARING) {
            mCurrentState = State.STATE_LOAD_SUCCESS;
        }
    }

    private void visibleAd() {
        // hideAd clears the parent, so a load that completes after hideAd is stored but not
        // attached.
        if (mParentView != null) {
            mParentView.removeAllViews();

            FrameLayout.LayoutParams bannerContainerLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                    (mIsBottom ? Gravity.BOTTOM : Gravity.TOP) | Gravity.CENTER_HORIZONTAL);
            // Both vertical margins use mMagin, which offsets the banner from whichever edge
            // mIsBottom selects.
            bannerContainerLayoutParams.setMargins(0, mMagin, 0, mMagin);

            if (mDisplayBannerBackground) {
                FrameLayout bannerLayout = new FrameLayout(mContext);
                bannerLayout.setBackground(mAnimationDrawable);
                bannerLayout.setPadding(mBannerBackgroundPadding, mBannerBackgroundPadding, mBannerBackgroundPadding, mBannerBackgroundPadding);

                FrameLayout.LayoutParams lpBanner = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                bannerLayout.addView(mBannerContainerView, lpBanner);

                mParentView.addView(bannerLayout, bannerContainerLayoutParams);

                mAnimationDrawable.start();
            } else {
                mParentView.addView(mBannerContainerView, bannerContainerLayoutParams);
            }
        }
    }

    /**
     * Layout arguments are stored first because visibleAd reads them, possibly later from
     * loadAdSuccess. A new scene always requests in STATE_SHOW. For the same scene, the idle,
     * showing and failed states request again; a prepare still in flight just becomes STATE_SHOW
     * so its result is shown when it arrives; a ready ad is attached now.
     */
    public void showAd(ViewGroup parentView, String scene, String adId, int expressViewWidth, int expressViewHeight, boolean isBottom, int magin, boolean displayBackground) {
        mIsBottom = isBottom;
        mMagin = magin;
        mParentView = parentView;

        if (scene == null || !scene.equals(mAdScene)) {
            mCurrentState = State.STATE_SHOW;
            requestAd(scene, adId, expressViewWidth, expressViewHeight, displayBackground);

            mAdScene = scene;
            return;
        }

        if (mCurrentState == State.STATE_INIT || mCurrentState == State.STATE_SHOW || mCurrentState == State.STATE_LOAD_FAIL) {
            mCurrentState = State.STATE_SHOW;
            requestAd(scene, adId, expressViewWidth, expressViewHeight, displayBackground);
        } else if (mCurrentState == State.STATE_PREPARING) {
            mCurrentState = State.STATE_SHOW;
        } else if (mCurrentState == State.STATE_LOAD_SUCCESS) {
            visibleAd();
            mCurrentState = State.STATE_INIT;
        }
    }

    public void hideAd() {
        if (mParentView != null) {
            mParentView.removeAllViews();
            mParentView = null;
        }

        mAnimationDrawable.stop();

        mCurrentState = State.STATE_INIT;
    }

    private enum State {
        STATE_INIT,
        STATE_PREPARING,
        STATE_LOAD_SUCCESS,
        STATE_LOAD_FAIL,
        STATE_SHOW,
    }
}
