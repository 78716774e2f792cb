package com.galmevo.mcbgw;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.galmevo.base.Ui;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.cmpg.CmpgDeviceInfoFragment;
import com.galmevo.base.cmpg.CmpgDeviceSettingFragment;
import com.galmevo.base.cmpg.CmpgModifyNameFragment;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mcbgw.dev.McbGwS3Dev;
import com.galmevo.mcbgw.sim.SimGateway;
import com.galmevo.mcbgw.ui.McbGwSearchDevFragment;
import com.galmevo.mcbgw.ui.McbGwSearchResultFragment;
import com.galmevo.mcbgw.ui.McbGwTabFragment;
import com.galmevo.sim.SimModel;
import com.galmevo.view.edit.ClearableLinedEditText;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Gateway settings: remove all sub-devices, linkage alarm, virtual remote, compatibility level,
 * smart defence, find a device; its details, name and removal.
 */
public class McbGwSettingTest extends GwTestBase {
    /** An S3 gateway of the simulated network, which routes its own LAN. */
    private static final long S3_SN = 300000000209L;

    /** After the confirmation every sub-device leaves the gateway; cancel keeps them. */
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

    /** The linkage alarm and the virtual remote switch on the gateway. */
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

    /** The compatibility level picked in the dialog goes to the gateway. */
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

    /** A pressed device key ends the search on its result page; no key ends it as failed. */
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

    /** Smart defence of a routing gateway is switched on in its settings. */
    @Test
    public void switchSmartDefence() throws Exception {
        SimGateway.restart(S3_SN);
        McbGwDev gw = (McbGwDev) addDevice(S3_SN);
        Activity page = openPage(CmpgDeviceSettingFragment.class, handle(gw.getHandle())).getActivity();

        clickCheck(page, mApp.getString(R.string.mbgw_smart_defence));

        assertTrue(SimGateway.of(SimModel.get().bySn(S3_SN)).mSmartDefence);
        waitFor(() -> ((McbGwS3Dev) UiShareData.sApiFactory.getDev(S3_SN)).getLanUserManage().isEnable());
    }

    /** The routing gateway becomes the home's master device after the confirmation; cancel sends nothing. */
    @Test
    public void setAsMasterDevice() throws Exception {
        SimGateway.restart(S3_SN);
        McbGwDev gw = (McbGwDev) addDevice(S3_SN);
        Activity page = openPage(CmpgDeviceSettingFragment.class, handle(gw.getHandle())).getActivity();
        String master = mApp.getString(R.string.mbgw_config_master_dev);

        click(page, master);
        click(page, mApp.getString(R.string.common_cancel));
        assertNull(lastToast());

        click(page, master);
        click(page, mApp.getString(com.galmevo.base.R.string.bsvw_comm_ok));
        assertEquals(mApp.getString(com.galmevo.base.R.string.bsvw_comm_apply_success_tips), lastToast());
    }

    /** The gateway's details; seven taps on the first row show the hidden ones, its channel among them. */
    @Test
    public void detailsShowTheChannelAfterSevenTaps() throws Exception {
        McbGwDev gw = addGateway();
        final Activity page = openPage(CmpgDeviceInfoFragment.class, handle(gw.getHandle())).getActivity();
        String sn = mApp.getString(com.galmevo.base.R.string.bsvw_dev_info_sys_sn);
        String channel = mApp.getString(R.string.mbgw_current_channel);
        waitFor(() -> texts(page).contains(sn));
        assertFalse(texts(page).contains(channel));

        for (int i = 0; i < 7; i++) {
            click(page, sn);
        }
        assertTrue(texts(page).contains(channel));
    }

    /** The gateway is renamed (an empty name cannot be sent), then deleted from the list. */
    @Test
    public void renameAndDeleteTheGateway() throws Exception {
        McbGwDev gw = addGateway();
        final Activity page = openPage(CmpgModifyNameFragment.class, handle(gw.getHandle())).getActivity();
        ClearableLinedEditText name = page.findViewById(com.galmevo.base.R.id.cle_name_input);
        View ok = page.findViewById(com.galmevo.base.R.id.btn_name_sure);

        name.getInputEditView().setText("");
        assertFalse(ok.isEnabled());
        name.getInputEditView().setText("Hall gateway");
        ok.performClick();
        assertEquals("Hall gateway", SimModel.get().bySn(GW_SN).mName);
        waitFor(() -> page.isFinishing() && "Hall gateway".equals(gateway().getNickName()));

        BaseFragment list = openPage(McbGwTabFragment.class, handle(gw.getHandle()));
        assertEquals(0, gateway().doSwipeAction(list, 20));
        runFor(500);
        // the app with homes (the community module) asks first
        click(list.getActivity(), mApp.getString(com.galmevo.base.R.string.bsvw_comm_ok));
        assertFalse(SimModel.get().bySn(GW_SN).mAdded);
        waitFor(() -> gateway() == null);
    }

    /** Clicks the CheckBox of the settings row with the title. */
    private void clickCheck(Activity page, String title) {
        View v = Ui.find(page.getWindow().getDecorView(), title);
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
