/*
 * Stores a history record in table t_wukong_his_recd. It adds a trigger type and the air
 * conditioner's on/off state, mode and temperature to BaseHisRecdItem.
 */
package com.galmevo.wukong.data;

import com.galmevo.history.api.BaseHisRecdItem;
import com.ixnezo.xutils.annotation.Table;

/**
 * <p>旺空历史记录条目: 触发类型与当时的空调状态</p>
 */
@Table(name = "t_wukong_his_recd")
public class ClibWukongHisRecdItem extends BaseHisRecdItem {
    /** 触发类型, 11-21, 23 (定时, 遥控, 智能恒温 ...) */
    public byte mType;
    /** 空调开关 */
    public boolean mOnOff;
    /** 模式 0自动 1制冷 2除湿 3送风 4制热 */
    public byte mMode;
    /** 温度 */
    public byte mTemp;

    public static String[] memberSequence() {
        // The first four names are not declared in this class. They come before the four fields
        // declared here.
        return new String[]{
                "mSn",
                "mIndex",
                "mTimeStamp",
                "mValid",
                "mType",
                "mOnOff",
                "mMode",
                "mTemp"
        };
    }

    @Override
    protected ClibWukongHisRecdItem clone() throws CloneNotSupportedException {
        return (ClibWukongHisRecdItem) super.clone();
    }
}
