/*
 * Opens the water sensor's control page for a simulated sensor and checks that the alarm title and
 * first message show the alarm texts. It then taps the view hmsr_ctrl_cfv and checks that the
 * latest toast is not the demo description.
 */
package com.galmevo.immersionsensor;

import android.widget.TextView;

import com.galmevo.gassensor.SensorPartTest;
import com.galmevo.immersionsensor.dev.McbImsnSlave;
import com.galmevo.immersionsensor.ui.ImsnControlFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** The water sensor: it shows its alarm, and no demo runs over a real alarm. */
public class ImsnTest extends SensorPartTest {
    private static final long WATER = 300000000285L;

    @Test
    public void showsTheWaterAlarmAndNoDemoOverIt() throws Exception {
        McbImsnSlave water = sensor(WATER);
        ImsnControlFragment page = openPage(ImsnControlFragment.class, handle(water));
        TextView title = page.getActivity().findViewById(R.id.hmsr_ctrl_alarm_title);
        TextView desc = page.getActivity().findViewById(R.id.hmsr_ctrl_alarm_msg1);
        assertEquals(str(R.string.hmsr_ctrl_alarm), title.getText().toString());
        assertEquals(str(R.string.imsn_alarm_alarm_desc), desc.getText().toString());

        // The tap comes while the alarm is shown, so the demo text must not appear as the latest
        // toast.
        tap(page, R.id.hmsr_ctrl_cfv);
        assertNotEquals(str(R.string.hmsr_ctrl_demo_desc), toast());
    }
}
