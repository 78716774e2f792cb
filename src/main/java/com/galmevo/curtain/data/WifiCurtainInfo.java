/*
 * Holds a Wi-Fi curtain's curtain data and timer info and builds its device object through a
 * static, replaceable generator, which by default wraps the info in a WifiCurtainDev. clone gives
 * the copy its own clones of both objects. getDevAppliTypeData reports online and opened status
 * without the unbound check that the gateway variant makes.
 */
package com.galmevo.curtain.data;

import android.support.annotation.NonNull;

import com.galmevo.curtain.dev.WifiCurtainDev;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.WifiDevInfo;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

/**
 * 窗帘Wifi信息
 *
 */
public class WifiCurtainInfo extends WifiDevInfo {
    public ClibCurtain mCurtain = null;
    public ClibCurtainTimerInfo mCurtainTimer = null;

    /**
     * The cast assumes devInfo is a WifiCurtainInfo; any other type throws ClassCastException.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfo) {
            WifiCurtainInfo curtainInfo = (WifiCurtainInfo)devInfo;
            return new WifiCurtainDev(curtainInfo);
        }
    };

    /**
     * 设置外挂式中DevGenerator实现类，在初始化流程中直接调用即可
     * @param devGenerator DevInterface的构造类
     */
    public static void setDevGenerator(DevGenerator devGenerator) {
        // The generator is shared by every instance and is read again on each createDevInterface
        // call, so a null value makes those calls throw NullPointerException.
        sDevGenerator = devGenerator;
    }

    /**
     * 返回外挂父类和本类的所有字段名称序列数组，用于克隆、序列化和反序列化
     * @return 定义在父类和本类中的字段名称
     */
    public static String[] memberSequence() {
        return new String[] {
                "mDigest",
                "mCommonInfo",
                "mCurtain",
                "mCurtainTimer",
        };
    }

    @Override
    public WifiCurtainInfo clone() {
        WifiCurtainInfo info = null;
        try {
            info = (WifiCurtainInfo)super.clone();
            info.mCurtain = this.mCurtain == null ? null : this.mCurtain.clone();
            info.mCurtainTimer = this.mCurtainTimer != null ? this.mCurtainTimer.clone() : null;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // This is null if super.clone throws CloneNotSupportedException.
        return info;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }

    @Override
    public @NonNull DevAppliType getDevAppliType() {
        return DevAppliType.APPLIANCE;
    }

    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData devAppliTypeData) {
        devAppliTypeData.setData(isOnline());
        // The flag is true only when the device is online, mCurtain is set and its percent exceeds
        // zero. An offline curtain at 50 percent still gives false.
        devAppliTypeData.setExtraData(isOnline() && mCurtain!=null && mCurtain.getPercent()>0);
    }
}
