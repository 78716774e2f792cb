package com.galmevo.smartbox.data;

/**
 * The remote keys bound to one line of the smart box, filled in by the native layer.
 */
public class ClibBindGroup implements Cloneable {
    public static String[] memberSequence() {
        return new String[]{"mBindItems"};
    }

    /** 绑定的遥控器按键 */
    public ClibBindItem[] mBindItems;

    @Override
    protected ClibBindGroup clone() throws CloneNotSupportedException {
        ClibBindGroup copy = (ClibBindGroup) super.clone();
        if (mBindItems != null) {
            copy.mBindItems = mBindItems.clone();
            for (int i = 0; i < mBindItems.length; i++) {
                copy.mBindItems[i] = mBindItems[i].clone();
            }
        }
        return copy;
    }
}
