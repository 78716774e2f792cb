/*
 * Gateway info whose createDevInterface always goes through its own static generator, which by
 * default wraps the info in a CbenGwDev. Because this class overrides createDevInterface and keeps
 * its own generator field, replacing the S0CbenGwInfo generator does not change what CbenGwInfo
 * instances produce.
 */
package com.galmevo.mcbgw.cben.data;

import com.galmevo.mcbgw.cben.dev.CbenGwDev;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

/**
 * cben 网关设备信息
 * @see S0CbenGwInfo
 * @see McbGwInfo
 */
public class CbenGwInfo extends S0CbenGwInfo {
    //设备生成器
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfo) {
            // The cast holds for the default path, since createDevInterface below passes this.
            return new CbenGwDev((CbenGwInfo) devInfo);
        }
    };

    /**
     * 设置设备生成器
     * @param generator 生成器
     */
    public static void setDevGenerator(DevGenerator generator) {
        sDevGenerator = generator;
    }

    /** 结构体成员属性 */
    public static String[] memberSequence() {
        return new String[]{"mDigest", "mCommonInfo", "mGwInfo", "mSlaveDigest", "mConfigBackup", "mUnionCtrl", "mNetworkAbility", "mScmCb2Info"};
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }
}
