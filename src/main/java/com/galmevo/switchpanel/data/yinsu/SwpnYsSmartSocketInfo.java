/*
 * Holds a smart socket's switch panel data and produces a SwpnYsSmartSocketSlave through a static
 * generator that can be replaced, for example by setDevGenerator.
 */
package com.galmevo.switchpanel.data.yinsu;

import com.galmevo.switchpanel.data.SwitchPanelInfo;
import com.galmevo.switchpanel.dev.yinsu.SwpnYsSmartSocketSlave;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

public class SwpnYsSmartSocketInfo extends SwitchPanelInfo {

	/**
	 * The default generator is shared by all instances and casts the passed info to this class.
	 */
	private static DevGenerator sDevGenerator = new DevGenerator(){
		@Override
		public DevInterface createDevInterface(DevInfoInterface devInfo) {
			return new SwpnYsSmartSocketSlave((SwpnYsSmartSocketInfo)devInfo);
		}
	};
	
	public static void setDevGenerator(DevGenerator generator){
		sDevGenerator = generator;
	}
	
	/**
	 * Lists only the four inherited fields, because this class adds none.
	 */
	public static String[] memberSequence(){
		return new String[]{"mDigest", "mCommonInfo", "mSwitchPanel", "mTimerInfo"};
	}

	@Override
	public DevInterface createDevInterface() {
		return sDevGenerator.createDevInterface(this);
	}
}
