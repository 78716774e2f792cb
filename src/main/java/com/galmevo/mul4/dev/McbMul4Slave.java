/*
 * Represents a 4-in-1 environmental detector attached as a slave to a gateway, built on
 * MacbeeSlave and adding history-record, alarm-notification and push-notification support. Status
 * reads go through the McbMul4Info cast from the constructor's devInfo. Its mDetectTemp,
 * mDetectHumi, mDetectNoise and mDetectCo2 fields drive the alarm text, the red icon color, the
 * status line and the alarm summary, while its common info supplies binding state and the master
 * handle. Threshold setters forward to a native call with a sensor type code and map the result
 * through KitRs. The parser, history UI and settings helpers are created lazily on first request
 * and then cached in fields.
 */
package com.galmevo.mul4.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import com.galmevo.history.HistoryRecordDev;
import com.galmevo.history.HistoryRecordModule;
import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.history.api.IHisRecdUI;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.data.HisRecdDataType;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.mul4.R;
import com.galmevo.mul4.data.McbMul4Info;
import com.galmevo.mul4.ui.McbMul4TabFragment;
import com.galmevo.mul4.ui.impl.McbMul4HisRecdParser;
import com.galmevo.mul4.ui.impl.McbMul4SettingImpl;
import com.galmevo.push.impl.CommPushNotifyInterface;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.system.SysUtils;

public class McbMul4Slave extends MacbeeSlave implements HistoryRecordDev<ClibMcbHisRecdItem>,
        CommAlarmNotifyInterface,
        CommPushNotifyInterface {

    /**
     * Returned by branchId for bound devices; unbound ones report the generic unbind branch
     * instead.
     */
    public static final String BRANCH_MCB_MUL4 = "branch.McbMul4";
    private McbMul4Info mMul4Info;
    /**
     * Reused across getSwipeActions calls: the same instance is cleared and refilled each time
     * rather than replaced.
     */
    private EnhBitSet mSwipeBitSet = new EnhBitSet();

    /*-****************历史记录类型*******************-*/
    private IHisRecdParser<ClibMcbHisRecdItem> mHisRecdParser = null;
    /**
     * Built on first request with flags read from mMul4Info at that moment; later changes to those
     * flags do not rebuild it.
     */
    private IHisRecdUI<ClibMcbHisRecdItem> mHisRecdUI = null;
    /*-****************设置页接口类型*******************-*/
    private DefaultDevSettingImpl mDevSettingImpl;
    public McbMul4Slave(DevInfoInterface devInfo) {
        super(devInfo);
        // devInfo must be a McbMul4Info, since any other DevInfoInterface makes this cast throw
        // ClassCastException; a null devInfo casts to null, which the null checks below tolerate.
        mMul4Info = (McbMul4Info) devInfo;
    }


    /**
     * 温度阀值设置
     * @param minValue 最小值
     * @param maxValue 最大值
     * @return int
     */
    public int tempDetectSetThreshold(int minValue, int maxValue) {
        // type 0 温度  1噪声  2湿度 3co2
        int ret = jniMutiDetectorSetThreshold(getHandle(), 0, minValue, maxValue);
        // Temperature uses type 0 with both bounds, and the native return code is translated by
        // KitRs.clibRsMap before being returned.
        return KitRs.clibRsMap(ret);
    }

    /**
     * 湿度阀值设置
     * @param minValue 最小值
     * @param maxValue 最大值
     * @return int
     */
    public int humDetectSetThreshold(int minValue, int maxValue) {
        // type 0 温度  1噪声  2湿度 3co2
        int ret = jniMutiDetectorSetThreshold(getHandle(), 2, minValue, maxValue);
        return KitRs.clibRsMap(ret);
    }


    /**
     * 噪音阀值设置
     * @param maxValue 最大值
     * @return int
     */
    public int noiseDetectSetThreshold(int maxValue) {
        // type 0 温度  1噪声  2湿度 3co2
        int ret = jniMutiDetectorSetThreshold(getHandle(), 1, maxValue, 0);
        // Noise has only an upper bound, so maxValue is sent in the native minValue position and 0
        // in the maxValue position; co2DetectSetThreshold uses the same layout with type 3.
        return KitRs.clibRsMap(ret);
    }

    /**
     * 二氧化碳阀值设置
     * @param maxValue 最大值
     * @return int
     */
    public int co2DetectSetThreshold(int maxValue) {
        // type 0 温度  1噪声  2湿度 3co2
        int ret = jniMutiDetectorSetThreshold(getHandle(), 3, maxValue, 0);
        return KitRs.clibRsMap(ret);
    }

    public McbMul4Info getMul4Info() {
        return mMul4Info;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        if (mSwipeBitSet == null) {
            mSwipeBitSet = new EnhBitSet();
        }
        // Clearing first ensures a bit set by an earlier call does not survive once the device
        // becomes bound.
        mSwipeBitSet.clear();
        ClibMcbCommInfo cInfo = getCommMcbInfo();
        if (cInfo != null && !cInfo.isBindingStat()) {
            // Bit 17 is set only when common info exists and is not in binding state; with no
            // common info the set stays empty.
            mSwipeBitSet.set(17);
        }
        // The shared instance is returned, so a caller that keeps it sees its contents change on
        // the next call.
        return mSwipeBitSet;
    }

    @Override
    public int getIconColorRid() {
        // Red overrides the base color only while online; an offline device with stale alarm
        // fields keeps the base color.
        if (isOnline() && isAlarming()) {
            return R.color.comm_red;
        }
        return super.getIconColorRid();
    }

    @Override
    public int getIconRid() {
        return R.drawable.mul4_ic_dev;
    }

    @Override
    public int getNameRid() {
        return R.string.mul4_dev_name;
    }

    @Override
    public int getMajorColorRid() {
        return R.color.comm_main;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        String tipStr;
        int colorId;
        int commStatusRes = getCommDevStatusRes(false);
        // A zero status resource is the normal case: the text becomes the highest-priority alarm
        // description or the online label, colored red when alarming and by
        // getCommDevStatusRes(true) otherwise. Any nonzero value shows that status text in its
        // matching color, and alarms are not consulted.
        if (commStatusRes == 0) {
            boolean isAlarming = isAlarming();
            if (isAlarming) {
                tipStr = ThemeManager.getString(getAlarmStringRes());
            } else {
                tipStr = ThemeManager.getString(R.string.bsvw_comm_online);
            }

            if (isAlarming) {
                colorId = ThemeManager.getColor(R.color.comm_red);
            } else {
                colorId = ThemeManager.getColor(getCommDevStatusRes(true));
            }
        } else {
            tipStr = ThemeManager.getString(commStatusRes);
            int commRes = getCommDevStatusRes(true);
            colorId = ThemeManager.getColor(commRes);
        }
        spannable.append(tipStr);
        // The color span covers the whole appended text, from 0 to its length.
        spannable.setSpan(new ForegroundColorSpan(colorId), 0, tipStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean bCtrl) {
        // Analytics are logged and the tab page opened with false only when bCtrl is true, and the
        // return value echoes bCtrl.
        if (bCtrl) {
            UserAnalysisAgent.Dev.mcbMul4in1(context);
            McbMul4TabFragment.showThisPage(context, getHandle(), false);
        }
        return bCtrl;
    }
    @Override
    protected ClibDevDigest getDigest() {
        return mMul4Info != null ? mMul4Info.mDigest : null;
    }

    @Override
    public String branchId() {
        // Unbound devices are routed to the shared unbind branch regardless of device type.
        if (isUnBound()) {
            return "branch.MacbeeUnbindSlave";
        }
        return BRANCH_MCB_MUL4;
    }

    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        return mMul4Info != null ? mMul4Info.mCommonInfo : null;
    }

    @Override
    public int getMasterHandle() {
        // Defaults to 0 when there is no common info.
        int handle = 0;
        ClibMcbCommInfo cInfo = getCommMcbInfo();
        if (cInfo != null) {
            handle = cInfo.getMasterHandle();
        }
        return handle;
    }

    @NonNull
    @Override
    public McbSlaveType getSlaveType() {
        return McbSlaveType.MCB_MUL4;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int attr, int value) {
        // Every attribute is rejected with -1; no attribute control is done for this device.
        return -1;
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.mul4_ic_dev;
    }

    @Override
    public Class<ClibMcbHisRecdItem> getHisItemClass() {
        return ClibMcbHisRecdItem.class;
    }


    @Override
    public boolean isSupportHisRecd() {
        return true;
    }

    @Override
    public IHisRecdParser<ClibMcbHisRecdItem> getHisRecdItemParser() {
        if (mHisRecdParser == null) {
            // The parser is looked up by handle in the shared HistoryRecordAgent first, and one
            // created here is saved there, so every slave object with the same handle ends up
            // using one parser.
            mHisRecdParser = HistoryRecordAgent.getInstance().getHisRecdParser(getHandle());
            if (mHisRecdParser == null) {
                mHisRecdParser = new McbMul4HisRecdParser();
                HistoryRecordAgent.getInstance().saveHisRecdParser(getHandle(), mHisRecdParser);
            }
        }
        return mHisRecdParser;
    }

    @Override
    public IHisRecdUI<ClibMcbHisRecdItem> getHisRecdUiInterface() {
        if (mHisRecdUI == null) {
            // Both feature flags are false when mMul4Info is null.
            mHisRecdUI = HistoryRecordModule.createNormalHisRecdUIImpl(getHandle(),
                    mMul4Info != null && mMul4Info.isSupportMacbeeV2(),
                    (mMul4Info != null && mMul4Info.isSupportHisIndex()),
                    HisRecdDataType.MCB_BODY);
        }
        return mHisRecdUI;
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        if (mDevSettingImpl == null) {
            mDevSettingImpl = new McbMul4SettingImpl();
        }
        // The handle is refreshed on every call, so the cached settings object always targets this
        // slave's current handle.
        mDevSettingImpl.setHandle(getHandle());
        return mDevSettingImpl;
    }

    @Override
    public boolean gotoHisRecdPage(Context context, ClibMcbHisRecdItem recdItem) {
        // Opens the same tab page as gotoControlPage but passes true, and always reports success.
        McbMul4TabFragment.showThisPage(context, getHandle(), true);
        return true;
    }

    @Override
    public NotificationMessage getCommAlarmNotifyMessage() {
        String msg = null;
        if (mMul4Info != null) {
            // The notification text comes from the alarm type in mCommAlarmInfo, not from the
            // mDetect fields used by the other alarm methods.
            msg = McbMul4AlarmHelper.getJd4in1AlarmMsg(UiUtils.Dev.getDevShowName(this), mMul4Info.mCommAlarmInfo);
        }
        // An unknown alarm type produces an empty message, so no notification is built and null is
        // returned.
        if (SysUtils.Text.isEmpty(msg)) {
            return null;
        }
        NotificationMessage.Builder builder = new NotificationMessage.Builder(this);
        builder.setMsg(msg)
                .setGotoPage(McbMul4TabFragment.class)
                .setGotoTabItemName(ThemeManager.getString(R.string.bsvw_tab_history_record));
        return builder.create();
    }


    @Override
    public int hasAlarm() {
        // Invalid data counts as no alarm; otherwise any nonzero alarm resource gives 1, so the
        // result is 0 or 1 and never a count.
        if (!checkDataValid()) {
            return 0;
        }
        if (getAlarmStringRes() != 0) {
            return 1;
        }
        return 0;
    }

    @Override
    @Nullable
    public String parseAlarm(int alarmCnt) {
        McbMul4Info mul4Info = getMul4Info();
        if (!checkDataValid() || mul4Info == null) {
            return null;
        }

        int count = 0;
        StringBuilder builder = new StringBuilder();
        // Temperature and humidity use 1 for high and 2 for low, while noise and CO2 only check
        // for 1; each hit appends one line and increments count.
        if (mul4Info.mDetectTemp == 1) {
            builder.append(ThemeManager.getString(R.string.mul4_alarm_temp_high));
            builder.append("\n");
            count += 1;
        } else if (mul4Info.mDetectTemp == 2) {
            builder.append(ThemeManager.getString(R.string.mul4_alarm_temp_low));
            builder.append("\n");
            count += 1;
        }
        if (mul4Info.mDetectHumi == 1) {
            builder.append(ThemeManager.getString(R.string.mul4_alarm_hum_high));
            builder.append("\n");
            count += 1;
        } else if (mul4Info.mDetectHumi == 2) {
            builder.append(ThemeManager.getString(R.string.mul4_alarm_hum_low));
            builder.append("\n");
            count += 1;
        }
        if (mul4Info.mDetectNoise == 1) {
            builder.append(ThemeManager.getString(R.string.mul4_alarm_noise));
            builder.append("\n");
            count += 1;
        }
        if (mul4Info.mDetectCo2 == 1) {
            builder.append(ThemeManager.getString(R.string.mul4_alarm_co2));
            builder.append("\n");
            count += 1;
        }

        if (count <= 0) {
            return null;
        }
        // For example, mDetectTemp 1 and mDetectCo2 1 give count 2. With alarmCnt 2 the trailing
        // newline is cut and both lines return; with alarmCnt 1 the generic multi-alarm string
        // returns instead. setLength cannot go negative because a count above zero means at least
        // one newline was appended.
        if (count <= alarmCnt) {
            builder.setLength(builder.length() - 1);
            return builder.toString();
        }
        return ThemeManager.getString(R.string.bsvw_comm_alarm_multi);
    }

    @Nullable
    @Override
    public int[] getSupportAlarmType() {
        return McbMul4AlarmHelper.getSupportAlarmType();
    }

    /**
     * 解析4合1报警类型
     *
     * @param alarmType 告警类型
     * @param extra     额外参数
     * @return 报警描述，未知类型时为null
     */
    @Nullable
    @Override
    public String parseAlarmType(int alarmType, Object extra) {
        return McbMul4AlarmHelper.parseAlarmType(alarmType, extra);
    }

    @NonNull
    @Override
    public DevRanks getDevRank() {
        return DevRanks.MUL_4IN1;
    }

    // 4合1是否正在报警
    private boolean isAlarming() {
        // Unlike hasAlarm, this does not consult checkDataValid, so the icon color and status text
        // reflect the raw detect fields.
        return getAlarmStringRes() != 0;
    }

    private int getAlarmStringRes() {
        // Checks run in a fixed priority and the first match wins: temperature high, temperature
        // low, humidity high, humidity low, noise, CO2. For example, mDetectTemp 2 with mDetectCo2
        // 1 returns the low-temperature resource. The result is 0 when nothing alarms or the info
        // is null.
        McbMul4Info mul4Info = getMul4Info();
        if (mul4Info != null) {
            if (mul4Info.mDetectTemp == 1) {
                return R.string.mul4_alarm_temp_high;
            }
            if (mul4Info.mDetectTemp == 2) {
                return R.string.mul4_alarm_temp_low;
            }
            if (mul4Info.mDetectHumi == 1) {
                return R.string.mul4_alarm_hum_high;
            }
            if (mul4Info.mDetectHumi == 2) {
                return R.string.mul4_alarm_hum_low;
            }
            if (mul4Info.mDetectNoise == 1) {
                return R.string.mul4_alarm_noise;
            }
            if (mul4Info.mDetectCo2 == 1) {
                return R.string.mul4_alarm_co2;
            }
        }
        return 0;
    }

    @Nullable
    @Override
    public PushMessage getCommPushNotifyMessage() {
        PushMessage.Builder builder = new PushMessage.Builder(this);
        // Only the handle and the destination page are set; no message text is added here.
        builder.setHandle(getHandle())
                .setGotoPage(McbMul4TabFragment.class)
                .setGotoTabItemName(ThemeManager.getString(R.string.bsvw_tab_history_record));
        return builder.create();
    }

    @Override
    public int getDevAttr() {
        // This device always reports 0.
        return 0;
    }

    /**
     * 阀值设置
     *
     * @param handle   设备句柄
     * @param type     0 温度  1噪声  2湿度 3co2
     * @param minValue 最小值
     * @param maxValue 最大值
     * @return 底层返回码
     */
    public static native int jniMutiDetectorSetThreshold(int handle, int type, int minValue, int maxValue);
}
