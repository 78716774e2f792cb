/*
 * Event hook with priority 1 that listens for six raw events and turns them into push-registration
 * cleanup. It acts only when PushManager has a non-empty registration id and its config manager is
 * a CmntyPushConfigManager. It then dispatches by event number and returns true only for events it
 * dispatched.
 */
package com.galmevo.community.event;

import com.galmevo.push.PushConfigManager;
import com.galmevo.push.PushManager;
import com.galmevo.wukit.event.ClibEventHook;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

public class CmntyPushEventHook  extends ClibEventHook {

    private static final String NAME = "push_data_hook";

    public CmntyPushEventHook() {
        super(NAME);

        // Each number registered here needs a matching case in procEvent; one that is registered
        // but missing there would hit the default case and return false.
        registerCareEvent(0, 2105);
        registerCareEvent(0, 2236);
        registerCareEvent(0, 10004);
        registerCareEvent(0, 2129);
        registerCareEvent(0, 2118);
        registerCareEvent(0, 2237);
        setPriority(1);
    }

    @Override
    public boolean procEvent(int event, int handle, int errNo) {

        boolean isProced = false;
        String regid = PushManager.getInstance().getRegId();
        // With no registration id, the hook returns false and no cleanup runs.
        if(SysUtils.Text.isEmpty(regid)){
            return isProced;
        }

        PushConfigManager pushConfigManager = PushManager.getInstance().getmPpushConfigManager();
        if (pushConfigManager instanceof CmntyPushConfigManager) {


            Log.Tools.d("Push    getevent : " + event + ",handle : " + handle + ",errno : "+errNo);
            // Set before the switch; the default case resets it to false.
            isProced = true;

            switch (event){
                // For these events, handle is passed as the community handle and errNo as the
                // community id.
                case 2105:
                case 2236:
                    ((CmntyPushConfigManager) pushConfigManager).checkInvalidDev(handle , errNo);
                    break;
                // Here errNo is passed as the id of the community whose rows are all removed.
                case 2118:
                case 10004:
                    ((CmntyPushConfigManager) pushConfigManager).delAllRegisterByCmtyId(errNo);
                    break;
                // Removes every row stored under the current registration id.
                case 2129:
                    pushConfigManager.delAllRegisterByToken(PushManager.getInstance().getRegId());
                    break;
                // Rechecks every stored community against the current list.
                case 2237:
                    ((CmntyPushConfigManager) pushConfigManager).checkInvalidCmtyId();
                    break;

                default:
                    isProced = false;
                    break;
            }

        }

        return isProced;
    }
}
