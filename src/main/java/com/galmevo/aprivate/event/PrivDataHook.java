/*
 * Handles raw library events for this module, passing selected event IDs to the shared data
 * manager so it can refresh or clear the user's email and misc info. A true return marks the event
 * as handled here, and false leaves it for other hooks.
 */
package com.galmevo.aprivate.event;

import com.galmevo.aprivate.PrivShareData;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.ClibEventHook;
import com.galmevo.wukit.tools.Log;

public class PrivDataHook extends ClibEventHook {

    public PrivDataHook(String key) {
        super(key);
    }

    @Override
    public boolean procEvent(int eventId, int handle, int error) {
        Log.Tools.d("recv event = %d, handle = %d, errno = %d.", eventId, handle, error);
        int ret = 0;
        boolean dispatcher = true;
        switch (eventId) {
            case 2123:
            case 2179:
                ret = PrivShareData.sDataManager.queryUserEmail();
                break;
            case 2182:
                ret = PrivShareData.sDataManager.updateMisc();
                // After the misc refresh, and likewise after clearing the email below, event 10002
                // is forced through the shared dispatcher with the same handle and error.
                ShareData.sClibEventDispatcher.forceEvent(10002, handle, error);
                break;
            case 2183:
            case 2186:
                ret = PrivShareData.sDataManager.cleanUserEmail();
                ShareData.sClibEventDispatcher.forceEvent(10002, handle, error);
                break;
            default:
                dispatcher = false;
                break;
        }

        // A non-zero result is only logged; the method still returns true for the matched event
        // IDs.
        if (0 != ret) {
            Log.Clib.e("proc event fail, ret = %d event = %d handle = %d error = %d.",
                    ret, eventId, handle, error);
        }
        return dispatcher;
    }
}
