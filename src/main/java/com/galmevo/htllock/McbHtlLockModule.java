/*
 * Plugs the lock feature into the host module framework. init runs the native module setup,
 * registers an event mapper for the 1200 to 1299 range, attaches an event hook to the named
 * processing thread if it exists, and records copy information for nine data classes that
 * getJniClass later hands out. run registers a branch type and a supported device type, and
 * procCompatible moves stored admin passwords and times over when the previous version is "0.0".
 * release does nothing.
 */
package com.galmevo.htllock;

import com.galmevo.base.api.UiShareData;
import com.galmevo.htllock.data.ClibBindParam;
import com.galmevo.htllock.data.ClibHtlLockSetPin;
import com.galmevo.htllock.data.ClibHtlLockStat;
import com.galmevo.htllock.data.ClibNoticeParam;
import com.galmevo.htllock.data.ClibNoticeStat;
import com.galmevo.htllock.data.ClibSetNameParam;
import com.galmevo.htllock.data.ClibSetPicParam;
import com.galmevo.htllock.data.ClibUserManage;
import com.galmevo.htllock.data.HtlLockInfo;
import com.galmevo.htllock.dev.HtlLockBranchSlave;
import com.galmevo.htllock.dev.HtlLockDevType;
import com.galmevo.htllock.helper.HtlLockConfigHelper;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.event.BaseClibEventProc;
import com.galmevo.wukit.storage.helper.CompatConfigHelper;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Map;

public class McbHtlLockModule implements ModuleInterface {

    private final static String NAME = "module_htl_lock";
    /**
     * Filled only by init, so getJniClass returns an empty list before init has run.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();

    @Override
    public String moduleName() {
        return NAME;
    }

    @Override
    public int init() {
        // Native setup runs before any mapper or hook is registered.
        jniInitModule();
        ShareData.sClibEventPump.addEventMapper(new HtlLockEventMapper(1200, 1299));
        BaseClibEventProc eventProc = ShareData.sClibEventDispatcher.findProc("wukit_ue_proc_thread");
        // When no thread with that name is found, the hook is not added and init still goes on.
        if (eventProc != null)
            eventProc.addEventHook(new HtlLockEventHook());

        // One entry per data class, in the order of these calls.
        mClassCopyInfos.add(JniUtil.getCopyInfo(HtlLockInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibHtlLockStat.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibHtlLockSetPin.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibUserManage.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibNoticeStat.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibNoticeParam.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibBindParam.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibSetNameParam.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibSetPicParam.class));

        // Always returns 0.
        return 0;
    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        // Returns the field itself, so callers see the same list that init filled.
        return mClassCopyInfos;
    }

    @Override
    public void release() {
    }

    @Override
    public void procCompatible(String lastVer) {
        // Migration runs only for that exact previous version string; any other value, null
        // included, skips it.
        if ("0.0".equals(lastVer)) {
            HtlLockConfigHelper hhlHelper = HtlLockConfigHelper.getInstance();
            Map<Long, String> hutlonAdminPwd = CompatConfigHelper.getHelper().getHutlonAdminPwd();
            if (!SysUtils.Arrays.isEmpty(hutlonAdminPwd)) {
                // Each password is copied one entry at a time under the same Long key; an empty
                // map copies nothing.
                for (Map.Entry<Long, String> entry : hutlonAdminPwd.entrySet()) {
                    hhlHelper.saveAdminPwd(entry.getKey(), entry.getValue());
                }
            }
            // Times move the same way, whether or not any passwords existed.
            Map<Long, Long> hutlonAdminTime = CompatConfigHelper.getHelper().getHutlonAdminTime();
            if (!SysUtils.Arrays.isEmpty(hutlonAdminTime)) {
                for (Map.Entry<Long, Long> entry : hutlonAdminTime.entrySet()) {
                    hhlHelper.saveAdminTime(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    @Override
    public void run() {
        UiShareData.sApiFactory.addBranchType("branch.HtlLockSlave", new HtlLockBranchSlave());
        // The numeric arrays are passed to HtlLockDevType as they stand.
        HtlLockDevType lockType = new HtlLockDevType(
                new int[] {30, 152},
                new int[][]{{49}, {1}});
        ShareData.sDataManager.addSupportDev(lockType);
    }

    /**
     * Implemented in native code; init calls it first.
     */
    private static native int jniInitModule();
}
