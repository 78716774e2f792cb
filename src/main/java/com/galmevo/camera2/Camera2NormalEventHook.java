/*
 * Chooses which camera events reach the UI: it cares about 200 to 300, blocks frame and sound
 * events, and refreshes device info before passing on 201 and 207.
 */
package com.galmevo.camera2;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.ClibEventHook;

/**
 * 摄像头视频事件(200~299)的关心类: 画面和声音(202/203)由页面自己的Hook取走数据后转发, 这里不转发;
 * 其余事件都转发给界面, 建立视频和录像状态变化时先刷新设备信息
 */
public class Camera2NormalEventHook extends ClibEventHook {
    private static final String NAME = "camera2_normal_event_hook";

    public Camera2NormalEventHook() {
        super(NAME);
        registerCareEvent(0, 200, 300);
    }

    @Override
    public boolean procEvent(int event, int handle, int errno) {
        switch (event) {
            case 202:
            case 203:
                // Returning false keeps these frame and sound events from being forwarded here.
                return false;
            case 201:
            case 207:
                // Refresh cached device info first so the UI reads the new video or recording
                // state.
                ShareData.sDataManager.updateDevInfo(handle);
                return true;
            default:
                return true;
        }
    }
}
