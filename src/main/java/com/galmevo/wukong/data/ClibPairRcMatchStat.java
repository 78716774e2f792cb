/*
 * Holds the four byte values of a remote match in progress, with their names listed by
 * memberSequence and a field-by-field clone.
 */
package com.galmevo.wukong.data;

/**
 * <p>旺空电视/机顶盒遥控器匹配状态</p>
 */
public class ClibPairRcMatchStat implements Cloneable {
    /** 当前步数 */
    public byte mCurStep;
    /** 总步数 */
    public byte mMaxStep;
    /** 下一步推荐按的按键ID */
    public byte mRecommonKeyId;
    /** 错误码 */
    public byte mError;

    public static String[] memberSequence() {
        return new String[]{"mCurStep", "mMaxStep", "mRecommonKeyId", "mError"};
    }

    @Override
    public ClibPairRcMatchStat clone() {
        try {
            return (ClibPairRcMatchStat) super.clone();
        } catch (CloneNotSupportedException e) {
            // The class is Cloneable, so this path is not expected. Wrapping the exception lets
            // clone declare no checked exception.
            throw new AssertionError(e);
        }
    }
}
