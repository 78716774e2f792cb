/*
 * Draws a ripple of expanding, fading rings centred on the padded content area. Eight Ring objects
 * each own a ValueAnimator that runs from 0 to 1 over 8 seconds and repeats forever. They start
 * one second apart, and each update stores the progress and invalidates the view. The centre and
 * the largest radius are captured on the first draw with a nonzero measured size. startAnim and
 * stopAnim toggle the mStarting flag that gates drawing; attaching restarts the animators while
 * that flag is set, and detaching cancels them.
 */
package com.galmevo.view.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.galmevo.base.ui.theme.Colors;

import java.util.ArrayList;
import java.util.List;

/**
 * 动画效果环形效果View
 *
 */
public class DrawRingView extends View {
	private Rect mRectView;
	private float mMaxRad;
	private boolean mStarting;
	/**
	 * Values in dp, converted to pixels in init: at density 2 the minimum stroke becomes 12 px and
	 * the extra range 24 px.
	 */
	private float mMinStroke = 6.0f;
	private float mRangStroke = 12.0f;
	private List<Ring> rings = new ArrayList<>();
	/**
	 * Only the first nonzero measured size is captured; later draws reuse that centre and radius.
	 */
	private boolean mNeedRelayout = true;
	private int mRingColor = 0xFFFF0000;

	public DrawRingView(Context context) {
		this(context, null);
	}

	public DrawRingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DrawRingView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		mRangStroke = Math.round(mRangStroke * density);
		mMinStroke = Math.round(mMinStroke * density);
		// Ring i starts after i seconds. The delay applies only to the first start, so with an
		// 8-second period the rings stay one second apart through every repeat.
		for (int i = 0; i < 8; i ++) {
			rings.add(new Ring(1000 * i, 8000));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		initLayout();

		// Rings are drawn only while started, so after stopAnim the invalidate clears the view.
		if (mStarting) {
			for (Ring ring : rings) {
				ring.draw(canvas);
			}
		}
	}

	private void initLayout() {
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		//capture the size of the shape when it's first drawn.
		if (mNeedRelayout && w != 0 && h != 0) {
			mNeedRelayout = false;

			mRectView = new Rect();
			mRectView.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
			//used for determining the target radius
			mMaxRad = Math.max(
					(float) Math.hypot(mRectView.centerX(), mRectView.centerY()),
					(float) Math.hypot(w - mRectView.centerX(), h - mRectView.centerY()));

			initAnimator();
		}
	}

	public void setRingColor(int color) {
		mRingColor = color;
	}

	public void startAnim() {
		// Repeated calls do not restart animators that are already running.
		if (mStarting) {
			return;
		}

		mStarting = true;
		for (Ring ring : rings) {
			ring.animator.start();
		}
	}

	public void stopAnim() {
		mStarting = false;
		for (Ring ring : rings) {
			ring.animator.cancel();
		}
		invalidate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Resumes only if animation was requested before detaching, and skips animators that are
		// still started.
		if (mStarting) {
			for (Ring ring : rings) {
				if (!ring.animator.isStarted()) {
					ring.animator.start();
				}
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		for (Ring ring : rings) {
			ring.animator.cancel();
		}
		super.onDetachedFromWindow();
	}

	private class Ring {
		private Paint paint;
		private float animFac;
		private ValueAnimator animator;

		public Ring(long startDelay, long duration) {
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.STROKE);
			animator = ValueAnimator.ofFloat(0, 1f);
			animator.setDuration(duration);
			animator.setInterpolator(new DecelerateInterpolator(2.0f));
			animator.setRepeatMode(ValueAnimator.RESTART);
			animator.setRepeatCount(ValueAnimator.INFINITE);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					animFac = (float) animation.getAnimatedValue();
					invalidate();
				}
			});
			animator.setStartDelay(startDelay);
		}

		public void draw(Canvas canvas) {
			// isRunning is false during the start delay, so a ring stays invisible until its turn.
			if (!animator.isRunning()) {
				return;
			}

			paint.setStrokeWidth(getDrawStrokeWidth());
			paint.setColor(getDrawColor());
			canvas.drawCircle(mRectView.centerX(), mRectView.centerY(), getDrawRad(), paint);
		}

		private float getDrawRad() {
			// At animFac 0.5 with density 2: radius is half of mMaxRad, stroke is 12 + 0.5×24 = 24
			// px, and the alpha factor is 0.8×0.5 = 0.4.
			return animFac * mMaxRad;
		}

		private float getDrawStrokeWidth() {
			return mMinStroke + animFac * mRangStroke;
		}

		private int getDrawColor() {
			return Colors.alphaColor(0.8f * (1 - animFac), mRingColor);
		}
	}

	private void initAnimator() {

	}
}
