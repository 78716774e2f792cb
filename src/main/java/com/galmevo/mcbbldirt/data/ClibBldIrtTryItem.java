/*
 * Pairs an infrared code id with the id of the match step to go to next. A shallow clone is a full
 * copy here because both fields are primitives.
 */
package com.galmevo.mcbbldirt.data;

public class ClibBldIrtTryItem implements Cloneable {
    public int mIrId;
    public byte mNextMatchId;

    public int getIrId() {
        return mIrId;
    }

    public byte getNextMatchId() {
        return mNextMatchId;
    }

    public static String[] memberSequence() {
        return new String[] {
                "mIrId",
                "mNextMatchId"
        };
    }

    @Override
    protected ClibBldIrtTryItem clone() throws CloneNotSupportedException {
        return (ClibBldIrtTryItem) super.clone();
    }
}
