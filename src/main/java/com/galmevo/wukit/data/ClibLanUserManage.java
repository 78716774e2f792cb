/*
 * Holds the LAN user feature state: a data-valid flag, an on/off flag, the latest record and the
 * full record list. clone copies the latest record and each listed record.
 */
package com.galmevo.wukit.data;

public class ClibLanUserManage implements Cloneable {

	/** 动作：关闭 */
	public final static byte ACTON_FALSE = 0;
	/** 动作：开启 */
	public final static byte ACTON_TRUE = 1;
	/** 控制动作：开关 */
	public final static byte ACTION_CTRL_ENABLE = 1;

	public static String[] memberSequence() {
		return new String[] {"mDataValid", "mEnable", "mLastRecord", "mRecords"};
	}

	/** 数据有效性 */
	public boolean mDataValid;
	/** 是否开启功能 */
	public boolean mEnable;
	/** 最新用户记录, 可能为空, 以 mRecords 中的为准 */
	public ClibLanUserRecord mLastRecord;
	/** 用户记录 */
	public ClibLanUserRecord mRecords[];

    public boolean isDataValid() {
        return mDataValid;
    }

    public boolean isEnable() {
        return mEnable;
    }

    @Override
    public ClibLanUserManage clone() throws CloneNotSupportedException {
        ClibLanUserManage ret = (ClibLanUserManage)super.clone();
        // Cloned apart from mRecords, so if it is one of the array's entries the copy ends up with
        // two separate objects; null stays null.
        ret.mLastRecord = mLastRecord == null ? null : mLastRecord.clone();
        if (mRecords == null) {
            return ret;
        }
        ret.mRecords = mRecords.clone();
        for (int i = 0; i < mRecords.length; i++) {
            ret.mRecords[i] = mRecords[i].clone();
        }
        return ret;
    }
}
