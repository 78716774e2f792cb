/*
 * Represents a gateway-attached infrared remote slave whose air-conditioner state is kept in a
 * work-stat object taken from the info passed to the constructor. Control setters send native
 * commands and map their result codes, while the change methods only edit that cached state, so
 * callers pair them after a successful send. Scene export reads the cached state into JSON
 * configs. Speech support builds a whole-device executor plus one executor per named remote of
 * category 2 or 3, and speechControl dispatches each request by its execute-data type and remote
 * category.
 */
package com.galmevo.mcbbldirt.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.DevRanks;
import com.galmevo.base.api.Master;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.data.CmacFinalParam;
import com.galmevo.commonaircon.impl.AcCtrlInterface;
import com.galmevo.commonaircon.ui.match.impl.CmacCodeMatchImpl;
import com.galmevo.commonaircon.ui.match.impl.CmacCodeMatchInterface;
import com.galmevo.irrt.dev.McbIrrtSlave;
import com.galmevo.irrt.impl.McbIrrtMatchImpl;
import com.galmevo.mcbbldirt.R;
import com.galmevo.mcbbldirt.data.ClibBldIrtDev;
import com.galmevo.mcbbldirt.data.ClibIrtvConst;
import com.galmevo.mcbbldirt.data.McbBldIrtInfo;
import com.galmevo.mcbbldirt.ui.fragment.BldIrtRemoterListFragment;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.mnwk.data.ClibMcbWkNormalStat;
import com.galmevo.mnwk.data.ClibMcbWkWorkStat;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.protocol.lnkg.SceneDev;
import com.galmevo.wukit.protocol.lnkg.SceneDevJson;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechController;
import com.galmevo.wukit.protocol.speech.data.ExecuteData;
import com.galmevo.wukit.protocol.speech.data.word.ExecutorItem;
import com.galmevo.wukit.protocol.speech.data.word.SpeechItem;
import com.galmevo.wukit.protocol.speech.impl.ActionType;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @class McbBldIrtSlave
 * 蒙奇网关从设备-万能遥控。
 */
public class McbBldIrtSlave extends MacbeeSlave implements AcCtrlInterface,
        CmacCodeMatchImpl, SceneDev, WuSpeechController {

    private McbBldIrtInfo           mInfo;
    /**
     * Same object as mbInfo.mMcbWkWorkStat, so the change methods edit the info's own state; the
     * constructor dereferences mbInfo, so a null info fails construction.
     */
    private ClibMcbWkWorkStat       mWorkStat;
    /**
     * One instance reused by getSwipeActions, which clears and refills it on every call, so all
     * callers share it.
     */
    private EnhBitSet mSwipeBitSet = new EnhBitSet();

    public McbBldIrtSlave(McbBldIrtInfo mbInfo) {
        super(mbInfo);
        mInfo = mbInfo;
        mWorkStat = mbInfo.mMcbWkWorkStat;
    }


    @Override
    public SceneDevJson getSceneData() {
        // The scene serial pair needs the master serial, so without a master no scene data is
        // produced.
        Master master = getMaster();
        if (master == null) {
            return null;
        }

        SceneDevJson json = new SceneDevJson();

        json.setDeviceName("ir_repeater_V2");
        json.setSn(master.getSn(), this.getSn());

        // When off, only the onoff config is exported and mode, temperature, fan and direction are
        // omitted.
        if (getPower()) {
            json.setConfigs(
                    SceneDevJson.buildConfig("onoff", mapOnoffToJson(true)),
                    SceneDevJson.buildConfig("mode", getMode()),
                    SceneDevJson.buildConfig("temp", mapTempToJson(getTemp())),
                    SceneDevJson.buildConfig("fan", mapWindToJson(getWind())),
                    SceneDevJson.buildConfig("direction", getWindDirect())
            );
        } else {
            json.setConfigs(SceneDevJson.buildConfig("onoff", mapOnoffToJson(false)));
        }

        return json;
    }

    private int mapOnoffToJson(boolean isOn) {
        return isOn ? 1 : 0;
    }

    private int[] mapTempToJson(byte temp){
        //电表支持温度为16-30
        temp = BsLogicUtils.Business.limitValue((byte) 16, (byte) 30, temp).byteValue();
        // Temperature is first clamped to 16..30, so 35 is exported as the conversion of 30; the
        // conversion result is paired with 1.
        int cent = UiUtils.TempHum.getCent4Fah(temp);
        return new int[] { cent, 1 };
    }

    private int mapWindToJson(byte wind) {
        /**
         * SDK   ||    APP    ||        电表
         *  0       无风(0)          高(1)
         *  1       低风(1)          中(2)
         *  2       中风(2)          低(3)
         *  3       高风(3)          无(4)
         *  30        自动           自动
         */
        wind = BsLogicUtils.Business.limitValue((byte)0, (byte)3, wind).byteValue();
        // After clamping to 0..3, nonzero values are mirrored as 4 minus wind: 1 gives 3, 2 gives
        // 2, 3 gives 1, and 0 stays 0.
        return wind != 0 ? 4 - wind : wind;
    }

    @Override
    public CmacCodeMatchInterface getCodeMatchInterface() {
        // 匹配码接口
        return new McbIrrtMatchImpl();
    }

    @Override
    public int setPower(boolean power) {
        // The five setters only send the command and return the mapped result; they never touch
        // mWorkStat, which doSpeechAcCtrl updates itself after a zero result.
        return KitRs.clibRsMap(
                McbIrrtSlave.jniMcbIrrtCtrlPower(getHandle(), power));
    }

    @Override
    public int setMode(byte mode) {
        return KitRs.clibRsMap(
                McbIrrtSlave.jniMcbIrrtCtrlMode(getHandle(), mode));
    }

    @Override
    public int setTemp(byte temp) {
        return KitRs.clibRsMap(
                McbIrrtSlave.jniMcbIrrtCtrlTemp(getHandle(), temp));
    }

    @Override
    public int setWind(byte wind) {
        return KitRs.clibRsMap(
                McbIrrtSlave.jniMcbIrrtCtrlWind(getHandle(), wind));
    }

    @Override
    public int setWindDirect(byte windDirect) {
        return KitRs.clibRsMap(
                McbIrrtSlave.jniMcbIrrtCtrlDirect(getHandle(), windDirect));
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int type, int param) {
        // Attribute control is not handled here and always reports -1, while getDevAttr always
        // reports 0.
        return -1;
    }

    @Override
    public int getDevAttr() {
        return 0;
    }


    public boolean getPower() {
        // Without a work stat the getters report off and zero values instead of failing.
        return (mWorkStat != null && mWorkStat.getOnoff());
    }

    public byte getMode() {
        return (mWorkStat != null) ? mWorkStat.getMode() : 0;
    }

    public byte getTemp() {
        return (mWorkStat != null) ? mWorkStat.getTemp() : 0;
    }

    public byte getWind() {
        return (mWorkStat != null) ? mWorkStat.getWind() : 0;
    }

    public byte getWindDirect() {
        return (mWorkStat != null) ? mWorkStat.getWindDirect() : 0;
    }

    public McbBldIrtInfo getBldSlaveInfo() {
        return mInfo;
    }

    public String getBldSlaveName() {
        return (mInfo != null) ? mInfo.mAcName : null;
    }

    public ClibBldIrtDev[] getBldRemoters() {
        return (mInfo != null) ? mInfo.mDevs : null;
    }

    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        return (mInfo != null) ? mInfo.mCommonInfo : null;
    }

    @Override
    public int getMasterHandle() {
        // Falls back to 0 when either the info or its common info is missing.
        return (mInfo != null && mInfo.mCommonInfo != null)
                ? mInfo.mCommonInfo.mMasterHandle : 0;
    }

    @NonNull
    @Override
    public McbSlaveType getSlaveType() {
        return McbSlaveType.MCB_BLD_IRT;
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.bld_ic_dev_gw;
    }

    @Override
    public boolean isSupportScene() {
        return true;
    }

    @Override
    protected ClibDevDigest getDigest() {
        return (mInfo != null) ? mInfo.mDigest : null;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        mSwipeBitSet.clear();
        // Bit 17 is the only swipe action offered.
        mSwipeBitSet.set(17);
        return mSwipeBitSet;
    }

    @Override
    public int getIconRid() {
        return R.drawable.bld_ic_dev_gw;
    }

    @Override
    public int getNameRid() {
        return R.string.bldirt_irt_name;
    }

    @Override
    public int getMajorColorRid() {
        return R.color.comm_main;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // A nonzero status resource from getCommDevStatusRes(false) wins; otherwise the online
        // text is shown.
        int resId = getCommDevStatusRes(false);
        if (resId != 0) {
            ssb.append(ThemeManager.getString(resId));
        } else {
            ssb.append(ThemeManager.getString(com.galmevo.irrt.R.string.bsvw_comm_online));
        }
        return ssb;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean needControlPage) {
        // The analytics event is logged before opening the remote list page, and the flag is
        // returned unchanged so callers learn whether a page was opened.
        if (needControlPage) {
            UserAnalysisAgent.Dev.mcbIrrt(context);
            BldIrtRemoterListFragment.showThisPage(context, getHandle());
        }
        return needControlPage;
    }

    @NonNull
    @Override
    public DevRanks getDevRank() {
        return DevRanks.IRT_BLD;
    }

    @Override
    public int getSmallIconRid() {
        return R.drawable.bld_colorful_ic_dev_gw;
    }

    public boolean isIrtInvalid() {
        final ClibMcbWkNormalStat stat = getNormalState();
        // Treated as invalid when the normal state is missing or its mIrValid flag is false.
        return (stat == null || !stat.mIrValid);
    }

    public boolean hasIrtCode() {
        final ClibMcbWkNormalStat stat = getNormalState();
        // Needs both a valid flag and an IR id that CmacFinalParam.invalidIrtId does not reject,
        // so it is stricter than the negation of isIrtInvalid.
        return (stat != null && stat.mIrValid &&
                !CmacFinalParam.invalidIrtId(stat.mIrId));
    }

    public ClibMcbWkNormalStat getNormalState() {
        return (mInfo != null) ? mInfo.mMcbWkNormalStat : null;
    }

    public void changePower(boolean oldPower) {
        if (mWorkStat != null) {
            // Stores the argument as given; nothing is inverted here.
            mWorkStat.setOnoff(oldPower);
        }
    }

    public void changeNextWindDirect() {
        if (mWorkStat != null) {
            // Toggles between 0 and 1, and any nonzero direction, for example 2, becomes 0.
            if (mWorkStat.getWindDirect() == 0) {
                mWorkStat.setWindDirect((byte) 1);
            } else {
                mWorkStat.setWindDirect((byte) 0);
            }
        }
    }

    public void changeNextWind() {
        if (mWorkStat != null) {
            // Steps downward 3, 2, 1, 0, then -1 wraps to 3; a stored 6 gives 5, which is also out
            // of range and becomes 3.
            byte wind = (byte) (mWorkStat.getWind() - 1);
            if (wind < 0 || wind > 3) {
                wind = 3;
            }
            mWorkStat.setWind(wind);
        }
    }

    public void changeNextMode() {
        if (mWorkStat != null) {
            // Cycles 0 through 4 and wraps back to 0, so 4 becomes 0 and any out-of-range result
            // also becomes 0.
            byte mode = (byte) (mWorkStat.getMode() + 1);
            if (mode < 0 || mode > 4) {
                mode = 0;
            }
            mWorkStat.setMode(mode);
        }
    }

    public void changeLocalTemp(byte temp) {
        if (mWorkStat != null) {
            // Clamps to 16..30 before caching, for example 12 becomes 16.
            if (temp < 16) {
                temp = 16;
            } else if (temp > 30) {
                temp = 30;
            }
            mWorkStat.setTemp(temp);
        }
    }

    private void changeLocalMode(byte mode) {
        // Out-of-range modes are replaced by 0 before caching; unlike changeNextMode this sets the
        // value directly instead of stepping.
        if (mode < 0 || mode > 4) {
            mode = 0;
        }
        if (null != mWorkStat) {
            mWorkStat.setMode(mode);
        }
    }

    @Nullable
    public List<SpeechItem> buildSpeechItem() {
        // Returns an empty list, not null, when mInfo is missing.
        List<SpeechItem> result = new ArrayList<>();
        if (null == mInfo) {
            return result;
        }

        // 构建空调名执行体
        String name = mInfo.mAcName;
        // Name fallback order is mAcName, then nickname, then the device name resource plus the
        // last four of the serial; the air-conditioner suffix is appended only on the fallback
        // paths.
        if (SysUtils.Text.isEmpty(name)) {
            name = getNickName();
            if (SysUtils.Text.isEmpty(name)) {
                name = ThemeManager.getString(getNameRid())
                        + SysUtils.Format.formatLast4Post(getSn());
            }
            name += ThemeManager.getString(R.string.bldirt_type_air);
        }
        // The whole-device executor always comes first and carries no remote, so speechControl
        // routes it to the air-conditioner path.
        ExecutorItem commonItem = buildExecutorItem(name, null);
        result.add(commonItem);

        // 按类型构建红外设备执行体
        if (null != mInfo.mDevs) {
            // Unnamed remotes are skipped, and only categories 2 and 3 are added because
            // speechControl handles only those two.
            for (ClibBldIrtDev irdDev : mInfo.mDevs) {
                if (SysUtils.Text.isEmpty(irdDev.getName())) {
                    continue;
                }
                if (irdDev.getCategoryId() == 2
                        || irdDev.getCategoryId() == 3) {
                    ExecutorItem item = buildExecutorItem(irdDev.getName(), irdDev);
                    result.add(item);
                }
            }
        }
        return result;
    }

    @Override
    public @NonNull ExecutorType getSpeechExecutorType() {
        return ExecutorType.EXE_BLD_IRT;
    }

    /***
     * 创建执行体
     * @param name 执行体名称
     * @param irtDev 执行体红外设备, 若是整个设备则参数传空
     */
    private ExecutorItem buildExecutorItem(String name, ClibBldIrtDev irtDev) {
        // Every executor is marked as a specific device; plain ExecuteData versus IrtExecutorData
        // is what later tells the two kinds apart.
        ExecutorItem item = ExecutorItem.buildItem(name, ExecutorType.EXE_BLD_IRT);
        if (null == irtDev) {
            item.setExecuteData(new ExecuteData(this));
        } else {
            item.setExecuteData(new IrtExecutorData(this, irtDev));
        }
        item.setSpecificDev(true);
        return item;
    }

    @Override
    public void speechControl(@NonNull SpeechData data) {
        ExecuteData executeData = data.getExecuteData();
        // 空调控制
        if (!(executeData instanceof IrtExecutorData)) {
            if (isIrtInvalid() || !hasIrtCode()) {
                return;
            }
            doSpeechAcCtrl(data);
            //电视、机顶盒控制
        } else {
            IrtExecutorData irtData = (IrtExecutorData) executeData;
            if (null == irtData.mIrtDev) {
                return;
            }
            // Remotes of any other category are ignored and no result is recorded.
            if (irtData.mIrtDev.getCategoryId() == 2) {
                doSpeechTvCtrl(data, irtData.mIrtDev);
            } else if (irtData.mIrtDev.getCategoryId() == 3) {
                doSpeechStbCtrl(data, irtData.mIrtDev);
            }
        }
    }

    private int sendIrtKeyCmd(byte devId, byte key) {
        // Sends one key to the remote identified by devId through the native call and maps its
        // result code.
        return KitRs.clibRsMap(McbBldIrtInfo.jniCtrlIrtKey(getHandle(), devId, key));
    }

    private void doSpeechAcCtrl(@NonNull SpeechData data) {
        // 开关, 开关为0时, 后续其它设置忽略
        if (data.hasAction(ActionType.ACTION_POWER)) {
            // An off request returns right after sending power, so temperature and mode in the
            // same request are not sent.
            int rs = setPower(data.getPower());
            data.addResult(this, ActionType.ACTION_POWER, rs);
            if (!data.getPower()) {
                return;
            }
        }

        //设置空调温度
        if (data.hasAction(ActionType.ACTION_AIRCON_TEMP)) {
            int temp;
            // Relative requests move one degree from the cached temperature, for example 30 up
            // gives 31, which the following bounding with 16 and 30 limits before sending.
            if (data.hasTrendTransfor()) {
                temp = getTemp();
                temp += (data.getTrendTrandforUp()) ? 1 : (-1);
            } else {
                temp = (int) data.getTemp();
            }
            temp = (byte) (SpeechData.rangValue(temp, 16, 30));
            int rs = setTemp((byte) temp);
            // The cache is updated only on a zero result, so a failed send leaves the displayed
            // temperature unchanged.
            if (rs == 0) {
                changeLocalTemp((byte) temp);
            }
            data.addResult(this, ActionType.ACTION_AIRCON_TEMP, rs);
        }

        // 调整空调模式
        if (data.hasAction(ActionType.ACTION_AIRCON_MODE) && data.hasTempMode()) {
            int mode = data.getTempMode();
            int rs;

            // Modes above 4 are not sent and are reported as -2; values up to 4 go to setMode.
            if (mode <= 4) {
                rs = setMode((byte) mode);
            } else {
                rs = -2;
            }

            if (rs == 0) {
                // Only a successful send is mirrored into the cached mode.
                changeLocalMode((byte) mode);
            }
            data.addResult(this, ActionType.ACTION_AIRCON_MODE, rs);
        }
    }

    private void doSpeechTvCtrl(@NonNull SpeechData data, ClibBldIrtDev irtDev) {
        if (null == irtDev) {
            return;
        }

        // 设置开关
        if (data.hasAction(ActionType.ACTION_POWER)) {
            // The power key is sent whatever on or off state was requested, and the byte sent is
            // the enum ordinal, so reordering TvKey constants changes the code sent.
            int rs = sendIrtKeyCmd(irtDev.mDevId, (byte) ClibIrtvConst.TvKey.IV_KEY_POWER.ordinal());
            data.addResult(this, ActionType.ACTION_POWER, rs);
            // 音量范围调整
        } else if (data.hasAction(ActionType.ACTION_VOICE) && data.hasTrendTransfor()) {
            ClibIrtvConst.TvKey key = (data.getTrendTrandforUp()) ? ClibIrtvConst.TvKey.IV_KEY_VOL_UP : ClibIrtvConst.TvKey.IV_KEY_VOL_DOWN;
            int rs = sendIrtKeyCmd(irtDev.mDevId, (byte) key.ordinal());
            data.addResult(this, ActionType.ACTION_VOICE, rs);
            // 频道范围调整
        } else if (data.hasAction(ActionType.ACTION_CHANNEL_CHANGE) && data.hasTrendTransfor()) {
            // Channel changes are answered with -2 and nothing is sent.
            data.addResult(this, ActionType.ACTION_CHANNEL_CHANGE, -2);
        }
    }

    private void doSpeechStbCtrl(@NonNull SpeechData data, ClibBldIrtDev irtDev) {
        if (null == irtDev) {
            return;
        }

        // 设置开关
        if (data.hasAction(ActionType.ACTION_POWER)) {
            // Same structure as the TV path, but the key byte comes from StbKey ordinals.
            int rs = sendIrtKeyCmd(irtDev.mDevId, (byte) ClibIrtvConst.StbKey.STB_KEY_POWER.ordinal());
            data.addResult(this, ActionType.ACTION_POWER, rs);
            // 音量范围调整
        } else if (data.hasAction(ActionType.ACTION_VOICE) && data.hasTrendTransfor()) {
            ClibIrtvConst.StbKey key = (data.getTrendTrandforUp()) ? ClibIrtvConst.StbKey.STB_KEY_VOL_UP : ClibIrtvConst.StbKey.STB_KEY_VOL_DOWN;
            int rs = sendIrtKeyCmd(irtDev.mDevId, (byte) key.ordinal());
            data.addResult(this, ActionType.ACTION_VOICE, rs);
            // 频道范围调整
        } else if (data.hasAction(ActionType.ACTION_CHANNEL_CHANGE) && data.hasTrendTransfor()) {
            // As with TV, channel changes are answered with -2 and nothing is sent.
            data.addResult(this, ActionType.ACTION_CHANNEL_CHANGE, -2);
        }
    }

    @Override
    public String branchId() {
        return "branch.McbBldIrtSlave";
    }

    /**
     * Carries the target remote so speechControl can tell per-remote executors from the
     * whole-device one and read its category and device id.
     */
    private static class IrtExecutorData extends ExecuteData {

        ClibBldIrtDev mIrtDev;

        IrtExecutorData(McbBldIrtSlave slave, ClibBldIrtDev irtDev) {
            super(slave);
            mIrtDev = irtDev;
        }
    }
}
