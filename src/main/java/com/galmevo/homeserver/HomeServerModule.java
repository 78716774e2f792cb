/*
 * Plugs the home server device into the framework. init runs the native setup and records
 * HomeServerInfo's copy info, which getJniClass then returns. run registers the UI branch and the
 * supported device type, and procCompatible migrates an old setting.
 */
package com.galmevo.homeserver;

import com.galmevo.base.api.UiShareData;
import com.galmevo.homeserver.data.HomeServerInfo;
import com.galmevo.homeserver.dev.HomeServerBranch;
import com.galmevo.homeserver.dev.HomeServerDevType;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.storage.StoreManager;
import com.galmevo.wukit.storage.helper.CompatConfigHelper;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

public class HomeServerModule implements ModuleInterface {
    private static final String NAME = "module_homeserver";
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();

    @Override
    public String moduleName() {
        return NAME;
    }

    @Override
    public int init() {
        jniInitModule();
        mClassCopyInfos.add(JniUtil.getCopyInfo(HomeServerInfo.class));
        return 0;
    }

    @Override
    public void release() {

    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    @Override
    public void procCompatible(String strVersion) {
        // Only the exact version string "0.0" triggers migration. The value is saved under the
        // same key that HomeServerFragment reads as HSVR_SHOW_GUIDE.
        if ("0.0".equals(strVersion)) {
            // 兼容之前版本的配置
            StoreManager.getInstance().getDefaultSharedPrfInterface().save("is_homeserver_first", CompatConfigHelper.getHelper().isHomeServerFirst());
        }
    }

    /**
     * The branch key equals HomeServerDev.sBranchId. The device type lists the single code 0x92
     * and passes null for the second table.
     */
    @Override
    public void run() {
        //UiSharedata
        UiShareData.sApiFactory.addBranchType("branch.HomeServerDev", new HomeServerBranch());

        //Appdata
        HomeServerDevType homeServerDevType = new HomeServerDevType(new int[]{0x92}, (int[][]) null);
        ShareData.sDataManager.addSupportDev(homeServerDevType);
    }

    private static native int jniInitModule();
}
