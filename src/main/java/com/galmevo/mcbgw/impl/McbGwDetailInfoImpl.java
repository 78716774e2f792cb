/*
 * Fills a gateway's detail page in a fixed order: system, wireless, a hidden advanced group,
 * debug, then firmware entries. Only the advanced group reads gateway-specific data, namely the
 * channel and, for McbGwS3Info, its SDL status. The other rows come from DeviceInfoItemHelper
 * builders fed with the DevStateInfo.
 */
package com.galmevo.mcbgw.impl;

import android.support.annotation.NonNull;

import com.galmevo.base.api.DetailInfoInterface;
import com.galmevo.base.helper.DeviceInfoItemHelper;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.data.ClibMcbSdlStat;
import com.galmevo.mcbgw.data.McbGwInfo;
import com.galmevo.mcbgw.data.McbGwS3Info;
import com.galmevo.view.recyview.data.deviceinfo.DetailInfoGroupData;
import com.galmevo.wukit.data.DevStateInfo;

import java.util.List;

/**
 * Gateway details: system, wireless network, advanced (channel, SDL master rows), debug and
 * firmware groups.
 */
public class McbGwDetailInfoImpl implements DetailInfoInterface {
    /**
     * Read on each pack call rather than copied, so changes to the same info object appear the
     * next time the list is built.
     */
    protected McbGwInfo mMcbGwInfo;

    public McbGwDetailInfoImpl(@NonNull McbGwInfo gwInfo) {
        mMcbGwInfo = gwInfo;
    }

    @Override
    public void packDetailInfoToListData(@NonNull DevStateInfo devState,
            @NonNull List<DetailInfoGroupData> listData) {
        // 系统信息
        DetailInfoGroupData devSysInfoGroup = DeviceInfoItemHelper.buildSysInfoGroup();
        devSysInfoGroup.addChildList(DeviceInfoItemHelper.buildSysInfoItems(devState));
        listData.add(devSysInfoGroup);

        // 无线网络
        DetailInfoGroupData wifiGroup = DeviceInfoItemHelper.buildWifiInfoGroup();
        wifiGroup.addChildList(DeviceInfoItemHelper.buildWifiInfoItems(devState));
        listData.add(wifiGroup);

        // 高级信息, 默认隐藏
        DetailInfoGroupData advInfoGroup = DeviceInfoItemHelper.buildAdvanceInfoGroup();
        // The channel row added next falls back to 0 when mGwInfo is null.
        advInfoGroup.setVisible(false);
        // 当前频率
        advInfoGroup.addChildList(DeviceInfoItemHelper.buildChildData(
                R.string.mbgw_current_channel, mMcbGwInfo.mGwInfo != null ?
                        mMcbGwInfo.mGwInfo.mChannel : (short) 0));
        // SDL 主从信息
        ClibMcbSdlStat sdlStat = mMcbGwInfo instanceof McbGwS3Info
                ? ((McbGwS3Info) mMcbGwInfo).mSdlStat : null;
        // sdlStat is null when the info is not McbGwS3Info or holds no SDL status, and then none
        // of the three SDL rows are added.
        if (sdlStat != null) {
            advInfoGroup.addChildList(DeviceInfoItemHelper.buildChildData(
                    R.string.mbgw_support_sdl, ThemeManager.getString(sdlStat.isSupportSDL() ?
                            R.string.bsvw_comm_yes : R.string.bsvw_comm_no)));
            // The master and time-sync rows need master support. Master reads yes only for
            // getStat() == 1, so a stat of 0 or 2 shows no.
            if (sdlStat.isSupportMaster()) {
                advInfoGroup.addChildList(DeviceInfoItemHelper.buildChildData(
                        R.string.mbgw_is_master, ThemeManager.getString(sdlStat.getStat() == 1 ?
                                R.string.bsvw_comm_yes : R.string.bsvw_comm_no)));
                advInfoGroup.addChildList(DeviceInfoItemHelper.buildChildData(
                        R.string.mbgw_is_sync_time, ThemeManager.getString(sdlStat.isSyncTime() ?
                                R.string.mbgw_sync_time_yes : R.string.mbgw_sync_time_no)));
            }
        }
        // These common rows come after the channel and SDL rows in the advanced group.
        advInfoGroup.addChildList(DeviceInfoItemHelper.buildAdvanceItems(devState));
        advInfoGroup.addChildList(DeviceInfoItemHelper.buildElecVolItems(devState));
        listData.add(advInfoGroup);

        // 调试信息
        DetailInfoGroupData debugInfoGroup = DeviceInfoItemHelper.buildDebugInfoGroup();
        debugInfoGroup.addChildList(DeviceInfoItemHelper.buildTypeDebugInfoItems(mMcbGwInfo));
        debugInfoGroup.addChildList(DeviceInfoItemHelper.buildDebugInfoItems(
                devState, mMcbGwInfo.mCommonInfo));
        // Firmware items are added with addAll straight into listData, as groups of their own.
        listData.add(debugInfoGroup);

        // 固件信息
        listData.addAll(DeviceInfoItemHelper.buildFlashInfoItems(devState));
    }
}
