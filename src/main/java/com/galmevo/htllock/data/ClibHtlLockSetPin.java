/*
 * Temporary-password record holding remaining minutes in a short, remaining uses in a byte and the
 * password text. Setters narrow the values and the unsigned getters widen them back with masks,
 * while the hour and minute helpers split and rebuild the minute count.
 */
package com.galmevo.htllock.data;

import com.galmevo.wukit.tools.system.SysUtils;

public class ClibHtlLockSetPin implements Cloneable {

    /**
     * getShowPwd puts this in front of the stored password.
     */
    public final static String PREFIX_PASSWORD = "10";
    /** 临时密码的剩余次数如果是无限次就是255 */
    public static final short NO_LIMIT_CNT = 255;
    public static final int NO_LIMIT_TIME = 0xFFFF;
    // [0, 246] 剩余的次数
    public final static short MAX_CNT_TEMP_PWD = NO_LIMIT_CNT - 9;
    // 临时密码的最大剩余时间
    public final static int MAX_TIME_TEMP_PWD = 6060;
    /** 剩余可用时间, 单位分钟 */
    public short mRemainTime;
    /** 临时密码可使用的剩余次数
     *  0：无效密码 (临时密码用完后为0,表示无效密码);
     *  1~246: 临时密码;
     *     255: 无限次的临时密码; */
    public byte mRemainCount;
    /** 密码内容 */
    public String mPwd;

    public static String[] memberSequence() {
        return new String[]{"mRemainTime", "mRemainCount", "mPwd"};
    }

    public void setRemainTime(int remainTime) {
        // Narrowing cast: 0xFFFF (NO_LIMIT_TIME) is stored as -1, and getRemainTime masks it back
        // to 65535.
        this.mRemainTime = (short) remainTime;
    }

    public void setRemainCount(short remainCount) {
        // 255 (NO_LIMIT_CNT) is stored as byte -1; getRemainCount returns 255 again.
        this.mRemainCount = (byte) remainCount;
    }

    public void setPassword(String password) {
        this.mPwd = password;
    }

    public int getRemainTime() {
        return 0xFFFF & mRemainTime;
    }

    public short getRemainCount() {
        return (short) (0xFF & mRemainCount);
    }

    public int getHour() {
        // Integer division of the signed field: 125 minutes gives 2.
        return mRemainTime / 60;
    }

    public void setHour(int hour) {
        // Keeps the current minutes: from 125, setHour(3) gives 3 * 60 + 5 = 185.
        this.mRemainTime = (short) (hour * 60 + getMinute());
    }

    public void setMinute(int min) {
        // Keeps the current hours: from 125, setMinute(10) gives 2 * 60 + 10 = 130.
        this.mRemainTime = (short) (getHour() * 60 + min);
    }

    public int getMinute() {
        return mRemainTime % 60;
    }

    /** 获取密码,不带固定前缀 */
    public String getPassword() {
        return SysUtils.Text.stringNotNull(mPwd);
    }

    /** 获取带固定前缀密码 */
    public String getShowPwd() {
        // Password "1234" shows as "101234".
        return PREFIX_PASSWORD + getPassword();
    }

    public boolean isDataValid() {
        // Needs nonzero time, nonzero count and non-empty text, so a used-up password with count 0
        // fails.
        return mRemainTime != 0 && mRemainCount != 0 && !SysUtils.Text.isEmpty(mPwd);
    }





    @Override
    protected ClibHtlLockSetPin clone() throws CloneNotSupportedException {
        return (ClibHtlLockSetPin) super.clone();
    }
}
