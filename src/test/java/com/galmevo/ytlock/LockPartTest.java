package com.galmevo.ytlock;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.gassensor.SensorPartTest;
import com.galmevo.gassensor.sim.SimSensors;
import com.galmevo.mcbgw.sim.SimGateway;
import com.galmevo.sim.SimCloud;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ModuleManager;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.data.Clib;

import org.junit.Before;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the door locks' tests: the sensors' base (app, gateway, community), with the lock
 * modules joined as module_names lists them. The locks hang on gateway 300000000300 of the
 * simulated network (sim/devices.txt); each test starts them as they were.
 */
public abstract class LockPartTest extends SensorPartTest {
    private static final String[] LOCK_MODULES = {
            "com.galmevo.bolt.McbBoltModule",
            "com.galmevo.ytlock.McbYtLockModule",
            "com.galmevo.hmlock.HmLockModule",
            "com.galmevo.hlslock.HlsLockModule",
            "com.galmevo.bldlock.McbBldLockModule",
            "com.galmevo.htllock.McbHtlLockModule",
    };
    protected static final long LOCK_GW = 300000000300L;
    protected static final long BOLT = 300000000301L;
    protected static final long YT = 300000000302L;
    protected static final long HM = 300000000303L;
    protected static final long HLS = 300000000304L;
    protected static final long BLD = 300000000306L;

    private static ModuleManager sJoinedTo;

    @Before
    public void joinLocks() throws Exception {
        if (sJoinedTo != ModuleManager.getInstance()) {
            sJoinedTo = ModuleManager.getInstance();
            List<String> loaded = ModuleManager.getInstance().getModuleNames();
            List<ModuleInterface> modules = new ArrayList<>();
            for (String name : LOCK_MODULES) {
                ModuleInterface module;
                try {
                    module = (ModuleInterface) Class.forName(name).newInstance();
                } catch (ClassNotFoundException e) {
                    // a lock part not in this build (htllock needs Picasso 2.71828)
                    continue;
                }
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
            if (!modules.isEmpty()) {
                Clib.jniRegesterClass(jniClasses);
            }
            for (ModuleInterface module : modules) {
                module.run();
            }
        }
        SimGateway.restart(LOCK_GW);
        SimSensors.restart(LOCK_GW);
    }

    /** Adds the locks' gateway (once) and returns its lock of this serial number once listed with data. */
    protected <T extends BaseDev> T lock(long sn) throws Exception {
        if (!sim(LOCK_GW).mAdded) {
            addDevice(LOCK_GW);
        }
        for (int i = 0; i < 10 && UiShareData.sApiFactory.getDev(sn) == null; i++) {
            Clib.callback(SimCloud.EV_INFO_ALL, 0, 0);
            runFor(500);
        }
        waitFor(() -> UiShareData.sApiFactory.getDev(sn) != null
                && UiShareData.sApiFactory.getDev(sn).checkDataValid());
        return dev(sn);
    }
}
