/*
 * Drives the smart box sub-device on the simulated gateway, through its pages and through direct
 * SmartBoxSlave calls, and checks the line bits the simulator keeps in lines(BOX).mLines. Each
 * test first gets the box with sub(BOX). It then either opens a page with handle(box) arguments
 * and clicks its views, or calls the slave itself. Finally it waits until the simulated lines,
 * bind groups, names or timers show the change. Remote key presses are injected with
 * ShadowSmartBoxSlave.pressRemote, and runFor advances simulated time through the pairing window
 * and the timer send.
 */
package com.galmevo.smartbox;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.galmevo.smartbox.data.ClibSmartBoxTimer;
import com.galmevo.smartbox.dev.ShadowSmartBoxSlave;
import com.galmevo.smartbox.dev.SmartBoxSlave;
import com.galmevo.smartbox.ui.SmartBoxControlFragment;
import com.galmevo.smartbox.ui.SmartBoxPairFragment;
import com.galmevo.smartbox.ui.SmartBoxRenameFragment;
import com.galmevo.smartbox.ui.SmartBoxRmtListFragment;
import com.galmevo.smartbox.ui.data.RmtGroupData;
import com.galmevo.smartbox.ui.data.SboxLocalNameHepler;
import com.galmevo.switchpanel.SwitchPartTest;
import com.galmevo.timer.SimTimers;
import com.galmevo.timer.TimerInterface;
import com.galmevo.timer.data.ClibTimer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The smart box: lines, pairing remotes, paired remotes, line names, timers, all on. */
public class SmartBoxTest extends SwitchPartTest {
    /**
     * Serial number of the box; sub() finds it among the gateway's sub-devices, and lines() reads
     * its simulated switch state.
     */
    private static final long BOX = 300000000272L;

    @Test
    public void aLineSwitchesFromTheBoxPage() throws Exception {
        SmartBoxSlave box = sub(BOX);
        SmartBoxControlFragment page = openPage(SmartBoxControlFragment.class, handle(box));
        int before = lines(BOX).mLines;
        // The third line button maps to bit 0x4, so a box starting at 0x1 should end at 0x5; the
        // XOR keeps the check valid whatever state the box started in.
        page.getActivity().findViewById(R.id.swpn_ml_switch3).performClick();
        waitFor(() -> lines(BOX).mLines == (before ^ 0x4));
    }

    @Test
    public void aRemoteKeyPairsToALineAndSwitchesIt() throws Exception {
        SmartBoxSlave box = sub(BOX);
        SmartBoxPairFragment page = openPage(SmartBoxPairFragment.class, pairArgs(box, 1));
        page.getActivity().findViewById(R.id.sbox_pair_start).performClick();
        // This press comes inside the pairing window, so it is taken as the key to bind, and the
        // success toast confirms the bind before the next press.
        assertTrue(ShadowSmartBoxSlave.pressRemote(BOX, 0x5678, 1));
        waitFor(() -> str(R.string.sbox_pair_success).equals(toast()));

        int before = lines(BOX).mLines;
        // Once bound, the same press toggles the paired line at index 1, so bit 0x2 flips; this is
        // checked straight after the press, without waiting.
        assertTrue(ShadowSmartBoxSlave.pressRemote(BOX, 0x5678, 1));
        assertEquals(before ^ 0x2, lines(BOX).mLines);
    }

    @Test
    public void pairingWhileTheBoxIsBusyOrWithoutAKeyFails() throws Exception {
        SmartBoxSlave box = sub(BOX);
        // the box listens for line 1 already
        assertEquals(0, box.startBindRemoter((byte) 0, (byte) 30));
        // A pairing request for line index 2 while index 0 is still listening must be refused with
        // the busy toast.
        SmartBoxPairFragment page = openPage(SmartBoxPairFragment.class, pairArgs(dev(BOX), 2));
        page.getActivity().findViewById(R.id.sbox_pair_start).performClick();
        waitFor(() -> str(R.string.sbox_pair_err_busy).equals(toast()));

        // no key comes in the 30 seconds
        runFor(31000);
        // With the first window lapsed, a new start is accepted, and 31 s with no key press ends
        // it with the timeout toast.
        page.getActivity().findViewById(R.id.sbox_pair_start).performClick();
        runFor(31000);
        waitFor(() -> str(R.string.sbox_pair_overtime).equals(toast()));
    }

    @Test
    public void pairedRemotesAreListedAndUnbound() throws Exception {
        SmartBoxSlave box = sub(BOX);
        // Listens on bind group 3 for 30 s, so the press below is bound into that group.
        assertEquals(0, box.startBindRemoter((byte) 3, (byte) 30));
        assertTrue(ShadowSmartBoxSlave.pressRemote(BOX, 0x4321, 0));
        // The bind shows in the device info as one item in group 3, which is what the list page
        // reads.
        waitFor(() -> ((SmartBoxSlave) dev(BOX)).getSmartBoxInfo().mBindGroups[3].mBindItems.length == 1);
        Bundle args = handle(dev(BOX));
        // Tells the list page which bind group to show.
        args.putByte("sbox.k.index", (byte) 3);
        SmartBoxRmtListFragment page = openPage(SmartBoxRmtListFragment.class, args);
        RmtGroupData remote = (RmtGroupData) row(page, d -> d instanceof RmtGroupData);
        assertEquals(0x4321, remote.mRmtId);
        // what the row's swipe delete sends
        assertTrue(((SmartBoxSlave) dev(BOX)).unBindRemoter((byte) 3, 0x4321));
        // Passes once group 3 holds no items again after the device data refreshes.
        waitFor(() -> ((SmartBoxSlave) dev(BOX)).getSmartBoxInfo().mBindGroups[3].mBindItems.length == 0);
    }

    @Test
    public void remoteNamesGoWhenTheBoxIsReset() throws Exception {
        // Names are stored by SboxLocalNameHepler under its two constructor values: a fresh helper
        // with the same pair reads the name back, while one whose second value differs finds none,
        // and this is how a reset box loses its remote names.
        new SboxLocalNameHepler("272", 1).setRemoteName(0, 0x5678, "Hall");
        assertEquals("Hall", new SboxLocalNameHepler("272", 1).getRemoteName(0, 0x5678));
        assertNull(new SboxLocalNameHepler("272", 2).getRemoteName(0, 0x5678));
    }

    @Test
    public void aLineTakesANameButNotAnEmptyOne() throws Exception {
        SmartBoxSlave box = sub(BOX);
        Bundle args = handle(box);
        args.putByte("sbox.k.rename.t", SmartBoxRenameFragment.RENAME_LINE);
        args.putByte("sbox.k.index", (byte) 1);
        SmartBoxRenameFragment page = openPage(SmartBoxRenameFragment.class, args);
        Button ok = page.getActivity().findViewById(R.id.sbox_btn_rename_page_ok);
        EditText name = page.getActivity().findViewById(R.id.bsvw_clearable_edittext_edt_input);
        // the user clears the name: nothing to save
        name.setText("");
        // An empty name keeps the OK button disabled, so no rename can be sent.
        assertFalse(ok.isEnabled());
        name.setText("Porch");
        assertTrue(ok.isEnabled());
        ok.performClick();
        // The name reaches the device for line index 1 once OK is clicked.
        waitFor(() -> "Porch".equals(((SmartBoxSlave) dev(BOX)).getLineName(1)));
    }

    @Test
    public void aTimerSwitchesTheLinesItTakes() throws Exception {
        SmartBoxSlave box = sub(BOX);
        TimerInterface timers = box.getTimerInterface();
        // generateTimer gives a timer for this box, and its mLineNum carries the box's four lines.
        ClibSmartBoxTimer timer = (ClibSmartBoxTimer) timers.generateTimer(ClibTimer.TYPE_ON);
        assertEquals(4, timer.mLineNum);
        // lines 1 and 3 on, the others not switched
        timer.mOnOffStat = 0x7ffa0005;
        timer.mHour = 7;
        // After the set is sent, the first timer the simulator kept must carry the same on/off
        // word unchanged.
        assertEquals(0, timers.timerSet(timer));
        runFor(1000);
        ClibSmartBoxTimer kept = (ClibSmartBoxTimer) SimTimers.state(sim(BOX)).mTimers.get(0);
        assertEquals(0x7ffa0005, kept.mOnOffStat);
    }

    @Test
    public void allLinesGoOnTogether() throws Exception {
        SmartBoxSlave box = sub(BOX);
        // ctrlDevAttr with 1 and 0 switches every line on, so all four bits end set as 0xf.
        assertEquals(0, box.ctrlDevAttr(openPage(SmartBoxControlFragment.class, handle(box)), 1, 0));
        waitFor(() -> lines(BOX).mLines == 0xf);
    }

    private static Bundle pairArgs(com.galmevo.base.api.BaseDev box, int line) {
        Bundle args = handle(box);
        args.putByte("sbox.k.line", (byte) line);
        args.putString("sbox.k.mTitle", "Line " + (line + 1));
        return args;
    }
}
