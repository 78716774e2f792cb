/*
 * Holds version identifiers and the maximum lengths for user name, password, mode name, WiFi SSID
 * and WiFi password, as public fields with no accessors or clone.
 */
package com.galmevo.wukit.data;

public class ClibInfo {

	public static String[] memberSequence() {
		return new String[]{"mSvn", "mGit", "mMaxUserNameLen",
				"mMaxUserPwdLen", "mMaxModeNameLen", "mMaxWifiSsidLen",
				"mMaxWifiPwdLen"};
	}

    /**SVN版本号*/
	public int mSvn;
    /**GIT版本描述*/
	public String mGit;

    /**最大用户名长度*/
	public int mMaxUserNameLen;
    /**最大密码长度*/
	public int mMaxUserPwdLen;

	public int mMaxModeNameLen;
	public int mMaxWifiSsidLen;
	public int mMaxWifiPwdLen;
}
