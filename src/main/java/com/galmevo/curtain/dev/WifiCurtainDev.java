/*
 * Adapts a Wi‑Fi curtain to the app's generic device contracts: status text and colors, swipe and
 * attribute actions, timers, scenes, speech control and launcher shortcuts. All readable state
 * comes from the WifiCurtainInfo held in mInfo, mainly its mCurtain data whose percent drives
 * every status string and the scene config. Commands go out through the private static native
 * methods, keyed by getHandle(), and their raw return codes are mapped with KitRs.clibRsMap before
 * reaching callers. Helper objects for settings, detail info, timer extras and speech are created
 * lazily on first request and cached in fields.
 */
package com.galmevo.curtain.dev;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.DetailInfoInterface;
import com.galmevo.base.api.DevRanks;
import com.galmevo.base.api.LauncherInterface;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.exception.DevNotSupportException;
import com.galmevo.base.helper.LauncherHelper;
import com.galmevo.base.shortcut.CmpgDevShortFragment;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.curtain.R;
import com.galmevo.curtain.data.ClibCurtain;
import com.galmevo.curtain.data.WifiCurtainInfo;
import com.galmevo.curtain.impl.CurtainDetailInfoImpl;
import com.galmevo.curtain.impl.CurtainDevSettingImpl;
import com.galmevo.curtain.impl.CurtainSpeechController;
import com.galmevo.curtain.impl.CurtainTimerExtraImpl;
import com.galmevo.curtain.impl.CurtainTimerParser;
import com.galmevo.curtain.ui.CurtainControlFragment;
import com.galmevo.curtain.ui.CurtainDevShortFragment;
import com.galmevo.curtain.ui.CurtainSetTypeFragment;
import com.galmevo.curtain.ui.CurtainTabFragment;
import com.galmevo.mcbgw.data.ClibMcbCommRemote;
import com.galmevo.timer.TimerDev;
import com.galmevo.timer.TimerExtraInterface;
import com.galmevo.timer.TimerInterface;
import com.galmevo.timer.TimerUiParser;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.ClibWifiDevInfo;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.protocol.lnkg.SceneDev;
import com.galmevo.wukit.protocol.lnkg.SceneDevJson;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechController;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;
import com.galmevo.wukit.tools.Log;

/**
 * 描述:WIFI窗帘设备类
 *
 */

public class WifiCurtainDev extends WifiDev implements TimerDev, CurtainDev, SceneDev,
        WuSpeechController, LauncherInterface {
    /**
     * May be null; every reader below checks it before touching mCommonInfo, mDigest, mCurtain or
     * mCurtainTimer.
     */
    public WifiCurtainInfo mInfo;
    // WIFI窗帘所需能力支持的对象
    private TimerExtraInterface mTimerExtraImpl;
    /**
     * Created on the first speechControl call and reused afterwards.
     */
    private CurtainSpeechController mCurtainSpeechCtrller;
    /**
     * getSwipeActions returns this same instance, so a caller holding an earlier result sees it
     * rebuilt by the next call.
     */
    private EnhBitSet mSwipeActions = new EnhBitSet();
    /**
     * Lazily created as a CurtainDevSettingImpl; its handle is refreshed on every
     * getDevSettingInterface call.
     */
    private DefaultDevSettingImpl mDevSettingImpl;
    private DetailInfoInterface mDevInfoImpl;

    /**
     * The same info goes to the base class, and mInfo keeps the curtain-typed reference for the
     * getters here.
     */
    public WifiCurtainDev(WifiCurtainInfo info) {
        super(info);
        mInfo = info;
    }

    @Override
    public String branchId() {
        return "branch.curtaindev";
    }

    @Override
    protected ClibWifiDevInfo getCommWifiInfo() {
        // With no info the base class receives null common info.
        return mInfo != null ? mInfo.mCommonInfo : null;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        // Clearing first keeps bits from any earlier call from surviving; afterwards only bit 17
        // is set.
        mSwipeActions.clear();
        mSwipeActions.set(17);
        return mSwipeActions;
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
        // A nonzero common status color wins; zero falls back to the themed title color, with
        // comm_black_85 as the theme default.
        int res = getCommDevStatusRes(true);
        if(res == 0) {
            res = UiShareData.sThemeManager.getThemeResId(com.galmevo.base.R.styleable.CustomTheme_color_theme_item_title, com.galmevo.base.R.color.comm_black_85);
        }
        return res;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // Text is chosen in priority order: common device status, then connecting, then the
        // curtain position.
        int commDevDesc = getCommDevStatusRes(false);
        if(commDevDesc != 0) {
            ssb.append(parseCommDevStatusText(commDevDesc));
        } else if(mInfo == null || !mInfo.isOnline() || mInfo.mCurtain == null) {
            ssb.append(ThemeManager.getString(R.string.bsvw_comm_connecting));
        } else {
            Log.Activity.d(mInfo.mCurtain.toString());
            int percent = mInfo.mCurtain.getPercent();
            // For example percent 0 gives the close text, 100 the full-open text, and 45 the open
            // text followed by "45%".
            if(percent == 0) {
                ssb.append(ThemeManager.getString(R.string.crtn_dev_desc_close));
            } else if(percent == 100) {
                ssb.append(ThemeManager.getString(R.string.crtn_dev_desc_full_open));
            } else {
                ssb.append(ThemeManager.getString(R.string.crtn_dev_desc_open))
                        .append(String.valueOf(percent))
                        .append("%");
            }
        }
        // The span covers the whole text and uses getMajorColorRid, so the text color follows the
        // same status rule as the major color.
        ssb.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())),
                0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment fragment, int actionId) {
        int errCode;
        // Actions 12 and 14 send status byte 0, actions 13 and 15 send status byte 1, and any
        // other id is left to the base class.
        switch(actionId) {
            case 12:
            case 14:
                errCode = curtainSetStatus((byte) 0);
                break;

            case 13:
            case 15:
                errCode = curtainSetStatus((byte) 1);
                break;

            default :
                errCode = super.doSwipeAction(fragment, actionId);
                break;
        }
        return errCode;
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        // The instance is built once, but setHandle runs on every call so it carries the current
        // handle.
        if(mDevSettingImpl == null) {
            mDevSettingImpl = new CurtainDevSettingImpl();
        }
        mDevSettingImpl.setHandle(getHandle());
        return mDevSettingImpl;
    }

    @Override
    public DetailInfoInterface getDetailInfoInterface() {
        // Built once around this device and returned on later calls.
        if(mDevInfoImpl == null) {
            mDevInfoImpl = new CurtainDetailInfoImpl(this);
        }
        return mDevInfoImpl;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean setType) {
        // The handle lets the target fragment find this device; the "bf.k.st" flag is set to true
        // on every path.
        Bundle bd = new Bundle();
        bd.putInt("bf.k.handle", getHandle());
        bd.putBoolean("bf.k.st", true);
        // With setType true an analytics event is recorded, then the page depends on whether the
        // curtain type is already valid; otherwise the plain control fragment opens. The return
        // value always equals setType.
        if(setType) {
            UserAnalysisAgent.Dev.camera(context);
            ClibCurtain curtain = getCurtainData();
            if(curtain != null && curtain.isTypeDataValid()) {
                // 已经设置过窗帘类型，直接进入TAB页面
                SimpleActivity.startFragmentSingleTop(context, CurtainTabFragment.class, bd);
            } else {
                // 需要跳转到选择窗帘类型页面
                SimpleActivity.startFragmentSingleTop(context, CurtainSetTypeFragment.class, bd);
            }
        } else {
            SimpleActivity.startFragmentSingleTop(context, CurtainControlFragment.class, bd);
        }
        return setType;
    }

    @Override
    public boolean showControlPage(BaseFragment fragment, boolean setType) {
        // Only when setType is true and valid type data exists is the short page shown and true
        // returned; every other case falls through to the base class.
        if(setType) {
            ClibCurtain curtain = getCurtainData();
            if(curtain != null && curtain.isTypeDataValid()) {
                // 已经设置过窗帘类型，直接进入操作页面
                CmpgDevShortFragment.showThisPage(fragment, getHandle(), CurtainDevShortFragment.class);
                return true;
            }
        }

        return super.showControlPage(fragment, setType);
    }

    @Override
    public ClibDevDigest getDigest() {
        return mInfo != null ? mInfo.mDigest : null;
    }

    @NonNull
    @Override
    public DevRanks getDevRank() {
        return DevRanks.CURTAIN;
    }

    @Override
    public int getSmallIconRid() {
        return R.drawable.crtn_colorful_dev_icon;
    }

    @NonNull
    @Override
    public CharSequence getShortDesc() {
        // A nonzero short status resource takes precedence over the position text.
        final int rid = getShortDevStatusRes(false);
        if(rid != 0) {
            return ThemeManager.getString(rid);
        }
        StringBuilder sb = new StringBuilder();
        // The same missing, offline or no-curtain conditions as getMajorDesc produce the
        // connecting text.
        if(mInfo == null || !mInfo.isOnline() || mInfo.mCurtain == null) {
            sb.append(ThemeManager.getString(R.string.bsvw_comm_connecting));
        } else {
            Log.Activity.d(mInfo.mCurtain.toString());
            // For example 0 gives close1, 100 gives the open string, and 30 gives just "30%" with
            // no prefix.
            int percent = mInfo.mCurtain.getPercent();
            if(percent == 0) {
                sb.append(ThemeManager.getString(R.string.crtn_dev_desc_close1));
            } else if(percent == 100) {
                sb.append(ThemeManager.getString(R.string.crtn_dev_desc_open));
            } else {
                sb.append(percent);
                sb.append("%");
            }
        }
        return sb.toString();
    }

    @Override
    public TimerInterface getTimerInterface() {
        // The handle is set on each request so the timer always targets this device; null when
        // info or its timer is absent.
        if(mInfo != null && mInfo.mCurtainTimer != null) {
            // 在此动态设置其设备句柄，而不是在WifiCurtainInfo.mCurtainTimer初始化时设置
            mInfo.mCurtainTimer.setDevHandle(getHandle());
            return mInfo.mCurtainTimer;
        } else {
            return null;
        }
    }

    @Override
    public TimerExtraInterface getTimerExtraInterface() {
        // Created once and reused.
        if(mTimerExtraImpl == null) {
            mTimerExtraImpl = new CurtainTimerExtraImpl();
        }
        return mTimerExtraImpl;
    }

    @Override
    public TimerUiParser getTimerParser() {
        // A new parser is built on every call.
        return new CurtainTimerParser();
    }

    @Override
    public boolean isSupportScene() {
        return true;
    }

    @Override
    public SceneDevJson getSceneData() {
        // Without curtain data no scene entry is produced; otherwise the config holds a single
        // "percent" key with the current position.
        ClibCurtain curtain = getCurtainData();
        if(curtain == null) {
            return null;
        }
        SceneDevJson sd = new SceneDevJson();
        sd.setDeviceName("ZH curtain");
        sd.setSn(getSn());
        sd.setConfigs(SceneDevJson.buildConfig("percent", curtain.getPercent()));
        return sd;
    }

    @Override
    public ClibMcbCommRemote[] getCurtainRemotes() {
        // WIFI窗帘不支持遥控器，返回空即可
        return null;
    }

    @Override
    public int getCurtainMaxSupportRmt() {
        // WIFI窗帘不支持遥控器，返回 -1 即可
        return -1;
    }

    @Nullable
    @Override
    public ClibCurtain getCurtainData() {
        return mInfo != null ? mInfo.mCurtain : null;
    }

    /**
     * The native call returns a raw code, which KitRs.clibRsMap converts to the app's result code;
     * the other native-backed commands below do the same.
     */
    @Override
    public int curtainSetStatus(byte statu) {
        //SDK设置窗帘状态
        int errCode = jniWifiSetStatus(getHandle(), statu);
        return KitRs.clibRsMap(errCode);
    }

    @Override
    public int curtainSetLocation(byte percent) {
        //SDK设置窗帘位置
        int errCode = jniWifiSetLocation(getHandle(), percent);
        return KitRs.clibRsMap(errCode);
    }

    /**
     * Throws DevNotSupportException instead of returning an error code, so callers must not invoke
     * it on this device.
     */
    @Override
    public int curtainQueryLocation() {
        throw new DevNotSupportException("curtainQueryLocation() is not supported in " + WifiCurtainDev.class.getName());
    }

    /**
     * Arguments pass through in order, so curtainId, setType and isBind land in the native
     * parameters named statu, pwm and min.
     */
    @Override
    public int curtainBind(int curtainId, byte setType, byte isBind) {
        //SDK绑定窗帘
        int errCode = jniWifiBind(getHandle(), curtainId, setType, isBind);
        return KitRs.clibRsMap(errCode);
    }

    @Override
    public int curtainTypeSet(byte setType, byte curtainType) {
        //SDK设置窗帘类型
        int errCode = jniWifiTypeSet(getHandle(), setType, curtainType);
        return KitRs.clibRsMap(errCode);
    }

    @Override
    public int curtainDirSet(byte direction) {
        //SDK设置窗帘开合方向
        int errCode = jniWifiDirSet(getHandle(), direction);
        return KitRs.clibRsMap(errCode);
    }

    /**
     * Unsupported here; throws rather than returning an error code.
     */
    @Override
    public int curtainLimitSet(byte minPwmVar, byte maxPwmVal) {
        throw new DevNotSupportException("curtainLimitSet() is not supported in " + WifiCurtainDev.class.getName());
    }

    @Override
    public int curtainQueryAll() {
        // Unsupported here; throws rather than returning an error code.
        throw new DevNotSupportException("curtainQueryAll() is not supported in " + WifiCurtainDev.class.getName());
    }

    @Override
    public int getDevAttr() {
        // Missing curtain data reports 2, the same as a closed curtain.
        ClibCurtain curtain = getCurtainData();
        // 1 表示窗帘打开，2 表示窗帘关闭
        return (curtain != null && curtain.isOpen()) ? 1 : 2;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int attr, int value) {
        // Attribute 1 sends status byte 0 and attribute 2 sends status byte 1; any other attribute
        // returns the unmapped -1, and value is never read.
        int errCode = -1;
        switch (attr) {
            case 1:
                errCode = curtainSetStatus((byte) 0);
                break;
            case 2:
                errCode = curtainSetStatus((byte) 1);
                break;
        }
        return errCode;
    }

    @Override
    public void speechControl(@NonNull SpeechData data) {
        // Created on first use with the Wi‑Fi curtain executor type, the same type
        // getSpeechExecutorType reports.
        if(mCurtainSpeechCtrller == null) {
            mCurtainSpeechCtrller = new CurtainSpeechController(ExecutorType.EXE_WIFI_CURTAIN);
        }
        // Rebinding to this device on every call makes the cached controller act on it before it
        // handles the data.
        mCurtainSpeechCtrller.updateController(this, this);
        mCurtainSpeechCtrller.speechControl(data);
    }

    @NonNull
    @Override
    public ExecutorType getSpeechExecutorType() {
        return ExecutorType.EXE_WIFI_CURTAIN;
    }

    @Override
    public void createLauncher(@NonNull String alias) {
        // The shortcut uses the given alias and the curtain launcher icon, and its builder carries
        // this device's serial number so the launcher can find it later.
        LauncherHelper lh = new LauncherHelper(alias, R.drawable.crtn_ic_launcher_drawable, new LauncherHelper.Builder()
                .setDeviceSn(getSn()));
        // The result of create() is passed straight to the toast helper.
        LauncherHelper.showCreateToast(lh.create());
    }

    @Override
    public void loadLauncher(Context context) {
        // Opening from a launcher takes the setType path, so an unset curtain type leads to the
        // type selection page; the returned flag is discarded.
        gotoControlPage(context, true);
    }

    /**
     * WIFI窗帘设置状态
     * @param handle 设备句柄
     * @param statu 窗帘状态
     */
    private static native int jniWifiSetStatus(int handle, byte statu);

    /**
     * WIFI窗帘设置位置
     * @param handle 设备句柄
     * @param statu 窗帘位置
     */
    private static native int jniWifiSetLocation(int handle, byte statu);

    /**
     * WIFI窗帘绑定/解绑
     * @param handle 设备句柄
     */
    private static native int jniWifiBind(int handle, int statu, byte pwm,
                                          byte min);
    /**
     * WIFI窗帘设置类型
     * @param handle 设备句柄
     */
    private static native int jniWifiTypeSet(int handle, byte statu, byte pwm);

    /**
     * WIFI窗帘设置开合方向
     * @param handle 设备句柄
     */
    private static native int jniWifiDirSet(int handle, byte statu);

}
