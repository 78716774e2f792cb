/*
 * Snapshot of a device's network state: client count, server and WiFi connect times, assigned
 * addresses held as ints, server domain, its own AP name and password, signal, WiFi mode and
 * version, and wired WAN address.
 */
package com.galmevo.wukit.data;

public class ClibDevStatNetwork implements Cloneable {

	public static String[] memberSequence() {
		return new String[]{"mPhoneClientNum", "mNetLinkTime", "mOnlineTime",
				"mWifiConnTime", "mDispatchIp", "mDevServerIp", "mServerDoName",
				"mApSsid", "mApPwd", "mWifiRssi", "mWifiMode", "mWifiVersion", "mWiredWanIp"};
	}

	// 手机客户端连接数(被控用)
	public int mPhoneClientNum;
	// 连接服务器时间(-1表示从未连接, 0表示未连接, 大于0表示连接的时间) (相对2000年1月1日0点0分0秒的秒数，下同)
	public int mNetLinkTime;
	// 上一次和服务器交互报文时间
	public int mOnlineTime;
	// 上次连接WIFI的时间
	public int mWifiConnTime;
	// 服务器分配调度IP(线上IP)
	public int mDispatchIp;
	// 服务器分配服务IP(线上IP)
	public int mDevServerIp;
	// 服务器分配服务域名
	public String mServerDoName;
	// 当前AP状态，自身AP名称
	public String mApSsid;
	// 当前AP状态，自身AP密码
	public String mApPwd;
	// wifi当前信号强度(0~100 强~弱)
	public int mWifiRssi;
	// WiFi 工作模式
	public int mWifiMode;
	// WiFi 版本
	public String mWifiVersion;
	// 内网 Wan 当前IP
	public int mWiredWanIp;

	/**
	 * Only the three String fields have getters; the int fields are read directly.
	 */
	public String getApSsid() {
        return mApSsid;
    }

    public String getApPwd() {
        return mApPwd;
    }

    public String getServerDoName() {
        return mServerDoName;
    }

	/**
	 * Fields are primitives and Strings, so the shallow copy from super.clone() shares nothing
	 * mutable.
	 */
	@Override
	public ClibDevStatNetwork clone() throws CloneNotSupportedException {
		return (ClibDevStatNetwork)super.clone();
	}
}
