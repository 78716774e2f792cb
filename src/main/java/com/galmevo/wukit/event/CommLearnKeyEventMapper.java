/*
 * Translates the four native learn-key events one to one into the matching CommSaeEventMapper Kit
 * events. The careBegin/careEnd range given at construction goes to the base class unchanged.
 */
package com.galmevo.wukit.event;

import com.galmevo.wukit.data.Clib;

/**
 * 学习按键事件的映射类, 由需要学习按键的页面按需注册, 映射到 CommSaeEventMapper 的学习按键Kit事件
 */
public class CommLearnKeyEventMapper extends BaseClibEventMapper {

    public CommLearnKeyEventMapper(String name, int careBegin, int careEnd) {
        super(name, careBegin, careEnd);
    }

    @Override
    public int doMapEvent(int event, int errNo) {
        switch (event) {
            case Clib.SAE_LEARN_KEY_DEV_READY_OK:
                return CommSaeEventMapper.CSAE_LEARN_KEY_DEV_READY_OK;
            case Clib.SAE_LEARN_KEY_DEV_BUSY:
                return CommSaeEventMapper.CSAE_LEARN_KEY_DEV_BUSY;
            case Clib.SAE_LEARN_KEY_WAIT_TIME_OUT:
                return CommSaeEventMapper.CSAE_LEARN_KEY_WAIT_TIME_OUT;
            case Clib.SAE_LEARN_KEY_SUCCESSED:
                return CommSaeEventMapper.CSAE_LEARN_KEY_SUCCESSED;
            default:
                // -2 is the same value that CommSaeEventMapper gives for these learn-key events,
                // so only this mapper produces their Kit events.
                return -2;
        }
    }
}
