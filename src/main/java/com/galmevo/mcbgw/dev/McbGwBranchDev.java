/*
 * Groups McbGwDev devices into one list entry with its own icon, swipe buttons and online summary.
 * Swipe indexes 8 and 9 are offered, then mapped to 6 and 7 before the base class handles them.
 */
package com.galmevo.mcbgw.dev;

import android.content.Context;
import android.support.annotation.NonNull;

import com.galmevo.base.api.BranchDev;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbgw.R;

/**
 * 多功能网关分组
 *
 */
public class McbGwBranchDev extends BranchDev<McbGwDev> {
    public static final String sBranchId = "branch.McbGwDev";

    @Override
    public int getIconRid() {
        return R.drawable.mbgw_dev_icon_group;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        // Only indexes 8 and 9 are set, so only these two swipe buttons are offered.
        EnhBitSet enableActions = new EnhBitSet();
        enableActions.set(8);
        enableActions.set(9);
        return enableActions;
    }

    @Override
    public int doSwipeAction(
            @NonNull BaseFragment fragment, int btnActionIndex) {
        int tmpId = btnActionIndex;
        // map the swipe actions onto the corresponding group actions
        if (tmpId == 8) {
            tmpId = 6;
        } else if (tmpId == 9) {
            tmpId = 7;
        }
        // Any other index goes to the base class unchanged; for example, 9 arrives there as 7.
        return super.doSwipeAction(fragment, tmpId);
    }

    @Override
    public String getGroupDesc(Context context) {
        // Fills the format with the online count and the list size, for example 2 online out of 5.
        return ThemeManager.getString(com.galmevo.base.R.string.bsvw_group_online_desc,
                getOnlineDevNum(), mDevList.size());
    }
}
