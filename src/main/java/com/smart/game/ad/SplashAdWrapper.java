/*
 * Shows a splash ad over a loading layout and drives a progress bar until the ad is gone and the
 * game allows closing. showAd attaches the inflated layout to a parent, starts a time-based
 * progress loop on a main-looper Handler and hands the ad container to JJAdManager. The timeout,
 * error, skip, dismiss and close callbacks call hideAd. Progress follows elapsed time, capped by
 * game progress, until the ad is exposed or hidden; after that it shows the game's own progress
 * from loadingGame. finish removes the layout only after hideAd has run, and canFinish also calls
 * it, so the layout goes whichever of the two comes last.
 */
package com.smart.game.ad;

import static com.smart.game.analysis.AnalysisEvent.EVENT_SPLASH_AD;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.smart.game.analysis.AnalysisAgent;
import com.smart.game.cocos2dx.MyApplication;
import com.smart.game.cocos2dx.view.LoadProgressBar;
import com.smart.game.hulumanor.R;
import com.smart.system.advertisement.JJAdManager;

public class SplashAdWrapper {
    private static final String TAG = "SplashAdWrapper";
    private static final int WHAT_REFRESH_PROGRESS = 1;
    /**
     * Milliseconds the time-based progress takes to go from 0 to 100.
     */
    private static int MAX_PROGRESS_TIME = 6000;
    private static SplashAdWrapper sSplashAdWrapper = null;
    private Context mContext;
    private Activity mActivity;
    private ViewGroup mParentView;
    private ViewGroup mSplashLayout;
    private ViewGroup mSplashContainer;

    private ViewGroup mProgressLayout;
    private TextView mLoadMessageView;
    private LoadProgressBar mLoadPorgressBar;
    /**
     * Game loading percentage; starts at 100 so the time-based bar is not capped until loadingGame
     * reports.
     */
    private int mGameProgress = 100;
    private long mStartTime;
    /**
     * True from showAd until hideAd; while true, finish leaves the layout attached.
     */
    private boolean mIsDisplayAd = true;
    /**
     * Set by canFinish so that a later hideAd also removes the layout.
     */
    private boolean mCanFinish = false;
    /**
     * When false, progress is time-driven and keeps rescheduling itself; set true on ad exposure
     * or hide to show mGameProgress instead.
     */
    private boolean mNeedRealyProgress = false;

    public SplashAdWrapper(Context context) {
        this.mContext = context;
        this.mSplashLayout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.splash_layout, null);
        this.mSplashContainer = mSplashLayout.findViewById(com.smart.jjadsdk.R.id.splash_container);
        this.mProgressLayout = mSplashLayout.findViewById(R.id.progress_layout);
        this.mLoadMessageView = mSplashLayout.findViewById(R.id.load_message);
        this.mLoadPorgressBar = mSplashLayout.findViewById(R.id.load_progressbar);
    }

    /**
     * Double-checked lazy singleton; the context from the first call is kept and contexts passed
     * later are ignored.
     */
    public static SplashAdWrapper getInstance(Context context){
        if(sSplashAdWrapper == null){
            synchronized (RewardAdWrapper.class) {
                if(sSplashAdWrapper == null){
                    sSplashAdWrapper = new SplashAdWrapper(context);
                }
            }
        }
        return sSplashAdWrapper;
    }

    public boolean isShown(){
        return mSplashLayout != null && mSplashLayout.getParent() != null;
    }

    public void show(ViewGroup parentView){
        Log.d(TAG, "show: ");
        this.mParentView = parentView;
        // A View may have only one parent, so addView would throw IllegalStateException if the
        // layout were still attached elsewhere.
        if(mSplashLayout.getParent() != null){
            Log.d(TAG, "show: mSplashLayout.getParent() != null");
            ((ViewGroup)mSplashLayout.getParent()).removeView(mSplashLayout);
        }
        parentView.addView(mSplashLayout);
    }

    public void showAd(Activity activity, ViewGroup parentView, final String scene, String adId) {
        Log.d(TAG, "showAd: ");
        this.mActivity = activity;
        mIsDisplayAd = true;
        if(!isShown()){
           show(parentView);
        }
        // The start time and the reset flag must be set before refreshProgress, which reads both
        // to compute the time-based percentage.
        mStartTime = System.currentTimeMillis();
        mNeedRealyProgress = false;
        refreshProgress();
        // The varargs overload records valueString0="showSplashAd" and valueString1=scene.
        AnalysisAgent.onEventMap(mContext, EVENT_SPLASH_AD, "showSplashAd", scene);
        JJAdManager.getInstance().showSplashAd(activity, scene, mSplashContainer, adId, new JJAdManager.LoadSplashListener() {
            @Override
            public void onAdLoaded() {
                AnalysisAgent.onEventMap(mContext, EVENT_SPLASH_AD, "onAdLoaded", scene);
            }

            @Override
            public void onTimeout() {
                AnalysisAgent.onEventMap(mContext, EVENT_SPLASH_AD, "onTimeout", scene);
                hideAd();
                // Only the "onAuthSuccess" scene runs the application's SDK initialisation once
                // the ad ends; every callback that hides the ad repeats this step.
                if("onAuthSuccess".equals(scene)){
                    MyApplication.getInstance().initOppoSdk(mContext);
                }
            }

            @Override
            public void onADExposure() {
                AnalysisAgent.onEventMap(mContext, EVENT_SPLASH_AD, "onADExposure", scene);
                // Switching to real progress ends the timer loop: the next tick shows
                // mGameProgress and schedules no further tick.
                mNeedRealyProgress = true;
            }

            @Override
            public void onGlobalTimeout() {
                AnalysisAgent.onEventMap(mContext, EVENT_SPLASH_AD, "onGlobalTimeout", scene);
                hideAd();
                if("onAuthSuccess".equals(scene)){
                    MyApplication.getInstance().initOppoSdk(mContext);
                }
            }

            @Override
            public void onError(String code, String msg) {
                AnalysisAgent.onEventMap(mContext, EVENT_SPLASH_AD, "onError", scene, msg);
                hideAd();
                if("onAuthSuccess".equals(scene)){
                    MyApplication.getInstance().initOppoSdk(mContext);
                }
            }

            @Override
            public void onAdClick() {
                AnalysisAgent.onEventMap(mContext, EVENT_SPLASH_AD, "onAdClick", scene);
            }

            @Override
            public void onAdSkip() {
                AnalysisAgent.onEventMap(mContext, EVENT_SPLASH_AD, "onAdSkip", scene);
                hideAd();
                if("onAuthSuccess".equals(scene)){
                    MyApplication.getInstance().initOppoSdk(mContext);
                }
            }

            @Override
            public void onTTAdClick() {
                AnalysisAgent.onEventMap(mContext, EVENT_SPLASH_AD, "onTTAdClick", scene);
            }

            @Override
            public void onADDismissed() {
                AnalysisAgent.onEventMap(mContext, EVENT_SPLASH_AD, "onADDismissed", scene);
                hideAd();
                if("onAuthSuccess".equals(scene)){
                    MyApplication.getInstance().initOppoSdk(mContext);
                }
            }

            @Override
            public void onAdClose() {
                AnalysisAgent.onEventMap(mContext, EVENT_SPLASH_AD, "onAdClose", scene);
                hideAd();
                if("onAuthSuccess".equals(scene)){
                    MyApplication.getInstance().initOppoSdk(mContext);
                }
            }

            @Override
            public Intent getSplashCloseIntent() {
                return null;
            }
        }, false);
    }

    public void hideAd(){
        Log.d(TAG, "hideAd: ");
        // Needs mActivity from showAd. When the content view has more than one child, the
        // last-added child is removed; with a single child nothing is removed.
        ViewGroup androidContent = mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
        int childCount = androidContent.getChildCount();
        if(childCount > 1){
            View view = androidContent.getChildAt(childCount - 1);
            androidContent.removeView(view);
        }
        Log.d(TAG, "hideAd: childCount:"+childCount);
        mSplashContainer.removeAllViews();
        mNeedRealyProgress = true;
        mIsDisplayAd = false;
        // Calling finish here means the layout is removed whichever of hideAd and canFinish
        // happens last.
        if(mCanFinish){
            finish();
        }
    }

    /**
     * Integer division gives the percentage; for example, 3 of 8 gives 37. A total of zero throws
     * ArithmeticException.
     */
    public void loadingGame(int process, int total) {
        mGameProgress = process * 100 / total;
        refreshProgress();
    }

    public void canFinish(){
        mCanFinish = true;
        finish();
    }

    /**
     * Removes the layout only once the ad is no longer displayed; needs mParentView from show.
     */
    public void finish(){
        if(!mIsDisplayAd){
            Log.d(TAG, "finish");
            mParentView.removeView(mSplashLayout);
        }
    }
    private void refreshProgress(){
        if(mNeedRealyProgress){
            refreshProgressView(mGameProgress);
        }else{
            // Before the ad is exposed, progress follows elapsed time, capped by the game's progress
            long delta = Math.abs(System.currentTimeMillis() - mStartTime);
            // After 3000 ms: 100*3000/6000 = 50, then capped by mGameProgress. At 6000 ms or more
            // it reaches 100 unless game progress is lower.
            int progress = (int) (100L * delta) / MAX_PROGRESS_TIME;
            progress = Math.min(mGameProgress, progress);
            refreshProgressView(progress);
            // Below 100 a new tick is queued for 200 ms later; removeMessages first keeps at most
            // one tick pending.
            if(progress < 100) {
                mHandler.removeMessages(WHAT_REFRESH_PROGRESS);
                mHandler.sendEmptyMessageDelayed(WHAT_REFRESH_PROGRESS, 200);
            }
        }
    }

    private void refreshProgressView(int progress){
        if (mProgressLayout.getVisibility() != View.VISIBLE) {
            mProgressLayout.setVisibility(View.VISIBLE);
        }
        // Clamps to 100, fills the resource format string with the value and appends a percent
        // sign.
        progress = Math.min(progress, 100);
        mLoadPorgressBar.setProgress(progress, 100);
        String progressFormat = mContext.getString(R.string.load_progress_info);
        mLoadMessageView.setText(String.format(progressFormat, progress)+"%");
    }
    /**
     * Bound to the main looper, so every refresh updates the views on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            // Calls super first so normal message handling still runs, then reruns refreshProgress
            // for refresh ticks.
            super.dispatchMessage(msg);
            if(msg.what == WHAT_REFRESH_PROGRESS){
                refreshProgress();
            }
        }
    };

}
