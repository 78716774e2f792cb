/*
 * Holds the account and domain strings, and maps the app's language id to the library's two
 * language codes.
 */
package com.galmevo.aprivate.data;

import com.galmevo.wukit.tools.LanguageManager;

/**
 * 私有云Misc配置: 当前用户的绑定邮箱, 用户名, 密码和私有云域名
 */
public class ClibMiscInfo {
    // 库使用的语言编号
    public static final byte LANG_ZH = 1;
    public static final byte LANG_EN = 2;

    public String mEmail;
    public String mUsername;
    public String mPasswd;
    public String mDoname;

    public static String[] memberSequence() {
        return new String[]{"mEmail", "mUsername", "mPasswd", "mDoname"};
    }

    /**
     * 中文为LANG_ZH, 其它语言都为LANG_EN
     */
    public static byte LanguageMap(LanguageManager.LanguageId lid) {
        // Only LANG_ZH maps to 1; every other id, including null, maps to 2.
        return lid == LanguageManager.LanguageId.LANG_ZH ? LANG_ZH : LANG_EN;
    }

    @Override
    public String toString() {
        // mPasswd is left out of the printed text.
        return "ClibMiscInfo{mEmail=" + mEmail + ", mUsername=" + mUsername + ", mDoname=" + mDoname + "}";
    }
}
