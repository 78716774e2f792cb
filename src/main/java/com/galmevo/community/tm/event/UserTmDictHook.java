/*
 * Watches library events for the two thing-model dictionary events and passes each event's handle
 * to the UserTmDictManager singleton. A summary change goes to doTmDictSummary and arriving
 * entries go to doTmDictData.
 */
package com.galmevo.community.tm.event;

import com.galmevo.wukit.event.ClibEventHook;
import com.galmevo.wukit.tools.Log;

/**
 * 物模型字典事件HOOK: 摘要变化时查询需要的词条, 词条到达时更新缓存(UserTmDictManager)
 */
public class UserTmDictHook extends ClibEventHook {
    /** 字典摘要变化 */
    private static final int TM_DICT_SUMMARY = 2417;
    /** 字典词条到达 */
    private static final int TM_DICT_DATA = 2418;

    public UserTmDictHook(String name) {
        super(name);
    }

    @Override
    public boolean procEvent(int event, int handle, int errno) {
        // Every event is logged here, including the ones this hook leaves alone.
        Log.Dict.d("UserTmDictHook event=%d, handle=%d, errno=%d", event, handle, errno);
        switch (event) {
            case TM_DICT_SUMMARY:
                UserTmDictManager.geManager().doTmDictSummary(handle);
                return true;
            case TM_DICT_DATA:
                UserTmDictManager.geManager().doTmDictData(handle);
                return true;
            default:
                // Only the two dictionary events return true. Every other event returns false and
                // is not handed on.
                return false;
        }
    }
}
