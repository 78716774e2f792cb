package com.galmevo.mcbbldirt.data;

import com.galmevo.irrt.SimIr;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibIrtChannelInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native device library (tests only): the BLD IR repeater's TV channel natives,
 * over the repeater's state in ShadowMcbBldIrtInfo. The delay between a channel's keys is kept
 * in 10 ms units, 100-900 ms.
 */
@Implements(ClibIrtChannelInfo.class)
public class ShadowClibIrtChannelInfo {
    @Implementation
    protected static int jniDelayIrtChannel(int handle, byte delay) {
        return SimIr.command(handle, dev -> {
            if (delay < 10 || delay > 90) {
                return Clib.RS_INVALID_PARAM;
            }
            ShadowMcbBldIrtInfo.state(dev).mChannelDelay = delay;
            return Clib.RS_OK;
        });
    }
}
