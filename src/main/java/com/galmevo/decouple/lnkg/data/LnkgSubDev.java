package com.galmevo.decouple.lnkg.data;

import android.support.annotation.DrawableRes;

import java.io.Serializable;

/**
 * 二级的设备信息
 */
public class LnkgSubDev implements Serializable {
    /**
     * 设备Id
     */
    public int mId;
    /**
     * 设备名称
     */
    public String mName;
    /**
     * 设备图标
     */
    @DrawableRes public int mIconRid;
}
