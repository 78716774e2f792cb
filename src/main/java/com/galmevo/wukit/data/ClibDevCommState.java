/*
 * Carries a device's reboot and reset counters with validity flags, plus its bind, last online,
 * last start and current run times as ints.
 */
package com.galmevo.wukit.data;

public class ClibDevCommState implements Cloneable {

	public static String[] memberSequence() {
		return new String[]{"mRebootNumValid", "mRebootNum", "mResetNumValid",
				"mResetNum", "mBindTime", "mLastOnlineTime", "mLastRunTime",
				"mRunTime"};
	}

	// 上一次重启时的复位来源是否有效
	public boolean mRebootNumValid;
	// 上一次重启时的复位来源
	public int mRebootNum;
	// 按复位类型统计的复位次数是否有效
	public boolean mResetNumValid;
	// 按复位类型统计的复位次数
	public int mResetNum;
	// 模板绑定时间  (相对2000年1月1日0点0分0秒的秒数，下同)
	public int mBindTime;
	// 上一次设备接入互联时间
	public int mLastOnlineTime;
	// 上一次设备启动时间
	public int mLastRunTime;
	// 设备本轮已经运行的时间(取决于开机时间)
	public int mRunTime;

    /**
     * Returns 0 instead of the stored count when mRebootNumValid is false; e.g. a false flag with
     * mRebootNum 7 yields 0.
     */
    public int getRebootNum() {
        return mRebootNumValid ? mRebootNum : 0;
    }

    /**
     * Same rule as getRebootNum, gated by mResetNumValid.
     */
    public int getResetNum() {
        return mResetNumValid ? mResetNum : 0;
    }

    public int getBindTime() {
        return mBindTime;
    }

    public int getLastRunTime() {
        return mLastRunTime;
    }

    public int getLastOnlineTime() {
        return mLastOnlineTime;
    }

    public int getRunTime() {
        return mRunTime;
    }

	@Override
	public ClibDevCommState clone() throws CloneNotSupportedException {
		return (ClibDevCommState)super.clone();
	}
}
