package com.galmevo.wukit.data;

/**
 * 快捷开关机配置信息: 在 mTime 时设定的 mRemainTime 秒后执行开/关机
 */
public class ClibShortcutPower implements Cloneable {
    //消息编码顺序，务必和底层保持一致。
    public static String[] memberSequence() {
        return new String[] {"mEnable", "mOnOff", "mTime", "mRemainTime"};
    }

    /** 是否启用 */
    public boolean mEnable;
    /** 到时执行的动作, true 开机, false 关机 */
    public boolean mOnOff;
    /** 设定时的本地时间(秒) */
    public int mTime;
    /** 设定时的剩余时间(秒) */
    public int mRemainTime;

    @Override
    public ClibShortcutPower clone() throws CloneNotSupportedException {
        return (ClibShortcutPower) super.clone();
    }
}
