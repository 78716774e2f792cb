/*
 * The history natives are answered from SimHistory, except jniMacbeeV2HistoryShow, which ignores
 * its arguments and returns 0; jniUpdateHisRecdInfo passes -1, so the reply is not filtered by
 * item type.
 */
package com.galmevo.history;

import com.galmevo.history.api.BaseHisRecdInfo;
import com.galmevo.history.data.ClibTmGDataV2Info;
import com.galmevo.history.data.ClibTmGMaxV2Info;
import com.galmevo.history.data.ClibTmGMcbHisRecdInfo;
import com.galmevo.history.data.ClibTmRDataV2Param;
import com.galmevo.history.data.ClibTmRMaxV2Param;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native device library (tests only): the history natives, over
 * com.galmevo.history.SimHistory.
 */
@Implements(HistoryRecordModule.class)
public class ShadowHistoryRecordModule {

    @Implementation
    protected static int jniUpdateHisRecdInfo(int hdl, int dataType, String clsName, BaseHisRecdInfo info) {
        return SimHistory.fill(hdl, -1, info);
    }

    @Implementation
    protected static int jniCommQueryHistory(int handle, int tabIdx, int hisType, int hisIdx, byte subType) {
        return SimHistory.query(handle, tabIdx, hisType, hisIdx, subType);
    }

    @Implementation
    protected static int jniMacbeeV2HistoryShow(int hdl, byte subType, boolean isProtoV1) {
        return 0;
    }

    @Implementation
    protected static int jniUpdateTmgMcbHisRecdInfo(int hdl, byte subType, String clsName, ClibTmGMcbHisRecdInfo info) {
        return SimHistory.fill(hdl, subType, info);
    }

    @Implementation
    protected static int jniQueryTmGMaxV2(int hdl, String uniId, ClibTmRMaxV2Param param) {
        return SimHistory.queryMaxV2(hdl, param);
    }

    @Implementation
    protected static int jniUpdateTmGMaxV2Info(int hdl, String uniId, ClibTmGMaxV2Info info) {
        return SimHistory.fillMaxV2(hdl, info);
    }

    @Implementation
    protected static int jniQueryTmGDataV2(int hdl, String uniId, ClibTmRDataV2Param param) {
        return SimHistory.queryDataV2(hdl, param);
    }

    @Implementation
    protected static int jniUpdateTmGDataV2Info(int hdl, String uniId, ClibTmGDataV2Info info) {
        return SimHistory.fillDataV2(hdl, info);
    }
}
