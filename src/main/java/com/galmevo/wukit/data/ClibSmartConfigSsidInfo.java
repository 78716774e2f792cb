/*
 * Pairs a WiFi name, already encoded as bytes, with a code naming its character set (UTF-8, GBK or
 * Big5), in the field order the native side encodes.
 */
package com.galmevo.wukit.data;

import android.support.annotation.NonNull;

import java.util.Arrays;

public class ClibSmartConfigSsidInfo {
    public static final byte CHARACTER_UTF8 = 0;
    public static final byte CHARACTER_GBK  = 1;
    public static final byte CHARACTER_BIG5 = 2;

    //消息编码顺序，务必和底层保持一致。
    public static String[] memberSequence() {
        return new String[] {"mCharacterSet", "mSsid"};
    }

    /**
     * ssid的字符集采用的编码
     * ---
     * <ul>
     *     <li>CHARACTER_UTF8</li>
     *     <li>CHARACTER_GBK</li>
     *     <li>CHARACTER_BIG5</li>
     * </ul>
     */
    public byte mCharacterSet;
    /**
     * 被指定字符集编码的WiFi名称
     * 长度为32
     */
    public byte[] mSsid;

    /**
     * 构造一个简单的SSID对象
     * @param characterSet ssid的字符集采用的编码
     * @param ssid 被指定字符集编码的WiFi名称
     */
    public ClibSmartConfigSsidInfo(byte characterSet, @NonNull byte[] ssid) {
        // The character-set code is stored without checking it against the three CHARACTER_
        // constants.
        this.mCharacterSet = characterSet;
        // Arrays.copyOf always yields exactly 32 bytes: a 5-byte name gets 27 zero bytes added, a
        // longer one is cut to its first 32, and the caller's array is not kept; a null ssid
        // throws NullPointerException.
        this.mSsid = Arrays.copyOf(ssid, 32);
    }
}
