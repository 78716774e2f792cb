/*
 * Drives simulated control-box sub-devices through their pages and through direct device calls,
 * then checks the device state the app reads back. Most tests fetch a sub-device, open a page with
 * the extras from handle, act by clicking a view or calling the device, and wait until a freshly
 * fetched device reports the expected value. Reads go through dev() or lines() each time rather
 * than the object held at the start, so each check sees the latest state.
 */
package com.galmevo.mcbctrlbox;

import android.os.Bundle;
import android.view.View;

import com.galmevo.mcbctrlbox.data.McbCtrlBoxInfo;
import com.galmevo.mcbctrlbox.dev.McbCtrlBoxSlave;
import com.galmevo.mcbctrlbox.ui.McbCtrlBoxChoseLineFragment;
import com.galmevo.mcbctrlbox.ui.McbCtrlBoxControlMotorFragment;
import com.galmevo.mcbctrlbox.ui.McbCtrlBoxControlRelayFragment;
import com.galmevo.mcbctrlbox.ui.McbCtrlBoxRenameFragment;
import com.galmevo.mcbctrlbox.ui.rmt.McbCtrlBoxRmtAddFragment;
import com.galmevo.mcbctrlbox.ui.rmt.McbCtrlBoxRmtListFragment;
import com.galmevo.mcbgw.data.ClibMcbCommRemote;
import com.galmevo.switchpanel.SwitchPartTest;
import com.galmevo.view.recyview.data.SimpleKeyRenameData;
import com.galmevo.wukit.data.KitRs;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** The control box: relays, names, motor, motor limits, remotes, timer lines. */
public class McbCtrlBoxTest extends SwitchPartTest {
    /**
     * RELAYS backs the relay, naming, remote and timer tests; MOTOR backs only the motor test.
     */
    private static final long RELAYS = 300000000264L;
    private static final long MOTOR = 300000000265L;

    @Test
    public void aRelayLineSwitchesFromThePanel() throws Exception {
        McbCtrlBoxSlave box = sub(RELAYS);
        McbCtrlBoxControlRelayFragment page = openPage(McbCtrlBoxControlRelayFragment.class, handle(box));
        // The expected value is relative to this snapshot: switch2 flips bit 0x2, so 0x5 becomes
        // 0x7 and 0x7 becomes 0x5.
        int before = lines(RELAYS).mLines;
        page.getActivity().findViewById(R.id.cbox_ml_switch2).performClick();
        waitFor(() -> lines(RELAYS).mLines == (before ^ 0x2));
        // Sending 0x07 directly must return 0, and all three low line bits then read as set.
        assertEquals(0, ((McbCtrlBoxSlave) dev(RELAYS)).controlOnOff((byte) 0x07));
        waitFor(() -> lines(RELAYS).mLines == 0x7);
    }

    @Test
    public void relayLinesTakeNames() throws Exception {
        McbCtrlBoxSlave box = sub(RELAYS);
        McbCtrlBoxRenameFragment page = openPage(McbCtrlBoxRenameFragment.class, handle(box));
        // Picks the row whose mId is 0, the first relay line, out of the page's rename rows.
        SimpleKeyRenameData line1 = (SimpleKeyRenameData) row(page,
                d -> d instanceof SimpleKeyRenameData && ((SimpleKeyRenameData) d).mId == 0);
        // what the line's input box holds once the user typed the name
        line1.mOutputText = "Garden";
        tapText(page.getActivity(), str(R.string.bsvw_comm_complete));
        // The name is read from a freshly fetched device, so this passes only once the rename has
        // reached the box and been reported back.
        waitFor(() -> "Garden".equals(((McbCtrlBoxSlave) dev(RELAYS)).getRoadName(0)));
    }

    @Test
    public void theMotorOpensAndKeepsItsLimitTime() throws Exception {
        McbCtrlBoxSlave box = sub(MOTOR);
        McbCtrlBoxControlMotorFragment page = openPage(McbCtrlBoxControlMotorFragment.class, handle(box));
        page.getActivity().findViewById(R.id.cbox_imgb_motor_open).performClick();
        // Gives the open command 2 s of simulated time before the switch state is expected to read
        // 1.
        runFor(2000);
        waitFor(() -> ((McbCtrlBoxSlave) dev(MOTOR)).getClibCtrlBoxStat().mSwitchStat == 1);

        // The second argument comes back as mLimit; 120 lies inside the accepted 5-600 range.
        assertEquals(0, ((McbCtrlBoxSlave) dev(MOTOR)).controlCtrlDjParam((short) 5, (short) 120));
        waitFor(() -> ((McbCtrlBoxSlave) dev(MOTOR)).getClibCtrlBoxStat().mLimit == 120);
        // out of 5-600 s the box refuses
        assertNotEquals(0, ((McbCtrlBoxSlave) dev(MOTOR)).controlCtrlDjParam((short) 5, (short) 700));
        // Waits so that a rejected 700 would have had time to show up, then requires the limit to
        // still be 120.
        runFor(1000);
        assertEquals(120, ((McbCtrlBoxSlave) dev(MOTOR)).getClibCtrlBoxStat().mLimit);
    }

    @Test
    public void aBoundRemoteKeyIsListedAndDeleted() throws Exception {
        McbCtrlBoxSlave box = sub(RELAYS);
        // Binds remote 0x1234 through the native call, bypassing the UI; KitRs.clibRsMap turns the
        // result into 0 on success, and runFor lets the box report it before the list opens.
        assertEquals(0, KitRs.clibRsMap(McbCtrlBoxInfo.jniSetBoxRemote(box.getHandle(), 0x1234, (byte) 0)));
        runFor(1000);
        McbCtrlBoxRmtListFragment page = openPage(McbCtrlBoxRmtListFragment.class, handle(dev(RELAYS)));
        ClibMcbCommRemote listed = (ClibMcbCommRemote) row(page, d -> d.mOriData instanceof ClibMcbCommRemote).mOriData;
        assertEquals(0x1234, listed.getRemoteId());
        // what the list's delete item sends
        assertEquals(0, KitRs.clibRsMap(McbCtrlBoxInfo.jniDelBoxRemote(box.getHandle(), 0x1234, (byte) 0)));
        // Deletion counts as done only once the device lists no curtain remotes.
        waitFor(() -> ((McbCtrlBoxSlave) dev(RELAYS)).getCurtainRemotes().length == 0);
    }

    @Test
    public void aRefusedRemoteSearchOffersARetry() throws Exception {
        McbCtrlBoxSlave box = sub(RELAYS);
        // the gateway is gone when the page asks it to search
        sim(GW).mOnline = false;
        McbCtrlBoxRmtAddFragment page = openPage(McbCtrlBoxRmtAddFragment.class, handle(box));
        // The retry button must already be visible when the page opens, because the search it
        // starts fails.
        assertEquals(View.VISIBLE, page.getActivity().findViewById(R.id.btn_rmt_research).getVisibility());
    }

    @Test
    public void aTimerNeedsALine() throws Exception {
        sub(RELAYS);
        Bundle args = new Bundle();
        args.putByte("mcf.k.g.m", (byte) 0x07);
        // The chose-line page opens with only this byte argument and no handle.
        McbCtrlBoxChoseLineFragment page = openPage(McbCtrlBoxChoseLineFragment.class, args);
        tapText(page.getActivity(), str(R.string.bsvw_comm_save));
        assertEquals(str(R.string.cbox_no_line_choise), toast());
    }
}
