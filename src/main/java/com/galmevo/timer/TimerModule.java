/*
 * Registers the timer module with the module framework: init runs native module setup and collects
 * copy info for the five timer data classes, which getJniClass then hands back. The static
 * buildTabItem overloads build the tab entry for a timer list screen, defaulting to
 * CommTimerListFragment with the timer tab icon and label.
 */
package com.galmevo.timer;

import android.support.annotation.NonNull;

import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.timer.data.BaseTimerInfo;
import com.galmevo.timer.data.ClibOnOffTimerInfo;
import com.galmevo.timer.data.ClibOnoffTimer;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.timer.data.ClibTimerExecPoint;
import com.galmevo.timer.ui.CommTimerListFragment;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

public class TimerModule implements ModuleInterface {
    private final static String NAME = "module_timer";

    @Override
    public int init() {
        // Native setup runs first; its result is not used, and init returns 0 either way.
        jniInitModule();

        // 这里加入需要拷贝的类
        mClassCopyInfos.add(JniUtil.getCopyInfo(BaseTimerInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibTimer.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibOnoffTimer.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibTimerExecPoint.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibOnOffTimerInfo.class));
        return 0;
    }

    @Override
    public String moduleName() {
        return NAME;
    }

    @Override
    public void run() {

    }

    @Override
    public void release() {

    }

    @Override
    public void procCompatible(String currentVersion) {

    }

    /**
     * Only init fills this list, so getJniClass returns an empty list before init; the same list
     * object is returned, not a copy.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<ClassCopyInfo>();

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    @NonNull
    public static BaseTabFragment.TabItemData buildTabItem() {
        return buildTabItem(CommTimerListFragment.class);
    }

    @NonNull
    public static BaseTabFragment.TabItemData buildTabItem(Class<? extends BaseListFragment> clz) {
        return new BaseTabFragment.TabItemData(clz,
                R.drawable.bsvw_comm_tab_timer, R.string.bsvw_tab_timer);
    }

    /**
     * 初始化模块
     *
     * @return 操作结果
     */
    private native static int jniInitModule();
}
