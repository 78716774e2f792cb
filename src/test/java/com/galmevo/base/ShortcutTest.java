/*
 * Tests the quick-control pop-up through a switch subclass whose power state lives in static
 * fields, and the desktop shortcut path from a pinned shortcut through the splash activity to the
 * device page. The pop-up is shown over a device-info page in the same activity. Taps go through
 * performClick and Ui, and results are read from shown texts and started intents. The shortcut
 * tests build the splash from the shortcut's intent, run the clock for 6.5 s, then check the
 * started page or the failure toast, and that the splash is finishing.
 */
package com.galmevo.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.LauncherInterface;
import com.galmevo.base.cmpg.CmpgDeviceInfoFragment;
import com.galmevo.base.helper.LauncherHelper;
import com.galmevo.base.shortcut.CmpgDevShortFragment;
import com.galmevo.base.shortcut.DevShortcutSwitchFragment;
import com.galmevo.base.ui.activity.SplashLauncherActivity;
import com.galmevo.sim.SimWifiDev;
import com.galmevo.test.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The quick-control pop-up (the switch kind, as device modules subclass it: their own kinds come
 * with them), opening a device from a desktop shortcut.
 */
public class ShortcutTest extends AppTest {

    /** A device module's switch pop-up: one state text, power kept by the "device". */
    public static class SwitchPage extends DevShortcutSwitchFragment {
        /**
         * Static because showThisPage is given the class, not an instance, so the test sets and
         * reads the fake device's power here; both fields must be set before the pop-up opens.
         */
        static boolean sOn;
        /**
         * What ctrlPower reports: 0 lets the switch go through, and any other value is returned
         * unchanged with sOn left as it was.
         */
        static int sResult;

        @Override
        protected boolean isPowerOn() {
            return sOn;
        }

        @Override
        protected void showControlResult(boolean powerOn) {
        }

        @Override
        protected int ctrlPower(boolean powerOn) {
            // Only a result of 0 changes the power, so a refused control keeps the old state, as
            // the failure part of the test expects.
            if (sResult == 0) {
                sOn = powerOn;
            }
            return sResult;
        }

        @Override
        protected int[] getStateDrawableRids(boolean powerOn) {
            // One drawable, paired with the single text from getStateDescTexts.
            return new int[]{R.drawable.bsvw_comm_upgrade};
        }

        @Override
        protected String[] getStateDescTexts(boolean powerOn) {
            // The state text the test looks for on screen, "on" or "off" for the given power.
            return new String[]{powerOn ? "on" : "off"};
        }
    }

    @Test
    public void switchPopUpTogglesPowerAndOpensTheControlPage() throws Exception {
        SimWifiDev.register();
        BaseDev dev = addDevice(250000000001L);
        Bundle extras = new Bundle();
        extras.putInt("bf.k.handle", dev.getHandle());
        CmpgDeviceInfoFragment parent = openPage(CmpgDeviceInfoFragment.class, extras);
        // Both fields are reset before the run, since static values outlive the test that set
        // them.
        SwitchPage.sOn = false;
        SwitchPage.sResult = 0;
        // the pop-up opens over the page, in the same activity
        CmpgDevShortFragment.showThisPage(parent, dev.getHandle(), SwitchPage.class);
        runFor(500);
        // The pop-up shares the parent's activity, so its views are looked up there.
        Activity popUp = parent.getActivity();
        assertTrue(Ui.shows(popUp, "off"));

        // With the power off, a tap asks for on; sResult is 0, so the fake applies it and the
        // shown text changes to "on".
        popUp.findViewById(R.id.btn_ctrl_switch).performClick();
        assertTrue(SwitchPage.sOn);
        assertTrue(Ui.shows(popUp, "on"));

        // the device refuses: the state stays and a tip shows
        SwitchPage.sResult = -5;
        runFor(600);
        popUp.findViewById(R.id.btn_ctrl_switch).performClick();
        // With -5 returned, the power stays on and the failure tip shows; after 3 s more the tip
        // is gone.
        assertTrue(SwitchPage.sOn);
        assertTrue(Ui.shows(popUp, mApp.getString(R.string.bsvw_comm_ctrl_failure_tips)));
        runFor(3000);
        assertFalse(Ui.shows(popUp, mApp.getString(R.string.bsvw_comm_ctrl_failure_tips)));

        Ui.tap(popUp, mApp.getString(R.string.bsvw_dev_short_control_page));
        // Opening the control page starts a new activity for CmpgDeviceInfoFragment, named in the
        // "ba.k.fn" extra.
        assertEquals(CmpgDeviceInfoFragment.class.getName(),
                shadowOf(mApp).getNextStartedActivity().getStringExtra("ba.k.fn"));
        runFor(500);
        // Half a second later the control-page text is no longer shown, so the pop-up has closed.
        assertFalse(Ui.shows(popUp, mApp.getString(R.string.bsvw_dev_short_control_page)));
    }

    @Test
    public void desktopShortcutOpensItsDevice() throws Exception {
        SimWifiDev.register();
        BaseDev dev = addDevice(250000000001L);
        ((LauncherInterface) dev).createLauncher("Desk lamp");
        ShortcutManager shortcuts = (ShortcutManager) mApp.getSystemService(Context.SHORTCUT_SERVICE);
        // The shadow ShortcutManager keeps the shortcuts the device pinned; the last one is taken
        // as the one createLauncher just added.
        List<ShortcutInfo> pinned = shortcuts.getPinnedShortcuts();
        assertEquals("Desk lamp", pinned.get(pinned.size() - 1).getShortLabel().toString());
        Intent shortcut = pinned.get(pinned.size() - 1).getIntent();

        // the app's pages are closed; the user taps the shortcut
        Activity splash = Robolectric.buildActivity(SplashLauncherActivity.class, shortcut).setup().get();
        // 6.5 s of clock lets the splash get through its waits and start the device page.
        runFor(6500);
        Intent next = shadowOf(mApp).getNextStartedActivity();
        assertEquals(CmpgDeviceInfoFragment.class.getName(), next.getStringExtra("ba.k.fn"));
        // getIntExtra gives 0 when the extra is absent, so a missing handle fails this check.
        assertEquals(dev.getHandle(), next.getIntExtra("bf.k.handle", 0));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void shortcutOfARemovedDeviceFails() throws Exception {
        // mistake: a shortcut left on the desktop for a device no longer in the list
        Intent shortcut = new Intent(mApp.getPackageName() + ".launcher.SPLASH")
                .setPackage(mApp.getPackageName())
                .putExtra(LauncherHelper.SF_LH_SN, 250000000002L)
                .putExtra(LauncherHelper.SF_LH_M_SN, 0L);
        // The hand-built intent carries a serial number that no device in the list has, with 0 in
        // the second serial field.
        Activity splash = Robolectric.buildActivity(SplashLauncherActivity.class, shortcut).setup().get();
        runFor(6500);
        // For that unknown device the splash shows the start-failed toast and closes.
        assertEquals(mApp.getString(R.string.bsvw_launcher_start_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }
}
