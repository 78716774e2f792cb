/*
 * Tests the gateway's linkage rules through McbGwUnionEditFragment against the simulated gateway.
 * Each step is checked twice: on the simulator's mRules at once, then by waiting for the app's
 * copy in getMcbGwInfo().mUnionCtrl.mRules to catch up. The page creates a rule when its extras
 * carry no KEY_UNION_ID and edits that rule when they do.
 */
package com.galmevo.mcbgw;

import android.app.Activity;
import android.os.Bundle;

import com.galmevo.mcbgw.data.ClibUnionCtrlRule;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mcbgw.ui.McbGwUnionEditFragment;
import com.galmevo.sim.SimModel;
import com.galmevo.view.edit.ClearableLinedEditText;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Linkage rules of the gateway: create with the default name, rename, delete. */
public class McbGwUnionTest extends GwTestBase {

    @Test
    public void createRenameAndDeleteRule() throws Exception {
        McbGwDev gw = addGateway();
        final Activity page = openPage(McbGwUnionEditFragment.class, handle(gw.getHandle())).getActivity();

        // No KEY_UNION_ID is in the extras, so OK creates a new rule; the name field is left
        // untouched, and the rule takes the hint text as its name.
        page.findViewById(com.galmevo.base.R.id.bsvw_ok).performClick();

        assertEquals(1, simGateway().mRules.size());
        ClibUnionCtrlRule rule = simGateway().mRules.get(0);
        assertEquals(mApp.getString(R.string.mbgw_new_union_name_hint), rule.mName);
        waitFor(() -> page.isFinishing());
        // The simulator holds the rule as soon as the click returns, but the app's rule array
        // changes later, so this waits for it.
        waitFor(() -> gateway().getMcbGwInfo().mUnionCtrl.mRules.length == 1);

        // mistake: the name is left as it is
        Bundle extras = handle(gw.getHandle());
        // With the id of the rule just made, the same page edits that rule instead of creating
        // another.
        extras.putByte(McbGwUnionEditFragment.KEY_UNION_ID, rule.mId);
        Activity rename = openPage(McbGwUnionEditFragment.class, extras).getActivity();
        rename.findViewById(com.galmevo.base.R.id.bsvw_ok).performClick();
        runFor(500);
        assertEquals(mApp.getString(R.string.mbgw_union_name_no_modify), lastToast());

        // 0 means the delete command was taken; the simulator's list is empty straight away, while
        // the app's array empties later.
        assertEquals(0, gateway().ctrlDeleteRule(rule.mId));
        assertTrue(simGateway().mRules.isEmpty());
        waitFor(() -> gateway().getMcbGwInfo().mUnionCtrl.mRules.length == 0);
    }

    /** A rename that did not reach the gateway is sent again with the same name. */
    @Test
    public void aFailedRenameIsSentAgain() throws Exception {
        McbGwDev gw = addGateway();
        // Only mName is set, so the rule is made through the device call alone, without the edit
        // page.
        ClibUnionCtrlRule rule = new ClibUnionCtrlRule();
        rule.mName = "Night";
        assertEquals(0, gw.ctrlModifyUnionRule(rule));
        waitFor(() -> gateway().getMcbGwInfo().mUnionCtrl.mRules.length == 1);
        Bundle extras = handle(gw.getHandle());
        extras.putByte(McbGwUnionEditFragment.KEY_UNION_ID, simGateway().mRules.get(0).mId);
        Activity page = openPage(McbGwUnionEditFragment.class, extras).getActivity();
        ((ClearableLinedEditText) page.findViewById(com.galmevo.base.R.id.bsvw_edit)).getInputEditView().setText("Hall");

        // the gateway is out of reach at the first try
        SimModel.get().bySn(GW_SN).mOnline = false;
        // The gateway is offline for this click, which ends in the comm_fail toast.
        page.findViewById(com.galmevo.base.R.id.bsvw_ok).performClick();
        assertEquals(mApp.getString(R.string.bsvw_comm_fail), lastToast());
        SimModel.get().bySn(GW_SN).mOnline = true;
        runFor(1000);
        // The edit field still holds "Hall" from before, so the second click resends the same name
        // without retyping it.
        page.findViewById(com.galmevo.base.R.id.bsvw_ok).performClick();
        assertEquals("Hall", simGateway().mRules.get(0).mName);
    }
}
