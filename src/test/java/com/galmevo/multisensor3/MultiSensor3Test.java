/*
 * Checks the 3-in-1 detector against the simulated sensor MUL3, which starts in a smoke alarm with
 * its siren on (isBibi). The single test depends on its order of steps: it shows the alarm, mutes
 * through the page, then feeds a gas reading. It checks that the gas reading is recorded as alarm
 * type 1 and rings again without setting the CO flag. Once the control page is opened again, that
 * alarm appears in the history that gasAlarms filters.
 */
package com.galmevo.multisensor3;

import android.view.View;
import android.widget.TextView;

import com.galmevo.gassensor.SensorPartTest;
import com.galmevo.gassensor.sim.SimSensors;
import com.galmevo.history.data.ClibTmGHisRecdItem;
import com.galmevo.multisensor3.dev.Mcb3In1SensorSlave;
import com.galmevo.multisensor3.ui.Mul3SnesorControlFragment;

import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The 3-in-1 detector: which detector alarms and its history, muting the siren. */
public class MultiSensor3Test extends SensorPartTest {
    private static final long MUL3 = 300000000293L;

    @Test
    public void showsTheSmokeAlarmAndMutesTheSiren() throws Exception {
        Mcb3In1SensorSlave mul3 = sensor(MUL3);
        assertTrue(mul3.getSensorInfo().isBibi);
        Mul3SnesorControlFragment page = openPage(Mul3SnesorControlFragment.class, handle(mul3));
        TextView title = page.getActivity().findViewById(R.id.mul3_tv_ws_alarm_title);
        assertEquals(str(R.string.aicm_com_alarm_name), title.getText().toString());
        assertTrue(shows(page.getActivity(), str(R.string.mul3_panel_detect_smoke)));

        tap(page, R.id.mul3_btn_mute);
        // Muting is checked in two ways. The sim's kept ring value is 0 at once, while the slave's
        // isBibi flag and the button's GONE visibility arrive later, hence waitFor.
        assertEquals(0, kept(MUL3, "ring"));
        waitFor(() -> !((Mcb3In1SensorSlave) dev(MUL3)).getSensorInfo().isBibi);
        waitFor(() -> page.getActivity().findViewById(R.id.mul3_btn_mute).getVisibility() == View.GONE);

        // gas too: recorded as alarm type 1 and ringing again
        SimSensors.measure(MUL3, "gas", 1);
        assertEquals(1, lastRecord(MUL3)[0]);
        waitFor(() -> ((Mcb3In1SensorSlave) dev(MUL3)).getSensorInfo().isBibi);
        assertFalse(((Mcb3In1SensorSlave) dev(MUL3)).getSensorInfo().mDetectCo);
        // and in the history the page shows when opened again
        openPage(Mul3SnesorControlFragment.class, handle(dev(MUL3)));
        waitFor(() -> gasAlarms(dev(MUL3)).size() == 1);
        assertEquals(str(R.string.mul3_his_alarm_on_gas),
                mul3.getHisRecdItemParser().parseHisItemDesc(gasAlarms(dev(MUL3)).get(0)));
    }

    /**
     * Keeps only history items of type 1, the type lastRecord reported for the gas alarm, so items
     * of other types do not count.
     */
    private static List<ClibTmGHisRecdItem> gasAlarms(Mcb3In1SensorSlave mul3) {
        return mul3.getHisRecdUiInterface().getAllHisItems().stream()
                .filter(item -> item.mType == 1).collect(Collectors.toList());
    }
}
