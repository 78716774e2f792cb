/*
 * Summarizes what local history holds for one device: its serial, the server it is connected to,
 * the timestamp and index of the last stored record, and a list of missing index ranges. addPoint
 * and addPoints only append, so duplicate or overlapping ranges are kept exactly as given.
 */
package com.galmevo.htllock.helper.data;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地历史记录摘要: 最后一条记录及本地缺失的索引段, 用于向锁所连服务器补取记录
 */
public class LocHisRecdSummary {
    /** 设备 sn */
    public long mDevSn;
    /** 设备所连服务器地址 */
    public String mDevConnectIp;
    /** 本地最后(最早)一条记录的时间戳 */
    public int lastTimestamp;
    /** 本地最后(最早)一条记录的索引 */
    public int lastIndex;
    /** 缺失的索引段 [x, y] */
    public List<Point> mEmptyPoints = new ArrayList<>();

    public void addPoint(Point point) {
        mEmptyPoints.add(point);
    }

    public void addPoints(List<Point> points) {
        mEmptyPoints.addAll(points);
    }

    @Override
    public String toString() {
        // The missing ranges are printed using Point's own text form.
        return "LocHisRecdSummary{sn=" + mDevSn + ", ip=" + mDevConnectIp + ", lastTimestamp=" + lastTimestamp
                + ", lastIndex=" + lastIndex + ", empty=" + mEmptyPoints + '}';
    }
}
