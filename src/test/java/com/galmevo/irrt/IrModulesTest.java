/*
 * Before each test, builds the listed part modules by reflection and drops any whose name
 * ModuleManager already has. It initialises the rest, passes their JNI classes to
 * Clib.jniRegesterClass in one call and then runs them, once per ModuleManager instance. It then
 * fires the library's report-all event until the community API factory has a non-zero current home
 * handle, and fails the setup if that never happens.
 */
package com.galmevo.irrt;

import com.galmevo.base.api.UiShareData;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.sim.SimCloud;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ModuleManager;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.data.Clib;

import org.junit.Before;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * The app as AppTest sets it up, with the IR remote, air-conditioner, curtain and router parts
 * joined as module_names lists them (with the gateway, community and shared parts they need) and
 * a current home to add devices to.
 */
public abstract class IrModulesTest extends IrPartTest {
    /**
     * Each name needs a class with a public no-argument constructor; a missing class makes
     * Class.forName throw and fails the setup.
     */
    private static final String[] PART_MODULES = {
            "com.galmevo.community.CommunityModule",
            "com.galmevo.history.HistoryRecordModule",
            "com.galmevo.timer.TimerModule",
            "com.galmevo.electric.ElectricModule",
            "com.galmevo.alarm.CommAlarmModule",
            "com.galmevo.commonaircon.CommAirconModule",
            "com.galmevo.mcbgw.McbGwModule",
            "com.galmevo.irrt.McbIrrtModule",
            "com.galmevo.mnwk.McbWukongModule",
            "com.galmevo.mcbbldirt.McbBldIrtModule",
            "com.galmevo.wukong.WukongModule",
            "com.galmevo.kxmaircon.KxmAirconModule",
            "com.galmevo.ymtaircon.YmtAirconModule",
            "com.galmevo.lkaircon.LkAirconModule",
            "com.galmevo.centercontroller.CenterControllerModule",
            "com.galmevo.curtain.CurtainModule",
            "com.galmevo.ifunsac.IFunsAcModule",
    };

    /**
     * Static, so shared by all tests in the process: while getInstance returns the same manager,
     * the modules are not built or run again, and a new manager gets them joined afresh.
     */
    private static ModuleManager sJoinedTo;

    @Before
    public void joinParts() throws Exception {
        if (sJoinedTo != ModuleManager.getInstance()) {
            sJoinedTo = ModuleManager.getInstance();
            List<String> loaded = ModuleManager.getInstance().getModuleNames();
            List<ModuleInterface> modules = new ArrayList<>();
            for (String name : PART_MODULES) {
                ModuleInterface module = (ModuleInterface) Class.forName(name).newInstance();
                if (!loaded.contains(module.moduleName())) {
                    modules.add(module);
                }
            }
            ArrayList<ClassCopyInfo> jniClasses = new ArrayList<>();
            for (ModuleInterface module : modules) {
                module.init();
                if (module.getJniClass() != null) {
                    jniClasses.addAll(module.getJniClass());
                }
            }
            // init runs for every new module before this single call, and run only after it; with
            // no new module the call is skipped.
            if (!modules.isEmpty()) {
                Clib.jniRegesterClass(jniClasses);
            }
            for (ModuleInterface module : modules) {
                module.run();
            }
        }
        // the library reports the session's homes; devices are added to the current one
        for (int i = 0; i < 10 && !homeReady(); i++) {
            // Each of up to 10 rounds fires the event and then calls runFor(500), so the home has
            // at most 5 s of simulated time to appear before the assertion.
            Clib.callback(SimCloud.EV_INFO_ALL, 0, 0);
            runFor(500);
        }
        assertTrue("no current home", homeReady());
    }

    private static boolean homeReady() {
        return UiShareData.sApiFactory instanceof CmntyApiFactory
                && ((CmntyApiFactory) UiShareData.sApiFactory).getCurCmntyHandle() != 0;
    }
}
