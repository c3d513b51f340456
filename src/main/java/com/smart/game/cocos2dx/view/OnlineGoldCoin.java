/*
 * Draggable circular view that shows a coin inside a ring, with a red arc that fills over one
 * timed cycle. Each finished cycle adds perJinbiNumber to a counter, cross-fades the coin into a
 * "+" label with the accumulated count and back, and restarts until the maximum is reached, then
 * hides the view. set() configures the progress animator and its listeners, and onResume/onActive
 * start or resume it and schedule an automatic pause 8 s later through the main-thread handler.
 * mAppearAnimator drives the coin and text alphas that onDraw reads, and touch drags move the view
 * inside its parent by laying it out again at mCurrentRect.
 */
package com.smart.game.cocos2dx.view;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.smart.game.hulumanor.R;
import com.smart.game.util.DeviceUtils;

public class OnlineGoldCoin extends View {
	private static final int HANDLER_PAUSE_ANIMATOR = 1;
	/**
	 * Stroke width of the ring and arc, 1.5 dp in pixels; also the inset for the arc and the coin.
	 */
	private int mProgressWidth;
	private Paint mBgPaint;
	private Paint mProgressBgPaint;
	private Paint mProgressPaint;
	private Drawable mCoinDrawable;
	private Paint mTextPaint;
	private boolean mIsMoving = false;
	private boolean mIsDrawText;
	private Rect mCurrentRect;
	/**
	 * Side length taken from the first layout pass and zero until then; used to size mCurrentRect
	 * and to clamp drags.
	 */
	private int mViewWith;
	private Point mBeginPoint;
	private Rect mBeginRect;
	/**
	 * Accumulated count, raised by perJinbiNumber after each finished cycle and reset only by
	 * clear().
	 */
	private int mCurrentJinbiNumber;
	/**
	 * Arc sweep in degrees, 0 to 360.
	 */
	private int mCurrentProgress;
	private ValueAnimator mProgressAnimator;
	/**
	 * Play time of the current cycle in ms, in the same units as set()'s currentPlayTime.
	 */
	private long mCurrentProgressTime;
	private ValueAnimator mAppearAnimator;
	private int mTextAlpha = 0;
	private int mCoinAlpha = 255;
	private float mTextSize;
	/**
	 * Runs the delayed auto-pause on the main looper, so onPause touches the animator on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_PAUSE_ANIMATOR:
				onPause();
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

	public OnlineGoldCoin(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	public OnlineGoldCoin(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public OnlineGoldCoin(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public OnlineGoldCoin(Context context) {
		super(context);
		init();
	}

	private void init() {
		mCoinDrawable = getResources().getDrawable(R.drawable.coin);
		mProgressWidth = (int) (DeviceUtils.getDensity(getContext()) * 1.5);
		// 15 dp truncated to whole pixels, e.g. density 2.75 gives 41.
		mTextSize = (int) (DeviceUtils.getDensity(getContext()) * 15);
		mBgPaint = new Paint();
		mBgPaint.setAntiAlias(true);
		mBgPaint.setColor(Color.argb(32, 221, 221, 221));

		mProgressBgPaint = new Paint();
		mProgressBgPaint.setAntiAlias(true);
		mProgressBgPaint.setColor(Color.argb(221, 255, 255, 255));
		mProgressBgPaint.setStyle(Style.STROKE);
		mProgressBgPaint.setStrokeWidth(mProgressWidth);

		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setColor(Color.RED);
		mTextPaint.setStyle(Style.STROKE);
		mTextPaint.setTextSize(mTextSize);
		mTextPaint.setStyle(Style.FILL);
		mTextPaint.setTextAlign(Align.CENTER);

		mProgressPaint = new Paint();
		mProgressPaint.setAntiAlias(true);
		mProgressPaint.setColor(Color.RED);
		mProgressPaint.setStyle(Style.STROKE);
		mProgressPaint.setStrokeWidth(mProgressWidth);

		// mViewWith is still 0 here, so the rect stays empty until the first layout fills it.
		mCurrentRect = new Rect(0, 0, mViewWith, mViewWith);

		mProgressAnimator = new ValueAnimator();
		mAppearAnimator = new ValueAnimator();
		mAppearAnimator.setDuration(300);
		// One fade runs 300 ms over values 0 to 255.
		mAppearAnimator.setIntValues(0, 255);
		mAppearAnimator.addUpdateListener(new AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				if (mIsDrawText) {
					// The doubled value splits the fade into halves, e.g. value 64 gives coin 127
					// and text 0, and value 200 gives coin 0 and text 145.
					mCoinAlpha = 255 - Math.min(((int) animation.getAnimatedValue()) * 2, 255);
					mTextAlpha = Math.max(((int) animation.getAnimatedValue()) * 2 - 255, 0);
				} else {
					// Fading back only raises the coin; text alpha is left as it is until
					// onAnimationEnd sets it to 0.
					mCoinAlpha = Math.min(((int) animation.getAnimatedValue()) * 2, 255);
				}
			}
		});
		mAppearAnimator.addListener(new AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// End values are set exactly, whatever alpha the last update produced.
				if (mIsDrawText) {
					mCoinAlpha = 0;
					mTextAlpha = 255;
				} else {
					mCoinAlpha = 255;
					mTextAlpha = 0;
				}
				postInvalidate();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
	}

	public void set(int currentPlayTime, int cycleTime, final int perJinbiNumber, final int maxJinbiNumber) {
		// At or above the maximum the view hides and the animator is left untouched.
		if (mCurrentJinbiNumber >= maxJinbiNumber) {
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);
			mProgressAnimator.setDuration(cycleTime);
			// One cycle sweeps 0 to 360 degrees over cycleTime ms, e.g. cycleTime 60000 and
			// currentPlayTime 15000 start the arc at 90 degrees; nothing starts here, which is
			// left to onActive/onResume.
			mProgressAnimator.setIntValues(0, 360);
			mProgressAnimator.setRepeatCount(0);
			mProgressAnimator.setCurrentPlayTime(currentPlayTime);
			mCurrentProgressTime = currentPlayTime;
			// A later set() replaces the listeners of an earlier one instead of adding to them.
			mProgressAnimator.removeAllListeners();
			mProgressAnimator.removeAllUpdateListeners();
			mProgressAnimator.addListener(new AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// perJinbiNumber and maxJinbiNumber are those captured from the set() call
					// that added this listener.
					mCurrentJinbiNumber += perJinbiNumber;
					mCurrentProgressTime = 0;
					if (!(mCurrentJinbiNumber >= maxJinbiNumber)) {
						mProgressAnimator.start();
						mIsDrawText = true;
						// The coin fades out now, the label stays about 1500 ms, and then the coin
						// fades back in.
						postDelayed(new Runnable() {

							@Override
							public void run() {
								mIsDrawText = false;
								mAppearAnimator.start();
								postInvalidate();
							}
						}, 1500);
						mAppearAnimator.start();
						postInvalidate();
					} else {
						setVisibility(View.GONE);
					}
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}
			});
			mProgressAnimator.addUpdateListener(new AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					mCurrentProgress = (int) animation.getAnimatedValue();
					mCurrentProgressTime = animation.getCurrentPlayTime();
					postInvalidate();
				}
			});
		}
	}

	public void onResume() {
		// Resets the cross-fade so the coin shows and no label, then activates.
		mIsDrawText = false;
		mCoinAlpha = 255;
		mTextAlpha = 0;
		onActive();
	}

	public void onPause() {
		// Pausing keeps the play position, so a later resume continues the arc from where it
		// stopped.
		mProgressAnimator.pause();
		postInvalidate();
	}

	/**
	 * Only the counter and stored time are reset; the animator and the drawn arc keep their state
	 * until the next set().
	 */
	public void clear() {
		mCurrentJinbiNumber = 0;
		mCurrentProgressTime = 0;
	}

	public void onActive() {
		// Starts on first use; otherwise resumes after a pause.
		if (!mProgressAnimator.isStarted()) {
			mProgressAnimator.start();
		} else {
			mProgressAnimator.resume();
		}
		// Each call pushes the auto-pause to 8000 ms after the latest activation.
		if (mHandler.hasMessages(HANDLER_PAUSE_ANIMATOR)) {
			mHandler.removeMessages(HANDLER_PAUSE_ANIMATOR);
		}
		mHandler.sendEmptyMessageDelayed(HANDLER_PAUSE_ANIMATOR, 8000);
		postInvalidate();
	}

	public int getCurrentJinbiNumber() {
		return mCurrentJinbiNumber;
	}

	public long getCurrentProgressTime() {
		return mCurrentProgressTime;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates are used because the view itself moves during the drag.
			mBeginPoint = new Point((int) event.getRawX(), (int) event.getRawY());
			mBeginRect = new Rect(mCurrentRect.left, mCurrentRect.top, mCurrentRect.right, mCurrentRect.bottom);
			mIsMoving = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mIsMoving) {
				ViewGroup parentView = (ViewGroup) getParent();
				if (parentView != null) {
					// New position is the start rect plus the finger offset, clamped to the
					// parent, e.g. parent width 1080, size 150, start left 900, finger +100 gives
					// 1000, clamped to 930.
					int left = (int) (event.getRawX() - mBeginPoint.x + mBeginRect.left);
					left = Math.max(left, 0);
					left = Math.min(left, parentView.getWidth() - mViewWith);

					int top = (int) (event.getRawY() - mBeginPoint.y + mBeginRect.top);
					top = Math.max(top, 0);
					top = Math.min(top, parentView.getHeight() - mViewWith);

					int right = left + mViewWith;
					int bottom = top + mViewWith;
					mCurrentRect.set(left, top, right, bottom);
					layout();
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mIsMoving = false;
			break;
		case MotionEvent.ACTION_UP:
			mIsMoving = false;
			break;
		}
		// Returning true on down claims the gesture so move events arrive; up and cancel return
		// false.
		return mIsMoving;
	}

	// Only the first layout pass is taken; later ones keep the dragged position.
	@Override
	public void layout(int left, int top, int right, int bottom) {
		if (mViewWith == 0) {
			mViewWith = right - left;
			mCurrentRect.set(left, top, right, bottom);
		}
		layout();
	}

	private void layout() {
		super.layout(mCurrentRect.left, mCurrentRect.top, mCurrentRect.right, mCurrentRect.bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Radius is inset by half the stroke so the ring stays inside the bounds, e.g. width 200
		// and stroke 4 give radius 98.
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - mProgressWidth / 2, mBgPaint);
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - mProgressWidth / 2, mProgressBgPaint);
		drawText(canvas);
		drawCoin(canvas);
		drawProgress(canvas);
	}

	private void drawText(Canvas canvas) {
		canvas.save();
		// Label is centered horizontally with its baseline one line height below the center.
		canvas.translate(getWidth() / 2, getHeight() / 2);
		FontMetrics fm = mTextPaint.getFontMetrics();
		float lineSpace = fm.descent - fm.ascent;
		mTextPaint.setAlpha(mTextAlpha);
		canvas.drawText("+" + mCurrentJinbiNumber, 0, lineSpace, mTextPaint);
		canvas.restore();
	}

	private void drawProgress(Canvas canvas) {
		RectF rect = new RectF(mProgressWidth / 2, mProgressWidth / 2, getWidth() - mProgressWidth / 2, getHeight()
				- mProgressWidth / 2);
		// Arc starts at 12 o'clock (-90) and sweeps clockwise by mCurrentProgress degrees.
		canvas.drawArc(rect, -90, mCurrentProgress, false, mProgressPaint);
	}

	private void drawCoin(Canvas canvas) {
		((BitmapDrawable) mCoinDrawable).getPaint().setAlpha(mCoinAlpha);
		// Coin is inset by the stroke width so it sits inside the ring.
		mCoinDrawable.setBounds(mProgressWidth, mProgressWidth, getWidth() - mProgressWidth, getHeight()
				- mProgressWidth);
		mCoinDrawable.draw(canvas);
	}
}
