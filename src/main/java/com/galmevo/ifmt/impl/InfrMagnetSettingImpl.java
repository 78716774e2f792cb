/*
 * Builds the settings page for an InfrMagnetSlave device and edits its alarm interval, which is
 * held in seconds. initData must succeed first: it binds mSlave and caches the device's interval.
 * provideItemData then shows that interval as a row whose click opens a wheel dialog. The wheel's
 * current label comes from getWheelDesc and the row text from getHMBodyDetectTimeDesp; the chosen
 * position is turned into seconds and is sent to the device only when an admin confirms. Volume
 * keys step the notification and music streams together, and releaseAll drops the device and
 * releases the ring helper's media player.
 */
package com.galmevo.ifmt.impl;

import android.media.AudioManager;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.helper.CommRingHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.ifmt.R;
import com.galmevo.ifmt.dev.InfrMagnetSlave;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class InfrMagnetSettingImpl extends DefaultDevSettingImpl {
    /**
     * Set by initData and cleared by releaseAll; the click handlers use it with no null check, so
     * they depend on initData having returned true.
     */
    private InfrMagnetSlave mSlave;

    /**
     * Alarm interval in seconds, as last read from or sent to the device; 0 is shown as 10 seconds
     * in both the row and the wheel.
     */
    private int mAlarmInterval;

    @Override
    public boolean initData(@NonNull BaseFragment baseFragment) {
        // The parent call sets mBaseDev; any other device kind makes this return false and leaves
        // mSlave unset.
        super.initData(baseFragment);
        if (mBaseDev == null || !(mBaseDev instanceof InfrMagnetSlave)) {
            return false;
        }
        mSlave = (InfrMagnetSlave) mBaseDev;
        mAlarmInterval = mSlave.getAlarmIntervalTime();
        return true;
    }

    @Override
    public List<BaseHolderData> provideItemData(Void none) {
        List<BaseHolderData> items = new ArrayList<>();

        // 1 设备控制
        items.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_device_control), null, null));
        // 报警间隔
        items.add(buildNextItem(ThemeManager.getString(R.string.bsvw_dev_setting_alarm_ring_space),
                getHMBodyDetectTimeDesp(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showHMBodyDetectTimeDialog(getWheelDesc());
                    }
                }));
                // Common device info rows follow the control section; they need mSlave bound,
                // which holds when initData returned true.
                items.addAll(buildCommDevInfoItems(mSlave));
        return items;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each volume key moves both streams by one step and then asks the fragment to refresh its
        // UI; other keys go to the parent.
        switch (keyCode) {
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

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean releaseAll() {
        mSlave = null;
        // The ring helper is a singleton, so its media player is released here together with
        // dropping the device reference.
        CommRingHelper.getInstance().releaseMediaPlay();

        return super.releaseAll();
    }

    private void showHMBodyDetectTimeDialog(String wheelDesc){
        // Ten entries in a fixed order; each entry's index is the pos handled in onScrollFinish,
        // so adding or reordering entries means changing that switch too.
        List<String> constants = new ArrayList<>();
        constants.add(
                "05" + ThemeManager.getString(R.string.fmwk_timeformat_second));
        constants.add(
                "10" + ThemeManager.getString(R.string.fmwk_timeformat_second));
        constants.add(
                "30" + ThemeManager.getString(R.string.fmwk_timeformat_second));
        constants.add(
                "45" + ThemeManager.getString(R.string.fmwk_timeformat_second));
        constants.add(
                "01" + ThemeManager.getString(R.string.fmwk_timeformat_mins));
        constants.add(
                "02" + ThemeManager.getString(R.string.fmwk_timeformat_mins));
        constants.add(
                "03" + ThemeManager.getString(R.string.fmwk_timeformat_mins));
        constants.add(
                "05" + ThemeManager.getString(R.string.fmwk_timeformat_mins));
        constants.add(
                "10" + ThemeManager.getString(R.string.fmwk_timeformat_mins));
        constants.add(
                "15" + ThemeManager.getString(R.string.fmwk_timeformat_mins));
        final WheelDialogFragment dialog = DialogFactory.buildWheelDialog(ThemeManager.getString(
                R.string.bsvw_dev_setting_alarm_ring_space), null);
        WheelDialogFragment.Item item = WheelDialogFragment.buildItem(2);
        item.setDataSource(constants);
        // The wheel is set from the label getWheelDesc builds, which is zero-padded the same way
        // as the entries above.
        item.currentValue(wheelDesc);
        dialog.addItems(item);
        // A one-element array lets the listeners update the pending choice; it starts at the
        // current interval, so confirming without scrolling resends that value.
        final int[] pending = {mAlarmInterval};
        dialog.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without admin rights the click does nothing: neither the cached interval nor the
                // device changes.
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }
                mAlarmInterval = pending[0];
                int set = mSlave.setIntervalTime(mAlarmInterval);
                Log.Fragment.i("----set (byte) (time / 5): " + mAlarmInterval + ", ret: " + set);
            }
        });
        dialog.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialog.setWheelListener(new WheelDialogFragment.OnWheelListener() {
            @Override
            public void onScrolling(int wheelIndex, String wheelContent, String curContent) {
            }

            @Override
            public void onScrollFinish(int wheelIndex, String wheelContent, int pos) {
                // Maps the wheel position to seconds, e.g. pos 5 gives 60 * 2 = 120; a position
                // outside 0..9 keeps 10.
                int time = 10;
                switch (pos) {
                    case 0:
                        time = 5;
                        break;
                    case 1:
                        time = 10;
                        break;
                    case 2:
                        time = 30;
                        break;
                    case 3:
                        time = 45;
                        break;
                    case 4:
                        time = 60;
                        break;
                    case 5:
                        time = 60 * 2;
                        break;
                    case 6:
                        time = 60 * 3;
                        break;
                    case 7:
                        time = 60 * 5;
                        break;
                    case 8:
                        time = 60 * 10;
                        break;
                    case 9:
                        time = 60 * 15;
                        break;
                }
                // Only the pending value changes while scrolling; mAlarmInterval and the device
                // are updated on OK.
                pending[0] = time;
            }
        });
        dialog.show(mBaseFragment);
    }

    private String getHMBodyDetectTimeDesp(){
        // An interval of 0 is shown as 10 seconds; any other value goes through getHmBodyShowTime.
        String defaultTime = "10" + ThemeManager.getString(
                R.string.fmwk_timeformat_seconds);
        if (0 == mAlarmInterval){
            return defaultTime;
        } else {
            return getHmBodyShowTime(mAlarmInterval);
        }
    }

    /**
     * Splits seconds into minutes and leftover seconds without padding, e.g. 90 gives mins 1 and
     * seconds 30, producing 1 + the full minutes word + 30 + the seconds word; 120 gives only 2 +
     * the minutes word.
     */
    private String getHmBodyShowTime(int time) {
        int mins = time / 60;
        int seconds = time % 60;
        String strMin = ThemeManager.getString(R.string.fmwk_timeformat_mins_full);
        String strSecond = ThemeManager.getString(R.string.fmwk_timeformat_seconds);
        if (mins==0&&seconds==0){
            // 这个不应该 发生
            return "";
        }
        if (mins==0){
            String t0 = String.valueOf(seconds);
            return t0+strSecond;
        }
        else  if (seconds==0){
            String t0 = String.valueOf(mins);
            return (t0+strMin);
        }
        else {
            String t0 = String.valueOf(mins);
            String t1 = String.valueOf(seconds);
            return (t0+strMin +t1+ strSecond);
        }
    }

    /**
     * Same split as getHmBodyShowTime, but with two-digit padding and the short minutes string
     * used by the wheel entries, e.g. 120 gives 02 plus that minutes string, the text of the sixth
     * entry.
     */
    private String getWheelDesc() {
        if (0 == mAlarmInterval){
            return "10" + ThemeManager.getString(R.string.fmwk_timeformat_seconds);
        } else {
            int mins = mAlarmInterval / 60;
            int seconds = mAlarmInterval % 60;
            String strMin = ThemeManager.getString(R.string.fmwk_timeformat_mins);
            String strSecond = ThemeManager.getString(R.string.fmwk_timeformat_seconds);
            if (mins == 0 && seconds == 0) {
                // 这个不应该 发生
                return "";
            }
            if (mins == 0) {
                String t0 = String.format(Locale.CHINA, "%02d", seconds);
                return t0 + strSecond;
            } else if (seconds == 0) {
                String t0 = String.format(Locale.CHINA, "%02d", mins);
                return (t0 + strMin);
            } else {
                String t0 = String.format(Locale.CHINA, "%02d", mins);
                String t1 = String.format(Locale.CHINA, "%02d", seconds);
                return (t0 + strMin + t1 + strSecond);
            }
        }
    }
}
