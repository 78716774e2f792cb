/*
 * Holds the state of a gateway-attached curtain slave (curtain data, timer info and remote-control
 * records) and builds its device object through a static, replaceable generator.
 * createDevInterface hands this info to whichever generator is current at call time. By default
 * that generator picks a battery or a standard slave from the digest's extended type. clone gives
 * the copy its own clones of the curtain and timer objects, and getDevAppliTypeData reports online
 * and opened status for bound devices.
 */
package com.galmevo.curtain.data;

import android.support.annotation.NonNull;

import com.galmevo.curtain.dev.McbCurtainBatterySlave;
import com.galmevo.curtain.dev.McbCurtainSlave;
import com.galmevo.mcbgw.data.ClibMcbCommRemote;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

/**
 * 网关帘控设备
 *
 */
public class McbCurtainInfo extends McbSlaveInfo {
    /** 帘控 */
    public ClibCurtain mCurtain = null;
    /** 窗帘定时信息 */
    public ClibCurtainTimerInfo mCurtainTimer = null;

    /** 窗帘是否支持射频信号控制 */
    public boolean mSupportRemote = false;
    /** 支持的mRemotes数 */
    public int mMaxRemoteNum = 0;
    /** 窗帘所有的射频信息 */
    public ClibMcbCommRemote[] mRemotes = null;

    /**
     * Every extended type other than 59 becomes a McbCurtainSlave. Both casts assume devInfo is a
     * McbCurtainInfo and otherwise throw ClassCastException.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfo) {
            // 扩展类型59为电池款窗帘
            if (devInfo.getDigest().getExttype() == 59) {
                return new McbCurtainBatterySlave((McbCurtainInfo) devInfo);
            }
            return new McbCurtainSlave((McbCurtainInfo) devInfo);
        }
    };

    /**
     * 设置外挂式中DevGenerator实现类，在初始化流程中直接调用即可
     * @param devGenerator DevInterface的构造类
     */
    public static void setDevGenerator(DevGenerator devGenerator) {
        // The generator is shared by all instances and only later createDevInterface calls see the
        // new one. Passing null makes those calls throw NullPointerException.
        sDevGenerator = devGenerator;
    }

    /**
     * 返回外挂父类和本类的所有字段名称序列数组，用于克隆、序列化和反序列化
     * @return 定义在open、mcbgw和本类中的字段名称
     */
    public static String[] memberSequence() {
        return new String[] {
                "mDigest",
                "mCommonInfo",
                "mCurtain",
                "mCurtainTimer",
                "mSupportRemote",
                "mMaxRemoteNum",
                "mRemotes",
        };
    }

    @Override
    public McbCurtainInfo clone() {
        McbCurtainInfo info = null;
        try {
            info = (McbCurtainInfo)super.clone();
            info.mCurtain = this.mCurtain == null ? null : this.mCurtain.clone();
            info.mCurtainTimer = this.mCurtainTimer != null ? this.mCurtainTimer.clone() : null;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // This is null when super.clone throws CloneNotSupportedException, since the exception is
        // only printed.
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
        // Unbound devices return early and leave devAppliTypeData untouched.
        if (isUnbindStat()) {
            return;
        }
        devAppliTypeData.setData(isOnline());
        // The extra flag is true only when the device is online, mCurtain is set and its percent
        // is above zero. For example, online at 30 gives true, while online at 0 gives false.
        devAppliTypeData.setExtraData(isOnline() && mCurtain!=null && mCurtain.getPercent()>0);
    }
}
