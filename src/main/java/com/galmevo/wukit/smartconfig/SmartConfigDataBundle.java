/*
 * Holds the SSID, password and optional raw SSID bytes in one shared instance, and turns the SSID
 * into tagged byte entries for SmartConfig. Setters store values as given. getSsid falls back to
 * the connected network's SSID, then to an empty string. getSsidRaw falls back to the SSID's
 * default-charset bytes. buildSsidInfo and isUnknownEncodingSsid both encode the SSID in each
 * supported charset and compare the result with raw bytes. Each entry is tagged 0 for plain
 * default bytes, or with the charset's array index plus one.
 */
package com.galmevo.wukit.smartconfig;

import android.support.annotation.NonNull;

import com.galmevo.wukit.data.ClibSmartConfigSsidInfo;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * SmartConfig相关数据存储, 设计为单实例
 */
public final class SmartConfigDataBundle {
    public static final String SF_AP_SSID = "IXNEZO_TEST";
    public static final String SF_AP_PWD = "12345678";
    /** 定义格式获取失败ssid */
    private static final String SF_UNKNOWN_SSID = "<unknown ssid>";
    /**
     * 当前支持的SSID字符编码: GBK和BIG5
     */
    public static final String[] SF_SUPPORT_CHARSET = {"GBK", "BIG5"};

    /**
     * Created lazily by the first getInstance call; the private constructor leaves getInstance as
     * the only way to obtain an instance.
     */
    private static SmartConfigDataBundle sInstance;

    private String mSsid = "";
    private String mPassword = "";

    /**
     * SSID的原始字节数据, 未设置时使用SSID字符串的默认编码
     */
    private byte[] mSsidRaw;


    private SmartConfigDataBundle() {
    }


    public static SmartConfigDataBundle getInstance() {
        if (sInstance == null) {
            sInstance = new SmartConfigDataBundle();
        }

        return sInstance;
    }

    /**
     * 产生编码SSID信息
     * 如果SSID字符为ASCII码, 采用默认编码
     * 如果当前Wi-Fi的编码方式和SSID的字符编码相同, 则采用当前Wi-Fi的编码
     * 否则采用所有支持的编码
     */
    public ClibSmartConfigSsidInfo[] buildSsidInfo() {
        // Raw octets of the connected network's SSID, possibly null; they are compared below
        // against the SSID string encoded in each charset.
        byte[] SSID = SysUtils.Net.getWiFiOctetSSID();
        String ssidStr = getSsid();

        Log.SmartConfig.d("build ssid info " + mSsid);

        // An all-ASCII SSID needs no charset choice, so a single entry with tag 0 and
        // default-charset bytes is returned.
        if (SysUtils.Text.isAllAsciiString(ssidStr)) {
            return new ClibSmartConfigSsidInfo[] {
                    new ClibSmartConfigSsidInfo((byte) 0, ssidStr.getBytes()) };
        }
        // 当前手机连接的编码方式和当前SSID字符的编码方式是一致的
        for (int i = 0; i < SF_SUPPORT_CHARSET.length; i++) {
            // When the connected octets equal the SSID encoded in a charset, those octets are sent
            // alone with tag index+1. For example, a GBK match gives tag 1 and a BIG5 match gives
            // tag 2; GBK is checked first, so it wins if both match.
            if (SSID != null && encodeByCharset(SSID, ssidStr, SF_SUPPORT_CHARSET[i]))
                return new ClibSmartConfigSsidInfo[]{
                        new ClibSmartConfigSsidInfo((byte) (i + 1), SSID)};
        }

        // 当前手机连接的Wi-Fi编码和SSID编码不同, 采用发包冗余的做法, 兼容所有编码方式
        List<ClibSmartConfigSsidInfo> ssidList = new ArrayList<>(SF_SUPPORT_CHARSET.length);
        // With no match, each charset the platform can encode gets its own entry, so the same SSID
        // is sent redundantly in every supported encoding.
        for (int i = 0; i < SF_SUPPORT_CHARSET.length; i++) {
            byte[] data = getStringEncode(ssidStr, SF_SUPPORT_CHARSET[i]);
            if (data != null) {
                ssidList.add(new ClibSmartConfigSsidInfo((byte) (i + 1), data));
            }
        }
        if (ssidList.size() != 0) {
            ClibSmartConfigSsidInfo[] ssiditems = new ClibSmartConfigSsidInfo[ssidList.size()];
            for (int i = 0; i < ssiditems.length; i++) {
                ssiditems[i] = ssidList.get(i);
            }
            return ssiditems;
        }

        // Reached only when no supported charset could encode the SSID, so the default-charset
        // bytes are sent with tag 0.
        return new ClibSmartConfigSsidInfo[]{
                new ClibSmartConfigSsidInfo((byte) 0, ssidStr.getBytes())};
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public void setSsid(String ssid) {
        mSsid = ssid;
    }

    public void setSsidRaw(byte[] ssidRaw) {
        mSsidRaw = ssidRaw;
    }

    public byte[] getSsidRaw() {
        // With no raw bytes set, the SSID string's default-charset encoding is returned instead.
        return mSsidRaw == null ? getSsid().getBytes() : mSsidRaw;
    }

    public String getPassword() {
        return mPassword == null ? "" : mPassword;
    }

    @NonNull
    public String getSsid() {
        String ssid = mSsid;
        // mSsid starts as an empty string, so the fallback to the connected network's SSID only
        // happens after setSsid(null).
        if(ssid == null) {
            ssid = SysUtils.Net.getWiFiSSID();
        }

        return ssid == null ? "" : ssid;
    }

    /** 是否是未知编码的SSID格式 */
    public boolean isUnknownEncodingSsid() {
        byte[] ssidRaw = getSsidRaw();
        String ssid = getSsid();

        // An ASCII SSID is never reported as unknown encoding, whatever the raw bytes hold.
        if (SysUtils.Text.isAllAsciiString(ssid)) {
            return false;
        }

        for (int i = 0; i < SF_SUPPORT_CHARSET.length; i++) {
            if (encodeByCharset(ssidRaw, ssid, SF_SUPPORT_CHARSET[i])) {
                return false;
            }
        }
        // True only when the raw bytes match neither the GBK nor the BIG5 encoding of a non-ASCII
        // SSID.
        return true;
    }

    /**
     * 以字符编码来编码ssid, 再与原始数据比较
     * @return 编码结果的比较: equals return true, 不相等 return false
     */
    private boolean encodeByCharset(byte[] ssidRaw, @NonNull String ssid, String charsetName) {
        byte[] encodeData = null;
        try {
            encodeData = ssid.getBytes(charsetName);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // An unsupported charset leaves encodeData null, so the comparison is skipped and false is
        // returned instead of throwing.
        return encodeData != null && SysUtils.Text.compareTo(ssidRaw, encodeData);
    }


    /** 对text按照编码格式进行编码,转换成byte[].如果编码格式不支持,返回null */
    private static byte[] getStringEncode(@NonNull String text, @NonNull String format) {
        try {
            return text.getBytes(format);
        } catch (UnsupportedEncodingException e) {
        }
        return null;
    }

    public static boolean isUnknownSsid(String ssid) {
        // Calling equals on the constant means a null ssid returns false.
        return SF_UNKNOWN_SSID.equals(ssid);
    }
}
