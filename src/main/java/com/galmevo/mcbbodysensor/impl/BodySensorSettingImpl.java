/*
 * Builds the body sensor's settings page. initData takes the sensor from the base device and
 * raises its stored alarm interval to at least 5 seconds. provideItemData lists a title, the
 * alarm-interval entry, an optional sound item and the common device info. Tapping the interval
 * entry opens a wheel dialog; on confirm, the selected index is mapped to seconds by
 * parseAlarmInterval, stored in mAlarmInterval and sent to the sensor. Volume keys step the
 * notification and music streams together, and releaseAll drops the sensor and releases the ring
 * player.
 */
package com.galmevo.mcbbodysensor.impl;

import android.media.AudioManager;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.helper.CommRingHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbbodysensor.R;
import com.galmevo.mcbbodysensor.dev.BodySensorSlave;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SeekBarChoseData;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BodySensorSettingImpl extends DefaultDevSettingImpl {
    /**
     * Set only when initData sees a BodySensorSlave, and cleared in releaseAll.
     */
    private BodySensorSlave mSensorSlave;
    /**
     * Alarm interval in seconds. It drives the settings label and the wheel preselection, and is
     * overwritten when the dialog is confirmed.
     */
    private int mAlarmInterval;

    /**
     * Lower bound in seconds. It is also the first wheel option and the fallback value of
     * parseAlarmInterval.
     */
    private static final int DEFAULT_ALARM_INTERVAL = 5;

    @Override
    public boolean initData(@NonNull BaseFragment fragment) {
        super.initData(fragment);
        // If the base device is not a body sensor, mSensorSlave stays unset and false is returned
        // to the caller.
        if (mBaseDev != null && mBaseDev instanceof BodySensorSlave) {
            mSensorSlave = (BodySensorSlave) mBaseDev;
            mAlarmInterval = mSensorSlave.getAlarmIntervalTime();
            // A stored value below the minimum is raised to it, so a stored 0 or 3 becomes 5 and
            // matches the smallest wheel entry.
            if (mAlarmInterval < DEFAULT_ALARM_INTERVAL) {
                mAlarmInterval = DEFAULT_ALARM_INTERVAL;
            }
            return true;
        }
        return false;
    }

    @Override
    public List<BaseHolderData> provideItemData(Void v) {
        List<BaseHolderData> list = new ArrayList<>();
        //设备控制
        list.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_device_control), null, null));
        //报警间隔
        list.add(buildNextItem(ThemeManager.getString(R.string.bsvw_dev_setting_alarm_ring_space), getHmBodyShowTime(mAlarmInterval), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getWheelDesc formats the interval the same way as the wheel labels, so
                // currentValue can find the matching entry.
                showHMBodyDetectTimeDialog(getWheelDesc());
            }
        }));
        //声音效果
        SeekBarChoseData soundEffectItem = buildCommRingItem();
        // buildCommRingItem may return null, and in that case the sound row is left out.
        if (soundEffectItem != null) {
            list.add(soundEffectItem);
        }
        //通用设备信息
        list.addAll(buildCommDevInfoItems(mSensorSlave));
        return list;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Both streams move by one step so either playback path follows the key, and the page
            // is redrawn with the changed levels.
            case KeyEvent.KEYCODE_VOLUME_UP:
                CommRingHelper.getInstance().addVolume(AudioManager.STREAM_NOTIFICATION, 1);
                CommRingHelper.getInstance().addVolume(AudioManager.STREAM_MUSIC, 1);
                if (mBaseFragment != null) {
                    mBaseFragment.refreshPageUi();
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                CommRingHelper.getInstance().subVolume(AudioManager.STREAM_NOTIFICATION, 1);
                CommRingHelper.getInstance().subVolume(AudioManager.STREAM_MUSIC, 1);
                if (mBaseFragment != null) {
                    mBaseFragment.refreshPageUi();
                }
                return true;
            // Any other key goes to the parent; both volume keys return true to consume the key.
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean releaseAll() {
        mSensorSlave = null;
        //释放铃声播放器
        CommRingHelper.getInstance().releaseMediaPlay();
        return super.releaseAll();
    }

    /**
     * Splits seconds into minutes and seconds using the full-word units. For example, 90 gives
     * minute 1 and second 30, which becomes "1" + mins_full + "30" + seconds. An input of 0 gives
     * an empty string.
     */
    private String getHmBodyShowTime(int alarmTime) {
        int minute = alarmTime / 60;
        int second = alarmTime % 60;
        String timeFormatMinutesFull = ThemeManager.getString(R.string.fmwk_timeformat_mins_full);
        String timeFormatSecond = ThemeManager.getString(R.string.fmwk_timeformat_seconds);
        if (minute == 0 && second == 0) {
            return "";
        } else if (minute == 0) {
            return second + timeFormatSecond;
        } else if (second == 0) {
            return minute + timeFormatMinutesFull;
        } else {
            return minute + timeFormatMinutesFull + second + timeFormatSecond;
        }
    }

    /**
     * Same split, but zero-padded with the short units so it equals a wheel label; 60 gives "01" +
     * mins. Locale.CHINA keeps %02d output in ASCII digits whatever the device locale is. A value
     * with both parts, such as 90, gives "01" + mins + "30" + second, which matches no wheel
     * entry.
     */
    private String getWheelDesc() {
        int minute = mAlarmInterval / 60;
        int second = mAlarmInterval % 60;
        String timeFormatMinutes = ThemeManager.getString(R.string.fmwk_timeformat_mins);
        String timeFormatSecond = ThemeManager.getString(R.string.fmwk_timeformat_second);
        if (minute == 0 && second == 0) {
            return "";
        } else if (minute == 0) {
            return String.format(Locale.CHINA, "%02d", second) + timeFormatSecond;
        } else if (second == 0) {
            return String.format(Locale.CHINA, "%02d", minute) + timeFormatMinutes;
        } else {
            return String.format(Locale.CHINA, "%02d", minute) + timeFormatMinutes
                    + String.format(Locale.CHINA, "%02d", second) + timeFormatSecond;
        }
    }

    private void showHMBodyDetectTimeDialog(String desc) {
        // The order of these ten labels must match the index cases of parseAlarmInterval; for
        // example, index 4, "01" + mins, maps to 60.
        ArrayList<String> alarmTimes = new ArrayList<>();
        alarmTimes.add("05" + ThemeManager.getString(R.string.fmwk_timeformat_second));
        alarmTimes.add("10" + ThemeManager.getString(R.string.fmwk_timeformat_second));
        alarmTimes.add("30" + ThemeManager.getString(R.string.fmwk_timeformat_second));
        alarmTimes.add("45" + ThemeManager.getString(R.string.fmwk_timeformat_second));
        alarmTimes.add("01" + ThemeManager.getString(R.string.fmwk_timeformat_mins));
        alarmTimes.add("02" + ThemeManager.getString(R.string.fmwk_timeformat_mins));
        alarmTimes.add("03" + ThemeManager.getString(R.string.fmwk_timeformat_mins));
        alarmTimes.add("05" + ThemeManager.getString(R.string.fmwk_timeformat_mins));
        alarmTimes.add("10" + ThemeManager.getString(R.string.fmwk_timeformat_mins));
        alarmTimes.add("15" + ThemeManager.getString(R.string.fmwk_timeformat_mins));
        final WheelDialogFragment wheelDialogFragment = DialogFactory.buildWheelDialog(ThemeManager.getString(R.string.bsvw_dev_setting_alarm_ring_space), null);
        // Column 2 is used both here and in getSelectedIndex(2) when the choice is read back.
        WheelDialogFragment.Item scrollItem = WheelDialogFragment.buildItem(2);
        scrollItem.setDataSource(alarmTimes);
        scrollItem.currentValue(desc);
        wheelDialogFragment.addItems(scrollItem);
        wheelDialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //permission check.
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }

                int currIndex = wheelDialogFragment.getSelectedIndex(2);
                // Choosing "03" + mins gives index 6, which becomes 180 seconds.
                mAlarmInterval = parseAlarmInterval(currIndex);
                // mAlarmInterval is updated before the device call whatever it returns; the result
                // is only logged.
                int result = mSensorSlave.setIntervalTime(mAlarmInterval);
                Log.Fragment.i("----set setIntervalTime (byte) (time / 5): %d, ret: %d", mAlarmInterval, result);
            }
        });
        wheelDialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        wheelDialogFragment.show(mBaseFragment);
    }

    /**
     * Maps a wheel index to seconds; any index outside 0 to 9 keeps the initial 5.
     */
    private int parseAlarmInterval(int index) {
        int value = 5;
        switch (index) {
            case 0:
                value = 5;
                break;
            case 1:
                value = 10;
                break;
            case 2:
                value = 30;
                break;
            case 3:
                value = 45;
                break;
            case 4:
                value = 60;
                break;
            case 5:
                value = 120;
                break;
            case 6:
                value = 180;
                break;
            case 7:
                value = 300;
                break;
            case 8:
                value = 600;
                break;
            case 9:
                value = 900;
                break;
            default:
                break;
        }
        return value;
    }
}
