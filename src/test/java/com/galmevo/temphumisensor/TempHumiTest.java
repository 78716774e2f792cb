/*
 * Tests the temperature and humidity sensor's readings and alarm settings through the device
 * settings page and the slave. Readings come from the simulated sensor. Ranges and the repeat
 * period are set in wheel dialogs and checked in the values the simulator keeps. Invalid values
 * are then sent through configAlarmRange to show that it refuses them and leaves the kept values
 * unchanged.
 */
package com.galmevo.temphumisensor;

import com.galmevo.base.cmpg.CmpgDeviceSettingFragment;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.gassensor.SensorPartTest;
import com.galmevo.temphumisensor.data.ClibAlarmRange;
import com.galmevo.temphumisensor.dev.TempHumiSlave;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** The temperature/humidity sensor: readings, temperature and humidity alarm ranges, period. */
public class TempHumiTest extends SensorPartTest {
    private static final long TH = 300000000288L;

    @Test
    public void showsItsReadingsAndChart() throws Exception {
        TempHumiSlave th = sensor(TH);
        // These match the simulator's starting values, and the history holds twelve points for the
        // chart.
        assertEquals(26.5f, th.getCurrentTemp(), 0.01f);
        assertEquals(62, th.getCurrentHumi());
        assertEquals(55, th.getBattery());
        assertEquals(12, th.getHisDatas().length);
    }

    @Test
    public void aTemperatureRangeBelowTheReadingAlarmsAndACrossedOneIsRefused() throws Exception {
        TempHumiSlave th = sensor(TH);
        CmpgDeviceSettingFragment page = openPage(CmpgDeviceSettingFragment.class, handle(th));
        // The switch tap enables the temperature alarm, which the simulator keeps as 1.
        tapText(page.getActivity(), str(R.string.tmhm_temp_alarm_enable));
        waitFor(() -> kept(TH, "range.temp.enable") == 1);

        tapText(page.getActivity(), str(R.string.tmhm_temp_alarm_setting));
        // Columns 1 and 3 of the wheel hold the low and high bounds.
        WheelDialogFragment wheel = shownDialog(page, WheelDialogFragment.class);
        // in the phone's unit
        wheel.notifyDataChanged(1, String.valueOf(UiUtils.TempHum.getDisplayTemp(20)));
        wheel.notifyDataChanged(3, String.valueOf(UiUtils.TempHum.getDisplayTemp(25)));
        confirm(wheel);
        // The simulator keeps 20 and 25 as set, whatever unit the phone displays.
        waitFor(() -> kept(TH, "range.temp.max") == 25);
        assertEquals(20, kept(TH, "range.temp.min"));
        // 26.5 degrees is over 25: the high temperature alarm
        assertEquals(0x11, lastRecord(TH)[0]);

        // A minimum above the maximum, 30 against 20, is refused, and the kept minimum stays 20.
        ClibAlarmRange crossed = ((TempHumiSlave) dev(TH)).getAlarmRange();
        crossed.mAlarmTempMin = 30;
        crossed.mAlarmTempMax = 20;
        assertNotEquals(0, ((TempHumiSlave) dev(TH)).configAlarmRange(crossed));
        assertEquals(20, kept(TH, "range.temp.min"));
    }

    @Test
    public void aHumidityRangeBelowTheReadingAlarmsAndOneOver100IsRefused() throws Exception {
        TempHumiSlave th = sensor(TH);
        CmpgDeviceSettingFragment page = openPage(CmpgDeviceSettingFragment.class, handle(th));
        tapText(page.getActivity(), str(R.string.tmhm_hum_alarm_enable));
        waitFor(() -> kept(TH, "range.humi.enable") == 1);

        tapText(page.getActivity(), str(R.string.tmhm_hum_alarm_setting));
        WheelDialogFragment wheel = shownDialog(page, WheelDialogFragment.class);
        // Humidity bounds are plain percentages, 30 to 55, with no unit conversion.
        wheel.notifyDataChanged(1, "30");
        wheel.notifyDataChanged(3, "55");
        confirm(wheel);
        waitFor(() -> kept(TH, "range.humi.max") == 55);
        assertEquals(30, kept(TH, "range.humi.min"));
        // 62 % is over 55: the high humidity alarm
        assertEquals(0x15, lastRecord(TH)[0]);

        ClibAlarmRange over = ((TempHumiSlave) dev(TH)).getAlarmRange();
        // 101 % is beyond the humidity scale, so the set fails and 55 stays.
        over.mAlarmHumiMax = 101;
        assertNotEquals(0, ((TempHumiSlave) dev(TH)).configAlarmRange(over));
        assertEquals(55, kept(TH, "range.humi.max"));
    }

    @Test
    public void keepsTheAlarmRepeatPeriodAndRefusesNone() throws Exception {
        TempHumiSlave th = sensor(TH);
        CmpgDeviceSettingFragment page = openPage(CmpgDeviceSettingFragment.class, handle(th));
        tapText(page.getActivity(), str(R.string.tmhm_time_alarm_setting));
        WheelDialogFragment wheel = shownDialog(page, WheelDialogFragment.class);
        // The second entry of the period list is kept as 60.
        wheel.notifyDataChanged(2, mApp.getResources().getStringArray(R.array.tmhm_alarm_items)[1]);
        confirm(wheel);
        waitFor(() -> kept(TH, "range.period") == 60);

        ClibAlarmRange none = ((TempHumiSlave) dev(TH)).getAlarmRange();
        // A zero period is refused, and 60 stays.
        none.mAlarmPeriod = 0;
        assertNotEquals(0, ((TempHumiSlave) dev(TH)).configAlarmRange(none));
        assertEquals(60, kept(TH, "range.period"));
    }
}
