package com.galmevo.ifunsac;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import com.galmevo.base.api.BaseDev;
import com.galmevo.ifunsac.dev.IFunsAcDev;
import com.galmevo.ifunsac.ui.IFunsAcIntranetFragment;
import com.galmevo.ifunsac.ui.IFunsAcNameEditFragment;
import com.galmevo.ifunsac.ui.IFunsAcTabFragment;
import com.galmevo.ifunsac.ui.IFunsAcWlanSettingFragment;
import com.galmevo.irrt.IrModulesTest;
import com.galmevo.view.edit.ClearableLinedEditText;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 2, 7 and 8 of the iFuns router: an AP is renamed; hotspot and LAN settings are checked. */
public class IFunsAcTest extends IrModulesTest {
    private static final long ROUTER = 150000000404L;

    /** What the tab page's "Apply" does: it tells the shown settings page. */
    private void apply(String action) {
        LocalBroadcastManager.getInstance(mApp).sendBroadcast(new Intent(action));
        runFor(500);
    }

    private static void type(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    @Test
    public void renamesAnAccessPoint() throws Exception {
        BaseDev dev = addDevice(ROUTER);
        Bundle args = handle(dev);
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
        IFunsAcWlanSettingFragment page = openPage(IFunsAcWlanSettingFragment.class, handle(addDevice(ROUTER)));
        type(page.getActivity(), R.id.edt_wlan_ssid, "Home");
        type(page.getActivity(), R.id.edt_wlan_password, "1234567");
        apply(IFunsAcTabFragment.BROADCAST_INTENT_FLAG_HOTSPOT);
        assertEquals(str(R.string.ifac_wlan_pwd_too_short), toast());
        assertEquals("iFuns", this.<IFunsAcDev>dev(ROUTER).getApConfig().getSsid());
    }

    @Test
    public void aDhcpRangeHoldingTheGatewayIsRefused() throws Exception {
        IFunsAcIntranetFragment page = openPage(IFunsAcIntranetFragment.class, handle(addDevice(ROUTER)));
        type(page.getActivity(), R.id.edt_intranet_gateway_ip, "192.168.10.1");
        type(page.getActivity(), R.id.edt_intranet_gateway_mask, "255.255.255.0");
        type(page.getActivity(), R.id.edt_intranet_start_ip, "192.168.10.1");
        type(page.getActivity(), R.id.edt_intranet_end_ip, "192.168.10.50");
        apply(IFunsAcTabFragment.BROADCAST_INTENT_FLAG_INTRANET);
        assertTrue(shows(page.getActivity(), str(R.string.ifac_dhcp_not_contain_gateway)));
        assertEquals("192.168.10.100", this.<IFunsAcDev>dev(ROUTER).getDhcpConfig().getStartIp());
    }
}
