/*
 * Provides a FrameLayout base for ad views that hold a third-party ad object of type T with its
 * config and source id. Taps are detected in dispatchTouchEvent: a down records the point, moving
 * past the touch slop cancels, and an up that was not cancelled notifies the click listener and
 * sends a click to AdEventTracker when config data is set. The event then always continues through
 * normal FrameLayout dispatch, so child views still receive it. onDestroy and
 * destoryViewAddScreenFailed do nothing here, leaving subclasses to override them.
 */
package com.smart.system.advertisement;

import android.content.Context;
import android.graphics.Outline;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.tracking.AdEventTracker;

/**
 * 广告ViewGroup基类
 * @param <T> 三方广告对象
 */
public class AdBaseView<T> extends FrameLayout {

    private T partnerAd;

    /**
     * Touch slop in pixels for this device; field initializers run after the FrameLayout
     * constructor, so getContext() already returns the context here.
     */
    private final float DISTANCE = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    protected AdConfigData mAdConfigData;
    protected String mFromId;
    private boolean mCancelClick;
    private float mDx;
    private float mDy;
    private OnMyClickListener mMyClickListener;
    private FeedViewOperateListener mFeedViewOperateListener;
    private boolean useCache = false;
    /**
     * Starts true; this class only stores and returns it.
     */
    private boolean isShowedOnScreen = true;

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    public boolean getUseCache() {
        return useCache;
    }

    public T getPartnerAd() {
        return partnerAd;
    }

    public void setPartnerAd(T partnerAd) {
        this.partnerAd = partnerAd;
    }

    public AdBaseView(Context context) {
        this(context, null);
    }

    public AdBaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public AdBaseView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setAdConfigData(AdConfigData adConfigData) {
        mAdConfigData = adConfigData;
    }

    public AdConfigData getmAdConfigData(){
        return mAdConfigData;
    }

    public void setFromId(String id) {
        mFromId = id;
    }

    public void onDestroy() {
    }

    /**
     * 广告view没有成功添加到显示屏上,则销毁
     */
    public void destoryViewAddScreenFailed() {
    }

    /**
     * Detaches the view from its parent; does nothing when the view is null or its parent is not a
     * ViewGroup.
     */
    public static void removeFromParent(View view) {
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        // getAction() is compared whole, so pointer-down and pointer-up actions from extra
        // fingers, and ACTION_CANCEL, fall to the default branch.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mDx = event.getX();
                mDy = event.getY();
                mCancelClick = false;
                break;

            case MotionEvent.ACTION_MOVE:
                // Movement past the slop on either axis is enough: with a slop of 24, a down at
                // (100, 100) and a move to (130, 105) gives 30 > 24 on x and cancels the click.
                if (Math.abs(event.getX() - mDx) > DISTANCE ||
                        Math.abs(event.getY() - mDy) > DISTANCE) {
                    mCancelClick = true;
                }
                break;

            case MotionEvent.ACTION_UP:
                if (!mCancelClick) {
                    if (mMyClickListener != null) {
                        mMyClickListener.onMyClick(this);
                    }
                    if (mAdConfigData != null) {
                        AdEventTracker.trackClick(getContext(), mAdConfigData, mFromId);
                    }
                }
                break;
            default:
                break;
        }
        // Reached after the tap check, so a click is reported whether or not a child goes on to
        // consume the event.
        return super.dispatchTouchEvent(event);
    }

    /**
     * 此接口实现,可监听AdBaseView点击事件
     */
    public interface OnMyClickListener {
        void onMyClick(View view);
    }

    public void setOnMyClickListener(OnMyClickListener listener) {
        mMyClickListener = listener;
    }

    /**
     * 通知删除广告view
     */
    public interface FeedViewOperateListener {
        void onRemoveView();
    }

    public void setFeedViewOperateListener(FeedViewOperateListener feedViewOperateListener) {
        mFeedViewOperateListener = feedViewOperateListener;
    }

    public FeedViewOperateListener getFeedViewOperateListener() {
        return mFeedViewOperateListener;
    }

    @Deprecated
    public void setScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }

    @Deprecated
    public void setClipViewCornerRadius(final int radius) {
        // Before Lollipop, or for a radius of zero or less, the view is left unclipped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (radius <= 0) {
            return;
        }
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Width and height are read each time the outline is queried, so the rounded rect
                // follows the view's current size.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
    }

    public boolean isShowedOnScreen() {
        return isShowedOnScreen;
    }

    public void setShowedOnScreen(boolean showedOnScreen) {
        isShowedOnScreen = showedOnScreen;
    }
}
