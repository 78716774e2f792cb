/*
 * Holds a switch panel's data plus a key-bind byte and an array of keys, and produces a
 * SwitchPanelHkSlave as its device object through a static generator that can be swapped.
 * memberSequence lists the field names in a fixed order, and clone deep-copies the key array.
 */
package com.galmevo.switchpanel.data.hk;

import com.galmevo.switchpanel.data.SwitchPanelInfo;
import com.galmevo.switchpanel.dev.hk.SwitchPanelHkSlave;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

public class SwitchPanelHkInfo extends SwitchPanelInfo {
	public byte mHkKeyBind;
	public ClibSwitchHkKey[] mHkKeys;
	
	/**
	 * The default generator wraps this info in a SwitchPanelHkSlave. It is shared by every
	 * instance.
	 */
	private static DevGenerator sDevGenerator = new DevGenerator(){
		@Override
		public DevInterface createDevInterface(DevInfoInterface devInfo) {
			return new SwitchPanelHkSlave((SwitchPanelHkInfo)devInfo);
		}
	};
	
	/**
	 * Replaces the generator for all later createDevInterface calls on every instance.
	 */
	public static void setDevGenerator(DevGenerator generator){
		sDevGenerator = generator;
	}
	
	public static String[] memberSequence(){
		return new String[]{"mDigest", "mCommonInfo", "mSwitchPanel", "mTimerInfo", "mHkKeyBind", "mHkKeys"};
	}

	@Override
	public SwitchPanelHkInfo clone() {
		SwitchPanelHkInfo ret = (SwitchPanelHkInfo)super.clone();
		try{
			if (mHkKeys != null){
				// Copies both the array and each key, so edits to the copy's keys leave this
				// object untouched.
				ret.mHkKeys = mHkKeys.clone();
				for (int i = 0; i < mHkKeys.length; i++){
					ret.mHkKeys[i] = mHkKeys[i].clone();
				}
			} 
		}catch(CloneNotSupportedException e){
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public DevInterface createDevInterface() {
		return sDevGenerator.createDevInterface(this);
	}
}
