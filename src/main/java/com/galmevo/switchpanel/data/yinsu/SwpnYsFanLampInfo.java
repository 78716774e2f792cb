/*
 * Holds a fan-lamp switch panel's data plus a shortcut-power setting, and produces a
 * SwpnYsFanLampSlave through a static, replaceable generator. clone copies the switch panel, timer
 * and shortcut-power objects so the copy shares none of them.
 */
package com.galmevo.switchpanel.data.yinsu;

import com.galmevo.switchpanel.data.SwitchPanelInfo;
import com.galmevo.switchpanel.dev.yinsu.SwpnYsFanLampSlave;
import com.galmevo.wukit.data.ClibShortcutPower;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.tools.Log;

public class SwpnYsFanLampInfo extends SwitchPanelInfo {
	public ClibShortcutPower mShortcutPower;

	/**
	 * The default generator builds a SwpnYsFanLampSlave around this info. It is shared by all
	 * instances until setDevGenerator replaces it.
	 */
	private static DevGenerator sDevGenerator = new DevGenerator(){
		@Override
		public DevInterface createDevInterface(DevInfoInterface devInfo) {
			return new SwpnYsFanLampSlave((SwpnYsFanLampInfo)devInfo);
		}
	};
	
	public static void setDevGenerator(DevGenerator generator){
		sDevGenerator = generator;
	}
	
	/**
	 * Gives the field names in order, ending with mShortcutPower after the four inherited entries.
	 */
	public static String[] memberSequence(){
		return new String[]{"mDigest", "mCommonInfo", "mSwitchPanel", "mTimerInfo", "mShortcutPower"};
	}

	@Override
	public SwpnYsFanLampInfo clone() {
		// Stays null if super.clone throws, so a failed clone returns null rather than a partial
		// copy.
		SwpnYsFanLampInfo ret = null;

		try{
			ret = (SwpnYsFanLampInfo)super.clone();
			// Each nested object is cloned only when present, so null fields stay null in the
			// copy.
			ret.mSwitchPanel = (mSwitchPanel == null ? null : mSwitchPanel.clone());
			ret.mTimerInfo = (mTimerInfo == null ? null : mTimerInfo.clone());
			ret.mShortcutPower = (mShortcutPower == null ? null : mShortcutPower.clone());
		}catch(CloneNotSupportedException e){
			Log.Clib.e("clone SwpnYsFanLampInfo fail, e = " + e.getMessage());
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public DevInterface createDevInterface() {
		return sDevGenerator.createDevInterface(this);
	}
}
