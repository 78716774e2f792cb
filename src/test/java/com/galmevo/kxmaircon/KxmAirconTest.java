/*
 * Tests the KXM thermostat as a Wi-Fi device of the simulated network. It covers control-grid
 * taps, the temperature wheel's callback, timers built through the device's timer interface, the
 * child-lock setting and spoken commands. Each test reads or presets the simulated unit's state
 * through ShadowKxmAirconDev or SimAircon, then checks that state or the app's device after the
 * action.
 */
package com.galmevo.kxmaircon;

import com.galmevo.base.cmpg.CmpgDeviceSettingFragment;
import com.galmevo.commonaircon.SimAircon;
import com.galmevo.commonaircon.ui.holder.CmacCtrlTempHolderData;
import com.galmevo.irrt.IrModulesTest;
import com.galmevo.kxmaircon.data.ClibKxmAirconStat;
import com.galmevo.kxmaircon.data.ClibKxmAirconTimer;
import com.galmevo.kxmaircon.dev.KxmAirconDev;
import com.galmevo.kxmaircon.dev.ShadowKxmAirconDev;
import com.galmevo.kxmaircon.ui.KxmAirconControlFragment;
import com.galmevo.timer.TimerInterface;
import com.galmevo.timer.data.ClibOnoffTimer;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;
import com.galmevo.wukit.protocol.speech.impl.ParamType;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The KXM thermostat: power, energy saving and mode (no fan in water heating);
 * timers, child lock, voice.
 */
public class KxmAirconTest extends IrModulesTest {
    /**
     * Serial number of the Wi-Fi thermostat, which wifi() adds and then waits for until the app
     * lists it.
     */
    private static final long KXM = 960000000401L;
    // the control grid's items
    private static final int SHORTCUT = 1;
    private static final int POWER = 2;
    private static final int ENERGY = 3;
    private static final int MODE = 5;
    private static final int WIND = 6;
    // the temperature wheel
    private static final int TEMP = 8;

    @Test
    public void energySavingCoolsAt28() throws Exception {
        KxmAirconControlFragment page = openPage(KxmAirconControlFragment.class, handle(wifi(KXM)));
        ShadowKxmAirconDev.State state = ShadowKxmAirconDev.state(sim(KXM));
        tapItem(page, R.id.kmac_control_list, POWER);
        waitFor(() -> state.mOn);
        tapItem(page, R.id.kmac_control_list, ENERGY);
        waitFor(() -> state.mEnergy);
        // Energy saving on top of power must leave the simulated temperature at the library's
        // cold-power constant.
        assertEquals(ClibKxmAirconStat.KXM_POWER_COLD_TEMP, state.mTemp);
    }

    @Test
    public void theWheelSendsTheTemperatureTurnedTo() throws Exception {
        KxmAirconControlFragment page = openPage(KxmAirconControlFragment.class, handle(wifi(KXM)));
        CmacCtrlTempHolderData wheel = itemData(page, R.id.kmac_control_list, TEMP);
        // Calls the wheel's callback as a turn to 20 would, without touching the view.
        wheel.mTempCallBack.onTempValueChaged(20f, true);
        waitFor(() -> ShadowKxmAirconDev.state(sim(KXM)).mTemp == 20);
    }

    @Test
    public void waterHeatingTakesNoFanSpeed() throws Exception {
        ShadowKxmAirconDev.State state = ShadowKxmAirconDev.state(sim(KXM));
        // The state is set before wifi() lists the device, so the page opens in water heating with
        // power on.
        state.mOn = true;
        state.mMode = ClibKxmAirconStat.KXM_WM_WATER_HOT;
        KxmAirconControlFragment page = openPage(KxmAirconControlFragment.class, handle(wifi(KXM)));
        tapItem(page, R.id.kmac_control_list, WIND);
        runFor(1500);
        // After the WIND tap and 1.5 s of run time, the fan speed must still be auto.
        assertEquals(ClibKxmAirconStat.KXM_FS_AUTO, state.mFan);
    }

    @Test
    public void theModeStepsFromTheFourthBackToCooling() throws Exception {
        ShadowKxmAirconDev.State state = ShadowKxmAirconDev.state(sim(KXM));
        state.mOn = true;
        // Starting from KXM_WM_FAN_WATER_HOT, one MODE tap must wrap round to cooling.
        state.mMode = ClibKxmAirconStat.KXM_WM_FAN_WATER_HOT;
        KxmAirconControlFragment page = openPage(KxmAirconControlFragment.class, handle(wifi(KXM)));
        tapItem(page, R.id.kmac_control_list, MODE);
        waitFor(() -> state.mMode == ClibKxmAirconStat.KXM_WM_COLD);
    }

    /** Each tap on the shortcut adds half an hour before the thermostat switches on. */
    @Test
    public void theShortcutAddsHalfAnHourATap() throws Exception {
        // The thermostat is switched off first, so the shortcut counts down to switching on.
        ShadowKxmAirconDev.state(sim(KXM)).mOn = false;
        KxmAirconControlFragment page = openPage(KxmAirconControlFragment.class, handle(wifi(KXM)));
        tapItem(page, R.id.kmac_control_list, SHORTCUT);
        // past the countdown's animation
        runFor(1000);
        tapItem(page, R.id.kmac_control_list, SHORTCUT);
        // Two half-hour taps make 3600 s; waiting only for more than 59*60 = 3540 s leaves room
        // for time already counted down.
        waitFor(() -> this.<KxmAirconDev>dev(KXM).getShortcutPower().mRemainTime > 59 * 60);
        assertTrue(this.<KxmAirconDev>dev(KXM).getShortcutPower().mOnOff);
    }

    /** A new timer takes the thermostat's mode and temperature; other kinds are refused. */
    @Test
    public void aTimerKeepsTheModeAndTemperature() throws Exception {
        ShadowKxmAirconDev.State state = ShadowKxmAirconDev.state(sim(KXM));
        state.mMode = ClibKxmAirconStat.KXM_WM_FAN_HOT;
        state.mTemp = 22;
        wifi(KXM);
        // The app must have read the preset 22 before the timer is built, because the kept timer
        // is checked for that temperature.
        waitFor(() -> this.<KxmAirconDev>dev(KXM).getAirconStat().getSetTemp() == 22);
        TimerInterface timers = timers(KXM);
        ClibTimer timer = timers.generateTimer(timers.convertTimerType(1));
        timer.setHour((byte) 7);
        assertEquals(0, timers.timerSet(timer));
        // timers(KXM) is read again because the app rebuilds its device as data comes.
        waitFor(() -> timers(KXM).getTimers().size() == 1);
        ClibKxmAirconTimer kept = (ClibKxmAirconTimer) timers(KXM).getTimers().get(0);
        assertEquals(ClibKxmAirconStat.KXM_WM_FAN_HOT, kept.getMode());
        assertEquals(22, kept.getTemp());
        // A plain on/off timer is not this device's timer kind and is refused with -15.
        assertEquals(-15, timers.timerSet(new ClibOnoffTimer()));
    }

    /** The settings lock the thermostat's keys. */
    @Test
    public void theSettingsLockTheKeys() throws Exception {
        CmpgDeviceSettingFragment page = openPage(CmpgDeviceSettingFragment.class, handle(wifi(KXM)));
        tapText(page.getActivity(), str(R.string.cmac_childlock_title));
        // Opening the child-lock row and then choosing the lock-all option must set the simulated
        // lock to 1.
        tapText(page.getActivity(), str(R.string.cmac_childlock_desp_short_all));
        waitFor(() -> SimAircon.state(sim(KXM)).mChildLock == 1);
    }

    /** A spoken temperature is kept within 5-35; an unknown mode is refused. */
    @Test
    public void aSpokenTemperatureStopsAt35() throws Exception {
        KxmAirconDev dev = (KxmAirconDev) wifi(KXM);
        // 40 is above the 5-35 range, yet the command still returns 0 and the simulated unit ends
        // at 35.
        SpeechData data = speech(ExecutorType.EXE_KXM, "ACTION_AIRCON_TEMP", ParamType.PARAM_TEMP, 40);
        dev.speechControl(data);
        assertEquals(0, data.getResultCode());
        waitFor(() -> ShadowKxmAirconDev.state(sim(KXM)).mTemp == 35);

        // A mode parameter of 2 is refused with result code -2.
        SpeechData mode = speech(ExecutorType.EXE_KXM, "ACTION_AIRCON_MODE", ParamType.PARAM_AIRCON_MODE, 2);
        dev.speechControl(mode);
        assertEquals(-2, mode.getResultCode());
    }
}
