/*
 * Gas sensor info built on HmSensorInfo. Device objects come from a replaceable static generator,
 * which by default wraps the info in a GasSensorSlave. memberSequence lists the member names in
 * order.
 */
package com.galmevo.gassensor.data;

import com.galmevo.gassensor.dev.GasSensorSlave;
import com.galmevo.hmsensor.data.HmSensorInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

/**智能气体探测器的具体信息
 */
public class GasSensorInfo extends HmSensorInfo {
    // 自定义设备生成器
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface info) {
            // The cast means the default generator only accepts GasSensorInfo instances, and any
            // other type throws ClassCastException.
            return new GasSensorSlave((GasSensorInfo)info);
        }
    };

    /**
     * 设置自定义的设备生成器。
     * 
     * @param gen 生成器
     */
    public static void setDevGenerator(DevGenerator gen) {
        // Replaces the generator for all instances, affecting every later createDevInterface call.
        sDevGenerator = gen;
    }

    /** 成员顺序定义。**/
    public static String[] memberSequence() {
        // A new array is returned on each call, so changes by a caller do not carry over.
        return new String[]{"mDigest", "mCommonInfo", "mSensor", "mAlarmTime", "mAlarmInfo", "mCommAlarmInfo",
                "mSupportHisIndex", "mSupportMacbeeV2"};
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }
}
