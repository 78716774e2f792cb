/*
 * Describes one history data request: the record types, a direction, a count and a starting index,
 * tagged with the reset count. toString gives a one-line summary and clone gives a public shallow
 * copy.
 */
package com.galmevo.history.data;

import com.galmevo.wukit.tools.system.SysUtils;

public class ClibTmRDataV2Param implements Cloneable {
    public static String[] memberSequence(){
        // Lists fields in a fixed order that differs from declaration order, with mResetCount
        // first and mType last.
        return new String[]{"mResetCount","mDir","mReqCount","mIndex","mType"};
    }
    /** 向前查询，返回增序数据 */
    public static final byte DIR_QUERY_FORWARD = 2;
    /** 向后查询，返回减序数据 */
    public static final byte DIR_QUERY_BACK    = 1;

    /** 历史记录类型 */
    public byte[] mType;
    /** 方向(DIR_QUERY_FORWARD 或 DIR_QUERY_BACK) */
    public byte  mDir;
    /** 查询的条数 */
    public int   mReqCount;
    /** 查询的起始位置 */
    public long  mIndex;
    /**
     * 当前统计的历史数据的设备重置次数；在从数据库查第一次统计数据时为 0，当设备重置次数加载数据库中的此值不一致时表示设备已经重置过，
     * 设置此参数再统计一次并将返回的结果的重置次数保存到数据库中以便下次使用
     */
    public int    mResetCount;

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ClibTmRDataV2Param{");
        sb.append("mResetCount=").append(mResetCount);
        sb.append(", mDir=").append(mDir);
        sb.append(", mReqCount=").append(mReqCount);
        sb.append(", mIndex=").append(mIndex);
        sb.append(", mType=").append(SysUtils.Arrays.isEmpty(mType) ? 0 : mType[0]);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public ClibTmRDataV2Param clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so the original and the copy share one mType
        // array.
        return (ClibTmRDataV2Param) super.clone();
    }
}
