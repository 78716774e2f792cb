/*
 * Gateway info that adds the CBEN board block mScmCb2Info and uses it to choose the device
 * wrapper. The static generator returns a McbGwS0CbenDev when that block is present and reports
 * isVaild(), and a plain McbGwS0Dev otherwise. The class also supplies the dictionary key and the
 * valid count for this gateway, clones the board block along with itself, and lists itself, its
 * known slaves and generator-provided infos for callers walking the gateway's devices. Native
 * methods create, delete and control board entries by gateway handle.
 */
package com.galmevo.mcbgw.cben.data;

import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.McbGwModule;
import com.galmevo.mcbgw.cben.dev.McbGwS0CbenDev;
import com.galmevo.mcbgw.data.McbGwInfo;
import com.galmevo.mcbgw.data.McbIInfoGenerator;
import com.galmevo.mcbgw.dev.McbGwS0Dev;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.protocol.dict.DictInterface;
import com.galmevo.wukit.protocol.dict.DictUtils;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 新版CBEN网关设备信息
 */
public class S0CbenGwInfo extends McbGwInfo implements DictInterface {

    /* CBEN网关特有信息 */
    public ClibScmCb2Info mScmCb2Info;

    /** 结构体成员属性 */
    public static String[] memberSequence() {
        // Same names and order as CbenGwInfo.memberSequence(); only the last one, mScmCb2Info, is
        // declared in this class.
        return new String[]{"mDigest", "mCommonInfo", "mGwInfo", "mSlaveDigest", "mConfigBackup", "mUnionCtrl", "mNetworkAbility", "mScmCb2Info"};
    }

    @Override
    public DevInterface createDevInterface() {

        return sDevGenerator.createDevInterface(this);
    }

    //设备生成器
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfo) {
            S0CbenGwInfo s0CbenGwInfo = (S0CbenGwInfo) devInfo;
            // A null or invalid board block falls back to the generic S0 wrapper, so the CBEN
            // wrapper is used only when valid board data is present.
            if(s0CbenGwInfo.mScmCb2Info != null && s0CbenGwInfo.mScmCb2Info.isVaild()){
                return new McbGwS0CbenDev(s0CbenGwInfo);
            }
            return new McbGwS0Dev(s0CbenGwInfo);
        }
    };

    /**
     * 设置设备生成器
     * @param generator 生成器
     */
    public static void setDevGenerator(DevGenerator generator) {
        sDevGenerator = generator;
    }

    @Override
    public S0CbenGwInfo clone() {
        S0CbenGwInfo cloneObj = (S0CbenGwInfo) super.clone();
        //深度拷贝.
        try {
            // Replaces the board block with the result of its own clone(); if that throws, the
            // trace is printed and the copy keeps whatever mScmCb2Info super.clone() set.
            cloneObj.mScmCb2Info = mScmCb2Info == null ? null: mScmCb2Info.clone();

        } catch (CloneNotSupportedException e){
            e.printStackTrace();
        }
        return cloneObj;
    }

    @Override
    public String[] getDictKeys() {
        // There is exactly one key, derived from the serial number by DictUtils.getDefaultKey.
        return new String[] {DictUtils.getDefaultKey(getSn())};
    }

    public static native int jniCreateCbenDev(int handle);

    public static native int jniDeleteCbenDev(int handle, byte id);

    public static native int jniCtrlSimpleCbenDev(int handle, byte id,
                                                            byte ctrlIdx,
                                                            byte setVal,
                                                            byte ctrlIdx2,
                                                            byte setVal2,
                                                            byte ctrl_type);

    @Override
    public int getDictValidNum() {
        // The valid count is the device reset number looked up by this gateway's handle.
        return UiUtils.Dev.getDevResetNum(getHandle());
    }

    @Override
    public List<DevInfoInterface> getInfoInterfaces() {
        List<DevInfoInterface> slaves = new ArrayList<>();
        // The order is fixed: the gateway first, then slaves in mSlaveDigest order, then generator
        // results. For example, two digests with one handle missing from mSlavesInfo, plus one
        // generator returning one info, give a size of 3.
        slaves.add(this);
        // 网关下面的设备
        if (mSlaveDigest != null) {
            for (ClibDevDigest digest : mSlaveDigest) {
                DevInfoInterface slave = mSlavesInfo.get(digest.mHandle);
                if (slave != null) {
                    slaves.add(slave);
                }
            }
        }
        //其它设备, 暂时可以没有.
        for (McbIInfoGenerator infoGenerator : McbGwModule.sIDevInfoGeneratorList) {
            List<DevInfoInterface> devInfo = infoGenerator.getDevInfoInterfaces(this);
            // Each registered generator is asked for extra infos, and results that isEmpty reports
            // as empty add nothing.
            if (!SysUtils.Arrays.isEmpty(devInfo)) {
                slaves.addAll(devInfo);
            }
        }
        Log.Clib.i("LTDEBUG:" + getSn() + " get slave, slave size = " + slaves.size());
        return slaves;
    }
}
