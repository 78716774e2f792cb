/*
 * Groups the sub-controller air conditioners into one branch entry and forwards each control
 * command to every child. The setters loop over getDevList, call the same setter on each child
 * that implements AcCtrlInterface, ignore the children's results and return 0. Opening the entry
 * uses either the parent's panel page or a branch page hosting SubCtrlControlFragment, and its
 * shortcut helper is built from the child list.
 */
package com.galmevo.centercontroller.dev;

import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.BranchDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.centercontroller.R;
import com.galmevo.centercontroller.impl.SubCtrlDevShortcutPowerImpl;
import com.galmevo.centercontroller.ui.SubCtrlControlFragment;
import com.galmevo.commonaircon.impl.AcCtrlInterface;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerImpl;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerInterface;

import java.util.List;

/**
 * 中控主机下联的空调分支设备
 */
public class SubCtrlAirconBranchDev extends BranchDev<BaseDev> implements AcCtrlInterface, ShortcutPowerInterface {
    /**
     * Holds the same value that McbSubCtrlAirconSlave.branchId returns for bound slaves.
     */
    public static final String sBranchId = "branch.AbsSubCtrlDev";

    @Override
    public int getIconRid() {
        return R.drawable.ctrl_sub_dev_icon_group;
    }

    /*****************************************************************************************************
     *                                                                                                   *
     *                               BranchDev && BaseDev && CommDev 实现（分支设备）                       *
     *                                                                                                   *
     *****************************************************************************************************/

    @Override
    public int setPower(boolean on) {
        // A null list sends nothing; children that are not AcCtrlInterface are skipped, and the
        // result of each child's call is dropped, so the loop runs on and the method still returns
        // 0.
        List<BaseDev> devs = getDevList();
        if (devs != null) {
            for (Object d : devs) {
                if (d instanceof AcCtrlInterface) {
                    ((AcCtrlInterface) d).setPower(on);
                }
            }
        }

        return 0;
    }

    @Override
    public int setMode(byte mode) {
        // Same fan-out as setPower, with the mode value passed unchanged to each child.
        List<BaseDev> devs = getDevList();
        if (devs != null) {
            for (Object d : devs) {
                if (d instanceof AcCtrlInterface) {
                    ((AcCtrlInterface) d).setMode(mode);
                }
            }
        }
        return 0;
    }

    @Override
    public int setTemp(byte celsius) {
        // Same fan-out, with the temperature in Celsius passed unchanged to each child.
        List<BaseDev> devs = getDevList();
        if (devs != null) {
            for (Object d : devs) {
                if (d instanceof AcCtrlInterface) {
                    ((AcCtrlInterface) d).setTemp(celsius);
                }
            }
        }

        return 0;
    }

    @Override
    public int setWind(byte windSpeed) {
        // Same fan-out, with the wind speed passed unchanged to each child.
        List<BaseDev> devs = getDevList();
        if (devs != null) {
            for (Object d : devs) {
                if (d instanceof AcCtrlInterface) {
                    ((AcCtrlInterface) d).setWind(windSpeed);
                }
            }
        }

        return 0;
    }

    @Override
    public int setWindDirect(byte index) {
        // Wind direction is not forwarded to the children; 0 is returned.
        return 0;
    }

    @Override
    public boolean gotoControlPage(BaseFragment bf, boolean panel) {
        // With panel true the parent's page is used; otherwise the branch page shows
        // SubCtrlControlFragment for the children.
        if (panel) {
            return super.gotoControlPage(bf, true);
        }
        return showBranchPage(bf, SubCtrlControlFragment.class);
    }

    /*****************************************************************************************************
     *                                                                                                   *
     *                                    ShortcutPowerInterface实现                                       *
     *                                                                                                   *
     *****************************************************************************************************/

    /**
     * 获取快捷键实现者
     */
    @NonNull
    @Override
    public ShortcutPowerImpl getShortcutPowerImpl() {
        // 中控分支设备有多个子设备，在添加快捷方式时直接构造子设备列表传入即可
        return new SubCtrlDevShortcutPowerImpl(getDevList());
    }

    @Override
    public void removeDupDev() {
        // nothing
    }
}
