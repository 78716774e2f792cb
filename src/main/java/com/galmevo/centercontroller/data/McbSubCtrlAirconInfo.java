/*
 * Data of one indoor unit shown as its own device under a gateway controller. Cloning also clones
 * the unit record, and createDevInterface wraps this object in McbSubCtrlAirconSlave. The unit is
 * listed as temperature control, and its flag is true only while online with a unit that is on.
 */
package com.galmevo.centercontroller.data;

import android.support.annotation.NonNull;

import com.galmevo.centercontroller.dev.McbSubCtrlAirconSlave;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevInterface;

/**
 * 网关中央空调控制器的一台室内机: 控制器的摘要与通用信息, 室内机数据和控制器的空调品牌型号.
 * 由控制器组装, 不从库中拷贝.
 */
public class McbSubCtrlAirconInfo extends McbSlaveInfo {
    // 室内机
    public ClibAcCtrlDev mDev;
    // 品牌
    public byte mBrandCode;
    // 型号
    public byte mModeCode;

    @Override
    public McbSubCtrlAirconInfo clone() {
        McbSubCtrlAirconInfo obj = (McbSubCtrlAirconInfo) super.clone();
        try {
            // The unit record is cloned too, so the copy can change without touching this object.
            obj.mDev = mDev == null ? null : mDev.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public DevInterface createDevInterface() {
        return new McbSubCtrlAirconSlave(this);
    }

    @NonNull
    @Override
    public DevAppliType getDevAppliType() {
        return DevAppliType.TEMP_CONTROL;
    }

    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData appliTypeData) {
        // Offline, or with no unit record, the flag reads off whatever the unit's last state.
        appliTypeData.setData(isOnline() && mDev != null && mDev.isOnOff());
    }
}
