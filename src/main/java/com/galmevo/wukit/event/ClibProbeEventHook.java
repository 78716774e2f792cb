package com.galmevo.wukit.event;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;

/**
 * 局域网设备探测事件的关心类: 探测到的设备变化时刷新探测列表
 */
public class ClibProbeEventHook extends ClibEventHook {

    public ClibProbeEventHook(String name) {
        super(name);
    }

    /**
     * Only a device change is passed on, after the probe list has been read again. A failed read
     * keeps the old list and is still reported, so pages refresh from what is there.
     */
    @Override
    public boolean procEvent(int event, int handle, int errno) {
        if (event == Clib.LDPE_DEVICE_CHANGED) {
            ShareData.sDataManager.updateProbeDevInfo();
            return true;
        }
        return false;
    }
}
