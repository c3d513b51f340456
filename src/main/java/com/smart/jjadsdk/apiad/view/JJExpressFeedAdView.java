/*
 * Renders one ad item into a custom view and reports how the user deals with it. renderAd picks
 * one of four inflated layouts by ad type, fills title, source logo and images through Glide,
 * shows or hides the download button, binds the click handler and registers the view for
 * package-install callbacks. Touch events save coordinates and timestamps in fields.
 * getMacroReplaceBean packs those fields into a fresh ClickInfo for every click, show and install
 * report sent through AdDownloadController. The show report is sent once, on the first attach
 * after renderAd has set adData.
 */
package com.smart.jjadsdk.apiad.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.smart.jjadsdk.JJDownloadListener;
import com.smart.jjadsdk.JJExpressAd;
import com.smart.jjadsdk.R;
import com.smart.jjadsdk.activity.PackageInstallListener;
import com.smart.jjadsdk.activity.SmartAppPackageReceiver;
import com.smart.jjadsdk.click.ClickInfo;
import com.smart.jjadsdk.base.common.DeviceInfo;
import com.smart.jjadsdk.common.utils.AdUtils;
import com.smart.jjadsdk.manager.AdClickManager;
import com.smart.jjadsdk.manager.AdCoreManager;
import com.smart.jjadsdk.log.AdLog;
import com.smart.jjadsdk.request.model.AdItem;

import java.math.BigDecimal;
import java.util.List;

/**
 * Implements PackageInstallListener so SmartAppPackageReceiver can call onPackageInstalled after
 * renderAd has registered this view.
 */
public class JJExpressFeedAdView extends RelativeLayout implements PackageInstallListener {

    private static final String TAG = JJExpressFeedAdView.class.getSimpleName();
    /**
     * The four containers come from the inflated layout. renderAd makes exactly one of them
     * visible for ad types 1, 5, 3 and 2. For any other type value it changes none of them.
     */
    private RelativeLayout leftTextLayout;
    private RelativeLayout rightTextLayout;
    private RelativeLayout bigImageLayout;
    private RelativeLayout threeImageLayout;

    /**
     * The view references below are looked up again inside the visible container on each renderAd.
     * They point into the last rendered layout and stay null until a render reaches them.
     */
    private TextView titleView;
    private ImageView bigImageView;
    private ImageView firstImageView;
    private ImageView secondImageView;
    private ImageView thirdImageView;
    private ImageView rightImageView;
    /**
     * For an ad type that matches no branch, this keeps its value from an earlier render or stays
     * null, which is why it is null-checked before use.
     */
    private ImageView downloadView;
    private AdDownloadController downloadController;
    private ImageView sourceView;


    /**
     * Assigned only for ad types 5 and 3, the two layouts that have a dislike button.
     */
    private ImageView dislikeView;


    private JJExpressAd.JJExpressAdInteractionListener interactionListener;
    private JJDownloadListener downloadListener;


    /**
     * Set by renderAd and replaced by the first item AdClickManager returns for interaction type
     * 3. The show report on attach and the install callback both read it.
     */
    private AdItem adData;
    private long lastTimestamp = 0;
    /**
     * Neither flag is reset anywhere in this class. Each view instance therefore sends at most one
     * show report and one install report, even if it is rendered again.
     */
    private boolean showReported= false;
    private boolean installReported = false;

    public JJExpressFeedAdView(Context context) {
        this(context, null);
    }

    public JJExpressFeedAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JJExpressFeedAdView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public JJExpressFeedAdView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        // attachToRoot is true, so the layout's children become children of this view and the
        // findViewById calls below can reach the four containers.
        LayoutInflater.from(context).inflate(R.layout.jj_express_feed_ad,this, true);
        AdLog.debug(TAG, "JJAPIExpressFeedAdView");
        bigImageLayout = findViewById(R.id.samrt_ad_bigimage);
        leftTextLayout = findViewById(R.id.samrt_ad_lefttext);
        rightTextLayout = findViewById(R.id.samrt_ad_righttext);
        threeImageLayout = findViewById(R.id.samrt_ad_threeimage);

        // One controller lives for the whole life of the view. Each render rebinds its reporter
        // instead of creating a new controller.
        downloadController = new AdDownloadController();


    }

    /**
     * A null activity counts as destroyed. isDestroyed exists only from API 17, so on older
     * devices only isFinishing is checked.
     */
    public static boolean isActivityDestroyed(Activity activity) {
        if (activity == null) {
            return true;
        }

        if (activity.isFinishing()) {
            return true;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity.isDestroyed()) {
                return true;
            }
        }
        return false;
    }

    public void renderAd(AdItem ad, boolean isShowDismiss) {

        // If the host Activity is finishing or destroyed, rendering is skipped: adData and the
        // listeners stay as they were and onRenderSuccess is not called. A context that is not an
        // Activity always renders.
        if (getContext() instanceof Activity) {
            if (isActivityDestroyed(((Activity) getContext()))) {
                AdLog.debug(TAG, "renderAdView" + "  isDestroy");
                return;
            }
        }


        adData = ad;

        AdLog.debug(TAG, "renderAdView=" + ad.getAdInfo().getAdType());
        // All image loads share these options: ad_logo is shown while loading and on failure, and
        // a rounded-corner transform is applied.
        final RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.ad_logo)
                .error(R.drawable.ad_logo)
                .transform(new RoundedCornerTransform(getContext(), 3));
        // Type 1 uses the big-image layout, which has no dislike button.
        if (ad.getAdInfo().getAdType() == 1) {
            AdLog.debug(TAG, "renderAdView=" + ad.getAdInfo().getAdType());
            bigImageLayout.setVisibility(VISIBLE);
            leftTextLayout.setVisibility(GONE);
            rightTextLayout.setVisibility(GONE);
            threeImageLayout.setVisibility(GONE);

            titleView = bigImageLayout.findViewById(R.id.cards_item_title_bigImage_Title);
            bigImageView = bigImageLayout.findViewById(R.id.cards_item_title_bigImage_Image);
            downloadView = bigImageLayout.findViewById(R.id.samrt_ad_download);


            titleView.setText(ad.getAdInfo().getTitle());

            sourceView = bigImageLayout.findViewById(R.id.cards_item_bottom_source);
            // The source logo shows only for an ad that has one.
            if (!TextUtils.isEmpty(ad.getAdInfo().getImageUrl())) {
                Glide.with(this).load(ad.getAdInfo().getImageUrl())
                        .apply(requestOptions)
                        .into(sourceView);
                sourceView.setVisibility(View.VISIBLE);
            } else {
                sourceView.setVisibility(View.GONE);
            }

            // Takes the shorter screen side minus 10dp and uses 0.56 of that as the height.
            // Example: 1080 px at density 3 gives 1080 - 30 = 1050, and 1050 * 0.56 = 588.
            int screenWidth = getScreenMinWidth(getContext()) - AdUtils.dp2px(getContext(), 10);
            double height = screenWidth * 0.56;
            int bigImageHeight = (int) Math.round(height);
            // Only the first material is used. With an empty list no load starts, so the image
            // view keeps whatever drawable it already had.
            if (ad.getMaterials().size() > 0) {
                Glide.with(this).load(ad.getMaterials().get(0).getUrl())
                        .apply(requestOptions)
                        .into(bigImageView);
            }
        } else if (ad.getAdInfo().getAdType() == 5) {

            bigImageLayout.setVisibility(GONE);
            leftTextLayout.setVisibility(VISIBLE);
            rightTextLayout.setVisibility(GONE);
            threeImageLayout.setVisibility(GONE);

            downloadView = leftTextLayout.findViewById(R.id.samrt_ad_download);

            titleView = leftTextLayout.findViewById(R.id.cards_item_leftText_rightImage_title);
            rightImageView = leftTextLayout.findViewById(R.id.cards_item_leftText_rightImage_image);
            dislikeView = leftTextLayout.findViewById(R.id.iv_listitem_dislike);
            if (isShowDismiss) {
                dislikeView.setVisibility(VISIBLE);
            } else {
                dislikeView.setVisibility(GONE);
            }
            // Dislike removes the inflated children instead of just hiding them, hides this view,
            // and then sends onAdClosed if a listener is set.
            dislikeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeAllViews();
                    setVisibility(GONE);
                    if (interactionListener != null) {
                        interactionListener.onAdClosed();
                    }
                }
            });

            titleView.setText(ad.getAdInfo().getTitle());

            sourceView = leftTextLayout.findViewById(R.id.cards_item_bottom_source);
            if (!TextUtils.isEmpty(ad.getAdInfo().getImageUrl())) {
                Glide.with(this).load(ad.getAdInfo().getImageUrl())
                        .apply(requestOptions)
                        .into(sourceView);
                sourceView.setVisibility(View.VISIBLE);
            } else {
                sourceView.setVisibility(View.GONE);
            }

            if (ad.getMaterials().size() > 0) {
                Glide.with(this).load(ad.getMaterials().get(0).getUrl())
                        .apply(requestOptions)
                        .into(rightImageView);
            }

        } else if (ad.getAdInfo().getAdType() == 3) {
            bigImageLayout.setVisibility(GONE);
            leftTextLayout.setVisibility(GONE);
            rightTextLayout.setVisibility(VISIBLE);
            threeImageLayout.setVisibility(GONE);
            downloadView = rightTextLayout.findViewById(R.id.samrt_ad_download);

            titleView = rightTextLayout.findViewById(R.id.cards_item_leftText_rightImage_title);
            rightImageView = rightTextLayout.findViewById(R.id.cards_item_leftText_rightImage_image);

            titleView.setText(ad.getAdInfo().getTitle());

            dislikeView = rightTextLayout.findViewById(R.id.iv_listitem_dislike);
            if (isShowDismiss) {
                dislikeView.setVisibility(VISIBLE);
            } else {
                dislikeView.setVisibility(GONE);
            }
            dislikeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeAllViews();
                    setVisibility(GONE);
                    if (interactionListener != null) {
                        interactionListener.onAdClosed();
                    }
                }
            });
            sourceView = rightTextLayout.findViewById(R.id.cards_item_bottom_source);
            if (!TextUtils.isEmpty(ad.getAdInfo().getImageUrl())) {
                Glide.with(this).load(ad.getAdInfo().getImageUrl())
                        .apply(requestOptions)
                        .into(sourceView);
                sourceView.setVisibility(View.VISIBLE);
            } else {
                sourceView.setVisibility(View.GONE);
            }

            if (ad.getMaterials().size() > 0) {
                AdLog.debug(TAG, "RIGHET_TEXTe...url" + "=" + ad.getMaterials().get(0).getUrl());
                Glide.with(this).load(ad.getMaterials().get(0).getUrl())
                        .apply(requestOptions)
                        .into(rightImageView);
            }

        } else if (ad.getAdInfo().getAdType() == 2) {
            bigImageLayout.setVisibility(GONE);
            leftTextLayout.setVisibility(GONE);
            rightTextLayout.setVisibility(GONE);
            threeImageLayout.setVisibility(VISIBLE);

            downloadView = threeImageLayout.findViewById(R.id.samrt_ad_download);

            titleView = threeImageLayout.findViewById(R.id.cards_item_title_threeImage_title);
            firstImageView = threeImageLayout.findViewById(R.id.cards_item_title_threeImage_firstImage);
            secondImageView = threeImageLayout.findViewById(R.id.cards_item_title_threeImage_secondImage);
            thirdImageView = threeImageLayout.findViewById(R.id.cards_item_title_threeImage_threeImage);

            titleView.setText(ad.getAdInfo().getTitle());
            sourceView = threeImageLayout.findViewById(R.id.cards_item_bottom_source);
            if (!TextUtils.isEmpty(ad.getAdInfo().getImageUrl())) {
                Glide.with(this).load(ad.getAdInfo().getImageUrl())
                        .apply(requestOptions)
                        .into(sourceView);
                sourceView.setVisibility(View.VISIBLE);
            } else {
                sourceView.setVisibility(View.GONE);
            }
            // Each image gets a third of the shorter side minus 10dp and 8dp, using integer
            // division. Example at density 3: (1080 - 30 - 24) / 3 = 342, and 342 * 0.67 = 229.14,
            // which rounds to 229.
            int screenWidth = (getScreenMinWidth(getContext()) - AdUtils.dp2px(getContext(), 10) - AdUtils.dp2px(getContext(), 8)) / 3;
            double height = screenWidth * 0.67;
            int imageHeight = (int) Math.round(height);
            AdLog.debug(TAG, "loadthreeImage ...width=" + screenWidth + "height=" + imageHeight);

            // All three images load only when there are at least three materials. With one or two
            // materials none load, and any materials after the third are ignored.
            if (ad.getMaterials().size() >= 3) {
                Glide.with(this).load(ad.getMaterials().get(0).getUrl())
                        .apply(requestOptions)
                        .into(firstImageView);
                Glide.with(this).load(ad.getMaterials().get(1).getUrl())
                        .apply(requestOptions)
                        .into(secondImageView);


                Glide.with(this).load(ad.getMaterials().get(2).getUrl())
                        .apply(requestOptions)
                        .into(thirdImageView);
            }
        }

        // The download button and reporter apply only to type 2, or to type 3 when both deeplink and
        // download URLs are non-empty. The ClickInfo passed here is taken at render time, so
        // measured sizes are 0 if layout has not run yet.
        if (ad.getAdInfo().getInteractionType() == 2 || (ad.getAdInfo().getInteractionType() == 3
                && !TextUtils.isEmpty(ad.getAdInfo().getDeeplink())
                && !TextUtils.isEmpty(ad.getAdInfo().getUrl())
        )) {
            if (downloadView != null) {
                downloadView.setVisibility(VISIBLE);
            }
            downloadController.rebindReporter(ad, getMacroReplaceBean());
        } else {
            if (downloadView != null) {
                downloadView.setVisibility(GONE);
            }
        }
        // The click listener is replaced on every render, so a click always acts on the ad
        // captured at the most recent render.
        bindClickAction(ad);




        // onRenderSuccess reaches the host only if the interaction listener was set before
        // renderAd was called.
        if (interactionListener != null) {
            interactionListener.onRenderSuccess();
        }

        // Registration happens on every render. It is undone in onDetachedFromWindow, and only
        // when the host Activity is destroyed.
        SmartAppPackageReceiver.register(this);
    }

    /**
     * Interaction type 3 first asks AdClickManager and acts on the first returned item, which also
     * replaces adData. A failure is only logged, so that click does nothing else. The ClickInfo is
     * built at click time, so it carries this gesture's coordinates.
     */
    private void bindClickAction(AdItem ad) {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AdLog.debug(TAG, "JJExpressFeedAdView...onClick" + ad.getAdInfo().getInteractionType());
                if (ad.getAdInfo().getInteractionType() == 3) {
                    AdClickManager.getInstance().handleClick(getContext(), ad, getMacroReplaceBean(), new AdClickManager.AdClickCallback() {
                        @Override
                        public void onError(int code, String message) {
                            AdLog.error(TAG, "handleClick onError " + code + " " + message);
                        }

                        @Override
                        public void onAdLoaded(List<AdItem> ads) {
                            // Replacing adData means later install matching uses the package name
                            // of the returned item, not the one that was rendered.
                            adData = ads.get(0);
                            downloadController.onAdClick(ads.get(0), getContext(), interactionListener, getMacroReplaceBean());
                        }
                    });

                } else {
                    // All other interaction types go straight to the controller with the ad
                    // captured at render time.
                    downloadController.onAdClick(ad, getContext(), interactionListener, getMacroReplaceBean());
                }
            }
        });
    }


    /**
     * Taking the shorter side gives the same sizes in portrait and landscape. Example: a 1080 x
     * 2340 screen yields 1080.
     */
    private int getScreenMinWidth(Context context) {
        int width = DeviceInfo.getScreenWidth(context);
        int height = DeviceInfo.getScreenHeight(context);
        int min = Math.min(width, height);
        AdLog.debug(TAG, "min width = " + min);
        return min;
    }


    /**
     * Set to false on attach and true on detach.
     */
    boolean detached = false;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AdLog.debug(TAG, "onAttachedToWindow");
        detached = false;
        // The show report needs adData to be set already. If renderAd runs after the view is
        // attached, the report waits for the next attach. No touch has happened at this point, so
        // the down and up times are both set to the current moment.
        if (showReported == false && downloadController != null && adData != null) {
            click_down_time = System.currentTimeMillis();
            click_up_time = System.currentTimeMillis();
            downloadController.reportMonitor(getContext(), adData, adData.getAdInfo().getShowUrls(), getMacroReplaceBean());
            showReported = true;
            if (interactionListener != null) {
                interactionListener.onAdShow();
            }
        }
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        AdLog.debug(TAG, "onStartTemporaryDetach=");
    }

    /**
     * An ordinary detach, such as a list scrolling the view off screen, keeps the receiver
     * registration and the listeners, so the view still works after it is attached again. Full
     * cleanup happens only when the Activity is gone.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;

        if (getContext() instanceof Activity) {
            if (isActivityDestroyed(((Activity) getContext()))) {
                AdLog.debug(TAG, "onDetachedFromWindow" + "  isDestroy");
                SmartAppPackageReceiver.unregister(this);
                AdLog.debug(TAG, "onDetachedFromWindow");
                // Passing null here also clears the controller's listener through
                // setJJExpressDownloadListener.
                setJJExpressDownloadListener(null);
                setJJExpressAdInteractionListener(null);
                downloadController.removeDownloadCallback();
                interactionListener = null;
                return;
            }
        }
    }


    /**
     * Coordinates start at -999 and are sent unchanged, so any report made before the first touch
     * carries -999.
     */
    int downX = -999;
    int downY = -999;

    int downRawX = -999;
    int downRawY = -999;

    int upX = -999;
    int upY = -999;

    int upRawX = -999;
    int upRawY = -999;

    long click_up_time = 0;
    long click_down_time = 0;
    /**
     * The raw positions are also stored as floats, because the int fields above drop the fraction.
     */
    float downRawXf = 0;
    float downRawYf = 0;

    float upRawXf = 0;
    float upRawYf = 0;


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN and ACTION_UP are recorded. Move, cancel and pointer actions fall
        // through without changing the fields.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();

                downRawX = (int) event.getRawX();
                downRawY = (int) event.getRawY();
                downRawXf = event.getRawX();
                downRawYf = event.getRawY();


                click_down_time = System.currentTimeMillis();
                AdLog.debug(TAG, "down_y=" + downY + "down_absy=" + downRawY + "down_y_f"  + downRawYf);
                break;
            case MotionEvent.ACTION_UP:
                upX = (int) event.getX();
                upY = (int) event.getY();

                upRawX = (int) event.getRawX();
                upRawY = (int) event.getRawY();
                click_up_time = System.currentTimeMillis();
                upRawXf = event.getRawX();
                upRawYf = event.getRawY();

                AdLog.debug(TAG, "up_x=" + upX + "click_up_time=" + click_up_time);
                break;
        }
        // The fields are written before super runs, and super performs the click on ACTION_UP. The
        // OnClickListener's ClickInfo therefore holds this tap's coordinates and times.
        return super.onTouchEvent(event);
    }

    /**
     * Each call builds a new ClickInfo from the current field values. Both the size and the
     * request size come from the measured size, which is 0 before the first layout pass. Location
     * comes from AdCoreManager.
     */
    private ClickInfo getMacroReplaceBean() {
        AdLog.debug(TAG, "getMacroReplaceBean");
        ClickInfo macroReplaceBean = new ClickInfo();
        macroReplaceBean.setWidth(String.valueOf(this.getMeasuredWidth()));
        macroReplaceBean.setHeight(String.valueOf(this.getMeasuredHeight()));

        macroReplaceBean.setRequestWidth(String.valueOf(this.getMeasuredWidth()));
        macroReplaceBean.setRequestHeight(String.valueOf(this.getMeasuredHeight()));


        macroReplaceBean.setDownX(String.valueOf(downX ));
        macroReplaceBean.setDownY(String.valueOf(downY ));

        macroReplaceBean.setDownAbsX(String.valueOf(downRawX ));
        macroReplaceBean.setDownAbsY(String.valueOf(downRawY ));

        macroReplaceBean.setUpX(String.valueOf(upX ));
        macroReplaceBean.setUpY(String.valueOf(upY));

        macroReplaceBean.setUpAbsX(String.valueOf(upRawX ));
        macroReplaceBean.setUpAbsY(String.valueOf(upRawY ));

        macroReplaceBean.setFloatDownX(downRawXf);
        macroReplaceBean.setFloatDownY(downRawYf);

        macroReplaceBean.setFloatUpX(upRawXf);
        macroReplaceBean.setFloatUpY(upRawYf);

        macroReplaceBean.setUtcTs(String.valueOf(click_down_time));
        macroReplaceBean.setClickUpTs(String.valueOf(click_up_time));

        // The up time is also converted to seconds. Example: an up time of 1234567 ms gives
        // 1234.567, which rounds to 1235.
        long short_click_up_time = toSeconds(click_up_time);
        macroReplaceBean.setSeconds(String.valueOf(short_click_up_time));
        macroReplaceBean.setLat(AdCoreManager.getInstance().getLatitude(getContext()));
        macroReplaceBean.setLon(AdCoreManager.getInstance().getLongitude(getContext()));

        return macroReplaceBean;
    }


    // Rounds a millisecond timestamp to whole seconds; falls back to the input on failure.
    public static long toSeconds(long millis) {
        Long seconds = millis;
        try {
            // Example: 2499 ms gives 2.499, which rounds to 2. 2500 ms gives 2.5, which Math.round
            // takes up to 3. The value then passes through a double, the string "3.0", a
            // BigDecimal and a BigInteger, ending as 3. If any step throws, seconds keeps the
            // original millisecond value.
            double sencondsD = (millis * 1.0 / (1000 * 1.0));
            long sencondsL = Math.round(sencondsD);
            double sencondsIL = (int) Math.rint(sencondsL);
            BigDecimal bd = new BigDecimal("" + sencondsIL);
            seconds = Long.valueOf(bd.toBigInteger().toString()).longValue();
        } catch (Exception e) {
        }
        return seconds;
    }



    /**
     * This listener receives render, show and close events and is passed to the controller on each
     * click. It must be set before renderAd for onRenderSuccess to arrive.
     */
    public void setJJExpressAdInteractionListener(JJExpressAd.JJExpressAdInteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    /**
     * The listener is kept here for onInstalled and is also forwarded to the controller.
     */
    public void setJJExpressDownloadListener(JJDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
        downloadController.setListener(downloadListener);
    }


    /**
     * Acts only for interaction types 2 and 3, and only when the installed package name equals the
     * ad's non-empty package name. The install report is sent once, but onInstalled is sent on
     * every matching call.
     */
    @Override
    public void onPackageInstalled(String packageName) {
        if (adData != null && adData.getAdInfo().getInteractionType() == 2
                || adData.getAdInfo().getInteractionType() == 3) {
        } else {
            return;
        }
        AdLog.debug(TAG, "onPackageInstalled" + packageName);
        if (!TextUtils.isEmpty(packageName)
                && !TextUtils.isEmpty(adData.getAdInfo().getPackageName())
                && packageName.equals(adData.getAdInfo().getPackageName())
        ) {

            if (installReported == false) {
                if (downloadController != null) {
                    // Installs have no touch of their own, so the timestamps are set to now. They
                    // are also written onto the ClickInfo, so the install report carries this
                    // moment.
                    click_down_time = System.currentTimeMillis();
                    click_up_time = System.currentTimeMillis();
                    long short_click_up_time = toSeconds(click_up_time);
                    ClickInfo clickInfo = getMacroReplaceBean();
                    clickInfo.setUtcTs(String.valueOf(click_down_time));
                    clickInfo.setClickUpTs(String.valueOf(click_up_time));
                    clickInfo.setSeconds(String.valueOf(short_click_up_time));
                    downloadController.reportMonitor(getContext(), adData,
                            adData.getAdInfo().getInstallUrls(), clickInfo);
                    installReported = true;
                }
            }

            if (downloadListener != null) {
                downloadListener.onInstalled(adData.getAdInfo().getPackageName(), adData.getAdInfo().getAppName());
            }

        }
    }

}
