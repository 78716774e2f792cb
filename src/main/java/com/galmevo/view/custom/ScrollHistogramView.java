/*
 * Draws a horizontally scrollable bar chart of histoData, with horizontal grid rows, value ticks
 * in a left column and integer labels under the bars. Each onDraw first recomputes sizes through
 * getViewSize. It then paints background, grid lines, x labels, y labels and bars in that order
 * with one shared Paint, so each step inherits and overrides the paint's style, color and text
 * size. Touch moves accumulate into horizontalDistance, which every draw clamps between
 * maxHorizontalDistance and 0 and adds to the x origin of labels and bars. The setters only store
 * values, so changes appear on the next redraw.
 */
package com.galmevo.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 可横向滑动的柱状图
 */
public class ScrollHistogramView extends View {

	private static final int DEF_BACKGROUND_COLOR = 0xFFFFFFFF; // 默认背景色
	private static final int DEF_TEXT_COLOR = 0xFF000000; // 默认偏好文本色
	private static final int DEF_LINE_COLOR = 0xFFE6E6E6; // 默认偏好线条色
	private static final int DEF_HISTO_NUM = 6; // 默认竖条数
	private static final float DEF_HISTO_SPACE_RATE = 0.1f; // 默认竖条间空隙占竖条宽度的比率
	private static final int FISRT_HISTO_SPACE = 12; // 第一条竖条距左侧的空隙DP
	/**
	 * Converted with dp2px on every draw; this is the left column for y labels, and bars and x
	 * labels begin after it plus FISRT_HISTO_SPACE.
	 */
	private static final int Y_UNIT_WIDTH = 24; // 默认纵轴单位及空隙占据的宽度
	private static final int DEF_Y_SCALE_NUM = 10; // 默认竖轴刻度数
	private static final int DEF_X_UNIT_SPACE = 5; // 默认横轴单位显示间隔
	private static final float DEF_Y_UNIT_TEXT_SIZE = 50.0f; // 初始化纵轴单位最大文本像素, 包括刻度
	private static final float MIN_Y_UNIT_TEXT_SIZE = 4.0f; // 纵轴单位最小文本像素
	private static final float DEF_SCROLL_FACTOR = 2.0f; // 滑动系数
	private static final float QUICK_SCROLL_FACTOR = 3.0f; // 快速滑动系数
	/** 竖条最小显示高度占图表高度的比率 */
	private static final float DEF_MIN_HISTO_HEIGHT = 0.001f;
	
	/** 竖轴数值 单位*/
	private float[] histoData;
	/** 通过竖轴的数值计算出来的可显示的最大竖轴数值*/
	private float maxHistoHeightValue;
	/** 竖轴标签 */
	private String[] histoLabel;

	/** 竖轴显示数, 默认是6 */
	private int histoNum = DEF_HISTO_NUM;
	/** 纵轴单位 */
	private String yUnit;
	/** 竖轴颜色 */
	private int histoColor;
	/** 竖轴间额外右边空隙 */
	private float histoSpaceRate = DEF_HISTO_SPACE_RATE;
	/** 文本颜色 */
	private int textColor = DEF_TEXT_COLOR;
	/** 轴颜色 */
	private int lineColor = DEF_LINE_COLOR;
	/** 背景色 */
	private int backgroundColor = DEF_BACKGROUND_COLOR;
	/** 横轴文本最大像素 */
	private float unitTextSize;
	/** 纵轴刻度数*/
	private int yScaleNum = 12;
	/** 纵轴每个单位刻度的高度*/
	private float yUnitHeight = 0.0f;
	/** view的宽度*/
	private int width;
	/** view的高度*/
	private int height;
	/** 横轴单位显示间隔*/
	private int xUnitSpace = DEF_X_UNIT_SPACE;
	/** 默认显示的纵轴文本最大像素 */
	private float yUnitTextSize = DEF_Y_UNIT_TEXT_SIZE;
	/** 横轴单位显示宽度*/
	private int xUnitWidth = 0;
	/** 纵轴单位占据的宽度*/
	private int paddingWidth = 0;
	/** 第一条竖状图与左边界空隙*/
	private int horizontalSapce;
	/** 横向最大滑动距离*/
	private int maxHorizontalDistance;
	/** 当前移动距离*/
	private float horizontalDistance;
	/** 记录上一次滑动的坐标*/
	private float moveX;
	/** 记录移动开始的坐标*/
	private float moveStartX;
	/** 是否结束滑动 */
	private boolean moveEnd = true;
	/** 滑动系数，默认为2倍 */
	private float scrollFactor = DEF_SCROLL_FACTOR;

	public ScrollHistogramView(Context context) {
		super(context);
	}

	public ScrollHistogramView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollHistogramView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/***************************************** setting method *************************************/
	/** 设置竖条颜色*/
	public void setHistoColor(int color) {
		this.histoColor = color;
	}
	
	/** 设置竖条显示数目*/
	public void setHistoShowNum(int showNum) {
		this.histoNum = showNum;
	}

	/** 设置竖条数据 */
	public void setHistoData(float[] histoData) {
		// The array is kept as given; null leaves maxHistoHeightValue at its previous value and
		// makes drawHistos draw nothing.
		this.histoData = histoData;
		if (histoData == null) {
			return;
		}
		// Starting at 0 means negative values never raise the maximum, and data that is all at or
		// below 0 gets a scale top of 1.
		float maxHeigh = 0;

		for (int i = 0; i < histoData.length; i++) {
			if (histoData[i] > maxHeigh) {
				maxHeigh = histoData[i];
			}
		}
		// The rounded-up value is both the top tick label and the height of a full bar; for
		// example, a largest value of 537 gives 600.
		this.maxHistoHeightValue = calcHistoMaxValue(maxHeigh);
	}

	public void setHistoLabel(String[] histoLabel) {
		this.histoLabel = histoLabel;
	}
	
	/** 设置快速滑动 */
	public void setScrollQuick() {
		this.scrollFactor = QUICK_SCROLL_FACTOR;
	}
	
	/** 设置纵轴单位*/
	public void setYUint(String unit) {
		this.yUnit = unit;
	}
	
	/** 设置文字最大占用像素 */
	public void setUnitTextSize(float unitTextSize) {
		this.unitTextSize = unitTextSize;
	}

	/** 设置文字颜色*/
	public void setTextColor(int color) {
		this.textColor = color;
	}

	/** 设置轴线颜色*/
	public void setLineColor(int color) {
		this.lineColor = color;
	}

	/** 设置背景*/
	@Override
	public void setBackgroundColor(int color) {
		// Only stores the color used by drawBackground and by the mask in drawXUnit; super is not
		// called, so the View's own background is unchanged.
		this.backgroundColor = color;
	}
	
	/** 设置竖条间空隙占竖条宽度的比率*/
	public void setHistoSpaceRate(float rate) {
		this.histoSpaceRate = rate;
	}
	
	/** 设置横轴显示间隔*/
	public void setXUnitShowSpace(int space) {
		this.xUnitSpace = space;
	}
	
	/** 测量view的尺寸*/
	private void getViewSize() {
		height = getHeight();
		width = getWidth();
		// With the default 12 rows, row 0 sits above the top tick and the last row holds the x
		// labels, leaving 10 rows for the value range; drawYUnit and drawHistos both rely on that
		// factor of 10.
		yUnitHeight = height / (float)yScaleNum;
		paddingWidth = SysUtils.Dimen.dp2px(getContext(), Y_UNIT_WIDTH);
		horizontalSapce = SysUtils.Dimen.dp2px(getContext(), FISRT_HISTO_SPACE);
		float xWidth = width - paddingWidth - horizontalSapce * 2;
		// For example, with 6 bars and a rate of 0.1 the divisor is 6 × 1.1 − 1 = 5.6, so 560 px
		// of usable width gives bars 100 px wide; the int cast drops any fraction.
		xUnitWidth = (int) (xWidth / (histoNum * (1 + histoSpaceRate) - 1));
		if (histoData != null) {
			// The scroll limit is never above zero, and it is zero with histoNum bars or fewer. For
			// example, 10 bars with 6 shown and a bar width of 40 gives −4 × 1.1 × 40 = −176.
			maxHorizontalDistance = (int) -(Math.max(histoData.length - histoNum, 0) * (1 + histoSpaceRate) * xUnitWidth);
		}
	}
	
	/** 计算横向移动距离*/
	private float calcHorizontalDistance() {
		// The clamped value is stored back, so a drag past either end does not build up distance
		// that a reverse drag must first undo, and calling this twice in one draw gives the same
		// result.
		if (horizontalDistance > 0) {
			horizontalDistance = 0;
		} else if (horizontalDistance < maxHorizontalDistance){
			horizontalDistance = maxHorizontalDistance;
		}
		return horizontalDistance;
	}
	
	private void drawBackground(Canvas canvas, Paint paint) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(backgroundColor);
		canvas.drawRect(0, 0, width, height, paint);
	}
	
	/** 画坐标轴*/
	private void drawAxis(Canvas canvas, Paint paint) {
		int startX = SysUtils.Dimen.dp2px(getContext(), Y_UNIT_WIDTH);
		paint.setColor(lineColor);
		paint.setStrokeWidth(1f);
		// 画水平线
		for (int i = 0; i < yScaleNum + 1; i++) {
			// Draws yScaleNum + 1 lines, from y = 0 down to y = height, starting at the left
			// column's edge.
			canvas.drawLine(startX, i * yUnitHeight, width, i * yUnitHeight, paint);
		}
	}
	
	/** 获取纵轴文本最大像素*/
	private float getYUnitTextSize(Paint paint) {
		// 计算文本最大像素
		int baseI = (int) yUnitTextSize + 1;
		// The height of one line at unitTextSize is measured once and added to each candidate's
		// height below.
		paint.setTextSize(SysUtils.Dimen.px2sp(getContext(), unitTextSize));
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		float cacuHeight = (float)Math.ceil(fontMetrics.descent - fontMetrics.ascent);
		float baseTextSize;
		// 逐步缩小文本，直到两行文本高度小于单位刻度高度或达到最小文本像素
		do {
			// Decrementing before the test makes the first candidate yUnitTextSize itself (50 by
			// default); the loop stops once both line heights fit below yUnitHeight or the size
			// reaches MIN_Y_UNIT_TEXT_SIZE, so the result is at least 4.
			baseI --;
			baseTextSize = baseI;
			paint.setTextSize(SysUtils.Dimen.px2sp(getContext(), baseTextSize));
			fontMetrics = paint.getFontMetrics();
		} while ((float)Math.ceil(fontMetrics.descent - fontMetrics.ascent) + cacuHeight >= yUnitHeight
				&& baseTextSize > MIN_Y_UNIT_TEXT_SIZE);
		return baseTextSize;
	}
	
	/** 画纵向单位刻度*/
	private void drawYUnit(Canvas canvas, Paint paint) {
		// 定义画笔
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(textColor);
		// The unit caption uses half the label size, right-aligned to the column edge, with its
		// baseline half a text size below the top.
		paint.setTextSize(unitTextSize / 2);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.RIGHT);
		// 画单位
		int startX = SysUtils.Dimen.dp2px(getContext(), Y_UNIT_WIDTH);
		// 缩小字体
		canvas.drawText(yUnit, startX, unitTextSize / 2, paint);
		//由于整数部分较多的数值比较长所以需要缩小纵轴刻度的大小
		if (maxHistoHeightValue >= 100) {
			paint.setTextSize(unitTextSize * 0.66f);
		} else {
			paint.setTextSize(unitTextSize);
		}
		// 画数值
		for (int i = 1; i < yScaleNum; i++) {
			// 由于将纵轴刻度标签分开放置 所以在文本左对齐时,文本的数值会因为数值不同,显示的左边起始位置也不同.
			// 例如,刻度为10,20,100,分别如下每个*代表一个数值：
			//		*                *		  *
			//		**				 **        **
			//      ***				 ***      ***
			//     ****			    ****     ****
			// 在例子中 1,2,3的左边起始位置就不在一致,因此按照最大值设置起始位置.
			String text = null;
			// Label i shows (i − 1) tenths of the scale top at row yScaleNum − i, so i = 1 puts 0
			// on the bar baseline and i = 11 puts the full value on row 1, the top of a full bar.
			float unitValue = maxHistoHeightValue/10.0f;
			if (maxHistoHeightValue >= 10.0f) {
				
				// From 10 upward each step is truncated to an int, so a top of 600 gives labels 0,
				// 60, …, 600; below 10 the fractional step is kept.
				text = "" + (i-1) * (int)unitValue;
			}else {
				text = "" + (i-1) * maxHistoHeightValue/10.0f;
			}
			// The shrink stays on the shared paint, so once one label needs a smaller size, every
			// later label in this loop starts from it.
			adjustTextSizeByWidth(paint, text, startX);
			canvas.drawText(text, startX,
					(yScaleNum - i) * yUnitHeight, paint);
		}
	}
	
	/**
	 * 根据指定的宽度调整文本大小
	 * @param paint - 设置了文本大小的画笔
	 * @param str   - 显示的文本
	 * @param width - 希望显示宽度
	 */
	private void adjustTextSizeByWidth(Paint paint, String str, float width) {
		// 由于文本宽度与文本大小成正比，因此根据字符串测量的宽度 与 需要显示的宽度 计算出文本大小比例关系，从而得到需要的绘制的文本大小
		float textWidth = paint.measureText(str);
		if (textWidth > width) {
			// Text width scales linearly with size, so the size is multiplied by width /
			// textWidth; for example, a 90 px label with a 72 px limit at size 30 drops to size
			// 24.
			paint.setTextSize((width / textWidth) * paint.getTextSize());
		}
	}
	
	/** 画横向单位刻度*/
	private void drawXUnit(Canvas canvas, Paint paint) {
		// 定义画笔
		paint.setColor(textColor);
		paint.setTextAlign(Paint.Align.CENTER);
		// Uses the same origin and scroll offset as drawHistos, so each label stays centred under
		// its bar.
		float startX = paddingWidth + horizontalSapce + calcHorizontalDistance();
		paint.setTextSize(unitTextSize);
		
		float startY = height - yUnitHeight;;
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		// Places the label baseline one text line below the bar baseline at height − yUnitHeight.
		startY += (float)Math.ceil(fontMetrics.descent - fontMetrics.ascent);
		
		// 画数值
		for (int i=0; i < histoLabel.length; i++) {
			// histoLabel must be set and every entry must parse as an int, or this throws; only
			// multiples of xUnitSpace are drawn, so with 5 the labels 0, 5 and 10 appear but 3
			// does not.
			if (Integer.valueOf(histoLabel[i]) % xUnitSpace != 0) {
				continue;
			}
			float x = startX + (0.5f + i * (1 + histoSpaceRate)) * xUnitWidth;
			canvas.drawText(histoLabel[i], x, startY, paint);
		}
		
		// 画背景，以遮挡纵轴得数值
		float rectY = height - yUnitHeight;
		rectY += (float)Math.ceil(fontMetrics.descent - fontMetrics.ascent) * 0.1f;
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(backgroundColor);
		// Covers the left column from just below the bar baseline to the bottom, hiding x labels
		// scrolled left of the plot area; the y labels are drawn afterwards, so they stay visible.
		canvas.drawRect(0, rectY, paddingWidth + horizontalSapce, height, paint);
	}
	
	/** 画竖条*/
	private void drawHistos(Canvas canvas, Paint paint) {
		if (histoData == null || histoData.length == 0) {
			return;
		}
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(this.histoColor);
		
		// 滑动计算
		float startX = paddingWidth + horizontalSapce + calcHorizontalDistance();
		
		for (int i=0; i < histoData.length; i++) {
			float left = i*(1 + histoSpaceRate)*xUnitWidth + startX;
			float wigth = xUnitWidth;
			boolean isDraw = true;
			// A bar crossing the plot area's left edge is trimmed and moved to that edge, one
			// crossing the view's right edge is narrowed, and one wholly outside either side is
			// skipped.
			if (left < paddingWidth + horizontalSapce &&
					left + wigth > paddingWidth + horizontalSapce) {
				// 超出左边边界,调整坐标和宽度
				wigth = wigth - (paddingWidth + horizontalSapce - left);
				left = paddingWidth + horizontalSapce;
			} else if (left < (float)width &&
					left + wigth > (float)width) {
				// 超出右边边界,调整宽度
				wigth = wigth - (left + wigth - (float)width);
			} else if (left + wigth < paddingWidth + horizontalSapce) {
				// 完全在不可视范围
				isDraw = false;
			} else if (left > (float)width) {
				// 完全在不可视范围
				isDraw = false;
			}
			
			if (isDraw) {
				// For example, with yUnitHeight 50, a top of 600 and a value of 300, top = 0.5 ×
				// 500 + 50 = 300 and the bar runs down to the baseline at 550.
				float top = (1 - histoData[i] / maxHistoHeightValue) * yUnitHeight * 10 + yUnitHeight;
				// The minimum height is 0.1% of the 10-row range, rounded up: ceil(0.5) = 1 px for
				// 50 px rows. This lets zero and negative values still show as a sliver.
				int ddp = (int) Math.ceil(10 * yUnitHeight * DEF_MIN_HISTO_HEIGHT);
				if ((yScaleNum - 1) * yUnitHeight - top < ddp) {
					top = (yScaleNum - 1) * yUnitHeight - ddp;
				}
				canvas.drawRect(left, top, left + wigth, (yScaleNum - 1) * yUnitHeight, paint);
			}
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		// Must run before drawing, because every step reads the sizes, row height and scroll limit
		// it sets from the current view size and data.
		getViewSize();
		// 背景
		drawBackground(canvas, paint);
		// 画轴
		drawAxis(canvas, paint);
		// 画横向单位刻度
		drawXUnit(canvas, paint);
		// 画纵轴单位坐标
		drawYUnit(canvas, paint);
		// 画竖状图
		drawHistos(canvas, paint);
	}
	
	/**滑动模拟*/
	private void doScroll() {
		// For example, a 10 px drag to the right with factor 2 adds 20 and moves the content
		// right; limits are applied later, in calcHorizontalDistance.
		horizontalDistance += (moveX - moveStartX) * scrollFactor;
		// Resetting the start point makes each move event add only its own increment.
		moveStartX = moveX;
		invalidate();
	}
	
	/** 执行点击事件*/
	@Override
	public boolean performClick() {
		return super.performClick();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE: // 移动
			moveX = event.getX();
			doScroll();
			break;

		case MotionEvent.ACTION_DOWN: // 按下
			moveEnd = false;
			// Only the press position is stored, so a new drag continues from the current scroll
			// offset.
			moveStartX = event.getX();
			break;

		case MotionEvent.ACTION_UP: // 抬起
			moveEnd = true;
			// Runs click handling on every release, including the end of a drag.
			performClick();
			break;
		}
		// Returning true for every action, including ACTION_DOWN, keeps the gesture's move and up
		// events coming to this view.
		return true;
	}
	
	/** 计算出要显示的最大纵轴的数值
	 * @param maxHeigh 需要显示的最大竖轴数值
	 * @return 最大竖轴 */
	private float calcHistoMaxValue(float maxHeigh) {
		float mulip = 1.0f;
		int max1 = 0;
		//把数值转换成整数部分一位，小数部分若干位的的数值
		if(maxHeigh > 1) {
			// For 537 the loop sees 537, 53.7 and 5.37, so mulip becomes 1000 and max1 becomes 5.
			for (float temp = maxHeigh; temp > 1; temp /= 10) {
				mulip *= 10;
				if (temp < 10) {
					max1=(int)temp;
				}
			}
		}

		// max1 stays 0 when the division lands on exactly 1, as with 10 or 100, and such values
		// are kept as the top; values of 1 or less give 1.
		if (max1 == 0) {
			if (maxHeigh > 1) {
				maxHeigh = 1 * mulip;
			} else {
				maxHeigh = 1;
			}
		} else {
			if (maxHeigh > 1) {
				// Rounds up to the next leading digit: 537 gives (5 + 1) × 0.1 × 1000 = 600, 9
				// gives 10, and 500 also rises to 600.
				maxHeigh = ((max1 + 1) * 0.1f) * mulip;
			} else {
				maxHeigh = 1;
			}
		}
		return maxHeigh;
	}
}
