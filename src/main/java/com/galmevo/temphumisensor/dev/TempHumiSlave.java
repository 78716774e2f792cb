/*
 * Device wrapper around a TempHumiInfo for a sensor slave on a gateway. It supplies icons, status
 * and reading text, page navigation, settings, alarm and push messages, and alarm-range
 * configuration through a native call. Reading accessors check that mInfo and its reading exist
 * and otherwise fall back to 0, 0f, false or null. supportAlarmRange selects between the tab page
 * with TempHumiDevSettingImpl and the plain control page with the parent's settings.
 * configAlarmRange sends a ClibAlarmRange to native code and maps the result code through
 * KitRs.clibRsMap.
 */
package com.galmevo.temphumisensor.dev;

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
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.push.impl.CommPushNotifyInterface;
import com.galmevo.temphumisensor.R;
import com.galmevo.temphumisensor.data.ClibAlarmRange;
import com.galmevo.temphumisensor.data.ClibChartData;
import com.galmevo.temphumisensor.data.ClibTempHumi;
import com.galmevo.temphumisensor.data.TempHumiInfo;
import com.galmevo.temphumisensor.helper.TempHumiHelper;
import com.galmevo.temphumisensor.impl.TempHumiDevSettingImpl;
import com.galmevo.temphumisensor.ui.TempHumiControlFragment;
import com.galmevo.temphumisensor.ui.TempHumiTabFragment;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.JniUtil;

public class TempHumiSlave extends MacbeeSlave implements CommAlarmNotifyInterface, CommPushNotifyInterface {

    /**
     * Set once by the constructor; accessors still check it for null.
     */
    private TempHumiInfo mInfo = null;
    /**
     * Reused by getSwipeActions, so every call clears and refills the same object that earlier
     * callers may still hold.
     */
    private EnhBitSet mSwipeBitSet = new EnhBitSet();
    /**
     * Created on first need in getDevSettingInterface, and only for devices that support alarm
     * ranges.
     */
    private DefaultDevSettingImpl mTempHumiDevSetting;

    public TempHumiSlave(TempHumiInfo info) {
        super(info);
        this.mInfo = info;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        mSwipeBitSet.clear();
        // Bit 17 is the only action set.
        mSwipeBitSet.set(17);
        return mSwipeBitSet;
    }

    @Override
    public int getIconRid() {
        return R.drawable.tmhm_dev_icon;
    }

    @Override
    public int getSmallIconRid() {
        return R.drawable.tmhm_colorful_dev_icon;
    }

    @Override
    public int getNameRid() {
        return R.string.tmhm_device_name;
    }

    @Override
    public ClibDevDigest getDigest() {
        if (null != mInfo) {
            return mInfo.mDigest;
        } else {
            return null;
        }
    }

    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        if (null != mInfo) {
            return mInfo.mCommonInfo;
        } else {
            return null;
        }
    }

    @Override
    public int getMajorColorRid() {
        int statusRes = getCommDevStatusRes(true);
        // A status resource of 0 means no status override, so the default main color is used.
        if (statusRes == 0) statusRes = R.color.comm_main;
        return statusRes;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // 显示当前的设备状态
        int statusRes = getCommDevStatusRes(false);
        // A device status string, when one exists, replaces the readings entirely.
        if (statusRes != 0) {
            ssb.append(ThemeManager.getString(statusRes));
        } else {
            // 显示当前温湿度
            if (isTempValid()) {
                float temp = getCurrentTemp();
                ssb.append(UiUtils.TempHum.getCentTempDesc(temp, 1));
            }

            // The humidity byte is widened and compared with 127; without a reading,
            // getCurrentHumi returns 0, which passes this check and is shown.
            float humi = getCurrentHumi();
            if (humi != ClibTempHumi.DATA_INVALID) {
                if (ssb.length() != 0) {
                    ssb.append(" | ");
                }

                ssb.append(UiUtils.TempHum.getHumDesc(humi));
            }

            // Example: temperature valid and humidity 60 give "<temp> | <humi>"; if neither is
            // present the connecting text is used; the color span then covers the whole text.
            if (ssb.length() == 0) {
                // 设备数据无效时 显示 连接中...
                ssb.append(ThemeManager.getString(R.string.bsvw_comm_connecting));
            }
        }

        // 显示状态颜色
        ssb.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())),
                0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    @Override
    public @NonNull CharSequence getShortDesc() {
        // Built the same way as getMajorDesc, but uses the short status lookup and adds no color
        // span.
        int statusRes = getShortDevStatusRes(false);
        if (statusRes != 0) {
            return ThemeManager.getString(statusRes);
        }

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // 显示当前温度
        if (isTempValid()) {
            float temp = getCurrentTemp();
            ssb.append(UiUtils.TempHum.getCentTempDesc(temp, 1));
        }

        // 显示当前湿度
        float humi = getCurrentHumi();
        if (humi != ClibTempHumi.DATA_INVALID) {
            if (ssb.length() != 0) {
                ssb.append(" | ");
            }

            ssb.append(UiUtils.TempHum.getHumDesc(humi));
        }

        if (ssb.length() == 0) {
            // 设备数据无效时 显示 连接中...
            ssb.append(ThemeManager.getString(R.string.bsvw_comm_connecting));
        }

        return ssb;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean judge) {
        // When judge is false nothing is recorded or opened and false is returned; otherwise
        // analytics are recorded before the page is opened.
        if (judge) {
            UserAnalysisAgent.Dev.mcbTempHum(context);

            if (supportAlarmRange()) {
                TempHumiTabFragment.showThisPage(context, getHandle());
            } else {
                TempHumiControlFragment.showThisPage(context, getHandle());
            }

        }
        return judge;
    }

    @Override
    public int getMasterHandle() {
        // 0 when the info or its common block is missing.
        return null != mInfo && null != mInfo.mCommonInfo
                ? mInfo.mCommonInfo.mMasterHandle : 0;
    }

    @NonNull
    @Override
    public McbSlaveType getSlaveType() {
        return McbSlaveType.TEMP_HUMI;
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.tmhm_dev_icon_in_gw;
    }

    @Override
    public String branchId() {
        // Unbound slaves use the generic unbind branch; otherwise the branch registered by
        // TempHumiSensorModule.run is used.
        if (isUnBound()) {
            return "branch.MacbeeUnbindSlave";
        }

        return "branch.TempHumiSlave";
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        if (supportAlarmRange()) {
            // Created once and reused; the handle is reset on every call so it always matches the
            // current getHandle().
            if (null == mTempHumiDevSetting) {
                mTempHumiDevSetting = new TempHumiDevSettingImpl();
            }

            // 更新 Handle
            mTempHumiDevSetting.setHandle(getHandle());
            return mTempHumiDevSetting;
        }

        // Devices without alarm-range support fall back to the parent's settings.
        return super.getDevSettingInterface();
    }

    @Nullable
    @Override
    public NotificationMessage getCommAlarmNotifyMessage() {
        // Stays null when there is no alarm info, and the notification is still built with a null
        // message.
        String msg = null;
        if (null != mInfo && null != mInfo.mCommAlarmInfo) {

            String devName = UiUtils.Dev.getDevShowName(this);
            msg = TempHumiHelper.parseAlarmMsg(devName, mInfo.mCommAlarmInfo);
        }

        NotificationMessage.Builder builder = new NotificationMessage.Builder(this);
        builder.setMsg(msg).setGotoPage(TempHumiTabFragment.class);
        return builder.create();
    }

    @Override
    public int hasAlarm() {
        // Level 2 only for low battery on valid data; otherwise 0.
        int alarm = 0;
        if (checkDataValid()) {
            if (UiUtils.Dev.isLowPowerAlarm(getBattery())) {
                alarm = 2;
            }
        }
        return alarm;
    }

    @Nullable
    @Override
    public String parseAlarm(int alarmLevel) {

        // alarmLevel is not used; the condition is the same as in hasAlarm.
        if (checkDataValid()
                && UiUtils.Dev.isLowPowerAlarm(getBattery())) {
            return ThemeManager.getString(R.string.bsvw_comm_alarm_power);
        }

        return null;
    }

    @Nullable
    @Override
    public int[] getSupportAlarmType() {
        return TempHumiHelper.getSupportAlarmType();
    }

    @Nullable
    @Override
    public String parseAlarmType(int alarmType, Object data) {
        // Only alarmType is used; data is ignored.
        return TempHumiHelper.parseAlarmType(alarmType);
    }

    @NonNull
    @Override
    public DevRanks getDevRank() {
        return DevRanks.SENSOR_TEMP_HUM;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int ctrl, int value) {
        // Every control request returns -2 without acting.
        return -2;
    }

    @Override
    public int getDevAttr() {
        return 0;
    }

    @Nullable
    @Override
    public PushMessage getCommPushNotifyMessage() {
        PushMessage.Builder builder = new PushMessage.Builder(this);
        builder.setGotoPage(TempHumiTabFragment.class);
        return builder.create();
    }

    public byte getBattery() {
        // Falls back to 0 when the info or reading is missing.
        return null != mInfo && null != mInfo.mTempHumi ? mInfo.mTempHumi.mBattery : 0;
    }
    public byte getCurrentHumi() {
        return null != mInfo && null != mInfo.mTempHumi ? mInfo.mTempHumi.mCurrentHumi : 0;
    }
    public boolean isTempValid() {
        // False when the info or reading is missing.
        return null != mInfo && null != mInfo.mTempHumi && mInfo.mTempHumi.isTempValid();
    }
    public float getCurrentTemp() {
        return null != mInfo && null != mInfo.mTempHumi ? mInfo.mTempHumi.getCurrentTemp() : 0f;
    }

    /**
     * 获取历史表数据，如果历史数据无效，返回null
     */
    @Nullable
    public ClibChartData[] getHisDatas() {
        // Returns the live array held by the reading, not a copy.
        if (null != mInfo && null != mInfo.mTempHumi && mInfo.mTempHumi.mHisDataValid) {
            return mInfo.mTempHumi.mChartDatas;
        }
        return null;
    }

    /**
     * The class is named by the string that JniUtil.toJniClassName produces, passed next to the
     * config object.
     */
    private static native int jniConfigAlarmRange(int dHandle, String alarmRange, ClibAlarmRange config);
    @Deprecated
    private static native int jniQueryChartData(int dHandle);

    public boolean supportAlarmRange() {
        return null != mInfo && mInfo.mSupportAlarmRange;
    }

    public ClibAlarmRange getAlarmRange() {
        return null == mInfo ? null : mInfo.mAlarmRange;
    }

    /**
     * 配置报警阈值
     *
     * @param config 阈值配置结构体
     */
    public int configAlarmRange(ClibAlarmRange config) {
        // The raw native result is translated by KitRs.clibRsMap before it is returned.
        return KitRs.clibRsMap(jniConfigAlarmRange(getHandle(),
                JniUtil.toJniClassName(ClibAlarmRange.class), config));
    }
}
