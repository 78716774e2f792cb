/*
 * Treats a fixed list of device handles as one multi-light target. getLightList resolves each
 * handle through UiShareData.sApiFactory and keeps only online McbLightSlave devices; the base
 * class builds its capability impls and primary device from that list. Control commands are still
 * sent to every stored handle. The control page opens directly, without the capability-based page
 * choice.
 */
package com.galmevo.mcblight.impl.helper;

import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.comm.light.CommLightModule;
import com.galmevo.comm.light.data.BaseLight;
import com.galmevo.comm.light.ui.LightCentralCtrlFragment;
import com.galmevo.mcblight.R;
import com.galmevo.mcblight.dev.McbLightSlave;
import com.galmevo.mcblight.impl.McbLightDelayPowerHelper;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 支路控制数据帮助类
 */
public class McbLightBranchCtrlHelper extends McbLightMultiCtrlHelper {

    /**
     * Stored as passed, not copied. getLightList tolerates null, but sendLightCtrlCmd and
     * gotoControlPage use it directly, so it must be non-null.
     */
    private ArrayList<Integer> mHandleList;

    /**
     * Instantiates a new McbLightBranchCtrlHelper.
     *
     * @param handleList the handle list
     */
    public McbLightBranchCtrlHelper(@NonNull ArrayList<Integer> handleList) {
        mHandleList = handleList;
    }

    @NonNull
    @Override
    public String getName() {
        return ThemeManager.getString(R.string.mlgt_light_name);
    }

    @NonNull
    @Override
    public String getKeyName() {
        return "";
    }

    @NonNull
    @Override
    protected List<McbLightSlave> getLightList() {
        List<McbLightSlave> slaveList = new ArrayList<>();
        if (mHandleList != null) {
            for (Integer handle : mHandleList) {
                BaseDev devAt = UiShareData.sApiFactory.getDev(handle);
                // Offline devices and devices of other types are dropped, so the primary device
                // and the capability impls come only from online lights.
                if (devAt instanceof McbLightSlave && devAt.isOnline()){
                    slaveList.add((McbLightSlave) devAt);
                }
            }
        }

        // An empty result only logs. The base class then leaves every capability impl and the
        // primary device null.
        if (slaveList.size() == 0) {
            Log.Fragment.e("McbLightBranchCtrlHelper handleList is empty");
        }
        return slaveList;
    }

    @Override
    public int sendLightCtrlCmd(byte type, String keyName, BaseLight light) {
        if (type == 13) {
            // If createData has not run or no light was online, there is no primary device and the
            // light is sent without a delay value.
            BaseDev primDev = getPrimDev();
            // 传入的数据不包含延时关灯的信息，需要在这里自己进行补全
            if (primDev != null) {
                light.setPowerDelay((byte) McbLightDelayPowerHelper.getInstance()
                        .getDelayValue(primDev.getSn()));
            }
        }
        // Goes to every handle, including ones getLightList skipped as offline. Per-handle results
        // are ignored and 0 is always returned.
        for (Integer handle : mHandleList) {
            CommLightModule.jniMcbLightCtrl(handle, type, keyName, light);
        }
        return 0;
    }

    @Override
    public boolean gotoControlPage(@NonNull BaseFragment fragment) {
        // This does not call createData, so the page uses whatever impls the last createData call
        // built.
        if (mHandleList.size() == 0) {
            return false;
        }

        LightCentralCtrlFragment.showThisPage(fragment.getContext(), this);
        return true;
    }
}
