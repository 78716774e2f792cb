/*
 * Presents a group of SwitchPanelSlave devices as a single branch device. Control commands are
 * sent to every member in mDevList. Reads and per-index enable settings go only to the prime
 * device, which is elected on first use when none is set. Renaming is refused.
 */
package com.galmevo.switchpanel.dev;

import android.support.annotation.NonNull;

import com.galmevo.base.api.BranchDev;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.exception.DevNotSupportException;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.switchpanel.R;
import com.galmevo.switchpanel.data.ClibSwitchPanel;
import com.galmevo.switchpanel.ui.SwitchPanelControlFragment;

public class SwitchPanelBranchSlave extends BranchDev<SwitchPanelSlave> implements ISwitchPanelCtrl{
	/**
	 * A fixed identifier string for this branch type.
	 */
	public static final String sBranchId = "branch.SwitchPanel";

	@Override
	public int getNameRid() {
		return R.string.swpn_dev_name;
	}

    @Override
	public int getIconRid() {
		return R.drawable.swpn_group_icon_dhx;
	}
    
    @Override
    public EnhBitSet getSwipeActions() {
        // Marks swipe actions 14 and 15 as available for this branch.
        EnhBitSet result = new EnhBitSet();
        result.set(14);
        result.set(15);
        return result;
    }
    
	@Override
	public boolean gotoControlPage(BaseFragment fg, boolean toGroupDetail) {
		// Group detail uses the inherited page. Otherwise the switch panel control fragment is
		// opened for the branch.
		if (toGroupDetail) {
			return super.gotoControlPage(fg, toGroupDetail);
		} else {
			return showBranchPage(fg, SwitchPanelControlFragment.class);
		}
	}

	@Override
	public boolean isYsSlave() {
		return false;
	}

	@Override
	public int doSwipeAction(@NonNull BaseFragment fg, int action) {
		return super.doSwipeAction(fg, action);
	}
	
	@Override
	public ClibSwitchPanel getWitchPanel() {
		// When no prime device is set yet, one is elected before the read. Values come from that
		// one member only.
		if(mPrimeDev == null){
			electPrimeDev();
		}
		return mPrimeDev.getWitchPanel();
	}

	@Override
	public String getRoadName(int index2) {
		if(mPrimeDev == null){
			electPrimeDev();
		}
		return mPrimeDev.getRoadName(index2);
	}

	@Override
	public int controlSwitchPanel(byte index, boolean flag) {
		// Forwards the command to each member in turn, ignoring each member's result. The method
		// then returns 0 whatever the members returned.
		for(SwitchPanelSlave dev : mDevList){
			dev.controlSwitchPanel(index, flag);
		}
		return 0;
	}

	@Override
	public int controlSwitchPanel(byte switchGroupsNum) {
		for(SwitchPanelSlave dev : mDevList){
			dev.controlSwitchPanel(switchGroupsNum);
		}
		return 0;
	}

	@Override
	public int controlSwitchPanelSingle(byte bit, boolean flag) {
		for(SwitchPanelSlave dev : mDevList){
			dev.controlSwitchPanelSingle(bit, flag);
		}
		return 0;
	}

	@Override
	public int setName(int i, String newName) {
		// Branches reject renaming by throwing DevNotSupportException.
		throw new DevNotSupportException("setName() is not supported in " + SwitchPanelBranchSlave.class.getName());
	}

	@Override
	public void setIndexEnable(int i, boolean enable) {
		// The enable flag is applied only to the prime device, not to every member.
		if(mPrimeDev == null){
			electPrimeDev();
		}
		mPrimeDev.setIndexEnable(i, enable);
	}
}
