package com.galmevo.smartbox.data;

/**
 * One remote key bound to a line of the smart box, filled in by the native layer.
 */
public class ClibBindItem implements Cloneable {
    public static String[] memberSequence() {
        return new String[]{"mRemoteId", "mKeyId"};
    }

    /** 遥控器序列号 */
    public int mRemoteId;
    /** 遥控器按键 */
    public int mKeyId;

    @Override
    protected ClibBindItem clone() throws CloneNotSupportedException {
        return (ClibBindItem) super.clone();
    }
}
