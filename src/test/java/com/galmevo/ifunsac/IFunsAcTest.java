/*
 * Drives the simulated iFuns router's pages: renaming an AP, creating, renaming and linking
 * strategies, and the WAN, LAN and hotspot settings. Settings pages open with
 * handle(wifi(ROUTER)), get their fields filled by type(), and act when apply() broadcasts the tab
 * page's action. Each test then checks the toast or warning and whether the router's values, read
 * from the app's device or from SimRouter's state, changed or stayed as they were. The strategy
 * helpers add a strategy through the device and find it again by name, and the renaming and
 * linking tests build on their index.
 */
package com.galmevo.ifunsac;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import com.galmevo.base.api.BaseDev;
import com.galmevo.ifunsac.data.ClibApTemplateItem;
import com.galmevo.ifunsac.data.ClibRouterStat;
import com.galmevo.ifunsac.dev.IFunsAcDev;
import com.galmevo.ifunsac.ui.IFunsAcControlFragment;
import com.galmevo.ifunsac.ui.IFunsAcExtranetFragment;
import com.galmevo.ifunsac.ui.IFunsAcIntranetFragment;
import com.galmevo.ifunsac.ui.IFunsAcNameEditFragment;
import com.galmevo.ifunsac.ui.IFunsAcTabFragment;
import com.galmevo.ifunsac.ui.IFunsAcWlanSettingFragment;
import com.galmevo.irrt.IrModulesTest;
import com.galmevo.view.edit.ClearableLinedEditText;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The iFuns router: an AP is renamed; strategies are created, renamed and linked to
 * APs; WAN, LAN and hotspot settings are checked and taken.
 */
public class IFunsAcTest extends IrModulesTest {
    private static final long ROUTER = 150000000404L;

    /** What the tab page's "Apply" does: it tells the shown settings page. */
    private void apply(String action) {
        // LocalBroadcastManager.sendBroadcast delivers on the main looper rather than at once, so
        // the looper has to run before the page has reacted.
        LocalBroadcastManager.getInstance(mApp).sendBroadcast(new Intent(action));
        runFor(500);
    }

    /**
     * Sets the text directly, with no key events; the view under the id has to be an EditText or
     * the cast fails.
     */
    private static void type(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    @Test
    public void renamesAnAccessPoint() throws Exception {
        BaseDev dev = wifi(ROUTER);
        Bundle args = handle(dev);
        // The AP list's edit style with the AP's id and its current name, so the page renames AP 2
        // rather than creating anything.
        args.putInt("bf.k.style", IFunsAcNameEditFragment.STYLE_AP_LIST_EDIT);
        args.putByte("nf.k.ap_id", (byte) 2);
        args.putString("nf.k.name", "AP-2");
        IFunsAcNameEditFragment page = openPage(IFunsAcNameEditFragment.class, args);
        ((ClearableLinedEditText) page.getActivity().findViewById(R.id.cledt_input_content)).setInputText("Hall");
        page.getActivity().findViewById(R.id.btn_ifac_next_or_ok).performClick();

        waitFor(() -> "Hall".equals(this.<IFunsAcDev>dev(ROUTER).getRouterStat().findApItem((byte) 2).getApName()));
    }

    @Test
    public void aHotspotPasswordOfSevenCharactersIsRefused() throws Exception {
        IFunsAcWlanSettingFragment page = openPage(IFunsAcWlanSettingFragment.class, handle(wifi(ROUTER)));
        type(page.getActivity(), R.id.edt_wlan_ssid, "Home");
        // Seven characters, one short of the eight the accepted password in
        // theHotspotTakesANewName has.
        type(page.getActivity(), R.id.edt_wlan_password, "1234567");
        apply(IFunsAcTabFragment.BROADCAST_INTENT_FLAG_HOTSPOT);
        assertEquals(str(R.string.ifac_wlan_pwd_too_short), toast());
        // The SSID is still the router's earlier one, so nothing was sent.
        assertEquals("iFuns", this.<IFunsAcDev>dev(ROUTER).getApConfig().getSsid());
    }

    @Test
    public void aDhcpRangeHoldingTheGatewayIsRefused() throws Exception {
        IFunsAcIntranetFragment page = openPage(IFunsAcIntranetFragment.class, handle(wifi(ROUTER)));
        type(page.getActivity(), R.id.edt_intranet_gateway_ip, "192.168.10.1");
        type(page.getActivity(), R.id.edt_intranet_gateway_mask, "255.255.255.0");
        type(page.getActivity(), R.id.edt_intranet_start_ip, "192.168.10.1");
        type(page.getActivity(), R.id.edt_intranet_end_ip, "192.168.10.50");
        apply(IFunsAcTabFragment.BROADCAST_INTENT_FLAG_INTRANET);
        assertTrue(shows(page.getActivity(), str(R.string.ifac_dhcp_not_contain_gateway)));
        assertEquals("192.168.10.100", this.<IFunsAcDev>dev(ROUTER).getDhcpConfig().getStartIp());
    }

    @Test
    public void aStaticWanGatewayEqualToTheAddressIsRefused() throws Exception {
        IFunsAcExtranetFragment page = openPage(IFunsAcExtranetFragment.class, handle(wifi(ROUTER)));
        // Choosing static first makes the page read the address, mask, gateway and DNS fields.
        page.getActivity().findViewById(R.id.rab_switch_static_ip).performClick();
        type(page.getActivity(), R.id.edt_extranet_ip_addr, "10.0.0.5");
        type(page.getActivity(), R.id.edt_extranet_mask, "255.255.255.0");
        // The gateway is the same as the address 10.0.0.5.
        type(page.getActivity(), R.id.edt_extranet_gateway, "10.0.0.5");
        type(page.getActivity(), R.id.edt_extranet_first_dns, "10.0.0.1");
        apply(IFunsAcTabFragment.BROADCAST_INTENT_FLAG_EXTRANET);
        assertTrue(shows(page.getActivity(), str(R.string.ifac_gateway_error)));
    }

    private ClibRouterStat router() {
        return this.<IFunsAcDev>dev(ROUTER).getRouterStat();
    }

    /** The strategy of this name the router keeps, null if none. */
    private ClibApTemplateItem strategy(String name) {
        // Reads the items only when the router reports that it has any strategies.
        if (!router().existApTemplateItems()) {
            return null;
        }
        for (ClibApTemplateItem item : router().getApTemplateInfo().getItems()) {
            // The first strategy with this name wins if names repeat.
            if (name.equals(item.getName())) {
                return item;
            }
        }
        return null;
    }

    /** Adds a strategy as the create pages do; returns its index. */
    private byte addStrategy(String name) throws Exception {
        ClibApTemplateItem item = new ClibApTemplateItem();
        item.setName(name);
        // Adds through the device as the create pages do; 0 is the accepted request.
        assertEquals(0, this.<IFunsAcDev>dev(ROUTER).ctrlApTemplateItem(item));
        waitFor(() -> strategy(name) != null);
        // past the app's merging of the router's repeated news
        runFor(3000);
        // Non-null here, since the wait above found it.
        return strategy(name).getIndex();
    }

    /** A strategy is named, then needs its WLAN's name. */
    @Test
    public void aNewStrategyNeedsItsWlanName() throws Exception {
        Bundle args = handle(wifi(ROUTER));
        args.putInt("bf.k.style", IFunsAcNameEditFragment.STYLE_STRATEGY_CREATE);
        IFunsAcNameEditFragment page = openPage(IFunsAcNameEditFragment.class, args);
        ((ClearableLinedEditText) page.getActivity().findViewById(R.id.cledt_input_content)).setInputText("Guests");
        page.getActivity().findViewById(R.id.btn_ifac_next_or_ok).performClick();
        // Naming a new strategy moves on to its WLAN page rather than saving straight away.
        IFunsAcWlanSettingFragment wlan = nextPage(IFunsAcWlanSettingFragment.class);

        // With no SSID typed, the strategy is not created and the toast asks for one.
        wlan.getActivity().findViewById(R.id.btn_next_or_ok).performClick();
        runFor(500);
        assertEquals(str(R.string.ifac_wlan_no_ssid), toast());
        type(wlan.getActivity(), R.id.edt_wlan_ssid, "Guest-WiFi");
        wlan.getActivity().findViewById(R.id.btn_next_or_ok).performClick();
        // Only now is the strategy created, carrying the typed SSID.
        waitFor(() -> strategy("Guests") != null);
        assertEquals("Guest-WiFi", strategy("Guests").getSsid());
    }

    /** A strategy is renamed. */
    @Test
    public void renamesAStrategy() throws Exception {
        wifi(ROUTER);
        byte index = addStrategy("Office");
        Bundle args = handle(dev(ROUTER));
        args.putInt("bf.k.style", IFunsAcNameEditFragment.STYLE_STRATEGY_EDIT);
        // The index addStrategy returned says which strategy the page renames.
        args.putByte("nf.k.template_id", index);
        IFunsAcNameEditFragment page = openPage(IFunsAcNameEditFragment.class, args);
        ((ClearableLinedEditText) page.getActivity().findViewById(R.id.cledt_input_content)).setInputText("Staff");
        page.getActivity().findViewById(R.id.btn_ifac_next_or_ok).performClick();
        waitFor(() -> strategy("Staff") != null);
        // The same index shows the strategy was renamed, not added anew.
        assertEquals(index, strategy("Staff").getIndex());
    }

    /** The APs ticked for a strategy are linked to it. */
    @Test
    public void linksAnApToAStrategy() throws Exception {
        wifi(ROUTER);
        byte index = addStrategy("Hall");
        Bundle args = handle(dev(ROUTER));
        // the strategy's AP picker
        args.putInt("bf.k.style", 1);
        // The strategy whose APs the picker links.
        args.putByte("acf.k.template_id", index);
        IFunsAcControlFragment page = openPage(IFunsAcControlFragment.class, args);
        tapText(page.getActivity(), "AP-3");
        page.getActivity().findViewById(R.id.btn_ifac_ok).performClick();
        waitFor(() -> router().findApItem((byte) 3).mTemplateId == index);
        // AP 1 was not ticked, so it keeps template id 0.
        assertEquals(0, router().findApItem((byte) 1).mTemplateId);
    }

    /** A static WAN address is taken; the repeater is switched on. */
    @Test
    public void aStaticWanAddressIsTaken() throws Exception {
        IFunsAcExtranetFragment page = openPage(IFunsAcExtranetFragment.class, handle(wifi(ROUTER)));
        page.getActivity().findViewById(R.id.rab_switch_static_ip).performClick();
        type(page.getActivity(), R.id.edt_extranet_ip_addr, "10.0.0.5");
        type(page.getActivity(), R.id.edt_extranet_mask, "255.255.255.0");
        type(page.getActivity(), R.id.edt_extranet_gateway, "10.0.0.1");
        type(page.getActivity(), R.id.edt_extranet_first_dns, "10.0.0.1");
        apply(IFunsAcTabFragment.BROADCAST_INTENT_FLAG_EXTRANET);
        assertEquals(str(R.string.bsvw_comm_apply_success_tips), toast());
        // The simulated router's WAN type moves to 1 once the static settings are applied.
        waitFor(() -> SimRouter.state(sim(ROUTER)).mWanNetType == 1);

        // The repeater checkbox is sent on its own click, with no apply.
        page.getActivity().findViewById(R.id.chb_extranet_wifi_repeat).performClick();
        waitFor(() -> SimRouter.state(sim(ROUTER)).mRepeat);
    }

    /** The LAN moves to 192.168.20.x with its DHCP range. */
    @Test
    public void theLanMovesToAnotherSubnet() throws Exception {
        IFunsAcIntranetFragment page = openPage(IFunsAcIntranetFragment.class, handle(wifi(ROUTER)));
        type(page.getActivity(), R.id.edt_intranet_gateway_ip, "192.168.20.1");
        type(page.getActivity(), R.id.edt_intranet_gateway_mask, "255.255.255.0");
        type(page.getActivity(), R.id.edt_intranet_start_ip, "192.168.20.100");
        type(page.getActivity(), R.id.edt_intranet_end_ip, "192.168.20.150");
        apply(IFunsAcTabFragment.BROADCAST_INTENT_FLAG_INTRANET);
        waitFor(() -> "192.168.20.100".equals(this.<IFunsAcDev>dev(ROUTER).getDhcpConfig().getStartIp()));
        // The simulated router's gateway moves too, not only the app's DHCP values.
        assertEquals("192.168.20.1", SimRouter.state(sim(ROUTER)).mGateway);
    }

    /** The hotspot takes a new name and password. */
    @Test
    public void theHotspotTakesANewName() throws Exception {
        IFunsAcWlanSettingFragment page = openPage(IFunsAcWlanSettingFragment.class, handle(wifi(ROUTER)));
        type(page.getActivity(), R.id.edt_wlan_ssid, "Home-Net");
        type(page.getActivity(), R.id.edt_wlan_password, "abcd1234");
        apply(IFunsAcTabFragment.BROADCAST_INTENT_FLAG_HOTSPOT);
        assertEquals(str(R.string.bsvw_comm_apply_success_tips), toast());
        waitFor(() -> "Home-Net".equals(this.<IFunsAcDev>dev(ROUTER).getApConfig().getSsid()));
    }

    /** A LAN mask whose first bit is 0 is refused, though its ones run on unbroken. */
    @Test
    public void aLanMaskStartingWithAZeroIsRefused() throws Exception {
        IFunsAcIntranetFragment page = openPage(IFunsAcIntranetFragment.class, handle(wifi(ROUTER)));
        // Read before the change so the test can show it stays.
        String start = this.<IFunsAcDev>dev(ROUTER).getDhcpConfig().getStartIp();
        type(page.getActivity(), R.id.edt_intranet_gateway_ip, "192.168.30.1");
        // 127 is 01111111 in binary, so this mask reads as one 0, then 23 ones, then 8 zeros.
        type(page.getActivity(), R.id.edt_intranet_gateway_mask, "127.255.255.0");
        type(page.getActivity(), R.id.edt_intranet_start_ip, "192.168.30.100");
        type(page.getActivity(), R.id.edt_intranet_end_ip, "192.168.30.150");
        apply(IFunsAcTabFragment.BROADCAST_INTENT_FLAG_INTRANET);
        assertTrue(shows(page.getActivity(), str(R.string.ifac_mask_error)));
        assertEquals(start, this.<IFunsAcDev>dev(ROUTER).getDhcpConfig().getStartIp());
    }
}
