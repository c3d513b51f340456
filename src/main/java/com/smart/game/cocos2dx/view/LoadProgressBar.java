/*
 * Draws a horizontal loading bar: a background drawable stretched over the whole view, with a
 * same-sized foreground drawable shown from the left edge up to the current fraction. setProgress
 * stores current/total and requests a redraw, and onDraw clips the foreground to that fraction.
 */
package com.smart.game.cocos2dx.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.smart.game.hulumanor.R;

public class LoadProgressBar extends View {

    private Drawable mLoadProgressBg;
    private Drawable mLoadProgressFg;
    private Context mContext;
    /**
     * Fraction of the width to reveal; the bar shows half filled until setProgress is first
     * called.
     */
    private float mProgress = 0.5f;

    public LoadProgressBar(Context context) {
        super(context);
        init(context);
    }

    public LoadProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;

        mLoadProgressBg = context.getDrawable(R.drawable.load_progress_bg);
        mLoadProgressFg = context.getDrawable(R.drawable.load_progress_fg);
    }

    public void setProgress(int current, int total) {
        mProgress = (float) current / (float) total;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mLoadProgressBg.setBounds(0, 0, getWidth(), getHeight());
        mLoadProgressBg.draw(canvas);

        canvas.save();
        // Example: width 400 with setProgress(3, 4) reveals 300 px of foreground; save/restore
        // keeps this clip from affecting later drawing.
        canvas.clipRect(0, 0, (int) (getWidth() * mProgress), getHeight());
        mLoadProgressFg.setBounds(0, 0, getWidth(), getHeight());
        mLoadProgressFg.draw(canvas);
        canvas.restore();
    }
}
