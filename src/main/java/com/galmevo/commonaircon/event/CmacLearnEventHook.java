package com.galmevo.commonaircon.event;

import com.galmevo.wukit.event.ClibEventHook;

/**
 * Lets the learn-state event (2005) of the cared device through to the mappers.
 */
public class CmacLearnEventHook extends ClibEventHook {
    private static final int EVENT_IRT_LEARN = 2005;

    public CmacLearnEventHook(String tag) {
        super(tag);
    }

    @Override
    public boolean procEvent(int event, int handle, int errNo) {
        return event == EVENT_IRT_LEARN;
    }
}
