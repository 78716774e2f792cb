/*
 * A shallow clone is enough here: the name is an immutable String and the flag is a primitive.
 */
package com.galmevo.scrm.data;

/**
 * 场景遥控器的一个按键(C库拷贝): 是否已设置及名称
 */
public class CLibScrmKey implements Cloneable {
    /* 按键是否有效(已设置) */
    public boolean mIsValid;
    /* 按键名称 */
    public String mName;

    public static String[] memberSequence() {
        return new String[]{"mIsValid", "mName"};
    }

    @Override
    public CLibScrmKey clone() throws CloneNotSupportedException {
        return (CLibScrmKey) super.clone();
    }
}
