/*
 * Exercises the four-key scene remoter that a gateway brings into the simulated home. The @Before
 * step adds the gateway, waits for the remoter as a ScrmSlave, then resets the simulated battery
 * to 80 and waits until the app reads 80, because a test that drains it leaves the simulated state
 * changed. Tests then name and bind keys, run and press them, toggle the lost flag, lower the
 * battery and remove the remoter, checking SimRemoters, the gateway's rules and run log, toasts
 * and linkage values. Key numbers start at 1; name arrays and bind info lists start at 0.
 */
package com.galmevo.scrm;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galmevo.base.api.UiShareData;
import com.galmevo.decouple.lnkg.data.LnkgPanelInfo;
import com.galmevo.lnkg.LnkgTest;
import com.galmevo.lnkg.parse.LnkgRuleBindInfo;
import com.galmevo.scrm.dev.ScrmSlave;
import com.galmevo.scrm.lnkg.LnkgRemoterKeyGenerator;
import com.galmevo.scrm.ui.ScrmSelectKeyFragment;
import com.galmevo.scrm.ui.ScrmControlFragment;
import com.galmevo.scrm.ui.ScrmRenameFragment;
import com.galmevo.sim.SimModel;
import com.galmevo.wukit.ShareData;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The 4-key scene remoter of a gateway: keys, bindings, lost flag, battery. */
public class ScrmTest extends LnkgTest {
    /**
     * Serial of the remoter, used both for the API factory and for SimModel lookups.
     */
    private static final long REMOTER = 300000000217L;

    private ScrmSlave mRemoter;

    @Before
    public void addGateway() throws Exception {
        addDevice(GATEWAY);
        waitFor(() -> UiShareData.sApiFactory.getDev(REMOTER) instanceof ScrmSlave);
        // the remoter's battery as devices.txt sets it (a test may have drained it)
        SimRemoters.setBattery(SimModel.get().bySn(REMOTER), 80);
        // The app learns the battery only after the gateway reports it, so mRemoter is taken after
        // this wait.
        waitFor(() -> ((ScrmSlave) UiShareData.sApiFactory.getDev(REMOTER)).getBatteryValue() == 80);
        mRemoter = (ScrmSlave) UiShareData.sApiFactory.getDev(REMOTER);
    }

    @Test
    public void theRemoterShowsItsFourKeysAndBattery() throws Exception {
        assertTrue(mRemoter.checkDataValid());
        assertEquals(80, mRemoter.getBatteryValue());
        Bundle extras = new Bundle();
        extras.putInt("bf.k.handle", mRemoter.getHandle());
        ScrmControlFragment page = open(ScrmControlFragment.class, extras);
        assertTrue(shows(page.getActivity(), str(R.string.scrm_ctrl_not_add)));
    }

    @Test
    public void aKeyIsNamedAndItsRulesRunWhenPressed() throws Exception {
        int rule = addTimerRule("Leave", 8 * 60);
        assertEquals(0, LnkgRuleBindInfo.bindRule(GATEWAY, REMOTER, 1, new ArrayList<>(Collections.singletonList(rule))));
        assertEquals(0, mRemoter.setKeyName((byte) 1, "Leave"));
        // The remoter has four keys, so key 5 is refused with -1 and nothing is sent.
        assertEquals(-1, mRemoter.setKeyName((byte) 5, "Fifth"));
        runFor(500);
        assertEquals("Leave", SimRemoters.state(SimModel.get().bySn(REMOTER)).mNames[0]);
        // Bind info for 4 keys; index 0 is key 1, which must be reported bound before the rule
        // runs.
        waitFor(() -> LnkgRuleBindInfo.getKeyBindInfos(GATEWAY, REMOTER, 4, false).get(0).isBindRule());

        assertEquals(0, LnkgRuleBindInfo.exeRule(Collections.singletonList(rule)));
        runFor(500);
        assertEquals(Arrays.asList(rule), simHome().mRunLog);
        // A press of key 1 on the simulated remoter yields the rule ids bound to it, the same
        // single rule the app ran.
        assertEquals(Arrays.asList(rule), SimRemoters.press(SimModel.get().bySn(REMOTER), 1));
    }

    @Test
    public void selectingAKeyToBindNeedsAKey() throws Exception {
        Bundle extras = new Bundle();
        extras.putInt("bf.k.handle", mRemoter.getHandle());
        ScrmSelectKeyFragment page = open(ScrmSelectKeyFragment.class, extras);
        tapText(page.getActivity(), str(R.string.bsvw_comm_next));
        assertEquals(str(R.string.scrm_selkey_none_btn_select_tips), toast());
    }

    @Test
    public void theRemoterIsMarkedLostAndRecovered() throws Exception {
        assertTrue(mRemoter.getSwipeActions().get(18));
        // Setting the flag returns 0 and reaches the simulated remoter within half a second.
        assertEquals(0, mRemoter.setLost(true));
        runFor(500);
        assertTrue(SimRemoters.state(SimModel.get().bySn(REMOTER)).mLost);
        assertTrue(mRemoter.isLost());
        assertEquals(0, mRemoter.setLost(false));
        // Clearing is awaited on the device object fetched anew from the factory each time, until
        // it reports not lost.
        waitFor(() -> !((ScrmSlave) UiShareData.sApiFactory.getDev(REMOTER)).isLost());
        assertFalse(SimRemoters.state(SimModel.get().bySn(REMOTER)).mLost);
    }

    @Test
    public void aLowBatteryIsAnAlarm() throws Exception {
        // Battery 5 is set in the simulator; the app sees it only once the gateway reports it,
        // hence the wait.
        SimRemoters.setBattery(SimModel.get().bySn(REMOTER), 5);
        waitFor(() -> ((ScrmSlave) UiShareData.sApiFactory.getDev(REMOTER)).getBatteryValue() == 5);
        ScrmSlave remoter = (ScrmSlave) UiShareData.sApiFactory.getDev(REMOTER);
        assertEquals(5, remoter.getBatteryValue());
        // At battery 5 hasAlarm must return 2 rather than 0.
        assertEquals(2, remoter.hasAlarm());
    }

    @Test
    public void removingTheRemoterClearsItsBindingsAndItsKeysAreLinkageValues() throws Exception {
        int rule = addTimerRule("Home", 18 * 60);
        assertEquals(0, LnkgRuleBindInfo.bindRule(GATEWAY, REMOTER, 2, new ArrayList<>(Collections.singletonList(rule))));
        waitFor(() -> LnkgRuleBindInfo.getKeyBindInfos(GATEWAY, REMOTER, 4, false).get(1).isBindRule());
        // Removing the remoter drops the binding of key 2, so only the timer rule stays in the
        // gateway.
        assertTrue(ShareData.sExtDataManager.cleanUpDev(mRemoter));
        runFor(500);
        assertEquals(Collections.singleton(rule), simHome().mRules.keySet());

        LnkgPanelInfo info = (LnkgPanelInfo) new LnkgRemoterKeyGenerator()
                .generatUiData(Collections.singletonList(REMOTER));
        // The generator yields one entry per key, four in all, index 3 being key 4.
        assertEquals(4, info.mKeys.size());
        // key 4 (left) has no name of its own
        assertEquals(str(R.string.scrm_ctrl_left_key), info.mKeys.get(3).mName);
    }

    @Test
    public void keysAreRenamedTogetherOnTheRenamePage() throws Exception {
        Bundle extras = new Bundle();
        extras.putInt("bf.k.handle", mRemoter.getHandle());
        ScrmRenameFragment page = open(ScrmRenameFragment.class, extras);
        List<EditText> edits = new ArrayList<>();
        collect(page.getActivity().getWindow().getDecorView(), edits);
        // One field per key: four, in view tree order, so index 2 is key 3 and lands in mNames[2].
        assertEquals(4, edits.size());
        edits.get(2).setText("Sleep");
        tapText(page.getActivity(), str(R.string.bsvw_comm_complete));
        assertEquals("Sleep", SimRemoters.state(SimModel.get().bySn(REMOTER)).mNames[2]);
    }

    /**
     * Depth-first walk adding each EditText in tree order, descending only into ViewGroups and
     * ignoring visibility.
     */
    private static void collect(View v, List<EditText> edits) {
        if (v instanceof EditText) {
            edits.add((EditText) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), edits);
            }
        }
    }
}
