/*
 * Carries the controller-wide state that the JNI layer fills: brand, mode-type code, and the
 * central policy mode and temperature. Three mode-type constants share 0x01, so mModeCode can only
 * tell them apart together with mBrandCode. The policy getters pass the raw bytes through
 * AcCtrlUtilHelper along with the brand, so callers get brand-adjusted values rather than the
 * stored bytes.
 */
package com.galmevo.centercontroller.data;

import com.galmevo.centercontroller.help.AcCtrlUtilHelper;

/**
 * 中央空调控制器状态
 *
 */
public class ClibAcCtrlStat implements Cloneable {

    /** 品牌类型：大金 */
    public static byte TYPE_BRAND_DAJIN = 0x01;
    /** 品牌类型：格力 */
    public static byte TYPE_BRAND_GELI = 0x02;
    /** 品牌类型：东芝 */
    public static byte TYPE_BRAND_DONGZHI = 0x03;

    /** 模式类型-东芝 */
    public static byte TYPE_MODE_DONGZHI = 0x01;
    /** 模式类型-格力 */
    public static byte TYPE_MODE_GELI = 0x01;
    /** 模式类型-大金 个人版*/
    public static byte TYPE_MODE_DAJIN_OLD = 0x01;
    /** 模式类型-大金 商用版*/
    public static byte TYPE_MODE_DAJIN_NEW = 0x02;

    /**
     * !!!!!此处成员别改名, jni层使用了反射
     * */
    public byte mBrandCode;// 品牌
    /** 模式类型，如 TYPE_MODE_DAJIN_NEW(商用版)、TYPE_MODE_DAJIN_OLD(个人版) 和 TYPE_MODE_GELI */
    public byte mModeCode;
    /** 中央空调的模式：制冷、制热、除湿、送风、自动 */
    public byte mPolicyMode;
    /** 中央空调温度 */
    public byte mPolicyTemp;

    // JNI用到的变量，顺序及名字不能改变
    @SuppressWarnings("unused")
    public static String[] memberSequence() {
        // Native fill order. The names must match the fields exactly.
        return new String[] {"mBrandCode", "mModeCode", "mPolicyMode", "mPolicyTemp"};
    }

    public byte getBrandCode() {
        return mBrandCode;
    }

    public byte getModeCode() {
        return mModeCode;
    }

    public byte getPolicyMode() {
        // Returns the mode as filtered by getModeValid for the current brand, not the raw
        // mPolicyMode.
        return AcCtrlUtilHelper.getModeValid(mPolicyMode, mBrandCode);
    }

    public float getPolicyTemp() {
        // Converts the stored byte with the brand and returns the result as a float.
        return AcCtrlUtilHelper.tempToLocal(mPolicyTemp, mBrandCode);
    }

    @Override
    protected ClibAcCtrlStat clone() throws CloneNotSupportedException {
        // Every instance field is a primitive byte, so Object.clone gives a fully independent
        // copy.
        return (ClibAcCtrlStat) super.clone();
    }
}
