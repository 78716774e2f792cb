/*
 * Extends ClibSvrBackupItem with a configuration id, name, comments, import time and a state among
 * STATE_INVALID, STATE_CREATE, STATE_EXPORT and STATE_IMPORT; ClibDevCfgBackup counts only items
 * whose state is not STATE_INVALID.
 */
package com.galmevo.wukit.data;

public class ClibCfgBackupItem extends ClibSvrBackupItem {

	public final static int STATE_INVALID = 0;
	public final static int STATE_CREATE = 1;
	public final static int STATE_EXPORT = 2;
	public final static int STATE_IMPORT = 3;

	public static String[] memberSequence() {
		return new String[]{"mConfigState", "mConfigId", "mConfigName",
				"mConfigComments", "mExportTime", "mImportTime",
				"mDevNickname", "mSlaveCount", "mSsid"};
	}

	public int mConfigState;

	public int mConfigId;

	public String mConfigName;

	public String mConfigComments;

	public int mImportTime;

	public int getConfigId() {
		return mConfigId;
	}

	public int getConfigState() {
		return mConfigState;
	}

	public String getConfigName() {
		return mConfigName;
	}

	public String getConfigComments() {
		return mConfigComments;
	}

	public int getImportTime() {
		return mImportTime;
	}

	/**
	 * Protected, yet ClibDevCfgBackup in the same package can call it to copy each backup item.
	 */
	@Override
	protected ClibCfgBackupItem clone() throws CloneNotSupportedException {
		return (ClibCfgBackupItem)super.clone();
	}
}
