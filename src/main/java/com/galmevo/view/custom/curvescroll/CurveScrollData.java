package com.galmevo.view.custom.curvescroll;

import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 曲线滚动控件上的一个点: 点的颜色, 点下方的动作描述和时间
 */
public class CurveScrollData {
    /** 动作描述 */
    public String mAction;
    /** 时间 */
    public String mTime;
    /** 点的颜色 */
    public int mPointColor;

    /**
     * 时间设为时间戳的月-日, 如"05-20"
     * @param timeStamp 秒
     */
    public void setTimeDesc(int timeStamp) {
        mTime = SysUtils.Time.getFormatTime("MM-dd", timeStamp);
    }
}
