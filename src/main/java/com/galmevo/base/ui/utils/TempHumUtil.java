package com.galmevo.base.ui.utils;

import android.text.TextUtils;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.storage.helper.UserConfigHelper;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * <p>
 *     温湿度工具类
 * </p>
 */
public final class TempHumUtil {
    /**
     * These are the default bounds of getHumidityList, both inclusive.
     */
    public static final int HUMIDITY_MIN_VALUE = 0;
    public static final int HUMIDITY_MAX_VALUE = 100;

    private TempHumUtil() {}

    static TempHumUtil newInstance() {
        return new TempHumUtil();
    }

    /************************************************************************************************************
     * -【约定】：对外数据均统一为摄氏度，显示时再按用户选择的单位进行转换
     */


    /**
     * 摄氏度转化为华氏度
     */
    private float cent2Fah(float cent) {
        // Celsius to Fahrenheit: 25 gives 77.
        return cent * 1.8f + 32;
    }

    /**
     * 华氏度转化为摄氏度
     */
    private float fah2Cent(float fah) {
        // Fahrenheit to Celsius: 77 gives 25.
        return (fah - 32) / 1.8f;
    }

    /**
     * 通过摄氏度获取华氏度(四舍五入)
     */
    public int getCent4Fah(int fah) {
        // The argument is treated as Celsius and converted to Fahrenheit, then rounded: 20 gives
        // 68.
        return Math.round(cent2Fah(fah));
    }

    /**
     * 通过华氏度获取摄氏度(四舍五入)
     */
    public int getFah4Cent(int cent) {
        // The argument is treated as Fahrenheit and converted to Celsius, then rounded: 100 gives
        // 37.78, rounded to 38.
        return Math.round(fah2Cent(cent));
    }

    /**
     * 获取对齐转化的显示温度（内部统一为摄氏度，按用户选择的单位转换）
     * @param temp 需要转化的摄氏度温度
     * @return 用户选择的温度单位值
     */
    public float getDisplayTemp(float temp) {
        // The input is always Celsius. It is converted only when the user has picked Fahrenheit.
        if (ShareData.sUserConfigHelper.getTempUnit() == UserConfigHelper.TempUnit.TEMP_UNIT_CEN) {
            return temp;
        } else {
            return cent2Fah(temp);
        }
    }

    /**
     * 获取对齐转化的显示温度（内部统一为摄氏度，按用户选择的单位转换），四舍五入
     * @param temp 需要转化的摄氏度
     * @return 用户选择的温度单位值
     */
    public int getDisplayTemp(int temp) {
        if (ShareData.sUserConfigHelper.getTempUnit() == UserConfigHelper.TempUnit.TEMP_UNIT_CEN) {
            return temp;
        } else {
            // For example, 21 °C gives 69.8, rounded to 70.
            return Math.round(cent2Fah(temp));
        }
    }

    /**
     * 获取内部数据的摄氏度值
     * @param temp 显示数据的温度值
     * @return 摄氏度值
     */
    public int getCentTempValue(int temp) {
        if (ShareData.sUserConfigHelper.getTempUnit() == UserConfigHelper.TempUnit.TEMP_UNIT_CEN) {
            return temp;
        } else {
            // This is the inverse of getDisplayTemp(int): 70 °F gives 21.11, rounded to 21.
            return Math.round(fah2Cent(temp));
        }
    }

    /**
     * 获取摄氏度的字符串温度描述，保留整数位，带单位
     * @param temp 摄氏度值
     * @return 温度字符串，带单位
     */
    public String getCentTempDesc(float temp) {
        return getCentTempDesc(temp, 0);
    }

    /**
     * 获取摄氏度的字符串温度描述
     * @param temp 摄氏度值
     * @param decimal 保留位数
     * @return 温度字符串，带单位
     */
    public String getCentTempDesc(float temp, int decimal) {
        if (ShareData.sUserConfigHelper.getTempUnit() == UserConfigHelper.TempUnit.TEMP_UNIT_CEN) {
            return SysUtils.Format.formatBigDecimal(temp, decimal) + ThemeManager.getString(R.string.common_unit_cent);
        } else {
            // The unit string must match the converted value, so both change together.
            temp = cent2Fah(temp);
            return SysUtils.Format.formatBigDecimal(temp, decimal) + ThemeManager.getString(R.string.common_unit_fah);
        }
    }

    /**
     * 获取华氏度的字符串温度描述,保留整数位，带单位<br>
     * 该方法通用于直接获取当前用户选择单位的方法
     * @param temp 华氏度值
     * @return 温度字符串，带单位
     */
    public String getFahTempDesc(float temp) {
        return getFahTempDesc(temp, 0);
    }

    /**
     * 获取华氏度的字符串温度描述<br>
     * 该方法通用于直接获取当前用户选择单位的方法
     * @param temp 华氏度值
     * @param decimal 保留位数
     * @return 温度字符串，带单位
     */
    public String getFahTempDesc(float temp, int decimal) {
        return getFahTemp(temp,decimal) + getTempUnit();
    }

    /**
     * 获取华氏度的字符串温度描述,保留整数位，不带单位<br>
     * 该方法通用于直接获取当前用户选择单位的方法
     * @param temp 华氏度值
     * @return 温度字符串，不带单位
     */
    public String getFahTemp(float temp) {
        return getFahTemp(temp, 0);
    }

    /**
     * 获取华氏度的字符串温度描述<br>
     * 该方法通用于直接获取当前用户选择单位的方法
     * @param temp 华氏度值
     * @param decimal 保留位数
     * @return 温度字符串，不带单位
     */
    public String getFahTemp(float temp, int decimal) {
        // The input here is Fahrenheit, the opposite of getCentTempDesc. It is converted to
        // Celsius only when the user has picked Celsius.
        if (ShareData.sUserConfigHelper.getTempUnit() == UserConfigHelper.TempUnit.TEMP_UNIT_CEN) {
            temp = fah2Cent(temp);
            return SysUtils.Format.formatBigDecimal(temp, decimal);
        } else {
            return SysUtils.Format.formatBigDecimal(temp, decimal);
        }
    }

    /**
     * 获取温度的单位描述
     * @return 返回单位描述
     *
     */
    public String getTempUnit() {
        if (ShareData.sUserConfigHelper.getTempUnit() == UserConfigHelper.TempUnit.TEMP_UNIT_CEN) {
            return ThemeManager.getString(R.string.common_unit_cent);
        } else {
            return ThemeManager.getString(R.string.common_unit_fah);
        }
    }

    /**
     * 获取湿度描述字符串
     * @param hum
     * @return 返回湿度字符串
     */
    public String getHumDesc(float hum) {
        return getHumDesc(hum, 0);
    }

    /**
     * 获取湿度描述字符串
     * @param hum   湿度值
     * @param decimal 保留位数
     * @return  返回湿度字符串
     */
    public String getHumDesc(float hum, int decimal) {
        // Negative humidity is shown as 0. Values above 100 are not clamped.
        if (hum < 0) {
            hum = 0;
        }
        return SysUtils.Format.formatBigDecimal(hum, decimal) + ThemeManager.getString(R.string.common_unit_percent);
    }

    /**
     * 湿度单位
     * @return
     */
    public String getHumUnit() {
        return ThemeManager.getString(R.string.common_unit_percent);
    }

    /*************************************获取最常用的摄氏度温度列表*************************************/

    /**
     * 获取摄氏度列表，范围为[min, max],每个递增间隔为1,保留整数位,不带单位
     * @param min 起始值
     * @param max 终点值
     * @return 数字列表
     * @throws IllegalArgumentException 如果max小于min则该异常将会抛出
     */
    public List<String> getCentTempList(int min, int max) {
        return getCentTempList(min, max, 1, 0);
    }

    /**
     * 获取温度列表
     * @param min 起始值
     * @param max 终点值
     * @param delta 递增差值
     * @param decimal 保留位数
     * @return 数字列表
     * @throws IllegalArgumentException 如果max小于min或递增差值不大于0则该异常将会抛出
     */
    public List<String> getCentTempList(float min, float max, float delta, int decimal) {
        // min and max are Celsius and each entry is converted to the user's unit. Equal bounds
        // give one entry.
        if (max < min || delta <= 0) {
            throw new IllegalArgumentException("the max over the min or step invalid.");
        }

        List<String> numList = new ArrayList<String>();
        while (true) {
            // 获取用户的温度选择
            float temp = getDisplayTemp(min);

            numList.add(SysUtils.Format.formatBigDecimal(temp ,decimal));

            // For example, min 16, max 18, delta 0.5 yields 16, 16.5, 17, 17.5, 18, or their
            // Fahrenheit equivalents.
            min += delta;
            if (min > max) {
                break;
            }
        }
        return numList;
    }

    /*************************************获取最常用的湿度列表*************************************/

    /**
     * 获取湿度列表<br>
     * 1.范围：[0,100],递增单位：1
     * 2.不带单位
     * @return
     */
    public List<String> getHumidityList() {
        return getHumidityList(HUMIDITY_MIN_VALUE, HUMIDITY_MAX_VALUE, "%d");
    }

    /**
     *
     * 获取湿度列表，范围为[min, max],不带单位
     *
     * @param min
     *            起始值
     * @param max
     *            终点值
     * @param format
     *            格式
     * @return
     */
    public List<String> getHumidityList(int min, int max, String format) {
        // The format receives one int, so it must hold a single integer specifier such as "%d".
        if (min > max || TextUtils.isEmpty(format)) {
            throw new IllegalArgumentException("the max over the min or format is empty.");
        }

        List<String> numList = new ArrayList<String>();
        while (true) {
            // The default locale is used, so digit shapes follow the device language.
            numList.add(String.format(Locale.getDefault(), format, min));
            min++;
            if (min > max) {
                break;
            }
        }
        return numList;
    }
}
