/*
 * Holds the name of one switch line; memberSequence names its single field, and clone makes a
 * shallow copy that shares the immutable name string.
 */
package com.galmevo.switchpanel.data;

/**
 * 面板一路开关的名称, 由底层填写
 */
public class ClibSwitchName implements Cloneable {
    public static String[] memberSequence() {
        return new String[]{"mName"};
    }

    /** 开关名称 */
    public String mName;

    @Override
    public ClibSwitchName clone() throws CloneNotSupportedException {
        return (ClibSwitchName) super.clone();
    }
}
