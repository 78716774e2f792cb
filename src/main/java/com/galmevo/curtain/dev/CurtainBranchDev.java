/*
 * Groups curtain devices so that one command reaches all of them. Only members that implement
 * CurtainDev are accepted. Movement commands go out to every member and report success if any
 * member succeeds, while curtain data is read from the prime device alone. Configuration, remote
 * and query operations are not offered for a group and throw DevNotSupportException.
 */
package com.galmevo.curtain.dev;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.BranchDev;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.exception.DevNotSupportException;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.curtain.R;
import com.galmevo.curtain.data.ClibCurtain;
import com.galmevo.curtain.ui.CurtainControlFragment;
import com.galmevo.mcbgw.data.ClibMcbCommRemote;

/**
 * 帘控设备分组类，分组里多个帘控设备统一控制
 *
 */
public class CurtainBranchDev extends BranchDev<BaseDev>
        implements CurtainDev {
    public static final String sBranchId = "branch.curtaindev";

    private boolean isCurtainDev(BaseDev dev) {
        return dev instanceof CurtainDev;
    }

    @Override
    public int getIconRid() {
        return R.drawable.crtn_group_icon;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        EnhBitSet actions = new EnhBitSet();
        // Bits 14 and 15 are set on a new set built on each call, so callers may change it without
        // affecting the group.
        actions.set(14);
        actions.set(15);
        return actions;
    }

    @Override
    public void addDev(BaseDev dev) {
        // Non-curtain devices are dropped silently rather than rejected with an error.
        if (isCurtainDev(dev)) {
            super.addDev(dev);
        }
    }

    @Override
    public boolean gotoControlPage(BaseFragment fragment, boolean directionally) {
        // Directional navigation defers to the parent behaviour; otherwise the group's own page
        // opens with CurtainControlFragment.
        return directionally ? super.gotoControlPage(fragment, true) :
                showBranchPage(fragment, CurtainControlFragment.class);
    }

    @Override
    public ClibCurtain getCurtainData() {
        BaseDev primeDev = getPrimeDev();
        // A null or non-curtain prime device yields null rather than an exception.
        return isCurtainDev(primeDev) ? ((CurtainDev)primeDev).getCurtainData() : null;
    }

    @Override
    public int curtainSetStatus(byte curtainOpen) {
        // 任一设备设置成功即返回0
        int ret = -1;
        // The loop never breaks, so every member gets the command. For example, member results -1,
        // 0, -2 give 0, while an empty group or all failures keep -1.
        for (BaseDev dev : mDevList) {
            if (isCurtainDev(dev) && ((CurtainDev)dev).curtainSetStatus(curtainOpen) == 0) {
                ret = 0;
            }
        }
        return ret;
    }

    @Override
    public int curtainSetLocation(byte curtainLocation) {
        // 任一设备设置成功即返回0
        int ret = -1;
        // The same any-success rule as curtainSetStatus applies here to the location percentage.
        for (BaseDev dev : mDevList) {
            if (isCurtainDev(dev) && ((CurtainDev)dev).curtainSetLocation(curtainLocation) == 0) {
                ret = 0;
            }
        }
        return ret;
    }

    /**
     * This method throws on every call instead of returning an error code, as do the methods below
     * it. Callers must therefore check for a branch before using them.
     */
    @Override
    public int curtainBind(int cmd, byte ctUp, byte ctDown) {
        // 不支持
        throw new DevNotSupportException("curtainBind() is not supported in "
                + CurtainBranchDev.class.getName());
    }

    @Override
    public int curtainTypeSet(byte curtainType, byte leftRight) {
        // 不支持
        throw new DevNotSupportException("curtainTypeSet() is not supported in "
                + CurtainBranchDev.class.getName());
    }

    @Override
    public int curtainDirSet(byte curtainDir) {
        // 不支持
        throw new DevNotSupportException("curtainDirSet() is not supported in "
                + CurtainBranchDev.class.getName());
    }

    @Override
    public int curtainLimitSet(byte limitUp, byte limitDown) {
        // 不支持
        throw new DevNotSupportException("curtainLimitSet() is not supported in "
                + CurtainBranchDev.class.getName());
    }

    @Override
    public int getCurtainMaxSupportRmt() {
        // 不支持
        throw new DevNotSupportException("getCurtainMaxSupportRmt() is not supported in "
                + CurtainBranchDev.class.getName());
    }

    @Override
    public ClibMcbCommRemote[] getCurtainRemotes() {
        // 不支持
        throw new DevNotSupportException("getCurtainRemotes() is not supported in "
                + CurtainBranchDev.class.getName());
    }

    @Override
    public int curtainQueryAll() {
        // 不支持
        throw new DevNotSupportException("curtainQueryAll() is not supported in "
                + CurtainBranchDev.class.getName());
    }

    @Override
    public int curtainQueryLocation() {
        // 不支持
        throw new DevNotSupportException("curtainQueryLocation() is not supported in "
                + CurtainBranchDev.class.getName());
    }
}
