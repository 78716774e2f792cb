/*
 * Data record of one irrt slave, adding normal state, work state and IR keys to McbSlaveInfo.
 * createDevInterface turns it into a UI device object through a static, replaceable generator,
 * which by default builds a McbIrrtSlave that reads these same fields. clone deep-copies the
 * record, and the app-type methods report temperature control with an on/off flag.
 */
package com.galmevo.irrt.data;

import android.support.annotation.NonNull;

import com.galmevo.commonaircon.data.ClibCmacIrKey;
import com.galmevo.irrt.dev.McbIrrtSlave;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

public class McbIrrtInfo extends McbSlaveInfo {

    /* 一般状态 */
    public ClibIrrtNormalState mNormalStat;
    public ClibIrrtWorkState   mWorkStat;
    public ClibCmacIrKey[]      mIrKeys;

    /**
     * Static and shared by every instance. setDevGenerator swaps it for all McbIrrtInfo objects at
     * once.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface info) {
            return new McbIrrtSlave((McbIrrtInfo) info);
        }
    };

    /**
     * Also names the inherited mDigest and mCommonInfo fields, placed ahead of the three declared
     * here.
     */
    public static String[] memberSequence() {
        return new String[] {
                "mDigest",
                "mCommonInfo",
                "mNormalStat",
                "mWorkStat",
                "mIrKeys"
        };
    }

    public static void setDevGenerator(DevGenerator devGenerator) {
        sDevGenerator = devGenerator;
    }

    @Override
    public McbIrrtInfo clone() {
        try {
            McbIrrtInfo irrtInfo = (McbIrrtInfo)super.clone();
            if(mNormalStat != null) { irrtInfo.mNormalStat = mNormalStat.clone();}
            if(mWorkStat != null) { irrtInfo.mWorkStat = mWorkStat.clone();}
            if(mIrKeys != null) {
                // The array is rebuilt and each key cloned, so the copy shares no key objects with
                // the source.
                irrtInfo.mIrKeys = new ClibCmacIrKey[mIrKeys.length];
                for(int i =0 ; i < mIrKeys.length; i ++) {
                    irrtInfo.mIrKeys[i] = mIrKeys[i].clone();
                }
            }
            return irrtInfo;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 创建该设备数据对应的用于用户界面显示和操作的设备对象
     *
     * @return 相应设备对象
     */
    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }

    /**
     * 指定当前数据所属设备的应用分类
     *
     * @return 设备的应用分类
     * @see DevAppliType
     */
    @NonNull
    @Override
    public DevAppliType getDevAppliType() {
        return DevAppliType.TEMP_CONTROL;
    }

    /**
     * 获取当前设备的应用分类和状态组合数据
     *
     * @param data 设备应用分类和状态组合数据集合
     * @see DevAppliTypeData
     */
    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData data) {
        // Unbound devices leave data untouched. An offline device, or one with no work state,
        // reports off.
        if (isUnbindStat()) {
            return;
        }

        boolean onoff = false;
        if (isOnline() && mWorkStat != null) {
            onoff = mWorkStat.getOnoff();
        }

        data.setData(onoff);
    }
}
