/*
 * Most @Implementation methods hand one native straight to a SimGateway method and return its
 * result code. Group and light-remote natives instead call SimLightGroups through reflection.
 * lights() turns any reflective failure into RS_NOT_SUPPORT, including a missing class or method
 * or an exception thrown inside the call. jniDevBackupAdd passes only the comment on, because
 * backupAdd picks the first free slot itself.
 */
package com.galmevo.mcbgw.dev;

import com.galmevo.wukit.data.Clib;
import com.galmevo.mcbgw.data.ClibMcbGwGroup;
import com.galmevo.mcbgw.data.ClibMcbBindLimit;
import com.galmevo.mcbgw.data.ClibUnionCtrlRule;
import com.galmevo.mcbgw.sim.SimGateway;
import com.galmevo.sim.SimModel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native device library (Robolectric only): bodies for the Macbee gateway
 * natives of McbGwDev over the gateway model com.galmevo.mcbgw.sim.SimGateway. Its static block
 * lets the model fill gateway infos (jniUpdateDevInfo) and sub-device infos (jniUpdateMcbSlave).
 * Natives not listed here (S303 locks, AC mode, domain name, backup binding) return 0.
 */
@Implements(McbGwDev.class)
public class ShadowMcbGwDev {
    static {
        SimModel.addFiller(SimGateway::fill);
    }

    @Implementation
    protected static int jniUpdateMcbSlave(int handle, String className, Object data) {
        return SimModel.get().fillInfo(handle, data);
    }

    /**
     * Light groups and light remotes: the lights part's model (com.galmevo.mcblight.dev
     * .SimLightGroups), found by name so this stand-in builds without that part.
     */
    private static int lights(String method, Class<?>[] types, Object... args) {
        try {
            return (int) Class.forName("com.galmevo.mcblight.dev.SimLightGroups").getMethod(method, types)
                    .invoke(null, args);
        } catch (ReflectiveOperationException e) {
            return Clib.RS_NOT_SUPPORT;
        }
    }

    @Implementation
    protected static int jniMcbGroupSet(int handle, String className, ClibMcbGwGroup group) {
        return lights("setGroup", new Class<?>[]{int.class, ClibMcbGwGroup.class}, handle, group);
    }

    @Implementation
    protected static int jniMcbGroupDel(int handle, byte groupId) {
        return lights("delGroup", new Class<?>[]{int.class, byte.class}, handle, groupId);
    }

    @Implementation
    protected static int jniMcbRmtSearch(int handle, int type) {
        return lights("search", new Class<?>[]{int.class, int.class}, handle, type);
    }

    @Implementation
    protected static int jniMcbRmtAdd(int handle, int[] channels) {
        return lights("bind", new Class<?>[]{int.class, int[].class}, handle, channels);
    }

    @Implementation
    protected static int jniMcbRmtDel(int handle, int channel) {
        return lights("unbind", new Class<?>[]{int.class, int.class}, handle, channel);
    }

    @Implementation
    protected static int jniJoinSlave(int handle, long slaveSn) {
        return SimGateway.join(handle, slaveSn);
    }

    @Implementation
    protected static int jniDeleteSlave(int handle, int[] slaveHandles) {
        return SimGateway.unbind(handle, slaveHandles);
    }

    @Implementation
    protected static int jniDeleteAllSlave(int handle) {
        return SimGateway.removeAll(handle);
    }

    @Implementation
    protected static int jniUpdateBindLimit(int handle, String className, ClibMcbBindLimit limit) {
        return SimGateway.fillBindLimit(handle, limit);
    }

    @Implementation
    protected static int jniCtrlDefenceBatch(int handle, boolean isOn) {
        return SimGateway.defence(handle, isOn);
    }

    @Implementation
    protected static int jniCtrlModeChanel(int handle, short mode, short chanel) {
        return SimGateway.modeChannel(handle, mode, chanel);
    }

    @Implementation
    protected static int jniCtrlUnionAlarm(int handle, boolean isOpen) {
        return SimGateway.unionAlarm(handle, isOpen);
    }

    @Implementation
    protected static int jniCtrlVirtualDevEnable(int handle, boolean enable) {
        return SimGateway.virtualRmt(handle, enable);
    }

    @Implementation
    protected static int jniCtrlLanUserManage(int handle, byte resetGwFlag, byte delUserFlag) {
        return SimGateway.smartDefence(handle, resetGwFlag, delUserFlag);
    }

    @Implementation
    protected static int jniCtrlApMode(int handle, byte close) {
        return SimGateway.apMode(handle, close);
    }

    @Implementation
    protected static int jniMcbGwRcuListenKey(int handle, int key) {
        return SimGateway.listenKey(handle, key);
    }

    @Implementation
    protected static int jniModifyUnionCtrlRule(int handle, String className, ClibUnionCtrlRule rule) {
        return SimGateway.modifyRule(handle, rule);
    }

    @Implementation
    protected static int jniDeleteUnionCtrlRule(int handle, byte ruleId) {
        return SimGateway.deleteRule(handle, ruleId);
    }

    @Implementation
    protected static int jniDevBackupAdd(int handle, int index, String comment) {
        return SimGateway.backupAdd(handle, comment);
    }

    @Implementation
    protected static int jniDevBackupDel(int handle, int index) {
        return SimGateway.backupDelete(handle, index);
    }

    @Implementation
    protected static int jniDevBackupCommentAdd(int handle, int index, String comment) {
        return SimGateway.backupComment(handle, index, comment);
    }

    @Implementation
    protected static int jniDevBackupImport(int handle, int index) {
        return SimGateway.backupImport(handle, index);
    }

    @Implementation
    protected static int jniDevBackupExport(int handle, int index) {
        return SimGateway.backupExport(handle, index);
    }

    @Implementation
    protected static int jniDevBackupCancel(int handle) {
        return SimGateway.backupCancel(handle);
    }

    @Implementation
    protected static int jniQuerySlaveUpgrade(int handle) {
        return SimGateway.querySlaveUpgrade(handle);
    }

    @Implementation
    protected static int jniGw4GConfigNet(int handle, boolean isTwoway, boolean doMobile, byte day) {
        return SimGateway.config4g(handle, isTwoway, doMobile, day);
    }

    @Implementation
    protected static int jniGw4GQueryInfo(int handle) {
        // as the sub-device firmware query: the gateway reports its whole info again
        return SimGateway.querySlaveUpgrade(handle);
    }
}
