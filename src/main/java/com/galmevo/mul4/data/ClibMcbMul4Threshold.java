/*
 * Holds the minimum and maximum threshold for one measurement type, with a validity flag.
 * McbMul4Info.findThresholdByType selects an instance by comparing mType with a JMDP_ code. All
 * fields are primitives, so clone needs nothing beyond super.clone.
 */
package com.galmevo.mul4.data;

public class ClibMcbMul4Threshold implements Cloneable{
    public int mType;
    public boolean mValid;
    public int mThresholdMin;
    public int mThresholdMax;

    public ClibMcbMul4Threshold() {
    }

    public static String[] memberSequence(){
        return new String[] {"mType","mValid","mThresholdMin","mThresholdMax"};
    }
    @Override
    public ClibMcbMul4Threshold clone() throws CloneNotSupportedException {
        return (ClibMcbMul4Threshold) super.clone();
    }

    public int getType() {
        return mType;
    }

    public boolean isValid() {
        return mValid;
    }

    public int getThresholdMin() {
        return mThresholdMin;
    }

    public int getThresholdMax() {
        return mThresholdMax;
    }


}
