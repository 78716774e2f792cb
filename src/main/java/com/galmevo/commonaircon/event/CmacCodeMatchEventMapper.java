package com.galmevo.commonaircon.event;

import com.galmevo.wukit.event.BaseClibEventMapper;

/**
 * Cloud code match: device events 1250-1259 become kit events 1801-1810 (comm failure, press the
 * remote, code received, cloud matching, downloading, notifying the device, state changed,
 * stopped, success, failure).
 */
public class CmacCodeMatchEventMapper extends BaseClibEventMapper {
    private static final int CLIB_MATCH_BEGIN = 1250;
    private static final int CLIB_MATCH_END = 1259;

    public CmacCodeMatchEventMapper(String name) {
        super(name, CLIB_MATCH_BEGIN, CLIB_MATCH_END + 1);
    }

    @Override
    public int doMapEvent(int event, int errNo) {
        if (event < CLIB_MATCH_BEGIN || event > CLIB_MATCH_END) {
            return -2;
        }
        return CMAC_MATCH_EVENT_BEGIN + 1 + (event - CLIB_MATCH_BEGIN);
    }
}
