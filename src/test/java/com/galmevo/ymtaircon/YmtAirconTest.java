/*
 * Drives the YMT air conditioner pages against simulated central air, floor heating and fresh-air
 * units, then checks the result in the simulated device state (through ShadowKxmAirconDev), in the
 * app's device objects or in toasts. Each test brings a unit up with wifi(sn) and opens a page for
 * its handle. It then taps a grid item or a settings text, or calls a page callback directly, and
 * polls with waitFor until the expected state appears. The refusal cases work the other way round:
 * the code waits, then checks that nothing changed or that no notification exists.
 */
package com.galmevo.ymtaircon;

import com.galmevo.alarm.SimAlarm;
import com.galmevo.base.cmpg.CmpgDeviceSettingFragment;
import com.galmevo.base.notification.NotificationMessage;
import com.galmevo.commonaircon.ui.holder.CmacCtrlTempHolderData;
import com.galmevo.irrt.IrModulesTest;
import com.galmevo.kxmaircon.dev.ShadowKxmAirconDev;
import com.galmevo.timer.TimerInterface;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.ymtaircon.data.ClibYmtAirconTimer;
import com.galmevo.ymtaircon.dev.YmtAirconDev;
import com.galmevo.ymtaircon.dev.YmtAirconFreshAirDev;
import com.galmevo.ymtaircon.ui.YmtAirconControlFragment;
import com.galmevo.ymtaircon.ui.YmtAirconTabFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The YMT air conditioners: power on (the floor heating has neither fan nor
 * mode), the fresh air's PM2.5 setpoint, timers and filter alarm, child lock, comfort settings.
 */
public class YmtAirconTest extends IrModulesTest {
    /**
     * Serial numbers of the simulated units; each test reaches one through wifi, sim, dev and ymt
     * by this number.
     */
    private static final long CENTRAL_AIR = 102000000403L;
    private static final long FLOOR = 102000000406L;
    private static final long FRESH_AIR = 102000000407L;
    // the fresh air's PM2.5 wheel
    private static final int PM25 = 9;
    // the control grid's items
    private static final int SHORTCUT = 1;
    /**
     * Positions in the kmac_control_list grid that tapItem targets, so a change in the grid's
     * order breaks these tests.
     */
    private static final int POWER = 2;
    private static final int MODE = 5;
    private static final int WIND = 6;

    @Test
    public void turnsTheCentralAirOn() throws Exception {
        // The page is opened with the unit's handle, so tapping POWER acts on the central air, and
        // the wait ends once the simulated state reports it on.
        YmtAirconControlFragment page = openPage(YmtAirconControlFragment.class, handle(wifi(CENTRAL_AIR)));
        tapItem(page, R.id.kmac_control_list, POWER);
        waitFor(() -> ShadowKxmAirconDev.state(sim(CENTRAL_AIR)).mOn);
    }

    @Test
    public void theFloorHeatingHasNoFanAndNoMode() throws Exception {
        YmtAirconControlFragment page = openPage(YmtAirconControlFragment.class, handle(wifi(FLOOR)));
        ShadowKxmAirconDev.State state = ShadowKxmAirconDev.state(sim(FLOOR));
        // Fan and mode are read before the taps so the later comparison proves the refused taps
        // sent no change.
        byte fan = state.mFan;
        byte mode = state.mMode;
        tapItem(page, R.id.kmac_control_list, WIND);
        assertEquals(str(R.string.ymac_alert_no_wind), toast());
        tapItem(page, R.id.kmac_control_list, MODE);
        assertEquals(str(R.string.ymac_alert_no_mode), toast());
        // Gives any stray command a second to reach the simulated unit; without it the equality
        // checks could pass before a change arrives.
        runFor(1000);
        assertEquals(fan, state.mFan);
        assertEquals(mode, state.mMode);
    }

    /**
     * Narrows dev(sn) to YmtAirconDev so the tests can call the YMT getters without casting.
     */
    private YmtAirconDev ymt(long sn) {
        return dev(sn);
    }

    /** The shortcut of a central air that is off switches it on half an hour later. */
    @Test
    public void theShortcutSwitchesTheCentralAirOnLater() throws Exception {
        // Set before the page opens so the page starts from an off unit, which is the case the
        // shortcut test needs.
        ShadowKxmAirconDev.state(sim(CENTRAL_AIR)).mOn = false;
        YmtAirconControlFragment page = openPage(YmtAirconControlFragment.class, handle(wifi(CENTRAL_AIR)));
        tapItem(page, R.id.kmac_control_list, SHORTCUT);
        // The shortcut is first awaited as enabled, then checked to switch the unit on rather than
        // off.
        waitFor(() -> ymt(CENTRAL_AIR).getShortcutPower().mEnable);
        assertTrue(ymt(CENTRAL_AIR).getShortcutPower().mOnOff);
    }

    /** The fresh air's wheel sets the PM2.5 it keeps the room below. */
    @Test
    public void theFreshAirKeepsPm25Below200() throws Exception {
        ShadowKxmAirconDev.state(sim(FRESH_AIR)).mOn = true;
        YmtAirconControlFragment page = openPage(YmtAirconControlFragment.class, handle(wifi(FRESH_AIR)));
        CmacCtrlTempHolderData wheel = itemData(page, R.id.kmac_control_list, PM25);
        // The wheel's upper bound is expected at 255, which puts the 200 set below within range.
        assertEquals(255f, wheel.mMaxTemp, 0f);
        // Calls the wheel's callback directly instead of dragging it; the wait then checks that
        // 200 reached the unit's status.
        wheel.mTempCallBack.onTempValueChaged(200f, true);
        waitFor(() -> ymt(FRESH_AIR).getAirconStat().getSettingPm25() == 200);
    }

    /** The settings lock the keys. */
    @Test
    public void theSettingsLockTheKeys() throws Exception {
        // Child lock is turned on through two text taps, first the title and then the option for
        // all keys.
        CmpgDeviceSettingFragment page = openPage(CmpgDeviceSettingFragment.class, handle(wifi(CENTRAL_AIR)));
        tapText(page.getActivity(), str(R.string.cmac_childlock_title));
        tapText(page.getActivity(), str(R.string.cmac_childlock_desp_short_all));
        waitFor(() -> ymt(CENTRAL_AIR).getAirconStat().isChildLock());
    }

    /** Comfort temperature is offered, except on the fresh air. */
    @Test
    public void theFreshAirHasNoComfortTemperature() throws Exception {
        // The same settings page type is opened for two units; the comfort item must show for the
        // central air and be absent for the fresh air.
        CmpgDeviceSettingFragment central = openPage(CmpgDeviceSettingFragment.class, handle(wifi(CENTRAL_AIR)));
        assertTrue(shows(central.getActivity(), str(R.string.cmac_smart_temp)));
        CmpgDeviceSettingFragment fresh = openPage(CmpgDeviceSettingFragment.class, handle(wifi(FRESH_AIR)));
        assertFalse(shows(fresh.getActivity(), str(R.string.cmac_smart_temp)));
    }

    /** A fresh-air timer keeps the fan and the fresh-air type. */
    @Test
    public void aFreshAirTimerKeepsItsMode() throws Exception {
        wifi(FRESH_AIR);
        TimerInterface timers = timers(FRESH_AIR);
        // The timer is built from the module's own type conversion, so the kept timer has the
        // fresh air's subtype.
        ClibTimer timer = timers.generateTimer(timers.convertTimerType(1));
        timer.setHour((byte) 8);
        // A return of 0 is the accepted result; the timer then has to appear in the list read
        // back.
        assertEquals(0, timers.timerSet(timer));
        // timers(FRESH_AIR) is fetched again on each poll so the freshly reported list is read.
        waitFor(() -> timers(FRESH_AIR).getTimers().size() == 1);
        ClibYmtAirconTimer kept = (ClibYmtAirconTimer) timers(FRESH_AIR).getTimers().get(0);
        // The kept timer carries the unit's current fan speed and extra type 3.
        assertEquals(ymt(FRESH_AIR).getAirconStat().getFanSpeed(), kept.getWind());
        assertEquals(3, kept.getYmtExtType());
    }

    /** A dirty filter is notified and leads to the control page; other faults are not. */
    @Test
    public void aDirtyFilterIsNotified() throws Exception {
        wifi(FRESH_AIR);
        SimAlarm.raiseDevErr(sim(FRESH_AIR), 2, 1, 0);
        // Waits a second so the null check means this fault is not notified at all, not merely not
        // notified yet.
        runFor(1000);
        assertNull(((YmtAirconFreshAirDev) ymt(FRESH_AIR)).getCommAlarmNotifyMessage());
        // A fault with first value 1 must produce the filter-cleaning message.
        SimAlarm.raiseDevErr(sim(FRESH_AIR), 1, 1, 0);
        waitFor(() -> ((YmtAirconFreshAirDev) ymt(FRESH_AIR)).getCommAlarmNotifyMessage() != null);
        NotificationMessage msg = ((YmtAirconFreshAirDev) ymt(FRESH_AIR)).getCommAlarmNotifyMessage();
        assertEquals(str(R.string.ymac_filter_need_clean), msg.mMsg);
        // mGotoPage holds the class name of the tab fragment, which is the page the notification
        // leads to.
        assertEquals(YmtAirconTabFragment.class.getName(), msg.mGotoPage);
    }
}
