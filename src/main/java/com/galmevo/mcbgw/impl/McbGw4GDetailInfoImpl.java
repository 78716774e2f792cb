/*
 * Fills the detail-info list for a 4G gateway in four parts, in order: system info, an advanced
 * group, debug info, then firmware groups. The advanced group holds the current channel, SDL rows
 * when the info is an S3 type carrying SDL stats, the SIM ICCID when one is present, and then
 * advanced and electricity/voltage items from the device state. mGw4GInfo keeps the constructor
 * argument typed as McbGw4GInfo for the SIM lookup. The other reads go through the base class's
 * mMcbGwInfo.
 */
package com.galmevo.mcbgw.impl;

import android.support.annotation.NonNull;

import com.galmevo.base.helper.DeviceInfoItemHelper;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.data.ClibMcbSdlStat;
import com.galmevo.mcbgw.data.McbGw4GInfo;
import com.galmevo.mcbgw.data.McbGwS3Info;
import com.galmevo.view.recyview.data.deviceinfo.DetailInfoGroupData;
import com.galmevo.wukit.data.DevStateInfo;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.List;

public class McbGw4GDetailInfoImpl extends McbGwDetailInfoImpl {
    private McbGw4GInfo mGw4GInfo;

    public McbGw4GDetailInfoImpl(@NonNull McbGw4GInfo gwInfo) {
        super(gwInfo);
        mGw4GInfo = gwInfo;
    }

    @Override
    public void packDetailInfoToListData(@NonNull DevStateInfo devState,
            @NonNull List<DetailInfoGroupData> listData) {
        // 系统信息
        DetailInfoGroupData devSysInfoGroup = DeviceInfoItemHelper.buildSysInfoGroup();
        devSysInfoGroup.addChildList(DeviceInfoItemHelper.buildSysInfoItems(devState));
        listData.add(devSysInfoGroup);

        // 高级信息
        DetailInfoGroupData advInfoGroup = DeviceInfoItemHelper.buildAdvanceInfoGroup();
        // The group is built hidden while still being filled. The channel row below shows 0 when
        // the gateway info block is null.
        advInfoGroup.setVisible(false);
        // 当前频率
        advInfoGroup.addChildList(DeviceInfoItemHelper.buildChildData(
                R.string.mbgw_current_channel, mMcbGwInfo.mGwInfo != null ?
                        mMcbGwInfo.mGwInfo.mChannel : (short) 0));
        // 网关信息
        if (mMcbGwInfo instanceof McbGwS3Info) {
            // Only S3-type info carries SDL stats, so other info types skip every SDL row.
            McbGwS3Info mcbGwS3Info = (McbGwS3Info)this.mMcbGwInfo;
            ClibMcbSdlStat sdlStat = mcbGwS3Info.mSdlStat;
            // Without SDL stats, not even the SDL-support row is added.
            if (sdlStat != null) {
                // 是否支持SDL
                advInfoGroup.addChildList(DeviceInfoItemHelper.buildChildData(
                        R.string.mbgw_support_sdl, ThemeManager.getString(sdlStat.isSupportSDL() ?
                                R.string.bsvw_comm_yes : R.string.bsvw_comm_no)));

                // The master and time-sync rows appear only when master/slave is supported. A stat
                // of 1 shows as master and any other value as not master.
                if (sdlStat.isSupportMaster()) { // 是否支持主从功能
                    // 是否主机
                    advInfoGroup.addChildList(DeviceInfoItemHelper.buildChildData(
                            R.string.mbgw_is_master, ThemeManager.getString(sdlStat.getStat() == 1 ?
                                    R.string.bsvw_comm_yes : R.string.bsvw_comm_no)));
                    // 是否同步了时间
                    advInfoGroup.addChildList(DeviceInfoItemHelper.buildChildData(
                            R.string.mbgw_is_sync_time, ThemeManager.getString(sdlStat.isSyncTime() ?
                                    R.string.mbgw_sync_time_yes : R.string.mbgw_sync_time_no)));

                }
            }

        }
        // SIM卡信息项
        if (mGw4GInfo != null && mGw4GInfo.mG4GwInfo != null) {
            // Both the 4G info and its G4 block are checked for null before reading the ICCID.
            String simCid = mGw4GInfo.mG4GwInfo.getIcCid();
            // An empty ICCID adds no row rather than a blank one.
            if (!SysUtils.Text.isEmpty(simCid)) {
                advInfoGroup.addChildList(DeviceInfoItemHelper.buildChildData(
                        R.string.mbgw_sim_cid, simCid));
            }
        }
        // 高级系统信息
        advInfoGroup.addChildList(DeviceInfoItemHelper.buildAdvanceItems(devState));
        // 电量电压项
        advInfoGroup.addChildList(DeviceInfoItemHelper.buildElecVolItems(devState));
        // Added only after all its rows, so the order of the calls above is the display order in
        // the group.
        listData.add(advInfoGroup);

        // 调试信息
        DetailInfoGroupData debugInfoGroup = DeviceInfoItemHelper.buildDebugInfoGroup();
        debugInfoGroup.addChildList(DeviceInfoItemHelper.buildTypeDebugInfoItems(mMcbGwInfo));
        // Debug rows combine the device state with the gateway info's common info block.
        debugInfoGroup.addChildList(DeviceInfoItemHelper.buildDebugInfoItems(
                devState, mMcbGwInfo.mCommonInfo));
        // The debug group goes in before the firmware entries, which come back as whole groups and
        // are appended last with addAll.
        listData.add(debugInfoGroup);

        // 固件信息
        listData.addAll(DeviceInfoItemHelper.buildFlashInfoItems(devState));
    }
}
