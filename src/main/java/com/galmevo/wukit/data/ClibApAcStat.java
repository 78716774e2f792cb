/*
 * Holds a device's signal-repeat, AC-mode, AP-mode and AC-controls-AP state as public fields with
 * plain getters and setters. Each capability flag is paired with the value it governs.
 * memberSequence lists the eight field names in a fixed order, and clone makes a field-by-field
 * copy.
 */
package com.galmevo.wukit.data;

/**
 * <p>AC/AP 模式状态信息</p>
 *
 */
public class ClibApAcStat implements Cloneable {

	/** AC 模式：路由器 */
	public final static byte MODE_AC_ROUTER = 1;
	/** AC 模式：旁路由 */
	public final static byte MODE_AC_BYPASS = 2;
	/** AP 模式：路由器 */
	public final static byte MODE_AP_ROUTER = 1;
	/** AP 模式：透传 */
	public final static byte MODE_AP_TRANSPARENT = 2;

	/**
	 * Returns a new array on each call, so a caller may change it without affecting later calls;
	 * the order follows the field declarations, from mSupportRepeat to mApCtrlByAc.
	 */
	public static String[] memberSequence() {
		return new String[] {"mSupportRepeat", "mRepeatOnoff", "mSupportAcMode",
				"mAcMode", "mSupportApMode", "mApMode", "mSupportApCtrlByAc", "mApCtrlByAc"};
	}

	/** 是否模块的信号增强功能(即中继功能) */
	public boolean mSupportRepeat;
	/** 是否模块的信号增强功能已打开(即中继功能) */
	public boolean mRepeatOnoff;

	/** 是否支持模块的 AC 模式配置 */
	public boolean mSupportAcMode;
	/** 模块的 AC 模式配置 */
	public byte mAcMode;

	/** 是否支持模块的 AP 模式配置 */
	public boolean mSupportApMode;
	/** 模块的 AP 模式配置 */
	public byte mApMode;

	/** 是否支持由 AC 控制 AP 开关功能 */
	public boolean mSupportApCtrlByAc;
	/** 是否开启由 AC 控制 AP 开关功能 */
	public boolean mApCtrlByAc;

    public boolean isSupportRepeat() {
        return mSupportRepeat;
    }

    public void setSupportRepeat(boolean supportRepeat) {
        this.mSupportRepeat = supportRepeat;
    }

    public boolean isRepeatOnoff() {
        return mRepeatOnoff;
    }

    public void setRepeatOnoff(boolean repeatOnoff) {
        this.mRepeatOnoff = repeatOnoff;
    }

    public boolean isSupportAcMode() {
        return mSupportAcMode;
    }

    public void setSupportAcMode(boolean supportAcMode) {
        this.mSupportAcMode = supportAcMode;
    }

    /**
     * Interpreted against MODE_AC_ROUTER and MODE_AC_BYPASS. The AP constants reuse the same
     * values 1 and 2, so a raw byte means nothing without knowing which field it came from.
     */
    public byte getAcMode() {
        return mAcMode;
    }

    public void setAcMode(byte acMode) {
        this.mAcMode = acMode;
    }

    public boolean isSupportApMode() {
        return mSupportApMode;
    }

    public void setSupportApMode(boolean supportApMode) {
        this.mSupportApMode = supportApMode;
    }

    public byte getApMode() {
        return mApMode;
    }

    public void setApMode(byte apMode) {
        this.mApMode = apMode;
    }

    public boolean isSupportApCtrlByAc() {
        return mSupportApCtrlByAc;
    }

    public void setSupportApCtrlByAc(boolean supportApCtrlByAc) {
        this.mSupportApCtrlByAc = supportApCtrlByAc;
    }

    public boolean isApCtrlByAc() {
        return mApCtrlByAc;
    }

    public void setApCtrlByAc(boolean apCtrlByAc) {
        this.mApCtrlByAc = apCtrlByAc;
    }

    /**
     * super.clone() copies all eight primitive fields, so edits to the copy never reach the
     * original.
     */
    @Override
    public ClibApAcStat clone() throws CloneNotSupportedException {
        return (ClibApAcStat)super.clone();
    }
}
