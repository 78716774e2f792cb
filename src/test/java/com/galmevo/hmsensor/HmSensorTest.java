package com.galmevo.hmsensor;

import com.galmevo.gassensor.SensorPartTest;
import com.galmevo.gassensor.dev.GasSensorSlave;
import com.galmevo.gassensor.ui.GasSensorControlFragment;
import com.galmevo.smokesensor.dev.SmokeSensorSlave;
import com.galmevo.smokesensor.ui.SmokeSensorControlFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** Job H2 of the detectors' base page: the alarm demo, on a quiet smoke and an alarming gas detector. */
public class HmSensorTest extends SensorPartTest {
    private static final long GAS = 300000000281L;
    private static final long SMOKE = 300000000282L;

    @Test
    public void demoPlaysTheAlarmUnlessTheDetectorAlarms() throws Exception {
        SmokeSensorSlave smoke = sensor(SMOKE);
        SmokeSensorControlFragment page = openPage(SmokeSensorControlFragment.class, handle(smoke));
        tap(page, R.id.hmsr_ctrl_cfv);
        assertEquals(str(R.string.hmsr_ctrl_demo_desc), toast());
        // a second tap while the demo runs starts none
        tap(page, R.id.hmsr_ctrl_cfv);
        assertEquals(1, ShadowToast.shownToastCount());

        // mistake: a detector that alarms now keeps showing its alarm, no demo
        GasSensorSlave gas = sensor(GAS);
        GasSensorControlFragment alarming = openPage(GasSensorControlFragment.class, handle(gas));
        tap(alarming, R.id.hmsr_ctrl_cfv);
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
