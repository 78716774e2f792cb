/*
 * Wraps one LedeLight Wi-Fi lamp for the app. It reads state from the shared LedeLightInfo and
 * builds status text for the list and short views. It turns swipes, device attributes, scenes,
 * timers, launchers and speech commands into light control requests. Control requests reach the
 * lamp through the native methods at the bottom, called with the device handle, and their raw
 * codes go through KitRs.clibRsMap. Status text first asks for the common device status; only when
 * that status is 0 does it describe power, brightness and color from the light data. The settings
 * and timer-extra helpers are created once and get the current handle on every request.
 */
package com.galmevo.ledelight.dev;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.DevRanks;
import com.galmevo.base.api.LauncherInterface;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.helper.LauncherHelper;
import com.galmevo.base.shortcut.CmpgDevShortFragment;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.ledelight.R;
import com.galmevo.ledelight.data.ClibLedeLight;
import com.galmevo.ledelight.data.ClibLedeLightTimer;
import com.galmevo.ledelight.data.LedeL5Stat;
import com.galmevo.ledelight.data.LedeLightInfo;
import com.galmevo.ledelight.data.LedeLightOnStat;
import com.galmevo.ledelight.data.LedeLightStat;
import com.galmevo.ledelight.impl.LedeLightDevSettingImpl;
import com.galmevo.ledelight.impl.LedeLightTimerExtraImpl;
import com.galmevo.ledelight.impl.LedeLightTimerParser;
import com.galmevo.ledelight.ui.LedeLightDevShortFragment;
import com.galmevo.ledelight.ui.LedeLightTabFragment;
import com.galmevo.theme.WuThemeStyle;
import com.galmevo.theme.custom.impl.WuThemeDefaultInterceptor;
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
import com.galmevo.wukit.protocol.speech.impl.ActionType;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.system.SysUtils;

public class LedeLightDev extends WifiDev implements TimerDev, SceneDev, WuSpeechController,
        LauncherInterface {

    /**
     * Source of all light, digest, common and timer data. Each getter here checks it for null and
     * then returns null, false or 0.
     */
    private LedeLightInfo mInfo = null;

    /**
     * Created lazily by getDevSettingInterface and reused afterwards; its handle is set again on
     * every request.
     */
    private DefaultDevSettingImpl mDevSettingInterface = null;

    /**
     * Cached the same way by getTimerExtraInterface.
     */
    private TimerExtraInterface mTimerExtraInterface = null;

    /** 下滑item操作辅助类 */
    private EnhBitSet mSwipeBitSet = new EnhBitSet();

    /**
     * Keeps the info in its own typed field as well as passing it to WifiDev, so the
     * light-specific members can be read without a cast.
     */
    public LedeLightDev(LedeLightInfo devInfo) {
        super(devInfo);
        mInfo = devInfo;
    }

    @Override
    protected ClibWifiDevInfo getCommWifiInfo() {
        return mInfo != null ? mInfo.mCommonInfo : null; // 返回设备wifi通用模块信息
    }

    @Override
    public ClibDevDigest getDigest() {
        return mInfo != null ? mInfo.mDigest : null;
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        if (mDevSettingInterface == null) {
            mDevSettingInterface = new LedeLightDevSettingImpl();
        }
        // The handle is set after the lazy creation on every call, so a reused instance always
        // targets this device's current handle.
        mDevSettingInterface.setHandle(getHandle());
        return mDevSettingInterface;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        // The bit set is a shared field, so it is cleared first; otherwise bits from an earlier
        // call would remain. Bit 17 is always offered, and 12 or 13 is added only when the lamp is
        // online and logged in.
        mSwipeBitSet.clear();
        mSwipeBitSet.set(17);
        if (isOnline() && isLogin()) {
            ClibLedeLight light = getLedeLight();
            // A lamp that is powered on offers 13. Anything else, including missing light data,
            // offers 12; for example an online lamp that is off shows 12.
            if (light != null && light.isPowerOn()) {
                mSwipeBitSet.set(13);
            } else {
                mSwipeBitSet.set(12);
            }
        }
        return mSwipeBitSet;
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment fragment, int action) {
        switch (action) {
            case 12:
            case 13:
                LedeLightStat stat = getLightStat();
                if (stat != null) {
                    // 12 turns the light on, 13 turns it off
                    stat.setOnoff(action == 12);
                    return ctrlPower(stat);
                }
                // Without current stat data no request can be built, so the action reports -1 and
                // makes no native call.
                return -1;
            default:
                return super.doSwipeAction(fragment, action);
        }
    }

    @Override
    public int getIconRid() {
        return R.drawable.wlgt_dev_icon_lede_wifi;
    }

    @Override
    public int getSmallIconRid() {
        return R.drawable.wlgt_dev_icon_lede_wifi_color;
    }

    @Override
    public int getNameRid() {
        return R.string.wlgt_device_name;
    }

    @Override
    public int getMajorColorRid() {
        // A status color from getCommDevStatusRes takes priority. A result of 0 means there is no
        // special status; then the title color is used when light data exists and the description
        // color otherwise, each with a base fallback color.
        int stateResId = getCommDevStatusRes(true);
        if (stateResId == 0) {
            if (mInfo != null && mInfo.mLedeLight != null) {
                stateResId = UiShareData.sThemeManager.getThemeResId(
                    com.galmevo.base.R.styleable.CustomTheme_color_theme_item_title, com.galmevo.base.R.color.comm_black_85);
            } else {
                stateResId = UiShareData.sThemeManager.getThemeResId(
                    com.galmevo.base.R.styleable.CustomTheme_color_theme_item_desc, com.galmevo.base.R.color.comm_black_60);
            }
        }
        return stateResId;
    }
    
    /**
     * Builds the state text shared by the major and label descriptions; w and h give the size of
     * the color swatch in dp.
     */
    private SpannableStringBuilder buildLightStateDesc(Context context, int w, int h) {
        SpannableStringBuilder stateBuilder = new SpannableStringBuilder();
        // A nonzero common status replaces all light details with its parsed text.
        int stateId = getCommDevStatusRes(false);
        if (stateId == 0) {
            if (mInfo != null && mInfo.mLedeLight != null) {
                if (mInfo.mLedeLight.isPowerOn()) {
                    stateBuilder.append(ThemeManager.getString(R.string.bsvw_comm_light));
                    if (mInfo.mLedeLight.getStat() != null) {
                        LedeLightStat stat = mInfo.mLedeLight.getStat();
                        // The value from getColorLight is shown as a percentage; for example 80
                        // becomes 80%.
                        stateBuilder.append(String.valueOf(mInfo.mLedeLight.getColorLight())).append("%");
                        if (stat.isRgbMode()) {
                            // The last five characters, the word color, are covered by an image
                            // span below. The text and the offset of 5 must stay in step.
                            stateBuilder.append("    color");
                            Drawable drawable;
                            // Pure white picks the white background drawable and any other color
                            // picks the black one. Both are then tinted with the stat color.
                            if (stat.getColor() == Color.WHITE) {
                                drawable = ThemeManager.getDrawable(R.drawable.wlgt_lede_color_white_bg);
                            } else {
                                drawable = ThemeManager.getDrawable(R.drawable.wlgt_lede_color_black_bg);
                            }
                            drawable = DrawableCompat.wrap(drawable);
                            DrawableCompat.setTintList(drawable, ColorStateList.valueOf(stat.getColor()));
                            drawable.setBounds(0, 0, SysUtils.Dimen.dp2px(w),
                                    SysUtils.Dimen.dp2px(h));
                            ImageSpan span = new ImageSpan(drawable);
                            stateBuilder.setSpan(span, stateBuilder.length() - 5,
                                    stateBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            // RGB mode returns here, so this text gets no foreground color span.
                            return stateBuilder;
                        }
                    }
                } else {
                    stateBuilder.append(ThemeManager.getString(R.string.wlgt_lede_power_off));
                }
            } else {
                stateBuilder.append(ThemeManager.getString(R.string.bsvw_comm_online));
            }
        } else {
            stateBuilder.append(parseCommDevStatusText(stateId));
        }
        // Every other case colors the whole text with the major color, which follows the same
        // status rule as getMajorColorRid.
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid()));
        stateBuilder.setSpan(colorSpan, 0, stateBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return stateBuilder;
    }

    /**
     * Uses a 32 by 24 dp swatch; getLabelDesc uses a shorter 32 by 16 one.
     */
    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        /* 大描述覆写为灯状态描述 */
        return buildLightStateDesc(context, 32, 24);
    }

    @Override
    public SpannableStringBuilder getLabelDesc(Context context) {
        /* 灯状态小描述 */
        return buildLightStateDesc(context, 32, 16);
    }

    @Override
    public boolean gotoControlPage(Context context, boolean withAnim) {
        // Only an animated request opens the page. Without animation nothing starts, and false
        // tells the caller the request was not handled.
        if (withAnim) {
            UserAnalysisAgent.Dev.ledeLight(context); // 用戶統計
            Bundle bundle = new Bundle();
            bundle.putInt("bf.k.handle", getHandle());
            bundle.putBoolean("bf.k.st", true);
            // 设置页面主题样式
            UiShareData.sThemeManager.setThemeInterceptor(
                    new WuThemeDefaultInterceptor(WuThemeStyle.BLACK));
            // The theme interceptor is set before the page starts. The page receives the handle
            // and the st flag in the bundle.
            SimpleActivity.startFragmentSingleTop(context, LedeLightTabFragment.class.getName(), bundle);
            return true;
        }
        return false;
    }

    @Override
    public boolean showControlPage(BaseFragment fragment, boolean embed) {
        // Embedded display uses the short fragment for this handle; otherwise WifiDev decides.
        if (embed){
            Class<? extends CmpgDevShortFragment> clz = LedeLightDevShortFragment.class;
            CmpgDevShortFragment.showThisPage(fragment, getHandle(), clz);
            return true;
        }
        return super.showControlPage(fragment, embed);
    }

    @Override
    public @NonNull DevRanks getDevRank() {
        return DevRanks.LIGHT_WIFI;
    }

    @Override
    public boolean isSupportScene() {
        return true;
    }

    @Override
    public SceneDevJson getSceneData() {
        // Returns null when there is no light or stat data. A preset mode id stores onoff and
        // scene. A lamp without WC support, or a stat not in WC mode, stores onoff plus brightness
        // packed with RGB. A WC lamp in WC mode stores onoff with the cold value and the cold
        // brightness.
        ClibLedeLight light = getLedeLight();
        if (light != null && light.mStat != null) {
            LedeLightStat stat = light.mStat;
            SceneDevJson ret = new SceneDevJson();
            ret.setDeviceName("magic lamp");
            ret.setSn(getSn());
            // onoff
            if (stat.getModeId() != 0) {
                /* 有预置场景id，保存场景id */
                ret.setConfigs(SceneDevJson.buildConfig("onoff", mapOnoffToJson(stat.isOnoff())),
                        SceneDevJson.buildConfig("scene", mapModeToJson(stat.getModeId())));
            } else if (!light.isSupportWc() || !stat.isWcMode()){
                ret.setConfigs(SceneDevJson.buildConfig("onoff", mapOnoffToJson(stat.isOnoff())),
                               SceneDevJson.buildConfig("bright_rgb", mapLightAndColorToJson(stat.getColorL(), stat.getColorR(), stat.getColorG(), stat.getColorB())));
            } else {
                ret.setConfigs(SceneDevJson.buildConfig("onoff", mapOnoffToJson(stat.isOnoff())),
                                SceneDevJson.buildConfig("wc_l", new int[]{stat.getCold(), stat.getColdL()}));
            }
            return ret;
        }
        return null;
    }

    /**
     * Packs brightness into the top byte and the RGB color into the low three bytes; for example
     * light 80 with r 255, g 0 and b 0 gives 0x50FF0000.
     */
    private int mapLightAndColorToJson(int light, int r, int g, int b) {
        int color = Color.rgb(r, g, b) & 0xffffff;
        return (light << 24) | color;
    }

    /**
     * Keeps 0 and 1 to 3 as they are and maps any other id to 1; for example 7 becomes 1.
     */
    private int mapModeToJson(int modeId) {
        if (modeId == 0) {
            return modeId;
        } else if (modeId >= 1 && modeId <= 3) {
            return modeId;
        } else {
            return 1;
        }
    }

    private int mapOnoffToJson(boolean onoff) {
        return onoff ? 1 : 0;
    }

    @Override
    public TimerInterface getTimerInterface() {
        // Sets the handle, WC support and the comm-timer flag on the timer info each time before
        // returning it. Returns null when there is no timer info.
        if (mInfo != null && mInfo.mTimerInfo != null) {
            mInfo.mTimerInfo.setDevHandle(getHandle());
            mInfo.mTimerInfo.setDevSupportWc(isSupportWc());
            mInfo.mTimerInfo.setDevCommTimer(false);
            return mInfo.mTimerInfo;
        }
        return null;
    }

    @Override
    public TimerExtraInterface getTimerExtraInterface() {
        if (mTimerExtraInterface == null) {
            mTimerExtraInterface = new LedeLightTimerExtraImpl();
        }
        mTimerExtraInterface.setHandle(getHandle());
        return mTimerExtraInterface;
    }

    @Override
    public TimerUiParser getTimerParser() {
        // A new parser is returned on every call.
        return new LedeLightTimerParser();
    }

    public ClibLedeLight getLedeLight() {
        return mInfo != null ? mInfo.mLedeLight : null;
    }

    /**
     * False whenever light data is absent, which makes ctrlState leave the action unchanged.
     */
    boolean isSupportWc() {
        return mInfo != null && mInfo.mLedeLight != null ? mInfo.mLedeLight.isSupportWc() : false;
    }

    @Override
    public int getDevAttr() {
        ClibLedeLight light = getLedeLight();
        if (light != null) {
            // 1 means on and 2 means off, matching the flags that ctrlDevAttr accepts; 0 means
            // there is no light data.
            return light.isPowerOn() ? 1 : 2;
        }
        return 0;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fg, int flag, int value) {
        ClibLedeLight light = getLedeLight();
        switch (flag) {
            case 1:
                if (light != null && light.mStat != null) {
                    try {
                        // Sends a clone of the current stat with only the power flag set to on.
                        LedeLightStat stat = light.mStat.clone();
                        stat.setOnoff(true);
                        return ctrlPower(stat);
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 2:
                if (light != null && light.mStat != null) {
                    try {
                        LedeLightStat stat = light.mStat.clone();
                        stat.setOnoff(false);
                        return ctrlPower(stat);
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
        // Reached for an unknown flag, a missing stat or a failed clone; all of these are reported
        // as -1.
        return -1;
    }

    public
    int ctrlPower(@NonNull LedeLightStat ledeStat) {
        // The native side gets the JNI form of the stat class name along with the object. Its raw
        // code is then mapped to a kit result.
        String clsName = JniUtil.toJniClassName(LedeLightStat.class.getName());
        int rst = jniCtrlLightState(getHandle(), clsName, ledeStat);
        return KitRs.clibRsMap(rst);
    }

    /**
     * 灯控制(指定参数)
     */
    public int ctrlState(@NonNull LedeLightStat modeStat) {
        // On a lamp with WC support any nonzero action is sent as 2; for example action 1 becomes
        // 2, while 0 stays 0.
        if (isSupportWc() && modeStat.getAction() != 0) {
            modeStat.setAction(2);
        }

        String clsName = JniUtil.toJniClassName(LedeLightStat.class.getName());
        int rst = jniCtrlLightState(getHandle(), clsName, modeStat);
        return KitRs.clibRsMap(rst);
    }

    public int ctrlMode(@NonNull LedeLightStat modeStat) {
        return ctrlState(modeStat);
    }

    public int ctrlModeWc(@NonNull LedeLightStat modeStat) {
        // Sends only the cold value and the cold brightness; every other stat field is ignored.
        int rst = jniCtrlLightWc(getHandle(), modeStat.getCold(), modeStat.getColdL());
        return KitRs.clibRsMap(rst);
    }

    private LedeLightStat getLightStat() {
        if (getLedeLight() != null) {
            return getLedeLight().getStat();
        }
        return null;
    }

    @Override
    public void speechControl(@NonNull SpeechData speech) {
        // With no stat data, speech handling stops without adding any result.
        LedeLightStat state = getLightStat();
        if (state == null) {
            return;
        }
        // Power is set to on first, so any color, color temperature or brightness command is sent
        // with the light on.
        state.setOnoff(true);
        int lightSuccess = -1;

        // Color takes precedence over color temperature, which takes precedence over plain
        // brightness; at most one of them is sent.
        if (speech.hasAction(ActionType.ACTION_LAMP_COLOR) && speech.hasLightColor()) {
            // 颜色模式
            state.setAction(0);
            state.setColor(speech.getLightColor());
            state.setColorL((byte) getSpeechLightValue(state.getColorL(), speech));
            lightSuccess = ctrlState(state);
            speech.addResult(this, ActionType.ACTION_LAMP_COLOR, lightSuccess);
            
        } else if (speech.hasAction(ActionType.ACTION_LAMP_COLOR_TEMP) && speech.hasLightMode()) {
            // 冷暖模式
            state.setAction(1);
            // The speech mode id picks the cold value; for example mode 10 gives 100 and mode 11
            // gives 0.
            state.setCold(getColdValueByModeId((byte) speech.getLightMode()));
            state.setColdL((byte) getSpeechLightValue(state.getColdL(), speech));
            lightSuccess = ctrlModeWc(state);
            speech.addResult(this, ActionType.ACTION_LAMP_COLOR_TEMP, lightSuccess);
            
        } else if (speech.hasAction(ActionType.ACTION_LAMP_LIGHT)) {
            // 普通模式，处理亮度
            lightSuccess = speechCtrlLight(speech, state);
        }

        // A brightness action always gets a result, even when the color or temperature branch
        // handled it, using the code of whichever branch ran.
        if (speech.hasAction(ActionType.ACTION_LAMP_LIGHT)) {
            speech.addResult(this, ActionType.ACTION_LAMP_LIGHT, lightSuccess);
        }

        if (lightSuccess == 0) { // 灯控制成功时已开灯，不再执行power
            return;
        }

        // Reached when no light command ran or the one sent did not return 0. Power turns on if
        // either the direct power flag or the trend power flag is set.
        if (speech.hasAction(ActionType.ACTION_POWER)) {
            boolean onoff = speech.getPower() || speech.getTrendPower();
            state.setOnoff(onoff);
            lightSuccess = ctrlPower(state);
            speech.addResult(this, ActionType.ACTION_POWER, lightSuccess);
        }
    }


    /**
     * 语音亮度控制处理逻辑
     */
    protected int speechCtrlLight(@NonNull SpeechData speech, @NonNull LedeLightStat curStat) {
        // 百分比
        if (curStat.isRgbMode()) {
            // In RGB mode the speech value changes colorL, otherwise it changes coldL; the whole
            // stat is then sent through ctrlState.
            curStat.setColorL((byte) getSpeechLightValue(curStat.getColorL(), speech));
        } else {
            curStat.setColdL((byte) getSpeechLightValue(curStat.getColdL(), speech));
        }
        return ctrlState(curStat);
    }

    @Override
    public @NonNull ExecutorType getSpeechExecutorType() {
        return ExecutorType.EXE_LEDE_LIGHT;
    }

    /**
     * 得到语音亮度控制设备后亮度值:
     * 趋势上调增加10, 下调减少10, 或直接设置百分比/整数值, 结果限定在1~100
     * @param curValue
     *            当前属性值
     * @param speech
     *            语音控制数据结构体, 数据为非空, 外部已做防空处理
     * @return 根据speech和currentValue计算后的属性值
     */
    int getSpeechLightValue(int curValue, @NonNull SpeechData speech) {
        int ret = curValue;
        // Without a brightness action the current value is only limited to the range; for example
        // a color command on a lamp at brightness 0 sends 1.
        if (speech.hasAction(ActionType.ACTION_LAMP_LIGHT)) {
            // A trend takes precedence over a percent value, which takes precedence over a plain
            // integer.
            if (speech.hasTrendTransfor()) {
                if (speech.getTrendTrandforUp()) {
                    ret = curValue + 10;
                } else {
                    ret = curValue - 10;
                }
            } else if (speech.hasPencentValue()) {
                ret = speech.getPercentValue();
            } else if (speech.hasInt()) {
                ret = speech.getInt();
            }
        }
        // For example, current 95 with an up trend gives 105, limited to 100; current 5 with a
        // down trend gives -5, limited to 1.
        return SpeechData.rangValue(ret, 1, 100);
    }

    @Override
    public void createLauncher(@NonNull String regex) {
        // The shortcut is tied to this device by its serial number and uses the given regex. The
        // toast reports whether creation succeeded.
        LauncherHelper.Builder builder = new LauncherHelper.Builder().setDeviceSn(getSn());

        boolean ret = new LauncherHelper(regex, R.drawable.wlgt_ic_launcher_drawable, builder)
                .create();
        LauncherHelper.showCreateToast(ret);
    }

    @Override
    public void loadLauncher(Context context) {
        // Opening from a launcher uses the animated path, because gotoControlPage only starts the
        // page when withAnim is true.
        gotoControlPage(context, true);
    }

    /**
     * 
     * 
     * ******************************** short dev ************************************* *
     * 
     * 
     */

    private boolean getPower() {
        return mInfo != null && mInfo.mLedeLight != null ? mInfo.mLedeLight.isPowerOn() : false;
    }

    /**
     * Short-view brightness is colorL, or 0 when any level of the data is missing.
     */
    protected int getLight() {
        return mInfo != null && mInfo.mLedeLight != null
                && mInfo.mLedeLight.mStat != null ? mInfo.mLedeLight.mStat.getColorL() : 0;
    }

    @Override
    public @NonNull CharSequence getShortDesc() {
        // A nonzero short status replaces the brightness text with the status string. The text
        // color also comes from the short status rule.
        int strResId = getShortDevStatusRes(false);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (strResId == 0) {
            if (getPower()) {
                // A lamp that is on shows colorL as a percentage; for example 60 becomes 60%.
                builder.append(String.valueOf(getLight())).append("%");
            } else {
                builder.append(ThemeManager.getString(R.string.wlgt_lede_power_off));
            }
        } else {
            builder.append(ThemeManager.getString(strResId));
        }
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(
                ThemeManager.getColor(getShortDevStatusRes(true)));
        builder.setSpan(colorSpan, 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /*
     * 根据色温比例由ModeId获取色温值
     */
    private static byte getColdValueByModeId(byte ModeId) {
        if (ModeId == 10) {// 暖
            return 100;
        } else if (ModeId == 11) {// 冷
            return 0;
        } else {
            // Any mode id other than 10 or 11 falls back to the midpoint 50.
            return 50;
        }
    }

    @Override
    public String branchId() {
        // Links this device to LedeLightBranchDev, so it is listed under that branch.
        return LedeLightBranchDev.sBranchId;
    }

    /*
     * native 接口
     */
    public static native int jniConfigOnState(int sHandle, String className, LedeLightOnStat stat);

    public static native int jniConfigDelayOnOff(int sHandle, byte delay);

    /**
     * The control methods above pass this call's return code through KitRs.clibRsMap instead of
     * using it directly.
     */
    public static native int jniCtrlLightState(int sHandle, String className, LedeLightStat stat);

    /**
     * Takes the cold value and its brightness as plain ints; ctrlModeWc uses it.
     */
    public static native int jniCtrlLightWc(int sHandle, int cold, int light);

    public static native int jniTimerDel(int sHandle, short idx);

    public static native int jniTimerSet(int sHandle, String className, ClibLedeLightTimer timer);

    public static native int jniCtrlL5Power(int sHandle, boolean onoff);

    public static native int jniCtrlL5Mode(int sHandle, int modeid);

    public static native int jniCtrlL5State(int sHandle, String className, LedeL5Stat stat);
}
