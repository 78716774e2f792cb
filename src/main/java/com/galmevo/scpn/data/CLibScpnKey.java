package com.galmevo.scpn.data;

/**
 * One key of a scene panel as copied from the native layer: whether the key is set up and its
 * name.
 */
public class CLibScpnKey implements Cloneable {
    /* 按键是否有效(已设置) */
    public boolean mIsValid;
    /* 按键名称 */
    public String mName;

    public static String[] memberSequence() {
        return new String[]{"mIsValid", "mName"};
    }

    @Override
    public CLibScpnKey clone() throws CloneNotSupportedException {
        return (CLibScpnKey) super.clone();
    }
}
