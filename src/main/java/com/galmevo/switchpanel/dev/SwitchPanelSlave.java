/*
 * Models a switch panel that sits under a Macbee gateway as a slave device, backed by a
 * SwitchPanelInfo whose mSwitchPanel holds the circuit count, on/off bits and on-mode settings.
 * List rows, labels and short cards read that state to draw one round or oval marker per circuit.
 * Control paths (swipe actions, attribute commands, speech, UI calls) write the requested bits or
 * modes into mSwitchPanel first. They then send them through static JNI calls and map the native
 * code with KitRs.clibRsMap. Circuit names live in the shared dictionary manager under a key
 * derived from the device SN, not in the panel data.
 */
package com.galmevo.switchpanel.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.DevRanks;
import com.galmevo.base.api.LauncherInterface;
import com.galmevo.base.api.Master;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.helper.LauncherHelper;
import com.galmevo.base.shortcut.CmpgDevShortFragment;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.switchpanel.R;
import com.galmevo.switchpanel.data.ClibSwitchPanel;
import com.galmevo.switchpanel.data.SwitchPanelInfo;
import com.galmevo.switchpanel.impl.SwitchPanelDevSettingImpl;
import com.galmevo.switchpanel.impl.SwitchPanelTimerExtraImpl;
import com.galmevo.switchpanel.impl.SwitchPanelTimerParser;
import com.galmevo.switchpanel.ui.SwitchPanelDevShortFragment;
import com.galmevo.switchpanel.ui.SwitchPanelTabFragment;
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

public class SwitchPanelSlave extends MacbeeSlave implements TimerDev, ISwitchPanelCtrl, SceneDev, WuSpeechController, LauncherInterface {

    /**
     * Created lazily by getDevSettingInterface and kept afterwards; its handle is re-set on every
     * call.
     */
    private DefaultDevSettingImpl mDevSetting;
    // 协议层数据
    protected SwitchPanelInfo mInfo;
    // 定时扩展
    private SwitchPanelTimerExtraImpl mSwitchPanelTimerExtra;

    /**
     * The same info object goes to the base class and to mInfo; most accessors still treat mInfo
     * as possibly null.
     */
    public SwitchPanelSlave(SwitchPanelInfo info) {
        super(info);
        mInfo = info;
    }

    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        return mInfo != null ? mInfo.mCommonInfo: null;
    }

    @Override
    public ClibDevDigest getDigest() {
        return mInfo != null ? mInfo.mDigest : null;
    }

    @Override
    public int getMasterHandle() {
        // Yields 0 when either the info or its common block is missing.
        return mInfo != null && mInfo.mCommonInfo != null
                ? mInfo.mCommonInfo.mMasterHandle : 0;
    }

    @Override
    public @NonNull
    McbSlaveType getSlaveType() {
        return McbSlaveType.SWITCH_PANEL;
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.swpn_dev_ic_in_gw;
    }

    @Override
    public boolean checkDataValid() {
        // Requires both the base class check and a present, self-reported-valid switch panel
        // block.
        return super.checkDataValid() && isDataValid();
    }

    @Override
    public int getDevAttr() {
        return 3;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        // Actions 12 and 13 are handled by doSwipeAction as all-on and all-off, so they are
        // offered only when the panel data is valid; 17 is added in every case.
        EnhBitSet actions = new EnhBitSet();

        if (checkDataValid()) {
            // 全路打开 / 全路关闭
            actions.set(12);
            actions.set(13);
        }
        actions.set(17);

        return actions;
    }

    @Override
    public int getIconRid() {
        return R.drawable.swpn_dev_ic;
    }

    @Override
    public int getNameRid() {
        return R.string.swpn_dev_name;
    }

//<<<<<<<<<<<<<<<<<<<<<<<<<<< 列表、短卡片：描述信息 <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        // 获取离线的提示
        int offlineStrRid = getCommDevStatusRes(false);
        // A nonzero resource from getCommDevStatusRes(false) is a status text that takes priority
        // over the circuit markers.
        if (offlineStrRid != 0) {
            return new SpannableStringBuilder(context.getString(offlineStrRid));
        }

        if (checkDataValid()) {
            byte lineNum = getLineNum();
            // The circuit count is clamped for drawing: any value outside 1..4 becomes 4, e.g. 0
            // gives 4, 6 gives 4, 2 stays 2; getLineNum returns a signed byte, so negatives also
            // map to 4.
            byte valideLineNum = (lineNum <= 0 || lineNum > 4) ? (byte) 4 : lineNum;
            return StateRoundImageSpan.buildStateRound(context, R.dimen.bsvw_font_big,
                    valideLineNum, mInfo.mSwitchPanel.getSwitchStatus());
        } else {
            // Without valid panel data the text only tells online apart from still connecting.
            return isOnline() ?
                    new SpannableStringBuilder(context.getString(R.string.bsvw_comm_online)) :
                    new SpannableStringBuilder(context.getString(R.string.bsvw_comm_connecting));
        }
    }

    @Override
    public SpannableStringBuilder getLabelDesc(Context context) {
        int offlineStrRid = getCommDevStatusRes(false);
        if (offlineStrRid != 0) {
            return new SpannableStringBuilder(context.getString(offlineStrRid));
        }

        if (checkDataValid()) {
            byte lineNum = getLineNum();
            byte valideLineNum = (lineNum <= 0 || lineNum > 4) ? (byte) 4 : lineNum;
            return StateRoundImageSpan.buildStateRoundSmall(context, R.dimen.bsvw_font_small,
                    valideLineNum, mInfo.mSwitchPanel.getSwitchStatus());
        } else {
            return isOnline() ?
                    new SpannableStringBuilder(ThemeManager.getString(R.string.bsvw_comm_online)) :
                    new SpannableStringBuilder(context.getString(R.string.bsvw_comm_connecting));
        }

    }

    @Override
    public int getMajorColorRid() {
        // Same status lookup as the descriptions but asking for a color; 0 means no special
        // status, so the main color is used.
        int resId = getCommDevStatusRes(true);
        if (resId == 0) {
            resId = R.color.comm_main;
        }
        return resId;
    }

    @Override
    public int getSmallIconRid() {
        // The plain icon is the fallback when there is no info; otherwise isLhxDevice chooses
        // between the two variants.
        int iconRid = R.drawable.swpn_colorful_dev_icon;
        if (mInfo != null) {
            iconRid = mInfo.isLhxDevice() ?
                    R.drawable.swpn_colorful_lhx_dev_icon :
                    R.drawable.swpn_colorful_dev_icon;
        }
        return iconRid;
    }

    @NonNull
    @Override
    public SpannableStringBuilder getShortDesc() {
        int offlineStrRid = getCommDevStatusRes(false);
        if (offlineStrRid != 0) {
            // No Context parameter here, so strings and markers are built from the application
            // context in ShareData.
            return new SpannableStringBuilder(ShareData.sAppContext.getString(offlineStrRid));
        }

        if (checkDataValid()) {
            byte lineNum = getLineNum();
            byte valideLineNum = (lineNum <= 0 || lineNum > 4) ? (byte) 4 : lineNum;
            return StateRoundImageSpan.buildStateOval(ShareData.sAppContext, R.dimen.bsvw_font_big,
                    valideLineNum, mInfo.mSwitchPanel.getSwitchStatus());
        } else {
            return isOnline() ?
                    new SpannableStringBuilder(ThemeManager.getString(R.string.bsvw_comm_online)) :
                    new SpannableStringBuilder(ThemeManager.getString(R.string.bsvw_comm_connecting));
        }

    }
//>>>>>>>>>>>>>>>>>>>>>>>>>>> 列表、短卡片：描述信息 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>


    @Override
    public boolean gotoControlPage(Context context, boolean checkDataValid) {
        // Opens only when the caller asks for the check and the data is valid; passing false for
        // checkDataValid returns false without opening anything.
        if (checkDataValid && checkDataValid()) {
            UserAnalysisAgent.Dev.mcbSwitchPanel(context);
            // 强制获取字典
            ShareData.sExtDataManager.forceQueryDict(mInfo);
            SimpleActivity.startFragment(context, SwitchPanelTabFragment.class, getHandle());
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean showControlPage(BaseFragment fragment, boolean simpleMode) {
        // Simple mode shows the short-card fragment for this handle; every other case is left to
        // the base class.
        if (simpleMode) {
            CmpgDevShortFragment.showThisPage(fragment, getHandle(), SwitchPanelDevShortFragment.class);
            return true;
        }

        return super.showControlPage(fragment, simpleMode);
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        // One settings instance per slave, with the current handle stamped on each call before it
        // is returned.
        if (mDevSetting == null) {
            mDevSetting = new SwitchPanelDevSettingImpl();
        }
        mDevSetting.setHandle(getHandle());
        return mDevSetting;
    }

    // 处理滑动操作
    @Override
    public int doSwipeAction(@NonNull BaseFragment fragment, int action) {
        int result;
        switch (action) {
            case 12:
                //全路打开
                result = controlSwitchPanel((byte) 15);
                break;

            case 13:
                //全路关闭
                result = controlSwitchPanel((byte) 0);
                break;
            default:
                result = super.doSwipeAction(fragment, action);
                break;
        }
        return result;
    }

    @Override
    public TimerInterface getTimerInterface() {
        // The handle is stamped onto the timer info each time so timer calls reach this device;
        // null when the info has no timer block.
        if (mInfo != null && mInfo.mTimerInfo != null) {
            mInfo.mTimerInfo.setDevHandle(getHandle());
            return mInfo.mTimerInfo;
        }
        return null;
    }

    @Override
    public TimerExtraInterface getTimerExtraInterface() {
        // Lazily built once and then reused, unlike getTimerParser, which returns a new parser on
        // every call.
        if (mSwitchPanelTimerExtra == null) {
            mSwitchPanelTimerExtra = new SwitchPanelTimerExtraImpl();
        }
        return mSwitchPanelTimerExtra;
    }

    @Override
    public TimerUiParser getTimerParser() {
        return new SwitchPanelTimerParser();
    }

    @Override
    public String branchId() {
        // Unbound slaves report the generic unbound branch instead of the switch panel branch.
        return  isUnBound() ? "branch.MacbeeUnbindSlave" : "branch.SwitchPanel";
    }

    @Override
    public SceneDevJson getSceneData() {
        // A scene entry needs both the master SN and this slave's SN, so there is no scene data
        // without a master.
        Master master = getMaster();
        if (master == null) {
            return null;
        }
        SceneDevJson sceneDev = new SceneDevJson();
        sceneDev.setDeviceName("single_line_fire");
        sceneDev.setSn(master.getSn(), getSn());

        // 配置信息
        JSONObject onoffStr = SceneDevJson.buildConfig("onoff", getOnOffStat());
        sceneDev.setConfigs(onoffStr);
        return sceneDev;
    }

    @Override
    public @NonNull DevRanks getDevRank() {
        return DevRanks.SWITCH_PANEL;
    }

    public boolean isSupportRename() {
        return true;
    }

    @Override
    public boolean isSupportScene() {
        return true;
    }

    /**
     * 数据是否有效
     */
    private boolean isDataValid() {
        return mInfo != null && mInfo.mSwitchPanel != null && mInfo.mSwitchPanel.isDataValid();
    }

    public boolean isSupportTimer() {
        return mInfo != null && mInfo.mSwitchPanel != null && mInfo.mSwitchPanel.isSupportTimer();
    }

    public boolean isSupportOnMode() {
        return mInfo != null && mInfo.mSwitchPanel != null && mInfo.mSwitchPanel.isSupportOnMode();
    }

    public boolean isOnWholeMode() {
        // True only when on-mode is supported and the global mode is nonzero.
        return mInfo != null && mInfo.mSwitchPanel != null && mInfo.mSwitchPanel.isSupportOnMode()
                && mInfo.mSwitchPanel.mGlobalMode != 0;
    }

    public byte getWholeMode() {
        if (mInfo != null && mInfo.mSwitchPanel != null && mInfo.mSwitchPanel.isSupportOnMode()) {
            return mInfo.mSwitchPanel.mGlobalMode;
        }
        return 0;
    }

    public byte[] getSingleMode() {
        if (mInfo != null && mInfo.mSwitchPanel != null && mInfo.mSwitchPanel.isSupportOnMode()) {
            // Returns the panel's own array, so changes made by the caller alter the stored modes;
            // null when on-mode is unsupported.
            return mInfo.mSwitchPanel.mKeyOnMode;
        }
        return null;
    }


    /**
     * 是否单路设备
     */
    public boolean isSingleLine() {
        // Exactly one circuit; a count of 0 or missing data gives false.
        return mInfo != null && mInfo.mSwitchPanel != null && mInfo.mSwitchPanel.getLineNum() == 1;
    }

    public byte getLineNum() {
        if (mInfo != null && mInfo.mSwitchPanel != null) {
            return mInfo.mSwitchPanel.getLineNum();
        }
        return 0;
    }

    /**
     * 回路 index 是否选择
     */
    public boolean isIndexSelect(int index) {
        return mInfo != null && mInfo.mSwitchPanel != null && mInfo.mSwitchPanel.isIndexSelect(index);
    }

    public int getOnOffStat() {
        if (mInfo != null && mInfo.mSwitchPanel != null) {
            return mInfo.mSwitchPanel.getSwitchStatus();
        }
        return 0;
    }

    /**
     * 回路名称 list
     */
    public @NonNull List<String> getRoadNames() {
        // Requires mInfo and mSwitchPanel to be non-null, since there is no guard; produces one
        // name per circuit for indices 0 to lineNum - 1, in order.
        List<String> namList = new ArrayList<>();

        for (int i = 0; i < mInfo.mSwitchPanel.getLineNum(); ++i) {
            namList.add(getLhxName(i));
        }

        return namList;
    }

    @Nullable
    @Override
    public String getRoadName(int index) {
        //index 从 0 开始, 显示的名字从 1 开始.
        return getLhxName(index);
    }

    /**
     * 控制所有回路的开关状态
     * @param onOffStat 各回路开关状态的位值
     * @return 错误码，含义参考 {@link KitRs}
     */
    @Override
    public int controlSwitchPanel(byte onOffStat) {
        // Returns -1 without panel data; the local bits are set to the requested value before the
        // native call, so readers see the new state whatever the device answers.
        if (mInfo == null || mInfo.mSwitchPanel == null) {
            return -1;
        }
        mInfo.mSwitchPanel.mOnOffStat = onOffStat;
        return KitRs.clibRsMap(jniSwpnOnOff(getHandle(), onOffStat));
    }

    /**
     * @param index 0开始
     * @return 错误码，含义参考 {@link KitRs}
     */
    @Override
    public int controlSwitchPanel(byte index, boolean on) {
        // Updates the cached bit first, then sends a masked single-circuit command.
        if (mInfo == null || mInfo.mSwitchPanel == null) {
            return -1;
        }
        setIndexEnable(index, on);
        return controlSwitchPanelSingle(index, on);
    }

    /**
     * 控制单路开关状态
     * @param index 0开始
     * @param on 是否打开
     * @return 错误码，含义参考 {@link KitRs}
     */
    @Override
    public int controlSwitchPanelSingle(byte index, boolean on) {
        // 该回路的位值与掩码
        byte nOnOffStat = (byte) (on ? 1 << index : 0);
        byte index_no = (byte) ~(1 << index);
        return KitRs.clibRsMap(jniSwpnCtrlWithMask(getHandle(), nOnOffStat, index_no));
    }

    public int controlWholeMode(byte wholeMode) {
        if (mInfo == null || mInfo.mSwitchPanel == null) {
            return -1;
        }
        // The cached global mode changes before the config is sent, as with the on/off bits.
        mInfo.mSwitchPanel.mGlobalMode = wholeMode;
        return KitRs.clibRsMap(jniConfigGlobalMode(getHandle(), wholeMode));
    }

    public int controlSingleMode(byte[] keyModeArr) {
        if (mInfo == null || mInfo.mSwitchPanel == null) {
            return -1;
        }
        // Stores the caller's array itself, so later changes to it by the caller show through
        // getSingleMode.
        mInfo.mSwitchPanel.mKeyOnMode = keyModeArr;
        return KitRs.clibRsMap(jniConfigOnMode(getHandle(), keyModeArr));
    }

    @Override
    public int setName(int index, String name) {
        // Names are written through the shared dictionary rather than the native rename call.
        return setLhxName(index, name);
    }

    @Override
    public void setIndexEnable(int index, boolean enable) {
        if (mInfo == null || mInfo.mSwitchPanel == null) {
            return;
        }
        // 暂存规则值
        int nOnOffStat = mInfo.mSwitchPanel.mOnOffStat;
        if (enable) {
            nOnOffStat |= 1 << index;
        } else {
            nOnOffStat &= ~(1 << index);
        }
        mInfo.mSwitchPanel.mOnOffStat = nOnOffStat;
    }

    /*
        标签工具的查询/设置回路名称
        注意: 依赖 ShareData.sExtDataManager
     */
    private String getLhxName(int index) {
        // Depends on ShareData.sExtDataManager; the dictionary key comes from this slave's SN and
        // the value slot is the 0-based circuit index.
        return ShareData.sExtDataManager.getDictValue(DictUtils.getDefaultKey(getSn()), index);
    }

    private int setLhxName(int index, String name) {
        // 设置标签名
        return ShareData.sExtDataManager.setDictValue(DictUtils.getDefaultKey(getSn()), index, String.valueOf(name),
                mInfo.getDictValidNum());
    }

    /**
     * 控制指令处理
     *
     * @param attr 属性值
     */
    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int attr, int val) {
        // Attribute 1 switches every circuit on (bits 1111), attribute 2 switches all off, and
        // anything else returns -1 without sending.
        int ret;
        switch (attr) {
            case 1:
                ret = controlSwitchPanel((byte) 15);
                break;

            case 2:
                ret = controlSwitchPanel((byte) 0);
                break;

            default:
                ret = -1;
                break;
        }
        return ret;
    }

    @Override
    public boolean isYsSlave() {
        // 获得数字信息
        ClibDevDigest digest = getDigest();
        // True only when a digest exists and its ext type is one of the two listed values.
        return digest != null
                && (156 == digest.getExttype()
                || 180 == digest.getExttype());
    }

    public SwitchPanelInfo getSwitchPanelInfo() {
        return mInfo;
    }

    @Override
    public ClibSwitchPanel getWitchPanel() {
        // Returns null unless both the info and its switch panel block exist.
        return mInfo != null && mInfo.mSwitchPanel != null
                ? mInfo.mSwitchPanel : null;
    }

    /*
        JNI
     */
    // 开关控制
    private static native int jniSwpnOnOff(int devHandle, byte onOff);

    // 修改名字
    private static native int jniSwpnRename(int devHandle, byte index, String name);

    // 按位控制
    public static native int jniSwpnCtrlWithMask(int devHandle, byte valueData, byte maskData);

    // 单键 on 模式控制
    public static native int jniConfigOnMode(int devHandle, byte[] keyModeArr);

    // 全局模式控制
    public static native int jniConfigGlobalMode(int devHandle, byte mode);


    @Override
    public void speechControl(@NonNull SpeechData speechData) {
        // The speech circuit number counts from 1; without an explicit path, the executor's first
        // id is used instead.
        int path = -1;
        if (speechData.hasSwitchPath()) {
            path = speechData.getSwitchPath();
        } else {
            path = speechData.getExecutor().getExecuteData().getFirstId();
        }

        // A result is recorded only for power actions; other actions leave speechData untouched.
        if (speechData.hasAction(ActionType.ACTION_POWER)) {
            // 开关
            int firePathByte = (byte) (path - 1);
            int ret;
            if (firePathByte < 0) { //-1 全开关
                byte needModify = speechData.getPower() ? (byte) 0xFF : (byte) 0x00;
                ret = KitRs.clibRsMap(jniSwpnCtrlWithMask(getHandle(), needModify, (byte) 0));
            } else if (firePathByte >= getLineNum()) {//超过路数
                ret = -1;
            } else {
                ret = controlSwitchPanel((byte) firePathByte, speechData.getPower());
            }
            speechData.addResult(this, ActionType.ACTION_POWER, ret);
        }

    }

    @Override
    public @NonNull ExecutorType getSpeechExecutorType() {
        return ExecutorType.EXE_SWITCH_PANEL;
    }

    @Override
    public void createLauncher(@NonNull String name) {
        // With no master found, a master SN of 0 is passed to the launcher builder.
        Master master = UiShareData.sApiFactory.tryGetMaster(this);
        long masterSn = master != null ? master.getSn() : 0;
        LauncherHelper helper = new LauncherHelper(name, R.drawable.swpn_ic_launcher_drawable, new LauncherHelper.Builder()
                .setDeviceSn(getSn())
                .setMasterDeviceSn(masterSn));
        // The toast reports the outcome of creating the launcher shortcut.
        LauncherHelper.showCreateToast(helper.create());
    }

    @Override
    public void loadLauncher(Context context) {
        // Opening from a launcher always applies the data validity check, so it does nothing until
        // the panel data is valid.
        gotoControlPage(context, true);
    }
}
