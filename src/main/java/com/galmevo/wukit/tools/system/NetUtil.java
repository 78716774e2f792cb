/*
 * Wraps Android's Wi-Fi, connectivity and telephony services in one object for reading and
 * changing network state. Instances come from newInstance, which uses the shared application
 * context and caches the WifiManager and ConnectivityManager that most methods use; the telephony
 * methods fetch TelephonyManager from ShareData on each call. A Wi-Fi profile is built by
 * createWiFiConfig, which first removes any saved profile with the same SSID, and is then handed
 * to addAndConnectNetwork. Hotspot control uses reflection on WifiManager below Android O and on
 * the connectivity service from O on. NetState is not read from the system: callers push it in
 * through changeNetState, and getNetState and isMobileNet read it back.
 */
package com.galmevo.wukit.tools.system;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.thread.ICallable;
import com.galmevo.wukit.thread.ThreadManager;
import com.galmevo.wukit.tools.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

/**
 * Built only through the package-private newInstance; the private constructor takes no other path.
 */
public final class NetUtil {
    /**
     * A BSSID equal to this text is treated the same as an empty one in getWiFiLocalMac, which
     * then falls back to getMacAddress.
     */
    private static final String DEFAULT_MAC_ADDRESS = "02:00:00:00:00:00";

    private WifiManager mWifiManager;
    private ConnectivityManager mConnManager = null;
    /**
     * Starts as DISABLE and changes only through changeNetState. It is volatile so a write from
     * one thread is seen by getNetState and isMobileNet on another.
     */
    private volatile NetState mNetState = NetState.DISABLE;

    private NetUtil(Context ctx) {
        // Services are fetched from the application context, so the instance does not keep the
        // caller's context alive.
        Context context = ctx.getApplicationContext();
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        mConnManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean isAvailableByPing() {
        // Sends one ping with a one-second deadline to a fixed address. The result is true only
        // when executeCmd returns 0.
        return SysUtils.Shell.executeCmd("ping -c 1 -w 1 223.5.5.5")  == 0;
    }

    public void openWirelessSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        // 加上该标志, 防止在 applicationContext 上下文使用时出现异常错误
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void openWirelessSettings() {
        // Same as the overload above, using ShareData.sAppContext; the NEW_TASK flag set there is
        // what allows a non-activity context.
        openWirelessSettings(ShareData.sAppContext);
    }

    /**
     *
     * 是否开启移动网络数据。
     * @return 开启返回 true，否则返回 false。
     */
    public boolean getMobileDataEnabled() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager)
                    ShareData.sAppContext.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeclaredMethod searches only the runtime TelephonyManager class. If the method is
            // not declared there, the exception is caught and the result is false, the same as
            // "data off".
            Method method = telephonyManager.getClass().getDeclaredMethod("getDataEnabled");
            if (null != method) {
                return (boolean) method.invoke(telephonyManager);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     *
     * 设置移动网络数据状态。
     * @param isEnable 是否开启。
     * @return 调用成功返回 true，否则返回 false。
     */
    public boolean setDataEnabled(boolean isEnable) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager)
                    ShareData.sAppContext.getSystemService(Context.TELEPHONY_SERVICE);
            // True means only that the reflected call returned without throwing; the data state is
            // not read back afterwards.
            Method method = telephonyManager.getClass().getDeclaredMethod("setDataEnabled", boolean.class);
            if (null != method) {
                method.invoke(telephonyManager, isEnable);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取运营商名称。
     * @return 运营商名称，获取不到时返回空串。
     */
    public String getNetworkOperatorName() {
        TelephonyManager telephonyManager = (TelephonyManager)
                ShareData.sAppContext.getSystemService(Context.TELEPHONY_SERVICE);
        String name = telephonyManager.getNetworkOperatorName();
        if (null == name) {
            name = "";
        }
        return name;
    }

    /**
     * 开启 WiFi 网络。
     * @return true 开启操作成功；false 开启操作失败。
     */
    public boolean openWiFi() {
        // If Wi-Fi is already on, this returns true without calling setWifiEnabled. startWiFiAp
        // relies on the mirror case in closeWiFi.
        if (!isWiFiEnable()) {
            return mWifiManager.setWifiEnabled(true);
        }
        return true;
    }

    /**
     * 关闭 WiFi 网络。
     * @return true 关闭操作成功；false 关闭操作失败。
     */
    public boolean closeWiFi() {
        // If Wi-Fi is already off, this returns true without calling setWifiEnabled, so
        // startWiFiAp can go on to start the hotspot.
        if (isWiFiEnable()) {
            return mWifiManager.setWifiEnabled(false);
        }
        return true;
    }

    /**
     * 获取系统设置的 WiFi 状态，该方式获得的不准（热点开启的时候判断不出来）。
     * @return 开启返回 true，否则返回 false。
     */
    public boolean isWiFiEnable() {
        return mWifiManager.isWifiEnabled();
    }

    /**
     * 保存当前的路由器配置。
     */
    public boolean saveWiFiConfig() {
        return mWifiManager.saveConfiguration();
    }

    /**
     * 获取 WiFi 连接速度。
     * @return 速度，单位为 Mbps；失败返回 0。
     */
    public int getLinkSpeed() {
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        // Returns 0 when there is no connection info, so a result of 0 can mean either no link or
        // a failure.
        return wifiInfo != null ? wifiInfo.getLinkSpeed() : 0;
    }

    /**
     * IP 地址。
     * @return 返回的IP 地址是小端存储，失败返回 0。
     */
    public int getIPAddress() {
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        return wifiInfo != null ? wifiInfo.getIpAddress() : 0;
    }

    /**
     * 获取网卡的 MAC 地址。
     *
     * @return 网卡 MAC 地址，失败返回 null。
     */
    public String getMacAddress() {
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        return wifiInfo != null ? wifiInfo.getMacAddress() : null;
    }

    /**
     * 网络标识，获取不到连接信息时返回 0。
     */
    public int getNetworkId() {
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        return wifiInfo != null ? wifiInfo.getNetworkId() : 0;
    }

    /**
     * 信号强度（RSSI），WiFi 未开启或获取不到连接信息时返回 1。
     */
    public int getNetworkLevel() {
        // The fallback is 1, not 0. RSSI is given in dBm and is normally negative, so a positive
        // value marks "no reading".
        if (mWifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                return wifiInfo.getRssi();
            }
        }
        return 1;
    }

    /**
     * 获取登陆的无线路由的 MAC。
     *
     * @return 路由 BSSID 对应的 MAC 或者手机 MAC 地址。
     */
    public byte[] getWiFiLocalMac() {
        // The buffer starts as six zero bytes and is returned unchanged when Wi-Fi is off or no
        // address is found. Each colon-separated part is parsed as hex, so "a4:5e:60:01:02:03"
        // gives bytes 0xa4, 0x5e and so on; 0xa4 is 164, which becomes -92 as a byte. If a part
        // fails to parse, the bytes already filled stay set and the rest stay zero.
        byte[] buf = new byte[6];
        try {
            if (mWifiManager != null && mWifiManager.isWifiEnabled()) {
                WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    String macAddress = wifiInfo.getBSSID();
                    // BSSID 不可用时回退到本机 MAC
                    if (TextUtils.isEmpty(macAddress) || macAddress.equals(DEFAULT_MAC_ADDRESS)) {
                        macAddress = getMacAddress();
                    }

                    if (!TextUtils.isEmpty(macAddress)) {
                        String[] mac = macAddress.split(":");
                        for (int i = 0; i < buf.length && i < mac.length; i++) {
                            buf[i] = (byte) Integer.parseInt(mac[i], 16);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buf;
    }

    /**
     * 往 Wi-Fi 列表中添加配置信息并连接 Wi-Fi。
     *
     *
     * @param wcg  {@link WifiConfiguration} 路由器配置。
     * @return 网络ID。
     */
    public int addAndConnectNetwork(WifiConfiguration wcg) {
        // addNetwork returns -1 on failure. The configuration is saved only when the id is valid
        // and enableNetwork succeeds, but the id is returned even if enabling failed.
        int wcgID = mWifiManager.addNetwork(wcg);
        if (wcgID != -1 && mWifiManager.enableNetwork(wcgID, true)) {
            mWifiManager.saveConfiguration();
        }
        return wcgID;
    }

    /**
     * 断开指定 id 的 WiFi 网络。
     *
     *
     * @param netId 需要断开的网络id。
     */
    public void disConnectWifi(int netId) {
        // The profile is disabled before disconnecting, so the system does not pick this network
        // again right after the disconnect.
        mWifiManager.disableNetwork(netId);
        mWifiManager.disconnect();
    }

    /**
     * 根据 ssid 在配置列表中查找是否存在对应的配置，存在则返回。
     */
    private WifiConfiguration existWiFiConfig(String ssid) {
        // Saved profiles store the SSID inside double quotes, so "Home" must be matched as
        // "\"Home\"". The first match wins, and a null list from getConfiguredNetworks gives null.
        String expectSSID = "\"" + ssid + "\"";
        List<WifiConfiguration> existingConfigs = mWifiManager.getConfiguredNetworks();
        if (existingConfigs == null) {
            return null;
        }
        for (WifiConfiguration existingConfig : existingConfigs) {
            if (expectSSID.equals(existingConfig.SSID)) {
                return existingConfig;
            }
        }
        return null;
    }

    /**
     * 根据认证网络参数创建 WiFi 配置。
     *
     *
     * @param ssid     路由ssid。
     * @param password 路由密码。
     * @param type     {@link WifiCipherType} 认证类型，目前支持三种：WPA WEP OPEN 无密码类型。
     * @return WifiConfiguration对象。
     */
    @SuppressWarnings("WeakerAccess")
    public WifiConfiguration createWiFiConfig(String ssid, String password, WifiCipherType type) {
        // The five bitsets are cleared so that only the fields set by the chosen case below are
        // part of the profile.
        WifiConfiguration wcg = new WifiConfiguration();
        wcg.allowedAuthAlgorithms.clear();
        wcg.allowedGroupCiphers.clear();
        wcg.allowedKeyManagement.clear();
        wcg.allowedPairwiseCiphers.clear();
        wcg.allowedProtocols.clear();
        wcg.SSID = "\"" + ssid + "\"";

        // Wi-Fi 配置信息可能已经被保存到系统（例如，用户曾经连接到同一 Wi-Fi 网络），
        // 因此，要先移除这个网络重新保存这一次输入的新口令，这里
        // 检查当前的 Wi-Fi 配置信息是否存在以前就保存的配置，如果存在就移除这个配置。
        WifiConfiguration tempConfig = existWiFiConfig(ssid);
        if (tempConfig != null) {
            mWifiManager.removeNetwork(tempConfig.networkId);
        }

        // A null type throws NullPointerException here. INVALID matches no case, so that profile
        // has only the quoted SSID and no key management.
        switch (type) {
            case NO_PASSWORD:
                wcg.hiddenSSID = false;
                wcg.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                wcg.status = WifiConfiguration.Status.ENABLED;
                break;
            case WEP:
                wcg.hiddenSSID = true;
                // The WEP key is stored exactly as given. The WPA branch, by contrast, wraps the
                // passphrase in quotes.
                wcg.wepKeys[0] = password;
                wcg.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                wcg.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                wcg.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                wcg.status = WifiConfiguration.Status.ENABLED;
                wcg.wepTxKeyIndex = 0;
                break;
            case WPA:
                // The quotes mark the key as a text passphrase for WifiConfiguration rather than a
                // raw hex key.
                wcg.preSharedKey = "\"" + password + "\"";
                wcg.hiddenSSID = true;
                wcg.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                wcg.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                wcg.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                wcg.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                wcg.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                wcg.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                wcg.status = WifiConfiguration.Status.ENABLED;
                break;
        }

        return wcg;
    }

    /**
     * 获取当前网络类型。
     *
     *
     * @return {@link ConnectivityManager#TYPE_WIFI}
     *         {@link ConnectivityManager#TYPE_MOBILE}
     * @see    NetworkInfo#getType()
     */
    public int getCurNetType() {
        // Returns -1 when there is no active network. Any other value is a
        // ConnectivityManager.TYPE_* constant.
        NetworkInfo info = mConnManager.getActiveNetworkInfo();
        return info != null ? info.getType() : -1;
    }

    /**
     * 获取当前网络子类型。
     *
     *
     * @return 例如：{@link TelephonyManager#NETWORK_TYPE_HSPA} 等。
     * @see    NetworkInfo#getSubtype()
     * @see    TelephonyManager
     */
    public int getCurNetSubType() {
        NetworkInfo info = mConnManager.getActiveNetworkInfo();
        return info != null ? info.getSubtype() : 0;
    }

    /**
     * 获取当前网络子类型名称。
     *
     *
     * @return 例如："HSPA" 等。
     * @see    NetworkInfo#getSubtypeName()
     * @see    TelephonyManager#NETWORK_TYPE_HSPA
     */
    public String getCurNetSubTypeName() {
        NetworkInfo info = mConnManager.getActiveNetworkInfo();
        return info != null ? info.getSubtypeName() : "";
    }

    public String getDomainAddress(final String domain) {
        // The DNS lookup is wrapped in an ICallable and run through ThreadManager's executeSyn. A
        // null address or a null result is passed on to stringNotNull.
        String hostAddress = ThreadManager.getInstance().executeSyn(new ICallable<String>() {
            @Override
            public String doTask() throws Exception {
                InetAddress address = InetAddress.getByName(domain);
                if (null != address) {
                    return address.getHostAddress();
                }
                return null;
            }
        });
        return SysUtils.Text.stringNotNull(hostAddress);
    }

    /**
     * Walks the interfaces that are up and skips loopback addresses. An address counts as IPv4
     * when it has no ':'. The first address of the requested family is returned, and "" is
     * returned when none is found or enumeration throws.
     */
    public String getIPAddress(boolean useIPv4) {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                if (!intf.isUp()) {
                    continue;
                }
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        String sAddr = inetAddress.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(':')<0;

                        if (useIPv4) {
                            if (isIPv4) {
                                return sAddr;
                            }
                        } else {
                            if (!isIPv4) {
                                // For example, "fe80::1%wlan0" becomes "FE80::1". When there is no
                                // '%', indexOf gives -1, so delim<=0 keeps the whole address and
                                // only upper-cases it.
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                return delim<=0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取当前 wifi 状态，当前活动网络为 wifi 但未连接时返回 {@link WifiManager#WIFI_STATE_DISABLED}。
     * @see WifiManager#WIFI_STATE_DISABLED
     * @see WifiManager#WIFI_STATE_DISABLING
     * @see WifiManager#WIFI_STATE_ENABLING
     * @see WifiManager#WIFI_STATE_ENABLED
     * @see WifiManager#WIFI_STATE_UNKNOWN
     */
    public int getWiFiState() {
        // An active Wi-Fi network that is not CONNECTED is reported as DISABLED even if the radio
        // is on. Otherwise the radio state comes straight from WifiManager.
        NetworkInfo info = mConnManager.getActiveNetworkInfo();
        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI
                && info.getState() != NetworkInfo.State.CONNECTED) {
            return WifiManager.WIFI_STATE_DISABLED;
        }
        return mWifiManager.getWifiState();
    }

    /**
     * 是否连接的是 wifi 或移动网络。
     */
    public boolean isCollectWiFiOrMobile() {
        // Checks only the active network's connection, whatever its type, so ethernet or other
        // types also count here.
        NetworkInfo info = mConnManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isMobileNet() {
        // Based only on the last value passed to changeNetState, not on the live connection.
        return mNetState == NetState.M_2G
                || mNetState == NetState.M_3G
                || mNetState == NetState.M_4G;
    }

    /**
     * 获取当前连接的 wifi BSSID。
     */
    public String getWiFiBSSID() {
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        return wifiInfo != null ? wifiInfo.getBSSID() : null;
    }

    /**
     * 判断当前连接的 wifi 是否工作在 2.4g 频段
     * @param ssid 特定 ssid, 可为 null, 建议是当前已连接 wifi 的 ssid
     * @return 21+ 上当前连接的 wifi 工作在 2.4g 频段, 或没有扫描结果,
     *         或扫描到该 ssid 且频率在 2.4g 频段时返回 true, 否则返回 false.
     */
    public boolean is24GFreq(String ssid) {
        // 21+ 判断当前连接的频率
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 on, a connected frequency in the 2.4 GHz band (2437, for example)
            // returns true at once. A 5 GHz one such as 5180 does not return false; it falls
            // through to the scan check below.
            WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
            if (wifiInfo != null && is24GHz(wifiInfo.getFrequency())) {
                return true;
            }
        }

        // 查找该 ssid 的扫描信息, 判断频率
        List<ScanResult> scanResults = mWifiManager.getScanResults();
        // An empty scan list counts as 2.4 GHz. When there are scan results, the answer is true
        // only if some entry with this SSID is in the 2.4 GHz band.
        if (SysUtils.Arrays.isEmpty(scanResults)) {
            return true;
        }
        for (ScanResult sr : scanResults) {
            if (SysUtils.Text.equals(sr.SSID, ssid) && is24GHz(sr.frequency)) {
                return true;
            }
        }

        return false;
    }

    /**
     * @deprecated 同 {@link #is24GFreq}
     */
    @Deprecated
    public boolean is5GFreq(String ssid) {
        // Only the first scan entry with this SSID decides the answer. For example, 5180 gives
        // true and 2412 gives false.
        List<ScanResult> scanResults = mWifiManager.getScanResults();

        if (scanResults == null || scanResults.isEmpty())
            return false;
        for (ScanResult scanResult : scanResults) {
            if (scanResult.SSID.equals(ssid)) {
                return scanResult.frequency > 4900;
            }
        }
        return false;
    }

    /**
     *  根据 ssid 获取当前 wifi 状态。
     */
    @SuppressWarnings("WeakerAccess")
    public int getWiFiStateBySSID(String ssid) {
        // Matches the quoted SSID against saved profiles and returns that profile's
        // WifiConfiguration.Status value, or -1 when there is no list or no match.
        String expectSSID = "\"" + ssid + "\"";
        List<WifiConfiguration> existingConfigs = mWifiManager.getConfiguredNetworks();
        if (existingConfigs == null || existingConfigs.isEmpty()) {
            return -1;
        }

        for (WifiConfiguration config : existingConfigs) {
            if (config.SSID.equals(expectSSID)) {
                return config.status;
            }
        }

        return -1;
    }

    /**
     *  根据 ssid 获取当前 wifi 认证方式。
     */
    public WifiCipherType getWiFiCipher(String ssid) {
        // WEP is checked before WPA, and "WPA2" also contains "WPA". So "[WPA2-PSK-CCMP][ESS]"
        // gives WPA, "[ESS]" gives NO_PASSWORD, and an SSID missing from the scan gives INVALID.
        List<ScanResult> scanResults = mWifiManager.getScanResults();
        if (scanResults == null || scanResults.isEmpty()) {
            return WifiCipherType.INVALID;
        }

        for (ScanResult scanResult : scanResults) {
            if (scanResult.SSID.equals(ssid)) {
                String capabilities = scanResult.capabilities;
                if (capabilities.contains("WEP")) {
                    return WifiCipherType.WEP;
                } else if (capabilities.contains("WPA")) {
                    return WifiCipherType.WPA;
                }
                return WifiCipherType.NO_PASSWORD;
            }
        }
        return WifiCipherType.INVALID;
    }

    public String getWiFiSSID() {
        // Strips the surrounding quotes from the reported name, so "\"Cafe\"" becomes "Cafe". If
        // there are no quotes, a single trailing zero-width space is dropped instead. An empty or
        // missing name gives null.
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            String sSid = wifiInfo.getSSID();
            if (!TextUtils.isEmpty(sSid)) {
                if ('"' == sSid.charAt(0) && '"' == sSid.charAt(sSid.length() - 1)) {
                    sSid = sSid.substring(1, sSid.length() - 1);
                } else if (sSid.charAt(sSid.length() - 1) == 8203) {
                    // ZERO-WIDTH SPACE=8203 (0x200B)
                    sSid = sSid.substring(0, sSid.length() - 1);
                }
                return sSid;
            }
        }
        return null;
    }

    /**
     * 获取源 SSID。
     */
    public byte[] getWiFiOctetSSID() {
        // Everything below needs a non-empty name from getWiFiSSID; getWiFiOctetSSID reuses that
        // name for the fallback and for the comparisons.
        String SSIDName = getWiFiSSID();
        // 不处理空 SSID 名称
        if(TextUtils.isEmpty(SSIDName)) {
            return null;
        }

        /*
         * 使用 Method 获取原始的 SSID Name
         */
        try {
            WifiInfo info = mWifiManager.getConnectionInfo();
            // The raw octets are read by reflecting getWifiSsid and then getOctets. Any reflection
            // failure falls back to the name's bytes in the platform default charset.
            Method method = WifiInfo.class.getMethod("getWifiSsid");
            method.setAccessible(true);
            Object results = method.invoke(info);

            method = results.getClass().getMethod("getOctets");
            method.setAccessible(true);
            byte[] bytes = (byte[]) method.invoke(results);
            // 不处理空指针 bytes
            if(null == bytes || bytes.length <= 0) {
                return SSIDName.getBytes();
            }
            // 如果使用 Get 获取到的原始 bytes 和从 getSSID 得到的 name 相同,
            // 那么就返回原始的 SSID bytes
            byte[] nameBytes = SysUtils.Text.getEncodeBytes(SSIDName, "GBK");
            if(SysUtils.Text.compareTo(nameBytes, bytes)) {
                return bytes;
            }
            nameBytes = SysUtils.Text.getEncodeBytes(SSIDName, "GB2312");
            if(SysUtils.Text.compareTo(nameBytes, bytes)) {
                return bytes;
            }
            nameBytes = SysUtils.Text.getEncodeBytes(SSIDName, "UTF-8");
            if(SysUtils.Text.compareTo(nameBytes, bytes)) {
                return bytes;
            }
            nameBytes = SysUtils.Text.getEncodeBytes(SSIDName, "ISO-8859-1");
            if(SysUtils.Text.compareTo(nameBytes, bytes)) {
                return bytes;
            }

        } catch(Exception e) {
            e.printStackTrace();
        }
        return SSIDName.getBytes();
    }

    public boolean isWifiApOpen() {
        boolean ret = false;
        try {
            // Compares the reflected getWifiApState result with the WIFI_AP_STATE_ENABLED constant
            // read from the same runtime class. Any lookup or cast failure leaves the result
            // false.
            Method method = mWifiManager.getClass().getDeclaredMethod("getWifiApState");
            method.setAccessible(true);
            int actualState = (Integer) method.invoke(mWifiManager);
            Field field = mWifiManager.getClass().getDeclaredField("WIFI_AP_STATE_ENABLED");
            field.setAccessible(true);
            int expectedState = (Integer) field.get(mWifiManager);
            ret = (actualState == expectedState);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 开启 Wifi 热点。
     *
     *
     * @param ssid 热点名。
     * @param pwd  密码，至少8位。
     */
    public boolean startWiFiAp(String ssid, String pwd) {
        // Station Wi-Fi must be off first; if setWifiEnabled(false) fails, no hotspot is
        // attempted. From Android O on, ssid and pwd are not used: startApCompat takes over.
        if (!closeWiFi()) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return startApCompat();
        }

        try {
            // The SSID is set without quotes, unlike in createWiFiConfig. WPA and RSN are allowed
            // with both CCMP and TKIP.
            WifiConfiguration apConfig = new WifiConfiguration();
            apConfig.SSID = ssid;
            apConfig.preSharedKey = pwd;
            apConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            apConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            apConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            apConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            apConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            apConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            apConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            apConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);

            Method method = mWifiManager.getClass().getMethod(
                    "setWifiApEnabled", WifiConfiguration.class, boolean.class);
            method.setAccessible(true);
            // true means the reflected call did not throw; the value it returns is not read.
            method.invoke(mWifiManager, apConfig, true);
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private boolean startApCompat() {
        try {
            // Reads ConnectivityManager's private mService field and calls startTethering on it
            // through the IConnectivityManager interface. true means the call was made; the real
            // outcome arrives later through the receiver, which only logs the code.
            Class connType = ConnectivityManager.class.getClassLoader().loadClass("android.net.IConnectivityManager");
            Log.Tools.d("fond impl class: " + connType);
            Field mServiceFd = ConnectivityManager.class.getDeclaredField("mService");
            mServiceFd.setAccessible(true);
            Log.Tools.d("fond impl field: " + mServiceFd);

            ResultReceiver receiver = new ResultReceiver(null) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    Log.Tools.d("ap resultCode=%d", resultCode);
                }
            };

            Method mStartTethering = connType.getMethod("startTethering",
                    int.class, ResultReceiver.class, boolean.class, String.class);
            mStartTethering.setAccessible(true);

            Log.Tools.d("fond ap method : " + mStartTethering);
            Object value = mStartTethering.invoke(mServiceFd.get(mConnManager),
                    ConnectivityManager.TYPE_MOBILE, receiver, false,
                    ShareData.sAppContext.getPackageName());
            Log.Tools.d("invoke ap method : " + value);
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean stopApCompat() {
        try {
            // Unlike startApCompat, this looks up stopTethering on the ConnectivityManager object
            // itself. It passes the same int argument as the start call.
            Method mStopTethering = mConnManager.getClass().getMethod("stopTethering", int.class);
            mStopTethering.setAccessible(true);
            mStopTethering.invoke(mConnManager, ConnectivityManager.TYPE_MOBILE);
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 关闭热点。
     *
     *
     * @return 关闭是否成功。
     */
    public boolean closeWiFiAp() {
        // Returns true when the hotspot is not on. Below O, the current hotspot configuration is
        // read back and passed to setWifiApEnabled with false.
        if (isWifiApEnabled()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return stopApCompat();
            }

            try {
                Method method = mWifiManager.getClass().getMethod("getWifiApConfiguration");
                method.setAccessible(true);
                WifiConfiguration config = (WifiConfiguration) method.invoke(mWifiManager);

                Method method2 = mWifiManager.getClass().getMethod(
                        "setWifiApEnabled", WifiConfiguration.class, boolean.class);
                method2.setAccessible(true);
                method2.invoke(mWifiManager, config, false);
                return true;

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * 判断热点是否开启。
     *
     *
     * @return true 打开 false 关闭。
     */
    public boolean isWifiApEnabled() {
        try {
            // Used by closeWiFiAp. It uses public getMethod, while isWifiApOpen reads the AP state
            // by another route; here any failure gives false.
            Method method = mWifiManager.getClass().getMethod("isWifiApEnabled");
            method.setAccessible(true);
            return (Boolean) method.invoke(mWifiManager);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 使用 {@link ShareData#sAppContext} 创建 {@link NetUtil} 对象。
     */
    static NetUtil newInstance() {
        // ShareData.sAppContext must be set before this call. A null context makes the constructor
        // throw NullPointerException on getApplicationContext.
        return new NetUtil(ShareData.sAppContext);
    }

    public NetState getNetState() {
        return mNetState;
    }

    /**
     * 设置网络状态。
     */
    public void changeNetState(NetState netState) {
        // The only writer of mNetState. Both getNetState and isMobileNet report whatever was last
        // passed here.
        this.mNetState = netState;
    }

    /**
     * 根据 {@link ScanResult#frequency} 值判断是否为 2.4G 频率。
     */
    private boolean is24GHz(int frequency) {
        // Both bounds are excluded. Channel 1 at 2412 gives true, while 2400 itself or 5745 gives
        // false.
        return frequency > 2400 && frequency < 2500;
    }

    /**
     * getWiFiCipher returns INVALID when the SSID is not in the scan, and createWiFiConfig has no
     * case for it.
     */
    public enum WifiCipherType {
        WEP,
        WPA,
        NO_PASSWORD,
        INVALID
    }

    /**
     * isMobileNet treats only M_2G, M_3G and M_4G as mobile. WIFI, AP and the other values are
     * just stored and returned.
     */
    public enum NetState {
        DISABLE, WIFI, M_2G, M_3G, M_4G, AP, UNKNOWN
    }

}
