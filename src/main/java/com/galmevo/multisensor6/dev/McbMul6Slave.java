/*
 * Presents a multi-sensor slave device to the app. It turns the status object held in its info
 * into list text, alarm strings, notifications, history-record hooks and settings, and sends
 * control commands through two native calls. Almost every reader fetches the status afresh with
 * getDevStat() and falls back to a fixed default when it is null, so callers can ask at any time,
 * even before the first status arrives. Each control method maps the native result with
 * KitRs.clibRsMap and, only on a mapped result of 0, writes the new value into that same status
 * object so the UI shows it before the next device report. An infrared sub-device is rebuilt from
 * the info on demand for the device list and code matching, while history parsers and curve UIs
 * are cached per handle in the shared HistoryRecordAgent.
 */
package com.galmevo.multisensor6.dev;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.galmevo.alarm.impl.CommAlarmNotifyInterface;
import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.DevRanks;
import com.galmevo.base.api.DevUiInterface;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.notification.NotificationMessage;
import com.galmevo.base.push.PushMessage;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.ui.match.impl.CmacCodeMatchImpl;
import com.galmevo.commonaircon.ui.match.impl.CmacCodeMatchInterface;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.history.TmGHistoryRecordDev;
import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.history.api.IHisRecdTmGCurveUI;
import com.galmevo.history.api.IHisRecdUI;
import com.galmevo.history.api.impl.TmGMcbHisRecdUIV2Impl;
import com.galmevo.history.data.ClibTmGHisRecdItem;
import com.galmevo.irrt.data.ClibIrrtNormalState;
import com.galmevo.irrt.data.ClibIrrtWorkState;
import com.galmevo.irrt.data.McbIrrtInfo;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.multisensor6.R;
import com.galmevo.multisensor6.data.McbMul6Info;
import com.galmevo.multisensor6.data.McbMul6Stat;
import com.galmevo.multisensor6.impl.McbMul6DevSettingImpl;
import com.galmevo.multisensor6.impl.McbMul6HisRecdParser;
import com.galmevo.multisensor6.impl.Mul6SensorHelper;
import com.galmevo.multisensor6.ui.McbMul6ControlFragment;
import com.galmevo.multisensor6.ui.McbMul6TabFragment;
import com.galmevo.push.impl.CommPushNotifyInterface;
import com.galmevo.view.span.VerticalImageSpan;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.LanguageManager;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Besides the gateway-slave base, each implemented interface is served by methods here that read
 * the status object or delegate to Mul6SensorHelper, HistoryRecordAgent or the infrared
 * sub-device.
 */
public class McbMul6Slave extends MacbeeSlave implements CommAlarmNotifyInterface, TmGHistoryRecordDev,
        CmacCodeMatchImpl, CommPushNotifyInterface {
    /**
     * Action codes passed as the second argument of jniMul6CtrlSimple; each ctrl method and
     * updateWeather uses exactly one of them, and a sensor's alarm switch and its threshold are
     * separate codes.
     */
    private static final byte ACT_MT_SENSOR_REPORT_FREQ   = (byte) 0xca;
    private static final byte ACT_MT_SENSOR_BODY_DEFENSE  = (byte) 0xc9;
    private static final byte ACT_MT_SENSOR_LED_MODE      = (byte) 0xc8;
    private static final byte ACT_MT_SENSOR_PM25_ALARM    = (byte) 0xd4;
    private static final byte ACT_MT_SENSOR_PM25_THR      = (byte) 0xd5;
    private static final byte ACT_MT_SENSOR_TVOC_ALARM    = (byte) 0xd2;
    private static final byte ACT_MT_SENSOR_TVOC_THR      = (byte) 0xd3;
    private static final byte ACT_MT_SENSOR_CO2_ALARM     = (byte) 0xd0;
    private static final byte ACT_MT_SENSOR_CO2_THR       = (byte) 0xd1;
    private static final byte ACT_MT_SENSOR_CH2O_ALARM    = (byte) 0xce;
    private static final byte ACT_MT_SENSOR_CH2O_THR      = (byte) 0xcf;
    private static final byte ACT_MT_SENSOR_NOISE_THR     = (byte) 0xda;
    private static final byte ACT_MT_SENSOR_NOISE_ALARM   = (byte) 0xcd;
    private static final byte ACT_MT_SENSOR_SHOCK_ALARM   = (byte) 0xcc;
    private static final byte ACT_MT_SENSOR_WATER_ALARM   = (byte) 0xcb;
    private static final byte ACT_MT_SENSOR_GAS_ALARM     = (byte) 0xd7;
    private static final byte ACT_MT_SENSOR_SMOKE_ALARM   = (byte) 0xd6;
    private static final byte ACT_MT_SENSOR_CO_ALARM      = (byte) 0xd9;
    private static final byte ACT_MT_SENSOR_UPDATE_WEATHER= (byte) 0xd8;

    /**
     * Booleans go to the device as these ints: an enable call with true passes 1, with false
     * passes 0.
     */
    private static final int  VALUE_DISABLE               = 0;
    private static final int  VALUE_ENABLE                = 1;

    /**
     * Source of all device state. The constructor stores it here and the base class receives the
     * same object, and readers call getDevStat() on it each time rather than keeping the status in
     * a field.
     */
    private McbMul6Info mInfo;
    /**
     * Filled lazily by getHisRecdItemParser and getHisRecdUiInterface; once non-null, each is
     * returned without asking HistoryRecordAgent again.
     */
    private IHisRecdParser<ClibTmGHisRecdItem> mHisRecdParser;
    private IHisRecdTmGCurveUI mHisRecdTmGUI;

    // 滑动界面
    private EnhBitSet mSwipeBitSet = new EnhBitSet();
    // 设置接口实现
    private DefaultDevSettingImpl mDevSettingImpl = null;

    /**
     * Keeps its own typed reference to the info so the status, IR state, IR keys and alarm info
     * can be read without casting the base class's copy.
     */
    public McbMul6Slave(McbMul6Info info) {
        super(info);
        mInfo = info;
    }

    // 重写该方法，控制限制滑动动作
    @Override
    public EnhBitSet getSwipeActions() {
        // Sets bit 17 on the field's instance on each call and hands back that same object rather
        // than a new set.
        mSwipeBitSet.set(17);
        return mSwipeBitSet;
    }

    @Override
    public int getIconRid() {
        return R.drawable.mul6_dev_icon_6in1_sensor;
    }

    @Override
    public String branchId() {
        // Unbound slaves report the generic unbound branch so they get the unbound presentation
        // instead of this device's own.
        if (isUnBound()) {
            return "branch.MacbeeUnbindSlave";
        }
        return "branch.McbMul6Slave";
    }

    @Override
    public int getNameRid() {
        return R.string.mul6_dev_name;
    }

    @Override
    protected ClibDevDigest getDigest() {
        // A null info gives a null digest.
        return mInfo != null ? mInfo.mDigest : null;
    }

    @Override
    public int getMajorColorRid() {
        // A nonzero common status colour from the base class, asked with the colour flag true,
        // overrides everything; otherwise the alarm colour is used while the status reports an
        // alarm.
        int color = super.getCommDevStatusRes(true);
        if (color != 0) {
            return color;
        }
        return isAlarm() ? R.color.comm_alarm_color : R.color.comm_black_85;
    }

    @Override
    public boolean checkDataValid() {
        // 6合1必须要有设备状态才能算在线
        if (mInfo.getDevStat() != null) {
            // The base validity check runs only when a status exists. A null status makes the
            // device invalid, which the description, alarm and infrared methods rely on before
            // dereferencing the status.
            return super.checkDataValid();
        }
        return false;
    }

    @Override
    public SpannableStringBuilder getMinorDesc(Context context) {
        // Invalid data falls back to the base text; past this point getDevStat() is non-null
        // because checkDataValid required it.
        if (!checkDataValid()) {
            return super.getMinorDesc(context);
        }
        McbMul6Stat dev = mInfo.getDevStat();
        // Icons take the theme's icon tint, with a fixed colour resource as fallback, and one
        // shared size so they line up with the text.
        int tintColor = UiShareData.sThemeManager.getColor(
                R.styleable.CustomTheme_color_theme_icon_tint, ThemeManager.getColor(R.color.comm_black_20));
        int iconSize = ThemeManager.getDimens(R.dimen.fmwk_dimen_14);
        SpannableString span;
        VerticalImageSpan vis_temperature, vis_humidity, vis_light, vis_pm25;
        StringBuilder sb = new StringBuilder();

        // Text placeholders such as tempIc are written into the plain string first and replaced by
        // image spans below, so each placeholder must match the key later passed to checkSetSpan.
        // With light level 3, for example, the light part reads lightIcLv3 before spans are
        // applied.
        sb.append("tempIc").append(UiUtils.TempHum.getCentTempDesc(dev.getTemp()));
        vis_temperature = UiUtils.View.buildImageSpan(iconSize, R.drawable.bsvw_comm_room_temp, tintColor);
        sb.append("  ").append("humidityIc").append(UiUtils.TempHum.getHumDesc(dev.getHumi()));
        vis_humidity = UiUtils.View.buildImageSpan(iconSize, R.drawable.bsvw_comm_humi, tintColor);
        sb.append("  ").append("lightIc").append("Lv").append(dev.getLightLevel());
        vis_light = UiUtils.View.buildImageSpan(iconSize, R.drawable.bsvw_comm_light, tintColor);

        vis_pm25 = null;
        // The PM2.5 segment is added only when the status supports index 0, the same index that
        // gates the PM2.5 alarm getters; otherwise vis_pm25 stays null and no pm25Ic placeholder
        // is written.
        if (dev.isTypeSupport(0)) {
            sb.append("  ").append("pm25Ic").append(dev.mPm25Value);
            sb.append("ug/m³");
            vis_pm25 = UiUtils.View.buildImageSpan(iconSize, R.drawable.mul6_icon_pm25, tintColor);
        }

        // Spans are attached to a SpannableString built from the finished text, which is then
        // wrapped in a SpannableStringBuilder for the return type.
        span = new SpannableString(sb);
        UiUtils.View.checkSetSpan(span, vis_temperature, "tempIc");
        UiUtils.View.checkSetSpan(span, vis_humidity, "humidityIc");
        UiUtils.View.checkSetSpan(span, vis_light, "lightIc");
        UiUtils.View.checkSetSpan(span, vis_pm25, "pm25Ic");

        return new SpannableStringBuilder(span);
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        // A nonzero common status resource from the base class wins over any sensor text.
        int res = super.getCommDevStatusRes(false);
        if (res != 0) {
            sb.append(ThemeManager.getString(res));
        } else if (checkDataValid()) {
            StringBuilder sbPm25 = null;
            // Alarm groups are joined with a bar, and each group adds the bar only when text
            // already exists, so a lone alarm has no leading separator. With shock and CO2 alarms,
            // for example, the result is the shock text, a bar, then the CO2 name followed by the
            // over-limit text.
            if (isAlarm()) {
                // 震动
                if (isShockAlarm()) {
                    sb.append(ThemeManager.getString(R.string.mul6_alarm_shock));
                }

                // 漏水
                if (isWaterAlarm()) {
                    if (!SysUtils.Text.isEmpty(sb)) {
                        sb.append("|");
                    }
                    sb.append(ThemeManager.getString(R.string.mul6_alarm_water));
                }

                // 噪音
                if (isNoiseAlarm()) {
                    if (!SysUtils.Text.isEmpty(sb)) {
                        sb.append("|");
                    }
                    sb.append(ThemeManager.getString(R.string.mul6_alarm_noise));
                }

                // 空气
                if (isCh2oAlarm() || isCo2Alarm() || isTvocAlarm() || isPm25Alarm()) {
                    if (!SysUtils.Text.isEmpty(sb)) {
                        sb.append("|");
                    }
                    // sbPm25 collects the air-quality names joined by the Chinese list comma, and
                    // the whole list is followed by one shared over-limit suffix.
                    sbPm25 = new StringBuilder();
                    if (isCh2oAlarm()) {
                        sbPm25.append(ThemeManager.getString(R.string.mul6_slave_ch2o));
                    }
                    if (isCo2Alarm()) {
                        if (!SysUtils.Text.isEmpty(sbPm25)) {
                            sbPm25.append("、");
                        }
                        sbPm25.append(ThemeManager.getString(R.string.mul6_slave_co2));
                    }
                    if (isTvocAlarm()) {
                        if (!SysUtils.Text.isEmpty(sbPm25)) {
                            sbPm25.append("、");
                        }
                        sbPm25.append(ThemeManager.getString(R.string.mul6_slave_tvoc));
                    }
                    if (isPm25Alarm()) {
                        if (!SysUtils.Text.isEmpty(sbPm25)) {
                            sbPm25.append("、");
                        }
                        sbPm25.append(ThemeManager.getString(R.string.mul6_slave_pm25));
                    }
                    // Outside Chinese a space separates the name list from the suffix; Chinese
                    // text is joined directly.
                    if (!ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH)) {
                        sbPm25.append(" ");
                    }
                    sb.append(sbPm25).append(ThemeManager.getString(R.string.mul6_detected_over));
                }

                // 火情
                if (isSmokeAlarm() || isGasAlarm() || isCoAlarm()) {
                    if (!SysUtils.Text.isEmpty(sb)) {
                        sb.append("|");
                    }
                    // The same variable is reused for the fire group; the air list was already
                    // appended, so a fresh builder replaces it.
                    sbPm25 = new StringBuilder();
                    if (isSmokeAlarm()) {
                        sbPm25.append(ThemeManager.getString(R.string.mul6_slave_smoke));
                    }
                    if (isGasAlarm()) {
                        if (!SysUtils.Text.isEmpty(sbPm25)) {
                            sbPm25.append("、");
                        }
                        sbPm25.append(ThemeManager.getString(R.string.mul6_slave_gas));
                    }
                    if (isCoAlarm()) {
                        if (!SysUtils.Text.isEmpty(sbPm25)) {
                            sbPm25.append("、");
                        }
                        sbPm25.append(ThemeManager.getString(R.string.mul6_slave_co));
                    }
                    // Fire alarm names are inserted into a format string instead of being followed
                    // by a suffix.
                    sb.append(SysUtils.Text.format(ThemeManager.getString(R.string.mul6_detected_alarm_format), sbPm25));
                }
            }
            // With valid data but no alarm text, either because there is no alarm or because
            // isAlarm is true while none of the individual getters matched, the online text is
            // shown.
            if (sb.length() == 0) {
                sb.append(ThemeManager.getString(R.string.bsvw_comm_online));
            }
        } else {
            // When the data check fails, the connecting text is shown instead.
            sb.append(ThemeManager.getString(R.string.bsvw_comm_connecting));
        }
        // The whole text is coloured with getMajorColorRid, so this description follows the same
        // colour rule as the list entry.
        sb.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return sb;
    }

    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        // Same null guard as the digest; getMasterHandle and buildIrrtSlave read the common info
        // through this method.
        return mInfo != null ? mInfo.mCommonInfo : null;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean isEnable) {
        // Only an enabled entry records the analytics event and opens the tab page with false, the
        // same page gotoHisRecdPage opens with true; disabled entries return false so the caller
        // handles them.
        if (isEnable) {
            UserAnalysisAgent.Dev.mcb6in1(context);
            McbMul6TabFragment.showThisPage(context, getHandle(), false);
            return true;
        }
        return false;
    }

    @Override
    public int getMasterHandle() {
        // Reads the master handle from the common gateway info and returns 0 when that info is
        // missing.
        ClibMcbCommInfo info = getCommMcbInfo();
        if (info != null) {
            return info.getMasterHandle();
        }

        return 0;
    }

    @NonNull
    @Override
    public McbSlaveType getSlaveType() {
        return McbSlaveType.MCB_MUL6;
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.mul6_dev_icon_in_gw;
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        // Created once, but the handle is set on every call so the cached settings object targets
        // this slave's current handle.
        if (mDevSettingImpl == null) {
            mDevSettingImpl = new McbMul6DevSettingImpl();
        }
        mDevSettingImpl.setHandle(getHandle());
        return mDevSettingImpl;
    }

    @Override
    public IHisRecdParser<ClibTmGHisRecdItem> getHisRecdItemParser() {
        // Lookup order is this object's field, then the parser HistoryRecordAgent holds for the
        // handle, then a new parser that is registered with the agent so later instances with the
        // same handle reuse it.
        if (mHisRecdParser == null) {
            mHisRecdParser = HistoryRecordAgent.getInstance().getHisRecdParser(getHandle());
            if (null == mHisRecdParser) {
                mHisRecdParser = new McbMul6HisRecdParser(getHandle());
                HistoryRecordAgent.getInstance().saveHisRecdParser(getHandle(), mHisRecdParser);
            }
        }

        return mHisRecdParser;
    }

    @Override
    public IHisRecdTmGCurveUI getHisRecdUiInterface() {
        if (mHisRecdTmGUI == null) {
            // A cached UI that is not a curve UI is ignored and replaced in the agent by a new
            // curve UI that keeps 1500 records.
            IHisRecdUI ui = HistoryRecordAgent.getInstance().getHisRecdUI(getHandle());
            if (ui instanceof IHisRecdTmGCurveUI){
                mHisRecdTmGUI = (IHisRecdTmGCurveUI) ui;
            }
            if (null == mHisRecdTmGUI) {
                mHisRecdTmGUI = new TmGMcbHisRecdUIV2Impl(getHandle());
                mHisRecdTmGUI.setSaveCount(1500);
                HistoryRecordAgent.getInstance().saveHisRecdUI(getHandle(), mHisRecdTmGUI);
            }
        }

        return mHisRecdTmGUI;
    }

    @Override
    public boolean gotoHisRecdPage(Context context, ClibTmGHisRecdItem lastItem) {
        // Opens the tab page with true whatever the last item is, and always reports the
        // navigation as handled.
        McbMul6TabFragment.showThisPage(context, getHandle(), true);
        return true;
    }

    @Override
    public int getResetNum() {
        return UiUtils.Dev.getDevResetNum(getHandle());
    }

    @Override
    public byte[] getSupportItemTypes() {
        // A new array on each call, so callers may modify it freely.
        return new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17};
    }

    @Override
    public byte []getHisRecdItemTypes() {
        // A subset of the supported item types; 5, 7, 9, 11 and 15 are supported but not listed
        // here.
        return new byte [] {1, 2, 3, 4, 6, 8, 10, 12, 13, 14, 16, 17};
    }

    @Override
    public byte []getFilterItemTypes() {
        // Types 0, 1, 3 and 4 are always listed, and the rest are appended in the order of the
        // checks below when the status supports the matching index. A status supporting only
        // indexes 0 and 4 yields {0, 1, 3, 4, 16, 8}; with no status only the four base types are
        // returned.
        List<Byte> typeList =  new ArrayList<>();
        typeList.add((byte) 0);
        typeList.add((byte) 1);
        typeList.add((byte) 3);
        typeList.add((byte) 4);
        McbMul6Stat stat = mInfo.getDevStat();
        if (stat != null){
            if (stat.isTypeSupport(4)) {
                typeList.add((byte) 16);
            }
            if (stat.isTypeSupport(5)) {
                typeList.add((byte) 13);
                typeList.add((byte) 14);
                typeList.add((byte) 17);
            }
            if (stat.isTypeSupport(2)) {
                typeList.add((byte) 6);
            }
            if (stat.isTypeSupport(3)) {
                typeList.add((byte) 10);
            }
            if (stat.isTypeSupport(1)) {
                typeList.add((byte) 12);
            }
            if (stat.isTypeSupport(0)) {
                typeList.add((byte) 8);
            }
        }

        return SysUtils.Arrays.toByteArray(typeList);
    }

    @Override
    public int hasAlarm() {
        // Low battery takes priority over sensor alarms: the result is 2 for low power, 1 for any
        // alarm, and 0 otherwise or when data is invalid.
        if (checkDataValid()) {
            // Battery is read from the field directly and treated as 0 when the status is missing.
            byte battery = mInfo.mDevStat != null ? mInfo.mDevStat.mBattery : 0;
            if (UiUtils.Dev.isLowPowerAlarm(battery)) {
                return 2;
            } else if (isAlarm()) {
                return 1;
            }
        }
        return 0;
    }

    @Nullable
    @Override
    public String parseAlarm(int maxCount) {
        if (checkDataValid()) {
            // Each active alarm adds one line and one count, in the fixed order shock, water,
            // noise, formaldehyde, CO2, TVOC, PM2.5, smoke, gas, CO.
            StringBuilder sb = new StringBuilder();
            int count = 0;

            // 震动报警
            if (isShockAlarm()) {
                sb.append(ThemeManager.getString(R.string.mul6_history_item_vibrate_alarm));
                sb.append("\n");
                count++;
            }

            // 漏水报警
            if (isWaterAlarm()) {
                sb.append(ThemeManager.getString(R.string.mul6_history_item_water_alarm));
                sb.append("\n");
                count++;
            }

            // 噪音报警
            if (isNoiseAlarm()) {
                sb.append(ThemeManager.getString(R.string.mul6_history_item_noise_alarm));
                sb.append("\n");
                count++;
            }

            // 甲醛报警
            if (isCh2oAlarm()) {
                sb.append(ThemeManager.getString(R.string.mul6_history_item_ch2o_alarm));
                sb.append("\n");
                count++;
            }

            // 二氧化碳报警
            if (isCo2Alarm()) {
                sb.append(ThemeManager.getString(R.string.mul6_history_item_co2_alarm));
                sb.append("\n");
                count++;
            }

            // TVOC报警
            if (isTvocAlarm()) {
                sb.append(ThemeManager.getString(R.string.mul6_history_item_tvoc_alarm));
                sb.append("\n");
                count++;
            }

            // PM2.5
            if (isPm25Alarm()) {
                sb.append(ThemeManager.getString(R.string.mul6_history_item_pm25_alarm));
                sb.append("\n");
                count++;
            }

            // 烟雾报警
            if (isSmokeAlarm()) {
                sb.append(ThemeManager.getString(R.string.mul6_history_item_smoke_alarm));
                sb.append("\n");
                count++;
            }

            // 燃气报警
            if (isGasAlarm()) {
                sb.append(ThemeManager.getString(R.string.mul6_history_item_burning_gas_alarm));
                sb.append("\n");
                count++;
            }

            // 一氧化碳报警
            if (isCoAlarm()) {
                sb.append(ThemeManager.getString(R.string.mul6_history_item_co_alarm));
                sb.append("\n");
                count++;
            }

            // Up to maxCount alarms are listed in full, with the final newline trimmed. More than
            // maxCount collapses to the multi-alarm string: three alarms with maxCount 2 give that
            // string, and a maxCount of 0 or less gives it whenever any alarm is active.
            if (count > 0 && count <= maxCount) {
                sb.setLength(sb.length() - 1);
                return sb.toString();
            }

            if (count > 0) {
                return ThemeManager.getString(R.string.bsvw_comm_alarm_multi);
            }
        }

        // Null means invalid data or no active alarm.
        return null;
    }

    @Nullable
    @Override
    public NotificationMessage getCommAlarmNotifyMessage() {
        String msg = null;
        // Without alarm info the message stays null, but a notification that opens the control
        // fragment is still built.
        if (mInfo != null && mInfo.mCommAlarmInfo != null) {
            // 调用对应的报警类型解析
            msg = Mul6SensorHelper.parseAlarmMsg(UiUtils.Dev.getDevShowName(this), mInfo.mCommAlarmInfo);
        }

        NotificationMessage.Builder builder = new NotificationMessage.Builder(this);
        builder.setMsg(msg).setGotoPage(McbMul6ControlFragment.class);
        return builder.create();
    }

    @Nullable
    @Override
    public int[] getSupportAlarmType() {
        return Mul6SensorHelper.getSupportAlarmTypes();
    }

    @Nullable
    @Override
    public String parseAlarmType(int type, Object infoObj) {
        // Alarm types and their text come from Mul6SensorHelper; infoObj is not used.
        return Mul6SensorHelper.parseAlarmType(type);
    }

    @Override
    public List<DevUiInterface> getDevUIInterface() {
        // The infrared sub-device is added to the list the base class returned, but only when
        // buildIrrtSlave can build one.
        List<DevUiInterface> devList = super.getDevUIInterface();
        McbMul6IrrtSlave mul6IrrtSlave = buildIrrtSlave();
        if (mul6IrrtSlave != null) {
            devList.add(mul6IrrtSlave);
        }
        return devList;
    }

    @Override
    public int getSmallIconRid() {
        return R.drawable.mul6_colorful_dev_icon;
    }

    @Nullable
    @Override
    public CharSequence getExtraDesc() {
        // Offline devices use the base text. Online ones show temperature, humidity and light
        // level separated by bars, so a light level of 5 ends with Lv.5; a missing status also
        // falls back to the base text.
        if (!isOnline()) {
            return super.getExtraDesc();
        }
        McbMul6Stat dev = mInfo.getDevStat();
        if (dev != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(UiUtils.TempHum.getCentTempDesc(dev.getTemp()))
                    .append("|")
                    .append(UiUtils.TempHum.getHumDesc(dev.getHumi()))
                    .append("|").append("Lv.").append(dev.getLightLevel());
            return sb.toString();
        }
        return super.getExtraDesc();
    }

    @Nullable
    private McbMul6IrrtSlave buildIrrtSlave() {
        // Returns null unless data is valid and an infrared status exists. A new sub-device is
        // built on every call, so objects from earlier calls do not see later state.
        if (!checkDataValid() || mInfo == null || mInfo.mIrStat == null) {
            return null;
        }

        // The sub-device takes the same digest, common info and IR key objects that this slave
        // holds.
        McbIrrtInfo irrtInfo = new McbIrrtInfo();
        irrtInfo.mDigest = getDigest();
        irrtInfo.mCommonInfo = getCommMcbInfo();
        irrtInfo.mIrKeys = mInfo.mIrKeys;

        irrtInfo.mNormalStat = new ClibIrrtNormalState();
        // The IR id is always marked valid here, since this point is reached only with a non-null
        // IR status.
        irrtInfo.mNormalStat.mIrValid = true;
        irrtInfo.mNormalStat.mIrId = mInfo.mIrStat.getIrId();

        irrtInfo.mWorkStat = new ClibIrrtWorkState();
        // Work-state fields are copied one at a time from the IR status into the sub-device's work
        // state.
        irrtInfo.mWorkStat.setOnoff(mInfo.mIrStat.isOnOff());
        irrtInfo.mWorkStat.setMode(mInfo.mIrStat.getMode());
        irrtInfo.mWorkStat.setTemp(mInfo.mIrStat.getTemp());
        irrtInfo.mWorkStat.setWind(mInfo.mIrStat.getWind());
        irrtInfo.mWorkStat.setWindDirect(mInfo.mIrStat.getWind());

        return new McbMul6IrrtSlave(irrtInfo);
    }

    @Override
    public CmacCodeMatchInterface getCodeMatchInterface() {
        // Code matching is delegated to a freshly built infrared sub-device; the result is null
        // when none can be built.
        McbMul6IrrtSlave mul6IrrtSlave = buildIrrtSlave();
        if (mul6IrrtSlave != null){
            return mul6IrrtSlave.getCodeMatchInterface();
        }
        return null;
    }

    @NonNull
    @Override
    public DevRanks getDevRank() {
        return DevRanks.MUL_6IN1;
    }

    // 获取多传设备的状态
    public McbMul6Stat getMul6Stat() {
        // May return null before the first status arrives; the ctrl methods null-check it before
        // writing.
        return mInfo.getDevStat();
    }

    // 获取指示灯模式（0：智能，1：常开，2：常关）
    public byte getLightMode() {
        McbMul6Stat devStat = mInfo.getDevStat();
        // Falls back to 0 when no status exists, which getLedModeDesc maps to its first case.
        return devStat != null ? devStat.mLightLedMode : 0;
    }

    // 获取人体传感器上报频率
    public int getBodySensorFreq() {
        McbMul6Stat devStat = mInfo.getDevStat();
        return devStat != null ? devStat.mBodyReportFreq : 0;
    }

    // 设置人体传感器上报频率
    public void setBodySensorFreq(int freq) {
        // Only updates the local status and sends nothing to the device; with no status the value
        // is dropped. ctrlBodySensorFreq calls it after a successful command.
        McbMul6Stat devStat = mInfo.getDevStat();
        if (devStat != null) {
            devStat.mBodyReportFreq = freq;
        }
    }

    // 震动是否打开
    public boolean isShockEnable() {
        McbMul6Stat devStat = mInfo.getDevStat();
        return devStat != null ? devStat.mShockAlarmOnOff : false;
    }

    // 噪音传感器是否打开
    public boolean isNoiseEnable() {
        McbMul6Stat devStat = mInfo.getDevStat();
        return devStat != null ? devStat.mNoiseAlarmOnOff : false;
    }

    // 人体传感器是否打开
    public boolean isBodySensorEnable() {
        McbMul6Stat devStat = mInfo.getDevStat();
        return devStat != null ? devStat.mBodyDefence : false;
    }

    // 是否支持某个类型
    public boolean isTypeSupport(int type) {
        McbMul6Stat devStat = mInfo.getDevStat();
        // False without a status; otherwise the answer comes from the status' own support check.
        return devStat != null ? devStat.isTypeSupport(type) : false;
    }

    // 甲醛阈值
    public float getCh2oThr() {
        McbMul6Stat devStat = mInfo.getDevStat();
        // Each threshold getter returns the status value, or a fixed default when no status
        // exists: 0.06 here, 350 for CO2, 0.6 for TVOC, 35 for PM2.5 and 50 for noise.
        return devStat != null ? devStat.getCh2oThr() : 0.06f;
    }

    // 二氧化碳阈值
    public int getCo2Thr() {
        McbMul6Stat devStat = mInfo.getDevStat();
        return devStat != null ? devStat.getCo2Thr() : 350;
    }

    // TVOC阈值
    public float getTvocThr() {
        McbMul6Stat devStat = mInfo.getDevStat();
        return devStat != null ? devStat.getTvocThr() : 0.6f;
    }

    // PM2.5阈值
    public int getPm25Thr() {
        McbMul6Stat devStat = mInfo.getDevStat();
        return devStat != null ? devStat.getPm25Thr() : 35;
    }

    // 噪音阈值
    public int getNoiseThr() {
        McbMul6Stat devStat = mInfo.getDevStat();
        return devStat != null ? devStat.getNoiseThr() : 50;
    }

    // 获取天气资源ID
    @DrawableRes
    public int getWeatherRid() {
        // 天气图标
        int weatherRid;
        McbMul6Stat devStat = mInfo.getDevStat();
        int weatherLevel = devStat != null ? devStat.getWeatherLevel() : 0;
        // Levels 0 to 3 pick distinct icons; any other level, and a missing status read as 0,
        // shows the sunny icon.
        switch (weatherLevel) {
            case 0:
                // 晴天
                weatherRid = R.drawable.mul6_weather_sunny;
                break;
            case 1:
                // 多云
                weatherRid = R.drawable.mul6_weather_cloudy;
                break;
            case 2:
                // 阴天
                weatherRid = R.drawable.mul6_weather_overcast;
                break;
            case 3:
                // 雨天
                weatherRid = R.drawable.mul6_weather_rain;
                break;
            default:
                // 晴天
                weatherRid = R.drawable.mul6_weather_sunny;
                break;
        }
        return weatherRid;
    }

    // 获取风级资源ID
    @DrawableRes
    public int getWindLevelRid() {
        // 风级图标
        int windRid;
        McbMul6Stat devStat = mInfo.getDevStat();
        byte windlevel = devStat != null ? devStat.mWindLevel : 0;
        // Same pattern: 0 to 2 map to icons, and anything else, or no status, gives the breeze
        // icon.
        switch (windlevel) {
            case 0:
                // 微风
                windRid = R.drawable.mul6_wind_breeze;
                break;
            case 1:
                // 大风
                windRid = R.drawable.mul6_wind_big;
                break;
            case 2:
                // 狂风
                windRid = R.drawable.mul6_wind_fierce;
                break;
            default:
                // 微风
                windRid = R.drawable.mul6_wind_breeze;
                break;
        }
        return windRid;
    }

    // 获取穿衣资源ID
    @DrawableRes
    public int getClothLevelRid() {
        // 穿衣
        int clothRid;
        McbMul6Stat devStat = mInfo.getDevStat();
        byte dressAdvice = devStat != null ? devStat.mDressAdvice : 0;
        // A missing status reads as 0 and gives long sleeves, but an unknown value falls to the
        // default branch and gives short sleeves.
        switch (dressAdvice) {
            case 0:
                // 长袖
                clothRid = R.drawable.mul6_cloth_long_sleeve;
                break;
            case 1:
                // 短袖
                clothRid = R.drawable.mul6_cloth_short_sleeve;
                break;
            case 2:
                // 大衣
                clothRid = R.drawable.mul6_cloth_coat;
                break;
            default:
                // 短袖
                clothRid = R.drawable.mul6_cloth_short_sleeve;
                break;
        }
        return clothRid;
    }

    // 获取光照描述
    @NonNull
    public String getLightLevelDesc() {
        String lightDesc = "";
        McbMul6Stat devStat = mInfo.getDevStat();
        int lightLevel = devStat != null ? devStat.getLightLevel() : 0;

        // Bands are upper-inclusive: up to 4, 5 to 7, and 8 to 10. A level above 10 leaves the
        // text empty, and no status counts as level 0.
        if (lightLevel <= 4) {
            lightDesc = ThemeManager.getString(R.string.mul6_light_dark);
        } else if (lightLevel <= 7) {
            lightDesc = ThemeManager.getString(R.string.mul6_light_well);
        } else if (lightLevel <= 10) {
            lightDesc = ThemeManager.getString(R.string.mul6_light_bright);
        }

        return lightDesc;
    }

    // 获取指示灯模式描述
    @NonNull
    public String getLedModeDesc() {
        String staStr;
        McbMul6Stat devStat = mInfo.getDevStat();
        byte lightLedMode = devStat != null ? devStat.mLightLedMode : 0;
        // Unknown modes return an empty string; no status reads as mode 0.
        switch (lightLedMode) {
            case 0:
                staStr = ThemeManager.getString(R.string.mul6_light_smart);
                break;
            case 1:
                staStr = ThemeManager.getString(R.string.mul6_light_on);
                break;
            case 2:
                staStr = ThemeManager.getString(R.string.mul6_light_off);
                break;
            default:
                staStr = "";
                break;
        }
        return staStr;
    }

    // 获取空气质量描述
    @NonNull
    public String getAirLevelDesc() {
        String desc = "";
        McbMul6Stat devStat = mInfo.getDevStat();
        short aqi = devStat != null ? devStat.mAQI : 0;

        // Bands are upper-inclusive at 50, 100, 150 and 200, and the number is always appended: an
        // AQI of 120 gives the third band's text, a space and 120. Negative values fall in the
        // first band.
        if (aqi <= 50) {
            desc = ThemeManager.getString(R.string.mul6_air_nice);
        } else if (aqi <= 100) {
            desc = ThemeManager.getString(R.string.mul6_air_good);
        } else if (aqi <= 150) {
            desc = ThemeManager.getString(R.string.mul6_air_bad);
        } else if (aqi <= 200) {
            desc = ThemeManager.getString(R.string.mul6_air_worse);
        } else {
            desc = ThemeManager.getString(R.string.mul6_air_worst);
        }

        return desc + " " + aqi;
    }

    // 获取风等级描述
    @NonNull
    public String getWindLevelDesc() {
        String desc = "";
        McbMul6Stat devStat = mInfo.getDevStat();
        byte windLevel = devStat != null ? devStat.mWindLevel : 0;
        // Unknown levels leave the text empty, unlike getWindLevelRid, which falls back to the
        // breeze icon.
        switch (windLevel) {
            case 0:
                desc = ThemeManager.getString(R.string.mul6_wind_breeze);
                break;
            case 1:
                desc = ThemeManager.getString(R.string.mul6_wind_big);
                break;
            case 2:
                desc = ThemeManager.getString(R.string.mul6_wind_fierce);
                break;
            default:
                break;
        }
        return desc;
    }

    // 获取体感描述
    @NonNull
    public String getBodyFeelDesc() {
        String bodyFeel = "";
        McbMul6Stat devStat = mInfo.getDevStat();
        float temp = devStat != null ? devStat.getTemp() : 0;
        float hum = devStat != null ? devStat.getHumi() : 0;

        // Temperature picks the row (up to 18, up to 26, up to 60) and humidity picks the column
        // (up to 30, up to 80, up to 100), so 22 degrees and 50 percent give the good-feel text.
        // Above 60 degrees or above 100 percent the result is an empty string, and no status reads
        // as 0 and 0, giving the dry-cold text.
        if (temp <= 18) {
            if (hum <= 30) {
                bodyFeel = ThemeManager.getString(R.string.mul6_body_feel_dry_cold);
            } else if (hum <= 80) {
                bodyFeel = ThemeManager.getString(R.string.mul6_body_feel_cold);
            } else if (hum <= 100) {
                bodyFeel = ThemeManager.getString(R.string.mul6_body_feel_wet_cold);
            }
        } else if (temp <= 26) {
            if (hum <= 30) {
                bodyFeel = ThemeManager.getString(R.string.mul6_body_feel_dry);
            } else if (hum <= 80) {
                bodyFeel = ThemeManager.getString(R.string.mul6_body_feel_good);
            } else if (hum <= 100) {
                bodyFeel = ThemeManager.getString(R.string.mul6_body_feel_wet);
            }
        } else if (temp <= 60) {
            if (hum <= 30) {
                bodyFeel = ThemeManager.getString(R.string.mul6_body_feel_dry_hot);
            } else if (hum <= 80) {
                bodyFeel = ThemeManager.getString(R.string.mul6_body_feel_hot);
            } else if (hum <= 100) {
                bodyFeel = ThemeManager.getString(R.string.mul6_body_feel_wet_hot);
            }
        }

        return bodyFeel;
    }

    public @NonNull String getValueLevelDesc(float mid1, float mid2, float mid3, float value) {
        String desc = "";

        // Checks run from the highest mark down, so the marks should rise from mid1 to mid3. With
        // marks 10, 20 and 30, a value of 25 gives the mid text and a value under 10 gives an
        // empty string.
        if (value >= mid3) {
            desc = ThemeManager.getString(R.string.mul6_level_high);
        } else if (value >= mid2) {
            desc = ThemeManager.getString(R.string.mul6_level_mid);
        } else if (value >= mid1) {
            desc = ThemeManager.getString(R.string.mul6_level_low);
        }

        return desc;
    }

    public boolean isAlarm() {
        McbMul6Stat dev = mInfo.getDevStat();
        // Uses the status' own overall alarm flag; false when no status exists.
        return dev != null && dev.isAlarm();
    }

    // 燃气报警控制是否打开
    public boolean isGasAlarmEnable() {
        McbMul6Stat dev = mInfo.getDevStat();
        // Each enable and alarm getter for a sensor needs both its flag and support for that
        // sensor's index, so a flag set on a device without that sensor is ignored. Gas, smoke and
        // CO share index 5.
        return dev != null ? dev.mGasAlarmOnOff && dev.isTypeSupport(5) : false;
    }

    // 燃气是否报警
    public boolean isGasAlarm() {
        McbMul6Stat dev = mInfo.getDevStat();
        return dev != null ? dev.mGasIsAlarm && dev.isTypeSupport(5) : false;
    }

    // 烟雾报警控制是否打开
    public boolean isSmokeAlarmEnable() {
        McbMul6Stat dev = mInfo.getDevStat();
        return dev != null ? dev.mSmokeAlarmOnOff && dev.isTypeSupport(5) : false;
    }

    // 烟雾是否报警
    public boolean isSmokeAlarm() {
        McbMul6Stat dev = mInfo.getDevStat();
        return dev != null ? dev.mSmokeIsAlarm && dev.isTypeSupport(5) : false;
    }

    // 一氧化碳报警控制是否打开
    public boolean isCoAlarmEnable() {
        McbMul6Stat dev = mInfo.getDevStat();
        return dev != null ? dev.mCoAlarmOnOff && dev.isTypeSupport(5) : false;
    }

    // 一氧化碳是否报警
    public boolean isCoAlarm() {
        McbMul6Stat dev = mInfo.getDevStat();
        return dev != null ? dev.mCoIsAlarm && dev.isTypeSupport(5) : false;
    }

    // 震动是否报警
    public boolean isShockAlarm() {
        McbMul6Stat dev = mInfo.getDevStat();
        // Shock and water are not gated by a support index; their flags are used as reported.
        return dev != null ? dev.mShockIsAlarm : false;
    }

    // 噪音是否报警
    public boolean isNoiseAlarm() {
        McbMul6Stat dev = mInfo.getDevStat();
        // Noise is gated by index 4, the same index that adds type 16 in getFilterItemTypes.
        return dev != null ?  dev.mNoiseIsAlarm && dev.isTypeSupport(4) : false;
    }

    // 漏水是否报警
    public boolean isWaterAlarm() {
        McbMul6Stat dev = mInfo.getDevStat();
        return dev != null ?  dev.mWaterIsAlarm : false;
    }

    // 甲醛报警控制是否打开
    public boolean isCh2oAlarmEnable() {
        McbMul6Stat dev = mInfo.getDevStat();
        // Formaldehyde uses index 2, TVOC index 1 and CO2 index 3; each of these indexes also adds
        // a type in getFilterItemTypes.
        return dev != null ?  dev.mCh2oAlarmOnOff && dev.isTypeSupport(2) : false;
    }

    // 甲醛是否报警
    public boolean isCh2oAlarm() {
        McbMul6Stat dev = mInfo.getDevStat();
        return dev != null ?  dev.mCh2oIsAlarm && dev.isTypeSupport(2) : false;
    }

    // 二氧化碳报警控制是否打开
    public boolean isCo2AlarmEnable() {
        McbMul6Stat dev = mInfo.getDevStat();
        return dev != null ?  dev.mCo2AlarmOnOff && dev.isTypeSupport(3) : false;
    }

    // 二氧化碳是否报警
    public boolean isCo2Alarm() {
        McbMul6Stat dev = mInfo.getDevStat();
        return dev != null ?  dev.mCo2IsAlarm && dev.isTypeSupport(3) : false;
    }

    // TVOC报警控制是否打开
    public boolean isTvocAlarmEnable() {
        McbMul6Stat dev = mInfo.getDevStat();
        return dev != null ?  dev.mTvocAlarmOnOff && dev.isTypeSupport(1) : false;
    }

    // TVOC是否报警
    public boolean isTvocAlarm() {
        McbMul6Stat dev = mInfo.getDevStat();
        return dev != null ?  dev.mTvocIsAlarm && dev.isTypeSupport(1) : false;
    }

    // PM2.5报警控制是否打开
    public boolean isPm25AlarmEnable() {
        McbMul6Stat dev = mInfo.getDevStat();
        return dev != null ?  dev.mPm25AlarmOnOff && dev.isTypeSupport(0) : false;
    }

    // PM2.5是否报警
    public boolean isPm25Alarm() {
        McbMul6Stat dev = mInfo.getDevStat();
        // PM2.5 uses index 0, which also decides whether getMinorDesc shows the PM2.5 value.
        return dev != null ?  dev.mPm25IsAlarm && dev.isTypeSupport(0) : false;
    }

    // 是否暂停报警
    public boolean isAlarmPause() {
        McbMul6Stat dev = mInfo.getDevStat();
        // Reflects the local pause flag, which ctrlPauseAlarm sets on success; false without a
        // status.
        return dev != null ?  dev.mAlarmPause : false;
    }

    // 更新天气
    public int updateWeather() {
        // Sends the weather action with value 0 and returns the mapped result; the local status is
        // not changed.
        int ret = jniMul6CtrlSimple(getHandle(), ACT_MT_SENSOR_UPDATE_WEATHER, 0);
        return KitRs.clibRsMap(ret);
    }

    // 燃气报警控制
    public int ctrlGasAlarmEnable(boolean isOpen) {
        // This is the pattern of every ctrl method: send the action, map the result, and on 0
        // mirror the value into the local status so the UI changes at once. On any other result
        // the cached state stays as it was.
        int ret = KitRs.clibRsMap(jniMul6CtrlSimple(getHandle(), ACT_MT_SENSOR_GAS_ALARM, isOpen ? VALUE_ENABLE : VALUE_DISABLE));
        if (ret == 0) {
            McbMul6Stat dev = getMul6Stat();
            if (dev != null) {
                dev.mGasAlarmOnOff = isOpen;
            }
        }
        return ret;
    }

    // CO报警控制
    public int ctrlCoAlarmEnable(boolean isOpen) {
        int ret = KitRs.clibRsMap(jniMul6CtrlSimple(getHandle(), ACT_MT_SENSOR_CO_ALARM, isOpen ? VALUE_ENABLE : VALUE_DISABLE));
        if (ret == 0) {
            McbMul6Stat dev = getMul6Stat();
            if (dev != null) {
                dev.mCoAlarmOnOff = isOpen;
            }
        }
        return ret;
    }

    // 烟雾报警控制
    public int ctrlSmokeAlarmEnable(boolean isOpen) {
        int ret = KitRs.clibRsMap(jniMul6CtrlSimple(getHandle(), ACT_MT_SENSOR_SMOKE_ALARM, isOpen ? VALUE_ENABLE : VALUE_DISABLE));
        if (ret == 0) {
            McbMul6Stat dev = getMul6Stat();
            if (dev != null) {
                dev.mSmokeAlarmOnOff = isOpen;
            }
        }
        return ret;
    }

    // PM2.5控制
    public int ctrlPm25AlarmEnable(boolean isOpen) {
        int ret = KitRs.clibRsMap(jniMul6CtrlSimple(getHandle(), ACT_MT_SENSOR_PM25_ALARM, isOpen ? VALUE_ENABLE : VALUE_DISABLE));
        if (ret == 0) {
            McbMul6Stat dev = getMul6Stat();
            if (dev != null) {
                dev.mPm25AlarmOnOff = isOpen;
            }
        }
        return ret;
    }

    // PM2.5控制
    public int ctrlPm25Threshold(int threshold) {
        // The threshold goes to the device as an int and is stored unchanged; no range check is
        // done here.
        int ret = KitRs.clibRsMap(jniMul6CtrlSimple(getHandle(), ACT_MT_SENSOR_PM25_THR, threshold));
        if (ret == 0) {
            McbMul6Stat dev = getMul6Stat();
            if (dev != null) {
                dev.mPm25Threshold = threshold;
            }
        }
        return ret;
    }

    // TVOC控制
    public int ctrlTvocAlarmEnable(boolean isOpen) {
        int ret = KitRs.clibRsMap(jniMul6CtrlSimple(getHandle(), ACT_MT_SENSOR_TVOC_ALARM, isOpen ? VALUE_ENABLE : VALUE_DISABLE));
        if (ret == 0) {
            McbMul6Stat dev = getMul6Stat();
            if (dev != null) {
                dev.mTvocAlarmOnOff = isOpen;
            }
        }
        return ret;
    }

    // TVOC控制
    public int ctrlTvocThreshold(int threshold) {
        int ret = KitRs.clibRsMap(jniMul6CtrlSimple(getHandle(), ACT_MT_SENSOR_TVOC_THR, threshold));
        if (ret == 0) {
            McbMul6Stat dev = getMul6Stat();
            if (dev != null) {
                dev.mTvocThreshold = threshold;
            }
        }
        return ret;
    }

    // CO2控制
    public int ctrlCo2AlarmEnable(boolean isOpen) {
        int ret = KitRs.clibRsMap(jniMul6CtrlSimple(getHandle(), ACT_MT_SENSOR_CO2_ALARM, isOpen ? VALUE_ENABLE : VALUE_DISABLE));
        if (ret == 0) {
            McbMul6Stat dev = getMul6Stat();
            if (dev != null) {
                dev.mCo2AlarmOnOff = isOpen;
            }
        }
        return ret;
    }

    // CO2控制
    public int ctrlCo2Threshold(int threshold) {
        int ret = KitRs.clibRsMap(jniMul6CtrlSimple(getHandle(), ACT_MT_SENSOR_CO2_THR, threshold));
        if (ret == 0) {
            McbMul6Stat dev = getMul6Stat();
            if (dev != null) {
                dev.mCo2Threshold = threshold;
            }
        }
        return ret;
    }

    // 甲醛控制
    public int ctrlCh2oAlarmEnable(boolean isOpen) {
        int ret = KitRs.clibRsMap(jniMul6CtrlSimple(getHandle(), ACT_MT_SENSOR_CH2O_ALARM, isOpen ? VALUE_ENABLE : VALUE_DISABLE));
        if (ret == 0) {
            McbMul6Stat dev = getMul6Stat();
            if (dev != null) {
                dev.mCh2oAlarmOnOff = isOpen;
            }
        }
        return ret;
    }

    // 甲醛控制
    public int ctrlCh2oThreshold(int threshold) {
        // Thresholds are sent and stored as ints, while getCh2oThr and getTvocThr read them back
        // through the status' float getters.
        int ret = KitRs.clibRsMap(jniMul6CtrlSimple(getHandle(), ACT_MT_SENSOR_CH2O_THR, threshold));
        if (ret == 0) {
            McbMul6Stat dev = getMul6Stat();
            if (dev != null) {
                dev.mCh2oThreshold = threshold;
            }
        }
        return ret;
    }

    // 噪音传感器控制
    public int ctrlNoiseAlarmEnable(boolean isOpen) {
        int ret = KitRs.clibRsMap(jniMul6CtrlSimple(getHandle(), ACT_MT_SENSOR_NOISE_ALARM, isOpen ? VALUE_ENABLE : VALUE_DISABLE));
        if (ret == 0) {
            McbMul6Stat dev = getMul6Stat();
            if (dev != null) {
                dev.mNoiseAlarmOnOff = isOpen;
            }
        }
        return ret;
    }

    // 噪音传感器控制
    public int ctrlNoiseThreshold(int threshold) {
        int ret = KitRs.clibRsMap(jniMul6CtrlSimple(getHandle(), ACT_MT_SENSOR_NOISE_THR, threshold));
        if (ret == 0) {
            McbMul6Stat dev = getMul6Stat();
            if (dev != null) {
                dev.mNoiseThreshold = threshold;
            }
        }
        return ret;
    }

    // 震动控制
    public int ctrlShockAlarmEnable(boolean isOpen) {
        int ret = KitRs.clibRsMap(jniMul6CtrlSimple(getHandle(), ACT_MT_SENSOR_SHOCK_ALARM, isOpen ? VALUE_ENABLE : VALUE_DISABLE));
        if (ret == 0) {
            McbMul6Stat dev = getMul6Stat();
            if (dev != null) {
                dev.mShockAlarmOnOff = isOpen;
            }
        }
        return ret;
    }

    // 漏水控制
    public int ctrlWaterAlarmEnable(boolean isOpen) {
        int ret = KitRs.clibRsMap(jniMul6CtrlSimple(getHandle(), ACT_MT_SENSOR_WATER_ALARM, isOpen ? VALUE_ENABLE : VALUE_DISABLE));
        if (ret == 0) {
            McbMul6Stat dev = getMul6Stat();
            if (dev != null) {
                dev.mWaterAlarmOnOff = isOpen;
            }
        }
        return ret;
    }

    // 人体检测控制
    public int ctrlBodyAlarmEnable(boolean isOpen) {
        int ret = KitRs.clibRsMap(jniMul6CtrlSimple(getHandle(), ACT_MT_SENSOR_BODY_DEFENSE, isOpen ? VALUE_ENABLE : VALUE_DISABLE));
        if (ret == 0) {
            McbMul6Stat dev = getMul6Stat();
            if (dev != null) {
                dev.mBodyDefence = isOpen;
            }
        }
        return ret;
    }

    // 控制人体传感频率
    public int ctrlBodySensorFreq(int freq) {
        // The new frequency is mirrored through setBodySensorFreq only on success.
        int ret = KitRs.clibRsMap(jniMul6CtrlSimple(getHandle(), ACT_MT_SENSOR_REPORT_FREQ, freq));
        if (ret == 0) {
            setBodySensorFreq(freq);
        }
        return ret;
    }

    // 指示灯模式
    public int ctrlLightLedMode(byte mode) {
        // The mode byte widens to int for the native call; getLedModeDesc has text only for modes
        // 0, 1 and 2.
        int ret = KitRs.clibRsMap(jniMul6CtrlSimple(getHandle(), ACT_MT_SENSOR_LED_MODE, mode));
        if (ret == 0) {
            McbMul6Stat dev = getMul6Stat();
            if (dev != null) {
                dev.mLightLedMode = mode;
            }
        }
        return ret;
    }

    // 暂停报警
    public int ctrlPauseAlarm(int time) {
        // Uses the separate native alarm-time call, with action 0x01 and the pause length as
        // value.
        int ret = KitRs.clibRsMap(jniSetAlarmTime(getHandle(), (byte) 0x01, time));
        if (ret == 0) {
            McbMul6Stat dev = getMul6Stat();
            if (dev != null) {
                // On success the local end time becomes the current Unix second plus the pause
                // length, so a pause of 3600 ends one hour from now. The pause flag is set only
                // for a positive time; 0 or less clears it.
                dev.mAlarmStartTime = (int) (System.currentTimeMillis() / 1000 + time);
                dev.mAlarmPause = time <= 0 ? false : true;
            }
        }
        return ret;
    }

    @Override
    public boolean isSupportHisRecd() {
        // History records are always reported as supported, whatever the status.
        return true;
    }

    @Nullable
    @Override
    public PushMessage getCommPushNotifyMessage() {
        PushMessage.Builder builder = new PushMessage.Builder(this);
        // The push message carries this slave's handle and opens the control fragment.
        builder.setHandle(getHandle()).setGotoPage(McbMul6ControlFragment.class);
        return builder.create();
    }

    @Override
    public int getDevAttr() {
        return 0;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int ctrlFlag, int ctrlValue) {
        // This device handles no attribute control: the method returns -2 for every input, and
        // getDevAttr reports 0.
        return -2;
    }

    /**
     * 简单控制
     * @param handle 句柄
     * @param action 控制功能ID
     * @param value 对应的值
     * @return 结果码
     */
    private static native int jniMul6CtrlSimple(int handle, byte action, int value);

    /**
     * 设置报警暂停时间
     * @param handle 句柄
     * @param action 控制功能ID
     * @param value 暂停时间
     * @return 结果码
     */
    private static native int jniSetAlarmTime(int handle, byte action, int value);
}
