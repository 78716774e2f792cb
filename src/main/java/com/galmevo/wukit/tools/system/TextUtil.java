/*
 * Provides null-tolerant string helpers: emptiness checks, comparisons that put null first, and
 * encoding by charset name. It also has regex checks for IPv4 addresses, e-mail, 11-digit phone
 * numbers and digit strings, and each check returns false on null.
 */
package com.galmevo.wukit.tools.system;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

/**
 * 字符串相关的工具类
 */
public final class TextUtil {
    private static final Pattern PATTERN_IP = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    private static final Pattern PATTERN_EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    /** 中国大陆手机号: 1开头的11位数字 */
    private static final Pattern PATTERN_PHONE = Pattern.compile("^1\\d{10}$");
    private static final Pattern PATTERN_NUMERIC = Pattern.compile("^\\d+$");

    private TextUtil() {
    }

    static TextUtil newInstance() {
        return new TextUtil();
    }

    public boolean isEmpty(CharSequence str) {
        // Only null or zero length counts as empty, so a string of spaces is not empty.
        return TextUtils.isEmpty(str);
    }

    public boolean isNotEmpty(CharSequence str) {
        return !TextUtils.isEmpty(str);
    }

    /**
     * @return 空对象时返回空字符串
     */
    public String stringNotNull(String str) {
        return str == null ? "" : str;
    }

    /**
     * 格式化字符串, 格式为空时返回空字符串
     */
    public String format(String format, Object... args) {
        if (format == null) {
            return "";
        }
        // Without arguments the format is returned unchanged, so "100%" comes back as is instead
        // of making String.format throw.
        return (args == null || args.length == 0) ? format : String.format(format, args);
    }

    public boolean equals(CharSequence a, CharSequence b) {
        return TextUtils.equals(a, b);
    }

    /**
     * 比较两个字符串, null 排在最前
     */
    public int compareTo(String a, String b) {
        // Null sorts first, so compareTo(null, "a") is -1. Two non-null strings use
        // String.compareTo, which can return values other than -1 and 1.
        if (a == null) {
            return b == null ? 0 : -1;
        }
        return b == null ? 1 : a.compareTo(b);
    }

    /**
     * 按文字比较, null 排在最前
     */
    public int compareTo(CharSequence a, CharSequence b) {
        return compareTo(a == null ? null : a.toString(), b == null ? null : b.toString());
    }

    /**
     * 比较两个字节数组内容是否一致
     */
    public boolean compareTo(byte[] a, byte[] b) {
        // Two null arrays count as equal, while one null and one non-null array do not.
        return java.util.Arrays.equals(a, b);
    }

    /**
     * 按指定编码获取字节数组, 编码不支持时返回null
     */
    public byte[] getEncodeBytes(String str, String charset) {
        if (str == null) {
            return null;
        }
        try {
            return str.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public boolean isIpValid(String ip) {
        return ip != null && PATTERN_IP.matcher(ip).matches();
    }

    public boolean isEmailValid(String email) {
        return email != null && PATTERN_EMAIL.matcher(email).matches();
    }

    /**
     * QQ 邮箱(@qq.com)
     */
    public boolean isQQEmail(String email) {
        return isEmailValid(email) && email.toLowerCase().endsWith("@qq.com");
    }

    public boolean isPhoneValid(String phone) {
        return phone != null && PATTERN_PHONE.matcher(phone).matches();
    }

    /**
     * 是否全为数字(空字符串不算)
     */
    public boolean isNumeric(String str) {
        return str != null && PATTERN_NUMERIC.matcher(str).matches();
    }

    /**
     * 是否全为 ASCII 字符
     */
    public boolean isAllAsciiString(String str) {
        if (str == null) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            // Only characters 0..0x7F pass, and an empty string returns true.
            if (str.charAt(i) > 0x7F) {
                return false;
            }
        }
        return true;
    }
}
