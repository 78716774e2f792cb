/*
 * Holds firmware upgrade state for the main module and for an STM32 part: current, in-progress and
 * new versions, manual and automatic upgrade flags, release notes, download address and date.
 * Getters expose every field, clone copies them, and toString prints all twelve in declaration
 * order.
 */
package com.galmevo.wukit.data;

public class ClibDevStateUpgrade implements Cloneable {

	/**
	 * Lists twelve names, the same fields toString prints, in the same order.
	 */
	public static String[] memberSequence() {
		return new String[]{"mSoftVersion", "mUpgradeVersion", "mNewVersion",
				"mCanUpdate", "mCanAutoUpdate", "mReleaseDesc", "mReleaseUrl",
				"mReleaseDate", "mStmCanUpdate", "mStmCurVersion", "mStmNewestVersion", "mStmReleaseUrl"};
	}

	// 当前版本
	public String mSoftVersion;
	// 升级中的版本
	public String mUpgradeVersion;
	// 有新版本
	public String mNewVersion;
	// 是否可手动升级
	public boolean mCanUpdate;
	// 是否可自动升级
	public boolean mCanAutoUpdate;
	// 升级描述
	public String mReleaseDesc;
	// 下载地址
	public String mReleaseUrl;
	// 更新时间
	public String mReleaseDate;
	// STM32 是否可升级
	public boolean mStmCanUpdate;
	// STM32 当前版本
	public String mStmCurVersion;
	// STM32 最新版本
	public String mStmNewestVersion;
	// STM32 升级时的下载地址
	public String mStmReleaseUrl;

    public String getSoftVersion() {
        return mSoftVersion;
    }

    public String getUpgradeVersion() {
        return mUpgradeVersion;
    }

    public String getNewVersion() {
        return mNewVersion;
    }

    /**
     * Covers manual upgrade only; canAutoUpdate reads the separate automatic flag, and neither
     * looks at the STM32 flag.
     */
    public boolean canUpdate() {
        return mCanUpdate;
    }

    public boolean canAutoUpdate() {
        return mCanAutoUpdate;
    }

    public String getReleaseDesc() {
        return mReleaseDesc;
    }

    public String getReleaseUrl() {
        return mReleaseUrl;
    }

    public String getReleaseDate() {
        return mReleaseDate;
    }

    public boolean isStmCanUpdate() {
        return mStmCanUpdate;
    }

    public String getStmCurVersion() {
        return mStmCurVersion;
    }

    public String getStmNewestVersion() {
        return mStmNewestVersion;
    }

    public String getStmReleaseUrl() {
        return mStmReleaseUrl;
    }

    /**
     * Every field is a primitive or a String, so the shallow copy is enough for independent edits.
     */
    @Override
	public ClibDevStateUpgrade clone() throws CloneNotSupportedException {
		return (ClibDevStateUpgrade)super.clone();
	}

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and booleans are not; a null String prints as
        // null inside the quotes, e.g. mNewVersion='null' when no new version is set.
        return "ClibDevStateUpgrade{" +
                "mSoftVersion='" + mSoftVersion + '\'' +
                ", mUpgradeVersion='" + mUpgradeVersion + '\'' +
                ", mNewVersion='" + mNewVersion + '\'' +
                ", mCanUpdate=" + mCanUpdate +
                ", mCanAutoUpdate=" + mCanAutoUpdate +
                ", mReleaseDesc='" + mReleaseDesc + '\'' +
                ", mReleaseUrl='" + mReleaseUrl + '\'' +
                ", mReleaseDate='" + mReleaseDate + '\'' +
                ", mStmCanUpdate=" + mStmCanUpdate +
                ", mStmCurVersion='" + mStmCurVersion + '\'' +
                ", mStmNewestVersion='" + mStmNewestVersion + '\'' +
                ", mStmReleaseUrl='" + mStmReleaseUrl + '\'' +
                '}';
    }
}
