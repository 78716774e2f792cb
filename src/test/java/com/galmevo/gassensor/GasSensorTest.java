/*
 * Runs the gas detector on the simulated gateway through the app's control, history and
 * notification paths. Each test first calls sensor(GAS), which adds the gateway if needed and
 * waits until the detector is listed with valid data. The test then opens a page with handle()
 * arguments or acts on the simulator directly. Because the app rebuilds device objects as data
 * arrives, later checks read dev(GAS) again inside waitFor instead of keeping the first reference.
 */
package com.galmevo.gassensor;

import android.widget.TextView;

import com.galmevo.alarm.SimAlarm;
import com.galmevo.base.notification.NotificationMessage;
import com.galmevo.gassensor.dev.GasSensorSlave;
import com.galmevo.gassensor.ui.GasSensorControlFragment;
import com.galmevo.gassensor.ui.GasSensorTabFragment;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.ui.CommHistoryRecordFragment;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The gas detector: its alarm and battery, pausing the alarm, its notification. */
public class GasSensorTest extends SensorPartTest {
    private static final long GAS = 300000000281L;

    @Test
    public void showsItsAlarmAndLowBattery() throws Exception {
        GasSensorSlave gas = sensor(GAS);
        GasSensorControlFragment page = openPage(GasSensorControlFragment.class, handle(gas));
        TextView title = page.getActivity().findViewById(R.id.hmsr_ctrl_alarm_title);
        assertEquals(str(R.string.hmsr_ctrl_alarm), title.getText().toString());
        // 15 is the battery level the simulated detector starts with, which SensorPartTest
        // restores from the gateway's start readings before each test.
        assertEquals(15, gas.getBatteryValue());
        assertEquals(android.view.View.VISIBLE, page.getActivity().findViewById(R.id.hmsr_ctrl_sbv).getVisibility());
    }

    @Test
    public void pausesTheAlarmFor15MinutesAndCancelsThePause() throws Exception {
        GasSensorSlave gas = sensor(GAS);
        GasSensorControlFragment page = openPage(GasSensorControlFragment.class, handle(gas));
        tap(page, R.id.hmsr_ctrl_check);
        // Confirming the wheel with the selection it opens on starts the pause; no wheel column is
        // moved.
        confirm(shownDialog(page, WheelDialogFragment.class));
        waitFor(() -> ((GasSensorSlave) dev(GAS)).getAlarmPauseState());
        TextView left = page.getActivity().findViewById(R.id.hmsr_ctrl_alarm_pause_time);
        runFor(1500);
        // After 1.5 s of a 15:00 pause the countdown reads about 14:58, so only its prefix is
        // checked.
        assertTrue(left.getText().toString(), left.getText().toString().startsWith("14:5"));

        // The same control, tapped while paused, cancels the pause instead of opening the wheel.
        tap(page, R.id.hmsr_ctrl_check);
        assertEquals(str(R.string.hmsr_ctrl_alarm_pause_cancel), toast());
        waitFor(() -> !((GasSensorSlave) dev(GAS)).getAlarmPauseState());
        // a negative pause is no time the detector takes
        assertNotEquals(0, ((GasSensorSlave) dev(GAS)).setPauseTime(-60));
        // The refused call must leave the detector unpaused.
        assertFalse(((GasSensorSlave) dev(GAS)).getAlarmPauseState());
    }

    /** The detector's alarm shows in its history. */
    @Test
    public void itsAlarmShowsInItsHistory() throws Exception {
        openPage(CommHistoryRecordFragment.class, handle(sensor(GAS)));
        String alarm = str(R.string.hmsr_history_alarm_desc);
        waitFor(() -> {
            GasSensorSlave gas = dev(GAS);
            for (ClibMcbHisRecdItem item : gas.getHisRecdUiInterface().getAllHisItems()) {
                // Records are matched by their parsed description text, not by record type, so
                // this shows what the history list would display.
                if (alarm.equals(gas.getHisRecdItemParser().parseHisItemDesc(item))) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void itsPushedAlarmNotifiesAndLeadsToItsPage() throws Exception {
        sensor(GAS);
        // the detector pushes its gas alarm (type 14)
        SimAlarm.raiseCommAlarm(sim(GAS), 14, 1);
        // The push reaches the app asynchronously, so the message is awaited before it is read.
        waitFor(() -> ((GasSensorSlave) dev(GAS)).getCommAlarmNotifyMessage() != null);
        NotificationMessage msg = ((GasSensorSlave) dev(GAS)).getCommAlarmNotifyMessage();
        assertEquals(str(R.string.aicm_com_alarm), msg.mMsg);
        assertEquals(GasSensorTabFragment.class.getName(), msg.mGotoPage);
    }
}
