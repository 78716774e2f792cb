/*
 * Draws a translucent disc with a drawable over it and, while mShowAnim is set, a ring shaded by a
 * rotating sweep gradient with a dot at its bright end. A self-reposting Runnable advances
 * mRoundAngle in small steps and redraws. onDraw eases that angle before rotating the canvas.
 * onMeasure forces a square view, and the ring, disc and drawable radii are derived from its side.
 */
package com.galmevo.view.custom.circlepanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.galmevo.base.R;

public class CircleRotateAnimView extends View
{
	// 画笔，绘图对象
	private Paint mBgPaint;
	private Paint mAnimPaint;
	private Paint mAnimHeaderPaint;
	private Matrix mShaderMatrix;
	private int mAlphaColor = 0x1A000000;
	private int mAnimShaderColor = 0xFFFF0000;

	// 内容Drawable
	private Drawable mPanelAlpha;
	// 界面宽高
	private int mWidth;
	private int mHeight;

	// 动画效果
	private boolean mShowAnim = true;
	private float mRoundAngle;
	private Interpolator mInterpolator;
	/**
	 * 0.5 degrees every 10 ms gives 720 steps per turn, at least 7.2 s. The next turn then starts
	 * after a 3000 ms pause.
	 */
	private final int POST_REFRESH_DELAY = 10;
	private final int POST_REFRESH_STOP_SPACE = 3000;
	private final float ROTATE_ANGLE_SPACE = 0.5f;

	// 动画条宽度，头部圆点半径，默认为dp值
	private int mAnimStrokeWidth = 2;
	private int mAnimStrokeHeaderRadius = 2;

	// 填充子View的区域百分比
	private float mDrawChildAreaScale = 0.8921f;
	// 透明蒙版的半径数值
	private int mAlphaBackgroundRadius;
	private float mAlphaBackgroundRadiusScale = 0.424f;
	// Drawable定位半径数值
	private int mDrawableAlphaRadius;
	private float mDrawableAlphaRadiusScale = 0.4793f;
	// 动画半径数值
	private int mAnimRadius;
	private float mAnimRadiusScale = 0.495f;

	public CircleRotateAnimView(Context context)
	{
		this(context, null);
	}

	public CircleRotateAnimView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public CircleRotateAnimView(Context context, AttributeSet attrs,
			int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		mInterpolator = new AccelerateDecelerateInterpolator();
		mShaderMatrix = new Matrix();

		mPanelAlpha = getResources().getDrawable(R.drawable.bsvw_tcm_circle_panel_alpha);
		mAnimPaint = new Paint();
		mAnimPaint.setAntiAlias(true);
		mAnimPaint.setShader(buildAnimShader(mAnimShaderColor));
		mAnimPaint.setStyle(Paint.Style.STROKE);
		mAnimHeaderPaint = new Paint();
		mAnimHeaderPaint.setAntiAlias(true);
		mAnimHeaderPaint.setStyle(Paint.Style.FILL);
		mAnimHeaderPaint.setColor(mAnimShaderColor);
		mBgPaint = new Paint();
		mBgPaint.setAntiAlias(true);

		float density = getResources().getDisplayMetrics().density;
		// 设置像素
		mAnimStrokeWidth = Math.round(mAnimStrokeWidth * density);
		mAnimStrokeHeaderRadius = Math.round(mAnimStrokeHeaderRadius * density);
		mAnimPaint.setStrokeWidth(mAnimStrokeWidth);
	}

	/**
	 * 设置播放动画
	 * @param isAnim 是否播放
	 */
	public void setShowAnim(boolean isAnim) {
		mShowAnim = isAnim;
		if (mShowAnim) {
			startRotateAnim();
		} else {
			stopRotateAnim();
		}

		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawBackground(canvas);
		if (mShowAnim) {
			drawRoundAnim(canvas);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);

		// 尺寸变化 || 未初始化尺寸
		if (mWidth == 0 || mHeight == 0 || mWidth != w || mHeight != h) {
			// Both sides take the smaller spec size so the view is square, and the radii are
			// recomputed whenever the stored side differs from either spec size.
			mWidth = Math.min(w, h);
			mHeight = Math.min(w, h);
			initViewSizeParam();
		}
		setMeasuredDimension(mWidth, mHeight);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		stopRotateAnim();
	}

	private void initViewSizeParam() {
		if (mWidth == 0 || mHeight == 0) {
			return ;
		}

		// Pulls the ring in by half its stroke so its outer edge sits at 0.495 of the side; with
		// side 400 and stroke 4 the radius is 198 - 2 = 196.
		mAnimRadius = (int)(mAnimRadiusScale * mHeight) - mAnimStrokeWidth / 2;
		mAlphaBackgroundRadius = (int)(mAlphaBackgroundRadiusScale * mHeight);
		mDrawableAlphaRadius = (int)(mDrawableAlphaRadiusScale * mHeight);
	}

	private void drawBackground(Canvas canvas) {
		canvas.save();
		canvas.translate(mWidth / 2, mHeight / 2);

		mBgPaint.setColor(mAlphaColor);
		// 绘制背景色和蒙版图片
		mPanelAlpha.setBounds(-mDrawableAlphaRadius, -mDrawableAlphaRadius, mDrawableAlphaRadius, mDrawableAlphaRadius);

		canvas.drawCircle(0, 0, mAlphaBackgroundRadius, mBgPaint);
		mPanelAlpha.draw(canvas);

		canvas.restore();
	}

	private void drawRoundAnim(Canvas canvas) {
		// Scales the angle to 0..1, passes it through the interpolator and scales it back, so each
		// turn starts and ends slowly.
		float angle = (mRoundAngle / 360.f);
		angle = mInterpolator.getInterpolation(angle);
		angle *= 360.f;

		canvas.save();
		canvas.translate(mWidth / 2, mHeight / 2);

		canvas.rotate(angle);
		canvas.drawCircle(0, 0, mAnimRadius, mAnimPaint);
		// The dot sits at the top, where the sweep gradient reaches full color, and turns with the
		// ring because the canvas is already rotated.
		canvas.drawCircle(0, -mAnimRadius, mAnimStrokeHeaderRadius, mAnimHeaderPaint);

		canvas.restore();
	}

	public void setAnimColor(int color) {
		mAnimShaderColor = color;
		mAnimHeaderPaint.setColor(mAnimShaderColor);
		mAnimPaint.setShader(buildAnimShader(mAnimShaderColor));
		invalidate();
	}

	public void startRotateAnim() {
		// Removes any pending post first, so repeated starts never run two chains of the Runnable
		// at once, which would double the speed.
		stopRotateAnim();
		postDelayed(mRoundAnimRunnable, POST_REFRESH_DELAY);
	}

	public void stopRotateAnim() {
		removeCallbacks(mRoundAnimRunnable);
	}

	private Shader buildAnimShader(int topColor) {
		mShaderMatrix.reset();
		// Moves the gradient start from the right side to the top, around the origin the canvas is
		// translated to.
		mShaderMatrix.setRotate(-90);

		// Four evenly spaced stops: clear for the first half of the turn, then the color with its
		// alpha masked to at most 0x88, reaching full color just before the top.
		final int colors[] = { 0x00ffffff, 0x00ffffff, topColor & 0x88ffffff, topColor };
		SweepGradient sweepGradient = new SweepGradient(0, 0, colors, null);
		sweepGradient.setLocalMatrix(mShaderMatrix);
		return sweepGradient;
	}

	private Runnable mRoundAnimRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			mRoundAngle += ROTATE_ANGLE_SPACE;

			invalidate();
			// At a full turn the angle resets to 0 and the next step waits 3000 ms, so the ring
			// rests at its start position during the pause.
			if (mRoundAngle >= 360)
			{
				postDelayed(this, POST_REFRESH_STOP_SPACE);
				mRoundAngle = 0;
			}
			else
			{
				postDelayed(this, POST_REFRESH_DELAY);
			}
		}
	};

}
