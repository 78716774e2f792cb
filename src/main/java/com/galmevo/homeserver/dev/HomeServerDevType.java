/*
 * Makes DevType create a HomeServerInfo for each device matching the given sub and ext type
 * tables.
 */
package com.galmevo.homeserver.dev;

import com.galmevo.homeserver.data.HomeServerInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * 家庭服务器设备型号: 使用HomeServerInfo
 */
public class HomeServerDevType extends DevType {

    public HomeServerDevType(int[] subTypes, int[][] extTypes) {
        super(subTypes, extTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new HomeServerInfo();
    }
}
