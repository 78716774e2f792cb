package com.galmevo.irrt.data;

/**
 * Normal state of the IR air-conditioner remote: whether an IR code is matched and its id.
 */
public class ClibIrrtNormalState implements Cloneable {
    /** an IR code is set */
    public boolean mIrValid;
    /** id of the matched IR code set */
    public short mIrId;

    public static String[] memberSequence() {
        return new String[] {
                "mIrValid",
                "mIrId"
        };
    }

    @Override
    protected ClibIrrtNormalState clone() throws CloneNotSupportedException {
        return (ClibIrrtNormalState) super.clone();
    }
}
