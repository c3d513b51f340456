/*
 * Renders one ad item into a banner that inflates five alternative layouts, after resetParams
 * sizes the image views from a requested pixel width and height. renderAd picks the visible layout
 * by ad type, loads pictures with Glide, sets up the download and dislike controls, binds the
 * click listener and registers for package-install events. onTouchEvent records the latest down
 * and up coordinates and times in fields. getMacroReplaceBean copies those fields into a
 * ClickInfo, so click, close, show and install reports share the same snapshot source. Listeners
 * and the install registration are released on detach only when the hosting activity is finishing
 * or destroyed.
 */
package com.smart.jjadsdk.apiad.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.smart.jjadsdk.JJDownloadListener;
import com.smart.jjadsdk.JJExpressAd;
import com.smart.jjadsdk.R;
import com.smart.jjadsdk.common.utils.AdUtils;
import com.smart.jjadsdk.base.common.DeviceInfo;
import com.smart.jjadsdk.activity.PackageInstallListener;
import com.smart.jjadsdk.activity.SmartAppPackageReceiver;
import com.smart.jjadsdk.manager.AdClickManager;
import com.smart.jjadsdk.manager.AdCoreManager;
import com.smart.jjadsdk.log.AdLog;
import com.smart.jjadsdk.click.ClickInfo;
import com.smart.jjadsdk.request.model.AdItem;

import java.util.List;

/**
 * One banner view that holds five layouts, of which renderAd shows only one, chosen by the ad
 * type. The show, close and install reports each go out at most once per instance, guarded by
 * showReported, closeReported and installReported.
 */
public class JJExpressBannerAdView extends RelativeLayout implements PackageInstallListener {
    private static final String TAG = JJExpressBannerAdView.class.getSimpleName();
    /**
     * Ad currently rendered. renderAd sets it, and an interaction-type-3 click replaces it with
     * the first item AdClickManager returns. Show, close and install reports read whichever item
     * was set last. It is null until renderAd runs, which onAttachedToWindow checks before
     * reporting.
     */
    private AdItem adData;
    /**
     * Created in the four-argument constructor, which every other constructor reaches, so it is
     * set for the view's whole life. It handles clicks and sends every monitor report.
     */
    private AdDownloadController clickHandler;
    /**
     * Points into whichever layout renderAd last made visible and is reassigned on each render.
     */
    private ImageView dislikeView;
    private JJExpressAd.JJExpressAdInteractionListener interactionListener;
    private JJDownloadListener downloadListener;
    /**
     * Requested size in pixels from the three-argument constructor. Zero or negative means unset,
     * and resetParams then falls back to wrap-content or fixed dp sizes.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;
    private FrameLayout adContainer;
    /**
     * All five are inflated from jj_express_banner_ad. renderAd makes exactly one visible for ad
     * types 1 to 5. For any other type it leaves their visibility unchanged.
     */
    private RelativeLayout miniLayout;
    private RelativeLayout leftTextLayout;
    private RelativeLayout rightTextLayout;
    private RelativeLayout bigImageLayout;
    private RelativeLayout threeImageLayout;
    private ImageView miniImage;
    private ImageView leftTextImage;
    private ImageView rightTextImage;
    private ImageView bigImage;
    private ImageView threeImage1;
    private ImageView threeImage2;
    private ImageView threeImage3;
    /**
     * The mini-layout branch of renderAd assigns sourceView but not downloadView, so downloadView
     * keeps the value from an earlier render, or null.
     */
    private ImageView sourceView;
    private ImageView downloadView;
    private TextView rightTextTitle;
    private TextView leftTextTitle;
    private TextView bigImageTitle;
    private TextView miniTitle;
    private TextView threeImageTitle;
    private long shownTime = 0;
    /**
     * renderAd never clears these flags, so rendering a second ad into the same view sends no
     * second show, close or install report.
     */
    private boolean closeReported = false;
    private boolean showReported = false;
    private boolean installReported = false;
    boolean detached = false;
    /**
     * -999 marks a coordinate that has not been recorded yet. Values persist between gestures, so
     * a report carries the most recent down and up that were seen.
     */
    int downX = -999;
    int downY = -999;
    int downRawX = -999;
    int downRawY = -999;
    int upX = -999;
    int upY = -999;
    int upRawX = -999;
    int upRawY = -999;
    /**
     * Besides touches, these are overwritten with the current time just before show, close and
     * install reports, so those reports carry their send time.
     */
    long upTime = 0;
    long downTime = 0;
    /**
     * Raw screen coordinates kept unrounded, next to the truncated int copies above.
     */
    float downRawXf = 0;
    float downRawYf = 0;
    float upRawXf = 0;
    float upRawYf = 0;

    /**
     * The chained constructor inflates the layout and looks up the views first, and resetParams
     * needs those views, so the size is set and applied only afterwards.
     */
    public JJExpressBannerAdView(Context context, int width, int height) {
        this(context, null);
        this.viewHeight = height;
        this.viewWidth = width;
        resetParams();
    }

    /**
     * Width and height stay at zero and resetParams is not called, so the sizes from the layout
     * file apply.
     */
    public JJExpressBannerAdView(Context context) {
        this(context, null);
    }

    public JJExpressBannerAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JJExpressBannerAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every other constructor ends here. Inflation attaches jj_express_banner_ad directly as this
     * view's children.
     */
    public JJExpressBannerAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        LayoutInflater.from(context).inflate(R.layout.jj_express_banner_ad, this, true);

        AdLog.log(TAG, "JJAPIExpressFeedAdView");

        adContainer = findViewById(R.id.jj_ad_contaner);
        bigImageLayout = findViewById(R.id.samrt_ad_bigimage);
        leftTextLayout = findViewById(R.id.samrt_ad_lefttext);
        rightTextLayout = findViewById(R.id.samrt_ad_righttext);
        threeImageLayout = findViewById(R.id.samrt_ad_threeimage);
        miniLayout = findViewById(R.id.samrt_ad_mini);

        // The left-text, right-text and mini layouts reuse the same child ids, so each lookup is
        // scoped to its parent layout to get that layout's own instance.
        rightTextImage = rightTextLayout.findViewById(R.id.cards_item_leftText_rightImage_image);
        leftTextImage = leftTextLayout.findViewById(R.id.cards_item_leftText_rightImage_image);
        leftTextTitle = leftTextLayout.findViewById(R.id.cards_item_leftText_rightImage_title);
        rightTextTitle = rightTextLayout.findViewById(R.id.cards_item_leftText_rightImage_title);
        miniTitle = miniLayout.findViewById(R.id.cards_item_leftText_rightImage_title);
        miniImage = miniLayout.findViewById(R.id.cards_item_leftText_rightImage_image);

        bigImageTitle = bigImageLayout.findViewById(R.id.cards_item_title_bigImage_Title);
        bigImage = bigImageLayout.findViewById(R.id.cards_item_title_bigImage_Image);

        threeImageTitle = threeImageLayout.findViewById(R.id.cards_item_title_threeImage_title);
        threeImage1 = threeImageLayout.findViewById(R.id.cards_item_title_threeImage_firstImage);
        threeImage2 = threeImageLayout.findViewById(R.id.cards_item_title_threeImage_secondImage);
        threeImage3 = threeImageLayout.findViewById(R.id.cards_item_title_threeImage_threeImage);

        clickHandler = new AdDownloadController();
    }

    /**
     * Can be called again after the size fields change. Without a width, only bigImage is touched:
     * it becomes 328dp wide with wrap-content height, and the container keeps its layout size.
     */
    public void resetParams() {
        AdLog.log(TAG, "resetParams....viewWidth=" + viewWidth + "height=" + viewHeight);
        if (viewWidth <= 0) {
            FrameLayout.LayoutParams bp1 = (FrameLayout.LayoutParams) bigImage.getLayoutParams();
            bp1.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            bp1.width = AdUtils.dp2px(getContext(), 328);
            bigImage.setLayoutParams(bp1);
        } else {
            // With a width, the container takes it exactly. Its height is exact when positive and
            // wrap-content otherwise.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
            params.width = viewWidth;
            if (viewHeight <= 0) {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                params.height = viewHeight;
            }
            adContainer.setLayoutParams(params);

            // Below 240dp of height, the big image is fitted to the view, 51dp shorter and 32dp
            // narrower. Example: width 720, height 300, dp2px(51)=102 and dp2px(32)=64 give a 656
            // by 198 image. At 240dp or taller, or with no height, only the width is fitted.
            if (viewHeight > 0 && viewHeight < AdUtils.dp2px(getContext(), 240)) {
                FrameLayout.LayoutParams bp1 = (FrameLayout.LayoutParams) bigImage.getLayoutParams();
                bp1.height = viewHeight - AdUtils.dp2px(getContext(), 51);
                bp1.width = viewWidth - AdUtils.dp2px(getContext(), 32);
                bigImage.setLayoutParams(bp1);
            } else {
                FrameLayout.LayoutParams bp1 = (FrameLayout.LayoutParams) bigImage.getLayoutParams();
                bp1.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                bp1.width = viewWidth - AdUtils.dp2px(getContext(), 32);
                bigImage.setLayoutParams(bp1);
            }

            // Up to 150dp of height, the side images take height minus 24dp at a 3:2 width, the
            // mini image takes the full height at 1.77 times as wide, and each three-image cell
            // gets height minus 77dp. Example: height 200 with dp2px(24)=48 gives side images 152
            // tall and 228 wide, and a mini image 200 by 354.
            if (viewHeight > 0 && viewHeight <= AdUtils.dp2px(getContext(), 150)) {
                RelativeLayout.LayoutParams rp1 = (RelativeLayout.LayoutParams) rightTextImage.getLayoutParams();
                rp1.height = viewHeight - AdUtils.dp2px(getContext(), 24);
                rp1.width = rp1.height * 3 / 2;
                rightTextImage.setLayoutParams(rp1);

                RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) leftTextImage.getLayoutParams();
                lp1.height = viewHeight - AdUtils.dp2px(getContext(), 24);
                // Uses rp1.height, which was just set to the same value as lp1.height, so both
                // side images get equal widths.
                lp1.width = rp1.height * 3 / 2;
                leftTextImage.setLayoutParams(lp1);

                FrameLayout.LayoutParams lp3 = (FrameLayout.LayoutParams) miniImage.getLayoutParams();
                lp3.height = viewHeight;
                lp3.width = (int) (viewHeight * 1.77);
                miniImage.setLayoutParams(lp3);

                LinearLayout.LayoutParams lp4 = (LinearLayout.LayoutParams) threeImage1.getLayoutParams();
                lp4.height = viewHeight - AdUtils.dp2px(getContext(), 77);
                lp4.width = ViewGroup.LayoutParams.MATCH_PARENT;
                threeImage1.setLayoutParams(lp4);

                LinearLayout.LayoutParams lp5 = (LinearLayout.LayoutParams) threeImage2.getLayoutParams();
                lp5.height = viewHeight - AdUtils.dp2px(getContext(), 77);
                lp5.width = ViewGroup.LayoutParams.MATCH_PARENT;
                threeImage2.setLayoutParams(lp5);

                LinearLayout.LayoutParams lp6 = (LinearLayout.LayoutParams) threeImage3.getLayoutParams();
                lp6.height = viewHeight - AdUtils.dp2px(getContext(), 77);
                lp6.width = ViewGroup.LayoutParams.MATCH_PARENT;
                threeImage3.setLayoutParams(lp6);

            }

            // Above 150dp, the side and mini images stop following viewHeight and are capped at
            // the 150dp sizes. The three-image cells keep their layout sizes.
            if (viewHeight > AdUtils.dp2px(getContext(), 150)) {
                RelativeLayout.LayoutParams rp1 = (RelativeLayout.LayoutParams) rightTextImage.getLayoutParams();
                rp1.height = AdUtils.dp2px(getContext(), 150) - AdUtils.dp2px(getContext(), 24);
                rp1.width = rp1.height * 3 / 2;
                rightTextImage.setLayoutParams(rp1);

                RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) leftTextImage.getLayoutParams();
                lp1.height = AdUtils.dp2px(getContext(), 150) - AdUtils.dp2px(getContext(), 24);
                lp1.width = rp1.height * 3 / 2;
                leftTextImage.setLayoutParams(lp1);

                FrameLayout.LayoutParams lp3 = (FrameLayout.LayoutParams) miniImage.getLayoutParams();
                lp3.height = AdUtils.dp2px(getContext(), 150);
                lp3.width = (int) (AdUtils.dp2px(getContext(), 150) * 1.77);
                miniImage.setLayoutParams(lp3);
            }

            // These thresholds compare dp, converted back with px2dp. At 100dp or less the
            // big-image title becomes 14dp on one line. Under 60dp the side and three-image titles
            // become 13dp. At 30dp or less the mini title follows. A 50dp view gets all but the
            // mini change. Nothing here restores larger text.
            if (viewHeight > 0) {
                if (AdUtils.px2dp(getContext(), viewHeight) <= 100) {
                    bigImageTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    bigImageTitle.setMaxLines(1);
                }
            }
            if (viewHeight > 0) {
                if (AdUtils.px2dp(getContext(), viewHeight) < 60) {
                    leftTextTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                    leftTextTitle.setMaxLines(1);
                    rightTextTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                    rightTextTitle.setMaxLines(1);
                    threeImageTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                    threeImageTitle.setMaxLines(1);
                }
            }
            if (viewHeight > 0) {
                if (AdUtils.px2dp(getContext(), viewHeight) <= 30) {
                    miniTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                    miniTitle.setMaxLines(1);
                }
            }
        }
    }

    /**
     * A null or finishing activity counts as destroyed. isDestroyed exists only from API 17, so
     * older devices rely on isFinishing alone.
     */
    public static boolean isActivityDestroyed(Activity activity) {
        if(activity == null || activity.isFinishing()) {
            return true;
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return activity.isDestroyed();
        }
        return false;
    }

    /**
     * Returns before touching any state when the context is an activity that is finishing or
     * destroyed, which skips loading into a host that is going away. A non-activity context skips
     * the check.
     */
    public void renderAd(final AdItem adItem, boolean isDislikeVisible) {

        if(getContext() instanceof Activity){
            if(isActivityDestroyed((Activity)getContext())){
                AdLog.log(TAG,"renderAdView  isDestroy");
                return;
            }
        }
        // Assigned before branching, so the rest of the method and later reports read the new
        // item. getAdInfo is dereferenced without a check, so adItem and its info must be
        // non-null.
        adData = adItem;
        AdLog.log(TAG, "renderAdView=" + adData.getAdInfo().getAdType());
        // One options object serves every load. The ad logo shows while loading and on error, and
        // each image gets RoundedCornerTransform with argument 3.
        RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.ad_logo)
                .error(R.drawable.ad_logo).transform(new RoundedCornerTransform(getContext(), 3));

        // Ad type selects the layout: 1 big image, 5 left text, 3 right text, 2 three images, 4
        // mini. Each branch hides the other four, then repoints dislikeView and sourceView (and,
        // except in the mini branch, downloadView) into the visible layout. The shared code after
        // the branches acts on those fields.
        if (adData.getAdInfo().getAdType() == 1) {
            AdLog.log(TAG, "renderAdView=" + adData.getAdInfo().getAdType());
            bigImageLayout.setVisibility(VISIBLE);
            leftTextLayout.setVisibility(GONE);
            rightTextLayout.setVisibility(GONE);
            threeImageLayout.setVisibility(GONE);
            miniLayout.setVisibility(GONE);

            downloadView = bigImageLayout.findViewById(R.id.samrt_ad_download);
            bigImageTitle.setText(adItem.getAdInfo().getTitle());
            sourceView = bigImageLayout.findViewById(R.id.cards_item_bottom_source);
            dislikeView = bigImageLayout.findViewById(R.id.iv_listitem_dislike);

            // The source badge is loaded and shown only when a URL is present. Otherwise it is
            // hidden.
            if (!TextUtils.isEmpty(adData.getAdInfo().getImageUrl())) {
                Glide.with(this).load(adData.getAdInfo().getImageUrl()).apply(requestOptions).into(sourceView);
                sourceView.setVisibility(VISIBLE);
            } else {
                sourceView.setVisibility(GONE);
            }

            int minWidth = getMinScreenSide(getContext());
            int maxHeight = (int) Math.round((minWidth - AdUtils.dp2px(getContext(), 10)) * 0.56);

            // Single-image layouts use only the first material. With no materials, the image view
            // keeps whatever it showed before.
            if (adData.getMaterials().size() > 0) {
                Glide.with(this).load(adData.getMaterials().get(0).getUrl()).apply(requestOptions).into(bigImage);
            }

        } else if (adData.getAdInfo().getAdType() == 5) {
            bigImageLayout.setVisibility(GONE);
            leftTextLayout.setVisibility(VISIBLE);
            rightTextLayout.setVisibility(GONE);
            threeImageLayout.setVisibility(GONE);
            miniLayout.setVisibility(GONE);

            downloadView = leftTextLayout.findViewById(R.id.samrt_ad_download);
            dislikeView = leftTextLayout.findViewById(R.id.iv_listitem_dislike);

            leftTextTitle.setText(adItem.getAdInfo().getTitle());
            sourceView = leftTextLayout.findViewById(R.id.cards_item_bottom_source);
            if (!TextUtils.isEmpty(adData.getAdInfo().getImageUrl())) {
                Glide.with(this).load(adData.getAdInfo().getImageUrl()).apply(requestOptions).into(sourceView);
                sourceView.setVisibility(VISIBLE);
            } else {
                sourceView.setVisibility(GONE);
            }

            if (adData.getMaterials().size() > 0) {
                Glide.with(this).load(adData.getMaterials().get(0).getUrl()).apply(requestOptions).into(leftTextImage);
            }
        } else if (adData.getAdInfo().getAdType() == 3) {
            bigImageLayout.setVisibility(GONE);
            leftTextLayout.setVisibility(GONE);
            rightTextLayout.setVisibility(VISIBLE);
            threeImageLayout.setVisibility(GONE);
            miniLayout.setVisibility(GONE);

            downloadView = rightTextLayout.findViewById(R.id.samrt_ad_download);

            rightTextTitle.setText(adItem.getAdInfo().getTitle());
            dislikeView = rightTextLayout.findViewById(R.id.iv_listitem_dislike);
            sourceView = rightTextLayout.findViewById(R.id.cards_item_bottom_source);
            if (!TextUtils.isEmpty(adData.getAdInfo().getImageUrl())) {
                Glide.with(this).load(adData.getAdInfo().getImageUrl()).apply(requestOptions).into(sourceView);
                sourceView.setVisibility(VISIBLE);
            } else {
                sourceView.setVisibility(GONE);
            }
            if (adData.getMaterials().size() > 0) {
                AdLog.log(TAG, "RIGHET_TEXTe...url=" + adData.getMaterials().get(0).getUrl());
                Glide.with(this).load(adData.getMaterials().get(0).getUrl()).apply(requestOptions).into(rightTextImage);

            }
        } else if (adData.getAdInfo().getAdType() == 2) {
            bigImageLayout.setVisibility(GONE);
            leftTextLayout.setVisibility(GONE);
            rightTextLayout.setVisibility(GONE);
            threeImageLayout.setVisibility(VISIBLE);
            miniLayout.setVisibility(GONE);
            downloadView = threeImageLayout.findViewById(R.id.samrt_ad_download);
            threeImageTitle.setText(adItem.getAdInfo().getTitle());
            dislikeView = threeImageLayout.findViewById(R.id.iv_listitem_dislike);
            sourceView = threeImageLayout.findViewById(R.id.cards_item_bottom_source);
            if (!TextUtils.isEmpty(adData.getAdInfo().getImageUrl())) {
                Glide.with(this).load(adData.getAdInfo().getImageUrl()).apply(requestOptions).into(sourceView);
                sourceView.setVisibility(VISIBLE);
            } else {
                sourceView.setVisibility(GONE);
            }

            // Cell width is the view width, or the shorter screen side when no width was given,
            // minus 10dp and 8dp, split three ways. Example: 1000 with dp2px(10)=20 and
            // dp2px(8)=16 gives (1000−20−16)/3 = 321, logged with a height of round(321×0.67) =
            // 215.
            int imageWidth;
            if (viewWidth <= 0) {
                imageWidth = getMinScreenSide(getContext());
                imageWidth = (imageWidth - AdUtils.dp2px(getContext(), 10) - AdUtils.dp2px(getContext(), 8)) / 3;
            } else {
                imageWidth = viewWidth - AdUtils.dp2px(getContext(), 10);
                imageWidth = (imageWidth - AdUtils.dp2px(getContext(), 8)) / 3;
            }

            AdLog.log(TAG, "loadthreeImage ...width=" + imageWidth + "height=" + (int) Math.round(imageWidth * 0.67));
            // Three-image ads need at least three materials. With fewer, none of the three cells
            // is loaded.
            if (adData.getMaterials().size() >= 3) {
                Glide.with(this).load(adData.getMaterials().get(0).getUrl()).apply(requestOptions).into(threeImage1);
                Glide.with(this).load(adData.getMaterials().get(1).getUrl()).apply(requestOptions).into(threeImage2);
                Glide.with(this).load(adData.getMaterials().get(2).getUrl()).apply(requestOptions).into(threeImage3);
            }

        } else if (adData.getAdInfo().getAdType() == 4) {
            bigImageLayout.setVisibility(GONE);
            leftTextLayout.setVisibility(GONE);
            rightTextLayout.setVisibility(GONE);
            threeImageLayout.setVisibility(GONE);
            miniLayout.setVisibility(VISIBLE);

            dislikeView = miniLayout.findViewById(R.id.iv_listitem_dislike);
            miniTitle.setText(adItem.getAdInfo().getTitle());
            sourceView = miniLayout.findViewById(R.id.cards_item_bottom_source);
            if (!TextUtils.isEmpty(adData.getAdInfo().getImageUrl())) {
                Glide.with(this).load(adData.getAdInfo().getImageUrl()).apply(requestOptions).into(sourceView);
                sourceView.setVisibility(VISIBLE);
            } else {
                sourceView.setVisibility(GONE);
            }
            if (adData.getMaterials().size() > 0) {
                Glide.with(this).load(adData.getMaterials().get(0).getUrl()).apply(requestOptions).into(miniImage);
            }
        }

        // The download button shows for interaction type 2, or type 3 when both deeplink and
        // download URLs are set. Only then is the reporter rebound, with touch fields from the
        // last recorded touch.
        if (adData.getAdInfo().getInteractionType() == 2 || (adData.getAdInfo().getInteractionType() == 3 && !TextUtils.isEmpty(adData.getAdInfo().getDeeplink()) && !TextUtils.isEmpty(adData.getAdInfo().getUrl()))) {
            // Null-checked because downloadView may never have been assigned, for example when
            // only mini ads have been rendered.
            if (downloadView != null) {
                downloadView.setVisibility(View.VISIBLE);
            }
            clickHandler.rebindReporter(adItem, getMacroReplaceBean());
        } else {
            if (downloadView != null) {
                downloadView.setVisibility(View.GONE);
            }
        }

        // The listener is attached even when the button is hidden. A tap removes all child views
        // and hides this view, leaving it empty, then sends the close report once and notifies
        // onAdClosed.
        if (dislikeView != null) {
            if (isDislikeVisible) {
                dislikeView.setVisibility(View.VISIBLE);
            } else {
                dislikeView.setVisibility(View.GONE);
            }
            dislikeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeAllViews();
                    setVisibility(View.GONE);
                    reportClose();
                    if (interactionListener != null) {
                        interactionListener.onAdClosed();
                    }
                }
            });
        }

        // Rebinding on each render makes the listener capture the current adItem. onRenderSuccess
        // fires once binding is done, while Glide may still be loading images asynchronously.
        bindClickListener(adItem);
        if (interactionListener != null) {
            interactionListener.onRenderSuccess();
        }

        // Registration happens on every render. It is undone only in onDetachedFromWindow, and
        // only when the host activity is going away.
        SmartAppPackageReceiver.register(this);
    }

    /**
     * For interaction type 3 the click first goes through AdClickManager. The first returned item
     * then replaces adData, so later reports use it, and the callback expects at least one item.
     * On failure nothing happens.
     */
    private void bindClickListener(final AdItem adItem) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AdLog.log(TAG, "JJExpressFeedAdView...onClick" + adItem.getAdInfo().getInteractionType());
                if (adItem.getAdInfo().getInteractionType() == 3) {
                    AdClickManager.getInstance().handleClick(getContext(), adItem, getMacroReplaceBean(), new AdClickManager.AdClickCallback() {
                        @Override
                        public void onAdLoaded(List<AdItem> responseBeans) {
                            adData = responseBeans.get(0);
                            clickHandler.onAdClick(responseBeans.get(0), getContext(), interactionListener, getMacroReplaceBean());
                        }

                        @Override
                        public void onError(int errorCode, String msg) {
                            AdLog.error(TAG, "handleClick onError " + errorCode + " " + msg);
                        }
                    });

                } else {
                    // Uses the captured adItem rather than adData, so an item swapped in by an
                    // earlier type-3 click does not affect this path.
                    clickHandler.onAdClick(adItem, getContext(), interactionListener, getMacroReplaceBean());
                }
            }
        });

    }

    /**
     * Sends the ad's click-params URL list as the close report. Down and up times are stamped with
     * now first, so the macros carry the close time instead of the last touch. The flag is set
     * only after reportMonitor returns.
     */
    private void reportClose() {
        if (!closeReported) {
            downTime = System.currentTimeMillis();
            upTime = System.currentTimeMillis();
            clickHandler.reportMonitor(getContext(), adData, adData.getAdInfo().getClickParams(), getMacroReplaceBean());
            closeReported = true;

        }
    }

    /**
     * The shorter screen side gives the same result in portrait and landscape.
     */
    private int getMinScreenSide(Context context) {
        int width = DeviceInfo.getScreenWidth(context);
        int height = DeviceInfo.getScreenHeight(context);
        int res = Math.min(width, height);
        AdLog.log(TAG, "min width = " + res);
        return res;
    }

    /**
     * The show report needs adData. If the view attaches before renderAd, nothing is sent until a
     * later attach. showReported is never reset, so a re-attach does not repeat it.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AdLog.log(TAG, "onAttachedToWindow");
        // Both times are stamped with now before the show report, so its macros carry the attach
        // time rather than the last touch.
        detached = false;
        if (!showReported) {
            if (clickHandler != null && adData != null) {
                downTime = System.currentTimeMillis();
                upTime = System.currentTimeMillis();
                clickHandler.reportMonitor(getContext(), adData, adData.getAdInfo().getShowUrls(), getMacroReplaceBean());
                showReported = true;
                if (interactionListener != null) {
                    interactionListener.onAdShow();
                }
            }
        }
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        AdLog.log(TAG, "onStartTemporaryDetach=");
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ordinary detaches, such as scrolling out of a list, keep the listeners and the receiver
        // registration, so a re-attach in a live activity still delivers callbacks. All of them
        // are dropped only when the activity is finishing or destroyed.
        super.onDetachedFromWindow();
        detached = true;
        if(getContext() instanceof Activity){
            if(isActivityDestroyed((Activity)getContext())){
                AdLog.log(TAG,"onDetachedFromWindow  isDestroy");
                SmartAppPackageReceiver.unregister(this);
                AdLog.log(TAG,"onDetachedFromWindow");
                // Clearing the download listener through its setter also clears the copy held by
                // clickHandler.
                setJJExpressDownloadListener(null);
                setJJExpressAdInteractionListener(null);
                clickHandler.removeDownloadCallback();
                interactionListener = null;

            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only down and up are recorded. The up fields are written before super.onTouchEvent,
        // where View triggers the click, so the click handler reads this gesture's up position.
        // Returning super's result keeps normal click handling.
        final int action = ev.getAction();
        // getAction is not masked, so extra-finger pointer events fall to default and are ignored.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                downRawX = (int) ev.getRawX();
                downRawY = (int) ev.getRawY();

                downRawXf = ev.getRawX();
                downRawYf = ev.getRawY();
                downTime = System.currentTimeMillis();
                AdLog.log(TAG, "down_y=" + downY + "down_absy=" + downRawY);
                break;

            case MotionEvent.ACTION_MOVE:
                break;

            case MotionEvent.ACTION_UP:
                upX = (int) ev.getX();
                upY = (int) ev.getY();
                upRawX = (int) ev.getRawX();
                upRawY = (int) ev.getRawY();

                upRawXf = ev.getRawX();
                upRawYf = ev.getRawY();

                upTime = System.currentTimeMillis();
                AdLog.log(TAG, "up_x=" + upX + "click_up_time=" + upTime);
                break;

            case MotionEvent.ACTION_CANCEL:
                break;

            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    // Collects view size, touch coordinates and timestamps used to fill tracking URL macros.
    private ClickInfo getMacroReplaceBean() {
        ClickInfo macroReplaceBean = new ClickInfo();
        // All four sizes come from the measured size, which is 0 before the first layout pass.
        macroReplaceBean.setWidth(String.valueOf(getMeasuredWidth()));
        macroReplaceBean.setHeight(String.valueOf(getMeasuredHeight()));
        macroReplaceBean.setRequestWidth(String.valueOf(getMeasuredWidth()));
        macroReplaceBean.setRequestHeight(String.valueOf(getMeasuredHeight()));
        macroReplaceBean.setDownX(String.valueOf(downX));
        macroReplaceBean.setDownY(String.valueOf(downY));
        macroReplaceBean.setDownAbsX(String.valueOf(downRawX));
        macroReplaceBean.setDownAbsY(String.valueOf(downRawY));
        macroReplaceBean.setUpX(String.valueOf(upX));
        macroReplaceBean.setUpY(String.valueOf(upY));
        macroReplaceBean.setUpAbsX(String.valueOf(upRawX));
        macroReplaceBean.setUpAbsY(String.valueOf(upRawY));

        macroReplaceBean.setFloatDownX(downRawXf);
        macroReplaceBean.setFloatDownY(downRawYf);
        macroReplaceBean.setFloatUpX(upRawXf);
        macroReplaceBean.setFloatUpY(upRawYf);

        macroReplaceBean.setUtcTs(String.valueOf(downTime));
        macroReplaceBean.setClickUpTs(String.valueOf(upTime));
        macroReplaceBean.setSeconds(String.valueOf(JJExpressFeedAdView.toSeconds(upTime)));
        macroReplaceBean.setDownX(AdCoreManager.getInstance().getTrackingId(getContext()));
        macroReplaceBean.setDownY(AdCoreManager.getInstance().getTrackingKey(getContext()));

        return macroReplaceBean;
    }

    public void setJJExpressAdInteractionListener(JJExpressAd.JJExpressAdInteractionListener listener) {
        this.interactionListener = listener;
    }

    /**
     * Kept for onPackageInstalled's onInstalled callback and passed to clickHandler, so download
     * events reach the same listener.
     */
    public void setJJExpressDownloadListener(JJDownloadListener listener) {
        this.downloadListener = listener;
        clickHandler.setListener(listener);
    }

    @Override
    public void onPackageInstalled(String packageName) {
        // Install handling covers interaction types 2 and 3. The installed package must exactly
        // equal the ad's package name, and an empty name on either side skips it. The report goes
        // out once, but onInstalled fires on every match.
        if ((adData != null && adData.getAdInfo().getInteractionType() == 2) || adData.getAdInfo().getInteractionType() == 3) {
            AdLog.log(TAG, "onPackageInstalled" + packageName);
            if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(adData.getAdInfo().getPackageName())) {
                if (packageName.equals(adData.getAdInfo().getPackageName())) {
                    if (!installReported) {
                        if (clickHandler != null) {
                            // Times are stamped with now and set again on the fresh ClickInfo, so
                            // the install report carries the install time rather than the last
                            // touch.
                            downTime = System.currentTimeMillis();
                            upTime = System.currentTimeMillis();
                            long seconds = JJExpressFeedAdView.toSeconds(upTime);
                            ClickInfo macroReplaceBean = getMacroReplaceBean();
                            macroReplaceBean.setUtcTs(String.valueOf(downTime));
                            macroReplaceBean.setClickUpTs(String.valueOf(upTime));
                            macroReplaceBean.setSeconds(String.valueOf(seconds));
                            clickHandler.reportMonitor(getContext(), adData, adData.getAdInfo().getInstallUrls(), macroReplaceBean);
                            installReported = true;
                        }
                    }
                    if (downloadListener != null) {
                        downloadListener.onInstalled(adData.getAdInfo().getPackageName(), adData.getAdInfo().getAppName());
                    }

                }
            }
        }
    }
}
