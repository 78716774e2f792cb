/*
 * Provides the general body sensor slave, chosen when the digest matches neither the S6 pair nor
 * the Zhw pair, with history records of type ClibMcbHisRecdItem. The history UI and the parser are
 * each built on first request and then cached in this instance. The parser is also shared through
 * HistoryRecordAgent, keyed by device handle.
 */
package com.galmevo.mcbbodysensor.dev;

import android.content.Context;

import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.history.HistoryRecordDev;
import com.galmevo.history.HistoryRecordModule;
import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.history.api.IHisRecdUI;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.data.HisRecdDataType;
import com.galmevo.mcbbodysensor.data.BodySensorInfo;
import com.galmevo.mcbbodysensor.impl.BodySensorHisRecdParser;
import com.galmevo.mcbbodysensor.ui.InductionTabFragment;

/**
 * 人体传感器 子设备
 */
public class BodySensorHmSlave extends BodySensorSlave implements HistoryRecordDev<ClibMcbHisRecdItem> {

    public BodySensorHmSlave(BodySensorInfo info) {
        super(info);
    }

    public Class<ClibMcbHisRecdItem> getHisItemClass() {
        return ClibMcbHisRecdItem.class;
    }

    @Override
    public boolean isSupportHisRecd() {
        return true;
    }

    /**
     * The item is not used; any record opens the same page for this device, and the method always
     * reports true.
     */
    public boolean gotoHisRecdPage(Context context, ClibMcbHisRecdItem item) {
        InductionTabFragment.showThisPage(context, getHandle(), true);
        return true;
    }

    @Override
    public IHisRecdUI<ClibMcbHisRecdItem> getHisRecdUiInterface() {
        // The support flags are read only when the UI is first built, so later changes to mInfo do
        // not reach the cached UI. A null mInfo makes both flags false.
        if (mHisRecdUI == null) {
            mHisRecdUI = HistoryRecordModule.createNormalHisRecdUIImpl(getHandle(),
                    mInfo != null && mInfo.isSupportMacbeeV2(),
                    mInfo != null && mInfo.isSupportHisIndex(),
                    HisRecdDataType.MCB_BODY);
        }
        return mHisRecdUI;
    }

    private IHisRecdUI<ClibMcbHisRecdItem> mHisRecdUI;

    @Override
    public IHisRecdParser<ClibMcbHisRecdItem> getHisRecdItemParser() {
        if (mHisRecdParser == null) {
            // A parser already saved under this handle, for example by an earlier instance for the
            // same device, is reused. A new one is created and saved only when none exists.
            mHisRecdParser = HistoryRecordAgent.getInstance().getHisRecdParser(getHandle());
            if (mHisRecdParser == null) {
                mHisRecdParser = new BodySensorHisRecdParser();
                HistoryRecordAgent.getInstance().saveHisRecdParser(getHandle(), mHisRecdParser);
            }
        }
        return mHisRecdParser;
    }

    private IHisRecdParser<ClibMcbHisRecdItem> mHisRecdParser;

}
