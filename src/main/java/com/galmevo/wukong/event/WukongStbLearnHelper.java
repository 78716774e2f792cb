/*
 * Eager singleton that learns an IR key for a remote-control panel device through native calls.
 * For the length of a session it registers a hook and an event mapper on the shared event
 * machinery. startLearn replaces any earlier hook and mapper of the same names and calls
 * jniWkRcStartLearn; stopLearn removes them and calls jniWkRcStopLearn. The mapper turns native
 * 1265, 1268, 1266 and 1267 into kit events 901, 904, 905 and 905, with error 1 for busy and 2 for
 * timeout.
 */
package com.galmevo.wukong.event;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.BaseClibEventMapper;
import com.galmevo.wukit.event.BaseClibEventProc;
import com.galmevo.wukit.event.ClibEventHook;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukong.dev.WukongRcPanelDev;

public class WukongStbLearnHelper {

    private static final String WK_RC_LEARN_MAPPER = "rc.learn.mapper";
    private static final String WK_RC_LEARN_HOOK = "rc.learn.hook";
    private static final WukongStbLearnHelper ourInstance = new WukongStbLearnHelper();
    /**
     * Holds the hook installed by the latest startLearn; stopLearn clears it.
     */
    private StbLearnEventHook mEventHook;

    //学习事件与错误码, 由后面的映射器转换得到
    public static final int EVENT_LEARN_READY = 901;
    public static final int EVENT_LEARN_SUCCESS = 904;
    public static final int EVENT_LEARN_FAILED = 905;

    public static final int ERR_DEV_BUSY = 1;
    public static final int ERR_DEV_WAIT_TIME_OUT = 2;

    public static WukongStbLearnHelper getInstance() {
        return ourInstance;
    }

    private WukongStbLearnHelper() {
    }

    /**
     * 请在 wukong sdk中调用
     */
    public int startLearn(int devHandle, byte keyId, byte subKeyId) {
        BaseClibEventProc proc = ShareData.sClibEventDispatcher.findProc("wukit_ue_proc_thread");
        // Returns -1 without starting native learning when the event processor is missing.
        if (proc == null) {
            Log.CodeMatch.e("Can not find BaseClibEventProc instance by name wukit_ue_proc_thread");
            return -1;
        }

        proc.removeEventHook(WK_RC_LEARN_HOOK);
        proc.addEventHook(mEventHook = new StbLearnEventHook(devHandle, WK_RC_LEARN_HOOK));

        ShareData.sClibEventPump.removeEventMapper(WK_RC_LEARN_MAPPER);
        ShareData.sClibEventPump.addEventMapper(new StbLearnEventMapper(WK_RC_LEARN_MAPPER));

        // The native result is returned as is. The hook and mapper stay registered even if native
        // start fails, until stopLearn removes them.
        return WukongRcPanelDev.jniWkRcStartLearn(devHandle, keyId, subKeyId);
    }

    /**
     * 请在 wukong sdk中调用
     */
    public int stopLearn(int devHandle, byte keyId, byte subKeyId) {
        mEventHook = null;
        BaseClibEventProc proc = ShareData.sClibEventDispatcher.findProc("wukit_ue_proc_thread");
        // The hook reference is already cleared at this point, even on this -1 path, and native
        // stop is not called.
        if (proc == null) {
            Log.CodeMatch.e("Can not find BaseClibEventProc instance by name wukit_ue_proc_thread");
            return -1;
        }

        proc.removeEventHook(WK_RC_LEARN_HOOK);

        ShareData.sClibEventPump.removeEventMapper(WK_RC_LEARN_MAPPER);

        return WukongRcPanelDev.jniWkRcStopLearn(devHandle, keyId, subKeyId);
    }

    /**
     * 事件钩子
     */
    private static class StbLearnEventHook extends ClibEventHook {
        public StbLearnEventHook(int devHandle, String eventHookName) {
            super(eventHookName);
            // Receives only events 1200–1299 for the given device handle.
            this.registerCareEvent(devHandle, 1200, 1299);
        }

        @Override
        public boolean procEvent(int eventType, int dncode, int err) {
            // Returns true for the four learn events and false for everything else, with no other
            // work done.
            switch (eventType) {
                case 1265:
                case 1266:
                case 1267:
                case 1268:
                    return true;
            }

            return false;
        }
    }

    private static class StbLearnEventMapper extends BaseClibEventMapper {
        /**
         * 自定义事件映射类只需指定要关心哪个范围的事件即可<br/>
         * 在{@link #doMapEvent}中定义实现事件转换从而正确上报
         *
         * @param moduleName 代理对象名称,在对象被添加到队列中后，使用此名称作为唯一标识
         */
        public StbLearnEventMapper(String moduleName) {
            super(moduleName, 1200, 1299);
        }

        @Override
        public int mapError(int clibEvent, int err) {
            switch (clibEvent) {
                case 1266:
                    return ERR_DEV_BUSY;
                case 1267:
                    return ERR_DEV_WAIT_TIME_OUT;
            }

            // Events other than 1266 and 1267 fall back to the base class's error mapping.
            return super.mapError(clibEvent, err);
        }

        @Override
        public int doMapEvent(int clibEvent, int err) {
            int kitEvt;
            switch (clibEvent) {
                case 1265:
                    kitEvt = EVENT_LEARN_READY;
                    break;
                case 1268:
                    kitEvt = EVENT_LEARN_SUCCESS;
                    break;
                case 1266:
                case 1267:
                    kitEvt = EVENT_LEARN_FAILED;
                    break;
                default:
                    // Other native events in the range map to -2.
                    kitEvt = -2;
                    break;
            }
            return kitEvt;
        }
    }
}
