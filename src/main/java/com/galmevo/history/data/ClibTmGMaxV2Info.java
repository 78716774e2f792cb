/*
 * Carries one reset count, an index range and the record types it covers. containType answers
 * membership by a linear scan of mType, toString gives a one-line view, and clone gives a shallow
 * copy.
 */
package com.galmevo.history.data;

import com.galmevo.wukit.tools.system.SysUtils;

public class ClibTmGMaxV2Info implements Cloneable {
    public static String[] memberSequence(){
        // Returns field names in a fixed order, not declaration order, as a new array on each
        // call.
        return new String[]{"mTypeCount","mResetCount","mIndexFrom","mIndexTo","mIndexMax","mIndexMin","mType"};
    }
    /**
     * 当前统计的历史数据的设备重置次数；
     * 在从数据库查第一次统计数据时为 0，当设备重置次数加载数据库中的此值不一致时表示设备已经重置过，设置此参数再统计一次并将返回的结果的重置次数保存到数据库中以便下次使用
     */
    public int mResetCount;

    /** 起始索引(暂时无效) */
    public long mIndexFrom;
    /** 结束索引(暂时无效) */
    public long mIndexTo;
    /** 最小索引 */
    public long mIndexMin;
    /** 最大索引 */
    public long mIndexMax;
    /** 记录类型 */
    public byte[] mType;

    public short mTypeCount;

    /**
     * 是否包含指定的历史类型的数据
     *
     * @param type 指定的历史类型
     * @return 是否包含
     */
    public boolean containType(byte type) {
        // When SysUtils reports mType empty, the scan is skipped and the answer is false.
        if (SysUtils.Arrays.isEmpty(mType)) {
            return false;
        }

        for (byte data : mType) {
            if (data == type) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ClibTmGMaxV2Info{");
        sb.append("mTypeCount=").append(mTypeCount);
        sb.append(", mResetCount=").append(mResetCount);
        sb.append(", mIndexFrom=").append(mIndexFrom);
        sb.append(", mIndexTo=").append(mIndexTo);
        sb.append(", mIndexMax=").append(mIndexMax);
        sb.append(", mIndexMin=").append(mIndexMin);
        // Only the first type is printed, or 0 when there is none, so types {3, 5} show as
        // mType=3.
        sb.append(", mType=").append(SysUtils.Arrays.isEmpty(mType) ? 0 : mType[0]);
        sb.append('}');
        return sb.toString();
    }

    @Override
    protected ClibTmGMaxV2Info clone() throws CloneNotSupportedException {
        // This is a shallow copy, so the clone shares the same mType array with the original.
        return (ClibTmGMaxV2Info) super.clone();
    }
}
