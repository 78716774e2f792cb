package com.galmevo.bolt;

import com.galmevo.bolt.dev.McbBoltSlave;
import com.galmevo.bolt.ui.McbBoltControlFragment;
import com.galmevo.gassensor.sim.SimSensors;
import com.galmevo.view.button.AnimSwitchView;
import com.galmevo.ytlock.LockPartTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Jobs BO1 and BO2 of the electric bolt: closing and opening it, arming it from the device list. */
public class McbBoltTest extends LockPartTest {

    @Test
    public void closesOnlyWhileTheDoorIsShut() throws Exception {
        SimSensors.keep(sim(BOLT), "door", 1);
        McbBoltControlFragment page = openPage(McbBoltControlFragment.class, handle(lock(BOLT)));
        AnimSwitchView sw = page.getActivity().findViewById(R.id.asv_magnet_switch);

        // mistake: the door stands open, the bolt is not sent to close
        sw.getSwitchStatusChangeListener().onSwitchStatusChangeListener(sw, true);
        assertEquals(str(R.string.bolt_tip_close_fail), toast());
        assertEquals(Integer.MIN_VALUE, kept(BOLT, "bolt.open"));

        SimSensors.measure(BOLT, "door", 0);
        waitFor(() -> !((McbBoltSlave) dev(BOLT)).isDoorOpen());
        sw.getSwitchStatusChangeListener().onSwitchStatusChangeListener(sw, true);
        waitFor(() -> !((McbBoltSlave) dev(BOLT)).isLockOpen());
        assertEquals(0, kept(BOLT, "bolt.open"));

        sw.getSwitchStatusChangeListener().onSwitchStatusChangeListener(sw, false);
        waitFor(() -> ((McbBoltSlave) dev(BOLT)).isLockOpen());
        assertEquals(1, lastRecord(BOLT)[1]);
    }

    @Test
    public void armsAndDisarmsFromTheDeviceList() throws Exception {
        McbBoltSlave bolt = lock(BOLT);
        McbBoltControlFragment page = openPage(McbBoltControlFragment.class, handle(bolt));
        assertEquals(8, bolt.getDevAttr() & 12);
        assertEquals(0, bolt.ctrlDevAttr(page, 4, 0));
        waitFor(() -> (((McbBoltSlave) dev(BOLT)).getDevAttr() & 4) != 0);
        assertEquals(1, kept(BOLT, "bolt.guard"));

        assertEquals(0, ((McbBoltSlave) dev(BOLT)).ctrlDevAttr(page, 8, 0));
        waitFor(() -> (((McbBoltSlave) dev(BOLT)).getDevAttr() & 8) != 0);
        assertEquals(0, kept(BOLT, "bolt.guard"));
    }
}
