package com.galmevo.lnkg.ui.widget.data;

/**
 * 桌面小部件的显示数据: 24个格(4页, 每页6个), 总页数和当前页
 */
public class WidgetShellBean {
    /** 各格的联动, 空格为null或无效数据 */
    public WidgetData[] mItemDatas;
    /** 总页数, 至少1 */
    public int mTotalPage = 1;
    /** 当前页, 从1开始 */
    public int mCurPage = 1;
}
