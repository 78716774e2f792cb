package com.galmevo.base.ui.utils;

import android.content.Context;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;

/**
 * <p>
 *     关于信息工具类
 * </p>
 */
public final class AboutUtil {
    private AboutUtil() {}

    static AboutUtil newInstance() {
        return new AboutUtil();
    }

    /**
     * 获取APK编译年份
     * @return String 示例：2021
     */
    public String getApkCompileYear() {
        String apkCompileDate = "2021-06-15";
        // Takes the first four characters, so "2021-06-15" yields "2021".
        return apkCompileDate.substring(0, 4);
    }

    /**
     * 通过context获取版权信息
     * @param context
     * @return 格式化后的版权信息，格式化失败则返回原始字符串
     */
    public String getCopyright(Context context) {
        // 获取并转换版权信息
        String copyright = ThemeManager.getString(R.string.bsvw_about_copyright);
        // On a format error the exception is logged and the unformatted resource text is returned.
        try {
            copyright = String.format(copyright, getApkCompileYear());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return copyright;
    }
}
