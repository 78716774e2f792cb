/*
 * On/off timer list for the device. Deletes and sets go through WunengDev native calls using this
 * info's device handle, and each raw result is mapped through KitRs.clibRsMap. timerSet accepts
 * only ClibOnoffTimer instances.
 */
package com.galmevo.wuneng.data;

import com.galmevo.timer.data.ClibOnOffTimerInfo;
import com.galmevo.timer.data.ClibOnoffTimer;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wuneng.dev.WunengDev;

public class ClibWunengTimerInfo extends ClibOnOffTimerInfo {
	public static String[] memberSequence() {
		return new String[] {
				"mMaxCount", "mValid", "mExecTimePoint", "mTimers"
		};
	}

	@Override
	public ClibWunengTimerInfo clone() throws CloneNotSupportedException {
		return (ClibWunengTimerInfo) super.clone();
	}

	@Override
	public boolean isSupportPeriod() {
		//WUNENG设备支持period字段
		return true;
	}

	@Override
	public int timerDel(short handle) {
		// The handle identifies the timer to remove, while getDevHandle identifies the device that
		// owns it.
		return KitRs.clibRsMap(WunengDev.jniTimerDel(getDevHandle(), handle));
	}

	@Override
	public int timerSet(ClibTimer timer) {
		// Timers of any other ClibTimer type skip the native call entirely.
		if(timer instanceof ClibOnoffTimer) {
			ClibOnoffTimer onoffTimer = (ClibOnoffTimer) timer;
			// The runtime class name is passed in JNI form, so a subclass of ClibOnoffTimer passes
			// its own name rather than the base class name.
			String className = JniUtil.toJniClassName(onoffTimer.getClass().getName());
			return KitRs.clibRsMap(WunengDev.jniTimerSet(getDevHandle(), className, onoffTimer));
		}
		// 非开关定时器，参数无效
		return -15;
	}
}
