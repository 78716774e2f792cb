/*
 * Tests the illuminance sensor's control page against a simulated sensor. The first test checks
 * the starting lux text, light level and battery, then feeds in a new lux reading and waits for
 * the device and the page to follow. The second test checks the bar menu's entries and where the
 * device info entry leads.
 */
package com.galmevo.luminsensor;

import android.widget.TextView;

import com.galmevo.gassensor.SensorPartTest;
import com.galmevo.gassensor.sim.SimSensors;
import com.galmevo.luminsensor.dev.LuminSensorSlave;
import com.galmevo.luminsensor.ui.LuminControlFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The illuminance sensor: its lux, level and battery, its menu. */
public class LuminSensorTest extends SensorPartTest {
    /**
     * Id by which sensor(), dev() and SimSensors.measure all reach the same simulated sensor.
     */
    private static final long LUMIN = 300000000287L;

    @Test
    public void showsTheLuxAndFollowsTheLight() throws Exception {
        LuminSensorSlave lumin = sensor(LUMIN);
        LuminControlFragment page = openPage(LuminControlFragment.class, handle(lumin));
        TextView lux = page.getActivity().findViewById(R.id.txt_g1_down3);
        assertEquals(str(R.string.lumi_light_unit, 650), lux.getText().toString());
        assertEquals(7, lumin.getLightLevel());
        assertEquals(70, lumin.getBattery());

        // dusk
        SimSensors.measure(LUMIN, "lux", 20);
        // The checks read the device through dev(LUMIN) on each call rather than through the lumin
        // local, and runFor(500) gives the page simulated time to redraw the lux text before it is
        // read.
        waitFor(() -> ((LuminSensorSlave) dev(LUMIN)).getLightValue() == 20);
        runFor(500);
        assertEquals(3, ((LuminSensorSlave) dev(LUMIN)).getLightLevel());
        assertEquals(str(R.string.lumi_light_unit, 20), lux.getText().toString());
    }

    @Test
    public void itsMenuOpensTheDeviceInfoAndOffersNoRemoteReboot() throws Exception {
        LuminSensorSlave lumin = sensor(LUMIN);
        LuminControlFragment page = openPage(LuminControlFragment.class, handle(lumin));
        // The bar's more button is found by its drawable id, which is set as the view's tag.
        page.getActivity().getWindow().getDecorView().findViewWithTag(R.drawable.fmwk_ic_bar_more).performClick();
        assertTrue(shows(page.getActivity(), str(R.string.bsvw_dev_setting_dev_info)));
        // this version restarts no sub-device from the app, whatever the sensor reports
        assertFalse(shows(page.getActivity(), str(R.string.bsvw_dev_setting_remote_reboot)));

        // Tapping the entry starts an activity that names the fragment it hosts in the "ba.k.fn"
        // string extra.
        tapText(page.getActivity(), str(R.string.bsvw_dev_setting_dev_info));
        assertEquals("com.galmevo.base.cmpg.CmpgDeviceInfoFragment",
                shadowOf(mApp).getNextStartedActivity().getStringExtra("ba.k.fn"));
    }
}
