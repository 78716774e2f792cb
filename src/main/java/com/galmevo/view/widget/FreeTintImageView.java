/*
 * An ImageView that tints its image from a ColorStateList and paints extra layers over it: an
 * optional filled centre circle, a centred text, a small dot at the top-left and a pill-shaped
 * text badge at the top-right. The text size can be fixed, given in dp, or set as a share of the
 * view's width or height. Attributes are read once in init. onMeasure may force a square size and
 * then sets the text size and the background corner radius, and onDraw paints the layers after the
 * image. setImageDrawable keeps the untinted drawable in mDistDrawable and gives ImageView a
 * tinted one, so a later tint change re-tints from that source through getDrawable.
 */
package com.galmevo.view.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.wukit.tools.system.SysUtils;

public class FreeTintImageView extends ImageView {
	/** Text绘制区域的宽与Width的百分比 */
	public final static String SUFFIX_WIDTH = "%w";
	/** Text绘制区域的高与height的百分比 */
	public final static String SUFFIX_HEIGHT = "%h";

	/** 文本区域的宽与Width的百分比 */
	private float mDrawTextWidthScale;
	/** Text绘制区域的高与Height的百分比 */
	private float mDrawTextHeightScale;
	/** 文本大小 */
	private int mTextSize;
	/** 文本 */
	private String mDrawText;
	/** 画笔 */
	private Paint mPaint;

	/**
	 * Paint for the badge text only; its size comes from a theme dimension in init, and
	 * setBadgeText measures text with it.
	 */
	private Paint mTextPaint;
	/** 设置TextColor通过改变颜色列表 */
	private ColorStateList mColorList;
	/** 设置TextColor通过默认状态的颜色 */
	private int mDefaultStateColor;
	/** 设置图标Tint，只在Enabled状态下有效 */
	private boolean mStateOnlyEnabledTint;
	/** View是正方形布局 */
	private boolean mCircleLayout;
	/** 设置的图片Res */
	private int mDrawableRes;
	/** 多次赋值给setImageDrawable，需另外存储 */
	private Drawable mDistDrawable;
	/** 是否启用圆角设置 */
	private boolean mCircleCornerEnable;

	// 绘制实心圆
	/** 是否启用绘制中心实心圆 */
	private boolean mDrawSolidCircleEnable;
	/** 实心圆的颜色 */
	private int mCircleColor = Color.WHITE;
	/** 实心圆的半径系数 */
	private float mCircleRadScale;

	// Badge
	private boolean mBadgeVisible = false;
	/**
	 * Colors the corner dot only; the text badge in drawBadgeTxt is filled with a theme red
	 * instead.
	 */
	private int mBadgeColor = Color.RED;
	private String mBadgeTxt;
	/**
	 * Pixel width of mBadgeTxt measured with mTextPaint and rounded; long text widens the badge
	 * past mBadgeSize.
	 */
	private int mBadgeTextWidth;
	/**
	 * Bounds of the outer white oval and the inner filled oval, created on the first badge draw
	 * and then reused.
	 */
	private RectF mBadgeCircle;
	private RectF mBadgeStroke;
	private int mBadgeSize;

	/**
	 * Radius of the corner dot, 3dp in pixels.
	 */
	private int mBadgeRadius;

	public FreeTintImageView(Context context) {
		this(context, null);
	}

	public FreeTintImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FreeTintImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	/**
	 * 初始化控件原始函数
	 * @param context
	 * @param attrs
	 */
	private void init(Context context, AttributeSet attrs) {
		// ImageView's constructor has already run by now, so any drawable from the layout was set
		// before the tint list below was known.
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FreeTintImageView);
		// 读取Color list
		mColorList = array.getColorStateList(R.styleable.FreeTintImageView_stateTint);
		// 是否强制使用View的最小宽高做为自己的宽高
		mCircleLayout = array.getBoolean(R.styleable.FreeTintImageView_circleLayout, false);
		// 只在Enabled状态才是stateTint
		mStateOnlyEnabledTint = array.getBoolean(R.styleable.FreeTintImageView_stateOnlyEnabledTint, false);

		// 绘制文字
		mDrawText = array.getString(R.styleable.FreeTintImageView_drawText);
		// 绘制文字的大小
		String strSize =  array.getString(R.styleable.FreeTintImageView_drawTextSize);

		// 是否开启shape圆角布局
		mCircleCornerEnable = array.getBoolean(R.styleable.FreeTintImageView_shapeCircleCornerEnable, false);

		// drawTextSize takes three forms: "50%w" gives a width share of 0.5, "30%h" gives a height
		// share of 0.3, and a plain number is read as dp, so 14 at density 2 gives (int)(28 + 0.5)
		// = 28 px. A bare suffix leaves the share at 0, which means off.
		if (strSize != null) {
			try {
				if (strSize.endsWith(SUFFIX_WIDTH)) {
					if (strSize.length() > SUFFIX_WIDTH.length()) {
						mDrawTextWidthScale = Float.valueOf(strSize.substring(0, strSize.length() - SUFFIX_WIDTH.length())) / 100;
					}
				} else if (strSize.endsWith(SUFFIX_HEIGHT)) {
					if (strSize.length() > SUFFIX_HEIGHT.length()) {
						mDrawTextHeightScale = Float.valueOf(strSize.substring(0, strSize.length() - SUFFIX_HEIGHT.length())) / 100;
					}
				} else {
					// 转换成真实大小
					float f = Float.valueOf(strSize);
					float density = getResources().getDisplayMetrics().density;
					mTextSize = (int)(f * density + 0.5f);
				}

			} catch (NumberFormatException e) {
				// A malformed size is only logged and leaves all three size fields at 0, so onDraw
				// never changes the paint's text size.
				e.printStackTrace();
			}
		}

		array.recycle();

		// Re-applies the layout's drawable through setImageDrawable so it gets tinted now that
		// mColorList is known; getDrawable returns the kept source.
		if (enabledColorList()) {
			// 开启了ColorList, 则刷新图标
			Drawable d = getDrawable();
			if (d != null) {
				setImageDrawable(d);
			}
		}

		// 读取默认状态的颜色
		if (mColorList != null) {
			// Used as the fallback text color and as the disabled filter color; it stays 0 without
			// a list, which turns off the filter in setEnabled.
			mDefaultStateColor = mColorList.getDefaultColor();
		}

		//paint
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// mPaint is shared by the circle, the text, the dot and the badge ovals, and each one sets
		// its own color before drawing.
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.WHITE);

		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setStyle(Paint.Style.FILL);
		mTextPaint.setTextSize(ThemeManager.getDimens(R.dimen.fmwk_dimen_8));

		mBadgeRadius = SysUtils.Dimen.dp2px(3.0F);
	}

	/**
	 * 设置Text绘制区域的高度，据Height的百分比
	 * @param drawTextHeightScale
	 */
	public void setDrawTextHeightScale(float drawTextHeightScale) {
		// Takes a fraction, such as 0.4 for 40% of the height. It wins over a width share and
		// takes effect on the next measure or draw, since nothing is invalidated here.
		this.mDrawTextHeightScale = drawTextHeightScale;
	}

	/**
	 * 是否只在Enabled状态下设置Tint
	 */
	public void setStateOnlyEnabledTint(boolean bChecked) {
		this.mStateOnlyEnabledTint = bChecked;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// With stateOnlyEnabledTint the list is not baked into the image. Instead a disabled view
		// gets a filter in the list's default color (ImageView's single-color filter uses
		// SRC_ATOP), and an enabled view gets none. A default color of 0 skips all of this.
		if (mStateOnlyEnabledTint && mDefaultStateColor != 0) {
			if (enabled) {
				clearColorFilter();
			} else {
				setColorFilter(mDefaultStateColor);
			}
		}
	}

	public void setText(String str) {
		// An equal string skips the redraw; null is compared by the first check only, so null
		// after null still falls through.
		if (mDrawText != null && mDrawText.equals(str)) {
			return;
		}

		mDrawText = str;
		if (getMeasuredWidth() != 0) {
			// 已经测量过，需要刷新视图
			invalidate();
		}
	}

	/**
	 * 设置文本大小(单位：px)
	 * @param textSize
	 */
	public void setTextSize(int textSize) {
		// Lasts only while no width or height share is set, because refreshLayoutSize overwrites
		// mTextSize from a share on every draw.
		mTextSize = textSize;
		if (getMeasuredWidth() != 0) {
			// 已经测量过，直接绘制
			invalidate();
		}
	}

	/**
	 * 设置是否绘制中心实心圆
	 * @param enabled
	 */
	public void setDrawSolidCircle(boolean enabled) {
		// The circle setters do not invalidate; the change shows on the next draw.
		this.mDrawSolidCircleEnable = enabled;
	}

	/**
	 * 设置修改中心实心圆的颜色
	 * @param color
	 */
	public void setDrawSolidCircleColor(int color) {
		this.mCircleColor = color;
	}

	/**
	 * 设置中心实心圆相对于View的区域的半径系数： (0, 1)
	 * @param scale
	 */
	public void setDrawSolidCircleRadScale(float scale) {
		// A scale of 0 makes getCenterCircleRad use the padding-based radius instead.
		this.mCircleRadScale = scale;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 绘制自定义部分
		refreshLayoutSize();
		// Layers are drawn over the image in the order circle, text, dot, text badge, so each
		// later one covers the earlier ones.
		if (mDrawSolidCircleEnable) {
			mPaint.setColor(mCircleColor);
			canvas.drawCircle(getMeasuredWidth() / 2,
					getMeasuredHeight() / 2, getCenterCircleRad(), mPaint);
		}
		if (mDrawText != null && mDrawText.length() > 0) {
			if (mTextSize != 0) {
				mPaint.setTextSize(mTextSize);
			}
			// 设置Text颜色
			if (mColorList != null) {
				// The text follows the current drawable state and falls back to mDefaultStateColor
				// for states the list does not match.
				mPaint.setColor(mColorList.getColorForState(
						getDrawableState(), mDefaultStateColor));
			} else {
				// Without a list this is 0 unless setTintColor set it, and color 0 draws fully
				// transparent text.
				mPaint.setColor(mDefaultStateColor);
			}

			// Centres the glyph box vertically: with height 100, top -30 and bottom 8, the
			// baseline is 50 - (-22)/2 = 61.
			final Paint.FontMetricsInt fontMetricsInt = mPaint.getFontMetricsInt();
			// 这里由于baseLine为绘制的El的底部，因此需要加上相对于baseline的位移才是绘制的El的体的中线的底部
			// ，则这里为了计算体的中心点位置，需要排除相对于baseLine的位移的偏移量
			int baseLine = getMeasuredHeight() / 2
					- (fontMetricsInt.bottom + fontMetricsInt.top) / 2;

			canvas.drawText(mDrawText, getMeasuredWidth() / 2, baseLine,
					mPaint);
		}

		if(mBadgeVisible) {
			mPaint.setColor(mBadgeColor);
			// The dot sits inside the padding, with its centre one radius in from the left and top
			// edges.
			canvas.drawCircle(getPaddingLeft()+mBadgeRadius,getPaddingTop()+mBadgeRadius,mBadgeRadius,mPaint);
		}
		// Called on every draw; drawBadgeTxt returns early when there is no badge text.
		drawBadgeTxt(canvas);
	}

	private void drawBadgeTxt(Canvas canvas){
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		if(SysUtils.Text.isEmpty(mBadgeTxt) || w == 0 || h == 0){
			return;
		}
		// The rects and the badge size are set up once, on the first draw of a measured view that
		// has badge text.
		if(mBadgeCircle == null){
			mBadgeCircle = new RectF();
			mBadgeStroke = new RectF();
			mBadgeSize = ThemeManager.getDimens(R.dimen.fmwk_dimen_18);
		}
		int dp1 = SysUtils.Dimen.dp2px(1.0F);
		int txtw = mBadgeTextWidth + dp1 * 2;
		// The badge width is the larger of mBadgeSize and the text width plus 1dp on each side.
		// For example, width 200, size 36, text 20 and 1dp = 2px give max(36, 24) = 36, so the
		// white oval spans x 164..200 and y 0..36.
		int right = mBadgeSize > txtw ? mBadgeSize : txtw;
		int size = mBadgeSize;
		int dp2 = ThemeManager.getDimens(R.dimen.fmwk_dimen_2);
		mBadgeStroke.set(w - right, 0, w, size);
		// The inner oval is inset by the 2dp dimension on every side, which leaves a white ring
		// from the outer oval around it.
		mBadgeCircle.set(mBadgeStroke.left + dp2, mBadgeStroke.top + dp2, mBadgeStroke.right - dp2, mBadgeStroke.bottom - dp2);
		mPaint.setColor(Color.WHITE);
		canvas.drawOval(mBadgeStroke, mPaint);
		mPaint.setColor(ThemeManager.getColor(R.color.comm_red));
		canvas.drawOval(mBadgeCircle, mPaint);
		mTextPaint.setColor(Color.WHITE);

		final Paint.FontMetricsInt fontMetricsInt = mTextPaint.getFontMetricsInt();
		// 这里由于baseLine为绘制的El的底部，因此需要加上相对于baseline的位移才是绘制的El的体的中线的底部
		// ，则这里为了计算体的中心点位置，需要排除相对于baseLine的位移的偏移量
		int baseLine = size / 2
				- (fontMetricsInt.bottom + fontMetricsInt.top) / 2;
		// Centres the text in the badge: x = w - right / 2 uses integer division, so 200 - 18 =
		// 182, and the baseline is centred in the badge height, not the view's.
		canvas.drawText(mBadgeTxt, w - right / 2, baseLine,
				mTextPaint);
	}


	/**
	 * 绘制中心点实心圆的半径
	 * @return
	 */
	private float getCenterCircleRad() {
		if (mCircleRadScale != 0) {
			// Half the shorter side (integer division) times the scale: 100x80 with 0.8 gives 40 *
			// 0.8 = 32.
			return Math.min(getMeasuredWidth(), getMeasuredHeight()) / 2 * mCircleRadScale;

		} else {
			// Takes half the shorter side minus the padding on that axis: 100x80 with top padding
			// 10 gives 40 - 10 = 30.
			int padding = 0;
			if (getMeasuredHeight() > getMeasuredWidth()) {
				padding = getPaddingLeft();
			} else {
				padding = getPaddingTop();
			}
			return (float) (Math.min(getMeasuredWidth(), getMeasuredHeight()) / 2)  - padding;
		}
	}

	/**
	 * 刷新文本大小
	 */
	private void refreshLayoutSize(){
		// 视图还没有绘制，跳过
		if (getMeasuredHeight() == 0 || getMeasuredWidth() == 0) {
			return;
		}

		// 按比例刷新文本大小
		if (mDrawTextHeightScale != 0) {
			// Recomputed on every draw so the size follows the current measure; the height share
			// wins, so 120 px tall at 0.5 gives 60.
			mTextSize = (int)(getMeasuredHeight() * mDrawTextHeightScale);
		} else if (mDrawTextWidthScale != 0) {
			mTextSize = (int)(getMeasuredWidth() * mDrawTextWidthScale);
		}
	}

	/**
	 * 设置TextView的颜色
	 * @param color
	 */
	public void setTextColor(int color) {
		// 创建默认的ColorList
		mColorList = new ColorStateList(new int[][] {
				new int[] {}
		}, new int[] {
				color
		});
		// An empty state set matches every state, so this color applies everywhere. mColorList
		// also drives image tinting, so the next setImageDrawable tints the image with this color
		// too. mDefaultStateColor is left unchanged.
		invalidate();
	}

	/**
	 * 设置TintColor
	 * @param color
	 */

	public void setTintColor(int color) {
		// 0 and the current color are ignored. SRC_IN keeps the image's alpha and replaces its
		// color. Only this int is stored; mColorList is untouched.
		if (color == 0 || mDefaultStateColor == color) {
			return;
		}

		mDefaultStateColor = color;
		// 改变颜色过滤器
		setColorFilter(color, PorterDuff.Mode.SRC_IN);
	}

	/**
	 * 设置动态ColorList
	 * @param colorList
	 */
	public void setTintColor(ColorStateList colorList) {
		// Null or the same instance is ignored; resetDrawable re-tints the current image from its
		// untinted source.
		if (colorList != null && this.mColorList != colorList) {
			this.mColorList = colorList;
			resetDrawable();
		}
	}

	/**
	 * 清理所有的tint
	 */
	public void clearTintColor() {
		// Drops the list and the filter, then re-sets the untinted source so ImageView no longer
		// shows the tinted copy.
		mColorList = null;
		clearColorFilter();

		if (mDistDrawable != null) {
			setImageDrawable(mDistDrawable);
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		// The untinted argument is stored before tinting, so later list changes start from the
		// original and not from a tinted result.
		mDistDrawable = drawable;
		if (enabledColorList()) {
			// Skipped when stateOnlyEnabledTint is on; in that case the image is tinted only by
			// setEnabled's filter.
			drawable = UiUtils.View.tintDrawable(drawable, mColorList);
		}
		super.setImageDrawable(drawable);
	}

	@Override
	public Drawable getDrawable() {
		// The drawable last passed to setImageDrawable is kept as the untinted source for later
		// re-tinting.
		if (mDistDrawable == null) {
			// If nothing has passed through setImageDrawable yet, ImageView's current drawable is
			// adopted as the source.
			mDistDrawable = super.getDrawable();
		}
		// 使得每次设置的Drawable都是新的
		return mDistDrawable != null ? mDistDrawable.mutate() : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Forces a square of the smaller spec size, so 300 by 200 becomes exactly 200 by 200. A
		// size of 0 leaves both specs unchanged.
		if (mCircleLayout) {
			int minSize = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
			if (minSize != 0) {
				widthMeasureSpec =  MeasureSpec.makeMeasureSpec(minSize, MeasureSpec.EXACTLY);
				heightMeasureSpec =  MeasureSpec.makeMeasureSpec(minSize, MeasureSpec.EXACTLY);
			}
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Both calls need the measured size, so they must run after super.onMeasure.
		initPaintTextSize();
		initCircleCornerDrawable();
	}

	/**
	 * 设置ColorList
	 * @param colorList
	 */
	public void setColorStateList(ColorStateList colorList) {
		// Unlike setTintColor(ColorStateList), this neither re-tints the current image nor
		// redraws; it takes effect on the next setImageDrawable or draw.
		this.mColorList = colorList;
	}

	@Override
	public void setImageResource(int resId) {
		// Passing the current id does nothing; mDrawableRes starts at 0.
		if (resId != mDrawableRes) {
			//资源图片改变执行
			updateImageResource(resId);
		}
	}

	/**
	 * 更新Image的资源文件，如果设置Tint则，改变颜色
	 * @param drawableId
	 */
	public void updateImageResource(int drawableId) {
		mDrawableRes = drawableId;
		// Loads the drawable through ThemeManager and passes it through setImageDrawable, so the
		// tint list applies.
		setImageDrawable(ThemeManager.getDrawable(drawableId));
	}

	/**
	 * 刷新Drawable
	 */
	private void resetDrawable() {
		// getDrawable gives the mutated untinted source, which setImageDrawable then tints afresh.
		Drawable drawable = getDrawable();
		if (drawable != null) {
			// 刷新颜色
			setImageDrawable(drawable);
		}
	}

	/**
	 * 初始化Shape的圆角大小
	 */
	private void initCircleCornerDrawable() {
		if (getMeasuredWidth() == 0 || getMeasuredHeight() == 0) {
			return;
		}

		Drawable drawable = getBackground();
		// Only a GradientDrawable background is changed. A radius of half the height rounds the
		// ends, so 40 px tall gives 20.
		if (drawable != null && mCircleCornerEnable && drawable instanceof GradientDrawable) {
			((GradientDrawable) drawable).setCornerRadius(getMeasuredHeight() / 2);
		}
	}

	private void initPaintTextSize() {
		// Sets mPaint's size from a share right after measuring; as in refreshLayoutSize, the
		// height share is checked first.
		if (mDrawTextHeightScale != 0 && getMeasuredHeight() != 0) {
			mPaint.setTextSize(getMeasuredHeight() * mDrawTextHeightScale);

		} else if(mDrawTextWidthScale != 0 && getMeasuredWidth() != 0) {
			mPaint.setTextSize(getMeasuredWidth() * mDrawTextWidthScale);
		}
	}

	/**
	 * 当前是否启用了ColorList
	 * @return
	 */
	private boolean enabledColorList() {
		// With stateOnlyEnabledTint the list still colors the text, but the image is tinted only
		// by setEnabled.
		return mColorList != null && !mStateOnlyEnabledTint;
	}

	public void setBadgeVisible(boolean visible) {
		this.mBadgeVisible = visible;
		invalidate();
	}

	public void setBadgeColor(@ColorInt int color){
		// No invalidate here; the new color shows on the next draw.
		this.mBadgeColor = color;
	}

	public void setBadgeText(String text){
		mBadgeTxt = text;
		if(mBadgeTxt != null){
			// The width is measured once here with mTextPaint's size and then cached. A null text
			// keeps the old width, but drawBadgeTxt draws nothing for it.
			mBadgeTextWidth = (int) (mTextPaint.measureText(mBadgeTxt) + 0.5F);
		}
		invalidate();
	}
}
