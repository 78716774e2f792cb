/*
 * Adapts one multi-channel control box behind a gateway to the app's device list, timer, scene and
 * speech interfaces. It works in one of two modes chosen by mStat.mSwitchInit: values 1 and 2 are
 * treated as curtain-motor mode and 4 as multi-channel switch mode, and anything else is unknown.
 * Most entry points check the mode first, then either build UI text or call the native control
 * functions on McbCtrlBoxInfo with this device's handle. Control methods write the requested value
 * into the cached status before sending, so the UI reflects the command without waiting for the
 * device.
 */
package com.galmevo.mcbctrlbox.dev;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.galmevo.base.api.DevRanks;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbctrlbox.R;
import com.galmevo.mcbctrlbox.data.ClibCtrlBoxStat;
import com.galmevo.mcbctrlbox.data.McbCtrlBoxInfo;
import com.galmevo.mcbctrlbox.impl.McbCtrlBoxDevSettingImpl;
import com.galmevo.mcbctrlbox.impl.McbCtrlBoxTimerExtraImpl;
import com.galmevo.mcbctrlbox.impl.McbCtrlBoxTimerParser;
import com.galmevo.mcbctrlbox.ui.McbCtrlBoxModeUnknownFragment;
import com.galmevo.mcbctrlbox.ui.McbCtrlBoxTabFragment;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.data.ClibMcbCommRemote;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.timer.TimerDev;
import com.galmevo.timer.TimerExtraInterface;
import com.galmevo.timer.TimerInterface;
import com.galmevo.timer.TimerUiParser;
import com.galmevo.view.span.StateRoundImageSpan;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.protocol.dict.DictUtils;
import com.galmevo.wukit.protocol.lnkg.SceneDev;
import com.galmevo.wukit.protocol.lnkg.SceneDevJson;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechController;
import com.galmevo.wukit.protocol.speech.impl.ActionType;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;

import java.util.ArrayList;
import java.util.List;

/**
 * 简述：用于表示多路控制盒, 有档位类型(开关), 有窗帘类型. 注意区分!.
 *       所以在使用时, 需要先判断当前属于哪一种类型.
 *
 */
public class McbCtrlBoxSlave extends MacbeeSlave implements TimerDev, SceneDev, WuSpeechController {
    /**
     * Both are null when the constructor receives null info, and every method reading them guards
     * for that except controlOnOffSingle.
     */
    private McbCtrlBoxInfo mInfo;
    private ClibCtrlBoxStat mStat;
    private DefaultDevSettingImpl mDevSettingImpl = null;

    public static final String MCB_CTRL_BOX = "branch.CtrlBoxSlave";

    public McbCtrlBoxSlave(McbCtrlBoxInfo info) {
        super(info);
        this.mInfo = info;
        if (null != mInfo) {
            // mStat aliases the status object held by mInfo, so writes made by the control methods
            // below are visible through mInfo as well.
            mStat = mInfo.mStat;
        }
    }

    public ClibCtrlBoxStat getClibCtrlBoxStat() {
        return mStat;
    }

    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        return null != mInfo ? mInfo.mCommonInfo : null;
    }

    @Override
    public int getMasterHandle() {
        // Returns 0 when either info or its common block is missing.
        if (null != mInfo && null != mInfo.mCommonInfo) {
            return mInfo.mCommonInfo.getMasterHandle();
        }

        return 0;
    }

    @NonNull
    @Override
    public McbSlaveType getSlaveType() {
        return McbSlaveType.MCB_CTRL_BOX;
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.cbox_dev_icon_in_gw;
    }

    @Override
    protected ClibDevDigest getDigest() {
        return null != mInfo ? mInfo.mDigest : null;
    }

    @Override
    public int getDevAttr() {
        // Maps the mode-specific status onto the generic on/off attribute. In switch mode 1 means
        // some channel is on and 2 means all are off. In curtain mode only status 2 reports 2.
        // Unknown mode returns 0.
        if (isSwitchType()) {
            return mStat.getSwitchStatus() == 0 ? 2 : 1;
        }

        if (isCurtainType()) {
            return mStat.getSwitchStatus() == 2 ? 2 : 1;
        }

        return 0;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int attrId, int value) {
        // attrId 1 turns on and 2 turns off, interpreted per mode. Any other id, or an unknown
        // mode, falls through to -2.
        switch (attrId) {
            case 1:
                if (isSwitchType()) {
                    // 0x07 sets bits 0 to 2, switching all three channels at once, the same count
                    // getRoadNames uses.
                    return controlOnOff((byte) 0x07);
                }

                if (isCurtainType()) {
                    return controlCtrlDjDir((byte) 1);
                }
                break;
            case 2:
                if (isSwitchType()) {
                    return controlOnOff((byte) 0x00);
                }

                if (isCurtainType()) {
                    return controlCtrlDjDir((byte) 2);
                }
                break;
        }
        return -2;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        EnhBitSet actions = new EnhBitSet();
        // Only swipe action 17 is offered.
        actions.set(17);
        return actions;
    }

    @Override
    public int getIconRid() {
        return R.drawable.cbox_dev_icon;
    }

    @Override
    public int getNameRid() {
        return R.string.cbox_device_name;
    }

    @Override
    public int getMajorColorRid() {
        int resId = getCommDevStatusRes(true);
        // Falls back to the main theme color when the common status gives no override.
        return resId == 0 ? R.color.comm_main : resId;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder str = new SpannableStringBuilder();
        // A non-zero common status resource, checked first, replaces the mode-specific text.
        int resId = getCommDevStatusRes(false);
        if (resId != 0) {
            str.append(ThemeManager.getString(resId));
        } else {
            if (null != mStat) {
                if (mStat.mSwitchInit == 1
                        || mStat.mSwitchInit == 2) {
                    if (mStat.getSwitchStatus() == 1) {
                        str.append(ThemeManager.getString(R.string.bsvw_comm_open));
                    } else if (mStat.getSwitchStatus() == 2) {
                        str.append(ThemeManager.getString(R.string.bsvw_comm_shutdown));
                    } else {
                        str.append(ThemeManager.getString(R.string.bsvw_comm_online));
                    }
                } else if (mStat.mSwitchInit == 4) {
                    // Switch mode replaces the builder with a span drawn from the status bits, so
                    // the color span below is applied over that image text.
                    str = StateRoundImageSpan.buildStateRound(context, R.dimen.bsvw_font_big,
                            3, mStat.getSwitchStatus());
                } else {
                    str.append(ThemeManager.getString(R.string.cbox_type_unknow));
                }
            } else {
                str.append(ThemeManager.getString(R.string.bsvw_comm_online));
            }
        }

        str.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())), 0,
                str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return str;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean gotoPage) {
        if (gotoPage) {
            Bundle bundle = new Bundle();
            bundle.putInt("bf.k.handle", getHandle());
            bundle.putBoolean("bf.k.st", true);
            // Only the three recognised mode values open the tab page; a null status or any other
            // mode opens the unknown-mode page instead.
            if (null != mStat && (mStat.mSwitchInit == 1
                    || mStat.mSwitchInit == 2
                        || mStat.mSwitchInit == 4)) {
                SimpleActivity.startFragment(context, McbCtrlBoxTabFragment.class.getName(), bundle);
            } else {
                SimpleActivity.startFragment(context, McbCtrlBoxModeUnknownFragment.class.getName(), bundle);
            }
            return true;
        }
        return false;
    }

    @Override
    public String branchId() {
        // Unbound slaves report the generic unbind branch instead of the control-box branch.
        return isUnBound() ? "branch.MacbeeUnbindSlave" : MCB_CTRL_BOX;
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        // Created once per instance, but the handle is refreshed on every call in case it has
        // changed.
        if (null == mDevSettingImpl) {
            mDevSettingImpl = new McbCtrlBoxDevSettingImpl();
        }

        mDevSettingImpl.setHandle(getHandle());
        return mDevSettingImpl;
    }

    @NonNull
    @Override
    public DevRanks getDevRank() {
        return DevRanks.MUL_CONTROL_BOX;
    }

    /**
     * 获取支持的最大遥控器数量
     */
    public int getCurtainMaxSupportRmt() {
        // Returns 0 when device info is missing.
        return null != mInfo ? mInfo.mMaxRemoteNum : 0;
    }

    /**
     * 获取遥控器信息
     * @return 如果找不到设备信息则返回空
     */
    public ClibMcbCommRemote[] getCurtainRemotes() {
        return null != mInfo ? mInfo.mMcbRemotes : null;
    }

    /**
     * 判断当前是否属于窗帘类型
     */
    private boolean isCurtainType() {
        // Values 1 and 2 both count as curtain mode, unlike the single value 4 used by
        // isSwitchType.
        return null != mStat && (mStat.mSwitchInit == 1
                || mStat.mSwitchInit == 2);
    }

    /**
     * 判断当前是否属于档位类型
     */
    private boolean isSwitchType() {
        return null != mStat && mStat.mSwitchInit == 4;
    }

    // ****************************************************************
    //        interface TimerDev
    // ****************************************************************
    private static TimerExtraInterface sTimerExtraImpl;

    @Override
    public TimerInterface getTimerInterface() {
        // Stamps the current handle onto the timer info each time before handing it out.
        if (null != mInfo && mInfo.mTimerInfo != null) {
            mInfo.mTimerInfo.setDevHandle(getHandle());
            return mInfo.mTimerInfo;
        }
        return null;
    }

    @Override
    public TimerExtraInterface getTimerExtraInterface() {
        // Double-checked lock so concurrent first calls create only one shared instance.
        if (null == sTimerExtraImpl) {
            synchronized (McbCtrlBoxSlave.class) {
                if (null == sTimerExtraImpl) {
                    sTimerExtraImpl = new McbCtrlBoxTimerExtraImpl();
                }
            }
        }
        // Rebinds the shared instance to this device; callers must use it before another device
        // calls this method.
        sTimerExtraImpl.setHandle(getHandle());
        return sTimerExtraImpl;
    }

    @Override
    public TimerUiParser getTimerParser() {
        // A new parser is built on every call.
        return new McbCtrlBoxTimerParser();
    }

    /**
     * 控制档位开关
     *
     * @param value 按bit填充, 每一位代表一个关, 比如bit0(0x01)=1, 则通道1打开, 同理bit1(0x02)=1, 则打开2路, 以此类推, bit0代表第1路.
     * @return 与设备的通信结果
     */
    public int controlOnOff(byte value) {
        if (null != mInfo && null != mStat) {
            mStat.mSwitchStat = value;
            // The trailing 0 is passed as the second mask; controlOnOffSingle uses that slot for a
            // per-channel mask.
            return KitRs.clibRsMap(McbCtrlBoxInfo.jniCtrlOnOff(getHandle(), mStat.mSwitchInit, value, (byte) 0));
        }
        return -1;
    }

    /**
     * 控制单个路的开关
     * @param index 路的位索引, 从0开始
     * @param isOn 开启或关闭
     * @return 与设备的通信结果
     */
    public int controlOnOffSingle(byte index, boolean isOn) {
        // Example index 1, isOn true: enable is 0x02 and disable is the byte complement 0xFD. With
        // isOn false, enable is 0 and disable is still 0xFD, so only the addressed bit is
        // described in both cases.
        byte enableData = (byte) (isOn ? (1<<index) : 0x00);
        byte disableData = (byte) (~(1<<index));
        return KitRs.clibRsMap(McbCtrlBoxInfo.jniCtrlOnOff(getHandle(), mStat.mSwitchInit, enableData, disableData));
    }

    /**
     * 控制单个路的开关. index代表路号, dataFlag代表控制数据
     * @return 与设备的通信结果
     */
    public int controlOnOff(byte index, boolean dataFlag){
        if (null != mInfo && null != mStat) {
            // Updates the cached bit first so the local status matches the command even before the
            // device replies.
            setIndexEnable(index, dataFlag);
            return controlOnOffSingle(index, dataFlag);
        }

        return -1;
    }

    /**
     * 控制电机方向
     *
     * @param direct 1 打开, 2 关闭, 4 暂停
     * @return 与设备的通信结果
     */
    public int controlCtrlDjDir(byte direct) {
        if (null != mInfo && null != mStat) {
            // In curtain mode mSwitchStat holds the direction code rather than a channel bitmask.
            mStat.mSwitchStat = direct;
            return KitRs.clibRsMap(McbCtrlBoxInfo.jniCtrlDjDir(getHandle(), mStat.mSwitchInit, direct));
        }
        return -1;
    }

    /**
     * 设置电机的脉冲参数
     *
     * @param pulse 脉宽
     * @param limit 极限值
     * @return 与设备的通信结果
     */
    public int controlCtrlDjParam(short pulse, short limit) {
        if (null != mInfo && null != mStat) {
            // Caches the new pulse and limit before sending.
            mStat.mPulse = pulse;
            mStat.mLimit = limit;
            return KitRs.clibRsMap(McbCtrlBoxInfo.jniCtrlDjParam(getHandle(), pulse, limit));
        }
        return -1;
    }

    public int setName(int index, String content) {
        return setLhxName(index, content);
    }


    /**
     * 设置档位开关的使能
     * @param index 路的位索引, 从0开始
     * @param enable    使能值
     */
    public void setIndexEnable(int index, boolean enable) {
        if (null != mInfo && null != mStat) {
            if (enable) {
                // Example index 2 with enable true ORs in 0x04; false clears bit 2 and keeps the
                // others.
                mStat.mSwitchStat |= (1 << index);
            } else {
                mStat.mSwitchStat &= ~(1 << index);
            }
        }
    }

    /**
     * 获取有效路的名称
     * @return  名称列表
     */
    @NonNull
    public List<String> getRoadNames() {
        List<String> names = new ArrayList<>();
        // Always reads exactly three channel names, indices 0 to 2.
        for (int i=0; i<3; i++) {
            names.add(getLhxName(i));
        }
        return names;
    }

    @Nullable
    public String getRoadName(int index) {
        return getLhxName(index);
    }

    /**
     * 获取有效路的名称, 这里取不同的固定字典索引值来实现该功能
     * @param index 路数的位置, 比如第0个, 第1个...这里需要传递0. 1
     * @return  命名
     */
    private String getLhxName(int index) {
        // Names are stored in the shared dictionary under a key derived from this device's serial
        // number, one entry per channel index.
        return ShareData.sExtDataManager.getDictValue(DictUtils.getDefaultKey(getSn()), index);
    }

    /**
     * 设置名称
     * @param index 路数的位置, 比如第0个, 第1个...这里需要传递0. 1
     * @param content  命名值
     * @return  结果
     */
    private int setLhxName(int index, String content) {
        // String.valueOf turns a null content into the text "null". The valid-entry count from
        // mInfo limits which indices are accepted.
        return ShareData.sExtDataManager.setDictValue(DictUtils.getDefaultKey(getSn()),
                index, String.valueOf(content), mInfo.getDictValidNum());
    }

    @Override
    public SceneDevJson getSceneData() {
        McbGwDev master = getMaster();
        // Scene data needs both the gateway master, whose serial is written alongside this
        // device's, and a known status.
        if (null == master || null == mStat) {
            return null;
        }

        int[] params = new int[2];
        // params[0] records the mode and params[1] the state to restore.
        params[0] = mStat.mSwitchInit;
        params[1] = 0;

        if (isSwitchType()) {
            // Example: status bits 0x05 become 0xf80005, with the constant ORed above the channel
            // bits.
            params[1] = mStat.getSwitchStatus() | 0xf80000;
        } else if (isCurtainType()) {
            params[1] = mStat.getSwitchStatus();
        } else {
            // Unknown modes yield no scene entry.
            return null;
        }

        SceneDevJson config = new SceneDevJson();
        config.setDeviceName("smart_control_box");

        config.setSn(master.getSn(), getSn());

        config.setConfigs(SceneDevJson.buildConfig("control", params));
        return config;
    }



    // ****************************************************************
    //        interface WuSpeechController
    // ****************************************************************
    @Override
    public void speechControl(@NonNull SpeechData speechData) {
        int idx;
        // The channel comes from an explicit switch path when present, otherwise from the first
        // executor id.
        if(speechData.hasSwitchPath()){
            idx = speechData.getSwitchPath();
        }else{
            idx = speechData.getExecutor().getExecuteData().getFirstId();
        }

        // Pause applies only to curtains (direction 4). Other modes report -2. Actions other than
        // pause and power add no result.
        if (speechData.hasAction(ActionType.ACTION_PAUSE)) {
            // 暂停
            int rs = -2;
            if (isCurtainType()) {
                rs = controlCtrlDjDir((byte) 4);
            }
            speechData.addResult(this, ActionType.ACTION_PAUSE, rs);
        } else if (speechData.hasAction(ActionType.ACTION_POWER)) {
            // Converts the 1-based spoken channel to a bit index; idx 2 becomes index 1, bit 0x02.
            // An idx of 0 or less gives a negative index and controls the whole device.
            byte index = (byte) (idx - 1);
            boolean open = speechData.getPower();
            int rs = -1;
            if (index >= 0) {
                if (isSwitchType()) {
                    // A single-channel command in curtain mode is ignored and reports -1.
                    rs = controlOnOff(index, open);
                }
            } else {
                if (isSwitchType()) {
                    rs = controlOnOff(open ? (byte) 0x07 : 0x00);
                } else if (isCurtainType()) {
                    rs = controlCtrlDjDir(open ? (byte) 1
                            : (byte) 2);
                }
            }

            // 添加到执行结果中
            speechData.addResult(this, ActionType.ACTION_POWER, rs);
        }
    }

    @NonNull
    @Override
    public ExecutorType getSpeechExecutorType() {
        return ExecutorType.EXE_MUL_CTRL_BOX;
    }


    @NonNull
    @Override
    public CharSequence getShortDesc() {
        SpannableStringBuilder str = new SpannableStringBuilder();
        // Unlike getMajorDesc, the short status resource is used with no fallback color.
        int resId = getShortDevStatusRes(false);
        if (resId != 0) {
            str.append(ThemeManager.getString(resId));
        } else {
            if(null != mStat) {
                if (mStat.mSwitchInit == 1
                        || mStat.mSwitchInit == 2) {
                    str.append(ThemeManager.getString(R.string.bsvw_comm_online));
                } else if (mStat.mSwitchInit == 4) {
                    // Switch mode returns the oval span directly, skipping the color span applied
                    // to the other cases.
                    return StateRoundImageSpan.buildStateOval(ShareData.sAppContext,
                            R.dimen.bsvw_font_big, 3,
                            mStat.getSwitchStatus());
                } else {
                    str.append(ThemeManager.getString(R.string.cbox_type_unknow));
                }
            } else {
                str.append(ThemeManager.getString(R.string.bsvw_comm_online));
            }
        }
        str.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getShortDevStatusRes(true))), 0,
                str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return str;
    }

    @Override
    public int getSmallIconRid() {
        return R.drawable.cbox_colorful_dev_ic;
    }

    @Override
    public boolean isSupportScene() {
        // Scene support is reported regardless of mode; getSceneData still returns null for
        // unknown modes.
        return true;
    }
}
