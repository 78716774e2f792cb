/*
 * Drives a simulated infrared door magnet through its control page, its interval setting, its
 * history tab and its pushed alarms. Each test gets the sensor with sensor(IFMT), changes the
 * simulated device through SimSensors or SimAlarm, then waits until the app's device object,
 * fetched anew with dev(IFMT), or the open page shows the change. The door, detection and guard
 * states are set on the simulation, so each step relies on the one before it.
 */
package com.galmevo.ifmt;

import android.os.Bundle;
import android.view.MotionEvent;

import com.galmevo.alarm.SimAlarm;
import com.galmevo.base.cmpg.CmpgDeviceSettingFragment;
import com.galmevo.gassensor.SensorPartTest;
import com.galmevo.gassensor.sim.SimSensors;
import com.galmevo.history.HistoryRecordModule;
import com.galmevo.ifmt.dev.InfrMagnetSlave;
import com.galmevo.ifmt.ui.InfrMagnetControlFragment;
import com.galmevo.ifmt.ui.InfrMagnetTabFragment;
import com.galmevo.mcbgw.sim.SimGateway;
import com.galmevo.view.button.AnimSwitchView;
import com.galmevo.view.custom.CustomWheelView;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The infrared door magnet: door and battery, arming, the report interval, its
 * history fetched by item type (curve history, V2).
 */
public class InfrMagnetTest extends SensorPartTest {
    private static final long IFMT = 300000000292L;

    @Test
    public void armedItAlarmsOnAnOpeningAndCountsPeopleOncePerInterval() throws Exception {
        // The sensor starts with its door open, disarmed and at 40% battery.
        InfrMagnetSlave ifmt = sensor(IFMT);
        assertTrue(ifmt.isDoorOpen());
        assertFalse(ifmt.getGuardState());
        assertEquals(40, ifmt.getInfrMagnetInfo().getBattery());
        InfrMagnetControlFragment page = openPage(InfrMagnetControlFragment.class, handle(ifmt));
        AnimSwitchView guard = page.getActivity().findViewById(R.id.gatelock_switch);
        // Calls the switch's listener as a finished flip to on would, so the page sends the arming
        // command.
        guard.getSwitchStatusChangeListener().onSwitchStatusChangeListener(guard, true);
        waitFor(() -> ((InfrMagnetSlave) dev(IFMT)).getGuardState());

        // an opening while armed: recorded (type 4) and pushed
        SimSensors.measure(IFMT, "door", 0);
        SimSensors.measure(IFMT, "door", 1);
        assertEquals(4, lastRecord(IFMT)[0]);

        // A return of 0 is the accepted request; the interval then reads back as 30 s.
        assertEquals(0, ((InfrMagnetSlave) dev(IFMT)).setIntervalTime(30));
        waitFor(() -> ((InfrMagnetSlave) dev(IFMT)).getAlarmIntervalTime() == 30);
        SimSensors.measure(IFMT, "detect", 1);
        // 10 s is less than the 30 s interval, so the second detection falls inside the same
        // interval and the count stays at 1.
        runFor(10000);
        SimSensors.measure(IFMT, "detect", 1);
        assertEquals(1, kept(IFMT, "count"));
        assertEquals(0, lastRecord(IFMT)[0]);
    }

    @Test
    public void theIntervalWheelSendsOneMinuteIn5SecondUnits() throws Exception {
        InfrMagnetSlave ifmt = sensor(IFMT);
        CmpgDeviceSettingFragment page = openPage(CmpgDeviceSettingFragment.class, handle(ifmt));
        tapText(page.getActivity(), str(R.string.bsvw_dev_setting_alarm_ring_space));
        WheelDialogFragment wheel = shownDialog(page, WheelDialogFragment.class);
        // 01 min: the page takes the pick when the user's scroll ends
        CustomWheelView view = wheel.getDialog().findViewById(R.id.dialog_wheel2);
        // Index 4 on the second wheel is the one-minute entry the page offers.
        view.setValue(4);
        float y = view.getHeight() / 2f;
        // A press and release at the wheel's middle end a scroll without moving it, so the finish
        // listener hands index 4 to the page.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, y, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, y, 0));
        confirm(wheel);
        // One minute sent in 5 s units: 60 / 5 = 12, in the third byte of the control command.
        assertEquals(12, (int) SimGateway.slave(sim(IFMT)).mCommCtrl.get(2));
        waitFor(() -> ((InfrMagnetSlave) dev(IFMT)).getAlarmIntervalTime() == 60);
        waitFor(() -> shows(page.getActivity(), "1" + str(R.string.fmwk_timeformat_mins_full)));
    }

    @Test
    public void theHistoryTabFetchesTheDoorRecordsAndThoseThatFollow() throws Exception {
        InfrMagnetSlave ifmt = sensor(IFMT);
        // A closed door before the tab opens leaves a type 4 record for the history fetch to find.
        SimSensors.measure(IFMT, "door", 0);
        // the tab page on its history tab
        Bundle args = handle(ifmt);
        // Picks the history tab by its class name, so the tab page opens on it.
        args.putString("key.tab.idx.name", HistoryRecordModule.getHisTabClsName(false));
        InfrMagnetTabFragment page = openPage(InfrMagnetTabFragment.class, args);
        waitFor(() -> shows(page.getActivity(), str(R.string.hsry_desc_off)));
        assertEquals(4, ifmt.getHisRecdUiInterface().getLastHisItem().mType);

        // an opening while the tab is open is fetched too
        SimSensors.measure(IFMT, "door", 1);
        waitFor(() -> shows(page.getActivity(), str(R.string.hsry_desc_on)));
    }

    @Test
    public void itTellsAPersonPassingByFromADoorOpening() throws Exception {
        sensor(IFMT);
        // it pushes a door opening (alarm 11): no person
        SimAlarm.raiseCommAlarm(sim(IFMT), 11, 1);
        waitFor(() -> !((InfrMagnetSlave) dev(IFMT)).isAlarmHasBody());
        // then a person passing by (alarm 14)
        SimAlarm.raiseCommAlarm(sim(IFMT), 14, 1);
        waitFor(() -> ((InfrMagnetSlave) dev(IFMT)).isAlarmHasBody());
    }
}
