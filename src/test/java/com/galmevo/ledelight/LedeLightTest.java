/*
 * Tests for the two Wi-Fi colour lights. They work through the app's device objects and pages and
 * check what the simulated device reports back. Each test plugs a light in by serial, then sends a
 * command. Some commands go straight through a control method on the device, which must return 0.
 * Others go through clicks on an opened page. The test then polls the device's state through
 * light() and stat() until it matches. A few tests read private view fields by reflection, and the
 * two view helpers search a page's view tree by type or by text.
 */
package com.galmevo.ledelight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galmevo.base.Ui;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.cmpg.CmpgDeviceSettingFragment;
import com.galmevo.ledelight.data.ClibLedeLightTimer;
import com.galmevo.ledelight.data.LedeLightOnStat;
import com.galmevo.ledelight.data.LedeLightTimerInfo;
import com.galmevo.ledelight.data.LedeLightStat;
import com.galmevo.ledelight.dev.LedeLightDev;
import com.galmevo.ledelight.dev.MagicLightDev;
import com.galmevo.ledelight.ui.LedeLightChoseColorFragment;
import com.galmevo.ledelight.ui.LedeLightPictureFragment;
import com.galmevo.ledelight.ui.LedeLightResetWiFiFragment;
import com.galmevo.ledelight.ui.LedeLightSceneFragment;
import com.galmevo.ledelight.ui.MagicLightPanelFragment;
import com.galmevo.sim.SimWifiSetup;
import com.galmevo.test.AndroidSystem;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.view.custom.CustomLightPanelView;
import com.galmevo.view.custom.CustomWcLightPanelView;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.data.word.ActionItem;
import com.galmevo.wukit.protocol.speech.data.word.ExecutorItem;
import com.galmevo.wukit.protocol.speech.data.word.ParamItem;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;
import com.galmevo.wukit.protocol.speech.impl.ParamType;
import com.galmevo.switchpanel.SwitchPartTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Wi-Fi colour lights of the simulated network: LEDE light 260000000301 (colour, scenes,
 * colour from a photo, timers, state after a power cut, Wi-Fi change) and L5 light 260000000302
 * (warm/cold white); factory reset.
 */
public class LedeLightTest extends SwitchPartTest {
    private static final long LEDE_SN = 260000000301L;
    /**
     * Goes through the same LedeLightDev cast as LEDE_SN. l5LightTurnsWarmWhite checks that this
     * serial in fact yields a MagicLightDev that supports warm/cold white.
     */
    private static final long MAGIC_SN = 260000000302L;
    // LedeLightPictureFragment's request of a picture from the gallery
    private static final int REQUEST_PHOTO = 11;

    /**
     * Asks the global factory again on every call rather than caching, so a polling condition
     * reads whatever device object the factory holds at that moment. If the serial belongs to
     * another kind of device, the cast throws ClassCastException.
     */
    private static LedeLightDev light(long sn) {
        return (LedeLightDev) UiShareData.sApiFactory.getDev(sn);
    }

    /**
     * Tests clone() this before setting fields and pass the copy to a control method. They then
     * poll this getter until the reported values match the copy.
     */
    private static LedeLightStat stat(long sn) {
        return light(sn).getLedeLight().getStat();
    }

    /**
     * These are the arguments that tie an opened page to one device: its integer handle under the
     * key bf.k.handle.
     */
    private static Bundle handle(LedeLightDev dev) {
        Bundle extras = new Bundle();
        extras.putInt("bf.k.handle", dev.getHandle());
        return extras;
    }

    /**
     * Depth-first, pre-order search that returns the first CheckBox at or below the view. It
     * returns null if there is none, for example when a row holds only text.
     */
    private static CheckBox checkBox(View view) {
        if (view instanceof CheckBox) {
            return (CheckBox) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CheckBox found = checkBox(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string. It clicks that
     * view or its nearest clickable ancestor and returns what performClick returns. It returns
     * false when no text matches.
     */
    private static boolean click(View view, String text) {
        // contentEquals is used because getText() returns a CharSequence that need not be a
        // String, for example a Spanned. String.equals would then fail even though the characters
        // match.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            // A label is often not clickable itself, so the search climbs to the row that holds
            // it. Climbing stops at the topmost View, whose parent is not a View.
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sets an opaque blue ARGB colour with colour brightness 30 directly on the device. It then
     * picks a scene by its displayed name on the scene page.
     */
    @Test
    public void coloursTheLightAndSetsAScene() throws Exception {
        LedeLightDev dev = (LedeLightDev) plug(LEDE_SN);
        LedeLightStat blue = stat(LEDE_SN).clone();
        blue.setColor(0xff0000ff);
        blue.setColorL(30);
        assertEquals(0, dev.ctrlState(blue));
        waitFor(() -> stat(LEDE_SN).getColor() == 0xff0000ff && stat(LEDE_SN).getColorL() == 30);

        LedeLightSceneFragment page = openPage(LedeLightSceneFragment.class, handle(dev));
        // The name is taken from the same string array the page shows, so the test follows
        // translations and still clicks the third entry.
        String third = page.getResources().getStringArray(R.array.wlgt_light_scene)[2];
        assertTrue(click(page.getView(), third));
        // The entry at array index 2 is expected to give mode id 3, one higher than its index, and
        // to leave the light switched on.
        waitFor(() -> stat(LEDE_SN).getModeId() == 3 && stat(LEDE_SN).isOnoff());
    }

    @Test
    public void l5LightTurnsWarmWhite() throws Exception {
        LedeLightDev dev = (LedeLightDev) plug(MAGIC_SN);
        assertTrue(dev instanceof MagicLightDev);
        assertTrue(dev.getLedeLight().isSupportWc());
        LedeLightStat warm = stat(MAGIC_SN).clone();
        warm.setCold(LedeLightStat.LIGHT_COLD_WARM);
        warm.setColdL(80);
        // ctrlModeWc sends the warm/cold white settings. The poll then confirms that the light
        // both entered that mode and took brightness 80.
        assertEquals(0, dev.ctrlModeWc(warm));
        waitFor(() -> stat(MAGIC_SN).isWcMode() && stat(MAGIC_SN).getColdL() == 80);
        assertEquals(LedeLightStat.LIGHT_COLD_WARM, stat(MAGIC_SN).getCold());
    }

    /**
     * Sets the neutral temperature at less than full brightness. It then checks that the white
     * panel highlights no preset.
     */
    @Test
    public void l5PanelHighlightsAWhitePresetOnlyAtFullBrightness() throws Exception {
        LedeLightDev dev = (LedeLightDev) plug(MAGIC_SN);
        // the "neutral" preset's colour temperature, dimmed to 60
        LedeLightStat dimmed = stat(MAGIC_SN).clone();
        dimmed.setCold(50);
        dimmed.setColdL(60);
        assertEquals(0, dev.ctrlModeWc(dimmed));
        waitFor(() -> stat(MAGIC_SN).isWcMode() && stat(MAGIC_SN).getColdL() == 60);

        MagicLightPanelFragment page = openPage(MagicLightPanelFragment.class, handle(dev));
        // Both fields are private and found by name at runtime. Renaming lightPanelView or
        // colourTempValueSelected fails this test with NoSuchFieldException rather than a compile
        // error.
        Field panel = MagicLightPanelFragment.class.getDeclaredField("lightPanelView");
        panel.setAccessible(true);
        Field selected = CustomWcLightPanelView.class.getDeclaredField("colourTempValueSelected");
        selected.setAccessible(true);
        // 0 stands for "no preset selected" here: temperature 50 alone is not enough when colour
        // brightness is 60.
        assertEquals(0, selected.getInt(panel.get(page)));
    }

    /**
     * Opens the colour picker that timers use, without a device handle. It passes only a red value
     * of 255 and brightness 80 under the picker's own keys.
     */
    @Test
    public void aTimersColourPageShowsItsRing() throws Exception {
        Bundle extras = new Bundle();
        extras.putInt("mcf.k.r", 255);
        extras.putInt("mcf.k.l", 80);
        LedeLightChoseColorFragment page = openPage(LedeLightChoseColorFragment.class, extras);
        Field panel = LedeLightChoseColorFragment.class.getDeclaredField("lightPanelView");
        panel.setAccessible(true);
        Field ring = CustomLightPanelView.class.getDeclaredField("circleProgressView");
        ring.setAccessible(true);
        View shown = (View) ring.get(panel.get(page));
        // isShown() needs the ring and every ancestor to be visible and attached. A width above 0
        // needs a layout pass to have sized it, so both together mean the ring is actually drawn.
        assertTrue(shown.isShown() && shown.getWidth() > 0);
    }

    /**
     * Creates an "on" timer at 07:30 that turns the light red, reads it back from the device, then
     * deletes it by id.
     */
    @Test
    public void timerSwitchesOnInAColour() throws Exception {
        LedeLightDev dev = (LedeLightDev) plug(LEDE_SN);
        LedeLightTimerInfo timers = (LedeLightTimerInfo) dev.getTimerInterface();
        // generateTimer gives a new timer of the requested type, and the test fills in its state,
        // hour and minute before sending it.
        ClibLedeLightTimer timer = timers.generateTimer(ClibTimer.TYPE_ON);
        LedeLightStat red = stat(LEDE_SN).clone();
        red.setColor(0xffff0000);
        timer.setTimerStat(red);
        timer.mHour = 7;
        timer.mMin = 30;
        assertEquals(0, timers.timerSet(timer));
        waitFor(() -> ((LedeLightTimerInfo) light(LEDE_SN).getTimerInterface()).getTimers().size() == 1);
        // Read back from a fresh device lookup, so the values checked are the ones the device
        // reported, not the object that was sent.
        ClibLedeLightTimer kept = ((LedeLightTimerInfo) light(LEDE_SN).getTimerInterface()).getTimers().get(0);
        assertEquals(7, kept.mHour);
        assertEquals(0xffff0000, kept.getColor());

        // Deletion uses the id the device assigned (kept.mId), which the local timer did not have
        // before it was sent.
        assertEquals(0, light(LEDE_SN).getTimerInterface().timerDel(kept.mId));
        waitFor(() -> ((LedeLightTimerInfo) light(LEDE_SN).getTimerInterface()).getTimers().isEmpty());
    }

    /**
     * Feeds the picture page two gallery results directly through onActivityResult, as if the
     * picker had returned them.
     */
    @Test
    public void pictureMustBeAPhotoFile() throws Exception {
        LedeLightDev dev = (LedeLightDev) plug(LEDE_SN);
        LedeLightPictureFragment page = openPage(LedeLightPictureFragment.class, handle(dev));

        // new File only builds a path. The URI points at a text file name in the cache directory,
        // which is not a photo.
        File notes = new File(mApp.getCacheDir(), "notes.txt");
        page.onActivityResult(REQUEST_PHOTO, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        assertEquals(page.getString(R.string.wlgt_picture_err), ShadowToast.getTextOfLatestToast());

        // a gallery entry without a file behind it
        page.onActivityResult(REQUEST_PHOTO, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // The second result is a content URI with no file behind it. It must give the "fail"
        // message, not the "error" message from the first case.
        assertEquals(page.getString(R.string.wlgt_picture_fail), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Turns on the setting for the light's state after a power cut from the device settings page.
     * The chosen behaviour is expected to be "off".
     */
    @Test
    public void settingsKeepStateAfterPowerCut() throws Exception {
        LedeLightDev dev = (LedeLightDev) plug(LEDE_SN);
        CmpgDeviceSettingFragment page = openPage(CmpgDeviceSettingFragment.class, handle(dev));
        // Ui.find locates the row's label. The loop then climbs to the list item, the direct child
        // of the RecyclerView, because the checkbox sits beside the label rather than inside it.
        View row = Ui.find(page.getView(), page.getString(R.string.wlgt_recover_power));
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        CheckBox check = checkBox(row);
        assertFalse(check.isChecked());
        // performClick is used rather than setChecked, so the page's click handling sends the
        // command.
        check.performClick();
        waitFor(() -> light(LEDE_SN).getLedeLight().getOnStat().isEnable());
        // Enabling the option without picking another behaviour leaves its type at
        // TYPE_ON_STAT_OFF.
        assertEquals(LedeLightOnStat.TYPE_ON_STAT_OFF, light(LEDE_SN).getLedeLight().getOnStat().getType());
    }

    @Test
    public void wifiChangeNeedsThePhoneOnWifi() throws Exception {
        LedeLightDev dev = (LedeLightDev) plug(LEDE_SN);
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes the phone report a connected mobile network and no Wi-Fi, so the page has no
        // network to hand to the light.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        AndroidSystem.announceNetwork(mApp);
        // Gives the app time to handle the network announcement before the page opens and checks
        // the connection.
        runFor(500);
        LedeLightResetWiFiFragment page = openPage(LedeLightResetWiFiFragment.class, handle(dev));
        assertEquals(page.getString(R.string.wlgt_check_wifi), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Makes the phone appear connected to the simulated network and sends it to the light twice,
     * first with a bad password, then with the right one.
     */
    @Test
    public void wifiChangeSendsThePhonesNetwork() throws Exception {
        LedeLightDev dev = (LedeLightDev) plug(LEDE_SN);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(SimWifiSetup.SSID);
        shadowOf(info).setFrequency(SimWifiSetup.FREQUENCY);
        // Robolectric's WifiManager shadow returns this WifiInfo as the current connection. The
        // page reads the SSID and frequency from it.
        shadowOf((WifiManager) mApp.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // a WPA password is 8-63 characters: the light stays where it was
        LedeLightResetWiFiFragment page = sendWifi(dev, "short");
        waitFor(() -> page.getString(R.string.wlgt_change_wifi_fail).equals(toast()));

        LedeLightResetWiFiFragment again = sendWifi(dev, SimWifiSetup.PASSWORD);
        // On success, the page shows the generic success tip and closes its activity.
        waitFor(() -> again.getString(R.string.bsvw_comm_ctrl_success_tips).equals(toast()));
        assertTrue(again.getActivity().isFinishing());
    }

    /** Opens the Wi-Fi change page and sends the phone's network with this password. */
    private LedeLightResetWiFiFragment sendWifi(LedeLightDev dev, String password) throws Exception {
        // A new page each time, so the second attempt does not depend on the state the failed
        // first one left behind.
        LedeLightResetWiFiFragment page = openPage(LedeLightResetWiFiFragment.class, handle(dev));
        ((EditText) page.getView().findViewById(R.id.edt_light_pwd)).setText(password);
        // The password must be in the field before this click, since the click reads it.
        page.getView().findViewById(R.id.btn_light_change).performClick();
        return page;
    }

    /**
     * Resets the light from its settings and confirms the dialog. It then checks that the device
     * drops offline into setup mode and can be set up again.
     */
    @Test
    public void factoryResetSendsTheLightBackToSetup() throws Exception {
        LedeLightDev dev = (LedeLightDev) plug(LEDE_SN);
        CmpgDeviceSettingFragment page = openPage(CmpgDeviceSettingFragment.class, handle(dev));
        tapText(page.getActivity(), page.getString(R.string.wlgt_restore_factory));
        tapInDialog(page.getActivity(), page.getString(R.string.bsvw_comm_ok));
        assertEquals(page.getString(R.string.wlgt_restore_factory_tips), toast());
        // Two sides must agree: the simulated device is in setup mode, and the app's device object
        // reports offline.
        waitFor(() -> sim(LEDE_SN).mSetupMode && !light(LEDE_SN).isOnline());

        // the user sets it up on the network again, so it can be added again
        SimWifiSetup.start(SimWifiSetup.SSID.getBytes(StandardCharsets.UTF_8), SimWifiSetup.PASSWORD);
        // Starting setup with the simulated network's SSID as UTF-8 bytes and its password is
        // expected to take the device out of setup mode.
        waitFor(() -> !sim(LEDE_SN).mSetupMode);
    }

    /**
     * Puts the L5 light in warm white at brightness 60, then sends a spoken "warm light" command.
     * It checks that only the temperature changes.
     */
    @Test
    public void l5LightSpokenWarmKeepsItsWhiteBrightness() throws Exception {
        LedeLightDev dev = (LedeLightDev) plug(MAGIC_SN);
        LedeLightStat white = stat(MAGIC_SN).clone();
        white.setCold(LedeLightStat.LIGHT_COLD_WARM);
        white.setColdL(60);
        assertEquals(0, dev.ctrlModeWc(white));
        waitFor(() -> stat(MAGIC_SN).isWcMode() && stat(MAGIC_SN).getColdL() == 60);

        // "warm light" (mode 10); the colour brightness stays 100
        ParamItem warm = ParamItem.buildItem("", ParamType.PARAM_LIGHT_MODE);
        warm.setValue(10f);
        // SpeechData holds the executor (the LEDE light controller), one action (colour
        // temperature) and the parameter list. Together they form one spoken command.
        light(MAGIC_SN).speechControl(new SpeechData(ExecutorItem.buildItem("", ExecutorType.EXE_LEDE_LIGHT),
                Collections.singletonList(ActionItem.buildItem("", "ACTION_LAMP_COLOR_TEMP")),
                Collections.singletonList(warm)));
        runFor(1000);
        // Waits for the temperature value to become 100. The next line checks that the white
        // brightness of 60 set before the command survived.
        waitFor(() -> stat(MAGIC_SN).getCold() == 100);
        assertEquals(60, stat(MAGIC_SN).getColdL());
    }
}
