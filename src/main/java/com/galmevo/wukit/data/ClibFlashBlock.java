/*
 * Describes one partition of the device flash, as filled by the native flash query. memberSequence
 * names all seven public fields in the encoding order, which must match the native layer.
 */
package com.galmevo.wukit.data;

/**
 * 设备flash的一个分区信息(Clib.jniGetFlashInfo)
 */
public class ClibFlashBlock {
    //消息编码顺序，务必和底层保持一致。
    public static String[] memberSequence() {
        return new String[] {"mFlashAddr", "mValid", "mSoftVer", "mSvn", "mLen", "mCrc", "mRun"};
    }

    /** 分区在flash中的地址 */
    public int mFlashAddr;
    /** 分区是否有效 */
    public boolean mValid;
    /** 分区中镜像的软件版本 */
    public String mSoftVer;
    /** 分区中镜像的svn号 */
    public int mSvn;
    /** 镜像长度 */
    public int mLen;
    /** 镜像crc */
    public int mCrc;
    /** 是否是正在运行的分区 */
    public boolean mRun;
}
