/*
 * A hook at priority -1 that forwards dictionary and linkage change events, keyed by the event's
 * handle, to the CmntyDictDataManager singleton and reports whether the update succeeded.
 */
package com.galmevo.community.dict.event;

import com.galmevo.community.CmntyDictDataManager;
import com.galmevo.wukit.event.ClibEventHook;
import com.galmevo.wukit.tools.Log;

/**
 * <P> 字典数据HOOK </p>
 */

public class DictDataHook extends ClibEventHook {

    public DictDataHook(String name) {
        super(name);
        // 低优先级
        setPriority(-1);
    }

    @Override
    public boolean procEvent(int evt, int handle, int errID) {
        Log.Dict.d("DictDataHook event=%d, handle=%d, errno=%d", evt, handle, errID);
        boolean procResult = false;
        switch (evt) {
            case 2163:// 字典变化
                // updateDict signals success with 0. Any other event leaves the result false.
                procResult = CmntyDictDataManager.getInstance().updateDict(handle) == 0;
                break;
            case 2101:// 联动变化
                procResult = CmntyDictDataManager.getInstance().updateLnkgInfo(handle);
                break;
            default:
                break;
        }
        return procResult;
    }
}
