/*
 * Groups WukongDev devices so the group acts like one air conditioner. Each AcCtrlInterface setter
 * sends the same value to every member device in turn. Voice power control is built over the same
 * member list. Opening the group either uses the BranchDev default or shows the shared group
 * control page.
 */
package com.galmevo.wukong.dev;

import android.support.annotation.NonNull;

import com.galmevo.base.api.BranchDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.commonaircon.impl.AcCtrlInterface;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerImpl;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerInterface;
import com.galmevo.wukong.R;
import com.galmevo.wukong.impl.WukongShortcutPowerImpl;
import com.galmevo.wukong.ui.WukongControlFragment;

import java.util.List;

/**
 * 悟空分组实例
 */

public class WukongBranch extends BranchDev<WukongDev> implements AcCtrlInterface, ShortcutPowerInterface {
    public static final String sBranchId = "branch.WukongDev";
    @Override
    public int getIconRid() {
        return R.drawable.wukg_group_icon;
    }

    @Override
    public int setPower(boolean onOff) {
        // A null list sends nothing and still returns 0. The instanceof test also skips null
        // entries.
        List<WukongDev> devs = getDevList();
        if (devs != null) {
            for (Object dev : devs) {
                if (dev instanceof WukongDev) {
                    ((WukongDev) dev).setPower(onOff);
                }
            }
        }
        // Always 0, whatever each device's own call returned, so a single failing device cannot be
        // seen from the group result.
        return 0;
    }

    @Override
    public int setMode(byte mode) {
        List<WukongDev> devs = getDevList();
        if (devs != null) {
            for (Object dev : devs) {
                if (dev instanceof WukongDev) {
                    ((WukongDev) dev).setMode(mode);
                }
            }
        }
        return 0;
    }

    @Override
    public int setTemp(byte temp) {
        List<WukongDev> devs = getDevList();
        if (devs != null) {
            for (Object dev : devs) {
                if (dev instanceof WukongDev) {
                    ((WukongDev) dev).setTemp(temp);
                }
            }
        }
        return 0;
    }

    @Override
    public int setWind(byte wind) {
        List<WukongDev> devs = getDevList();
        if (devs != null) {
            for (Object dev : devs) {
                if (dev instanceof WukongDev) {
                    ((WukongDev) dev).setWind(wind);
                }
            }
        }
        return 0;
    }

    @Override
    public int setWindDirect(byte direct) {
        List<WukongDev> devs = getDevList();
        if (devs != null) {
            for (Object dev : devs) {
                if (dev instanceof WukongDev) {
                   ((WukongDev) dev).setWindDirect(direct);
                }
            }
        }
        return 0;
    }

    @Override
    public boolean gotoControlPage(BaseFragment fragment, boolean autoExit) {
        // autoExit true leaves the choice to BranchDev. False always opens WukongControlFragment
        // as the group page.
        if (autoExit) {
            return super.gotoControlPage(fragment, true);
        } else {
            // 跳转到分组控制页
            return showBranchPage(fragment, WukongControlFragment.class);
        }
    }

    @NonNull
    @Override
    public ShortcutPowerImpl getShortcutPowerImpl() {
        // Built fresh on each call from the current member list, so devices added to or removed
        // from the group are picked up on the next call.
        return new WukongShortcutPowerImpl(getDevList());
    }
}
