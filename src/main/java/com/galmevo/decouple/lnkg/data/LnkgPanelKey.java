/*
 * Holds one panel key's id, name and validity as a serializable record.
 */
package com.galmevo.decouple.lnkg.data;

import java.io.Serializable;

/**
 * 面板(遥控器)的一个按键
 */
public class LnkgPanelKey implements Serializable {
    /**
     * 按键ID, 从1开始
     */
    public int mKeyId;
    public String mName;
    public boolean mValid;
}
