/*
 * Gateway device type: it hands the device and sub-type tables to DevType and declares sub-type
 * and extension-type codes. createDevInfo builds device info.
 */
package com.galmevo.mcbgw.dev;

import com.galmevo.mcbgw.data.McbGwInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * 美宝网关的设备类型.
 */
public class McbGwDevType extends DevType {
     /** 美宝主设备. */
     public static final int SUBTYPE_MACBEE_GATEWAY = 0x1e;
     /** Macbee_GW 设备. */
     public static final int SUBTYPE_MACBEE_GATEWAY_GW = 0x9f;
     /** Macbee_MB 设备. */
     public static final int SUBTYPE_MACBEE_GATEWAY_MB = 0x9e;
     /** RCU设备. */
     public static final int SUBTYPE_MACBEE_GATEWAY_RCU = 0xa0;

     /** 美宝主设备. */
     public static final int EXTTYPE_MACBEE_GATEWAY_S0 = 8;
     /** 美宝主设备. */
     public static final int EXTTYPE_MACBEE_GATEWAY_G1 = 1;
     /** 美宝主设备. */
     public static final int EXTTYPE_MACBEE_GATEWAY_G2 = 2;

     public McbGwDevType(int[] devTypes, int[][] subTypes) {
          super(devTypes, subTypes);
     }

     /**
      * 根据设备类型信息来创建设备接口信息
      */
     @Override
     public DevInfoInterface createDevInfo() {
          // Creates a new McbGwInfo on every call, so device instances never share one info
          // object.
          return new McbGwInfo();
     }
}
