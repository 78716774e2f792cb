/*
 * Plugs a lock module into the kit. init runs native module setup and records copy info for the
 * two data classes, ClibHmLockUser and HmLockInfo. run registers a branch device type and a
 * supported device type, and procCompatible carries stored admin passwords over into the app
 * config. getJniClass returns the list filled by init, so that list is empty until init has run.
 */
package com.galmevo.hmlock;

import com.galmevo.base.api.UiShareData;
import com.galmevo.hmlock.data.ClibHmLockUser;
import com.galmevo.hmlock.data.HmLockInfo;
import com.galmevo.hmlock.dev.HmLockBranchDev;
import com.galmevo.hmlock.dev.HmLockDevType;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.storage.helper.CompatConfigHelper;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Map;

public class HmLockModule implements ModuleInterface {
    /**
     * The identifier returned by moduleName.
     */
    private static final String NAME = "module_hema_lock";
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();
    @Override
    public String moduleName() {
        return NAME;
    }
    @Override
    public int init() {
        jniInitModule();
        // Each call to init appends these entries, because the list is never cleared.
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibHmLockUser.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(HmLockInfo.class));
        return 0;
    }
    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }
    @Override
    public void run() {
        UiShareData.sApiFactory.addBranchType("branch.McbHmLockSlave", new HmLockBranchDev());
        HmLockDevType devType = new HmLockDevType(new int[]{30},
                new int[][]{{182}});
        // Registers the built device type with the shared data manager.
        ShareData.sDataManager.addSupportDev(devType);
    }
    @Override
    public void release() {

    }
    @Override
    public void procCompatible(String oldMoudleVer) {
        // Migration runs only when the previous module version is "0.0". Each stored
        // serial-to-password pair becomes that device's admin password in the app config.
        if ("0.0".equals(oldMoudleVer)) {
            Map<Long, String> pwds = CompatConfigHelper.getHelper().getHmLockPwd();
            // An empty password map leaves the config unchanged.
            if (!SysUtils.Arrays.isEmpty(pwds)) {
                for (Map.Entry<Long, String> entry : pwds.entrySet()) {
                    ShareData.sAppConfigHelper.setDevAdminPwd(entry.getKey(), entry.getValue());
                }
            }
        }
    }
    private static native int jniInitModule();
}
