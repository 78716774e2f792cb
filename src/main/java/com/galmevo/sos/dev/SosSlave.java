/*
 * Models the SOS button as a sensor slave device: it supplies its icons, name, rank and branch id,
 * opens the SOS tab page, and exposes alarm state, battery, alarm mode and alarm interval from the
 * cached mInfo. Readers treat mInfo as valid only when it is a SosInfo with a non-null state, and
 * fall back to false or 0 otherwise. Writers send a native command first. Only when the mapped
 * result is 0 do they create any missing SosInfo, state or alarm-time object and store the new
 * value, so the cache reflects what the device accepted.
 */
package com.galmevo.sos.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.alarm.dev.ClibAlarm;
import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.DevRanks;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.notification.NotificationMessage;
import com.galmevo.base.push.PushMessage;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.hmsensor.data.HmSensorInfo;
import com.galmevo.hmsensor.dev.HmSensorSlave;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbDetectorAlarmTime;
import com.galmevo.sos.R;
import com.galmevo.sos.data.CLibSosState;
import com.galmevo.sos.data.SosInfo;
import com.galmevo.sos.impl.SosSettingImpl;
import com.galmevo.sos.ui.SosTabFragment;
import com.galmevo.wukit.data.KitRs;

public class SosSlave extends HmSensorSlave {
    /** 报警模式 */
    public static final byte ACT_ALARM_MODE = 3;
    /** 设置时间间隔 */
    public static final byte ACT_ALARM_PERIOD = 2;

    /**
     * Created lazily by getDevSettingInterface and kept for the life of this slave.
     */
    private SosSettingImpl mSosSetting;

    public SosSlave(HmSensorInfo info) {
        super(info);
    }

    @Override
    public String branchId() {
        // Unbound devices report a separate branch id regardless of their type.
        if (isUnBound()) {
            return "branch.MacbeeUnbindSlave";
        }
        return "branch.SosSlave";
    }

    @NonNull
    @Override
    public McbSlaveType getSlaveType() {
        return McbSlaveType.SOS;
    }

    @Override
    public int getIconRid() {
        return R.drawable.sosr_dev_ic;
    }

    @Override
    public int getSmallIconRid() {
        return R.drawable.sosr_colorful_dev_ic;
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.sosr_dev_ic_in_gw;
    }

    @Override
    public int getNameRid() {
        return R.string.sosr_dev_name;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean isEnable) {
        // 如果需要过滤在线等情况，比如在线才可以跳转
        if (isEnable && isOnline() && isDataValid()) {
            UserAnalysisAgent.Dev.mcbSos(context);
            // The control entry opens the tab with false as the last argument, while
            // gotoHisRecdPage passes true for the same page.
            SosTabFragment.showThisPage(context, getHandle(), false);
            return true;
        }
        return false;
    }

    @Override
    public boolean gotoHisRecdPage(Context context, ClibMcbHisRecdItem item) {
        SosTabFragment.showThisPage(context, getHandle(), true);
        return true;
    }

    @Override
    public NotificationMessage getCommAlarmNotifyMessage() {
        // With no mInfo the message text is null; otherwise it is built from the display name and
        // the common alarm info.
        String strAlarm = mInfo == null ? null :
                ClibAlarm.getCommAlarmString(UiUtils.Dev.getDevShowName(this), mInfo.mCommAlarmInfo);
        NotificationMessage.Builder builder = new NotificationMessage.Builder(this);
        builder.setMsg(strAlarm)
                .setGotoPage(SosTabFragment.class);
        return builder.create();
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        if (null == mSosSetting) {
            mSosSetting = new SosSettingImpl();
        }
        // The handle is set on every call, so the reused settings object always targets this
        // slave's current handle.
        mSosSetting.setHandle(getHandle());
        return mSosSetting;
    }

    @Override
    public boolean isDataValid() {
        if (mInfo instanceof SosInfo) {
            // A SosInfo without state counts as invalid, which also guards the casts in
            // getAlarmState and getBatteryValue.
            return ((SosInfo) mInfo).mState != null ? true : false;
        }
        return false;
    }

    @Override
    public boolean getAlarmState() {
        return isDataValid() ? ((SosInfo) mInfo).mState.mIsAlarm : false;
    }

    public static native int jniStopAlarm(int devHandle);

    @Override
    public int setAlarmStop() {
        // A mapped result of 0 is success; only then is the local alarm flag cleared, so a failed
        // stop leaves the cached state unchanged.
        int ret = KitRs.clibRsMap(jniStopAlarm(getHandle()));
        if (ret == 0) {
            // Missing info or state objects are created so the cleared flag is stored even before
            // any state report has arrived.
            if (null == mInfo) {
                mInfo = new SosInfo();
            }
            if (mInfo instanceof SosInfo) {
                CLibSosState state = ((SosInfo) mInfo).mState;
                if (null == state) {
                    state = new CLibSosState();
                    ((SosInfo) mInfo).mState = state;
                }
                state.mIsAlarm = false;
            }
        }
        return ret;
    }

    @Override
    public byte getBatteryValue() {
        return isDataValid() ? ((SosInfo) mInfo).mState.mBattery : 0;
    }

    /**
     * 获取SOS报警模式
     *
     * @return SOS报警模式 1 ：单次报警，0 ：持续报警
     */
    public int getAlarmMode() {
        // Both a non-SosInfo and a missing state return 0, which the setting page treats the same
        // as continuous mode.
        if (!(mInfo instanceof SosInfo))
            return 0;

        SosInfo info = (SosInfo) mInfo;
        if (info.mState != null) {
            return info.mState.mAlarmMode;
        }

        return 0;
    }

    /**
     * 获取SOS报警间隔
     *
     * @return 报警时间间隔（报警持续模式下有效）
     */
    public int getAlarmPeroid() {
        if (!(mInfo instanceof SosInfo))
            return 0;

        SosInfo info = (SosInfo) mInfo;
        // The interval comes from mAlarmTime, not from mState, so it can be known while
        // isDataValid is still false.
        if (info.mAlarmTime != null) {
            return info.mAlarmTime.mTimeInterval;
        }

        return 0;
    }

    /**
     * 设置SOS报警模式
     *
     * @param mode 报警模式 1 ：单次报警，0 ：持续报警
     */
    public int setAlarmMode(byte mode) {

        // Both reserve bytes are sent as 0; the command id ACT_ALARM_MODE selects which setting
        // the value changes.
        byte[] reserve = new byte[]{0, 0};
        int ret = KitRs.clibRsMap(jniMacbeeSlaveCommCtrl(getHandle(), reserve[0], reserve[1], ACT_ALARM_MODE, mode));

        if (ret == 0) {
            if (mInfo == null) {
                mInfo = new SosInfo();
            }

            if (mInfo instanceof SosInfo) {
                CLibSosState state = ((SosInfo) mInfo).mState;
                if (null == state) {
                    state = new CLibSosState();
                    ((SosInfo) mInfo).mState = state;
                }
                state.mAlarmMode = mode;
            }
        }

        return ret;
    }

    /**
     * 设置SOS报警间隔
     *
     * @param timeInterval 报警时间间隔（秒），下发时除以5
     */
    public int setAlarmPeroid(byte timeInterval) {
        // The device takes the interval in units of five seconds: 30 seconds is sent as 6, and
        // integer division drops any remainder, so 32 is also sent as 6.
        byte value = (byte) (timeInterval / 5);
        byte[] reserve = new byte[]{0, 0};
        int ret = KitRs.clibRsMap(jniMacbeeSlaveCommCtrl(getHandle(), reserve[0], reserve[1], ACT_ALARM_PERIOD, value));
        // 设置成功后进行处理
        if (ret == 0) {
            if (mInfo == null) {
                mInfo = new SosInfo();
            }
            if (mInfo.mAlarmTime == null) {
                mInfo.mAlarmTime = new ClibMcbDetectorAlarmTime();
            }
            // The cache keeps the value in seconds as passed in, not the divided value, so
            // getAlarmPeroid returns 30 after setting 30.
            mInfo.mAlarmTime.mTimeInterval = timeInterval;
        }
        return ret;
    }

    @Nullable
    @Override
    public PushMessage getCommPushNotifyMessage() {
        PushMessage.Builder builder = new PushMessage.Builder(this);
        builder.setGotoPage(SosTabFragment.class);
        return builder.create();
    }

    @NonNull
    @Override
    public DevRanks getDevRank() {
        return DevRanks.SENSOR_SOS;
    }

}
