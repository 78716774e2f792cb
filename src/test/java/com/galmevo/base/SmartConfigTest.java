/*
 * Runs one-key Wi-Fi setup against a simulated device (SimWifiSetup, SimModel), with the phone's
 * Wi-Fi faked through Robolectric shadows on the WifiManager that the app's network tools hold.
 * Tests set the connection with joinWifi, open a setup page, enter a password, start, and move the
 * clock with runFor to reach the countdown, the success, the naming page or the failed page.
 * Checks read button texts, toasts, dialog texts and the simulated device's state. After each test
 * the simulated device, the scan results and the write-settings permission are set back, since the
 * Wi-Fi manager and the simulator outlive a single test.
 */
package com.galmevo.base;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galmevo.base.cmpg.CmpgAddDevFragment;
import com.galmevo.base.cmpg.CmpgSmartConfigNextFragment;
import com.galmevo.base.cmpg.config.CmpgConfigTryCharsetFragment;
import com.galmevo.base.cmpg.config.CmpgSmartConfigApFragment;
import com.galmevo.base.cmpg.config.CmpgSmartConfigFailedFragment;
import com.galmevo.base.cmpg.config.CmpgSmartConfigFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.sim.SimWifiSetup;
import com.galmevo.wukit.smartconfig.SmartConfigDataBundle;
import com.galmevo.wukit.tools.system.NetUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One-key Wi-Fi setup of a device waiting for it (devices.txt flag C), its fallbacks,
 * naming the new device, and the checks before a setup starts.
 */
public class SmartConfigTest extends CoreJobTest {
    /**
     * Serial number of the simulated device that waits for setup; it is only added to the list
     * when a setup succeeds.
     */
    private static final long NEW_SN = 250000000004L;

    @After
    public void resetDevice() throws Exception {
        // A test may add, name or fail to find this device, so its setup state is reset before the
        // next test.
        SimWifiSetup.reset(SimModel.get().bySn(NEW_SN));
        // Scan results sit on the shared manager, so they are cleared here; otherwise a later test
        // would still see the 5 GHz-only network.
        shadowOf(wifi()).setScanResults(Collections.<ScanResult>emptyList());
        // A test that refuses the permission would otherwise leave it refused for the tests after
        // it.
        writeSettings(AppOpsManager.MODE_ALLOWED);
    }

    /** The user's choice on the system page that allows changing system settings. */
    private void writeSettings(int mode) {
        AppOpsManager appOps = (AppOpsManager) mApp.getSystemService(Context.APP_OPS_SERVICE);
        // Robolectric's AppOpsManager shadow then answers checks of this op for the app's uid and
        // package with the given mode.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), mApp.getPackageName(), mode);
    }

    /**
     * The phone's Wi-Fi as the app's network tools see it: they keep the manager of the first
     * application Robolectric created in this JVM.
     */
    private static WifiManager wifi() throws Exception {
        // The manager is a private field of NetUtil, so it is read by reflection from the
        // SysUtils.Net instance. Shadows set on mApp's own WifiManager would not reach the setup
        // code.
        Field field = NetUtil.class.getDeclaredField("mWifiManager");
        field.setAccessible(true);
        return (WifiManager) field.get(SysUtils.Net);
    }

    /** The phone joins a Wi-Fi network on this channel (MHz). */
    private WifiManager joinWifi(String ssid, int frequency) throws Exception {
        WifiManager wifi = wifi();
        // Wi-Fi is enabled first; setupChecksTheNetworkFirst later switches it off on the same
        // manager to reach the "connect to Wi-Fi" toast.
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setFrequency(frequency);
        // The connection info carries the SSID the setup page shows and the frequency that decides
        // the 2.4 GHz check.
        shadowOf(wifi).setConnectionInfo(info);
        return wifi;
    }

    /** Opens the setup page, enters the Wi-Fi password and starts. */
    private CmpgSmartConfigFragment startSetup(String password) throws Exception {
        CmpgSmartConfigFragment page = openPage(CmpgSmartConfigFragment.class, null);
        ((EditText) page.getView().findViewById(R.id.sc_et_wifi_pwd)).setText(password);
        // 500 ms lets the click's checks and any dialog or toast appear before the caller asserts.
        page.getView().findViewById(R.id.sc_btn_start).performClick();
        runFor(500);
        return page;
    }

    private static String text(View root, int id) {
        // Casts the view to TextView, so an id that names another kind of view throws
        // ClassCastException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void setupFindsTheNewDeviceThenItIsNamed() throws Exception {
        joinWifi(SimWifiSetup.SSID, SimWifiSetup.FREQUENCY);
        CmpgSmartConfigFragment page = openPage(CmpgSmartConfigFragment.class, null);
        View root = page.getView();
        // The page shows the SSID taken from joinWifi's connection info.
        assertEquals(SimWifiSetup.SSID, text(root, R.id.sc_tv_wifi_ssid));
        ((EditText) root.findViewById(R.id.sc_et_wifi_pwd)).setText(SimWifiSetup.PASSWORD);
        root.findViewById(R.id.sc_btn_start).performClick();
        // Once setup runs, the start button shows the countdown in place of its label.
        runFor(1000);
        // multicast and hotspot phases count down together
        assertEquals("239", text(root, R.id.sc_btn_start));
        // At 7 s the button shows the login step. At 13 s the setup has succeeded and the
        // simulated device is added.
        runFor(6000);
        assertEquals("Logging in to the device", text(root, R.id.sc_btn_start));
        runFor(6000);
        assertEquals("Setup succeeded", toast());
        assertTrue(SimModel.get().bySn(NEW_SN).mAdded);

        // the new device gets a name and a password of its own
        CmpgSmartConfigNextFragment next = nextPage(CmpgSmartConfigNextFragment.class);
        View form = next.getView();
        // The naming form comes filled with the new device's serial number as decimal text and a
        // default name.
        assertEquals("250000000004", text(form, R.id.bsvw_et_sn));
        assertEquals("Unknown device", text(form, R.id.bsvw_et_name));
        ((EditText) form.findViewById(R.id.bsvw_et_name)).setText("Study lamp");
        ((EditText) form.findViewById(R.id.bsvw_et_pwd)).setText("lamp2468");
        // OK sends the name and password to the device; 1 s later the simulator holds both.
        form.findViewById(R.id.bsvw_btn_ok).performClick();
        runFor(1000);
        SimDevice dev = SimModel.get().bySn(NEW_SN);
        assertEquals("Study lamp", dev.mName);
        assertEquals("lamp2468", dev.mPassword);
        // no labels among the core modules: the page closes
        assertTrue(next.getActivity().isFinishing());

        // the password is remembered (the default) and fills in on the next setup
        CmpgSmartConfigFragment again = openPage(CmpgSmartConfigFragment.class, null);
        // A new setup page opens with the password already filled in.
        assertEquals(SimWifiSetup.PASSWORD, text(again.getView(), R.id.sc_et_wifi_pwd));
    }

    @Test
    public void setupChecksTheNetworkFirst() throws Exception {
        WifiManager wifi = joinWifi(SimWifiSetup.SSID, SimWifiSetup.FREQUENCY);
        // joinWifi returned the shared manager, so switching it off here is what the app's network
        // check sees.
        wifi.setWifiEnabled(false);
        CmpgSmartConfigFragment page = startSetup(SimWifiSetup.PASSWORD);
        assertEquals("Please connect the phone to Wi-Fi first", toast());
        // After the refusal the button is back on its start label, so no setup is running.
        assertEquals("Start", text(page.getView(), R.id.sc_btn_start));

        // a network only on 5 GHz
        joinWifi(SimWifiSetup.SSID, 5180);
        // One scan result for the same SSID, on 5180 MHz only, so no 2.4 GHz network of that name
        // is in sight.
        ScanResult scan = new ScanResult();
        scan.SSID = SimWifiSetup.SSID;
        scan.frequency = 5180;
        shadowOf(wifi).setScanResults(Collections.singletonList(scan));
        page.getView().findViewById(R.id.sc_btn_start).performClick();
        runFor(500);
        assertTrue(dialogTexts().contains(
                "The device needs a 2.4 GHz Wi-Fi network. Please connect the phone to a 2.4 GHz network."));
        // "Got it" closes the dialog without starting.
        tapText(page.getActivity(), "Got it");
        assertEquals("Start", text(page.getView(), R.id.sc_btn_start));
    }

    @Test
    public void anEmptyPasswordIsConfirmedFirst() throws Exception {
        joinWifi(SimWifiSetup.SSID, SimWifiSetup.FREQUENCY);
        // An empty password opens a confirmation dialog instead of starting the setup.
        CmpgSmartConfigFragment page = startSetup("");
        assertTrue(dialogTexts().contains("Re-enter"));
        tapText(page.getActivity(), "Re-enter");
        // "Re-enter" goes back to the form unstarted. On the second try, "Start search" goes
        // ahead, and the disabled start button shows that setup is running.
        assertEquals("Start", text(page.getView(), R.id.sc_btn_start));
        page.getView().findViewById(R.id.sc_btn_start).performClick();
        runFor(500);
        tapText(page.getActivity(), "Start search");
        assertFalse(page.getView().findViewById(R.id.sc_btn_start).isEnabled());
    }

    @Test
    public void withAWrongPasswordBothPhasesEndOnTheFailedPage() throws Exception {
        joinWifi(SimWifiSetup.SSID, SimWifiSetup.FREQUENCY);
        // Write-settings is refused, so once the first phase is over the hotspot phase cannot go
        // ahead.
        writeSettings(AppOpsManager.MODE_ERRORED);
        CmpgSmartConfigFragment page = startSetup("not-the-password");
        // 160 s lets the first phase run out with a password the device does not accept.
        runFor(160000);
        // the hotspot phase needs the write-settings permission: declined, the setup ends
        tapText(page.getActivity(), "Cancel");
        assertEquals("Setup failed", toast());
        assertEquals("Start", text(page.getView(), R.id.sc_btn_start));

        // With the permission allowed, the second try runs both phases, 160 s plus 80 s (240 s in
        // all), before the failed page opens.
        writeSettings(AppOpsManager.MODE_ALLOWED);
        page.getView().findViewById(R.id.sc_btn_start).performClick();
        runFor(160000 + 80000);
        CmpgSmartConfigFailedFragment failed = nextPage(CmpgSmartConfigFailedFragment.class);
        assertEquals("No device found", text(failed.getView(), R.id.tv_title));
        tapText(failed.getActivity(), "Exit");
        // Exit closes the setup, and the device has not been added.
        assertTrue(failed.getActivity().isFinishing());
        assertFalse(SimModel.get().bySn(NEW_SN).mAdded);
    }

    @Test
    public void tryingCharsetsFindsTheDevice() throws Exception {
        joinWifi(SimWifiSetup.SSID, SimWifiSetup.FREQUENCY);
        // The charset page is opened directly, so the SSID and password are put in the shared
        // SmartConfigDataBundle that the page reads.
        SmartConfigDataBundle.getInstance().setSsid(SimWifiSetup.SSID);
        SmartConfigDataBundle.getInstance().setPassword(SimWifiSetup.PASSWORD);
        CmpgConfigTryCharsetFragment page = openPage(CmpgConfigTryCharsetFragment.class, null);
        // After 15 s of clock the device is found, and the naming page then shows its serial
        // number.
        runFor(15000);
        assertEquals("Setup succeeded", toast());
        CmpgSmartConfigNextFragment next = nextPage(CmpgSmartConfigNextFragment.class);
        assertEquals("250000000004", text(next.getView(), R.id.bsvw_et_sn));
    }

    /** The hotspot setup starts by opening the phone's hotspot. */
    @Test
    public void hotspotSetupStartsByOpeningTheHotspot() throws Exception {
        joinWifi(SimWifiSetup.SSID, SimWifiSetup.FREQUENCY);
        CmpgSmartConfigApFragment page = openPage(CmpgSmartConfigApFragment.class, null);
        // The opening-hotspot text shows as soon as the page opens, with no clock step.
        assertNotNull(Ui.find(page.getView(), mApp.getString(R.string.bsvw_config_opening_ap)));
    }

    @Test
    public void namingChecksTheInput() throws Exception {
        Bundle args = new Bundle();
        // The naming page gets the handle of a device added directly, not through a setup.
        args.putInt("bf.k.handle", addDevice(DEV_SN).getHandle());
        CmpgSmartConfigNextFragment page = openPage(CmpgSmartConfigNextFragment.class, args);
        View form = page.getView();
        EditText name = (EditText) form.findViewById(R.id.bsvw_et_name);
        EditText pwd = (EditText) form.findViewById(R.id.bsvw_et_pwd);
        View ok = form.findViewById(R.id.bsvw_btn_ok);
        // A name of one space is treated as no name.
        name.setText(" ");
        click(ok);
        assertEquals("Please enter a name", toast());
        // 11 characters of 3 bytes each: over the library's 32 bytes
        name.setText("\u4e66\u623f\u4e66\u623f\u4e66\u623f\u4e66\u623f\u4e66\u623f\u4e66");
        click(ok);
        assertEquals("The name is too long", toast());
        name.setText("Hall");
        click(ok);
        // A valid name moves on to the password check, which an empty password fails.
        assertEquals("Please enter a password", toast());
        pwd.setText("123456");
        click(ok);
        // "123456" is treated as the device's default password, and a dialog asks about it.
        assertTrue(dialogTexts().contains("The device still uses the default password 123456. Reset it now?"));
        tapText(page.getActivity(), "Reset");
        // After Reset the password field is empty and the device's name in the simulator is still
        // empty, so "Hall" was not sent.
        assertEquals("", pwd.getText().toString());
        assertEquals("", SimModel.get().bySn(DEV_SN).mName);
    }

    /** Adding a device by its number, the app sent away meanwhile: no answer ends the add after 30 s. */
    @Test
    public void addingByNumberGivesUpAfterTheAppWasAway() throws Exception {
        Intent intent = SimpleActivity.buildIntent(mApp, CmpgAddDevFragment.class.getName(), null);
        // Builds the activity class named by buildIntent's component, with that same intent, so
        // CmpgAddDevFragment runs the way the app would start it.
        ActivityController<? extends Activity> page = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        try {
            runFor(500);
            Activity activity = page.get();
            // the device still waits for its Wi-Fi setup: it never answers
            ((EditText) activity.findViewById(R.id.edt_add_dev_sn_or_name)).setText(String.valueOf(NEW_SN));
            ((EditText) activity.findViewById(R.id.edt_add_dev_pwd)).setText("123456");
            // The add is sent for NEW_SN, which still waits for setup and so never answers.
            click(activity.findViewById(R.id.btn_add_dev_add));
            // the user switches to another app and back
            page.pause().stop();
            // One second in the background, then back to the foreground.
            runFor(1000);
            page.restart().resume();
            // 30 s after the return, the add gives up with the failure toast and the page closes.
            runFor(30000);
            assertEquals(mApp.getString(R.string.bsvw_add_lan_dev_fail), toast());
            assertTrue(activity.isFinishing());
        } finally {
            // The activity is stopped and destroyed even when an assertion fails, so it does not
            // run on into the next test.
            page.pause().stop().destroy();
        }
    }
}
