/*
 * Draws a circular two-state indicator centred in the view: a flat background, two touching ring
 * bands with a gap at the top, a gradient-filled centre disk with a soft shadow, an optional
 * centre outline, large centred action text, and a smaller status or alert line below it. Setters
 * change strings, open or closed arc paths, and colour-row indices; most do not redraw, so
 * refreshView or postRefreshView requests the redraw. Sizes are density-scaled in
 * initOrRefreshSize and shrunk on the first draw if the view is too short. onDraw moves the origin
 * to the centre and paints the layers in a fixed order.
 */
package com.galmevo.view.custom.circleflowview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.lang.reflect.Method;

import com.galmevo.base.R;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;

public class CircleMagnetLockView extends View
{
	private static final boolean DEBUG = false;
	private static final String TAG;

	static {
		TAG = "CircleMagnetLockView";
	}

	private Paint mFixCirclePaint; 			 //背景圆
	private Paint mCenterShadowPaint;		 //中心阴影
	private Paint mOuterCirclePaint; 		 //外圆动画
	private Paint mInnerCirclePaint; 		 //内圆动画
	private Paint mShadowPaint; 			 //内圆阴影层
	private Paint mCenterStrokePaint; 		 //中心边框
	private TextPaint mTextPaint;			 //文本绘制

	private RectF mOuterStrokeRect; 		 //外圆Rect
	private RectF mInnerStrokeRect; 		 //内圆Rect

    /**
     * These starting values are replaced during construction by initOrRefreshSize, which
     * multiplies the same unit counts by density and sizeScale.
     */
    private int mDrawAreaSize = 66 * 4; 		//绘制区域，即实际显示的正方形的大小
    private int mCircleRadius = 85 * 1; 		//中心圆的半径
    private int mStrokeSize = 20 * 1; 		//内外圈的宽度
    private int mShadowWidth = (int)(1.5d * 4); 		//中心圆的边框宽度
    private int mActionTextSize = 15 * 2; 	//中心文字的大小
    private int mStatusTextSize = 15; 		//状态文字的大小
    private int mPointRadius = 2; 			//外圆点
    private int mBottomTxtMarginCenter = 12 * 2; //底部文字与中心之间距离
    /**
     * Set to 0.8 when hasSmartBar reports true, and reduced further by initIfNecessary when the
     * drawing area is taller than the view.
     */
    private float sizeScale = 1.0F; 		 // 尺寸缩放比例


	private int mBackgroudColor = 0xFF28AAE4; 	 	//背景色
	private int mInnerBgColor = 0xFF6A93D1;	            //内圆背景色
	private int mOuterBgColor = 0xFF2CBFEA;	            //外圆背景色
    /**
     * Two-colour top-to-bottom rows for the centre disk, chosen by mInnerWhich, which the status
     * setters set to 0 or 1.
     */
    private int[][] mInnerColors = new int[][]{
									new int[]{0xFF684FE9,0xFF4373FB},
									new int[]{0xFFFE0970,0xFFFF5667}, };
    /**
     * Three-colour rows for the outer ring. Row 0 is used while an alert shows and the status
     * setters pick rows 1 to 4, so a replacement array needs five rows of three.
     */
    private int[][] mOuterColors = new int[][] {
							new int[] {0xFFBFF79E,0xFFF8FE38,0xFFFFE228},
							new int[] {0xFF29ECFE,0xFF99F0C5,0xFFFFF38F},
							new int[] {0xFF28EDFF,0xFFFDFF80,0xFFFF71C7},
							new int[] {0xFFFF8451,0xFFFD645C,0xFFFF396A},
							new int[] {0xFF28EDFF,0xFFFFFF7F,0xFFFF70C7}};

      private int mInnerCloseColor = 0xFF684FE9;    //内圆关闭色
      private int mInnerOpenColor = 0xFFFF5EA2;   //内圆开启色
      private int mInnerStatusColor = 0xFF684FE9;     //内圆状态颜色
      private int mCenterStrokeColor = 0xFFFFDAEB;    //中心边框颜色

    private int mOuterTopColor = 0xFF28EDFF;    //外圆的渐变起始色
    private int mOuterCenterColor = 0xFFFFFF7F; //外圆的渐变中间色
    private int mOuterBottomColor = 0xFFFF70C7; //外圆的渐变结束色
    private int mShadowColor = 0x20000000;//内圆阴影层


	private String mActionStr; 				//当前显示的文字，锁定 | 解锁
	private String mStatusStr; 				//文字，打开 | 关闭
	private String mAlertMsg; 				//警告文字
	private float mAlertMsgWidth; 			//报警时文字的宽度
	private float mActionStrWidth;			//行为文字的宽度
	private float mStatusStrWidth; 		    //状态文字的宽度
	private Path mOuterStrokePath; 			//外圆笔画的外形
	private Path mInnerStrokePath; 			//内圆笔画的外形
	// 辅助类，用户计算Path的一些长度和Position
	private PathMeasure mOutPathMeasure; 	//外圆的PathMeasure
	private PathMeasure mInnerPathMeasure; 	//内圆的PathMeasure
	private float[] mPointPosition; 		//点的位置信息

	// 这边需要根据门的开关状态，调整外圈 - 内圈起始颜色
	private boolean isOuterClosed;
	private boolean isInnerClosed;

	// 记录View宽和高
	private int mWidth; //view的宽度
	private int mHeight; //view的高度

	// 外圈配色索引
	private int mOuterWhich;
	// 内圈配色索引
	private int mInnerWhich;
	// 警告时显示
	private boolean mShowAlertStroke;
	
	// 默认为true。为false时，始终绘制中心边框
	private boolean isCheckCenterStroke = true;

	/**
	 * Angular gap in degrees left at the top of each ring when open. minSweepAngle is the tiny gap
	 * used when closed, which gives an almost full ring.
	 */
	private float maxOutSweepAngle = 74;
	private float maxInnerSweepAngle = 90;
	private float minSweepAngle = 0.1F;

	public CircleMagnetLockView(Context context)
	{
		this(context, null);

	}

	public CircleMagnetLockView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs);

	}

	// 设置动作文字
	public void setActionStr(String str) {
			this.mActionStr = str;
			mActionStrWidth = measureTxtWidth(mActionStr, mActionTextSize);

	}



	public String getActionStr() {
		return this.mActionStr;
	}

	public void setStatusStr(String str) {
			this.mStatusStr = str;
			mStatusStrWidth = measureTxtWidth(mStatusStr, mStatusTextSize);

	}
	
	public String getStatusStr() {
		return this.mStatusStr;
	}

	public boolean isOuterClosed() {
		return isOuterClosed;
	}

	/**
	 * Only the outer arc path is rebuilt here; the view is not invalidated.
	 */
	public void setOuterClosed(boolean isOuterClosed) {
		this.isOuterClosed = isOuterClosed;
		calculateOuterStroke(isOuterClosed ? 0F : 1F);
	}

	public boolean isInnerClosed() {
		return isInnerClosed;
	}

	public void setInnerClosed(boolean isInnerClosed) {
		this.isInnerClosed = isInnerClosed;
		calculateInnerStroke(isInnerClosed ? 0F : 1F);
	}

	/**刷新view*/
	public void refreshView() {
		invalidate();
	}

	/**
	 * post queues the invalidate on the view's message queue, so this may be called off the UI
	 * thread.
	 */
	public void postRefreshView(){
		post(new Runnable() {
			@Override
			public void run() {
				refreshView();
			}
		});
	}

	public int[][] getmInnerColors() {
		return mInnerColors;
	}

	public void setmInnerColors(int[][] mInnerColors) {
		this.mInnerColors = mInnerColors;
	}

	public int[][] getmOuterColors() {
		return mOuterColors;
	}

	public void setmOuterColors(int[][] mOuterColors) {
		this.mOuterColors = mOuterColors;
	}

	/**
	 * Created once, on the first setAlertStroke call, and then reused so that removeCallbacks can
	 * find and cancel the pending instance.
	 */
	private Runnable mAlertClear;

	public boolean getAlertStrokeEnable() {
		return mShowAlertStroke;
	}
	
	public void setIsCheckCenterStroke(boolean isCheckCenterStroke){
		this.isCheckCenterStroke = isCheckCenterStroke;
	}
	
	public void setCenterStrokeColor(@ColorInt int color){
		this.mCenterStrokeColor = color;
	}

	private static final int SF_ALERT_MS_TIME = 10000;
	/**
	 * The pending clear is cancelled first, so each enabling call restarts the ten-second window
	 * and a disabling call stops it. The timeout resets only the flag and leaves mAlertMsg in
	 * place. Setting the flag does not redraw by itself.
	 */
	public void setAlertStroke(boolean enable, String txt) {
		removeCallbacks(mAlertClear);
		this.mShowAlertStroke = enable;
		this.mAlertMsg = txt;
		mAlertMsgWidth = measureTxtWidth(mAlertMsg, mStatusTextSize);
		if(null == mAlertClear) {
			mAlertClear = new Runnable() {
				@Override
				public void run() {
					mShowAlertStroke = false;
					postInvalidate();
				}
			};
		}
		if(enable) {
			// 10s清除该状态，避免状态卡死
			postDelayed(mAlertClear, SF_ALERT_MS_TIME);
		}
	}

	/**
	 * Example: inner open and outer open selects inner row 1 and outer row 3; inner closed and
	 * outer open selects rows 0 and 2. An outer ring that is closed always uses row 1.
	 */
	public void setPanelShowStatus(boolean innerOpen, boolean outerOpen)
	{
		if (innerOpen) {
			mInnerWhich = 1;
			mOuterWhich = outerOpen ? 3 : 1;
		}
		else {
			mInnerWhich = 0;
			mOuterWhich = outerOpen ? 2 : 1;
		}
	}

	/**
	 * Same mapping as setPanelShowStatus, except that inner closed with outer open selects outer
	 * row 4 instead of 2.
	 */
	public void set2in1PanelShowStatus(boolean innerOpen, boolean outerOpen)
	{
		if (innerOpen) {
			mInnerWhich = 1;
			mOuterWhich = outerOpen ? 3 : 1;
		}
		else {
			mInnerWhich = 0;
			mOuterWhich = outerOpen ? 4 : 1;
		}
	}

	/**
	 * Cancels a pending alert timeout so that its runnable does not run after the owner is done
	 * with the view.
	 */
	public void release() {
		removeCallbacks(mAlertClear);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// 初始化组件
		initIfNecessary();

		// 绘制背景色
		canvas.drawColor(mBackgroudColor);

		// 所有的绘制均以中心点为基准
		canvas.save();
		// Every helper below, and the rects built in initOrRefreshSize, is expressed around (0,0)
		// at the view centre. The layers are painted in order, so the shadow and centre disk cover
		// the inner parts of the rings and the text lands on top.
		canvas.translate(mWidth / 2, mHeight / 2);
		// 绘制背景圈
		drawBackgroudStroke(canvas);
		// 绘制外圈动画
		drawOuterStroke(canvas);
		// 绘制内圈阴影层
		drawInnerShadow(canvas);
		// 绘制内圈圈动画
		drawInnerCircle(canvas);
		//绘制中心区域的线
		drawCenterStroke(canvas);
		// 绘制文字信息
		drawCenterTxt(canvas);

		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private void init(Context context, AttributeSet attrs)
	{
		// On a device where hasSmartBar returns true, every size in initOrRefreshSize is computed
		// at 80 percent.
		if(hasSmartBar()){
			sizeScale = 0.8F;
		}
		// Paints, rects, paths and PathMeasures must exist before initOrRefreshSize, because it
		// sets their stroke widths and builds the arc paths.
		mFixCirclePaint = new Paint();
		mFixCirclePaint.setAntiAlias(true);
		mFixCirclePaint.setStyle(Paint.Style.STROKE);
		mCenterShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCenterStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mOuterCirclePaint = getStrokePaint();
		mInnerCirclePaint = getStrokePaint();
		mShadowPaint = getStrokePaint();
		mShadowPaint.setColor(mShadowColor);
		mCenterStrokePaint.setStyle(Paint.Style.STROKE);

		//WHITE 文字信息
		mTextPaint = new TextPaint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setStyle(Paint.Style.FILL);

		// 用来定义外围几个单位的矩形
		mOuterStrokeRect = new RectF();
		mOuterStrokePath = new Path();
		mInnerStrokeRect = new RectF();
		mInnerStrokePath = new Path();
		mOutPathMeasure = new PathMeasure();
		mInnerPathMeasure = new PathMeasure();
		mPointPosition = new float[2];
		initOrRefreshSize();
		// The background and the outer backdrop share one theme colour and the inner backdrop uses
		// another; these override the field defaults.
		mBackgroudColor = UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_main_theme_bg,
				ThemeManager.getColor(R.color.comm_main));
		mOuterBgColor = UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_main_theme_bg,
				ThemeManager.getColor(R.color.comm_main));
		mInnerBgColor = UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_main_light_theme_bg,
				ThemeManager.getColor(R.color.comm_main_light));

	}

	/**
	 * 初始化或刷新view相关参数
	 */
	private void initOrRefreshSize() {

		// Worked example: density 2 and sizeScale 1 give ratio 2, so mDrawAreaSize = 528,
		// mCircleRadius = 170, mStrokeSize = 40, mShadowWidth = 12 and mPointRadius = 4.
		float ratioScale = getResources().getDisplayMetrics().density * sizeScale;
		mDrawAreaSize = Math.round(264  * ratioScale); 		//绘制区域，即实际显示的正方形的大小
		mCircleRadius = Math.round(85 * ratioScale); 		//中心圆的半径
		mStrokeSize = Math.round(20  * ratioScale); 		//内外圈的宽度
		mShadowWidth = Math.round((1.5F) * 4  * ratioScale); 		//中心圆的边框宽度
		mActionTextSize = Math.round(15 * 2  * ratioScale); 	//中心文字的大小
		mStatusTextSize = Math.round(15  * ratioScale); 		//状态文字的大小
		mPointRadius = Math.round(2   * ratioScale); 			//外圆点
		mBottomTxtMarginCenter = Math.round(12 * 2  * ratioScale); //底部文字与中心之间距离

		mFixCirclePaint.setStrokeWidth(mStrokeSize);
		mOuterCirclePaint.setStrokeWidth(mStrokeSize);
		mInnerCirclePaint.setStrokeWidth(mStrokeSize);
		// The shadow stroke is wider by mShadowWidth on each side, so drawing it under a ring
		// leaves a dark halo; with the numbers above it is 40 + 24 = 64.
		mShadowPaint.setStrokeWidth(mStrokeSize + mShadowWidth * 2);

		// 设置内圆的矩形，
		int innCircleRadius = mCircleRadius + mStrokeSize / 2;
		// The inner ring is centred half a stroke beyond mCircleRadius, so its band spans
		// mCircleRadius to mCircleRadius + mStrokeSize. The outer ring sits one stroke further
		// out, so the two bands touch (e.g. 170–210 and 210–250).
		mInnerStrokeRect.set(-innCircleRadius, -innCircleRadius, innCircleRadius, innCircleRadius);

		// 设置外圆的矩形，
		int outCircleRadius = innCircleRadius + mStrokeSize;
		mOuterStrokeRect.set(-outCircleRadius, -outCircleRadius, outCircleRadius, outCircleRadius);
		// 设置内外圆 的起始弧度
		setArcPathSweepAngle(mOuterStrokePath, mOuterStrokeRect, minSweepAngle);
		setArcPathSweepAngle(mInnerStrokePath, mInnerStrokeRect, minSweepAngle);
	}

	// 初始化笔画信息
	private Paint getStrokePaint()
	{
		Paint strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeCap(Paint.Cap.ROUND); // 设置两端为圆角
		return strokePaint;
	}

	/**
	 * Leaves a gap of sweepAngle degrees centred on the top (-90°). With 74 the arc starts at -53°
	 * and runs 286°, ending at -127°.
	 */
	private void setArcPathSweepAngle(Path mPath, RectF mInnerStrokeRect, float sweepAngle)
	{
		mPath.reset();
		mPath.addArc(mInnerStrokeRect, -90 + sweepAngle / 2, 360 - sweepAngle);
		// The matching PathMeasure is rebound after every rebuild, because it measures the path as
		// it was when setPath was called.
		if(mPath == mOuterStrokePath){
			mOutPathMeasure.setPath(mOuterStrokePath, false);
		}else if(mPath == mInnerStrokePath){
			mInnerPathMeasure.setPath(mInnerStrokePath, false);
		}
	}

	private void initIfNecessary()
	{
		// Measured sizes exist only after layout, so this retries on each draw until both are
		// non-zero; after that they are not read again.
		if (mWidth == 0 || mHeight == 0)
		{
			// 控件的宽度和高度，在view绘制之后，才能生效
			mWidth = getMeasuredWidth();
			mHeight = getMeasuredHeight();
			if(mDrawAreaSize > mHeight){
				// Example: a drawing area of 528 in a 400-pixel-high view with mPointRadius 4
				// scales sizeScale by 396 / 528 = 0.75, and all sizes are then recomputed smaller.
				sizeScale *= (mHeight - mPointRadius)/(mDrawAreaSize*1.0F);
				initOrRefreshSize();
			}
			Log.d(TAG, "init view size, mWidth=" + mWidth + ", mHeight=" + mHeight + ", mDrawAreaSize=" + mDrawAreaSize);
		}
	}

	// 绘制圆
	private void drawBackgroudStroke(Canvas canvas)
	{
		// Same radii as the rects in initOrRefreshSize. These full circles are the backdrops under
		// the partial ring arcs.
		int innCircleRadius = mCircleRadius + mStrokeSize / 2;
		mFixCirclePaint.setColor(mInnerBgColor);
		canvas.drawCircle(0, 0, innCircleRadius, mFixCirclePaint);
		int outCircleRadius = innCircleRadius + mStrokeSize;
		mFixCirclePaint.setColor(mOuterBgColor);
		canvas.drawCircle(0, 0, outCircleRadius, mFixCirclePaint);
	}

	/**
	 * The action text is centred horizontally with its baseline at the centre line. The status or
	 * alert line sits lower, its baseline mBottomTxtMarginCenter + mStatusTextSize below the
	 * centre (78 pixels at density 2).
	 */
	private void drawCenterTxt(Canvas canvas)
	{
		//绘制中间文字,字号大一点
		if (!TextUtils.isEmpty(mActionStr))
		{
			Paint.Align align = mTextPaint.getTextAlign();

			// The previous alignment is restored afterwards, because the lines below are
			// positioned at -width / 2 using widths measured earlier and rely on the paint's
			// earlier alignment.
			mTextPaint.setTextAlign(Paint.Align.CENTER);
			refitText(mActionStr, mCircleRadius * 2);
			canvas.drawText(mActionStr, 0, 0, mTextPaint);

			mTextPaint.setTextAlign(align);
		}

		if(mShowAlertStroke){
			if (!TextUtils.isEmpty(mStatusStr))
			{
				// 动作提醒
				mTextPaint.setTextSize(mStatusTextSize);
				// In alert mode the alert message replaces the status line, and it is drawn only
				// when a status string is also set.
				canvas.drawText(mAlertMsg, -(mAlertMsgWidth / 2), mBottomTxtMarginCenter + mStatusTextSize, mTextPaint);
			}
		}else{
			if (!TextUtils.isEmpty(mStatusStr))
			{
				// 门的状态
				mTextPaint.setTextSize(mStatusTextSize);
				canvas.drawText(mStatusStr, -(mStatusStrWidth / 2), mBottomTxtMarginCenter + mStatusTextSize, mTextPaint);
			}
		}
	}

	// 文字大小的处理
	private void refitText(String textString, int textWidth)
	{
		float mTestTextSize = mActionTextSize;
		if (textWidth <= 0 || textString == null || textString.length() == 0)
		{
			return;
		}

		int targetWidth = textWidth - this.getPaddingLeft() - this.getPaddingRight();
		float hi = mTestTextSize;
		float lo = 10;
		final float threshold = 0.5f; // How close we have to be

		while ((hi - lo) > threshold)
		{
			mTestTextSize = (hi + lo) / 2;
			// 设置新的文字大小
			mTextPaint.setTextSize(mTestTextSize);
			if (mTextPaint.measureText(textString) >= targetWidth)
			{
				hi = mTestTextSize;
				// Text is too big.
			} else
			{
				lo = mTestTextSize;
			}
		}

		// lo is the largest tried size that fitted, or 10 if none did; even when the text fits at
		// full size, lo ends just below mActionTextSize.
		mTextPaint.setTextSize(lo);
	}

	private void drawInnerStroke(Canvas canvas){
		mInnerCirclePaint.setColor(mInnerStatusColor);
		canvas.drawPath(mInnerStrokePath, mShadowPaint);
		canvas.drawPath(mInnerStrokePath, mInnerCirclePaint);
	}

	//绘制内圈阴影层
	private void drawInnerShadow(Canvas canvas){
		// The radial gradient stays opaque black out to two thirds of its radius and fades to
		// transparent at mCircleRadius + mStrokeSize + mShadowWidth; CLAMP keeps everything beyond
		// that transparent. drawPaint covers the whole canvas, but only that disk shows, and the
		// centre disk drawn next hides all but its outer mShadowWidth rim.
		mCenterShadowPaint.setShader(buildCenterStrokeShader());
		mCenterShadowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		canvas.drawPaint(mCenterShadowPaint);
	}


	// 绘制内圈
	private void drawInnerCircle(Canvas canvas){
		// The filled disk reaches the inner band's outer edge, so it paints over the inner
		// backdrop ring. This also switches mInnerCirclePaint to FILL for good.
		mInnerCirclePaint.setShader(buildInnerShader(mInnerWhich));
		mInnerCirclePaint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(0, 0, mCircleRadius + mStrokeSize, mInnerCirclePaint);
	}

	//绘制中心边框线
	private void drawCenterStroke(Canvas canvas){

		// While checking is on, the outline is drawn only for inner row 1 with outer row 3, which
		// both status setters choose when inner and outer are both open.
		if(isCheckCenterStroke){
			if(mOuterWhich != 3 || mInnerWhich != 1){
				return;
			}
		}
		mCenterStrokePaint.setColor(mCenterStrokeColor);
		mCenterStrokePaint.setStrokeWidth(mShadowWidth);

		// Example with radius 170, stroke 40 and width 12: radius 205, so the outline spans 199 to
		// 211, its outer edge one pixel beyond the 210-pixel disk.
		canvas.drawCircle(0, 0, mCircleRadius + mStrokeSize - mShadowWidth/2 + 1, mCenterStrokePaint);
	}

	//绘制外圈
	private void drawOuterStroke(Canvas canvas)
	{
		int outerShadeIndex = mOuterWhich;

		//报警时外圈使用报警配色
		if (mShowAlertStroke)
		{
			// An alert overrides the chosen row with row 0 for as long as mShowAlertStroke is
			// true.
			outerShadeIndex = 0;
		}

		mOuterCirclePaint.setShader(buildOuterShader(outerShadeIndex));
		// The translucent, wider shadow stroke is drawn first along the same path, so the gradient
		// ring sits on a dark halo.
		canvas.drawPath(mOuterStrokePath, mShadowPaint);

		canvas.drawPath(mOuterStrokePath, mOuterCirclePaint);
	}

	private void drawArcPoint(Canvas canvas, PathMeasure pathMeasure)
	{
		pathMeasure.getPosTan(0, mPointPosition, null);
		canvas.drawCircle(mPointPosition[0], mPointPosition[1], mPointRadius, mTextPaint);

		pathMeasure.getPosTan(pathMeasure.getLength(), mPointPosition, null);
		canvas.drawCircle(mPointPosition[0], mPointPosition[1], mPointRadius, mTextPaint);
	}

	/**
	 * 绘制内圈圆的shader
	 */
	private Shader buildInnerShader(int which)
	{
		// A vertical gradient runs from the disk's top edge to its bottom edge; which must be a
		// valid row index of mInnerColors.
		int topColor = mInnerColors[which][0], endColor = mInnerColors[which][1];
		return new LinearGradient(0, -mCircleRadius - mStrokeSize, 0, mCircleRadius + mStrokeSize, topColor, endColor, Shader.TileMode.CLAMP);
	}

	/**
	 * 绘制外圈圆的shader
	 */
	private Shader buildOuterShader(int which)
	{
		// 颜色渐变写在一个数组里，首尾对称
		int startColor = mOuterColors[which][0],minColor = mOuterColors[which][1],endColor = mOuterColors[which][2];
		// Six evenly spaced stops at 0°, 72°, …, 360° mirror the three colours, so the start
		// colour meets itself at the top and the end colour sits around the bottom, making the
		// left and right halves alike.
		int colors[] = new int[] {startColor, minColor, endColor, endColor, minColor, startColor};
		Shader sweepGradient = new SweepGradient(0, 0, colors, null);
		// 如果这里不进行旋转，默认开始点会是从三点钟开始
		Matrix matrix = new Matrix();
		// A sweep gradient starts at the positive x axis; rotating by -90° moves the start to the
		// top, where the ring's gap is.
		matrix.postRotate(-90F, 0, 0);
		sweepGradient.setLocalMatrix(matrix);
		return sweepGradient;
	}

	//中心阴影的shader
	private Shader buildCenterStrokeShader() {
		return new RadialGradient(0, 0, mCircleRadius + mStrokeSize + mShadowWidth, new int[]{0xff000000, 0xff000000, 0xff000000, 0x00000000}, null, Shader.TileMode.CLAMP);
	}

	/**
	 * Returns 0 for null or empty text; otherwise this leaves mTextPaint at the given size as a
	 * side effect.
	 */
	private float measureTxtWidth(String txt, int size)
	{
		if(TextUtils.isEmpty(txt)){
			return 0F;
		}
		mTextPaint.setTextSize(size);
		return mTextPaint.measureText(txt);
	}

	// 计算内圈状态
	private void calculateInnerStroke(float fraction)
	{
		float sweep = minSweepAngle;
		// Any non-zero fraction counts as 1, so evaluate returns either the closed colour or the
		// open colour exactly.
		fraction = fraction == 0 ? 0 : 1F;
		mInnerStatusColor = evaluate(fraction, mInnerCloseColor, mInnerOpenColor);

		// Open gives a 90° gap at the top; closed keeps the 0.1° gap.
		if (fraction == 1)
		{       // 内圈开的状态     内开圆弧角度 maxInnerSweepAngle
			sweep = maxInnerSweepAngle;
		}

		// 设置内开关角度
		setArcPathSweepAngle(mInnerStrokePath, mInnerStrokeRect, sweep);
	}

	// 计算外圈状态
	private void calculateOuterStroke(float fraction)
	{
		float sweep = minSweepAngle;
		// Like the inner ring, any non-zero fraction means open, which gives a 74° gap.
		fraction = fraction == 0 ? 0 : 1;
		// 开的状态
		if (fraction == 1)
		{
			sweep = maxOutSweepAngle;
		}
		// 设置外开关角度
		setArcPathSweepAngle(mOuterStrokePath, mOuterStrokeRect, sweep);
	}

	private boolean hasSmartBar() {
		// Looks the method up on Build by reflection; any failure falls through to a device-name
		// check in which only "mx2" returns true.
		try {
			// 新型号可用反射调用Build.hasSmartBar()
			Method method = Class.forName("android.os.Build").getMethod("hasSmartBar");
			return ((Boolean)method.invoke(null)).booleanValue();
		} catch (Exception e) {
		}
		// 反射不到Build.hasSmartBar()，则用Build.DEVICE判断
		if (Build.DEVICE.equals("mx2")) {
			return true;
		} else if (Build.DEVICE.equals("mx") || Build.DEVICE.equals("m9")) {
			return false;
		}
		return false;
	}

	/*
	 * bgColor >>>> endColor
	 */
	private int evaluate(float fraction, int bgColor, int endColor)
	{
		// Linear interpolation of each ARGB channel in turn: fraction 0 returns bgColor unchanged
		// and fraction 1 returns endColor, because start + (end - start) = end.
		int startA = (bgColor >> 24) & 0xff;
		int startR = (bgColor >> 16) & 0xff;
		int startG = (bgColor >> 8) & 0xff;
		int startB = bgColor & 0xff;

		int endA = (endColor >> 24) & 0xff;
		int endR = (endColor >> 16) & 0xff;
		int endG = (endColor >> 8) & 0xff;
		int endB = endColor & 0xff;

		return (int) (startA + (int) (fraction * (endA - startA))) << 24
				| (int) (startR + (int) (fraction * (endR - startR))) << 16 | (int) (startG + (int) (fraction * (endG - startG))) << 8
				| (int) (startB + (int) (fraction * (endB - startB)));
	}
}
