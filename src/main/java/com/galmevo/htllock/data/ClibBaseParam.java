/*
 * Base for parameter objects sent with lock commands, holding the operation code and index shared
 * by its subclasses and a shallow clone typed to this class.
 */
package com.galmevo.htllock.data;

public abstract class ClibBaseParam implements Cloneable {
    /** 参数操作类型 */
    public byte mParamOp;
    /** 用户属性数组索引 */
    public short mIndex;

    /**
     * Static, so a subclass's own memberSequence hides this one rather than overriding it.
     */
    public static String[] memberSequence() {
        return new String[]{"mParamOp", "mIndex"};
    }

    public void setParamOp(byte paramOp) {
        this.mParamOp = paramOp;
    }


    public void setIndex(short index) {
        this.mIndex = index;
    }






    @Override
    protected ClibBaseParam clone() throws CloneNotSupportedException {
        return (ClibBaseParam) super.clone();
    }
}
