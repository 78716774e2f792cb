/*
 * Holds the four byte values of a Wukong code match, named in declaration order by memberSequence,
 * with a field-by-field clone.
 */
package com.galmevo.wukong.data;

/**
 * <p>旺空码匹配状态: 进度, 错误码, 是否同一遥控器的匹配</p>
 */
public class ClibWukongCodeMatchState implements Cloneable {
    /** 1 表示同一遥控器(开关同码)的匹配 */
    public byte flag;
    /** 错误码, 见 WukongCodeMatchEventMapper */
    public byte error;
    /** 总步数 */
    public byte maxStep;
    /** 当前步数 */
    public byte currentStep;

    public static String[] memberSequence() {
        return new String[]{"flag", "error", "maxStep", "currentStep"};
    }

    @Override
    public ClibWukongCodeMatchState clone() throws CloneNotSupportedException {
        return (ClibWukongCodeMatchState) super.clone();
    }
}
