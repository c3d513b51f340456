/*
 * Keeps one ProgressBar view for the whole process and attaches it, centred, to whichever
 * ViewGroup is passed to show. Any previous parent is detached first. isShown reports whether the
 * bar is attached anywhere.
 */
package com.smart.game.cocos2dx;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 请求进行中显示在游戏界面上的等待进度条。同一时间只有一个进度条
 */
public class ProgressBarController {
    private static ProgressBarController sProgressBarController = null;
    private ProgressBar mProgressBar;

    /**
     * The context is used only on the first call.
     */
    public static ProgressBarController getInstance(Context context) {
        if (sProgressBarController == null) {
            synchronized (ProgressBarController.class) {
                if (sProgressBarController == null) {
                    sProgressBarController = new ProgressBarController(context);
                }
            }
        }
        return sProgressBarController;
    }

    private ProgressBarController(Context context) {
        // The bar is built once, with the first caller's context, and reused for every later
        // parent.
        mProgressBar = new ProgressBar(context);
    }

    public void show(ViewGroup rootView) {
        // If the bar is already on this root, repeated calls do nothing. It is detached from any
        // other parent first, because a view can have only one parent.
        if (mProgressBar.getParent() == rootView) {
            return;
        }
        dissmiss();
        rootView.addView(mProgressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void dissmiss() {
        if (mProgressBar.getParent() != null) {
            ((ViewGroup) mProgressBar.getParent()).removeView(mProgressBar);
        }
    }

    public boolean isShown() {
        return mProgressBar.getParent() != null;
    }
}
