/*
 * Checks that the smoke sensor page's demo only plays the alarm on screen. The tap shows a toast
 * and the alarm title while the device's alarm state stays false, and after some simulated time
 * the title returns to guarded.
 */
package com.galmevo.smokesensor;

import android.widget.TextView;

import com.galmevo.gassensor.SensorPartTest;
import com.galmevo.smokesensor.dev.SmokeSensorSlave;
import com.galmevo.smokesensor.ui.SmokeSensorControlFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The smoke detector: the alarm demo, which a real alarm does not have. */
public class SmokeSensorTest extends SensorPartTest {
    private static final long SMOKE = 300000000282L;

    @Test
    public void theDemoShowsTheAlarmForAWhile() throws Exception {
        SmokeSensorSlave smoke = sensor(SMOKE);
        SmokeSensorControlFragment page = openPage(SmokeSensorControlFragment.class, handle(smoke));
        TextView title = page.getActivity().findViewById(R.id.hmsr_ctrl_alarm_title);
        assertEquals(str(R.string.hmsr_ctrl_guarded), title.getText().toString());

        tap(page, R.id.hmsr_ctrl_cfv);
        assertEquals(str(R.string.hmsr_ctrl_demo_desc), toast());
        assertEquals(str(R.string.hmsr_ctrl_alarm), title.getText().toString());
        // The demo leaves the device itself out of alarm.
        assertFalse(((SmokeSensorSlave) dev(SMOKE)).getAlarmState());
        // 2.5 s of simulated time is enough for the demo to end.
        runFor(2500);
        assertEquals(str(R.string.hmsr_ctrl_guarded), title.getText().toString());
    }
}
