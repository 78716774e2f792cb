/*
 * One history record of the plug, mapped to table t_wuneng_his_recd, adding type, action and
 * switch state to the base record.
 */
package com.galmevo.wuneng.data;

import com.galmevo.history.api.BaseHisRecdItem;
import com.ixnezo.xutils.annotation.Table;

/**
 * <p>悟能历史记录条目: 开关记录(类型小于50)或告警记录(51-67)</p>
 */
@Table(name = "t_wuneng_his_recd")
public class ClibWunengHisRecdItem extends BaseHisRecdItem {
    /** 记录类型: 小于50为开关触发类型, 51-64 上下限告警, 65-67 保护 */
    public byte mType;
    /** 告警动作: 1 发生, 其它为解除 */
    public byte mAction;
    /** 开关状态 */
    public boolean mOnOff;

    /**
     * The inherited base fields come first, then this class's three in declaration order, each
     * string spelled exactly as its field.
     */
    public static String[] memberSequence() {
        return new String[]{
                "mSn",
                "mIndex",
                "mTimeStamp",
                "mValid",
                "mType",
                "mAction",
                "mOnOff"
        };
    }

    @Override
    protected ClibWunengHisRecdItem clone() throws CloneNotSupportedException {
        // All three added fields are primitives, so the inherited copy covers them with no extra
        // work.
        return (ClibWunengHisRecdItem) super.clone();
    }
}
