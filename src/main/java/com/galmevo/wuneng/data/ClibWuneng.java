/*
 * Plain state holder for a device: valid and on/off flags, LED and second-LED modes each paired
 * with a support flag, an optional message configuration and a reboot action type. memberSequence
 * lists every field in declaration order, as a new array on each call. clone copies the primitives
 * and gives the copy its own message configuration.
 */
package com.galmevo.wuneng.data;

import com.galmevo.wukit.data.ClibMsgConfig;

public class ClibWuneng implements Cloneable {
	public static final byte LED_STATE_OFF 		= 0;
	public static final byte LED_STATE_ON 		= 1;
	public static final byte LED_STATE_SMART 	= 2;

	public static final byte LED2_STATE_ON  	= 1;
	public static final byte LED2_STATE_SMART 	= 2;

	// 重启后保持状态
	public static final byte POWER_OFF_KEEP 	= 1;
	// 重启后恢复默认状态
	public static final byte POWER_OFF_RECOVER 	= 2;

	public boolean mIsValid;
	public boolean mOnoff;
	public boolean mSupportLedCtrl;
	/**
	 * Only the three LED_STATE_* values are defined, but setLedOnOff stores any byte without
	 * checking its range.
	 */
	public byte mLedOnOff;//LED_STATE_OFF、LED_STATE_ON、LED_STATE_SMART

	public boolean mSupportLed2Ctrl;
	/**
	 * Only values 1 and 2 are defined for the second LED, so there is no off constant to compare
	 * against.
	 */
	public byte mLed2OnOff;//LED2_STATE_ON、LED2_STATE_SMART

	public boolean mSupportMsgConfig;
	public ClibMsgConfig mMsgConfig;

	public boolean mSupportRebootAction;
	/**
	 * Meant to hold POWER_OFF_KEEP or POWER_OFF_RECOVER, but setRebootActionType stores any byte.
	 */
	public byte mRebootActionType;

	public ClibWuneng() { }

	public static String[] memberSequence() {
		return new String[] {
				"mIsValid", "mOnoff", "mSupportLedCtrl", "mLedOnOff",
				"mSupportLed2Ctrl", "mLed2OnOff", "mSupportMsgConfig",
				"mMsgConfig", "mSupportRebootAction", "mRebootActionType" };
	}

	public boolean isValid() {
		return mIsValid;
	}

	public boolean isOnoff() {
		return mOnoff;
	}

	public boolean isSupportLedCtrl() {
		return mSupportLedCtrl;
	}

	public byte getLedOnOff() {
		return mLedOnOff;
	}

	public void setLedOnOff(byte ledOnOff) { mLedOnOff = ledOnOff; }

	public boolean isSupportLed2Ctrl() {
		return mSupportLed2Ctrl;
	}

	public byte getLed2OnOff() { return mLed2OnOff; }

	public void setLed2OnOff(byte led2OnOff) { mLed2OnOff = led2OnOff; }

	public boolean isSupportMsgConfig() {
		return mSupportMsgConfig;
	}

	public ClibMsgConfig getMsgConfig() { return mMsgConfig; }

	public boolean isSupportRebootAction() {
		return mSupportRebootAction;
	}

	public byte getRebootActionType() { return mRebootActionType; }

	public void setRebootActionType(byte action) {
		mRebootActionType = action;
	}

	@Override
	protected ClibWuneng clone() throws CloneNotSupportedException {
		ClibWuneng info = (ClibWuneng) super.clone();
		// super.clone copies only the reference, so without this line the copy and the original
		// would share one ClibMsgConfig; a null config stays null.
		info.mMsgConfig = mMsgConfig == null ? null : mMsgConfig.clone();
		return info;
	}
}
