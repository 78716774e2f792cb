/*
 * Draws a circular water gauge: an opaque disc in the page background colour, two sine-shaped wave
 * layers clipped to that disc, and a translucent ring stroked on top. onSizeChanged derives the
 * geometry from the view size: wave band, amplitude, angular frequency, radii and gradient. Each
 * onDraw advances the shared phase mWaveMove and rebuilds both paths through getWavePath. Motion
 * comes only from redraws, which the infinite ValueAnimator requests every frame while
 * setShowAnim(true) holds and the view is attached.
 */
package com.galmevo.view.custom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.galmevo.base.R;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.wukit.tools.system.SysUtils;

/*******************************************************************
 * 波浪View，动画面积与视图中的面积相关
 ******************************************************************/
public class CircleWaveView extends View {
	// 波浪高度的参数
	private static final float	WAVE_HIGH_RATE = 0.3f;
	private static final float	WAVE_LOW_RATE = 0.1363f;
	
	// X轴移动步进
	private static final int	X_STEP = 10;

	// 波浪运行参数的缺省值
	private static final int DEF_HEIGHT_PERCENT 	= 50;
	private static final int DEF_WAVE_H_PERCENT	= 3;
	private static final int DEF_SPEED_PERCENT 	= 5;
	private static final int DEF_OMEGA_PERCENT	= 10;

	// 立即刷新的时候设置一个延迟
	private static final int POST_REFRESH_DELAY = 16;
	
	// 阴影颜色的缺省透明值
	private static final int DEF_SHADOW_ALPHA = 50;
	
	// 渐变色数组
	private static final int GRADIENT_COLORS[] = {0xff9622f9, 0xff6435ce};
	
	private int mWidth;
	private int mHeight;
	
	// 两层波浪的颜色
	private int 	mWaveColor1 = 0xccffd200;
	/**
	 * Replaced in init by two theme colours, which become the top and bottom stops of the gradient
	 * built in onSizeChanged.
	 */
	private int[]	mWaveColor2 = GRADIENT_COLORS;
	
	// 阴影环颜色与样式
	private int mShadowRingColor;
	private int mShadowRingRadius;
	private int mShadowRingWidth = 8;

	// 波浪的偏移值
	private float mWaveMove = 0f;
	// 波浪从底部到顶部的延伸高度
	private float mHeightOffset	= 0f;

	private double mWaveHeight;
	
	private float mMoveSpeed;	// 波浪移动的速度
	private float mOmega;			// 波浪长度 2pi / T
	
	private Paint mShadowPaint;
	private Paint mWavePaint;

	private boolean isShowAnim;

	private Path mWavePath1;
	private Path mWavePath2;
	
	// 波浪的模式
	private PorterDuffXfermode mMode = new PorterDuffXfermode(
			PorterDuff.Mode.SRC_ATOP);
	// 波浪的动画器
	private ValueAnimator mAnimator;
	// 波浪的背景渐变
	private Shader mWaveShader;
	
	private int mBgRadius;

	private float mWaveLow;
	private float mWaveHigh;

	private void init(Context context) {
		// 获取当前的主题颜色
		int stroke_color = UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_circle_stroke
				, ThemeManager.getColor(R.color.comm_main));
		// 更新阴影环的样式
		mShadowRingWidth = SysUtils.Dimen.dp2px(context, mShadowRingWidth);
		// The ring keeps the theme stroke colour's RGB but fixes alpha at DEF_SHADOW_ALPHA (50 of
		// 255), so it is drawn translucent over the waves.
		mShadowRingColor = Color.argb(DEF_SHADOW_ALPHA,
				Color.red(stroke_color), Color.green(stroke_color),
				Color.blue(stroke_color));

		// 波浪上层颜色
		mWaveColor1 = ThemeManager.getColor(R.color.bsvw_stat_wave1);
		// 波浪的下层进行渐变
		mWaveColor2 = new int[]{ThemeManager.getColor(R.color.bsvw_stat_wave2_high)
				, ThemeManager.getColor(R.color.bsvw_stat_wave2_low)};

		// 波浪层画笔
		mWavePaint = new Paint();
		mWavePaint.setStyle(Paint.Style.FILL);
		mWavePaint.setAntiAlias(true);

		// 阴影环画笔
		mShadowPaint = new Paint();
		mShadowPaint.setColor(mShadowRingColor);
		mShadowPaint.setStyle(Paint.Style.STROKE);
		mShadowPaint.setStrokeWidth(mShadowRingWidth);
		mShadowPaint.setAntiAlias(true);

		// 波浪动画，每帧刷新重绘
		mAnimator = ValueAnimator.ofFloat(0, 1);
		// The animated value is never read; the animator only acts as a per-frame tick that calls
		// invalidate. The cancel at the end keeps it idle until setShowAnim or attachment starts
		// it.
		mAnimator.setInterpolator(new LinearInterpolator());
		mAnimator.setRepeatCount(ValueAnimator.INFINITE);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				invalidate();
			}
		});
		mAnimator.cancel();
	}
	
	public CircleWaveView(Context context) { this(context,null);}
	public CircleWaveView(Context context, AttributeSet attrs) {this(context, attrs, 0);}
	public CircleWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		init(context);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts the tick only if the animation was requested, since detaching cancels it.
		if (isShowAnim) {
            mAnimator.start();
        }
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mAnimator.cancel();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

		// 画水一般都是从底部开始画
        drawWave(canvas);
        
        // The ring is drawn after the wave layer and outside it, so it sits on top of the water
        // and is not affected by the SRC_ATOP mode.
        drawShadowRing(canvas);
	}

	// 画阴影环
	private void drawShadowRing(Canvas canvas) {
		canvas.drawCircle(mWidth / 2, mHeight / 2, mShadowRingRadius, mShadowPaint);
	}
	
	private void drawWave(Canvas canvas) {
		// An offscreen layer makes SRC_ATOP composite against just the disc drawn below, not
		// against what the parent already drew; restoreToCount merges it back.
		final int layerId = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);

		// 起底的背景
		mWavePaint.setColor(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_page_background
				, ThemeManager.getColor(R.color.comm_white)));
		// This opaque disc defines the destination pixels, so with SRC_ATOP the wave paths appear
		// only inside it, which clips the rectangular paths to a circle. It must be drawn before
		// the Xfermode is set.
		canvas.drawCircle(mWidth / 2, mHeight / 2, mBgRadius, mWavePaint);
		
		// 重采样Path，每次onDraw都重新为Path赋值
		getWavePath();

		// 指定Xfermode
		mWavePaint.setXfermode(mMode);
		mWavePaint.setShader(mWaveShader);
		// The lower, gradient-filled layer goes first so the solid mWaveColor1 layer paints over
		// it where they overlap.
		canvas.drawPath(mWavePath2, mWavePaint);

		// 清除画笔的Shader
		mWavePaint.setShader(null);
		mWavePaint.setColor(mWaveColor1);
		// The shader was cleared first because a Paint with a shader ignores its plain colour. The
		// Xfermode is reset afterwards so the next frame's background disc draws normally.
		canvas.drawPath(mWavePath1, mWavePaint);
		// 清除画笔的Xfermode
		mWavePaint.setXfermode(null);

		// 恢复画板
		canvas.restoreToCount(layerId);
	}


	/**
	 * 重新采样上下浪path
	 * 上浪走势：y=A*cos(ωx+φ)+K
	 * 下浪走势：y=A*sin(ωx+φ)+K
	 * 首先，获取当前帧的波浪的偏移 mWaveMove。  mHeightOffset：控制水高
	 * 其次，依次判定上下浪的x是否超出View宽度。
	 * 然后，计算出x移动了一个步进之后上下浪的Y值，重新连接。
	 * 最后，连接View尾部和底部，闭合Path。
	 */
	private void getWavePath() {
		/**
		 * 更新W的偏移量
		 * y = A*sin(wx+φ) + k
		 * 根据 y = A*sin(wx)的形状来看，只要周期是2PI就可以，
		 */
		mWaveMove += mMoveSpeed;
		
		// The phase above grows by mMoveSpeed once per draw, not per elapsed time, so wave speed
		// follows the frame rate. Both paths are allocated once and reset every frame.
		if (mWavePath2 == null) {
			mWavePath2 = new Path();
		}

		if (mWavePath1 == null) {
			mWavePath1 = new Path();
		}
		
		mWavePath2.reset();
		mWavePath2.moveTo(0, mHeight);
		mWavePath1.reset();
		mWavePath1.moveTo(0, mHeight);

		float x = 0;
		float y1;
		float y2;
		
		while (x <= mWidth) {
			// Both layers share amplitude, frequency and offset, but this one uses cosine and its
			// phase moves 1.7 times faster, so the crests drift apart. Adding mWaveHeight keeps y
			// from going above mHeightOffset on screen: with the defaults on a 400 px tall view, y
			// stays between 280 and about 345.5.
			y2 = (float) (mWaveHeight * Math.cos(mOmega * x + mWaveMove * 1.7f) + mWaveHeight) + mHeightOffset;
			mWavePath2.lineTo(x, y2);
			y1 = (float) (mWaveHeight * Math.sin(mOmega * x + mWaveMove) + mWaveHeight) + mHeightOffset;
			mWavePath1.lineTo(x, y1);
			x += X_STEP;

			// 步进超出宽度时，补上右边缘的点
			if (x > mWidth) {
				// Samples fall every X_STEP pixels, so when a step overshoots the width this adds
				// an exact point at x = mWidth. For example, a width of 305 samples up to 300 and
				// then adds 305, keeping the right edge flush.
				y2 = (float) (mWaveHeight * Math.cos(mOmega * mWidth + mWaveMove*1.7f) + mWaveHeight) + mHeightOffset;
				mWavePath2.lineTo(mWidth, y2);

				y1 = (float) (mWaveHeight * Math.sin(mOmega * mWidth + mWaveMove) + mWaveHeight) + mHeightOffset;
				mWavePath1.lineTo(mWidth, y1);
			}
		}
		// Dropping to the bottom-right corner and closing back to the (0, mHeight) start turns
		// each wave line into a region filled down to the view's bottom.
		mWavePath2.lineTo(mWidth, mHeight);
		mWavePath1.lineTo(mWidth, mHeight);
		mWavePath1.close();
		mWavePath2.close();
	
		}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 保存当前高宽
		mWidth  = w;
		mHeight = h;
		// This and the next assignments are provisional: the progress setters below replace them,
		// and mWaveHeight and mHeightOffset are replaced again from mWaveHigh and mWaveLow. Only
		// the speed (5 × 0.005 = 0.025 rad per frame) and omega (10 × 0.1π / width = π / width,
		// half a period across the view) survive.
		mWaveHeight = mHeight / 30;
		// 半波长和周长的参数之间的关系公式，w = 2PI / T,波长不能小于宽度
		mOmega = (float) (7 * Math.PI / 2 / mWidth);
		// 单位时间移动
		mMoveSpeed = 0.15f;
		// 水波的半径当然得小于短边的一半
		mBgRadius = Math.min(mWidth, mHeight) / 2;
		// 水环的半径也得减小，否则无法占满全圆，
		mShadowRingRadius = mBgRadius -  mShadowRingWidth / 2;
		// 设置默认,设置默认的高度
		setHeightByProgress(DEF_HEIGHT_PERCENT);
		// 设置默认的波高
		setWaveHeightByProgress(DEF_WAVE_H_PERCENT);
		// 设置默认的移动速度
		setMoveSpeedByProgress(DEF_SPEED_PERCENT);
		// 设置默认的角频率
		setOmegaByProgress(DEF_OMEGA_PERCENT);
		
		// The wave band spans from 70% to about 86.37% of the height. Half its span is the
		// amplitude and its top is the offset, so troughs and crests reach exactly these two
		// lines. The same lines bound the gradient, which MIRROR repeats beyond them.
		mWaveHigh = mHeight * 0.7F;
		mWaveLow = mHeight * 0.86370003F;
		// 计算高度波动，除以2保证低了就高，高了就低
		mWaveHeight = (float) ((mWaveLow - mWaveHigh) / 2f);
		// 设置水位高度
		mHeightOffset = mWaveHigh;
		// 水波的渐变
		mWaveShader = new LinearGradient(mWidth / 2, mWaveHigh, mWidth / 2, mWaveLow
				, mWaveColor2, null, Shader.TileMode.MIRROR);
	}

	// 设置波浪的角频率
	public void setOmega(float W) {
		mOmega = W;
	}

	// 设置波浪的幅值
	public void setWaveHeight(double h) {
		mWaveHeight = h;
	}

	// 设置波浪移动的角速度
	public void setMoveSpeed(float speed) {
		mMoveSpeed = speed;
	}

	/**
	 * All four progress setters ignore values outside 0..100. Speed maps linearly, so progress 100
	 * gives 0.5 rad per frame.
	 */
	public void setMoveSpeedByProgress(int speedProgress) {
		if (speedProgress >= 0 && speedProgress <= 100) {
            mMoveSpeed = speedProgress * 0.005f;
		}
	}

	public void setOmegaByProgress(int omegaProgress) {
		if (omegaProgress >= 0 && omegaProgress <= 100) {
            // Scales with the current width: progress 10 on a 300 px view gives π/300, so half a
            // wave period spans the view.
            mOmega = omegaProgress * (float) (0.1f * Math.PI / mWidth);
		}
	}
	
	public void setWaveHeightByProgress(int waveHProgress) {
		if (waveHProgress >= 0 && waveHProgress <= 100) {
            // Amplitude is a fraction of the height: progress 3 on 400 px gives 6 px.
            mWaveHeight = mHeight * waveHProgress * 0.005f;
		}
	}
	
	public void setHeightByProgress(int heightProgress) {
		if (heightProgress >= 0 && heightProgress <= 100) {
            // Progress is the fill level, so it is inverted into a distance from the top: 50 on
            // 400 px puts the water line at y = 200.
            mHeightOffset = mHeight * (100 - heightProgress) * 0.01f;
		}
	}

	// 设置是否展示波浪
	public void setShowAnim(boolean show) {
		// A repeated call with the same value returns early, so start is not called twice.
		// Otherwise the invalidate below requests a frame right away in either direction.
		if (isShowAnim == show) {
            return;
        }
		isShowAnim = show;

		if (isShowAnim) {
			mAnimator.start();
		} else {
			mAnimator.cancel();
		}
		invalidate();
	}

	public void startWaveAnim() {
		setShowAnim(true);
	}

	public void stopWaveAnim() {
		setShowAnim(false);
	}
}
