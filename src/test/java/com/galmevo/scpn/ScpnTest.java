/*
 * Exercises the CP, T10 and YS scene panels that a gateway brings into the simulated home. The
 * @Before step adds the gateway and waits until the API factory holds the CP serial as a
 * ScpnCpSlave, which the tests then reach through mCp. Each test changes a panel through the
 * device API or a page opened with the panel's handle in "bf.k.handle", lets simulated time run,
 * and checks the simulated panel (SimScenePanels), the gateway's rules and run log (simHome), a
 * toast or the next page. Key numbers given to setKeyName and bindRule start at 1, while name
 * arrays and bind info lists start at 0.
 */
package com.galmevo.scpn;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.decouple.lnkg.data.LnkgPanelInfo;
import com.galmevo.lnkg.LnkgTest;
import com.galmevo.lnkg.ui.CmtyLnkgRuleChoseFragment;
import com.galmevo.lnkg.parse.LnkgRuleBindInfo;
import com.galmevo.scpn.dev.cp.ScpnCpSlave;
import com.galmevo.scpn.dev.t10.ScpnT10Slave;
import com.galmevo.scpn.dev.ys.ScpnYsSlave;
import com.galmevo.scpn.lnkg.LnkgPanelKeyGenerator;
import com.galmevo.scpn.ui.cp.ScpnCpSelectKeyFragment;
import com.galmevo.scpn.ui.cp.ScpnCpControlFragment;
import com.galmevo.scpn.ui.cp.ScpnCpRenameFragment;
import com.galmevo.scpn.ui.t10.ScpnT10EditKeyNewFragment;
import com.galmevo.sim.SimModel;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.protocol.speech.controller.SpeechControllerManager;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechItemBuilderInterface;
import com.galmevo.wukit.protocol.speech.data.word.SpeechItem;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The CP, T10 and YS scene panels of a gateway, their keys and bindings. */
public class ScpnTest extends LnkgTest {
    /**
     * Serials the gateway reports for its panels; the tests look each up both in the API factory
     * and in SimModel by these values.
     */
    private static final long CP = 300000000213L;
    private static final long T10 = 300000000215L;
    private static final long YS = 300000000216L;

    /**
     * The CP panel as the app's device object, set anew in addGateway before each test.
     */
    private ScpnCpSlave mCp;

    @Before
    public void addGateway() throws Exception {
        addDevice(GATEWAY);
        // The panel exists only once the gateway has reported it, so waiting for its type keeps
        // the cast below from failing on null or on another class.
        waitFor(() -> UiShareData.sApiFactory.getDev(CP) instanceof ScpnCpSlave);
        mCp = (ScpnCpSlave) UiShareData.sApiFactory.getDev(CP);
    }

    @Test
    public void aCpPanelShowsItsKeysAndATapOnAnUnboundKeyAsksForRules() throws Exception {
        assertTrue(mCp.checkDataValid());
        // The CP panel has six keys, which is why the bind info queries below ask for 6 and the
        // rename page holds 6 fields.
        assertEquals(6, mCp.getKeyCount());
        assertTrue(UiShareData.sApiFactory.getDev(T10) instanceof ScpnT10Slave);
        assertTrue(UiShareData.sApiFactory.getDev(YS) instanceof ScpnYsSlave);
        Bundle extras = new Bundle();
        extras.putInt("bf.k.handle", mCp.getHandle());
        ScpnCpControlFragment page = open(ScpnCpControlFragment.class, extras);
        // A fresh panel has no binding, so the control page shows the not-added text for its keys.
        assertTrue(shows(page.getActivity(), str(R.string.scpn_cp_ctrl_not_add)));

        // an unbound key goes to choosing the linkages to bind
        tapText(page.getActivity(), str(R.string.scpn_cp_ctrl_not_add));
        // Tapping an unbound key must lead to the linkage rule chooser rather than running
        // anything.
        nextPage(CmtyLnkgRuleChoseFragment.class);
    }

    @Test
    public void aKeyIsNamedOnThePanelAndItsRulesRunFromTheApp() throws Exception {
        int rule = addTimerRule("Movie lights", 20 * 60);
        // bindRule returns 0 when accepted; here key 1 gets a mutable list holding the one new
        // rule id.
        assertEquals(0, LnkgRuleBindInfo.bindRule(GATEWAY, CP, 1, new ArrayList<>(Collections.singletonList(rule))));
        assertEquals(0, mCp.setKeyName((byte) 1, "Movie"));
        runFor(500);
        // Half a second lets the name reach the simulated panel, which keeps key 1 at index 0 of
        // mNames.
        assertEquals("Movie", SimScenePanels.state(SimModel.get().bySn(CP)).mNames[0]);
        assertEquals("Movie", mCp.getKeyName((byte) 1));

        // The binding is read back for all 6 keys, index 0 being key 1; running before it is
        // reported would find no bound ids.
        waitFor(() -> LnkgRuleBindInfo.getKeyBindInfos(GATEWAY, CP, 6, false).get(0).isBindRule());
        // Running key 1's bound ids must leave exactly that one rule in the simulated home's run
        // log.
        assertEquals(0, LnkgRuleBindInfo.exeRule(LnkgRuleBindInfo.getKeyBindInfos(GATEWAY, CP, 6, false)
                .get(0).getBindRuleIds()));
        runFor(500);
        assertEquals(Arrays.asList(rule), simHome().mRunLog);
    }

    @Test
    public void theLastKeysRulesCanBeSpoken() throws Exception {
        int rule = addTimerRule("Late", 22 * 60);
        // Key 6, the last one, lands at index 5 of the bind info list waited on below.
        assertEquals(0, LnkgRuleBindInfo.bindRule(GATEWAY, CP, 6, new ArrayList<>(Collections.singletonList(rule))));
        assertEquals(0, mCp.setKeyName((byte) 6, "Night"));
        waitFor(() -> LnkgRuleBindInfo.getKeyBindInfos(GATEWAY, CP, 6, false).get(5).isBindRule());
        List<String> words = new ArrayList<>();
        // Every speech item builder is asked for items of the CP device alone, and the original
        // key strings are gathered, so the named and bound key 6 must show up as "Night".
        for (WuSpeechItemBuilderInterface builder : SpeechControllerManager.getInstance().getSpeechItemBuilders()) {
            for (SpeechItem item : builder.buildSpeechItems(Collections.singletonList(UiShareData.sApiFactory.getDev(CP)))) {
                words.add(item.mOrgKeyStr);
            }
        }
        assertTrue(words.contains("Night"));
    }

    @Test
    public void selectingAKeyToBindNeedsAKey() throws Exception {
        Bundle extras = new Bundle();
        extras.putInt("bf.k.handle", mCp.getHandle());
        ScpnCpSelectKeyFragment page = open(ScpnCpSelectKeyFragment.class, extras);
        // With no key chosen, Next shows the selection tip as a toast instead of moving on.
        tapText(page.getActivity(), str(R.string.bsvw_comm_next));
        assertEquals(str(R.string.scpn_cp_selkey_none_btn_select_tips), toast());
    }

    @Test
    public void clearingAT10KeyRemovesItsNameAndBinding() throws Exception {
        ScpnT10Slave t10 = (ScpnT10Slave) UiShareData.sApiFactory.getDev(T10);
        int rule = addTimerRule("Wake", 7 * 60);
        assertEquals(0, LnkgRuleBindInfo.bindRule(GATEWAY, T10, 3, new ArrayList<>(Collections.singletonList(rule))));
        assertEquals(0, t10.setKeyName((byte) 3, "Wake up"));
        runFor(500);

        // Clearing the name with an empty string leaves the binding of key 3 (index 2) in place,
        // as the wait below shows.
        assertEquals(0, t10.setKeyName((byte) 3, ""));
        waitFor(() -> LnkgRuleBindInfo.getKeyBindInfos(GATEWAY, T10, 4, false).get(2).isBindRule());
        // A null rule list removes the binding; the wait then sees index 2 unbound and the
        // simulated slot holds null, not an empty string.
        assertEquals(0, LnkgRuleBindInfo.bindRule(GATEWAY, T10, 3, null));
        waitFor(() -> !LnkgRuleBindInfo.getKeyBindInfos(GATEWAY, T10, 4, false).get(2).isBindRule());
        assertNull(SimScenePanels.state(SimModel.get().bySn(T10)).mNames[2]);
    }

    @Test
    public void aT10KeyNamedLongerThanTheRenameBoxOpensForRenaming() throws Exception {
        ScpnT10Slave t10 = (ScpnT10Slave) UiShareData.sApiFactory.getDev(T10);
        // the name page allows 18 characters, the rename box of the key page 10
        assertEquals(0, t10.setKeyName((byte) 2, "Living room lamp"));
        runFor(500);
        Bundle extras = new Bundle();
        extras.putInt("bf.k.handle", t10.getHandle());
        ScpnT10EditKeyNewFragment page = open(ScpnT10EditKeyNewFragment.class, extras);
        tapText(page.getActivity(), "Living room lamp");
        tapText(page.getActivity(), str(R.string.bsvw_comm_rename));
        assertTrue(shows(page.getActivity(), "Living roo"));
    }

    @Test
    public void removingAPanelClearsItsBindings() throws Exception {
        int rule = addTimerRule("Away", 9 * 60);
        assertEquals(0, LnkgRuleBindInfo.bindRule(GATEWAY, CP, 4, new ArrayList<>(Collections.singletonList(rule))));
        waitFor(() -> LnkgRuleBindInfo.getKeyBindInfos(GATEWAY, CP, 6, false).get(3).isBindRule());
        // cleanUpDev returns true when the panel's data is removed; the panel rule for key 4,
        // bound above, goes with it.
        assertTrue(ShareData.sExtDataManager.cleanUpDev(mCp));
        runFor(500);
        // only the rule stays, the panel rule of key 4 is gone
        assertEquals(Collections.singleton(rule), simHome().mRules.keySet());
    }

    @Test
    public void thePanelsKeysAreOfferedAsLinkageValues() throws Exception {
        assertEquals(0, mCp.setKeyName((byte) 2, "Dinner"));
        runFor(500);
        // The generator gets the panel serial and reports the panel's key count as mMaxKeys.
        LnkgPanelInfo info = (LnkgPanelInfo) new LnkgPanelKeyGenerator()
                .generatUiData(Collections.singletonList(CP));
        assertEquals(6, info.mMaxKeys);
        // parseUiValue with value 2 gives key 2's name, so a linkage shows "Dinner" rather than a
        // number.
        assertEquals("Dinner", new LnkgPanelKeyGenerator().parseUiValue(Collections.singletonList(CP), 2));
    }

    @Test
    public void keysAreRenamedTogetherOnTheRenamePage() throws Exception {
        Bundle extras = new Bundle();
        extras.putInt("bf.k.handle", mCp.getHandle());
        ScpnCpRenameFragment page = open(ScpnCpRenameFragment.class, extras);
        List<EditText> edits = new ArrayList<>();
        collect(page.getActivity().getWindow().getDecorView(), edits);
        // One field per key: 6 fields, in the order the view tree holds them, so index 5 is key 6.
        assertEquals(6, edits.size());
        edits.get(5).setText("Party");
        // Complete sends the edited names to the panel, the sixth landing in mNames[5], and closes
        // the page.
        tapText(page.getActivity(), str(R.string.bsvw_comm_complete));
        assertEquals("Party", SimScenePanels.state(SimModel.get().bySn(CP)).mNames[5]);
        assertTrue(page.getActivity().isFinishing());
    }

    /**
     * Depth-first walk that adds each EditText in tree order and descends only into ViewGroups;
     * unlike the screen reader it ignores visibility, so hidden fields count too.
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
