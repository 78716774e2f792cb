/*
 * Describes a device's configuration backups: a support bit mask telling whether import and export
 * are available, and an array of backup items. clone copies the array and every item, so the copy
 * can be changed on its own.
 */
package com.galmevo.wukit.data;

import com.galmevo.wukit.tools.system.SysUtils;

public class ClibDevCfgBackup implements Cloneable {

    private final static byte SUPPORT_BIT_DEVICE_IMPORT = 0;
    private final static byte SUPPORT_BIT_DEVICE_EXPORT = 1;
	public final static int MAX_DEV_CONF_BACKUP_NUM = 8;


	public static String[] memberSequence() {
		return new String[]{"mSupportBit", "mItems"};
	}

	public int mSupportBit;
	public ClibCfgBackupItem[] mItems;

	/**
	 * Counts only items whose state is not STATE_INVALID; an array that SysUtils.Arrays.isEmpty
	 * reports as empty gives 0.
	 */
	public int getItemCount() {
		int ret = 0;
		if (!SysUtils.Arrays.isEmpty(mItems)) {
            for(ClibCfgBackupItem as : mItems) {
                if (as.getConfigState() != ClibCfgBackupItem.STATE_INVALID) {
                    ret++;
                }
            }
		}
		return ret;
	}

	public boolean isSupportBackup() {
		return isSupport(SUPPORT_BIT_DEVICE_IMPORT) || isSupport(SUPPORT_BIT_DEVICE_EXPORT);
	}

	public boolean isSupportImport() {
		return isSupport(SUPPORT_BIT_DEVICE_IMPORT);
	}

	public boolean isSupportExport() {
		return isSupport(SUPPORT_BIT_DEVICE_EXPORT);
	}

	/**
	 * Bit 0 marks import and bit 1 export: for mSupportBit 2 (binary 10), isSupportImport is
	 * false, isSupportExport true and isSupportBackup true.
	 */
	private boolean isSupport(byte pos) {
		return ((mSupportBit >> pos) & 0x01) > 0;
	}

	public ClibCfgBackupItem[] getItems() {
		return mItems;
	}

	@Override
	public ClibDevCfgBackup clone() throws CloneNotSupportedException {
		ClibDevCfgBackup ret = (ClibDevCfgBackup)super.clone();
		if (null == mItems) {
			return ret;
		}
		// Cloning only the array would share the items, so each element is then cloned in turn.
		ret.mItems = mItems.clone();
		for (int i = 0; i < mItems.length; i++) {
			ret.mItems[i] = mItems[i].clone();
		}
		return ret;
	}
}
