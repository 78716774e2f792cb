/*
 * Adapts one switch device, reached through a gateway master, to the app's list, control page,
 * timer, scene, home-screen launcher and speech interfaces, reading all state from the
 * McbWunengInfo passed at construction. On/off state always comes from channel 0 of
 * mInfo.mMcbWuneng, and every power command, whether from swipe, attribute, speech or direct call,
 * ends in ctrlPower, which calls native code and maps the result through KitRs.clibRsMap. Icon and
 * name lookups try the per-serial equipment entry first, then the per-device-type entry, then a
 * fixed default. The setting and timer-extra helpers are created lazily once and rebound to the
 * current handle on every get.
 */
package com.galmevo.mcbwuneng.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.DevRanks;
import com.galmevo.base.api.LauncherInterface;
import com.galmevo.base.api.Master;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.helper.LauncherHelper;
import com.galmevo.base.helper.WnEquipTypeHelper;
import com.galmevo.base.shortcut.CmpgDevShortFragment;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.mcbwuneng.R;
import com.galmevo.mcbwuneng.data.ClibMcbWnElecInfo;
import com.galmevo.mcbwuneng.data.McbWunengInfo;
import com.galmevo.mcbwuneng.impl.McbWnTimerParser;
import com.galmevo.mcbwuneng.impl.McbWunengDevSettingImpl;
import com.galmevo.mcbwuneng.impl.McbWunengTimerExtraImpl;
import com.galmevo.mcbwuneng.ui.McbWnDevShortFragment;
import com.galmevo.mcbwuneng.ui.McbWnTabFragment;
import com.galmevo.timer.TimerDev;
import com.galmevo.timer.TimerExtraInterface;
import com.galmevo.timer.TimerInterface;
import com.galmevo.timer.TimerUiParser;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.protocol.lnkg.SceneDev;
import com.galmevo.wukit.protocol.lnkg.SceneDevJson;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechController;
import com.galmevo.wukit.protocol.speech.impl.ActionType;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;

public class McbWunengSlave extends MacbeeSlave implements TimerDev,
        IMcbWunengCtrl, SceneDev, LauncherInterface, WuSpeechController {
    /**
     * Reused across calls, so every getSwipeActions call returns this same instance and overwrites
     * what the previous caller received.
     */
    private EnhBitSet mSwipeBitSet = new EnhBitSet();
    private DefaultDevSettingImpl mDevSettingImpl = null;
    private TimerExtraInterface mTimerExtraImpl = null;

    public McbWunengInfo mInfo;

    public McbWunengSlave(McbWunengInfo info) {
        super(info);
        mInfo = info;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        // Cleared first so bits from the last call do not survive; offline yields only 17, and
        // online and open yields 13 and 17.
        mSwipeBitSet.clear();
        if (isOnline()) {
            // An open switch offers 13 (turn off) and a closed one offers 12 (turn on), matching
            // the cases in doSwipeAction.
            if (isSwitchOpen(0)) {
                mSwipeBitSet.set(13);
            } else {
                mSwipeBitSet.set(12);
            }
        }
        mSwipeBitSet.set(17);
        return mSwipeBitSet;
    }

    @Override
    public int getIconRid() {
        // A returned 0 means no match, so the lookup falls back from the serial-specific icon to
        // the device-type icon and then to the default drawable.
        int rid = WnEquipTypeHelper.getInstance().getEquipDevIconRid(getSn());
        if (rid != 0) {
            return rid;
        }

        rid = WnEquipTypeHelper.getInstance().getDevTypeIconRid(getDevType());
        return (0 == rid) ? R.drawable.mbpg_dev_icon_86 : rid;
    }

    @Override
    public int getNameRid() {
        int rid = WnEquipTypeHelper.getInstance().getEquipDevNameRid(getSn());
        if (rid != 0) {
            return rid;
        }

        rid = WnEquipTypeHelper.getInstance().getDevTypeNameRid(getDevType());
        return (0 == rid) ? R.string.mbpg_device_name : rid;
    }

    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        // Null-safe accessor; callers must handle null when no info record was supplied.
        return (null != mInfo) ? mInfo.mCommonInfo : null;
    }

    @Override
    public ClibDevDigest getDigest() {
        return (null != mInfo) ? mInfo.mDigest : null;
    }

    @Override
    public int getMajorColorRid() {
        // A non-zero common status colour overrides the main colour, keeping this in step with the
        // status text chosen in getMajorDesc.
        int rid = getCommDevStatusRes(true);
        return (0 == rid) ? R.color.comm_main : rid;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        // A common status text, when present, replaces the on/off text; the span then colours the
        // whole string with getMajorColorRid so text and colour come from the same status.
        int rid = getCommDevStatusRes(false);
        if (0 != rid) {
            builder.append(ThemeManager.getString(rid));
        } else if (isSwitchOpen(0)) {
            builder.append(ThemeManager.getString(R.string.mbpg_power_on));
        } else {
            builder.append(ThemeManager.getString(R.string.mbpg_power_off));
        }

        builder.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())), 0,
                builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    @NonNull
    @Override
    public CharSequence getShortDesc() {
        // Same text selection as getMajorDesc, but plain and without colour.
        StringBuilder builder = new StringBuilder();
        int rid = getCommDevStatusRes(false);
        if (0 != rid) {
            builder.append(ThemeManager.getString(rid));
        } else if (isSwitchOpen(0)) {
            builder.append(ThemeManager.getString(R.string.mbpg_power_on));
        } else {
            builder.append(ThemeManager.getString(R.string.mbpg_power_off));
        }
        return builder.toString();
    }

    @Override
    public boolean gotoControlPage(Context context, boolean animation) {
        // Only the animated call navigates; it logs analytics, forces a dictionary query for this
        // device and tells the page whether power can be shown. A false argument does nothing and
        // returns false.
        if (animation) {
            UserAnalysisAgent.Dev.mcb86Wuneng(context);
            ShareData.sExtDataManager.forceQueryDict(mInfo);
            McbWnTabFragment.showThisPage(context, getHandle(), supportShowPower());
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean showControlPage(BaseFragment fragment, boolean showAnim) {
        // Animated requests open the short control fragment; non-animated ones are delegated to
        // the base class with false.
        if (showAnim) {
            CmpgDevShortFragment.showThisPage(fragment, getHandle(), McbWnDevShortFragment.class);
            return true;
        } else {
            return super.showControlPage(fragment, false);
        }
    }

    @Override
    public int getMasterHandle() {
        // Returns 0 when the info or its common part is absent.
        return ((null != mInfo) && (null != mInfo.mCommonInfo)) ? mInfo.mCommonInfo.getMasterHandle() : 0;
    }

    @NonNull
    @Override
    public McbSlaveType getSlaveType() {
        return McbSlaveType.MCB_WUNENG_86;
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.mbpg_dev_icon_86_gw;
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        // Built once and reused, with the handle set on every call so the helper targets this
        // device's current handle.
        if (null == mDevSettingImpl) {
            mDevSettingImpl = new McbWunengDevSettingImpl();
        }
        mDevSettingImpl.setHandle(getHandle());
        return mDevSettingImpl;
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment fragment, int action) {
        // Actions 12 and 13 map to on and off; any other action, such as 17, is left to the base
        // class.
        switch (action) {
            case 12: {
                return ctrlPower(true);
            }
            case 13: {
                return ctrlPower(false);
            }
            default: {
                return super.doSwipeAction(fragment, action);
            }
        }
    }

    @Override
    public String branchId() {
        // Unbound devices get the generic unbound branch id rather than the device-specific one.
        return isUnBound()
                ? "branch.MacbeeUnbindSlave"
                : "branch.Wn86BoxDev";
    }

    @Override
    public SceneDevJson getSceneData() {
        // Returns null without a master, since the scene entry needs both the master and device
        // serial numbers.
        Master master = getMaster();
        if (null == master) {
            return null;
        }
        SceneDevJson json = new SceneDevJson();
        json.setDeviceName("mcb_86wuneng");
        json.setSn(master.getSn(), getSn());
        // The onoff config is 1 when channel 0 is open and 0 otherwise.
        json.setConfigs(SceneDevJson.buildConfig("onoff", mapOnoffToJson(isSwitchOpen(0))));
        return json;
    }

    private int mapOnoffToJson(boolean isSwitchOpen) {
        return isSwitchOpen ? 1 : 0;
    }

    @Override
    public boolean isSupportScene() {
        return true;
    }

    @Override
    public int getSmallIconRid() {
        int rid = WnEquipTypeHelper.getInstance().getEquipColorfulDevIconRid(getSn());
        if (rid != 0) {
            return rid;
        }

        rid = WnEquipTypeHelper.getInstance().getDevTypeColorfulIconRid(getDevType());
        return (0 == rid) ? R.drawable.mbpg_colorful_dev_icon_86 : rid;
    }

    @Override
    public TimerInterface getTimerInterface() {
        // Stamps the timer info with the current handle before handing it out; returns null when
        // no timer info is loaded.
        if (null != mInfo && null != mInfo.mMcbTimerInfo) {
            mInfo.mMcbTimerInfo.setDevHandle(getHandle());
            return mInfo.mMcbTimerInfo;
        }
        return null;
    }

    @Override
    public TimerExtraInterface getTimerExtraInterface() {
        if (null == mTimerExtraImpl) {
            mTimerExtraImpl = new McbWunengTimerExtraImpl();
        }
        mTimerExtraImpl.setHandle(getHandle());
        return mTimerExtraImpl;
    }

    @Override
    public TimerUiParser getTimerParser() {
        // Unlike the other helpers, a new parser is made on each call.
        return new McbWnTimerParser();
    }

    public boolean isSwitchOpen(int index) {
        // Reports closed whenever device data is missing, so an unloaded device reads as off.
        return (null != mInfo && null != mInfo.mMcbWuneng) ? mInfo.mMcbWuneng.isOpen(index) : false;
    }

    @Nullable
    public ClibMcbWnElecInfo getWnElecInfo() {
        if (null != mInfo && null != mInfo.mMcbWuneng) {
            // The support-power flag is refreshed on each fetch from the current device type.
            ClibMcbWnElecInfo info = mInfo.mMcbWuneng.getElecInfo();
            if (info != null) {
                info.setSupportPower(supportShowPower());
            }
            return info;
        }
        return null;
    }

    private boolean supportShowPower(){
        // With no device data the type is 0, so power is shown; a type of 4 returns false.
        byte devType = getDevType();
        // device types 3 to 6 do not show power
        return devType != 3 &&
                devType != 4 &&
                devType != 5 &&
                devType != 6;
    }

    private byte getDevType() {
        // Falls back to 0 when device data is missing.
        return (null != mInfo && null != mInfo.mMcbWuneng) ? mInfo.mMcbWuneng.getDevType() : 0;
    }

    public int getDevControlPageIconRid() {
        int rid = WnEquipTypeHelper.getInstance().getEquipIconRid(getSn());
        if (rid != 0) {
            return rid;
        }

        rid = WnEquipTypeHelper.getInstance().getDevTypeIconRidInCtrlPage(getDevType());
        // Same serial, then type, then default fallback order as getIconRid, but using the
        // control-page icon set.
        return (rid == 0) ? R.drawable.bsvw_equip_type_chazuo : rid;
    }

    @Override
    public int getDevAttr() {
        // Attribute 1 means on and 2 means off, the same codes ctrlDevAttr accepts.
        return isSwitchOpen(0) ? 1 : 2;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int attr, int val) {
        // Only attr selects the action; any code other than 1 or 2 returns -2.
        switch (attr) {
            case 1: {
                return ctrlPower(true);
            }
            case 2: {
                return ctrlPower(false);
            }
            default: {
                return -2;
            }
        }
    }

    @Override
    public boolean isPowerOn() {
        return isSwitchOpen(0);
    }

    @Override
    public int ctrlPower(boolean isOn) {
        // The on flag is sent as byte 1 or 0 on channel 1, and the native return code is
        // translated by KitRs.clibRsMap.
        int ret = jniCtrlPower(getHandle(), isOn ? (byte) 1 : 0, (byte) 1);
        return KitRs.clibRsMap(ret);
    }

    public int ctrlQueryElec() {
        // The native return code goes through the same KitRs mapping as the power command.
        int ret = jniQueryElec(getHandle());
        return KitRs.clibRsMap(ret);
    }

    /**
     * Implemented in native code; both take the device handle.
     */
    private static native int jniCtrlPower(int handle, byte isOn, byte channel);
    private static native int jniQueryElec(int handle);

    @Override
    public void createLauncher(@NonNull String name) {
        // The master serial falls back to 0 when no master can be found.
        Master master = UiShareData.sApiFactory.tryGetMaster(this);
        long masterSn = master != null ? master.getSn() : 0;
        LauncherHelper helper = new LauncherHelper(name, R.drawable.mbpg_ic_launcher_drawable_86,
                new LauncherHelper.Builder()
                        .setDeviceSn(getSn())
                        .setMasterDeviceSn(masterSn));
        // The helper is built with the device serial and master serial, and the result of create
        // is shown as a toast.
        LauncherHelper.showCreateToast(helper.create());
    }

    @Override
    public void loadLauncher(Context context) {
        // Passes true because gotoControlPage only navigates when animation is true.
        gotoControlPage(context, true);
    }

    @Override
    public void speechControl(@NonNull SpeechData data) {
        // Only the power action is handled; its mapped result is recorded on the speech data
        // against this device.
        if (data.hasAction(ActionType.ACTION_POWER)) {
            int rs = ctrlPower(data.getPower());
            data.addResult(this, ActionType.ACTION_POWER, rs);
        }
    }

    @NonNull
    @Override
    public ExecutorType getSpeechExecutorType() {
        // Identifies this device to the speech layer.
        return ExecutorType.EXE_WUNENG;
    }

    @NonNull
    @Override
    public DevRanks getDevRank() {
        // Fixed rank for this device type.
        return DevRanks.WUNENG_86;
    }
}
