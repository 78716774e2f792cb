/*
 * Checks a simulated door-magnet sensor end to end: its initial door and battery readings, arming
 * from its control page, arming and disarming through the gateway, auto-arm hours and the entries
 * of its settings page. Tests act on the page's widgets or call the device directly. They then
 * read results from a freshly fetched device, from the values the simulator keeps, from the last
 * history record or from the latest toast. The gateway's online flag is shared simulator state, so
 * a test that clears it restores it in a finally block.
 */
package com.galmevo.mcbdoormagnet;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.galmevo.base.cmpg.CmpgDeviceSettingFragment;
import com.galmevo.gassensor.SensorPartTest;
import com.galmevo.gassensor.sim.SimSensors;
import com.galmevo.mcbdoormagnet.data.ClibAutoGuard;
import com.galmevo.mcbdoormagnet.dev.DoorMagnetSlave;
import com.galmevo.mcbdoormagnet.ui.DoorMagnetControlFragment;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mcbgw.ui.McbGwTabFragment;
import com.galmevo.view.button.AnimSwitchView;
import com.galmevo.view.custom.circleflowview.CircleMagnetLockView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The door magnet: its door and battery, arming, auto-arm, its settings. */
public class DoorMagnetTest extends SensorPartTest {
    /**
     * Serial of the simulated door-magnet sub-device that every test here uses.
     */
    private static final long DOOR = 300000000289L;

    @Test
    public void armingAnOpenDoorWarnsAndAnOpeningThenAlarms() throws Exception {
        DoorMagnetSlave door = sensor(DOOR);
        // The simulated sensor starts with its door open and its battery at 18.
        assertTrue(door.isDoorOpen());
        assertEquals(18, door.getBattery());
        DoorMagnetControlFragment page = openPage(DoorMagnetControlFragment.class, handle(door));
        // its panel also draws the two-in-one state with only the outer side open
        CircleMagnetLockView panel = page.getActivity().findViewById(R.id.cmv_magnet_state);
        // Only exercises drawing the two-in-one state into a 100x100 bitmap; nothing is asserted,
        // so it passes unless drawing throws.
        panel.set2in1PanelShowStatus(false, true);
        panel.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        AnimSwitchView guard = page.getActivity().findViewById(R.id.asv_magnet_switch);
        // Calls the switch's listener directly with true, the arming direction, instead of tapping
        // the animated view.
        guard.getSwitchStatusChangeListener().onSwitchStatusChangeListener(guard, true);
        runFor(500);
        // Arming while the door is open gives a warning toast built from the device's display
        // name, yet the guard state is still expected to turn on.
        assertEquals(str(R.string.drmg_control_tips, com.galmevo.base.ui.utils.UiUtils.Dev.getDevShowName(door)), toast());
        waitFor(() -> ((DoorMagnetSlave) dev(DOOR)).isGuardState());

        // A close followed by an open leaves a last record whose first two values are 0 and 1.
        SimSensors.measure(DOOR, "door", 0);
        SimSensors.measure(DOOR, "door", 1);
        assertEquals(0, lastRecord(DOOR)[0]);
        assertEquals(1, lastRecord(DOOR)[1]);
    }

    /** An arming the gateway does not take is reported, and the page shows the door still disarmed. */
    @Test
    public void anArmingThatFailsLeavesTheDoorDisarmed() throws Exception {
        DoorMagnetSlave door = sensor(DOOR);
        DoorMagnetControlFragment page = openPage(DoorMagnetControlFragment.class, handle(door));
        AnimSwitchView guard = page.getActivity().findViewById(R.id.asv_magnet_switch);
        CircleMagnetLockView panel = page.getActivity().findViewById(R.id.cmv_magnet_state);
        // the gateway is gone before the app has heard of it
        sim(GW).mOnline = false;
        try {
            guard.getSwitchStatusChangeListener().onSwitchStatusChangeListener(guard, true);
            // Right after the toggle, before any time passes, the panel is expected to show the
            // offence text with the inner side not closed; the failure toast appears only after
            // 500 ms.
            assertEquals(str(R.string.drmg_offence), panel.getActionStr());
            assertFalse(panel.isInnerClosed());
            runFor(500);
            assertEquals(str(R.string.bsvw_comm_fail), toast());
        } finally {
            // Restored even when an assertion fails, so the gateway does not stay offline.
            sim(GW).mOnline = true;
        }
    }

    /** The gateway's arm-all arms the door magnet, its disarm-all disarms it. */
    @Test
    public void theGatewaysArmAllArmsTheDoorAndDisarmAllDisarmsIt() throws Exception {
        assertFalse(((DoorMagnetSlave) sensor(DOOR)).isGuardState());
        McbGwDev gw = dev(GW);
        McbGwTabFragment page = openPage(McbGwTabFragment.class, handle(gw));
        // Swipe action 8 must return 0 and turn guarding on; action 9, sent through a re-fetched
        // gateway, must turn it off again.
        assertEquals(0, gw.doSwipeAction(page, 8));
        waitFor(() -> ((DoorMagnetSlave) dev(DOOR)).isGuardState());
        assertEquals(0, ((McbGwDev) dev(GW)).doSwipeAction(page, 9));
        waitFor(() -> !((DoorMagnetSlave) dev(DOOR)).isGuardState());
    }

    @Test
    public void autoArmKeepsItsHoursAndRefusesAnHourPast23() throws Exception {
        DoorMagnetSlave door = sensor(DOOR);
        CmpgDeviceSettingFragment page = openPage(CmpgDeviceSettingFragment.class, handle(door));
        tapText(page.getActivity(), str(R.string.drmg_guard_on));
        // The simulator keeps the setting under a key built from the guard type,
        // "auto.<type>.enable".
        waitFor(() -> kept(DOOR, "auto." + ClibAutoGuard.TYPE_GUARD_ON + ".enable") == 1);
        assertTrue(((DoorMagnetSlave) dev(DOOR)).getAutoGuardOn().isEnable());

        ClibAutoGuard late = ((DoorMagnetSlave) dev(DOOR)).getAutoGuardOff();
        // Hour 24 is one past the 0-23 range, so the call must return non-zero and the stored
        // start hour must not become 24.
        late.mStartHour = 24;
        assertNotEquals(0, ((DoorMagnetSlave) dev(DOOR)).ctrlAutoGuard(late));
        assertFalse(kept(DOOR, "auto." + ClibAutoGuard.TYPE_GUARD_OFF + ".start") == 24);
    }

    @Test
    public void itsSettingsOfferTheRingAndInfoButNoRemoteRebootOrShutdown() throws Exception {
        DoorMagnetSlave door = sensor(DOOR);
        CmpgDeviceSettingFragment page = openPage(CmpgDeviceSettingFragment.class, handle(door));
        // Both entries must be shown on the device's settings page.
        assertTrue(shows(page.getActivity(), str(R.string.bsvw_system_default)));
        assertTrue(shows(page.getActivity(), str(R.string.bsvw_dev_setting_dev_info)));
        // this version restarts or shuts down no sub-device from the app
        assertFalse(shows(page.getActivity(), str(R.string.bsvw_dev_setting_remote_reboot)));
        // Shutdown, like reboot, must be absent from the page.
        assertFalse(shows(page.getActivity(), str(R.string.bsvw_dev_setting_remote_shutdown)));
    }
}
