/*
 * Device info for the AC controller. It extends the generic WiFi device info with the router state
 * and the DHCP, WAN and hotspot configs, all filled by the native layer. createDevInterface
 * delegates to a static generator. By default that generator builds an IFunsAcDev, and
 * setDevGenerator can replace it for every instance at once. clone deep-copies the four config
 * objects on top of the parent's clone.
 */
package com.galmevo.ifunsac.data;

import android.support.annotation.NonNull;

import com.galmevo.ifunsac.dev.IFunsAcDev;
import com.galmevo.wukit.data.ClibApConfig;
import com.galmevo.wukit.data.ClibDHCPConfig;
import com.galmevo.wukit.data.ClibWanConfig;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.WifiDevInfo;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

/**
 * AC的device信息类
 * @see #memberSequence()
 * @see DevInfoInterface
 */
public class IFunsAcInfo extends WifiDevInfo {

    /** 生成IFunsAcDev类型的device generator */
    private static DevGenerator sDevGenerator = new DevGenerator() {

        @Override
        public DevInterface createDevInterface(DevInfoInterface info) {
            // The cast expects this generator to receive only IFunsAcInfo objects; any other type
            // throws ClassCastException.
            IFunsAcInfo devInfo = (IFunsAcInfo) info;
            return new IFunsAcDev(devInfo);
        }
    };

    public static void setDevGenerator(DevGenerator devGenerator) {
        // The field is static, so the replacement applies to every IFunsAcInfo from then on. A
        // null value makes createDevInterface throw NullPointerException.
        sDevGenerator = devGenerator;
    }



    /* 下为jni赋值的成员变量，不能随意改动 */
    /** 路由器状态 */
    public ClibRouterStat mRouterStat;
    /** DHCP配置 */
    public ClibDHCPConfig mDhcpConfig;
    /** 互联网访问方式配置 */
    public ClibWanConfig mWanConfig;
    /** wifi热点配置*/
    public ClibApConfig mApConfig;
    /* 上为jni赋值的成员变量，不能随意改动 */


    /**
     * jni_function: JniUtil.getCopyInfo(IFunsAcInfo.class)需要使用的回调函数
     * 本回调函数指定了jni层复制时候的赋值顺序
     * @return 成员变量的顺序, 必须与jni层的赋值顺序严格一致。
     */
    @SuppressWarnings("unused")
    public static String[] memberSequence() {
        // The inherited fields come first, so the native copy fills the parent's data before this
        // class's fields.
        return new String[]{
                "mDigest", "mCommonInfo",
                "mRouterStat", "mDhcpConfig", "mWanConfig", "mApConfig"
        };
    }

    public IFunsAcInfo() {
        super();
    }

    /**
     * 深度clone
     */
    @Override
    public IFunsAcInfo clone() {
        // super.clone covers the parent's fields; the four fields below are then replaced with
        // their own copies.
        IFunsAcInfo clone = (IFunsAcInfo) super.clone();

        try {
            clone.mRouterStat = mRouterStat == null ? null : mRouterStat.clone();
            clone.mDhcpConfig = mDhcpConfig == null ? null : mDhcpConfig.clone();
            clone.mWanConfig = mWanConfig == null ? null : mWanConfig.clone();
            clone.mApConfig = mApConfig == null ? null : mApConfig.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return clone;
    }

    /**
     * 获取对应到DevAppliType的大类型，网络家电
     * @return {@link DevAppliType#APPLIANCE} 网络家电
     */
    @Override
    public @NonNull DevAppliType getDevAppliType() {
        return DevAppliType.APPLIANCE;
    }

    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData devData) {
        // The only data passed on is whether the device is online.
        devData.setData(isOnline());
    }

    /**
     * 生成该device info对应的device interface对象
     * @return device interface对象
     */
    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }
}
