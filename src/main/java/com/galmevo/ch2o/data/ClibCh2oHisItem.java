package com.galmevo.ch2o.data;

/**
 * 甲醛检测仪的一条历史记录: 某天的平均浓度
 */
public class ClibCh2oHisItem implements Cloneable {
    /** 记录时间, UTC 秒 */
    public int mTime;
    /** 平均甲醛浓度, 单位同 {@link ClibCh2oStat#mCurCh2o}, 0 表示无数据 */
    public short mCh2o;

    public static String[] memberSequence() {
        return new String[]{"mTime", "mCh2o"};
    }

    @Override
    public ClibCh2oHisItem clone() throws CloneNotSupportedException {
        return (ClibCh2oHisItem) super.clone();
    }
}
