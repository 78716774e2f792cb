/*
 * Turns one reading type's hourly points from the device info into a CurveView: a 24-slot point
 * list, five Y axis labels and the time axis start. Each helper owns one view and one
 * Mul4CurveAdapter. updateCurve rescales the Y axis from the current minimum and maximum every
 * time it runs.
 */
package com.galmevo.mul4.ui.adapter;

import android.content.Context;
import android.view.View;

import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mul4.R;
import com.galmevo.mul4.data.ClibMcbMul4HourPoint;
import com.galmevo.mul4.data.ClibMcbMul4HourPointItem;
import com.galmevo.mul4.data.McbMul4Info;
import com.galmevo.mul4.ui.view.CurvePoint;
import com.galmevo.mul4.ui.view.CurveView;

import java.util.ArrayList;
import java.util.List;

public class Mul4CurveHelper {
    private CurveView mCurve;
    private Mul4CurveAdapter mAdapter;

    /**
     * Height of the plotted Y range: point heights are scaled into 0..10, and the same value is
     * given to the adapter as its Y scale.
     */
    private float mAxisYLength = 10f;

    /**
     * Number of Y labels, and also the number of intervals the Y range is split into.
     */
    private int mAxisYTotalPoint = 5;
    private int mType;

    public Mul4CurveHelper(Context context, int type) {
        mCurve = new CurveView(context);
        mAdapter = new Mul4CurveAdapter();

        mCurve.setLineTopColor(context.getResources().getColor(R.color.mul4_curve_top));
        mCurve.setLineBottomColor(context.getResources().getColor(R.color.mul4_curve_bottom));
        mCurve.setCirclePointColor(context.getResources().getColor(R.color.mul4_curve_circle));
        mCurve.setCurveAdapter(mAdapter);

        mAdapter.setYBaseNum(mAxisYLength);

        mType = type;
    }

    public View getView() {
        return mCurve;
    }

    public void updateCurve(McbMul4Info mul4Info) {
        ClibMcbMul4HourPoint points = mul4Info.findPointsByType(mType);
        // 重置坐标点数据
        List<CurvePoint> xValue0 = new ArrayList<>();
        List<String> yValueStr = new ArrayList<>();
        // 获取单位字符
        String typeUnit = getTypeUnit(mType);
        int xOldTime = 0;
        // 曲线数据有效
        if (points != null && points.isValid() && points.getNum() > 0) {
            int min = points.getMinValue();
            int max = points.getMaxValue();
            float valueBase = (max - min) * 3f;     // 计算最小-最大差值, 扩大3倍
            float valueFloat = 3f;                  // y轴浮点缩放比率
            // 如果最大最小值相等, 将y轴总点数赋予valueBase
            if (max - min == 0) {
                valueBase = mAxisYTotalPoint;
            } else {
                // 扩大最小-最大差值, 如果小于点数总和, 则直接赋值
                // y轴最小点数等于差值浮点比率 x 差值
                if (valueBase < mAxisYTotalPoint) {
                    valueBase = mAxisYTotalPoint;
                    // A range of 1 widens only to 3, below 5, so the range is forced to 5 and
                    // valueFloat becomes 5; min 20 and max 21 then give a base of 18 and labels 18
                    // to 22.
                    valueFloat = valueBase / (max - min);
                }
            }

            // Centres the widened range on the data: with min 20, max 26 and valueFloat 3 the base
            // is floor(20 - 6 * 2 * 0.5) = 14.
            int baseValue = (int) Math.floor(min - (max - min) * (valueFloat - 1) * 0.5f);
            // 最大最小值相等时, 基准值取最小值减去一半点数
            if (max - min == 0) {
                // (double) applies before the multiply, so 5.0 * 1 / 2 = 2.5 rounds up to 3; min =
                // max = 25 gives base 22, interval 1 and labels 22 to 26.
                baseValue = (int) ((double) min - Math.ceil((double) mAxisYTotalPoint * 1 / 2));
            }
            // y轴刻度间隔
            int intY = (int) Math.ceil(valueBase / mAxisYTotalPoint);
            // The range is rounded up to a whole number of intervals; for 20..26 the widened range
            // of 18 gives an interval of ceil(3.6) = 4 and a range of 20.
            valueBase = intY * mAxisYTotalPoint;
            // y轴绘制起点
            float keValue = baseValue - intY;

            // y轴文本数据
            for (int i = 0; i < mAxisYTotalPoint; i++) {
                // Labels are base + i * interval, e.g. 14, 18, 22, 26, 30. The drawing origin is
                // one interval below the base, so label i sits at height (i + 1) * 2 and the last
                // label sits at the top, 10.
                String pointStr = String.valueOf(i * intY + baseValue) + typeUnit;
                yValueStr.add(pointStr);
            }

            // 各坐标点浮点值:( 当前值 - 基准值 ) / y轴基础浮点数 * y轴长度
            xOldTime = points.getOldPointTime();
            for (int i = 0; i < 24; i++) {
                // Slots are one hour apart from the oldest point time. A slot with no point
                // becomes (0, 0) with the flag false, so the list always has 24 entries. In the
                // 20..26 example, a value of 20 plots at (20 - 10) / 20 * 10 = 5.
                int pointCurTime = xOldTime + i *3600;
                ClibMcbMul4HourPointItem hourPointItem = points.findPointByTime(pointCurTime);
                float x = hourPointItem != null ? i : 0;
                float y = hourPointItem != null ? (hourPointItem.mValue - keValue)
                        / valueBase * mAxisYLength : 0;
                xValue0.add(new CurvePoint(x, y, hourPointItem != null));
            }
        }

        // 没有从设备拿到任何一个曲线点, 生成默认y轴文本
        if (yValueStr.size() == 0) {
            for (int i = 0; i < mAxisYTotalPoint; i++) {
                // With no valid points, the labels are just 0 to 4 plus the unit and the point
                // list stays empty, while xOldTime 0 makes the time axis start at 00:00.
                String pointStr = String.valueOf(i) + typeUnit;
                yValueStr.add(pointStr);
            }
        }

        // 刷新曲线数据
        mAdapter.setPointsValue(xValue0);
        // 23 is the largest x a point can get, since slot indices run from 0 to 23.
        mAdapter.setXBaseNum(23);
        mAdapter.setAxisYList(yValueStr);
        mAdapter.setAxisX(xOldTime);
        mAdapter.notifyDataChanged();
    }

    /**
     * Type codes match the control fragment: 0 temperature, 1 noise, 2 humidity, 3 CO2; any other
     * code gets an empty unit.
     */
    public static String getTypeUnit(int type) {
        switch (type) {
            case 0:     // 温度
                return UiUtils.TempHum.getTempUnit();
            case 2:     // 湿度
                return "%";
            case 1:     // 噪声
                return "dB";
            case 3:     // 二氧化碳
                return "ppm";
        }
        return "";
    }
}
