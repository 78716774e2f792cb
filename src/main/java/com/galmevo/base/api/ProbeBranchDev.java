/*
 * Describes the add-device page branch that groups LAN-probed ProbeDev items. It has a fixed id,
 * name, icon and colors, a description built from the current device count, and an empty
 * swipe-action set. Its sBranchId is the value DevApiFactory.getBranchDevs and ProbeDev.branchId
 * compare against.
 */
package com.galmevo.base.api;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.galmevo.base.R;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 添加设备页面设备分组类
 *
 */
public class ProbeBranchDev extends BranchDev<ProbeDev> {

    /**
     * 分组 id 编号
     */
    public static final String sBranchId = "branch.ProbeBranchDev";

    @Override
    public String branchId() {
        return sBranchId;
    }

    @Override
    public int getNameRid() {
        return R.string.bsvw_comm_lan_scan_dev;
    }

    @Override
    public int getIconRid() {
        return R.drawable.bsvw_probe_icon;
    }

    @Override
    public int getIconColorRid() {
        return R.color.comm_offline_color;
    }

    @Override
    public int getMajorColorRid() {
        return R.color.comm_main;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        // The group string is formatted with getDevSize(), so a branch holding 3 devices shows the
        // count 3.
        return new SpannableStringBuilder(SysUtils.Text.format(ThemeManager.
                getString(R.string.bsvw_comm_lan_scan_group), getDevSize()));
    }

    @Override
    public EnhBitSet getSwipeActions() {
        // An empty bit set means no swipe actions are offered for this branch.
        return new EnhBitSet();
    }

    /**
     * Keeps the first device for each serial. The inner loop removes later matches and steps j
     * back so the element shifted into slot j is checked too. Example: serials [5,7,5,5] become
     * [5,7].
     */
    void removeDuplicateDevs() {
		for (int i = 0; i < mDevList.size();) {
			int next = i + 1;
			for (int j = i + 1; j < mDevList.size(); j++) {
				if(mDevList.get(j).getSn() == mDevList.get(i).getSn()) {
					mDevList.remove(j);
					j--;
				}
			}
			i = next;
		}
    }

}
