/*
 * Draws a line chart of daily readings, with dashed horizontal reference lines for either two
 * fixed limits or one custom limit, a legend row along the top and labels on both axes. Callers
 * set the custom-line flag and value, optionally the full list of day labels, and then the
 * readings through setData, which works out the Y scale and asks for a redraw. Each draw moves the
 * origin to the bottom-left corner, so heights are negative y values. It then recomputes text
 * metrics and the visible X labels, and paints the legend, the reference lines with label
 * backdrops, the smoothed curve with its gradient fill, and finally the axis text. All steps share
 * one Paint and one TextPaint, setting color, style and effects on them before they draw.
 */
package com.galmevo.ch2o.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.ch2o.R;
import com.galmevo.wukit.tools.system.SysUtils;

import java.text.NumberFormat;
import java.util.Calendar;

/**
 * 甲醛密度表格View
 */

public class Ch2oDensityChartView extends View {

    // X轴单位时间
    private static final int X_UNIT_DAYS = 7;
    // Y轴标签线数量
    private static final int Y_AXIS_CNT = 5;
    // 国内标准浓度限值 0.08mg/m³
    private static final float CN_STANDARD = 0.08F;
    // 欧标标准浓度限值 0.05mg/m³
    private static final float EU_STANDARD = 0.05F;
    // 图例虚线宽度
    private static final int COMMENT_LINE_W = 34;
    // 标准线颜色
    private static final int COLOR_EU = 0xFFA0FFAB;
    private static final int COLOR_CN = 0xFFFFF391;
    private static final int COLOR_AXIS_TEXT = 0x66000000;
    private static final int COLOR_CUSTOM = 0x66000000;
    // 虚线参数(dp)
    private static final int DASH_ON_EU = 10;
    private static final int DASH_OFF_EU = 2;
    private static final int DASH_ON_CN = 4;
    private static final int DASH_OFF_CN = 3;
    private static final int DASH_ON_CUSTOM = 6;
    private static final int DASH_OFF_CUSTOM = 6;
    // 虚线参数
    private int euDashOn;
    private int euDashOff;
    private int cnDashOn;
    private int cnDashOff;
    private int customDashOn;
    private int customDashOff;
    // 主题色
    private int mMainColor;
    /**
     * Color of the custom line and its legend text; it reads the same theme attribute as
     * mTextColor.
     */
    private int mCustomcColor;
    // 坐标轴字体色
    private int mTextColor;
    // 三行文本
    private String mCnStandard;
    private String mEuStandard;
    private String mCusStandard;
    // 是否显示自定义标准线
    private boolean showCustomStandard;
    /**
     * Value of the custom line in reading units; prepareDraw and prepareYAxis read it, so it must
     * be set before setData to enter the Y scale.
     */
    private float mCustomStandard = 0.1F;
    // 画笔
    private Paint mPaint;
    // 文本画笔
    private TextPaint mTxtPaint;
    // 文本度量信息
    private Paint.FontMetricsInt mFontMetrics;
    // 数据点
    private float[] mData;
    // Y轴描述
    private String[] mYAxis = new String[Y_AXIS_CNT];
    // X轴描述
    private String[] mShownXAxis;
    /**
     * Day labels indexed like the readings, oldest first, with the last entry placed at the newest
     * reading; prepareDraw fills in 30 defaults when this is null or empty.
     */
    private String[] mFullXAxis;
    // 起始边距, Y轴文本占用区域和刻度线
    private int mXStartPadding;
    /**
     * mXStartPadding also insets the curve from the left when fewer than MAX_DATA_SIZE points are
     * set; mYStartPadding is the height of the X label baseline above the bottom edge.
     */
    private int mYStartPadding;
    // Y轴每单位占用像素
    private int mYUnitH;
    // Y轴每单位数值
    private float mYUnitValue = CN_STANDARD / Y_AXIS_CNT;
    // 评论文字和标准线占用区域高度
    private int mCommentAreaH;
    // 最大数据点数
    public static final int MAX_DATA_SIZE = 30;
    /**
     * Right inset kept clear by the curve and the X labels; a quarter of it is the extra left
     * shift of the last X label.
     */
    private int mDataLineRightMargin = 0;

    /**
     * Built once in init from the px dash lengths; each pattern repeats its on/off pair and starts
     * one pixel in.
     */
    private PathEffect mEuEffect;
    private PathEffect mCnEffect;
    private PathEffect mCustomEffect;
    /**
     * Gradient stops for the fill under the curve, spread evenly from the height of the highest
     * point down to the baseline.
     */
    private static final int[] SHADOWS_COLORS = {0xCCFC3556, 0xB3FFF391, 0x99A0FFAB, 0x992FBEFF, 0x7F28AAE5};

    public Ch2oDensityChartView(Context context) {
        this(context, null);
    }

    public Ch2oDensityChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so theme colors, strings and dp sizes are read only once, at
     * construction.
     */
    public Ch2oDensityChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    // 初始化
    private void init(Context context) {
        // mMainColor fills the backdrops under the axis labels that hide the dashes, so it has to
        // match what shows behind the view.
        mMainColor = UiShareData.sThemeManager.getColor(
                R.styleable.CustomTheme_color_main_theme_bg,
                ThemeManager.getColor(R.color.comm_main));

        // Both this color and mTextColor fall back to a translucent black when the theme lacks the
        // attribute.
        mCustomcColor = UiShareData.sThemeManager.getColor(
                R.styleable.CustomTheme_color_page_desc_extra,
                COLOR_CUSTOM);

        mTextColor = UiShareData.sThemeManager.getColor(
                R.styleable.CustomTheme_color_page_desc_extra,
                COLOR_AXIS_TEXT);

        mCnStandard = ThemeManager.getString(R.string.ch2o_chart_cn_desc);
        mEuStandard = ThemeManager.getString(R.string.ch2o_chart_eu_desc);
        mCusStandard = ThemeManager.getString(R.string.ch2o_standard_custom);

        mXStartPadding = SysUtils.Dimen.dp2px(context, 16);
        mYStartPadding = SysUtils.Dimen.dp2px(context, 10);

        euDashOn = SysUtils.Dimen.dp2px(context, DASH_ON_EU);
        euDashOff = SysUtils.Dimen.dp2px(context, DASH_OFF_EU);

        cnDashOn = SysUtils.Dimen.dp2px(context, DASH_ON_CN);
        cnDashOff = SysUtils.Dimen.dp2px(context, DASH_OFF_CN);

        customDashOn = SysUtils.Dimen.dp2px(context, DASH_ON_CUSTOM);
        customDashOff = SysUtils.Dimen.dp2px(context, DASH_OFF_CUSTOM);

        mDataLineRightMargin = SysUtils.Dimen.dp2px(context,16);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mTxtPaint = new TextPaint();
        mTxtPaint.setAntiAlias(true);

        mCnEffect = new DashPathEffect(new float[]{cnDashOn, cnDashOff, cnDashOn, cnDashOff}, 1);
        mEuEffect = new DashPathEffect(new float[]{euDashOn, euDashOff, euDashOn, euDashOff}, 1);
        mCustomEffect = new DashPathEffect(new float[]{customDashOn, customDashOff, customDashOn, customDashOff}, 1);
    }

    @Override
    public void draw(Canvas canvas) {
        // Overriding draw rather than onDraw paints the chart after super.draw, above the
        // background and whatever that draws.
        super.draw(canvas);
        // The steps below rely on their order: prepareDraw sets the metrics, scale and X labels
        // that all later steps use, drawStandardLine lays label backdrops over the dashes, and
        // drawAxis comes last so its text lands on them; restoring the count undoes the
        // translation.
        int saveCount = canvas.save();

        /* 将原点移到左下角方便绘图 */
        canvas.translate(0, getHeight());

        // 准备绘制数据
        prepareDraw();
        // 画评论
        drawComment(canvas);
        // 画标准线
        drawStandardLine(canvas);
        // 画数据线
        drawDataLine(canvas);
        // 画坐标轴
        drawAxis(canvas);

        canvas.restoreToCount(saveCount);
    }

    // 准备绘制数据
    private void prepareDraw() {
        // Size is set before the metrics are read; one text line is reserved twice, for the legend
        // row and the X label row, so a height of 600 px with 40 px lines gives (600 - 80) / 5 =
        // 104 px per Y step.
        mTxtPaint.setTextSize(SysUtils.Dimen.sp2px(getContext(),12));
        mFontMetrics = mTxtPaint.getFontMetricsInt();
        mCommentAreaH = mFontMetrics.bottom - mFontMetrics.top;
        mYUnitH = (getHeight() - mCommentAreaH * 2) / Y_AXIS_CNT;

        // 设置标尺文字
        int cnt = 0;
        // Default labels: the "today" string in the last slot, then the day of month for each
        // earlier slot, going back one day per slot.
        if (mFullXAxis == null || mFullXAxis.length == 0) {
            Calendar now = Calendar.getInstance();
            mFullXAxis = new String[MAX_DATA_SIZE];
            mFullXAxis[MAX_DATA_SIZE - 1] = ThemeManager.getString(R.string.fmwk_time_day_today);
            for (int i = MAX_DATA_SIZE -2; i >= 0; i--) {
                now.add(Calendar.DAY_OF_MONTH, -1);
                mFullXAxis[i] = "" + now.get(Calendar.DAY_OF_MONTH);
            }
        }

        // Without readings, the scale tops out at the active limit; a custom limit of zero or less
        // leaves max at 0, which makes the unit value zero.
        if (mData == null || mData.length == 0) {
            float max = 0;
            if (showCustomStandard) {
                if (0 < mCustomStandard) {
                    max = mCustomStandard;
                }
            } else {
                max = CN_STANDARD;
            }

            // NumberFormat follows the default locale for the decimal separator; a max of 0.08
            // gives 0.016, 0.032, 0.048, 0.064 and 0.08.
            mYUnitValue = max / Y_AXIS_CNT;
            NumberFormat format = NumberFormat.getNumberInstance();
            format.setMaximumFractionDigits(3);
            for (int i = 0; i < Y_AXIS_CNT; i++) {
                mYAxis[i] = format.format(mYUnitValue * (i + 1));
            }

            // An empty chart counts as a full 30-day span for the X labels.
            cnt = MAX_DATA_SIZE;
        } else {
            cnt = mData.length;
        }

        // With under a week of readings, every entry of the full label array is shown.
        if (cnt < X_UNIT_DAYS) {
            setXAxisDesc(mFullXAxis);
        } else if (cnt == MAX_DATA_SIZE || cnt % X_UNIT_DAYS == 0) {
            // One label per seven days plus the newest: 30 readings give 5 labels, from full
            // indexes 0, 7, 14 and 21 plus the last one; Math.min keeps an index inside a shorter
            // label array.
            String[] shownXAxis = new String[cnt / X_UNIT_DAYS + 1];
            shownXAxis[shownXAxis.length - 1] = mFullXAxis[mFullXAxis.length - 1];
            for (int i = shownXAxis.length - 2; i >= 0 ; i--) {
                shownXAxis[i] = mFullXAxis[Math.min(i * X_UNIT_DAYS, mFullXAxis.length - 1)];
            }
            setXAxisDesc(shownXAxis);
        } else {
            // Any other count shows only the oldest and newest labels.
            setXAxisDesc(new String[]{ mFullXAxis[0],  mFullXAxis[mFullXAxis.length - 1]});
        }
    }

    // 画评论
    private void drawComment(Canvas canvas) {
        if (mFontMetrics == null) {
            return;
        }
        // GAPCM is the length of a legend dash; RIGHT_MARGIN is the gap between a dash and its
        // text.
        final int GAPCM = SysUtils.Dimen.dp2px(getContext(), COMMENT_LINE_W);
        final int RIGHT_MARGIN = SysUtils.Dimen.dp2px(getContext(), 6);
        if (showCustomStandard) {
            mTxtPaint.setColor(mCustomcColor);
            int interval = SysUtils.Dimen.dp2px(getContext(), 16);
            // The text ends 16 dp from the right edge, and its dash ends RIGHT_MARGIN before the
            // text starts.
            final int cusWidth = (int) mTxtPaint.measureText(mCusStandard);
            // 图例文字区域
            Rect title1 = new Rect(getWidth() - GAPCM - cusWidth -  interval - RIGHT_MARGIN,
                    -getHeight(), getWidth(),
                    -(getHeight() - mCommentAreaH));
            // Baseline that centers the text in the legend row: with top -600, bottom -560,
            // metrics top -38 and bottom 10, (-560 - 600 - 10 + 38) / 2 = -566.
            int y1 = (title1.bottom + title1.top - mFontMetrics.bottom - mFontMetrics.top) / 2;
            canvas.drawText(mCusStandard, getWidth() - cusWidth - interval, y1, mTxtPaint);

            // 虚线
            int startX = getWidth() - GAPCM - cusWidth - interval - RIGHT_MARGIN;
            int stopX = getWidth() - cusWidth - interval - RIGHT_MARGIN;
            drawStandardDash(canvas, mCustomcColor, mCustomEffect,
                    startX, title1.exactCenterY(), stopX, title1.exactCenterY());
        } else {
            // 第一行, 国标
            mTxtPaint.setColor(COLOR_CN);
            final int cnWidth = (int) mTxtPaint.measureText(mCnStandard);
            int interval = SysUtils.Dimen.dp2px(getContext(), 16);
            // 国标图例占用宽度
            final int cnAreaW = cnWidth + interval + GAPCM + RIGHT_MARGIN;
            // Only the vertical extent of this rect is used, both for the baseline and for the
            // dash height.
            Rect title1 = new Rect(getWidth() - GAPCM - cnWidth -  interval - cnAreaW,
                    -getHeight(), getWidth(),
                    -(getHeight() - mCommentAreaH));
            int y1 = (title1.bottom + title1.top - mFontMetrics.bottom - mFontMetrics.top) / 2;
            canvas.drawText(mCnStandard, getWidth() - cnWidth - interval, y1, mTxtPaint);
            float startX1 = getWidth() - GAPCM - cnWidth -  interval - RIGHT_MARGIN;
            float stopX1 = getWidth() - cnWidth - interval - RIGHT_MARGIN;
            drawStandardDash(canvas, COLOR_CN, mCnEffect, startX1, title1.exactCenterY(),
                    stopX1, title1.exactCenterY());

            // 第二行, 欧标
            mTxtPaint.setColor(COLOR_EU);
            // The second entry uses the same row and layout with a 10 dp text gap, shifted left by
            // cnAreaW so it sits beside the first entry.
            final int euWidth = (int) mTxtPaint.measureText(mEuStandard);
            int euInterval = SysUtils.Dimen.dp2px(getContext(), 10);
            canvas.drawText(mEuStandard, getWidth() - euWidth - euInterval - cnAreaW, y1, mTxtPaint);
            float startX2 = getWidth() - GAPCM - euWidth - euInterval - RIGHT_MARGIN - cnAreaW;
            float stopX2 = getWidth() - euWidth - euInterval - RIGHT_MARGIN - cnAreaW;
            drawStandardDash(canvas, COLOR_EU, mEuEffect, startX2, title1.exactCenterY(),
                    stopX2, title1.exactCenterY());
        }
    }

    // 画虚线
    private void drawStandardDash(Canvas canvas, int color, PathEffect effect,
                                  float startX, float startY, float stopX, float stopY ) {
        // Draws one straight dashed segment at the current stroke width; the effect is cleared
        // afterwards so that later strokes on the shared paint stay solid.
        mPaint.setStyle(Paint.Style.STROKE);
        Path cnDashPath1 = new Path();
        mPaint.setColor(color);
        cnDashPath1.moveTo(startX, startY);
        cnDashPath1.lineTo(stopX, stopY);
        mPaint.setPathEffect(effect);
        canvas.drawPath(cnDashPath1, mPaint);
        mPaint.setPathEffect(null);
    }

    // 画标准线
    private void drawStandardLine(Canvas canvas) {
        if (showCustomStandard) {
            // A limit's height is its number of Y steps times the step height: a limit of 0.1 with
            // a 0.02 unit and 104 px steps sits at -5 * 104 = -520.
            float fixY = (-mCustomStandard / mYUnitValue) * mYUnitH;
            drawStandardDash(canvas, mCustomcColor, mCustomEffect, 0, fixY, getWidth(), fixY);
        } else {
            // With the default 0.016 unit, the 0.05 line sits at 3.125 steps and the 0.08 line on
            // the top gridline; larger readings raise the unit and lower both lines.
            float fixY = (-EU_STANDARD / mYUnitValue) * mYUnitH;
            drawStandardDash(canvas, COLOR_EU, mEuEffect, 0, fixY, getWidth(), fixY);

            float fixY2 = (-CN_STANDARD / mYUnitValue) * mYUnitH;
            drawStandardDash(canvas, COLOR_CN, mCnEffect, 0, fixY2, getWidth(), fixY2);
        }

        if (mFontMetrics == null || mYAxis == null || mYAxis.length == 0) {
            return;
        }

        // Backdrops in the main color cover the dashes at the same text boxes that drawAxis uses,
        // so this geometry must change together with drawAxis.
        int unitH = mFontMetrics.bottom - mFontMetrics.top;
        int i = 0;
        for (i = 0; i < mYAxis.length; i++) {
            int unitW = (int) mTxtPaint.measureText(mYAxis[i]);
            Rect rect = new Rect(mXStartPadding, -(mYUnitH * (i + 1) + unitH / 2),
                    unitW + mXStartPadding, -(mYUnitH * (i + 1) - unitH / 2));
            drawBgRect(canvas, rect);
        }

        // 末尾文字左移量
        final int CHAR_X_INTERVAL = mDataLineRightMargin / 4;
        float charUnitHAvg;
        // The X backdrops repeat the label placement in drawAxis step for step.
        if (mShownXAxis.length == 1) {
            charUnitHAvg = getWidth() - mDataLineRightMargin;
        } else {
            charUnitHAvg = (getWidth() * 1f - mDataLineRightMargin) / (mShownXAxis.length - 1);
        }
        for (i = 0; i < mShownXAxis.length; i++) {
            int unitW = (int) mTxtPaint.measureText(mShownXAxis[i]);
            int startX = (int) (mXStartPadding + i * charUnitHAvg);
            startX = (i == 0 ? startX : startX - unitW);
            startX = (i == mShownXAxis.length - 1 ? startX - CHAR_X_INTERVAL : startX);
            if (mShownXAxis.length == 1) {
               startX = (int) (charUnitHAvg - mDataLineRightMargin);
            }
            Rect rect = new Rect(startX, - mYStartPadding - unitH / 2,
                    unitW + startX, - mYStartPadding + unitH / 2);
            drawBgRect(canvas, rect);
        }
    }

    // 画背景矩形, 消除文字下的虚线
    private void drawBgRect(Canvas canvas, Rect rect) {
        // Fills with the main color and leaves the shared paint in stroke style.
        mPaint.setColor(mMainColor);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rect, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    // 画坐标轴
    private void drawAxis(Canvas canvas) {
        if (mShownXAxis == null || mYAxis == null) {
            return;
        }

        mTxtPaint.setColor(mTextColor);
        // Color and size are set again because drawComment left its legend color on the shared
        // text paint.
        mTxtPaint.setTextSize(SysUtils.Dimen.sp2px(getContext(), 12));

        // X轴文本
        // 末尾文字左移量
        final int CHAR_X_INTERVAL = mDataLineRightMargin / 4;
        float charUnitHAvg;
        if (mShownXAxis.length == 1) {
            charUnitHAvg = getWidth() - mDataLineRightMargin;
        } else {
            // Labels are spread across the width minus the right inset: 5 labels at 1080 px with a
            // 48 px inset are 258 px apart.
            charUnitHAvg = (getWidth() * 1f - mDataLineRightMargin) / (mShownXAxis.length - 1);
        }
        for (int i = 0; i < mShownXAxis.length; i++) {
            int unitW = (int) mTxtPaint.measureText(mShownXAxis[i]);
            int startX = (int) (mXStartPadding + i * charUnitHAvg);
            // The first label starts at its tick and the others end at theirs; the last one moves
            // a further quarter of the right inset to the left.
            startX = (i == 0 ? startX : startX - unitW);
            startX = (i == mShownXAxis.length - 1 ? startX - CHAR_X_INTERVAL : startX);
            // A lone label is placed twice the right inset in from the right edge.
            if (mShownXAxis.length == 1) {
                startX = (int) (charUnitHAvg - mDataLineRightMargin);
            }
            canvas.drawText(mShownXAxis[i], startX, -mYStartPadding, mTxtPaint);
        }

        int unitH = mFontMetrics.bottom - mFontMetrics.top;
        // Label i holds the unit value times i + 1 and is centered on the gridline at mYUnitH
        // times i + 1, so the top label is the scale maximum.
        for (int i = 0; i < mYAxis.length; i++) {
            int unitW = (int) mTxtPaint.measureText(mYAxis[i]);
            Rect rect = new Rect(mXStartPadding, -(mYUnitH * (i + 1) + unitH / 2),
                    unitW + mXStartPadding, -(mYUnitH * (i + 1) - unitH / 2));
            int y = (rect.bottom + rect.top - mFontMetrics.bottom - mFontMetrics.top) / 2;
            // The tick is drawn with the text paint, so it takes the axis text color.
            canvas.drawLine(0, -(mYUnitH * (i + 1)), mXStartPadding / 2,
                    -(mYUnitH * (i + 1)), mTxtPaint);
            canvas.drawText(mYAxis[i], mXStartPadding, y, mTxtPaint);
        }
    }

    // 画数据线
    private void drawDataLine(Canvas canvas) {
        if (mData == null || mData.length == 0) {
            return;
        }

        Point endPoint = null;
        Path path = new Path();
        Path shadowPath = new Path();
        float charOffsetAvgW;
        // A single point goes at the right inset; several points are spaced evenly, and fewer than
        // MAX_DATA_SIZE are also inset on the left by mXStartPadding.
        if (mData.length == 1) {
            charOffsetAvgW = (float) getWidth() - mDataLineRightMargin;
        } else {
            charOffsetAvgW = (getWidth() * 1f - mDataLineRightMargin) / (mData.length - 1);
            if (mData.length < MAX_DATA_SIZE) {
                charOffsetAvgW = (getWidth() * 1f - (mXStartPadding + mDataLineRightMargin)) / (mData.length - 1);
            }
        }

        // Saved so that the stroke width raised below can be put back at the end.
        float originSw = mPaint.getStrokeWidth();

        int maxPeak = 0;

        if (mData.length == 1) {
            endPoint = new Point((int) charOffsetAvgW, (int) (-mData[0] / mYUnitValue * mYUnitH));
        } else {
            // 最左侧数据点
            Point leftPoint = null;
            // The curve is built from the newest reading back to the oldest, one segment per
            // adjacent pair.
            for (int i = mData.length - 1; i > 0; i--) {

                int startX = (int) (i * charOffsetAvgW);
                // Heights follow the scale: a reading of 0.04 with a 0.016 unit and 104 px steps
                // is 2.5 steps, so y = -260.
                Point startPoint = new Point(startX, (int) (-mData[i] / mYUnitValue * mYUnitH));
                if (mData.length < MAX_DATA_SIZE) {
                    startPoint.x += mXStartPadding;
                }

                if ((i == mData.length - 1)) {
                    path.moveTo(startPoint.x, startPoint.y);
                    // The fill outline starts on the baseline under the newest point, so once
                    // closed it encloses the area beneath the curve.
                    shadowPath.moveTo(startPoint.x, 0);
                    shadowPath.lineTo(startPoint.x, startPoint.y);
                    endPoint = startPoint;
                }

                startX = (int) ((i - 1) * charOffsetAvgW);
                Point stopPoint = new Point(startX, (int) (-mData[i - 1] / mYUnitValue * mYUnitH));
                if (mData.length < MAX_DATA_SIZE) {
                    stopPoint.x += mXStartPadding;
                }

                // Both control points sit at the horizontal midpoint, at the start and end
                // heights, which gives an S-shaped segment that is flat at each reading.
                int midX = (startPoint.x + stopPoint.x) / 2;
                Point controlPoint1 = new Point();
                Point controlPoint2 = new Point();
                controlPoint1.y = startPoint.y;
                controlPoint1.x = midX;
                controlPoint2.y = stopPoint.y;
                controlPoint2.x = midX;

                path.cubicTo(controlPoint1.x, controlPoint1.y,
                        controlPoint2.x, controlPoint2.y,
                        stopPoint.x, stopPoint.y);

                shadowPath.cubicTo(controlPoint1.x, controlPoint1.y,
                        controlPoint2.x, controlPoint2.y,
                        stopPoint.x, stopPoint.y);

                // maxPeak holds the tallest point in px, which becomes the top of the gradient.
                if (maxPeak < Math.abs(startPoint.y)) {
                    maxPeak = Math.abs(startPoint.y);
                }

                // At the oldest pair the fill drops back to the baseline and closes; that pair's
                // stop point is the left end of the fill.
                if (i == 1) {
                    path.lineTo(stopPoint.x, stopPoint.y);
                    shadowPath.lineTo(stopPoint.x, stopPoint.y);
                    shadowPath.lineTo(stopPoint.x, 0);
                    shadowPath.close();
                    leftPoint = stopPoint;
                    maxPeak = Math.max(maxPeak, Math.abs(stopPoint.y));
                }
            }

            // The fill is painted before the white stroke, so the curve stays on top.
            drawShadow(canvas, shadowPath, endPoint, leftPoint, maxPeak);

            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(SysUtils.Dimen.dp2px(getContext(), 6));
            mPaint.setColor(0xFFFFFFFF);
            canvas.drawPath(path, mPaint);
        }

        // 画末尾圆点
        mPaint.setColor(0xFFFFFFFF);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(endPoint.x, endPoint.y, SysUtils.Dimen.dp2px(getContext(), 5), mPaint);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(0x66ffffff);
        mPaint.setStrokeWidth(SysUtils.Dimen.dp2px(getContext(), 4));
        canvas.drawCircle(endPoint.x, endPoint.y, SysUtils.Dimen.dp2px(getContext(), 10), mPaint);

        mPaint.setStrokeWidth(originSw);
    }

    // 阴影
    private void drawShadow(Canvas canvas, Path path, Point startPoint, Point stopPoint, float maxPeak) {
        // The gradient is vertical, so its x only has to match at both ends; the mean of the two
        // end x values is used.
        int shadowLeftInterval = Math.abs(startPoint.x);
        int shadowRightInterval = Math.abs(stopPoint.x);
        float shadowInterval = (shadowLeftInterval + shadowRightInterval)/2;

        // Stops run from y = -maxPeak down to the baseline, spaced evenly because positions are
        // null; MIRROR repeats them reversed beyond that span.
        Shader shadow = new LinearGradient(
                shadowInterval, -maxPeak,
                shadowInterval, 0,
                SHADOWS_COLORS,
                null, Shader.TileMode.MIRROR);

        mPaint.setShader(shadow);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, mPaint);
        // The shader is cleared so later fills on the shared paint use plain color.
        mPaint.setShader(null);
    }

    // 准备Y轴坐标信息
    private void prepareYAxis() {
        // The scale maximum is the largest reading, raised to the active limit if it is lower, so
        // that limit's line stays on the chart.
        float max = 0;
        for (int i = 0; i < mData.length; i++) {
            if (max < mData[i]) {
                max = mData[i];
            }
        }

        if (showCustomStandard) {
            if (max < mCustomStandard) {
                max = mCustomStandard;
            }
        } else {
            if (max < CN_STANDARD) {
                max = CN_STANDARD;
            }
        }

        // Readings that peak at 0.12 with the fixed limits give 0.024 per step and labels from
        // 0.024 to 0.12; a peak of 0.03 keeps the 0.08 maximum.
        mYUnitValue = max / Y_AXIS_CNT;

        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMaximumFractionDigits(3);
        for (int i = 0; i < Y_AXIS_CNT; i++) {
            mYAxis[i] = format.format(mYUnitValue * (i + 1));
        }
    }

    /**
     * 设置X轴刻度信息
     */
    private void setXAxisDesc(String[] strings) {
        mShownXAxis = strings;
    }


    /**
     * Used as given on the next draw, without asking for a redraw; the last entry is placed at the
     * newest reading.
     */
    public void setFullXAxisDesc(String[] data) {
        mFullXAxis = data;
    }

    /**
     * 设置显示数据
     *
     */
    public void setData(float[] data) {
        // Null or empty input is ignored, which keeps the current readings and scale.
        if (data == null || data.length == 0) {
            return;
        }
        // The array is kept by reference, not copied.
        mData = data;
        // The scale is computed here from the current custom flag and value, so
        // setCustomLineVisible and setCustomStandard must be called before this.
        prepareYAxis();
        invalidate();
    }

    /**
     * 是否显示自定义标准线
     *
     * @param show 是否显示
     */
    public void setCustomLineVisible(boolean show) {
        // Neither this method nor setCustomStandard asks for a redraw or rescales readings already
        // set; the legend and lines change on the next draw.
        showCustomStandard = show;
    }

    public void setCustomStandard(float standard) {
        mCustomStandard = standard;
    }

}
