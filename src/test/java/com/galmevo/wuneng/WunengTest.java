/*
 * Robolectric tests for the Wi-Fi plug models: the plain plug, the S8 and the F1. They cover
 * switching, energy, timers, settings, alarm limits, the LCD mask, load protection, pushed alarms,
 * voice and theme colour. plug brings a simulated device online and returns it typed, pages are
 * opened with the arguments from handle, and each outcome is confirmed by waitFor polls that fetch
 * the device again through dev. The local helpers pickLimit, checkBoxOfRow and find walk the
 * page's views. The voice and theme tests change global state and restore it in a finally block.
 */
package com.galmevo.wuneng;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galmevo.alarm.SimAlarm;
import com.galmevo.base.cmpg.CmpgChoseEquipFragment;
import com.galmevo.base.cmpg.CmpgDeviceSettingFragment;
import com.galmevo.base.cmpg.data.ChoseEquipData;
import com.galmevo.base.notification.NotificationMessage;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.commonaircon.ui.CmacCurve24Fragment;
import com.galmevo.electric.ElecCtrlInterface;
import com.galmevo.history.ui.CommHistoryRecordFragment;
import com.galmevo.speech.ui.SpeechCtrlFragment;
import com.galmevo.switchpanel.SwitchPartTest;
import com.galmevo.theme.WuThemeManager;
import com.galmevo.theme.WuThemeStyle;
import com.galmevo.timer.TimerInterface;
import com.galmevo.timer.data.ClibOnoffTimer;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.data.SimpleSelectData;
import com.galmevo.wukit.ShareData;
import com.galmevo.wuneng.data.ClibWuneng;
import com.galmevo.wuneng.data.ClibWunengAlarmLimit;
import com.galmevo.wuneng.data.ClibWunengHisRecdItem;
import com.galmevo.wuneng.dev.WunengDev;
import com.galmevo.wuneng.dev.WunengF1PdxDev;
import com.galmevo.wuneng.dev.WunengS8Dev;
import com.galmevo.wuneng.theme.WunengThemeProvider;
import com.galmevo.wuneng.ui.WunengAlarmLimitFragment;
import com.galmevo.wuneng.ui.WunengLcdMaskFragment;
import com.galmevo.wuneng.ui.WunengNewControlFragment;
import com.galmevo.wuneng.ui.WunengS8ControlFragment;
import com.galmevo.wuneng.ui.WunengTabFragment;
import com.iflytek.cloud.SpeechRecognizer;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The Wi-Fi plugs: switching, energy, timers, appliance type, LEDs, power-on state,
 * push, S8 limits, LCD and curve, F1 protection, history and alarms, voice.
 */
public class WunengTest extends SwitchPartTest {
    private static final long PLUG = 210000000901L;
    private static final long S8 = 210000000902L;
    private static final long F1 = 210000000903L;

    @Test
    public void thePlugSwitchesFromItsPageAndItsEnergyFollowsTheLoad() throws Exception {
        WunengDev plug = plug(PLUG);
        WunengNewControlFragment page = openPage(WunengNewControlFragment.class, handle(plug));
        // The power state is recorded first so the click's effect can be detected whichever way it
        // goes.
        boolean before = plug.isPowerOn();
        page.getActivity().findViewById(R.id.imgv_wuneng_power).performClick();
        waitFor(() -> ((WunengDev) dev(PLUG)).isPowerOn() != before);
        // If the plug was on, the click turned it off, so it is switched back on to draw power
        // during the simulated hour.
        if (before) {
            assertEquals(0, ((WunengDev) dev(PLUG)).ctrlPower(true));
            waitFor(() -> ((WunengDev) dev(PLUG)).isPowerOn());
        }
        // an hour at 60 W
        int total = ((WunengDev) dev(PLUG)).getElectricInterface().mTotal.mElec;
        // Advancing the looper by an hour accrues the energy without real waiting.
        ShadowLooper.idleMainLooper(1, TimeUnit.HOURS);
        ElecCtrlInterface ctrl = ((WunengDev) dev(PLUG)).getElecCtrlInterface();
        assertEquals(0, ctrl.refreshElecInfo());
        // The peak window runs from minute 420 (07:00) to minute 720 (12:00) of the day.
        assertEquals(0, ctrl.setPeakTime((short) (7 * 60), (short) (12 * 60)));
        // Waiting for the peak start to read back 420 also gives the earlier refresh time to land
        // before the total is read.
        waitFor(() -> ((WunengDev) dev(PLUG)).getElectricInterface().mPeak.getBeginMinute() == 7 * 60);
        WunengDev now = dev(PLUG);
        // The total must grow by 60, give or take 1.
        assertEquals(total + 60, now.getElectricInterface().mTotal.mElec, 1);
    }

    @Test
    public void anOffTimerIsKeptByThePlug() throws Exception {
        WunengDev plug = plug(PLUG);
        TimerInterface timers = plug.getTimerInterface();
        // generateTimer with TYPE_OFF yields an on/off timer, which is why the cast holds, and it
        // is set for hour 23.
        ClibOnoffTimer timer = (ClibOnoffTimer) timers.generateTimer(ClibTimer.TYPE_OFF);
        timer.mHour = 23;
        assertEquals(0, timers.timerSet(timer));
        waitFor(() -> ((WunengDev) dev(PLUG)).getTimerInterface().getTimers().size() == 1);
    }

    @Test
    public void afterAPowerCutThePlugStaysOffIfSoSet() throws Exception {
        WunengDev plug = plug(PLUG);
        CmpgDeviceSettingFragment page = openPage(CmpgDeviceSettingFragment.class, handle(plug));
        tapText(page.getActivity(), str(R.string.wung_recover_power));
        tapText(page.getActivity(), str(R.string.wung_power_keep_desc));
        // The keep-off choice for power recovery gives reboot action type 2.
        waitFor(() -> ((WunengDev) dev(PLUG)).getRebootActionType() == 2);
    }

    @Test
    public void theS8PageFollowsAPowerChangeOfTheDevice() throws Exception {
        WunengS8Dev s8 = plug(S8);
        WunengS8ControlFragment page = openPage(WunengS8ControlFragment.class, handle(s8));
        // The page is opened first, and the power is then changed through the device object
        // instead of the page.
        boolean on = !s8.isPowerOn();
        // switched elsewhere, e.g. by another phone
        assertEquals(0, s8.ctrlPower(on));
        waitFor(() -> ((WunengS8Dev) dev(S8)).isPowerOn() == on);
        View icon = page.getActivity().findViewById(R.id.img_new);
        // The page's icon must follow by itself: alpha 1 when on, 0.5 when off.
        waitFor(() -> icon.getAlpha() == (on ? 1F : 0.5F));
    }

    @Test
    public void anS8AlarmMinimumMustStayBelowItsMaximum() throws Exception {
        WunengS8Dev s8 = plug(S8);
        WunengAlarmLimitFragment page = openPage(WunengAlarmLimitFragment.class, handle(s8));
        // The maximum is set to 2000 first, so a minimum of 3000 above it is refused with the
        // invalid-limit toast.
        pickLimit(page, R.string.wung_limit_max_value, "2000");
        pickLimit(page, R.string.wung_limit_min_value, "3000");
        assertEquals(str(R.string.wung_limit_invalid), toast());
        pickLimit(page, R.string.wung_limit_min_value, "100");
        tapText(page.getActivity(), str(R.string.bsvw_comm_save));
        // Saving sends both limits; the test waits on the maximum and then checks that the minimum
        // of 100 was kept with it.
        waitFor(() -> ((WunengS8Dev) dev(S8)).getAlarmLimit().getPowerMaxValue() == 2000);
        ClibWunengAlarmLimit kept = ((WunengS8Dev) dev(S8)).getAlarmLimit();
        assertEquals(100, kept.getPowerMinValue());
    }

    /** Taps the first power row of this title and picks the value in its wheel. */
    private void pickLimit(WunengAlarmLimitFragment page, int title, String value) {
        String text = str(title);
        // Rows are matched by data type and title, and contentEquals lets the title be any
        // CharSequence.
        tapRow(page, d -> d instanceof SimpleNextData && text.contentEquals(((SimpleNextData) d).title));
        WheelDialogFragment wheel = shownDialog(page, WheelDialogFragment.class);
        wheel.notifyDataChanged(2, value);
        // The positive button is clicked on the dialog's own view, and the 500 ms run lets the
        // dialog close and any toast post.
        wheel.getView().findViewById(R.id.bsvw_btn_dialog_positive).performClick();
        runFor(500);
    }

    @Test
    public void theS8LcdKeepsAtLeastOneItem() throws Exception {
        WunengS8Dev s8 = plug(S8);
        WunengLcdMaskFragment page = openPage(WunengLcdMaskFragment.class, handle(s8));
        // Each tap toggles one of the four display rows, so after the loop none of them is
        // selected.
        for (int title : new int[]{R.string.wung_alarm_volt, R.string.wung_alarm_power,
                R.string.wung_alarm_temp, R.string.wung_alarm_humi}) {
            String text = str(title);
            tapRow(page, d -> d instanceof SimpleSelectData && text.contentEquals(((SimpleSelectData) d).title));
        }
        tapText(page.getActivity(), str(R.string.bsvw_comm_save));
        assertEquals(str(R.string.wung_lcd_value_invalid), toast());
        // The save was refused, so the low four bits of the device's mask are all still set.
        assertEquals(0x0f, ((WunengS8Dev) dev(S8)).getLcdMask() & 0x0f);
    }

    @Test
    public void anF1LoadProtectionUnderTheDrawCutsThePower() throws Exception {
        WunengF1PdxDev f1 = plug(F1);
        // The plug must be on and drawing power before the threshold is set.
        assertEquals(0, f1.ctrlPower(true));
        waitFor(() -> ((WunengF1PdxDev) dev(F1)).isPowerOn());
        // 3 kW drawn, 2 kW allowed
        assertEquals(0, ((WunengF1PdxDev) dev(F1)).ctrlLoadThreshold(true, 2000));
        // A threshold below the draw cuts the power, the 2000 threshold is kept, and the
        // simulator's mLines drops to 0.
        waitFor(() -> !((WunengF1PdxDev) dev(F1)).isPowerOn());
        assertEquals(2000, ((WunengF1PdxDev) dev(F1)).getLoadThreshold());
        assertEquals(0, lines(F1).mLines);
    }

    @Test
    public void theApplianceTypeIsKeptWhenLeavingItsPage() throws Exception {
        WunengDev plug = plug(PLUG);
        CmpgDeviceSettingFragment page = openPage(CmpgDeviceSettingFragment.class, handle(plug));
        tapText(page.getActivity(), str(R.string.bsvw_equip_type));
        CmpgChoseEquipFragment types = nextPage(CmpgChoseEquipFragment.class);
        // The row whose extraObj is 2 is chosen, and it must show as checked at once, before
        // leaving the page.
        tapRow(types, d -> d instanceof ChoseEquipData && Integer.valueOf(2).equals(d.extraObj));
        assertTrue(((ChoseEquipData) row(types, d -> Integer.valueOf(2).equals(d.extraObj))).check);
        // the choice is sent on the way back
        types.getActivity().onBackPressed();
        // The value reaches the shared extension dictionary under the plug's id only after the
        // back press.
        waitFor(() -> "1002".equals(ShareData.sExtDataManager.getDictValue(PLUG)));
    }

    @Test
    public void theIndicatorAndRelayLedsTakeTheChosenModes() throws Exception {
        WunengDev plug = plug(PLUG);
        CmpgDeviceSettingFragment page = openPage(CmpgDeviceSettingFragment.class, handle(plug));
        tapText(page.getActivity(), str(R.string.wung_led_control));
        tapText(page.getActivity(), str(R.string.wung_led_off));
        // The indicator LED and the relay LED are separate controls, each set through its own item
        // and choice.
        waitFor(() -> ((WunengDev) dev(PLUG)).getLedOnOff() == ClibWuneng.LED_STATE_OFF);
        tapText(page.getActivity(), str(R.string.wung_relay_control));
        tapText(page.getActivity(), str(R.string.wung_led_on));
        waitFor(() -> ((WunengDev) dev(PLUG)).getLed2OnOff() == ClibWuneng.LED2_STATE_ON);
    }

    @Test
    public void pushAlarmsAreSwitchedOffInTheSettings() throws Exception {
        WunengDev plug = plug(PLUG);
        // Precondition: messages start switched on, so the click below turns them off.
        assertTrue(plug.getMsgConfig().isOnOff());
        CmpgDeviceSettingFragment page = openPage(CmpgDeviceSettingFragment.class, handle(plug));
        // The row's check box toggles the setting, so it is found through the row instead of the
        // title text.
        CheckBox check = checkBoxOfRow(page.getView(), str(R.string.wung_smart_notice));
        check.performClick();
        waitFor(() -> !((WunengDev) dev(PLUG)).getMsgConfig().isOnOff());
    }

    /** The check box in the list row that shows this title. */
    private static CheckBox checkBoxOfRow(View view, String title) {
        // Climbs from the matching title up to the view whose parent is the RecyclerView, which is
        // the whole row, and then looks for the check box inside that row.
        View row = find(view, v -> v instanceof TextView && title.contentEquals(((TextView) v).getText()));
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        return (CheckBox) find(row, v -> v instanceof CheckBox);
    }

    /**
     * Depth-first search in pre-order that returns the first view matching test, the root
     * included, or null when none matches.
     */
    private static View find(View view, java.util.function.Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theS8ShowsItsRoomCurveOfTheLastDay() throws Exception {
        WunengS8Dev s8 = plug(S8);
        CmacCurve24Fragment page = openPage(CmacCurve24Fragment.class, handle(s8));
        TextView temp = page.getActivity().findViewById(R.id.txt_hour_24_temp_value);
        // The S8 has a room sensor, so its curve page shows a temperature as soon as it opens.
        assertFalse(temp.getText().toString().isEmpty());
        // a plain plug has no room sensor: its curve page does not open
        assertFalse(plug(PLUG) instanceof com.galmevo.commonaircon.ICommonAirconCtrl);
    }

    @Test
    public void aTripIsPushedAndKeptInTheHistory() throws Exception {
        WunengF1PdxDev f1 = plug(F1);
        // the breaker pushes a load protection (type 66, action 1)
        SimAlarm.raiseDevErr(sim(F1), 1, 66, 0x01800000);
        // The pushed alarm becomes the device's notification message, and the wait ends once that
        // message exists.
        waitFor(() -> ((WunengDev) dev(F1)).getCommAlarmNotifyMessage() != null);
        NotificationMessage msg = ((WunengDev) dev(F1)).getCommAlarmNotifyMessage();
        // mMsg doubles as the failure message, and its text must end with the load-threshold
        // description.
        assertTrue(msg.mMsg, msg.mMsg.endsWith(str(R.string.wung_load_threshold_desc)));
        // Opening the notification leads to the plug's tab page.
        assertEquals(WunengTabFragment.class.getName(), msg.mGotoPage);

        openPage(CommHistoryRecordFragment.class, handle(f1));
        // The history must come to hold an item of type 66, the same type the alarm was raised
        // with.
        waitFor(() -> ((WunengDev) dev(F1)).getHisRecdUiInterface().getAllHisItems().stream()
                .anyMatch(item -> ((ClibWunengHisRecdItem) item).mType == 66));
    }

    @Test
    public void thePlugSwitchesOnByVoice() throws Exception {
        WunengDev plug = plug(PLUG);
        // The plug is switched off first so that the spoken command has something to change.
        if (plug.isPowerOn()) {
            assertEquals(0, plug.ctrlPower(false));
            waitFor(() -> !((WunengDev) dev(PLUG)).isPowerOn());
        }
        SpeechCtrlFragment page = openPage(SpeechCtrlFragment.class, new android.os.Bundle());
        // The recognised text is supplied through the SETTING_TEXT system property, and finally
        // clears it so that no other test inherits it.
        System.setProperty(SpeechRecognizer.SETTING_TEXT, "打开插座");
        try {
            View mic = page.getView().findViewById(com.galmevo.speech.R.id.spch_fl_speech_input);
            long t = SystemClock.uptimeMillis();
            // A press held for 150 ms and then released on the mic view acts as push-to-talk.
            mic.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
            runFor(150);
            mic.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, 10, 0));
            waitFor(() -> ((WunengDev) dev(PLUG)).isPowerOn());
        } finally {
            System.clearProperty(SpeechRecognizer.SETTING_TEXT);
        }
    }

    /** In a dark style the control text is white. */
    @Test
    public void theControlTextIsWhiteInADarkStyle() throws Exception {
        WunengThemeProvider provider = WunengThemeProvider.getProvider();
        // The provider is switched to the dark style, and finally puts back the app's current
        // style so that other tests keep their colours.
        provider.updateTheme(WuThemeStyle.DARK);
        try {
            assertEquals(ThemeManager.getColor(R.color.comm_white), provider.getCtrlTextColor());
        } finally {
            provider.updateTheme(WuThemeManager.getManager().getWuTheme());
        }
    }
}
