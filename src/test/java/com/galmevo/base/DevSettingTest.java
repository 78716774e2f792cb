/*
 * Exercises the settings, details, "more" menu, ring choice and appliance-type pages of one
 * simulated Wi-Fi device. Before each test, addDev registers the simulated Wi-Fi device kind and
 * adds device 250000000001. It also deletes any ring stored for that device and rebuilds mExtras
 * with only the device handle. Each test opens a page, taps visible text through Ui, and advances
 * time with runFor. It then checks toasts through ShadowToast, started activities through
 * shadowOf(mApp), and device state through SimModel, the API factory or CommRingHelper.
 */
package com.galmevo.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.cmpg.CmpgChoseEquipFragment;
import com.galmevo.base.cmpg.CmpgDeviceInfoFragment;
import com.galmevo.base.cmpg.CmpgDeviceSettingFragment;
import com.galmevo.base.cmpg.CmpgRingChoseFragment;
import com.galmevo.base.helper.CommRingHelper;
import com.galmevo.base.helper.PopMenuHelper;
import com.galmevo.base.helper.WnEquipTypeHelper;
import com.galmevo.sim.SimModel;
import com.galmevo.sim.SimWifiDev;
import com.galmevo.test.AppTest;
import com.galmevo.wukit.data.Clib;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Device settings, details, the "more" menu, alarm ring, appliance type, on a generic Wi-Fi
 * device of the stand-in (device modules bring their own rows, timer lists, shortcuts and plug
 * types).
 */
public class DevSettingTest extends AppTest {
    /**
     * The device added before every test; its handle and serial number key every page opened here.
     */
    private BaseDev mDev;
    /**
     * Holds only "bf.k.handle", which is enough for the settings, details and appliance-type
     * pages.
     */
    private Bundle mExtras;

    @Before
    public void addDev() throws Exception {
        // The simulated Wi-Fi device kind is registered first, and only then is the device added.
        SimWifiDev.register();
        mDev = addDevice(250000000001L);
        // the device's ring is stored with the app's data: none from an earlier run
        CommRingHelper.getInstance().removeRingItem(250000000001L);
        // A fresh bundle each test, so no extra from an earlier test reaches a page.
        mExtras = new Bundle();
        mExtras.putInt("bf.k.handle", mDev.getHandle());
    }

    @Test
    public void settingsShowInfoAndUpdateRows() throws Exception {
        CmpgDeviceSettingFragment page = openPage(CmpgDeviceSettingFragment.class, mExtras);
        assertTrue(Ui.shows(page.getActivity(), mApp.getString(R.string.bsvw_dev_setting_check_update)));
        // The page must show the literal text "1.0.0".
        assertTrue(Ui.shows(page.getActivity(), "1.0.0"));
        // mistake: checking a device that runs the newest firmware
        Ui.tap(page.getActivity(), mApp.getString(R.string.bsvw_dev_setting_check_update));
        // This device already runs the newest firmware, so the check ends in the "newest" toast
        // rather than an update.
        assertEquals(mApp.getString(R.string.bsvw_dev_setting_update_newest), ShadowToast.getTextOfLatestToast());

        // the section title and its row read the same: the row is the second
        String info = mApp.getString(R.string.bsvw_dev_setting_dev_info);
        // Both the section title and its row carry this text. For example, two matches come back
        // as [title, row], and index size-1 = 1 picks the row.
        List<TextView> infos = Ui.findAll(page.getActivity().getWindow().getDecorView(), info, new ArrayList<TextView>());
        Ui.tap(infos.get(infos.size() - 1), info);
        Intent next = shadowOf(mApp).getNextStartedActivity();
        // The next page is started as an activity that names its fragment class under "ba.k.fn"
        // and passes the same handle on.
        assertEquals(CmpgDeviceInfoFragment.class.getName(), next.getStringExtra("ba.k.fn"));
        assertEquals(mDev.getHandle(), next.getIntExtra("bf.k.handle", 0));
    }

    @Test
    public void detailsShowDebugGroupsAfterSevenTapsAndOfflineBar() throws Exception {
        CmpgDeviceInfoFragment page = openPage(CmpgDeviceInfoFragment.class, mExtras);
        // Lets the details page load its groups before visibility is checked.
        runFor(1000);
        String sys = mApp.getString(R.string.bsvw_dev_info_sys_info);
        // a debug row: the running time of the system group
        String debug = mApp.getString(R.string.bsvw_dev_info_online_time);
        assertTrue(Ui.shows(page.getActivity(), sys));
        assertTrue(Ui.shows(page.getActivity(), "sim-wifi"));
        assertFalse(Ui.shows(page.getActivity(), debug));

        String sn = mApp.getString(R.string.bsvw_dev_info_sys_sn);
        // Six taps on the serial-number row leave one to go: the prompt's "XX" is replaced by "1",
        // and the debug row stays hidden.
        for (int i = 1; i <= 6; i++) {
            Ui.tap(page.getActivity(), sn);
        }
        assertEquals(mApp.getString(R.string.bsvw_dev_info_click_prompt).replace("XX", "1"),
                ShadowToast.getTextOfLatestToast());
        assertFalse(Ui.shows(page.getActivity(), debug));
        // The seventh tap reveals the debug groups; 200 ms lets the page redraw.
        Ui.tap(page.getActivity(), sn);
        runFor(200);
        assertTrue(Ui.shows(page.getActivity(), debug));

        // Taking the simulated network down makes the device go offline, and a second later the
        // offline bar's text is shown.
        SimModel.get().setNetUp(false);
        runFor(1000);
        assertTrue(Ui.shows(page.getActivity(), mApp.getString(R.string.commom_dev_offline)));
    }

    @Test
    public void moreMenuRebootsTheDevice() throws Exception {
        CmpgDeviceInfoFragment page = openPage(CmpgDeviceInfoFragment.class, mExtras);
        // The menu must be built and bound before the title bar's "more" button can be found
        // below.
        PopMenuHelper.buildInstance(page).addMenuItem(PopMenuHelper.MenuType.DETAIL_INFO)
                .addMenuItem(PopMenuHelper.MenuType.WIFI_REBOOT).bindToFragment();
        // The "more" button is found by a tag equal to its drawable's resource id.
        page.getActivity().getWindow().getDecorView().findViewWithTag(R.drawable.fmwk_ic_bar_more).performClick();
        PopupWindow menu = shadowOf(mApp).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        String reboot = mApp.getString(R.string.bsvw_dev_setting_remote_reboot);
        Ui.tap(Ui.find(menu.getContentView(), reboot), reboot);
        // Picking the item closes the popup before the confirmation appears.
        assertFalse(menu.isShowing());
        runFor(500);
        Ui.tap(page.getActivity(), mApp.getString(R.string.bsvw_comm_reboot));
        runFor(1000);
        // Right after the confirmed reboot the device reports offline; after SimModel.REBOOT_MS
        // more it is online again.
        assertFalse(UiShareData.sApiFactory.getDev(mDev.getHandle()).isOnline());
        runFor(SimModel.REBOOT_MS);
        assertTrue(UiShareData.sApiFactory.getDev(mDev.getHandle()).isOnline());
        // a device that is away cannot be restarted
        SimModel.get().setNetUp(false);
        // With the network down, the native reboot call returns RS_OFFLINE instead of restarting
        // the device.
        assertEquals(Clib.RS_OFFLINE, Clib.jniRebootWiFiDevice(mDev.getHandle()));
    }

    @Test
    public void chosenRingIsSavedForTheDevice() throws Exception {
        Bundle extras = new Bundle();
        // The ring page is keyed by serial number, not handle, with type 1.
        extras.putLong("ring.chose.sn", mDev.getSn());
        extras.putInt("ring.chose.type", 1);
        CmpgRingChoseFragment page = openPage(CmpgRingChoseFragment.class, extras);
        runFor(1000);
        String[] rings = mApp.getResources().getStringArray(R.array.bsvw_comm_rings);
        // Picks the third entry of the ring array, and the saved item's name must match it.
        Ui.tap(page.getActivity(), rings[2]);
        Ui.tap(page.getActivity(), mApp.getString(R.string.bsvw_comm_ok));
        assertTrue(page.getActivity().isFinishing());
        assertEquals(rings[2], CommRingHelper.getInstance().getRingItemBySn(mDev.getSn()).name);
        // a device removed by the user takes its ring along
        CmpgDeviceInfoFragment host = openPage(CmpgDeviceInfoFragment.class, mExtras);
        // This swipe action on the details page leads to a confirmation dialog; 500 ms lets it
        // show.
        UiShareData.sApiFactory.getDev(mDev.getHandle()).doSwipeAction(host, 20);
        runFor(500);
        // the linkage app asks first
        Ui.tap(host.getActivity(), mApp.getString(R.string.bsvw_comm_ok));
        runFor(1000);
        // Once the device is deleted, its ring is gone from CommRingHelper.
        assertNull(CommRingHelper.getInstance().getRingItemBySn(mDev.getSn()));
    }

    @Test
    public void applianceTypeTickFollowsTheTap() throws Exception {
        CmpgChoseEquipFragment page = openPage(CmpgChoseEquipFragment.class, mExtras);
        // Type 2's icon starts dimmed at alpha 0.3 and is fully opaque (1) after its name is
        // tapped.
        String fan = WnEquipTypeHelper.getInstance().getEquipName(2);
        assertEquals(0.3f, equipIcon(page, fan).getAlpha(), 0.01f);
        Ui.tap(page.getActivity(), fan);
        runFor(100);
        assertEquals(1f, equipIcon(page, fan).getAlpha(), 0.01f);
        // Back stores the type in the device dictionary, which comes with the community part
        page.getActivity().onBackPressed();
        assertTrue(page.getActivity().isFinishing());
    }

    /**
     * Finds the label with this name, then looks up the icon within the label's parent. This
     * assumes label and icon share one parent, so the icon read belongs to the same row.
     */
    private static View equipIcon(CmpgChoseEquipFragment page, String name) {
        return ((View) Ui.find(page.getActivity(), name).getParent()).findViewById(R.id.imgv_chose_equip);
    }
}
