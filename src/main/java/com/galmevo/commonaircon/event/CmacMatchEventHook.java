/*
 * For native events 1257, 1258 and 1259, reads the match state for the event's handle through JNI
 * into one static ClibCmacPair that every instance shares. procEvent returns true for every event
 * type. Writes and getCmacPair lock the same object, so a reader never sees a pair that is only
 * partly filled.
 */
package com.galmevo.commonaircon.event;

import com.galmevo.commonaircon.CommAirconModule;
import com.galmevo.commonaircon.data.ClibCmacPair;
import com.galmevo.wukit.event.ClibEventHook;
import com.galmevo.wukit.tools.JniUtil;

public class CmacMatchEventHook extends ClibEventHook {
    private static ClibCmacPair sCmacPair = new ClibCmacPair();

    public CmacMatchEventHook(String tag) {
        super(tag);
    }

    @Override
    public boolean procEvent(int evtType, int handle, int param) {
        switch (evtType) {
            case 1257:
            case 1258:
            case 1259:
                setCmacPair(handle);
                break;
            default:
                break;
        }
        return true;
    }

    private void setCmacPair(int handle){
        synchronized (sCmacPair) {
            CommAirconModule.jniGetCmacMatchStat(sCmacPair, JniUtil.toJniClassName(ClibCmacPair.class), handle);
        }
    }

    /**
     * Returns the clone made while holding the lock, not the shared instance.
     */
    public static ClibCmacPair getCmacPair() {
        synchronized (sCmacPair) {
            return sCmacPair.clone();
        }
    }
}
