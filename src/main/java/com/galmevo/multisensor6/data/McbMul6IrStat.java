/*
 * Holds the IR state that native code fills in memberSequence() order; every field is primitive,
 * so clone() gives a full copy.
 */
package com.galmevo.multisensor6.data;

public class McbMul6IrStat implements Cloneable {
    public short          mIrId;

    /** 开关  */
    public boolean          mOnOff;

    /** 模式 */
    public byte          mMode;

    /** 温度 */
    public byte          mTemp;
    
    /** 风速 */
    public byte          mWind;


    public static String[] memberSequence() {
        // The order here is the order native code writes the fields, and each string must match a
        // field name.
        return new String[] {"mIrId", "mOnOff", "mMode",  "mTemp" , "mWind"};
    }

    @Override
    protected McbMul6IrStat clone() throws CloneNotSupportedException {
        return (McbMul6IrStat) super.clone();
    }

    public short getIrId() {
        return mIrId;
    }

    public boolean isOnOff() {
        return mOnOff;
    }

    public byte getMode() {
        return mMode;
    }
    
    public byte getTemp() {
        return mTemp;
    }

    public byte getWind() {
        return mWind;
    }
    
}
