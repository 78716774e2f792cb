/*
 * Groups light slaves into one branch entry with its own icon, name and swipe actions. Opening its
 * control page gathers the handles of the lights in the branch and hands them to a branch control
 * helper, which builds its data before navigating.
 */
package com.galmevo.mcblight.dev;

import android.support.annotation.NonNull;

import com.galmevo.base.api.BranchDev;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.mcblight.R;
import com.galmevo.mcblight.impl.helper.McbLightBranchCtrlHelper;
import com.galmevo.mcblight.ui.group.GroupCreateChooseFragment;

import java.util.ArrayList;

public class McbLightBranch extends BranchDev<McbLightSlave> {

    @Override
    public int getIconRid() {
        return R.drawable.mlgt_group_icon;
    }

    @Override
    public int getNameRid() {
        return R.string.mlgt_light_name;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        EnhBitSet enhBitSet = new EnhBitSet();
        // Only bits 12 and 13 are set; any other swipe action is left unset.
        enhBitSet.set(12);
        enhBitSet.set(13);
        return enhBitSet;
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment fragment, int action) {
        return super.doSwipeAction(fragment, action);
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int attr, int value) {
        // Attribute 32 opens the group creation chooser and returns 0 without reaching the
        // superclass handler.
        if (attr == 32) {
            GroupCreateChooseFragment.showThisPage(fragment);
            return 0;
        }
        return super.ctrlDevAttr(fragment, attr, value);
    }

    @Override
    public boolean gotoControlPage(BaseFragment from, boolean isClick) {
        // A null fragment returns true at once, without building a helper or opening a page.
        if (from == null) {
            return true;
        }
        ArrayList<Integer> handleList = new ArrayList<>();
        for (Object obj : getDevList()) {
            // Entries that are not McbLightSlave are skipped, so only light handles reach the
            // helper.
            if (obj instanceof McbLightSlave) {
                handleList.add(((MacbeeSlave) obj).getHandle());
            }
        }
        McbLightBranchCtrlHelper mHelper = new McbLightBranchCtrlHelper(handleList);
        // createData runs before gotoControlPage so the helper has its data ready before
        // navigating.
        mHelper.createData();
        return mHelper.gotoControlPage(from);
    }
}
