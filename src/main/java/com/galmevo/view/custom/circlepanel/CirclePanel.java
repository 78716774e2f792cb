/*
 * Draws a round control panel: the canvas is filled with mBackgroudColor, then a translucent disc
 * and drawable are drawn at the center, then an optional rotating gradient ring, and then two
 * children on top. The children, a CirclePanelColorView and a layout inflated in init, are both
 * laid out in the same centered square of side mDrawChildAreaDia. Every size comes from the height
 * times a scale field: onMeasure or setViewLayoutSize set mWidth and mHeight, then
 * initViewSizeParam computes the radii and diameter and calls setElementsSize to size the inflated
 * views. Callers pick content views with the SF_CONTENT_POSTION constants, and a self-reposting
 * Runnable advances mRoundAngle, which drawRoundAnim eases through mInterpolator.
 */
package com.galmevo.view.custom.circlepanel;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.R;

/**
 * [自定义控件] 圆盘面板.
 */
public class CirclePanel extends ViewGroup {
	/**
	 * Delay in ms between animation frames. Each frame adds ROTATE_ANGLE_SPACE, so a full turn
	 * takes 360 / 0.5 = 720 frames, at least 7.2 s plus drawing time.
	 */
	private final int POST_REFRESH_DELAY = 10;
	/**
	 * Pause in ms after each completed turn before the next turn begins.
	 */
	private final int POST_REFRESH_STOP_SPACE = 3000;
	private final float ROTATE_ANGLE_SPACE = 0.5f;

	/** 半透明背景圆的颜色 */
	private int mAlphaColor = 0x1A000000;
	/** 整个圆盘背景的颜色 */
	private int mBackgroudColor = 0xFF28AAE5;
	/** 动画渐变的起始颜色 */
	private int mAnimShaderColor = 0xFFFF0000;
	/** 是否显示动画 */
	private boolean mShowAnim = true;
	/** 上方背景色设定 */
	private CirclePanelColorView circlePanelCourlorView;
	/** 根据视图大小得出绘制后的整个圆盘直径 */
	private int mDrawChildAreaDia;
	/** 中间控件在整个圆盘中的直径占比, 控件的位置将会根据此控件的区域来调整 */
	private float mDrawChildAreaScale = 0.892100f;
	/** 半透明背景半径比例 */
	private float mAlphaBackgroudRadiusScale = 0.424000f;
	/** 圆盘底部半透明资源的大小比例 */
	private float mDrawableAlphaRadiusScale = 0.479300f;
	/** 动画半径占整个控件的比例 */
	private float mAnimRadiusScale = 0.495000f;
	/** 模式文字距离上边界的比例 */
	private float mPanelModeTxtMarginTopScale = 0.060000f;
	/** 加载动画的画笔(动画为一个多彩的圆圈在旋转) */
	private Paint mAnimPaint, mAnimHeaderPaint;
	/** 圆盘动画旋转的半径(一个园), 已经去掉了圆环的宽度, 即此值为在旋转圆环的中心轴线 */
	private int mAnimRaius;
	/** 动画线宽, 单位dp, 初始化时换算为px */
	private int mAnimStrokeWidth = 2;
	/** 画笔画出的粗线条后部的半圆的半径 */
	private int mAnimStrokeHeaderRadius = 2;
	/** 圆盘背景半透明区域的半径 */
	private int mAlphaBackgroudRadius;
	/** 圆盘背景底部半透明资源图绘制大小 */
	private int mDrawableAlphaRaius;
	/** 背景渔色画笔 */
	private Paint mBgPaint;
	/** 内容区域宽度占整个外圆(控件面板区域)的比例 */
	private float mContentWidthScale = 0.195000f;
	/** 顶部左、右两边文字大小比例 */
	private float mPanelTopTextScale = 0.056000f;

	/** 面板顶部图标的大小比例 */
	private float mPanelIcScale = 0.065000f;
	/** 控件区图标与文字之间的间距占控件总体大小的比例 */
	private float mPanelTxtMarginImg = 0.012000f;
	/** 面板底部图标大小比例 */
	private float mPanelBottomIcScale = 0.070000f;
	/** 中间温度的适配大小比例,当温度值长度不小于 3 时,重置大小*/
	private float mTempTextScaleAdjust = 0.305000f;
	/** 中间温度占整个控件面板的比例 */
	private float mTempTextScale = 0.325000f;
	/** 中间温度单位占整个控件面板的比例 */
	private float mTempTextUnitScale = 0.139000f;
	/** 模式显示占整个控件面板的比例 */
	private float mModeTextScale = 0.056000f;
	/** 模式显示多行文字的间隔比例 */
	private float mModeTextLinesSpaceScale = 0.900000f;
	// 绘制的变量
	private Interpolator mInterpolator;
	/**
	 * Reset and rotated again on every buildAnimShader call, so the shaders it builds share this
	 * one instance.
	 */
	private Matrix mShaderMatrix;
	/**
	 * Raw progress in degrees, from 0 up to 360. drawRoundAnim maps it through mInterpolator, so
	 * the ring's drawn angle eases in and out instead of moving at a constant rate.
	 */
	private float mRoundAngle = 0;
	/** 透明半圆背景 */
	private Drawable mPanelAlpha;
	// 控件面板的显示区域, 包含此ViewGroups的组件以及模式文字
	private TextView txtvHumPercent, txtvRTemp, txtvTemp, txtvTempUnit, txtvMode;
	private TextView txtvTimerOn, txtvTimerOff;
	private ImageView imgvHumPercent, imgvRTemp, imgvTimerOn, imgvTimerOff;
	/**
	 * Container views for the four corner positions, returned by getContentView so visibility and
	 * alpha act on the whole icon-plus-text group.
	 */
	private View viewHum, viewRTemp, viewTimerOn, viewTimerOff;
	/**
	 * Root of the inflated content layout and the second child added. initSubView looks up every
	 * content view inside it.
	 */
	private ViewGroup vgPanelDisplay;

	/**
	 * view宽度
	 */
	private int mWidth;
	/**
	 * view高度
	 */
	private int mHeight;
    /** 绘制线程 */
	private Runnable mRoundAnimRunnable = new Runnable() {
		@Override
		public void run() {
			// Each run adds 0.5 degrees and posts itself again, so the chain keeps running until
			// stopRotateAnim removes it.
			mRoundAngle += ROTATE_ANGLE_SPACE;
			invalidate();
			if (mRoundAngle >= 360) {
                // 到达一周后, 继续多停留3秒
				postDelayed(this, POST_REFRESH_STOP_SPACE);
				// Reset after the long delay is posted, so the ring rests at angle 0 during the
				// 3-second pause. Since interpolation(1) * 360 = 360, that looks the same as a
				// finished turn.
				mRoundAngle = 0;
			}
			else
				postDelayed(this, POST_REFRESH_DELAY);
		}
	};

	/**
	 * 未启用状态的透明度比例
	 */
	private float mUnableStatusAlpha = 0.3f;
	/**
	 * 底部图片状态比例
	 */
	private float mBottomImgAlpha = 0.6f;
    /**
     * 面板中内容的位置
     */
	public static final int SF_CONTENT_POSTION_TOP_LEFT = 1;
	public static final int SF_CONTENT_POSTION_TOP_RIGHT = 2;

	public static final int SF_CONTENT_POSTION_BOTTOM_LEFT = 3;
	public static final int SF_CONTENT_POSTION_BOTTOM_RIGHT = 4;

	/**
	 * TEMP and TEMP_UNIT are handled only by setContentText. getContentView returns null for them,
	 * so the visibility and alpha setters ignore these two positions.
	 */
	public static final int SF_CONTENT_POSTION_TEMP = 5;
	public static final int SF_CONTENT_POSTION_TEMP_UNIT = 6;
	public static final int SF_CONTENT_POSTION_MODE = 7;

	/**
	 * 是否已经清除了模式文字的顶部距离.
	 */
    private boolean isClearModePadding = false;

    /**
     * 底部开关机入口的文字默认颜色(半透明黑色)
     */
    private int mBottomViewColor = 0x99000000;

    /** 代码中实例化View使用 */
	public CirclePanel(Context context) {
		// Delegates with null attributes, so both constructors run init.
		this(context, null);
	}

	/**
	 * constructor
	 *
	 * @param context 上下文
	 * @param attrs 属性
	 */
	public CirclePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		// init runs right after super, so the paints, children and view references exist before
		// any measure, layout or setter call.
		init(context);
	}

	@Override
	public void setBackgroundColor(int color) {
		// Does not call super. Only the color later filled by dispatchDraw's drawColor is stored,
		// and the redraw is requested here.
		mBackgroudColor = color;
		invalidate();
	}

	/**
	 * 设置CircleView 宽和高的显示尺寸
	 *
	 * @param width 宽度
	 * @param height 高度
	 */
	public void setViewLayoutSize( int width, int height) {
		// onMeasure overwrites these values whenever the measured spec size differs from them, so
		// they hold only until the next measure with other sizes.
		this.mWidth = width;
		this.mHeight = height;
		requestLayout();
		// Recomputes all radii and child sizes right away, so the next draw uses the new size
		// without waiting for onMeasure.
		initViewSizeParam();
	}

	/**
	 * 是否显示加载动画
	 *
	 * @param showAnim true 显示
	 */
	public void setShowAnim(boolean showAnim) {
		this.mShowAnim = showAnim;
		// Takes the color view's current top color and applies it to the ring every time the flag
		// is set, whichever way it is set.
		setAnimColor(circlePanelCourlorView.getTopColor());
		invalidate();
	}

	/**
	 * 设置底部的渐变色配置
	 *
	 * @param c 2维色值数组. 第一级指定所有颜色, 第二级每个颜色启始颜色和结束颜色
	 * 		其中需要第二级有两个颜色配置, 第0个为起始色值, 第1个为结束色值
	 */
	public void setCourlorColors(int[][] c) {
		// Each outer array element holds a start and end color pair, which the color view uses for
		// its transitions.
		circlePanelCourlorView.setColors(c);
	}

	/**
	 * 执行颜色变化动画, 开始颜色为设置的结束颜色, 动画将从开始颜色渐变到结束颜色
	 * @param offset 颜色的偏移量值
	 */
	public void startTransAnim(int offset) {
		// The transition animation runs entirely inside the color view, which is the first child.
		circlePanelCourlorView.startTrans(offset);
	}

	/**
	 * 执行颜色变化动画
	 * @param start 开始颜色
	 * @param offset 颜色的偏移量值
	 */
	public void startTransAnim(int start, int offset) {
		circlePanelCourlorView.startTrans(start, offset);
	}
	/**
	 * 设置偏移量最大值
	 * @param offset 偏移量最大值, 设置后可用作进度条使用
	 */
	public void setMaxOffset(int offset) {
		// Both offset setters pass straight through to the color view, which tracks the offset
		// range.
		circlePanelCourlorView.setMaxOffset(offset);
	}

	/**
	 * 设置偏移量值
	 * @param offset 当前偏移量值
	 */
	public void setCurOffset(int offset) {
		circlePanelCourlorView.setCurOffset(offset);
	}

	/**
	 * 设置用于显示的底部颜色色值数据
	 * @param startColor 起始色值
	 * @param endColor 目标色值
	 */
	public void setTransColor(int startColor, int endColor) {
		circlePanelCourlorView.setTransColor(startColor, endColor);
	}

	/**
	 * Both children get the same square of side mDrawChildAreaDia, centered at mWidth/2,
	 * mHeight/2, while l, t, r and b are ignored. Example: a 1000x1000 panel gives a diameter of
	 * round(892.1) = 892 and a half of 446, so each child spans 54..946. Children are measured
	 * here instead of in onMeasure.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int size = getChildCount();
		int labelLeft = mWidth / 2;
		int labelTop = mHeight / 2;
		int distance = mDrawChildAreaDia / 2;
		View child;
		for (int i = 0; i < size; i++) {
			child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(mDrawChildAreaDia, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(mDrawChildAreaDia, MeasureSpec.EXACTLY));
			child.layout(labelLeft - distance, labelTop  - distance,
					labelLeft + distance, labelTop + distance);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Draw order matters: background fill, translucent disc, ring, then children. The color
		// view and the content layout therefore paint over the ring.
		canvas.drawColor(mBackgroudColor);
		// 绘制背景部分
		drawBackgroud( canvas);
		// 绘制旋转图形
		if (mShowAnim)
			drawRoundAnim( canvas);
		// 执行具体绘制工作
		super.dispatchDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Spec modes are ignored and only sizes are used. The height is clamped to the width, so a
		// 1080x1920 spec yields a 1080x1080 panel.
		int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (mWidth == 0 || mHeight == 0 || mWidth != width || mHeight != height) {
            mWidth = width;
			if (height > width)
				mHeight = mWidth;
			else
				mHeight = height;
			// Size-derived fields are recomputed only when the size changes or has never been set.
			initViewSizeParam();
        }
        setMeasuredDimension(mWidth, mHeight);
	}

	/**
	 * 初始化所有需要的对象. 内部画笔.View等
	 *
	 * @param context 上下文
	 */
	@SuppressLint("InflateParams")
    private void init(Context context) {
		// Replaces the field's default color with the app's main color resource.
		mBackgroudColor = context.getResources().getColor(R.color.comm_main);
		// 初始化变量
		mInterpolator = new AccelerateDecelerateInterpolator();
		mShaderMatrix = new Matrix();

		// 初始化mPanelAlpha
		mPanelAlpha = getResources().getDrawable(R.drawable.bsvw_tcm_circle_panel_alpha);
		// 加载动画
		mAnimPaint = new Paint();
		mAnimPaint.setAntiAlias(true);
		// The shader and dot use the default mAnimShaderColor until setAnimColor or setShowAnim
		// changes it.
		mAnimPaint.setShader(buildAnimShader(mAnimShaderColor));
		mAnimPaint.setStyle(Paint.Style.STROKE);
		mAnimHeaderPaint = new Paint();
		mAnimHeaderPaint.setAntiAlias(true);
		mAnimHeaderPaint.setStyle(Paint.Style.FILL);
		mAnimHeaderPaint.setColor(mAnimShaderColor);
		// 背景
		mBgPaint = new Paint();
		mBgPaint.setAntiAlias(true);
		// 初始化线宽
		float density = getResources().getDisplayMetrics().density;
		// Converts dp to px once. At density 3, the width of 2 becomes 6 px and the dot radius
		// becomes 6 px. From here on both fields hold pixels.
		mAnimStrokeWidth = Math.round(mAnimStrokeWidth * density);
		mAnimStrokeHeaderRadius = Math.round(mAnimStrokeHeaderRadius * density);
		mAnimPaint.setStrokeWidth(mAnimStrokeWidth);
		// 构造控件面板
		circlePanelCourlorView = new CirclePanelColorView(context);
		// Inflated without a parent. addView then gives it MATCH_PARENT params, and onLayout sizes
		// it anyway.
		vgPanelDisplay = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.bsvw_circle_view_contents, null);
		// The color view is child 0 and the content layout is child 1, so the content draws over
		// the color view.
		addView(circlePanelCourlorView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(vgPanelDisplay, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// 初始化子控件
		initSubView();
	}

	/**
	 * 根据View大小初始化所有参数
	 */
	private void initViewSizeParam() {
		// Before the first measure the size is zero, so nothing is computed. setElementsSize also
		// waits until then.
		if (mWidth == 0 || mHeight == 0)
			return;
		// 中间控件绘制区域直径
		mDrawChildAreaDia = Math.round(mDrawChildAreaScale * mHeight);
		// 动画圆环的半径, 去掉一半线宽
		mAnimRaius = (int) (mAnimRadiusScale * mHeight) - mAnimStrokeWidth / 2;
		// 半透明背景圆的半径
		mAlphaBackgroudRadius = (int) (mAlphaBackgroudRadiusScale * mHeight);
		// 半透明背景资源的半径
		mDrawableAlphaRaius = (int) (mDrawableAlphaRadiusScale * mHeight);
		// Must run after mDrawChildAreaDia is set, because every child size is a fraction of it.
		setElementsSize();
	}

	/**
	 * 绘制中间的背景和半透明背景
	 *
	 * @param canvas 画布
	 */
	private void drawBackgroud(Canvas canvas) {
		canvas.save();
		// Translating to the center lets the circle and the drawable bounds be given around the
		// origin, so both are concentric with the children.
		canvas.translate(mWidth / 2, mHeight / 2);
		mBgPaint.setColor(mAlphaColor);
		// The bounds form a square of side 2 * mDrawableAlphaRaius. For height 1000 that is 958
		// px, wider than the 848 px circle it covers.
		mPanelAlpha.setBounds(-mDrawableAlphaRaius, -mDrawableAlphaRaius, mDrawableAlphaRaius, mDrawableAlphaRaius);
		canvas.drawCircle(0, 0, mAlphaBackgroudRadius, mBgPaint);
		mPanelAlpha.draw(canvas);
		canvas.restore();
	}

	/**
	 * 绘制动画区域内容
	 * @param canvas 画布
	 */
	private void drawRoundAnim(Canvas canvas) {
		// Example: mRoundAngle 90 gives position 0.25. The accelerate-decelerate curve,
		// cos((x+1)π)/2 + 0.5, maps that to about 0.146, so the ring is drawn at about 52.7
		// degrees.
		float postion = mRoundAngle / 360f;
		float targetAngle = mInterpolator.getInterpolation(postion) * 360;
		canvas.save();
		canvas.translate(mWidth / 2, mHeight / 2);
		// Rotating the canvas also rotates the sweep shader, so the gradient tail and the head dot
		// turn together.
		canvas.rotate(targetAngle);
		canvas.drawCircle(0, 0, mAnimRaius, mAnimPaint);
		// 画圆环头部的圆点
		canvas.drawCircle(0, -mAnimRaius, mAnimStrokeHeaderRadius, mAnimHeaderPaint);
		canvas.restore();
	}

	/**
	 * 设置圆盘转动动画的起始颜色
	 *
	 * @param color 颜色
	 */
	public void setAnimColor(int color) {
		mAnimShaderColor = color;
		// The dot and the ring gradient are both recolored, keeping the head in line with the
		// ring's end color.
		mAnimHeaderPaint.setColor(mAnimShaderColor);
		mAnimPaint.setShader(buildAnimShader(mAnimShaderColor));
		invalidate();
	}

	/**
	 * 启动旋转动画
	 */
	public void startRotateAnim() {
		// Removing any pending run first keeps repeated starts from running two chains at double
		// speed. The angle is kept, so the animation resumes where it stopped.
		stopRotateAnim();
		postDelayed(mRoundAnimRunnable, POST_REFRESH_DELAY);
	}

	/**
	 * 停止执行转圈动画. 若以停止, 则不生效
	 */
	public void stopRotateAnim() {
		removeCallbacks(mRoundAnimRunnable);
	}

	/**
	 * 重置旋转动画
	 * <p>
	 *     将角度值重新设置为0
	 * </p>
	 */
	public void resetRotateAnim() {
		// Does not stop the runnable or invalidate. The new angle shows on the next frame or
		// redraw.
		mRoundAngle = 0;
	}

	private Shader buildAnimShader(int color) {
		mShaderMatrix.reset();
		// A SweepGradient starts at 3 o'clock. Rotating by -90 moves its start and end to 12
		// o'clock, where drawRoundAnim puts the dot.
		mShaderMatrix.setRotate(-90);
		// With null positions the four colors are spread at 0, 1/3, 2/3 and 1. The first third is
		// transparent, then the ring fades in to the color with its alpha masked by 0x88, then
		// reaches the full color. For example, 0xFFFF0000 becomes 0x88FF0000 at the 2/3 stop.
		Shader shader = new SweepGradient(0, 0, new int[] { 0x00FFFFFF, 0x00FFFFFF,
				color & 0x88FFFFFF, color }, null);
		shader.setLocalMatrix(mShaderMatrix);
		return shader;
	}

	/**
	 * 隐藏顶部左侧 view, 只保留一个顶部 view
	 */
	public void setOnlyOneTopLayout() {
		// Returns early when the view is already gone. Otherwise only the top-left container is
		// hidden, through the position mapping.
		if (viewHum.getVisibility() == View.GONE)
			return;
		setContentVisibility(false, SF_CONTENT_POSTION_TOP_LEFT);
	}

	/**
	 * 恢复两个顶部 view 的显示
	 */
	public void setRestoreTopLayout() {
		// Mirror of setOnlyOneTopLayout: the top-left container is shown again only if it is not
		// already visible.
		if (viewHum.getVisibility() == View.VISIBLE)
			return;
		setContentVisibility(true, SF_CONTENT_POSTION_TOP_LEFT);
	}

	/**
	 * 设置显示的窗口，可以设置禁用状态的窗口透明度，用来显示是否启用状态
	 *
	 * @param enable true 启用状态
	 * @param position 位置
	 */
	public void setContentStatusEnable(boolean enable, int position) {
		// A disabled position is shown at 30% opacity.
		float alpha = enable ? 1.0f : mUnableStatusAlpha;
		setContentStatusEnable(alpha, position);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setContentStatusEnable(float alpha, int position) {
		// View.setAlpha needs API 11, so on older versions this call does nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (position == SF_CONTENT_POSTION_BOTTOM_LEFT || position == SF_CONTENT_POSTION_BOTTOM_RIGHT) {
                // For the bottom positions, an alpha of exactly 1.0 becomes 0.6, so an enabled
                // bottom entry never shows fully opaque. Other alpha values pass through
                // unchanged.
                if (alpha == 1.0f) {
					alpha = mBottomImgAlpha;
                }
            }
            View view = getContentView(position);
			// A position without a container, such as TEMP, TEMP_UNIT or any unknown value, is
			// ignored.
			if (view != null)
				view.setAlpha(alpha);
		}
	}

    /**
     * 设置指定位置的控件显示与隐藏
     * @param show 显示true 隐藏false
     * @param position 控件位置 1：湿度、2：室温、3：定时开、4：定时关、7：模式
     */
    public void setContentVisibility(boolean show, int position) {
    	// GONE rather than INVISIBLE, so a hidden entry gives its space back to the layout.
    	int visibility = show ? View.VISIBLE : View.GONE;
    	View view = getContentView(position);
    	if (null != view) {
    		view.setVisibility(visibility);
    	}
    }

    /**
     * 设置面板中指定位置的图标
     *
	 * @param iconResId 图标资源
     * @param position 位置
     */
    public void setContentIconRes(int iconResId, int position) {
		// Only the four corner positions have icons. Any other position value changes nothing.
		switch (position) {
		case SF_CONTENT_POSTION_BOTTOM_LEFT :
			imgvTimerOn.setImageResource(iconResId);
			break;
		case SF_CONTENT_POSTION_BOTTOM_RIGHT :
			imgvTimerOff.setImageResource(iconResId);
			break;
		case SF_CONTENT_POSTION_TOP_LEFT:
			imgvHumPercent.setImageResource(iconResId);
			break;
		case SF_CONTENT_POSTION_TOP_RIGHT:
			imgvRTemp.setImageResource(iconResId);
			break;
		}
	}

    /**
     * 设置面板中指定位置的文本内容
     *
     * @param text 要显示的文本
     * @param position 显示的位置
     */
    public void setContentText(@NonNull String text, int position) {
        switch (position) {
            case SF_CONTENT_POSTION_BOTTOM_LEFT :
                txtvTimerOn.setText(text);
                break;
            case SF_CONTENT_POSTION_BOTTOM_RIGHT :
                txtvTimerOff.setText(text);
                break;
            case SF_CONTENT_POSTION_TOP_LEFT:
				txtvHumPercent.setText(text);
            	break;
            case SF_CONTENT_POSTION_TOP_RIGHT:
				txtvRTemp.setText(text);
            	break;
            // 中间温度不少于3个字符的时候重新设置大小
            case SF_CONTENT_POSTION_TEMP:
                // Text of three or more characters gets the smaller size. Shorter text gets the
                // full size again.
                if (3 <= text.length()) {
                	// The size is set before the text. With a diameter of 892, three or more
                	// characters give 892 * 0.305 ≈ 272 px, and shorter text gives 892 * 0.325 ≈
                	// 290 px.
                	txtvTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDrawChildAreaDia * mTempTextScaleAdjust);
                } else {
                	txtvTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDrawChildAreaDia * mTempTextScale);
                }
                txtvTemp.setText(text);
                break;
            case SF_CONTENT_POSTION_TEMP_UNIT:
            	txtvTempUnit.setText(text);
                break;
            case SF_CONTENT_POSTION_MODE:
                // Multi-line mode text gets no top padding, and single-line text is pushed down,
                // for example (int)(892 * 0.06) = 53 px. The flag lets setElementsSize reapply the
                // same choice after a resize.
                if (text.contains("\n")) {
                	isClearModePadding = true;
                	txtvMode.setPadding(0, 0, 0, 0);
                } else {
                	isClearModePadding = false;
                	txtvMode.setPadding(0, (int) (mDrawChildAreaDia  * mPanelModeTxtMarginTopScale), 0, 0);
                }
                txtvMode.setText(text);
                break;
        }
    }


    /**
     * 设置中间温度单位和模式的显示与隐藏
	 *
	 * @param show true 显示温度单位和模式
	 */
    public void setShowCenterTxtOnly(boolean show) {
        // Unit and mode are toggled together. The temperature text itself is left unchanged.
        int visibility = show ? View.VISIBLE : View.GONE;
        txtvTempUnit.setVisibility(visibility);
        txtvMode.setVisibility(visibility);
    }


	/**
	 * 获取指定位置的 view
	 *
	 * @param position 位置
	 * @return view
	 */
	private View getContentView(int position) {
		// Stays null for positions without a container view, and every caller checks for that.
		View view = null;
		switch (position) {
            case SF_CONTENT_POSTION_BOTTOM_LEFT:
                view = viewTimerOn;
                break;
            case SF_CONTENT_POSTION_BOTTOM_RIGHT:
                view = viewTimerOff;
                break;
            case SF_CONTENT_POSTION_TOP_LEFT:
				view = viewHum;
                break;
            case  SF_CONTENT_POSTION_TOP_RIGHT:
				view = viewRTemp;
                break;
            case  SF_CONTENT_POSTION_MODE:
                view = txtvMode;
                break;
		}
		return view;
	}

	/**
	 * 初始化子控件
	 */
	private void initSubView() {
		// 1. 顶部两个状态榜展示
		// 1.1 第一个状态板展示
		viewHum = vgPanelDisplay.findViewById(R.id.bsvw_lil_cp_percent);
		// Every lookup searches the inflated layout, so these ids must exist in it for the later
		// setters to work.
		imgvHumPercent = (ImageView) vgPanelDisplay.findViewById(R.id.bsvw_imgv_cp_percent);
		txtvHumPercent = (TextView) vgPanelDisplay.findViewById(R.id.bsvw_txtv_cp_percent);
		// 1.2 第二个状态板展示
		viewRTemp = vgPanelDisplay.findViewById(R.id.bsvw_lil_cp_rtemp);
		imgvRTemp = (ImageView) vgPanelDisplay.findViewById(R.id.bsvw_imgv_cp_rtemp);
		txtvRTemp = (TextView) vgPanelDisplay.findViewById(R.id.bsvw_txtv_cp_rtemp);
		// 2. 中间面板控件, 并居中显示
        txtvTemp = (TextView) vgPanelDisplay.findViewById(R.id.bsvw_txtv_cp_temp);
        txtvTempUnit = (TextView) vgPanelDisplay.findViewById(R.id.bsvw_txtv_cp_unit);
        txtvMode = (TextView) vgPanelDisplay.findViewById(R.id.bsvw_txtv_cp_mode);
        // 3. 底部两个状态榜展示
        // 3.1 第一个状态板展示
        viewTimerOn = vgPanelDisplay.findViewById(R.id.bsvw_lil_cp_timer_on);
        imgvTimerOn = (ImageView) vgPanelDisplay.findViewById(R.id.bsvw_imgv_cp_timer_on);
        txtvTimerOn = (TextView) vgPanelDisplay.findViewById(R.id.bsvw_txtv_cp_timer_on);
        // 3.2 第二个状态板展示
        viewTimerOff = vgPanelDisplay.findViewById(R.id.bsvw_lil_cp_timer_off);
        imgvTimerOff = (ImageView) vgPanelDisplay.findViewById(R.id.bsvw_imgv_cp_timer_off);
        txtvTimerOff = (TextView) vgPanelDisplay.findViewById(R.id.bsvw_txtv_cp_timer_off);
	}

	/**
	 * 根据当前View的大小, 设定子控件的大小
	 */
	private void setElementsSize(){
		// Everything here scales with mDrawChildAreaDia. With 892: content width 173, top icon 57,
		// icon-text margin 10, text size ≈ 49.95 px, bottom icon 62.
		int contentWidth = (int) (mContentWidthScale * mDrawChildAreaDia);
		int topIcSize = (int) (mPanelIcScale * mDrawChildAreaDia);
		int topIcTxtMargin = (int) (mPanelTxtMarginImg * mDrawChildAreaDia);
		float topTxtSize = mPanelTopTextScale * mDrawChildAreaDia;
		int bottomIcSize = (int) (mPanelBottomIcScale * mDrawChildAreaDia);
		// 设置顶部两个位置资源的大小
		setContentViewSize(viewHum, contentWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		setContentViewSize(viewRTemp, contentWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		setContentViewSize(imgvHumPercent, topIcSize, topIcSize);
		setContentViewSize(imgvRTemp, topIcSize, topIcSize);
		// 底部操作资源图标配置
		setContentViewSize(imgvTimerOn, bottomIcSize, bottomIcSize);
		setContentViewSize(imgvTimerOff, bottomIcSize, bottomIcSize);
		// 字体大小设置
        txtvHumPercent.setTextSize(TypedValue.COMPLEX_UNIT_PX, topTxtSize);
        txtvRTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, topTxtSize);
		// The bottom texts reuse the top text size.
		float txtBottomSize = topTxtSize;
		txtvTimerOn.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtBottomSize);
        txtvTimerOff.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtBottomSize);
		// 2.2 中间控件更新
		txtvTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDrawChildAreaDia * mTempTextScale);
		txtvTempUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDrawChildAreaDia * mTempTextUnitScale);
		txtvMode.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDrawChildAreaDia * mModeTextScale);
		// 更新居中位置
        if (isClearModePadding) {
        	txtvMode.setPadding(0, 0, 0, 0);
        } else {
        	txtvMode.setPadding(0, (int) (mDrawChildAreaDia * mPanelModeTxtMarginTopScale), 0, 0);
        }
		// Adds nothing and multiplies line height by 0.9, so mode lines sit 10% closer than
		// normal.
		txtvMode.setLineSpacing(0, mModeTextLinesSpaceScale);
		// 指定文字与 icon 的间隔
		setContentViewMarginTop(txtvHumPercent, topIcTxtMargin);
		setContentViewMarginTop(txtvRTemp, topIcTxtMargin);
		// 为底部控制面板指定文字间隔
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) txtvTimerOn.getLayoutParams();
		params.leftMargin = topIcTxtMargin;
		txtvTimerOn.setLayoutParams(params);
		imgvTimerOn.setColorFilter(Color.BLACK);
		// 底部入口默认透明度
		setContentStatusEnable(mBottomImgAlpha, SF_CONTENT_POSTION_BOTTOM_LEFT);
		// 设置底部文字入口颜色
		txtvTimerOn.setTextColor(mBottomViewColor);
		// 刷新ViewGroup布局
		vgPanelDisplay.requestLayout();
	}

	/**
	 * 设置控件距离顶部的间隙大小
	 *
	 * @param view 要设置的view
	 * @param marginTopSize 间隙大小
	 */
	private void setContentViewMarginTop(View view, int marginTopSize) {
		// The cast throws if the view's parent is not a LinearLayout. Setting the params back
		// makes the view request a new layout.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
		params.topMargin = marginTopSize;
		view.setLayoutParams(params);
	}

	/**
	 * 设置view的宽和高
	 *
	 * @param view 要设置的view
	 * @param width 宽
	 * @param high 高
	 */
	private void setContentViewSize(View view, int width, int high) {
		// Edits the view's existing params in place, so the view must already have params from its
		// inflated layout.
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = width;
		params.height = high;
		view.setLayoutParams(params);
	}
}
