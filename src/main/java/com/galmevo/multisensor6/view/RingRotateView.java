/*
 * Draws a ring centered in the view and a bitmap that turns about that center while sitting on the
 * ring, and spins it by reposting a Runnable every 20 ms. Layout attributes are read in the
 * constructor and paints and rects are made in init(). Each onMeasure pass feeds the chosen size
 * to initViewSize(), which sets the ring radius, the image rects and the step angle, and rescales
 * the bitmap. onDraw moves the origin to the center, strokes the ring when enabled and draws the
 * bitmap rotated by mRotateAngle.
 */
package com.galmevo.multisensor6.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.View;

import com.galmevo.multisensor6.R;

/**
 * 带圆环的梯形旋转view
 */
public class RingRotateView extends View {

	/** 梯形(图片)动画每次刷新时间 */
	private static final int POST_REFRESH_DELAY = 20;
	/** 默认旋转一周时间 */
	private static final int DEFAULT_ROTATE_PERIOD = 3000;
	/** 默认圆环颜色, 灰色 */
	private static final int DEFAULT_RING_COLOR = 0xff888888;
	/** 默认圆环开启状态 */
	private static final boolean DEFAULT_RING_ENABLE = true;
	/** 默认圆环线宽 */
	private static final int DEFAULT_RING_WIDTH = 10;
	/** 默认旋转方向, 顺时针 */
	private static final boolean DEFAULT_CLOCKWISE = true;
	/** 默认梯形大小 */
	private static final int DEFAULT_IMAGE_SIZE = 40;

	/** 旋转一周所花时间 */
	private int mRotatePeriod = DEFAULT_ROTATE_PERIOD;
	/** 旋转图片 */
	private Drawable mImageDrawable;
	/** 旋转图片颜色 */
	private int mImageColor;
	/** 旋转图片大小 */
	private float mImageSize = DEFAULT_IMAGE_SIZE;
	/** 旋转图片 */
	private Bitmap mImageBitmap;
	/** 圆环颜色 */
	private int mRingColor = DEFAULT_RING_COLOR;
	/** 圆环宽度 */
	private int mRingWidth = DEFAULT_RING_WIDTH;
	/** 是否启用圆圈, true 是, 其他不启用 */
	private boolean mRingEnable = DEFAULT_RING_ENABLE;
	/** 是否是顺时针旋转, true 是, 其他不是 */
	private boolean mIsClockwise = DEFAULT_CLOCKWISE;
	/** 是否在旋转 */
	private boolean mIsRotating;

	/** 绘图paint */
	private Paint mPaint;
	/** 绘制圆环的 paint */
	private Paint mRingPaint;
	/** 旋转的角度 */
	private float mRotateAngle;
	/** 圆圈旋转每次刷新之间的角度 */
	private float mRotateSpace;
	/** 该控件的宽度 */
	private int mViewWidth;
	/** 该控件的高度 */
	private int mViewHeight;

	/** 梯形(图片)的位置, 该值是相对于 canvas 的位置 */
	private Rect mRotateSrcRect;
	/** 梯形是图片的大小, 图片最终绘制在 mRotateDestRect 范围内适当缩放 */
	private Rect mRotateDestRect;
	/** 圆圈半径 */
	private float mRingRadius;

	/**
	 * Skips initAttrs, so every field keeps its declared default and no image is set until
	 * setRotateDrawable or setRotateBitmap is called.
	 */
	public RingRotateView(Context context) {
		super(context);
		init();
	}

	public RingRotateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttrs(context, attrs, 0);
		init();
	}

	public RingRotateView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initAttrs(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * Falls back to the DEFAULT_ constants, with the size defaults passed through dip2px so they
	 * scale with density; must run before init(), which copies mRingColor and mRingWidth into the
	 * ring paint.
	 */
	private void initAttrs(Context context, AttributeSet attrs, int defStyle) {
		TypedArray attributes = context.obtainStyledAttributes(attrs,
				R.styleable.RingRotateView, defStyle, 0);
		mRotatePeriod = attributes.getInt(R.styleable.RingRotateView_rotate_period, DEFAULT_ROTATE_PERIOD);
		mImageDrawable = attributes.getDrawable(R.styleable.RingRotateView_rotate_image_src);
		mImageSize = attributes.getDimensionPixelSize(R.styleable.RingRotateView_rotate_image_size, dip2px(context, DEFAULT_IMAGE_SIZE));
		mRingEnable = attributes.getBoolean(R.styleable.RingRotateView_ring_enable, true);
		mRingColor = attributes.getColor(R.styleable.RingRotateView_ring_color, DEFAULT_RING_COLOR);
		mRingWidth = attributes.getDimensionPixelSize(R.styleable.RingRotateView_ring_width, dip2px(context, DEFAULT_RING_WIDTH));
		mIsClockwise = attributes.getBoolean(R.styleable.RingRotateView_clockwise, DEFAULT_CLOCKWISE);
		// All values are copied out before recycling; the TypedArray may not be read after this.
		attributes.recycle();
	}

	private void init() {
		// 抗锯齿画笔
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		// Bitmap filtering smooths the image when drawBitmap scales and rotates it.
		mPaint.setFilterBitmap(true);

		mRingPaint = new Paint();
		mRingPaint.setAntiAlias(true);
		mRingPaint.setColor(mRingColor);
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(mRingWidth);

		// 图片的位置
		mRotateSrcRect = new Rect();
		mRotateDestRect = new Rect();
	}

	private void initViewSize(int viewWidth, int viewHeight) {
		// Before the first layout, getWidth() and getHeight() are 0, so an unspecified measure
		// leaves all of this unset.
		if (viewWidth <= 0 || viewHeight <= 0) {
			return;
		}
		// 初始化相关变量
		mRotateSpace = 360.f / mRotatePeriod * POST_REFRESH_DELAY;
		int size = Math.min(viewWidth, viewHeight);
		// The ring sits one image size inside half the shorter side: a 400 px side with a 40 px
		// image gives a radius of 160.
		mRingRadius = size * 0.5f - mImageSize;
		// 修改旋转区域范围
		mRotateSrcRect.top = 0;
		mRotateSrcRect.bottom = (int) mImageSize;
		mRotateSrcRect.left = 0;
		mRotateSrcRect.right = (int) mImageSize;
		mRotateDestRect.top = (int) -mImageSize;
		mRotateDestRect.bottom = (int) mImageSize;
		// Continuing that example, the destination spans x 120..200 and y -40..40, so its center
		// at x 160 lies on the ring before rotation.
		mRotateDestRect.left = (int) (size / 2 - 2 * mImageSize);
		mRotateDestRect.right = (int) (mRotateDestRect.left + 2 * mImageSize);

		// Rescales the stored drawable to the current mImageSize on every measure pass; returns at
		// once when no drawable was given.
		setRotateDrawable(mImageDrawable);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int modeW = MeasureSpec.getMode(widthMeasureSpec);
		int sizeW = MeasureSpec.getSize(widthMeasureSpec);

		int modeH = MeasureSpec.getMode(heightMeasureSpec);
		int sizeH = MeasureSpec.getSize(heightMeasureSpec);

		// 该控件尽量占满容器
		if (modeW == MeasureSpec.EXACTLY) {
			mViewWidth = sizeW;
		} else {
			// UNSPECIFIED falls back to the current width, which is 0 before the first layout.
			mViewWidth = modeW == MeasureSpec.AT_MOST ? sizeW : getWidth();
		}

		if (modeH == MeasureSpec.EXACTLY) {
			mViewHeight = sizeH;
		} else {
			// The ring uses only the smaller side, so a height left to the view is kept to the width.
			mViewHeight = modeH == MeasureSpec.AT_MOST ? Math.min(sizeH, mViewWidth) : getHeight();
		}

		initViewSize(mViewWidth, mViewHeight);

		setMeasuredDimension(mViewWidth, mViewHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Integer halves of the measured size put the origin at the center, which the ring radius
		// and the image rects are built around.
		canvas.save();
		// 平移到圆心
		canvas.translate(mViewWidth / 2, mViewHeight / 2);
		// 绘制圆圈
		if (mRingEnable) {
			drawRing(canvas);
		}
		// 绘制旋转图片
		drawRotateDrawable(canvas);
		canvas.restore();
	}

	/**
	 * 绘制旋转的图片
	 * @param canvas
	 */
	private void drawRotateDrawable(Canvas canvas) {
		canvas.save();
		// Rotating about the origin swings the destination rect around the center; a positive
		// angle turns clockwise on screen because the y axis points down.
		canvas.rotate(mRotateAngle);
		// Nothing is drawn until a bitmap has been set.
		if (mImageBitmap != null) {
			// 绘制图片, image在 mRotateDestRect 区域内动态调整大小
			canvas.drawBitmap(mImageBitmap, mRotateSrcRect, mRotateDestRect, mPaint);
		}
		canvas.restore();
	}

	/**
	 * 圆圈
	 * @param canvas
	 */
	private void drawRing(Canvas canvas) {
		canvas.save();
		canvas.drawCircle(0, 0, mRingRadius, mRingPaint);
		canvas.restore();
	}

	public boolean isIsRotating() {
		return mIsRotating;
	}

	/**
	 * 开始旋转动画
	 */
	public void startRotate() {
		// Clearing any pending tick first keeps at most one runnable queued, so repeated starts do
		// not speed up the spin.
		stopRotate();
		postDelayed(mRotateRunnable, POST_REFRESH_DELAY);
		mIsRotating = true;
	}

	/**
	 * 停止动画
	 */
	public void stopRotate() {
		removeCallbacks(mRotateRunnable);
		mIsRotating = false;
	}

	/**
	 * 重置当前旋转角度
	 */
	public void resetRotate() {
		// Only the angle is reset; a running animation keeps ticking from 0.
		mRotateAngle = 0;
		invalidate();
	}

	/**
	 * Advances the angle by one step, redraws and reposts itself; the loop ends only when
	 * stopRotate removes it.
	 */
	private Runnable mRotateRunnable = new Runnable() {

		@Override
		public void run() {
			if (mIsClockwise) {
				mRotateAngle += mRotateSpace;
				if (mRotateAngle >= 360) {
					// Keeps the angle in [0, 360): 358.8 + 2.4 = 361.2 becomes 1.2.
					mRotateAngle = mRotateAngle % 360;
				}
			}
			else {
				mRotateAngle -= mRotateSpace;
				if (mRotateAngle <= 0) {
					// Wraps back up past zero: 1.2 - 2.4 = -1.2 becomes 358.8, and exactly 0
					// becomes 360.
					mRotateAngle += 360;
				}
			}
			invalidate();
			// View.postDelayed runs the next tick on the UI thread 20 ms later.
			postDelayed(this, POST_REFRESH_DELAY);
		}
	};

	/**
	 * 设置旋转时间
	 * @param rotatePeriod 转一圈的时间
	 */
	public void setRotatePeriod(int rotatePeriod) {
		mRotatePeriod = rotatePeriod;
		// Takes effect on the next tick without a restart; a 1500 ms period doubles the step to
		// 4.8 degrees.
		mRotateSpace = 360.f / mRotatePeriod * POST_REFRESH_DELAY;
	}

	/**
	 * 设置是否显示圆圈
	 * @param enable
	 */
	public void setRingEnable(boolean enable) {
		mRingEnable = enable;
		invalidate();
	}

	/**
	 * 设置圆环的颜色
	 * @param color
	 */
	public void setRingColor(@ColorInt int color) {
		mRingColor = color;
		mRingPaint.setColor(mRingColor);
		invalidate();
	}

	/**
	 * 设置圆环的宽度
	 * @param width
	 */
	public void setRingWidth(int width) {
		mRingWidth = width;
		mRingPaint.setStrokeWidth(mRingWidth);
		// The radius is recomputed from the view size and image size only, so the new stroke width
		// does not change it.
		mRingRadius = Math.min(mViewWidth, mViewHeight) * 0.5f - mImageSize;
		invalidate();
	}

	/**
	 * 设置旋转图片的颜色
	 * @param color 颜色
	 */
	public void setColorFilter(@ColorInt int color) {
		// mImageColor starts at 0, so a first call with 0 returns without setting any filter.
		if (mImageColor == color) {
			return;
		}
		mImageColor = color;
		// SRC_ATOP paints the color only over the image's opaque pixels, keeping its shape.
		mPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
		invalidate();
	}

	/**
	 * 设置旋转的图片
	 * @param bitmap
	 */
	public void setRotateBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		// Scales to a square of mImageSize pixels to match mRotateSrcRect; no invalidate is issued
		// here, so the new image shows on the next redraw.
		mImageBitmap = zoomImage(bitmap, mImageSize, mImageSize);
	}

	/**
	 * 设置旋转的图片
	 * @param drawable
	 */
	public void setRotateDrawable(Drawable drawable) {
		if (drawable == null) {
			return;
		}
		mImageDrawable = drawable;
		// The drawable must be a BitmapDrawable, since drawable2Bitmap casts it and any other type
		// throws ClassCastException.
		setRotateBitmap(drawable2Bitmap(mImageDrawable));
	}

	/**
	 * dip转px
	 * @param context
	 * @param dipValue
	 * @return
	 */
	private int dip2px(Context context, float dipValue) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
		// 27.5 + 0.5 = 28 px.
		return (int) (dipValue * density + 0.5f);
	}

	/**
	 * 将 drawable 转化为 bitmap
	 * @param drawable
	 * @return
	 */
	private Bitmap drawable2Bitmap(Drawable drawable) {
		BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
		return bitmapDrawable.getBitmap();
	}

	/**
	 * 放大缩小图片
	 * @param bitmap
	 * @param w
	 * @param h
	 * @return
	 */
	private Bitmap zoomImage(Bitmap bitmap, float w, float h) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// 计算缩放比例
		float scaleWidth = h / width;
		float scaleHeight = w / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		// With w equal to h, as in every call here, a 100 x 50 bitmap becomes 40 x 40 through
		// scales 0.4 and 0.8.
		matrix.setScale(scaleWidth, scaleHeight);
		// 得到新的图片
		return Bitmap.createBitmap(bitmap, 0, 0, width,
				height, matrix, true);
	}

}
