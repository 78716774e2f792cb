/*
 * Device data of a control box under a gateway. The native layer fills the state, the timers and
 * the bound remotes, and clone deep-copies them. createDevInterface builds the slave through a
 * replaceable static generator. getDevAppliTypeData derives the on state from the state, and the
 * dictionary key comes from the serial number.
 */
package com.galmevo.mcbctrlbox.data;

import android.support.annotation.NonNull;

import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbctrlbox.dev.McbCtrlBoxSlave;
import com.galmevo.mcbgw.data.ClibMcbCommRemote;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.protocol.dict.DictInterface;
import com.galmevo.wukit.protocol.dict.DictUtils;

/**
 * 多路控制盒子设备数据: 状态、定时器、绑定的射频遥控, 由底层填写; 同时提供控制盒的底层接口.
 * The relay line names live in the cloud dictionary under the box's serial number.
 */
public class McbCtrlBoxInfo extends McbSlaveInfo implements DictInterface {
    /** 状态 */
    public ClibCtrlBoxStat mStat;
    /** 定时器 */
    public ClibCtrlBoxTimerInfo mTimerInfo;
    /** 支持绑定的最大遥控数 */
    public int mMaxRemoteNum;
    /** 已绑定的遥控按键 */
    public ClibMcbCommRemote[] mMcbRemotes;

    public static String[] memberSequence() {
        return new String[]{
                "mDigest",
                "mCommonInfo",
                "mStat",
                "mTimerInfo",
                "mMaxRemoteNum",
                "mMcbRemotes",
        };
    }

    /**
     * Shared by all instances; the default wraps the info in a McbCtrlBoxSlave, and
     * setDevGenerator swaps it for every later createDevInterface call.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfo) {
            return new McbCtrlBoxSlave((McbCtrlBoxInfo) devInfo);
        }
    };

    public static void setDevGenerator(DevGenerator devGenerator) {
        sDevGenerator = devGenerator;
    }

    @Override
    public McbCtrlBoxInfo clone() {
        // The base copy shares the mutable members, so they are cloned one by one below. If a
        // clone throws, the trace is printed and the copy is returned with the members not yet
        // cloned still shared with this object.
        McbCtrlBoxInfo copy = (McbCtrlBoxInfo) super.clone();
        try {
            copy.mStat = mStat == null ? null : mStat.clone();
            copy.mTimerInfo = mTimerInfo == null ? null : mTimerInfo.clone();
            if (mMcbRemotes != null) {
                copy.mMcbRemotes = mMcbRemotes.clone();
                for (int i = 0; i < mMcbRemotes.length; i++) {
                    copy.mMcbRemotes[i] = mMcbRemotes[i].clone();
                }
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return copy;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }

    @NonNull
    @Override
    public DevAppliType getDevAppliType() {
        return DevAppliType.APPLIANCE;
    }

    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData data) {
        // For an unbound device, data is left as it was.
        if (isUnbindStat()) {
            return;
        }
        // on: a relay on (mode 4), or the motor opened (status 1)
        boolean on = mStat != null && (mStat.mSwitchInit == 4 ? !mStat.isAllClose() : mStat.getSwitchStatus() == 1);
        // Example: mode 4 with mSwitchStat 0b010 is on, while mode 1 with status 2 (closed) is
        // off; in either case an offline box reports off. The mode is read from mSwitchInit, not
        // mSwitchNow.
        data.setData(isOnline() && on);
    }

    @Override
    public String[] getDictKeys() {
        // A single key, derived from getSn().
        return new String[]{DictUtils.getDefaultKey(getSn())};
    }

    @Override
    public int getDictValidNum() {
        // The device's reset count, looked up by its handle, serves as the dictionary's valid
        // number.
        return UiUtils.Dev.getDevResetNum(getHandle());
    }

    /**
     * 控制继电器
     *
     * @param switchInit 工作模式
     * @param enable     要打开的路(按bit)
     * @param disable    关闭时为0, 单路控制时为不受影响的路(按bit)
     */
    public static native int jniCtrlOnOff(int handle, byte switchInit, byte enable, byte disable);

    /**
     * 控制电机方向: 1 打开, 2 关闭, 4 暂停
     */
    public static native int jniCtrlDjDir(int handle, byte switchInit, byte dir);

    /**
     * 设置电机的脉宽和极限时间
     */
    public static native int jniCtrlDjParam(int handle, short pulse, short limit);

    /**
     * 绑定遥控的一个按键到盒子
     */
    public static native int jniSetBoxRemote(int handle, int remoteId, byte keyId);

    /**
     * 解除遥控按键的绑定
     */
    public static native int jniDelBoxRemote(int handle, int remoteId, byte keyId);
}
