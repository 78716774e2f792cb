package com.galmevo.hlslock.data;

/**
 *  <p/>
 *  智能门锁-锁键信息<br/>
 *  该类封装原生C结构体struct clib_hlslock_key_data
 */
public class ClibHlsLockKey implements Cloneable{
    // 锁键类型-密码键
    public static final byte LOCK_TYPE_PASSWORD = (byte) 0x80;
    // 锁键类型-IC卡键
    public static final byte LOCK_TYPE_CARD = (byte) 0xA0;
    // 锁键类型-指纹键
    public static final byte LOCK_TYPE_FINGERPRINT = (byte) 0x90;

    // 重要！顺序要求与定义一致，
    // 原生C数据结构：struct clib_hlslock_key_data

    /*
     * 锁键类型，可选值：
     * - 密码键 0x80;
     * - IC卡键 0xA0;
     * - 指纹键 0x90;
     */
    public byte mKeyType;
    /*
     * 锁键数量
     */
    public byte mKeyNum;
    /*
     * 是否被冻结，true：被冻结；false：未冻结；
     */
    public boolean mIsFreezed;

    /**
     * Order must match struct clib_hlslock_key_data. The type constants are negative as Java
     * bytes, so compare mKeyType against them as bytes, not against int literals such as 0x80.
     */
    public static String[] memberSequence(){
        return new String[]{"mKeyType","mKeyNum","mIsFreezed"};
    }

    /**
     * 获取锁键类型，具体见 {@link #mKeyType} 注释
     */
    public byte getKeyType() {
        return mKeyType;
    }

    /**
     * 获取锁键数量，具体见 {@link #mKeyNum} 注释
     */
    public byte getKeyNum() {
        return mKeyNum;
    }

    /**
     * 键是否被冻结，具体见 {@link #mIsFreezed} 注释
     */
    public boolean isFreezed() {
        return mIsFreezed;
    }

    @Override
    protected ClibHlsLockKey clone() throws CloneNotSupportedException {
        return (ClibHlsLockKey) super.clone();
    }
}
