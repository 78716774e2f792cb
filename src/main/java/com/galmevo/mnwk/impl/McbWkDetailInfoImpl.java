/*
 * Packs the slave's standard detail groups first, then appends one advanced group with two rows:
 * the battery as a percent, and the IR code id. Because the parent runs first, the new group
 * always comes after the parent's groups in listData.
 */
package com.galmevo.mnwk.impl;

import android.support.annotation.NonNull;

import com.galmevo.base.helper.DeviceInfoItemHelper;
import com.galmevo.mcbgw.impl.DefaultMcbSlaveDetailInfoImpl;
import com.galmevo.mnwk.R;
import com.galmevo.mnwk.data.ClibMcbWkNormalStat;
import com.galmevo.mnwk.dev.McbWukongSlave;
import com.galmevo.view.recyview.data.deviceinfo.DetailInfoChildData;
import com.galmevo.view.recyview.data.deviceinfo.DetailInfoGroupData;
import com.galmevo.wukit.data.DevStateInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail info of the mini Wukong: the slave's rows plus battery and the matched IR code.
 */
public class McbWkDetailInfoImpl extends DefaultMcbSlaveDetailInfoImpl {
    /**
     * Kept as the concrete slave type, so getBattery, getNormalStat and hasIrtCode are reachable
     * without a cast.
     */
    private McbWukongSlave mSlave;

    public McbWkDetailInfoImpl(McbWukongSlave slave) {
        super(slave);
        mSlave = slave;
    }

    @Override
    public void packDetailInfoToListData(@NonNull DevStateInfo devState,
            @NonNull List<DetailInfoGroupData> listData) {
        super.packDetailInfoToListData(devState, listData);
        List<DetailInfoChildData> items = new ArrayList<>();
        items.add(DeviceInfoItemHelper.buildChildData(R.string.mnwk_info_battery, mSlave.getBattery() + "%"));
        ClibMcbWkNormalStat stat = mSlave.getNormalStat();
        // The code is shown only while hasIrtCode is true, and stat is only read then; e.g. mIrId
        // 12 shows "12", otherwise the row shows "-".
        items.add(DeviceInfoItemHelper.buildChildData(R.string.mnwk_info_ir_code,
                mSlave.hasIrtCode() ? String.valueOf(stat.mIrId) : "-"));
        DetailInfoGroupData advance = DeviceInfoItemHelper.buildAdvanceInfoGroup();
        advance.addChildList(items);
        listData.add(advance);
    }
}
