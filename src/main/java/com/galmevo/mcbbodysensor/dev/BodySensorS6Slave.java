/*
 * Provides the S6 variant of the body sensor slave, with its own icons, slave type, rank and
 * curve-based history. The constructor prepares one ClibTmGHisRecdInfo tagged MACBEE_V4 and bound
 * to the handle. getSupportItemTypes refreshes that object through a native call and collects the
 * curve types marked for server query. The parser and the UI are cached in the instance and also
 * in HistoryRecordAgent by handle, so instances for the same device share them.
 */
package com.galmevo.mcbbodysensor.dev;

import android.content.Context;
import android.support.annotation.NonNull;

import com.galmevo.base.api.DevRanks;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.history.HistoryRecordModule;
import com.galmevo.history.TmGHistoryRecordDev;
import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.history.api.IHisRecdTmGCurveUI;
import com.galmevo.history.api.IHisRecdUI;
import com.galmevo.history.api.impl.TmGMcbHisRecdUIV2Impl;
import com.galmevo.history.data.ClibHisRecdCurveItem;
import com.galmevo.history.data.ClibTmGHisRecdInfo;
import com.galmevo.history.data.ClibTmGHisRecdItem;
import com.galmevo.history.data.HisRecdDataType;
import com.galmevo.mcbbodysensor.R;
import com.galmevo.mcbbodysensor.data.BodySensorInfo;
import com.galmevo.mcbbodysensor.impl.BodySensorS6HisRecdParser;
import com.galmevo.mcbbodysensor.ui.InductionTabFragment;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * OEM人体传感器 子设备
 */
public class BodySensorS6Slave extends BodySensorSlave implements TmGHistoryRecordDev {
    public BodySensorS6Slave(BodySensorInfo info) {
        super(info);
        // This object is reused on every getSupportItemTypes call, and the native refresh
        // overwrites its contents each time. The handle is read here, so it must already be set
        // once super returns.
        mTmGHisRecdInfo = new ClibTmGHisRecdInfo();
        mTmGHisRecdInfo.setDataType(HisRecdDataType.MACBEE_V4);
        mTmGHisRecdInfo.setHandle(getHandle());
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.bdsr_dev_ic_s6_in_gw;
    }

    @Override
    public @NonNull McbSlaveType getSlaveType() {
        return McbSlaveType.BODY_SENSOR_S6;
    }

    @Override
    public int getIconRid() {
        return R.drawable.bdsr_dev_ic_s6;
    }

    @Override
    public int getSmallIconRid() {
        return R.drawable.bdsr_colorful_ic_s6;
    }

    @Override
    public IHisRecdParser<ClibTmGHisRecdItem> getHisRecdItemParser() {
        // Same lookup order as the Hm slave: first a parser saved under this handle, otherwise a
        // new handle-bound parser that is then saved.
        if (mHisRecdParser == null) {
            mHisRecdParser = HistoryRecordAgent.getInstance().getHisRecdParser(getHandle());
            if (mHisRecdParser == null) {
                mHisRecdParser = new BodySensorS6HisRecdParser(getHandle());
                HistoryRecordAgent.getInstance().saveHisRecdParser(getHandle(), mHisRecdParser);
            }
        }
        return mHisRecdParser;
    }

    private IHisRecdParser<ClibTmGHisRecdItem> mHisRecdParser;

    @Override
    public boolean isSupportHisRecd() {
        return true;
    }

    @Override
    public boolean gotoHisRecdPage(Context context, ClibTmGHisRecdItem item) {
        // The item is not used; the method always opens this device's page and returns true.
        InductionTabFragment.showThisPage(context, getHandle(), true);
        return true;
    }

    @Override
    public int getResetNum() {
        return UiUtils.Dev.getDevResetNum(getHandle());
    }

    @Override
    public byte[] getFilterItemTypes() {
        // A one-element array holding type 0.
        return new byte[] {0};
    }

    @Override
    public byte[] getSupportItemTypes() {
        final List<Byte> result = new ArrayList<>();
        // A nonzero error or an empty curve list yields an empty array. Null items and items not
        // queried from the server are skipped. For example, curves of type 1 (queried) and type 2
        // (not queried) give {1}. mType is narrowed to a byte, so values above 127 wrap to
        // negative numbers.
        int error = HistoryRecordModule.jniUpdateHisRecdCurve(getHandle(), mTmGHisRecdInfo);
        if (error == 0 && !SysUtils.Arrays.isEmpty(mTmGHisRecdInfo.mCurveItems)) {
            for (ClibHisRecdCurveItem item : mTmGHisRecdInfo.mCurveItems) {
                if (item != null && item.isQueryFromServer()) {
                    result.add((byte)item.mType);
                }
            }
        }
        return SysUtils.Arrays.toByteArray(result);
    }

    @Override
    public byte[] getHisRecdItemTypes() {
        // Each call repeats the native refresh instead of caching the result.
        return getSupportItemTypes();
    }

    @Override
    public IHisRecdTmGCurveUI getHisRecdUiInterface() {
        // A cached UI of another kind is ignored, and a new curve UI replaces it under the same
        // handle in HistoryRecordAgent.
        if (mHisRecdTmGUI == null) {
            // 这里先尝试从缓存中取
            IHisRecdUI ui = HistoryRecordAgent.getInstance().getHisRecdUI(getHandle());
            if (ui instanceof IHisRecdTmGCurveUI) {
                mHisRecdTmGUI = (IHisRecdTmGCurveUI) ui;
            }

            // 如果缓存中没有, 创建一个TmG实现的UI
            if (mHisRecdTmGUI == null) {
                mHisRecdTmGUI = new TmGMcbHisRecdUIV2Impl(getHandle());
                mHisRecdTmGUI.setSaveCount(300);
                HistoryRecordAgent.getInstance().saveHisRecdUI(getHandle(), mHisRecdTmGUI);
            }
        }
        return mHisRecdTmGUI;
    }

    private IHisRecdTmGCurveUI mHisRecdTmGUI;

    private ClibTmGHisRecdInfo mTmGHisRecdInfo;

    @Override
    public @NonNull DevRanks getDevRank() {
        return DevRanks.SENSOR_BODY_S6;
    }
}
