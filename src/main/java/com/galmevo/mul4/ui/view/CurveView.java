/*
 * Draws a filled, smoothed curve over a labelled X axis, using the data of a CurveAdapter. Each
 * onDraw checks the adapter first and then calls initOrRefreshLayout. Only when mNeedRefreshLayout
 * is set does that call rebuild the vertical gradient shader and shrink the Y label size to fit.
 * drawCurveLine then fills the curve, and drawAxis paints the axis, labels, rings and separator
 * ticks on top. The dp sizes are turned into px once in init, and one shared paint serves text,
 * lines and circles, so each helper sets the colour, style and size it needs.
 */
package com.galmevo.mul4.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * Description: 曲线, 整体是斜的梯形
 * <p>坐标轴原点为左下角{@code(0, 0)}，单位以1格为标准</p>
 */
public class CurveView extends View {

    private static final boolean DEBUG = false;

    /**
     * X轴原点坐标的圆的半径, dp
     */
    private int mXAxisPosRad = 4;
    /**
     * X轴原点坐标的圆的线宽, dp
     */
    private int mXAxisPosStrokeWidth = 2;
    /**
     * Y轴数字的字体大小, dp
     */
    private int mAxisYTextSize = 12;
    /**
     * X轴下方数字的字体大小, dp
     */
    private int mAxisXTextSize = 14;
    /**
     * X轴距离底部的距离, dp
     */
    private int mXAxisOffsetBottom = 36;
    /**
     * 底部文字与刻度的垂直距离, dp
     */
    private int mXAxisTextOffset = 20;

    /**
     * 坐标轴原点坐标的圆的外圈的颜色
     */
    private int mStrokeColor = Color.WHITE;
    /**
     * 坐标轴线和刻度的颜色
     */
    private int mAxisLineColor = Color.WHITE;

    /**
     * 坐标点的圆的填充颜色
     */
    private int mCircleColor = 0xFFFE9362;

    /**
     * 曲线的顶部颜色
     */
    private int mLineTopColor = 0xFFFE9362;
    /**
     * 曲线的底部颜色
     */
    private int mLineBottomColor = 0x00FFB05B;
    /**
     * Colour of the short separator ticks between X labels, set in init.
     */
    private int mShortLineColor;

    /**
     * 文字,刻度,原点的画笔
     */
    private Paint mTextAndLinePaint;

    /**
     * 曲线填充画笔
     */
    private Paint mCurvePaint;
    /**
     * 曲线的路径
     */
    private Path mCurvePath;

    /**
     * 需要重新刷新布局
     */
    private boolean mNeedRefreshLayout = true;

    /**
     * 数据适配器
     */
    private CurveAdapter mAdapter;

    public CurveView(Context context) {
        this(context, null);
    }

    public CurveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Runs once from the constructor; afterwards the size fields hold px, so running it again
     * would scale them twice.
     */
    private void init(Context context) {
        // dp -> px
        mXAxisPosRad = dp2Px(mXAxisPosRad);
        mXAxisPosStrokeWidth = dp2Px(mXAxisPosStrokeWidth);
        mAxisYTextSize = dp2Px(mAxisYTextSize);
        mAxisXTextSize = dp2Px(mAxisXTextSize);
        mXAxisOffsetBottom = dp2Px(mXAxisOffsetBottom);
        mXAxisTextOffset = dp2Px(mXAxisTextOffset);

        // Shared by all text, axis, tick and circle drawing; the helpers overwrite its colour,
        // style, stroke width, text size and alignment on each use.
        mTextAndLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextAndLinePaint.setTextSize(mAxisYTextSize);
        mTextAndLinePaint.setColor(Color.BLACK);
        mTextAndLinePaint.setTextAlign(Paint.Align.RIGHT);
        mTextAndLinePaint.setStyle(Paint.Style.FILL);
        mShortLineColor = 0x66FFFFFF;
        mCurvePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCurvePaint.setStyle(Paint.Style.FILL);
        mCurvePaint.setStrokeWidth(1);
        mCurvePath = new Path();

        // for test
        setCurveAdapter(new SimpleCurveAdapter());
    }

    /**
     * 设置曲线适配器
     */
    public void setCurveAdapter(CurveAdapter adapter) {
        // Detaching the old adapter stops its notifyDataChanged from reaching this view; a null
        // adapter is accepted and makes onDraw draw nothing.
        if (mAdapter != null) {
            mAdapter.detach();
        }
        mAdapter = adapter;
        setRefreshEnable(true);
        invalidate();
        if (mAdapter != null) {
            mAdapter.attach(this);
        }
    }

    public void setRefreshEnable(boolean refreshEnable) {
        mNeedRefreshLayout = refreshEnable;
    }
    public void setCirclePointColor(int circlePointColor) {
        mCircleColor = circlePointColor;
    }
    /**
     * The gradient shader is only rebuilt in initOrRefreshLayout, so the refresh flag must be set
     * before the redraw.
     */
    public void setLineTopColor(int lineTopColor) {
        mLineTopColor = lineTopColor;
        setRefreshEnable(true);
        invalidate();
    }
    public void setLineBottomColor(int lineBottomColor) {
        mLineBottomColor = lineBottomColor;
        setRefreshEnable(true);
        invalidate();
    }
    public void setTextAndLineColor(int textAndLineColor) {
        mAxisLineColor = textAndLineColor;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient spans the view height and the Y label budget depends on the width, so both
        // are recomputed on the next draw.
        setRefreshEnable(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Validity is checked first because initOrRefreshLayout and the draw helpers divide by the
        // label counts.
        if (mAdapter == null || mAdapter.isInvalidAdapter()) {
            return;
        }
        // 还未测量完成
        if (!initOrRefreshLayout()) {
            return;
        }
        // The fill is drawn first, so the axis line, labels and rings land on top of it.
        drawCurveLine(canvas);
        drawAxis(canvas);
    }

    /**
     * 绘制曲线
     */
    private void drawCurveLine(Canvas canvas) {
        // 曲线如何绘制： 绘制path, 以平滑, 效果更佳
        float offsetX = getMeasuredWidth() * 0.5f / mAdapter.getXAxisText().size();
        // offsetX is half a label slot, and unitX spreads the X grid over the width between the
        // two margins; e.g. width 600 with 6 labels and 6 grid units gives offsetX 50 and unitX
        // 83.3, so x 0 maps to 50 px and x 3 to 300 px.
        float unitX = (getMeasuredWidth() - 2 * offsetX) / mAdapter.getXAxisPosNum();
        List<CurvePoint> points = mAdapter.getCoordinate();

        CurvePoint base, next;
        float x1, y1, y2;
        boolean isOpenPath = false;
        int validCount = 0;
        // Points are split into runs of consecutive valid points. Each run of two or more becomes
        // one closed region that rises from the bottom edge, follows the curve and drops back
        // down; a run of one is drawn as a dot.
        for (int i = 0; i < points.size(); i++) {
            base = points.get(i);
            if (!base.valid) {
                continue;
            }
            x1 = base.x * unitX + offsetX;
            validCount++;
            if (!isOpenPath) {
                // 起点
                mCurvePath.reset();
                // Runs start and end at the view's bottom edge, below the X axis, so the fill
                // reaches under the axis.
                mCurvePath.moveTo(x1, getMeasuredHeight());
                mCurvePath.lineTo(x1, getYPointCoor(base));
                isOpenPath = true;
            }

            // A run ends at the last point or before an invalid point; the state is reset so the
            // next valid point opens a new path.
            if (i == points.size() - 1 || !points.get(i + 1).valid) {
                // 结束点
                if (validCount == 1) {
                    drawPointCircle(canvas, x1, getYPointCoor(base));
                } else {
                    mCurvePath.lineTo(x1, getMeasuredHeight());
                    mCurvePath.close();
                    canvas.drawPath(mCurvePath, mCurvePaint);
                }
                isOpenPath = false;
                validCount = 0;
                continue;
            }
            next = points.get(i + 1);
            if (!next.valid) {
                continue;
            }
            // Both control points sit at the horizontal midpoint, the first at base's height and
            // the second at next's, which gives a flat-ended S bend; e.g. points at 100 px and 200
            // px get controls at 150 px.
            x1 += (next.x * unitX + offsetX - x1) / 2;
            y1 = getYPointCoor(base);
            y2 = getYPointCoor(next);
            // 记录曲线的位置
            mCurvePath.cubicTo(x1, y1, x1, y2, next.x * unitX + offsetX, getYPointCoor(next));
        }
    }

    /**
     * 绘制坐标轴
     */
    private void drawAxis(Canvas canvas) {
        // 纵坐标代表位置
        int coYY = getMeasuredHeight() - mXAxisOffsetBottom - mAxisYTextSize;

        // The X axis line lies mXAxisOffsetBottom above the bottom edge, and coYY, the plot height
        // above it, leaves a top margin of one Y text size; e.g. height 400, bottom offset 72 and
        // Y text 24 give coYY 304 and the axis at 328.
        int coorXOffsetTop = coYY + mAxisYTextSize;
        int coorXOffsetBottom = getMeasuredHeight() - mXAxisOffsetBottom + mAxisXTextSize;
        //文本的行位置
        mTextAndLinePaint.setTextSize(mAxisXTextSize);
        // The text size is set before each getTextLine call because the font metrics depend on it;
        // lineYY centres a Y label on y = mAxisYTextSize.
        int lineXY = getTextLine(coorXOffsetBottom, mTextAndLinePaint);
        mTextAndLinePaint.setTextSize(mAxisYTextSize);
        int lineYY = getTextLine(mAxisYTextSize, mTextAndLinePaint);

        // 画X轴
        mTextAndLinePaint.setColor(mAxisLineColor);
        mTextAndLinePaint.setStrokeWidth(1);
        canvas.drawLine(0, coorXOffsetTop, getMeasuredWidth(), coorXOffsetTop, mTextAndLinePaint);

        // X轴刻度间距
        int xDistance = getMeasuredWidth() / mAdapter.getXAxisText().size();
        // xDistance is an integer slot width per X label, and each label is centred in its slot;
        // e.g. width 600 with 6 labels gives centres at 50, 150 and so on up to 550.
        int firstXOffset = xDistance / 2;

        float shortDistance = getMeasuredWidth() * 1.0f / mAdapter.getXAxisText().size();

        // 绘制坐标轴的刻度值
        int coYDistance = coYY / mAdapter.getYAxisText().size();
        // Rows run down from y 0 in steps of coYY divided by the label count; the index is
        // reversed, so the last Y label sits on the top row and the first on the lowest row,
        // right-aligned just left of the first ring.
        for (int i = mAdapter.getYAxisText().size() - 1; i >= 0; i--) {
            // Y坐标单位刻度显示
            int y = coYDistance * i;
            // 坐标
            int x = firstXOffset - mXAxisPosRad - mXAxisPosStrokeWidth;
            drawAlignYAxisText(canvas, x, y + lineYY, mAdapter.getYAxisText().get(mAdapter.getYAxisText().size() - 1 - i));
        }

        for (int i = 0; i < mAdapter.getXAxisText().size(); i++) {
            // X坐标单位刻度显示
            int x = firstXOffset + i * xDistance;
            drawAlignXAxisText(canvas, x, lineXY, mAdapter.getXAxisText().get(i));
            // Rings are centred on the axis line under each label.
            drawRingCircle(canvas, x, coorXOffsetTop);

            // Only the gaps between labels get a tick, so n labels give n − 1 ticks, each
            // mAxisXTextSize tall and centred on coorXOffsetBottom.
            if (i != mAdapter.getXAxisText().size() - 1) {
                mTextAndLinePaint.setStyle(Paint.Style.FILL);
                mTextAndLinePaint.setColor(mShortLineColor);
                canvas.drawLine((int) ((i + 1) * shortDistance), coorXOffsetBottom - mAxisXTextSize / 2,
                        (int) ((i + 1) * shortDistance), coorXOffsetBottom + mAxisXTextSize / 2,
                        mTextAndLinePaint);
            }
        }
    }

    /**
     * 获取点的Y坐标
     */
    private float getYPointCoor(CurvePoint point) {
        // Maps a grid y to px: y equal to the Y grid count lands on the top margin mAxisYTextSize
        // and y 0 on the X axis line; e.g. plot height 304, margin 24 and 5 units put y 2 at 304 ×
        // 3/5 + 24 = 206.4.
        float realY = (getMeasuredHeight() - mXAxisOffsetBottom - mAxisYTextSize) *
                (mAdapter.getYAxisPosNum() - point.y) / mAdapter.getYAxisPosNum() + mAxisYTextSize;
        return realY;
    }

    /**
     * 绘制Y坐标轴文字
     */
    private void drawAlignYAxisText(Canvas canvas, int x, int y, String text) {
        mTextAndLinePaint.setStyle(Paint.Style.FILL);
        mTextAndLinePaint.setTextSize(mAxisYTextSize);
        mTextAndLinePaint.setColor(mAxisLineColor);
        mTextAndLinePaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(text, x, y, mTextAndLinePaint);
    }

    /**
     * 绘制X坐标轴文字
     */
    private void drawAlignXAxisText(Canvas canvas, int x, int y, String text) {
        mTextAndLinePaint.setStyle(Paint.Style.FILL);
        mTextAndLinePaint.setTextSize(mAxisXTextSize);
        mTextAndLinePaint.setColor(mAxisLineColor);
        mTextAndLinePaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, x, y, mTextAndLinePaint);
    }

    /**
     * 绘制X坐标轴点的圆圈
     * @param canvas 画布
     * @param x 圆心x
     * @param y 圆心y
     */
    private void drawRingCircle(Canvas canvas, int x, int y) {
        // The stroke-coloured circle is filled and stroked, so it reaches half a stroke width past
        // the radius; the fill-coloured circle of the plain radius then covers its middle and
        // leaves a ring.
        mTextAndLinePaint.setColor(mStrokeColor);
        mTextAndLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mTextAndLinePaint.setStrokeWidth(mXAxisPosStrokeWidth);
        canvas.drawCircle(x, y, mXAxisPosRad, mTextAndLinePaint);
        mTextAndLinePaint.setColor(mCircleColor);
        mTextAndLinePaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(x, y, mXAxisPosRad, mTextAndLinePaint);
    }

    /**
     * 通过圆形点来绘制点的位置
     */
    private void drawPointCircle(Canvas canvas, float x, float y) {
        mTextAndLinePaint.setColor(mCircleColor);
        mTextAndLinePaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(x, y, mXAxisPosRad, mTextAndLinePaint);
    }

    /**
     * Returns the baseline that puts the text's vertical centre at the given y, since (top +
     * bottom) / 2 is the centre's offset from the baseline; e.g. top −20 and bottom 5 give −7 with
     * integer division, so the baseline is y + 7.
     */
    private int getTextLine(int coorXOffsetBottom, Paint paint) {
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        return coorXOffsetBottom - (fontMetrics.bottom + fontMetrics.top) / 2;
    }

    /**
     * @return 测量尺寸是否完成
     */
    private boolean initOrRefreshLayout() {
        int viewWidth = getMeasuredWidth();
        int viewHeight = getMeasuredHeight();
        // Returns false before measurement so onDraw skips drawing; the refresh flag stays set
        // until a real size is known.
        if (viewWidth == 0 || viewHeight == 0) {
            return false;
        }
        // Layout work runs only after an adapter, colour or size change or notifyDataChanged.
        if (!mNeedRefreshLayout) {
            return true;
        }
        mNeedRefreshLayout = false;

        // 重新计算颜色渐变
        LinearGradient shader = new LinearGradient(0, 0, 0,
                viewHeight, new int[]{mLineTopColor, mLineBottomColor}, null, Shader.TileMode.CLAMP);
        // The gradient runs from the top colour at y 0 to the bottom colour at the view height and
        // clamps outside that range.
        mCurvePaint.setShader(shader);
        mCurvePaint.setColor(mLineTopColor);

        // 调整下当前出现的Y轴文本宽度不能超出界限
        float offsetX = getMeasuredWidth() / mAdapter.getXAxisText().size() * 0.5f;
        // The Y label budget is half a slot minus the ring radius and stroke, taken twice; e.g.
        // width 600, 6 labels, radius 8 and stroke 4 leave 26 px. The result replaces
        // mAxisYTextSize, so across refreshes the size can stay or shrink but never grows back.
        mAxisYTextSize = adjustTextSize(getMaxYAxisText(), mAxisYTextSize,
                (int) (offsetX - mXAxisPosRad - mXAxisPosStrokeWidth) - mXAxisPosRad - mXAxisPosStrokeWidth);
        return true;
    }

    /**
     * 获取Y坐标轴中最长的文本
     */
    private String getMaxYAxisText() {
        // Picks the longest text by character count, and ties keep the first; an empty list yields
        // the empty string.
        List<String> yTexts = mAdapter.getYAxisText();
        String largest = "";
        for (String text : yTexts) {
            if (text.length() > largest.length()) {
                largest = text;
            }
        }
        return largest;
    }

    /**
     * 调整字体大小
     *
     * @param textSize px
     * @param maxWidth px
     */
    private int adjustTextSize(String text, int textSize, int maxWidth) {
        // A non-positive budget leaves the size unchanged; otherwise the size drops 1 px at a time
        // until the text, measured with a fresh default paint, is narrower than maxWidth.
        if (maxWidth <= 0) {
            return textSize;
        }
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        float textWidth = paint.measureText(text);

        while (textWidth >= maxWidth) {
            paint.setTextSize(--textSize);
            textWidth = paint.measureText(text);
        }
        return textSize;
    }

    /**
     * Rounds to the nearest pixel; e.g. 4 dp at density 2.625 gives 10.5 + 0.5, so 11 px.
     */
    private int dp2Px(int dp) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

}
