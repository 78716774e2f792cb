/*
 * Pairs an IR code id with the air conditioner state for that code. clone gives the copy its own
 * state object through the state's clone and keeps a null state as null.
 */
package com.galmevo.wukong.data;

/**
 * <p>旺空-IR属性-配对到的一组红外码及其当前空调状态</p>
 */
public class ClibWukongIrPanel implements Cloneable {
    /** 红外码ID */
    public short mId;
    /** 该码对应的空调状态 */
    public ClibWukongWorkState mState;

    public static String[] memberSequence() {
        return new String[]{"mId", "mState"};
    }

    @Override
    public ClibWukongIrPanel clone() throws CloneNotSupportedException {
        ClibWukongIrPanel newObj = (ClibWukongIrPanel) super.clone();
        newObj.mState = mState == null ? null : mState.clone();
        return newObj;
    }
}
