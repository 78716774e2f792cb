/*
 * Device record for a home server: it holds the digest and common Wi-Fi info that HomeServerDev
 * reads, and builds its device object through a replaceable static generator. By default that
 * generator wraps the record in a HomeServerDev, and the record reports itself as an appliance
 * whose type data is only the online flag.
 */
package com.galmevo.homeserver.data;

import android.support.annotation.NonNull;

import com.galmevo.homeserver.dev.HomeServerDev;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.WifiDevInfo;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

public class HomeServerInfo extends WifiDevInfo {
    /**
     * Shared by every instance, so a call to setDevGenerator changes what all later
     * createDevInterface calls build.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfo) {
            return new HomeServerDev(devInfo);
        }
    };

    /**
     * 设置设备对象生成器，不支持继承覆盖HomeServerDev可以调用此方法自行配置自己的设备对象生成器。
     * @param devGenerator 自定义设备对象生成器
     */
    public static void setDevGenerator(DevGenerator devGenerator) {
        sDevGenerator = devGenerator;
    }

    // 保证顺序
    public static String[] memberSequence() {
        // The names match the mDigest and mCommonInfo fields that HomeServerDev reads back through
        // getDigest and getCommWifiInfo.
        return new String[]{
                "mDigest",
                "mCommonInfo",
        };
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }

    @Override
    public HomeServerInfo clone() {
        return (HomeServerInfo) super.clone();
    }

    @NonNull
    @Override
    public DevAppliType getDevAppliType() {
        return DevAppliType.APPLIANCE;
    }

    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData typeData) {
        // 家居化，直接赋值在线状态
        typeData.setData(isOnline());
    }
}
