/*
 * Drives the settings, about and device-info pages by their shown texts and views, then checks the
 * results in the static config helpers of ShareData, in the intents the shadow application
 * records, and in the latest toast. Each test opens a page with openPage, acts on it, and moves
 * the clock with runFor so delayed work runs. The name tests run NickNameHelper passes against a
 * simulated Wi-Fi device whose name is changed through modifyDevName, and each pass reads the
 * device afresh from the API factory. Tests that switch the original-name setting on switch it off
 * again at the end, because the helper is reached through a static field.
 */
package com.galmevo.base;

import android.os.Bundle;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.cmpg.CmpgDeviceInfoFragment;
import com.galmevo.base.cmpg.CmpgAppAboutFragment;
import com.galmevo.base.helper.NickNameHelper;
import com.galmevo.shqb.ui.ShqbAppAboutFragment;
import com.galmevo.shqb.ui.ShqbSettingsFragment;
import com.galmevo.sim.SimModel;
import com.galmevo.sim.SimWifiDev;
import com.galmevo.test.AppTest;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.storage.helper.UserConfigHelper.TempUnit;
import com.galmevo.wukit.tools.LanguageManager.LanguageId;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App settings, the about page, the "use original name" prompt. */
public class SettingsTest extends AppTest {

    @Test
    public void settingsRowsChangeTheUserConfig() throws Exception {
        // A null bundle opens the settings page with no arguments; its rows are reached through
        // page.getActivity(), since Ui searches the activity's window and any dialogs over it.
        ShqbSettingsFragment page = openPage(ShqbSettingsFragment.class, null);
        // The starting value is read rather than assumed, so the two taps must flip it and flip it
        // back whatever it was, which also leaves the config as it was found.
        boolean voice = ShareData.sUserConfigHelper.getVoiceEnable();
        Ui.tap(page.getActivity(), mApp.getString(R.string.bsvw_setting_voice));
        assertEquals(!voice, ShareData.sUserConfigHelper.getVoiceEnable());
        Ui.tap(page.getActivity(), mApp.getString(R.string.bsvw_setting_voice));
        assertEquals(voice, ShareData.sUserConfigHelper.getVoiceEnable());

        // Fahrenheit is chosen before Celsius, so each tap is checked against a real change and
        // the run ends on Celsius.
        Ui.tap(page.getActivity(), mApp.getString(R.string.bsvw_setting_temp_fah));
        assertEquals(TempUnit.TEMP_UNIT_FAH, ShareData.sUserConfigHelper.getTempUnit());
        Ui.tap(page.getActivity(), mApp.getString(R.string.bsvw_setting_temp_cen));
        assertEquals(TempUnit.TEMP_UNIT_CEN, ShareData.sUserConfigHelper.getTempUnit());

        // mistake: tapping the language in use restarts nothing
        LanguageId current = ShareData.sLanguageManager.getCurLanguage();
        // Picks the label of the language already in use: Chinese when the current id is LANG_ZH,
        // English for any other id.
        Ui.tap(page.getActivity(), mApp.getString(current == LanguageId.LANG_ZH
                ? R.string.bsvw_setting_chinese : R.string.bsvw_setting_english));
        assertEquals(current, ShareData.sLanguageManager.getCurLanguage());
        // getNextStartedActivity takes the next intent off the shadow queue and gives null when
        // none was started, so any restart of a page would show up here.
        assertNull(shadowOf(mApp).getNextStartedActivity());
        assertFalse(page.getActivity().isFinishing());

        Ui.tap(page.getActivity(), mApp.getString(R.string.bsvw_about_about_us));
        // The about page opens in a new activity, and its fragment class name is read back from
        // the intent extra "ba.k.fn".
        assertEquals(ShqbAppAboutFragment.class.getName(),
                shadowOf(mApp).getNextStartedActivity().getStringExtra("ba.k.fn"));
    }

    @Test
    public void aboutShowsVersionAndTenLogoTapsCleanTheDnsCache() throws Exception {
        Bundle extras = new Bundle();
        extras.putBoolean("bf.k.st", true);
        CmpgAppAboutFragment page = openPage(CmpgAppAboutFragment.class, extras);
        TextView version = (TextView) page.getActivity().findViewById(R.id.bsvw_txt_about_local_version);
        assertTrue(version.getText().toString().startsWith("V1.0."));
        assertTrue(Ui.shows(page.getActivity(), mApp.getString(R.string.app_name)));

        // the user's taps, at most two a second
        for (int i = 0; i < 9; i++) {
            page.getActivity().findViewById(R.id.bsvw_imgv_logo).performClick();
            // 600 ms between taps keeps them under two a second; the nine taps take 5.4 s of
            // clock.
            runFor(600);
        }
        // Nine taps must not yet bring the success toast. The check compares against the latest
        // toast text, which may be null.
        assertFalse(mApp.getString(R.string.bsvw_about_dns_clean_success).equals(ShadowToast.getTextOfLatestToast()));
        page.getActivity().findViewById(R.id.bsvw_imgv_logo).performClick();
        // The tenth tap shows the toast at once, with no clock step after the click.
        assertEquals(mApp.getString(R.string.bsvw_about_dns_clean_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deviceThatLostItsNameOffersItsOldName() throws Exception {
        SimWifiDev.register();
        // Original-name restore starts off and the prompt is allowed, so a device that loses its
        // name leads to the prompt first.
        ShareData.sUserConfigHelper.setOrgNameEnable(false);
        ShareData.sUserConfigHelper.setNotifyOrgName(true);
        BaseDev dev = addDevice(250000000001L);
        assertEquals(0, dev.modifyDevName("Kitchen"));
        // 1 s lets the simulated device take the new name before the first pass reads it.
        runFor(1000);
        Bundle extras = new Bundle();
        extras.putInt("bf.k.handle", dev.getHandle());
        CmpgDeviceInfoFragment page = openPage(CmpgDeviceInfoFragment.class, extras);

        // the list sees the named device twice, 10 s apart: the name is kept
        NickNameHelper.getHelper().startCheckOrgName(page, fresh(dev));
        // 11 s puts the second pass more than 10 s after the first; findLast then still holds
        // "Kitchen" for this serial number.
        runFor(11000);
        NickNameHelper.getHelper().startCheckOrgName(page, fresh(dev));
        assertEquals("Kitchen", NickNameHelper.getHelper().findLast(dev.getSn()).devName);

        // the device comes back without a name (e.g. after a reset)
        assertEquals(0, dev.modifyDevName(""));
        runFor(1000);
        NickNameHelper.getHelper().startCheckOrgName(page, fresh(dev));
        runFor(500);
        // Tapping the prompt's open button switches the original-name setting on and turns the
        // prompt off for later.
        Ui.tap(page.getActivity(), mApp.getString(R.string.bsvw_comm_open));
        assertTrue(ShareData.sUserConfigHelper.getOrgNameEnable());
        assertFalse(ShareData.sUserConfigHelper.getNotifyOrgName());

        // with the setting on, the next pass gives the device its old name back
        runFor(11000);
        // Another pass more than 10 s later, now with the setting on, renames the simulated
        // device; SimModel holds the restored name 1 s after that.
        NickNameHelper.getHelper().startCheckOrgName(page, fresh(dev));
        runFor(1000);
        assertEquals("Kitchen", SimModel.get().bySn(dev.getSn()).mName);
        // The setting is switched off again so that tests run after this one start with it off.
        ShareData.sUserConfigHelper.setOrgNameEnable(false);
    }

    @Test
    public void aListRefreshedOftenStillKeepsTheName() throws Exception {
        SimWifiDev.register();
        BaseDev dev = addDevice(250000000001L);
        assertEquals(0, dev.modifyDevName("Porch"));
        runFor(1000);
        Bundle extras = new Bundle();
        extras.putInt("bf.k.handle", dev.getHandle());
        CmpgDeviceInfoFragment page = openPage(CmpgDeviceInfoFragment.class, extras);
        // with the setting on, a device was just set up; the list then refreshes every 4 s
        ShareData.sUserConfigHelper.setOrgNameEnable(true);
        // smartConfigDev tells the helper a device was just set up, before any of the passes run.
        NickNameHelper.getHelper().smartConfigDev();
        // Four passes 4 s apart, at 0, 4, 8 and 12 s, each with a fresh device; the kept name must
        // still be "Porch" after all of them.
        for (int i = 0; i < 4; i++) {
            NickNameHelper.getHelper().startCheckOrgName(page, fresh(dev));
            runFor(4000);
        }
        assertEquals("Porch", NickNameHelper.getHelper().findLast(dev.getSn()).devName);
        ShareData.sUserConfigHelper.setOrgNameEnable(false);
    }

    /** The device as the list reads it now. */
    private static BaseDev fresh(BaseDev dev) {
        // Looks the device up again by serial number through the API factory, so each pass sees
        // its current name and not the object captured when the device was added.
        return UiShareData.sApiFactory.getDev(dev.getSn());
    }
}
