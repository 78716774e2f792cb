/*
 * Firmware and hardware version info filled in memberSequence order. clone copies the string
 * references, and since strings are immutable, changes to one copy's fields do not reach the
 * other.
 */
package com.galmevo.wukit.data;

/**
 * 设备镜像(固件)信息
 */
public class ClibDevStateImage implements Cloneable {
    //消息编码顺序，务必和底层保持一致。
    public static String[] memberSequence() {
        // Order and names must match the native encoding exactly.
        return new String[] {"mKernelVersion", "mKernelSvn", "mUserVersion", "mUserSvn",
                "mHardwareVersion", "mCompileData", "mCompileTime", "mStmCompileTime",
                "mSmtSoftVer", "mSmtHardVer"};
    }

    /** 内核版本及svn */
    public String mKernelVersion;
    public int mKernelSvn;
    /** 用户程序版本及svn */
    public String mUserVersion;
    public int mUserSvn;
    /** 硬件版本 */
    public String mHardwareVersion;
    /** 镜像编译日期及时间 */
    public String mCompileData;
    public String mCompileTime;
    /** STM32 编译时间 */
    public String mStmCompileTime;
    /** 单片机软件/硬件版本号 */
    public int mSmtSoftVer;
    public int mSmtHardVer;

    @Override
    public ClibDevStateImage clone() throws CloneNotSupportedException {
        return (ClibDevStateImage) super.clone();
    }
}
