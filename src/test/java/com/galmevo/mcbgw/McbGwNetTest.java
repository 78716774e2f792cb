package com.galmevo.mcbgw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.galmevo.base.Ui;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.cmpg.CmpgDeviceSettingFragment;
import com.galmevo.base.ui.BaseActivity;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.mcbgw.data.ClibG4GwInfo;
import com.galmevo.mcbgw.data.McbGwS3Info;
import com.galmevo.mcbgw.dev.McbGw4GDev;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mcbgw.dev.McbGwS3Dev;
import com.galmevo.mcbgw.sim.SimGateway;
import com.galmevo.mcbgw.theme.McbGwThemeProvider;
import com.galmevo.mcbgw.ui.McbGw4GRateFragment;
import com.galmevo.mcbgw.ui.McbGw4GWiFiConfigFragment;
import com.galmevo.mcbgw.ui.McbGwApConfigFragment;
import com.galmevo.mcbgw.ui.McbGwInputPwdFragment;
import com.galmevo.mcbgw.ui.McbGwModeSelectFragment;
import com.galmevo.mcbgw.ui.McbGwNetSettingFragment;
import com.galmevo.mcbgw.ui.McbGwWiFiManageFragment;
import com.galmevo.sim.SimModel;
import com.galmevo.test.AndroidSystem;
import com.galmevo.view.custom.CustomWheelView;
import com.galmevo.view.edit.ClearableLinedEditText;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibNetworkAbility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gateway as a router: remote reboot, the Wi-Fi it joins, its modes, WAN, LAN and hotspot, 4G. */
public class McbGwNetTest extends GwTestBase {
    /** An S3 gateway of the simulated network, which routes its own LAN. */
    private static final long S3_SN = 300000000209L;
    /** A 4G gateway of the simulated network. */
    private static final long G4_SN = 300000000204L;

    /** After the confirmation the gateway reboots; cancelled, it does not. */
    @Test
    public void rebootTheGateway() throws Exception {
        McbGwDev gw = addGateway();
        Activity page = openPage(CmpgDeviceSettingFragment.class, handle(gw.getHandle())).getActivity();
        String reboot = mApp.getString(com.galmevo.base.R.string.bsvw_dev_setting_remote_reboot);

        // cancelled in the confirmation: nothing is sent
        click(page, reboot);
        click(page, mApp.getString(com.galmevo.base.R.string.bsvw_comm_cancel));
        assertTrue(SimModel.get().bySn(GW_SN).mOnline);

        click(page, reboot);
        click(page, mApp.getString(com.galmevo.base.R.string.bsvw_comm_reboot));
        assertEquals(mApp.getString(com.galmevo.base.R.string.bsvw_comm_reboot_success_desc), lastToast());
        assertFalse(SimModel.get().bySn(GW_SN).mOnline);
    }

    /**
     * The gateway's settings offer its Wi-Fi; it is sent to a Wi-Fi network and reports it
     * once back; an empty network name is refused.
     */
    @Test
    public void joinTheHomeWiFi() throws Exception {
        McbGwDev gw = addGateway();
        click(openPage(CmpgDeviceSettingFragment.class, handle(gw.getHandle())).getActivity(),
                mApp.getString(R.string.mbgw_wifi_manage));
        Activity page = AndroidSystem.launchNextStarted(mApp);
        runFor(500);
        assertTrue(((BaseActivity) page).getRootFragment() instanceof McbGwWiFiManageFragment);
        ClearableLinedEditText ssid = page.findViewById(R.id.edt_wifi_manage_ssid);
        ClearableLinedEditText pwd = page.findViewById(R.id.edt_wifi_manage_pwd);

        ssid.getInputEditView().setText("");
        page.findViewById(R.id.btn_wifi_manage_config).performClick();
        runFor(500);
        assertEquals(mApp.getString(R.string.mbgw_wifi_null_ssid), lastToast());

        ssid.getInputEditView().setText("Home");
        pwd.getInputEditView().setText("12345678");
        page.findViewById(R.id.btn_wifi_manage_config).performClick();
        // sent: the button waits for the gateway, which restarts on that network and logs in again
        assertFalse(page.findViewById(R.id.btn_wifi_manage_config).isEnabled());
        assertFalse(SimModel.get().bySn(GW_SN).mOnline);
        waitFor(() -> SimModel.get().bySn(GW_SN).mOnline && gateway().isOnline());
        waitFor(() -> "Home".equals(gateway().getStateInfo().getNetworkState().getApSsid()));
    }

    /** The routing gateway takes a new DHCP pool; a pool holding its own address is refused. */
    @Test
    public void setTheLanDhcpPool() throws Exception {
        Activity page = openS3NetSetting(McbGwNetSettingFragment.TYPE_SHOW_DHCP);
        SimGateway sim = SimGateway.of(SimModel.get().bySn(S3_SN));
        String save = mApp.getString(com.galmevo.base.R.string.bsvw_comm_save);
        // the lease of a day, in hours
        assertTrue(texts(page).contains(mApp.getString(R.string.mbgw_network_lease_any, 24)));

        type(page, "192.168.10.100", "192.168.10.1");
        click(page, save);
        assertTrue(texts(page).contains(mApp.getString(R.string.mbgw_network_error_can_not_include)));
        click(page, mApp.getString(com.galmevo.base.R.string.bsvw_comm_ok));
        assertEquals("192.168.10.100", sim.mDhcp.mStartIp);

        type(page, "192.168.10.1", "192.168.10.50");
        click(page, save);
        assertEquals(mApp.getString(R.string.mbgw_network_intranet_set_tips), lastToast());
        assertEquals("192.168.10.50", sim.mDhcp.mStartIp);
        assertTrue(page.isFinishing());
    }

    /** A pool that starts at the LAN's network address is refused. */
    @Test
    public void aPoolCannotStartAtTheNetworkAddress() throws Exception {
        Activity page = openS3NetSetting(McbGwNetSettingFragment.TYPE_SHOW_DHCP);
        SimGateway sim = SimGateway.of(SimModel.get().bySn(S3_SN));

        type(page, "192.168.10.1", "192.168.10.254");
        type(page, "192.168.10.100", "192.168.10.0");
        click(page, mApp.getString(com.galmevo.base.R.string.bsvw_comm_save));
        assertTrue(texts(page).contains(mApp.getString(R.string.mbgw_network_error_gateway)));
        assertEquals("192.168.10.100", sim.mDhcp.mStartIp);
    }

    /**
     * The 4G gateway's mobile network is switched off, and Wi-Fi preferred to 4G in the
     * priority row; joining a Wi-Fi network starts at its Wi-Fi row.
     */
    @Test
    public void switch4gAndPreferWiFi() throws Exception {
        SimGateway.restart(G4_SN);
        McbGwDev gw = (McbGwDev) addDevice(G4_SN);
        Activity page = openPage(McbGw4GRateFragment.class, handle(gw.getHandle())).getActivity();
        SimGateway sim = SimGateway.of(SimModel.get().bySn(G4_SN));

        final CheckBox on4g = page.findViewById(R.id.chb_rate_check);
        on4g.performClick();
        assertFalse(sim.m4gOn);
        assertTrue(sim.mWifiOn);
        // the next command resends the switches as the page has them from the gateway's report
        waitFor(() -> !((McbGw4GDev) UiShareData.sApiFactory.getDev(G4_SN)).getG4Info().isSwitch4g()
                && !on4g.isChecked());

        click(page, mApp.getString(R.string.mbgw_4g_priority));
        click(page, mApp.getString(R.string.mbgw_4g_priority_wifi));
        assertEquals(ClibG4GwInfo.PRIORITY_WIFI, sim.mNetPriority);
        assertFalse(sim.m4gOn);

        click(page, mApp.getString(R.string.mbgw_4g_wifi));
        assertEquals(McbGw4GWiFiConfigFragment.class.getName(),
                shadowOf(mApp).getNextStartedActivity().getStringExtra("ba.k.fn"));
    }

    /** The Wi-Fi page lists the network the 4G gateway was added to under its name. */
    @Test
    public void theAddedWiFiIsListedByName() throws Exception {
        // frames come as simulated time passes: the scan row's spin never ends
        ShadowChoreographer.setPaused(true);
        SimGateway.restart(G4_SN);
        McbGwDev gw = (McbGwDev) addDevice(G4_SN);
        ShareData.sAppConfigHelper.setGw4GSSID(G4_SN, "Office");
        ShareData.sAppConfigHelper.setGw4GPwd(G4_SN, "abcd1234");
        Activity page = openPage(McbGw4GWiFiConfigFragment.class, handle(gw.getHandle())).getActivity();
        // the scan ends after 3 s
        runFor(3500);
        assertTrue(texts(page).contains("Office"));
        assertFalse(texts(page).contains("abcd1234"));
    }

    /** A report that came just before the Wi-Fi page was left does not keep later reports from it. */
    @Test
    public void theWiFiPageFollowsTheGatewayAfterBeingLeft() throws Exception {
        ShadowChoreographer.setPaused(true);
        SimGateway.restart(G4_SN);
        McbGwDev gw = (McbGwDev) addDevice(G4_SN);
        Intent intent = SimpleActivity.buildIntent(mApp, McbGw4GWiFiConfigFragment.class.getName(), handle(gw.getHandle()));
        ActivityController<? extends Activity> page = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        try {
            runFor(3500);
            String add = mApp.getString(R.string.mbgw_4g_add_wifi);
            assertTrue(texts(page.get()).contains(add));
            // the gateway reports, and the user leaves the page and comes back before it refreshes
            // (each report past the 2.5 s window in which the app merges repeats)
            Thread.sleep(2600);
            SimModel.get().post(Clib.UE_INFO_MODIFY, gw.getHandle(), 0);
            runFor(500);
            page.pause().resume();
            runFor(3000);
            // the gateway's Wi-Fi is switched off elsewhere
            SimGateway.of(SimModel.get().bySn(G4_SN)).mWifiOn = false;
            Thread.sleep(2600);
            SimModel.get().post(Clib.UE_INFO_MODIFY, gw.getHandle(), 0);
            runFor(6000);
            assertFalse(texts(page.get()).contains(add));
        } finally {
            page.pause().stop().destroy();
        }
    }

    /** An open network in the scan is joined at a tap, with no password asked. */
    @Test
    public void anOpenNetworkIsJoinedWithoutAPassword() throws Exception {
        ShadowChoreographer.setPaused(true);
        SimGateway.restart(G4_SN);
        McbGwDev gw = (McbGwDev) addDevice(G4_SN);
        ScanResult cafe = new ScanResult();
        cafe.SSID = "Cafe";
        cafe.capabilities = "[ESS]";
        WifiManager wifi = (WifiManager) ShareData.sAppContext.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Collections.singletonList(cafe));
        try {
            Activity page = openPage(McbGw4GWiFiConfigFragment.class, handle(gw.getHandle())).getActivity();
            runFor(3500);
            click(page, "Cafe");
            assertEquals("Cafe", SimModel.get().bySn(G4_SN).mSsid);
            waitFor(() -> SimModel.get().bySn(G4_SN).mOnline);
        } finally {
            shadowOf(wifi).setScanResults(Collections.<ScanResult>emptyList());
        }
    }

    /** The 4G gateway joins a Wi-Fi network with its password; one under 8 characters is refused. */
    @Test
    public void join4gGatewayToWiFi() throws Exception {
        SimGateway.restart(G4_SN);
        McbGwDev gw = (McbGwDev) addDevice(G4_SN);
        Bundle extras = handle(gw.getHandle());
        extras.putString("k.ssid", "Office");
        Activity page = openPage(McbGwInputPwdFragment.class, extras).getActivity();
        ClearableLinedEditText pwd = page.findViewById(R.id.clearable_edittext_edt_input);

        pwd.getInputEditView().setText("1234");
        page.findViewById(R.id.btn_ssid_next).performClick();
        runFor(500);
        assertEquals(mApp.getString(R.string.mbgw_network_error_no_wifipsd_short), lastToast());
        assertTrue(SimModel.get().bySn(G4_SN).mOnline);

        pwd.getInputEditView().setText("abcd1234");
        page.findViewById(R.id.btn_ssid_next).performClick();
        // the gateway restarts on that network
        assertTrue(page.isFinishing());
        assertFalse(SimModel.get().bySn(G4_SN).mOnline);
        waitFor(() -> SimModel.get().bySn(G4_SN).mOnline);
    }

    /** The gateway's hotspot takes a new name and password; an empty name, a short password are refused. */
    @Test
    public void setTheHotspot() throws Exception {
        SimGateway.restart(S3_SN);
        McbGwDev gw = (McbGwDev) addDevice(S3_SN);
        Activity page = openPage(McbGwApConfigFragment.class, handle(gw.getHandle())).getActivity();
        SimGateway sim = SimGateway.of(SimModel.get().bySn(S3_SN));
        String save = mApp.getString(com.galmevo.base.R.string.bsvw_comm_save);
        EditText ssid = page.findViewById(R.id.edt_ap_ssid);
        EditText pwd = page.findViewById(R.id.edt_ap_pwd);

        ssid.setText("");
        click(page, save);
        assertEquals(mApp.getString(R.string.mbgw_ap_ssid_empty), lastToast());

        ssid.setText("Home-AP");
        pwd.setText("1234");
        click(page, save);
        assertEquals(mApp.getString(R.string.mbgw_ap_pwd_empty), lastToast());
        assertEquals("Gateway-AP", sim.mAp.mSsid);

        pwd.setText("abcd1234");
        click(page, save);
        assertEquals("Home-AP", sim.mAp.mSsid);
        assertEquals("abcd1234", sim.mAp.mPwd);
        assertTrue(page.isFinishing());
    }

    /** The routing gateway's Wi-Fi is switched from WAN to LAN in the wheel. */
    @Test
    public void switchWiFiModeToLan() throws Exception {
        SimGateway.restart(S3_SN);
        McbGwDev gw = (McbGwDev) addDevice(S3_SN);
        Activity page = openPage(CmpgDeviceSettingFragment.class, handle(gw.getHandle())).getActivity();
        String lan = mApp.getString(R.string.mbgw_wifi_mode_lan);

        click(page, mApp.getString(R.string.mbgw_wifi_mode));
        ((CustomWheelView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_wheel2)).setValue(1);
        click(page, mApp.getString(com.galmevo.base.R.string.bsvw_comm_save));

        assertEquals(ClibNetworkAbility.WIFI_MODE_LAN, SimGateway.of(SimModel.get().bySn(S3_SN)).mWifiMode);
        waitFor(() -> texts(page).contains(lan));
    }

    /** The routing gateway is switched to pass its network through, and back to routing. */
    @Test
    public void switchRoutingToTransparent() throws Exception {
        SimGateway.restart(S3_SN);
        McbGwDev gw = (McbGwDev) addDevice(S3_SN);
        Bundle extras = handle(gw.getHandle());
        extras.putByte("mode.select.key", McbGwModeSelectFragment.TYPE_AP_MODE);
        Activity page = openPage(McbGwModeSelectFragment.class, extras).getActivity();
        SimGateway sim = SimGateway.of(SimModel.get().bySn(S3_SN));

        page.findViewById(R.id.rel_model_left).performClick();
        // the tapped panel is the highlighted one
        assertEquals(McbGwThemeProvider.getProvider().getSeltModeBgColor(),
                ((ColorDrawable) page.findViewById(R.id.rel_model_left).getBackground()).getColor());
        page.findViewById(R.id.btn_model_ok).performClick();
        assertEquals(McbGwS3Info.MODE_AP_TRANS, sim.mApMode);
        waitFor(() -> ((McbGwS3Dev) UiShareData.sApiFactory.getDev(S3_SN)).getApMode() == McbGwS3Info.MODE_AP_TRANS);

        page.findViewById(R.id.rel_model_right).performClick();
        page.findViewById(R.id.btn_model_ok).performClick();
        assertEquals(McbGwS3Info.MODE_AP_ROUTER, sim.mApMode);
    }

    /** A static WAN address takes a new gateway; one outside the address's subnet is refused. */
    @Test
    public void setTheStaticWanAddress() throws Exception {
        Activity page = openS3NetSetting(McbGwNetSettingFragment.TYPE_SHOW_WIRED);
        SimGateway sim = SimGateway.of(SimModel.get().bySn(S3_SN));
        String save = mApp.getString(com.galmevo.base.R.string.bsvw_comm_save);

        type(page, "10.0.0.1", "10.0.1.1");
        click(page, save);
        assertTrue(texts(page).contains(mApp.getString(R.string.mbgw_network_error_not_match)));
        click(page, mApp.getString(com.galmevo.base.R.string.bsvw_comm_ok));
        assertEquals("10.0.0.1", sim.mWan.mGatewayIp);

        type(page, "10.0.1.1", "10.0.0.254");
        click(page, save);
        assertEquals("10.0.0.254", sim.mWan.mGatewayIp);
        // the DNS left empty keeps the one the gateway had
        assertEquals("10.0.0.1", sim.mWan.mMainDNS);
        assertTrue(page.isFinishing());
    }

    /** The wired WAN is switched to PPPoE, which needs its account, and to DHCP. */
    @Test
    public void switchTheWanToPppoeAndDhcp() throws Exception {
        Activity page = openS3NetSetting(McbGwNetSettingFragment.TYPE_SHOW_WIRED);
        SimGateway sim = SimGateway.of(SimModel.get().bySn(S3_SN));
        String save = mApp.getString(com.galmevo.base.R.string.bsvw_comm_save);

        Ui.tap(page, mApp.getString(R.string.mbgw_network_pppoe));
        runFor(500);
        click(page, save);
        assertTrue(texts(page).contains(mApp.getString(R.string.mbgw_network_error_no_account)));
        click(page, mApp.getString(com.galmevo.base.R.string.bsvw_comm_ok));

        Ui.tap(page, mApp.getString(R.string.mbgw_network_dhcp));
        runFor(500);
        click(page, save);
        assertEquals(2, sim.mWan.mNetworkType);
        assertTrue(page.isFinishing());
    }

    /** The S3 gateway, restarted and added, and its network settings page of this type. */
    private Activity openS3NetSetting(int type) throws Exception {
        SimGateway.restart(S3_SN);
        McbGwDev gw = (McbGwDev) addDevice(S3_SN);
        Bundle extras = handle(gw.getHandle());
        extras.putInt("net.setting.type", type);
        return openPage(McbGwNetSettingFragment.class, extras).getActivity();
    }

    /** Types into the shown edit box that holds the old text (the last one: the pool's, not the gateway's). */
    private void type(Activity page, String old, String text) {
        EditText box = findEdit(page.getWindow().getDecorView(), old, null);
        assertNotNull(old, box);
        box.setText(text);
        runFor(200);
    }

    private static EditText findEdit(View v, String text, EditText found) {
        if (v instanceof EditText && text.equals(((EditText) v).getText().toString())) {
            found = (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                found = findEdit(((ViewGroup) v).getChildAt(i), text, found);
            }
        }
        return found;
    }
}
