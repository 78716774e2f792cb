/*
 * Wraps the air conditioner state stored with a learnt key. clone copies that state through its
 * own clone and keeps null as null.
 */
package com.galmevo.wukong.data;

/**
 * <p>旺空-IR属性-学习到的按键, 保存时带上学习时的空调状态</p>
 */
public class ClibWukongLearntKey implements Cloneable {
    /** 学习码对应的空调状态 */
    public ClibWukongWorkState mState;

    public static String[] memberSequence() {
        return new String[]{"mState"};
    }

    @Override
    public ClibWukongLearntKey clone() throws CloneNotSupportedException {
        ClibWukongLearntKey newObj = (ClibWukongLearntKey) super.clone();
        newObj.mState = mState == null ? null : mState.clone();
        return newObj;
    }
}
