/*
 * Drives the radiator valve, a sub-device of the simulated gateway, through its control, period,
 * settings, clock and smart-schedule pages, and through direct calls to the device. sub(), row(),
 * tapRow() and shownDialog() come from SwitchPartTest. Each change is made either on a page or by
 * calling the device. The test then waits for a fresh dev(VALVE) to show the new value, because
 * the app replaces device objects as data arrives. Temperatures are in tenths of a degree; for
 * example, 310 is 31.0 C.
 */
package com.galmevo.heatvalve;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galmevo.base.cmpg.CmpgDeviceSettingFragment;
import com.galmevo.heatvalve.data.ClibHeatValveTemp;
import com.galmevo.heatvalve.dev.McbHeatValveSlave;
import com.galmevo.heatvalve.ui.McbHeatValueSmartTempFragment;
import com.galmevo.heatvalve.ui.McbHeatValveControlFragment;
import com.galmevo.heatvalve.ui.McbHeatValveDevTimeFragment;
import com.galmevo.heatvalve.ui.McbHeatValvePeriodFragment;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.switchpanel.SwitchPartTest;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClibShortcutPower;
import com.galmevo.wukit.storage.helper.UserConfigHelper;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The radiator valve: temperature, mode, periods, child lock, clock, smart schedule,
 * the quick power timer.
 */
public class HeatValveTest extends SwitchPartTest {
    private static final long VALVE = 300000000274L;

    @Test
    public void thePowerButtonClosesTheValveAndATemperatureOutOfRangeIsRefused() throws Exception {
        McbHeatValveSlave valve = sub(VALVE);
        McbHeatValveControlFragment page = openPage(McbHeatValveControlFragment.class, handle(valve));
        page.getActivity().findViewById(R.id.ll_power).performClick();
        // The power button closes the valve by setting its manual temperature to 45.
        waitFor(() -> ((McbHeatValveSlave) dev(VALVE)).getManualTemp() == 45);

        // above 30.5 C the valve takes nothing
        ClibHeatValveTemp temp = new ClibHeatValveTemp();
        temp.setManualTemp((short) 310);
        temp.setHeatTemp((short) 210);
        temp.setEconomyTemp((short) 170);
        // Only the manual value of 310 is past the cap. The heat value of 210 and the economy
        // value of 170 lie under it, so the non-zero return comes from the manual temperature.
        assertNotEquals(0, ((McbHeatValveSlave) dev(VALVE)).ctrlTemp(temp));
        runFor(1000);
        // The pause gives any update time to arrive; the manual temperature must still be the
        // closed value of 45.
        assertEquals(45, ((McbHeatValveSlave) dev(VALVE)).getManualTemp());

        // a closed valve opens again at its heating temperature
        short heat = ((McbHeatValveSlave) dev(VALVE)).getHeatTemp();
        page.getActivity().findViewById(R.id.ll_power).performClick();
        waitFor(() -> ((McbHeatValveSlave) dev(VALVE)).getManualTemp() == heat);
    }

    @Test
    public void theModeSwitchesToAuto() throws Exception {
        McbHeatValveSlave valve = sub(VALVE);
        byte before = valve.getMode();
        openPage(McbHeatValveControlFragment.class, handle(valve));
        McbHeatValveControlFragment.clickChangeMode(mApp);
        // The mode is 0 or 1, and the wait expects the one the valve did not start in.
        waitFor(() -> ((McbHeatValveSlave) dev(VALVE)).getMode() == (before == 1 ? 0 : 1));
    }

    @Test
    public void aHeatingPeriodMustEndAfterMidnight() throws Exception {
        McbHeatValveSlave valve = sub(VALVE);
        Bundle args = handle(valve);
        // Index 0 opens the first of the valve's periods, whose first heating row is edited below.
        args.putInt("pf.k.period.index", 0);
        McbHeatValvePeriodFragment page = openPage(McbHeatValvePeriodFragment.class, args);
        String heat1 = str(R.string.htvl_group_heat_1);
        tapRow(page, d -> d instanceof SimpleNextData && heat1.contentEquals(((SimpleNextData) d).title));
        WheelDialogFragment wheel = shownDialog(page, WheelDialogFragment.class);
        // Wheel columns 1 and 3 are hour and minute; index 0 in both picks 00:00, which the page
        // refuses with the end-time tip.
        wheel.notifyDataChanged(1, 0);
        wheel.notifyDataChanged(3, 0);
        wheel.getView().findViewById(R.id.bsvw_btn_dialog_positive).performClick();
        assertEquals(str(R.string.htvl_end_time_tip), toast());

        tapRow(page, d -> d instanceof SimpleNextData && heat1.contentEquals(((SimpleNextData) d).title));
        wheel = shownDialog(page, WheelDialogFragment.class);
        // Hour 5 is accepted. The OK of the following confirm dialog sends it, and the first
        // period's heat hour 1 becomes 5.
        wheel.notifyDataChanged(1, 5);
        wheel.getView().findViewById(R.id.bsvw_btn_dialog_positive).performClick();
        runFor(500);
        tapText(page.getActivity(), str(R.string.bsvw_comm_ok));
        waitFor(() -> ((McbHeatValveSlave) dev(VALVE)).getPeriods()[0].getHeatHour1() == 5);
    }

    @Test
    public void theChildLockIsSetFromTheSettings() throws Exception {
        McbHeatValveSlave valve = sub(VALVE);
        // The child lock is set with the valve in mode 0, so the mode is changed and awaited first
        // when needed.
        if (valve.getMode() != 0) {
            assertEquals(0, valve.ctrlHeatValve(McbHeatValveSlave.ACT_MODE, (byte) 0));
            waitFor(() -> ((McbHeatValveSlave) dev(VALVE)).getMode() == 0);
        }
        CmpgDeviceSettingFragment page = openPage(CmpgDeviceSettingFragment.class, handle(dev(VALVE)));
        String lock = str(R.string.htvl_child_lock);
        SimpleCheckData row = (SimpleCheckData) row(page,
                d -> d instanceof SimpleCheckData && lock.contentEquals(((SimpleCheckData) d).title));
        // The row's listener is called directly with a checked box built here; as the wait shows,
        // this turns the lock on without tapping the list.
        CheckBox check = new CheckBox(mApp);
        check.setChecked(true);
        row.checkListener.onClick(check);
        waitFor(() -> ((McbHeatValveSlave) dev(VALVE)).isChildLock());
    }

    @Test
    public void theValveClockTakesTheTimeSet() throws Exception {
        McbHeatValveSlave valve = sub(VALVE);
        McbHeatValveDevTimeFragment page = openPage(McbHeatValveDevTimeFragment.class, handle(valve));
        String time = str(R.string.htvl_dev_time);
        tapRow(page, d -> d instanceof SimpleNextData && time.contentEquals(((SimpleNextData) d).title));
        WheelDialogFragment wheel = shownDialog(page, WheelDialogFragment.class);
        // Adding 3 hours modulo 24 always gives a different hour, wrapping at midnight; for
        // example, 22 becomes 1.
        int hour = (valve.getHeatValveDate().getHour() + 3) % 24;
        wheel.notifyDataChanged(1, hour);
        wheel.getView().findViewById(R.id.bsvw_btn_dialog_positive).performClick();
        runFor(500);
        tapText(page.getActivity(), str(R.string.bsvw_comm_ok));
        waitFor(() -> ((McbHeatValveSlave) dev(VALVE)).getHeatValveDate().getHour() == hour);
    }

    @Test
    public void theValveClockShowsMidnight() throws Exception {
        McbHeatValveSlave valve = sub(VALVE);
        McbHeatValveDevTimeFragment page = openPage(McbHeatValveDevTimeFragment.class, handle(valve));
        String time = str(R.string.htvl_dev_time);
        tapRow(page, d -> d instanceof SimpleNextData && time.contentEquals(((SimpleNextData) d).title));
        WheelDialogFragment wheel = shownDialog(page, WheelDialogFragment.class);
        // Setting hour and minute to index 0 must show as "00:00" in the row, not as an empty or
        // 24-hour value.
        wheel.notifyDataChanged(1, 0);
        wheel.notifyDataChanged(3, 0);
        wheel.getView().findViewById(R.id.bsvw_btn_dialog_positive).performClick();
        runFor(500);
        SimpleNextData row = (SimpleNextData) row(page,
                d -> d instanceof SimpleNextData && time.contentEquals(((SimpleNextData) d).title));
        assertEquals("00:00", String.valueOf(row.rightDesc));
    }

    @Test
    public void aSmartTemperatureScheduleIsKept() throws Exception {
        McbHeatValveSlave valve = sub(VALVE);
        // the page's wheels take the temperatures in the unit the user chose
        ShareData.sUserConfigHelper.setTempUnit(UserConfigHelper.TempUnit.TEMP_UNIT_CEN);
        try {
            McbHeatValueSmartTempFragment page = openPage(McbHeatValueSmartTempFragment.class, handle(valve));
            page.getActivity().findViewById(R.id.ll_smart_temp_temp).performClick();
            runFor(600);
            WheelDialogFragment wheel = shownDialog(page, WheelDialogFragment.class);
            // 18 and 22 C, on wheels from 5 C in 0.5 steps
            wheel.notifyDataChanged(1, 26);
            wheel.notifyDataChanged(3, 34);
            wheel.getView().findViewById(R.id.bsvw_btn_dialog_positive).performClick();
            runFor(600);
            page.getActivity().findViewById(R.id.btn_smart_temp_save).performClick();
            waitFor(() -> ((McbHeatValveSlave) dev(VALVE)).getConstTempTimer() != null
                    && ((McbHeatValveSlave) dev(VALVE)).getConstTempTimer().getMaxTemp() == 22f);
            assertEquals(18f, ((McbHeatValveSlave) dev(VALVE)).getConstTempTimer().getMinTemp(), 0.01f);
        } finally {
            // The unit is set back to none, which other tests expect.
            ShareData.sUserConfigHelper.setTempUnit(UserConfigHelper.TempUnit.TEMP_UNIT_NONE);
        }
    }

    @Test
    public void theTimerButtonAddsHalfAnHourAndCancelsAtTheCap() throws Exception {
        McbHeatValveSlave valve = sub(VALVE);
        // A manual temperature above the closed value of 45 means the valve is open; the quick
        // timer is expected to switch it the other way.
        boolean on = valve.getManualTemp() > 45;
        McbHeatValveControlFragment page = openPage(McbHeatValveControlFragment.class, handle(valve));
        page.getActivity().findViewById(R.id.ll_timer).performClick();
        runFor(500);
        waitFor(() -> timer() != null && timer().mEnable);
        assertEquals(!on, timer().mOnOff);
        // Half an hour is 1800 s; the lower bound of 1700 allows for the time that passes before
        // the check.
        assertTrue(timer().mRemainTime > 1700 && timer().mRemainTime <= 1800);

        // mistake: one more half hour past 8 h, the button cancels the timer instead
        assertEquals(0, MacbeeSlave.jniMacbSetShortcutPower(valve.getHandle(), true, !on, 8 * 3600));
        TextView left = page.getActivity().findViewById(R.id.txt_timer_remain);
        // As text, "08:00" and "07:5x" both sort after "07:5", so the wait ends once the screen
        // shows the 8-hour value or its first minute of countdown.
        waitFor(() -> left.getText().toString().compareTo("07:5") > 0);
        page.getActivity().findViewById(R.id.ll_timer).performClick();
        runFor(500);
        waitFor(() -> !timer().mEnable);
    }

    /**
     * The timer is read through a fresh dev(VALVE) on every call, so each wait sees the latest
     * device.
     */
    private ClibShortcutPower timer() {
        return ((McbHeatValveSlave) dev(VALVE)).getShortcutPower();
    }
}
