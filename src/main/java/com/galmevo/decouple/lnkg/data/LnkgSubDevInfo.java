/*
 * Carries the sub-device list for the UT_AC_SUB_DEV UI type; the list starts null.
 */
package com.galmevo.decouple.lnkg.data;

import com.galmevo.decouple.lnkg.LnkgUiDataBase;

import java.util.List;

public class LnkgSubDevInfo extends LnkgUiDataBase {

    public static final int UT_AC_SUB_DEV = 63737;

    /**
     * 交流符合开关二级设备列表
     */
    public List<LnkgSubDev> mAcDevs;
}
