/*
 * Linkage-specific device extension manager that overrides community hooks. It configures a master
 * device for the current community through native code. After the base rule-transfer checks, it
 * runs extra slave transfer checks through SlaveTrsHelper.
 */
package com.galmevo.lnkg;

import com.galmevo.base.api.UiShareData;
import com.galmevo.community.CmntyDevExtDataManager;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.lnkg.data.LnkgInfo;
import com.galmevo.lnkg.transfer.SlaveTrsHelper;
import com.galmevo.wukit.data.KitRs;

public class LnkgDevExtDataManager extends CmntyDevExtDataManager {

    /* 单例 */
    private static volatile LnkgDevExtDataManager sManager;

    /**
     * 获取LnkgDevExtDataManager单例对象
     */
    public static LnkgDevExtDataManager getInstance() {
        // Double-checked locking on the volatile field creates one shared instance lazily.
        if (sManager == null) {
            synchronized (LnkgDevExtDataManager.class) {
                if (sManager == null) {
                    sManager = new LnkgDevExtDataManager();
                }
            }
        }
        return sManager;
    }

    /*
     * 重写基类方法
     *
     * */

    @Override
    public int configLnkgMasterDev(long devSn, byte devType) {
        // The current community id comes from a CmntyApiFactory. Without one, the method returns
        // -1 before any native call.
        if (!(UiShareData.sApiFactory instanceof CmntyApiFactory))
            return -1;
        int cmntyId = ((CmntyApiFactory) UiShareData.sApiFactory).getCurCmntyId();
        int rs = LnkgInfo.jniConfigMasterDev(cmntyId, devSn, devType);
        // The native result code is mapped through KitRs.clibRsMap before it is returned.
        return KitRs.clibRsMap(rs);
    }

    @Override
    public void checkSlaveRuleTrs(int cid, long devSn) {
        // The base check runs first, then custom rule slave transfers are checked for the same
        // community and device.
        super.checkSlaveRuleTrs(cid, devSn);
        SlaveTrsHelper.getHelper().checkCustomRuleSlaveTrs(cid, devSn);
    }

    @Override
    public void checkCurDevRuleTrs() {
        super.checkCurDevRuleTrs();
        SlaveTrsHelper.getHelper().checkLocalSlaveTrs();
    }

    @Override
    public boolean checkSupportMasterDev() {
        // Master devices are always reported as supported.
        return true;
    }
}
