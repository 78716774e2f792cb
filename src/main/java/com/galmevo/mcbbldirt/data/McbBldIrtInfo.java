/*
 * Holds the state of one infrared device host: a name, learned devices, a long-press flag and
 * channel data, alongside fields listed from its parent. memberSequence fixes the field order.
 * clone deep-copies the device array and the channel info. createDevInterface builds the device
 * through a static generator that can be swapped. The channel accessors fall back to 0 or null
 * when channel support is absent, and the static natives cover brand lookup, learning, key sending
 * and matching.
 */
package com.galmevo.mcbbldirt.data;

import com.galmevo.mcbbldirt.dev.McbBldIrtSlave;
import com.galmevo.mnwk.data.McbWukongInfo;
import com.galmevo.wukit.data.ClibIrtChannelData;
import com.galmevo.wukit.data.ClibIrtChannelInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

public class McbBldIrtInfo extends McbWukongInfo {

    public String mAcName;
    public ClibBldIrtDev[] mDevs; // 红外设备列表
    public boolean mSupportDuration; // 长按功能支持标志

    public ClibIrtChannelInfo mChannelInfo; //电视盒的频道信息

    /**
     * Replaces the generator for every instance; it must not be null, since createDevInterface
     * calls it directly.
     */
    public static void setDevGenerator(DevGenerator generator) {
        sDevGenerator = generator;
    }

    /**
     * The default casts the info to McbBldIrtInfo, which holds because createDevInterface below
     * only ever passes this.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface info) {
            return new McbBldIrtSlave((McbBldIrtInfo) info);
        }
    };

    /**
     * The eight names not declared in this class come first, then the four declared here in
     * declaration order.
     */
    public static String[] memberSequence() {
        return new String[]{
                "mDigest",
                "mCommonInfo",
                "mMcbWkNormalStat",
                "mMcbWkWorkStat",
                "mMcbWkAdjust",
                "mIsSupportShortcutPower",
                "mShortcutPower",
                "mTimerInfo",
                "mAcName",
                "mDevs",
                "mSupportDuration",
                "mChannelInfo",
        };
    }

    @Override
    public McbBldIrtInfo clone() {
        McbBldIrtInfo obj = (McbBldIrtInfo) super.clone();
        try {
            if (mDevs != null) {
                // Copies the array and then each device, so every entry of mDevs must be non-null.
                // On CloneNotSupportedException the trace is printed and obj is still returned
                // with whatever was copied so far.
                obj.mDevs = mDevs.clone();
                for (int i = 0; i < mDevs.length; ++i) {
                    obj.mDevs[i] = mDevs[i].clone();
                }
            }
            obj.mChannelInfo = mChannelInfo == null ? null : mChannelInfo.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public boolean isEmergencyWarning() {
        // This device never reports an emergency warning.
        return false;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }

    /**
     * 是否支持频道功能
     */
    public boolean isSupportChannel() {
        // False when no channel info is set, so the getters below never dereference a null
        // mChannelInfo.
        return mChannelInfo != null && mChannelInfo.isSupportChannel();
    }
    /**
     * 频道设置数据发送后固件执行该频道的延迟,单位毫秒
     **/
    public int getChannelDelayMs(){
        // Converts 10 ms units to milliseconds: a stored delay of 5 gives 50. The byte is signed,
        // so a stored 200 arrives as -56 and yields -560.
        return getChannelDelay() * 10;
    }
    /**
     * 频道信息数据发送后固件执行该频道的延迟,单位10毫秒
     **/
    public byte getChannelDelay(){
        // Returns 0 when channels are unsupported, so getChannelDelayMs also gives 0.
        return isSupportChannel() ? mChannelInfo.getChannelDelay() : 0;
    }

    /**
     * 获取频道列表
     */
    public ClibIrtChannelData[] getChannels(){
        // Returns null, not an empty array, when channels are unsupported.
        return isSupportChannel() ? mChannelInfo.getChannels() : null;
    }

    /* ------------------ 品牌获取的 jni 接口 ------------------ */
    // 查询虚拟设备品牌的起始接口
    public static native int jniQueryBrandList(byte category);
    // 同步获取品牌列表
    public static native int jniGetBrandList(String brand_data, ClibBldIrtBrands brand_list);

    /* ------------------ 学习接口与对象管理 ------------------ */
    public static native int jniCreateIrtDev(int local_id, byte category_id, String name);
    /**
     * Each call from here on takes local_id first, and all but jniStopLearnKey also take a byte
     * dev_id, the same type as ClibBldIrtDev.mDevId.
     */
    public static native int jniDeleteIrtDev(int local_id, byte dev_id);
    public static native int jniModifyDevName(int local_id, byte dev_id, String name);
    public static native int jniModifyKeyName(int local_id, byte dev_id, byte ir_key_id, String name);
    public static native int jniLearnIrtKey(int local_id, byte dev_id, byte len_s, byte len_e, String name);
    public static native int jniStopLearnKey(int local_id);
    public static native int jniDeleteIrtKey(int local_id, byte dev_id, byte ir_key_id);
    public static native int jniCtrlIrtKey(int local_id, byte dev_id, byte ir_key_id);
    public static native int jniCtrlIrtDuration(int local_id, byte dev_id, byte ir_key_id, byte duration);
    /**
     * Takes only the local and device ids, with no key id.
     */
    public static native int jniCtrlIrtDurationAgain(int local_id, byte dev_id);

    /* ------------------ 匹配接口 ------------------ */
    public static native int jniStartIrtMatch(byte category_id, String ackData);
    /**
     * match_id is a byte like ClibBldIrtMatchItem.mMatchId, while key_id is an int here.
     */
    public static native int jniTryIrtKey(int local_id, byte match_id, int key_id, byte irt_key_id);
    /**
     * Returns ClibBldIrtMatchItem objects, one of the five classes whose copy info the module
     * records in init.
     */
    public static native ClibBldIrtMatchItem[] jniGetMatchStep(String ack);
}
