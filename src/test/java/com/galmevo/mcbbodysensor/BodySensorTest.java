/*
 * Tests the body sensor's control page, its report interval setting and the S6 model's history tab
 * against simulated sensors. Detections are fed in with SimSensors.measure. The count the
 * simulation keeps is read with kept() or from the page's count text.
 */
package com.galmevo.mcbbodysensor;

import android.os.Bundle;
import android.widget.TextView;

import com.galmevo.base.cmpg.CmpgDeviceSettingFragment;
import com.galmevo.gassensor.SensorPartTest;
import com.galmevo.gassensor.sim.SimSensors;
import com.galmevo.history.HistoryRecordModule;
import com.galmevo.mcbbodysensor.dev.BodySensorS6Slave;
import com.galmevo.mcbbodysensor.dev.BodySensorSlave;
import com.galmevo.mcbbodysensor.ui.InductionControlFragment;
import com.galmevo.mcbbodysensor.ui.InductionTabFragment;
import com.galmevo.mcbgw.sim.SimGateway;
import com.galmevo.view.button.AnimSwitchView;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The body sensor: its count and battery, arming, the report interval; the S6's
 * history, fetched by item type (curve history, V2).
 */
public class BodySensorTest extends SensorPartTest {
    private static final long BODY = 300000000290L;
    private static final long BODY_S6 = 300000000291L;

    @Test
    public void countsWhatItDetectsOnlyWhileArmed() throws Exception {
        BodySensorSlave body = sensor(BODY);
        InductionControlFragment page = openPage(InductionControlFragment.class, handle(body));
        TextView count = page.getActivity().findViewById(R.id.txt_count);
        assertEquals("3", count.getText().toString());
        assertEquals(85, body.getBatteryValue());

        SimSensors.measure(BODY, "detect", 1);
        // While unarmed, the detection leaves the kept count at 3.
        assertEquals(3, kept(BODY, "count"));
        AnimSwitchView guard = page.getActivity().findViewById(R.id.induction_switch);
        // The switch's listener is called directly with true, as a toggle would call it, to arm
        // the sensor. The wait confirms the device reports armed before the next detection is
        // counted.
        guard.getSwitchStatusChangeListener().onSwitchStatusChangeListener(guard, true);
        waitFor(() -> ((BodySensorSlave) dev(BODY)).getGuardState());
        SimSensors.measure(BODY, "detect", 1);
        waitFor(() -> "4".equals(count.getText().toString()));
    }

    @Test
    public void aOneMinuteIntervalReportsOneDetectionAMinute() throws Exception {
        BodySensorSlave body = sensor(BODY);
        // The sensor is armed first so that detections are counted.
        assertEquals(0, body.setGuard(true));
        CmpgDeviceSettingFragment page = openPage(CmpgDeviceSettingFragment.class, handle(body));
        tapText(page.getActivity(), str(R.string.bsvw_dev_setting_alarm_ring_space));
        WheelDialogFragment wheel = shownDialog(page, WheelDialogFragment.class);
        // 01 min
        wheel.notifyDataChanged(2, 4);
        // Confirming sends the interval: one minute goes out as 12 units of 5 s (12 × 5 = 60) in
        // slot 2 of the slave's control values.
        confirm(wheel);
        // sent in 5 s units
        assertEquals(12, (int) SimGateway.slave(sim(BODY)).mCommCtrl.get(2));

        // Trace from a count of 3: this detection makes 4. The one 30 s later falls inside the
        // minute and is dropped, so the count stays 4. The one 61 s after the first is past the
        // minute and makes 5.
        SimSensors.measure(BODY, "detect", 1);
        runFor(30000);
        SimSensors.measure(BODY, "detect", 1);
        assertEquals(4, kept(BODY, "count"));
        runFor(31000);
        SimSensors.measure(BODY, "detect", 1);
        assertEquals(5, kept(BODY, "count"));
    }

    @Test
    public void theS6HistoryTabListsWhatItDetectedWhileArmed() throws Exception {
        BodySensorS6Slave s6 = sensor(BODY_S6);
        // The sensor is armed, and this is confirmed, before the detection, so the detection is
        // recorded in the history.
        assertEquals(0, s6.setGuard(true));
        waitFor(() -> ((BodySensorSlave) dev(BODY_S6)).getGuardState());
        SimSensors.measure(BODY_S6, "detect", 1);
        Bundle args = handle(s6);
        // The tab argument selects the history tab page by its class name.
        args.putString("key.tab.idx.name", HistoryRecordModule.getHisTabClsName(false));
        InductionTabFragment page = openPage(InductionTabFragment.class, args);
        waitFor(() -> shows(page.getActivity(), str(R.string.hsry_desc_detect)));
        assertEquals(1, s6.getHisRecdUiInterface().getAllHisItems().size());
    }
}
