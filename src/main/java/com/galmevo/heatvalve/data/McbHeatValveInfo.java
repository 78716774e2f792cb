/*
 * Holds the state of one heat-valve slave on a gateway. It carries the valve parameters, the
 * period list, the timer info and the shortcut-power settings, on top of the common slave info it
 * inherits. The on/off state and the low-battery warning are both derived from mHeatValve.
 * createDevInterface passes this object to a replaceable static generator, which by default wraps
 * it in a McbHeatValveSlave.
 */
package com.galmevo.heatvalve.data;

import android.support.annotation.NonNull;

import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.heatvalve.dev.McbHeatValveSlave;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.wukit.data.ClibShortcutPower;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

public class McbHeatValveInfo extends McbSlaveInfo {

	public ClibMcbHeatValve mHeatValve;

	public ClibHeatValvePeriod[] mPeriods;

	public ClibHeatValveTimerInfo mTimerInfo;

	public boolean mIsSupportShortcutPower;
	public ClibShortcutPower mShortcutPower;

	/**
	 * The list starts with the inherited mDigest and mCommonInfo, then this class's fields in
	 * declaration order; a new field is not included until its name is added here.
	 */
	public static String[] memberSequence() {
		return new String[] {
				"mDigest", "mCommonInfo", "mHeatValve", "mPeriods", "mTimerInfo",
				"mIsSupportShortcutPower", "mShortcutPower"
		};
	}

	@Override
	public McbHeatValveInfo clone() {
		// super.clone leaves reference fields pointing at this object's data; the steps below
		// replace the valve, shortcut-power and period references with their own copies.
		McbHeatValveInfo copyInfo = (McbHeatValveInfo) super.clone();
		try {
			copyInfo.mHeatValve = (ClibMcbHeatValve) (mHeatValve == null ? null : mHeatValve.clone());
			copyInfo.mShortcutPower = mShortcutPower != null ? mShortcutPower.clone() : null;

			if (mPeriods != null) {
				// Cloning the array copies only element references, so each period is then cloned
				// in turn to make the copy independent.
				copyInfo.mPeriods = mPeriods.clone();
				for (int i = 0; i < mPeriods.length; i++) {
					copyInfo.mPeriods[i] = mPeriods[i].clone();
				}
			}
		} catch (CloneNotSupportedException e) {
			// After the trace is printed, the partly copied object is still returned.
			e.printStackTrace();
		}
		return copyInfo;
	}

	@NonNull
    @Override
    public DevAppliType getDevAppliType() {
        return DevAppliType.TEMP_CONTROL;
    }

    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData data) {
        // Unbound devices leave data unchanged.
        if (isUnbindStat()) {
            return;
        }
        // 在线且温度参数存在、非手动关闭时为开
        data.setData(isOnline() && mHeatValve != null && mHeatValve.mHeatValveTemp != null && !mHeatValve.mHeatValveTemp.isManualOff());
    }

    /**
     * The generator is static, so setDevGenerator changes what createDevInterface builds for every
     * instance from then on.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfoInterface) {
            return new McbHeatValveSlave((McbHeatValveInfo) devInfoInterface);
        }
    };

    public static void setDevGenerator(DevGenerator devGenerator) {
        sDevGenerator = devGenerator;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }

    @Override
    public boolean isEmergencyWarning() {
        // With no valve data, battery level 0 is passed to the low-power check.
        return UiUtils.Dev.isLowPowerAlarm(mHeatValve != null ? mHeatValve.mBattery : 0);
    }

    @Override
    public boolean hasEmergencyInfo() {
        return true;
    }

}
