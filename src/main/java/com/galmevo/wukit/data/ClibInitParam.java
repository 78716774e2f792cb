package com.galmevo.wukit.data;

/**
 * clib 初始化参数, 由 ClibInitHelper 填写后交给 Clib.jniInit
 */
public class ClibInitParam {
    //消息编码顺序，务必和底层保持一致。
    public static String[] memberSequence() {
        return new String[] {"mTimezone", "mAppId", "mVvid", "mUuid", "mAppVer", "mWorkDir",
                "mPrivDir", "mAppType", "mPhoneDesc", "mDeviceServerIp", "mLaServerIp", "mLanguage"};
    }

    /** 时区 */
    public int mTimezone;
    /** 应用id */
    public int mAppId;
    public int mVvid;
    /** 手机唯一标识 */
    public byte[] mUuid;
    /** 应用版本号, 主版本和次版本两段 */
    public byte[] mAppVer;
    /** clib 工作目录 */
    public String mWorkDir;
    /** 私有数据目录 */
    public String mPrivDir;
    /** 应用类型 */
    public int mAppType;
    /** 手机描述 */
    public String mPhoneDesc;
    /** 设备服务器ip列表 */
    public int[] mDeviceServerIp;
    /** 联动服务器ip */
    public int mLaServerIp;
    /** clib 语言 */
    public byte mLanguage;
}
