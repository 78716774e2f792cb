/*
 * Timer list for a lamp device. Each submit and delete goes either through the shared Wi-Fi timer
 * calls or through LedeLightDev's own native calls, as chosen by devCommTimer. The wc-support flag
 * set by setDevSupportWc is pushed onto every timer as it is handed out. Only types 1, 2 and 5 are
 * accepted, and advance and period timers are reported as unsupported.
 */
package com.galmevo.ledelight.data;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.ledelight.dev.LedeLightDev;
import com.galmevo.timer.data.BaseTimerInfo;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;
import java.util.List;

public class LedeLightTimerInfo extends BaseTimerInfo {
	/** 定时器 */
	public ClibLedeLightTimer[]		mTimers;
	/** 当前设备是否支持wc模式 */
	private boolean devSupportWc;
	/** 定时是否使用公共定时接口 */
	private boolean devCommTimer;

	public static String[] memberSequence() {
		String[] values = {
			"mMaxCount",
			"mValid",
			"mExecTimePoint",
			"mTimers",
		};
		return values;
	}

	public LedeLightTimerInfo()
	{
	}

	public void setDevSupportWc(boolean devSupportWc) {
		this.devSupportWc = devSupportWc;
	}

	public void setDevCommTimer(boolean devCommTimer) {
		this.devCommTimer = devCommTimer;
	}

	@Override
	public LedeLightTimerInfo clone() throws CloneNotSupportedException {
		LedeLightTimerInfo clone = (LedeLightTimerInfo) super.clone();
		// The array and each element are cloned separately, so editing a cloned timer leaves the
		// source unchanged.
		if (mTimers != null) {
			clone.mTimers = mTimers.clone();
			for (int i = 0; i < mTimers.length; i++) {
				clone.mTimers[i] = mTimers[i].clone();
			}
		}
		return clone;
	}

	@Override
	public List<ClibLedeLightTimer> getTimers() {
		// Each call builds a new list, but it holds the array's own timer objects, not copies.
		List<ClibLedeLightTimer> list = new ArrayList<>();
		if (mTimers != null) {
			for (ClibLedeLightTimer timer : mTimers) {
				timer.setSupportWc(devSupportWc);
				list.add(timer);
			}
		}
		return list;
	}

	@Override
	public ClibLedeLightTimer getTimer(short id) {
		if (mTimers != null) {
			for (ClibLedeLightTimer timer : mTimers) {
				if (timer.mId == id) {
					timer.setSupportWc(devSupportWc);
					return timer;
				}
			}
		}
		return null;
	}

	@Override
	public int timerSet(ClibTimer timer) {
		if (!(timer instanceof ClibLedeLightTimer)) {
			// -2 is returned before any native call when the timer is not a lamp timer.
			return -2;
		}
		ClibLedeLightTimer ledeTimer = (ClibLedeLightTimer) timer;
		// Clamping and mode copying run first on both paths, so whatever is submitted carries
		// brightness within 1..100.
		ledeTimer.checkTimerStatLight(getDevHandle());
		String type = JniUtil.toJniClassName(ledeTimer.getClass().getName());
		if (devCommTimer) {
			if (ledeTimer.isOpen()) {
				// 公共定时接口下，开灯定时使用类型5
				ledeTimer.modifyType((short) 5);
			}
			return KitRs.clibRsMap(BaseTimerInfo.jniWifiTimerSetV2(getDevHandle(), type, ledeTimer));
		} else {
			// Runs only on this path, just before the native set, so a white-mode timer goes out
			// with ACTION_WARN when the device supports wc.
			ledeTimer.compatWcMode();
			return KitRs.clibRsMap(LedeLightDev.jniTimerSet(getDevHandle(), type, ledeTimer));
		}
	}

	@Override
	public int timerDel(short timerId) {
		if (devCommTimer) {
			return KitRs.clibRsMap(BaseTimerInfo.jniWifiTimerDelV2(getDevHandle(), timerId));
		} else {
			return KitRs.clibRsMap(LedeLightDev.jniTimerDel(getDevHandle(), timerId));
		}
	}

	@Override
	public ClibLedeLightTimer generateTimer(short type) {
		// Unsupported types give null. A new timer gets its type first, which attaches a fresh
		// state, and then takes the device's current state when one exists.
		if (isSupportType(type)) {
			ClibLedeLightTimer timer = new ClibLedeLightTimer();
			timer.setType(type);
			timer.setSupportWc(devSupportWc);
			BaseDev dev = UiShareData.sApiFactory.getDev(getDevHandle());
			if (dev instanceof LedeLightDev){
				ClibLedeLight ledeLight = ((LedeLightDev) dev).getLedeLight();
				if (ledeLight != null) {
					if (ledeLight.getStat() != null) {
						timer.setTimerStat(ledeLight.getStat());
					}
				}
			}
			return timer;
		}
		return null;
	}

	@Override
	public boolean isSupportAdvance() {
		return false;
	}

	@Override
	public boolean isSupportPeriod() {
		return false;
	}

	@Override
	protected boolean isSupportType(short type) {
		return type == 1
				|| type == 5
				|| type == 2;
	}
}
