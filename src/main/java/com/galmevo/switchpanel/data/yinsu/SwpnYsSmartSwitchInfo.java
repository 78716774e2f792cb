/*
 * Holds a smart switch's switch panel data and builds a SwpnYsSmartSwitchSlave from it through a
 * static, replaceable generator.
 */
package com.galmevo.switchpanel.data.yinsu;

import com.galmevo.switchpanel.data.SwitchPanelInfo;
import com.galmevo.switchpanel.dev.yinsu.SwpnYsSmartSwitchSlave;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

public class SwpnYsSmartSwitchInfo extends SwitchPanelInfo {

	/**
	 * The generator is shared by all instances. A generator set through setDevGenerator is used
	 * for every later createDevInterface call.
	 */
	private static DevGenerator sDevGenerator = new DevGenerator(){
		@Override
		public DevInterface createDevInterface(DevInfoInterface devInfo) {
			return new SwpnYsSmartSwitchSlave((SwpnYsSmartSwitchInfo)devInfo);
		}
	};

	public static void setDevGenerator(DevGenerator generator){
		sDevGenerator = generator;
	}

	/**
	 * Lists only the inherited fields, since this class declares no fields of its own.
	 */
	public static String[] memberSequence(){
		return new String[]{"mDigest", "mCommonInfo", "mSwitchPanel", "mTimerInfo"};
	}
	
	@Override
	public DevInterface createDevInterface() {
		return sDevGenerator.createDevInterface(this);
	}
}
