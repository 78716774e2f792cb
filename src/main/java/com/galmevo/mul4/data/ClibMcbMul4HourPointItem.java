/*
 * Holds one time and value sample inside a ClibMcbMul4HourPoint series. findPointByTime matches on
 * mTime and the max and min helpers read mValue. Both fields are ints, so super.clone already
 * yields a fully independent copy.
 */
package com.galmevo.mul4.data;

public class ClibMcbMul4HourPointItem implements Cloneable{
    public int mTime;
    public int mValue;

    public ClibMcbMul4HourPointItem() {
    }

    public static String[] memberSequence(){
        return new String[] {"mTime","mValue"};
    }
    @Override
    public ClibMcbMul4HourPointItem clone() throws CloneNotSupportedException {
        return (ClibMcbMul4HourPointItem) super.clone();
    }

    public int getTime() {
        return mTime;
    }

    public void setTime(int Time) {
        mTime = Time;
    }

    public int getValue() {
        return mValue;
    }

    public void setValue(int Value) {
        mValue = Value;
    }
}
