/*
 * Fills a circle with a vertical linear gradient and draws a translucent ring at its edge. It
 * switches between top/bottom color pairs by sliding a gradient three view heights tall upward.
 * startTrans builds that gradient and runs TransAnimator, whose progress in mInterpolater sets the
 * shader shift in onDraw. setMaxOffset and setCurOffset drive the same shift by hand, and
 * setTransColor jumps with no motion. Size is read once, on the first onDraw, so calls made before
 * layout only record colors.
 */
package com.galmevo.view.custom.circlepanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

/**
 * 圆盘背景颜色切换控件
 */
public class CirclePanelColorView extends View
{
	private final static int SF_ANIM_DURATION = 800;

	/**
	 * Preset pairs picked by startTrans(int); each row needs at least two entries, and an index
	 * outside the rows throws.
	 */
	private int[][] mColors = new int[][]{
			{0xffA6FF94, 0xff38C1FF},
			{0xff3243D2, 0xff53BDF1},
			{0xffFF5C23, 0xFFFFD1D1},
			{0xffEDD99C, 0xFF50D5D1},
			{0xffA5FE7F, 0xff5FE471},
			{0xffA6CFF9, 0xff3498FF}
	};

	private Paint mPaint;

	// 渐变颜色着色器
	private Shader mColorShader;

	// 动画过程变换矩阵
	private Matrix mMatrix;

	// 最外层透明描边画笔
	private Paint mAlphaPaint;

	// 圆盘控件的宽、高
	private int mWidth;
	private int mHeight;
	// 圆盘控件的中心坐标
	private int mCenterX;
	private int mCenterY;

	// 动画执行的插值
	private float mInterpolater;
	// 当前色板的初始颜色
	private int mLastTopColor = 0xffA6FF94;
	private int mLastBottomColor = 0xff38C1FF;
	private int mAlphaStrokeColor = 0x205B0116;

	// 最大轮询次数
	private int mMaxTransOffsetNum = 1;
	// 是否执行切换动画
	private boolean mAnimTrans = false;

	// 最外层透明描边宽度比例值
	private float mAlphaStrokeSizeScale = 0.014f;
	// 最外层透明描边宽度
	private int mAlphaStrokeSize;
	// 最外层透明描边半径
	private float mAlphaStrokeRadius;

	public CirclePanelColorView(Context context)
	{
		this(context, null);
	}

	public CirclePanelColorView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	/**
	 * 设置动态颜色数组
	 * @param colors 颜色数组，int型二维数组。如int[2][2]
	 */
	public void setColors(int[][] colors) {
		mColors = colors;
	}

	/**
	 * 开始动画切换
	 * @param index 指定mColors中的二维索引
	 */
	public void startTrans(int index) {
		startTrans(mColors[index][0], mColors[index][1]);
	}

	/**
	 * 开始动画切换
	 * @param toTopColor 渐变过程的顶部颜色
	 * @param toBottomColor 渐变过程的底部颜色
	 */
	public void startTrans(int toTopColor, int toBottomColor) {
		// Set even when the colors match, so a first draw before layout builds the four-color
		// gradient rather than the two-color one.
		mAnimTrans = true;
		// 颜色相同,不执行动画
		if (mLastTopColor == toTopColor && mLastBottomColor == toBottomColor) {
			return;
		}

		// 未初始化尺寸,手动设置颜色
		if (mWidth == 0 || mHeight == 0) {
			mLastTopColor = toTopColor;
			mLastBottomColor = toBottomColor;
			return;
		}

		// The gradient runs old top, old bottom, new top, new bottom at heights 0, H, 2H and 3H.
		// The new pair also becomes the current colors at once, so a later call starts from this
		// target even if the animation is cut short.
		mColorShader = buildTransShader(mLastTopColor, mLastBottomColor, toTopColor, toBottomColor);
		TransAnimator transAnim = new TransAnimator();
		transAnim.setInterpolator(new DecelerateInterpolator());
		transAnim.setDuration(SF_ANIM_DURATION);
		startAnimation(transAnim);
	}

	/** 设置整个切换过程的最大轮询次数,执行setCurOffset平滑切换 */
	public void setMaxOffset(int offsetNum) {
		if (offsetNum > 0) {
			mMaxTransOffsetNum = offsetNum;
		}
	}

	/**
	 * 真实轮询当前offset切换,需要配合外部不停的调用来达到平滑切换效果<br>
	 * 调用前先执行setMaxOffset
	 * @param offsetNum 当前切换位置
	 */
	public void setCurOffset(int offsetNum) {
		// Maps the step to 0..1 of the slide; with max 10 and offset 5 the value is 0.5, which
		// onDraw turns into a shift of one view height.
		mInterpolater = offsetNum * 1.0f / mMaxTransOffsetNum;
		invalidate();
	}

	/**
	 * 直接切换到toTopColor,toBottomColor指定的颜色
	 * @param toTopColor 切换目标（顶部）颜色
	 * @param toBottomColor 切换目标（底部）颜色
	 */
	public void setTransColor(int toTopColor, int toBottomColor) {
		mAnimTrans = false;
		// Reset so the two-color gradient, which spans only one height, is drawn unshifted.
		mInterpolater = 0;
		mLastTopColor = toTopColor;
		mLastBottomColor = toBottomColor;

		if (mWidth == 0 || mHeight == 0) {
			return;
		}

		mColorShader = buildTransShader();
		invalidate();
	}

	/**
	 * 获取圆盘当前顶部颜色
	 * @return 整型ARGB值
	 */
	public int getTopColor() {
		return mLastTopColor;
	}

	/** 设置最外层透明描边颜色 */
	public void setAlphaStrokeColor(int color) {
		mAlphaStrokeColor = color;
		mAlphaPaint.setColor(mAlphaStrokeColor);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		initViewSize();

		if (mColorShader != null) {
			// Slides the gradient up by as much as two heights. At 0 the view shows the old pair,
			// at 1 it shows the band from 2H to 3H (the new pair), and at 0.5 it shows the old
			// bottom blending into the new top.
			mMatrix.setTranslate(0, -2f * mHeight * mInterpolater);
			mColorShader.setLocalMatrix(mMatrix);
		}

		mPaint.setShader(mColorShader);
		canvas.drawCircle(mCenterX, mCenterY, mCenterX, mPaint);
		canvas.drawCircle(mCenterX, mCenterY, mAlphaStrokeRadius, mAlphaPaint);
	}

	private void init(Context context) {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);

		mAlphaPaint = new Paint();
		mAlphaPaint.setAntiAlias(true);
		mAlphaPaint.setStyle(Paint.Style.STROKE);
		mAlphaPaint.setColor(mAlphaStrokeColor);

		mMatrix = new Matrix();
	}

	private void initViewSize() {
		// Runs only while a size is unknown, so the measured size is read on the first draw, and
		// any shader that earlier calls deferred is built here.
		if (mWidth == 0 || mHeight == 0) {
			mWidth = getMeasuredWidth();
			mHeight = getMeasuredHeight();

			if (mAnimTrans) {
				// Repeats the pair so the 3H gradient shows it at offset 0, the same layout
				// startTrans uses.
				mColorShader = buildTransShader(mLastTopColor, mLastBottomColor, mLastTopColor, mLastBottomColor);
			} else {
				mColorShader = buildTransShader();
			}

			mCenterX = mWidth / 2;
			mCenterY = mHeight / 2;

			mAlphaStrokeSize = Math.round(mHeight * mAlphaStrokeSizeScale);

			// Centers the stroke so its outer edge lands at half the height; with H 500 the stroke
			// is round(7) = 7 wide and the radius 246.5, covering 243 to 250.
			mAlphaStrokeRadius = (mHeight - mAlphaStrokeSize) * 0.5f;
			mAlphaPaint.setStrokeWidth(mAlphaStrokeSize);
		}
	}

	/**
	 * 构建渐变颜色着色器
	 * @param colors 渐变颜色,按照top,bottom的顺序显示
	 * @return shader
	 */
	private Shader buildTransShader(int...colors) {
		// Expects four colors; indices 2 and 3 are the target pair.
		mLastTopColor = colors[2];
		mLastBottomColor = colors[3];

		return new LinearGradient(0, 0, 0, mHeight * 3, colors,
				null, Shader.TileMode.CLAMP);
	}
	/**
	 * 使用成员变量mLastTopColor和mLastBottomColor构建渐变颜色着色器
	 * @return shader
	 */
	private Shader buildTransShader() {
		// Spans one view height, so the pair fills the view when no offset is applied.
		return new LinearGradient(0, 0, 0, mHeight, mLastTopColor,
				mLastBottomColor, Shader.TileMode.CLAMP);
	}

	/**
	 * 真实执行渐变动画类
	 */
	private class TransAnimator extends Animation {

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			super.applyTransformation(interpolatedTime, t);

			// 初始色板的偏移量
			mInterpolater = interpolatedTime;

			invalidate();// 刷新视图
		}

	}
}
