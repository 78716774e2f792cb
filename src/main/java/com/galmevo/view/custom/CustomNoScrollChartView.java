/*
 * Draws a fixed, non-scrolling line chart: evenly spaced x labels along the bottom, y labels on
 * the left with a dashed guide line for each label, and a smoothed curve through the data filled
 * with a vertical fading gradient. prepareDotData turns the values from setData into screen
 * points, and those points depend on the measured view size, so they are rebuilt on every measure
 * and on every setData. The curve and the fill share that point list. Optional extra points at
 * each edge stretch the curve from the left border to the right border. onDraw only reads this
 * state and draws the layers in a fixed order.
 */
package com.galmevo.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class CustomNoScrollChartView extends View{

    private List<String> mXDescList;                            // x轴描述
    private List<String> mYDescList;                            // y轴描述
    /**
     * Used by prepareDotData as the minimum number of x slots the usable width is split into, not
     * as a data value.
     */
    private int mXMaxValue;                                     // x轴上最大值
    private int mYMaxValue;                                     // y轴上最大值
    /**
     * The value that maps to the bottom of the plot area; it must differ from mYMaxValue, because
     * the y mapping divides by their difference.
     */
    private int mYMinValue = 0;                                 // y轴上最小值
    // 数据相关
    private List<Float> mDataList;                              // 数据集合
    // 坐标点
    private List<Dot> mDotList;
    // 坐标相关
    private boolean mIsLeftDrawSpread = true;                   // 是否绘制左侧扩散线
    private boolean mIsRightDrawSpread = true;                  // 是否绘制右侧扩散线

    /**
     * Set only in onMeasure, so both are zero until the first measure.
     */
    private int mViewWidth, mViewHeight;                        // 视图宽度和高度

    private Paint mShadowPaint;                                 // 阴影画笔
    private Paint mChartLinePaint;                              // 折线画笔
    private Paint mYDescPaint;                                  // y轴描述画笔
    private Paint mXDescPaint;                                  // x轴描述画笔
    private Paint mYDescLinePaint;                              // y轴上描述的横向虚线画笔

    /**
     * Passed to LinearGradient with null positions, so the colors are spread evenly from the
     * curve's peak to the baseline.
     */
    private int[] mShadowColorArray;                            // 阴影颜色集合

    /** 格点布局**/
    private int mXDescMarginBottom = dip2px(10); // x轴描述底部边距
    /**
     * These margins are converted from 10dp in field initializers, which run after the View
     * constructor and before init(), so getResources already works here. The setters below take
     * raw pixels.
     */
    private int mXDescMarginLeft = dip2px(10); // x轴描述底部左部边距
    private int mXDescMarginRight = dip2px(10); // x轴描述底部右部边距
    private int mYDescMarginLeft = dip2px(10); // y轴描述左部边距
    // 文本相关
    private static final int DF_X_DESC_MARGIN_BOTTOM = 10;      // 默认x轴描述底部边距
    private static final int DF_X_DESC_MARGIN_LEFT = 10;        // 默认x轴描述左部边距
    private static final int DF_X_DESC_MARGIN_RIGHT = 10;       // 默认x轴描述右部边距
    private static final int DF_Y_DESC_MARGIN_LEFT = 10;        // 默认y轴描述左部边距
    private static final int DF_X_TEXT_COLOR = 0x66000000;      // 默认x轴描述文本颜色
    private static final int DF_Y_TEXT_COLOR = 0x66000000;      // 默认y轴描述文本颜色
    private static final int DF_X_TEXT_SIZE = 12;               // 默认x轴描述文本画笔大小
    private static final int DF_Y_TEXT_SIZE = 12;               // 默认y轴描述文本画笔大小
    // 辅助线（y轴横向虚线）
    private static final int DF_Y_TEXT_LINE_WIDTH = 1;          // 默认y轴描述横向虚线画笔宽度
    private static final int DF_Y_TEXT_LINE_COLOR = 0x08000000; // 默认y轴描述横向虚线画笔颜色
    // 图表折线
    private static final int DF_CHART_LINE_WIDTH = 1;           // 默认图表折线画笔宽度
    private static final int DF_CHART_LINE_COLOR = 0xff80cbc4;  // 默认图表折线画笔颜色
    // 阴影
    private static final int DF_SHADOW_COLOR = 0xff80cbc4;      // 默认阴影颜色

    public CustomNoScrollChartView(Context context) {
        super(context);
        init();
    }

    public CustomNoScrollChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomNoScrollChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Besides reporting the size, this rebuilds the chart points through initView, because their
     * coordinates depend on mViewWidth and mViewHeight.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The offered size is taken in every mode, so the chart fills the space the parent allows.
        mViewWidth = MeasureSpec.getSize(widthMeasureSpec);
        mViewHeight = MeasureSpec.getSize(heightMeasureSpec);

        // 初始化一些位置数据，为绘制做准备
        initView(mViewWidth, mViewHeight);

        setMeasuredDimension(mViewWidth, mViewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each later layer paints over the earlier ones: curve, gradient fill, x labels, y labels,
        // then dashed guides.
        canvas.save();
        // 绘制图表折线
        drawChartLine(canvas);
        // 绘制阴影
        drawShadow(canvas);
        // 绘制x轴上描述
        drawXDesc(canvas);
        // 绘制y轴上描述
        drawYDesc(canvas);
        // 绘制y轴上描述的横向虚线
        drawYDescLine(canvas);
        canvas.restore();
    }

    /**
     * Every Paint is created before initData and setShadowColor run, because the setters and draw
     * methods dereference them. Default sizes go through dip2px, so they are in dp.
     */
    private void init() {
        // 1，初始化x轴上画笔
        mXDescPaint = new Paint();
        mXDescPaint.setAntiAlias(true);// 抗锯齿
        mXDescPaint.setTextSize(dip2px(DF_X_TEXT_SIZE));
        mXDescPaint.setColor(DF_X_TEXT_COLOR);
        // 2，初始化y轴上画笔
        mYDescPaint = new Paint();
        mYDescPaint.setAntiAlias(true);// 抗锯齿
        mYDescPaint.setTextSize(dip2px(DF_Y_TEXT_SIZE));
        mYDescPaint.setColor(DF_Y_TEXT_COLOR);
        // 3.y轴描述线
        mYDescLinePaint = new Paint();
        mYDescLinePaint.setAntiAlias(true);
        mYDescLinePaint.setColor(DF_Y_TEXT_LINE_COLOR); // 线颜色
        mYDescLinePaint.setStyle(Paint.Style.STROKE);// 线型
        mYDescLinePaint.setStrokeWidth(dip2px(DF_Y_TEXT_LINE_WIDTH)); // 线宽
        // 画虚线
        PathEffect effects = new DashPathEffect(new float[]{15,15,15,15},5);
        // Dashes of 15 px drawn and 15 px skipped, with the pattern shifted 5 px at the start.
        // These lengths are pixels, not dp.
        mYDescLinePaint.setPathEffect(effects);
        // 折线画笔
        mChartLinePaint = new Paint();
        mChartLinePaint.setAntiAlias(true);
        mChartLinePaint.setColor(DF_CHART_LINE_COLOR); // 线颜色
        mChartLinePaint.setStyle(Paint.Style.STROKE);// 线型
        mChartLinePaint.setStrokeWidth(dip2px(DF_CHART_LINE_WIDTH)); // 线宽
        // 阴影
        mShadowPaint = new Paint();
        mShadowPaint.setAntiAlias(true);
        // No color is set here; the shader that drawShadow installs on each draw supplies the
        // color.
        mShadowPaint.setStyle(Paint.Style.FILL);

        // 初始化数据
        initData();

        // 设置阴影颜色
        setShadowColor(DF_SHADOW_COLOR);
    }

    /**
     * Seven x labels, four y labels and a top value of 32. The data list starts empty, so no curve
     * is drawn until setData supplies values.
     */
    private void initData(){
        // 获取x轴上描述信息
        mXDescList = new ArrayList<>();
        mXDescList.add("00:00");
        mXDescList.add("04:00");
        mXDescList.add("08:00");
        mXDescList.add("12:00");
        mXDescList.add("16:00");
        mXDescList.add("20:00");
        mXDescList.add("24:00");

        // 获取y轴上描述信息
        mYDescList = new ArrayList<>();
        mYDescList.add("8");
        mYDescList.add("16");
        mYDescList.add("24");
        mYDescList.add("32°C");

        // 获取x，y轴上的最大数值
        mXMaxValue = 25;
        mYMaxValue = 32;

        // 折线图数据集合
        mDataList = new ArrayList<>();
        // 折线图坐标点
        mDotList = new ArrayList<>();
    }

    /**
     * 初始化x,y坐标轴及相关数据，为绘制折线初始位置坐标做准备
     * @param width
     * @param height
     */
    private void initView(int width, int height) {
        // Skips until the view has a real size; the points would be computed against a zero width
        // or height.
        if (width <= 0 || height <= 0) {
            return ;
        }

        // 初始化数据，为绘制折线准备
        prepareDotData();

        // Redraws with the points just rebuilt.
        invalidate();
    }

    /**
     * 绘制x轴上的描述信息
     * @param canvas
     */
    private void drawXDesc(Canvas canvas) {
        if (mXDescList == null || mXDescList.isEmpty()) {
            return ;
        }
        canvas.save();
        float firstTextWidth = mXDescPaint.measureText(mXDescList.get(0));
        float lastTextWidth = mXDescPaint.measureText(mXDescList.get(mXDescList.size() - 1));
        // The first and last label centers sit half their width inside the margins, and the gap
        // between centers splits the rest evenly. Example: width 1080, margins 30, first and last
        // labels 100 wide, 7 labels gives (1080-50-50-30-30)/6 ≈ 153.3, so the centers run from 80
        // to 1000.
        float xdisparity = ((mViewWidth - firstTextWidth/2 - lastTextWidth/2) - mXDescMarginLeft - mXDescMarginRight)/ (mXDescList.size() - 1);
        for(int i=0; i<mXDescList.size(); i++) {
            float xsx = mXDescMarginLeft + firstTextWidth/2 + i * xdisparity;
            // drawText starts at x, so shifting left by half the label's own width centers each
            // label on its slot.
            xsx = xsx - mXDescPaint.measureText(mXDescList.get(i)) / 2;
            canvas.drawText(mXDescList.get(i), xsx, mViewHeight - mXDescMarginBottom, mXDescPaint);
        }
        canvas.restore();
    }

    private void drawYDesc(Canvas canvas) {
        if (mYDescList == null || mYDescList.isEmpty()) {
            return ;
        }
        canvas.save();
        // 计算出y轴上相邻数值之间的差距（用于确定坐标）
        float ydisparity = (mViewHeight - mXDescMarginBottom - mXDescPaint.getTextSize() - mYDescPaint.getTextSize()) / (mYDescList.size());
        // y轴方向上x坐标始终不变
        float ysx = mYDescMarginLeft;
        // y轴方向上y坐标始终变化，逐渐递减
        float baseYSy = mViewHeight - mXDescMarginBottom - mXDescPaint.getTextSize();
        for(int i=0; i<mYDescList.size(); i++) {
            // Label i's baseline is (i+1) gaps above the top of the x labels. With n labels the
            // last one lands at base - n*gap, which equals the y text size, so its glyphs stay
            // inside the view.
            float ysy = baseYSy - (i + 1) * ydisparity;
            canvas.drawText(mYDescList.get(i), ysx, ysy, mYDescPaint);
        }
        canvas.restore();
    }

    /**
     * 通过Path绘制y轴上的描述信息对应的横向虚线
     * @param canvas
     */
    private void drawYDescLine(Canvas canvas) {
        if (mYDescList == null || mYDescList.isEmpty()) {
            return ;
        }
        canvas.save();
        // The widest label width is measured so the dashed lines start to the right of every
        // label.
        float maxWidth = 0f;

        // 计算y轴文字描述的最大数字宽度
        for (String yDesc : mYDescList) {
            float textWidth = mYDescPaint.measureText(yDesc);
            if (maxWidth < textWidth) {
                maxWidth = textWidth;
            }
        }

        // 计算出y轴上相邻数值之间的差距（用于确定坐标）
        float ydisparity = (mViewHeight - mXDescMarginBottom - mXDescPaint.getTextSize() - mYDescPaint.getTextSize()) / (mYDescList.size());
        // y轴方向上x坐标始终不变
        float ysx = mXDescMarginLeft > (mYDescMarginLeft + maxWidth) ? mXDescMarginLeft : (mYDescMarginLeft + maxWidth);
        // y轴方向上y坐标始终变化，逐渐递减
        float baseYSy = mViewHeight - mXDescMarginBottom - mXDescPaint.getTextSize() - mYDescPaint.getTextSize()/2;

        // Each line sits half a y text size above its label's baseline, near the label's middle.
        // The bottom base equals maxHeight in prepareDotData, and the top line falls at y text
        // size/2, which equals chartLineTop. So guide i marks the value mYMinValue +
        // (i+1)*(mYMaxValue-mYMinValue)/labelCount, which is 8, 16, 24 and 32 with the defaults,
        // matching the labels.
        for(int i=0; i<mYDescList.size(); i++) {
            Path path = new Path();
            float ysy = baseYSy - (i + 1) * ydisparity;
            path.moveTo(ysx, ysy);
            // Each guide runs to the view's right edge.
            path.lineTo(mViewWidth, ysy);
            canvas.drawPath(path, mYDescLinePaint);
        }
        canvas.restore();
    }

    /**
     * 绘制折线图
     * @param canvas
     */
    private void drawChartLine(Canvas canvas) {
        if(mDotList == null || mDotList.isEmpty()) {
            return;
        }

        canvas.save();

        Path path = new Path();
        // When the left spread is enabled, the first dot is the spread dot at x 0, so the curve
        // starts at the left border.
        path.moveTo(mDotList.get(0).x, mDotList.get(0).y);

        // 绘制贝塞尔曲线
        for(int i=0; i<mDotList.size()-1; i++) {
            // 分别表示第i个坐标点和第i+1个坐标点，其中这两个坐标点为贝塞尔曲线的两个顶点，其余两个点为控制点
            Dot startDot = mDotList.get(i);
            Dot endDot = mDotList.get(i+1);

            // 分别表示贝塞尔曲线两个顶点的控制点
            float conDotX = (startDot.x + endDot.x)/2;
            Dot conDotStart = new Dot(conDotX, startDot.y);
            Dot conDotEnd = new Dot(conDotX, endDot.y);

            path.lineTo(startDot.x, startDot.y); // 如果不加，则绘制出的曲线中的位点处可能不够光滑
            // 绘制贝塞尔曲线
            path.cubicTo(conDotStart.x, conDotStart.y, conDotEnd.x, conDotEnd.y, endDot.x, endDot.y);
        }
        path.lineTo(mDotList.get(mDotList.size() - 1).x, mDotList.get(mDotList.size() - 1).y); // 如果不加，则绘制出的曲线中的位点处可能不够光滑
        canvas.drawPath(path, mChartLinePaint);
        canvas.restore();
    }

    /**
     * 绘制阴影
     * @param canvas
     */
    private void drawShadow(Canvas canvas) {
        if(mDotList == null || mDotList.isEmpty()) {
            return;
        }
        canvas.save();

        // The smallest y is the highest point on screen. The gradient starts there, so its first
        // color sits at the curve's peak.
        float minY = mDotList.get(0).y;
        Path path = new Path();
        // 绘制贝塞尔曲线起始点
        path.moveTo(mDotList.get(0).x, mDotList.get(0).y);

        // 绘制贝塞尔曲线
        for(int i=0; i<mDotList.size()-1; i++) {
            // 分别表示第i个坐标点和第i+1个坐标点
            Dot startDot = mDotList.get(i);
            Dot endDot = mDotList.get(i+1);

            // Only end dots are checked, because dot 0 is already covered by the starting value.
            if (minY > endDot.y) {
                minY = endDot.y;
            }

            // 分别表示第i个坐标点和第i+1个坐标点的控制点
            float conDotX = (startDot.x + endDot.x)/2;
            Dot conDotStart = new Dot(conDotX, startDot.y);
            Dot conDotEnd = new Dot(conDotX, endDot.y);

            path.lineTo(startDot.x, startDot.y); // 如果不加，则绘制出的曲线中的位点处可能不够光滑
            // 绘制贝塞尔曲线
            path.cubicTo(conDotStart.x, conDotStart.y, conDotEnd.x, conDotEnd.y, endDot.x, endDot.y);
        }
        // 阴影区域底部的y坐标，也是线性渐变的结束位置
        float minYPath = mViewHeight - mXDescMarginBottom - mXDescPaint.getTextSize() - mYDescPaint.getTextSize()/2;
        path.lineTo(mDotList.get(mDotList.size() - 1).x, mDotList.get(mDotList.size() - 1).y); // 如果不加，则绘制出的曲线中的位点处可能不够光滑
        // The path drops from the last dot to the baseline, runs back under the first dot and
        // closes, so the filled area lies between the curve and the baseline.
        path.lineTo(mDotList.get(mDotList.size() - 1).x, minYPath);
        path.lineTo(mDotList.get(0).x, minYPath);
        path.close(); // 形成封闭的path环形区域

        // 配置从折线最高点到底部的纵向线性渐变，渐变方式为MIRROR
        LinearGradient shader = new LinearGradient(mViewWidth/2, minY, mViewWidth/2, minYPath, mShadowColorArray, null, Shader.TileMode.MIRROR) ;
        // The shader is replaced on every draw because the peak moves with the data.
        mShadowPaint.setShader(shader);
        canvas.drawPath(path, mShadowPaint);
        canvas.restore();
    }

    /**
     * 准备图表折线上的点的坐标数据
     */
    private void prepareDotData() {
        // Returns without clearing, so with no data or no x labels the previously built dots stay
        // and are still drawn.
        if (mDataList == null || mDataList.isEmpty()) {
            return ;
        }

        if (mXDescList == null || mXDescList.isEmpty()) {
            return ;
        }

        // 数据初始化
        mDotList.clear();

        // 判断折线的最大高度
        float maxHeight = mViewHeight - mXDescMarginBottom - mXDescPaint.getTextSize() - mYDescPaint.getTextSize()/2;
        // 图表折线顶点与子view顶部之间的横向虚线距离
        float chartLineTop = mYDescPaint.getTextSize() / 2;

        // 初始化折线上的基础坐标点
        int maxCount = mXMaxValue > mDataList.size() ? mXMaxValue : mDataList.size();
        // There are at least mXMaxValue slots. With the default of 25 slots there are 24 gaps, so
        // a 25-value list runs from the first x label's center to the last. A longer list is
        // squeezed into the same span, and a shorter one stops before the last label.
        float xdisparity = (float) (maxCount - 1);

        float firstTextWidth = mXDescPaint.measureText(mXDescList.get(0));
        float lastTextWidth = mXDescPaint.measureText(mXDescList.get(mXDescList.size() - 1));
        // Uses the same usable span as drawXDesc, so point 0 lines up with the first label's
        // center.
        xdisparity = ((mViewWidth - firstTextWidth/2 - lastTextWidth/2) - mXDescMarginLeft - mXDescMarginRight)/ xdisparity;
        for(int i=0; i<mDataList.size(); i++) {
            float xsx = mXDescMarginLeft + firstTextWidth/2 + xdisparity * i;
            Float data = mDataList.get(i);
            // A linear map from value to y: mYMinValue lands on maxHeight and mYMaxValue on
            // chartLineTop, and values outside the range fall below or above them. Example with
            // the 0..32 defaults, maxHeight 900 and chartLineTop 18: the value 16 maps to 900 -
            // 0.5*882 = 459.
            float ysy = maxHeight - (data - mYMinValue) / (mYMaxValue - mYMinValue) * (maxHeight - chartLineTop);
            mDotList.add(new Dot(xsx, ysy, mDataList.get(i)));
        }

        // 判断前后是否需要添加扩散点
        if (!mDotList.isEmpty()) {
            // 判断是否需要添加左侧贝塞尔点
            if (mIsLeftDrawSpread) {
                // The left dot is inserted at index 0 first, so getRightSpreadDot then sees a list
                // that already includes it.
                mDotList.add(0, getLeftSpreadDot());
            }
            // 判断是否需要添加右侧贝塞尔点
            if (mIsRightDrawSpread) {
                // Appended at the right edge. With fewer than three data points its average can
                // include the left spread dot just inserted.
                mDotList.add(getRightSpreadDot());
            }
        }
    }

    /**
     * 计算左侧贝塞尔点
     * @return
     */
    private Dot getLeftSpreadDot() {
        // x stays 0 from the no-argument constructor, pinning the curve to the left border.
        Dot leftDot = new Dot();
        if (mDotList.isEmpty()) {
            return leftDot;
        }

        // y and data are the mean of the first one, two or three dots. For example, y values 100,
        // 130 and 160 give 130.
        if (1 == mDotList.size()) {
            Dot oneDot = mDotList.get(0);
            leftDot.y = oneDot.y;
            leftDot.data = oneDot.data;
        } else if (2 == mDotList.size()) {
            Dot oneDot = mDotList.get(0);
            Dot twoDot = mDotList.get(1);
            leftDot.y = (oneDot.y + twoDot.y) / 2;
            leftDot.data = (oneDot.data + twoDot.data) / 2;
        } else {
            Dot oneDot = mDotList.get(0);
            Dot twoDot = mDotList.get(1);
            Dot thrDot = mDotList.get(2);
            leftDot.y = (oneDot.y + twoDot.y + thrDot.y) / 3;
            leftDot.data = (oneDot.data + twoDot.data + thrDot.data) / 3;
        }

        return leftDot;
    }

    /**
     * 计算右侧贝塞尔点
     * @return
     */
    private Dot getRightSpreadDot() {
        Dot rightDot = new Dot();
        if (mDotList.isEmpty()) {
            return rightDot;
        }

        // Pinned to the right border. y and data are the mean of the last one to three entries,
        // mirroring getLeftSpreadDot.
        rightDot.x = mViewWidth;

        if (1 == mDotList.size()) {
            Dot oneDot = mDotList.get(mDotList.size() - 1);
            rightDot.y = oneDot.y;
            rightDot.data = oneDot.data;
        } else if (2 == mDotList.size()) {
            Dot oneDot = mDotList.get(mDotList.size() - 1);
            Dot twoDot = mDotList.get(mDotList.size() - 2);
            rightDot.y = (oneDot.y + twoDot.y) / 2;
            rightDot.data = (oneDot.data + twoDot.data) / 2;
        } else {
            Dot oneDot = mDotList.get(mDotList.size() - 1);
            Dot twoDot = mDotList.get(mDotList.size() - 2);
            Dot thrDot = mDotList.get(mDotList.size() - 3);
            rightDot.y = (oneDot.y + twoDot.y + thrDot.y) / 3;
            rightDot.data = (oneDot.data + twoDot.data + thrDot.data) / 3;
        }

        return rightDot;
    }

    /**
     * 设置折线图数据
     * @param chartData  data
     */
    public void setData(List<Float> chartData){
        // Null or empty input is ignored, and the previous data stays in place.
        if (chartData == null || chartData.isEmpty()) {
            return ;
        }

        // The values are copied into the view's own list, so later changes to chartData don't
        // reach the chart.
        mDataList.clear();
        mDataList.addAll(chartData);

        // Points use the current size. Before the first measure they are computed with zero width
        // and height, then rebuilt in onMeasure.
        prepareDotData();
        invalidate();
    }

    /**
     * 设置x轴上描述数据
     * @param xDescList   X轴描述数据
     */
    public void setXDescList(List<String> xDescList) {
        // Stores the caller's list itself, not a copy. Neither this nor the other axis, range or
        // margin setters rebuild points or call invalidate, so the chart points change only at the
        // next setData or measure.
        this.mXDescList = xDescList;
    }

    /**
     * 设置y轴上描述数据
     * @param yDescList  Y轴描述数据
     */
    public void setYDescList(List<String> yDescList) {
        this.mYDescList = yDescList;
    }

    /**
     * 设置x轴上数据点的最大个数
     * @param xMaxValue X轴最大值
     */
    public void setXMaxValue(int xMaxValue) {
        this.mXMaxValue = xMaxValue;
    }

    /**
     * 设置Y轴上最小值
     * @param minValue  minValue
     */
    public void setYMinValue(int minValue) {
        // Read by the y mapping only when prepareDotData next runs.
        this.mYMinValue = minValue;
    }

    /**
     * 设置y轴上描述数据的最大值，例如：30摄氏度
     * @param yMaxValue Y轴最大值
     */
    public void setYMaxValue(int yMaxValue) {
        this.mYMaxValue = yMaxValue;
    }

    /**
     * 设置x轴上描述数据的画笔颜色
     * @param color X轴描述颜色
     */
    public void setXDescColor(int color) {
        mXDescPaint.setColor(color);
    }

    /**
     * 设置y轴上描述数据的画笔颜色
     * @param color Y轴描述颜色
     */
    public void setYDescColor(int color) {
        mYDescPaint.setColor(color);
    }

    /**
     * 设置y轴上描述数据对应的横向虚线的画笔颜色
     * @param color Y轴描述间隔线颜色
     */
    public void setYDescLineColor(int color) {
        mYDescLinePaint.setColor(color);
    }

    /**
     * 设置y轴上描述数据对应的横向虚线的画笔宽度
     * @param width Y轴描述间隔线宽度
     */
    public void setYDescLineWidth(int width) {
        // Takes raw pixels, unlike the default width, which init converts from dp.
        mYDescLinePaint.setStrokeWidth(width);
    }

    /**
     * 设置图表折线画笔颜色
     * @param color 图表折线颜色
     */
    public void setChartLineColor(int color){
        mChartLinePaint.setColor(color);
    }

    /**
     * 设置图表折线画笔宽度
     * @param width 图表折线宽度
     */
    public void setChartLineWidth(int width){
        // Takes raw pixels, unlike the default width, which init converts from dp.
        mChartLinePaint.setStrokeWidth(width);
    }

    /**
     * 设置阴影颜色（color以ARGB格式表示颜色）
     * @param color 阴影颜色
     */
    public void setShadowColor(int color) {
        // 设置多个渐变色逐渐变淡，实现圆滑的阴影效果
        int[] colors = new int[] {
                color & 0xfeffffff,
                color & 0xccffffff,
                color & 0x88ffffff,
                color & 0x44ffffff,
                color & 0x2affffff,
                0
        };
        // Each step masks the alpha byte of color: 0xff80cbc4 becomes 0xfe80cbc4, 0xcc80cbc4,
        // 0x8880cbc4, 0x4480cbc4 and 0x2a80cbc4, then fully transparent 0. The fill therefore
        // fades from nearly opaque at the peak to clear at the baseline.
        setShadowColor(colors);
    }

    /**
     * 设置阴影渐变颜色
     * @param colorArray 阴影颜色数组
     */
    public void setShadowColor(int[] colorArray) {
        // The array is kept by reference and read at each drawShadow, so it applies from the next
        // draw.
        mShadowColorArray = colorArray;
    }

    /**
     * 设置x轴描述文字距离底边的高度
     * @param margin 底部间距
     */
    public void setXDescMarginBottom(int margin) {
        // Takes pixels. Labels and guides pick it up at the next draw, but chart points only after
        // the next setData or measure.
        this.mXDescMarginBottom = margin;
    }

    /**
     * 设置x轴描述文字距离底部左边的距离
     * @param margin 左侧底部间距
     */
    public void setXDescMarginLeft(int margin) {
        this.mXDescMarginLeft = margin;
    }

    /**
     * 设置x轴描述文字距离底部右边的距离
     * @param margin 右侧底部间距
     */
    public void setXDescMarginRight(int margin) {
        this.mXDescMarginRight = margin;
    }

    /**
     * 设置y轴描述文字距离左边的距离
     * @param margin 左侧边界距离
     */
    public void setYDescMarginLeft(int margin) {
        this.mYDescMarginLeft = margin;
    }

    /**
     * 是否绘制左侧扩散线
     * @param drawSpread DrawSpread
     */
    public void setLeftDrawSpread(boolean drawSpread) {
        // Read only by prepareDotData, so it applies after the next setData or measure.
        this.mIsLeftDrawSpread = drawSpread;
    }

    /**
     * 是否绘制右侧扩散线
     * @param drawSpread DrawSpread
     */
    public void setRightDrawSpread(boolean drawSpread) {
        this.mIsRightDrawSpread = drawSpread;
    }

    /**
     * dip转 px
     * @param dip dpi
     * @return  px值
     */
    private int dip2px(float dip) {
        float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 gives
        // 27.5+0.5, which truncates to 28.
        return (int) (dip * scale + 0.5f);
    }

    /**
     * 图表折线图上的坐标点
     */
    private class Dot {
        /**
         * x and y are pixel positions in view coordinates. data holds the source value, averaged
         * for the spread dots.
         */
        float x, y;
        float data; // 当前数据情况
        private Dot() {}
        private Dot(float x, float y) {
            this.x = x;
            this.y = y;
        }
        private Dot(float x, float y, float data) {
            this.x = x;
            this.y = y;
            this.data = data;
        }
    }

}
