/*
 * Device object for one three-in-one sensor behind a gateway, reading its state from the
 * Mcb3In1SensorInfo it was built with. It turns the sensor's fault, alarm and CO, smoke and gas
 * flags into list text, colours, alarm summaries and notification and push messages. It opens
 * MulSensor3Tab for group control and for history records, and stops an alarm through a native
 * call on the device handle. History parser and UI objects are created lazily: they are first
 * looked up in the HistoryRecordAgent cache by handle, and only when missing are they built and
 * saved there.
 */
package com.galmevo.multisensor3.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.galmevo.alarm.impl.CommAlarmNotifyInterface;
import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.DevRanks;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.notification.NotificationMessage;
import com.galmevo.base.push.PushMessage;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.history.TmGHistoryRecordDev;
import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.history.api.IHisRecdTmGCurveUI;
import com.galmevo.history.api.IHisRecdUI;
import com.galmevo.history.api.impl.CommMacbeeV2HisRecdUIImpl;
import com.galmevo.history.api.impl.CommMcbHisRecdUIImpl;
import com.galmevo.history.api.impl.MulSensorHisRecdUIImpl;
import com.galmevo.history.api.impl.TimestampHisRecdUIImpl;
import com.galmevo.history.data.ClibTmGHisRecdItem;
import com.galmevo.history.data.HisRecdDataType;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.multisensor3.R;
import com.galmevo.multisensor3.data.Clib3In1Sensor;
import com.galmevo.multisensor3.data.Mcb3In1SensorInfo;
import com.galmevo.multisensor3.impl.MulSensor3HisRecdParser;
import com.galmevo.multisensor3.ui.MulSensor3Alarm;
import com.galmevo.multisensor3.ui.MulSensor3Tab;
import com.galmevo.push.impl.CommPushNotifyInterface;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * desc   : 3合1传感器子设备
 */
public class Mcb3In1SensorSlave extends MacbeeSlave implements IMulSensor3Ctrl, TmGHistoryRecordDev, CommAlarmNotifyInterface, CommPushNotifyInterface {

    /**
     * Reused across getSwipeActions calls; it is cleared and refilled each time, so a caller
     * holding an earlier result sees it change.
     */
    private EnhBitSet mSwipeBitSet = new EnhBitSet();

    private DefaultDevSettingImpl mDevSettingImpl;

    private IHisRecdParser<ClibTmGHisRecdItem> mHisRecdParser = null;

    private IHisRecdTmGCurveUI mHisRecdUI = null;

    /**
     * Same object passed to the superclass; every getter below checks it for null.
     */
    private Mcb3In1SensorInfo mInfo;

    public Mcb3In1SensorSlave(Mcb3In1SensorInfo devInfo) {
        super(devInfo);
        mInfo = devInfo;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        mSwipeBitSet.clear();
        mSwipeBitSet.set(17);
        return mSwipeBitSet;
    }

    @Override
    public int getIconRid() {
        return R.drawable.mul3_dev_icon;
    }

    @Override
    public int getNameRid() {
        return R.string.mul3_device_name;
    }

    @Override
    public int getMajorColorRid() {
        // A nonzero id from the common status lookup wins; 0 means no common status applies, so
        // the module's main colour is used.
        int resId = getCommDevStatusRes(true);
        return resId == 0 ? R.color.comm_main : resId;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        // Common device status text takes priority over any sensor detail.
        int resId = getCommDevStatusRes(false);
        if (resId != 0) {
            sb.append(ThemeManager.getString(resId));
        } else {
            Clib3In1Sensor in1Sensor = getSensorInfo();
            if (null != in1Sensor) {
                // Fault outranks alarm, so a faulty sensor never lists detected gases.
                if (in1Sensor.isFault()) {
                    sb.append(ThemeManager.getString(R.string.mul3_panel_detect_fault));
                } else if (in1Sensor.isAlarm()) {
                    sb.append(ThemeManager.getString(R.string.mul3_detected));
                    if (in1Sensor.mDetectCo) {
                        sb.append(ThemeManager.getString(R.string.mul3_co));
                    }
                    if (in1Sensor.mDetectSmoke) {
                        // A space goes in only when something already follows the detected prefix:
                        // with CO and smoke set the text is prefix, CO, space, smoke; with smoke
                        // alone it is prefix followed directly by smoke.
                        if (!sb.toString().equals(ThemeManager.getString(R.string.mul3_detected))) {
                            sb.append(" ");
                        }
                        sb.append(ThemeManager.getString(R.string.mul3_smoke));
                    }
                    if (in1Sensor.mDetectGas) {
                        if (!sb.toString().equals(ThemeManager.getString(R.string.mul3_detected))) {
                            sb.append(" ");
                        }
                        sb.append(ThemeManager.getString(R.string.mul3_gas));
                    }
                }
                // If there is neither a fault nor an alarm the builder is still empty here, so the
                // online text is shown.
                String des = sb.toString();
                if (SysUtils.Text.isEmpty(des)) {
                    sb.append(ThemeManager.getString(R.string.bsvw_comm_online));
                }
                // This return skips the colour span below, so sensor-derived text keeps the
                // default colour; only common-status and offline text is coloured.
                return sb;
            } else {
                // A missing sensor reading is shown as offline.
                sb.append(ThemeManager.getString(R.string.bsvw_comm_offline));
            }
        }
        sb.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean isGroupCtrl) {
        // The panel opens only for group control, with false as its last argument, whereas history
        // navigation passes true; the return value tells the caller whether the page was handled.
        if (isGroupCtrl) {
            UserAnalysisAgent.Dev.mcbMul3in1(context);
            MulSensor3Tab.showThisPage(context, getHandle(), false);
        }
        return isGroupCtrl;
    }

    @Override
    protected ClibDevDigest getDigest() {
        return null == mInfo ? null : mInfo.mDigest;
    }

    @Override
    public String branchId() {
        // Unbound slaves move to the shared unbound group instead of this module's branch.
        return isUnBound() ? "branch.MacbeeUnbindSlave" : Mcb3In1BranchDev.sBranchId;
    }

    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        return null == mInfo ? null : mInfo.mCommonInfo;
    }

    @Override
    public int getMasterHandle() {
        // Returns 0 when either the info or its common part is missing.
        if (null == mInfo || null == mInfo.mCommonInfo) {
            return 0;
        }
        return mInfo.mCommonInfo.getMasterHandle();
    }

    @NonNull
    @Override
    public McbSlaveType getSlaveType() {
        return McbSlaveType.MCB_3IN1_SENSOR;
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.mul3_dev_icon_in_gw;
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        // One settings object is kept and pointed at the current handle on every call.
        if (null == mDevSettingImpl) {
            mDevSettingImpl = new DefaultDevSettingImpl();
        }
        mDevSettingImpl.setHandle(getHandle());
        return mDevSettingImpl;
    }

    @Override
    public boolean stopAlarm() {
        // The native result goes through KitRs.clibRsMap; only a mapped value of 0 counts as
        // stopped.
        return KitRs.clibRsMap(jniStopAlarm(getHandle())) == 0;
    }

    @Override
    public Clib3In1Sensor getSensorInfo() {
        return null != mInfo ? mInfo.m3In1Sensor : null;
    }

    @Override
    public NotificationMessage getCommAlarmNotifyMessage() {
        // The body is null when the info is missing, but the message is still built and still
        // opens MulSensor3Tab.
        String body = mInfo != null ? MulSensor3Alarm.get3In1AlarmString(UiUtils.Dev.getDevShowName(this), mInfo.mCommAlarmInfo) : null;
        NotificationMessage.Builder builder = new NotificationMessage.Builder(this);
        builder.setMsg(body)
                .setGotoPage(MulSensor3Tab.class);
        return builder.create();
    }

    @Nullable
    @Override
    public PushMessage getCommPushNotifyMessage() {
        PushMessage.Builder builder = new PushMessage.Builder(this);
        builder.setHandle(getHandle())
                .setGotoPage(MulSensor3Tab.class);
        return builder.create();
    }

    @Override
    public int hasAlarm() {
        Clib3In1Sensor in1Sensor = getSensorInfo();
        // Returns 1 for an alarm or a fault, and 0 otherwise, including when the data is not valid
        // or the readings are missing.
        if (!checkDataValid() || null == in1Sensor) {
            return 0;
        }
        return in1Sensor.isAlarm() || in1Sensor.isFault() ? 1 : 0;
    }

    @Nullable
    @Override
    public String parseAlarm(int maxItems) {
        Clib3In1Sensor in1Sensor = getSensorInfo();
        if (!checkDataValid() || null == in1Sensor) {
            return null;
        }
        // types counts the set flags in the fixed order CO, gas, smoke, and each appended line
        // ends with a newline.
        int types = 0;
        StringBuilder sb = new StringBuilder();
        if (in1Sensor.mDetectCo) {
            sb.append(ThemeManager.getString(R.string.mul3_his_alarm_on_co));
            sb.append("\n");
            types += 1;
        }
        if (in1Sensor.mDetectGas) {
            sb.append(ThemeManager.getString(R.string.mul3_his_alarm_on_gas));
            sb.append("\n");
            types += 1;
        }
        if (in1Sensor.mDetectSmoke) {
            sb.append(ThemeManager.getString(R.string.mul3_his_alarm_on_smoke));
            sb.append("\n");
            types += 1;
        }
        // Example: with CO and smoke set and maxItems 2, two lines are returned with the last
        // newline trimmed; with maxItems 1 the generic multi-alarm text comes back instead. With
        // no flag set the result is null, even when the sensor reports a fault.
        if (types > 0 && types <= maxItems) {
            sb.setLength(sb.length() - 1);
            return sb.toString();
        }
        if (types > 0) {
            return ThemeManager.getString(R.string.bsvw_comm_alarm_multi);
        }
        return null;
    }

    @Nullable
    @Override
    public int[] getSupportAlarmType() {
        return MulSensor3Alarm.getSupportAlarmTypes();
    }

    @Nullable
    @Override
    public String parseAlarmType(int alarmType, Object devObj) {
        return MulSensor3Alarm.parseAlarmTypes(alarmType);
    }

    @NonNull
    @Override
    public DevRanks getDevRank() {
        return DevRanks.MUL_3IN1;
    }

    @Override
    public boolean gotoHisRecdPage(Context eventSrc, ClibTmGHisRecdItem hisRecdItem) {
        MulSensor3Tab.showThisPage(eventSrc, getHandle(), true);
        return true;
    }

    @Override
    public byte[] getFilterItemTypes() {
        // The filter list holds 0 in addition to the three supported item types.
        return new byte[]{0, 1, 2, 3};
    }

    @Override
    public byte[] getSupportItemTypes() {
        return new byte[]{1, 2, 3};
    }

    @Override
    public byte[] getHisRecdItemTypes() {
        // History uses exactly the item types from getSupportItemTypes.
        return getSupportItemTypes();
    }

    @Override
    public IHisRecdParser<ClibTmGHisRecdItem> getHisRecdItemParser() {
        // The local field is checked first, then the agent cache by handle; a new parser is
        // created and saved only when neither has one.
        if (null == mHisRecdParser) {
            mHisRecdParser = HistoryRecordAgent.getInstance().getHisRecdParser(getHandle());
            if (null == mHisRecdParser) {
                mHisRecdParser = new MulSensor3HisRecdParser(getHandle());
                HistoryRecordAgent.getInstance().saveHisRecdParser(getHandle(), mHisRecdParser);
            }
        }
        return mHisRecdParser;
    }

    @Override
    public IHisRecdTmGCurveUI getHisRecdUiInterface() {
        if (null == mHisRecdUI) {
            IHisRecdUI baseHisRecd = HistoryRecordAgent.getInstance().getHisRecdUI(getHandle());
            // A cached UI that is not a curve UI is ignored, and a new one is built and saved over
            // it under the same handle.
            if (baseHisRecd instanceof IHisRecdTmGCurveUI) {
                mHisRecdUI = (IHisRecdTmGCurveUI) baseHisRecd;
            }
            if (mHisRecdUI == null) {
                // MacbeeV2 support is checked before history-index support, so a device with both
                // uses the V2 UI. With neither, or with no info, timestamp records of the
                // MCB_DETECT data type are used.
                if (mInfo != null && mInfo.isSupportMacbeeV2()) {
                    mHisRecdUI = new MulSensorHisRecdUIImpl(new CommMacbeeV2HisRecdUIImpl(getHandle()));
                } else if (mInfo != null && mInfo.isSupportHisIndex()) {
                    mHisRecdUI = new MulSensorHisRecdUIImpl(new CommMcbHisRecdUIImpl(getHandle()));
                } else {
                    mHisRecdUI = new MulSensorHisRecdUIImpl(new TimestampHisRecdUIImpl(getHandle(), HisRecdDataType.MCB_DETECT));
                }
                HistoryRecordAgent.getInstance().saveHisRecdUI(getHandle(), mHisRecdUI);
            }
        }
        return mHisRecdUI;
    }

    private static native int jniStopAlarm(int hdl);

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int attr, int value) {
        // Always returns -2 without contacting the device.
        return -2;
    }

    @Override
    public int getDevAttr() {
        return 0;
    }

    @Override
    public int getResetNum() {
        return 0;
    }

    @Override
    public boolean isSupportHisRecd() {
        return true;
    }
}
