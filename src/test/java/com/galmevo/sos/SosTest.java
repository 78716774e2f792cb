/*
 * Tests the SOS button sub-device through the simulated sensor, its control page and the device
 * settings page. Alarms are raised with SimSensors.measure. The effect is read back from the
 * slave, from values the simulator keeps (kept) and from the records SimHistory stores. runFor
 * advances simulated time so that repeated alarm records can be counted.
 */
package com.galmevo.sos;

import com.galmevo.base.cmpg.CmpgDeviceSettingFragment;
import com.galmevo.gassensor.SensorPartTest;
import com.galmevo.gassensor.sim.SimSensors;
import com.galmevo.history.SimHistory;
import com.galmevo.mcbgw.sim.SimGateway;
import com.galmevo.sos.dev.SosSlave;
import com.galmevo.sos.ui.SosControlFragment;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The SOS button: its alarm and stopping it, the push mode and period. */
public class SosTest extends SensorPartTest {
    private static final long SOS = 300000000286L;

    @Test
    public void aPressAlarmsUntilStopped() throws Exception {
        SosSlave sos = sensor(SOS);
        // Raises the alarm in the simulator; the page is opened only once the device reports it.
        SimSensors.measure(SOS, "alarm", 1);
        waitFor(() -> ((SosSlave) dev(SOS)).getAlarmState());
        SosControlFragment page = openPage(SosControlFragment.class, handle(dev(SOS)));
        assertEquals(80, sos.getBatteryValue());

        // Tapping the check view clears the alarm in the slave at once, then in the simulator, and
        // the last record's second value reads 0.
        tap(page, R.id.hmsr_ctrl_check);
        assertFalse(((SosSlave) dev(SOS)).getAlarmState());
        waitFor(() -> kept(SOS, "alarm") == 0);
        assertEquals(0, lastRecord(SOS)[1]);
    }

    @Test
    public void continuousAlarmsRepeatEachPeriodAndOnceStopsThat() throws Exception {
        SosSlave sos = sensor(SOS);
        CmpgDeviceSettingFragment page = openPage(CmpgDeviceSettingFragment.class, handle(sos));
        tapText(page.getActivity(), str(R.string.sosr_set_alarm_push_period));
        WheelDialogFragment wheel = shownDialog(page, WheelDialogFragment.class);
        // Column 2 of the wheel takes the period in seconds.
        wheel.notifyDataChanged(2, "20");
        confirm(wheel);
        // sent in 5 s units
        assertEquals(4, (int) SimGateway.slave(sim(SOS)).mCommCtrl.get(2));
        // 20 s over 5 s units gives the 4 checked above; the device then reads the period back as
        // 20.
        waitFor(() -> ((SosSlave) dev(SOS)).getAlarmPeroid() == 20);

        int before = SimHistory.state(sim(SOS)).mRecs.size();
        SimSensors.measure(SOS, "alarm", 1);
        // Over 21 s, a 20 s period yields the first alarm record plus one repeat, hence two more
        // records.
        runFor(21000);
        assertEquals(before + 2, SimHistory.state(sim(SOS)).mRecs.size());

        // once: no repeats, and the period row is gone
        tapText(page.getActivity(), str(R.string.sosr_set_alarm_push_desc));
        tapText(page.getActivity(), str(R.string.sosr_set_alarm_push_once));
        // Mode 1 is the once mode just chosen.
        waitFor(() -> ((SosSlave) dev(SOS)).getAlarmMode() == 1);
        // Refreshing rebuilds the rows, so the period row drops out for the once mode.
        page.refreshPageUi();
        runFor(500);
        assertFalse(shows(page.getActivity(), str(R.string.sosr_set_alarm_push_period)));
        assertEquals(0, ((SosSlave) dev(SOS)).setAlarmStop());
        // the repeat the continuous mode had planned finds the alarm stopped
        runFor(21000);
        int stopped = SimHistory.state(sim(SOS)).mRecs.size();
        SimSensors.measure(SOS, "alarm", 1);
        // In once mode, a new alarm over 25 s adds a single record, with no repeat after 20 s.
        runFor(25000);
        assertEquals(stopped + 1, SimHistory.state(sim(SOS)).mRecs.size());
    }
}
