/*
 * Tests the formaldehyde detector against a simulated sensor, both through its control and chart
 * pages and through calls on the device object. Readings and thresholds are whole numbers in
 * thousandths of mg/m3: 95 is 0.095 and 100 is 0.10. Each check reads the device again through
 * dev(CH2O) instead of keeping the object sensor(CH2O) returned. SimSensors.measure sets what the
 * sim reports at the next refresh, and kept reads a setting the detector stores, so a refused
 * change can be told apart from one that was taken.
 */
package com.galmevo.ch2o;

import android.widget.TextView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.ch2o.data.ClibCh2oStat;
import com.galmevo.ch2o.dev.McbCh2oSlave;
import com.galmevo.ch2o.ui.Ch2oChartFragment;
import com.galmevo.ch2o.ui.Ch2oControlFragment;
import com.galmevo.gassensor.SensorPartTest;
import com.galmevo.gassensor.sim.SimSensors;
import com.galmevo.view.custom.circleflowview.CircleFlowView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The formaldehyde detector: reading it now, demo, standards, period, chart. */
public class McbCh2oTest extends SensorPartTest {
    /**
     * Identifier of the simulated detector that every test here looks up through sensor and dev.
     */
    private static final long CH2O = 300000000295L;

    @Test
    public void aReadingOverTheChinaStandardAlarmsAndACustomOneOverItDoesNot() throws Exception {
        McbCh2oSlave ch2o = sensor(CH2O);
        Ch2oControlFragment page = openPage(Ch2oControlFragment.class, handle(ch2o));
        tap(page, R.id.ch2o_btn_refresh);
        // The refresh toast is checked before the reading arrives, so it only shows that the
        // request was accepted; the wait on the next line is what proves the value came back.
        assertEquals(str(R.string.ch2o_refresh_ok), toast());
        waitFor(() -> ((McbCh2oSlave) dev(CH2O)).getCh2oStat().mCurCh2o == 95);
        // 0.095 mg/m3 is over China's 0.08
        assertTrue(((McbCh2oSlave) dev(CH2O)).getCh2oStat().isAlarm());
        // After this first refresh the first figure of the detector's last record is 7, and one
        // more refresh makes it 8, so the pair shows that exactly one more reading was taken.
        assertEquals(7, lastRecord(CH2O)[0]);

        // a custom 0.10: safe again at the next reading
        assertTrue(((McbCh2oSlave) dev(CH2O)).setThreshold(ClibCh2oStat.STD_CUSTOM, (short) 100));
        assertTrue(((McbCh2oSlave) dev(CH2O)).refreshCh2o());
        // Gives the second refresh time to finish before the record is read; without the wait the
        // record could still be 7.
        runFor(1000);
        assertEquals(8, lastRecord(CH2O)[0]);
        // The reading stays 95, which is under the custom 100, so the alarm clears only once the
        // reading taken after the threshold change has come in.
        waitFor(() -> !((McbCh2oSlave) dev(CH2O)).getCh2oStat().isAlarm());
        // a custom standard above 0.20 is none the detector takes
        assertFalse(((McbCh2oSlave) dev(CH2O)).setThreshold(ClibCh2oStat.STD_CUSTOM, (short) 250));
        // The refused 250 leaves the stored custom standard at the 100 set above.
        assertEquals(100, kept(CH2O, "std.custom"));
    }

    @Test
    public void keepsAnAlarmPeriodUpToADay() throws Exception {
        McbCh2oSlave ch2o = sensor(CH2O);
        // The period is in minutes: 120 is two hours, while 25 * 60 = 1500 is over the 1440 of a
        // day, and 0 is refused as well.
        assertTrue(ch2o.setAlarmPeriod((short) 120));
        waitFor(() -> ((McbCh2oSlave) dev(CH2O)).getCh2oStat().mPeriod == 120);
        assertFalse(ch2o.setAlarmPeriod((short) (25 * 60)));
        assertFalse(ch2o.setAlarmPeriod((short) 0));
        assertEquals(120, kept(CH2O, "period"));
    }

    @Test
    public void theDemoAlarmsForAWhileButNotOverARealAlarm() throws Exception {
        McbCh2oSlave ch2o = sensor(CH2O);
        // a safe 0.04 mg/m3 first
        SimSensors.measure(CH2O, "ch2o", 40);
        // The refresh makes the sim report the safe 40 set on the line above, so the circle starts
        // with no alarm.
        assertTrue(ch2o.refreshCh2o());
        waitFor(() -> ((McbCh2oSlave) dev(CH2O)).getCh2oStat().mCurCh2o == 40);
        Ch2oControlFragment page = openPage(Ch2oControlFragment.class, handle(dev(CH2O)));
        CircleFlowView circle = page.getActivity().findViewById(R.id.ch2o_circleflowview);
        assertFalse(circle.getStatus());
        tap(page, R.id.ch2o_circleflowview);
        assertEquals(str(R.string.ch2o_ctrl_demo_desc), toast());
        assertTrue(circle.getStatus());
        // The demo turns the circle on for a time that runs out within these 2.5 simulated
        // seconds.
        runFor(2500);
        assertFalse(circle.getStatus());

        // 0.095 mg/m3 alarms: the circle then shows the real alarm, no demo
        SimSensors.measure(CH2O, "ch2o", 95);
        tap(page, R.id.ch2o_btn_refresh);
        waitFor(circle::getStatus);
        // Clears earlier toasts, so that the null below shows the second tap raised none at all.
        ShadowToast.reset();
        tap(page, R.id.ch2o_circleflowview);
        assertNull(toast());
        assertTrue(((McbCh2oSlave) dev(CH2O)).getCh2oStat().isAlarm());
    }

    @Test
    public void theChartShowsTheMonthsHighestAndLowestAgainstTheStandard() throws Exception {
        McbCh2oSlave ch2o = sensor(CH2O);
        assertTrue(ch2o.refreshCh2o());
        waitFor(() -> ((McbCh2oSlave) dev(CH2O)).getCh2oStat().mCurCh2o == 95);
        Ch2oChartFragment page = openPage(Ch2oChartFragment.class, handle(dev(CH2O)));
        // daily averages 0.08 to 0.11 mg/m3: the highest is over China's 0.08, the lowest is not
        assertEquals("0.110", text(page, R.id.ch2o_tv_hcho_density_max));
        // The lowest average is exactly 0.080, the China standard, and the line below shows that a
        // value equal to the standard counts as not exceeding it.
        assertEquals("0.080", text(page, R.id.ch2o_tv_hcho_density_min));
        assertNotEquals(str(R.string.ch2o_density_not_exceed), text(page, R.id.ch2o_tv_density_max_exceed_tips));
        assertEquals(str(R.string.ch2o_density_not_exceed), text(page, R.id.ch2o_tv_density_min_exceed_tips));
    }

    /**
     * Reads a label's text from the page's activity; both chart values and exceed tips are plain
     * TextViews.
     */
    private static String text(BaseFragment page, int id) {
        return ((TextView) page.getActivity().findViewById(id)).getText().toString();
    }
}
