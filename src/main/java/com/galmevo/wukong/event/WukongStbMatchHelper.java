/*
 * Runs a remote-control code-matching session. startMatch puts a hook on the
 * "wukit_ue_proc_thread" processor and an event mapper on the shared pump, both covering events
 * 1200..1299, then asks the native layer to start matching. The hook reloads a match-status object
 * from native code on status events, records error codes, and on event 1272 starts the next key
 * match. The helper's getters read that status to report progress, the recommended key and the
 * error. stopMatch clears the hook reference first, so the getters then return 0; it then removes
 * the hook and mapper and stops the native match.
 */
package com.galmevo.wukong.event;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.BaseClibEventMapper;
import com.galmevo.wukit.event.BaseClibEventProc;
import com.galmevo.wukit.event.ClibEventHook;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukong.data.ClibPairRcMatchStat;
import com.galmevo.wukong.dev.WukongRcPanelDev;

/**
 * 轻享智能遥控器匹配
 */

public class WukongStbMatchHelper {
    /**
     * Eager singleton, so every caller shares the one hook, handle and rcId.
     */
    private static final WukongStbMatchHelper ourInstance = new WukongStbMatchHelper();

    public static WukongStbMatchHelper getInstance() {
        return ourInstance;
    }

    private StbMatchEventHook mEventHook;

    /**
     * Wait value passed to every native start call, including the next-key match.
     */
    private static final int CLOUD_MATCH_WAIT_TIME_OUT = 120;
    /**
     * Progress scale: step 3 of 6 reports 500.
     */
    private static final int MAX_PROGRESS = 1000;

    private static final String WK_RC_MATCH_HOOK = "rc.match.hook";
    private static final String WK_RC_MATCH_MAPPER = "rc.match.mapper";

    private int mHandle;
    private byte mRcId;

    private WukongStbMatchHelper() {
    }

    public int startMatch(int handle, byte rcId) {
        BaseClibEventProc clibEventProc = ShareData.sClibEventDispatcher.findProc("wukit_ue_proc_thread");
        if (clibEventProc == null) {
            Log.CodeMatch.e("Can not find BaseClibEventProc instance by name wukit_ue_proc_thread");
            return -1;
        }
        // Removing any hook with the same name first keeps a second startMatch from leaving two
        // match hooks registered.
        clibEventProc.removeEventHook(WK_RC_MATCH_HOOK);
        mEventHook = new StbMatchEventHook(handle, rcId, WK_RC_MATCH_HOOK);
        clibEventProc.addEventHook(mEventHook);

        ShareData.sClibEventPump.removeEventMapper(WK_RC_MATCH_MAPPER);
        ShareData.sClibEventPump.addEventMapper(new StbMatchEventMapper(WK_RC_MATCH_MAPPER));

        // Kept so stopMatch stops the same device and remote that were started.
        mHandle = handle;
        mRcId = rcId;

        return WukongRcPanelDev.jniWkRcStartMatch(mHandle, mRcId, CLOUD_MATCH_WAIT_TIME_OUT);
    }

    public int stopMatch() {
        // Cleared before the lookup, so the getters return 0 even if the lookup below fails.
        mEventHook = null;

        BaseClibEventProc clibEventProc = ShareData.sClibEventDispatcher.findProc("wukit_ue_proc_thread");
        if (clibEventProc == null) {
            Log.CodeMatch.e("Can not find BaseClibEventProc instance by name wukit_ue_proc_thread");
            return -1;
        }
        clibEventProc.removeEventHook(WK_RC_MATCH_HOOK);

        ShareData.sClibEventPump.removeEventMapper(WK_RC_MATCH_MAPPER);

        return WukongRcPanelDev.jniWkRcStopMatch(mHandle, mRcId);
    }

    public int getCurrentProgress(){
        // Read into a local once, so a concurrent stopMatch cannot null the field between the
        // check and the use.
        StbMatchEventHook eventHook = mEventHook;
        if(eventHook == null){
            return 0;
        }
        ClibPairRcMatchStat stat = eventHook.getMatchStat();
        byte curStep = stat.mCurStep;
        byte sumSteps = stat.mMaxStep;
        if(sumSteps == 0){
            return 0;
        }
        // Multiplying before dividing keeps integer precision: 3 * 1000 / 6 = 500, whereas 3 / 6 *
        // 1000 would be 0.
        return curStep * MAX_PROGRESS / sumSteps;
    }

    public byte getNextStepId(){
        StbMatchEventHook eventHook = mEventHook;
        if(eventHook == null){
            return 0;
        }
        return eventHook.getMatchStat().mRecommonKeyId;
    }

    public byte getErrorNo(){
        StbMatchEventHook eventHook = mEventHook;
        if(eventHook == null){
            return 0;
        }
        return eventHook.getMatchStat().mError;
    }

    /**
     * Stb 码库匹配事件Hook
     */
    private static class StbMatchEventHook extends ClibEventHook {
        private int mHandle;
        private byte mRcId;
        /**
         * Filled in place by the native call and also used as the lock for every read and write of
         * the status.
         */
        private ClibPairRcMatchStat mStat = new ClibPairRcMatchStat();

        public StbMatchEventHook(int handle, byte rcId, String name) {
            super(name);
            mHandle = handle;
            mRcId = rcId;
            // care about events in range 1200..1299
            registerCareEvent(mHandle, 1200, 1299);
        }

        /**
         * The clone is taken while holding the lock, so it never interleaves with a native update.
         */
        ClibPairRcMatchStat getMatchStat() {
            synchronized (mStat) {
                return mStat.clone();
            }
        }

        private void updateMatchStat() {
            synchronized (mStat) {
                // The native layer writes the current status straight into mStat, identified by
                // its JNI class name.
                WukongRcPanelDev.jniWkRcGetMatchStat(mHandle,
                        JniUtil.toJniClassName(ClibPairRcMatchStat.class),
                        mStat);
            }

        }

        private void setMatchStatErr(int err) {
            synchronized (mStat) {
                // The cast keeps only the low 8 bits, so 257 is stored as 1 and 258 as 2.
                mStat.mError = (byte) err;
            }
        }

        private ClibPairRcMatchStat buildMatchStat(int err) {
            ClibPairRcMatchStat stat = new ClibPairRcMatchStat();
            stat.mError = (byte) err;
            return stat;
        }

        void doNextKeyMatch() {
            // Uses the recommended key id that updateMatchStat has just reloaded.
            int ret = WukongRcPanelDev.jniWkRcStartNextMatch(mHandle, mRcId, CLOUD_MATCH_WAIT_TIME_OUT, mStat.mRecommonKeyId);
            Log.CodeMatch.d("do next key match ret=" + ret);
        }


        @Override
        public boolean procEvent(int event, int handle, int errno) {
            Log.CodeMatch.d("code match event=" + event + ",handle=" + handle + ",errno=" + errno);
            // Events in the care range that are not listed below return false.
            boolean handled = true;
            switch (event) {
                case 1211:
                    //id, current step , error
                    updateMatchStat();
                    break;
                case 1257:
                    setMatchStatErr(257);
                    break;
                case 1258:
                    setMatchStatErr(258);
                    break;
                case 1210:
                case 1213:
                    // do nothing
                    break;
                case 1259:
                    //id, current step , error
                    updateMatchStat();
                    break;
                case 1272:
                    // update and next match count update
                    updateMatchStat();
                    // Updating first means the next match starts from the freshly recommended key.
                    doNextKeyMatch();
                    break;
                default:
                    handled = false;
                    break;
            }
            return handled;
        }
    }


    /**
     * Stb 码库匹配事件Mapper
     */
    private static class StbMatchEventMapper extends BaseClibEventMapper {

        public StbMatchEventMapper(String mapperName) {
            super(mapperName, 1200, 1299);
        }

        @Override
        public int doMapEvent(int event, int errNo) {
            // Any event not listed stays -2.
            int mapEvent = -2; // 默认无效事件
            switch (event) {
                case 1210:
                    mapEvent = 803;
                    break;
                case 1211:
                    mapEvent = 804;
                    break;
                case 1213:
                    mapEvent = 806;
                    break;
                case 1257:
                case 1258:
                case 1259:
                    // All three outcome events map to the same outward event.
                    mapEvent = 807;
                    break;
                case 1272:
                    mapEvent = 808;
                    break;
                default:
                    break;
            }

            return mapEvent;
        }
    }
}
