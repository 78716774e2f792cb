/*
 * Sets up and tears down the native event chain for the code-match and IR-learn flows. Each
 * register method installs a hook on the processor named wukit_ue_proc_thread, replaces the pump
 * mapper under its own tag with a fresh one, and subscribes the caller's handler to a band of kit
 * events. The two flows use the same hook tag, cmac.hook. Registering one flow replaces the
 * other's hook, and unregistering either flow removes whichever hook holds that tag.
 */
package com.galmevo.commonaircon.event;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.BaseClibEventProc;
import com.galmevo.wukit.event.ClibEventHook;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;

public final class CmacEventHelper {
    private final static String CMAC_EVENT_HOOK = "cmac.hook";
    private final static String CMAC_CODE_MATCH_MAPPER = "cmac.code.match.mapper";
    private final static String CMAC_IR_LEARN_MAPPER = "cmac.ir.learn.mapper";

    /**
     * If the processor can't be found, this logs and returns without adding the hook, but the
     * calling method still installs its mapper and dispatcher registration. Removing by tag before
     * adding lets a repeat call replace the earlier hook.
     */
    private static void registerEventHook(ClibEventHook procEvent) {
        BaseClibEventProc eventProc = ShareData.sClibEventDispatcher.findProc("wukit_ue_proc_thread");
        if (eventProc == null) {
            Log.CodeMatch.e("Can not find BaseClibEventProc instance by name wukit_ue_proc_thread");
            return;
        }
        eventProc.removeEventHook(CMAC_EVENT_HOOK);
        eventProc.addEventHook(procEvent);
    }

    private static void unRegisterEventHook() {
        BaseClibEventProc eventProc = ShareData.sClibEventDispatcher.findProc("wukit_ue_proc_thread");
        if (eventProc != null) {
            eventProc.removeEventHook(CMAC_EVENT_HOOK);
        }
    }

    /**
     * The hook is told to care about addEvent and the band 1200 to 1299. The handler receives kit
     * events 1800 to 1899 for the same addEvent.
     */
    public static void registerCodeMatchEvent(KitEventHandler procEvent, int addEvent) {
        CmacMatchEventHook hook = new CmacMatchEventHook(CMAC_EVENT_HOOK);
        hook.registerCareEvent(addEvent, 1200, 1299);
        registerEventHook(hook);
        ShareData.sClibEventPump.removeEventMapper(CMAC_CODE_MATCH_MAPPER);
        ShareData.sClibEventPump.addEventMapper(new CmacCodeMatchEventMapper(CMAC_CODE_MATCH_MAPPER));
        ShareData.sKitEventDispatcher.registerEvent(procEvent, addEvent, 1800, 1899);
    }

    /**
     * Removes the hook under the shared tag even when registerLearnEvent installed it.
     */
    public static void unRegisterCodeMatchEvent(KitEventHandler procEvent) {
        unRegisterEventHook();
        ShareData.sClibEventPump.removeEventMapper(CMAC_CODE_MATCH_MAPPER);
        ShareData.sKitEventDispatcher.unRegisterEvent(procEvent);
    }

    /**
     * The hook cares about opType and event 2005, and the handler receives kit events 1900 to
     * 1999.
     */
    public static void registerLearnEvent(KitEventHandler procEvent, int opType) {
        CmacLearnEventHook hook = new CmacLearnEventHook(CMAC_EVENT_HOOK);
        hook.registerCareEvent(opType, 2005);
        registerEventHook(hook);
        ShareData.sClibEventPump.removeEventMapper(CMAC_IR_LEARN_MAPPER);
        ShareData.sClibEventPump.addEventMapper(new CmacIrtLearnEventMapper(CMAC_IR_LEARN_MAPPER));
        ShareData.sKitEventDispatcher.registerEvent(procEvent, opType, 1900, 1999);
    }

    public static void unRegisterLearnEvent(KitEventHandler procEvent) {
        unRegisterEventHook();
        ShareData.sClibEventPump.removeEventMapper(CMAC_IR_LEARN_MAPPER);
        ShareData.sKitEventDispatcher.unRegisterEvent(procEvent);
    }
}
