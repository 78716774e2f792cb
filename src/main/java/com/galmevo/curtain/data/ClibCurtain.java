/*
 * Holds one curtain's attribute snapshot as public byte, int and boolean fields, together with
 * constants that give meaning to the raw codes. memberSequence lists the field names as strings in
 * a fixed order. getPercent clamps and rounds the raw percentage, and isOpen builds on it. The
 * direction, limit, bind and type helpers combine flags, while the description getters map motor
 * and move codes to string resources or resource IDs.
 */
package com.galmevo.curtain.data;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.curtain.CurtainDevUtils;
import com.galmevo.curtain.R;

import java.util.Locale;

/**
 * 窗帘属性数据结构体
 */
public class ClibCurtain implements Cloneable {
    /** 窗帘设备类型 */
    public static final byte DEV_CURTAIN = 0;
    /** 屏幕设备 */
    public static final byte DEV_SCREEN = 1;

    /** 左右开合类型窗帘 */
    public static final byte CURTAIN_LEFT_RIGHT = 0;
    /** 上下开合类型窗帘 */
    public static final byte CURTAIN_UP_DOWN = 1;


    /** 左右开合电机类型 */
    public static final byte MOTOR_TYPE_LEFT_RIGHT = 1;
    /** 上下开合电机类型 */
    public static final byte MOTOR_TYPE_UP_DOWN = 0;

    /** 正常方向合上 */
    public static final byte DIR_NORMAL = 0;
    /** 反向合上 */
    public static final byte DIR_REVERSE = 1;
    /** 不支持反向设置 */
    public static final byte DIR_NOT_SUPPORT = 0;
    /** 支持反向设置 */
    public static final byte DIR_SUPPORT = 1;



    public static final byte STAT_OPEN = 0;
    public static final byte STAT_CLOSE = 1;
    public static final byte STAT_STOP = 3;


    //----------------------------- 位置型限位设置相关功能常量 -----------------------------//
    public static final int MIN_TRIP_LIMIT = 50;
    public static final byte ACTION_INVALID = -0x1;
    public static final byte ACTION_LIMIT_SET = 1;
    public static final byte ACTION_LIMIT_DEL = 2;

    public static final byte TYPE_LOWER_LIMIT = 0;
    public static final byte TYPE_MID_LIMIT = 1;
    public static final byte TYPE_UPPER_LIMIT = 2;


    //----------------------------- 窗帘动画、速度及手拉相关功能常量 -----------------------------//
    public static final byte VALUE_HAND_PUSH_DISABLE = 1;
    public static final byte VALUE_HAND_PUSH_ENABLE = 2;
    public static final byte MOVE_TYPE_LNKG = 0;
    public static final byte MOVE_TYPE_DOT = 1;
    public static final byte TYPE_SPEED_INVALID = 0;
    public static final byte TYPE_SPEED_LOW = 1;
    public static final byte TYPE_SPEED_MIDDILE = 2;
    public static final byte TYPE_SPEED_HEIGHT = 3;



    /**
     * isBoundTo compares this against a requested magic. CurtainDevUtils.findBindDev searches only
     * when that magic is above 0.
     */
    public int mMagic;
    public byte mIndex;
    public byte mStatus;
    /**
     * This raw byte is read through getPercent, which clamps it to 0..100 before rounding.
     */
    public byte mPercent;
    /**
     * Only CURTAIN_LEFT_RIGHT and CURTAIN_UP_DOWN count as valid. Any other value makes isBindable
     * accept every requested type.
     */
    public byte mType;
    public byte mSupportDir;
    public byte mDir;
    /**
     * This motor code uses 0 for up-down, while mType uses 1 for up-down, so the two fields cannot
     * be compared directly.
     */
    public byte mRollType;
    public byte mVendor;
    public boolean isSupportLimit;
    public boolean isLimitLowSet;
    public boolean isLimitHighSet;
    public int mLimitLowValue;
    public int mLimitHighValue;

    /**
     * The names are plain strings, so renaming a field without updating this list leaves the two
     * out of step. A new array is built on each call.
     */
    public static String[] memberSequence() {
        return new String[] { "mMagic", "mIndex", "mStatus", "mPercent", "mType",
                "mSupportDir", "mDir", "mRollType", "mVendor", "isSupportLimit", "isLimitLowSet",
                "isLimitHighSet", "mLimitLowValue", "mLimitHighValue", "mMoveType",
                "mSpeed", "mHandPull", "mBattery" };
    }


    public byte mMoveType;    // 窗帘动画样式 0-联动类型, 1-圆点类型
    public byte mSpeed;    // 0-无效值，1-低速，2-中速，3-高速
    public byte mHandPull;    // 1-手拉功能禁用，2-手拉功能启用
    public byte mBattery;    // 电池电量


    /** 实现深拷贝 */
    @Override
    public ClibCurtain clone() throws CloneNotSupportedException {
        // All fields are primitives, so the field-by-field copy from super.clone shares no mutable
        // state with the original.
        return (ClibCurtain) super.clone();
    }

    @Override
    public boolean equals(Object obj) {
        boolean ret = false;
        if (obj != null && obj instanceof ClibCurtain) {
            ClibCurtain o = (ClibCurtain) obj;
            // Only mPercent is compared. Two curtains with different magic, type or status but the
            // same raw percent are therefore equal.
            ret = this == o || mPercent == o.mPercent;
        }

        return ret;
    }

    /**
     * 获取窗帘当前百分比
     * @return 0 - 100
     */
    public int getPercent() {
        // 将百分比数据限制在0-100范围内
        byte percent = mPercent < 0 ? 0 : mPercent;
        // The second test reads mPercent rather than percent, which still works because the two
        // ranges do not overlap. For example, -5 becomes 0, 120 becomes 100, and 37 is rounded to
        // 40.
        percent = mPercent > 100 ? 100 : percent;
        return CurtainDevUtils.getRoundTenPercent(percent);
    }

    /**
     * 窗帘是否开启(不是完全关合状态即开启状态)
     * @return true 为开启状态
     */
    public boolean isOpen() {
        // Because rounding goes up, a raw percent from 1 to 9 already reads as 10 and counts as
        // open.
        return getPercent() > 0;
    }

    /**
     * 是否支持反向开合
     */
    public boolean isSupportDir() {
        return mSupportDir == DIR_SUPPORT;
    }

    /**
     * 是否反向打开开合
     * 仅有该属性为true, 且{@link #isSupportDir()}为true时才真正反向
     */
    public boolean isDirReverse() {
        // A DIR_REVERSE value has no effect unless mSupportDir equals DIR_SUPPORT.
        return isSupportDir() && mDir == DIR_REVERSE;
    }

    /**
     * 当前窗帘类型数据是否有效
     */
    public boolean isTypeDataValid() {
        return mType == CURTAIN_LEFT_RIGHT || mType == CURTAIN_UP_DOWN;
    }

    /** 是否是窗帘设备 */
    public boolean isCurtain() {
        return mIndex == DEV_CURTAIN;
    }

    /** 是否是屏幕设备 */
    public boolean isScreen() {
        return mIndex == DEV_SCREEN;
    }

    /**
     * 是否支持三点位置型限位设置
     */
    public boolean isSupportTripLimit() {
        // Three-point limits need both the support flag and an up-down motor, which is mRollType
        // 0.
        return isSupportLimit && mRollType == MOTOR_TYPE_UP_DOWN;
    }

    /** 是否是上下类型 */
    public boolean isUpDownType() {
        return mType == CURTAIN_UP_DOWN;
    }

    /** 是否是左右类型 */
    public boolean isLeftRightType() {
        return mType == CURTAIN_LEFT_RIGHT;
    }

    /** 设置窗帘开合类型 */
    public void setType(byte type) {
        mType = type;
    }

    /** 设置窗帘动画样式 */
    public void setMoveType(byte moveType) {
        mMoveType = moveType;
    }

    /** 是否是联动样式 */
    public boolean isLnkgMoveType() {
        return mMoveType == MOVE_TYPE_LNKG;
    }

    /** 是否是圆点样式 */
    public boolean isDotMoveType() {
        return mMoveType == MOVE_TYPE_DOT;
    }

    /** 当前窗帘是否已经有设置好的三点位置型限位 */
    public boolean hasSetTripLimit() {
        // This is true only when limits are supported and both the upper and lower flags are set.
        return isSupportTripLimit() && isLimitHighSet && isLimitLowSet;
    }

    /**
     * 请使用{@link ClibCurtain#isSupportTripLimit()}函数判断是否支持三点位置型限位后再使用该函数
     *
     * 检查上下两个限位的距离是否小于 {@link #MIN_TRIP_LIMIT}
     * */
    public boolean isTripLimitTooShort() {
        // The absolute difference makes the order of the two values irrelevant. For example, a
        // high of 120 and a low of 80 give 40, which is below 50, so the limits are too short.
        int dist = Math.abs(mLimitHighValue - mLimitLowValue);
        return isSupportTripLimit() && dist < MIN_TRIP_LIMIT;
    }

    /** 获取移动样式描述, 联动类型 or 圆点类型 */
    public String getMoveTypeDesc() {
        String str = ThemeManager.getString(R.string.crtn_unkonw);

        if (isLnkgMoveType()) {
            str = ThemeManager.getString(R.string.crtn_info_run_mode_lnkg);
        } else if (isDotMoveType()) {
            str = ThemeManager.getString(R.string.crtn_info_run_mode_dot);
        }

        return str;
    }

    /** 获取电机类型描述, 上下类型 or 左右类型 */
    public String getMotorTypeDesc() {
        String str = ThemeManager.getString(R.string.crtn_unkonw);

        if (mRollType == MOTOR_TYPE_UP_DOWN) {
            str = ThemeManager.getString(R.string.crtn_info_motor_type_up_down);
        } else if (mRollType == MOTOR_TYPE_LEFT_RIGHT) {
            str = ThemeManager.getString(R.string.crtn_info_motor_type_left_right);
        }

        return str;
    }

    /** 获取电机厂商描述 */
    public String getVendorDesc() {
        // A value of 26 formats as "0x1a". A negative byte formats as its unsigned value, so -1
        // gives "0xff".
        return String.format(Locale.CHINA, "%#x", mVendor);
    }

    /** 下限位置是否已设置 */
    public boolean isLowerLimitSet() {
        return isLimitLowSet;
    }

    /** 上限位置是否已设置 */
    public boolean isUpperLimitSet() {
        return isLimitHighSet;
    }

    /**
     * 获取上/左限位设置描述信息
     * 该函数会自动根据窗帘类型返回正确的文本描述ID
     *
     * @return 描述文字ID
     */
    public int getHighLimitDesc() {
        // Any mRollType other than 0, including unknown codes, gets the left text.
        // getLowLimitDesc, getHighLimitPosDesc and getLowLimitPosDesc follow the same split.
        return mRollType == MOTOR_TYPE_UP_DOWN ?
                R.string.crtn_info_upper_limit_set :
                R.string.crtn_left_limit_set;
    }

    /**
     * 获取下/右限位设置描述信息
     * 该函数会自动根据窗帘类型返回正确的文本描述ID
     *
     * @return 描述文字ID
     */
    public int getLowLimitDesc() {
        return mRollType == MOTOR_TYPE_UP_DOWN ?
                R.string.crtn_info_lower_limit_set :
                R.string.crtn_info_right_limit_set;
    }

    /**
     * 获取上/左限位位置描述信息
     * 该函数会自动根据窗帘类型返回正确的文本描述ID
     *
     * @return 描述文字ID
     */
    public int getHighLimitPosDesc() {
        return mRollType == MOTOR_TYPE_UP_DOWN ?
                R.string.crtn_info_upper_limit_pos :
                R.string.crtn_info_left_limit_pos;
    }

    /**
     * 获取下/右限位位置描述信息
     * 该函数会自动根据窗帘类型返回正确的文本描述ID
     *
     * @return 描述文字ID
     */
    public int getLowLimitPosDesc() {
        return mRollType == MOTOR_TYPE_UP_DOWN ?
                R.string.crtn_info_lower_limit_pos :
                R.string.crtn_info_right_limit_pos;
    }

    /** 当前窗帘的 magic 和类型是否与指定值完全匹配 */
    public boolean isBoundTo(int magic, byte type) {
        return mMagic == magic && mType == type;
    }

    /**
     * 当前设备是否可绑定:
     * 类型与指定类型一致, 或当前类型数据无效时可以绑定
     * */
    public boolean isBindable(int type) {
        // The int argument is compared with the byte mType, so type 1 matches mType 1. An mType of
        // 5 is invalid, so it binds to any type.
        return mType == type || !isTypeDataValid();
    }

    /** 获取窗帘速度 */
    public byte getSpeed() {
        return mSpeed;
    }

    /** 设置窗帘速度 */
    public void setSpeed(byte speed) {
        mSpeed = speed;
    }

    /** 手拉功能是否启用 */
    public boolean isHandPull() {
        // Only the value 2 means enabled; 1 and every other value read as disabled.
        return mHandPull == VALUE_HAND_PUSH_ENABLE;
    }

    public byte getBattery() {
        return mBattery;
    }

    @Override
    public String toString() {
        return "ClibCurtain{" + "\n" +
                "mMagic=" + mMagic + " \n" +
                "mIndex=" + mIndex + " \n" +
                "mStatus=" + mStatus + " \n" +
                "mPercent=" + mPercent + " \n" +
                "mType=" + mType + " \n" +
                "mSupportDir=" + mSupportDir + " \n" +
                "mDir=" + mDir + " \n" +
                "mRollType=" + mRollType + " \n" +
                "mVendor=" + mVendor + " \n" +
                "isSupportLimit=" + isSupportLimit + " \n" +
                "isLimitLowSet=" + isLimitLowSet + " \n" +
                "isLimitHighSet=" + isLimitHighSet + " \n" +
                "mLimitLowValue=" + mLimitLowValue + " \n" +
                "mLimitHighValue=" + mLimitHighValue + " \n" +
                "mMoveType=" + mMoveType + " \n" +
                "mSpeed=" + mSpeed + " \n" +
                "mHandPull=" + mHandPull +
                '}';
    }
}
