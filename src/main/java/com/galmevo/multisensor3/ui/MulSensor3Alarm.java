/*
 * Maps eight alarm type codes to localised push-alarm strings for the three-in-one sensor. Codes
 * 100 to 103 are the gas, smoke, CO and combined alarms, and codes 104 to 107 are the matching
 * faults. get3In1AlarmString fills the device name into the template for the code. parseAlarmTypes
 * looks up the same template with an empty argument. getSupportAlarmTypes lists all eight codes.
 * For any other code, both lookups return null.
 */
package com.galmevo.multisensor3.ui;

import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.multisensor3.R;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * Has static members only and keeps no state.
 */
public class MulSensor3Alarm {

	/**
	 * 可燃气探测报警
	 */
	private static final int MUL_SENSOR_GAS_ALARM = 100;
	/**
	 * 烟雾探测报警
	 */
	private static final int MUL_SENSOR_SMOKE_ALARM = 101;
	/**
	 * 一氧化碳探测报警
	 */
	private static final int MUL_SENSOR_CO_ALARM = 102;
	/**
	 * 联动传感器探测报警
	 */
	private static final int MUL_SENSOR_MORE_LARM = 103;
	/**
	 * 可燃气探头故障
	 */
	private static final int MUL_SENSOR_GAS_FAULT = 104;
	/**
	 * 烟雾探头故障
	 */
	private static final int MUL_SENSOR_SMOKE_FAULT = 105;
	/**
	 * 一氧化碳探头故障
	 */
	private static final int MUL_SENSOR_CO_FAULT = 106;
	/**
	 * 联动传感器故障
	 */
	private static final int MUL_SENSOR_MORE_FAULT = 107;

	/**
	 * 根据报警类型获取指定的提示字符串静态方法
	 * 限用联动传感器
	 *@param name
	 *@param info
	 */
	public static String get3In1AlarmString(String name, ClibMcbCommAlarmInfo info) {
		// A null info or name returns null before any string lookup.
		if (info == null || name == null) {
			return null;
		}
		String format = null;
		// There is no default branch, so an unknown code leaves format null and the method returns
		// null.
		switch (info.mType) {
			case MUL_SENSOR_GAS_ALARM:
				format = ThemeManager.getString(R.string.mul3_push_detect_gas);
				break;
			case MUL_SENSOR_SMOKE_ALARM:
				format = ThemeManager.getString(R.string.mul3_push_detect_smoke);
				break;
			case MUL_SENSOR_CO_ALARM:
				format = ThemeManager.getString(R.string.mul3_push_detect_co);
				break;
			case MUL_SENSOR_MORE_LARM:
				format = ThemeManager.getString(R.string.mul3_push_sensor_alarm);
				break;
			case MUL_SENSOR_GAS_FAULT:
				format = ThemeManager.getString(R.string.mul3_push_fault_on_gas);
				break;
			case MUL_SENSOR_SMOKE_FAULT:
				format = ThemeManager.getString(R.string.mul3_push_fault_on_smoke);
				break;
			case MUL_SENSOR_CO_FAULT:
				format = ThemeManager.getString(R.string.mul3_push_fault_on_co);
				break;
			case MUL_SENSOR_MORE_FAULT:
				format = ThemeManager.getString(R.string.mul3_push_sensor_fault);
				break;
		}
		// The device name is substituted into the chosen template.
		return (format != null ? SysUtils.Text.format(format, name) : null);
	}

	/**
	 * <p>Description:获取支持的报警类型</p>
	 */
	public static int[] getSupportAlarmTypes() {
		// Lists the codes in order from 100 to 107, in a new array on each call.
		return new int[] { MUL_SENSOR_GAS_ALARM, MUL_SENSOR_SMOKE_ALARM, MUL_SENSOR_CO_ALARM,
				MUL_SENSOR_MORE_LARM, MUL_SENSOR_GAS_FAULT, MUL_SENSOR_SMOKE_FAULT,
				MUL_SENSOR_CO_FAULT, MUL_SENSOR_MORE_FAULT,};
	}


	/**
	 * <p>Description: 解析报警类型</p>
	 */
	public static String parseAlarmTypes(int alarmType) {
		String msg = null;
		switch(alarmType) {
			case MUL_SENSOR_GAS_ALARM:
				// An empty string is passed where get3In1AlarmString passes the device name, which
				// gives the message without a device name.
				msg = ThemeManager.getString(R.string.mul3_push_detect_gas, "");
				break;
			case MUL_SENSOR_SMOKE_ALARM:
				msg = ThemeManager.getString(R.string.mul3_push_detect_smoke, "");
				break;
			case MUL_SENSOR_CO_ALARM:
				msg = ThemeManager.getString(R.string.mul3_push_detect_co, "");
				break;
			case MUL_SENSOR_MORE_LARM:
				msg = ThemeManager.getString(R.string.mul3_push_sensor_alarm, "");
				break;
			case MUL_SENSOR_GAS_FAULT:
				msg = ThemeManager.getString(R.string.mul3_push_fault_on_gas, "");
				break;
			case MUL_SENSOR_SMOKE_FAULT:
				msg = ThemeManager.getString(R.string.mul3_push_fault_on_smoke, "");
				break;
			case MUL_SENSOR_CO_FAULT:
				msg = ThemeManager.getString(R.string.mul3_push_fault_on_co, "");
				break;
			case MUL_SENSOR_MORE_FAULT:
				msg = ThemeManager.getString(R.string.mul3_push_sensor_fault, "");
				break;
		}
		return msg;
	}
}
