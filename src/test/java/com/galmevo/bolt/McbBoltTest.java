/*
 * Exercises the electric bolt's control, settings, remote-management and history pages against a
 * simulated bolt. Each test opens a page for lock(BOLT) and acts through the switch listener, taps
 * on visible text or direct calls on McbBoltSlave. It then checks the values the simulator kept,
 * through kept and sim(BOLT).state, and the refreshed device read with dev(BOLT). Several tests
 * check a rejected input first: a toast text plus a kept value that stays unchanged show that
 * nothing went out. renameRemote and edit drive the rename dialog.
 */
package com.galmevo.bolt;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galmevo.base.cmpg.CmpgDeviceSettingFragment;
import com.galmevo.bolt.dev.McbBoltSlave;
import com.galmevo.bolt.ui.McbBoltControlFragment;
import com.galmevo.bolt.ui.McbBoltRemoterMgrFragment;
import com.galmevo.gassensor.sim.SimSensors;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.ui.CommHistoryRecordFragment;
import com.galmevo.view.button.AnimSwitchView;
import com.galmevo.view.dialog.fragment.TextInputDialogFragment;
import com.galmevo.ytlock.LockPartTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The electric bolt: closing and opening it, arming it from the device list, its open-door alarm
 * and Wi-Fi auto-lock settings, renaming its key-fob remotes; its history.
 */
public class McbBoltTest extends LockPartTest {

    @Test
    public void closesOnlyWhileTheDoorIsShut() throws Exception {
        // The simulator holds the door value at 1 before the page opens, so the page starts with
        // the door open.
        SimSensors.keep(sim(BOLT), "door", 1);
        McbBoltControlFragment page = openPage(McbBoltControlFragment.class, handle(lock(BOLT)));
        AnimSwitchView sw = page.getActivity().findViewById(R.id.asv_magnet_switch);

        // mistake: the door stands open, the bolt is not sent to close
        sw.getSwitchStatusChangeListener().onSwitchStatusChangeListener(sw, true);
        // Calling the switch listener directly with true asks to close; the refusal shows a toast,
        // and the simulator's "bolt.open" stays Integer.MIN_VALUE, so no command arrived.
        assertEquals(str(R.string.bolt_tip_close_fail), toast());
        assertEquals(Integer.MIN_VALUE, kept(BOLT, "bolt.open"));

        // Once the door reads 0 and the device reports it shut, the same call closes the bolt and
        // the simulator keeps "bolt.open" at 0.
        SimSensors.measure(BOLT, "door", 0);
        waitFor(() -> !((McbBoltSlave) dev(BOLT)).isDoorOpen());
        sw.getSwitchStatusChangeListener().onSwitchStatusChangeListener(sw, true);
        waitFor(() -> !((McbBoltSlave) dev(BOLT)).isLockOpen());
        assertEquals(0, kept(BOLT, "bolt.open"));

        // false opens it again, and the second field of the bolt's last record becomes 1.
        sw.getSwitchStatusChangeListener().onSwitchStatusChangeListener(sw, false);
        waitFor(() -> ((McbBoltSlave) dev(BOLT)).isLockOpen());
        assertEquals(1, lastRecord(BOLT)[1]);
    }

    @Test
    public void armsAndDisarmsFromTheDeviceList() throws Exception {
        McbBoltSlave bolt = lock(BOLT);
        McbBoltControlFragment page = openPage(McbBoltControlFragment.class, handle(bolt));
        // 12 is the mask 4 | 8, so a result of 8 means bit 8 is set and bit 4 clear before arming.
        assertEquals(8, bolt.getDevAttr() & 12);
        // ctrlDevAttr returns 0 when the request goes out; bit 4 then appears on the device and
        // the simulator's "bolt.guard" becomes 1.
        assertEquals(0, bolt.ctrlDevAttr(page, 4, 0));
        waitFor(() -> (((McbBoltSlave) dev(BOLT)).getDevAttr() & 4) != 0);
        assertEquals(1, kept(BOLT, "bolt.guard"));

        // Requesting bit 8 sets it on the device and takes "bolt.guard" back to 0.
        assertEquals(0, ((McbBoltSlave) dev(BOLT)).ctrlDevAttr(page, 8, 0));
        waitFor(() -> (((McbBoltSlave) dev(BOLT)).getDevAttr() & 8) != 0);
        assertEquals(0, kept(BOLT, "bolt.guard"));
    }

    @Test
    public void setsTheOpenDoorAlarmOnlyWhileArmed() throws Exception {
        CmpgDeviceSettingFragment page = openPage(CmpgDeviceSettingFragment.class, handle(lock(BOLT)));
        String alarm = str(R.string.bolt_warn_notify_unlock_door);
        String time = str(R.string.bolt_warn_notify_unlock_door_time);
        // mistake: the alarm while the bolt is not armed, nothing is sent
        tapText(page.getActivity(), alarm);
        // Tapping the alarm row while not armed shows a toast, leaves "bolt.timeout.on" at
        // Integer.MIN_VALUE and keeps the time row hidden.
        assertEquals(str(R.string.bolt_open_push_warn_tip), toast());
        assertEquals(Integer.MIN_VALUE, kept(BOLT, "bolt.timeout.on"));
        assertFalse(shows(page.getActivity(), time));

        // The push-warning row arms the bolt, as "bolt.guard" at 1 shows; the alarm row then turns
        // on with a timeout of 5 and the time row appears.
        tapText(page.getActivity(), str(R.string.bolt_push_warn_notify));
        tapText(page.getActivity(), alarm);
        waitFor(() -> kept(BOLT, "bolt.timeout.on") == 1);
        assertEquals(1, kept(BOLT, "bolt.guard"));
        assertEquals(5, kept(BOLT, "bolt.timeout"));
        assertTrue(shows(page.getActivity(), time));
    }

    @Test
    public void locksAndUnlocksByThePhonesWifi() throws Exception {
        CmpgDeviceSettingFragment page = openPage(CmpgDeviceSettingFragment.class, handle(lock(BOLT)));
        // Tapping the unlock row and then the lock row sets both "bolt.wifi.1" and "bolt.wifi.2"
        // to 1.
        tapText(page.getActivity(), str(R.string.bolt_unlock));
        tapText(page.getActivity(), str(R.string.bolt_lock));
        waitFor(() -> ((McbBoltSlave) dev(BOLT)).getBoltWiFi().isWiFiOffEnable());
        assertEquals(1, kept(BOLT, "bolt.wifi.1"));
        assertEquals(1, kept(BOLT, "bolt.wifi.2"));

        // A second tap on the unlock row turns it off again, so that row toggles rather than only
        // enabling.
        tapText(page.getActivity(), str(R.string.bolt_unlock));
        waitFor(() -> !((McbBoltSlave) dev(BOLT)).getBoltWiFi().isWiFiOnEnable());
        assertEquals(0, kept(BOLT, "bolt.wifi.1"));
    }

    @Test
    public void renamesARemoteWithANameOnly() throws Exception {
        McbBoltRemoterMgrFragment page = openPage(McbBoltRemoterMgrFragment.class, handle(lock(BOLT)));
        // mistake: an empty name, nothing is sent
        renameRemote(page, str(R.string.bolt_remote_controller) + 1, "");
        // Rows are named by the remote-controller text followed by the index, as with the text
        // plus 1 here; an empty name gives a toast and the simulator's "bolt.names" map stays
        // empty.
        assertEquals(str(R.string.bolt_remote_ctrl_name_empty), toast());
        assertTrue(sim(BOLT).state("bolt.names", java.util.HashMap::new).isEmpty());

        // A real name is stored under "r1" for the first remote, while the second row keeps its
        // default name.
        renameRemote(page, str(R.string.bolt_remote_controller) + 1, "Front door");
        waitFor(() -> shows(page.getActivity(), "Front door"));
        assertEquals("Front door", sim(BOLT).state("bolt.names", java.util.HashMap::new).get("r1"));
        assertTrue(shows(page.getActivity(), str(R.string.bolt_remote_controller) + 2));
    }

    @Test
    public void showsItsClosingInItsHistory() throws Exception {
        McbBoltSlave bolt = lock(BOLT);
        // ctrlLock(false) returns 0; once the device's history holds an item of type 4, that
        // item's description must be the lock-off text.
        assertEquals(0, bolt.ctrlLock(false));
        openPage(CommHistoryRecordFragment.class, handle(bolt));
        waitFor(() -> ((McbBoltSlave) dev(BOLT)).getHisRecdUiInterface().getAllHisItems().stream()
                .anyMatch(item -> item.mType == 4));
        McbBoltSlave now = dev(BOLT);
        ClibMcbHisRecdItem closed = now.getHisRecdUiInterface().getAllHisItems().stream()
                .filter(item -> item.mType == 4).findFirst().get();
        assertEquals(str(R.string.bolt_lock_off), now.getHisRecdItemParser().parseHisItemDesc(closed));
    }

    /**
     * Opens the row's menu, chooses renaming, types name into the dialog's text field and
     * confirms. A dialog still showing after half a second, as when the name was refused, is
     * dismissed so the next call starts from the list.
     */
    private void renameRemote(McbBoltRemoterMgrFragment page, String row, String name) {
        tapText(page.getActivity(), row);
        tapText(page.getActivity(), str(R.string.bolt_modify_name));
        TextInputDialogFragment dialog = shownDialog(page, TextInputDialogFragment.class);
        edit(dialog.getDialog().getWindow().getDecorView()).setText(name);
        dialog.getDialog().findViewById(R.id.bsvw_btn_dialog_positive).performClick();
        runFor(500);
        if (dialog.getDialog() != null && dialog.getDialog().isShowing()) {
            dialog.dismiss();
            runFor(500);
        }
    }

    /**
     * Depth-first search for the first EditText under v, checking v itself first; the loop
     * condition tests for ViewGroup before each cast, so a leaf view ends the loop at once, and
     * null comes back when nothing matches.
     */
    private static EditText edit(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = edit(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
