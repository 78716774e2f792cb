package com.galmevo.mcbgw;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galmevo.base.cmpg.CmpgDeviceSettingFragment;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mcbgw.sim.SimGateway;
import com.galmevo.mcbgw.ui.McbGwSearchDevFragment;
import com.galmevo.mcbgw.ui.McbGwSearchResultFragment;
import com.galmevo.sim.SimModel;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Gateway settings: remove all sub-devices, linkage alarm, virtual remote, compatibility level, find a device. */
public class McbGwSettingTest extends GwTestBase {

    /** J5: after the confirmation every sub-device leaves the gateway; cancel keeps them. */
    @Test
    public void removeAllSubDevices() throws Exception {
        McbGwDev gw = addGateway();
        Activity page = openPage(CmpgDeviceSettingFragment.class, handle(gw.getHandle())).getActivity();

        click(page, mApp.getString(R.string.mbgw_clear_all_slave));
        click(page, mApp.getString(com.galmevo.base.R.string.bsvw_comm_cancel));
        assertEquals(3, SimGateway.slaves(SimModel.get(), SimModel.get().bySn(GW_SN)).size());

        click(page, mApp.getString(R.string.mbgw_clear_all_slave));
        click(page, mApp.getString(com.galmevo.base.R.string.bsvw_comm_ok));

        assertEquals(0, SimGateway.slaves(SimModel.get(), SimModel.get().bySn(GW_SN)).size());
        waitFor(() -> gateway().getAllMacbeeSlaves().isEmpty());
    }

    /** J11, J13: the linkage alarm and the virtual remote switch on the gateway. */
    @Test
    public void switchLinkageAlarmAndVirtualRemote() throws Exception {
        McbGwDev gw = addGateway();
        Activity page = openPage(CmpgDeviceSettingFragment.class, handle(gw.getHandle())).getActivity();

        clickCheck(page, mApp.getString(R.string.mbgw_link_alarm));
        clickCheck(page, mApp.getString(R.string.mbgw_virtual_device));

        assertFalse(simGateway().mUnionAlarm);
        assertTrue(simGateway().mVirtualRmt);
        waitFor(() -> !gateway().getMcbGwData().isUnionOnOff() && gateway().getMcbGwData().getVirtualRmt().isEnable());
    }

    /** J14: the compatibility level picked in the dialog goes to the gateway. */
    @Test
    public void setCompatibilityLevel() throws Exception {
        McbGwDev gw = addGateway();
        Activity page = openPage(CmpgDeviceSettingFragment.class, handle(gw.getHandle())).getActivity();

        click(page, mApp.getString(R.string.mbgw_compat_level));
        click(page, mApp.getString(R.string.mbgw_level) + "2");
        runFor(1000);

        assertEquals(2, simGateway().mCompatLevel);
        assertEquals(mApp.getString(R.string.mbgw_level) + "2", lastToast());
    }

    /** J8: a pressed device key ends the search on its result page; no key ends it as failed. */
    @Test
    public void findDeviceByItsKey() throws Exception {
        McbGwDev gw = addGateway();
        final Activity page = openPage(McbGwSearchDevFragment.class, handle(gw.getHandle())).getActivity();
        runFor(1000);

        assertTrue(SimGateway.pressKey(BOUND_SN));
        waitFor(() -> page.isFinishing());

        Intent next = shadowOf(mApp).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(McbGwSearchResultFragment.class.getName(), next.getStringExtra("ba.k.fn"));

        // mistake: nobody presses a key within 30 s
        Activity again = openPage(McbGwSearchDevFragment.class, handle(gw.getHandle())).getActivity();
        runFor(32000);
        assertTrue(texts(again).contains(mApp.getString(R.string.mbgw_srd_search_failed)));
        assertFalse(SimGateway.pressKey(BOUND_SN));
    }

    /** Clicks the CheckBox of the settings row with the title. */
    private void clickCheck(Activity page, String title) {
        View v = find(page.getWindow().getDecorView(), title);
        assertNotNull(title, v);
        while (v.getParent() instanceof ViewGroup) {
            v = (View) v.getParent();
            CheckBox box = findCheck(v);
            if (box != null) {
                box.performClick();
                runFor(500);
                return;
            }
        }
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static CheckBox findCheck(View v) {
        if (v instanceof CheckBox) {
            return (CheckBox) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                CheckBox found = findCheck(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
