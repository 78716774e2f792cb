/*
 * Adds a hidden advanced-info group with a power factor row to the detail list that the parent
 * class builds. The row shows whatever setPowerFactor last stored, or 0 if it was never called, so
 * that call has to come before packDetailInfoToListData for a real reading to appear.
 */
package com.galmevo.mcbwnf1pdx.impl;

import android.support.annotation.NonNull;

import com.galmevo.base.helper.DeviceInfoItemHelper;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.mcbgw.impl.DefaultMcbSlaveDetailInfoImpl;
import com.galmevo.mcbwnf1pdx.R;
import com.galmevo.view.recyview.data.deviceinfo.DetailInfoGroupData;
import com.galmevo.wukit.data.DevStateInfo;

import java.util.List;

public class McbWnF1PdxDetailInfoImpl extends DefaultMcbSlaveDetailInfoImpl {
    private int mPowerFactor = 0;

    public McbWnF1PdxDetailInfoImpl(MacbeeSlave macbee) {
        super(macbee);
    }

    public void setPowerFactor(int powerFactor) {
        mPowerFactor = powerFactor;
    }

    @Override
    public void packDetailInfoToListData(@NonNull DevStateInfo stateInfo, @NonNull List<DetailInfoGroupData> groupDatas) {
        super.packDetailInfoToListData(stateInfo, groupDatas);
        // 高级信息
        DetailInfoGroupData advanceInfo = DeviceInfoItemHelper.buildAdvanceInfoGroup().setVisible(false);
        // 功率因数
        advanceInfo.addChildList(DeviceInfoItemHelper.buildInvisibleChildData(ThemeManager.getString(R.string.bsvw_info_power_factor), UiUtils.TempHum.getHumDesc(mPowerFactor)));
        // The group is appended after the parent's groups, so it always comes last in the list.
        groupDatas.add(advanceInfo);
    }
}
