/*
 * Extends the max-info query with a start and end index and its own toString. It reuses the
 * parent's reset count, types and setTypes.
 */
package com.galmevo.history.data;

import com.galmevo.wukit.tools.system.SysUtils;

public class ClibTmRMaxV2Param extends ClibTmRMaxParam {
    /**
     * Being static, this hides the parent's list rather than overriding it, so
     * ClibTmRMaxParam.memberSequence still returns the two-name list.
     */
    public static String[] memberSequence(){
        return new String[]{"mResetCount","mType","mIndexFrom","mIndexTo"};
    }
    /** 指定查询的起始索引(暂时无用) */
    public long  mIndexFrom;
    /** 指定查询的结束索引(暂时无用) */
    public long  mIndexTo;

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ClibTmRMaxV2Param{");
        sb.append("mIndexFrom=").append(mIndexFrom);
        sb.append(", mIndexTo=").append(mIndexTo);
        sb.append(", mResetCount=").append(mResetCount);
        sb.append(", mType=").append(SysUtils.Arrays.isEmpty(mType) ? 0 : mType[0]);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public ClibTmRMaxV2Param clone() throws CloneNotSupportedException {
        // Widens the parent's protected clone to public. The shallow copy shares mType.
        return (ClibTmRMaxV2Param) super.clone();
    }
}
