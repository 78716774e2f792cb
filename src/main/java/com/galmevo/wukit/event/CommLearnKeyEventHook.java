/*
 * Event filter that lets only the four native learn-key result events through. Returning true
 * passes an event on, and false drops it.
 */
package com.galmevo.wukit.event;

import com.galmevo.wukit.data.Clib;

/**
 * 学习按键事件的关心类, 只放行学习按键的结果事件
 */
public class CommLearnKeyEventHook extends ClibEventHook {

    public CommLearnKeyEventHook(String name) {
        super(name);
    }

    @Override
    public boolean procEvent(int event, int handle, int errno) {
        switch (event) {
            case Clib.SAE_LEARN_KEY_DEV_READY_OK:
            case Clib.SAE_LEARN_KEY_DEV_BUSY:
            case Clib.SAE_LEARN_KEY_WAIT_TIME_OUT:
            case Clib.SAE_LEARN_KEY_SUCCESSED:
                // All four cases fall through to the same pass-through.
                return true;
            default:
                return false;
        }
    }
}
