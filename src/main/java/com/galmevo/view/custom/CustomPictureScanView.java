/*
 * Shows a zoomable photo and, when zooming is off, turns touches on the image into color picks
 * read from the source bitmap. The attacher's matrix listener keeps imgRect, the on-screen bounds
 * of the image. The touch handler and the tap listener both use it to map a screen point to a
 * bitmap pixel by the point's fraction across those bounds. Each pick stores the color and point,
 * moves the thumb rectangle so its marker sits on the point, notifies the listener and redraws.
 * onDraw then paints the thumb with a circle of the picked color, plus an optional caption pill
 * near the top.
 */
package com.galmevo.view.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.galmevo.base.R;
import com.galmevo.wukit.tools.bitmap.BitmapUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 一个自定义图片查看类.
 */
public class CustomPictureScanView extends PhotoView {

	/**
	 * Lower-case extensions that supportedFormat accepts; the match is exact, so case matters.
	 */
	public static String[] supportedFormatsArr = { "jpg", "jpeg","png"};

	/**
	 * 颜色点击事件
	 */
	public interface ColorPickedListener {
		/**
		 * 颜色点击事件
		 * 
		 * @param color
		 *            当前获颜色
		 * @param uniComplected
		 *            点击取色已完成
		 */
		void onColorPickedListener(int color, boolean uniComplected);
	}

	/**
	 * 颜色点击弹出点最左上方的位置
	 */
	private int colorPointX = 30;
	/**
	 * Offset in dp from the thumb's top-left corner to the point it marks; moveToNewPoint
	 * subtracts it so that the point lands under the finger.
	 */
	private int colorPointY = 93;

	/**
	 * 颜色点击弹出点右下角的Y轴偏移，这里是相对于其弹出点
	 */
	private int rightBottomPositionOffsetY = 12;

	/**
	 * 所显示的颜色的小球的X,Y坐标
	 */
	private int displayPointX = 30;
	/**
	 * Center of the color circle relative to the thumb's top-left corner, in dp until init scales
	 * it.
	 */
	private int displayPointY = 30;

	/**
	 * 颜色小球的半径
	 */
	private int displayRadius = 22;

	/**
	 * 背景的颜色
	 */
	private int roundBackgroundColor = 0x66000000;

	/**
	 * 描边的颜色
	 */
	private int roundStrokeColor = 0x33ffffff;
	private int strokeSize = 1;

	/**
	 * Corner radius of the caption pill and also half its height, so the pill's ends are
	 * semicircles.
	 */
	private float roundRadius = 22.5f;
	private float roundTop = 109;

	/**
	 * 视图的数据
	 */
	private String descTxt;
	/**
	 * Caption width from measureText, cached by setDescText; drawDescTxt sizes the pill around it.
	 */
	private float drawTxtWidth;
	private int textSize = 18;

	private RectF roundTextRect;

	/** 取色点击放大图片的Rect区域 */
	private RectF imgRect;
	/** 取色点击的Rect区域 */
	private Rect colorPointRect;
	/** 上一次取色点的位置,单位是像素 */
	private float lastPointX;
	private float lastPointY;
	/** 上一次获取到的颜色 */
	private int lastPickColor;

	/** 画笔 */
	private Paint mPaint;
	/** 颜色获取点位置 */
	private Drawable colorPointThumb;

	/** 原图资源 */
	private Bitmap srcBitmap;

	/** 取色顶部间距 */
	private int topPadding;

	/** 是否已绘制 */
	private boolean isShown;
	/** 是否获取到ACTION_DOWN事件 */
	private boolean effectDownEvent;

	/**
	 * Sizes taken from the measure specs in onMeasure; width is used to center the caption pill.
	 */
	private int width;
	private int height;

	/** 取色监听 */
	private ColorPickedListener cPickedListener;

	@SuppressLint("NewApi")
	public CustomPictureScanView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// init registers listeners on the attacher that the PhotoView constructor sets up, so it
		// must run after super.
		init(context, attrs);
	}

	public CustomPictureScanView(Context context) {
		this(context, null);
	}

	/**
	 * 初始化数据等
	 * 
	 * @param context
	 * @param attrs
	 */
	private void init(Context context, AttributeSet attrs) {
		// 设置图片的位置变化的监听
		mAttacher.setOnMatrixChangeListener(new MatrixChangeListener());
		// 这里设置单点击触发的事件
		mAttacher.setOnPhotoTapListener(new PhotoTapListener());

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.WHITE);
		mPaint.setStyle(Style.FILL);
		// 颜色点击控件的Rect数据，获取颜色也是按照这个Rect弹出
		colorPointRect = new Rect();
		roundTextRect = new RectF();

		// 标准密度为160，其余密度都为此倍数
		float density = getResources().getDisplayMetrics().density;
		// Converts dp to pixels with rounding; at density 2.0, colorPointX 30 becomes (int)(60 +
		// 0.5) = 60 and colorPointY 93 becomes 186.
		colorPointX = (int) (colorPointX * density + 0.5f);
		colorPointY = (int) (colorPointY * density + 0.5f);
		displayPointX = (int) (displayPointX * density + 0.5f);
		displayPointY = (int) (displayPointY * density + 0.5f);
		displayRadius = (int) (displayRadius * density + 0.5f);
		rightBottomPositionOffsetY = (int) (rightBottomPositionOffsetY
				* density + 0.5f);
		// The pill sizes stay float and are scaled without rounding.
		roundRadius = roundRadius * density;
		roundTop = roundTop * density;

		textSize = (int) (textSize * density + 0.5f);
		mPaint.setTextSize(textSize);

		strokeSize = (int) (strokeSize * density + 0.5f);

		// The thumb is 60 by 105 dp and sits at the origin until a matrix change or a pick moves
		// it.
		colorPointRect.set(0, 0, (int) (60 * density + 0.5f),
				(int) (105 * density + 0.5f));
		colorPointThumb = getResources().getDrawable(
				R.drawable.bsvw_pickture_color_pick_thumb);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Once this is set, later matrix changes no longer re-center the thumb, so it stays on the
		// last pick.
		isShown = true;

		drawCurrentColor(canvas);
		drawDescTxt(canvas);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// With zoom disabled, every touch is handled here for picking and never reaches
		// PhotoView's gestures; returning true keeps the rest of the gesture coming to this view.
		if(!canZoom()){
			int action = ev.getAction();
			float pointX = ev.getX();
			float pointY = ev.getY();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// down事件最多只能是一个手指
				effectDownEvent = imgRect != null && imgRect.contains(pointX, pointY);
				if (effectDownEvent) {
					checkAndMoveToNewPoint(pointX, pointY, false);
				}

				break;

			case MotionEvent.ACTION_UP:
				if (effectDownEvent) {
					// A release outside the image repeats the last in-bounds point, so the final
					// callback with the completed flag still fires.
					if (imgRect.contains(pointX, pointY)) {
						checkAndMoveToNewPoint(pointX, pointY, true);
					} else {
						// 手指滑动到控件，后抬起的情况
						checkAndMoveToNewPoint(lastPointX, lastPointY, true);
					}

				}
				effectDownEvent = false;

				break;

			case MotionEvent.ACTION_MOVE:
				// Moves outside the image are ignored, which leaves the thumb at the last point
				// inside.
				if (effectDownEvent && imgRect.contains(pointX, pointY)) {
					checkAndMoveToNewPoint(pointX, pointY, false);
				}

				break;

			case MotionEvent.ACTION_CANCEL:
				effectDownEvent = false;
				break;

			}
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 检查并更新选中点的颜色
	 * 
	 * @param pointX
	 * @param pointY
	 * @param uniComplected
	 */
	private void checkAndMoveToNewPoint(float pointX, float pointY,
			boolean uniComplected) {

		if (srcBitmap == null) {
			return;
		}

		// 因为图片是居中的，所以在滑动的时候取色点与图片的位置关系也会变化，所以这里获取比例来获取相对应的点
		float scaleX = (pointX - imgRect.left) / imgRect.width();
		float scaleY = (pointY - imgRect.top) / imgRect.height();
		int pointX4Bitamp = (int) (srcBitmap.getWidth() * scaleX);
		int pointY4Bitamp = (int) (srcBitmap.getHeight() * scaleY);

		lastPickColor = srcBitmap.getPixel(pointX4Bitamp, pointY4Bitamp);
		callListener(uniComplected, lastPickColor);
		
		lastPointX = pointX;
		lastPointY = pointY;

		moveToNewPoint((int) pointX, (int) pointY);
		invalidate();
	}

	/**
	 * 回调监听函数
	 * 
	 * @param uniComplected
	 * @param lastPickColor
	 */
	private void callListener(boolean uniComplected, int lastPickColor) {
		if (cPickedListener != null) {
			cPickedListener.onColorPickedListener(lastPickColor, uniComplected);
		}
	}

	/**
	 * 绘制当前的颜色
	 * 
	 * @param canvas
	 */
	private void drawCurrentColor(Canvas canvas) {

		// Nothing is drawn until a pick has set a color; a picked color whose value is 0 is
		// skipped the same way.
		if (lastPickColor == 0) {
			return;
		}

		colorPointThumb.setBounds(colorPointRect);
		canvas.save();
		// When the thumb would rise above topPadding, the canvas is turned 180 degrees about the
		// pick point so the thumb hangs below the finger; save and restore keep this rotation off
		// later drawing.
		if (colorPointRect.top < topPadding) {
			canvas.rotate(180, lastPointX, lastPointY);
		}
		colorPointThumb.draw(canvas);

		mPaint.setStyle(Style.FILL);
		mPaint.setColor(lastPickColor);
		canvas.drawCircle(colorPointRect.left + displayPointX,
				colorPointRect.top + displayPointY, displayRadius, mPaint);
		canvas.restore();
	}

	/**
	 * 绘制顶部描述文字
	 * 
	 * @param canvas
	 */
	private void drawDescTxt(Canvas canvas) {

		if (TextUtils.isEmpty(descTxt)) {
			return;
		}
		// The pill spans the text plus one radius on each side, centered in the view: with width
		// 1080, text width 200 and radius 45 it runs from 395 to 685.
		roundTextRect.set(
				width / 2 - drawTxtWidth / 2 - roundRadius,
				roundTop,
				width / 2 + drawTxtWidth / 2
						+ roundRadius, roundTop + roundRadius * 2);

		mPaint.setColor(roundBackgroundColor);
		mPaint.setStyle(Style.FILL);
		canvas.drawRoundRect(roundTextRect, roundRadius,
				roundRadius, mPaint);

		// 画描边
		mPaint.setStyle(Style.STROKE);
		mPaint.setColor(roundStrokeColor);
		mPaint.setStrokeWidth(strokeSize);
		canvas.drawRoundRect(roundTextRect, roundRadius,
				roundRadius, mPaint);

		FontMetricsInt intF = mPaint.getFontMetricsInt();
		// The baseline centers the text's top-to-bottom metric box in the pill: pill top plus half
		// the spare height, minus the negative top metric.
		int descTxtY = (int) (roundTextRect.top + (roundTextRect.bottom
				- roundTextRect.top - intF.bottom + intF.top)
				/ 2.0f - intF.top);

		// With CENTER alignment, the x passed to drawText is the text's midpoint.
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setColor(Color.WHITE);
		mPaint.setStyle(Style.FILL);
		canvas.drawText(descTxt, roundTextRect.centerX(), descTxtY, mPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		width = MeasureSpec.getSize(widthMeasureSpec);
		height = MeasureSpec.getSize(heightMeasureSpec);
	}

	/**
	 * 设置取色点的上边距，为了解决取色在头上遮挡的问题
	 * 
	 * @param topPadding
	 */
	public void setPickerTopPadding(int topPadding) {
		this.topPadding = topPadding;
	}

	/**
	 * 设置描述文字
	 * 
	 * @param txt
	 */
	public void setDescText(String txt) {
		this.descTxt = txt;
		// Width is measured only for non-empty text; empty or null text hides the pill in
		// drawDescTxt.
		if (!TextUtils.isEmpty(descTxt)) {
			drawTxtWidth = mPaint.measureText(txt);
		}
		invalidate();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {

		// Drawables that are not a BitmapDrawable are ignored entirely, so the view keeps its
		// previous image and bitmap; the attacher update refits the matrix to the new image.
		if (drawable instanceof BitmapDrawable) {
			srcBitmap = ((BitmapDrawable) drawable).getBitmap();
			super.setImageDrawable(drawable);

			if (mAttacher != null) {
				mAttacher.update();
			}
		}
	}

	@Override
	public void setImageResource(int resId) {

		// The resource is decoded into srcBitmap so that picks can read its pixels.
		srcBitmap = BitmapFactory.decodeResource(getResources(), resId);

		setImageBitmap(srcBitmap);

		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	@Override
	public void setImageURI(Uri uri) {
		// 忽略通过URI设置图片
	}

	public void setImagePath(String path) {
		// The screen's pixel size is passed to the helper as the target decode size.
		BitmapUtil.DecodeBitmapSize body = new BitmapUtil.DecodeBitmapSize();

		DisplayMetrics dMetrics = getResources().getDisplayMetrics();
		body.width = dMetrics.widthPixels;
		body.height = dMetrics.heightPixels;
		srcBitmap = SysUtils.Bitmap.decodeOptionBitmap(path, body);
		setImageBitmap(srcBitmap);
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	/**
	 * 设置颜色点击监听器
	 * 
	 * @param cPickedListener
	 */
	public void setOnColorPickedListener(ColorPickedListener cPickedListener) {
		this.cPickedListener = cPickedListener;
	}

	/**
	 * 占位点移动到指定位置
	 * 
	 * @param pointX
	 * @param pointY
	 */
	private void moveToNewPoint(int pointX, int pointY) {

		// At density 2, a pick at (300, 500) moves the rect's top-left corner to (240, 314).
		int offsetY = pointY - colorPointY;
		int offsetX = pointX - colorPointX;
		colorPointRect.offsetTo(offsetX, offsetY);
	}

	/**
	 * 图片位置变化监听器
	 */
	private class MatrixChangeListener implements PhotoViewAttacher.OnMatrixChangedListener {
		@Override
		public void onMatrixChanged(RectF rect) {
			// Copies the reported bounds; before the first draw the thumb is centered on the
			// image.
			imgRect = new RectF(rect);
			if (!isShown) {
				moveToNewPoint((int) imgRect.centerX(), (int) imgRect.centerY());
			}
		}
	}

	/**
	 * 点击图片的监听器
	 * 
	 */
	private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {

		@Override
		public void onPhotoTap(View view, float x, float y) {
			System.out.println("tap click x=" + x + ",y=" + y);

			// PhotoView reports x and y as fractions of the image, so they scale the bitmap size
			// directly and rebuild the screen point from imgRect; taps do nothing without a
			// listener.
			if (srcBitmap != null) {
				if (cPickedListener != null) {
					// 因为图片是居中的，所以在滑动的时候取色点与图片的位置关系也会变化，所以这里获取比例来获取相对应的点
					int pointX4Bitamp = (int) (srcBitmap.getWidth() * x);
					int pointY4Bitamp = (int) (srcBitmap.getHeight() * y);

					lastPickColor = srcBitmap.getPixel(pointX4Bitamp,
							pointY4Bitamp);
					cPickedListener.onColorPickedListener(lastPickColor, true);

					lastPointX = imgRect.left
							+ (imgRect.width() * x);
					lastPointY = imgRect.top
							+ (imgRect.height() * y);
					moveToNewPoint((int) lastPointX, (int) lastPointY);
					view.invalidate();
				}
			}
		}
	}

	/** 是否支持传入的图片格式 */
	public static boolean supportedFormat(String format) {

		// Null or empty formats are rejected before the scan.
		if (TextUtils.isEmpty(format)) {
			return false;
		}

		for (int idx = 0; idx < supportedFormatsArr.length; ++idx) {

			if (supportedFormatsArr[idx].equals(format)) {
				return true;
			}
		}

		return false;
	}
}
