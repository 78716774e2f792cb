/*
 * Tests for the LK thermostat. Each starts the device through wifi(LK), then works through its
 * control grid, settings pages, timer interface or speech controller. The control grid is driven
 * by item positions, and temperature changes go through the wheel item's callback rather than
 * touch events. Results are checked on the app's device object through lk() or dev(LK), or on the
 * simulated device's own state through SimAircon.
 */
package com.galmevo.lkaircon;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.galmevo.base.cmpg.CmpgDeviceSettingFragment;
import com.galmevo.commonaircon.SimAircon;
import com.galmevo.commonaircon.ui.CmacCurve24Fragment;
import com.galmevo.commonaircon.ui.CmacSmartTempFragment;
import com.galmevo.commonaircon.ui.holder.CmacCtrlTempHolderData;
import com.galmevo.commonaircon.ui.holder.CmacExtraStatHolderData;
import com.galmevo.irrt.IrModulesTest;
import com.galmevo.lkaircon.data.ClibLkAirconStat;
import com.galmevo.lkaircon.data.ClibLkAirconTimer;
import com.galmevo.lkaircon.dev.LkAirconDev;
import com.galmevo.lkaircon.ui.LkAirconControlFragment;
import com.galmevo.timer.TimerInterface;
import com.galmevo.timer.data.ClibOnoffTimer;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;
import com.galmevo.wukit.protocol.speech.impl.ParamType;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The LK thermostat: power on and a half-degree temperature from the wheel;
 * timers, comfort temperature, the 24-hour curve, voice.
 */
public class LkAirconTest extends IrModulesTest {
    private static final long LK = 960000000402L;
    // the control grid's items
    private static final int SHORTCUT = 1;
    private static final int POWER = 2;
    private static final int TEMP = 7;

    @Test
    public void turnsOnAndHeatsTo24AndAHalf() throws Exception {
        // wifi(LK) returns the online device, and handle() makes the page arguments from it.
        LkAirconControlFragment page = openPage(LkAirconControlFragment.class, handle(wifi(LK)));
        tapItem(page, R.id.lkac_control_list, POWER);
        waitFor(() -> this.<LkAirconDev>dev(LK).getLkAirconStat().isOnoff());
        // past the page's refresh after a command
        runFor(6000);

        // the wheel turns to 24.5 and stops there
        CmacCtrlTempHolderData wheel = itemData(page, R.id.lkac_control_list, TEMP);
        // Sends the wheel's value twice: with false while turning, then with true once it stops.
        wheel.mTempCallBack.onTempValueChaged(24.5f, false);
        wheel.mTempCallBack.onTempValueChaged(24.5f, true);
        // Exact float comparison works because 24.5 has an exact binary value.
        waitFor(() -> this.<LkAirconDev>dev(LK).getLkAirconStat().getSetTemp() == 24.5f);
        // Setting the temperature is expected to leave the work mode at LK_WM_HOT.
        assertEquals(ClibLkAirconStat.LK_WM_HOT, this.<LkAirconDev>dev(LK).getLkAirconStat().getWorkMode());
    }

    private LkAirconDev lk() {
        return dev(LK);
    }

    /** A tap on the shortcut at its 8-hour cap clears it. */
    @Test
    public void aTapAtTheEightHourCapClearsTheShortcut() throws Exception {
        // Sets the power shortcut directly to flip the current power state after 8 * 60 * 60 =
        // 28800 seconds, the 8 hours the test calls the cap. It then checks that one tap on the
        // shortcut item turns it off.
        LkAirconControlFragment page = openPage(LkAirconControlFragment.class, handle(wifi(LK)));
        boolean on = lk().getLkAirconStat().isOnoff();
        assertEquals(0, Clib.jniDevShortcutPower(lk().getHandle(), true, !on, 8 * 60 * 60));
        waitFor(() -> lk().getShortcutPower().mEnable);
        tapItem(page, R.id.lkac_control_list, SHORTCUT);
        waitFor(() -> !lk().getShortcutPower().mEnable);
    }

    /** A new timer heats to 20 degrees. */
    @Test
    public void aTimerHeatsTo20() throws Exception {
        // Brings the device online. The test itself uses only the device's timer interface.
        wifi(LK);
        TimerInterface timers = timers(LK);
        // convertTimerType maps the value 1 to the timer type that generateTimer needs. Only the
        // hour is set, so the 20 degrees checked below is a default value of the new timer.
        ClibTimer timer = timers.generateTimer(timers.convertTimerType(1));
        timer.setHour((byte) 6);
        assertEquals(0, timers.timerSet(timer));
        waitFor(() -> timers(LK).getTimers().size() == 1);
        assertEquals(20f, ((ClibLkAirconTimer) timers(LK).getTimers().get(0)).getTemp(), 0f);
        // A plain on/off timer is not the LK timer type and is refused with -15 instead of 0.
        assertEquals(-15, timers.timerSet(new ClibOnoffTimer()));
    }

    /** The settings' comfort temperature opens its page, which turns it on. */
    @Test
    public void theSettingsTurnTheComfortTemperatureOn() throws Exception {
        // Opens the comfort temperature page from the settings and saves it unchanged. It checks
        // that the simulated device now has comfort temperature set and enabled.
        CmpgDeviceSettingFragment page = openPage(CmpgDeviceSettingFragment.class, handle(wifi(LK)));
        tapText(page.getActivity(), str(R.string.cmac_smart_temp));
        // nextPage returns the page the tap opened, so its save button can be reached.
        CmacSmartTempFragment smart = nextPage(CmacSmartTempFragment.class);
        smart.getActivity().findViewById(R.id.btn_smart_temp_save).performClick();
        waitFor(() -> SimAircon.state(sim(LK)).mSct != null && SimAircon.state(sim(LK)).mSct.isEnable());
    }

    /** The child lock set to "All" in the settings shows locked on the control panel. */
    @Test
    public void theChildLockReadsTheSameOnBothPages() throws Exception {
        // Chooses "All" for the child lock on the settings page. Mode 1 is what the device object
        // then reports.
        CmpgDeviceSettingFragment settings = openPage(CmpgDeviceSettingFragment.class, handle(wifi(LK)));
        tapText(settings.getActivity(), str(R.string.cmac_childlock_title));
        tapText(settings.getActivity(), str(R.string.cmac_childlock_desp_short_all));
        waitFor(() -> lk().getCmacInfo().getChildLockMode() == 1);
        LkAirconControlFragment page = openPage(LkAirconControlFragment.class, handle(lk()));
        RecyclerView extra = page.getActivity().findViewById(R.id.lkac_extra_info_list);
        // The first item of the control page's extra-status list is expected to show as selected
        // for that mode.
        assertTrue(((CmacExtraStatHolderData) ((BaseRecyclerAdapter) extra.getAdapter()).getItemData(0)).mSelected);
    }

    /** The 24-hour curve shows the room temperature. */
    @Test
    public void theCurveShowsTheRoomTemperature() throws Exception {
        CmacCurve24Fragment page = openPage(CmacCurve24Fragment.class, handle(wifi(LK)));
        TextView temp = page.getActivity().findViewById(R.id.txt_hour_24_temp_value);
        // The only check is that some room temperature text appears. Its value is not compared.
        assertFalse(temp.getText().toString().isEmpty());
    }

    /** "warmer" raises the set temperature a degree. */
    @Test
    public void warmerByVoiceRaisesADegree() throws Exception {
        // A spoken "temperature up by 1" must return result 0 at once and then raise the set
        // temperature.
        wifi(LK);
        float before = lk().getLkAirconStat().getSetTemp();
        SpeechData data = speech(ExecutorType.EXE_LK_AIRCON, "ACTION_AIRCON_TEMP", ParamType.PARAM_TREND_UP, 1);
        lk().speechControl(data);
        assertEquals(0, data.getResultCode());
        // The expected value truncates first: from 24.5, (int) 24.5 + 1 gives 25. The device is
        // therefore expected to land on a whole degree.
        waitFor(() -> lk().getLkAirconStat().getSetTemp() == (int) before + 1);
    }
}
