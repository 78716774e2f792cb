/*
 * Adapts one curtain slave on a gateway to the app's device, timer, scene, speech and launcher
 * contracts. Status text, icons and page routing are read from the McbCurtainInfo given to the
 * constructor. Each curtain* command calls a static native method with getHandle() and maps its
 * raw result through KitRs.clibRsMap. The setting, detail, timer-extra and speech helpers are
 * created on first request and reused afterwards. Swipe actions and attribute control both end in
 * curtainSetStatus with status 0 or 1.
 */
package com.galmevo.curtain.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.DetailInfoInterface;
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
import com.galmevo.curtain.R;
import com.galmevo.curtain.data.ClibCurtain;
import com.galmevo.curtain.data.McbCurtainInfo;
import com.galmevo.curtain.impl.CurtainDetailInfoImpl;
import com.galmevo.curtain.impl.CurtainDevSettingImpl;
import com.galmevo.curtain.impl.CurtainSpeechController;
import com.galmevo.curtain.impl.CurtainTimerExtraImpl;
import com.galmevo.curtain.impl.CurtainTimerParser;
import com.galmevo.curtain.ui.CurtainControlFragment;
import com.galmevo.curtain.ui.CurtainDevShortFragment;
import com.galmevo.curtain.ui.CurtainSetTypeFragment;
import com.galmevo.curtain.ui.CurtainTabFragment;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.data.ClibMcbCommRemote;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.timer.TimerDev;
import com.galmevo.timer.TimerExtraInterface;
import com.galmevo.timer.TimerInterface;
import com.galmevo.timer.TimerUiParser;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.protocol.lnkg.SceneDev;
import com.galmevo.wukit.protocol.lnkg.SceneDevJson;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechController;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;
import com.galmevo.wukit.tools.Log;

public class McbCurtainSlave extends MacbeeSlave implements TimerDev, CurtainDev, SceneDev,
        WuSpeechController, LauncherInterface {
    /**
     * Set by the constructor, yet most getters still check it for null and fall back to null, 0,
     * -1 or offline text.
     */
    private McbCurtainInfo mInfo;
    private DefaultDevSettingImpl mDevSettingImpl;
    private DetailInfoInterface mDevInfoImpl;
    private TimerExtraInterface mTimerExtraImpl;
    private CurtainSpeechController mCurtainSpeechCtrller;
    /**
     * One instance is reused, so every caller of getSwipeActions receives the same object, and a
     * later call overwrites what earlier callers hold.
     */
    private EnhBitSet mSwipeBitSet = new EnhBitSet();

    public McbCurtainSlave(McbCurtainInfo info) {
        super(info);
        mInfo = info;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        // Clearing first keeps the shared set at exactly bit 17, whatever was set on it before.
        mSwipeBitSet.clear();
        mSwipeBitSet.set(17);
        return mSwipeBitSet;
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment fragment, int bit) {
        int status;
        // Bits 12 and 14 send status 0, and bits 13 and 15 send status 1. For example, bit 15
        // becomes curtainSetStatus((byte) 1). Any other bit is handed to the superclass.
        switch (bit) {
            case 12:
            case 14:
                status = 0;
                break;
            case 13:
            case 15:
                status = 1;
                break;
            default:
                return super.doSwipeAction(fragment, bit);
        }
        return curtainSetStatus((byte) status);
    }

    @Override
    public String branchId() {
        // 这个接口用来获取设备对应的前端分支
        if (isUnBound()) {
            return "branch.MacbeeUnbindSlave";
        }
        return "branch.curtaindev";
    }

    @Override
    public int getIconRid() {
        return R.drawable.crtn_dev_icon;
    }

    @Override
    public int getNameRid() {
        return R.string.crtn_dev_name;
    }

    @Override
    public int getMajorColorRid() {
        // A zero result means no special state colour, so the normal colour is used. Any other
        // value is used directly as the colour resource id.
        int desc = getCommDevStatusRes(true);

        // 根据不同的状态返回不同状态描述的颜色
        return desc == 0 ? R.color.comm_main : desc;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context ctx) {
        SpannableStringBuilder majorDesc = new SpannableStringBuilder();

        int desc = getCommDevStatusRes(false);
        // A non-zero status resource replaces the whole description, so the percent text below is
        // built only when it is 0.
        if (desc != 0) {
            majorDesc.append(ThemeManager.getString(desc));
        } else {
            if (mInfo != null && mInfo.isOnline() && mInfo.mCurtain != null) {
                Log.Activity.d(mInfo.mCurtain.toString());
                int percent = mInfo.mCurtain.getPercent();
                // 0 gives the closed text and 100 gives the fully-open text. Any other value gives
                // the open text followed by the number, so 40 becomes the open string plus "40%".
                // Offline info or missing curtain data gives the offline text.
                if (percent == 0) {
                    majorDesc.append(ThemeManager.getString(R.string.crtn_dev_desc_close));
                } else if (percent == 100) {
                    majorDesc.append(ThemeManager.getString(R.string.crtn_dev_desc_full_open));
                } else {
                    majorDesc.append(ThemeManager.getString(R.string.crtn_dev_desc_open)).append(String.valueOf(percent)).append("%");
                }
            } else {
                majorDesc.append(ThemeManager.getString(R.string.bsvw_comm_offline));
            }
        }

        int length = majorDesc.length();
        // The span colours the whole text. The colour comes from getMajorColorRid, which calls
        // getCommDevStatusRes again with true, so text and colour are chosen by separate calls.
        majorDesc.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return majorDesc;
    }

    @Override
    public boolean gotoControlPage(Context ctx, boolean isMain) {
        // From the main entry, analytics is recorded first. It opens the tab page when curtain
        // type data is valid and the type-setting page otherwise. Any other entry opens the plain
        // control page. The return value echoes isMain, not whether a page was started.
        if (isMain) {
            UserAnalysisAgent.Dev.mcbCurtin(ctx);
            ClibCurtain curtainData = getCurtainData();
            if (curtainData != null && curtainData.isTypeDataValid()) {
                SimpleActivity.startFragment(ctx, CurtainTabFragment.class, getHandle());
            } else {
                SimpleActivity.startFragment(ctx, CurtainSetTypeFragment.class, getHandle());
            }
        } else {
            SimpleActivity.startFragment(ctx, CurtainControlFragment.class, getHandle());
        }
        return isMain;
    }

    @Override
    public boolean showControlPage(BaseFragment bf, boolean isMain) {
        // 如果是单击进入的控制页，就单独判断窗帘的特殊处理
        if (isMain) {
            ClibCurtain curtainData = getCurtainData();
            if (curtainData != null && curtainData.isTypeDataValid()) {
                CmpgDevShortFragment.showThisPage(bf, getHandle(), CurtainDevShortFragment.class);
                return true;
            }
        }
        return super.showControlPage(bf, isMain);
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        // Created once, but the handle is set again on every call, so the setting object always
        // carries the current getHandle().
        if (mDevSettingImpl == null) {
            mDevSettingImpl = new CurtainDevSettingImpl();
        }
        mDevSettingImpl.setHandle(getHandle());
        return mDevSettingImpl;
    }

    @Override
    public DetailInfoInterface getDetailInfoInterface() {
        if (mDevInfoImpl == null) {
            // Built with this slave and cached. Unlike the setting object, nothing is pushed into
            // it on later calls.
            mDevInfoImpl = new CurtainDetailInfoImpl(this);
        }
        return mDevInfoImpl;
    }

    @Override
    public ClibDevDigest getDigest() {
        return mInfo != null ? mInfo.mDigest : null;
    }

    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        return mInfo != null ? mInfo.mCommonInfo : null;
    }

    @Override
    public int getMasterHandle() {
        // Returns 0 when either the info or its common info is absent.
        return mInfo == null || mInfo.mCommonInfo == null ? 0 : mInfo.mCommonInfo.getMasterHandle();
    }

    @NonNull
    @Override
    public McbSlaveType getSlaveType() {
        return McbSlaveType.MCB_CURTAIN;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // ****************************** 界面展示需要的数据   ***************************************** //
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public int getIconRidInGwPage() {
        return R.drawable.crtn_dev_icon_in_gw;
    }

    @Override
    public int getSmallIconRid() {
        return R.drawable.crtn_colorful_dev_icon;
    }

    @NonNull
    @Override
    public CharSequence getShortDesc() {
        // Works like getMajorDesc with shorter strings. It asks getShortDevStatusRes with false. A
        // percent between the ends shows as the number alone, for example "40%", while 100 uses
        // the open string. Missing or offline data shows the connecting text instead of offline.
        // It returns a plain String with no colour span.
        int desc = getShortDevStatusRes(false);
        if (desc != 0) {
            return ThemeManager.getString(desc);
        }

        StringBuilder shortDesc = new StringBuilder();
        if (mInfo != null && mInfo.isOnline() && mInfo.mCurtain != null) {
            Log.Activity.d(mInfo.mCurtain.toString());
            int percent = mInfo.mCurtain.getPercent();
            if (percent == 0) {
                shortDesc.append(ThemeManager.getString(R.string.crtn_dev_desc_close1));
            } else if (percent == 100) {
                shortDesc.append(ThemeManager.getString(R.string.crtn_dev_desc_open));
            } else {
                shortDesc.append(percent).append("%");
            }
        } else {
            shortDesc.append(ThemeManager.getString(R.string.bsvw_comm_connecting));
        }

        return shortDesc.toString();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // ****************************** 定时器相关功能 Start   ***************************************//
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public TimerInterface getTimerInterface() {
        // The timer object is owned by mInfo. The device handle is stamped on it on every call
        // before it is returned, and null is returned when it is absent.
        if (mInfo != null && mInfo.mCurtainTimer != null) {
            mInfo.mCurtainTimer.setDevHandle(getHandle());
            return mInfo.mCurtainTimer;
        }
        return null;
    }

    @Override
    public boolean isSupportScene() {
        return true;
    }

    @Override
    public TimerExtraInterface getTimerExtraInterface() {
        // 准备好额外的数据
        if (mTimerExtraImpl == null) {
            mTimerExtraImpl = new CurtainTimerExtraImpl();
        }
        return mTimerExtraImpl;
    }

    @Override
    public TimerUiParser getTimerParser() {
        // A new parser is built on every call, unlike the cached extra-data object above.
        return new CurtainTimerParser();
    }

    @Override
    public SceneDevJson getSceneData() {
        McbGwDev master = getMaster();
        ClibCurtain curtainData = getCurtainData();
        // Both the master gateway and curtain data are needed, otherwise null is returned. The
        // scene carries the master's SN with this slave's SN and one "percent" config taken from
        // the current percent.
        if (master != null && curtainData != null) {
            SceneDevJson json = new SceneDevJson();
            json.setDeviceName("ZH curtain");
            json.setSn(master.getSn(), getSn());
            json.setConfigs(SceneDevJson.buildConfig("percent", curtainData.getPercent()));
            return json;
        }
        return null;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // ****************************** 定时器相关功能 End      ***************************************//
    ////////////////////////////////////////////////////////////////////////////////////////////////


    @NonNull
    @Override
    public DevRanks getDevRank() {
        return DevRanks.CURTAIN;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // ****************************** 窗帘设备本身接口的实现   *****************************************//
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Nullable
    @Override
    public ClibCurtain getCurtainData() {
        if (mInfo != null) {
            return mInfo.mCurtain;
        }
        return null;
    }

    @Override
    public int curtainSetStatus(byte status) {
        // The shown callers pass status 0 or 1. The native result is mapped by KitRs.clibRsMap
        // like every other curtain* command here.
        int result = jniMcbSetStatus(getHandle(), status);
        return KitRs.clibRsMap(result);
    }

    @Override
    public int curtainSetLocation(byte percent) {
        return KitRs.clibRsMap(jniMcbSetLocation(getHandle(), percent));
    }

    @Override
    public int curtainQueryLocation() {
        return KitRs.clibRsMap(jniMcbQueryLocation(getHandle()));
    }

    @Override
    public int curtainBind(int mcbSn, byte lgIdx, byte bodyIdx) {
        return KitRs.clibRsMap(jniMcbBind(getHandle(), mcbSn, lgIdx, bodyIdx));
    }

    @Override
    public int curtainTypeSet(byte type, byte cloth) {
        return KitRs.clibRsMap(jniMcbTypeSet(getHandle(), type, cloth));
    }

    @Override
    public int curtainDirSet(byte dir) {
        return KitRs.clibRsMap(jniMcbDirSet(getHandle(), dir));
    }

    @Override
    public int curtainLimitSet(byte upLimit, byte dnLimit) {
        return KitRs.clibRsMap(jniMcbLimitSet(getHandle(), upLimit, dnLimit));
    }

    @Override
    public int curtainQueryAll() {
        return KitRs.clibRsMap(jniMcbQueryAll(getHandle()));
    }

    @Override
    public int getCurtainMaxSupportRmt() {
        // Returns -1 when the info is missing or remotes are not supported, and mMaxRemoteNum
        // otherwise.
        if (mInfo != null && mInfo.mSupportRemote) {
            return mInfo.mMaxRemoteNum;
        }
        return -1;
    }

    @Override
    public ClibMcbCommRemote[] getCurtainRemotes() {
        return mInfo !=null ? mInfo.mRemotes : null;
    }

    @Override
    public int getDevAttr() {
        // 打开时返回1，否则返回2
        ClibCurtain curtainData = getCurtainData();
        // Missing curtain data counts the same as not open and yields 2.
        return curtainData != null && curtainData.isOpen() ? 1 : 2;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int attr, int value) {
        int result;
        // Attribute 1 sends status 0 and attribute 2 sends status 1. Any other attribute returns
        // -1 directly, without a native call or result mapping. The value argument is not read.
        switch (attr) {
            case 1:
                result = curtainSetStatus((byte) 0);
                break;
            case 2:
                result = curtainSetStatus((byte) 1);
                break;
            default:
                result = -1;
                break;
        }
        return result;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // ****************************    jni 接口   **************************************** //
    ///////////////////////////////////////////////////////////////////////////////////////////////
    private static native int jniMcbSetStatus(int handle, byte status);

    /**
     * 设置窗帘的打开程度
     *
     * @param handle      设备handle
     * @param percent     窗帘打开百分比
     */
    private static native int jniMcbSetLocation(int handle, byte percent);

    /**
     * 查询窗帘的打开程度
     * @param handle      设备handle
     */
    private static native int jniMcbQueryLocation(int handle);
    /**
     * 绑定按钮或者开关
     * @param handle      设备handle
     * @param dstSn       目标开关的SN
     * @param swNo        开关通道号
     * @param bodyIdx     被控窗帘号
     */
    private static native int jniMcbBind(int handle, int dstSn, byte swNo, byte bodyIdx);

    /**
     * 设置窗帘的类型
     *
     * @param handle    设备handle
     * @param ctrlType  控制类型
     * @param clothType 窗帘的类型
     */
    private static native int jniMcbTypeSet(int handle, byte ctrlType, byte clothType);

    /**
     * 设置窗帘的方向
     *
     * @param handle 设备handle
     * @param type   方向类型
     */
    private static native int jniMcbDirSet(int handle, byte type);

    /**
     * 设置窗帘的上下限
     *
     * @param handle 设备handle
     * @param upVal  上限
     * @param dnVal  下限
     */
    private static native int jniMcbLimitSet(int handle, byte upVal, byte dnVal);

    /**
     * 查询窗帘的全部配置
     *
     * @param handle 设备handle
     */
    private static native int jniMcbQueryAll(int handle);

    /**
     * These natives are public so other classes can call them directly. Their raw results do not
     * pass through KitRs.clibRsMap in this class.
     */
    public static native int jniMcbCtrlHandPull(int handle, byte qryStatus);

    public static native int jniMcbCtrlSpeed(int handle, byte speed);

    public static native int jniMcbCtrlMoveType(int handle, byte moveType);

    public static native int jniMcbSetRemote(int handle, int body, byte opr);

    public static native int jniMcbDelRemote(int handle, int remote, byte cmd);

    @Override
    public void speechControl(@NonNull SpeechData speechData) {
        // The controller is built once for EXE_MCB_CURTAIN and rebound to this slave by
        // updateController on every call, before the speech data is handed over.
        if (mCurtainSpeechCtrller == null) {
            mCurtainSpeechCtrller = new CurtainSpeechController(ExecutorType.EXE_MCB_CURTAIN);
        }
        mCurtainSpeechCtrller.updateController(this, this);
        mCurtainSpeechCtrller.speechControl(speechData);
    }

    @NonNull
    @Override
    public ExecutorType getSpeechExecutorType() {
        return ExecutorType.EXE_MCB_CURTAIN;
    }

    @Override
    public void createLauncher(@NonNull String pageKey) {
        // Stays 0 when no master is found, so the launcher builder then receives 0 as the master
        // SN.
        long masterSn = 0L;
        Master master = UiShareData.sApiFactory.tryGetMaster(this);
        if (master != null) {
            masterSn = master.getSn();
        }
        LauncherHelper helper = new LauncherHelper(pageKey, R.drawable.crtn_ic_launcher_drawable,
                new LauncherHelper.Builder().setDeviceSn(getSn()).setMasterDeviceSn(masterSn));
        // The result of create() is passed straight to the toast that reports it.
        LauncherHelper.showCreateToast(helper.create());
    }

    @Override
    public void loadLauncher(Context context) {
        // A launcher opens as the main entry, so the same analytics and type-based routing apply.
        // The boolean result is discarded.
        gotoControlPage(context, true);
    }
}
