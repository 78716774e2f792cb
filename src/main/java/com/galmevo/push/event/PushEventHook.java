/*
 * Reacts to native SDK events about push registration and forwards them to PushManager's push
 * config manager. The constructor subscribes to six event ids. procEvent ignores every event while
 * no registration id exists; otherwise, depending on the event, it requests a device's server IP,
 * stores a registration error, deletes stored entries by SN, or applies push status per device.
 * Returning true marks an event as handled, and false lets it pass on.
 */
package com.galmevo.push.event;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.push.PushManager;
import com.galmevo.push.data.ClibApnsMultiResult;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.event.ClibEventHook;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

public class PushEventHook extends ClibEventHook {
    private static final String NAME = "push_data_hook";

    public PushEventHook() {
        super(NAME);
        registerCareEvent(0, 43);                       // 建立连接
        registerCareEvent(0, 41);                       // 错误事件
        registerCareEvent(0, 42);                       // 推送状态
        registerCareEvent(0, 10003);
        registerCareEvent(0, 57);
        registerCareEvent(0, 58);
        setPriority(1);
    }

    @Override
    public boolean procEvent(int event, int handle, int errCode) {
        // Every event returns false until PushManager holds a non-empty registration id.
        if (SysUtils.Text.isEmpty(PushManager.getInstance().getRegId())) {
            return false;
        }
        Log.Tools.d("Push     getevent : " + event + ",handle : " + handle + ",errno : " + errCode);
        switch (event) {
            case 43:
                // On success the device's server IP is requested from native code; on failure the
                // handle and error code are stored as a register message.
                if (errCode == 0) {
                    Clib.jniQueryDevServerIp(handle);
                } else {
                    PushManager.getInstance().getmPpushConfigManager().addRegisterMsg(handle, errCode);
                }
                break;
            case 10003:
            case 58:
                // For these events, handle and errCode are combined by mergeSn into one SN, which
                // selects the stored register message to delete.
                long delTokenSn = BsLogicUtils.Business.mergeSn(handle, errCode);
                PushManager.getInstance().getmPpushConfigManager().delRegisterMsgBySn(delTokenSn);
                break;
            case 57:
                // Uses the same SN merge, but clears the stored response status for that SN
                // instead of the register message.
                long delSn = BsLogicUtils.Business.mergeSn(handle, errCode);
                PushManager.getInstance().getmPpushConfigManager().delResStatus(delSn);
                break;
            case 41:
                // Status for a single device: the device is looked up by handle and its SN is
                // used, and the event is skipped when no device matches.
                BaseDev device = UiShareData.sApiFactory.getDev(handle);
                if (device != null) {
                    PushManager.getInstance().getmPpushConfigManager().filterPushEvent(errCode, device.getSn());
                }
                break;

            case 42:
                // Results are pulled from native code into a fresh object and applied only when
                // both arrays exist and have equal length; mResults[i] is then applied to
                // mDevSns[i].
                ClibApnsMultiResult apnsResult = new ClibApnsMultiResult();
                apnsResult.getMultiPushResult();
                if (apnsResult.mDevSns != null && apnsResult.mResults != null && apnsResult.mDevSns.length == apnsResult.mResults.length) {
                    for (int i = 0, num = apnsResult.mDevSns.length; i < num; i++) {
                        PushManager.getInstance().getmPpushConfigManager().filterPushEvent(apnsResult.mResults[i], apnsResult.mDevSns[i]);
                    }
                }
                break;

            default:
                return false;
        }
        return true;
    }
}
