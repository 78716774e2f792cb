/*
 * Models a fresh-air unit on top of YmtAirconDev. It supplies its name and icons, builds status
 * text from the status object (power state and PM2.5 readings), and exposes one operating mode, 5.
 * Status text is layered: getLabelDesc starts from getMajorDesc and appends the room PM2.5, while
 * getMinorDesc builds a separate icon-plus-value snippet. Both check
 * YmtAirconUtil.getXfSupportPm25 before showing any PM2.5 figure. It also answers the alarm and
 * push interfaces, turning the first pushed error item and alarm type 30 into filter-cleaning
 * messages that open the control panel tab.
 */
package com.galmevo.ymtaircon.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;

import com.galmevo.alarm.data.ClibDevErrInfo;
import com.galmevo.alarm.data.ClibDevErrItem;
import com.galmevo.alarm.impl.CommAlarmNotifyInterface;
import com.galmevo.base.api.DevRanks;
import com.galmevo.base.notification.NotificationMessage;
import com.galmevo.base.push.PushMessage;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.commonaircon.CommAirconModule;
import com.galmevo.commonaircon.ICommonAirconCtrl;
import com.galmevo.push.impl.CommPushNotifyInterface;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.ymtaircon.R;
import com.galmevo.ymtaircon.data.ClibYmtAirconStat;
import com.galmevo.ymtaircon.data.YmtAirconInfo;
import com.galmevo.ymtaircon.helper.YmtAirconUtil;
import com.galmevo.ymtaircon.ui.YmtAirconTabFragment;

import java.util.ArrayList;
import java.util.List;

public class YmtAirconFreshAirDev extends YmtAirconDev implements
        CommAlarmNotifyInterface, CommPushNotifyInterface {

    /**
     * The only alarm type this device reports; getSupportAlarmType lists it and parseAlarmType
     * maps it to the filter-cleaning text.
     */
    private static final int ALARM_TYPE_CLEAN_NET = 30; // 清洁滤网

    public YmtAirconFreshAirDev(YmtAirconInfo info) {
        super(info);
    }

    @Override
    public int getNameRid() {
        return R.string.ymac_dev_name_fresh_air;
    }

    @Override
    public int getIconRid() {
        return R.drawable.ymac_dev_icon_fresh_air;
    }

    @Override
    public int getSmallIconRid() {
        return R.drawable.ymac_colorful_dev_icon_air;
    }

    @NonNull
    @Override
    public DevRanks getDevRank() {
        return DevRanks.YMT_FRESH_AIR;
    }

    @Nullable
    @Override
    public int[] getModeIconRids() {
        // Icons are returned only when getShortDevStatusRes gives 0 and the unit is powered on;
        // otherwise the result is null.
        if (getShortDevStatusRes(false) == 0 && getPower()) {
            return parseFanIcon(mInfo.mYmtStat.mFanSpeed);
        }
        return null;
    }

    /**
     * Maps a fan speed byte to one drawable in a one-element array: 1 low, 2 mid, 3 high, 4 auto,
     * and every other value, such as 0, also auto.
     */
    public static int[] parseFanIcon(byte wind) {
        int res = 0;
        switch (wind) {
            case 1:
                res = R.drawable.cmac_colorful_ic_wind_low;
                break;
            case 2:
                res = R.drawable.cmac_colorful_ic_wind_mid;
                break;
            case 3:
                res = R.drawable.cmac_colorful_ic_wind_hi;
                break;
            case 4:
                res = R.drawable.cmac_colorful_ic_wind_auto;
                break;
            default:
                res = R.drawable.cmac_colorful_ic_wind_auto;
                break;
        }
        return new int[]{res};
    }

    private short getRoomPm25() {
        // Falls back to 0 when getAirconStat returns null, so callers always get a number.
        short pm25 = 0;
        ClibYmtAirconStat yAircon = getAirconStat();
        if(yAircon != null) {
            pm25 = yAircon.getRoomPm25();
        }
        return pm25;
    }

    @Override
    public SpannableStringBuilder getLabelDesc(Context context) {
        // Appends to the builder returned by getMajorDesc, so the reading follows the status text
        // after four spaces: status, indoor label, the value (for example 35), then the unit.
        SpannableStringBuilder majorDesc = getMajorDesc(context);
        int pm25 = getRoomPm25();
        if(YmtAirconUtil.getXfSupportPm25(pm25)) {
            majorDesc.append("    ");
            majorDesc.append(ThemeManager.getString(R.string.ymac_fresh_air_indoor));
            majorDesc.append(String.valueOf(getRoomPm25()));
            majorDesc.append(ThemeManager.getString(R.string.ymac_fresh_air_pm25_unit));
        }
        return majorDesc;
    }

    @Override
    public SpannableStringBuilder getMinorDesc(Context context) {
        // Returns null when checkDataValid fails or PM2.5 is unsupported; otherwise it returns a
        // custom text that pairs the room-temperature drawable with the reading.
        if(checkDataValid()) {
            int pm25 = getRoomPm25();
            if(YmtAirconUtil.getXfSupportPm25(pm25)) {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                // The short reading is formatted with pattern 0.#, so a value of 35 shows as 35
                // with no decimal part.
                builder.append(SysUtils.Format.formatFloat("0.#", getRoomPm25()));
                builder.append(ThemeManager.getString(R.string.ymac_fresh_air_pm25_unit_short));
                return CommAirconModule.generateCustomText(R.drawable.bsvw_ic_disp_roomtemp, builder.toString());
            }
        }
        return  null;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        // A non-zero resource from getCommDevStatusRes overrides all text based on device state.
        int stringRid = getCommDevStatusRes(false);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (stringRid != 0) {
            // 显示离线或者未同步
            builder.append(ThemeManager.getString(stringRid));
        } else {
            ClibYmtAirconStat yAircon = getAirconStat();
            if(yAircon != null) {
                // While on, the text shows the value from getSettingPm25, not the room value, and
                // without PM2.5 support it shows the online string; off gives the power-off text,
                // and a null status object also gives online.
                if(yAircon.isOnoff())  {
                    int pm25 = yAircon.getRoomPm25();
                    if(YmtAirconUtil.getXfSupportPm25(pm25)) {
                        builder.append(ThemeManager.getString(R.string.ymac_fresh_air_pm25));
                        builder.append("  ").append(String.valueOf(yAircon.getSettingPm25()));
                        builder.append(ThemeManager.getString(R.string.ymac_fresh_air_pm25_unit));
                    } else {
                        builder.append(ThemeManager.getString(R.string.bsvw_comm_online));
                    }
                } else {
                    builder.append(ThemeManager.getString(R.string.cmac_power_off));
                }
            } else {
                builder.append(ThemeManager.getString(R.string.bsvw_comm_online));
            }
        }
        return builder;
    }

    @Override
    public int getDevUiType() {
        return DEV_TYPE_FRESH_AIR;
    }

    @Override
    public String branchId() {
        return "branch.YmtAirconFreshAirDev";
    }

    @Override
    public int hasAlarm() {
        // Always 0, whatever the device state.
        return 0;
    }

    @Override
    @Nullable
    public NotificationMessage getCommAlarmNotifyMessage() {
        // Only the first entry of mPushErrItems is examined; a null info, a null array or an empty
        // array all leave item null.
        ClibDevErrInfo errInfo = mInfo.mErrInfo;
        ClibDevErrItem item =
                (errInfo != null && errInfo.mPushErrItems != null && errInfo.mPushErrItems.length > 0) ?
                        errInfo.mPushErrItems[0] : null;

        // 错误码 1：滤网需要清洁
        if (item != null && item.getErrId() == 1) {
            // Error id 1 yields a notification that opens YmtAirconTabFragment on its control
            // panel tab, with the filter-cleaning text as its message.
            NotificationMessage.Builder builder = new NotificationMessage.Builder(this);
            return builder.setHandle(getHandle())
                    .setGotoPage(YmtAirconTabFragment.class)
                    .setGotoTabItemName(ThemeManager.getString(R.string.bsvw_tab_control_panel))
                    .setMsg(ThemeManager.getString(R.string.ymac_filter_need_clean))
                    .create();
        } else {
            // Any other id, or no item at all, is logged with the serial number and the method
            // returns null.
            Log.Fragment.e("ymt aircon fresh air dev sn[%d] push err item is %s.", getSn(), item);
        }
        return null;
    }

    @Override
    public List<Byte> getMode() {
        List<Byte> list = new ArrayList<>();
        // Mode 5 is the fresh-air code; YmtAirconUtil.parseModeDesc and getModeByDesc map 5 to and
        // from the same ymac_mode_fresh string used below.
        list.add((byte) 5);
        return list;
    }

    @NonNull
    @Override
    public List<String> getModeDescs() {
        List<String> list = new ArrayList<>();
        list.add(ThemeManager.getString(R.string.ymac_mode_fresh));
        return list;
    }

    @NonNull
    @Override
    public List<ICommonAirconCtrl.ACSmartMode> getModeDesc(boolean useSmartModel) {
        List<ICommonAirconCtrl.ACSmartMode> list = new ArrayList<>();
        // useSmartModel is ignored; the single entry pairs the fresh text with mode 5, matching
        // getMode.
        list.add(new ICommonAirconCtrl.ACSmartMode(ThemeManager.getString(R.string.ymac_mode_fresh), (byte) 5));
        return list;
    }

    @Nullable
    @Override
    public int[] getSupportAlarmType() {
        return new int[] {ALARM_TYPE_CLEAN_NET};
    }

    @Nullable
    @Override
    public String parseAlarmType(int alarmType, Object extra) {
        // The extra argument is not used; any type other than ALARM_TYPE_CLEAN_NET gives null.
        switch (alarmType) {
            case ALARM_TYPE_CLEAN_NET:
                return ThemeManager.getString(R.string.ymac_filter_need_clean);
            default:
                break;
        }
        return null;
    }

    @Nullable
    @Override
    public String parseAlarm(int alarmType) {
        // Always null; in this class only parseAlarmType maps alarm types to text.
        return null;
    }

    @Nullable
    @Override
    public PushMessage getCommPushNotifyMessage() {
        // Unlike the alarm notification, this message is built unconditionally and sets no text,
        // only the handle and the control panel tab to open.
        PushMessage.Builder builder = new PushMessage.Builder(this);
        return builder.setHandle(getHandle())
                .setGotoPage(YmtAirconTabFragment.class)
                .setGotoTabItemName(ThemeManager.getString(R.string.bsvw_tab_control_panel))
                .create();
    }
}
