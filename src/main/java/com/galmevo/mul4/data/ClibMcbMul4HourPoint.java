/*
 * Holds one hourly history series for one measurement type. mNum counts the used entries at the
 * front of mValue. getOldPointTime relies on that count. The max, min and time lookups instead
 * scan every element of the array. clone gives the copy its own array through
 * SysUtils.Arrays.copy.
 */
package com.galmevo.mul4.data;

import com.galmevo.wukit.tools.system.SysUtils;

public class ClibMcbMul4HourPoint implements Cloneable{
    public int mType;
    public boolean mValid;
    public int mNum;
    /**
     * getOldPointTime indexes this array with mNum - 1, so it expects mNum to be no larger than
     * the array's length.
     */
    public ClibMcbMul4HourPointItem[] mValue;

    public ClibMcbMul4HourPoint() {
    }

    public static String[] memberSequence(){
        return new String[] {"mType","mValid","mNum","mValue"};
    }
    @Override
    public ClibMcbMul4HourPoint clone() throws CloneNotSupportedException {
        ClibMcbMul4HourPoint objs = (ClibMcbMul4HourPoint) super.clone();

        // super.clone copies only the reference to mValue, so the array is passed through
        // SysUtils.Arrays.copy for the clone.
        objs.mValue = SysUtils.Arrays.copy(this.mValue);

        return objs;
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

    public int getNum() {
        return mNum;
    }

    public void setNum(int num) {
        mNum = num;
    }

    public ClibMcbMul4HourPointItem[] getValue() {
        return mValue;
    }

    public void setValue(ClibMcbMul4HourPointItem[] Values) {
        mValue = Values;
    }

    /**
     * 获取最后一个值的时间
     * @return
     */
    public int getOldPointTime() {
        // Returns 0 when mNum is 0 or negative. Otherwise it returns the time of entry mNum - 1;
        // for example, mNum 3 reads mValue[2].
        int time = 0;
        if(mNum > 0){
            time = mValue[mNum - 1].getTime();
        }
        return time;
    }

    /**
     * 获取最大值
     * @return
     */
    public int getMaxValue() {
        // Starts from MIN_VALUE, and a null or empty array returns 0. For example, values {5, -2,
        // 9} give 9. An array whose only value is MIN_VALUE also returns 0.
        int value = Integer.MIN_VALUE;
        if (null != mValue){
            for (ClibMcbMul4HourPointItem item : mValue){
                if (item.getValue() > value){
                    value = item.getValue();
                }
            }
        }
        return value != Integer.MIN_VALUE ? value : 0;
    }

    /**
     * 获取最小值
     * @return
     */
    public int getMinValue() {
        // Mirrors getMaxValue, starting from MAX_VALUE. Values {5, -2, 9} give -2, and a null or
        // empty array gives 0.
        int value = Integer.MAX_VALUE;
        if (null != mValue){
            for (ClibMcbMul4HourPointItem item : mValue){
                if (item.getValue() < value ){
                    value = item.getValue();
                }
            }
        }
        return value != Integer.MAX_VALUE ? value : 0;
    }

    /**
     * 根据时间来查找对应的值
     * @param time
     * @return
     */
    public ClibMcbMul4HourPointItem findPointByTime(int time) {
        // Returns the first item whose time equals the argument exactly; it returns null when
        // there is no match or when mValue is null.
        if (null != mValue){
            for (ClibMcbMul4HourPointItem item : mValue){
                if (item.getTime() == time){
                    return item;
                }
            }
        }
        return null;
    }
}
