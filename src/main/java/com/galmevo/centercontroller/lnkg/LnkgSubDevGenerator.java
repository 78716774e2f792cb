/*
 * Builds the linkage UI data that lists an air-conditioner controller's sub-devices. Only the
 * first handle is read: its device info is cloned, and if it is an McbAcCtrlInfo, each
 * ClibAcCtrlDev becomes a LnkgSubDev. Each entry gets a fixed icon, the device id, and a name
 * built with the controller's serial number. parseUiValue returns null and onClickUiItem returns
 * false.
 */
package com.galmevo.centercontroller.lnkg;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.centercontroller.R;
import com.galmevo.centercontroller.data.ClibAcCtrlDev;
import com.galmevo.centercontroller.data.McbAcCtrlInfo;
import com.galmevo.decouple.lnkg.LnkgUiDataBase;
import com.galmevo.decouple.lnkg.LnkgUiDataGenerator;
import com.galmevo.decouple.lnkg.data.LnkgSubDev;
import com.galmevo.decouple.lnkg.data.LnkgSubDevInfo;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * 子设备的ui数据生成器
 *
 */
public class LnkgSubDevGenerator implements LnkgUiDataGenerator{

    @Override
    public LnkgUiDataBase generatUiData(List<Long> handles, Object... ext) {
        // This object is returned even when handles is empty or the info is of another type, and
        // in those cases mAcDevs is never assigned.
        LnkgSubDevInfo lnkgSubDevInfo = new LnkgSubDevInfo();
        if (!SysUtils.Arrays.isEmpty(handles)) {
            DevInfoInterface devInfo = ShareData.sDataManager.cloneInfoInterface(handles.get(0));

            if (devInfo instanceof McbAcCtrlInfo) {
                McbAcCtrlInfo acCtrlInfo = (McbAcCtrlInfo) devInfo;
                if (!SysUtils.Arrays.isEmpty(acCtrlInfo.mDevs)) {
                    // The list is created only when the controller has sub-devices, so callers may
                    // see null here rather than an empty list.
                    lnkgSubDevInfo.mAcDevs = new LinkedList<>();
                    LnkgSubDev ds;
                    for (ClibAcCtrlDev dev : acCtrlInfo.mDevs) {
                        ds = new LnkgSubDev();
                        ds.mIconRid = R.drawable.ctrl_sub_dev_icon;
                        ds.mId = dev.mId;
                        ds.mName = dev.getIdName(acCtrlInfo.getSn());

                        lnkgSubDevInfo.mAcDevs.add(ds);
                    }
                }
            }
        }

        return lnkgSubDevInfo;
    }

    @Override
    public String parseUiValue(List<Long> handles, Integer... ids) {
        return null;
    }

    @Override
    public boolean onClickUiItem(@NonNull BaseFragment fragment, Bundle argments, int itemId) {
        return false;
    }



}
