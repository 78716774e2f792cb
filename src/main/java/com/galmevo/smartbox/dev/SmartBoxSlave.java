/*
 * Wraps a smart box slave on a Macbee gateway whose state sits in a SmartBoxInfo: a bitmask of up
 * to four switch lines plus a group count. Display methods clamp the count and render the mask as
 * state shapes, unless getCommDevStatusRes reports a comm status. Control methods first change the
 * local mask, then send a channel mask and state through native calls, and map the result with
 * KitRs.clibRsMap. The same two switch paths also serve scene data, speech power control and
 * generic attribute control. Line names come from the shared dictionary keyed by the device
 * serial.
 */
package com.galmevo.smartbox.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.DevRanks;
import com.galmevo.base.api.LauncherInterface;
import com.galmevo.base.api.Master;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.helper.LauncherHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.smartbox.R;
import com.galmevo.smartbox.data.ClibSmartBox;
import com.galmevo.smartbox.data.SmartBoxInfo;
import com.galmevo.smartbox.impl.SmartBoxDevSettingImpl;
import com.galmevo.smartbox.impl.SmartBoxTimerExtraImpl;
import com.galmevo.smartbox.impl.SmartBoxTimerParser;
import com.galmevo.smartbox.ui.SmartBoxTabFragment;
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

public class SmartBoxSlave extends MacbeeSlave implements TimerDev, ISmartBoxCtrl, WuSpeechController, SceneDev, LauncherInterface {
    /**
     * Shared state for all methods; mSmartBox may be null until device data arrives, so nearly
     * every accessor checks both levels.
     */
    private SmartBoxInfo mInfo;
    public static final byte ALL_CLOSE = 0x00;
    /**
     * Low four bits set, one per line; it is also passed as the command mask to address every
     * channel at once.
     */
    public static final byte ALL_OPEN = 0x0F;
    public static final byte LINE_MAX = 4;
    public static final byte LINE_ONE = 0x00;
    public static final byte LINE_TWO = 0x01;
    public static final byte LINE_THREE = 0x02;
    public static final byte LINE_FOUR = 0x03;
    private TimerExtraInterface mTimerExtraImpl;
    private DefaultDevSettingImpl mDevSettingImpl;

    /**
     * Reused on each getSwipeActions call, which clears it and sets only bit 17.
     */
    private EnhBitSet mSwipeBitSet = new EnhBitSet();
    public SmartBoxSlave(SmartBoxInfo info) {
        super(info);
        mInfo = info;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        mSwipeBitSet.clear();
        mSwipeBitSet.set(17);
        return mSwipeBitSet;
    }

    @Override
    public int getIconRid() {
        return R.drawable.sbox_dev_icon;
    }

    @Override
    public int getNameRid() {
        return R.string.sbox_device_name;
    }

    @Override
    public int getSmallIconRid() {
        return R.drawable.sbox_colorful_dev_icon;
    }

    @Override
    @NonNull
    public CharSequence getShortDesc() {
        // Order of cases: comm status text first, then line shapes when data is valid, then plain
        // online/connecting text.
        int commDevStatusRes = getCommDevStatusRes(false);
        if (commDevStatusRes != 0) {
            return new SpannableStringBuilder(ShareData.sAppContext.getString(commDevStatusRes));
        } else if (checkDataValid()) {
            byte groupNum = getLineNum();
            // Counts outside 1..4 fall back to four lines; for example, a group count of 0 or 6 is
            // drawn as 4 shapes.
            groupNum = groupNum > 0 && groupNum <= LINE_MAX ? groupNum : LINE_MAX;
            return StateRoundImageSpan.buildStateOval(ShareData.sAppContext, R.dimen.bsvw_font_big, groupNum, mInfo.mSmartBox.getSwitchStat());
        } else {
            if (isOnline()) {
                return new SpannableStringBuilder(ThemeManager.getString(R.string.bsvw_comm_online));
            } else {
                return new SpannableStringBuilder(ThemeManager.getString(R.string.bsvw_comm_connecting));
            }
        }
    }

    @Override
    protected ClibDevDigest getDigest() {
        return mInfo != null ? mInfo.mDigest : null;
    }

    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        return mInfo != null ? mInfo.mCommonInfo : null;
    }

    @Override
    public int getMajorColorRid() {
        int commResId = getCommDevStatusRes(true);
        return commResId == 0 ? R.color.comm_main : commResId;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder desc = new SpannableStringBuilder();
        int commResId = getCommDevStatusRes(false);
        if (commResId != 0) {
            desc.append(ThemeManager.getString(commResId));
        } else {
            // Missing box data shows the online text rather than empty shapes; desc is returned
            // only on the comm-status branch.
            if (mInfo == null || mInfo.mSmartBox == null) {
                return new SpannableStringBuilder(ThemeManager.getString(R.string.bsvw_comm_online));
            }
            byte groupNum = mInfo.mSmartBox.getGroupNum();
            groupNum = groupNum > 0 && groupNum <= LINE_MAX ? groupNum : LINE_MAX;
            return StateRoundImageSpan.buildStateRound(context, R.dimen.bsvw_font_big, groupNum, mInfo.mSmartBox.getSwitchStat());
        }
        return desc;
    }

    @Override
    public SpannableStringBuilder getLabelDesc(Context context) {
        SpannableStringBuilder desc = new SpannableStringBuilder();
        int commResId = getCommDevStatusRes(false);
        if (commResId != 0) {
            desc.append(ThemeManager.getString(commResId));
        } else {
            if (mInfo == null || mInfo.mSmartBox == null) {
                return new SpannableStringBuilder(ThemeManager.getString(R.string.bsvw_comm_online));
            }
            byte groupNum = mInfo.mSmartBox.getGroupNum();
            groupNum = groupNum > 0 && groupNum <= LINE_MAX ? groupNum : LINE_MAX;
            return StateRoundImageSpan.buildStateRoundSmall(context, R.dimen.bsvw_font_small, groupNum, mInfo.mSmartBox.getSwitchStat());
        }
        return desc;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean showErrorToast) {
        // The page opens only when the flag is true, and the same flag is returned, so passing
        // false does nothing and reports false.
        if (showErrorToast) {
            UserAnalysisAgent.Dev.mcbSmartBox(context);

            // 进入悦享盒子页面时，强制查询一次字典
            ShareData.sExtDataManager.forceQueryDict(mInfo);

            SmartBoxTabFragment.showThisPage(context, getHandle());
        }
        return showErrorToast;
    }

    @Override
    public int getMasterHandle() {
        // Returns 0 when either the info or its common info is absent.
        return mInfo != null && mInfo.mCommonInfo != null ? mInfo.mCommonInfo.mMasterHandle : 0;
    }

    @NonNull
    @Override
    public McbSlaveType getSlaveType() {
        return McbSlaveType.SMART_BOX;
    }

    @Override
    public int getDevAttr() {
        return 3;
    }

    @Override
    public boolean isSupportScene() {
        return true;
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.sbox_dev_icon_in_gw;
    }

    @Override
    public boolean checkDataValid() {
        return super.checkDataValid() && mInfo != null && mInfo.mSmartBox != null;
    }

    @Override
    public String branchId() {
        if (isUnBound()) {
            return "branch.MacbeeUnbindSlave";
        } else {
            return "branch.SmartBoxSlave";
        }
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        // Created lazily once, but the handle is set on every call so the returned object always
        // targets this device.
        if (mDevSettingImpl == null) {
            mDevSettingImpl = new SmartBoxDevSettingImpl();
        }
        mDevSettingImpl.setHandle(getHandle());
        return mDevSettingImpl;
    }

    @Override
    public TimerInterface getTimerInterface() {
        if (mInfo != null && mInfo.mSmartBoxTimer != null) {
            // The handle is set before the timer object is handed out; null is returned when no
            // timer data exists.
            mInfo.mSmartBoxTimer.setDevHandle(getHandle());
            return mInfo.mSmartBoxTimer;
        } else {
            return null;
        }
    }

    @Override
    public TimerExtraInterface getTimerExtraInterface() {
        if (mTimerExtraImpl == null) {
            mTimerExtraImpl = new SmartBoxTimerExtraImpl();
        }
        return mTimerExtraImpl;
    }

    @Override
    public TimerUiParser getTimerParser() {
        // A fresh parser on each call, unlike the cached extra-timer object.
        return new SmartBoxTimerParser();
    }

    @NonNull
    @Override
    public DevRanks getDevRank() {
        return DevRanks.SMART_BOX;
    }

    /**
     * 开关各通道，以bit位表示。
     * @param cmd 0～3分别表示通道1～4
     * @param sw 设置开关状态，见宏定义。
     * @return 返回处理结果
     */
    public int ctrlOnOff(byte cmd, byte sw) {
        // The native result is mapped through KitRs.clibRsMap before it is returned to callers.
        return KitRs.clibRsMap(jniCtrlOnOff(getHandle(), cmd, sw));
    }
    /**开始绑定遥控
     * @param type 遥控器按键的个数。
     * @param mask 相应bit位置表示设备通道号。
     */
    public int startBindRemoter(byte type, byte mask) {
        return KitRs.clibRsMap(jniStartBindRemoter(getHandle(), type, mask));
    }
    /**结束绑定遥控
     */
    public int cancelBindRemoter() {
        return KitRs.clibRsMap(jniCancelBindRemoter(getHandle()));
    }
    /**
     *   解绑遥控器（整个遥控器）
     * @param type 遥控器按键的个数。
     * @param sn 遥控器序列号。
     */
    public boolean unBindRemoter(byte type, int sn) {
        // True only when the mapped result is 0.
        return KitRs.clibRsMap(jniUnbindRemoter(getHandle(), type, sn)) == 0;
    }

    public boolean unBindRemoterKey(byte type, int sn, byte key) {
        return KitRs.clibRsMap(jniUnbindRemoterKey(getHandle(), type, sn, key)) == 0;
    }

    public ClibSmartBox getSmartBoxInfo(){
        return mInfo != null ? mInfo.mSmartBox : null;
    }

    /**
     * 查询某路开关的状态
     * @param index 0-3
     * @return 开关状态，是否已经开
     */
    public boolean isLineOpen(int index) {
        return mInfo!=null && mInfo.mSmartBox!=null && ((1 << index) & mInfo.mSmartBox.mSwitchStat) != 0;
    }

    /**
     * 获取开关的路数
     * @return 开关路数
     */
    public byte getLineNum() {
        return mInfo != null && mInfo.mSmartBox != null ? mInfo.mSmartBox.getGroupNum() : 0;
    }

    /**
     * 设置当前路数的开关状态
     * @param line 0-3
     * @param on 是否开
     */
    public void setIndexEnable(int line, boolean on) {
        if(mInfo == null || mInfo.mSmartBox == null){
            return ;
        }
        if(on){
            // Changes only the local mask, with no device call; ctrlSmartBox and ctrlSmartBoxAll
            // send the command afterwards.
            mInfo.mSmartBox.mSwitchStat |= (1 << line);
        }else{
            mInfo.mSmartBox.mSwitchStat &= ~(1 << line);
        }
    }

    /**
     * 切换当前路数开关的状态
     * @param line 切换的路数
     */
    public void setIndexSwitch(int line){
        if(mInfo ==null||mInfo.mSmartBox == null){
            return ;
        }
        // Toggles by reading the current bit and writing its inverse, so it stays local too.
        boolean on = isLineOpen(line);
        setIndexEnable(line,!on);
    }

    public boolean isSignleLine(){
        return mInfo!=null && mInfo.mSmartBox!=null &&
                mInfo.mSmartBox.getGroupNum()==1;
    }

    /**
     * 独立路数开关是否都是开的状态
     */
    public boolean isAllOpen(){
        if(mInfo!=null&&mInfo.mSmartBox!=null){
            byte lineNum = mInfo.mSmartBox.getGroupNum();
            // A count of zero yields false; otherwise the loop stops at the first closed line.
            boolean open = lineNum>0;
            for(int i=0;i<lineNum;i++){
                open &= isLineOpen(i);
                if(!open){
                    break;
                }
            }
            return open;
        }
        return false;
    }

    public boolean isAllClose(){
        // Compares the whole mask with zero, so any set bit, even one above the group count, makes
        // this false.
        return getOnOffStat()== ALL_CLOSE;
    }

    public String getLineName(int line){
        String dictKey = DictUtils.getDefaultKey(getSn());
        String name = ShareData.sExtDataManager.getDictValue(dictKey, line);
        if(TextUtils.isEmpty(name)){
            name = "L"+(line+1);
        }
        return name;
    }

    /**
     * 设置路数名称
     * @param line 0-3
     * @param dictValue 要更新的值
     * @return 设置结果，设备信息为空时返回-1
     */
    public int setLineName(int line, String dictValue){
        if(mInfo == null){
            return -1;
        }
        String dictKey = DictUtils.getDefaultKey(getSn());
        // The key comes from the serial, and the entry index is the line number; the current
        // valid-entry count goes along with the value.
        return ShareData.sExtDataManager.setDictValue(dictKey, line, String.valueOf(dictValue), mInfo.getDictValidNum());
    }

    /**
     * 得到当前字典的有效条数
     * @return 有效条数
     */
    public int getDictValidNum(){
        return mInfo!=null ? mInfo.getDictValidNum() : 0;
    }

    /**
     * 获取当前开关的状态
     * @return 开关状态
     */
    public int getOnOffStat(){
        return mInfo != null && mInfo.mSmartBox != null
                ? mInfo.mSmartBox.getSwitchStat() : 0;
    }

    /**
     * 批量设置所有的开关状态
     * @param on 是否打开
     * @return true 设置成功;  false 设置失败
     */
    public boolean ctrlSmartBoxAll(boolean on){
        if (mInfo == null || mInfo.mSmartBox == null) {
            return false;
        }

        final byte allLine = mInfo.mSmartBox.getGroupNum();
        //批量设置本地的状态
        for(int i=0;i<allLine;i++){
            // Local bits are updated first, so the UI reflects the new state before the device
            // replies.
            setIndexEnable(i, on);
        }
        byte state = 0x00;
        if(on){
            state = ALL_OPEN;
        }else{
            state = ALL_CLOSE;
        }
        // The command mask ALL_OPEN addresses all four channels, and the state is 0x0F or 0x00.
        int ret = ctrlOnOff(ALL_OPEN,state);
        ret = KitRs.clibRsMap(ret);
        return ret == 0;
    }

    /**
     * 设置某一路开关状态
     * @param line 第几路
     * @param on 是否打开
     * @return true 设置成功;  false 设置失败
     */
    public boolean ctrlSmartBox(byte line,boolean on){
        if (mInfo == null || mInfo.mSmartBox == null) {
            return false;
        }
        //开关设置本地状态先
        setIndexEnable(line,on);
        byte cmd = (byte) (1 << line);
        //控制悦享盒子的通道开关
        int ret = ctrlOnOff(cmd,mInfo.mSmartBox.mSwitchStat);
        ret = KitRs.clibRsMap(ret);
        return ret==0;
    }

    @Override
    public SceneDevJson getSceneData() {
        McbGwDev master = getMaster();
        ClibSmartBox smartBox = getSmartBoxInfo();
        if (master != null && smartBox != null){
            SceneDevJson sdj = new SceneDevJson();
            // 设备
            sdj.setDeviceName("single_line_fire");
            sdj.setSn(master.getSn(), getSn());

            // The switch mask is ORed under a fixed upper half; for example, mask 0x05 gives
            // 0x7FFF0005.
            int state = 0x7FFF0000 | smartBox.getSwitchStat();
            sdj.setConfigs(SceneDevJson.buildConfig("onoff", state));
            return sdj;
        }
        // Returns null when either the master gateway or the box data is missing.
        return null;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment srcFmt, int attr, int action) {
        int ret = -1;
        switch (attr){
            // Attribute 1 opens all lines and 2 closes them; any other value returns -1 without a
            // device call.
            case 1:
                ret = ctrlSmartBoxAll(true) ? 0 : ret;
                break;
            case 2:
                ret = ctrlSmartBoxAll(false) ? 0 : ret;
                break;
            default:
        }
        return ret;
    }

    @Override
    public void speechControl(@NonNull SpeechData speechData) {
        // Only the power action is handled; it switches every line, and the result is reported as
        // 0 or -1.
        if (speechData.hasAction(ActionType.ACTION_POWER)){
            boolean isCtrlSucc = ctrlSmartBoxAll(speechData.getPower());
            speechData.addResult(this, ActionType.ACTION_POWER, isCtrlSucc ? 0 : -1);
        }
    }

    @NonNull
    @Override
    public ExecutorType getSpeechExecutorType() {
        return ExecutorType.EXE_SBOX;
    }

    @Override
    public void createLauncher(@NonNull String launcherName) {
        Master master = UiShareData.sApiFactory.tryGetMaster(this);
        // Uses serial 0 for the master when no master is found.
        long masterSn = master != null ? master.getSn() : 0;
        LauncherHelper launcherHelper = new LauncherHelper(launcherName, R.drawable.sbox_ic_launcher_drawable,
                new LauncherHelper.Builder().setDeviceSn(getSn()).setMasterDeviceSn(masterSn));
        LauncherHelper.showCreateToast(launcherHelper.create());
    }

    @Override
    public void loadLauncher(Context context) {
        // Passes true so that opening the launcher always shows the control page.
        gotoControlPage(context, true);
    }

    /**
     * Native calls take the device handle from getHandle; each caller maps their codes through
     * KitRs.clibRsMap.
     */
    private static native int jniCtrlOnOff(int handle, byte cmd, byte sw);
    private static native int jniStartBindRemoter(int handle, byte type, byte mask);
    private static native int jniCancelBindRemoter(int handle);
    private static native int jniUnbindRemoter(int handle, byte type, int sn);
    private static native int jniUnbindRemoterKey(int handle, byte type, int sn, byte key);

}
