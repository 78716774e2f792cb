package com.galmevo.commonaircon.event;

import com.galmevo.wukit.event.BaseClibEventMapper;

/**
 * IR key learning: the learn-state event 2005 carries the state in its error field and becomes
 * kit event 1901 (save failed), 1902 (saved), 1903 (learnt) or 1904 (learning failed).
 */
public class CmacIrtLearnEventMapper extends BaseClibEventMapper {
    private static final int EVENT_IRT_LEARN = 2005;

    public static final int STAT_SAVE_FAIL = 1;
    public static final int STAT_SAVE_OK = 2;
    public static final int STAT_LEARN_OK = 3;
    public static final int STAT_LEARN_FAIL = 4;

    public CmacIrtLearnEventMapper(String name) {
        super(name, EVENT_IRT_LEARN, EVENT_IRT_LEARN + 1);
    }

    @Override
    public int doMapEvent(int event, int errNo) {
        if (event != EVENT_IRT_LEARN || errNo < STAT_SAVE_FAIL || errNo > STAT_LEARN_FAIL) {
            return -2;
        }
        return MCB_IRT_EVENT_BEGIN + errNo;
    }

    /**
     * The state is not an error: failures report 1, successes 0.
     */
    @Override
    public int mapError(int event, int errNo) {
        return (errNo == STAT_SAVE_FAIL || errNo == STAT_LEARN_FAIL) ? 1 : 0;
    }
}
