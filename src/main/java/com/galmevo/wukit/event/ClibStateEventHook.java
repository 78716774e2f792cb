package com.galmevo.wukit.event;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;

/**
 * 设备详细状态的关心类: 设备上线或状态变化时读取设备的详细状态
 */
public class ClibStateEventHook extends ClibEventHook {

    public ClibStateEventHook(String name) {
        super(name);
    }

    /**
     * Coming online only refreshes the stored state; the user hook passes that event on. A state
     * change is passed on even if reading the state failed, the old state then stays.
     */
    @Override
    public boolean procEvent(int event, int handle, int errno) {
        switch (event) {
            case Clib.UE_LOGIN_ONLINE:
                ShareData.sDataManager.updateDevStatInfo(handle);
                return false;
            case Clib.CE_DEV_STATE_MODIFY:
                ShareData.sDataManager.updateDevStatInfo(handle);
                return true;
            default:
                return false;
        }
    }
}
