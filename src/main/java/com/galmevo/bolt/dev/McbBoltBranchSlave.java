/*
 * Branch host that groups bolt slaves. ctrlLock sends the lock or unlock command to every slave in
 * mDevList and reports success if any of them accepted it. gotoControlPage opens the bolt control
 * page unless the sub-device configuration page is requested. getIconRid supplies the group icon.
 */
package com.galmevo.bolt.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.bolt.R;
import com.galmevo.bolt.ui.McbBoltControlFragment;

/**
 * 分支设备 主机
 */
public class McbBoltBranchSlave extends BranchDev<McbBoltSlave> implements IMcbBoltCtrl {
    public static final String sBranchId = "branch.McbBoltSlave";


    @Override
    public int ctrlLock(final boolean isLock) {
        // The result starts at -1, so an empty list or all failures return -1, while any 0 gives
        // 0; for example, results -1, 0, -1 return 0. Every slave is still called after a success.
        int ret = -1;
        for (McbBoltSlave slave : mDevList) {
            int tmpRet = slave.ctrlLock(isLock);
            if (tmpRet == 0) {
                ret = 0;
            }
        }
        return ret;
    }

    /**
     * 跳转到分支主机控制页，增加跳转子设备配置页功能
     * @param fragment 当前 fragment
     * @param isSubConf 是否跳转子设备配置页
     * @return 是否跳转成功
     */
    @Override
    public boolean gotoControlPage(BaseFragment fragment, boolean isSubConf) {
        // Requests for sub-device configuration are handed to the base implementation with true.
        if (isSubConf) {
            return super.gotoControlPage(fragment, true);
        }
        // 使用自己的控制页
        return showBranchPage(fragment, McbBoltControlFragment.class);
    }

    @Override
    public int getIconRid() {
        return R.drawable.bolt_dev_icon_group;
    }

}
