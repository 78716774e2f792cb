/*
 * Supplies a CurveView with its data: five time labels spanning 24 hours, the Y axis labels, the
 * points, and the X and Y scale values. The values are pushed in through setters and read back
 * through the CurveAdapter getters.
 */
package com.galmevo.mul4.ui.adapter;

import com.galmevo.mul4.ui.view.CurveAdapter;
import com.galmevo.mul4.ui.view.CurvePoint;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Mul4CurveAdapter extends CurveAdapter {
    // x轴文本数据
    private List<String> mTextAxisX;
    // y轴文本数据
    private List<String> mTextAxisY;
    // x轴浮点缩放比率
    private float mPosNumX = 5;
    // y轴浮点缩放比率
    private float mPosNumY = 5f;
    // x轴时间
    private Calendar mCalendar = Calendar.getInstance();
    // 曲线数据
    private List<CurvePoint> mDatas;
    // 记录起始时间
    private int mOldTime = -1;

    /**
     * Rebuilds the X labels only when the start time changes; mOldTime starts at -1, so the first
     * call always builds them. A start time of 0 gives labels from 00:00. Otherwise the start hour
     * comes from the time converted by localTime2Utc, in seconds, then multiplied to milliseconds
     * for Date. Labels step 6 hours and wrap at 24, so a start hour of 20 gives 20:00, 02:00,
     * 08:00, 14:00, 20:00.
     */
    public void setAxisX(int oldTime) {
        if (mOldTime == oldTime) {
            return;
        }
        mOldTime = oldTime;
        if (oldTime != 0) {
            mCalendar.setTime(new Date(SysUtils.Time.localTime2Utc(oldTime) * 1000L));
        }
        int hour = oldTime != 0 ? mCalendar.get(Calendar.HOUR_OF_DAY) : 0;
        List<String> list = new ArrayList<>();
        // 每6小时一个刻度
        for (int i=0; i<5; i++) {
            list.add(formatIntPoint(hour));
            hour = hour + 6;
            if (hour >= 24) {
                hour -= 24;
            }
        }
        mTextAxisX = list;
    }

    public void setAxisYList(List<String> axisYList) {
        mTextAxisY = axisYList;
    }

    public void setPointsValue(List<CurvePoint> pointsValue) {
        mDatas = pointsValue;
    }

    public void setXBaseNum(float xBaseNum) {
        mPosNumX = xBaseNum;
    }

    public void setYBaseNum(float yBaseNum) {
        mPosNumY = yBaseNum;
    }

    @Override
    public float getXAxisPosNum() {
        return mPosNumX;
    }

    @Override
    public float getYAxisPosNum() {
        return mPosNumY;
    }

    @Override
    public List<String> getXAxisText() {
        return mTextAxisX;
    }

    @Override
    public List<String> getYAxisText() {
        return mTextAxisY;
    }

    @Override
    public List<CurvePoint> getCoordinate() {
        return mDatas;
    }

    // 数字点显示: 1 -> 01:00
    private String formatIntPoint(int target) {
        if (target < 10) {
            return "0" + target + ":00";
        } else {
            return String.valueOf(target) + ":00";
        }
    }
}
