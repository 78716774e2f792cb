/*
 * Drives remote-code matching on a WukongDev and wires native events into the kit's event flow.
 * buildInstance creates the helper and installs two things: a hook on the "wukit_ue_proc_thread"
 * processor that refreshes a ClibWukongCodeMatchState snapshot on state-change, success and
 * failure events, and a WukongCodeMatchEventMapper that turns those native events into kit events.
 * startMatchCode and stopMatchCode call the device and pump an event directly from the return
 * code. The progress, same-remote and error getters read the snapshot under its lock. release
 * removes both registrations.
 */
package com.galmevo.wukong.event;

import android.support.annotation.Nullable;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.BaseClibEventProc;
import com.galmevo.wukit.event.ClibEventHook;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukong.data.ClibWukongCodeMatchState;
import com.galmevo.wukong.dev.WukongDev;

/**
 * 码匹配辅助类
 */
public final class WukongCodeMatchHelper {
    private static final String WK_CODE_MATCH_MAPPER = "wukong.code.match.mapper";
    private static final String WK_CODE_MATCH_HOOK = "wukong.code.match.hook";
    /**
     * Passed to WukongDev.startCodeMatch as its timeout argument.
     */
    private static final int WK_CODE_MATCH_TIME_OUT = 120;

    private WukongDev mWukongDev;
    /**
     * Written by the event hook through updateMatchState and read by the getters; every access
     * here synchronizes on this object.
     */
    private ClibWukongCodeMatchState mState;
    private WukongCodeMatchEventMapper mEventMapper;

    private WukongCodeMatchHelper(WukongDev wukongDev) {
        mState = new ClibWukongCodeMatchState();
        mWukongDev = wukongDev;
    }

    /**
     * 构建实例
     * @param wukongDev 悟空主机对象
     * @return 悟空码匹配辅助类实例对象
     */
    public static @Nullable WukongCodeMatchHelper buildInstance(WukongDev wukongDev) {
        // Callers must handle null, which is returned for a null device or when the event
        // processor cannot be found.
        if (wukongDev == null) {
            Log.CodeMatch.e("error param: wukongDev==null");
            return null;
        }

        WukongCodeMatchHelper helper = new WukongCodeMatchHelper(wukongDev);
        if (!helper.initMatchHelper()) {
            return null;
        }

        return helper;
    }

    private boolean initMatchHelper() {
        BaseClibEventProc proc = ShareData.sClibEventDispatcher.findProc("wukit_ue_proc_thread");
        if (proc == null) {
            Log.CodeMatch.e("Can not find BaseClibEventProc instance by name wukit_ue_proc_thread");
            return false;
        }

        // The old hook is removed by name before adding the new one, so a new helper replaces the
        // hook installed by an earlier one instead of stacking a second.
        proc.removeEventHook(WK_CODE_MATCH_HOOK);
        proc.addEventHook(new WukongCodeMatchEventHook(mWukongDev.getHandle(), WK_CODE_MATCH_HOOK));

        ShareData.sClibEventPump.removeEventMapper(WK_CODE_MATCH_MAPPER);
        mEventMapper = new WukongCodeMatchEventMapper(this, WK_CODE_MATCH_MAPPER);
        ShareData.sClibEventPump.addEventMapper(mEventMapper);

        return true;
    }

    /**
     * 释放
     */
    public void release() {
        BaseClibEventProc proc = ShareData.sClibEventDispatcher.findProc("wukit_ue_proc_thread");
        if (proc != null) proc.removeEventHook(WK_CODE_MATCH_HOOK);

        // The hook is removed by name but the mapper by object, so a mapper already replaced by a
        // newer helper is not affected here.
        ShareData.sClibEventPump.removeEventMapper(mEventMapper);
    }

    /**
     * 匹配码库
     */
    public void startMatchCode() {
        // A nonzero return is reported as 807 with 0x101, the same pair the mapper produces for
        // native 1257. Zero is reported as INIT_ENV (801), and further progress then arrives as
        // native events.
        int ret = this.mWukongDev.startCodeMatch(WK_CODE_MATCH_TIME_OUT);
        Log.CodeMatch.d("start match code ret=" + ret);
        if (ret != 0) {
            pumpEvent(WukongCodeMatchEventMapper.CODE_MATCH_EVENT_FAILED,
                    WukongCodeMatchEventMapper.CODE_MATCH_ERR_START_FAILED);
        } else {
            pumpEvent(WukongCodeMatchEventMapper.CODE_MATCH_EVENT_INIT_ENV, 0);
        }
    }

    /**
     * 停止码匹配
     */
    public void stopMatchCode() {
        int ret = this.mWukongDev.stopCodeMatch();
        Log.CodeMatch.d("stop match code ret=" + ret);
        // Only failure is reported here; a successful stop is signalled later by native 1212,
        // which maps to STOP_OK.
        if (ret != 0) {
            pumpEvent(WukongCodeMatchEventMapper.CODE_MATCH_EVENT_FAILED,
                    WukongCodeMatchEventMapper.CODE_MATCH_ERR_STOP_FAILED);
        }
    }

    /**
     * 是否是同一遥控器的匹配
     */
    public boolean isSameCodeMatch() {
        synchronized (mState) {
            return mState.flag == 1;
        }
    }

    /**
     * 码匹配的进度
     */
    public int getCodeMatchProgress() {
        synchronized (mState) {
            int lastStep = mState.currentStep;
            int sumStep = mState.maxStep;
            // Returns 0 while maxStep is still 0, which avoids a division by zero.
            if (sumStep == 0) {
                return 0;
            }

            // For example, currentStep 3 and maxStep 8 gives 0.375 × 100 = 37.5, truncated to 37.
            // Negative results are clamped to 0, but no upper cap is applied.
            int percent = (int) (lastStep * 1.0f / sumStep * 100);
            return percent < 0 ? 0 : percent;
        }
    }

    /**
     * 获取码匹配的错误码
     */
    public int getCodeMatchErrNo() {
        synchronized (mState) {
            return mState.error;
        }
    }

    private void pumpEvent(int event, int errno) {
        // Sent straight to the kit dispatcher with the device handle, bypassing the event mapper.
        ShareData.sKitEventDispatcher.dispatchEvent(event, mWukongDev.getHandle(), errno);
        Log.CodeMatch.d("pump event=" + event + ",errno=" + errno);
    }

    /**
     * 更新码匹配的状态
     */
    private void updateMatchState() {
        synchronized (mState) {
            if (mWukongDev != null) {
                // Fills the existing snapshot object in place while the lock is held, so readers
                // never see a half-updated state.
                mWukongDev.getCodeMatchStat(mState);
            }
        }
    }

    private class WukongCodeMatchEventHook extends ClibEventHook {

        WukongCodeMatchEventHook(int handle, String hookName) {
            super(hookName);

            // Receives only events 1200–1299 for this device's handle.
            this.registerCareEvent(handle, 1200, 1299);
        }

        @Override
        public boolean procEvent(int clibEvent, int handle, int err) {
            // Returns true for each code-match event listed and false for all others. The state
            // refresh on 1211, 1213 and the failures is what lets the getters and mapError see the
            // latest native values.
            switch (clibEvent) {
                case 1210:   //启动成功:轮询中
                case 1212:   // 停止完成
                case 1209:  // 接收到了一个红外码  但是不保证能控制空调  需要继续进行匹配
                    break;

                case 1211:  //状态改变
                case 1213:    //匹配成功
                    updateMatchState();
                    break;

                case 1258: //匹配停止失败
                case 1257:  //匹配开始失败
                case 1259:    //匹配失败
                    updateMatchState();
                    return true;
                default:
                    return false;
            }
            return true;
        }
    }
}
