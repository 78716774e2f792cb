/*
 * Holds the current reading for one measurement type, with a validity flag.
 * McbMul4Info.findValueByType selects an instance by matching mType against a JMDP_ code. clone is
 * a plain super.clone, which is enough because every field is a primitive.
 */
package com.galmevo.mul4.data;

public class ClibMcbMul4Value implements Cloneable{
    public int mType;
    public boolean mValid;
    public int mCurValue;

    public ClibMcbMul4Value() {
    }

    public static String[] memberSequence(){
        return new String[] {"mType","mValid","mCurValue"};
    }
    @Override
    public ClibMcbMul4Value clone() throws CloneNotSupportedException {
        return (ClibMcbMul4Value) super.clone();
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public boolean isValid() {
        return mValid;
    }

    public void setValid(boolean valid) {
        mValid = valid;
    }

    public int getCurValue() {
        return mCurValue;
    }

    public void setCurValue(int CurValue) {
        mCurValue = CurValue;
    }
}
