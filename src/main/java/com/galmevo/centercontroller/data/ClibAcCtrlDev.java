/*
 * Holds the state of one sub-device on the controller as public fields that the JNI layer fills in
 * memberSequence order. The fields cover address, power, mode, target and room temperature, wind
 * speed, shortcut-power data and timer data. The mode, wind and temperature constants define the
 * byte values and bounds these fields use. The static helpers turn a mode byte and status values
 * into localized display text. getIdName and getDictId link the sub-device address to a dictionary
 * entry that holds a user nickname, with a generated name as fallback.
 */
package com.galmevo.centercontroller.data;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.centercontroller.R;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 交流子设备基类
 *
 */
public class ClibAcCtrlDev implements Cloneable {

    /** 交流子设备模式：制冷 */
    public final static byte MODE_COLD = 0x01;
    /** 交流子设备模式：送风 */
    public final static byte MODE_WIND = 0x03;
    /** 交流子设备模式：除湿 */
    public final static byte MODE_AREF = 0x02;
    /** 交流子设备模式：制热 */
    public final static byte MODE_HOT = 0x04;
    /** 交流子设备模式：自动 */
    public final static byte MODE_AUTO = 0x05;
    /** 交流子设备风速：自动 */
    public final static byte WIND_AUTO = 0x0;
    /** 交流子设备风速：较低 */
    public final static byte WIND_LOWER = 0x1;
    /** 交流子设备风速：低 */
    public final static byte WIND_LOW = 0x2;
    /** 交流子设备风速：中 */
    public final static byte WIND_MIDD = 0x3;
    /** 交流子设备风速：高 */
    public final static byte WIND_HIGH = 0x4;
    /** 交流子设备风速：较高 */
    public final static byte WIND_HIGHER = 0x5;
    /** 交流子设备最低温度 */
    public final static byte TEMP_MIN = 16;
    /** 交流子设备最低温度-东芝 */
    public final static byte TEMP_MIN_DONGZHI = 18;
    /** 交流子设备最高温度-大金 */
    public final static byte TEMP_MAX_DAJIN = 32;
    /** 交流子设备最高温度-格力 */
    public final static byte TEMP_MAX_GELI = 30;
    /** 交流子设备最高温度-东芝 */
    public final static byte TEMP_MAX_DONGZHI = 29;
    /** 交流子设备温度步进 */
    public final static byte TEMP_STEP = 1;
    /** 交流子设备温度步进-东芝 */
    public final static float TEMP_STEP_DONGZHI = 0.5f;

    /**
     * Sub-device address. It also keys the nickname dictionary through getDictId and forms the
     * default nickname.
     */
    public byte mId;// 地址
    public boolean mOnOff;//是否开关
    public byte mMode; //模式
    public byte mTemp; // 温度
    public byte mWind; // 风速
    public byte mRoomTemp;// 室温
    // 快捷功能信息
    public ClibAcShortcutPower mShortCutPower;
    // 定时器信息
    public ClibAcDevTimerInfo mTimerInfo;

    /**
     * Not listed in memberSequence, so native data never sets it. It stays false unless Java code
     * changes it.
     */
    public boolean mIsShowMain = false;
    // JNI用到的变量，顺序及名字不能改变
    @SuppressWarnings("unused")
    public static String[] memberSequence() {
        // Field names in native fill order. Renaming a field or reordering this array breaks the
        // JNI mapping. mIsShowMain is not listed.
        return new String[] {"mId", "mOnOff", "mMode", "mTemp", "mWind", "mRoomTemp", "mShortCutPower", "mTimerInfo"};
    }

    public byte getId() {
        return mId;
    }

    public boolean isOnOff() {
        return mOnOff;
    }

    public byte getMode() {
        return mMode;
    }

    public byte getTemp() {
        return mTemp;
    }

    public byte getWind() {
        return mWind;
    }

    public byte getRoomTemp() {
        return mRoomTemp;
    }

    public void setOnOff(boolean onOff) {
        mOnOff = onOff;
    }

    public void setMode(byte mode) {
        mMode = mode;
    }

    public void setTemp(byte temp) {
        mTemp = temp;
    }

    public void setWind(byte wind) {
        mWind = wind;
    }

    public ClibAcShortcutPower getShortCutPower() {
        return mShortCutPower;
    }

    public ClibAcCtrlTimerInfo getTimerInfo() {
        return mTimerInfo;
    }

    @Override
    public ClibAcCtrlDev clone() throws CloneNotSupportedException {
        // Object.clone copies the primitives. mShortCutPower is cloned separately so the copy can
        // be edited without touching the original, while mTimerInfo still points to the same
        // object.
        ClibAcCtrlDev clibAcCtrlDev = (ClibAcCtrlDev) super.clone();
        clibAcCtrlDev.mShortCutPower = mShortCutPower == null ? null : mShortCutPower.clone();
        return clibAcCtrlDev;
    }

    public static int[] parseModeIcon(byte mode) {
        return new int[0];
    }
    public static String parseModeDesc(byte mode) {
        String modeString = "";
        // MODE_AREF (0x02) maps to the dehumidify text and MODE_WIND (0x03) to the fan text. Any
        // unknown byte falls to the default branch and reads as cooling, the same as MODE_COLD.
        switch (mode) {
            case MODE_COLD:
                // 制冷
                modeString = ThemeManager.getString(R.string.cmac_mode_cold);
                break;
            case MODE_WIND:
                // 送风
                modeString = ThemeManager.getString(R.string.cmac_mode_wind);
                break;
            case MODE_AREF:
                // 除湿
                modeString = ThemeManager.getString(R.string.cmac_mode_hum);
                break;
            case MODE_HOT:
                // 制热
                modeString = ThemeManager.getString(R.string.cmac_mode_hot);
                break;
            case MODE_AUTO:
                // 自动
                modeString = ThemeManager.getString(R.string.cmac_mode_auto);
                break;
            default:
                // 制冷
                modeString = ThemeManager.getString(R.string.cmac_mode_cold);
                break;
        }
        return modeString;
    }

    /**
     * When the device is on, the line is the target temperature, two spaces, then the mode text.
     * When off, it is only the power-off text. Room temperature is appended only when isMcb is
     * true, so Wi-Fi items never show it.
     */
    public static String buildItemStatDesc(boolean isOnOff,byte mode,float temp,int roomTemp,boolean isMcb){
        StringBuilder sb = new StringBuilder();
        // A whole value such as 26.0 gives temp % 1 == 0 and is formatted with 0 as the second
        // argument. A value like 25.5 leaves 0.5 and gets 1.
        if (isOnOff) {
            // 温度
            sb.append(UiUtils.TempHum.getCentTempDesc(temp, (temp % 1) == 0 ? 0 : 1));
            sb.append("  ");
            // 模式
            sb.append(parseModeDesc(mode));
            } else {
                // 关闭
            sb.append(ThemeManager.getString(R.string.cmac_power_off));
            }
            // 不显示wifi的室温温度
        if (isMcb) {
                        // Four spaces separate the room-temperature part from the status text
                        // before it.
                        sb.append("    ");
            sb.append(ThemeManager.getString(R.string.cmac_room_temp));
            sb.append(UiUtils.TempHum.getCentTempDesc(roomTemp));
            }
        return sb.toString();
        }

    /**
     *  子设备主页的昵称改从 Dict 获取
     * @param sn Dev的sn，通过它获取 dict key
     * @return 子设备昵称
     */
    public String getIdName(long sn) {
        // Reads the nickname stored under this device's sn and dictionary id 2500 + mId. For
        // example, address 3 reads id 2503.
        String name = ShareData.sExtDataManager.getDictValue(sn, getDictId(mId));
        // A null or empty nickname falls back to the sub-device label followed by mId formatted
        // with the pattern "000".
        if (SysUtils.Text.isEmpty(name)) {
            // 用户昵称为空，显示子设备昵称
            name = ThemeManager.getString(R.string.ctrl_sub_dev_nike)
                    + SysUtils.Format.formatFloat("000", mId);
        }
        return name;
    }

    /**
     * 根据子设备 ID 计算对应的昵称 Dict ID
     * @param id 子设备ID
     * @return Dict ID
     */
    public static int getDictId(int id) {
        // mId is a signed byte, so addresses above 127 arrive negative and give ids below 2500.
        // For example, byte 0x80 becomes -128, which gives 2372.
        return 2500 + id;
    }

}
