/*
 * Custom View that draws a filled, smoothed area chart, with text labels down the left for the y
 * axis and along the bottom for the x axis. Callers set labels, data, scale, padding, gradient
 * colours and unit, then call prepareToDraw, which asks for a redraw from any thread. onDraw
 * paints the background, sizes the axis areas from the current labels, then draws the data, the y
 * labels and the x labels in that order, so the labels land on top of the fill. Values map
 * linearly onto the plot height, with mDataBaseValue at the top and 0 at the bottom. The curve is
 * built from cubic Béziers whose control points come from neighbouring points scaled by
 * mDataLineSmoothness.
 */
package com.galmevo.mcbwuneng.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Looper;
import android.support.annotation.ColorInt;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbwuneng.R;

import java.util.List;

public class CustomCurveChartView extends View {
    private String[] mXAxis         = null ;
    private String[] mYAxis         = null ;
    /**
     * Values use the same scale as mDataBaseValue; null, one value and several values each take a
     * different path in drawDataChart.
     */
    private float[] mData           = null ;
    private Paint mPaint            = null ;
    private TextPaint mTextPaint    = null ;
    
    private int mBackgroundColor    = 0 ;
    private int mViewHeight         = 0 ;
    private int mViewWidth          = 0 ;
    /**
     * Density-independent base size of the axis areas, converted to pixels wherever it is used.
     */
    private final static int DEF_X_AXIS_HEIGHT     = 2 ;
    private final static int DEF_Y_AXIS_WIDTH      = 2 ;
    /**
     * Pixel sizes that onDraw recomputes on every frame from the base size plus the measured label
     * sizes.
     */
    private int mXAxisHeight        = DEF_X_AXIS_HEIGHT ;
    private int mYAxisWidth         = DEF_Y_AXIS_WIDTH  ;

    /**
     * The value that maps to the top of the plot; with the default of 100, a value of 50 lands
     * halfway up.
     */
    private float mDataBaseValue    = 100.0f ;
    /**
     * Fraction of the neighbouring-point distance used to offset Bézier control points; 0 puts the
     * control points on the endpoints and gives straight segments.
     */
    private float mDataLineSmoothness   = 0.2f  ;

    /**
     * Given in dp here; init converts both text sizes to pixels.
     */
    private int mXAxisTextSize      = 12;
    private int mYAxisTextSize      = 12 ;
    private String mYAxisUnit = null;
    private int mLineColor          = Color.BLACK ;
    /**
     * The default is converted from dp in init, but setViewPadding stores its argument as given.
     */
    private int mViewPadding        = 2 ;
    /**
     * init replaces these stops with colours derived from the theme colour.
     */
    private int[] mShadowsColor     = new int[]{0x2628AAE5,0x2628AAE5,0x0028AAE5} ;

    /**
     * Only stores the colour for onDraw's drawColor and does not call super, so the view's own
     * background drawable is left as it was; the gradient stops keep the colour derived in init.
     */
    @Override
    public void setBackgroundColor(@ColorInt int color) {
        mBackgroundColor = color ;
    }

    public CustomCurveChartView( Context context) {
        this(context, null);
    }

    public CustomCurveChartView(Context context,  AttributeSet attrs) {
        super(context, attrs);
        init(context) ;
    }
    
    /**
     * Derives three gradient stops from the theme's main colour with alpha 51, 51 and 12 out of
     * 255, so the fill fades out toward the bottom.
     */
    private void init(Context cox) {
        // 默认背景色
        mBackgroundColor = ThemeManager.getColor(R.color.comm_main);
        mShadowsColor[0] = Color.argb(51, Color.red(mBackgroundColor), Color.green(mBackgroundColor), Color.blue( mBackgroundColor));
        mShadowsColor[1] = Color.argb(51, Color.red(mBackgroundColor), Color.green(mBackgroundColor), Color.blue( mBackgroundColor));
        mShadowsColor[2] = Color.argb(12, Color.red(mBackgroundColor), Color.green(mBackgroundColor), Color.blue( mBackgroundColor));

        mPaint = new Paint() ;
        mPaint.setAntiAlias(true);

        mTextPaint = new TextPaint() ;
        mTextPaint.setAntiAlias(true);

        DisplayMetrics dm = cox.getResources().getDisplayMetrics() ;
        // 默认的字体设置
        mXAxisTextSize = (int)(mXAxisTextSize * dm.density + 0.5f) ;
        mYAxisTextSize = (int)(mYAxisTextSize * dm.density + 0.5f) ;

        mViewPadding = (int)(mViewPadding * dm.density + 0.5f) ;

        // Both axis sizes start at the base size only; onDraw adds the measured label sizes before
        // drawing.
        mXAxisHeight = mYAxisWidth = (int)(DEF_X_AXIS_HEIGHT * dm.density + 0.5f) ;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The save here is paired with the restore at the end of onDraw.
        canvas.save();
        mViewHeight = getHeight() ;
        mViewWidth  = getWidth() ;

        canvas.drawColor(mBackgroundColor);
        // measure x y axis width and height
        int axisBase = (int)(DEF_X_AXIS_HEIGHT * getResources().getDisplayMetrics().density + 0.5f) ;
        mYAxisWidth = (int) (axisBase + getYAxisMaxWidth()) ;
        mXAxisHeight = (int) (axisBase + getXAxisMaxHeight()) ;
        // draw data
        drawDataChart(canvas);
        // draw y axis
        drawYAxis(canvas);
        // draw x axis
        drawXAxis(canvas);
        canvas.restore();
    }

    /**
     * 获取真实的坐标值
     */
    private float getRealDataY(float y) {
        // Example: height 500, mXAxisHeight 40, padding 6 and base 100 put y=25 at 460 - 115 - 6 =
        // 339, and y=0 at 454, the baseline the fill starts and ends on.
        float dataGap = y / mDataBaseValue ;
        float yAxis = mViewHeight - mXAxisHeight ;
        return yAxis -  (yAxis * dataGap) - mViewPadding ;
    }

    /**
     * 画曲线图.
     */
    private void drawDataChart(Canvas canvas) {
        // Two or more values draw the filled curve, a single value draws one vertical line, and
        // null draws nothing.
        if(mData != null && mData.length >1) {
            // 相邻两点的x轴间距
            float xAxis = (mViewWidth - mYAxisWidth - (mViewPadding * 2)) * 1.0f / (mData.length -1);
            Path linePath = new Path();
            // 当前点的坐标．
            PointF currentPoint = null ;
            // 当前点的前一个点
            PointF prePoint = null ;
            // 当前点的前的前一个点.
            PointF preBoforePoint = null ;
            // Tracks the smallest y, which is the highest point on screen, so the gradient starts
            // at the top of the curve.
            float chartHeight = Float.MAX_VALUE;

            int i;
            // currentPoint, prePoint and preBoforePoint are created once and then shifted one step
            // at the end of each pass, so on pass i they hold points i, i-1 and i-2.
            for (i = 0; i < mData.length; i++) {
                // 根据数据坐标以及最大坐标值求解真实的坐标.
                if(currentPoint == null){
                    currentPoint = new PointF(xAxis * i + mYAxisWidth + mViewPadding , getRealDataY(mData[i]));
                }
                // 在循环的时候计算颜色渐变范围
                if(currentPoint.y < chartHeight){
                    chartHeight = currentPoint.y;
                }
                // 前一个点
                if(prePoint == null){
                    if(i>0){
                        prePoint = new PointF(xAxis * (i-1) + mYAxisWidth + mViewPadding , getRealDataY(mData[i-1]));
                    }else{
                        prePoint = new PointF(currentPoint.x , currentPoint.y);
                    }
                }
                // 前前一个点.
                if(preBoforePoint == null){
                    if(i>1){
                        preBoforePoint = new PointF(xAxis * (i-2) + mYAxisWidth + mViewPadding , getRealDataY(mData[i-2]));
                    }else{
                        preBoforePoint = new PointF(prePoint.x , prePoint.y);
                    }
                }
                // 下一个点.
                PointF temp ;
                // Every point except the last adds a segment here; the last is joined in the else
                // branch.
                if(i < mData.length - 1){
                    temp = new PointF(xAxis * (i+1) + mYAxisWidth + mViewPadding , getRealDataY(mData[i+1]));
                    float centerX = 0, centerY = 0 ;
                    // Next to a zero value, the segment runs straight from the previous point to
                    // the current point, without smoothing.
                    if(i> 0 && (mData[i + 1] == 0 || mData[i] == 0)){
                        linePath.quadTo(prePoint.x, prePoint.y, currentPoint.x, currentPoint.y);
                        // Shifts the three points the same way as the normal path, because the
                        // continue skips the shared shift below.
                        preBoforePoint.x = prePoint.x;
                        preBoforePoint.y = prePoint.y;
                        prePoint.x = currentPoint.x;
                        prePoint.y = currentPoint.y;
                        currentPoint.x = temp.x;
                        currentPoint.y = temp.y;
                        continue ;
                    }
                    // On the first point the path starts on the baseline and rises straight up,
                    // which gives the filled area its left edge.
                    if(i == 0){
                        linePath.moveTo(mYAxisWidth + mViewPadding , mViewHeight - mXAxisHeight - mViewPadding);
                        linePath.lineTo(mYAxisWidth + mViewPadding , currentPoint.y);
                    }else{
                        // The first control point is prePoint moved by s times (current -
                        // preBefore), and the second is current moved back by s times (next -
                        // previous). Example with s=0.2: pre (100,200), preBefore (50,300) and
                        // current (150,100) give a first control of (120,160).
                        centerX = currentPoint.x - preBoforePoint.x ;
                        centerY = currentPoint.y - preBoforePoint.y ;
                            float centerXX = temp.x - prePoint.x ;
                            float centerYY = temp.y - prePoint.y ;
                            linePath.cubicTo(prePoint.x + (mDataLineSmoothness * centerX), prePoint.y + (mDataLineSmoothness*centerY),
                                    currentPoint.x - (mDataLineSmoothness * centerXX), currentPoint.y - ( mDataLineSmoothness*centerYY),
                                    currentPoint.x, currentPoint.y);
                    }
                    // 移动到下一个点
                    preBoforePoint.x = prePoint.x;
                    preBoforePoint.y = prePoint.y;
                    prePoint.x = currentPoint.x;
                    prePoint.y = currentPoint.y;
                    currentPoint.x = temp.x;
                    currentPoint.y = temp.y;
                }else{
                    // The final point joins with a straight quad, because its control point is the
                    // path's current end.
                    linePath.quadTo(prePoint.x, prePoint.y,currentPoint.x, currentPoint.y);
                }
            }
            if(currentPoint == null)
                currentPoint = new PointF(xAxis * (i-1) + mYAxisWidth + mViewPadding ,getRealDataY(mData[i-1]));
            // Drops to the baseline under the last point, and close joins back to the starting
            // baseline, which closes the filled region.
            linePath.lineTo(currentPoint.x, mViewHeight - mXAxisHeight - mViewPadding);
            linePath.close();
            mPaint.setStyle(Paint.Style.FILL);
            // The shader set just below supplies the fill colours, so mLineColor does not show in
            // this area fill.
            mPaint.setColor(mLineColor);
            // A vertical gradient at the horizontal centre runs from the highest point down to the
            // x-axis area, with the stops spaced evenly because positions are null.
            LinearGradient lg =new LinearGradient((mViewWidth - mYAxisWidth) /2 + mYAxisWidth,chartHeight ,
                    (mViewWidth - mYAxisWidth) /2 + mYAxisWidth,mViewHeight - mXAxisHeight, mShadowsColor, null, Shader.TileMode.MIRROR);
            mPaint.setShader(lg);
            canvas.drawPath(linePath, mPaint);
        }else if(mData != null && mData.length ==1){
            // 画一条直线
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(mLineColor);
            // A single value becomes a 5 px vertical stroke at half of (width - mYAxisWidth), from
            // the top down to the x-axis area.
            mPaint.setStrokeWidth(5);
            canvas.drawLine((mViewWidth - mYAxisWidth) /2,0 ,(mViewWidth - mYAxisWidth) /2, mViewHeight - mXAxisHeight,mPaint);
        }
    }

    /**
     * 获取y轴的最大宽度
     * @return float
     */
    private float getYAxisMaxWidth(){
        // Returns the widest y label in pixels at the y text size, or 0 when there are no labels.
        if(mYAxis !=null && mYAxis.length > 0){
            // 测量y轴字数最大的字符
            float maxWithe = 0 ;
            mTextPaint.setTextSize(mYAxisTextSize);
            for (String s : mYAxis) {
                float w = mTextPaint.measureText(s);
                if (w > maxWithe) {
                    maxWithe = w;
                }
            }
            return maxWithe;
        }
        return 0;
    }

    /**
     *  以x轴第一个字符串的高度为基准高度
     * @return float
     */
    private float getXAxisMaxHeight(){
        if(mXAxis != null && mXAxis.length> 0){
            float maxHeight = 0 ;
            mTextPaint.setTextSize(mXAxisTextSize);

            Rect rec = new Rect();
            for (String s : mXAxis){
                // Bounds height is bottom minus top of the tight text box, so it depends on the
                // glyphs in the string.
                mTextPaint.getTextBounds(mXAxis[0],0,mXAxis[0].length(),rec);
                float h = rec.bottom - rec.top ;
                if(h > maxHeight)
                    maxHeight = h ;
            }
            return maxHeight;
        }
        return 0;
    }

    /**
     * 绘制x轴上的字符串
     */
    private void drawXAxis(Canvas canvas) {
        if(mXAxis !=null && mXAxis.length > 0){
            // 0. 字体大小
            mTextPaint.setTextSize(mXAxisTextSize);
            // 1. 确定每个字符串的绘制位置
            // 每个x轴坐标对应的的实际距离
            float xAxis = (mViewWidth - mYAxisWidth - (mViewPadding * 2)) * 1.0f / (mXAxis.length -1);
            for(int i = 0 ; i < mXAxis.length;i++){
                float x;
                // The first label is left-aligned at the axis edge, the last is right-aligned to
                // end at width minus padding, and the others are centred on their tick.
                if(i == 0){
                    x = mYAxisWidth ;
                }else if(i == mXAxis.length - 1){
                    float w = mTextPaint.measureText(mXAxis[i]);
                    x = mViewWidth - w - (mViewPadding * 2);
                }else {
                    float w = mTextPaint.measureText(mXAxis[i]);
                    x = xAxis * i - w / 2 + mYAxisWidth;
                }
                // Baseline sits half the axis height plus the padding above the bottom; at height
                // 500, axis 40 and padding 6 that is 474.
                canvas.drawText(mXAxis[i],x + mViewPadding,mViewHeight - (mXAxisHeight / 2) - mViewPadding, mTextPaint);
            }
        }
    }

    /**
     *  绘制绘制y轴
     */
    private void drawYAxis(Canvas canvas) {
        // This branch draws from the last entry at the top down to index 1; index 0 is not drawn
        // here.
        if(mYAxis != null && mYAxis.length > 1){
            mTextPaint.setTextSize(mYAxisTextSize);
            // 竖直方向的间距
            float yAxis = (mViewHeight - mXAxisHeight - mViewPadding * 2) * 1.0f / (mYAxis.length - 1);
            // 绘制y轴字体间隔顶部和最后端由mViewPadding控制
            Rect rect = new Rect();
            for (int i = mYAxis.length -1; i > 0 ; i--) {
                float y ;
                String data = mYAxis[i];
                // The top label gets the unit appended and is pushed down by its full text height
                // so it fits inside the view; the others are pushed down by 0.3 of their height.
                if (i == mYAxis.length - 1) {
                    if (!TextUtils.isEmpty(mYAxisUnit)) {
                        data += mYAxisUnit;
                    }
                    mTextPaint.getTextBounds(data,0, data.length(),rect);
                    float yoffSet = rect.bottom - rect.top;
                    y = (mYAxis.length - 1 -i) * yAxis + yoffSet;
                } else {
                    mTextPaint.getTextBounds(data,0, data.length(),rect);
                    float yoffSet = rect.bottom - rect.top;
                    y = (mYAxis.length - 1 -i) * yAxis + yoffSet * 0.3f;
                }
                // y轴字符串的x坐标
                float x = mYAxisWidth * 0.2f;
                canvas.drawText(data, x + mViewPadding,y + mViewPadding,mTextPaint);
            }

        }else if(mYAxis != null && mYAxis.length ==1){
            mTextPaint.setTextSize(mYAxisTextSize);
            float  valueWith = mTextPaint.measureText(mYAxis[0]);
            // The label position is offset by its width. drawXAxis keeps the axis width used for
            // the curve.
            int yAxisWidth = (int) (valueWith + mYAxisWidth);
            // The only label is drawn halfway down the area above the x axis.
            canvas.drawText(mYAxis[0], yAxisWidth * 0.2f ,(mViewHeight - mXAxisHeight) /2 , mTextPaint);
        }
    }

    /**
     * 设置X轴上的字符集.
     * @param xAxis 字符集
     * @return  true：设置成功. false: 设置失败.
     */
    public boolean setXAxis(String[] xAxis){
        // Copies the array, so later changes to the caller's array do not affect the chart; null
        // or empty input leaves the previous labels in place.
        if(xAxis != null && xAxis.length > 0){
            mXAxis = new String[xAxis.length];
            System.arraycopy(xAxis,0,mXAxis,0,xAxis.length);
            return true ;
        }
        return false;
    }

    /**
     * 设置 Y轴上的字符集
     * @param yAxis 字符集
     * @return  true ：设置成功. false:设置失败.
     */
    public boolean setYAxis(String[] yAxis){
        // Same copy and rejection rule as setXAxis.
        if(yAxis != null && yAxis.length > 0){
            mYAxis = new String[yAxis.length];
            System.arraycopy(yAxis,0,mYAxis,0,yAxis.length);
            return true ;
        }
        return false;
    }

    /**
     * 设置绘制的数据
     */
    public boolean setChartData(List<Float> data){
        if(data != null && !data.isEmpty()){
            mData = new float[data.size()];
            for (int i=0; i< mData.length; i++){
                // Auto-unboxing here throws NullPointerException if the list holds a null element.
                mData[i] = data.get(i);
            }
            return true ;
        }
        return false;
    }

    public boolean setChartData(float[] data){
        if(data != null && data.length > 0){
            mData = new float[data.length];
            System.arraycopy(data,0,mData,0,data.length);
            return true ;
        }
        return false;
    }
    /**
     * 设置坐标轴矫正值
     */
    public void setDataBaseValue(float value){
        // A value of 0 makes getRealDataY divide by zero in floating point.
        mDataBaseValue = value;
    }

    /**
     * 设置view的内部间距值
     */
    public void setViewPadding(int pad){
        // Taken as pixels, unlike the default, which init converts from dp.
        mViewPadding = pad;
    }

    /**
     * 设置view的阴影.
     */
    public void setViewShaw(int[] shaw){
        // The colours become evenly spaced gradient stops. A single colour is repeated so the
        // gradient has the two stops LinearGradient needs.
        if(shaw != null&& shaw.length > 0){
            mShadowsColor = new int[Math.max(shaw.length, 2)];
            System.arraycopy(shaw,0,mShadowsColor,0,shaw.length);
            if(shaw.length == 1) mShadowsColor[1] = shaw[0];
        }
    }

    /**
     * 设置y 轴单位
     * @param unit 单位的字符串
     */
    public void setYAxisUnit(String unit){
        // The unit is appended only to the top label, and only when there is more than one y
        // label.
        mYAxisUnit =  unit;
    }

    /**
     * 绘制图表数据
     */
    public void prepareToDraw(){
        // Resets the axis sizes to the base size; onDraw adds the label sizes again on the next
        // frame.
        mXAxisHeight = mYAxisWidth = (int)(DEF_X_AXIS_HEIGHT * getResources().getDisplayMetrics().density + 0.5f) ;

        // invalidate is used only on the main thread; other threads use postInvalidate, which
        // schedules the redraw on the UI thread.
        if(Looper.getMainLooper() == Looper.myLooper()){
            invalidate();
        }else{
            postInvalidate();
        }
    }
}
