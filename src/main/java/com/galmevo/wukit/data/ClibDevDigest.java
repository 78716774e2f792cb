/*
 * Identifies a device by handle, serial number and sub, ext and extra type ids, with linkage
 * support and auth state. makeDigest builds one from type ids alone, and the predicate methods
 * read the auth state and whether the subtype is set.
 */
package com.galmevo.wukit.data;

public class ClibDevDigest implements Cloneable {

	/** 不支持联动 */
	public final static int NOT_SUPPORT_LA = -1;
	/** 未知 */
	public final static int SUPPORT_LA_UNKOWN = 0;
	/** 支持联动 */
	public final static int SUPPORT_LA = 1;

	// 认证状态：正常
	private final static byte AUTH_STATE_NONE = 0;
	// 认证状态：认证失败
	private final static byte AUTH_STATE_FAIL = 1;

	public static String[] memberSequence() {
		return new String[]{"mHandle", "mSn", "mSubtype", "mExttype",
				"mExtratype", "mIsLnkg", "mAuthState"};
	}

	/**
	 * 设备句柄  <span style=color:red>(多变)</span>
	 */
	public int mHandle;

	// 设备序列号   <span style=color:red>(不变)</span>
	public long mSn;

	// 设备子类型ID    <span style=color:red>(不变)</span>
	public int mSubtype;

	// 设备扩展类型ID  <span style=color:red>(不变)</span>
	public int mExttype;

	// 设备扩展类型contactid  <span style=color:red>(不变)</span>
	public int mExtratype;

	// 是否支持联动
	public int mIsLnkg;

	// 认证状态
	public byte mAuthState;

	/**
	 * Leaves every other field at zero, so the result has mIsLnkg equal to SUPPORT_LA_UNKOWN and,
	 * with mAuthState 0, counts as authorized.
	 */
	public static ClibDevDigest makeDigest(int subType, int extType, int extraType) {
		ClibDevDigest digest = new ClibDevDigest();
		digest.mSubtype = subType;
		digest.mExttype = extType;
		digest.mExtratype = extraType;
		return digest;
	}

	public int getHandle() {
        return mHandle;
    }

    public long getSn() {
        return mSn;
    }

    public int getSubtype() {
        return mSubtype;
    }

    public int getExttype() {
        return mExttype;
    }

    public int getExtratype() {
        return mExtratype;
    }

    /**
     * Only 0 and 1 are named; any other auth byte makes both isAuthorized and isAuthFailed false.
     */
    public boolean isAuthorized() {
        return mAuthState == AUTH_STATE_NONE;
    }

    public boolean isAuthFailed() {
        return mAuthState == AUTH_STATE_FAIL;
    }

    /**
     * Treats subtype 0 and 255 as unset; e.g. makeDigest(255, 3, 4) reports true.
     */
    public boolean isTypeUninitlized() {
        return mSubtype == 0 || mSubtype == 255;
    }

	@Override
	public ClibDevDigest clone() throws CloneNotSupportedException {
		return (ClibDevDigest)super.clone();
	}
}
