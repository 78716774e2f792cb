/*
 * Draws a two-series chart of temperature (series 0) and humidity (series 1) over a horizontal
 * timeline, with a label row underneath and value scales on the left and right edges. onDraw calls
 * setCanvas first, which derives font sizes, spacings and the baseline xDespHeight from the view's
 * current size; the drawing methods after it read those fields, so that order must hold. Callers
 * call setCurveCount and then setData once per series. Values at or above POINT_ERR count as
 * hidden points.
 */
package com.galmevo.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.galmevo.base.R;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;

public class ChartTemperHum extends View {
	private static final int LINE_INDEX_TEMPER = 0;
	private static final int LINE_INDEX_HUM = LINE_INDEX_TEMPER + 1;

	/**
	 * drawLines compares the int part of each value with this; a segment that touches a hidden
	 * point is drawn only in part or not at all.
	 */
	private static final float POINT_ERR  = (127.0f);

	private  float fontBigSize;
	private  float fontSmallSize;
	/**
	 * Index 0 colors temperature and index 1 humidity; the point paints, corner bars and gradient
	 * take their colors from here.
	 */
	private int[] curveColor = {0xFFFDFF80, 0xFF28EDFF};

	private static final int[] SHADOWS_COLORS_BLUE = new int[] {
			0x3317A7E2, 0x1117A7E2, 0x0017A7E2 };
	private int[] shadowColors = SHADOWS_COLORS_BLUE;

	/**
	 * Y of value 0, computed in setCanvas; point y values are measured upward from it and the
	 * labels sit below it.
	 */
	private float xDespHeight;

	private float xSpace;
	private float xToDespSapce;
	private float xPointR;
	private float xAxisSpace;

	private float ySpace;
	private float topColorLineHeight;

	/**
	 * ySpace is the height of one unit. A tick is drawn every 20 units, so 100 gives five ticks,
	 * one for each YLeftAxisDesps entry.
	 */
	private int yUnitCount = 100;
	/**
	 * The width is split into 12 slots: data points are one slot apart and axis labels two slots
	 * apart.
	 */
	private int xUnitCount = 12;

	String[] XMainAxisDesps = { "01:00", "03:00", "05:00", "07:00",
			"9:00", "11:00" };

	String[] XTempHumAxisDesps = { "32° 75%", "31° 25%", "30° 72%",
			"29° 75%", "28° 24%", "29° 32%" };
	String[] YLeftAxisDesps = { "21", "22", "23", "24", "25"};
	
	//各条曲线的数据
	private float[][] staticData = null;

	private float[] pointX = null;
	
	private Paint pMainColor;
	private Paint pXLine;

	private Paint pBig;
	private Paint pSamll;
	private Paint pPointOut;
	private Paint pPointIn;
	private Paint pLine;
	private Paint pLinePoint;
	private Paint pYLeftColor;
	private Paint pYRightColor;

	private String language;

	public ChartTemperHum(Context context) {
		super(context);
		init();
	}

	public ChartTemperHum(Context context,AttributeSet attrs) {
		super(context,attrs);
		init();
	}

	public ChartTemperHum(Context context, AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		initPaints();
	}

	/**
	 * 初始化画笔
	 */
	private void initPaints() {
		pXLine = new Paint();
		pXLine.setColor(0x44ffffff);  

		pBig = new Paint();
		pBig.setColor(Color.WHITE);  
		pBig.setAntiAlias(true); 
		// Y轴刻度文字
		pSamll = new Paint();
		pSamll.setColor(Color.WHITE);
		pSamll.setAntiAlias(true); 

		// 曲线点外层，半透明白色圆圈
		pPointOut = new Paint();
		pPointOut.setColor(0x44ffffff);
		pPointOut.setAntiAlias(true);
		pPointOut.setStrokeWidth(3);
		pPointOut.setStyle(Paint.Style.STROKE);
		//曲线点内层，实例圆圈
		pPointIn = new Paint();
		pPointIn.setColor(curveColor[LINE_INDEX_HUM]);
		pPointIn.setAntiAlias(true);
		pPointIn.setStyle(Paint.Style.FILL);

		//左上角 左边 单位颜色
		pYLeftColor = new Paint();
		pYLeftColor.setColor(curveColor[LINE_INDEX_TEMPER]);
		pYLeftColor.setStyle(Paint.Style.FILL);
		pYLeftColor.setAntiAlias(true);
		//左上角 右边 单位颜色
		pYRightColor = new Paint();
		pYRightColor.setColor(curveColor[LINE_INDEX_HUM]);
		pYRightColor.setStyle(Paint.Style.FILL);
		pYRightColor.setAntiAlias(true);

		//线形画笔，用来画曲线
		pLine = new Paint();
		pLine.setAntiAlias(true);
		pLine.setStrokeWidth(6);
		pLine.setStyle(Paint.Style.STROKE);
		pLine.setStrokeCap(Paint.Cap.ROUND);

		pMainColor = new Paint();
		pMainColor.setAntiAlias(true);
		pMainColor.setStrokeWidth(10);
		// Field initializers run before the constructor body calls init, so mainColor already
		// holds its value here.
		pMainColor.setColor(mainColor);
		pMainColor.setStyle(Paint.Style.STROKE);
		pMainColor.setStrokeCap(Paint.Cap.ROUND);

		pLinePoint = new Paint();
		pLinePoint.setAntiAlias(true);
		pLinePoint.setColor(curveColor[LINE_INDEX_TEMPER]);
		pLinePoint.setStyle(Paint.Style.FILL);
	}

	private int mWidth;
	private int mHeight;
	private int mainColor = 0xFF28AAE4;
	private boolean isShowYRight = true;

	@Override
	protected void onDraw(Canvas canvas) {

		// Must run first, because every spacing used below is recomputed here from the current
		// size.
		setCanvas(canvas);
		// Curves go first, so the axis text and markers are drawn over them.
		drawLines(canvas);//画各曲线
		drawXAxisDesps(canvas);
		drawYAxisDesps(canvas);
	}

	/**
	 * 画X轴数据点描述 数值及分割线
	 * 
	 * @param canvas
	 */
	private void drawXAxisDesps(Canvas canvas) {
		pXLine.setAlpha(100);
		//x无数值，画一条直线
		canvas.drawLine(0, xDespHeight, mWidth, xDespHeight, pXLine);
		for (int i = 0; i < XMainAxisDesps.length; i++){
			// Markers are two slots apart, offset by one slot. At width 960: xSpace 80, xAxisSpace
			// 160, xPointR 10, so x = 75, 235, 395...
			float x = xSpace + i * xAxisSpace - xPointR / 2;
			float y = xDespHeight;
			//内层原点颜色
			canvas.drawCircle(x, y, xPointR, this.pPointIn);
			//外层白色
			canvas.drawCircle(x, y, xPointR, this.pPointOut);
			
			Rect bounds = new Rect();
			pBig.getTextBounds(XMainAxisDesps[i], 0, XMainAxisDesps[i].length(), bounds);
			int w = bounds.width();
			// 2倍 固定间隔
			canvas.drawText(XMainAxisDesps[i],
					xAxisSpace * i+(xAxisSpace-w)/2, xDespHeight+xToDespSapce+fontBigSize,
					pBig);
		}
	}

	/**
	 * 左 温度轴，右 湿度轴
	 * @param canvas
	 */
	private void drawYAxisDesps(Canvas canvas) {
		int n = yUnitCount;
			// 左侧颜色， 右侧颜色
			canvas.drawLine(0, 0, (fontSmallSize*3f), 0, pYLeftColor);
			if (isShowYRight) {
				canvas.drawLine(mWidth-(fontSmallSize*3f), 0, mWidth, 0, pYRightColor);
			}


		for (int i = 0; i <= n; i++) {
			// 每20个单位画一个刻度
			if (i != 0 && i % (20) == 0) {
					// For i = 20..100 this reads entries 0..4. The y is the tick height plus half
					// a small font, so the text sits centered on the tick.
					canvas.drawText(YLeftAxisDesps[i / 20 - 1],
							(fontSmallSize / 2) ,
							xDespHeight - i * ySpace + fontSmallSize/2,
							pSamll);
					if (isShowYRight) {
						// The right scale is always the unit count itself with a percent sign: 20%
						// to 100%.
						String temp2 = i + "%";
						Rect bounds = new Rect();
						pSamll.getTextBounds(temp2, 0, temp2.length(), bounds);
						int w = bounds.width(); // 计算文字所在矩形的宽度
						// Right-aligned by subtracting the measured text width from the view
						// width.
						canvas.drawText(temp2, (mWidth - w),
								xDespHeight - i * ySpace+ fontSmallSize/2,
								pSamll);
					}
			}
		}
	}

	/**
	 * 画两条线
	 * 
	 * @param canvas
	 */
	private void drawLines(Canvas canvas) {
		if(staticData == null)
			return;
		Path path;
		/**
		 * 顶颜色 线条顶部
		 */
		float freTopY = mHeight;
		Point fPoint;
		Point lPoint;

		int height = mHeight;

		// Both series must be set, or nothing is drawn.
		if(staticData.length < 2)
			return;

		// Goes from the last series to the first, so temperature is painted over the humidity
		// fill. A null series stops drawing for every series not yet drawn.
		for(int kLine = staticData.length - 1; kLine >= 0; kLine--){
			float lineData[] = staticData[kLine];
			fPoint = new Point();
			lPoint = new Point();
			path = new Path();

			if(lineData == null)
				return;

			// Each pass joins point i to point i+1, so a series of length 0 or 1 draws nothing.
			int m = lineData.length - 1;
			path.reset();
			path.moveTo(0, height);//左下角
			for (int i = 0; i < m; i++) {
				fPoint.x = (int) (xSpace * i - xPointR / 2);
				// Example: value 25, ySpace 4.1, baseline 476 gives y = 476 - 102.5, truncated to
				// 373.
				fPoint.y = (int) (xDespHeight - lineData[i] * ySpace);
				lPoint.x = (int) (xSpace * (i + 1) - xPointR / 2);
				lPoint.y = (int) (xDespHeight - lineData[i + 1] * ySpace);

				// freTopY tracks the highest point reached so far and is passed to drawShadow.
				if(freTopY >  fPoint.y)
					freTopY = fPoint.y;

				//根据两点的数值及是否可见，来画点或曲线
				if(kLine == LINE_INDEX_TEMPER){
					//画温度曲线
					pLine.setColor(curveColor[LINE_INDEX_TEMPER]);
					// With only the right point visible, a dot is drawn there; with only the left
					// visible, a dot on the left; with both visible, a line plus both dots. With
					// both hidden nothing is drawn.
					if (((int) lineData[i] >= POINT_ERR) && ((int) lineData[i + 1] <  POINT_ERR)) {
						canvas.drawCircle(lPoint.x, lPoint.y, xPointR, pLinePoint);//右圆点，实心
					} else if (((int) lineData[i + 1] >= POINT_ERR) && ((int) lineData[i] < POINT_ERR)) {
						canvas.drawCircle(fPoint.x, fPoint.y, xPointR, pLinePoint);//左圆点，实心
					} else if( (int) lineData[i + 1] < POINT_ERR || (int) lineData[i] < POINT_ERR){
						pLine.setColor(curveColor[LINE_INDEX_TEMPER]);
						canvas.drawLine(fPoint.x, fPoint.y, lPoint.x, lPoint.y, pLine);

						canvas.drawCircle(fPoint.x, fPoint.y, xPointR, pLinePoint);
						canvas.drawCircle(lPoint.x, lPoint.y, xPointR, pLinePoint);
					}
				}else if(isShowYRight){
					//画湿度
						pLine.setColor(curveColor[LINE_INDEX_HUM]);
						if (((int) lineData[i] >= POINT_ERR) && ((int) lineData[i + 1] < POINT_ERR)) {
							// With only the right point visible, a 1-pixel dot is drawn there; the
							// other partial and hidden cases draw nothing.
							canvas.drawCircle(lPoint.x, lPoint.y, 1, pLine);
						} else if (((int) lineData[i + 1] >= POINT_ERR) && ((int) lineData[i] < POINT_ERR)) {
							// 只有左点可见，不画
						} else if (((int) lineData[i + 1] >= POINT_ERR) && ((int) lineData[i] >= POINT_ERR)) {
							// 两点都不可见，不画
						}else {//湿度数值可见，则画曲线
							pLine.setColor(curveColor[LINE_INDEX_HUM]);
							// Both control points sit at the midpoint x, each at its own
							// endpoint's height. This gives an S-shaped join that is flat at both
							// ends.
							int midX = (fPoint.x + lPoint.x) / 2;

							Point P1 = new Point();
							Point P2 = new Point();
							P1.y = fPoint.y;
							P1.x = midX;
							P2.y = lPoint.y;
							P2.x = midX;

							// Subpaths pile up on this series' path, so each drawShadow call fills
							// every segment added so far. The humidity curve shows only as the top
							// edge of this fill.
							path.moveTo(fPoint.x, fPoint.y);

							path.cubicTo(P1.x, P1.y, P2.x, P2.y, lPoint.x,
									lPoint.y);

							// 添加阴影
							path.lineTo(lPoint.x, xDespHeight);
							path.lineTo(fPoint.x, xDespHeight);
							path.close();//封闭
							
							drawShadow(canvas, path, fPoint, lPoint, freTopY);
						}
				}
			}


		}
	}

	/**
	 * 画渐变
	 * 
	 * @param canvas
	 * @param path
	 * @param fPoint
	 * @param lPoint
	 * @param top
	 */
	private void drawShadow(Canvas canvas, Path path, Point fPoint, Point lPoint, float top) {
		Paint pathPaint = new Paint();

		//内部为渐变效果
		int bgColor = UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_main_theme_bg, ThemeManager.getColor(R.color.comm_main));
		// A vertical gradient from y 0 to the baseline, from the humidity color to the theme
		// background color, mirrored beyond that range.
		final Shader shader = new LinearGradient(0, 0,
				0, xDespHeight, this.curveColor[1], bgColor, Shader.TileMode.MIRROR);
		pathPaint.setShader(shader);//画笔属性设置
		pathPaint.setStyle(Paint.Style.FILL);//填充模式，画笔形状

		canvas.drawPath(path, pathPaint);

		pathPaint.setShader(null);
	}

	/**
	 * @param onUnitDesps 设置左侧轴数值
	 */
	public void setYLeftDesps(String[] onUnitDesps){
		this.YLeftAxisDesps = onUnitDesps;
	}

	/**
	 * @param isShowRightAxisDesps 是否显示右侧轴
	 */
	public void setIsShowYRight(boolean isShowRightAxisDesps){
		this.isShowYRight = isShowRightAxisDesps;
	}

	public void setLanguage(String l) {
		language = l;
	}

	/**
	 * @param lineCount 曲线数量
	 */
	public void setCurveCount(int lineCount){
		// Replaces all earlier series with empty slots; it must be called before setData.
		staticData = new float[lineCount][];
	}

	/**
	 * @param index
	 * @param lineData 曲线数据
	 */
	public void setData(int index, float[] lineData){
		if(lineData == null)
			return;
		if(staticData == null || staticData.length <= index)
			return;

		// While slot 0 is empty, any index is sent to slot 0, so the first stored array always
		// becomes the temperature series.
		if(staticData[0] == null){//第一条特殊处理
			index = 0;
		}
		staticData[index] = lineData;

	}

	public void setXMainDesps(String x[]){
		this.XMainAxisDesps = x;
	}

	private void setCanvas(Canvas canvas){

		mHeight = getHeight();
		mWidth = getWidth();

		System.out.println("----cavas--xDespHeight: " + mHeight);

		// Sizes scale with the width; integer division gives 35 and 26 at width 960.
		fontBigSize = mWidth / 27;
		fontSmallSize = 0;

		fontSmallSize = mWidth / 36;

		canvas.save();
		canvas.translate(0, 0);
		canvas.clipRect(0, 0, mWidth, mHeight);

		pBig.setTextSize(fontBigSize);

		pSamll.setTextSize(fontSmallSize);

		xSpace = mWidth / xUnitCount;
		xAxisSpace = mWidth / xUnitCount * 2;

		xPointR = mWidth / 96;

		// At width 960 this gives 44.44, the gap both above and below the label row.
		xToDespSapce = mWidth / 21.6f;
		pYLeftColor.setStrokeWidth(this.xPointR*4);
		pYRightColor.setStrokeWidth(this.xPointR*4);
		// Reserves the corner-bar stroke plus one small font at the top, so the highest tick
		// clears the bars.
		topColorLineHeight = pYRightColor.getStrokeWidth() + fontSmallSize;

		// At 960x600: 600 - (88.89 + 35) = 476.11, leaving room below for gap, label and gap.
		xDespHeight = mHeight - (2 * xToDespSapce + fontBigSize);

		// At 960x600: (476.11 - 66) / 100 ≈ 4.10 pixels per unit.
		ySpace = (xDespHeight-topColorLineHeight) / yUnitCount;

		canvas.restore();
	}

}
